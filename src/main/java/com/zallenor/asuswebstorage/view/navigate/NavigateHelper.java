/*
 * Static helpers the browse screens call to start file operations: folder pickers for move and
 * copy targets, the system document-tree picker for download destinations, copy and move tasks,
 * opening offline files and delete confirmations. Methods that launch pickers cast the context to
 * Activity and use fixed request codes 48, 49, 50, 900 or 901, or the caller's code for
 * selectTargetFolder, so results arrive in that activity's onActivityResult. Finished copy and
 * move tasks drop the affected folder's cached listing through createFolderTask, and remove tasks
 * and moves send package-limited broadcasts. openFiles leaves its selection in the static
 * fileItems and folderItems arrays.
 */
package com.zallenor.asuswebstorage.view.navigate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.data.records.AccountSettings;
import com.zallenor.asuswebstorage.fileentry.FileEntry;
import com.zallenor.asuswebstorage.fileentry.SearchQuery;
import com.zallenor.asuswebstorage.model.FolderBrowseModel;
import com.zallenor.asuswebstorage.model.OfflineFileItem;
import com.zallenor.asuswebstorage.task.CopyTask;
import com.zallenor.asuswebstorage.task.DownloadTask;
import com.zallenor.asuswebstorage.task.FileRemoveTask;
import com.zallenor.asuswebstorage.task.FolderRemoveTask2;
import com.zallenor.asuswebstorage.task.MoveTask;
import com.zallenor.asuswebstorage.utility.ConfigResources;
import com.zallenor.asuswebstorage.utility.Logger;
import com.zallenor.asuswebstorage.utility.StorageDirs;
import com.zallenor.asuswebstorage.database.OfflineFiles;
import com.zallenor.asuswebstorage.view.component.AlertDialogHelper;
import com.zallenor.asuswebstorage.view.component.DialogUtils;
import com.zallenor.asuswebstorage.view.folder.BaseDrawerActivity;
import util.bytes.Base64Util;

import java.io.File;
import java.util.ArrayList;

import net.obmevia.aws.api.ApiConfig;

public class NavigateHelper {

    /**
     * Filled by openFiles whenever it collected at least one item: files in one array, folders in
     * the other, each set to null when that kind was absent. Being static, they are shared by all
     * callers and stay after the call returns.
     */
    public static FileEntry[] fileItems;
    public static FileEntry[] folderItems;

    // drops the cached listing of the given folder
    private static void createFolderTask(ApiConfig apiConfig, String fileId){
        // Only the id and type are filled in; the model is built from this stub rather than from a
        // fetched entry.
        FileEntry folder = new FileEntry();
        folder.fileId = fileId;
        folder.entryType = FileEntry.EntryType.Folder;
        AccountSettings as = ASUSWebstorage.getOrCreateAccount(apiConfig.userid);

        FolderBrowseModel model = new FolderBrowseModel(apiConfig, folder);
        model.setPaging(ASUSWebstorage.isFirstRun, 1, ASUSWebstorage.batchSize);
        // Paging and sort are set before deleteCacheFile runs: page 1 with the app-wide batch size
        // and first-run flag, and the sort field and order saved in this user's account settings.
        model.setSort(FolderBrowseModel.SortField.fromValue(as.browseSort), FolderBrowseModel.SortOrder.fromValue(as.browseSortByDesc));
        model.deleteCacheFile();
    }
    /**
     * Opens TargetFolderSelectActivity to pick where the given file and folder ids move to, and
     * does nothing unless operation equals requestCode. The context must be a BaseDrawerActivity,
     * as it is cast to read browseType, and the picker always reports back under request code 901
     * whatever requestCode was passed.
     */
    public static void startFolderSelectForMove(Context context, ApiConfig ac,ArrayList<String> fileIds, ArrayList<String>folderIds,String provideUserId, int requestCode, int operation, boolean groupContext){

        if(operation != requestCode){
            return;
        }

        Bundle extras = new Bundle();
        // The operation extra is always 901, matching the request code used below, whatever the
        // operation argument was.
        extras.putInt("operation", 901);
        extras.putStringArrayList("fileIds", fileIds);
        extras.putStringArrayList("folderIds", folderIds);
        extras.putString("provide_user_id",provideUserId);
        // Browse types -516, -521 and -522 force is_group_aware to true; any other type passes
        // groupContext through.
        if(((BaseDrawerActivity) context).browseType== -516||((BaseDrawerActivity) context).browseType==-521||((BaseDrawerActivity) context).browseType==-522){
            extras.putBoolean("is_group_aware",true);
        }
        else
          extras.putBoolean("is_group_aware",groupContext);

        Intent intent = new Intent(context, TargetFolderSelectActivity.class);
        intent.putExtras(extras);

        ((Activity)context).startActivityForResult(intent, 901);
    }

    /**
     * Starts a CopyTask for the selected file and folder ids unless both lists are empty; when it
     * finishes, the destination folder's cached listing is dropped and the adapter redraws.
     */
    public static void copyItems(Context context, ApiConfig ac, BrowseAdapter adapter, ArrayList<String> selectIds, ArrayList<String> selectFolderIds, String parentId, boolean isFolderSelectForMove, String destination, String provideUserId){

        if(selectIds.isEmpty() && selectFolderIds.isEmpty()){
            return;
        }

        new CopyTask(context, ac, selectIds, selectFolderIds, parentId, isFolderSelectForMove, destination, provideUserId){
            @Override
            protected void onFinished(){
                super.onFinished();

                NavigateHelper.createFolderTask(apiConfig, destination);
                // This only redraws the rows; the adapter's items are not replaced here.
                adapter.notifyDataSetChanged();
            }
        }.executeOn(null, null);
	}

    /**
     * Sends the user to a download-location picker for one file after checking that the account
     * allows download and open. A cached copy counts only when its length equals item.size and its
     * modification time equals the server write time; a hit goes through requestDownloadFolder,
     * which checks network and permission again, while a miss opens the same request-48 picker
     * directly or shows a toast when offline.
     */
    public static void openFile(Context context, ApiConfig ac, FileEntry item) {

        // A null config is treated like download being disabled; only the value 1 enables it.
        if (ac == null || ac.enableDownloadAndOpen != 1) {
            DialogUtils.showMessageDialogWithListener(context, null, context.getString(R.string
                    .package_not_allow_download_message), null);
            return;
        }
        boolean cache = false;

        String fileName = item.displayName;
        // Only a dot after the first character starts an extension: "Report.PDF" gives "pdf",
        // while ".profile" or "README" give an empty one.
        int dotIndex = fileName.lastIndexOf(".");

        String extension = "";
        if (dotIndex > 0)
            extension = fileName.substring(dotIndex + 1).toLowerCase();

        long fileLastWriteTime = 0;
        try {
            // The server time is in seconds and becomes milliseconds to compare with
            // File.lastModified(); a missing, non-numeric or null attribute leaves 0, since any
            // exception is caught.
            fileLastWriteTime = Long.parseLong(item.attribute.getLastwritetime()) * 1000L;
        } catch (Exception e) {
            //no such a value.
        }

        // In security mode the file id is Base64-encoded before use as a file name; otherwise the
        // raw id is used.
        String cacheFileName = ConfigResources.isSecurityMode(context) ? Base64Util.encode(item.fileId) : item.fileId;
        // Cache files are named id.writeTime.extension in the app cache directory, e.g. id 123,
        // write time 5 s and "Report.PDF" give 123.5000.pdf.
        File file = new File(StorageDirs.getCacheDirPath(context), (cacheFileName + "." + fileLastWriteTime + "." + extension));

        // Both checks must agree; a missing file reports length 0 and time 0, which only matches
        // an empty item with no write time.
        if (file.length() == item.size && file.lastModified() == fileLastWriteTime) {
            requestDownloadFolder(context, ac);
            cache = true;
        }
        if (!cache) {
            if (ASUSWebstorage.isNetworkAvailable()) {
                //let the user pick a download folder
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                // These flags request read and write access to the chosen tree, kept across
                // restarts (persistable) and covering everything beneath it (prefix).
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                        Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION |
                        Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
                ((Activity)context).startActivityForResult(intent, 48);
            } else {
                // Offline with no usable cached copy, only this toast is shown.
                Toast.makeText(context.getApplicationContext(), R.string.dialog_na_server_fail, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Collects the entries of fes that need downloading and, if any were collected, launches the
     * document-tree picker with request code 50. Files whose cached copy matches size and write
     * time are not collected; each instead calls requestDownloadFolder, which can open its own
     * request-48 picker. Entries that are neither File nor Folder are skipped, and losing the
     * network stops the loop with a toast and launches nothing.
     */
    public static void openFiles(Context context, ApiConfig ac, ArrayList<FileEntry> fes) {

        if (ac == null || ac.enableDownloadAndOpen != 1) {
            DialogUtils.showMessageDialogWithListener(context, null, context.getString(R.string
                    .package_not_allow_download_message), null);
            return;
        }

        // These lists are parallel: index i in every file list describes the same entry, likewise
        // for the folder lists, so they must always be appended together.
        ArrayList<String> selectName = new ArrayList<>();
        ArrayList<Long> selectId = new ArrayList<>();
        ArrayList<Long> selectSi = new ArrayList<>();
        ArrayList<Long> fileUploadtime = new ArrayList<>();
        ArrayList<Boolean> SelectIsinfected = new ArrayList<>();
        ArrayList<Boolean> SelectPrivacy = new ArrayList<>();
        ArrayList<Boolean> SelectPrivacySuspect = new ArrayList<>();
        ArrayList<String> itemOwner = new ArrayList<>();
        ArrayList<String> itemPrivilege = new ArrayList<>();
        ArrayList<String> itemEntityContributor = new ArrayList<>();
        ArrayList<String> itemEntityTeamMember = new ArrayList<>();

        ArrayList<String> selectNameFolder = new ArrayList<>();
        ArrayList<Long> selectIdFolder = new ArrayList<>();
        ArrayList<Boolean> SelectIsinfectedFolder = new ArrayList<>();
        ArrayList<Boolean> SelectPrivacyFolder = new ArrayList<>();
        ArrayList<Boolean> SelectPrivacySuspectFolder = new ArrayList<>();
        ArrayList<String> folderOwner = new ArrayList<>();
        ArrayList<String> folderPrivilege = new ArrayList<>();
        ArrayList<String> folderEntityContributor = new ArrayList<>();
        ArrayList<String> folderEntityTeamMember = new ArrayList<>();

        //true once an item was collected, false again when the network is unavailable
        boolean allfile = false;

        for (int i = 0; i < fes.size(); i++) {

            if (fes.get(i).entryType == FileEntry.EntryType.File) {
                long fileLastWriteTime = 0;
                int dotIndex = fes.get(i).displayName.lastIndexOf(".");
                String extension = "";
                if (dotIndex > 0)
                    extension = fes.get(i).displayName.substring(dotIndex + 1).toLowerCase();

                try {
                    fileLastWriteTime = Long.parseLong(fes.get(i).attribute.getLastwritetime()) * 1000L;
                } catch (Exception e) {
                    //no such a value.
                }
                String cacheFileName = ConfigResources.isSecurityMode(context) ? Base64Util.encode(fes.get(i).fileId) : fes.get(i).fileId;
                File file = new File(StorageDirs.getCacheDirPath(context), (cacheFileName + "." + fileLastWriteTime + "." + extension));

                // A matching cached file is not collected; the download-folder picker is requested
                // for it instead, once per cached file.
                if (file.length() == fes.get(i).size && file.lastModified() == fileLastWriteTime) {
                    requestDownloadFolder(context, ac);
                } else {
                    if (ASUSWebstorage.isNetworkAvailable()) {
                        allfile = true;

                        selectName.add(fes.get(i).displayName);
                        // Long.valueOf throws NumberFormatException for a non-numeric fileId,
                        // which ends the whole call, so file ids must be decimal numbers.
                        selectId.add(Long.valueOf(fes.get(i).fileId));
                        selectSi.add(fes.get(i).size);
                        fileUploadtime.add(fes.get(i).uploadTime);
                        SelectIsinfected.add(fes.get(i).infected);
                        SelectPrivacy.add(fes.get(i).privacyRisk);
                        SelectPrivacySuspect.add(fes.get(i).privacySuspect);
                        itemOwner.add(fes.get(i).ownerId);
                        // shareLink, revision and hash go into the lists named privilege,
                        // contributor and team member, and later out under the matching fi.* keys.
                        itemPrivilege.add(fes.get(i).shareLink);
                        itemEntityContributor.add(fes.get(i).revision);
                        itemEntityTeamMember.add(fes.get(i).hash);

                    } else {
                        Toast.makeText(context, R.string.dialog_na_server_fail, Toast.LENGTH_LONG).show();
                        // Clearing allfile drops everything collected so far, so a partial
                        // selection never reaches the picker.
                        allfile = false;
                        break;
                    }
                }
            } else if (fes.get(i).entryType == FileEntry.EntryType.Folder) {
                // Folders have no cache check; each is collected as long as the network is up.
                if (ASUSWebstorage.isNetworkAvailable()) {
                    allfile = true;
                    selectNameFolder.add(fes.get(i).displayName);
                    selectIdFolder.add(Long.parseLong(fes.get(i).fileId));
                    SelectIsinfectedFolder.add(fes.get(i).infected);
                    SelectPrivacyFolder.add(fes.get(i).privacyRisk);
                    SelectPrivacySuspectFolder.add(fes.get(i).privacySuspect);
                    folderOwner.add(fes.get(i).ownerId);
                    folderPrivilege.add(fes.get(i).shareLink);
                    folderEntityContributor.add(fes.get(i).revision);
                    folderEntityTeamMember.add(fes.get(i).hash);
                } else {
                    Toast.makeText(context, R.string.dialog_na_server_fail, Toast.LENGTH_LONG).show();
                    allfile = false;
                    break;
                }
            }
        }

        // Example: an uncached file and a folder with the network up give fileItems and
        // folderItems of length 1 each and one picker with request code 50.
        if (allfile) {
            Intent intent = new Intent();
            intent.putExtra("all_download", true);
            // a new selection replaces both lists, also the kind it holds none of
            NavigateHelper.fileItems = null;
            NavigateHelper.folderItems = null;
            //file of list
            if (!selectName.isEmpty()) {
                NavigateHelper.fileItems = new FileEntry[selectName.size()];
                String[] displayName = new String[selectName.size()];
                selectName.toArray(displayName);

                // The primitive arrays are filled in the loop below by unboxing each list element;
                // the String arrays are copied at once with toArray.
                long[] arrId = new long[selectId.size()];
                long[] arrSi = new long[selectSi.size()];
                long[] dateUpload = new long[fileUploadtime.size()];
                boolean[] isinfected = new boolean[SelectIsinfected.size()];
                boolean[] isprivacy = new boolean[SelectPrivacy.size()];
                boolean[] isprivacysuspect = new boolean[SelectPrivacySuspect.size()];
                String[] owner = new String[itemOwner.size()];
                itemOwner.toArray(owner);
                String[] privilege = new String[itemPrivilege.size()];
                itemPrivilege.toArray(privilege);
                String[] contributor = new String[itemEntityContributor.size()];
                itemEntityContributor.toArray(contributor);
                String[] teamMember = new String[itemEntityTeamMember.size()];
                itemEntityTeamMember.toArray(teamMember);

                for (int i = 0; i < fileItems.length; i++) {
                    fileItems[i] = new FileEntry();
                    fileItems[i].displayName = selectName.get(i);
                    // The id goes back to a string via Long.toString, so an id such as "007"
                    // returns as "7".
                    fileItems[i].fileId = Long.toString(selectId.get(i));
                    fileItems[i].size = selectSi.get(i);
                    fileItems[i].uploadTime = fileUploadtime.get(i);
                    fileItems[i].entryType = FileEntry.EntryType.File;
                    fileItems[i].infected = SelectIsinfected.get(i);
                    fileItems[i].privacyRisk = SelectPrivacy.get(i);
                    fileItems[i].privacySuspect = SelectPrivacySuspect.get(i);
                    fileItems[i].ownerId = itemOwner.get(i);
                    fileItems[i].shareLink = itemPrivilege.get(i);
                    fileItems[i].revision = itemEntityContributor.get(i);
                    fileItems[i].hash = itemEntityTeamMember.get(i);

                    arrId[i] = selectId.get(i);
                    arrSi[i] = selectSi.get(i);
                    dateUpload[i] = fileUploadtime.get(i);
                    isinfected[i] = SelectIsinfected.get(i);
                    isprivacy[i] = SelectPrivacy.get(i);
                    isprivacysuspect[i] = SelectPrivacySuspect.get(i);
                }
                intent.putExtra("fi.display", displayName);
                intent.putExtra("fi.id", arrId);
                intent.putExtra("fi.si", arrSi);
                intent.putExtra("fi.fileUploadTime", dateUpload);
                intent.putExtra("fi.isinfected", isinfected);
                intent.putExtra("fi.privacyrisk", isprivacy);
                intent.putExtra("fi.privacysuspect", isprivacysuspect);
                intent.putExtra("fi.owner", owner);
                intent.putExtra("fi.privilege", privilege);
                intent.putExtra("fi.entityModeContributor", contributor);
                intent.putExtra("fi.entityModeTeamMember", teamMember);
            }
            if (!selectNameFolder.isEmpty()) {
                // Folders are rebuilt the same way, without size and upload time.
                NavigateHelper.folderItems = new FileEntry[selectIdFolder.size()];
                String[] displayName = new String[selectNameFolder.size()];
                selectNameFolder.toArray(displayName);
                long[] arrId = new long[selectIdFolder.size()];
                boolean[] isinfected = new boolean[SelectIsinfectedFolder.size()];
                boolean[] isprivacy = new boolean[SelectPrivacyFolder.size()];
                boolean[] isprivacysuspect = new boolean[SelectPrivacySuspectFolder.size()];
                String[] owner = new String[folderOwner.size()];
                folderOwner.toArray(owner);
                String[] privilege = new String[folderPrivilege.size()];
                folderPrivilege.toArray(privilege);
                String[] contributor = new String[folderEntityContributor.size()];
                folderEntityContributor.toArray(contributor);
                String[] teamMember = new String[folderEntityTeamMember.size()];
                folderEntityTeamMember.toArray(teamMember);

                for (int i = 0; i < folderItems.length; i++) {
                    folderItems[i] = new FileEntry();
                    folderItems[i].fileId = Long.toString(selectIdFolder.get(i));
                    folderItems[i].displayName = selectNameFolder.get(i);
                    folderItems[i].entryType = FileEntry.EntryType.Folder;
                    folderItems[i].infected = SelectIsinfectedFolder.get(i);
                    folderItems[i].privacyRisk = SelectPrivacyFolder.get(i);
                    folderItems[i].privacySuspect = SelectPrivacySuspectFolder.get(i);
                    folderItems[i].ownerId = folderOwner.get(i);
                    folderItems[i].shareLink = folderPrivilege.get(i);
                    folderItems[i].revision = folderEntityContributor.get(i);
                    folderItems[i].hash = folderEntityTeamMember.get(i);
                    arrId[i] = selectIdFolder.get(i);
                    isinfected[i] = SelectIsinfectedFolder.get(i);
                    isprivacy[i] = SelectPrivacyFolder.get(i);
                    isprivacysuspect[i] = SelectPrivacySuspectFolder.get(i);
                }
                intent.putExtra("folder.display", displayName);
                intent.putExtra("folder.id", arrId);
                intent.putExtra("folder.isinfected", isinfected);
                intent.putExtra("folder.privacyrisk", isprivacy);
                intent.putExtra("folder.privacysuspect", isprivacysuspect);
                intent.putExtra("folder.owner", owner);
                intent.putExtra("folder.privilege", privilege);
                intent.putExtra("folder.entityModeContributor", contributor);
                intent.putExtra("folder.entityModeTeamMember", teamMember);
            }


            //let the user pick a download folder
            Intent intent1 = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            // Request code 50 separates this multi-item picker from the single-item ones (48 and
            // 49) in the activity's result callback.
            intent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                    Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION |
                    Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
            ((Activity)context).startActivityForResult(intent1, 50);
        }
    }

    /**
     * Launches the document-tree picker with request code 48. The network is checked first, so
     * offline it shows a toast even when download is disabled; online with download disabled it
     * shows the not-allowed dialog instead.
     */
    public static void requestDownloadFolder(Context context, ApiConfig ac) {

        if (ASUSWebstorage.isNetworkAvailable()) {

            if (ac == null || ac.enableDownloadAndOpen != 1) {
                DialogUtils.showMessageDialogWithListener(context, null, context.getString(R.string
                        .package_not_allow_download_message), null);
                return;
            }

            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                    Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION |
                    Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
            ((Activity)context).startActivityForResult(intent, 48);
        } else {
            Toast.makeText(context.getApplicationContext(), R.string.dialog_na_server_fail, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same checks and picker as requestDownloadFolder, but the result arrives under request code
     * 49.
     */
    public static void requestDownloadFolderForItem(Context context, ApiConfig ac, FileEntry item) {

        if (ASUSWebstorage.isNetworkAvailable()) {

            if (ac == null || ac.enableDownloadAndOpen != 1) {
                DialogUtils.showMessageDialogWithListener(context, null, context.getString(R.string
                        .package_not_allow_download_message), null);
                return;
            }

            //Choose the location to save the download file
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                    Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION |
                    Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
            ((Activity)context).startActivityForResult(intent, 49);
        } else {
            Toast.makeText(context.getApplicationContext(), R.string.dialog_na_server_fail, Toast.LENGTH_LONG).show();
        }
    }
    public static boolean isLargeScreen(Context context) {
        // screenLayout packs several fields, so the size bits are masked out first; large and
        // xlarge both return true, e.g. an xlarge layout is above SCREENLAYOUT_SIZE_LARGE.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Starts a MoveTask into parentId for either the single selectedItem (action 899) or the
     * adapter's current selection. When it finishes, parentId's cached listing is dropped and a
     * BrowseActivityUtility.Move broadcast is sent.
     */
    public static void moveItems(Context context, ApiConfig ac, BrowseAdapter adapter, String parentId, boolean isFolderSelectForMove, int action, FileEntry selectedItem, String currentFolderId){
        ArrayList<FileEntry> Selecteditems =  new ArrayList<>();

        if(action==899){
            Selecteditems.add(selectedItem);
        } else if((!parentId.equals(currentFolderId) || adapter.getSelectedItems() == null || adapter.getSelectedItems().size() <= 0) && adapter.getSelectedItems() != null && adapter.getSelectedItems().size() > 0){
            for(int i=0;i<adapter.getSelectedItems().size();i++){
                Selecteditems.add(adapter.getSelectedItems().valueAt(i));
            }
        }

        new MoveTask(context, ac, adapter, Selecteditems, parentId, isFolderSelectForMove){
            @Override
            protected void onFinished(){
                super.onFinished();
                NavigateHelper.createFolderTask(apiConfig, parentId);
                Intent intent = new Intent("BrowseActivityUtility.Move");
                // setPackage limits the broadcast to receivers inside this app.
                intent.setPackage(context.getPackageName());
                context.sendBroadcast(intent);
            }
        }.executeOn(null, null);
    }

    /**
     * Opens TargetFolderSelectActivity with operation 900 under the caller's request code; unlike
     * startFolderSelectForMove, no ids are put in the extras.
     */
    public static void selectTargetFolder(Context context, ApiConfig ac, ArrayList<String> tempSelectedItems, int requestCode){
        Intent intent = new Intent(context, TargetFolderSelectActivity.class);
        intent.putExtra("operation", 900);

        ((Activity)context).startActivityForResult(intent, requestCode);
    }

    public static void openLocalFile(Context context, ApiConfig ac, FileEntry item){
        OfflineFileItem fEntry = OfflineFiles.findById(context, item.fileId);

        File file = null;
        if(fEntry != null){
            // The offline copy lies in the record's path folder, under the display name.
            file = new File(fEntry.path, item.displayName);
        }

        // A recorded file that is gone from disk falls through to the download path as if no
        // record existed.
        if(file != null && file.exists()){
            ASUSWebstorage.openFile(context, file, item.displayName.trim());
        } else {
            long fileLastWriteTime = 0;
            try{
                // Unlike openFile, a bad write time is logged; the download still starts with time
                // 0.
                fileLastWriteTime = Long.parseLong(item.attribute.getLastwritetime()) * 1000L;
            } catch(Exception e) {
                Logger.error(true, "open file", "convert value type error", null);
            }

            // Long.parseLong requires a decimal fileId; a non-numeric id throws before the task
            // starts.
            new DownloadTask(context, 0, ac, Long.parseLong(item.fileId), item.displayName, item.size, fileLastWriteTime).executeOn(null, null);

        }
    }

    /**
     * Shows a delete confirmation for one item and, on confirm, runs FileRemoveTask with the
     * permanent flag; a successful removal sends a package-limited BrowseActivityUtility.Remove
     * broadcast. Saved searches show the date range parsed from their display name, project-space
     * items a fixed text that also warns their files cannot be restored from the recycle bin, and
     * everything else the localized confirmation with the display name.
     */
    public static void confirmDeleteItem(Context context, ApiConfig ac, FileEntry item, boolean permanent){
        final AlertDialogHelper dialog = new AlertDialogHelper(context);
        String message;

        if(item.entryType == FileEntry.EntryType.SavedSearch){
            SearchQuery query = new SearchQuery(item.displayName);
            message = String.format(context.getString(R.string.dialog_delete_confirm), query.getDateRange());
        } else {
            // This text is written into the code rather than read from resources, so it is not
            // localized.
            if (item.projectSpace)
                message = String.format("您確定要刪除 %s嗎?" + "\n" + "專案資料夾的檔案刪除後，將無法至資源回收桶還原。", item.displayName);
            else
            message = String.format(context.getString(R.string.dialog_delete_confirm), item.displayName);
        }

        dialog.showConfirmWithListeners(context.getString(R.string.long_click_delete), message, new View.OnClickListener() {
            public void onClick(View v) {
                new FileRemoveTask(context, ac, item, permanent){
                    @Override
                    protected void onRemoveSuccess(){
                        super.onRemoveSuccess();
                        Intent intent = new Intent("BrowseActivityUtility.Remove");
                        intent.setPackage(context.getPackageName());
                        context.sendBroadcast(intent);
                    }
                }.executeOn(null, null);
                // The dialog closes right after the task starts, without waiting for the removal
                // to finish.
                dialog.dismiss();
            }
        }, new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Same confirmation flow for the adapter item at position, removed by its fileId with
     * FolderRemoveTask2; after removal the given model's cache file is deleted, then the Remove
     * broadcast is sent.
     */
    public static void confirmDeleteAt(Context context, ApiConfig ac, final BrowseAdapter adapter, final int position, final FolderBrowseModel model, boolean permanent){
        final AlertDialogHelper dialog = new AlertDialogHelper(context);
        String message;
        if (adapter.getItems().get(position).projectSpace)
            message = String.format("您確定要刪除 %s嗎?"+"\n" +"專案資料夾的檔案刪除後，將無法至資源回收桶還原。" , adapter.getItems().get(position).displayName);
        else
            message = String.format(context.getString(R.string.dialog_delete_confirm), adapter.getItems().get(position).displayName);

        dialog.showConfirmWithListeners(context.getString(R.string.long_click_delete), message, new View.OnClickListener() {
            public void onClick(View v) {
                // The item is looked up again when the button is clicked, so position must still
                // point at the same item as when the message was built.
                new FolderRemoveTask2(context, ac, adapter.getItems().get(position).fileId, permanent){
                    @Override
                    protected void onRemoved(){
                        super.onRemoved();
                        model.deleteCacheFile();

                        Intent intent = new Intent("BrowseActivityUtility.Remove");
                        intent.setPackage(context.getPackageName());
                        context.sendBroadcast(intent);
                    }
                }.executeOn(null, null);
                dialog.dismiss();
            }
        }, new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

}

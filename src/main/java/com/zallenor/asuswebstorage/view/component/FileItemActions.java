/*
 * Actions offered for a single file or folder entry in the browser: copy, move, rename, star,
 * share, share links, delete, download, preview, version history and office documents. Most
 * actions first refuse an entry flagged privacyRisk, privacySuspect or infected by showing a
 * one-button dialog, and otherwise hand the work to NavigateHelper, a dialog helper or an async
 * task started with executeOn(null, null). onMenuItemClick passes clicked menu icons to the
 * listeners registered through setMenuListener and setTrashListener. The share-link path runs
 * copyShareLink, then optionally a confirm dialog, copyShareLinkOnConfirm and createShare (setting
 * the ACL), then createShareLink, and ends in ShareHelper.copyShareLink. preview writes the
 * current list and index into application-wide fields that the preview screens read.
 */
package com.zallenor.asuswebstorage.view.component;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.callback.TaskCallback;
import com.zallenor.asuswebstorage.database.OfflineFiles;
import com.zallenor.asuswebstorage.data.records.UploadItem;
import com.zallenor.asuswebstorage.filebrowser.FileBrowser;
import com.zallenor.asuswebstorage.filebrowser.LoginHelper;
import com.zallenor.asuswebstorage.filebrowser.ShareHelper;
import com.zallenor.asuswebstorage.fileentry.FileEntry;
import com.zallenor.asuswebstorage.fileentry.ShareKey;
import com.zallenor.asuswebstorage.model.EntryInfo2;
import com.zallenor.asuswebstorage.model.FileActionDialogs;
import com.zallenor.asuswebstorage.model.FolderBrowseModel;
import com.zallenor.asuswebstorage.model.OfflineFileItem;
import com.zallenor.asuswebstorage.task.DirectUploadTask;
import com.zallenor.asuswebstorage.task.FolderAclTask;
import com.zallenor.asuswebstorage.task.OfflineCacheTask;
import com.zallenor.asuswebstorage.task.OpenPreviewTask;
import com.zallenor.asuswebstorage.task.RejectSharingTask;
import com.zallenor.asuswebstorage.task.SetAclTask;
import com.zallenor.asuswebstorage.task.SetMarkTask;
import com.zallenor.asuswebstorage.utility.AnalyticsUtil;
import com.zallenor.asuswebstorage.utility.AppNavigator;
import com.zallenor.asuswebstorage.utility.AppPreferences;
import com.zallenor.asuswebstorage.utility.ConfigResources;
import com.zallenor.asuswebstorage.utility.FileSizeUtils;
import com.zallenor.asuswebstorage.utility.FileTypeHelper;
import com.zallenor.asuswebstorage.utility.Logger;
import com.zallenor.asuswebstorage.view.common.OxOfficeActivity;
import com.zallenor.asuswebstorage.view.folder.BaseDrawerActivity;
import com.zallenor.asuswebstorage.view.navigate.FileHistoryActivity;
import com.zallenor.asuswebstorage.view.navigate.BrowseAdapter;
import com.zallenor.asuswebstorage.view.navigate.NavigateHelper;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.Acl;
import net.obmevia.aws.api.entity.GetAclResponse;

/**
 * Holds no per-entry state; each public action takes the entry, config and usually its own
 * Context, so one instance can serve a whole list.
 */
public class FileItemActions {

    /**
     * Context given at construction. Only refreshToken and createOfficeFile read it; the other
     * public methods take a Context parameter that shadows this field.
     */
    protected Context context;
    /**
     * Null until setMenuListener is called; while null, onMenuItemClick skips the general menu
     * switch.
     */
    private FileMenuListener menuListener;
    /**
     * Null until setTrashListener is called; while null, delete and restore clicks reach no trash
     * handler.
     */
    private TrashListener trashListener;

    public FileItemActions(Context ctx) {
        context = ctx;
    }

    /**
     * Logs in again with the config stored under key "0". On success it writes the new token and
     * refresh ticket into that same config object, so later calls that use it carry the fresh
     * values. No failure handler is passed. The preview task for images and video calls this once
     * its launch is done.
     */
    protected void refreshToken() {
        ApiConfig apiConfig = ASUSWebstorage.getApiConfig("0");
        LoginHelper.loginAndNotify(context, apiConfig, loginResponse -> {
            apiConfig.setToken(loginResponse.getToken());
            apiConfig.refreshticket = loginResponse.refreshticket;
        }, null);
    }

    public void setMenuListener(FileMenuListener listener) {
        menuListener = listener;
    }

    public void setTrashListener(TrashListener listener) {
        trashListener = listener;
    }

    /**
     * Opens the folder picker that copies the entry. Privacy flags are tested before infection, so
     * an entry that is both flagged and infected gets the privacy message. flag is forwarded
     * unchanged to the picker.
     */
    public void copy(Context context, ApiConfig apiConfig, FileEntry fileEntry, boolean flag) {

        if (fileEntry.privacyRisk != false || fileEntry.privacySuspect != false) {
            String title = context.getString(R.string.button_copy);
            String message = context.getString(R.string.risk_cannot_copy);

            DialogUtils.showNamedButtonDialog(context, title, message, context.getString(R.string.Btn_confirm), null);
            return;
        }

        if (fileEntry.infected) {
            String title = context.getString(R.string.button_copy);
            String message = context.getString(R.string.virus_cannot_copy);

            DialogUtils.showNamedButtonDialog(context, title, message, context.getString(R.string.Btn_confirm), null);
            return;
        }

        ArrayList<String> fileIds = new ArrayList<>();
        ArrayList<String> folderIds = new ArrayList<>();

        // Only one of the two lists gets the id. An entry that is neither File nor Folder leaves
        // both lists empty, and the picker still opens.
        if (fileEntry.entryType == FileEntry.EntryType.File) {
            fileIds.add(fileEntry.fileId);
        } else if (fileEntry.entryType == FileEntry.EntryType.Folder) {
            folderIds.add(fileEntry.fileId);
        }
        // The owner falls back to the contributor when ownerId is null or empty. For example,
        // ownerId "" and contributor "u1" passes "u1"; ownerId "u2" passes "u2".
        String ownerId = fileEntry.ownerId;
        if (ownerId == null || ownerId.equals("")) {
            ownerId = fileEntry.contributor;
        } else ownerId = fileEntry.ownerId;

        NavigateHelper.startFolderSelectForMove(
                context, apiConfig, fileIds, folderIds,
                ownerId, -1, -1, flag);
    }

    /**
     * index is the drawable resource id of the clicked icon, not a list position, and is matched
     * against R.drawable constants. Ids with no case are ignored.
     */
    void onMenuItemClick(FileEntry fileEntry, int index, int position) {
        if (menuListener != null) {
            switch (index) {
                case R.drawable.icon_menu_comment:
                    menuListener.comment(fileEntry);
                    break;
                case R.drawable.icon_menu_starred:
                    menuListener.star(fileEntry);
                    break;
                case R.drawable.icon_menu_rename:
                    menuListener.rename(fileEntry);
                    break;
                case R.drawable.icon_menu_move_operating:
                    menuListener.move(fileEntry);
                    break;
                case R.drawable.icon_menu_copy_operating:
                    menuListener.copy(fileEntry);
                    break;
                case R.drawable.icon_menu_delete:
                    menuListener.delete(fileEntry);
                    break;
                case R.drawable.icon_menu_download_operating:
                    menuListener.download(fileEntry);
                    break;
                case R.drawable.icon_menu_version:
                    menuListener.version(fileEntry);
                    break;
                case R.drawable.icon_menu_filesoffline:
                    menuListener.offline(fileEntry);
                    break;
                case R.drawable.icon_menu_quit:
                    menuListener.quit(fileEntry);
                    break;
                case R.drawable.icon_add_folder:
                    menuListener.addFolder(fileEntry);
                    break;
                case R.drawable.icon_add_file:
                    menuListener.addFile(fileEntry);
                    break;
                case R.drawable.icon_add_camera:
                    menuListener.addFromCamera(fileEntry);
                    break;
                case R.drawable.icon_menu_preview:
                    menuListener.preview(fileEntry);
                    break;
                case R.drawable.icon_menu_copylink_operating:
                    menuListener.copyLink(fileEntry);
                    break;
                case R.drawable.icon_menu_link:
                    menuListener.link(fileEntry);
                    break;
                case R.drawable.icon_menu_office_operating:
                    menuListener.openOffice(fileEntry);
                    break;
                case R.drawable.icon_odf_doc:
                    menuListener.openOdfDoc(fileEntry);
                    break;
                case R.drawable.icon_odf_sheet:
                    menuListener.openOdfSheet(fileEntry);
                    break;
                case R.drawable.icon_odf_ppt:
                    menuListener.openOdfPpt(fileEntry);
                    break;
                case R.drawable.icon_add_txt:
                    menuListener.addTxt(fileEntry);
                    break;
                case R.drawable.icon_add_record:
                    menuListener.addRecord(fileEntry);
                    break;
                case R.drawable.icon_add_video:
                    menuListener.addVideo(fileEntry);
                    break;
            }
        }

        // This switch runs separately from the one above. A click on icon_menu_delete reaches both
        // menuListener.delete and trashListener.onDelete when both listeners are set.
        if (trashListener != null) {
            switch (index) {
                case R.drawable.icon_menu_delete:
                    trashListener.onDelete(fileEntry);
                    break;
                case R.drawable.icon_menu_restore:
                    trashListener.onRestore(fileEntry);
                    break;
            }
        }
    }

    /**
     * Asks before deleting the adapter item at index; flag makes the delete permanent. Folders and
     * files branch; any other type only shows an "Error" toast.
     */
    public void delete(Context context, ApiConfig apiConfig, BrowseAdapter adapter, int index, FolderBrowseModel model, boolean flag) {
        // The type is read from the adapter item at index. Folders go to confirmDeleteAt with the
        // adapter and model, so the list can be updated there. Files go to confirmDeleteItem with
        // the entry alone.
        if (adapter.getItems().get(index).entryType == FileEntry.EntryType.Folder) {
            NavigateHelper.confirmDeleteAt(context, apiConfig, adapter, index, model, flag);
        } else if (adapter.getItems().get(index).entryType == FileEntry.EntryType.File) {
            NavigateHelper.confirmDeleteItem(context, apiConfig, adapter.getItems().get(index), flag);
        } else {
            Toast.makeText(context, "Error", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the entry's location, passing the contributor as the owner, unlike copy, which prefers
     * ownerId.
     */
    public void goToLocation(Context context, ApiConfig apiConfig, FileEntry fileEntry) {
        AppNavigator.openEntry(context, fileEntry.displayName, fileEntry.contributor, fileEntry.fileId, fileEntry.isFolder());
    }

    /**
     * The privacy and infection checks use fileEntry, but the rename dialogs take the current name
     * from the adapter item at index. index must therefore point at the same entry. An entry of
     * any other type gets no dialog.
     */
    public void rename(Context context, ApiConfig apiConfig, BrowseAdapter adapter, FileEntry fileEntry, int index, FileActionDialogs actionDialogs, FolderBrowseModel model) {

        if (fileEntry.privacyRisk != false || fileEntry.privacySuspect != false) {
            String title = context.getString(R.string.long_click_rename);
            String message = context.getString(R.string.risk_cannot_rename);

            DialogUtils.showNamedButtonDialog(context, title, message, context.getString(R.string.Btn_confirm), null);
            return;
        }

        if (fileEntry.infected) {
            String title = context.getString(R.string.long_click_rename);
            String message = context.getString(R.string.virus_cannot_rename);

            DialogUtils.showNamedButtonDialog(context, title, message, context.getString(R.string.Btn_confirm), null);
            return;
        }

        if (fileEntry.entryType == FileEntry.EntryType.Folder)
            actionDialogs.showRenameFolderDialog(apiConfig, adapter, index, adapter.getItems().get(index).displayName);
        else if (fileEntry.entryType == FileEntry.EntryType.File)
            actionDialogs.showRenameFileDialog(apiConfig, adapter, index, model, adapter.getItems().get(index).displayName);
    }

    /**
     * Starring is refused for privacy-flagged or infected entries. Otherwise SetMarkTask is
     * started with the adapter, so the task can update the list once the mark is set.
     */
    public void star(Context context, ApiConfig apiConfig, BrowseAdapter adapter, FileEntry fileEntry) {

        if (fileEntry.privacyRisk != false || fileEntry.privacySuspect != false) {
            String title = context.getString(R.string.home_starred);
            String message = context.getString(R.string.risk_cannot_star);

            DialogUtils.showNamedButtonDialog(context, title, message, context.getString(R.string.Btn_confirm), null);
            return;
        }

        if (fileEntry.infected) {
            String title = context.getString(R.string.home_starred);
            String message = context.getString(R.string.virus_cannot_star);

            DialogUtils.showNamedButtonDialog(context, title, message, context.getString(R.string.Btn_confirm), null);
            return;
        }

        SetMarkTask openPreviewTask = new SetMarkTask(context, apiConfig, adapter, fileEntry);
        openPreviewTask.executeOn(null, null);

    }

    /**
     * Only the single fileId goes into the list passed to selectTargetFolder, whatever the entry
     * type, together with the fixed value 899.
     */
    public void move(Context context, ApiConfig apiConfig, FileEntry fileEntry) {

        if (fileEntry.privacyRisk != false || fileEntry.privacySuspect != false) {
            String title = context.getString(R.string.btn_move);
            String message = context.getString(R.string.risk_cannot_move);

            DialogUtils.showNamedButtonDialog(context, title, message, context.getString(R.string.Btn_confirm), null);
            return;
        }

        if (fileEntry.infected) {
            String title = context.getString(R.string.btn_move);
            String message = context.getString(R.string.virus_cannot_move);

            DialogUtils.showNamedButtonDialog(context, title, message, context.getString(R.string.Btn_confirm), null);
            return;
        }

        ArrayList<String> fileIds = new ArrayList<String>();
        fileIds.add(fileEntry.fileId);
        NavigateHelper.selectTargetFolder(context, apiConfig, fileIds, 899);

    }

    /**
     * Runs the same privacy and infection checks as shareWithOption, then shares with the option
     * flag fixed at false.
     */
    public void share(Context context, ApiConfig apiConfig, BrowseAdapter adapter, FileEntry fileEntry, int index) {

        if (fileEntry.privacyRisk != false || fileEntry.privacySuspect != false) {
            String title = context.getString(R.string.home_share);
            String message = context.getString(R.string.risk_cannot_share);

            DialogUtils.showNamedButtonDialog(context, title, message, context.getString(R.string.Btn_confirm), null);
            return;
        }

        if (fileEntry.infected) {
            String title = context.getString(R.string.home_share);
            String message = context.getString(R.string.virus_cannot_share);

            DialogUtils.showNamedButtonDialog(context, title, message, context.getString(R.string.Btn_confirm), null);
            return;
        }

        new ShareHelper(context, apiConfig).share(fileEntry, false);

    }

    /**
     * Same as share, except the caller's flag is forwarded to ShareHelper.share.
     */
    public void shareWithOption(Context context, ApiConfig apiConfig, BrowseAdapter adapter, FileEntry fileEntry, int index, boolean flag) {

        if (fileEntry.privacyRisk != false || fileEntry.privacySuspect != false) {
            String title = context.getString(R.string.home_share);
            String message = context.getString(R.string.risk_cannot_share);

            DialogUtils.showNamedButtonDialog(context, title, message, context.getString(R.string.Btn_confirm), null);
            return;
        }

        if (fileEntry.infected) {
            String title = context.getString(R.string.home_share);
            String message = context.getString(R.string.virus_cannot_share);

            DialogUtils.showNamedButtonDialog(context, title, message, context.getString(R.string.Btn_confirm), null);
            return;
        }

        new ShareHelper(context, apiConfig).share(fileEntry, flag);

    }

    /**
     * Runs no privacy or infection checks. RejectSharingTask is only created when the positive
     * button is pressed, and the caller's callback receives its outcome. Dismissing the dialog
     * does nothing.
     */
    public void rejectSharing(Context context, ApiConfig apiConfig, FileEntry fileEntry, TaskCallback callback) {
        DialogUtils.showTwoButtonDialog(
                context,
                context.getString(R.string.long_click_delete),
                context.getString(R.string.msg_item_remove_confirm),
                (dialog, which) -> {
                    RejectSharingTask rejectSharingTask = new RejectSharingTask(context, apiConfig, callback, fileEntry.fileId);
                    rejectSharingTask.executeOn(null, null);
                },
                null);
    }

    /**
     * Opens the history screen with the entry's bundle plus area 0 and its creation time.
     * fileEntry.attribute must be non-null, because getCreationtime is read before the activity
     * starts.
     */
    public void showHistory(Context context, FileEntry fileEntry) {
        Intent intent1 = new Intent(context, FileHistoryActivity.class);
        intent1.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent1.putExtras(fileEntry.toBundle(null));
        intent1.putExtra("area", 0);
        intent1.putExtra("createTime", fileEntry.attribute.getCreationtime());
        context.startActivity(intent1);

    }

    /**
     * type selects an asset name that is also used as the cache file name. For example, "sheet"
     * copies asset "New spreadsheet.ods" to cacheDir/New spreadsheet.ods and uploads it. The
     * config under key "0" is used, not one passed by the caller. callback receives the
     * DirectUploadTask result, and logtime is passed through to the task.
     */
    public void createOfficeFile(String type, long time, int logtime, TaskCallback callback) {

        String path;
        switch (type) {
            case "doc":
                path = "New document.odt";
                break;
            case "ppt":
                path = "New presentation.odp";
                break;
            case "sheet":
                path = "New spreadsheet.ods";
                break;
            default:
                path = "";
                break;
        }
        try {
            ApiConfig apiConfig = ASUSWebstorage.getApiConfig("0");
            // Copying into the cache directory turns the asset stream into a real file, so its
            // absolute path and length can be put into the UploadItem.
            File tempFile = new File(context.getCacheDir(), path);
            InputStream inputStream = context.getAssets().open(path);
            org.apache.commons.io.FileUtils.copyInputStreamToFile(inputStream, tempFile);
            // The toast appears only when the copy finished but left no file. A missing asset or
            // an IO error throws instead and falls to the catch, which only logs.
            if (tempFile.exists()) {
                UploadItem uploadItem = new UploadItem(
                        apiConfig.userid, apiConfig.deviceId, tempFile.getAbsolutePath(), tempFile.getName(), tempFile.length(),
                        3, time, "", 0);
                DirectUploadTask task = new DirectUploadTask(context, apiConfig, uploadItem, logtime);
                task.setCallback(callback);
                task.execute();
            } else {
                Toast.makeText(context, R.string.fail_msg, Toast.LENGTH_LONG).show();
            }

        } catch (Exception e) {
            Logger.error(false, "Upload OxOffice File Exception : ", e.getMessage(), e);
        }
    }

    /**
     * Opens the entry in OxOfficeActivity in "edit" mode, keyed by fileId alone. Privacy-flagged
     * or infected entries are refused first.
     */
    public void editWithOxOffice(Context context, ApiConfig apiConfig, FileEntry fileEntry) {

        if (fileEntry.privacyRisk != false || fileEntry.privacySuspect != false) {
            String title = context.getString(R.string.home_share);
            String message = context.getString(R.string.risk_cannot_oxoffice);

            DialogUtils.showNamedButtonDialog(context, title, message, context.getString(R.string.Btn_confirm), null);
            return;
        }

        if (fileEntry.infected) {
            String title = context.getString(R.string.home_share);
            String message = context.getString(R.string.virus_cannot_oxoffice);

            DialogUtils.showNamedButtonDialog(context, title, message, context.getString(R.string.Btn_confirm), null);
            return;
        }


        Intent intent = new Intent(context, OxOfficeActivity.class);
        intent.putExtra("id", fileEntry.fileId);
        intent.putExtra("type", "edit");
        context.startActivity(intent);

    }

    /**
     * Privacy flags block the download only when the server config sets blockPrivacyRiskDownload
     * to 1. Infected entries are always refused. The message is the sensitive one when privacyRisk
     * is set, and the doubts one when only privacySuspect is set.
     */
    public void download(Context context, ApiConfig config, FileEntry fileEntry) {
        if ((fileEntry.privacyRisk != false || fileEntry.privacySuspect != false) && config.blockPrivacyRiskDownload == 1) {
            String title = context.getString(R.string.file_long_click_download_to);
            String message = context.getString(fileEntry.privacyRisk
                    ? R.string.omniprotect_a_sensitive_nodownload
                    : R.string.omniprotect_a_doubts_nodownload);
            DialogUtils.showNamedButtonDialog(context, title, message, context.getString(R.string.Btn_confirm), null);
            return;
        }

        if (fileEntry.infected) {
            String title = context.getString(R.string.file_long_click_download_to);
            String message = context.getString(R.string.data_infected_download_deny);

            DialogUtils.showNamedButtonDialog(context, title, message, context.getString(R.string.Btn_confirm), null);
            return;
        }

        // For browse type -518 the entry's id, name, type and code are read from its name
        if (((BaseDrawerActivity) context).browseType == -518) {
            ShareKey shareKey = new ShareKey(fileEntry.displayName);
            fileEntry.fileId = String.valueOf(shareKey.getId());
            fileEntry.displayName = shareKey.getName();
            fileEntry.entryType = shareKey.getType();
            fileEntry.shareCode = shareKey.getName();
        }

        // Folders are requested as a folder download, while files go through
        // NavigateHelper.openFile. Any other type only shows an "Error" toast.
        if (fileEntry.entryType == FileEntry.EntryType.Folder) {
            NavigateHelper.requestDownloadFolderForItem(context, config, fileEntry);
        } else if (fileEntry.entryType == FileEntry.EntryType.File) {
            NavigateHelper.openFile(context, config, fileEntry);
        } else {
            Toast.makeText(context, "Error", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Copies a share link for the entry. When the entry is not yet public in the expected mode, it
     * first asks the user and then sets sharing rights.
     */
    public void copyShareLink(Context context, ApiConfig config, FileEntry fileEntry, BrowseAdapter adapter, int index) {

        if (fileEntry.privacyRisk != false || fileEntry.privacySuspect != false) {
            String title = context.getString(R.string.share_menu_copy_share_link);
            String message = context.getString(R.string.risk_cannot_share);

            DialogUtils.showNamedButtonDialog(context, title, message, context.getString(R.string.Btn_confirm), null);
            return;
        }

        if (fileEntry.infected) {
            String title = context.getString(R.string.share_menu_copy_share_link);
            String message = context.getString(R.string.virus_cannot_share);

            DialogUtils.showNamedButtonDialog(context, title, message, context.getString(R.string.Btn_confirm), null);
            return;
        }

        // The newer sharing model applies when the stored version string is greater than "1.6.0".
        // It decides which groupAware value counts as already shared.
        boolean newVersion = ASUSWebstorage.isVersionGreater(AppPreferences.getWrVersion(context), "1.6.0");
        // Bulletin entries are refused with the authorization-failure toast before any dialog or
        // task.
        if (fileEntry.bulletin) {
            Toast.makeText(context, R.string.relayerror_AUTHORIZATION_FAIL, Toast.LENGTH_SHORT).show();
            return;
        }

        // The confirm dialog is shown when the entry is not public or its groupAware does not
        // match: 1 is expected under the newer model, 0 under the older. For example, publicFlag
        // "1", newer model and groupAware 1 skips the dialog. publicFlag must be non-null.
        if (!fileEntry.publicFlag.equals("1") || ((newVersion && fileEntry.groupAware != 1) || (!newVersion && fileEntry.groupAware != 0))) {
            DialogUtils.showNamedTwoButtonDialog(
                    context,
                    null,
                    context.getString(R.string.dialog_msg_share_link),
                    context.getString(R.string.app_ok),
                    (dialog, which) -> copyShareLinkOnConfirm(fileEntry, context, config, adapter, index, dialog, which),
                    null,
                    null
            );

        } else {
            // The entry is already shared as required, so the link is fetched directly, but only
            // when the config allows public shares. Otherwise an unavailable message is shown.
            if (config.enableCreatePublicShare == 1) {
                createShareLink(context, config, fileEntry);
            } else {
                DialogUtils.showMessageDialog(context, context.getString(R.string.forgot_password_unavailable), context.getString(R.string.Btn_confirm));
            }
        }
    }

    /**
     * Runs when the share-link dialog is confirmed. It logs an analytics event carrying the
     * entry's file category name, then calls createShare to set the ACL before the link is copied.
     */
    private void copyShareLinkOnConfirm(FileEntry fileEntry, Context context, ApiConfig config, BrowseAdapter adapter,
                                        int index, DialogInterface dialog, int which) {
        androidx.collection.ArrayMap<String, String> params = new androidx.collection.ArrayMap<>();
        params.put("公開", FileTypeHelper.getFileCategoryName(fileEntry.displayName, fileEntry.entryType == FileEntry.EntryType.Folder));
        AnalyticsUtil.logEvent(context, params, "分享");
        createShare(context, config, fileEntry, adapter, index);
    }


    /**
     * The entry is taken from the adapter at index. Privacy-flagged entries are refused here
     * regardless of blockPrivacyRiskDownload, unlike download and downloadAndOpen.
     */
    public void preview(Context context, ApiConfig apiConfig, BrowseAdapter adapter, int index, FolderBrowseModel model) {
        FileEntry item = adapter.getItems().get(index);

        if (item.privacyRisk != false || item.privacySuspect != false) {
            String title = context.getString(R.string.file_long_click_open);
            String message = context.getString(item.privacyRisk
                    ? R.string.omniprotect_a_sensitive_nodownload
                    : R.string.omniprotect_a_doubts_nodownload);
            DialogUtils.showNamedButtonDialog(context, title, message, context.getString(R.string.Btn_confirm), null);
            return;
        }

        if (item.infected) {
            String title = context.getString(R.string.file_long_click_open);
            String message = context.getString(R.string.note_virus_not_allowed_preview);
            DialogUtils.showNamedButtonDialog(context, title, message, context.getString(R.string.Btn_confirm), null);
            return;
        }


        // This compares getIrVersion, not the getWrVersion used by the share methods, against
        // "1.6.0" to choose between the two preview paths.
        boolean newversion = ASUSWebstorage.isVersionGreater(AppPreferences.getIrVersion(context), "1.6.0");

        if (newversion) {
            if (item.entryType == FileEntry.EntryType.File) {
                File cacheFile = null;
                // A file kept offline opens straight from the local copy and skips the preview
                // screen. The path is the record's path field as the directory plus
                // displayName.
                OfflineFileItem entry = OfflineFiles.findById(context, item.fileId);
                if (entry != null)
                    cacheFile = new File(entry.path, item.displayName);
                if (cacheFile != null && cacheFile.exists()) {
                    ASUSWebstorage.openFile(context, cacheFile, item.displayName.trim());
                    return;
                }
            }
            ((ASUSWebstorage) context.getApplicationContext()).activeTasks = adapter.getItems();
            ((ASUSWebstorage) context.getApplicationContext()).lastOpenedIndex = index;
            Intent intent = new Intent(context, FilePreviewActivity.class);
            intent.putExtra("nowBrowseType", ((BaseDrawerActivity) context).browseType);
            context.startActivity(intent);

        } else {
            // Preview on the older path depends on media type. Images and video go through
            // OpenPreviewTask, documents go to the present package's FilePreviewActivity, and
            // anything else is opened through openLocalFile.
            FileTypeHelper.MediaType type = FileTypeHelper.getMediaType(item.displayName);
            if (type == FileTypeHelper.MediaType.IMAGE || type == FileTypeHelper.MediaType.VIDEO) {
                List<FileEntry> items = new ArrayList<>();
                items.add(adapter.getItems().get(index));

                ((ASUSWebstorage) context.getApplicationContext()).activeTasks = adapter.getItems();
                ((ASUSWebstorage) context.getApplicationContext()).lastOpenedIndex = index;
                ((ASUSWebstorage) context.getApplicationContext()).selectedIndex = 0;
                // The anonymous subclass hooks onLaunchDone to refresh the login token once the
                // preview has been launched.
                OpenPreviewTask openPreviewTask = new OpenPreviewTask(context, apiConfig, item, null) {
                    @Override
                    protected void onLaunchDone() {
                        FileItemActions.this.refreshToken();
                    }
                };
                // The current folder id from the model is given to the task as its parent folder.
                openPreviewTask.parentFolder = model.getFolderId();
                openPreviewTask.executeOn(null, null);
            } else if (type == FileTypeHelper.MediaType.DOCUMENT) {
                ((ASUSWebstorage) context.getApplicationContext()).activeTasks = adapter.getItems();
                ((ASUSWebstorage) context.getApplicationContext()).lastOpenedIndex = index;
                Intent intent = new Intent(context, com.zallenor.asuswebstorage.view.present.FilePreviewActivity.class);
                context.startActivity(intent);
            } else {
                NavigateHelper.openLocalFile(context, apiConfig, item);
            }
        }
    }

    /**
     * Caches the file for offline use. The adapter is refreshed once the task finishes, so the
     * entry's cached state can be shown.
     */
    public void

    downloadAndOpen(Context context, ApiConfig apiConfig, BrowseAdapter adapter, FileEntry fileEntry) {
        // A null config is treated the same as a config with enableDownloadAndOpen turned off.
        // Both show the not-allowed message, and this check comes before any use of apiConfig's
        // other fields.
        if (apiConfig == null || apiConfig.enableDownloadAndOpen != 1) {
            DialogUtils.showMessageDialogWithListener(context, null, context.getString(R.string.package_not_allow_download_message), null);
            return;
        }

        if ((fileEntry.privacyRisk != false || fileEntry.privacySuspect != false) && apiConfig.blockPrivacyRiskDownload == 1) {
            String title = context.getString(R.string.file_long_click_open);
            String message = context.getString(fileEntry.privacyRisk
                    ? R.string.omniprotect_a_sensitive_nodownload
                    : R.string.omniprotect_a_doubts_nodownload);
            DialogUtils.showNamedButtonDialog(context, title, message, context.getString(R.string.Btn_confirm), null);
            return;
        }

        // An infected file is refused whatever blockPrivacyRiskDownload is.
        if (fileEntry.infected) {
            String title = context.getString(R.string.file_long_click_open);
            String message = context.getString(R.string.data_infected_download_deny);

            DialogUtils.showNamedButtonDialog(context, title, message, context.getString(R.string.Btn_confirm), null);
            return;
        }

        // filesizeLimit is in megabytes and is compared with the size in bytes. For example, a
        // limit of 100 gives 104857600 bytes, so an entry of 157286400 bytes is refused. The L
        // suffixes keep the product in long arithmetic, so a limit of 2048 gives 2147483648
        // instead of wrapping in int arithmetic.
        if (apiConfig.filesizeLimit * 1024L * 1024L < fileEntry.size) {
            String msgFormat = context.getString(R.string.brireria_offline_filesize_error_message);
            // The limit is formatted for the message by multiplying with a float factor, which is
            // only used for display.
            String msg = String.format(msgFormat, FileSizeUtils.formatFileSize(apiConfig.filesizeLimit * 1024 * 1024f));
            DialogUtils.showNamedButtonDialog(context, null, msg, context.getString(R.string.Btn_confirm), null);
            return;
        }

        // The anonymous subclass adds a network-error dialog on failure and an adapter refresh on
        // finish, after each super call. Inside it, this.context is the task's context, not this
        // class's field.
        OfflineCacheTask task = new OfflineCacheTask(context, apiConfig, fileEntry) {
            @Override
            protected void onCacheFailed() {
                super.onCacheFailed();
                DialogUtils.showNamedButtonDialog(this.context, null, this.context.getString(R.string.offline_network_message), this.context.getString(R.string.Btn_confirm), null);
            }

            @Override
            protected void onFinished() {
                super.onFinished();
                adapter.notifyDataSetChanged();
            }
        };
        task.executeOn(null, null);
    }

    /**
     * Fetches the folder ACL and copies the share link of its share code. backupFlag
     * must be non-null. The fail callbacks do nothing, so on failure nothing is shown.
     */
    private void createShareLink(Context context, ApiConfig apiConfig, FileEntry fileEntry) {
        FolderAclTask task = new FolderAclTask(
                context,
                apiConfig,
                fileEntry.entryType == FileEntry.EntryType.Folder,
                fileEntry.backupFlag.equals("1"),
                fileEntry.fileId,
                new TaskCallback() {
                    @Override
                    public void taskFail(Object o) {

                    }

                    @Override
                    public void taskOtherProblem(Object o, Object o1) {

                    }

                    @Override
                    public void taskSuccess(Object o, Object result) {
                        // The result is cast to GetAclResponse, so FolderAclTask's success value
                        // must be of that type.
                        GetAclResponse res = (GetAclResponse) result;

                        new ShareHelper(context, apiConfig).copyShareLink(res);

                    }
                }
        );
        task.executeOn(null, null);
    }

    /**
     * Sets sharing rights with SetAclTask, then fetches and copies the link. The entry must be a
     * folder or file. Only the Folder case builds an ACL list.
     */
    private void createShare(Context context, ApiConfig apiConfig, FileEntry fileEntry, BrowseAdapter adapter,
                             int index) {

        boolean newVersion = ASUSWebstorage.isVersionGreater(AppPreferences.getWrVersion(context), "1.6.0");

        EntryInfo2 entry = null;
        if (fileEntry.entryType == FileEntry.EntryType.Folder) {
            ArrayList<Acl> list = new ArrayList<>();

            // A single ACL entry is built for the current user with mode "ff". Under the newer
            // model, contributor and team-member modes both receive the configured edit value.
            Acl acl = new Acl(apiConfig.userid, "ff");
            if (newVersion)
                acl.entityModeContributor = acl.entityModeTeamMember = ConfigResources.getCanEdit(context);
            list.add(acl);

            entry = new EntryInfo2(fileEntry.entryType == FileEntry.EntryType.Folder, fileEntry.fileId, false, false,
                    false, null, null, newVersion || fileEntry.groupAware > 0, list, 524288000L);
        } else {

            // Files get no ACL list. Like folders, their groupAware flag is true under the newer
            // model or when the entry already has groupAware above 0.
            entry = new EntryInfo2(false, fileEntry.fileId, false, false,
                    false, null, Integer.toString(90 + 78), newVersion || fileEntry.groupAware > 0, null, -999L);
        }

        // Contributor rights default to 4. Under the newer model they come from the configured
        // download value, which has to be a numeric string, or parseInt throws.
        int contributorRights = 4;
        if (newVersion)
            contributorRights = Integer.parseInt(ConfigResources.getCanDownload(context));

        SetAclTask setAclTask = new SetAclTask(context, apiConfig, entry, contributorRights, 0, null,
                new TaskCallback() {
                    @Override
                    public void taskFail(Object o) {

                    }

                    @Override
                    public void taskOtherProblem(Object o, Object o1) {

                    }

                    // On success the link is fetched through createShareLink, and the adapter item
                    // at index is marked updated. The fail callbacks are empty, so a failed ACL
                    // change shows nothing.
                    @Override
                    public void taskSuccess(Object o, Object o1) {
                        createShareLink(context, apiConfig, fileEntry);
                        adapter.markItemUpdated(index);
                    }
                });
        setAclTask.executeOn(null, null);
    }


    /**
     * Receives the trash actions from onMenuItemClick: delete and restore, each with the clicked
     * entry.
     */
    public interface TrashListener {
        void onDelete(FileEntry fileEntry);

        void onRestore(FileEntry fileEntry);
    }

    /**
     * Receives the general menu actions from onMenuItemClick. Each method matches one menu icon
     * and gets the entry the menu was opened for.
     */
    public interface FileMenuListener {
        void addFromCamera(FileEntry fileEntry);

        void addRecord(FileEntry fileEntry);

        void addFolder(FileEntry fileEntry);

        void rename(FileEntry fileEntry);

        void copy(FileEntry fileEntry);

        void comment(FileEntry fileEntry);

        void star(FileEntry fileEntry);

        void move(FileEntry fileEntry);

        void copyLink(FileEntry fileEntry);

        void delete(FileEntry fileEntry);

        void version(FileEntry fileEntry);

        void download(FileEntry fileEntry);

        void offline(FileEntry fileEntry);

        void quit(FileEntry fileEntry);

        void preview(FileEntry fileEntry);

        void link(FileEntry fileEntry);

        void openOffice(FileEntry fileEntry);

        void addTxt(FileEntry fileEntry);

        void openOdfSheet(FileEntry fileEntry);

        void openOdfPpt(FileEntry fileEntry);

        void openOdfDoc(FileEntry fileEntry);

        void addFile(FileEntry fileEntry);

        void addVideo(FileEntry fileEntry);
    }

}

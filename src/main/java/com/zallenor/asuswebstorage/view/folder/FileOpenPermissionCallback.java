/*
 * Handles the answer to the storage permission request made when a list entry is opened. A denial
 * shows a snackbar whose action opens the app settings through SettingsClickListener. A grant
 * first refuses entries flagged as privacy risk, privacy suspect or infected with a dialog.
 * Otherwise the stored IR version picks the opening path: NavigateHelper.openFile, a FileOpenTask
 * for images and videos, a DownloadTask with FileReadyCallback for an offline copy kept on the
 * device, or a preview activity. The fragment, entry and position given at construction are read
 * later by those helpers, so the fragment's adapter must still hold the entry at that position.
 */
package com.zallenor.asuswebstorage.view.folder;

import android.content.Context;
import android.content.Intent;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.database.OfflineFiles;
import com.zallenor.asuswebstorage.model.OfflineFileItem;
import com.zallenor.asuswebstorage.fileentry.FileEntry;
import com.zallenor.asuswebstorage.task.DownloadTask;
import com.zallenor.asuswebstorage.utility.AppPreferences;
import com.zallenor.asuswebstorage.utility.FileTypeHelper;
import com.zallenor.asuswebstorage.utility.PermissionRequester;
import com.zallenor.asuswebstorage.view.component.AlertDialogHelper;
import com.zallenor.asuswebstorage.view.component.SnackbarHelper;
import com.zallenor.asuswebstorage.view.navigate.NavigateHelper;
import com.zallenor.asuswebstorage.view.present.FilePreviewActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class FileOpenPermissionCallback implements PermissionRequester.PermissionCallback
{
    /**
     * FileOpenTask, FileReadyCallback and SettingsClickListener reach the fragment's context,
     * views, adapter, dialog helper and apiConfig through this field.
     */
    final FolderBrowseFragment fragment;
    final FileEntry item;
    /**
     * Adapter index of item. The image and video path reads the entry at this index from
     * fileAdapter again, and the index is stored as lastOpenedIndex on the application object.
     */
    final int position;

    FileOpenPermissionCallback(FolderBrowseFragment fragment, final FileEntry item, final int position) {
        this.fragment = fragment;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onDenied(String[] deniedPermissions)
    {
        // A denial only informs the user. The snackbar's settings button opens the app settings
        // page, and no file is opened.
        SnackbarHelper.showSnackbarWithAction(this.fragment.context,
                this.fragment.rootView,
                R.string.storage_access_required_download,
                R.string.tab_seeting_butt, new SettingsClickListener(this));
    }

    @Override
    public void onGranted()
    {
        // These four values hold the parts of the refusal dialog. Every path that opens something
        // returns early, so only the refusal branches reach the shared dialog code at the end.
        AlertDialogHelper dialogHelper;
        String title;
        Context context;
        int messageId;
        // Privacy flags are checked before the infected flag, so an entry that is both risky and
        // infected gets the privacy message.
        if ((!this.item.privacyRisk) && (!this.item.privacySuspect))
        {
            if (!this.item.infected)
            {
                Intent i;
                // When the stored IR version is not greater than 1.6.0, the older opening paths
                // below are used. Otherwise the code checks for an offline local copy and falls
                // back to the component FilePreviewActivity.
                if (!ASUSWebstorage.isVersionGreater(AppPreferences.getIrVersion(this.fragment.context), "1.6.0"))
                {
                    FileTypeHelper.MediaType mediaType = FileTypeHelper.getMediaType(this.item.displayName);
                    // At a version not above 1.6.1, every media type opens through
                    // NavigateHelper.openFile and nothing is stored on the application object.
                    if (!ASUSWebstorage.isVersionGreater(AppPreferences.getIrVersion(this.fragment.context)
                            , "1.6.1"))
                    {
                        NavigateHelper.openFile(this.fragment.context, this.fragment.activity.apiConfig, this.item);
                        return;
                    }
                    // Documents skip this block and reach FilePreviewActivity below. Images and
                    // videos get a FileOpenTask, and any other type goes to
                    // NavigateHelper.openFile.
                    if (mediaType != FileTypeHelper.MediaType.DOCUMENT)
                    {
                        if ((mediaType == FileTypeHelper.MediaType.IMAGE) || (mediaType == FileTypeHelper.MediaType.VIDEO))
                        {
                            List<FileEntry> list = new ArrayList<>();
                            list.add((FileEntry) this.fragment.fileAdapter.getItems().get(this.position));
                            // put browse list to ASUSWebstorage
                            ((ASUSWebstorage)this.fragment.context.getApplicationContext()).activeTasks = this.fragment.fileAdapter.getItems();
                            ((ASUSWebstorage)this.fragment.context.getApplicationContext()).lastOpenedIndex = this.position;
                            ((ASUSWebstorage)this.fragment.context.getApplicationContext()).selectedIndex = 0;
                            // The application object's activeTasks, lastOpenedIndex and
                            // selectedIndex are set before the task starts, so they already match
                            // this position while it runs. The task gets the entry re-read from
                            // the adapter at position.
                            FileOpenTask task = new FileOpenTask(this, this.fragment.context, this.fragment.activity.apiConfig,
                                    (FileEntry)this.fragment.fileAdapter.getItems().get(this.position), null);
                            // The task is told the id of the folder being browsed.
                            task.parentFolder = this.fragment.currentFolder.getFolderId();
                            task.executeOn(null, null);
                            return;
                        }
                        NavigateHelper.openFile(this.fragment.context, this.fragment.activity.apiConfig, this.item);
                        return;
                    }
                    // put browse list to ASUSWebstorage
                    ((ASUSWebstorage)this.fragment.context.getApplicationContext()).activeTasks = this.fragment.fileAdapter.getItems();
                    ((ASUSWebstorage)this.fragment.context.getApplicationContext()).lastOpenedIndex = this.position;
                    // This branch puts no extras on the intent. The browse list and index reach
                    // the next screen only through the application object.
                    i = new Intent(this.fragment.context, FilePreviewActivity.class);
                }
                else
                {
                    // Files kept offline with a local copy go through DownloadTask with
                    // the size check; FileReadyCallback then opens the local file.
                    if (this.item.entryType == FileEntry.EntryType.File)
                    {
                        // The offline record is looked up by fileId, and the local copy is the
                        // record's path joined with the entry's display name. A missing record or
                        // missing file falls through to the preview activity.
                        OfflineFileItem fe = OfflineFiles.findById(this.fragment.context, this.item.fileId);
                        File file = null;
                        if (fe != null) {
                            file = new File(fe.path, this.item.displayName);
                        }
                        if ((file != null) && (file.exists()))
                        {
                            // fileId must parse as a long. Size checking is switched on for the
                            // download, and FileReadyCallback checks the local file again once the
                            // task finishes.
                            DownloadTask task = new DownloadTask(this.fragment.context, 0, this.fragment.activity.apiConfig, Long.parseLong(this.item.fileId), this.item.displayName, this.item.size, this.item.uploadTime);
                            task.setCheckSize(true);
                            task.setCallback(new FileReadyCallback(this));
                            task.executeOn(null, null);
                            return;
                        }
                    }

                    // put browse list to ASUSWebstorage
                    ((ASUSWebstorage) this.fragment.context.getApplicationContext()).activeTasks = this.fragment.fileAdapter.getItems();
                    ((ASUSWebstorage) this.fragment.context.getApplicationContext()).lastOpenedIndex = this.position;
                    i = new Intent(this.fragment.context, com.zallenor.asuswebstorage.view.component.FilePreviewActivity.class);
                    // The preview receives the activity's browseType as nowBrowseType. The cast
                    // requires the fragment's context to be a BaseDrawerActivity.
                    i.putExtra("nowBrowseType", ((BaseDrawerActivity) this.fragment.context).browseType);
                }
                this.fragment.context.startActivity(i);
                return;
            }
            // Reached only for an infected entry that carries neither privacy flag.
            dialogHelper = this.fragment.alertDialogHelper;
            title = this.fragment.context.getString(R.string.file_long_click_open);
            context = this.fragment.context;
            messageId = R.string.omniprotect_a_sensitive_nodownload;
        }
        else
        {
            dialogHelper = this.fragment.alertDialogHelper;
            title = this.fragment.context.getString(R.string.file_long_click_open);
            context = this.fragment.context;
            // privacyRisk wins over privacySuspect when the message is chosen.
            messageId = this.item.privacyRisk ?
                    R.string.sensitive_personal_not_allow_open : R.string.omniprotect_a_doubts_nodownload;
        }
        // The dialog is filled with the title, message and confirm button, then shown by the same
        // fragment helper.
        dialogHelper.showMessageWithButton(title, context.getString(messageId),
                this.fragment.context.getString(R.string.Btn_confirm));
        this.fragment.alertDialogHelper.show();
    }
}

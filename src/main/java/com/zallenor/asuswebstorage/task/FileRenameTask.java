/*
 * Renames a cloud file through FileRenameHelper and, on success, brings local state in line with
 * the new name. doInBackground sends the rename and renames any same-named cached copy under
 * RecentChange. It stores 1, the server status or the exception status in resultCode.
 * onPostExecute then either updates the entry's displayName, the offline record, the adapter and
 * the browse cache, or shows a toast chosen by that code. displayName changes only after the
 * background step, so the cache lookup in doInBackground still sees the old name.
 */
package com.zallenor.asuswebstorage.task;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.database.OfflineFiles;
import com.zallenor.asuswebstorage.fileentry.FileEntry;
import com.zallenor.asuswebstorage.model.FolderBrowseModel;
import com.zallenor.asuswebstorage.utility.Logger;
import com.zallenor.asuswebstorage.utility.StorageDirs;
import com.zallenor.asuswebstorage.view.navigate.BrowseAdapter;

import java.io.File;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.FileRenameResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.BaseHelper;
import net.obmevia.aws.api.helper.FileRenameHelper;

public class FileRenameTask extends ApiTask {
    public static final String         TAG      = FileRenameTask.class.getSimpleName();

    private String next;
    private FileEntry item;
    private BrowseAdapter adapter;
    private boolean               overwrite = false;
    private FolderBrowseModel fileInfo;

    public FileRenameTask(Context context, ApiConfig apiConfig, BrowseAdapter adapter, int position, String nextName, boolean overwrite, FolderBrowseModel fileInfo) {
        this.context = context;
        this.apiConfig = apiConfig;
        // The entry is taken from the adapter's own list, so changing its displayName later
        // changes what the adapter shows once notifyDataSetChanged runs.
        this.item = adapter.getItems().get(position);
        this.adapter = adapter;
        this.next = nextName;
        this.overwrite = overwrite;
        this.fileInfo = fileInfo;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        try {
            if (this.resultCode == 1) {
                    // The entry is mutated here rather than in doInBackground, so the adapter's
                    // data changes only alongside the notifyDataSetChanged call below.
                    item.displayName = next;
                    OfflineFiles.renameItem(context, item, next);


                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }

                if (fileInfo != null) {
                    // Drops the cached listing for the folder described by fileInfo; without
                    // fileInfo no cache is touched.
                    ASUSWebstorage.clearBrowseCache(apiConfig.userid, fileInfo.getBrowseType(), fileInfo.getFolderId());
                }
            } else {
                Toast t;
                switch (resultCode) {
                    case 60:
                    case 214:
                        t = Toast.makeText(context, context.getString(R.string.cloud_status_214), Toast.LENGTH_LONG);
                        break;
                    case 245:
                        t = Toast.makeText(context, context.getString(R.string.access_file_permission_denied), Toast.LENGTH_LONG);
                        break;
                    case 219:
                        t = Toast.makeText(context, context.getString(R.string.cloud_status_219), Toast.LENGTH_LONG);
                        break;
                    // This also covers code 0, which comes from a null new name, and any other
                    // server status.
                    default:
                        t = Toast.makeText(context, context.getString(R.string.dialog_na_server_fail), Toast.LENGTH_LONG);
                }
                t.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        resultCode = 0;

        if(next == null) {
            // Without a name, no API call is made.
            return null;
        }


        BaseHelper helper = new FileRenameHelper(item.fileId
        , item.encrypted != null && item.encrypted.equals("1")
         , false
        , next
        , overwrite);
        try {
            FileRenameResponse response = (FileRenameResponse) helper.process(apiConfig);
            if (response.getStatus() == 0) {
                // Rename the locally cached copy as well
                File src = new File(StorageDirs.getSubDirPath(context, "RecentChange"), item.displayName);
                if (src.exists()) {
                    boolean isRename = src.renameTo(new File(StorageDirs.getSubDirPath(context, "RecentChange"), next));
                    if (isRename) {
                        Log.d(TAG, "isRename" + isRename);
                    }
                }
                // Success is recorded whether or not a cached copy existed or its local rename
                // worked.
                this.resultCode = 1;
            } else {
                // Statuses the helper does not throw (214 and 60) pick their toast here.
                this.resultCode = response.getStatus();
            }
        } catch (APIException e) {
            Logger.error(false, TAG, e.getMessage(), e);
            // The exception status feeds the same switch, so for example 245 or 219 get their
            // specific toasts.
            this.resultCode = e.status;
        }
        return null;
    }
}

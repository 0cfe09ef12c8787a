/*
 * Moves a mixed list of file entries into one destination path and reports the outcome with a
 * toast. doInBackground splits the entries by type into two comma-separated id lists and sends a
 * file move and a folder move for whichever lists are non-empty. It then merges the two int
 * results into the inherited resultCode. onPostExecute maps that code to a toast on the UI thread
 * and calls onFinished only on success. Entries that are neither File nor Folder are left out of
 * both lists.
 */
package com.zallenor.asuswebstorage.task;

import android.content.Context;
import android.widget.Toast;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.fileentry.FileEntry;
import com.zallenor.asuswebstorage.utility.Logger;
import com.zallenor.asuswebstorage.view.navigate.BrowseAdapter;

import java.util.ArrayList;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.FileMoveResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.exception.FileExistedException;
import net.obmevia.aws.api.helper.BaseHelper;
import net.obmevia.aws.api.helper.FileMoveHelper;
import net.obmevia.aws.api.helper.FolderMoveHelper;

public class MoveTask extends ApiTask {
    public static final String TAG = MoveTask.class.getSimpleName();

    private ArrayList<FileEntry> items;
    public String destinationPath;
    private BrowseAdapter destinationView;
    private boolean overwrite;

    public MoveTask(Context context, ApiConfig apiConfig, BrowseAdapter destinationView, ArrayList<FileEntry> items, String destinationPath, boolean overwrite) {
        this.context = context;
        this.apiConfig = apiConfig;
        this.items = items;
        this.destinationPath = destinationPath;
        this.destinationView = destinationView;
        this.overwrite = overwrite;
    }

    @Override
    protected Void doInBackground(Void... param) {
        // Reset to 0 at the start. If an exception ends the run early, it stays 0, which
        // onPostExecute shows as the generic failure toast.
        resultCode = 0;
        StringBuilder fileIds = new StringBuilder();
        StringBuilder folderIds = new StringBuilder();

        try {
            for (int i = 0; i < items.size(); i++) {
                FileEntry entry = items.get(i);
                if (entry.entryType == FileEntry.EntryType.File) {
                    // Ids are joined with commas and no spaces; for example, file ids 11, 12 and
                    // 13 give "11,12,13".
                    if (fileIds.length() == 0) {
                        fileIds.append(entry.fileId);
                    } else {
                        fileIds.append(",").append(entry.fileId);
                    }
                } else if (entry.entryType == FileEntry.EntryType.Folder) {
                    if (folderIds.length() == 0) {
                        folderIds.append(entry.fileId);
                    } else {
                        folderIds.append(",").append(entry.fileId);
                    }
                }
            }

            int resultCodeFiles = 0;
            int resultCodeFolders = 0;
            // An empty list sends no request and leaves that side at 0. If items holds no File or
            // Folder entry at all, resultCode becomes 1 and the success toast shows.
            if (fileIds.length() > 0) {
                resultCodeFiles = moveFiles(fileIds.toString());
            }

            if (folderIds.length() > 0) {
                resultCodeFolders = moveFolders(folderIds.toString());
            }

            // Same merge as copying: 0 from both sides gives 1. When both are non-zero, an error code
            // wins over 1, and the folder code wins if both failed; for example, files 1 and folders
            // 245 give 245.
            if (resultCodeFiles == 0 && resultCodeFolders == 0) {
                resultCode = 1;
            } else if (resultCodeFiles == 0 && resultCodeFolders != 0) {
                // A folder-only move that fails with 216 gives files 0 and folders 216, so
                // resultCode is 216.
                resultCode = resultCodeFolders;
            } else if (resultCodeFiles != 0 && resultCodeFolders == 0) {
                resultCode = resultCodeFiles;
            } else {
                resultCode = resultCodeFolders == 1 ? resultCodeFiles : resultCodeFolders;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        try {
            if (resultCode == 1) {
                Toast.makeText(context.getApplicationContext(), R.string.popup_msg_move_complete, Toast.LENGTH_LONG).show();
                onFinished();
            } else {
                // Unlike the success toast, these error toasts are built with the given context,
                // not the application context.
                Toast toast;
                switch (resultCode) {
                    // -10 comes from either move method when no network is available.
                    case -10:
                        toast = Toast.makeText(context, R.string.dialog_na_server_fail, Toast.LENGTH_LONG);
                        break;
                    case 214:
                        toast = Toast.makeText(context, R.string.cloud_status_214, Toast.LENGTH_LONG);
                        break;
                    case 216:
                    case 218:
                        toast = Toast.makeText(context, R.string.cloud_status_218, Toast.LENGTH_LONG);
                        break;
                    case 219:
                        toast = Toast.makeText(context, R.string.cloud_status_219, Toast.LENGTH_LONG);
                        break;
                    case 245:
                        // access_file_permission_denied = 存取檔案權限拒絕
                        toast = Toast.makeText(context, R.string.access_file_permission_denied, Toast.LENGTH_LONG);
                        break;
                    // Any other code ends up here, including 0 left by an exception and any raw
                    // reply status the move methods return.
                    default:
                        toast = Toast.makeText(context, R.string.fail_msg, Toast.LENGTH_LONG);
                        break;
                }
                toast.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty here and runs only after the success toast; a subclass can override it.
     */
    protected void onFinished() {

    }

    /**
     * 移動檔案
     *
     * @param fileIds
     */
    private int moveFiles(String fileIds) {

        // Returns 1 for status 0 or 215 and -10 with no network. It returns 214 on
        // FileExistedException, the exception's own status for other APIExceptions, and otherwise
        // the reply status unchanged, so a reply of 245 reaches the permission-denied toast.
        BaseHelper helper = new FileMoveHelper(fileIds, destinationPath, overwrite);
        // A local variable hides the inherited apiResponse field, so moves never write that field.
        FileMoveResponse apiResponse;
        try {
            int isSuccess = 0;
            if (ASUSWebstorage.isNetworkAvailable()) {
                apiResponse = (FileMoveResponse) helper.process(apiConfig);
                if (apiResponse.getStatus() == 0 || apiResponse.getStatus() == 215) {
                    isSuccess = 1;
                } else {
                    if (apiResponse.getStatus() == 214 || apiResponse.getStatus() == 216 || apiResponse.getStatus() == 218) {
                        isSuccess = apiResponse.getStatus();
                    } else {
                        isSuccess = apiResponse.getStatus();
                    }
                }
            } else {
                isSuccess = -10;
            }

            return isSuccess;
        } catch (FileExistedException e) {
            return 214;
        } catch (APIException e) {
            Logger.error(false, TAG, e.getMessage(), e);
            return e.status;
        } catch (Exception e) {
            e.printStackTrace();
            // Any other exception is passed on, so doInBackground leaves resultCode at 0.
            throw new RuntimeException(e);
        }
    }

    /**
     * 移動資料夾
     *
     * @param folderIds
     */
    private int moveFolders(String folderIds) {
        // Follows the same return contract as moveFiles, using FolderMoveHelper with the folder id
        // list.
        BaseHelper helper = new FolderMoveHelper(folderIds, destinationPath, overwrite);
        FileMoveResponse apiResponse;
        try {
            int isSuccess = 0;
            if (ASUSWebstorage.isNetworkAvailable()) {
                // The folder reply is a FileMoveResponse too.
                apiResponse = (FileMoveResponse) helper.process(apiConfig);
                if (apiResponse.getStatus() == 0 || apiResponse.getStatus() == 215) {
                    isSuccess = 1;
                } else {
                    if (apiResponse.getStatus() == 214 || apiResponse.getStatus() == 216) {
                        isSuccess = apiResponse.getStatus();
                    } else {
                        isSuccess = apiResponse.getStatus();
                    }
                }
            } else {
                isSuccess = -10;
            }
            return isSuccess;
        } catch (FileExistedException e) {
            return 214;
        } catch (APIException e) {
            Logger.error(false, TAG, e.getMessage(), e);
            return e.status;
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }
}

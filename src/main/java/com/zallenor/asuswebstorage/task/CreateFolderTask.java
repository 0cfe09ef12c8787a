/*
 * Creates one folder under a parent on the server and reports the outcome on the UI thread.
 * Success hands the new folder id to the onFolderCreated hook, a missing permission shows a
 * permission toast, and any other failure shows a generic toast. An authentication error starts a
 * re-login through LoginHelper, which repeats the creation with the refreshed config.
 */
package com.zallenor.asuswebstorage.task;

import android.content.Context;
import android.widget.Toast;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.filebrowser.LoginHelper;
import com.zallenor.asuswebstorage.utility.Logger;

import java.net.URLEncoder;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.Attribute;
import net.obmevia.aws.api.entity.FolderCreateResponse;
import net.obmevia.aws.api.exception.AAAException;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.exception.NoPriorityException;
import net.obmevia.aws.api.helper.FolderCreateHelper;

public class CreateFolderTask extends ApiTask {
    public static final String TAG            = ComparePasswordTask.class.getSimpleName();
    private Attribute          attribute;
    /**
     * -999 stays until the server confirms a creation.
     */
    private long               folderId       = -999;
    private String             parentFolder;
    private String             encodedAttribute;
    private String             folderName;
    private boolean            autoRename;

    public CreateFolderTask(Context context, ApiConfig apiConfig, String parentFolder, String encodedAttribute, String folderName, boolean autoRename) {
        this.context = context;
        this.apiConfig = apiConfig;
        this.parentFolder = parentFolder;
        this.encodedAttribute = encodedAttribute;
        this.folderName = folderName;
        this.autoRename = autoRename;
    }

    private void createFolder() {
        try {
            FolderCreateHelper helper = new FolderCreateHelper(parentFolder, folderName, attribute, autoRename);
            FolderCreateResponse response = ((FolderCreateResponse) helper.process(apiConfig));
            // A non-zero status leaves resultCode at 0, which onPostExecute treats as a generic
            // failure.
            if (response.getStatus() == 0) {
                folderId = response.getId();
                resultCode = 1;
            }
        } catch (AAAException e) {
            // The login is renewed and retryWithConfig repeats the request with the new config;
            // resultCode only changes if that retry runs.
            LoginHelper.loginAndNotify(context, apiConfig, (ApiConfig config) -> retryWithConfig(config), null);
        } catch (NoPriorityException e) {
            // 245 is this task's own code for a missing permission, matched in onPostExecute.
            resultCode = 245;
        } catch (APIException e) {
            // Other API errors are only logged; the user sees the generic failure toast.
            Logger.error(false, TAG, e.getMessage(), e);
        }
    }

    private void retryWithConfig(ApiConfig apiConfig) {
        this.apiConfig = apiConfig;
        createFolder();
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        try {
            if (resultCode == 1) {
                onFolderCreated(folderId);
            } else {
                Toast toast;
                if (resultCode == 245) {
                    toast = Toast.makeText(context, R.string.access_file_permission_denied, Toast.LENGTH_LONG);
                } else {
                    toast = Toast.makeText(context, R.string.capture_confirm_ng_createfolder, Toast.LENGTH_LONG);
                }
                toast.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty by default; subclasses override it to act on the new folder id, and it is only called
     * after the server confirmed the creation.
     */
    protected void onFolderCreated(long folderId) {
    };

    @Override
    protected Void doInBackground(Void... params) {
        // Starting at 0 makes every path that never reaches success end in the generic failure
        // toast.
        resultCode = 0;
        try {
            // With no folder name nothing is sent and the generic failure toast appears.
            if (folderName != null) {
                if (encodedAttribute == null) {
                    // Timestamps are whole seconds since the epoch, so 5999 ms becomes "5".
                    String currentTime = String.valueOf(System.currentTimeMillis() / 1000);
                    attribute = new Attribute();
                    attribute.setCreationtime(currentTime);
                    attribute.setLastaccesstime(currentTime);
                    attribute.setLastwritetime(currentTime);

                    attribute.setxMachinename("android");
                    encodedAttribute = URLEncoder.encode(attribute.toXml(), "UTF-8");
                }

                createFolder();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}

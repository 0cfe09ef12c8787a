/*
 * Creates a shared folder in two server calls: the folder is created first, then an ACL for the
 * current user is set on the new folder id. resultCode carries the outcome to onPostExecute. There
 * 1 sends the folder-create response to taskSuccess, API statuses 218 and 219 go to
 * taskOtherProblem, and every other code goes to taskFail. message holds a readable error text for
 * the failure paths.
 */
package com.zallenor.asuswebstorage.task;

import android.content.Context;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.model.EntryInfo2;
import com.zallenor.asuswebstorage.utility.AppPreferences;
import com.zallenor.asuswebstorage.utility.ConfigResources;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.Acl;
import net.obmevia.aws.api.entity.Attribute;
import net.obmevia.aws.api.entity.FolderCreateResponse;
import net.obmevia.aws.api.entity.SetAclResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.FolderCreateHelper;
import net.obmevia.aws.api.helper.SetAclHelper;

public class CreateSharedFolderTask extends ApiTask {
    public static final String TAG             = CreateSharedFolderTask.class.getSimpleName();
    private String             parentPath;
    private String             encodedAttribute;
    private String             folderName;
    private boolean            overwrite;

    public CreateSharedFolderTask(Context context, ApiConfig config, String parentPath, String attribute, String name, boolean overwrite) {
        this.context = context;
        this.apiConfig = config;
        // -9999 is replaced with 0 as soon as doInBackground starts.
        this.resultCode = -9999;
        this.showProgress = true;

        this.parentPath = parentPath;
        this.encodedAttribute = attribute;
        this.folderName = name;
        this.overwrite = overwrite;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        if (resultCode == 1) {
            callback.taskSuccess(TAG, apiResponse);
        } else if (resultCode == 218 || resultCode == 219) {
            callback.taskOtherProblem(TAG, null);
        } else {
            callback.taskFail(TAG);
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        resultCode = 0;
        try {
            // A missing or empty name sends nothing and leaves 0, which ends in taskFail.
            if (folderName == null || folderName.length() == 0) {
                return null;
            }

            Attribute attribute = null;
            try {
                if (encodedAttribute == null) {
                    attribute = new Attribute();
                    Date now = new Date();
                    long currentTime = now.getTime() / 1000;
                    String strTime = String.valueOf(currentTime);
                    attribute.setCreationtime(strTime);
                    attribute.setLastaccesstime(strTime);
                    attribute.setLastwritetime(strTime);
                    attribute.setxMachinename("android");
                    encodedAttribute = URLEncoder.encode(attribute.toXml(), "UTF-8");
                }

                FolderCreateHelper helper = new FolderCreateHelper(parentPath, folderName, attribute, overwrite);
                FolderCreateResponse response = ((FolderCreateResponse) helper.process(apiConfig));
                // A non-zero create status skips the ACL step and leaves 0, so taskFail follows.
                if (response.getStatus() == 0) {
                    long folderId = response.getId();

                    ArrayList<Acl> acls = new ArrayList<Acl>();
                    // The ACL list holds this single entry for the signed-in user.
                    Acl acl = new Acl(apiConfig.userid, ASUSWebstorage.fallbackValue);
                    // newer servers take the entity modes from the configuration
                    if (ASUSWebstorage.isVersionGreater(AppPreferences.getIrVersion(context), "1.6.0")) {
                        acl.entityModeContributor = acl.entityModeTeamMember = ConfigResources.getCanEdit(context);
                    }

                    acls.add(acl);

                    // The folder id serves as the entry path, and the size argument works out to
                    // 50 × 1024 × 1024 × 10 = 524,288,000, which still fits in an int.
                    EntryInfo2 entry = new EntryInfo2(true, Long.toString(folderId), false, false, false, null, null, true, acls,
                            50 * 1024 * 1024 * 10);

                    SetAclHelper setAclHelper = new SetAclHelper(entry.isFolder(),
                            entry.getPath(), entry.isShared(), entry.isHidden(), entry.isLocked(), entry.getOwner(), entry.getName(), entry.isReadOnly(),
                            entry.getAcls(), 0, entry.getSize(), 0, null);

                    // The ACL request reuses the same config as the folder creation.
                    SetAclResponse aclResponse = (SetAclResponse) setAclHelper.process(apiConfig);
                    if (aclResponse != null) {
                        if (aclResponse.getStatus() == 0) {
                            // Success reports the folder-create response, not the ACL response, so
                            // callers receive the new folder's id.
                            apiResponse = response;
                            resultCode = 1;
                        } else {
                            message = context.getString(R.string.dialog_na_server) + "\rstatus:" + aclResponse.getStatus();
                            // -2 and -1 both end in taskFail; they differ only in the message
                            // text.
                            resultCode = -2;
                        }
                    } else {
                        message = context.getString(R.string.dialog_na_server) + "\rresponse is null";
                        resultCode = -1;
                    }
                }
            } catch (APIException e) {
                message = context.getString(R.string.dialog_na_server) + "\rstatus:" + e.status;
                // The API status becomes the result code directly, which is how 218 and 219 reach
                // taskOtherProblem.
                resultCode = e.status;
                return null;
            }
        } catch (Exception e) {
            // Other exceptions keep the code already set, usually 0, and end in taskFail.
            e.printStackTrace();
        }

        return null;
    }
}

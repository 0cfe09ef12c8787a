/*
 * Reads the access-control list of a personal or group folder on a background thread and hands the
 * response to a TaskCallback on the UI thread. fetchAcl records its outcome in resultCode,
 * apiResponse and message, and onPostExecute picks the callback from resultCode. For a group-aware
 * group folder with an empty list, and for ACL error statuses when retrying is allowed, setAcl
 * re-sets the ACL and fetchAclResponse reads it again. A status-2 error runs a login refresh whose
 * callback swaps apiConfig and restarts fetchAcl.
 */
package com.zallenor.asuswebstorage.task;

import android.content.Context;
import android.widget.Toast;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.callback.TaskCallback;
import com.zallenor.asuswebstorage.filebrowser.LoginHelper;
import com.zallenor.asuswebstorage.model.EntryInfo2;

import java.util.ArrayList;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.Acl;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.GetAclResponse;
import net.obmevia.aws.api.entity.SetAclResponse;
import net.obmevia.aws.api.exception.AAAException;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.BaseHelper;
import net.obmevia.aws.api.helper.GetAclHelper;
import net.obmevia.aws.api.helper.SetAclHelper;

public class FolderAclTask extends ApiTask {
    public static final String TAG = FolderAclTask.class.getSimpleName();
    private boolean isGroup;
    private String path;
    private boolean isOwner;
    private boolean retryOnError;
    /**
     * Only the first GetAcl request uses groupId; both re-fetches in fetchAclResponse pass null.
     * setGroupId has to be called before the task runs to affect that request.
     */
    private String groupId = null;

    public FolderAclTask(Context context, ApiConfig apiConfig,
                         boolean isGroup, boolean isOwner, String path, TaskCallback callback) {
        // This overload sets retryOnError to false, so ACL error statuses 218, 219 and 225 never
        // lead to a re-set and leave resultCode at 0.
        this(context, apiConfig, isGroup, isOwner, path, false, callback);
    }

    public FolderAclTask(Context context, ApiConfig apiConfig,
                         boolean isGroup, boolean isOwner, String path, boolean retryOnError, TaskCallback callback) {
        this.context = context;
        this.apiConfig = apiConfig;
        // doInBackground overwrites this starting value with 0 before any request is sent.
        this.resultCode = -9999;
        this.showProgress = true;
        this.isGroup = isGroup;
        this.path = path;
        this.callback = callback;
        this.isOwner = isOwner;
        this.retryOnError = retryOnError;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // 1 means apiResponse holds a status-0 GetAclResponse. 0 means an unhandled APIException
        // status or the login-refresh path. -1 means a null response, a failed re-set or an
        // unexpected exception. Any other value, such as -2 or an AAAException status, goes to
        // taskOtherProblem as is.
        if (resultCode == 1) {
            callback.taskSuccess(TAG, apiResponse);
        } else if (resultCode == 0) {
            callback.taskOtherProblem(TAG, null);
        } else if (resultCode == -1) {
            Toast.makeText(context.getApplicationContext(), R.string.dialog_na_server_fail, Toast.LENGTH_LONG).show();
            callback.taskFail(TAG);
        } else {
            callback.taskOtherProblem(TAG, resultCode);
        }
    }


    @Override
    protected Void doInBackground(Void... params) {
        // 0 stays the result whenever the catch block below handles an APIException without
        // setting a code.
        resultCode = 0;
        // check acl

        fetchAcl();

        return null;
    }

    private void fetchAcl() {
        BaseHelper helper = new GetAclHelper(isGroup, path, groupId, 1);
        try {
            GetAclResponse response = (GetAclResponse) helper.process(apiConfig);
            if (response != null) {
                if (response.getStatus() == 0) {
                    // A repair is made only when the server reports group awareness, the task
                    // targets a group folder and the list is null or empty. In that case the ACL
                    // is set with mark 4 and then read again. Every other status-0 response is
                    // accepted unchanged.
                    if (response.getIsgroupaware() == 1 && isGroup) {
                        if (response.getAcls() == null || response.getAcls().isEmpty()) {
                            // re-set acl
                            SetAclResponse setAclres = (SetAclResponse) setAcl(4);
                            if (setAclres != null && setAclres.getStatus() == 0) {
                                //get acl again
                                GetAclResponse getAclRes2 = (GetAclResponse) fetchAclResponse();
                                if (getAclRes2 != null) {
                                    if (getAclRes2.getStatus() == 0) {
                                        apiResponse = getAclRes2;
                                        resultCode = 1;
                                    } else {
                                        message = context.getString(R.string.dialog_na_server) + "\rstatus:" + getAclRes2.getStatus();
                                        resultCode = -2;
                                    }
                                } else {
                                    message = context.getString(R.string.dialog_na_server) + "\rresponse is null";
                                    resultCode = -1;
                                }
                            } else {
                                // A null or non-zero set response becomes -1, which shows the
                                // server-failure toast and calls taskFail.
                                resultCode = -1;
                            }
                        } else {
                            apiResponse = response;
                            resultCode = 1;
                        }
                    } else {
                        apiResponse = response;
                        resultCode = 1;
                    }
                } else {
                    message = context.getString(R.string.dialog_na_server) + "\rstatus:" + response.getStatus();
                    // -2 reaches the callback as taskOtherProblem(TAG, -2).
                    resultCode = -2;
                }
            } else {
                message = context.getString(R.string.dialog_na_server) + "\rresponse is null";
                resultCode = -1;
            }
        } catch (APIException e) {
            message = context.getString(R.string.dialog_na_server) + "\rstatus:" + e.status;
            try {
                switch (e.status) {
                    case 2:
                        // Status 2 triggers a new login. onConfigRefreshed replaces apiConfig and
                        // calls fetchAcl again. This branch sets no resultCode of its own.
                        LoginHelper.loginAndNotify(context, apiConfig, config -> onConfigRefreshed(config), null);
                        break;
                    case 219:
                    case 218:
                    case 225:
                        // The repair runs only when retrying was requested and the folder is
                        // personal or owned by the user. Otherwise resultCode keeps its 0.
                        if (retryOnError && (!isGroup || isOwner)) {
                            SetAclResponse setAclRes = (SetAclResponse) setAcl(-1);
                            if (setAclRes != null && setAclRes.getStatus() == 0) {
                                //get acl again
                                GetAclResponse getAclRes2 = (GetAclResponse) fetchAclResponse();
                                if (getAclRes2 != null) {
                                    if (getAclRes2.getStatus() == 0) {
                                        apiResponse = getAclRes2;
                                        resultCode = 1;
                                    } else {
                                        message = context.getString(R.string.dialog_na_server) + "\rstatus:" + getAclRes2.getStatus();
                                        resultCode = -2;
                                    }
                                } else {
                                    message = context.getString(R.string.dialog_na_server) + "\rresponse is null";
                                    resultCode = -1;
                                }

                            } else {
                                resultCode = -1;
                            }
                        }
                        break;
                }
            } catch (AAAException e2) {
                // The AAAException status is used directly as the result code. onPostExecute
                // therefore passes it to taskOtherProblem unless it happens to be 1, 0 or -1.
                resultCode = e2.status;
            } catch (Exception e3) {
                resultCode = -1;
            }
        }
    }

    private ApiResponse fetchAclResponse() {
        // The group id is null here, unlike the first request in fetchAcl.
        GetAclHelper helper3 = new GetAclHelper(isGroup, path, null, 1);
        return helper3.process(apiConfig);
    }

    private ApiResponse setAcl(int deviceMark) {
        //re-set acl
        EntryInfo2 entry;
        // When public sharing creation is disabled, and also for a group folder the user does not
        // own, the entry carries a one-element ACL list for the current user. Otherwise the entry
        // has no ACL list and a different size argument.
        if(apiConfig.enableCreatePublicShare == 0) {
            ArrayList<Acl> acls = new ArrayList<Acl>();
            acls.add(new Acl(apiConfig.userid, ASUSWebstorage.fallbackValue ));
            entry = new EntryInfo2(isGroup, path, false, false, false, null, null, true ,acls, 524288000L);
        } else {
            if(!isGroup || isOwner) {
                entry = new EntryInfo2(isGroup, path, false, false, false, null, Integer.toString(168), false, null, -999L);
            } else {
                ArrayList<Acl> acls = new ArrayList<Acl>();
                acls.add(new Acl(apiConfig.userid, ASUSWebstorage.fallbackValue ));
                entry = new EntryInfo2(isGroup, path, false, false, false, null, null, true ,acls, 524288000L);

            }
        }

        // groupMark is 0 only when deviceMark is -1 for a group folder the user does not own, and
        // 4 in every other case. For example, setAcl(4) on a group folder gives 4, and setAcl(-1)
        // on a personal folder also gives 4.
        int groupMark = 4;
        if (deviceMark == -1 && isGroup && !isOwner) {
            groupMark = 0;
        } else if (isGroup) {
            groupMark = 4;
        }
        SetAclHelper setAclHelper = new SetAclHelper(entry.isFolder(),
                entry.getPath(), entry.isShared(), entry.isHidden(),
                entry.isLocked(), entry.getOwner(), entry.getName(),
                entry.isReadOnly(), entry.getAcls(), 0, entry.getSize(),
                groupMark, null);
        return setAclHelper.process(apiConfig);
    }

    private void onConfigRefreshed(ApiConfig config) {
        // Replacing the field means the retried fetchAcl and any later setAcl in it use the
        // refreshed config.
        apiConfig = config;
        fetchAcl();
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}

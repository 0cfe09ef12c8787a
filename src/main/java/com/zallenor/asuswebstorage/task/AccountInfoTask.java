/*
 * Signs a user in from an SSO token on a background thread. It builds a new ApiConfig from the
 * token, fetches the account info from the service gateway and copies the returned fields into
 * that config. It then saves the credentials and the config and publishes the config on
 * AppSession. resultCode carries the outcome to onPostExecute, where 1 reports success under "sso"
 * with the new config and anything else shows a server-error dialog and reports failure.
 */
package com.zallenor.asuswebstorage.task;

import android.content.Context;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.AppSession;
import com.zallenor.asuswebstorage.filebrowser.LoginHelper;
import com.zallenor.asuswebstorage.model.UserIdToken;
import com.zallenor.asuswebstorage.utility.AppPreferences;
import com.zallenor.asuswebstorage.utility.WifiKeyCipher;
import com.zallenor.asuswebstorage.view.component.DialogUtils;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.GetAccountInfoResponse;
import net.obmevia.aws.api.entity.RequestTokenResponse;
import net.obmevia.aws.api.helper.BaseHelper;
import net.obmevia.aws.api.helper.GetAccountInfoHelper;
import com.zallenor.asuswebstorage.data.records.AuthInfo;
import com.zallenor.asuswebstorage.database.AccountConfigStore;
import com.zallenor.asuswebstorage.database.AwsAccountStore;

/**
 * Loads the account info for an SSO token and stores the resulting session.
 */
public class AccountInfoTask extends ApiTask {
    public static final String TAG     = AccountInfoTask.class.getSimpleName();
    private UserIdToken        userIdToken;

    public AccountInfoTask(Context context, ApiConfig apiConfig, UserIdToken userIdToken) {
        this.context = context;
        this.apiConfig = apiConfig;
        // -9999 marks a task that has not finished; doInBackground replaces it with 1 or -1.
        this.resultCode = -9999;
        this.showProgress = true;
        this.userIdToken = userIdToken;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        try {

            if (this.resultCode == 1) {
                callback.taskSuccess("sso", apiConfig);
            } else {
                DialogUtils
                                .showNamedButtonDialog(context, context.getString(R.string.dialog_error), context.getString(R.string.dialog_na_server),
                                                context.getString(R.string.Btn_confirm), null);
                callback.taskFail("sso");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            BaseHelper helper = new GetAccountInfoHelper();

            // The config passed to the constructor is replaced here, so the config handed to
            // taskSuccess is the one built below.
            apiConfig = new ApiConfig();
            apiConfig.userid = userIdToken.getUserId();
            apiConfig.ServiceGateway = AppPreferences.getSsoSgUrl(context) + "/sg";
            // The token's stored response must be a RequestTokenResponse; any other type throws a
            // ClassCastException and the task ends with -1.
            apiConfig = LoginHelper.applyAccountInfo((RequestTokenResponse) userIdToken.getResponse(), apiConfig);
            GetAccountInfoResponse response = (GetAccountInfoResponse) helper.process(apiConfig);
            if (response.getPackageattrs() != null) {
                apiConfig.setPackageAttrs(response.getPackageattrs());
            }
            if (response.getActivateddate() != null) {
                apiConfig.setActivatedDate(response.getActivateddate());
            }
            if (response.getSourcetype() != null) {
                apiConfig.accountType = response.getSourcetype();
            }
            // A zero expiry is skipped, keeping whatever applyAccountInfo set.
            if (response.getPwdexpiredtime() != 0) {
                apiConfig.pwdExpiredTime = response.getPwdexpiredtime();
            }
            if (response.getPackageinfo() != null) {
                // enableOmniApp only changes when a non-blank start URL is already set; otherwise
                // it keeps its earlier value.
                if (apiConfig.startOnUrl != null && apiConfig.startOnUrl.trim().length() > 0) {
                    apiConfig.enableOmniApp = response.getPackageinfo().getOmniapp();
                }
                // A capacity sent as the text "null" or "Null" is ignored like a real null.
                if (response.getPackageinfo().getCapacity() != null && !response.getPackageinfo().getCapacity().equals("null")
                        && !response.getPackageinfo().getCapacity().equals("Null")) {
                    apiConfig.capacity = response.getPackageinfo().getCapacity();
                }
                // Used capacity is stored as a decimal string, e.g. 1048576 becomes "1048576", and
                // only when package info is present.
                apiConfig.usedquota = Long.toString(response.getUsedcapacity());
            }
            apiConfig.nickname = response.getNickName() != null ? response.getNickName() : apiConfig.userid;
            apiConfig.accountid = response.getAccount();
            apiConfig.avatarid = response.getAvatarid();
            if (response.getPackageinfo() != null) {
                apiConfig.shareGroup = response.getPackageinfo().getSharegroup();
            }

            AuthInfo beanAuth = new AuthInfo();
            beanAuth.userId = apiConfig.userid;
            beanAuth.hashPwd = apiConfig.hashedPwd;
            beanAuth.deviceId = "";
            // The stored record holds the hashed password and the WifiKeyCipher-encrypted original
            // password, with an empty device id.
            beanAuth.encryptPwd = new WifiKeyCipher(context).encrypt(apiConfig.orgPwd);
            AwsAccountStore.saveAccount(context, beanAuth);
            AccountConfigStore.saveAccountConfig(context, apiConfig, "0");
            // This runs only after both saves returned, so a failing save leaves the previous
            // session config in place.
            AppSession.getInstance().apiConfig = apiConfig;
            resultCode = 1;
        } catch (Exception e) {
            resultCode = -1;
        }
        return null;
    }
}

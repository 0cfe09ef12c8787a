/*
 * Decides whether a share code needs a password before it is opened. doInBackground checks the
 * network and calls queryPasswordStatus, which decodes the code's area mode, finds or logs into
 * the matching ApiConfig and asks the server through CheckPasswordHelper. The outcome travels in
 * the shared resultCode to onPostExecute, which calls one of two empty hooks meant for subclasses,
 * showing a toast first on failure. If the server rejects the login, LoginHelper.loginAndNotify is
 * given verifyWithConfig so the query can run again with the new config.
 */
package com.zallenor.asuswebstorage.task;

import android.content.Context;
import android.widget.Toast;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.fileentry.ShareKey;
import com.zallenor.asuswebstorage.filebrowser.LoginHelper;
import com.zallenor.asuswebstorage.utility.Logger;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.CheckPasswordResponse;
import net.obmevia.aws.api.exception.AAAException;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.CheckPasswordHelper;

public class CheckSharePasswordTask extends ApiTask {
    public static final String LOG_TAG = CheckSharePasswordTask.class.getSimpleName();
    private String shareCode;

    public CheckSharePasswordTask(Context context, String shareCode) {
        this.context = context;
        showProgress = false;
        this.shareCode = shareCode;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        try {
            // 1 means a password is required. 0 means none is needed, and is also what a non-zero
            // status produces. -1 means the request failed. -2 means no ApiConfig exists for the
            // code's area. -10 means no network.
            if (resultCode == 1) {
                onPasswordChecked(true);
            } else if (resultCode == 0) {
                onPasswordChecked(false);
            } else {
                if (resultCode == -2) {
                    Toast.makeText(context, R.string.invalid_share_code, Toast.LENGTH_LONG).show();
                } else if (resultCode == -10) {
                    Toast.makeText(context, R.string.dialog_na_server_fail, Toast.LENGTH_LONG).show();
                } else {
                    // Any other code, -1 included, gets the same message as -2; only -10 gets the
                    // server-failure text.
                    Toast.makeText(context, R.string.invalid_share_code, Toast.LENGTH_LONG).show();
                }
                // The failure hook runs after the toast for every code other than 0 and 1.
                onPasswordCheckFailed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callback handed to loginAndNotify: keeps the config it receives and repeats the query, so
     * resultCode moves from -1 to the new outcome; an APIException here is only printed and leaves
     * resultCode as it was.
     */
    private void verifyWithConfig(ApiConfig apiConfig) {
        try {
            this.apiConfig = apiConfig;
            resultCode = queryPasswordStatus();
        } catch (APIException e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes the share code to get its area mode, which selects the ApiConfig. Returns 1, 0, -1
     * or -2. APIExceptions are rethrown; other exceptions are logged here and give -1.
     */
    public int queryPasswordStatus() throws APIException {
        int result = 0;
        try {
            ShareKey shareKey = new ShareKey();
            shareKey.setName(shareCode);
            shareKey.decode();
            // The decoded mode, turned into a string, is the area key used to look up the stored
            // config.
            apiConfig = ASUSWebstorage.getApiConfig(String.valueOf(shareKey.getMode()));
            if (apiConfig == null) {
                // A missing config triggers a login to that area; the lookup is retried only when
                // the login returns OK, otherwise the result falls to -2.
                if (LoginHelper.loginByAreaId(String.valueOf(shareKey.getMode())) == LoginHelper.LoginResult.OK) {
                    apiConfig = ASUSWebstorage.getApiConfig(String.valueOf(shareKey.getMode()));
                }
            }
            if (apiConfig != null) {
                CheckPasswordHelper helper = new CheckPasswordHelper(apiConfig.getToken(), apiConfig.userid, shareCode);
                CheckPasswordResponse response = (CheckPasswordResponse) helper.process(apiConfig);
                if (response.getStatus() == 0) {
                    result = response.getIfpasswd() ? 1 : 0;
                }
            } else {
                result = -2;
            }
        } catch (Exception e) {
            // APIException and its subtypes go to the caller, so doInBackground or
            // verifyWithConfig handle them; any other exception becomes -1.
            if (e instanceof APIException) {
                throw (APIException) e;
            }
            e.printStackTrace();
            result = -1;
        }

        return result;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Reset before the work; every path below overwrites it.
        resultCode = 0;
        try {
            if (ASUSWebstorage.isNetworkAvailable()) {
                resultCode = queryPasswordStatus();
            } else {
                resultCode = -10;
            }
        } catch (AAAException e) {
            Logger.error(false, LOG_TAG, e.getMessage(), e);
            resultCode = -1;
            // The login retry reads this.apiConfig, which queryPasswordStatus may already have set
            // from the decoded area.
            LoginHelper.loginAndNotify(context, apiConfig, this::verifyWithConfig, null);
        } catch (APIException e) {
            Logger.error(false, LOG_TAG, e.getMessage(), e);
            resultCode = -1;
        }

        return null;
    }

    /**
     * Empty hooks for subclasses; onPasswordChecked(true) means a password is required, false
     * means none.
     */
    protected void onPasswordCheckFailed() {
    }

    protected void onPasswordChecked(boolean result) {
    }
}

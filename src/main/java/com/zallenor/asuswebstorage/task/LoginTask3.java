/*
 * Performs an offline login with the stored API config under key "0" on a background thread. The
 * resulting LoginResult is turned into UI on the main thread. A successful login either reopens
 * the login screen to collect agreements or restores the account, resets transfers, binds the
 * download service and starts a session sync. Every failure result shows a dialog whose button
 * resets app state, finishes the activity or opens a browser or store page. The click handlers
 * cast context to Activity, so the task must be created with an Activity.
 */
package com.zallenor.asuswebstorage.task;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.asus.userprivatestorage.R;
import com.brireria.ascapi.common.config.AscApiConfig;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.data.records.AuthInfo;
import com.zallenor.asuswebstorage.database.AccountConfigStore;
import com.zallenor.asuswebstorage.database.AwsAccountStore;
import com.zallenor.asuswebstorage.filebrowser.LoginHelper;
import com.zallenor.asuswebstorage.utility.AppNavigator;
import com.zallenor.asuswebstorage.utility.AppPreferences;
import com.zallenor.asuswebstorage.utility.ConfigResources;
import com.zallenor.asuswebstorage.utility.Logger;
import com.zallenor.asuswebstorage.utility.ServiceConfigUtil;
import com.zallenor.asuswebstorage.utility.WifiKeyCipher;
import com.zallenor.asuswebstorage.view.common.login.MailVerifyActivity;
import com.zallenor.asuswebstorage.view.component.DialogUtils;

import util.bytes.Base64Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import net.obmevia.aws.api.entity.ApiCookies;

public class LoginTask3 extends ApiTask {
    /**
     * The background thread sets this field and onPostExecute reads it to choose a branch.
     */
    protected LoginHelper.LoginResult loginResult;
    public LoginTask3(Context context, boolean showProgress) {
        this.context = context;
        this.showProgress = showProgress;
        // getApiConfig may return null; doInBackground guards only the gateway setup against that.
        apiConfig = ASUSWebstorage.getApiConfig("0");
    }

    /**
     * The Err dialog uses this handler to close the current activity.
     */
    private void onFinishClick(DialogInterface dialog, int which) {
        ((Activity) context).finish();
    }

    /**
     * Both this handler and onDismissLogout reset the app state; they serve different dialogs,
     * FREEZE and NG or CONFIG_NULL_ERROR.
     */
    private void onLogoutClick(DialogInterface dialog, int which) {
        ASUSWebstorage.resetAppState(context);
    }

    private void onDismissLogout(DialogInterface dialog, int which) {
        ASUSWebstorage.resetAppState(context);
    }

    private void onPasswordExpiredClick(DialogInterface dialog, int which) {
        // Without a config there is no gateway or user id to build the URL, so the click does
        // nothing.
        if (apiConfig != null) {
            String deviceName = android.os.Build.DEVICE;

            try {
                // The device name is Base64-encoded and then URL-encoded. If an encoding step
                // throws, the value from before that step is used.
                deviceName = Base64Util.encode(deviceName, "UTF-8");
                deviceName = URLEncoder.encode(deviceName, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // The client info joins the product sid, OS version, client version, device name,
            // maker and model into one query-style string. That string is then Base64-encoded as a
            // whole.
            String urlQuery = "sid="+ ASUSWebstorage.getProductSid() +
                    "&osVersion="+android.os.Build.VERSION.RELEASE+
                    "&clientVersion="+ ApiCookies.v_ClientVersion+"(1027)"+
                    "&deviceName="+deviceName+
                    "&deviceMaker="+android.os.Build.MANUFACTURER+
                    "&deviceModel="+android.os.Build.MODEL;
            // This default makes clientInfo empty when the Base64 step fails.
            String query = "&clientInfo=";

            try {
                urlQuery = Base64Util.encode(urlQuery, "UTF-8");
                query = "&clientInfo="+urlQuery;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // Every "/sg" is removed from the gateway to get the host. The user id, the app scheme
            // and the password host are passed so the page can route back to the app.
            String url = "https://" + apiConfig.ServiceGateway.replace("/sg","") + "/navigate/pwd/expired/?uid=" + apiConfig.userid + "&pr=" + context.getString(R.string.app_scheme) + "&ur=" + context.getString(R.string.pwd_host) + query;
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                // The activity finishes only if a handler opened the URL. Otherwise an error
                // dialog appears and the user stays on this screen.
                context.startActivity(intent);
                ((Activity) context).finish();
            } catch (ActivityNotFoundException e) {
                DialogUtils.showMessageDialog(context, context.getString(R.string.dialog_error), context.getString(R.string.cannot_open_file_format_message));
            }
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        try {
            // A null loginResult would throw here, and the catch below would only print it, so no
            // dialog would appear.
            switch (loginResult) {
                case EXCEPTION:
                    DialogUtils.showNamedButtonDialog(context, null,
                            context.getString(R.string.dialog_na_server), context.getString(R.string.app_continue), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    AppNavigator.openLogin(context);
                                    ((Activity) context).finish();
                                }
                            });
                    break;
                case OK:
                    // Both agreements must be accepted before the account is restored directly.
                    boolean isPrivacyAgreementAccepted = AppPreferences.isPrivacyAgreementAccepted(context);
                    boolean isSericeAgreement = AppPreferences.isServiceAgreement(context);
                    if (!isPrivacyAgreementAccepted
                            || !isSericeAgreement) {
                        // Without OpenID and without a stored account config for this user, the
                        // login screen reopens with the saved user id and the decrypted password.
                        // The boolean passed to openLoginWithAccount is false.
                        if(!ConfigResources.isOpenIdUsed(context) &&
                                AccountConfigStore.getAccountConfig(context,  apiConfig.userid, "0") == null) {
                            AuthInfo authInfo = AwsAccountStore.getAccount(context,  apiConfig.userid);
                            WifiKeyCipher cipherMan = new WifiKeyCipher(context);
                            WifiKeyCipher.CipherResult cipherRet = cipherMan.decrypt(authInfo.encryptPwd);
                            AppNavigator.openLoginWithAccount(context, authInfo.userId, cipherRet.result, false);
                        } else {
                            // The steps run in this order: restore the account, reset transfers,
                            // bind the download service, then check the session and sync. The
                            // accepted-agreement branch below repeats the same sequence.
                            ASUSWebstorage.restoreAccount();
                            ASUSWebstorage.resetTransfers();
                            new DownloadServiceBindTask(context, showProgress).executeOn(null, null);
                            ServiceConfigUtil.checkSessionAndSync(context);
                        }
                    } else {
                        ASUSWebstorage.restoreAccount();
                        ASUSWebstorage.resetTransfers();
                        new DownloadServiceBindTask(context, showProgress).executeOn(null, null);
                        ServiceConfigUtil.checkSessionAndSync(context);
                    }
                    break;
                case CONFIG_NULL_ERROR:
                case NG:
                    // CONFIG_NULL_ERROR and NG share one dialog that cannot be cancelled, so the
                    // only way out is the button that resets app state.
                    DialogUtils.showNamedButtonDialog(context,
                            context.getString(R.string.dialog_warning),
                            context.getString(R.string.system_alert_login_failed),
                            context.getString(R.string.app_continue),
                            (dialog, which) -> onDismissLogout(dialog, which)).setCancelable(false);
                    break;
                case FREEZE:
                    // This dialog does not call setCancelable(false). Unlike the NG dialog, it can
                    // be dismissed without resetting state.
                    DialogUtils.showNamedButtonDialog(context,
                            context.getString(R.string.dialog_warning),
                            context.getString(R.string.dialog_acc_freeze),
                            context.getString(R.string.app_continue),
                            (dialog, which) -> onLogoutClick(dialog, which));
                    break;
                case Err:
                    DialogUtils.showNamedButtonDialog(context, null,
                            context.getString(R.string.dialog_na_server),
                            context.getString(R.string.app_continue),
                            (dialog, which) -> onFinishClick(dialog, which));
                    break;
                case GO_CAPTCHA:
                    DialogUtils.showMessageDialogWithListener(context, null,
                            context.getString(R.string.captcha_require_relogin),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ASUSWebstorage.resetAppState(context);
                                }
                            });
                    break;
                case PASSWORD_EXPIRED:
                    DialogUtils.showNamedTwoButtonDialog(context, context.getString(R.string.password_message_expired_title),
                            context.getString(R.string.password_message_expired),
                            context.getString(R.string.header_changepwd),
                            (dialog, which) -> onPasswordExpiredClick(dialog, which),
                            context.getString(R.string.app_cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ASUSWebstorage.resetAppState(context);
                                }
                            }).setCancelable(false);
                    break;
                case PASSWORD_EMPTY:
                    DialogUtils.showMessageDialogWithListener(context, null,
                            context.getString(R.string.reset_password_message),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ASUSWebstorage.resetAppState(context);
                                }
                            });
                    break;
                case REQUEST_UPDATE_APP:
                    // The "%@" placeholder in the message is replaced with the installed version
                    // name.
                    String content = context.getString(R.string.new_version_suggestion_message).replace("%@", ASUSWebstorage.appVersionName);
                    DialogUtils.showNamedButtonDialog(context,
                            context.getString(R.string.new_version_update_title),
                            content,
                            context.getString(R.string.app_ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String appId = context.getPackageName();
                                    try {
                                        // The market scheme is tried first, then the web store
                                        // URL. The activity finishes whether or not either one
                                        // opened.
                                        context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + appId)));
                                    } catch (ActivityNotFoundException e) {
                                        try {
                                            context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + appId)));
                                        } catch (ActivityNotFoundException e2) {
                                            e2.printStackTrace();
                                        }
                                    }
                                    ((Activity) context).finish();
                                }
                            }).setCancelable(false);
                    break;
                case MAIL_VERIFY:
                    {
                        Intent intent = new Intent(context, MailVerifyActivity.class);
                        // The errorMessage carried by the result is handed to the verification
                        // screen as its token.
                        intent.putExtra("midwayToken", loginResult.errorMessage);
                        context.startActivity(intent);
                    }
                    break;
                case MFA_REQUIRED:
                    DialogUtils.showMessageDialogWithListener(context, null,
                            context.getString(R.string.unbind_logut_message),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ASUSWebstorage.resetAppState(context);
                                }
                            });
                    break;

                case SHOW_OTP:
                case OTP_LOCK:
                    // Both OTP results show only a warning. The null listener means the button
                    // triggers no further action.
                    DialogUtils.showNamedButtonDialog(context,
                            context.getString(R.string.dialog_warning),
                            context.getString(R.string.OTP_nomobilesupport),
                            context.getString(R.string.app_continue),
                            null);
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    @Override
    protected Void doInBackground(Void... params) {
        try {
            loginResult = LoginHelper.LoginResult.Err;
            // The stored gateway is also the host of the REST calls (refresh ticket, mail code).
            if (apiConfig != null && apiConfig.ServiceGateway != null)
                AscApiConfig.setSgHostList(apiConfig.ServiceGateway);
            loginResult = LoginHelper.offlineLogin(context, apiConfig);
        } catch (Exception e) {
            Logger.error(false, "BackGroundLoginTask", e.toString(),
                    e);
            // Any exception, including one from setting the host list, ends in the EXCEPTION
            // dialog that leads back to the login screen.
            loginResult = LoginHelper.LoginResult.EXCEPTION;
        }
        return null;
    }
}

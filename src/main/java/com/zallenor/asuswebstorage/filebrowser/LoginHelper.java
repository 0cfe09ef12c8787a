/*
 * Runs account login against the storage service and turns each outcome into a LoginResult.
 * loginWithCredentials may first resolve a service gateway. requestLoginToken then gets a token,
 * merges the token and account-info responses into the shared ApiConfig through
 * applyTokenResponse, applyAccountInfoResponse and applyPackageInfo, and saves the config in
 * AccountConfigStore under its area id ("0" for the default area). fetchSharedToken and
 * loginByAreaId log into further areas, reusing area "0"'s gateway when needed, and offlineLogin
 * retries with stored credentials. loginAndNotify refreshes a token asynchronously and, on
 * failure, shows a dialog or falls back to a notification before resetting app state.
 */
package com.zallenor.asuswebstorage.filebrowser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.asus.userprivatestorage.R;
import com.brireria.ascapi.common.config.AscApiConfig;
import com.brireria.ascapi.model.response.GetReFreshTicketResponse;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AppSession;
import com.zallenor.asuswebstorage.api.RefreshTicketApi;
import com.zallenor.asuswebstorage.api.RefreshTokenTask;
import com.zallenor.asuswebstorage.callback.ApiConfigCallback;
import com.zallenor.asuswebstorage.callback.ErrorCallback;
import com.zallenor.asuswebstorage.data.records.AuthInfo;
import com.zallenor.asuswebstorage.database.AccountConfigStore;
import com.zallenor.asuswebstorage.database.AwsAccountStore;
import com.zallenor.asuswebstorage.upload.OfflineDownloadManager;
import com.zallenor.asuswebstorage.utility.AppPreferences;
import com.zallenor.asuswebstorage.utility.ConfigResources;
import com.zallenor.asuswebstorage.utility.LinkUtils;
import com.zallenor.asuswebstorage.utility.Logger;
import com.zallenor.asuswebstorage.utility.WifiKeyCipher;
import com.zallenor.asuswebstorage.view.common.SplashActivity;
import com.zallenor.asuswebstorage.view.component.DialogUtils;

import util.bytes.Base64Util;

import kotlin.Unit;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ApiCookies;
import net.obmevia.aws.api.entity.GetAccountInfoResponse;
import net.obmevia.aws.api.entity.GetSharedTokenResponse;
import net.obmevia.aws.api.entity.PackageInfo;
import net.obmevia.aws.api.entity.RequestServiceGatewayResponse;
import net.obmevia.aws.api.entity.RequestTokenResponse;
import net.obmevia.aws.api.exception.AAAException;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.exception.AccountException;
import net.obmevia.aws.api.exception.CaptchaException;
import net.obmevia.aws.api.exception.ChangePasswordException;
import net.obmevia.aws.api.exception.HttpException;
import net.obmevia.aws.api.exception.LDPAException;
import net.obmevia.aws.api.exception.MFADeviceException;
import net.obmevia.aws.api.exception.NotConfirmEmailException;
import net.obmevia.aws.api.exception.OTPAuthException;
import net.obmevia.aws.api.exception.OTPLockException;
import net.obmevia.aws.api.exception.OneTimeTicketException;
import net.obmevia.aws.api.exception.PasswordEmptyException;
import net.obmevia.aws.api.exception.RequestTokenLock;
import net.obmevia.aws.api.exception.SaxException;
import net.obmevia.aws.api.exception.UrlException;
import net.obmevia.aws.api.helper.BaseHelper;
import net.obmevia.aws.api.helper.GetAccountInfoHelper;
import net.obmevia.aws.api.helper.GetSharedTokenHelper;
import net.obmevia.aws.api.helper.RequestServiceGatewayHelper;
import net.obmevia.aws.api.helper.RequestTokenHelper;

public class LoginHelper {
    /**
     * Log tag passed to every Logger call in this class.
     */
    private static final String TAG = "k";

    /**
     * Get SharedToken through API and save the account config if successful.
     * SharedToken contains informations such as information relay server, web
     * relay server and such
     *
     * @param apiConfig The {@link ApiConfig} which specifies the parameters
     *                  (e.g. user id, password, token and such) which the API to be
     *                  called needs
     */
    public static LoginResult fetchSharedToken(ApiConfig apiConfig) {
        // The helper reads its request parameters from apiConfig, and on success the response
        // fields are written back into the same object, so the caller's config is changed in
        // place.
        BaseHelper helper = new GetSharedTokenHelper();
        GetSharedTokenResponse response;
        // NG is the fallback: AAAException, UrlException and any other APIException keep it and
        // only attach the server message.
        LoginResult result = LoginResult.NG;
        // A blank device id becomes null both on the config and in the global
        // ASUSWebstorage.deviceId, so later requests see null rather than whitespace; for example
        // "  " becomes null.
        if (ASUSWebstorage.deviceId != null && ASUSWebstorage.deviceId.trim().length() > 0)
            apiConfig.brand = ASUSWebstorage.deviceId;
        else {
            apiConfig.brand = null;
            ASUSWebstorage.deviceId = null;
        }
        // When an account is already stored, its user id and device id replace whatever the caller
        // put in apiConfig, so the request is made for the first stored account whenever one
        // exists.
        AuthInfo authInfo = AwsAccountStore.getFirstAccount(ASUSWebstorage.appContext);
        if(authInfo != null) {
            apiConfig.userid = authInfo.userId;
            apiConfig.deviceId = authInfo.deviceId;
        }
        try {
            response = (GetSharedTokenResponse) helper.process(apiConfig);
            // SharedToken
            apiConfig.setToken(response.getToken());
            // Relay hosts and server fields are copied even when the response holds null, which
            // clears the earlier value; only the mail relay is guarded and keeps its old value
            // when the response has none.
            apiConfig.setInfoRelay(response.getInforelay());
            apiConfig.setWebRelay(response.getWebrelay());
            if (response.getMailRelay() != null) {
                apiConfig.setMailRelay(response.getMailRelay());
            }
            apiConfig.searchServer = response.getSearchserver();
            apiConfig.mediaRelay = response.getMediarelay();
            apiConfig.jobRelay = response.getJobRelay();

            // A missing, empty or "0" area id is stored under key "0", the default area; any other
            // id is its own key, the same keying used by requestLoginToken and persistAccount.
            if (apiConfig.areaid == null || apiConfig.areaid.isEmpty() || apiConfig.areaid.equals("0")) {
                AccountConfigStore.saveAccountConfig(ASUSWebstorage.appContext, apiConfig, "0");
            }else{
                AccountConfigStore.saveAccountConfig(ASUSWebstorage.appContext, apiConfig, apiConfig.areaid);
            }

            result = LoginResult.OK;
        } catch (HttpException e) {
            result = LoginResult.Err;
            result.errorMessage = e.getMessage();
        } catch (CaptchaException e) {
            // The captcha URI and validate id are kept on the returned constant so the caller can
            // show the captcha and pass validateId back; requestLoginToken accepts it as its
            // second extra argument.
            result = LoginResult.GO_CAPTCHA;
            result.errorMessage = e.getMessage();
            result.setCaptchaUri(e.captchaUri);
            result.validateId = e.validateId;
        } catch (OTPAuthException e) {
            result = LoginResult.SHOW_OTP;
            result.errorMessage = e.getMessage();
        } catch (OTPLockException e) {
            result = LoginResult.OTP_LOCK;
            result.errorMessage = e.getMessage();
        } catch (NotConfirmEmailException e){
            result = LoginResult.WAIT_FOR_EMAIL_COMFIRM;
            result.errorMessage = e.getMessage();
        } catch(SaxException e){
            result = LoginResult.Err;
            result.errorMessage = e.getMessage();
        } catch (AAAException e){
            result.errorMessage = e.getMessage();
        }catch (UrlException e){
            result.errorMessage = e.getMessage();
        } catch (APIException e) {
            result.errorMessage = e.getMessage();
        }
        return result;
    }

    /**
     * Refreshes the token and passes the updated config to the callback. On
     * failure a dialog and a notification are shown.
     *
     * @param context
     * @param apiConfig
     */
    public static void loginAndNotify(final Context context, ApiConfig apiConfig, ApiConfigCallback apiConfigCallback, ErrorCallback errorCallback) {
        // With no config there is nothing to refresh. The login-failed dialog resets app state
        // from its button, and if the dialog is not showing, the notification and the reset happen
        // at once so the failure still reaches the user.
        if (apiConfig == null) {
            Dialog dialog = DialogUtils.showMessageDialogWithListener(context, context.getString(R.string.dialog_warning), context.getString(R.string.system_alert_login_failed), (dialog1, which) -> ASUSWebstorage.resetAppState(context));
            if (!dialog.isShowing()) {
                showLoginNotification(context, LoginResult.NG);
                ASUSWebstorage.resetAppState(context);
            }
            return;
        }
        // RefreshTokenTask runs asynchronously: the first lambda receives the server response and
        // the second any thrown error. This method returns before either runs, so the callbacks
        // are the only way to learn the outcome.
        new RefreshTokenTask().execute(apiConfig, refreshTokenResponse -> {
            // Status 0 is success. A missing or empty token or refresh ticket is stored as ""
            // rather than null, and the pair is written to the store for apiConfig.userid under
            // area "0" before the callback sees the updated config.
            if (refreshTokenResponse.getStatus() == 0) {
                String token = "";
                String refreshticket = "";

                if (refreshTokenResponse.getToken() != null && !refreshTokenResponse.getToken().isEmpty()) {
                    token = refreshTokenResponse.getToken();
                }

                if (refreshTokenResponse.getRefreshticket() != null && !refreshTokenResponse.getRefreshticket().isEmpty()) {
                    refreshticket = refreshTokenResponse.getRefreshticket();
                }

                apiConfig.setToken(token);
                apiConfig.refreshticket = refreshticket;
                AccountConfigStore.updateAccountTokenAndTicket(context, apiConfig.userid, "0", token, refreshticket);
                // apiConfigCallback is optional; without it the refreshed token is only persisted.
                if (apiConfigCallback != null)
                    apiConfigCallback.onApiConfig(apiConfig);
            } else {
                // Any non-zero status gets the generic login-failed handling, identical to the
                // null-config path above.
                Dialog dialog = DialogUtils.showMessageDialogWithListener(context, context.getString(R.string.dialog_warning), context.getString(R.string.system_alert_login_failed), (dialog1, which) -> ASUSWebstorage.resetAppState(context));

                if (!dialog.isShowing()) {
                    showLoginNotification(context, LoginResult.NG);
                    ASUSWebstorage.resetAppState(context);
                }
            }
            // The lambdas implement Kotlin function types, so each must return Unit.INSTANCE.
            return Unit.INSTANCE;
        }, e -> {
            // A supplied errorCallback takes over all error handling; none of the dialogs,
            // notifications or resets below run in that case.
            if (errorCallback != null) {
                errorCallback.onError(e);
            } else {
                Dialog dialog;
                // loginStatus picks the notification text used when the dialog is not showing; it
                // stays NG for exception types without their own branch.
                LoginResult loginStatus = LoginResult.NG;
                if (e instanceof ChangePasswordException) {
                    // An expired password gets a non-cancelable two-button dialog: the positive
                    // button opens the web change-password page, and the negative one resets app
                    // state.
                    dialog = DialogUtils.showNamedTwoButtonDialog(context, context.getString(R.string.password_message_expired_title), context.getString(R.string.password_message_expired),
                            context.getString(R.string.header_changepwd), (dialog12, which) -> {
                                // The device name is Base64-encoded and then URL-encoded because
                                // it becomes a value inside clientInfo; if an encoding fails, the
                                // name is used as it stood before that step.
                                String device = Build.DEVICE;
                                try {
                                    device = Base64Util.encodeWithCharset(device, "UTF-8");
                                    device = URLEncoder.encode(device, "UTF-8");
                                } catch (UnsupportedEncodingException ex) {
                                    ex.printStackTrace();
                                }

                                String brand = Build.MANUFACTURER;
                                String model = Build.MODEL;
                                String osVersion = Build.VERSION.RELEASE;
                                // clientInfo is a block of device data shaped like a query string.
                                // It is Base64-encoded as a whole and appended as the clientInfo
                                // parameter; if encoding fails, the parameter is sent empty.
                                String clientInfo = "sid=" + ASUSWebstorage.getProductSid()
                                        + "&osVersion=" + osVersion
                                        + "&clientVersion=" + ApiCookies.v_ClientVersion + "(1027)"
                                        + "&deviceName=" + device
                                        + "&deviceMaker=" + brand
                                        + "&deviceModel=" + model;
                                String clientInfoUrlEncoded = "&clientInfo=";
                                try {
                                    clientInfo = Base64Util.encodeWithCharset(clientInfo, "UTF-8");
                                    clientInfoUrlEncoded += clientInfo;
                                } catch (UnsupportedEncodingException ex) {
                                    ex.printStackTrace();
                                }

                                Uri webPage = Uri.parse("https://" +
                                        apiConfig.ServiceGateway.replace("/sg", "")
                                        + "/navigate/pwd/expired/?uid=" + apiConfig.userid
                                        + "&pr=" + context.getString(R.string.app_scheme)
                                        + "&ur=" + context.getString(R.string.pwd_host)
                                        + clientInfoUrlEncoded);
                                Intent webIntent = new Intent(Intent.ACTION_VIEW, webPage);
                                try {
                                    context.startActivity(webIntent);
                                    // The cast requires context to be an Activity, which is
                                    // finished once the view intent has started. Only
                                    // ActivityNotFoundException is caught, and it shows an error
                                    // dialog instead.
                                    Activity activity = (Activity) context;
                                    activity.finish();
                                } catch (ActivityNotFoundException ex) {
                                    DialogUtils.showMessageDialog(context, context.getString(R.string.dialog_error),
                                            context.getString(R.string.cannot_open_file_format_message));
                                }
                            }, context.getString(R.string.app_cancel), (dialog13, which) -> ASUSWebstorage.resetAppState(context));
                    // Without the cancel option, the user must press one of the two buttons to
                    // leave the dialog.
                    dialog.setCancelable(false);
                    loginStatus = LoginResult.PASSWORD_EXPIRED;
                }
                else if (e instanceof PasswordEmptyException) {
                    dialog = DialogUtils.showMessageDialogWithListener(context, null,
                            context.getString(R.string.reset_password_message), (dialog14, which) -> ASUSWebstorage.resetAppState(context));
                    loginStatus = LoginResult.PASSWORD_EMPTY;
                }
                else if (e instanceof MFADeviceException) {
                    dialog = DialogUtils.showMessageDialogWithListener(context, null,
                            context.getString(R.string.unbind_logut_message), (dialog15, which) -> ASUSWebstorage.resetAppState(context));
                    loginStatus = LoginResult.MFA_REQUIRED;
                } else {
                    dialog = DialogUtils.showMessageDialogWithListener(context, context.getString(R.string.dialog_warning), context.getString(R.string.system_alert_login_failed), (dialog16, which) -> ASUSWebstorage.resetAppState(context));
                }
                // If the dialog is not showing, the chosen status drives a notification whose text
                // matches that dialog, and app state is reset directly.
                if (!dialog.isShowing()) {
                    showLoginNotification(context, loginStatus);
                    ASUSWebstorage.resetAppState(context);
                }
            }
            return Unit.INSTANCE;
        });
    }

    private static LoginResult checkAccountPrefix(String sg, boolean isProjectMode,
                                                  LoginResult result) {
        // The prefix is the first dot-separated label of the gateway with "sgd" removed. For
        // example, "sgd07.host" gives "07" and "sgd03.host" gives "03". When the prefix is
        // accepted, the incoming result is returned unchanged; when it is rejected, the result
        // becomes ACCOUNT_PASSWORD_ERROR whatever it was.
        String prefix = sg.split("\\.")[0];
        prefix = prefix.replace("sgd", "");
        // The site prefix "07" is accepted only in project mode, every other prefix only outside of it
        if ((isProjectMode && prefix.equals("07")) || (!isProjectMode && !prefix.equals("07"))) {
            return result;
        }
        return LoginResult.ACCOUNT_PASSWORD_ERROR;
    }

    /**
     * Same effect as clearLoginData; loginWithCredentials uses it after the failed outcomes listed
     * in its switch.
     */
    private static void clearLoginCache(Context context) {
        AwsAccountStore.removeAllAccounts(context);
        AccountConfigStore.removeAllAccountConfigs(context);
    }

    public static LoginResult offlineLogin(Context context, ApiConfig apiConfig) {
        if (apiConfig == null)
            return LoginResult.CONFIG_NULL_ERROR;
        LoginResult result = LoginResult.NG;

        // The stored account for apiConfig.userid holds the saved passwords; it is read only in
        // the password branch below.
        AuthInfo authInfo = AwsAccountStore.getAccount(context, apiConfig.userid);
        // SSO, OpenID and OIDC logins rely on a token rather than a stored password: an existing
        // token counts as OK without contacting the server, and only an empty token triggers a
        // token request.
        if (AppPreferences.isSsoLoginSuccess(context) || ConfigResources.isOpenIdUsed(context)
                || AppPreferences.isLoginByOidc(context)) {
            if (apiConfig.getToken() == null || LinkUtils.isNullOrEmpty(apiConfig.getToken())) {
                result = requestLoginToken(apiConfig, context);
                // Err comes from HttpException (other than status 1300) or SaxException in
                // requestLoginToken, so a network or parse failure still lets the offline login go
                // ahead as OK.
                if (result == LoginResult.Err)
                    result = LoginResult.OK;
            } else
                result = LoginResult.OK;
        } else {
            // Without a stored account, or with both hashPwd and encryptPwd empty, there is
            // nothing to log in with and NG is returned; either one being present is enough to
            // continue.
            if (authInfo == null || authInfo.hashPwd == null || LinkUtils.isNullOrEmpty(authInfo.hashPwd)) {
                if (authInfo == null || authInfo.encryptPwd == null || LinkUtils.isNullOrEmpty(authInfo.encryptPwd))
                    return LoginResult.NG;
            }
            // When a token is present, the user id is taken from the stored account, and the
            // original password is recovered by decrypting encryptPwd with WifiKeyCipher before
            // the token request.
            if (!LinkUtils.isNullOrEmpty(apiConfig.getToken())) {
                apiConfig.userid = authInfo.userId;

                WifiKeyCipher wk = new WifiKeyCipher(context);
                apiConfig.orgPwd = wk.decrypt(authInfo.encryptPwd).result;
            }
            result = requestLoginToken(apiConfig, context);
            if (result == LoginResult.Err)
                result = LoginResult.OK;
        }
        // Only an OK outcome, including an Err mapped to OK, sets the is_first_offline flag in the
        // "aws" preferences.
        if (result == LoginResult.OK) {
            new AppPreferences(context, "aws").saveBoolean("is_first_offline", true);
        }
        return result;
    }

    public static LoginResult loginWithLog(ApiConfig config) {
        LoginResult result = LoginResult.NG;
        // Only a config with a non-blank area id is tried; anything else, including null, returns
        // NG without a request.
        if (config != null && config.areaid != null && config.areaid.trim().length() > 0) {
            result = fetchSharedToken(config);
            if (result == LoginResult.OK) {
                ASUSWebstorage.getApiConfig(config.areaid);
            }
            // Only OK, NG and Err are logged; other results such as GO_CAPTCHA pass through
            // without a log entry.
            switch (result) {
                case OK:
                    Logger.debug(true, TAG, "Login Success", null);
                    break;

                case NG:
                    Logger.warn(true, TAG, "Login NG", null);
                    break;

                case Err:
                    Logger.warn(true, TAG, "Login ERR", null);
                    break;

                default:
                    break;
            }
        }
        return result;

    }

    /**
     * The extra arguments in value are the auxiliary password and the validate id, in that order.
     * They are forwarded to requestLoginToken only when value[0] is non-blank.
     */
    public static LoginResult loginWithCredentials(Context context, String userId, String localPwd, String lineSsoTicket, boolean isAddAnotherAccount, ApiConfig newApiConfig, String... value) {
        LoginResult result = LoginResult.NG;
        // A null user id or password is treated as an empty string, and both are trimmed before
        // any check.
        String password = localPwd == null ? "" : localPwd;
        String localUserId = userId == null ? "" : userId;
        localUserId = localUserId.trim();
        password = password.trim();
        // A login is attempted when there is a user id together with a password or SSO ticket, or
        // when the config already carries a refresh ticket; otherwise the method returns NG with
        // nothing changed.
        if ((localUserId.length() > 0 && (password.trim().length() > 0 || lineSsoTicket.trim().length() > 0)) || newApiConfig.refreshticket.trim().length() > 0) {
            newApiConfig.userid = localUserId;
            // orgPwd is left null rather than empty when no password was given.
            if (password.trim().length() > 0)
                newApiConfig.orgPwd = password.trim();
            else
                newApiConfig.orgPwd = null;

            // The gateway lookup is skipped with result OK when the config already has a gateway
            // longer than one character, or when the app shows a gateway input or has a static
            // gateway configured. Only otherwise is requestServiceGateway called.
            if (newApiConfig.ServiceGateway != null && newApiConfig.ServiceGateway.trim().length() > 1) {
                result = LoginResult.OK;
            } else if (ConfigResources.isSgInputShown(context) ||
                    ConfigResources.getStaticServiceGateway(context) != null) {
                result = LoginResult.OK;
            } else {
                result = requestServiceGateway(newApiConfig);
            }
            // A failed gateway step skips the token request and the preference writes, so its
            // result reaches the switch below unchanged.
            if (result == LoginResult.OK) {
                if (value != null && value.length > 0 && value[0] != null && value[0].trim().length() > 0)
                    result = requestLoginToken(newApiConfig, context, value[0], value[1]);
                else
                    result = requestLoginToken(newApiConfig, context);
                // On success the session is filled with the stored AuthInfo for the user, the new
                // config and an account record from getOrCreateAccount. persistAccount runs only
                // when adding another account, and it always returns OK, so it cannot change
                // result.
                if (result == LoginResult.OK) {
                    if (isAddAnotherAccount)
                        result = persistAccount(context, newApiConfig);
                    AppSession.getInstance().currentUser = AwsAccountStore.getAccount(ASUSWebstorage.appContext, newApiConfig.userid);
                    AppSession.getInstance().token = newApiConfig.userid;
                    AppSession.getInstance().account = "";
                    AppSession.getInstance().apiConfig = newApiConfig;
                    AppSession.getInstance().currentUser.setHasShowCameraUploadGuide("N");
                    ASUSWebstorage.getOrCreateAccount(newApiConfig.userid);
                }
                // These two flags are written after every successful gateway step, whether or not
                // the token request then succeeded.
                AppPreferences appPreferences = new AppPreferences(context, "aws");
                appPreferences.saveBoolean("is_first_offline", true);
                appPreferences.saveBoolean("wifi_limit", true);
            }
            // NG, PASSWORD_EXPIRED, PASSWORD_EMPTY, GO_CAPTCHA and OTP_LOCK wipe all stored
            // accounts and configs through clearLoginCache; Err and the remaining results leave
            // stored data in place.
            switch (result) {
                case OK:
                    Logger.debug(true, TAG, "Login Success", null);
                    break;
                case NG:
                    Logger.warn(false, TAG, "Login NG!!", null);
                    clearLoginCache(context);
                    break;

                case Err:
                    Logger.warn(false, TAG, "Login ERR!!", null);
                    break;
                case PASSWORD_EXPIRED:
                    Logger.warn(false, TAG, "Password Expired!!", null);
                    clearLoginCache(context);
                    break;

                case PASSWORD_EMPTY:
                    Logger.warn(false, TAG, "Password Empty!!", null);
                    clearLoginCache(context);
                    break;
                case GO_CAPTCHA:
                case OTP_LOCK:
                    clearLoginCache(context);
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    /**
     * Removes all stored accounts and account configs.
     *
     * @param context
     * @return
     */
    public static boolean clearLoginData(Context context) {
        // Clears the same two stores as clearLoginCache; the return value is true in every case.
        AwsAccountStore.removeAllAccounts(context);
        AccountConfigStore.removeAllAccountConfigs(context);
        return true;
    }

    /**
     * Applies the token response to apiConfig first, then fetches account info using the updated
     * token and merges it in. When the account-info call throws an APIException, it is only
     * printed, and the returned config then holds just the token response data.
     */
    public static ApiConfig applyAccountInfo(RequestTokenResponse rtResponse, ApiConfig apiConfig) {
        apiConfig = applyTokenResponse(rtResponse, apiConfig);
        GetAccountInfoResponse getAccountInfoResponse;
        BaseHelper helper = new GetAccountInfoHelper();
        try {
            getAccountInfoResponse = (GetAccountInfoResponse) helper
                    .process(apiConfig);

            // getAccountInfoResponse need to set to Apiconfig
            if (getAccountInfoResponse.getPackageattrs() != null) {
                apiConfig.setPackageAttrs(getAccountInfoResponse
                        .getPackageattrs());
            }
            if (getAccountInfoResponse.getActivateddate() != null) {
                apiConfig.setActivatedDate(getAccountInfoResponse
                        .getActivateddate());
            }
            if (getAccountInfoResponse.getSourcetype() != null) {
                apiConfig.accountType = (getAccountInfoResponse
                        .getSourcetype());
            }
            if (getAccountInfoResponse.getSourcetype() != null) {
                apiConfig.pwdExpiredTime = (getAccountInfoResponse
                        .getPwdexpiredtime());
            }
            // A non-empty user id from the token response replaces the one the caller supplied.
            // This matters on the refresh-ticket path of loginWithCredentials, where userid may be
            // empty.
            if (rtResponse.getUserId() != null && !rtResponse.getUserId().isEmpty()) {
                apiConfig.userid = rtResponse.getUserId();
            }

            // applyAccountInfoResponse sets many of the same fields again, and its values are the
            // ones that remain.
            apiConfig = applyAccountInfoResponse(getAccountInfoResponse, apiConfig);

            // Used capacity is stored as a decimal string; for example, 1024 becomes "1024".
            apiConfig.usedquota = Long.toString(getAccountInfoResponse.getUsedcapacity());

            apiConfig.diskFreeSpace = getAccountInfoResponse.getDiskFreeSpace();

            apiConfig.homecloudusedspacemb = getAccountInfoResponse.getHomecloudusedspacemb();

            if (getAccountInfoResponse.getTeamInfo() != null) {
                apiConfig.isAdministrator = getAccountInfoResponse.getTeamInfo().getIsAdministrator();
                apiConfig.commercialid = getAccountInfoResponse.getTeamInfo().getCommercialid();
            }
        } catch (APIException e) {
            e.printStackTrace();
        }
        return apiConfig;
    }

    /**
     * Copies each host and flag from the token response into apiConfig and mirrors the info, web
     * and mail relays and the search server into the static AscApiConfig host lists. Relay and
     * server fields are copied even when null, overwriting older values.
     */
    private static ApiConfig applyTokenResponse(RequestTokenResponse tokenResponse, ApiConfig apiConfig) {
        apiConfig.setToken(tokenResponse.getToken());
        apiConfig.setInfoRelay(tokenResponse.getInforelay());
        AscApiConfig.setIrHostList(tokenResponse.getInforelay());
        apiConfig.setWebRelay(tokenResponse.getWebrelay());
        AscApiConfig.setWrHostList(tokenResponse.getWebrelay());
        apiConfig.setMailRelay(tokenResponse.getMailrelay());
        AscApiConfig.setMrHostList(tokenResponse.getMailrelay());
        apiConfig.searchServer = (tokenResponse.getSearchserver());
        if (tokenResponse.getSearchserver() != null)
            AscApiConfig.setSsHost(tokenResponse.getSearchserver());
        apiConfig.mediaRelay = tokenResponse.getMediarelay();
        apiConfig.jobRelay = tokenResponse.getJobRelay();
        apiConfig.navigat = tokenResponse.getNavigate();
        apiConfig.omniSearch = tokenResponse.getOmniSearch();
        apiConfig.dpmServer = tokenResponse.getDPM();

        apiConfig.wopiServer = tokenResponse.getWopi();

        if (tokenResponse.getChameleonDB() != null)
            apiConfig.chameleonDB = tokenResponse.getChameleonDB();
        // URLs of four characters or fewer after trimming count as absent and become null; for
        // example, both "null" and "" give null. applyPackageInfo reads startOnUrl and spsUrl, so
        // both must be set before it runs.
        if (tokenResponse.getStartOnUrl() != null && tokenResponse.getStartOnUrl().trim().length() > 4)
            apiConfig.startOnUrl = tokenResponse.getStartOnUrl();
        else
            apiConfig.startOnUrl = null;

        if (tokenResponse.getSpsUrl() != null && tokenResponse.getSpsUrl().trim().length() > 4)
            apiConfig.spsUrl = tokenResponse.getSpsUrl();
        else
            apiConfig.spsUrl = null;

        // packageattrs is read character by character: a '1' at index 3 sets capacity to "-1", and
        // a '1' at index 4 clears expireDate. "00011" triggers both, "0001" only the first, and
        // the literal text "null" is skipped. Because applyPackageInfo runs afterwards, a package
        // capacity can still overwrite this value.
        if (tokenResponse.getPackageattrs() != null && !tokenResponse.getPackageattrs().toLowerCase().equals("null")) {
            String value = tokenResponse.getPackageattrs();
            if ((value.trim().length() >= 4) && (value.trim().substring(3, 4).equals("1")))
                apiConfig.capacity = "-1";
            if ((value.trim().length() >= 5) && (value.trim().substring(4, 5).equals("1")))
                apiConfig.expireDate = "";
        }
        if (tokenResponse.getTeamInfo() != null) {
            apiConfig.isAdministrator = tokenResponse.getTeamInfo().getIsAdministrator();
            apiConfig.commercialid = tokenResponse.getTeamInfo().getCommercialid();
        }
        // isPrivate follows the bypass-SSL setting, not anything in the response.
        apiConfig.isPrivate = ConfigResources.isBypassSsl(ASUSWebstorage.appContext);
        apiConfig.shareGroup = tokenResponse.getShareGroup();
        if (tokenResponse.getPackageinfo() != null) {
            applyPackageInfo(tokenResponse.getPackageinfo(), apiConfig);
        }

        if (tokenResponse.getFileVersioning() != null) {
            apiConfig.setMinReserveDays(tokenResponse.getFileVersioning().getMinReserveDays());
            apiConfig.setMinReserveVers(tokenResponse.getFileVersioning().getMinReserveVers());
        }

        // A missing refresh ticket in the response keeps the one already in apiConfig.
        if (tokenResponse.getRefreshticket() != null) {
            apiConfig.refreshticket = tokenResponse.getRefreshticket();
        }
        return apiConfig;
    }

    /**
     * Merges account info into apiConfig. The nickname falls back to the user id when the response
     * has none, and a zero pwdexpiredtime keeps the previous value.
     */
    private static ApiConfig applyAccountInfoResponse(GetAccountInfoResponse accountInfoResponse, ApiConfig apiConfig) {
        apiConfig.nickname = (accountInfoResponse.getNickName() != null) ? accountInfoResponse.getNickName() : apiConfig.userid;
        apiConfig.avatarid = (accountInfoResponse.getAvatarid());
        if (accountInfoResponse.getPackageinfo() != null) {
            apiConfig.shareGroup = accountInfoResponse.getPackageinfo().getSharegroup();
        }
        apiConfig.accountid = (accountInfoResponse.getAccount());

        if (accountInfoResponse.getPackageattrs() != null)
            apiConfig.setPackageAttrs(accountInfoResponse.getPackageattrs());
        if (accountInfoResponse.getActivateddate() != null)
            apiConfig.setActivatedDate(accountInfoResponse.getActivateddate());
        if (accountInfoResponse.getSourcetype() != null)
            apiConfig.accountType = (accountInfoResponse.getSourcetype());
        if (accountInfoResponse.getPwdexpiredtime() != 0)
            apiConfig.pwdExpiredTime = (accountInfoResponse.getPwdexpiredtime());
        apiConfig.usedquota = Long.toString(accountInfoResponse.getUsedcapacity());

        // Here applyPackageInfo runs before the packageattrs check, the reverse of
        // applyTokenResponse, so a '1' at index 3 of packageattrs overrides the package capacity
        // with "-1".
        if (accountInfoResponse.getPackageinfo() != null) {
            applyPackageInfo(accountInfoResponse.getPackageinfo(), apiConfig);
        }

        if (accountInfoResponse.getPackageattrs() != null && !accountInfoResponse.getPackageattrs().toLowerCase().equals("null")) {
            String value = accountInfoResponse.getPackageattrs();
            if ((value.trim().length() >= 4) && (value.trim().substring(3, 4).equals("1")))
                apiConfig.capacity = "-1";
            if ((value.trim().length() >= 5) && (value.trim().substring(4, 5).equals("1")))
                apiConfig.expireDate = "";
        }
        if (accountInfoResponse.getTeamInfo() != null) {
            apiConfig.isAdministrator = accountInfoResponse.getTeamInfo().getIsAdministrator();
            apiConfig.commercialid = accountInfoResponse.getTeamInfo().getCommercialid();
        }
        return apiConfig;
    }

    /**
     * @param packageInfo
     * @param apiConfig
     */
    private static void applyPackageInfo(PackageInfo packageInfo, ApiConfig apiConfig) {
        // A null packageInfo changes nothing; both callers also check for null before calling.
        if (packageInfo != null) {
            // An expiry string of four characters or fewer is ignored, and the existing expireDate
            // is kept.
            if (packageInfo.getExpire() != null && packageInfo.getExpire().trim().length() > 4)
                apiConfig.expireDate = (packageInfo.getExpire());

            apiConfig.enableDownloadAndOpen = packageInfo.getDownloadAndOpen();

            apiConfig.enableDownloadWhiteList = packageInfo.getDownloadWhiteListEnable();
            apiConfig.downloadWhiteList = packageInfo.getDownloadWhiteList();

            apiConfig.enableOfficeDocOnlineEdit = packageInfo.getOfficeDocOnlineEdit();

            apiConfig.enableCreatePublicShare = packageInfo.getEnableCreatePublicShare();

            // The omni-app flag comes from the package only when startOnUrl is set. The SPS flag
            // comes from it only when spsUrl is set and the package value is exactly one character
            // after trimming. Otherwise the two are forced to 0 and "0".
            if (apiConfig.startOnUrl != null && apiConfig.startOnUrl.trim().length() > 0) {
                apiConfig.enableOmniApp = packageInfo.getOmniapp();
            } else {
                apiConfig.enableOmniApp = 0;
            }
            if (apiConfig.spsUrl != null && apiConfig.spsUrl.trim().length() > 0 && packageInfo.getSps() != null &&
                    packageInfo.getSps().trim().length() == 1) {
                apiConfig.enableSps = packageInfo.getSps();
            } else {
                apiConfig.enableSps = "0";
            }

            // Full-text search counts as on when either searchFullText or searchOmniStore is 1, so
            // the pair 0 and 1 gives 1 and the pair 0 and 0 gives 0. The derived flag is written
            // back onto packageInfo before being copied.
            if (packageInfo.getSearchFullText() == 1 || packageInfo.getSearchOmniStore() == 1)
                packageInfo.setIsFullTxtSearch(1);
            else
                packageInfo.setIsFullTxtSearch(0);

            apiConfig.isFullTxtSearch = packageInfo.getIsFullTxtSearch();
            apiConfig.packageDisplay = packageInfo.getDisplay();

            apiConfig.enablePrivacyRiskAlarm = packageInfo.getEnablePrivacyRiskAlarm();
            apiConfig.blockPrivacyRiskDownload = packageInfo.getBlockPrivacyRiskDownload();
            apiConfig.privacyThreshold = packageInfo.getPrivacyThreshold();
            // Long.parseLong throws NumberFormatException for a null or non-numeric maxfilesize.
            // Nothing here catches it; in requestLoginToken it reaches the final catch of
            // Exception while the result is still NG.
            apiConfig.maxFileSize = Long.parseLong(packageInfo.getMaxfilesize());
            // The literal text "null" is ignored like a real null, so the current capacity is
            // kept.
            if (packageInfo.getCapacity() != null && !packageInfo.getCapacity().toLowerCase().equals("null")) {
                apiConfig.capacity = packageInfo.getCapacity();
            }

            apiConfig.offlinePreview = packageInfo.getOfflinePreview();
            // collaborationOffline and filesizeLimit are copied only when offline preview is 1;
            // otherwise their earlier values stay.
            if (apiConfig.offlinePreview == 1) {
                apiConfig.collaborationOffline = packageInfo.getCollaborationOffline();
                apiConfig.filesizeLimit = packageInfo.getFilesizeLimit();
            }
        }
    }

    public static LoginResult loginByAreaId(String areaId) {
        ApiConfig apiConfig = null;

        // Uses the stored config for the area when there is one. Otherwise it builds a new config
        // for that area that borrows the service gateway of area "0", so a config for "0" must be
        // available.
        apiConfig = ASUSWebstorage.getApiConfig(areaId);

        if (apiConfig == null) {
            apiConfig = new ApiConfig();
            apiConfig.isPrivate = ConfigResources.isBypassSsl(ASUSWebstorage.appContext);
            apiConfig.areaid = areaId;
            apiConfig.ServiceGateway = ASUSWebstorage.getApiConfig("0").ServiceGateway;
        }

        return loginWithLog(apiConfig);
    }

    /**
     * Request Server Gateway.
     */
    private static LoginResult requestServiceGateway(ApiConfig apiConfig) {
        // The global device model and device id fill the domain and brand fields, with blank
        // values set to null in both places. Below, domain decides whether the wes gateway from
        // the response is used.
        BaseHelper helper = new RequestServiceGatewayHelper();
        RequestServiceGatewayResponse response;
        LoginResult result = LoginResult.NG;
        if (ASUSWebstorage.deviceModel != null && ASUSWebstorage.deviceModel.trim().length() > 0)
            apiConfig.domain = ASUSWebstorage.deviceModel;
        else {
            ASUSWebstorage.deviceModel = null;
            apiConfig.domain = null;
        }
        if (ASUSWebstorage.deviceId != null && ASUSWebstorage.deviceId.trim().length() > 0)
            apiConfig.brand = ASUSWebstorage.deviceId;
        else {
            ASUSWebstorage.deviceId = null;
            apiConfig.brand = null;
        }
        try {
            // Call Servicegateway
            response = (RequestServiceGatewayResponse) helper.process(apiConfig);

            // Status 284 returns TERMS_OF_SERVICE_NOT_AGREE and status 285 returns
            // PRIVACY_POLICY_NOT_AGREE, both early and leaving the config's gateway untouched.
            if (response.getStatus() == 284) {
                result = LoginResult.TERMS_OF_SERVICE_NOT_AGREE;
                return result;
            } else if (response.getStatus() == 285) {
                result = LoginResult.PRIVACY_POLICY_NOT_AGREE;
                return result;
            }
            // With a domain set and a non-blank wes gateway, that gateway and its area name are
            // used. Otherwise the regular gateway fills ServiceGateway only if it is still empty,
            // and if neither branch runs, the result stays NG.
            if (apiConfig.domain != null && response.getWesservicegateway() != null && response.getWesservicegateway().trim().length() > 0) {
                apiConfig.ServiceGateway = (response.getWesservicegateway());
                AscApiConfig.setSgHostList(response.getServicegateway());
                apiConfig.areaName = response.getWesareaname();
                result = LoginResult.OK;
            }
            if (apiConfig.ServiceGateway == null || apiConfig.ServiceGateway.trim().length() == 0) {
                apiConfig.ServiceGateway = response.getServicegateway();
                AscApiConfig.setSgHostList(response.getServicegateway());
                result = LoginResult.OK;
            }
            // In project mode the chosen gateway's prefix decides the final result, so OK can
            // become ACCOUNT_PASSWORD_ERROR.
            if (ConfigResources.isProjectMode(ASUSWebstorage.appContext)) {
                return checkAccountPrefix(apiConfig.ServiceGateway, true, result);
            }
        } catch (HttpException e) {
            result = LoginResult.Err;
            result.errorMessage = e.getMessage();
        } catch (SaxException e) {
            result = LoginResult.Err;
            result.errorMessage = e.getMessage();
        } catch (NotConfirmEmailException e) {
            result = LoginResult.WAIT_FOR_EMAIL_COMFIRM;
            result.errorMessage = e.getMessage();
        } catch (CaptchaException e) {
            result = LoginResult.GO_CAPTCHA;
            result.errorMessage = e.getMessage();
            result.setCaptchaUri(e.captchaUri);
            result.validateId = e.validateId;
        } catch (OTPAuthException e) {
            result = LoginResult.SHOW_OTP;
            result.errorMessage = e.getMessage();
        } catch (OTPLockException e) {
            result = LoginResult.OTP_LOCK;
            result.errorMessage = e.getMessage();
        } catch (AAAException e) {
            // Unlike requestLoginToken, an AAAException here maps to ACCOUNT_PASSWORD_ERROR;
            // UrlException and other APIException cases keep NG with the message.
            result = LoginResult.ACCOUNT_PASSWORD_ERROR;
            result.errorMessage = e.getMessage();
        } catch (UrlException e) {
            result.errorMessage = e.getMessage();
        } catch (APIException e) {
            result.errorMessage = e.getMessage();
        }
        return result;
    }

    /**
     * Request Server token.
     */
    public static LoginResult requestLoginToken(ApiConfig apiConfig, Context context, String... value) {
        RequestTokenResponse response;
        RequestTokenHelper helper = new RequestTokenHelper();
        // ConfigResources
        String authDomain = ConfigResources.getAuthDomain(ASUSWebstorage.appContext);
        if (authDomain == null || (authDomain.trim().length() > 0 && !authDomain.equals("")))
            helper.setAuthDomain(authDomain);
        else
            helper.setAuthDomain(null);

        // The optional arguments are positional: value[0] is the auxiliary password and value[1]
        // the validate id. Each is trimmed and set only when non-blank.
        if (value != null && value.length > 0 && value[0] != null && value[0].trim().length() > 0)
            helper.setAuxpassword(value[0].trim());

        if (value != null && value.length > 0 && value[1] != null && value[1].trim().length() > 0)
            helper.setValidateId(value[1].trim());
        if (ASUSWebstorage.deviceId != null && ASUSWebstorage.deviceId.trim().length() > 0) {
            apiConfig.brand = ASUSWebstorage.deviceId;
        } else {
            ASUSWebstorage.deviceId = null;
            apiConfig.brand = null;
        }

        helper.setIsSwitchAssigned("0");

        LoginResult result = LoginResult.NG;
        try {
            response = (RequestTokenResponse) helper.process(apiConfig);
            // When neither the response nor the config has a refresh ticket, one is fetched
            // separately with the new user id and token and placed on the response, where
            // applyTokenResponse copies it. A non-zero status leaves it absent.
            if (response.getRefreshticket() == null && apiConfig.refreshticket == null) {
                GetReFreshTicketResponse getReFreshTicketResponse = new RefreshTicketApi().getRefreshTicket(response.getUserId(), response.getToken());
                if (getReFreshTicketResponse.getGetrefreshticket().getStatus() == 0) {
                    response.setRefreshticket(getReFreshTicketResponse.getGetrefreshticket().getRefreshticket());
                }
            }
            // The response is merged and the config saved under its area key ("0" when the area id
            // is missing, empty or "0"). An exception in these steps skips the download-manager
            // reset and OK.
            apiConfig = applyAccountInfo(response, apiConfig);
            if (apiConfig.areaid == null || apiConfig.areaid.isEmpty() || apiConfig.areaid.equals("0")) {
                AccountConfigStore.saveAccountConfig(ASUSWebstorage.appContext, apiConfig, "0");
            } else {
                AccountConfigStore.saveAccountConfig(ASUSWebstorage.appContext, apiConfig, apiConfig.areaid);
            }
            if (response.getBinaryData() != null) {
                result.setBinaryData(response.getBinaryData());
            }
            // The offline download manager is reset right before OK is set, on each successful
            // token request.
            OfflineDownloadManager.resetInstance();
            result = LoginResult.OK;
        } catch (RequestTokenLock e) {
            e.printStackTrace();
            result = LoginResult.REQUEST_TOKEN_LOCK;
            result.errorMessage = e.getMessage();
        } catch (OneTimeTicketException e) {
            e.printStackTrace();
            // For a one-time ticket, errorMessage holds the midway token rather than a message,
            // and a MAIL_VERIFY caller reads it from there.
            result = LoginResult.MAIL_VERIFY;
            result.errorMessage = e.getMidwayToken();
        } catch (HttpException e) {
            e.printStackTrace();
            // HTTP status 1300 maps to REQUEST_UPDATE_APP. Any other HTTP failure is Err, which
            // offlineLogin turns into OK.
            if (e.status == 1300)
                result = LoginResult.REQUEST_UPDATE_APP;
            else
                result = LoginResult.Err;
            Logger.error(false, TAG, e.getMessage(), e);
            result.errorMessage = e.getMessage();
        } catch (ChangePasswordException e) {
            e.printStackTrace();
            result = LoginResult.PASSWORD_EXPIRED;
            result.errorMessage = e.getMessage();
        } catch (PasswordEmptyException e) {
            e.printStackTrace();
            result = LoginResult.PASSWORD_EMPTY;
            result.errorMessage = e.getMessage();
        } catch (SaxException e) {
            e.printStackTrace();
            result = LoginResult.Err;
            result.errorMessage = e.getMessage();
        } catch (CaptchaException e) {
            e.printStackTrace();
            result = LoginResult.GO_CAPTCHA;
            result.errorMessage = e.getMessage();
            result.setCaptchaUri(e.captchaUri);
            result.validateId = e.validateId;
        } catch (OTPAuthException e) {
            e.printStackTrace();
            result = LoginResult.SHOW_OTP;
            result.errorMessage = e.getMessage();
        } catch (OTPLockException e) {
            e.printStackTrace();
            result = LoginResult.OTP_LOCK;
            result.errorMessage = e.getMessage();
        }
        catch (NotConfirmEmailException e) {
            e.printStackTrace();
            result = LoginResult.WAIT_FOR_EMAIL_COMFIRM;
            result.errorMessage = e.getMessage();
        } catch (AAAException e) {
            e.printStackTrace();
            result = LoginResult.NG;
            result.errorMessage = e.getMessage();
        } catch (UrlException e) {
            e.printStackTrace();
            result = LoginResult.NG;
            result.errorMessage = e.getMessage();
        } catch (LDPAException e) {
            e.printStackTrace();
            result = LoginResult.LDPA_ERR;
            result.status = e.status;
        } catch (AccountException e) {
            e.printStackTrace();
            result.status = e.status;
            switch (e.status) {
                case 7:
                    return LoginResult.ACCOUNT_NOT_EXIST;

                case 411:
                    return LoginResult.ACCOUNT_CLOSE;

                case 412:
                    return LoginResult.ACCOUNT_SUSPENSION;

                default:
                    break;
            }
        }
        catch (MFADeviceException e) {
            e.printStackTrace();
            result.status = e.status;
            switch (e.status) {
                case 516:
                    result = LoginResult.MFA_REQUIRED;
                    result.setUserId(e.userId);
                    result.setMidwayToken(e.midwayToken);
                    result.setTicketDeliveryMethod(e.ticketDeliveryMethod);
                    return result;

                default:
                    break;
            }
        } catch (APIException e) {
            e.printStackTrace();
            result = LoginResult.NG;
            result.errorMessage = e.getMessage();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * save OR update account
     */
    private static LoginResult persistAccount(Context context, ApiConfig apiConfig) {
        // For the default area, the credentials are saved as an AuthInfo with the hashed password
        // and the WifiKeyCipher-encrypted original password, which offlineLogin later decrypts.
        // Other areas only save their config, and the method returns OK in every case.
        if (apiConfig.areaid == null || apiConfig.areaid.isEmpty() || apiConfig.areaid.equals("0")) {
            AuthInfo authInfo = new AuthInfo();
            authInfo.userId = apiConfig.userid;
            authInfo.hashPwd = apiConfig.hashedPwd;
            authInfo.deviceId = "";

            WifiKeyCipher wifiKeyCipher = new WifiKeyCipher(context);
            authInfo.encryptPwd = wifiKeyCipher.encrypt(apiConfig.orgPwd);
            AwsAccountStore.saveAccount(context, authInfo);
            AccountConfigStore.saveAccountConfig(context, apiConfig, "0");
        } else {
            AccountConfigStore.saveAccountConfig(context, apiConfig, apiConfig.areaid);
        }

        return LoginResult.OK;
    }

    @SuppressLint("WrongConstant")
    private static void showLoginNotification(Context context, LoginResult loginResult) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService("notification");
        int sdkInt = Build.VERSION.SDK_INT;
        // Recreate the notification channels when they are missing or outdated
        if (sdkInt >= 26 && (ASUSWebstorage.isLanguageChanged()
                || notificationManager.getNotificationChannel("autoUpload") == null)) {
            ASUSWebstorage.createNotificationChannels(false, false, true, false);
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 9, new Intent(context, SplashActivity.class),
                sdkInt >= 31 ? 33554432 : 268435456);
        // The text mirrors the dialog for the same status: PASSWORD_EXPIRED, PASSWORD_EMPTY and
        // MFA_REQUIRED have their own messages, and every other result gets the generic
        // login-failed one.
        String message = context.getString(loginResult == LoginResult.PASSWORD_EXPIRED ? R.string.password_message_expired
                : loginResult == LoginResult.PASSWORD_EMPTY ? R.string.reset_password_message
                : loginResult == LoginResult.MFA_REQUIRED ? R.string.unbind_logut_message : R.string.system_alert_login_failed);
        androidx.core.app.NotificationCompat.Builder builder = new androidx.core.app.NotificationCompat.Builder(context, "autoUpload").setSmallIcon(R.drawable.icon_information)
                .setTicker(context.getString(R.string.app_name)).setContentTitle(context.getString(R.string.app_name))
                .setStyle(new androidx.core.app.NotificationCompat.BigTextStyle().bigText(message)).setContentText(message).setAutoCancel(true).setWhen(System.currentTimeMillis()).setPriority(1);
        // From API 29 the intent is attached as a full-screen intent, and the channel is set
        // explicitly. Older versions use it as the content intent opened by tapping.
        if (sdkInt >= 29) {
            builder.setFullScreenIntent(pendingIntent, true);
            builder.setChannelId("autoUpload");
        } else {
            builder.setContentIntent(pendingIntent);
        }
        // Cancelling the fixed id 6789 before notifying replaces any earlier login notification,
        // so at most one is shown.
        notificationManager.cancel(6789);
        notificationManager.notify(6789, builder.build());
    }

    /**
     * One callback for both outcomes of loginAndNotify: the refreshed config on success, null on
     * failure.
     */
    public interface Listener extends ApiConfigCallback, ErrorCallback {
        /**
         * Errors are collapsed into onComplete(null), so an implementor must treat a null config
         * as failure and cannot see the exception.
         */
        void onComplete(ApiConfig apiConfig);

        @Override
        default void onApiConfig(ApiConfig apiConfig) {
            onComplete(apiConfig);
        }

        @Override
        default void onError(Throwable err) {
            onComplete(null);
        }
    }

    /**
     * Success callback of loginAndNotify under the name callers give it.
     */
    public interface OnLoginNotificationListener extends ApiConfigCallback {
        /**
         * Only the success path is adapted here. Errors need a separate ErrorCallback, or else
         * they fall to the default dialogs in loginAndNotify.
         */
        void onLogin(ApiConfig apiConfig);

        @Override
        default void onApiConfig(ApiConfig apiConfig) {
            onLogin(apiConfig);
        }
    }

    public enum LoginResult {
        /**
         * Enum constants are singletons, so the mutable fields below are shared by every holder of
         * a constant. For example, each caller receiving NG sees the errorMessage, status or
         * captcha data last written by any login, and earlier values stay until overwritten.
         */
        EXCEPTION(-1), OK(0), NG(1), Err(2), FREEZE(3), SHOW_OTP(4), OTP_LOCK(
                5), GO_CAPTCHA(6), OTP_NG(7), WAIT_FOR_EMAIL_COMFIRM(8), LDPA_ERR(
                9), HAS_PRIVILEGE(10), HAS_PRIVILEGE_UNLIMITED(11), SPACE_OVER_3TB(
                12), SPACE_BUSINESS(13), TERMS_OF_SERVICE_NOT_AGREE(14), PRIVACY_POLICY_NOT_AGREE(
                15), ACCOUNT_PASSWORD_ERROR(16), CONFIG_NULL_ERROR(17), PASSWORD_EXPIRED(18), PASSWORD_EMPTY(19),
        ACCOUNT_NOT_EXIST(20), ACCOUNT_CLOSE(21), ACCOUNT_SUSPENSION(22),

        MFA_REQUIRED(23),

        REQUEST_UPDATE_APP(24),

        MAIL_VERIFY(25),

        REQUEST_TOKEN_LOCK(26);

        private final int code;
        public String errorMessage;
        private String captchaUri;
        private String midwayToken;
        private String userId;
        private String validateId;
        /**
         * binaryData has only a setter; requestLoginToken fills it from the token response.
         */
        private String binaryData;
        /**
         * status is read through getStatus2 and written directly by requestLoginToken for LDPA,
         * account and MFA failures.
         */
        private int status;
        private String ticketDeliveryMethod;

        LoginResult(int code) {
            this.code = code;
        }

        public String getCaptchaUri() {
            return captchaUri;
        }

        public int getStatus2() {
            return status;
        }

        public String getMidwayToken() {
            return midwayToken;
        }

        public String getTicketDeliveryMethod() {
            return ticketDeliveryMethod;
        }

        public String getUserId() {
            return userId;
        }

        public String getValidateId() {
            return validateId;
        }

        public void setCaptchaUri(String captchaUri) {
            this.captchaUri = captchaUri;
        }

        public void setMidwayToken(String midwayToken) {
            this.midwayToken = midwayToken;
        }

        public void setTicketDeliveryMethod(String ticketDeliveryMethod) {
            this.ticketDeliveryMethod = ticketDeliveryMethod;
        }

        public void setBinaryData(String binaryData) {
            this.binaryData = binaryData;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }
    }
}

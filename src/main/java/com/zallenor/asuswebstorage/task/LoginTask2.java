/*
 * Runs the credential login off the main thread, then routes the stored LoginResult on the main
 * thread to a hook or dialog. doInBackground only fills loginResult, with any exception turned
 * into EXCEPTION, and onPostExecute dismisses the progress and switches on it. The protected hooks
 * default to logging out, showing a notice or deferring to LoginTask3, so a subclass can replace
 * only the cases its own screen handles. serviceGateway must be set before the task runs, because
 * doInBackground reads it.
 */
package com.zallenor.asuswebstorage.task;

import android.app.Activity;
import android.content.Context;

import com.asus.userprivatestorage.R;
import com.brireria.ascapi.common.config.AscApiConfig;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AppSession;
import com.zallenor.asuswebstorage.filebrowser.LoginHelper;
import com.zallenor.asuswebstorage.utility.AppPreferences;
import com.zallenor.asuswebstorage.utility.ConfigResources;
import com.zallenor.asuswebstorage.utility.Logger;
import com.zallenor.asuswebstorage.view.component.DialogUtils;

import net.obmevia.aws.api.ApiConfig;

/**
 * Logs in with a typed account and password through LoginHelper.loginWithCredentials. The results
 * a login screen answers itself go to the hooks below; the others get LoginTask3's dialogs, and OK
 * gets its session start. Callers set serviceGateway before executeOn.
 */
public class LoginTask2 extends LoginTask3 {
    /**
     * Null leaves the new ApiConfig's gateway and AscApiConfig's host list as they are; otherwise
     * both take this value for the attempt.
     */
    public String serviceGateway;
    private final String account;
    private final String password;
    private final String[] captcha;

    /**
     * captcha is empty, or holds the typed captcha code and the validate id the server sent with
     * the captcha.
     */
    public LoginTask2(Context context, String account, String pwd, String pwdHash, String... captcha) {
        super(context, true);
        this.account = account;
        this.password = pwd;
        this.captcha = captcha;
        // A fresh ApiConfig for each task, so one attempt's gateway and hash stay with that
        // attempt unless MAIL_VERIFY hands them to the session.
        apiConfig = new ApiConfig();
        apiConfig.isPrivate = ConfigResources.isBypassSsl(context);
        apiConfig.hashedPwd = pwdHash;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            if (serviceGateway != null) {
                apiConfig.ServiceGateway = serviceGateway;
                // The config of this call and the library's host list are pointed at the same
                // gateway before the login call reads them.
                AscApiConfig.setSgHostList(serviceGateway);
            }
            // The account is stored on success, so a later start can log in with it again.
            loginResult = LoginHelper.loginWithCredentials(context, account, password, "", true, apiConfig, captcha);
        } catch (Exception e) {
            Logger.error(false, "LoginTask2", e.toString(), e);
            loginResult = LoginHelper.LoginResult.EXCEPTION;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // The progress goes away first, whatever the result, so no branch below leaves it on
        // screen.
        dismissProgress();
        // A local copy is kept because the captcha and MFA branches read extra values carried by
        // the result constant itself.
        LoginHelper.LoginResult r = loginResult;
        switch (r) {
            case OK:
                // Terms not yet accepted on this device are asked for before the session starts.
                if (!AppPreferences.isPrivacyAgreementAccepted(context)) {
                    onPrivacyNotAgreed();
                } else if (!AppPreferences.isServiceAgreement(context)) {
                    onTermsNotAgreed();
                } else {
                    // The session is started before the screen is finished, so LoginTask3 still
                    // has a live context while it works.
                    super.onPostExecute(result);
                    finishActivity();
                }
                break;
            case PRIVACY_POLICY_NOT_AGREE:
                onPrivacyNotAgreed();
                break;
            case TERMS_OF_SERVICE_NOT_AGREE:
                onTermsNotAgreed();
                break;
            case GO_CAPTCHA:
                // By default the captcha values are dropped and LoginTask3 takes over; a login
                // screen can override onGoCaptcha to show the captcha and retry, passing the code
                // and validate id as captcha.
                onGoCaptcha(r.getCaptchaUri(), r.getValidateId());
                break;
            case MFA_REQUIRED:
                // By default the user id, token and delivery method are dropped; only an override
                // of onMfaRequired can use them.
                onMfaRequired(r.getUserId(), r.getMidwayToken(), r.getTicketDeliveryMethod());
                break;
            case WAIT_FOR_EMAIL_COMFIRM:
                onResendVerification();
                break;
            case SHOW_OTP:
                showOtpUnsupported();
                break;
            case OTP_LOCK:
                showOtpLocked();
                break;
            case OTP_NG:
                showOtpUnsupportedSms();
                break;
            case Err:
            case EXCEPTION:
                // Err and EXCEPTION share this dialog, and its button calls
                // onServerErrorDismissed, which by default finishes the screen.
                DialogUtils.showNamedButtonDialog(context, null, context.getString(R.string.dialog_na_server),
                        context.getString(R.string.app_continue), (dialog, which) -> onServerErrorDismissed());
                break;
            case NG:
            // NG gets the same wrong-credentials message as ACCOUNT_PASSWORD_ERROR.
            case ACCOUNT_PASSWORD_ERROR:
                showFailure(R.string.dialog_login_fail_authen);
                break;
            case ACCOUNT_NOT_EXIST:
                showFailure(R.string.login_new_status_7);
                break;
            case ACCOUNT_CLOSE:
            // Closed and suspended accounts share one message.
            case ACCOUNT_SUSPENSION:
                showFailure(R.string.login_new_status_411);
                break;
            case MAIL_VERIFY:
                // MailVerifyActivity goes on with the session's config, so it gets this attempt's.
                AppSession.getInstance().apiConfig = apiConfig;
                super.onPostExecute(result);
                break;
            default:
                // Results with no case above are left to LoginTask3's handling.
                super.onPostExecute(result);
                break;
        }
    }

    /**
     * The dialog cannot be cancelled, so the only way out is its button, which logs out through
     * logoutAndClear.
     */
    private void showFailure(int messageId) {
        DialogUtils.showNamedButtonDialog(context, null, context.getString(messageId),
                context.getString(R.string.app_continue), (dialog, which) -> logoutAndClear()).setCancelable(false);
    }

    /**
     * The three OTP hooks share this one warning, whose button has no listener of its own.
     */
    private void showOtpMessage() {
        DialogUtils.showNamedButtonDialog(context, context.getString(R.string.dialog_warning),
                context.getString(R.string.OTP_nomobilesupport), context.getString(R.string.app_continue), null);
    }

    /** Ends the screen the login ran from, once the session has started. */
    protected void finishActivity() {
        // Only an Activity can be finished; with any other context nothing is closed.
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    /** The server asks for a captcha; LoginTask3 asks the user to log in again. */
    protected void onGoCaptcha(String captchaUrl, String validateId) {
        // null is passed because there is no task result to forward from a hook.
        super.onPostExecute(null);
    }

    /** This device must be bound first; LoginTask3 asks the user to log out. */
    protected void onMfaRequired(String account, String midwayToken, String ticketDeliveryMethod) {
        super.onPostExecute(null);
    }

    protected void onServerErrorDismissed() {
        // By default, dismissing the server-error dialog leaves the login screen.
        finishActivity();
    }

    protected void onPrivacyNotAgreed() {
        // When the privacy terms are not accepted, no session is kept: the default logs out and
        // clears.
        logoutAndClear();
    }

    protected void onTermsNotAgreed() {
        // The same logout as for privacy, for unaccepted terms of service.
        logoutAndClear();
    }

    protected void logoutAndClear() {
        // Every logout path of this task goes through here, so a subclass can change all of them
        // in one place.
        ASUSWebstorage.logoutAndClear(context);
    }

    /** The e-mail address of the account is not confirmed yet. */
    protected void onResendVerification() {
        // By default an unconfirmed address ends the attempt with a logout.
        logoutAndClear();
    }

    protected void showOtpLocked() {
        showOtpMessage();
    }

    protected void showOtpUnsupported() {
        showOtpMessage();
    }

    protected void showOtpUnsupportedSms() {
        showOtpMessage();
    }
}

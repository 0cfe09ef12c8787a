/*
 * Runs the login screen: it hosts fragments in the R.id.fcv_login container, checks the typed
 * credentials, runs LoginTask2 and reacts to its callbacks by showing a captcha, a consent dialog
 * or the device-binding steps. validateAndLogin must run first, because it fills the account,
 * password, hash and server fields that doLogin replays each time a captcha or consent step asks
 * for another attempt. showVerificationFragment stores midToken and ticketDeliveryMethod, and
 * requestDeviceBinding later reads them to build its request. Social login fetches relays and
 * opens an OpenID Connect authorization URL in the browser, and SSO login opens a browser URL
 * built by buildSsoUrl.
 */
package com.zallenor.asuswebstorage.view.common.login;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AppSession;
import com.zallenor.asuswebstorage.model.KeyCloakInfo;
import com.zallenor.asuswebstorage.task.DeviceBindingTask;
import com.zallenor.asuswebstorage.task.UpdateConsentTermsTask;
import com.zallenor.asuswebstorage.task.LoginTask2;
import com.zallenor.asuswebstorage.filebrowser.RegistrationApi;
import com.zallenor.asuswebstorage.upload.OfflineDownloadManager;
import com.zallenor.asuswebstorage.preview.ApiResult;
import com.zallenor.asuswebstorage.api.GetRelayTask;
import com.zallenor.asuswebstorage.utility.APIUtility;
import com.zallenor.asuswebstorage.utility.AppNavigator;
import com.zallenor.asuswebstorage.utility.AppPreferences;
import com.zallenor.asuswebstorage.utility.Crypto;
import com.zallenor.asuswebstorage.utility.DeviceIdentifier;
import com.zallenor.asuswebstorage.view.IntroActivity;
import com.zallenor.asuswebstorage.view.common.ForgetPasswordActivity;
import com.zallenor.asuswebstorage.view.common.register.RegisterActivity;
import com.zallenor.asuswebstorage.view.component.DialogUtils;
import com.zallenor.asuswebstorage.view.component.MaterialDialogBuilder;
import com.zallenor.asuswebstorage.view.component.AlertDialogHelper;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import kotlin.Unit;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ApiCookies;
import net.obmevia.aws.api.entity.DeviceBindingRequest;
import net.obmevia.aws.api.entity.DeviceBindingResponse;
import net.obmevia.aws.api.entity.GetRelayResponse;
import net.obmevia.utility.Md5Util;
import com.zallenor.asuswebstorage.utility.ConfigResources;

/**
 * Keeps the credentials and tokens of the current attempt in fields, so callbacks from dialogs and
 * background tasks can start the next step without getting the input again.
 */
public class LoginActivity extends AppCompatActivity {
    /**
     * Set to true only in onCreate, when the intent carries an "SSOLogin" bundle.
     */
    public boolean isSsoLogin = false;

    /**
     * Each call to login creates a new task, so this holds only the most recent one.
     */
    private LoginTask2 loginTask;
    /**
     * Set in onCreate from ASUSWebstorage.getApiConfig("0"), set again in onMfaRequired, and
     * passed to DeviceBindingTask in requestDeviceBinding.
     */
    public ApiConfig apiConfig;
    /**
     * Written by showVerificationFragment and read by requestDeviceBinding, which also passes it
     * on to showTicketFragment.
     */
    private String midToken;
    private String ticketDeliveryMethod;
    /**
     * Kept trimmed and without a trailing slash; "/sg" is appended when the service gateway is
     * built.
     */
    private String serverUrl;

    /**
     * These four are set together by validateAndLogin and reused unchanged by every doLogin retry.
     */
    private String account;
    private String password;
    private String passwordHash;
    /**
     * Stays null until the captcha dialog is confirmed; after that every later doLogin sends it.
     */
    private String captchaCode;
    /**
     * Comes from the captcha callback and goes out as captchaInfo[1] on the next login.
     */
    private String orgPassword;

    /**
     * GetRelayTask callback. It always dismisses the progress dialog. On success it saves the
     * keycloak hosts and opens the browser. A failed result, or an exception while building the
     * URL or starting the intent, ends in the verification-error dialog. It returns Unit.INSTANCE
     * because the Kotlin callback needs a value.
     */
    private Unit handleKeycloakRelay(ProgressDialog progressDialog, String provider_name, ApiResult getRelayApiResult) {
        progressDialog.dismiss();

        if (getRelayApiResult instanceof ApiResult.Success) {
            ApiResult.Success getRelaySuccess = (ApiResult.Success) getRelayApiResult;
            GetRelayResponse.Data data = ((GetRelayResponse) getRelaySuccess.getData()).data;

            Log.d("LoginDialog", "redirect:" + "asuscloudwebstorage://openidlogin/");

            // Only relays named "keycloak" are saved, and only hosts that have both clientId and
            // clientSecret count.
            for (GetRelayResponse.Relay relay : data.relays) {
                if (relay.name.equals("keycloak")) {
                    StringBuilder sb = new StringBuilder();
                    HashMap<String, GetRelayResponse.Host> host_map = new HashMap<String, GetRelayResponse.Host>();
                    for (GetRelayResponse.Host host : relay.hosts) {
                        if (host.clientSecret != null && host.clientId != null) {
                            // Each host is prefixed with "@@" and substring(2) later drops the
                            // first separator, so hosts a and b give "@@a@@b" and then "a@@b".
                            sb.append("@@");
                            sb.append(host.host);
                            host_map.put(host.host, host);
                        }
                    }
                    // A keycloak relay with no qualifying host is skipped, which leaves the
                    // preference and the session unchanged.
                    if (sb.length() == 0) continue;
                    String selectedHosts = sb.substring(2);
                    KeyCloakInfo keyCloakInfo = new KeyCloakInfo(selectedHosts, host_map);
                    // Each matching relay overwrites "keycloak_info", so if there are several the
                    // last one wins; the same string also goes into the session's apiConfig.
                    AppPreferences appPreferences = new AppPreferences(this, "aws");
                    appPreferences.saveString("keycloak_info", new Gson().toJson(keyCloakInfo));
                    AppSession.getInstance().apiConfig.setKeycloakRelay(selectedHosts);
                }
            }

            try {
                Uri uri = new Uri.Builder().scheme("https")
                        .encodedAuthority(data.relays.get(0).hosts.get(0).host)
                        .appendEncodedPath("auth/realms")
                        .appendPath("omnistor")
                        .appendEncodedPath("protocol/openid-connect/auth")
                        .appendQueryParameter("response_type", "code")
                        .appendQueryParameter("scope", "openid")
                        .appendQueryParameter("client_id", data.relays.get(0).hosts.get(0).clientId)
                        .appendQueryParameter("kc_idp_hint", provider_name)
                        .appendQueryParameter("prompt", "select_account")
                        .appendQueryParameter("state", "android-" + System.currentTimeMillis())
                        .appendQueryParameter("redirect_uri", "asuscloudwebstorage://openidlogin/")
                        .build();

                Intent webIntent = new Intent(Intent.ACTION_VIEW);
                webIntent.setData(uri);
                startActivity(webIntent);
                // Returning here is what keeps the error dialog below from showing after a
                // successful launch.
                return Unit.INSTANCE;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Reached for any non-success result and after any exception caught above.
        DialogUtils.showMessageDialog(this, "", this.getString(R.string.device_bind_verificate_error));
        return Unit.INSTANCE;
    }

    //開啟隱私權政策
    private void openPrivacyPolicy(MaterialDialogBuilder dialog, View v) {
        // The consent dialog is closed before the browser opens. If no app can handle ACTION_VIEW,
        // an error dialog is shown and the consent dialog is not shown again.
        dialog.dismiss();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://service.vendor.example/privacy/"));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            DialogUtils.showMessageDialog(this, getString(R.string.dialog_error), getString(R.string.cannot_open_file_format_message));
        }
    }

    /**
     * Same pattern as openPrivacyPolicy, but for the service agreement page.
     */
    private void openServiceAgreement(MaterialDialogBuilder dialog, View v) {
        dialog.dismiss();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://service.vendor.example/eula/"));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            DialogUtils.showMessageDialog(this, getString(R.string.dialog_error), getString(R.string.cannot_open_file_format_message));
        }
    }

    /**
     * Replays the stored fields. validateAndLogin, the captcha confirmation and both consent
     * dialogs call it, so a retry sends the same credentials plus whatever captchaCode is at that
     * moment.
     */
    private void doLogin() {
        login(account, password, passwordHash, captchaCode, serverUrl);
    }

    /**
     * Detaching and then attaching in two separate transactions destroys and recreates the
     * fragment's view, so its layout is inflated again for the new orientation.
     * commitAllowingStateLoss lets this run even after the state has been saved.
     */
    private void removeLoginFragment() {
        Fragment loginFragment = getSupportFragmentManager().findFragmentById(R.id.fcv_login);
        if (loginFragment != null) {
            getSupportFragmentManager().beginTransaction().detach(loginFragment).commitAllowingStateLoss();
            getSupportFragmentManager().beginTransaction().attach(loginFragment).commitAllowingStateLoss();
        }
    }

    private void showCaptchaDialog(String captchaUrl, String orgPwd) {

        // The current millis is appended so that every load uses a different URL and Glide does
        // not show a cached image; for example, a captchaUrl ending "?t=" becomes "?t=12345". The
        // URL is decoded before loading.
        final String urlTemp = captchaUrl + System.currentTimeMillis();
        // Stored so that the next doLogin sends it as captchaInfo[1].
        this.orgPassword = orgPwd;

        final AlertDialogHelper dialog = new AlertDialogHelper(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_captcha, null);
        final ImageView captchaImage = (ImageView) view.findViewById(R.id.iv_captcha);
        if (captchaUrl != null && captchaUrl.trim().length() > 0) {
            try {
                Glide.with(this)
                        .load(java.net.URLDecoder.decode(urlTemp, "UTF-8"))
                        .into(captchaImage);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        final EditText captchaInput = (EditText) view.findViewById(R.id.edt_captcha);

        ((ImageButton) view.findViewById(R.id.ivBtn_captcha_refresh)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (captchaUrl != null && captchaUrl.trim().length() > 0) {
                    try {
                        Glide.with(LoginActivity.this)
                                .load(java.net.URLDecoder.decode(captchaUrl + System.currentTimeMillis(), "UTF-8"))
                                .into(captchaImage);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        dialog.showViewDialogWithTitle(view, getString(R.string.captcha_title), getString(R.string.button_confirm),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Empty input keeps the dialog open and shows a toast. Otherwise the
                        // dialog closes, the code is stored and the login runs again.
                        String captcha = captchaInput.getText().toString();
                        if (captcha.equals("")) {
                            Toast.makeText(LoginActivity.this, getString(R.string.captcha_title), Toast.LENGTH_SHORT).show();
                        } else {
                            dialog.dismiss();
                            captchaCode = captcha;
                            doLogin();
                        }
                    }
                });
        dialog.show();
    }

    /**
     * The negative button opens the policy page. The positive button sends consent type 1 through
     * UpdateConsentTermsTask.
     */
    private void showPrivacyPolicyDialog() {
        MaterialDialogBuilder dialog = new MaterialDialogBuilder(this);
        dialog.setTitle(R.string.agree_with_privacy_policy);
        dialog.setMessage(R.string.agree_privacy_to_use);
        dialog.setNegativeButton(R.string.view_terms, R.color.md_blue_700, v -> openPrivacyPolicy(dialog, v));
        dialog.setPositiveButton(R.string.agree_with_terms, R.color.md_red_A700, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                new UpdateConsentTermsTask(LoginActivity.this, account, passwordHash, 1) {
                    @Override
                    protected void onTermsUpdated() {
                        super.onTermsUpdated();

                        // This runs only in the task's onTermsUpdated callback, so the flag is
                        // saved and the login retried only when that callback fires.
                        AppPreferences appPreferences = new AppPreferences(LoginActivity.this, "aws");
                        appPreferences.saveBoolean("is_privacy_agreement", true);
                        doLogin();
                    }
                }.execute();
            }
        });
        dialog.show();
    }


    /**
     * Same as showPrivacyPolicyDialog, but it sends consent type 0 and records
     * "is_service_agreement".
     */
    private void showTermsDialog() {
        MaterialDialogBuilder dialog = new MaterialDialogBuilder(this);
        dialog.setTitle(R.string.terms_of_service);
        dialog.setMessage(R.string.agree_to_use);
        dialog.setNegativeButton(R.string.view_terms, R.color.md_blue_700, v -> openServiceAgreement(dialog, v));
        dialog.setPositiveButton(R.string.agree_with_terms, R.color.md_red_A700, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                new UpdateConsentTermsTask(LoginActivity.this, account, passwordHash, 0) {
                    @Override
                    protected void onTermsUpdated() {
                        super.onTermsUpdated();
                        AppPreferences appPreferences = new AppPreferences(LoginActivity.this, "aws");
                        appPreferences.saveBoolean("is_service_agreement", true);
                        doLogin();
                    }
                }.execute();
            }
        });
        dialog.show();
    }

    /**
     * Builds the authorization hash from fixed arguments and puts it after an https URL whose host
     * comes from ConfigResources.getOpenIdUrl. proxyreturn is the app scheme and SSO host plus
     * "?earn=#s", URL-encoded so its "://", "?" and "#" stay inside the outer query. Returns null
     * if encoding throws.
     */
    private String buildSsoUrl() {
        APIUtility apiUtility = APIUtility.getInstance();
        String hash = apiUtility.getServerAuthorization("asc", ApiCookies.productName, ApiCookies.deviceType, "", "", null, "", "");
        String asusAppScheme = this.getString(R.string.app_scheme);
        String asusSsoHost = this.getString(R.string.sso_host);
        String url = null;
        try {
            url = "https://" + ConfigResources.getOpenIdUrl(this) + "?proxyreturn=" + java.net.URLEncoder.encode(asusAppScheme + "://" + asusSsoHost + "?earn=#s", "UTF-8") + "&sid=" + ASUSWebstorage.getProductSid() + "&auth=" + java.net.URLEncoder.encode(hash, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Hides the soft keyboard, packs the captcha data and starts a LoginTask2 whose overrides send
     * each login outcome to the matching dialog or fragment.
     */
    private void login(String account, String password, String passwordHash, String captchaCode, String serverUrl) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null && getCurrentFocus() != null)
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);

        // captcha code and original password for the login request
        String[] captchaInfo = new String[2];
        // The two slots are normalized differently: a missing captcha becomes "", while a missing
        // or empty original password becomes null.
        captchaInfo[0] = captchaCode == null || captchaCode.equals("") ? "" : captchaCode;
        captchaInfo[1] = orgPassword != null && !orgPassword.equals("") ? orgPassword : null;

        // The overrides with empty bodies leave the screen as it is for those outcomes.
        loginTask = new LoginTask2(this, account, password, passwordHash, captchaInfo) {
            @Override
            protected void finishActivity() {
            }

            @Override
            protected void onGoCaptcha(String captchaUrl, String orgPwd) {
                showCaptchaDialog(captchaUrl, orgPwd);
            }

            @Override
            protected void onMfaRequired(String mfaAccount, String mfaMidToken, String mfaTicketDeliveryMethod) {
                Log.d("goMFADevice", "goMFADevice");
                // If the task gives no account, the one stored by validateAndLogin is used.
                if (mfaAccount == null || mfaAccount.equals("")) {
                    mfaAccount = LoginActivity.this.account;
                }
                // Updates the activity's apiConfig before the binding fragment appears, because
                // requestDeviceBinding hands that object to DeviceBindingTask.
                LoginActivity.this.apiConfig = apiConfig;
                showVerificationFragment(mfaAccount, mfaMidToken, mfaTicketDeliveryMethod);
            }

            @Override
            protected void onServerErrorDismissed() {
            }

            @Override
            protected void onPrivacyNotAgreed() {
                // Logs out and clears before asking for consent; agreeing then calls doLogin for a
                // new attempt.
                ASUSWebstorage.logoutAndClear(LoginActivity.this);
                showPrivacyPolicyDialog();
            }

            @Override
            protected void onTermsNotAgreed() {
                ASUSWebstorage.logoutAndClear(LoginActivity.this);
                // Same sequence as the privacy case, but it shows the terms dialog.
                showTermsDialog();
            }

            @Override
            protected void logoutAndClear() {
                super.logoutAndClear();
            }

            @Override
            protected void onResendVerification() {
                super.onResendVerification();

                // A toast appears only when the resend returns OK; any other result shows nothing.
                if (RegistrationApi.resendRegistrationEmail(LoginActivity.this, LoginActivity.this.account, password) == RegistrationApi.RegisterResult.OK){
                    Toast.makeText(LoginActivity.this, getString(R.string.msg_verification_email_has_sent_again), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            protected void showOtpLocked() {
            }

            @Override
            protected void showOtpUnsupported() {
            }

            @Override
            protected void showOtpUnsupportedSms() {
            }
        };
        loginTask.serviceGateway = serverUrl.replaceAll("\\s+", "") + "/sg";
        loginTask.executeOn(null, null);

    }


    /**
     * Blank input of any kind shows the empty-field message. Bad lengths or a wrong domain show
     * the incorrect-credentials message. Only input that passes every check is stored and sent.
     */
    public void validateAndLogin(String account, String password, String serverUrl) {

        if (account != null && account.trim().length() != 0 &&
                password != null && password.trim().length() != 0 &&
                serverUrl != null && serverUrl.trim().length() != 0
        ) {
            // Lengths are checked after trimming; for example, "  abc12 " trims to 5 characters
            // and is rejected for being under 6.
            if (account.trim().length() > 255 || password.trim().length() > 255 || password.trim().length() < 6) {
                DialogUtils.showMessageDialog(this, null, this.getString(R.string.login_ui_account_passward_incorrect));
                return;
            }

            String awsAccountRegular = ConfigResources.getAccountRegular(this);
            if (awsAccountRegular != null) {
                if (!account.contains("@")) {
                    account = account + "@" + awsAccountRegular;
                }

                if (!account.toLowerCase().endsWith(awsAccountRegular)) {
                    DialogUtils.showMessageDialog(this, null, this.getString(R.string.login_ui_account_passward_incorrect));
                    return;
                }
            }
            this.account = account.trim();
            serverUrl = serverUrl.trim();
            this.serverUrl = serverUrl.endsWith("/") ? serverUrl.substring(0, serverUrl.length() - 1) : serverUrl.trim();
            // The raw password is kept as typed, but the hash is MD5 hex of the trimmed,
            // lowercased text, so "Secret1" and "secret1 " give the same hash.
            this.password = password;
            this.passwordHash = Md5Util.md5Hex(password.trim().toLowerCase());
            doLogin();
        } else {
            DialogUtils.showMessageDialog(this, null, this.getString(R.string.dialog_login_fail_empty_msg));
        }
    }

    /**
     * Maps "FB" to "facebook" and "Google" to "google"; any other value leaves the provider hint
     * empty. The relay lookup runs in the background and handleKeycloakRelay closes the progress
     * dialog.
     */
    public void loginWithSocial(String social) {
        ProgressDialog progressDialog = DialogUtils.showProgressDialog(this, this.getString(R.string.app_name), "", false);
        String provider_name = "";

        switch (social) {
            case "FB":
                Log.d("LoginDialog", "FB");
                provider_name = "facebook";
                break;
            case "Google":
                Log.d("LoginDialog", "Google");
                provider_name = "google";
                break;
            default:
                break;
        }

        // The lambda can only capture an effectively final variable, and provider_name is assigned
        // again in the switch, so a copy is needed.
        String finalProvider_name = provider_name;
        new GetRelayTask().execute(m -> handleKeycloakRelay(progressDialog, finalProvider_name, m));
    }

    /**
     * finish runs only after startActivity succeeds, so if no browser is available the activity
     * stays open with an error dialog.
     */
    public void openSsoInBrowser() {
        String url = buildSsoUrl();
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            this.startActivity(intent);
            finish();
        } catch (ActivityNotFoundException e) {
            DialogUtils.showMessageDialog(this, getString(R.string.dialog_error), getString(R.string.cannot_open_file_format_message));
        }
    }

    public void showHelp() {
        AppNavigator.openSso(this);
    }


    @Override
    public void onBackPressed() {
        // Unlike goBack, this always opens IntroActivity and then closes this activity.
        super.onBackPressed();
        startActivity(new Intent(this, IntroActivity.class));
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Android calls this instead of recreating the activity only for the changes the activity
        // declares it handles. Both orientations rebuild the login fragment's view, other values
        // are only logged, and super runs last.
        Log.d("LoginDialog", "onConfigurationChanged：" + newConfig.orientation);
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                Log.d("LoginDialog", "轉橫向囉");
                removeLoginFragment();
                break;

            case Configuration.ORIENTATION_PORTRAIT:
                Log.d("LoginDialog", "轉直向囉");
                removeLoginFragment();
                break;

            default:
                Log.d("LoginDialog", "轉的怪怪：" + newConfig.orientation);
        }
        // Logs the back stack size, which goBack uses to decide between popping and exiting.
        Log.d("LoginDialog", "目前的Fragment數量：" + getSupportFragmentManager().getBackStackEntryCount());

        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Resets the offline download manager, the session info and the current account, so
        // nothing from an earlier session carries into this login.
        super.onCreate(savedInstanceState);
        ASUSWebstorage.setTransparentStatusBar(this);
        setContentView(R.layout.activity_login_page);
        OfflineDownloadManager.resetInstance();
        ASUSWebstorage.sessionInfo = null;
        setTitle(R.string.aty_login_title);
        apiConfig = ASUSWebstorage.getApiConfig("0");
        ASUSWebstorage.setCurrentAccount(null);


        Bundle extras = getIntent().getBundleExtra("SSOLogin");
        if (extras != null) {
            isSsoLogin = true;
            String account = extras.getString("name");
            String midToken = extras.getString("midToken");
            String ticketDlvyMtd = extras.getString("deliveryMethod");
            // An SSO start skips the form: apiConfig gets the user, the SSL setting and a gateway
            // built the same way as in login, then the binding fragment is shown at once.
            serverUrl = extras.getString("SSOUrl");
            apiConfig.userid = account;
            apiConfig.isPrivate = ConfigResources.isBypassSsl(this);
            apiConfig.ServiceGateway = serverUrl.replaceAll("\\s+", "") + "/sg";

            showVerificationFragment(account, midToken, ticketDlvyMtd);
        } else {

            Fragment fragment;
            // 接outside input的資料
            if (this.getIntent() == null || this.getIntent().getExtras() == null || this.getIntent().getExtras().getString("account") == null || this.getIntent().getExtras().getString("orgPwd") == null) {
                fragment = LoginFragment.newInstance();
            } else {
                fragment = LoginFragment.newInstanceWithCredentials(this.getIntent().getExtras().getString("account"), this.getIntent().getExtras().getString("orgPwd"));
            }
            androidx.fragment.app.FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            trans.replace(R.id.fcv_login, fragment, LoginFragment.class.getSimpleName());
            // The first fragment goes on the back stack, so the plain login screen counts as one
            // entry, which goBack treats as the point to exit.
            trans.addToBackStack(LoginFragment.class.getSimpleName());
            trans.commitAllowingStateLoss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes to goBack, and the method returns false without calling super.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                goBack();
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * With more than one entry, the top fragment is popped at once; for example, login, binding
     * and ticket is 3 entries and back returns to binding. With one entry the app exits.
     */
    public void goBack() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStackImmediate();
        } else {
            ASUSWebstorage.exitApp(this);
        }
    }

    /**
     * Shows a progress dialog, works out the device id and sends the binding request using the
     * midToken and ticketDeliveryMethod stored by showVerificationFragment.
     */
    public void requestDeviceBinding() {
        final androidx.appcompat.app.AlertDialog dialog = DialogUtils.showCancelableDialog(this, R.layout.dialog_progress, getString(R.string.app_name), false, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
            }
        });

        AsyncTask<DeviceBindingRequest, Void, DeviceBindingResponse> deviceBindingTask = new DeviceBindingTask(apiConfig) {
            @Override
            protected void onPostExecute(DeviceBindingResponse result) {
                if (result != null) {
                    // Statuses 0 and 522 go on to the ticket step. 231 and 519 show a
                    // non-cancelable message, then pop back to the login form. 518 shows its
                    // message and then calls goBack. Any other status shows the generic error.
                    switch (result.status) {
                        case 0:
                        case 522:
                            // The pop and the following replace are both queued and run in that
                            // order, so the binding fragment stays directly beneath the new ticket
                            // fragment.
                            getSupportFragmentManager().popBackStack(DeviceBindingFragment.class.getSimpleName(), 0);
                            showTicketFragment(midToken, result.ticketDelivery.target, result.ticketDelivery.expiryDttmMillis, result.ticketDelivery.reInitHintSeconds);

                            break;
                        case 231:
                            DialogUtils.showMessageDialogWithListener(LoginActivity.this, "", getString(R.string.device_bind_message_email_empty), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    getSupportFragmentManager().popBackStack(LoginFragment.class.getSimpleName(), 0);
                                }
                            }).setCancelable(false);
                            break;
                        case 519:
                            DialogUtils.showMessageDialogWithListener(LoginActivity.this, "", getString(R.string.device_bind_error2), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    getSupportFragmentManager().popBackStack(LoginFragment.class.getSimpleName(), 0);
                                }
                            }).setCancelable(false);
                            break;
                        case 518:
                            DialogUtils.showMessageDialogWithListener(LoginActivity.this, "", getString(R.string.device_bind_limit), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // goBack either pops one fragment or exits, depending on how
                                    // deep the stack is at that moment.
                                    goBack();
                                }
                            }).setCancelable(false);
                            break;
                        default:
                            DialogUtils.showMessageDialog(LoginActivity.this, "", getString(R.string.device_bind_verificate_error));
                            break;
                    }
                }

                // A null result gets the generic error too. The progress dialog is closed on every
                // path.
                if (result == null) {
                    DialogUtils.showMessageDialog(LoginActivity.this, "", getString(R.string.device_bind_verificate_error));
                }

                dialog.dismiss();
            }
        };

        //Replace device Id
        if (!AppPreferences.getDeviceId(this).equals("")) {
            // The stored id is decrypted with Build.BRAND as the key. This happens before execute,
            // so the request below uses the replaced value even though the task object already
            // exists.
            ApiCookies.deviceId = new Crypto().decrypt(Build.BRAND, AppPreferences.getDeviceId(this));
        }

        // If there is still no id, one is resolved only when both storage permissions are granted;
        // otherwise the empty id is sent.
        if (ApiCookies.deviceId.equals("")) {
            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                DeviceIdentifier deviceIdentifier = new DeviceIdentifier(this);
                ApiCookies.deviceId = deviceIdentifier.resolveDeviceId();
            }
        }

        DeviceBindingRequest request = new DeviceBindingRequest();
        request.midwayToken = midToken;
        request.deviceId = ApiCookies.deviceId;
        request.deviceName = Build.DEVICE;
        request.deviceModel = Build.MODEL;
        request.ticketDeliveryMethod = ticketDeliveryMethod;
        deviceBindingTask.execute(request);
    }

    public void openForgetPassword() {
        startActivity(new Intent(this, ForgetPasswordActivity.class));
    }

    /**
     * The fragment's simple class name serves as both tag and back stack name, so other code can
     * pop to it by name.
     */
    public void showTicketFragment(String midToken, String target, long expiryDttmMillis, int reInitHintSeonds) {
        androidx.fragment.app.FragmentTransaction trans = getSupportFragmentManager().beginTransaction();

        trans.replace(
                R.id.fcv_login,
                DeviceBindingAuthFragment.newInstance(midToken, target, expiryDttmMillis, reInitHintSeonds),
                DeviceBindingAuthFragment.class.getSimpleName()
        );
        trans.addToBackStack(DeviceBindingAuthFragment.class.getSimpleName());
        trans.commitAllowingStateLoss();
    }


    /**
     * The tokens are stored before the fragment is pushed, because requestDeviceBinding reads
     * these fields and not arguments. This entry's name is the one that statuses 0 and 522 pop
     * back to.
     */
    public void showVerificationFragment(String account, String midToken, String ticketDeliveryMethod) {
        this.midToken = midToken;
        this.ticketDeliveryMethod = ticketDeliveryMethod;

        androidx.fragment.app.FragmentTransaction trans = getSupportFragmentManager().beginTransaction();

        trans.replace(R.id.fcv_login, DeviceBindingFragment.newInstance(account), DeviceBindingFragment.class.getSimpleName());
        trans.addToBackStack(DeviceBindingFragment.class.getSimpleName());
        trans.commitAllowingStateLoss();
    }

    public void openRegister() {
        // This activity is not finished, so leaving registration returns to the login screen.
        startActivity(new Intent(this, RegisterActivity.class));
    }
}

/*
 * Runs an e-mail verification step of login. On creation it reads a midway token and user id from
 * the launching intent and asks the server for a one-time code. The reply stores the expiry time,
 * resend count and e-mail in fields. It then starts a once-a-second timer that masks the address,
 * shows or hides the resend button and shows an mm:ss countdown. Confirm sends the trimmed code
 * for validation, and the returned status picks one of four dialogs. Only status 0 goes on to save
 * session state, reset agreement flags and account data. The timer lives in shared fields and is
 * cancelled in onDestroy.
 */
package com.zallenor.asuswebstorage.view.common.login;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.api.OneTimeTicketFetcher;
import com.zallenor.asuswebstorage.api.OneTimeTicketValidator;
import com.zallenor.asuswebstorage.databinding.ActivityMailVerifyBinding;
import com.zallenor.asuswebstorage.database.LocalSettingHelper;
import com.zallenor.asuswebstorage.task.DownloadServiceBindTask;
import com.zallenor.asuswebstorage.utility.AppPreferences;
import com.zallenor.asuswebstorage.utility.ConfigResources;
import com.zallenor.asuswebstorage.utility.ServiceConfigUtil;
import com.zallenor.asuswebstorage.view.component.DialogUtils;

import kotlin.text.StringsKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.obmevia.aws.api.ApiConfig;

public final class MailVerifyActivity extends AppCompatActivity implements View.OnClickListener {

    private ActivityMailVerifyBinding binding;

    private String midwayToken = "";
    private String email = "";
    private String userId = "";
    /**
     * Absolute expiry in epoch milliseconds, compared with System.currentTimeMillis() on every
     * tick.
     */
    private long expireTime;
    /**
     * Decremented once per tick, so with one-second ticks it works as the number of seconds until
     * resend is offered.
     */
    private int resendCount;

    /**
     * A non-null timer means a countdown is running; startCountdown creates one only when this is
     * null.
     */
    private Timer timer;
    private TimerTask timerTask;

    // ======================
    // Lifecycle
    // ======================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ASUSWebstorage.setTransparentStatusBar(this);
        Window window = this.getWindow();
        if (window != null) {
            // Keeps the soft keyboard hidden when the screen opens, even though the screen has a
            // code input field.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }

        binding = ActivityMailVerifyBinding.inflate(LayoutInflater.from(this));
        setContentView(binding.getRoot());

        bindClickListeners();

        // getStringExtra returns null when an extra is absent, so either field can become null
        // here; both values are passed to every fetch and validation request.
        midwayToken = getIntent().getStringExtra("midwayToken");
        userId = getIntent().getStringExtra("userId");
        requestVerificationCode();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the timer so its thread stops posting updates to views of a destroyed activity.
        stopCountdown();
    }

    // ======================
    // UI Setup
    // ======================

    private void bindClickListeners() {
        binding.btnResend.setOnClickListener(this);
        binding.btnConfirm.setOnClickListener(this);
    }

    /**
     * Does nothing while a timer exists, so a resend reuses the running ticks, which pick up the
     * new expiry and count from the fields; the first tick fires after one second, then every
     * second.
     */
    private void startCountdown() {
        if (timer == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the Timer's own background thread, so the view updates are
                    // posted to the UI thread.
                    runOnUiThread(() -> updateCountdown());
                }

                private void updateCountdown() {
                    // Mask the e-mail: keep the first three characters of the account, hide the domain
                    String sourceEmail = StringsKt.replace(email, ".com", "", false);
                    List<String> splitEmail = StringsKt.split(sourceEmail, new String[]{"@"}, false, 0);
                    StringBuilder maskAccountSB = new StringBuilder();
                    StringBuilder maskDomainSB = new StringBuilder();
                    int visibleLength = 3;
                    int index = 0;
                    for (char letter : splitEmail.get(0).toCharArray()) {
                        if (index++ < visibleLength)
                            maskAccountSB.append(letter);
                        else
                            maskAccountSB.append("*");
                    }
                    maskAccountSB.append("@");
                    for (char letter : splitEmail.get(1).toCharArray()) {
                        maskDomainSB.append("*");
                    }
                    maskDomainSB.append(".com");
                    String maskEmail = maskAccountSB.toString() + maskDomainSB.toString();

                    String format = getString(R.string.two_factor_authentication_info);
                    // The format string takes the masked address as its single argument.
                    String message = String.format(format, Arrays.copyOf(new Object[]{maskEmail}, 1));
                    binding.tvVerifyInfo.setText(message);

                    // Example: with resendCount 60 the button stays hidden through tick 59 and
                    // appears on tick 60; the count then keeps going negative, so the button stays
                    // visible.
                    resendCount--;
                    if (resendCount > 0) {
                        binding.btnResend.setVisibility(View.GONE);
                    } else {
                        binding.btnResend.setVisibility(View.VISIBLE);
                    }

                    // Integer division drops the partial second; for example 125,400 ms left gives
                    // 125 s, shown as "02:05".
                    long remainingSeconds = (expireTime - System.currentTimeMillis()) / 1000;
                    if (remainingSeconds > 0) {
                        long minutes = remainingSeconds / 60;
                        long seconds = remainingSeconds % 60;

                        String minutesString;
                        String secondsString;

                        // Each part is zero-padded to two digits, and values of 10 or more are
                        // shown as they are.
                        if (minutes < 10) {
                            minutesString = "0" + minutes;
                        } else {
                            minutesString = String.valueOf(minutes);
                        }

                        if (seconds < 10) {
                            secondsString = "0" + seconds;
                        } else {
                            secondsString = String.valueOf(seconds);
                        }

                        // Combine the minutes and seconds strings
                        String timeString = minutesString + ":" + secondsString;
                        binding.tvCountdown.setText(timeString);
                    } else {
                        // Once expired the display stays at 00:00, but the timer keeps running
                        // until stopCountdown.
                        binding.tvCountdown.setText("00:00");
                    }
                }
            };

            timer = new Timer();
            timer.schedule(timerTask, 1000, 1000);
        }
    }

    private void stopCountdown() {
        if (timer != null) {
            // Setting the field to null afterwards lets a later startCountdown build a new timer.
            timer.cancel();
            timer = null;
        }
    }

    // ======================
    // button event
    // ======================

    @Override
    public void onClick(View v) {
        // The clicked view is matched by identity against the bound buttons.
        if (v == binding.btnResend) {
            requestVerificationCode();

        } else if (v == binding.btnConfirm) {
            // Input that is empty or only whitespace shows a prompt instead of reaching the
            // server.
            if (StringsKt.trim(String.valueOf(binding.etVerifyCode.getText())).toString().isEmpty()) {
                DialogUtils.showMessageDialogWithListener(this, "",
                        getString(R.string.device_bind_input_message),
                        (dialog, which) -> dismissDialog(dialog)).setCancelable(false);
            } else {
                submitVerification();
            }
        }
    }

    private static void dismissDialog(DialogInterface dialog) {
        dialog.dismiss();
    }

    private void requestVerificationCode() {

        // The user id from the intent fills apiConfig.userid only when that is null or empty, so
        // an existing id is kept.
        ApiConfig apiConfig = ASUSWebstorage.getApiConfig("0");
        if (apiConfig.userid != null) {
            if (apiConfig.userid.isEmpty())
                apiConfig.userid = userId;
        } else
            apiConfig.userid = userId;

        OneTimeTicketFetcher fetcher = new OneTimeTicketFetcher();
        fetcher.fetchOneTimeTicket(
                apiConfig, midwayToken,
                new kotlin.jvm.functions.Function3() {
                    @Override
                    public Object invoke(Object o, Object o1, Object o2) {
                        // The success callback gets expiry, resend count and e-mail as boxed
                        // Objects, which are cast and unpacked here.
                        onCodeSent(((Number) o).longValue(), ((Number) o1).intValue(), (String) o2);
                        return Unit.INSTANCE;
                    }

                    public final void onCodeSent(long expireTime, int resendCount, String email) {
                        MailVerifyActivity.this.expireTime = expireTime;
                        MailVerifyActivity.this.resendCount = resendCount;
                        MailVerifyActivity.this.email = email;
                        startCountdown();
                    }
                },
                new Function1() {
                    @Override
                    public Object invoke(Object o) {
                        // Every failure status shows the same generic message, and pressing OK
                        // finishes the activity.
                        showErrorDialog(((Number) o).intValue());
                        return Unit.INSTANCE;
                    }

                    private void onErrorOk(MailVerifyActivity mailVerifyActivity, DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mailVerifyActivity.finish();
                    }

                    public final void showErrorDialog(int status) {
                        Dialog dialog = DialogUtils.showMessageDialogWithListener(
                                MailVerifyActivity.this, "",
                                getString(R.string.cloud_status_999),
                                (dialog1, which) -> {onErrorOk(MailVerifyActivity.this, dialog1, which);}
                        );
                        // Not cancelable, so the user can leave only through OK, which closes the
                        // screen.
                        dialog.setCancelable(false);
                    }
                }
        );
    }

    private void submitVerification() {
        // Fills the user id in the same way as requestVerificationCode.
        ApiConfig apiConfig = ASUSWebstorage.getApiConfig("0");
        if (apiConfig.userid != null) {
            if (apiConfig.userid.isEmpty())
                apiConfig.userid = userId;
        } else
            apiConfig.userid = userId;

        // Trimmed in the same way as the emptiness check in onClick.
        String code = StringsKt.trim(String.valueOf(binding.etVerifyCode.getText())).toString();
        OneTimeTicketValidator oneTimeTicketValidator = new OneTimeTicketValidator();
        oneTimeTicketValidator.validateTicket(apiConfig, midwayToken, code, this,
                new Function1() {
                    @Override
                    public Object invoke(Object o) {
                        this.showResultDialog(((Number) o).intValue());
                        return Unit.INSTANCE;
                    }

                    private void onSuccessOk(MailVerifyActivity mailVerifyActivity, DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Success path, which runs only after the user presses OK on the success
                        // dialog.
                        mailVerifyActivity.saveSsoLoginState();
                        mailVerifyActivity.clearAgreements();
                        mailVerifyActivity.clearAccountData();
                    }

                    private void onWrongOk(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                    private void onInvalidOk(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                    private void onFailOk(MailVerifyActivity mailVerifyActivity, DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mailVerifyActivity.finish();
                    }

                    public final void showResultDialog(int status) {
                        Dialog dialog;
                        // Status 0 means success; 527 (wrong code) and 532 (invalid code) only
                        // dismiss, so the user can retry; any other status dismisses and finishes
                        // the activity.
                        if (status != 0) {
                            if (status != 527) {
                                if (status != 532) {
                                    dialog = DialogUtils.showMessageDialogWithListener(
                                            MailVerifyActivity.this, "",
                                            getString(R.string.two_factor_authentication_fail), (dialog1, which) -> {onFailOk(MailVerifyActivity.this, dialog1, which);}
                                    );
                                } else
                                    dialog = DialogUtils.showMessageDialogWithListener(
                                            MailVerifyActivity.this, "",
                                            getString(R.string.device_bind_verificate_invalid), (dialog1, which) -> {onInvalidOk(dialog1, which);}
                                    );
                            } else
                                dialog = DialogUtils.showMessageDialogWithListener(
                                        MailVerifyActivity.this, "",
                                        getString(R.string.device_bind_verificate_wrong), (dialog1, which) -> {onWrongOk(dialog1, which);}
                                );
                        } else
                            dialog = DialogUtils.showMessageDialogWithListener(
                                    MailVerifyActivity.this, "",
                                    getString(R.string.two_factor_authentication_success), (dialog1, which) -> {onSuccessOk(MailVerifyActivity.this, dialog1, which);}
                            );
                        // Back presses and taps outside cannot close the dialog without running
                        // the button's action.
                        dialog.setCancelable(false);
                    }
                }
        );
    }

    private void saveSsoLoginState() {

        // Reuses or creates the session, turns on the backup and collection views when the config
        // defaults call for them, and saves the session locally.
        ASUSWebstorage.sessionInfo = ASUSWebstorage.getOrCreateSession();

        if (ConfigResources.isDefaultBackupFlag(this))
            ASUSWebstorage.sessionInfo.showMyBackup = 1;
        if (ConfigResources.isDefaultCollFlag(this))
            ASUSWebstorage.sessionInfo.showMyCollection = 1;

        LocalSettingHelper.saveSetting(this, ASUSWebstorage.sessionInfo);

        // Set only when the intent carried a user id.
        if (userId != null) {
            AppPreferences preferences = new AppPreferences(this, "aws");
            preferences.saveBoolean("sso_login_seccess", true);
        }
    }

    private void clearAgreements() {
        AppPreferences preferences = new AppPreferences(this, "aws");
        // Both flags are stored as false, so code that reads them later sees neither agreement as
        // accepted.
        preferences.saveBoolean("is_privacy_agreement", false);
        preferences.saveBoolean("is_service_agreement", false);
    }

    private void clearAccountData() {
        // Restores the account and resets transfers, marks the database for removal in the "aws"
        // preferences, starts the download-service bind task, and then checks the session and
        // syncs.
        ASUSWebstorage.restoreAccount();
        ASUSWebstorage.resetTransfers();

        AppPreferences preferences = new AppPreferences(ASUSWebstorage.appContext, "aws");
        preferences.saveBoolean("db_is_remove", true);

        DownloadServiceBindTask task = new DownloadServiceBindTask(this, false);
        task.execute();

        ServiceConfigUtil.checkSessionAndSync(this);
    }
}

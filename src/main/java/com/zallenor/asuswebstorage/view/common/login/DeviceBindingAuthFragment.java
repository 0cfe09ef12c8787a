/*
 * Second login step of device binding: it shows the device name, a countdown to the code's expiry
 * and a field for the one-time code, then submits that code for validation. onCreate reads the
 * arguments written by the nested factory into fields. onViewCreated uses those fields to fill the
 * text and start a ResendTimer, which reads back through the static accessors to update the
 * counter and the resend button. Confirm sends a DeviceBindingValidateRequest on a background task
 * whose result picks a dialog, and the success dialog leads to finishLogin, which restores the
 * account, starts syncing and closes the host activity.
 */
package com.zallenor.asuswebstorage.view.common.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.task.DeviceBindingValidateTask;
import com.zallenor.asuswebstorage.task.DownloadServiceBindTask;
import com.zallenor.asuswebstorage.utility.AppPreferences;
import com.zallenor.asuswebstorage.utility.ServiceConfigUtil;
import com.zallenor.asuswebstorage.view.component.DialogUtils;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ApiCookies;
import net.obmevia.aws.api.entity.DeviceBindingValidateRequest;
import net.obmevia.aws.api.entity.DeviceBindingValidateResponse;

public final class DeviceBindingAuthFragment extends Fragment {
    /**
     * Shared factory instance; the null argument only selects the marker constructor, which
     * delegates to the private one.
     */
    public static final DeviceBindingAuthFactory factory = new DeviceBindingAuthFactory(null);
    /**
     * Host set in onAttach and cleared in onDetach, so callbacks that outlive attachment see null
     * here.
     */
    private LoginActivity activity;
    private ImageButton backButton;
    private TextView contentText;
    private EditText captchaInput;
    private TextView remarkText;
    private Button resendButton;
    private Button confirmButton;
    /**
     * Countdown threshold in seconds from the HintSeconds argument; ResendTimer turns on the
     * resend button once the remaining seconds drop to it or below.
     */
    private int hintSeconds;
    private TextView timeCounter;
    /**
     * Absolute expiry in epoch milliseconds, compared with System.currentTimeMillis in
     * onViewCreated; it stays null only when the fragment has no arguments, which then fails the
     * not-null check there.
     */
    private Long expiryTime;
    /**
     * Token from the earlier login step, copied into each validation request.
     */
    private String midwayToken;
    private String deviceName;

    public DeviceBindingAuthFragment() {
        super(R.layout.fragment_device_binding_auth);
    }

    /**
     * These static accessors let the anonymous task and ResendTimer read private fields and call
     * finishLogin; each returns the live value, so a detached fragment yields a null activity.
     */
    public static final LoginActivity activityOf(DeviceBindingAuthFragment $this) {
        return $this.activity;
    }

    public static final Button getResendButton(DeviceBindingAuthFragment $this) {
        return $this.resendButton;
    }

    public static final int getHintSeconds(DeviceBindingAuthFragment $this) {
        return $this.hintSeconds;
    }

    public static final TextView getTimeCounter(DeviceBindingAuthFragment $this) {
        return $this.timeCounter;
    }

    public static final void completeBinding(DeviceBindingAuthFragment $this) {
        $this.finishLogin();
    }

    /**
     * Shows a progress dialog, then runs one validation request built from the token, the cookie
     * device id and the trimmed code; onPostExecute runs on the main thread, shows one result
     * dialog and then dismisses the progress dialog.
     */
    private final void submitVerification() {
        Activity host = this.activity;
        // The title is the app name, or null when the host is already detached.
        AlertDialog progressDialog = DialogUtils.showCancelableDialog(host, R.layout.dialog_progress, host != null ? host.getString(R.string.app_name) : null, false, dialog -> noOpDialogClick(dialog));
        LoginActivity loginActivity = this.activity;
        ApiConfig config = loginActivity != null ? loginActivity.apiConfig : null;
        // Both constructor arguments are null when the fragment is detached; the task receives
        // them as they are.
        AsyncTask<DeviceBindingValidateRequest, Void, DeviceBindingValidateResponse> task = new DeviceBindingValidateTask(loginActivity, config) {
            @Override
            protected void onPostExecute(DeviceBindingValidateResponse data) {
                if (data != null) {
                    DeviceBindingAuthFragment fragment = DeviceBindingAuthFragment.this;
                    Dialog dialog;
                    // Status 0 is success, 519 and 520 get their own messages, and any other value
                    // gets the generic verification error that a null result also shows.
                    switch (data.getStatus()) {
                        case 0:
                            dialog = DialogUtils.showMessageDialogWithListener(
                                    DeviceBindingAuthFragment.activityOf(fragment),
                                    fragment.getString(R.string.device_bind_success_title),
                                    fragment.getString(R.string.device_bind_success_message),
                                    (dialogInterface, which) -> DeviceBindingAuthFragment.completeBinding(fragment));
                            break;
                        // Flag 0 pops the entries above the one named after LoginFragment but
                        // keeps that entry, so it becomes the visible screen.
                        case 519:
                            // Return to the earlier login step
                            dialog = DialogUtils.showMessageDialogWithListener(
                                    DeviceBindingAuthFragment.activityOf(fragment), "",
                                    fragment.getString(R.string.device_bind_error2),
                                    (dialogInterface, which) -> fragment.getParentFragmentManager().popBackStack(LoginFragment.class.getSimpleName(), 0));
                            break;
                        case 520:
                            dialog = DialogUtils.showMessageDialog(
                                    DeviceBindingAuthFragment.activityOf(fragment), "",
                                    fragment.getString(R.string.device_bind_verificate_wrong));
                            break;
                        default:
                            dialog = DialogUtils.showMessageDialog(
                                    DeviceBindingAuthFragment.activityOf(fragment), "",
                                    fragment.getString(R.string.device_bind_verificate_error));
                            break;
                    }

                    // With cancel disabled, back or outside taps cannot dismiss the dialog, so the
                    // success and 519 listeners run only through the dialog's button.
                    dialog.setCancelable(false);
                }

                if (data == null) {
                    DialogUtils.showMessageDialog(
                            DeviceBindingAuthFragment.activityOf(DeviceBindingAuthFragment.this), "",
                            DeviceBindingAuthFragment.this.getString(R.string.device_bind_verificate_error)
                    ).setCancelable(false);
                }

                // Dismissed only after the result dialog is shown, for both null and non-null
                // results.
                progressDialog.dismiss();
            }
        };
        // AsyncTask.execute takes varargs; the single-element array carries the one request.
        DeviceBindingValidateRequest[] requests = new DeviceBindingValidateRequest[1];
        DeviceBindingValidateRequest request = new DeviceBindingValidateRequest();
        request.midwayToken = this.midwayToken;
        // The device id comes from the static ApiCookies field, not from this fragment's
        // arguments.
        request.deviceId = ApiCookies.deviceId;
        EditText captcha = this.captchaInput;
        // This throws if onViewCreated has not yet assigned the field, so submission needs the
        // view to have been created.
        if (captcha == null) {
            Intrinsics.throwUninitializedPropertyAccessException("edtCaptcha");
            captcha = null;
        }

        // Surrounding whitespace is removed, so " 123456 " is sent as "123456".
        request.oneTimeTicket = StringsKt.trim(captcha.getText().toString()).toString();
        requests[0] = request;
        task.execute(requests);
    }

    private static final void noOpDialogClick(DialogInterface dialog) {
    }

    public static final DeviceBindingAuthFragment newInstance(String midToken, String name, long expi, int hSeconds) {
        return factory.create(midToken, name, expi, hSeconds);
    }

    /**
     * Pops the top entry of the host's back stack; with no host activity the click does nothing.
     */
    private static final void onBackClicked(DeviceBindingAuthFragment $fragment, View btn) {
        Intrinsics.checkNotNullParameter($fragment, "this$0");
        FragmentActivity fragmentActivity = $fragment.getActivity();
        if (fragmentActivity != null) {
            FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
            if (fragmentManager != null) {
                fragmentManager.popBackStack();
            }
        }

    }

    /**
     * Cancels the countdown before asking the host for a new binding request, so the old timer
     * stops writing to the counter.
     */
    private static final void onResendClicked(ResendTimer $timer, DeviceBindingAuthFragment $fragment, View it) {
        Intrinsics.checkNotNullParameter($timer, "$timer");
        Intrinsics.checkNotNullParameter($fragment, "this$0");
        $timer.cancel();
        $fragment.onNoCodeReceived();
    }

    private static final void onConfirmClicked(DeviceBindingAuthFragment $fragment, View it) {
        Intrinsics.checkNotNullParameter($fragment, "this$0");
        $fragment.submitVerification();
    }

    /**
     * Prints a console line, then asks the host to request device binding again; nothing happens
     * when detached.
     */
    private final void onNoCodeReceived() {
        System.out.println((Object) "沒收到驗證碼");
        LoginActivity loginActivity = this.activity;
        if (loginActivity != null) {
            loginActivity.requestDeviceBinding();
        }

    }

    /**
     * Ends login after a successful binding; it throws if the host is detached or its SSO flag is
     * null, because that flag is checked not-null before use.
     */
    private final void finishLogin() {
        LoginActivity loginActivity = this.activity;
        Boolean ssoLogin;
        if (loginActivity != null) {
            ssoLogin = loginActivity.isSsoLogin;
        } else {
            ssoLogin = null;
        }

        Intrinsics.checkNotNull(ssoLogin);
        // For an SSO login the success flag is saved in the aws preferences and the activity's
        // flag is cleared, so a later call on the same activity does not save it again.
        if (ssoLogin.booleanValue()) {
            (new AppPreferences(this.getContext(), "aws")).saveBoolean("sso_login_seccess", true);
            loginActivity = this.activity;
            if (loginActivity != null) {
                loginActivity.isSsoLogin = false;
            }
        }

        // Account restore, transfer reset, download-service binding and session sync all run
        // before the host activity is finished.
        ASUSWebstorage.restoreAccount();
        ASUSWebstorage.resetTransfers();
        (new DownloadServiceBindTask(this.activity, false)).execute(new Void[0]);
        ServiceConfigUtil.checkSessionAndSync(this.activity);
        Activity host = this.activity;
        if (host != null) {
            host.finish();
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to a destroyed activity; guarded uses then
        // skip their work.
        this.activity = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // Each view is looked up, checked not null and stored in its field before its listener is
        // attached; a view id missing from the layout throws here.
        View found = view.findViewById(R.id.ivBtn_device_binding_auth_back);
        Intrinsics.checkNotNullExpressionValue(found, "view.findViewById(R.id.i\u2026device_binding_auth_back)");
        ImageButton back = (ImageButton) found;
        this.backButton = back;
        Button confirm = null;
        if (back == null) {
            Intrinsics.throwUninitializedPropertyAccessException("ivBtnBack");
            back = null;
        }

        back.setOnClickListener(clicked -> onBackClicked(this, clicked));
        found = view.findViewById(R.id.tv_device_binding_auth_content);
        Intrinsics.checkNotNullExpressionValue(found, "view.findViewById(R.id.t\u2026ice_binding_auth_content)");
        TextView content = (TextView) found;
        this.contentText = content;
        if (content == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvContent");
            content = null;
        }

        content.setText(this.getString(R.string.device_bind_auth_message, this.deviceName));
        found = view.findViewById(R.id.tv_device_binding_auth_time_counter);
        Intrinsics.checkNotNullExpressionValue(found, "view.findViewById(R.id.t…inding_auth_time_counter)");
        // Assigned before the timer starts because CountDownTimer.start calls onFinish at once
        // when the remaining time is zero or negative, and onFinish writes to this view.
        this.timeCounter = (TextView) found;
        Long expiry = this.expiryTime;
        Intrinsics.checkNotNull(expiry);
        // Example: with the expiry 299500 ms ahead, remaining is 299500 and the remark shows
        // 299500 / 60 / 1000 = 4, because integer division drops the remainder.
        long remaining = expiry - System.currentTimeMillis();
        // The timer holds this fragment and ticks every second; the resend listener captures it so
        // that a tap can cancel it.
        final ResendTimer timer = new ResendTimer(remaining, this);
        timer.start();
        found = view.findViewById(R.id.edt_device_binding_auth_captcha);
        Intrinsics.checkNotNullExpressionValue(found, "view.findViewById(R.id.e…ice_binding_auth_captcha)");
        this.captchaInput = (EditText) found;
        found = view.findViewById(R.id.tv_device_binding_auth_remark);
        Intrinsics.checkNotNullExpressionValue(found, "view.findViewById(R.id.t…vice_binding_auth_remark)");
        TextView remark = (TextView) found;
        this.remarkText = remark;
        if (remark == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvRemark");
            remark = null;
        }

        // Remaining time shown in whole minutes
        remark.setText(this.getString(R.string.device_bind_verificate_message, Long.valueOf(remaining / 60 / 1000)));
        found = view.findViewById(R.id.btn_device_binding_auth_resend);
        Intrinsics.checkNotNullExpressionValue(found, "view.findViewById(R.id.b…vice_binding_auth_resend)");
        Button resend = (Button) found;
        this.resendButton = resend;
        if (resend == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnResend");
            resend = null;
        }

        resend.setOnClickListener(clicked -> onResendClicked(timer, this, clicked));
        found = view.findViewById(R.id.btn_device_binding_auth_confirm);
        Intrinsics.checkNotNullExpressionValue(found, "view.findViewById(R.id.b…ice_binding_auth_confirm)");
        Button confirmFound = (Button) found;
        this.confirmButton = confirmFound;
        if (confirmFound == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnConfirm");
        } else {
            confirm = confirmFound;
        }

        confirm.setOnClickListener(clicked -> onConfirmClicked(this, clicked));
        Activity host = this.activity;
        if (host != null) {
            Window window = host.getWindow();
            if (window != null) {
                // 32 is WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN, so the window pans
                // instead of resizing while the keyboard is open.
                window.setSoftInputMode(32);
            }
        }

    }

    @Override
    public void onAttach(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        super.onAttach(context);
        // Only a LoginActivity host is accepted; any other context throws during attach.
        if (context instanceof LoginActivity) {
            this.activity = (LoginActivity) context;
        } else {
            throw new RuntimeException(context + " must implement ShareSettingActivity");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments all fields keep their defaults and expiryTime stays null.
        Bundle data = this.getArguments();
        if (data != null) {
            this.deviceName = data.getString("name");
            this.midwayToken = data.getString("midwayToken");
            // A missing key yields 0, which makes the remaining time negative so that the
            // countdown finishes at once.
            this.expiryTime = data.getLong("ExpiryTime");
            this.hintSeconds = data.getInt("HintSeconds");
        }

    }

    /**
     * Builds the fragment with an argument bundle whose keys must match those read in onCreate;
     * the value passed as mail is stored under name and later shown as the device name.
     */
    public static final class DeviceBindingAuthFactory {
        private DeviceBindingAuthFactory() {
        }

        public final DeviceBindingAuthFragment create(String midToken, String mail, long expi, int hSeconds) {
            // A null token or mail throws before any fragment is created.
            Intrinsics.checkNotNullParameter(midToken, "midToke");
            Intrinsics.checkNotNullParameter(mail, "mail");
            DeviceBindingAuthFragment fragment = new DeviceBindingAuthFragment();
            Bundle _bundle = new Bundle();
            _bundle.putString("midwayToken", midToken);
            _bundle.putString("name", mail);
            _bundle.putLong("ExpiryTime", expi);
            _bundle.putInt("HintSeconds", hSeconds);
            fragment.setArguments(_bundle);
            return fragment;
        }

        public DeviceBindingAuthFactory(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}

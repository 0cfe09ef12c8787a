/*
 * Opens the server's forgotten-password web page for a host the user enters. The user types the
 * host, can tick a box to remember it, and confirms. The activity then queries the service version
 * at that host's "/sg" gateway. If isVersionGreater reports it newer than 1.9.5, it launches a
 * view intent for the page with an encoded client-info query. A remembered host is prefilled with
 * the box ticked, and both the toolbar arrow and the back key just finish.
 */
package com.zallenor.asuswebstorage.view.common;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.task.ServiceVersionTask;
import com.zallenor.asuswebstorage.utility.AppPreferences;
import com.zallenor.asuswebstorage.utility.ConfigResources;
import com.zallenor.asuswebstorage.view.component.DialogUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ApiCookies;

public class ForgetPasswordActivity extends BaseToolbarActivity {
    public static final String TAG = ForgetPasswordActivity.class.getSimpleName();
    private EditText urlEditText;
    private CheckBox rememberCheckBox;

    /**
     * 使用者決定是否記住 URL。
     */
    private boolean rememberUrl = false;

    private void initContentView() {
        this.getSupportActionBar().setTitle(getString(R.string.forgot_password_button));
        // closeListener is a field initializer, so it is already set by the time onCreate reaches
        // here.
        this.setNavigationListener(this.closeListener);

        urlEditText = findViewById(R.id.forget_pwd_url_edit);
        if (ConfigResources.isSecurityMode(this)) {
            // cap input length to 1024 characters
            InputFilter[] filters = new InputFilter[1];
            filters[0] = new InputFilter.LengthFilter(1024);
            urlEditText.setFilters(filters);
        }

        rememberCheckBox = findViewById(R.id.forget_pwd_url_memory);
        rememberCheckBox.setOnCheckedChangeListener(this.checkedChangeListener);

        // Only a non-null saved value prefills the field; otherwise the field and checkbox keep
        // their layout defaults.
        String savedUrl = AppPreferences.getForgetPwdUrl(this);
        if (savedUrl != null) { // 已經有記住
            // 幫使用者還原上次的網址在 editText 裡面
            urlEditText.setText(savedUrl);
            rememberCheckBox.setChecked(true);
        }
    }

    /**
     * Both listeners are method references bound to this activity during construction, before any
     * lifecycle callback runs.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener =
            (this::onRememberToggled);

    private BaseToolbarActivity.NavigationListener closeListener = this::finish;

    private void openForgetPasswordPage(String baseUrl) {
        // The device name is Base64-encoded as UTF-8 and then URL-encoded; if either step throws,
        // the value from before that step is kept.
        String deviceName = Build.DEVICE;
        try {
            deviceName = util.bytes.Base64Util.encodeWithCharset(deviceName, "UTF-8");
            deviceName = URLEncoder.encode(deviceName, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        // 組出 clientInfo 字串
        final String _clientInfo = "sid=" + ASUSWebstorage.getProductSid()
                + "&osVersion=" + Build.VERSION.RELEASE
                + "&clientVersion=" + ApiCookies.v_ClientVersion + "(1027)"
                + "&deviceName=" + deviceName
                + "&deviceMaker=" + Build.MANUFACTURER
                + "&deviceModel=" + Build.MODEL;

        // The whole clientInfo string is Base64-encoded as UTF-8 and appended after
        // "&clientInfo="; if encoding throws, the parameter is sent empty.
        String baseClientParam = "&clientInfo=";
        try {
            baseClientParam += util.bytes.Base64Util.encodeWithCharset(_clientInfo, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The entered text becomes everything between the scheme and the fixed page path, followed
        // by os, label and clientInfo as query parameters.
        final Uri uri = Uri.parse("https://" + baseUrl +
                "/navigate/pwd/forget/?os=android&label=" + ApiCookies.EEE_MANU_Maunfactory + baseClientParam);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        // When no app can handle the view intent, an error dialog is shown instead of letting the
        // exception propagate.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            DialogUtils.showMessageDialog(ForgetPasswordActivity.this,
                    getString(R.string.dialog_error),
                    getString(R.string.cannot_open_file_format_message));
        }
    }

    /**
     * 純記錄使用者是否想要記住 URL；不直接寫入資料庫／偏好設定。
     */
    private void onRememberToggled(CompoundButton buttonView, boolean isChecked) {


        // This also runs when initContentView ticks the box for a restored host, so a restored
        // host is saved again on confirm unless the user unticks the box.
        rememberUrl = isChecked;
    }

    /**
     * 按下「確定」後寫入 URL，確認伺服器版本後再導向到忘記密碼頁。
     */
    public void forgetPasswordFunction(View view) {
        hideKeyBoard();
        // Trimmed, so a field holding only spaces counts as empty and shows the empty-input
        // message.
        final String url = urlEditText.getText().toString().trim();
        if (url == null || url.equals("")) {
            DialogUtils.showMessageDialog(this, null,
                    getString(R.string.dialog_login_fail_empty_msg));
        } else {
            // 這裡才處理「記住這個 URL」
            AppPreferences appPreferences = new AppPreferences(this, "login_input");
            // With the box unticked nothing is written, so a host saved earlier is not removed
            // here.
            if (rememberUrl) {
                // 把 URL 寫入持久化存放區
                appPreferences.saveString("forget_pwd_url", url);
            }

            final ApiConfig a_AC = new ApiConfig();
            // The service gateway is the entered host plus "/sg"; the version check there must
            // pass before anything opens.
            a_AC.ServiceGateway = url + "/sg";
            new ServiceVersionTask(this, a_AC) {
                @Override
                protected void onFailure(String message) {
                    super.onFailure(message);
                    DialogUtils.showMessageDialog(ForgetPasswordActivity.this, null,
                            getString(R.string.forgot_password_unavailable));
                }

                @Override
                protected void onVersionReceived(String version) {
                    super.onVersionReceived(version);
                    // A failed request, a null version, or a version that isVersionGreater does
                    // not rank above "1.9.5" all end in the same unavailable message.
                    if (version != null && ASUSWebstorage.isVersionGreater(version, "1.9.5")) {
                        openForgetPasswordPage(url);

                    } else {
                        DialogUtils.showMessageDialog(ForgetPasswordActivity.this, null,
                                getString(R.string.forgot_password_unavailable));
                    }
                }
            }.execute();
        }
    }

    public void hideKeyBoard() {
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            if (this.getCurrentFocus() != null)
                imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        initContentView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes immediately; the typed host is saved only through the confirm path.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return false;
        } else
            return super.onKeyDown(keyCode, event);
    }


}

/*
 * Second registration step: collects an email-style username and a password typed twice, and
 * requires both policy checkboxes before the next button is enabled. On tap, validateInput checks
 * the fields in a fixed order and shows the first failing message. When all checks pass, the
 * country code and birthday received from the first step are forwarded with the username and
 * password to RegisterPage3Activity. A text watcher clears error backgrounds as fields are filled,
 * and the same finish broadcast as the first step closes this page.
 */
package com.zallenor.asuswebstorage.view.common;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.utility.ConfigResources;
import com.zallenor.asuswebstorage.view.component.DialogUtils;

public class RegisterPage2Activity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, TextWatcher {
    /**
     * Set to this in onCreate before initViews, which uses it for the security-mode check; the
     * dialogs and finishReceiver also use it.
     */
    private Context activityContext;

    private EditText usernameEdit, passwordEdit, confirmPasswordEdit;
    private CheckBox brireRiaPolicyCheck, asusPolicyCheck;
    private TextView brireRiaPolicyText, asusPolicyText;
    private Button nextButton;
    /**
     * Mirror the checkboxes by flipping on every change; both start false to match unchecked
     * boxes.
     */
    boolean brireRiaAgreed = false, asusAgreed = false;
    String username = null, password = null, confirmPassword = null, countryCode, birthday;


    /**
     * Receives the changed checkbox's id and flips the matching flag. The button is enabled with
     * the bright background only while both flags are true.
     */
    private void onPolicyCheckChanged(int checkbox){
        if(checkbox == brireRiaPolicyCheck.getId()){
            brireRiaAgreed = !brireRiaAgreed;
        }
        else if(checkbox == asusPolicyCheck.getId()){
            asusAgreed = !asusAgreed;
        }

        int btnColor = R.drawable.button_login;
        if(brireRiaAgreed && asusAgreed) {
            nextButton.setEnabled(true);
        }
        else {
            nextButton.setEnabled(false);
            btnColor = R.drawable.btn_login_dark;
        }
        Drawable drawable = ContextCompat.getDrawable(this, btnColor);
        nextButton.setBackground(drawable);
    }

    private boolean validateInput() {
        username = usernameEdit.getText().toString();
        password = passwordEdit.getText().toString();
        confirmPassword = confirmPasswordEdit.getText().toString();

        int errorMsgId;

        // Any empty field or an unchecked policy yields one message, and each empty field is
        // marked with the error background.
        if (username.isEmpty() || password.isEmpty() || confirmPassword.isEmpty() || !brireRiaAgreed || !asusAgreed) {
            if(username.isEmpty())
                usernameEdit.setBackgroundResource(R.drawable.bg_edittext_error);
            if(password.isEmpty())
                passwordEdit.setBackgroundResource(R.drawable.bg_edittext_error);
            if(confirmPassword.isEmpty())
                confirmPasswordEdit.setBackgroundResource(R.drawable.bg_edittext_error);

            errorMsgId = R.string.fill_required_field;
        }
        else if (!username.matches("[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,4}\\b"))
            errorMsgId = R.string.common_register_email_fail;
        else if (password.contains(" ") || password.length() > 25 || password.length() < 8 || password.getBytes().length != password.length())
            errorMsgId = R.string.common_register_pwd_fail;
        else if (!password.toLowerCase().equals(confirmPassword.toLowerCase()))
            errorMsgId = R.string.common_confirmpwd_fail;
        else
            return true;

        DialogUtils.showMessageDialog(activityContext, null, getString(errorMsgId));
        return false;
    }

    private void goNextStep(){
       if(validateInput()){
           Intent intent = new Intent();
           intent.putExtra("userCountryCode", countryCode);
           intent.putExtra("userBirthday", birthday);
           intent.putExtra("userName", username);
           intent.putExtra("password", password);
           intent.setClass(this,RegisterPage3Activity.class);
           startActivity(intent);
       }
    }

    private void initViews(){
        setContentView(R.layout.activity_new_register_page2);
        usernameEdit = findViewById(R.id.edit_username);
        passwordEdit = findViewById(R.id.edit_pwd);
        confirmPasswordEdit = findViewById(R.id.edit_confirm_pwd);
        brireRiaPolicyCheck = findViewById(R.id.checkbox_brireria_policy);
        asusPolicyCheck = findViewById(R.id.checkbox_asus_policy);
        brireRiaPolicyText = findViewById(R.id.tv_brireria_policy);
        asusPolicyText = findViewById(R.id.tv_asus_policy);
        nextButton = findViewById(R.id.btn_next_step);
        nextButton.setOnClickListener(this);
        nextButton.setEnabled(false);

        brireRiaPolicyText.setText(Html.fromHtml(getString(R.string.privacy_policy_brireria)));
        brireRiaPolicyText.setClickable(true);
        brireRiaPolicyText.setMovementMethod(LinkMovementMethod.getInstance());

        asusPolicyText.setText(Html.fromHtml(getString(R.string.privacy_policy_asus)));
        asusPolicyText.setClickable(true);
        asusPolicyText.setMovementMethod(LinkMovementMethod.getInstance());

        brireRiaPolicyCheck.setOnCheckedChangeListener(this);
        asusPolicyCheck.setOnCheckedChangeListener(this);

        usernameEdit.setBackgroundResource(R.drawable.bg_edittext_normal);
        usernameEdit.addTextChangedListener(this);
        passwordEdit.setBackgroundResource(R.drawable.bg_edittext_normal);
        passwordEdit.addTextChangedListener(this);
        confirmPasswordEdit.setBackgroundResource(R.drawable.bg_edittext_normal);
        confirmPasswordEdit.addTextChangedListener(this);

        // In security mode all three fields get addFileNameFilter and the password hint changes.
        if(ConfigResources.isSecurityMode(activityContext)) {
            // GOV function
            ASUSWebstorage.addFileNameFilter(usernameEdit);
            ASUSWebstorage.addFileNameFilter(passwordEdit);
            ASUSWebstorage.addFileNameFilter(confirmPasswordEdit);
            passwordEdit.setHint(R.string.gov_password);
        }
    }
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.RegisterPageActivity".equals(intent.getAction())) {
                ((Activity) activityContext).finish();
            }
        }
    };

    @Override
    public void afterTextChanged(Editable s) {
        username = usernameEdit.getText().toString();
        password = passwordEdit.getText().toString();
        confirmPassword = confirmPasswordEdit.getText().toString();

        if(!username.isEmpty())
            usernameEdit.setBackgroundResource(R.drawable.bg_edittext_normal);
        if(!password.isEmpty())
            passwordEdit.setBackgroundResource(R.drawable.bg_edittext_normal);
        if(!confirmPassword.isEmpty())
            confirmPasswordEdit.setBackgroundResource(R.drawable.bg_edittext_normal);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        onPolicyCheckChanged(buttonView.getId());
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == nextButton.getId())
            goNextStep();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityContext = this;
        Intent intent = getIntent();
        countryCode = intent.getStringExtra("userCountryCode");
        birthday = intent.getStringExtra("userBirthday");

        initViews();
        // Registered after initViews; paired with the unregister in onDestroy.
        registerReceiver(finishReceiver, new IntentFilter("com.RegisterPageActivity"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(finishReceiver);
    }
}

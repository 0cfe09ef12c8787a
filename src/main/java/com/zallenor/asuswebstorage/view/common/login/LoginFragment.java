/*
 * Shows the login form and hands what the user types to the hosting LoginActivity. The Factory
 * puts an optional account and password into the arguments Bundle, onCreate reads them, and
 * onViewCreated binds the widgets, runs initViews to prefill and configure them, then overrides
 * the prefill with those arguments. If both user ID and password end up non-empty, login starts at
 * once. After that, the login button, the editor action on the captcha and URL fields, and the
 * other buttons each call back into the activity, which onAttach stores and onDetach clears.
 */
package com.zallenor.asuswebstorage.view.common.login;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.utility.AppPreferences;
import com.zallenor.asuswebstorage.utility.ConfigResources;
import com.zallenor.asuswebstorage.utility.Logger;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class LoginFragment extends Fragment implements View.OnClickListener, TextView.OnEditorActionListener {
    /**
     * Password from the "orgPwd" argument; null when the fragment was created without credentials.
     */
    private String orgPwd;
    private String account;
    /**
     * Set in onAttach and cleared in onDetach, so every callback checks it for null before calling
     * the activity.
     */
    private LoginActivity activity;

    public static final Factory factory = new Factory(null);
    private EditText userIdEdit;
    private ImageButton clearAccountButton;
    private EditText passwordEdit;
    private ImageButton viewPasswordButton;
    private EditText serviceUrlEdit;
    private EditText captchaEdit;
    /**
     * Starts false, matching the masked password field, and togglePasswordVisibility flips it
     * along with the transformation and icon.
     */
    private boolean passwordVisible;
    private LinearLayout googleLoginBlock;
    private LinearLayout fbLoginBlock;
    private LinearLayout orBlock;
    private AppCompatImageView backButton;
    private LinearLayout captchaBlock;
    private LinearLayout loginBlock;
    private LinearLayout ssoBlock;

    private final CompoundButton.OnCheckedChangeListener rememberUrlListener = (compoundButton, checked) ->
            onRememberUrlChanged(this, compoundButton, checked);

    /**
     * Saves the trimmed service URL under "uservice_url" when checked, and saves null when
     * unchecked. An empty field trims to "" because subSequence(0, 0) is taken when len is -1.
     */
    private static final void onRememberUrlChanged(LoginFragment this$0, CompoundButton compoundButton, boolean checked) {
        AppPreferences pref = new AppPreferences(this$0.activity, "login_input");
        String url = null;
        if (checked) {
            String url2 = this$0.serviceUrlEdit.getText().toString();
            // strips leading and trailing whitespace
            int i = 0;
            int len = url2.length() - 1;
            boolean z = false;
            while (i <= len) {
                // The index reads from the front until the first non-whitespace char sets z, then
                // from the back. For "  a.b " the start stops at 2, the end moves from 5 to 4, and
                // the result is "a.b".
                boolean match = url2.charAt(!z ? i : len) <= ' ';
                if (!z) {
                    if (!match) {
                        z = true;
                    } else {
                        i++;
                    }
                } else if (match) {
                    len--;
                } else {
                    break;
                }
            }
            url = url2.subSequence(i, len + 1).toString();
        }
        pref.saveString("uservice_url", url);
    }

    private final void initViews(View view) {
        // In security mode the user ID gets a file-name filter, the password gets a different
        // hint, and the URL is capped at 1024 characters.
        if (ConfigResources.isSecurityMode(this.activity)) {
            ASUSWebstorage.addFileNameFilter(this.userIdEdit);
            this.passwordEdit.setHint(R.string.gov_password);
            this.serviceUrlEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1024)});
        }
        // Stored credentials are loaded first. onViewCreated later overwrites them with non-blank
        // Fragment arguments.
        this.userIdEdit.setText(AppPreferences.getUid(this.activity));
        this.passwordEdit.setText(AppPreferences.getUpw(this.activity));
        this.captchaEdit.setOnEditorActionListener(this);
        this.clearAccountButton.setOnClickListener(v -> clearUserId(this, v));

        this.viewPasswordButton.setOnClickListener(v -> onViewPasswordClick(this, v));
        this.serviceUrlEdit.setOnEditorActionListener(this);
        ((Button) view.findViewById(R.id.forget_password_btn)).setText(getString(R.string.forgot_password_button));

        String userviceUrl = AppPreferences.getUserviceUrl(this.activity);
        if (userviceUrl != null && !userviceUrl.equals("")) {
            this.serviceUrlEdit.setText(userviceUrl);
        }
        // A configured static gateway wins over any saved URL. It is also written into the
        // session, so the field and the session agree.
        if (ConfigResources.getStaticServiceGateway(this.activity) != null) {
            ASUSWebstorage.getOrCreateSession().userDefineServiceGateway = ConfigResources.getStaticServiceGateway(this.activity);
            this.serviceUrlEdit.setText(ASUSWebstorage.getOrCreateSession().userDefineServiceGateway);
        }
        // Google, Facebook and the "or" divider are always hidden here, even though onViewCreated
        // attaches click listeners to the first two.
        this.googleLoginBlock.setVisibility(View.GONE);
        this.fbLoginBlock.setVisibility(View.GONE);
        this.orBlock.setVisibility(View.GONE);

        if (ConfigResources.isSsoLoginButtonUsed(this.activity)) {
            this.ssoBlock.setVisibility(View.VISIBLE);
        } else {
            this.ssoBlock.setVisibility(View.GONE);
        }
        // The plain login form is shown unless OpenID is used and the original login is not. Only
        // in that case is the form hidden and the OpenID block shown.
        if (!ConfigResources.isOpenIdUsed(this.activity) || ConfigResources.isOriginLoginUsed(this.activity)) {
            showLoginBlock();
        } else {
            this.loginBlock.setVisibility(View.GONE);
            ((RelativeLayout) view.findViewById(R.id.openid_block)).setVisibility(View.VISIBLE);
        }
    }

    private static final void clearUserId(LoginFragment this$0, View view) {
        this$0.userIdEdit.setText("");
    }

    private static final void onViewPasswordClick(LoginFragment this$0, View view) {
        this$0.togglePasswordVisibility();
    }

    public LoginFragment() {
        super(R.layout.fragment_login);
    }

    public static final LoginFragment newInstance() {
        return factory.create();
    }

    public static final LoginFragment newInstanceWithCredentials(String userID, String orgPwd) {
        return factory.createWithCredentials(userID, orgPwd);
    }

    /**
     * Shows the credential form with its registration block, and hides the message and the
     * captcha. The message and registration lookups are skipped when getView() returns null, while
     * loginBlock and captchaBlock must already be bound.
     */
    private final void showLoginBlock() {
        this.loginBlock.setVisibility(View.VISIBLE);
        View view = getView();
        TextView msg = view == null ? null : (TextView) view.findViewById(R.id.login_msg);
        if (msg != null) {
            msg.setVisibility(View.GONE);
        }
        View view2 = getView();
        LinearLayout regBlock = view2 == null ? null : (LinearLayout) view2.findViewById(R.id.reg_block);
        if (regBlock != null) {
            regBlock.setVisibility(View.VISIBLE);
        }
        this.captchaBlock.setVisibility(View.GONE);
        LoginActivity activity = this.activity;
        if (activity != null) {
            Window window = activity.getWindow();
            if (window != null) {
                // Soft-input mode 3 is applied to the activity window only when both the activity
                // and its window exist.
                window.setSoftInputMode(3);
            }
        }
    }

    private final void togglePasswordVisibility() {
        if (this.passwordVisible) {
            this.passwordVisible = false;
            this.passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            this.viewPasswordButton.setImageResource(R.drawable.icon_login_password_preview);
        } else {
            this.passwordVisible = true;
            this.passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            this.viewPasswordButton.setImageResource(R.drawable.icon_login_password_unpreview);
        }
        // Moves the cursor to the end of the text after the transformation changes, so the user
        // keeps typing after the last character.
        this.passwordEdit.setSelection(this.passwordEdit.getText().length());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.activity = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.info(true, "LoginActivity", "onPause: Cloud Info Saved to AWSPrefs", null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Kotlin intrinsic check: a null view throws here before any binding happens.
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // Every widget field must be bound before initViews runs, because initViews and
        // showLoginBlock use them without null checks.
        this.userIdEdit = view.findViewById(R.id.username_edit);
        this.clearAccountButton = view.findViewById(R.id.ivBtn_clear_account);
        this.passwordEdit = view.findViewById(R.id.password_edit);
        this.viewPasswordButton = view.findViewById(R.id.ivBtn_view_password);
        this.serviceUrlEdit = view.findViewById(R.id.service_url_edit);
        this.googleLoginBlock = view.findViewById(R.id.imgBtn_login_google);
        this.googleLoginBlock.setOnClickListener(this);
        this.fbLoginBlock = view.findViewById(R.id.imgBtn_login_fb);
        this.fbLoginBlock.setOnClickListener(this);
        this.orBlock = view.findViewById(R.id.linOr);
        this.backButton = view.findViewById(R.id.ivBack);
        this.backButton.setOnClickListener(this);
        this.captchaBlock = view.findViewById(R.id.captcha_block);
        this.captchaEdit = view.findViewById(R.id.captcha_edit);
        this.loginBlock = view.findViewById(R.id.login_block);
        this.ssoBlock = view.findViewById(R.id.sso_block);
        ((Button) view.findViewById(R.id.login_rulesave_btn)).setOnClickListener(this);
        ((Button) view.findViewById(R.id.forget_password_btn)).setOnClickListener(this);
        view.findViewById(R.id.registered_btn).setOnClickListener(this);
        ((Button) view.findViewById(R.id.login_sso_rulesave_btn)).setOnClickListener(this);
        ((Button) view.findViewById(R.id.login_openid_rulesave_btn)).setOnClickListener(this);
        initViews(view);
        // Non-blank arguments override the stored credentials loaded by initViews. A blank or
        // missing value leaves the stored one in place.
        if (account != null && !StringsKt.isBlank(account)) {
            this.userIdEdit.setText(account);
        }
        if (orgPwd != null && !StringsKt.isBlank(orgPwd)) {
            this.passwordEdit.setText(orgPwd);
        }

        // Auto-login: if both fields are non-empty after prefilling, the activity validates and
        // logs in immediately with the current service URL text.
        if ((!(this.userIdEdit.getText() == null) && this.userIdEdit.getText().length() != 0) && (!(this.passwordEdit.getText() == null) && this.passwordEdit.getText().length() != 0) && this.activity != null) {
            this.activity.validateAndLogin(
                    this.userIdEdit.getText().toString(),
                    this.passwordEdit.getText().toString(),
                    this.serviceUrlEdit.getText().toString()
            );
        }

        // Hidden after prefilling and before the watcher is attached. The clear button stays
        // hidden even when a user ID was prefilled, until the text is next edited.
        this.clearAccountButton.setVisibility(View.GONE);
        this.userIdEdit.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                // Shows the clear button only while the user ID field has at least one character.
                if (userIdEdit.getText().toString().length() > 0) {
                    clearAccountButton.setVisibility(View.VISIBLE);
                } else {
                    clearAccountButton.setVisibility(View.GONE);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The view id is boxed so that a null view falls through every branch and ends at the
        // return before the back case.
        Integer valueOf = null;
        if (v != null)
            valueOf = v.getId();
        if (valueOf != null && valueOf.intValue() == R.id.login_rulesave_btn) {
            // The login button saves the trimmed URL but passes the untrimmed field text to
            // validateAndLogin.
            AppPreferences pref = new AppPreferences(this.activity, "login_input");
            String serverUrl = this.serviceUrlEdit.getText().toString();
            // strips leading and trailing whitespace
            int i = 0;
            int len = serverUrl.length() - 1;
            boolean z = false;
            // Stays "" when the text is empty or all whitespace, because the loop then ends
            // without reaching the branch that takes the substring.
            String url = "";
            while (i <= len) {
                // Same two-ended scan as in onRememberUrlChanged. Here the substring is taken only
                // when both ends land on non-whitespace, so "  x " gives "x".
                boolean match = serverUrl.charAt(!z ? i : len) <= ' ';
                if (!z) {
                    if (match) {
                        i++;
                    } else {
                        z = true;
                    }
                } else if (match) {
                    len--;
                } else {
                    url = serverUrl.subSequence(i, len + 1).toString();
                    break;
                }
            }
            pref.saveString("uservice_url", url);
            if (this.activity != null) {
                this.activity.validateAndLogin(
                        this.userIdEdit.getText().toString(),
                        this.passwordEdit.getText().toString(),
                        this.serviceUrlEdit.getText().toString()
                );
            }
        } else if (valueOf != null && valueOf.intValue() == R.id.forget_password_btn) {
            if (this.activity != null) {
                this.activity.openForgetPassword();
            }
        } else if (valueOf != null && valueOf.intValue() == R.id.registered_btn) {
            if (this.activity != null) {
                this.activity.openRegister();
            }
        } else if (valueOf != null && valueOf.intValue() == R.id.login_sso_rulesave_btn) {
            // The SSO button opens help, while the OpenID button opens SSO in the browser.
            if (this.activity != null) {
                this.activity.showHelp();
            }
        } else if (valueOf != null && valueOf.intValue() == R.id.login_openid_rulesave_btn) {
            if (this.activity != null) {
                this.activity.openSsoInBrowser();
            }
        } else {
            if ((valueOf != null && valueOf.intValue() == R.id.imgBtn_login_google) || (valueOf != null && valueOf.intValue() == R.id.imgBtn_login_fb)) {
                // The Google block sends the channel "Google". The Facebook block, the only other
                // id that reaches here, sends "FB".
                String chanel = ((valueOf != null && valueOf.intValue() == R.id.imgBtn_login_google)) ? "Google" : "FB";
                if (this.activity != null) {
                    this.activity.loginWithSocial(chanel);
                    return;
                }
                return;
            }
            // Any id not handled above, including the back arrow, ends here; only ivBack goes on
            // to the activity's back handling.
            if (valueOf == null || valueOf.intValue() != R.id.ivBack) {
                return;
            }
            if (this.activity != null) {
                this.activity.onBackPressed();
                return;
            }
            return;
        }
    }

    @Override
    public boolean onEditorAction(@Nullable TextView v, int actionId, @Nullable KeyEvent event) {
        // Only action id 2 triggers login, using the same three field values as the login button.
        // This listener is attached to the captcha and service URL fields.
        if (actionId == 2) {
            if (this.activity != null) {
                this.activity.validateAndLogin(
                        this.userIdEdit.getText().toString(),
                        this.passwordEdit.getText().toString(),
                        this.serviceUrlEdit.getText().toString()
                );
            }
        }
        // Returns true for every action id, so the fragment consumes all editor actions from both
        // fields, including ones it ignores.
        return true;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        super.onAttach(context);
        // The host must be a LoginActivity. Any other context throws, so the fragment cannot run
        // detached from its activity callbacks.
        if (context instanceof LoginActivity) {
            this.activity = (LoginActivity) context;
        } else {
            throw new RuntimeException(context + " must implement LoginActivity");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the keys written by Factory.createWithCredentials. With create() the Bundle is
        // empty, so account and orgPwd stay null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.account = bundle.getString("account");
            this.orgPwd = bundle.getString("orgPwd");
        }
    }

    /**
     * Builds fragments with their arguments already set, so onCreate can read them after
     * re-creation. The marker constructor only delegates to the private one.
     */
    public static final class Factory {
        private Factory() {
        }

        public Factory(DefaultConstructorMarker marker) {
            this();
        }

        public LoginFragment create() {
            LoginFragment fragment = new LoginFragment();
            // An empty Bundle still marks the fragment as having arguments. onCreate then finds no
            // account or password.
            fragment.setArguments(new Bundle());
            return fragment;
        }

        public LoginFragment createWithCredentials(String userID, String orgPwd) {
            // Both values must be non-null, or the Kotlin intrinsic throws before any fragment is
            // built. Blank strings pass here but are ignored in onViewCreated.
            Intrinsics.checkNotNullParameter(userID, "userID");
            Intrinsics.checkNotNullParameter(orgPwd, "orgPwd");
            LoginFragment fragment = new LoginFragment();
            Bundle bundle = new Bundle();
            bundle.putString("account", userID);
            bundle.putString("orgPwd", orgPwd);
            fragment.setArguments(bundle);
            return fragment;
        }
    }

}

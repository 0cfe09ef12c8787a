/*
 * Second registration page: collects an account id, a password and its confirmation, and requires
 * two policy check boxes to be ticked before its next button is enabled. onAttach stores the host
 * RegisterActivity, and onViewCreated wires the views through initViews. Both check boxes share
 * one listener that records their states and toggles the next button. A tap on the next button
 * runs validateInput, which marks bad fields and shows a dialog on failure; on success the id and
 * password go to the activity through setCountryName and setBirthday before showFinalStep moves
 * on.
 */
package com.zallenor.asuswebstorage.view.common.register;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.utility.ConfigResources;
import com.zallenor.asuswebstorage.view.component.DialogUtils;

public final class RegisterAccountFragment extends Fragment implements View.OnClickListener {
   /**
    * Single shared Factory instance; Factory's constructor is private, so this is the way to build
    * the fragment with an arguments bundle.
    */
   public static final RegisterAccountFragment.Factory factory = new RegisterAccountFragment.Factory();
   private RegisterActivity activity;
   private AppCompatImageView backButton;
   private EditText userIdEdit;
   private EditText passwordEdit;
   private EditText confirmPasswordEdit;
   private CheckBox cloudPolicyCheckBox;
   private CheckBox asusPolicyCheckBox;
   private TextView cloudPolicyText;
   private TextView asusPolicyText;
   private Button nextButton;
   /**
    * Mirror the two policy check boxes and are changed only by updateNextButton; both start false,
    * matching the disabled next button.
    */
   private boolean cloudPolicyChecked;
   private boolean asusPolicyChecked;
   /**
    * Hold the values last read by validateInput; onClick forwards userId and password after a
    * successful check.
    */
   private String userId = "";
   private String password = "";
   private String confirmPassword = "";
   /**
    * One listener serves both check boxes; updateNextButton tells them apart by view id.
    */
   private final CompoundButton.OnCheckedChangeListener policyCheckListener = (button, isChecked) -> updateNextButton(this, button, isChecked);

   public RegisterAccountFragment() {
      super(R.layout.fragment_register_page2);
   }

   /**
    * Returns true only if every check passes, in this order: required fields, email format,
    * password length, then password match. Each failure shows one dialog and returns at once.
    */
   private final boolean validateInput() {
      this.userId = this.userIdEdit.getText().toString();
      this.password = this.passwordEdit.getText().toString();
      this.confirmPassword = this.confirmPasswordEdit.getText().toString();
      // Backgrounds are reset first so error marks from an earlier attempt are cleared before the
      // fields are checked again.
      this.userIdEdit.setBackgroundResource(R.drawable.btn_login_openid);
      this.passwordEdit.setBackgroundResource(R.drawable.btn_login_openid);
      this.confirmPasswordEdit.setBackgroundResource(R.drawable.btn_login_openid);

      // The policy check boxes are only consulted when the confirmation field is blank
      boolean missingInput = kotlin.text.StringsKt.isBlank(this.userId) || kotlin.text.StringsKt.isBlank(this.password)
              || (kotlin.text.StringsKt.isBlank(this.confirmPassword)
                  && (!this.cloudPolicyCheckBox.isChecked() || !this.asusPolicyCheckBox.isChecked()));

      // Every blank field is marked, not only the first, so all of them show at once under the
      // single dialog.
      if (missingInput) {
         if (kotlin.text.StringsKt.isBlank(this.userId)) {
            this.userIdEdit.setBackgroundResource(R.drawable.bg_edittext_error);
         }

         if (kotlin.text.StringsKt.isBlank(this.password)) {
            this.passwordEdit.setBackgroundResource(R.drawable.bg_edittext_error);
         }

         if (kotlin.text.StringsKt.isBlank(this.confirmPassword)) {
            this.confirmPasswordEdit.setBackgroundResource(R.drawable.bg_edittext_error);
         }

         DialogUtils.showMessageDialog(this.activity, null, this.getString(R.string.fill_required_field));
         return false;
      }

      if (!this.activity.isValidEmail(this.userId)) {
         DialogUtils.showMessageDialog(this.getContext(), null, this.getString(R.string.common_register_email_fail));
         return false;
      }

      // Length must be 8 to 25 characters inclusive, so 7 characters fail and 8 pass. For example,
      // a valid email with password "abc", a blank confirmation and both boxes checked gets past
      // the blank check above but fails here.
      if (this.password.length() <= 25 && this.password.length() >= 8) {
         // A mismatch marks both password fields before showing the confirm-password dialog.
         if (!this.password.equals(this.confirmPassword)) {
            this.passwordEdit.setBackgroundResource(R.drawable.bg_edittext_error);
            this.confirmPasswordEdit.setBackgroundResource(R.drawable.bg_edittext_error);
            DialogUtils.showMessageDialog(this.activity, null, this.getString(R.string.common_confirmpwd_fail));
            return false;
         }
         return true;
      }

      this.passwordEdit.setBackgroundResource(R.drawable.bg_edittext_error);
      this.confirmPasswordEdit.setBackgroundResource(R.drawable.bg_edittext_error);
      DialogUtils.showMessageDialog(this.activity, null, this.getString(R.string.common_register_pwd_fail));
      return false;
   }

   private final void initViews(View view) {
      this.backButton = (AppCompatImageView) view.findViewById(R.id.ivBack);
      this.backButton.setOnClickListener(this);

      this.userIdEdit = (EditText) view.findViewById(R.id.edit_username);
      this.userIdEdit.setBackgroundResource(R.drawable.btn_login_openid);

      this.passwordEdit = (EditText) view.findViewById(R.id.edit_pwd);
      this.passwordEdit.setBackgroundResource(R.drawable.btn_login_openid);

      this.confirmPasswordEdit = (EditText) view.findViewById(R.id.edit_confirm_pwd);
      this.confirmPasswordEdit.setBackgroundResource(R.drawable.btn_login_openid);

      this.cloudPolicyText = (TextView) view.findViewById(R.id.tv_brireria_policy);
      // Html.fromHtml together with LinkMovementMethod makes the links in the policy strings
      // tappable.
      this.cloudPolicyText.setText(Html.fromHtml(this.getString(R.string.privacy_policy_brireria)));
      this.cloudPolicyText.setClickable(true);
      this.cloudPolicyText.setMovementMethod(LinkMovementMethod.getInstance());

      this.asusPolicyText = (TextView) view.findViewById(R.id.tv_asus_policy);
      this.asusPolicyText.setText(Html.fromHtml(this.getString(R.string.privacy_policy_asus)));
      this.asusPolicyText.setClickable(true);
      this.asusPolicyText.setMovementMethod(LinkMovementMethod.getInstance());

      this.cloudPolicyCheckBox = (CheckBox) view.findViewById(R.id.checkbox_brireria_policy);
      this.cloudPolicyCheckBox.setOnCheckedChangeListener(this.policyCheckListener);

      this.asusPolicyCheckBox = (CheckBox) view.findViewById(R.id.checkbox_asus_policy);
      this.asusPolicyCheckBox.setOnCheckedChangeListener(this.policyCheckListener);

      this.nextButton = (Button) view.findViewById(R.id.btn_next_step);
      this.nextButton.setOnClickListener(this);
      // Starts disabled; only updateNextButton enables it, once both policy flags are true.
      this.nextButton.setEnabled(false);

      // In security mode each of the three fields gets the file name filter from ASUSWebstorage,
      // and the password hint changes.
      if (ConfigResources.isSecurityMode(this.getContext())) {
         ASUSWebstorage.addFileNameFilter(this.userIdEdit);
         ASUSWebstorage.addFileNameFilter(this.passwordEdit);
         ASUSWebstorage.addFileNameFilter(this.confirmPasswordEdit);
         this.passwordEdit.setHint(R.string.gov_password);
      }
   }

   /**
    * Records the toggled box's state by its id; ids other than the two policy boxes change no
    * flag. It then enables the button with the main background only when both flags are true, and
    * otherwise disables it with the gray background.
    */
   private static final void updateNextButton(RegisterAccountFragment fragment, CompoundButton button, boolean isChecked) {
      int id = button.getId();
      if (id != R.id.checkbox_asus_policy) {
         if (id == R.id.checkbox_brireria_policy) {
            fragment.cloudPolicyChecked = isChecked;
         }
      } else {
         fragment.asusPolicyChecked = isChecked;
      }

      int background;
      if (fragment.cloudPolicyChecked && fragment.asusPolicyChecked) {
         fragment.nextButton.setEnabled(true);
         background = R.drawable.mode_bg_main;
      } else {
         fragment.nextButton.setEnabled(false);
         background = R.drawable.mode_bg_gray;
      }

      fragment.nextButton.setBackground(ContextCompat.getDrawable(fragment.activity, background));
   }

   @Override
   public void onAttach(Context context) {
      super.onAttach(context);
      // Fails fast when the host is any other type, because every handler here calls
      // RegisterActivity methods through activity.
      if (!(context instanceof RegisterActivity)) {
         throw new RuntimeException(context + " must implement RegisterActivity");
      }
      this.activity = (RegisterActivity) context;
   }

   @Override
   public void onClick(View view) {
      // A null view gives a null id, which matches neither branch, so the click is ignored.
      Integer id = view != null ? view.getId() : null;

      if (id == null || id != R.id.ivBack) {
         // validateInput runs only for the next button, and its result gates the hand-off; userId
         // and password are the values it has just read.
         if (id != null && id == R.id.btn_next_step && this.validateInput()) {
            this.activity.setCountryName(this.userId);
            this.activity.setBirthday(this.password);
            this.activity.showFinalStep();
         }
      } else {
         this.activity.onBackPressed();
      }
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.getArguments();
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      this.initViews(view);
   }

   public static final class Factory {
      private Factory() {
      }

      /**
       * Each call builds a new fragment with an empty arguments bundle.
       */
      public final RegisterAccountFragment create() {
         RegisterAccountFragment fragment = new RegisterAccountFragment();
         fragment.setArguments(new Bundle());
         return fragment;
      }
   }
}

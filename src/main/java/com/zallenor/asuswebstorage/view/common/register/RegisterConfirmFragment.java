/*
 * Final registration page: shows the id the activity holds under getCountryName and offers two EDM
 * opt-in check boxes. onAttach must run first to store the host RegisterActivity, because
 * initViews, called from onViewCreated, reads from it. The register button gathers the activity's
 * stored values together with the two check box states and passes them all to registerAccount. The
 * back icon calls onBackPressed.
 */
package com.zallenor.asuswebstorage.view.common.register;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import com.asus.userprivatestorage.R;

public final class RegisterConfirmFragment extends Fragment {
   public static final RegisterConfirmFragment.Factory factory = new RegisterConfirmFragment.Factory();
   private RegisterActivity activity;
   private AppCompatImageView backButton;
   private TextView userIdText;
   private CheckBox cloudEdmCheckBox;
   private CheckBox asusEdmCheckBox;
   private Button registerButton;

   public RegisterConfirmFragment() {
      super(R.layout.fragment_register_page3);
   }

   private final void initViews(View view) {
      this.userIdText = (TextView) view.findViewById(R.id.tv_userid);
      this.cloudEdmCheckBox = (CheckBox) view.findViewById(R.id.cb_brireria_edm);
      this.asusEdmCheckBox = (CheckBox) view.findViewById(R.id.cb_asus_edm);
      this.registerButton = (Button) view.findViewById(R.id.btn_register);
      this.backButton = (AppCompatImageView) view.findViewById(R.id.ivBack);

      this.backButton.setOnClickListener(clicked -> onBackClick(this, clicked));
      // Displays the value that RegisterAccountFragment stored through setCountryName.
      this.userIdText.setText(this.activity.getCountryName());
      this.registerButton.setOnClickListener(clicked -> onRegisterClick(this, clicked));
   }

   private static final void onBackClick(RegisterConfirmFragment fragment, View view) {
      fragment.activity.onBackPressed();
   }

   /**
    * Reads the activity's values at tap time rather than at view creation, so it sends whatever
    * the activity holds at that moment. The check box states are the last two arguments, cloud box
    * first.
    */
   private static final void onRegisterClick(RegisterConfirmFragment fragment, View view) {
      RegisterActivity activity = fragment.activity;
      String countryName = fragment.activity.getCountryName();
      String birthday = fragment.activity.getBirthday();
      String countryCode = fragment.activity.getCountryCode2();
      String dateString = fragment.activity.getDateString();
      boolean agreeCloudEdm = fragment.cloudEdmCheckBox.isChecked();
      activity.registerAccount(countryName, birthday, countryCode, dateString, agreeCloudEdm, fragment.asusEdmCheckBox.isChecked());
   }

   @Override
   public void onAttach(Context context) {
      super.onAttach(context);
      // Fails fast when the host is not a RegisterActivity, because initViews and both click
      // handlers call its methods.
      if (!(context instanceof RegisterActivity)) {
         throw new RuntimeException(context + " must implement RegisterActivity");
      }
      this.activity = (RegisterActivity) context;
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
       * Each call returns a new fragment carrying an empty arguments bundle.
       */
      public final RegisterConfirmFragment create() {
         RegisterConfirmFragment fragment = new RegisterConfirmFragment();
         fragment.setArguments(new Bundle());
         return fragment;
      }
   }
}

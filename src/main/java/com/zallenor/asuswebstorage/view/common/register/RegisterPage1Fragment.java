/*
 * Runs the first page of a registration flow, where the user picks a country and a birthday and
 * then moves on, or instead starts a Google or Facebook sign-in, or goes back. The fragment needs
 * its host to be a RegisterActivity, which it captures in onAttach, and each recognised click is
 * passed on to that activity. onViewCreated binds the views and then asks the activity for the
 * country list. It hands over a callback that writes the returned name into the country button and
 * enables Next. Picker results come back through one-argument callbacks that write a string into
 * the country or birthday button.
 */
package com.zallenor.asuswebstorage.view.common.register;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import com.asus.userprivatestorage.R;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import java.util.Calendar;

/**
 * Registers itself as the click listener on every view it binds, so onClick has to tell the views
 * apart by id.
 */
public final class RegisterPage1Fragment
extends Fragment
implements View.OnClickListener {
    /**
     * Static entry point for newInstance, which is the way to build this fragment with an
     * arguments bundle.
     */
    public static final Companion factory = new Companion(null);
    /**
     * Stays null until onAttach runs. onViewCreated and most click branches use it directly, while
     * the Google, Facebook and back branches check it for null first.
     */
    private RegisterActivity activity;
    private LinearLayout countryLayout;
    private LinearLayout birthdayLayout;
    private Button countryButton;
    private Button birthdayButton;
    private Button nextButton;
    private LinearLayout googleLoginLayout;
    private LinearLayout facebookLoginLayout;
    private AppCompatImageView backImage;

    public RegisterPage1Fragment() {
        // Passing the layout here lets the Fragment base class inflate it, so onViewCreated
        // receives the inflated view.
        super(R.layout.fragment_register_page1);
    }

    /**
     * Must run after onAttach, because it calls activity.formatBirthday. Every lookup expects the
     * id to exist in fragment_register_page1.
     */
    private final void bindViews(View view) {
        this.countryLayout = (LinearLayout) view.findViewById(R.id.linCountry);
        this.countryLayout.setOnClickListener(this);
        this.birthdayLayout = (LinearLayout) view.findViewById(R.id.linBirthday);
        this.birthdayLayout.setOnClickListener(this);
        this.countryButton = (Button) view.findViewById(R.id.btn_country_selector);
        this.countryButton.setOnClickListener(this);
        this.birthdayButton = (Button) view.findViewById(R.id.btn_birthday_selector);
        this.birthdayButton.setOnClickListener(this);
        // The birthday selector starts out showing today's date
        Calendar calendar = Calendar.getInstance();
        // Calendar field 1 is YEAR, field 2 is the zero-based MONTH and field 5 is DAY_OF_MONTH.
        // January reads as 0, so the +1 passes it to formatBirthday as 1.
        int n = calendar.get(1);
        this.birthdayButton.setText(this.activity.formatBirthday(n, calendar.get(2) + 1, calendar.get(5)));
        this.nextButton = (Button) view.findViewById(R.id.btn_next_step);
        this.nextButton.setOnClickListener(this);
        // Next stays disabled until the country callback created in onViewCreated fires; the
        // picker callbacks in onClick never enable it.
        this.nextButton.setEnabled(false);
        this.googleLoginLayout = (LinearLayout) view.findViewById(R.id.imgBtn_login_google);
        this.googleLoginLayout.setOnClickListener(this);
        this.facebookLoginLayout = (LinearLayout) view.findViewById(R.id.imgBtn_login_fb);
        this.facebookLoginLayout.setOnClickListener(this);
        this.backImage = (AppCompatImageView) view.findViewById(R.id.ivBack);
        this.backImage.setOnClickListener(this);
    }

    /**
     * These static accessors let the local callback classes reach the private button fields of the
     * enclosing fragment.
     */
    public static final Button getBirthdayButton(RegisterPage1Fragment fragment) {
        return fragment.birthdayButton;
    }

    public static final Button getCountryButton(RegisterPage1Fragment fragment) {
        return fragment.countryButton;
    }

    public static final Button getNextButton(RegisterPage1Fragment fragment) {
        return fragment.nextButton;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Views are bound before the country list is requested, so countryButton and nextButton
        // already exist when the callback writes to them.
        this.bindViews(view);
        RegisterActivity registerActivity = this.activity;
        // Kotlin-style one-argument callback. invoke casts its argument to String and returns
        // Unit.
        final class CountryChangedCallback extends Lambda implements Function1 {
            CountryChangedCallback() {
                super(1);
            }

            public final void setCountryAndEnableNext(String string) {
                RegisterPage1Fragment.getCountryButton(RegisterPage1Fragment.this).setText(string);
                RegisterPage1Fragment.getNextButton(RegisterPage1Fragment.this).setEnabled(true);
            }

            @Override
            public Object invoke(Object object) {
                this.setCountryAndEnableNext((String) object);
                return kotlin.Unit.INSTANCE;
            }
        }
        // Whether the callback runs at once or later depends on RegisterActivity.getCountryList.
        registerActivity.getCountryList(new CountryChangedCallback());
    }

    @Override
    public void onClick(View object) {
        RegisterActivity registerActivity;
        // A null view gives a null id, and the method returns without doing anything. Ids are then
        // tested in order, and the first match returns.
        Integer n = object != null ? Integer.valueOf(object.getId()) : null;
        if (n == null) return;
        // The country row and the country button both open the same picker with equivalent
        // callbacks. Each callback only sets the button text.
        if (n.intValue() == R.id.linCountry) {
            registerActivity = this.activity;
            final class CountryRowCallback extends Lambda implements Function1 {
                CountryRowCallback() {
                    super(1);
                }

                public final void setCountryButtonText(String string) {
                    RegisterPage1Fragment.getCountryButton(RegisterPage1Fragment.this).setText(string);
                }

                @Override
                public Object invoke(Object object) {
                    this.setCountryButtonText((String) object);
                    return kotlin.Unit.INSTANCE;
                }
            }
            registerActivity.showCountryPicker(new CountryRowCallback());
            return;
        }
        if (n.intValue() == R.id.btn_country_selector) {
            registerActivity = this.activity;
            final class CountryButtonCallback extends Lambda implements Function1 {
                CountryButtonCallback() {
                    super(1);
                }

                public final void setCountryButtonText(String string) {
                    RegisterPage1Fragment.getCountryButton(RegisterPage1Fragment.this).setText(string);
                }

                @Override
                public Object invoke(Object object) {
                    this.setCountryButtonText((String) object);
                    return kotlin.Unit.INSTANCE;
                }
            }
            registerActivity.showCountryPicker(new CountryButtonCallback());
            return;
        }
        // The birthday row and the birthday button both open the date picker. The string they get
        // back replaces the text on the birthday button.
        if (n.intValue() == R.id.linBirthday) {
            registerActivity = this.activity;
            final class BirthdayRowCallback extends Lambda implements Function1 {
                BirthdayRowCallback() {
                    super(1);
                }

                public final void setBirthdayText(String string) {
                    RegisterPage1Fragment.getBirthdayButton(RegisterPage1Fragment.this).setText(string);
                }

                @Override
                public Object invoke(Object object) {
                    this.setBirthdayText((String) object);
                    return kotlin.Unit.INSTANCE;
                }
            }
            registerActivity.showDatePicker(new BirthdayRowCallback());
            return;
        }
        if (n.intValue() == R.id.btn_birthday_selector) {
            registerActivity = this.activity;
            final class BirthdayButtonCallback extends Lambda implements Function1 {
                BirthdayButtonCallback() {
                    super(1);
                }

                public final void setBirthdayText(String string) {
                    RegisterPage1Fragment.getBirthdayButton(RegisterPage1Fragment.this).setText(string);
                }

                @Override
                public Object invoke(Object object) {
                    this.setBirthdayText((String) object);
                    return kotlin.Unit.INSTANCE;
                }
            }
            registerActivity.showDatePicker(new BirthdayButtonCallback());
            return;
        }
        // Nothing here checks the chosen country or birthday before asking the activity for the
        // account step.
        if (n.intValue() == R.id.btn_next_step) {
            registerActivity = this.activity;
            registerActivity.showAccountStep();
            return;
        }
        // The provider is passed as a plain string: "Google" here and "FB" for Facebook.
        if (n.intValue() == R.id.imgBtn_login_google) {
            registerActivity = this.activity;
            if (registerActivity == null) return;
            registerActivity.loginWithProvider("Google");
            return;
        }
        if (n.intValue() == R.id.imgBtn_login_fb) {
            registerActivity = this.activity;
            if (registerActivity == null) return;
            registerActivity.loginWithProvider("FB");
            return;
        }
        // Any id not matched above, including ivBack failing to match, ends here without effect.
        if (n.intValue() != R.id.ivBack) return;
        registerActivity = this.activity;
        if (registerActivity == null) return;
        registerActivity.onBackPressed();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast when the host is not a RegisterActivity. The message is the context's
        // toString followed by " must implement RegisterActivity".
        if (!(context instanceof RegisterActivity)) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(context);
            stringBuilder.append(" must implement RegisterActivity");
            throw new RuntimeException(stringBuilder.toString());
        }
        this.activity = (RegisterActivity)context;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.getArguments();
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Attaches an empty Bundle, so getArguments returns a bundle rather than null for
         * fragments built here.
         */
        public final RegisterPage1Fragment newInstance() {
            RegisterPage1Fragment fragment = new RegisterPage1Fragment();
            fragment.setArguments(new Bundle());
            return fragment;
        }

        /**
         * Takes a marker argument and only delegates to the private constructor; the static
         * factory field is created through this.
         */
        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }

}

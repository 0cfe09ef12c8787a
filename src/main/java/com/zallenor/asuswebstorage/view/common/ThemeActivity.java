/*
 * Screen for choosing the app's night-mode setting. Each of the three rows applies an
 * AppCompatDelegate night mode at once, stores its code 0, 1 or 2 under "theme_mode" in the "aws"
 * preferences, and redraws the radio buttons. On start, the radios are set from
 * AppPreferences.getThemeMode.
 */
package com.zallenor.asuswebstorage.view.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.databinding.ActivityThemeBinding;
import com.zallenor.asuswebstorage.utility.AppPreferences;

public final class ThemeActivity extends AppCompatActivity implements View.OnClickListener {
    private ActivityThemeBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ASUSWebstorage.setTransparentStatusBar(this);

        binding = ActivityThemeBinding.inflate(LayoutInflater.from(this));
        setContentView(binding.getRoot());

        setupViews();
    }

    @Override
    public void onClick(View view) {
        // The default row maps to follow-system and 0, the light row to MODE_NIGHT_NO and 1, and
        // the dark row to MODE_NIGHT_YES and 2; any other view id does nothing.
        switch (view.getId()) {
            case R.id.linDefault:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                (new AppPreferences(this, "aws")).saveInt("theme_mode", 0);
                updateThemeChecks(0);
                break;

            case R.id.linLight:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                (new AppPreferences(this, "aws")).saveInt("theme_mode", 1);
                updateThemeChecks(1);
                break;

            case R.id.linDark:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                (new AppPreferences(this, "aws")).saveInt("theme_mode", 2);
                updateThemeChecks(2);
                break;
        }
    }

    /**
     * Installs the toolbar as the action bar with up navigation that goes back, and registers this
     * activity as the click listener for the three rows before showing the saved mode.
     */
    private final void setupViews() {
        setSupportActionBar(binding.toolbar.toolbar);

        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setDisplayShowHomeEnabled(true);
            supportActionBar.setHomeAsUpIndicator(R.drawable.ic_icon_app_arrow_right);
            supportActionBar.setHomeButtonEnabled(true);
            supportActionBar.setTitle(getString(R.string.setting_darkmode));
        }

        binding.toolbar.toolbar.setNavigationOnClickListener(view -> navigateBack(this, view));
        binding.defaultLayout.setOnClickListener(this);
        binding.lightLayout.setOnClickListener(this);
        binding.darkLayout.setOnClickListener(this);

        updateThemeChecks(AppPreferences.getThemeMode(this));
    }

    /**
     * Static helper called by the toolbar's navigation lambda; it delegates to onBackPressed on
     * the given activity and ignores the view.
     */
    private static final void navigateBack(ThemeActivity this$0, View it) {
        this$0.onBackPressed();
    }

    /**
     * Leaves exactly one radio checked for 0, 1 or 2; any other value leaves all three as they
     * were.
     */
    private final void updateThemeChecks(int themeMode) {
        switch (themeMode) {
            case 0:
                binding.defaultRadio.setChecked(true);
                binding.lightRadio.setChecked(false);
                binding.darkRadio.setChecked(false);
                break;
            case 1:
                binding.defaultRadio.setChecked(false);
                binding.lightRadio.setChecked(true);
                binding.darkRadio.setChecked(false);
                break;
            case 2:
                binding.defaultRadio.setChecked(false);
                binding.lightRadio.setChecked(false);
                binding.darkRadio.setChecked(true);
                break;
        }
    }
}

/*
 * Exercises the settings screens through clicks on real views. Each test signs in and reaches
 * SettingActivity through the drawer. It then checks the PIN lock, cache clearing, the Wi-Fi-only
 * switch, the version and licence, the night mode across a simulated restart, and the account and
 * storage pages against the service's account data. The helper steps at the end each idle the main
 * looper, so posted work runs before the next assertion. returnTo hands each finished PIN screen's
 * result to its caller through the Robolectric shadow, because the tests need that result
 * delivered before they check the lock switch.
 */
package com.zallenor.asuswebstorage.view.common;

import static com.zallenor.asuswebstorage.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.test.platform.app.InstrumentationRegistry;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.AppTest;
import com.zallenor.asuswebstorage.utility.AppPreferences;
import com.zallenor.asuswebstorage.utility.StorageDirs;
import com.zallenor.asuswebstorage.view.folder.BaseDrawerActivity;
import com.zallenor.asuswebstorage.view.others.ConsoleActivity;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 13 (the account page's password change), 14, 65, 66, 69 and 70: the app lock, the settings hub, the theme, the account page and the storage panel. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS talks to the local server
public class SettingsTest extends AppTest {
    /**
     * One mebibyte is 1 << 20 = 1048576 bytes, so a file of 3 * MB shows as 3.0 MB.
     */
    private static final int MB = 1 << 20;

    // ---- jobs

    @Test
    public void job14_aPinLocksTheAppOnReturnAndIsRemoved() throws Exception {
        BaseDrawerActivity main = d.signInFirstTime();
        SettingActivity settings = settings(main);
        CompoundButton lock = settings.findViewById(R.id.pin_code_switch);
        // Switching the lock on opens the PIN screen, where the same four digits are entered
        // twice. After the first entry, the hint must ask for them again.
        press(lock);
        PinCodeActivity pin = pinScreen();
        keys(pin, "1234");
        assertEquals(pin.getString(R.string.pincode_enter_again), ((TextView) pin.findViewById(R.id.pin_code_input_hint)).getText().toString());
        keys(pin, "1234");
        // The lock shows as checked only after the PIN screen's result has been handed to
        // settings.
        returnTo(settings, pin);
        assertTrue(lock.isChecked());
        settings.finish();

        // the user leaves the app and comes back: the PIN is asked, a wrong one refused
        leaveAndReturn(main);
        pin = pinScreen();
        keys(pin, "9876");
        d.answer(R.string.msg_password_not_match, R.string.Btn_confirm);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(pin.isFinishing());
        keys(pin, "1234");
        // The right PIN finishes the screen at once, before its result is handed back to main.
        assertTrue(pin.isFinishing());
        returnTo(main, pin);

        settings = settings(main);
        lock = settings.findViewById(R.id.pin_code_switch);
        assertTrue(lock.isChecked());
        // Switching the lock off also asks for the PIN. Once the lock is off, leaving and
        // returning must start no activity at all, so getNextStartedActivity is null.
        press(lock);
        pin = pinScreen();
        keys(pin, "1234");
        returnTo(settings, pin);
        assertFalse(lock.isChecked());
        leaveAndReturn(main);
        assertEquals(null, shadowOf((android.app.Application) d.app).getNextStartedActivity());
    }

    @Test
    public void job65_settingsClearTheCacheKeepWifiOnlyAndShowLicenceAndVersion() throws Exception {
        BaseDrawerActivity main = d.signInFirstTime();
        // what previews left in the app's cache
        File cached = new File(StorageDirs.getCacheDir(d.app), "preview/Holiday.jpg");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[3 * MB]);

        SettingActivity settings = settings(main);
        TextView cache = settings.findViewById(R.id.clear_cache_title);
        assertEquals(settings.getString(R.string.present_cache) + " 3.0 MB", cache.getText().toString());
        settings.findViewById(R.id.clear_cache_btn).performClick();
        until("cache cleared", () -> (settings.getString(R.string.present_cache) + " 0 MB").equals(cache.getText().toString()));
        assertFalse(cached.exists());

        CompoundButton wifiOnly = settings.findViewById(R.id.swOffline);
        // The switch's starting state is not fixed, so the test flips it and expects the opposite
        // value. It checks this now and again after Settings is reopened.
        boolean was = wifiOnly.isChecked();
        wifiOnly.performClick();
        assertEquals(!was, wifiOnly.isChecked());

        assertEquals("1.0 (1)", ((TextView) settings.findViewById(R.id.more_version_title)).getText().toString());
        find(settings.getWindow().getDecorView(), settings.getString(R.string.setting_open_source_license)).performClick();
        String licence;
        // The licence dialog must show the whole text of the app's licence.txt asset, read here as
        // UTF-8 for the comparison.
        try (InputStream in = d.app.getAssets().open("licence.txt")) {
            licence = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        until("licence shown", () -> dialogShows(licence));
        settings.finish();

        // A newly opened SettingActivity shows the flipped value, so the choice outlives the
        // finished screen.
        assertEquals(!was, ((CompoundButton) settings(main).findViewById(R.id.swOffline)).isChecked());
    }

    @Test
    public void job66_theChosenThemeIsAppliedAndKeptAfterARestart() throws Exception {
        BaseDrawerActivity main = d.signInFirstTime();
        SettingActivity settings = settings(main);
        // Each choice on the theme screen must set AppCompatDelegate's default night mode, so the
        // mode is checked right after each click.
        settings.findViewById(R.id.tvDark).performClick();
        ThemeActivity theme = d.next(ThemeActivity.class);
        theme.findViewById(R.id.linLight).performClick();
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        theme.findViewById(R.id.linDefault).performClick();
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode());
        theme.findViewById(R.id.linDark).performClick();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());

        // a new process: the night mode is unset until the app applies it, then the app starts again
        ReflectionHelpers.setStaticField(AppCompatDelegate.class, "sDefaultNightMode", AppCompatDelegate.MODE_NIGHT_UNSPECIFIED);
        ((android.app.Application) d.app).onCreate();
        d.launch();
        main = d.next(BaseDrawerActivity.class);
        assertEquals(Configuration.UI_MODE_NIGHT_YES, main.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        settings = settings(main);
        assertEquals(settings.getString(R.string.setting_darkmode_dark), ((TextView) settings.findViewById(R.id.tvCloseDark)).getText().toString());
    }

    @Test
    public void job69_theAccountPageShowsTheServicesAccountData() throws Exception {
        // A 3 MB file in the user's sync folder on the service is what the account page must
        // report as used space.
        d.server.store().addEntry(USER, d.account.mySyncFolder, "Movie.mp4", false, new byte[3 * MB]);
        BaseDrawerActivity main = d.signInFirstTime();
        settings(main).findViewById(R.id.go_account_page).performClick();
        SettingAccountActivity page = d.next(SettingAccountActivity.class);
        assertEquals(USER, ((TextView) page.findViewById(R.id.account_id)).getText().toString());
        assertEquals(page.getString(R.string.used_space) + "3.0 MB", ((TextView) page.findViewById(R.id.account_used_space)).getText().toString());
        // The expected expiry is one 365-day span after the account's creation time, formatted as
        // a yyyy-MM-dd date in UTC.
        String expire = DateTimeFormatter.ofPattern("yyyy-MM-dd").withZone(ZoneOffset.UTC)
                .format(Instant.ofEpochMilli(d.account.created).plusSeconds(365L * 24 * 3600));
        assertEquals(expire, ((TextView) page.findViewById(R.id.tvExpired)).getText().toString());
    }

    @Test
    public void job13_theAccountPageOpensThePasswordChangeOnceSignedIn() throws Exception {
        BaseDrawerActivity main = d.signInFirstTime();
        // the drawer swiped open, not its button: the service's version comes from the sign-in
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        until("service version known", () -> !AppPreferences.getServerVersion(d.app).isEmpty());
        main.findViewById(R.id.menu_setting_btn).performClick();
        d.next(SettingActivity.class).findViewById(R.id.go_account_page).performClick();
        View change = d.next(SettingAccountActivity.class).findViewById(R.id.account_pwd_change);
        assertEquals(View.VISIBLE, change.getVisibility());
        change.performClick();
        // The password change opens a browser on the service's page, and the page's uid parameter
        // must carry the signed-in user.
        Uri page = d.browsed();
        assertEquals("/navigate/pwd/change/", page.getPath());
        assertEquals(USER, page.getQueryParameter("uid"));
    }

    @Test
    public void job70_theStoragePanelShowsUsedAndFreeSpace() throws Exception {
        // With a 10 MB capacity and a 3 MB file, the panel must show 3.0 MB used, 10 - 3 = 7.0 MB
        // free, and 3 / 10 = 30.0% used.
        d.account.capacityMb = 10;
        d.server.store().addEntry(USER, d.account.mySyncFolder, "Movie.mp4", false, new byte[3 * MB]);
        BaseDrawerActivity main = d.signInFirstTime();
        settings(main).findViewById(R.id.go_account_page).performClick();
        SettingAccountActivity page = d.next(SettingAccountActivity.class);
        page.findViewById(R.id.viewSpace).performClick();
        ConsoleActivity panel = d.next(ConsoleActivity.class);
        TextView used = panel.findViewById(R.id.tvUseSpace);
        // The panel fills its values later, so the assertions wait until the used-space text is
        // present and not empty.
        until("usage shown", () -> used != null && used.getText().length() > 0);
        assertEquals("3.0 MB", used.getText().toString());
        assertEquals("7.0 MB", ((TextView) panel.findViewById(R.id.tvRemainSpace)).getText().toString());
        assertEquals("30.0%", ((TextView) panel.findViewById(R.id.useRate)).getText().toString());
    }

    // ---- steps

    /** Opens Settings from the main screen's drawer. */
    private SettingActivity settings(BaseDrawerActivity main) throws InterruptedException {
        openDrawer(main);
        main.findViewById(R.id.menu_setting_btn).performClick();
        return d.next(SettingActivity.class);
    }

    /** A finger's press on the view: pressed while it clicks. */
    private static void press(View v) {
        // The view is marked pressed around the click, as a finger would be. The main looper is
        // then idled so whatever the click posted runs.
        v.setPressed(true);
        v.performClick();
        v.setPressed(false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The PIN screen a screen asked for, created and shown. */
    private PinCodeActivity pinScreen() throws InterruptedException {
        return d.next(PinCodeActivity.class);
    }

    /** Taps the digits on the PIN screen's keypad. */
    private static void keys(PinCodeActivity pin, String digits) {
        for (char c : digits.toCharArray()) {
            // Each digit is found by its text inside the PIN screen's content view, so the keypad
            // buttons must carry the digits as their labels.
            find(pin.findViewById(android.R.id.content), String.valueOf(c)).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Android hands the finished PIN screen's result to the screen that asked for it. */
    private static void returnTo(Activity from, PinCodeActivity pin) {
        // Only a finished PIN screen has a result. Its result code and data go to from's
        // receiveResult together with the intent that started it, and the looper then runs what
        // that posts.
        assertTrue(pin.isFinishing());
        shadowOf(from).receiveResult(pin.getIntent(), shadowOf(pin).getResultCode(), shadowOf(pin).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user leaves the app (Home) from that screen and comes back to it. */
    private void leaveAndReturn(Activity screen) {
        // ActivityManager lists the process as cached while the screen is paused and stopped. It
        // lists it as foreground again before the screen restarts, starts and resumes. Code that
        // reads the process importance during these callbacks therefore sees the app leave and
        // return.
        Instrumentation i = InstrumentationRegistry.getInstrumentation();
        ActivityManager am = d.app.getSystemService(ActivityManager.class);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(d.app.getPackageName(), 0, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(am).setProcesses(Collections.singletonList(process));
        i.callActivityOnPause(screen);
        i.callActivityOnStop(screen);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        i.callActivityOnRestart(screen);
        i.callActivityOnStart(screen);
        i.callActivityOnResume(screen);
        shadowOf(Looper.getMainLooper()).idle();
    }
}

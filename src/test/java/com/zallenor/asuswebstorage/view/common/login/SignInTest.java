package com.zallenor.asuswebstorage.view.common.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AppSession;
import com.zallenor.asuswebstorage.database.AwsAccountStore;
import com.zallenor.asuswebstorage.view.common.SettingActivity;
import com.zallenor.asuswebstorage.view.common.SplashActivity;
import com.zallenor.asuswebstorage.view.folder.BaseDrawerActivity;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import localcloud.LocalCloudServer;
import localcloud.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 1, 3, 4, 5, 9 and 15: signing in and out through the app's screens, against the local cloud service. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS talks to the local server
public class SignInTest {
    private static final String USER = "alice@example.com", PWD = "Secret-1", SERVICE = "servicegateway.local";
    private final Context app = RuntimeEnvironment.getApplication();
    private LocalCloudServer server;
    private Store.Account account;

    @Before
    public void startServer() throws Exception {
        server = LocalCloudServer.start(0);
        server.configureClient();
        account = server.addAccount(USER, PWD);
        ASUSWebstorage.logoutAndClear(app); // as in a new process: no session kept in static state by an earlier test
    }

    @After
    public void stopServer() {
        server.stop();
    }

    // ---- steps a user takes, and what the screen shows

    /** Runs the main looper, with what background tasks post to it, until done holds (30 s at most). */
    private static void until(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            if (done.getAsBoolean()) return;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        throw new AssertionError("waited for " + what);
    }

    /** The next screen the app starts, which must be of that class, created and shown. */
    private <T extends Activity> T next(Class<T> expected) throws InterruptedException {
        Intent[] started = new Intent[1];
        until(expected.getSimpleName(), () -> (started[0] = shadowOf((Application) app).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        T screen = Robolectric.buildActivity(expected, started[0]).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** The launcher activity, started as the home screen starts it. */
    private Activity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    /** The view under root that shows that text, or null. */
    private static View find(View root, CharSequence text) {
        if (root instanceof TextView && text.toString().contentEquals(((TextView) root).getText())) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = find(((ViewGroup) root).getChildAt(i), text);
            if (v != null) return v;
        }
        return null;
    }

    /** True when the dialog on top shows that text. */
    private static boolean dialogShows(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && find(d.getWindow().getDecorView(), text) != null;
    }

    /** Waits for a dialog that says message, and presses its button. */
    private void answer(int message, int button) throws InterruptedException {
        until(app.getString(message), () -> dialogShows(app.getString(message)));
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(button)).performClick();
    }

    /** The code of the last mail the server sent the user. */
    private String lastCode() {
        List<Store.Mail> mails = server.outbox(USER);
        return mails.get(mails.size() - 1).code();
    }

    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    /** Types the account, password and service into the login screen, and presses Login. */
    private static void signIn(Activity login, String password) {
        type(login, R.id.username_edit, USER);
        type(login, R.id.password_edit, password);
        type(login, R.id.service_url_edit, SERVICE);
        login.findViewById(R.id.login_rulesave_btn).performClick();
    }

    /** A first sign-in from the launcher: login, consent to privacy policy and terms, main screen. */
    private BaseDrawerActivity signInFirstTime() throws InterruptedException {
        launch();
        signIn(next(LoginActivity.class), PWD);
        answer(R.string.agree_privacy_to_use, R.string.agree_with_terms);
        answer(R.string.agree_to_use, R.string.agree_with_terms);
        return next(BaseDrawerActivity.class);
    }

    private String token() {
        return AppSession.getInstance().apiConfig.getToken();
    }

    // ---- jobs

    @Test
    public void job3_signInOpensMySyncFolderAndAWrongPasswordIsRefused() throws Exception {
        server.store().addEntry(USER, account.mySyncFolder, "Holiday photos", true, null);
        launch();
        LoginActivity login = next(LoginActivity.class);
        signIn(login, "wrong-password");
        answer(R.string.dialog_login_fail_authen, R.string.app_continue);
        assertNull(AwsAccountStore.getFirstAccount(app));
        signIn(login, PWD);
        answer(R.string.agree_privacy_to_use, R.string.agree_with_terms);
        answer(R.string.agree_to_use, R.string.agree_with_terms);
        View main = next(BaseDrawerActivity.class).getWindow().getDecorView();
        until("My Sync Folder listed", () -> find(main, "Holiday photos") != null);
        assertNotNull(find(main, app.getString(R.string.navigate_root_my_syncfolder)));
        assertEquals(String.valueOf(account.mySyncFolder), AppSession.getInstance().apiConfig.MySyncFolderId);
        assertEquals(account, server.store().tokenAccount(token()));
    }

    @Test
    public void job4_theMailedCodeBindsTheDeviceAndAWrongOneIsRefused() throws Exception {
        account.deviceBinding = true;
        // the user allows storage access when the binding step asks for it
        shadowOf((Application) app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        launch();
        LoginActivity login = next(LoginActivity.class);
        signIn(login, PWD);
        until("binding screen", () -> login.findViewById(R.id.btn_device_binding_immediately) != null);
        login.findViewById(R.id.btn_device_binding_immediately).performClick();
        until("code screen", () -> login.findViewById(R.id.btn_device_binding_auth_confirm) != null);
        String code = lastCode();
        type(login, R.id.edt_device_binding_auth_captcha, String.format("%06d", (Integer.parseInt(code) + 1) % 1_000_000));
        login.findViewById(R.id.btn_device_binding_auth_confirm).performClick();
        answer(R.string.device_bind_verificate_wrong, R.string.app_ok);
        assertTrue(account.boundDevices.isEmpty());
        type(login, R.id.edt_device_binding_auth_captcha, code);
        login.findViewById(R.id.btn_device_binding_auth_confirm).performClick();
        answer(R.string.device_bind_success_message, R.string.app_ok);
        next(BaseDrawerActivity.class);
        assertEquals(1, account.boundDevices.size());
        assertEquals(account, server.store().tokenAccount(token()));
    }

    @Test
    public void job5_theMailedOneTimeCodeFinishesTheSignIn() throws Exception {
        account.mailOneTimeCode = true;
        launch();
        signIn(next(LoginActivity.class), PWD);
        MailVerifyActivity verify = next(MailVerifyActivity.class);
        until("code mailed", () -> !server.outbox(USER).isEmpty());
        type(verify, R.id.etInput, lastCode());
        verify.findViewById(R.id.btnSend).performClick();
        answer(R.string.two_factor_authentication_success, R.string.app_ok);
        next(BaseDrawerActivity.class);
        assertEquals(account, server.store().tokenAccount(token()));
    }

    @Test
    public void job1_theSavedAccountSignsInAtStart() throws Exception {
        signInFirstTime();
        String first = token();
        launch();
        next(BaseDrawerActivity.class);
        assertNotEquals(first, token());
        assertEquals(account, server.store().tokenAccount(token()));
    }

    @Test
    public void job9_memberAndGuestChoicesOpenTheirScreens() throws Exception {
        View relay = Robolectric.buildActivity(RelayLoginActivity.class).setup().get().getWindow().getDecorView();
        find(relay, "Member sign-in").performClick();
        next(LoginActivity.class);
        find(relay, "Guest sign-in").performClick();
        next(SSOActivity.class);
    }

    @Test
    public void job15_logOutReleasesTheTokenAndReturnsToLogin() throws Exception {
        BaseDrawerActivity main = signInFirstTime();
        String token = token();
        main.findViewById(R.id.menu_setting_btn).performClick();
        next(SettingActivity.class).findViewById(R.id.btnLogout).performClick();
        answer(R.string.logout_confirm, R.string.app_ok);
        until("token released", () -> server.store().tokenAccount(token) == null);
        next(LoginActivity.class);
        assertNull(AwsAccountStore.getFirstAccount(app));
    }
}

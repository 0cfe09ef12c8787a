/*
 * Drives the sign-in and sign-out screens against the local cloud server, each test first
 * arranging the server-side account and then stepping screen by screen through d. Most tests end
 * by checking that the token the app now holds maps to the prepared account in the server's store,
 * which proves the sign-in reached the server and not only the UI. prepare keeps d.account in a
 * field so a test can switch on device binding or a mailed one-time code before d.launch, which
 * has to come after those flags are set.
 */
package com.zallenor.asuswebstorage.view.common.login;

import static com.zallenor.asuswebstorage.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.view.View;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.AppTest;
import com.zallenor.asuswebstorage.AppSession;
import com.zallenor.asuswebstorage.database.AwsAccountStore;
import com.zallenor.asuswebstorage.view.common.SettingActivity;
import com.zallenor.asuswebstorage.view.folder.BaseDrawerActivity;

import localcloud.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/** Jobs 1, 3, 4, 5, 9 and 15: signing in and out through the app's screens, against the local cloud service. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS talks to the local server
public class SignInTest extends AppTest {
    /**
     * The server's account object itself: the tests change its flags and read its boundDevices
     * directly, and the server acts on those changes during the next sign-in.
     */
    private Store.Account account;

    @Before
    public void prepare() throws Exception {
        account = d.account;
    }

    // ---- jobs

    @Test
    public void job3_signInOpensMySyncFolderAndAWrongPasswordIsRefused() throws Exception {
        // Added before launch so the first listing of My Sync Folder already holds it; the wait
        // further down depends on this entry.
        d.server.store().addEntry(USER, account.mySyncFolder, "Holiday photos", true, null);
        d.launch();
        LoginActivity login = d.next(LoginActivity.class);
        signIn(login, "wrong-password");
        d.answer(R.string.dialog_login_fail_authen, R.string.app_continue);
        // A refused password must leave no account saved on the device.
        assertNull(AwsAccountStore.getFirstAccount(d.app));
        signIn(login, PWD);
        // Both agreements have to be accepted on a first sign-in before the main screen opens.
        d.answer(R.string.agree_privacy_to_use, R.string.agree_with_terms);
        d.answer(R.string.agree_to_use, R.string.agree_with_terms);
        View main = d.next(BaseDrawerActivity.class).getWindow().getDecorView();
        until("My Sync Folder listed", () -> find(main, "Holiday photos") != null);
        assertNotNull(find(main, d.app.getString(R.string.navigate_root_my_syncfolder)));
        // The session's folder id must be the server's mySyncFolder number, written as a decimal
        // string.
        assertEquals(String.valueOf(account.mySyncFolder), AppSession.getInstance().apiConfig.MySyncFolderId);
        assertEquals(account, d.server.store().tokenAccount(token()));
    }

    @Test
    public void job4_theMailedCodeBindsTheDeviceAndAWrongOneIsRefused() throws Exception {
        // Set before launch so the server asks for binding during this sign-in.
        account.deviceBinding = true;
        // the user allows storage access when the binding step asks for it
        shadowOf((Application) d.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        d.launch();
        LoginActivity login = d.next(LoginActivity.class);
        signIn(login, PWD);
        until("binding screen", () -> login.findViewById(R.id.btn_device_binding_immediately) != null);
        login.findViewById(R.id.btn_device_binding_immediately).performClick();
        until("code screen", () -> login.findViewById(R.id.btn_device_binding_auth_confirm) != null);
        String code = d.lastCode();
        // The wrong code is the real one plus one, wrapped and zero-padded to six digits, so it
        // always differs but keeps the form: "123456" gives "123457" and "999999" gives "000000".
        // This assumes the mailed code is a number.
        type(login, R.id.edt_device_binding_auth_captcha, String.format("%06d", (Integer.parseInt(code) + 1) % 1_000_000));
        login.findViewById(R.id.btn_device_binding_auth_confirm).performClick();
        d.answer(R.string.device_bind_verificate_wrong, R.string.app_ok);
        // A refused code must bind nothing.
        assertTrue(account.boundDevices.isEmpty());
        type(login, R.id.edt_device_binding_auth_captcha, code);
        login.findViewById(R.id.btn_device_binding_auth_confirm).performClick();
        d.answer(R.string.device_bind_success_message, R.string.app_ok);
        d.next(BaseDrawerActivity.class);
        // Exactly one device is bound after the right code.
        assertEquals(1, account.boundDevices.size());
        assertEquals(account, d.server.store().tokenAccount(token()));
    }

    /** Signs in to an account that mails a one-time code, and types the mailed code. */
    private MailVerifyActivity typeTheMailedCode() throws Exception {
        // Callers press send themselves, so a test can change the server (as stopping it) between
        // typing and sending. The flag is set before launch, and the code is read only after the
        // outbox holds a mail, not before the server has sent it.
        account.mailOneTimeCode = true;
        d.launch();
        signIn(d.next(LoginActivity.class), PWD);
        MailVerifyActivity verify = d.next(MailVerifyActivity.class);
        until("code mailed", () -> !d.server.outbox(USER).isEmpty());
        type(verify, R.id.etInput, d.lastCode());
        return verify;
    }

    @Test
    public void job5_theMailedOneTimeCodeFinishesTheSignIn() throws Exception {
        typeTheMailedCode().findViewById(R.id.btnSend).performClick();
        d.answer(R.string.two_factor_authentication_success, R.string.app_ok);
        d.next(BaseDrawerActivity.class);
        assertEquals(account, d.server.store().tokenAccount(token()));
    }

    @Test
    public void job5_aCodeSentWithoutAConnectionSaysTheVerificationFailed() throws Exception {
        MailVerifyActivity verify = typeTheMailedCode();
        // Stopped after the code is typed, so only the send itself fails; the failure must be
        // reported and the screen must close.
        d.server.stop();
        verify.findViewById(R.id.btnSend).performClick();
        d.answer(R.string.two_factor_authentication_fail, R.string.app_ok);
        until("closed", verify::isFinishing);
    }

    @Test
    public void job1_theSavedAccountSignsInAtStart() throws Exception {
        // The first sign-in saves the account. The relaunch must then sign in on its own, and
        // assertNotEquals proves it got a fresh token instead of reusing the old one.
        d.signInFirstTime();
        String first = token();
        d.launch();
        d.next(BaseDrawerActivity.class);
        assertNotEquals(first, token());
        assertEquals(account, d.server.store().tokenAccount(token()));
    }

    @Test
    public void job9_memberAndGuestChoicesOpenTheirScreens() throws Exception {
        // Built directly, not through d.launch; both choices are tapped on this same relay view.
        View relay = Robolectric.buildActivity(RelayLoginActivity.class).setup().get().getWindow().getDecorView();
        find(relay, "Member sign-in").performClick();
        d.next(LoginActivity.class);
        find(relay, "Guest sign-in").performClick();
        d.next(SSOActivity.class);
    }

    @Test
    public void job15_logOutReleasesTheTokenAndReturnsToLogin() throws Exception {
        BaseDrawerActivity main = d.signInFirstTime();
        // Kept so the check can follow this very token after logout.
        String token = token();
        main.findViewById(R.id.menu_setting_btn).performClick();
        d.next(SettingActivity.class).findViewById(R.id.btnLogout).performClick();
        d.answer(R.string.logout_confirm, R.string.app_ok);
        // Polled, because the server may release the token after the login screen opens.
        until("token released", () -> d.server.store().tokenAccount(token) == null);
        d.next(LoginActivity.class);
        // Logout must also remove the saved account.
        assertNull(AwsAccountStore.getFirstAccount(d.app));
    }
}

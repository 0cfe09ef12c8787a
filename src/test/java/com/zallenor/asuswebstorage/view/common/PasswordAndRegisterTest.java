/*
 * Tests for registering an account, a forgotten password and an expired password against the local
 * cloud server, which d.server exposes with its accounts, mail outbox and store. Job 10 walks
 * RegisterActivity through birthday, the policy boxes and the account step, checks a local refusal
 * and a refusal from the server, then confirms the address by fetching the mailed link. Jobs 12
 * and 13 read the browser page the app opens through d.browsed. In job 13 the test changes the
 * password as the service's page would, then returns to the app through the link that page sends
 * it to.
 */
package com.zallenor.asuswebstorage.view.common;

import static com.zallenor.asuswebstorage.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.AppTest;
import com.zallenor.asuswebstorage.view.capture.PasswordExpiredActivity;
import com.zallenor.asuswebstorage.view.common.login.LoginActivity;
import com.zallenor.asuswebstorage.view.common.register.RegisterActivity;
import com.zallenor.asuswebstorage.view.folder.BaseDrawerActivity;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import localcloud.Store;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.helper.ChangePasswordHelper;
import net.obmevia.utility.Md5Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/** Jobs 10, 12 and 13: a new account, a forgotten password, an expired one, against the local cloud service. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS talks to the local server
public class PasswordAndRegisterTest extends AppTest {
    /**
     * A user distinct from USER, so registration succeeds; USER itself is used to provoke the
     * taken-id refusal.
     */
    private static final String NEW_USER = "bob@example.com", NEW_PWD = "Bobs-Pass-9";

    @Test
    public void job10_aNewAccountIsRegisteredConfirmedAndSignsIn() throws Exception {
        d.launch();
        d.next(LoginActivity.class).findViewById(R.id.registered_btn).performClick();
        RegisterActivity reg = d.next(RegisterActivity.class);
        // Next is enabled only once the countries are loaded, so the test polls for that.
        until("countries listed", () -> reg.findViewById(R.id.btn_next_step).isEnabled());
        reg.findViewById(R.id.btn_birthday_selector).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(1990, 4, 17);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work posted by the date dialog before Next is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        reg.findViewById(R.id.btn_next_step).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        reg.findViewById(R.id.checkbox_brireria_policy).performClick();
        reg.findViewById(R.id.checkbox_asus_policy).performClick();
        // a short password is refused before anything is sent
        account(reg, NEW_USER, "Short-1");
        d.answer(R.string.common_register_pwd_fail, R.string.app_ok);
        // a taken id: the service refuses it
        account(reg, USER, NEW_PWD);
        reg.findViewById(R.id.btn_register).performClick();
        d.answer(R.string.common_ID_repeat, R.string.app_continue);
        // Back returns to the account step so new values can be typed.
        reg.findViewById(R.id.ivBack).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        account(reg, NEW_USER, NEW_PWD);
        assertEquals(NEW_USER, ((android.widget.TextView) reg.findViewById(R.id.tv_userid)).getText().toString());
        reg.findViewById(R.id.btn_register).performClick();
        // the login screen comes with the new account filled in, and asks for the service
        LoginActivity login = d.next(LoginActivity.class);
        d.answer(R.string.dialog_login_fail_empty_msg, R.string.app_ok);
        Store.Account bob = d.server.account(NEW_USER);
        assertNotNull(bob);
        // The account exists on the server but is not yet confirmed.
        assertFalse(bob.emailConfirmed);
        // signing in before the address is confirmed mails the link again
        signIn(login, NEW_USER, NEW_PWD);
        // The first mail came from registration, so two mails mean the link was sent again.
        until("confirmation mailed again", () -> d.server.outbox(NEW_USER).size() == 2);
        // the user opens the mailed link in the browser
        Matcher link = Pattern.compile("https://\\S+/member/confirmemail/\\S+").matcher(d.server.outbox(NEW_USER).get(1).text);
        assertTrue(link.find());
        // Reading the whole response makes sure the request has completed before emailConfirmed is
        // checked.
        try (InputStream in = new URL(link.group()).openStream()) {
            in.readAllBytes();
        }
        assertTrue(bob.emailConfirmed);
        signIn(login, NEW_USER, NEW_PWD);
        d.answer(R.string.agree_privacy_to_use, R.string.agree_with_terms);
        d.answer(R.string.agree_to_use, R.string.agree_with_terms);
        d.next(BaseDrawerActivity.class);
        // The token the app holds after sign-in belongs to the new account.
        assertEquals(bob, d.server.store().tokenAccount(token()));
        assertTrue(bob.termsAccepted && bob.privacyAccepted);
    }

    @Test
    public void job12_forgotPasswordOpensTheServicesResetPage() throws Exception {
        d.launch();
        d.next(LoginActivity.class).findViewById(R.id.forget_password_btn).performClick();
        ForgetPasswordActivity forget = d.next(ForgetPasswordActivity.class);
        type(forget, R.id.forget_pwd_url_edit, SERVICE);
        find(forget.getWindow().getDecorView(), d.app.getString(R.string.button_confirm)).performClick();
        Uri page = d.browsed();
        assertEquals("https", page.getScheme());
        assertEquals(SERVICE, page.getHost());
        // The reset page is on the typed service host at this fixed path.
        assertEquals("/navigate/pwd/forget/", page.getPath());
    }

    @Test
    public void job13_anExpiredPasswordIsChangedAndTheNewOneSignsIn() throws Exception {
        // The expiry is one minute in the past, so the first sign-in is told the password has
        // expired.
        d.account.pwdExpires = System.currentTimeMillis() - 60_000;
        d.launch();
        signIn(d.next(LoginActivity.class), PWD);
        d.answer(R.string.password_message_expired, R.string.header_changepwd);
        Uri page = d.browsed();
        assertEquals(SERVICE, page.getHost());
        assertEquals("/navigate/pwd/expired/", page.getPath());
        assertEquals(USER, page.getQueryParameter("uid"));
        String back = page.getQueryParameter("pr") + "://" + page.getQueryParameter("ur");
        // the service's page (a browser host) changes the password, then sends the user back to the app
        ApiConfig web = new ApiConfig();
        web.userid = USER;
        String newPwd = "Fresh-Secret-2";
        // The new password is trimmed and lower-cased, then hashed with Md5Util before it goes to
        // ChangePasswordHelper, and status 0 is expected from the change.
        assertEquals(0, new ChangePasswordHelper(PWD, Md5Util.md5Hex(newPwd.trim().toLowerCase(Locale.ROOT))).process(web).getStatus());
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(back)).addCategory(Intent.CATEGORY_BROWSABLE);
        List<android.content.pm.ResolveInfo> apps = d.app.getPackageManager().queryIntentActivities(link, 0);
        // The first activity resolving the way-back link must be PasswordExpiredActivity.
        assertEquals(PasswordExpiredActivity.class.getName(), apps.get(0).activityInfo.name);
        show(PasswordExpiredActivity.class, link);
        LoginActivity login = d.next(LoginActivity.class);
        signIn(login, PWD);
        // The old password is now refused.
        d.answer(R.string.dialog_login_fail_authen, R.string.app_continue);
        signIn(login, newPwd);
        d.answer(R.string.agree_privacy_to_use, R.string.agree_with_terms);
        d.answer(R.string.agree_to_use, R.string.agree_with_terms);
        d.next(BaseDrawerActivity.class);
        assertEquals(d.account, d.server.store().tokenAccount(token()));
    }

    /** Types the account step's id and password (twice), and presses Next. */
    private static void account(RegisterActivity reg, String user, String password) {
        type(reg, R.id.edit_username, user);
        type(reg, R.id.edit_pwd, password);
        type(reg, R.id.edit_confirm_pwd, password);
        reg.findViewById(R.id.btn_next_step).performClick();
        // Idling lets the step change run before the caller reads the next screen.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

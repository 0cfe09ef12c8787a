package com.zallenor.asuswebstorage.view.common.login;

import static com.zallenor.asuswebstorage.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AppTest;
import com.zallenor.asuswebstorage.ShadowXml;
import com.zallenor.asuswebstorage.view.IntroActivity;
import com.zallenor.asuswebstorage.view.common.register.RegisterActivity;
import com.zallenor.asuswebstorage.view.folder.BaseDrawerActivity;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import localcloud.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/**
 * Jobs 6, 7, 8 and 11: signing in through Google/Facebook, enterprise SSO and an OpenID page,
 * against the local cloud service and its stand-in providers. The browser is played here: the test
 * opens the page the app hands it, picks the account on the provider's page, and hands the
 * redirect back to the app's deep link (jobs 7 and 8 use the test-network configuration, values-mcc001).
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS talks to the local server
@Config(shadows = ShadowXml.class)
public class ExternalSignInTest extends AppTest {
    private Store.Account account;

    @Before
    public void prepare() throws Exception {
        account = d.account;
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /**
     * Opens registration from the login screen (whose own provider buttons stay hidden), presses a
     * provider's button on its first page, picks the account on the provider's page, and returns
     * the screen the redirect opens.
     */
    private Activity providerSignIn(int button, String identity) throws Exception {
        return d.deepLink(providerRedirect(button, identity));
    }

    /** The same steps up to the provider's redirect back to the app, which is returned unopened. */
    private String providerRedirect(int button, String identity) throws Exception {
        d.launch();
        press(d.next(LoginActivity.class), R.id.registered_btn);
        press(d.next(RegisterActivity.class), button);
        return browse(d.browserUrl() + "&login_hint=" + enc(identity)).getHeaderField("Location");
    }

    // ---- jobs

    @Test
    public void job6_googleSignInOfABoundAccountOpensTheMainScreen() throws Exception {
        account.identities.put("google", USER);
        providerSignIn(R.id.imgBtn_login_google, USER);
        d.next(BaseDrawerActivity.class);
        assertEquals(account, d.server.store().tokenAccount(token()));
    }

    @Test
    public void job11_aNewGoogleIdentityRegistersAndAFacebookOneBindsToTheAccount() throws Exception {
        Activity register = providerSignIn(R.id.imgBtn_login_google, "bob@example.com");
        until("registration form with its country", () -> register.findViewById(R.id.btn_register_country_selector) != null
                && "United States".contentEquals(((TextView) register.findViewById(R.id.btn_register_country_selector)).getText()));
        press(register, R.id.btn_register_birthday_selector);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        shadowOf(picker).getOnDateSetListenerCallback().onDateSet(picker.getDatePicker(), 1990, 4, 17); // the date set
        picker.dismiss();
        press(register, R.id.btn_register_complete);
        d.answer(R.string.agree_to_use, R.string.agree_with_terms);
        d.answer(R.string.agree_privacy_to_use, R.string.agree_with_terms);
        d.next(BaseDrawerActivity.class);
        Store.Account bob = d.server.account("bob@example.com");
        assertEquals("bob@example.com", bob.identities.get("google"));
        assertEquals(bob, d.server.store().tokenAccount(token()));

        ASUSWebstorage.logoutAndClear(d.app); // a new start of the app, signed out
        providerSignIn(R.id.imgBtn_login_fb, USER);
        until("link account question", () -> dialogShows(d.app.getString(R.string.new_open_id_connect_account)));
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), d.app.getString(R.string.button_confirm)).performClick();
        d.next(BaseDrawerActivity.class);
        assertEquals(USER, account.identities.get("facebook"));
        assertEquals(account, d.server.store().tokenAccount(token()));
    }

    /** A failed OpenID step says so and goes back to the intro, instead of a spinner that never ends. */
    @Test
    public void job6_job11_aFailedOpenIdStepSaysSoAndGoesBackToTheIntro() throws Exception {
        account.identities.put("google", "alice.other@gmail.com"); // the login refuses: another Google identity is bound
        providerSignIn(R.id.imgBtn_login_google, USER);
        failed();

        // the browser hands the same redirect twice: its code is spent the second time
        String back = providerRedirect(R.id.imgBtn_login_google, "bob@example.com");
        Activity register = d.deepLink(back);
        until("registration form", () -> register.findViewById(R.id.btn_register_country_selector) != null);
        d.deepLink(back);
        failed();

        providerSignIn(R.id.imgBtn_login_fb, USER); // the connection drops before the account is linked
        until("link account question", () -> dialogShows(d.app.getString(R.string.new_open_id_connect_account)));
        d.server.stop();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), d.app.getString(R.string.button_confirm)).performClick();
        failed();
    }

    private void failed() throws InterruptedException {
        d.answer(R.string.device_bind_verificate_error, R.string.app_ok);
        d.next(IntroActivity.class);
    }

    @Test
    @Config(qualifiers = "mcc001")
    public void job8_theOpenIdPageSignsInThroughTheDeepLink() throws Exception {
        d.launch();
        press(d.next(LoginActivity.class), R.id.login_openid_rulesave_btn);
        HttpURLConnection page = browse(d.browserUrl() + "&userid=" + enc(USER) + "&password=" + enc(PWD));
        d.deepLink(page.getHeaderField("Location"));
        d.next(BaseDrawerActivity.class);
        assertEquals(account, d.server.store().tokenAccount(token()));
    }

    @Test
    @Config(qualifiers = "mcc001")
    public void job7_enterpriseSsoSignsInThroughTheSamlPages() throws Exception {
        d.launch();
        press(d.next(LoginActivity.class), R.id.login_sso_rulesave_btn);
        SSOActivity sso = d.next(SSOActivity.class);
        type(sso, R.id.sso_service_url_edit, "https://" + SERVICE);
        find(sso.findViewById(R.id.sso_login_input_area), d.app.getString(R.string.aty_login_title)).performClick();
        WebView web = sso.findViewById(R.id.sso_login_webview);
        load(web, shadowOf(web).getLastLoadedUrl()); // is SSO on?
        String provider = browse(shadowOf(web).getLastLoadedUrl()).getHeaderField("Location"); // the SAML login
        load(web, provider + "&login_hint=" + enc(USER)); // the account picked on the provider's page
        d.next(BaseDrawerActivity.class);
        assertEquals(account, d.server.store().tokenAccount(token()));
    }

    /**
     * The web view's page load: follows the redirects, tells the app the page finished, and runs
     * the script the app then evaluates (a call of its JavaScript interface with the inner HTML of
     * the page's first element of a tag).
     */
    private static void load(WebView web, String url) throws Exception {
        ShadowWebView shadow = shadowOf(web);
        HttpURLConnection page;
        while ((page = browse(url)).getResponseCode() / 100 == 3) url = page.getHeaderField("Location");
        String html;
        try (InputStream in = page.getInputStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        String before = shadow.getLastEvaluatedJavascript();
        shadow.getWebViewClient().onPageFinished(web, url);
        String script = shadow.getLastEvaluatedJavascript();
        if (script == null || script.equals(before)) return;
        Matcher call = Pattern.compile("window\\.(\\w+)\\.(\\w+)\\(document\\.getElementsByTagName\\('(\\w+)'\\)\\[0\\]\\.innerHTML\\)").matcher(script);
        if (!call.find()) throw new AssertionError("script not understood: " + script);
        Matcher element = Pattern.compile("<" + call.group(3) + "[^>]*>(.*?)</" + call.group(3) + ">", Pattern.DOTALL).matcher(html);
        if (!element.find()) throw new AssertionError("no " + call.group(3) + " in " + html);
        Object bridge = shadow.getJavascriptInterface(call.group(1));
        Method m = bridge.getClass().getMethod(call.group(2), String.class);
        m.setAccessible(true);
        m.invoke(bridge, element.group(1));
        ValueCallback<String> done = shadow.getLastEvaluatedJavascriptCallback();
        done.onReceiveValue("null");
    }
}

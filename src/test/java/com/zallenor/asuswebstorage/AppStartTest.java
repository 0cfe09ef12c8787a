/*
 * Checks the app's first screens under Robolectric: the launcher activity is found through the
 * package manager's launch intent, just as the home screen would start it, rather than by naming a
 * class. One test runs from the application object through the splash to login, and the other
 * shows the intro carousel and its login button. The main looper is advanced by a set time so that
 * delayed posts run, and the shadow of an activity reports which activity it started next.
 */
package com.zallenor.asuswebstorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.RadioGroup;

import androidx.viewpager.widget.ViewPager;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.view.IntroActivity;
import com.zallenor.asuswebstorage.view.common.SplashActivity;
import com.zallenor.asuswebstorage.view.common.login.LoginActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 1 and 2: the app starts as Android starts it, from the manifest's application and launcher. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** The launcher activity of the manifest, started with the intent the home screen would send. */
    static Activity launch() throws ClassNotFoundException {
        // Resolves the launcher activity from the merged manifest, so a change of launcher there
        // changes what this starts.
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume, so anything posted from
        // those callbacks is already queued.
        return Robolectric.buildActivity(launcher, intent).setup().get();
    }

    static String nextStarted(Activity activity) {
        // Reads the activity's next started intent from its shadow; if the activity started
        // nothing, this fails with a NullPointerException instead of returning null.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void freshInstallGoesFromTheSplashToLogin() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ASUSWebstorage);
        Activity splash = launch();
        assertTrue(splash instanceof SplashActivity);
        // Running one second of main-looper time lets the splash's delayed work fire, and that
        // work starts login on a fresh install.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(LoginActivity.class.getName(), nextStarted(splash));
    }

    @Test
    public void introShowsItsPagesAndItsLoginButtonOpensLogin() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        ViewPager pages = intro.findViewById(R.id.intro_view);
        // The carousel's adapter must hold exactly four pages.
        assertEquals(4, pages.getAdapter().getCount());
        // the carousel moves on by itself every 3 s, and the indicator follows
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // After one 3 s auto-advance the pager has moved from page 0 to page 1, and the second
        // radio button is checked to match.
        assertEquals(1, pages.getCurrentItem());
        assertEquals(R.id.radioButton2, ((RadioGroup) intro.findViewById(R.id.radiogroup)).getCheckedRadioButtonId());
        intro.findViewById(R.id.btn_login).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(intro));
    }
}

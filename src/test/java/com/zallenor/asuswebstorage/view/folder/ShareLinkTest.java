/*
 * Robolectric test against the local cloud service that a folder share link opens in the app. The
 * test creates a shared folder in the server's store, signs in, and then passes the link to the
 * app as a browsable VIEW intent, the way a browser would. It checks that the splash activity
 * resolves the link and that the main screen which follows lists the folder's contents. A code the
 * service does not know must show a failure toast instead.
 */
package com.zallenor.asuswebstorage.view.folder;

import static com.zallenor.asuswebstorage.AppDriver.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.AppTest;
import com.zallenor.asuswebstorage.view.common.SplashActivity;

import localcloud.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

/** Job 17: a share link opens its folder in the app, against the local cloud service. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS talks to the local server
public class ShareLinkTest extends AppTest {

    /** The user opens a link, as Android hands it to the app, and the main screen that follows. */
    private View open(String link) throws InterruptedException {
        // The BROWSABLE category matches how a link from a browser arrives, so resolution uses the
        // same intent filter a real tap would.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        // The intent must resolve to SplashActivity before it is shown; otherwise the link would
        // not open the app at all.
        assertEquals(SplashActivity.class.getName(), d.app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        show(SplashActivity.class, view);
        // The splash is expected to start the main activity next, and the view returned is that
        // activity's window.
        return d.next(BaseDrawerActivity.class).getWindow().getDecorView();
    }

    @Test
    public void job17_aShareLinkOpensItsFolderAndAnUnknownCodeFails() throws Exception {
        long trip = d.server.store().addEntry(USER, d.account.mySyncFolder, "Trip", true, null);
        d.server.store().addEntry(USER, trip, "Day one", true, null);
        // The share code comes from the store for this folder, and the link below is built from
        // it.
        String code = d.server.store().shareCode(USER, trip);
        Store.Acl members = new Store.Acl();
        members.groupAware = true; // a share for signed-in members
        d.server.store().setAcl(trip, members);
        // Signing in happens before any link is opened, so the link is handled by a signed-in
        // account.
        d.signInFirstTime();
        // the link the app copies when the account has no navigate host of its own
        String link = "https://www.cloudshare.example/navigate/s/" + code;
        View main = open(link);
        until("shared folder listed", () -> find(main, "Day one") != null);

        // Adding a character makes a code the service does not know, so the open has to end in the
        // failure toast.
        open(link + "X");
        until("failure shown", () -> d.app.getString(R.string.dialog_na_server).equals(ShadowToast.getTextOfLatestToast()));
    }
}

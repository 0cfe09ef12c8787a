/*
 * Checks that tapping the folder widget opens the folder it was set up with. prepare creates a
 * folder holding one file, places a widget through the shadow AppWidgetManager and saves the
 * widget's folder setting. tap builds the intent the widget sends. Signed in, that intent leads to
 * the main screen listing the folder. Signed out, it leads through login and two consent answers
 * first, and a later removal broadcast must reload the open folder.
 */
package com.zallenor.asuswebstorage.view.appwidget;

import static com.zallenor.asuswebstorage.AppDriver.*;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.AppTest;
import com.zallenor.asuswebstorage.database.WidgetRepository;
import com.zallenor.asuswebstorage.view.common.login.LoginActivity;
import com.zallenor.asuswebstorage.view.folder.BaseDrawerActivity;

import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/** Job 22: a tap on the folder widget opens its folder, signed in or after signing in. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class WidgetFolderTest extends AppTest {
    /**
     * The widget id from createWidget, used both in the saved setting and in the tap intent.
     */
    private int widget;
    private long folder;

    @Before
    public void prepare() throws Exception {
        folder = d.server.store().addEntry(USER, d.account.mySyncFolder, "Receipts", true, null);
        d.server.store().addEntry(USER, folder, "march.pdf", false, "pdf".getBytes(StandardCharsets.UTF_8));
        // the launcher places the widget, and the configure step stores its folder
        widget = shadowOf(AppWidgetManager.getInstance(d.app)).createWidget(MainWidgetProvider.class, R.layout.widget_main_layout);
        // The folder id is saved as text together with its display name, under this widget's id.
        WidgetRepository.saveWidgetSetting(d.app, widget, String.valueOf(folder), "Receipts");
    }

    /** The intent the widget's tap sends. */
    private Intent tap() {
        // The widget id extra and widget_click set to true mark this as a widget tap for
        // WidgetActivity.
        return new Intent(d.app, WidgetActivity.class).putExtra("appWidgetId", widget).putExtra("widget_click", true);
    }

    @Test
    public void job22_aTapOpensTheWidgetsFolder() throws Exception {
        d.signInFirstTime();
        show(WidgetActivity.class, tap());
        View screen = d.next(BaseDrawerActivity.class).getWindow().getDecorView();
        until("widget folder listed", () -> find(screen, "march.pdf") != null);
    }

    @Test
    public void job22_aTapWhileSignedOutOpensTheFolderAfterSignInAndFollowsRemovals() throws Exception {
        show(WidgetActivity.class, tap());
        // Signing in with PWD, then the privacy and terms answers in this order, must still end on
        // the widget's folder.
        signIn(d.next(LoginActivity.class), PWD);
        d.answer(R.string.agree_privacy_to_use, R.string.agree_with_terms);
        d.answer(R.string.agree_to_use, R.string.agree_with_terms);
        View screen = d.next(BaseDrawerActivity.class).getWindow().getDecorView();
        until("widget folder listed", () -> find(screen, "march.pdf") != null);
        // a removal elsewhere in the app announces itself, and the open folder reloads
        d.server.store().addEntry(USER, folder, "april.pdf", false, "pdf".getBytes(StandardCharsets.UTF_8));
        // setPackage limits the broadcast to the app's own receivers.
        d.app.sendBroadcast(new Intent("BrowseActivityUtility.Remove").setPackage(d.app.getPackageName()));
        until("reloaded", () -> find(screen, "april.pdf") != null);
    }
}

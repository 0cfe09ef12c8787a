package com.zallenor.asuswebstorage.view.appwidget;

import static com.zallenor.asuswebstorage.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.AppDriver;
import com.zallenor.asuswebstorage.view.capture.DialogNoteActivity;
import com.zallenor.asuswebstorage.view.capture.QuickCaptureActivity;
import com.zallenor.asuswebstorage.view.folder.BaseDrawerActivity;
import com.zallenor.asuswebstorage.view.navigate.TargetFolderSelectActivity;

import java.nio.charset.StandardCharsets;

import localcloud.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;

/** Jobs 63, 64, 67 and 68: the folder and quick-capture widgets, camera upload and its onboarding. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class WidgetsAndCameraUploadTest {
    private AppDriver d;
    private Store store;
    private long folder;

    @Before
    public void startServer() throws Exception {
        d = new AppDriver();
        store = d.server.store();
        folder = store.addEntry(USER, d.account.mySyncFolder, "Receipts", true, null);
        store.addEntry(USER, folder, "march.pdf", false, "pdf".getBytes(StandardCharsets.UTF_8));
    }

    @After
    public void stopServer() {
        d.stop();
    }

    @Test
    public void job63_aNewFolderWidgetIsGivenItsFolderAndATapOpensIt() throws Exception {
        d.signInFirstTime();
        // the launcher places the widget and starts its configure screen
        AppWidgetManager launcher = AppWidgetManager.getInstance(d.app);
        int widget = shadowOf(launcher).createWidget(MainWidgetProvider.class, R.layout.widget_main_layout);
        WidgetActivity configure = show(WidgetActivity.class, new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClass(d.app, WidgetActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget));
        ShadowActivity.IntentForResult asked = shadowOf(configure).getNextStartedActivityForResult();
        TargetFolderSelectActivity picker = show(TargetFolderSelectActivity.class, asked.intent);
        tap(picker.getWindow().getDecorView(), "Receipts");
        until("Receipts opened", () -> find(picker.getWindow().getDecorView(), "march.pdf") != null);
        find(picker.getWindow().getDecorView(), d.app.getString(R.string.button_confirm)).performClick();
        shadowOf(configure).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(configure).getResultCode());

        // the widget now names its folder, and a tap on it opens that folder
        View placed = shadowOf(launcher).getViewFor(widget);
        assertEquals("Receipts", String.valueOf(((android.widget.TextView) placed.findViewById(R.id.widget_text)).getText()).replace("/", ""));
        placed.findViewById(R.id.widget).performClick();
        d.next(WidgetActivity.class);
        View screen = d.next(BaseDrawerActivity.class).getWindow().getDecorView();
        until("widget folder listed", () -> find(screen, "march.pdf") != null);
    }

    @Test
    public void job64_aNoteFromTheQuickCaptureWidgetIsUploadedToItsFolder() throws Exception {
        d.signInFirstTime();
        AppWidgetManager launcher = AppWidgetManager.getInstance(d.app);
        int widget = shadowOf(launcher).createWidget(MemoWidgetProvider.class, R.layout.widget_memowidget);
        shadowOf(launcher).getViewFor(widget).findViewById(R.id.widget_note).performClick();
        QuickCaptureActivity capture = d.next(QuickCaptureActivity.class);
        // no quick-upload folder yet: the user picks one
        ShadowActivity.IntentForResult asked = shadowOf(capture).getNextStartedActivityForResult();
        TargetFolderSelectActivity picker = show(TargetFolderSelectActivity.class, asked.intent);
        tap(picker.getWindow().getDecorView(), "Receipts");
        until("Receipts opened", () -> find(picker.getWindow().getDecorView(), "march.pdf") != null);
        find(picker.getWindow().getDecorView(), d.app.getString(R.string.button_confirm)).performClick();
        shadowOf(capture).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        d.allow(capture);

        ShadowActivity.IntentForResult noteAsked = shadowOf(capture).getNextStartedActivityForResult();
        DialogNoteActivity note = show(DialogNoteActivity.class, noteAsked.intent);
        type(note, R.id.upload_note, "call the plumber");
        ((EditText) note.findViewById(R.id.upload_note)).onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals(Activity.RESULT_OK, shadowOf(note).getResultCode());
        shadowOf(capture).receiveResult(noteAsked.intent, Activity.RESULT_OK, shadowOf(note).getResultIntent());

        Store.Entry[] stored = new Store.Entry[1];
        until("note stored in Receipts", () -> (stored[0] = store.children(folder).stream()
                .filter(e -> e.name.endsWith(".txt")).findFirst().orElse(null)) != null);
        assertEquals("call the plumber", new String(stored[0].data, StandardCharsets.UTF_8));
    }
}

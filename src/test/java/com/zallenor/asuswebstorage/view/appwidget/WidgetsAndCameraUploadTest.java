/*
 * Robolectric tests for the two home-screen widgets and for camera upload with its first-run
 * guide. A folder named Receipts holding one file is seeded before each test. Widget tests create
 * a widget through the shadow widget manager, run its configure screen or tap its views, and
 * answer folder pickers through pick, which opens a folder, waits for a known file inside it and
 * routes the confirmation back. Camera tests install Photos as the media store, add photos to it,
 * run the upload service from the intent the app asked Android to start, and then look for the
 * photos in the store's camera-upload folder.
 */
package com.zallenor.asuswebstorage.view.appwidget;

import static com.zallenor.asuswebstorage.AppDriver.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AppTest;
import com.zallenor.asuswebstorage.services.FileUploadServiceOptimization;
import com.zallenor.asuswebstorage.view.capture.DialogNoteActivity;
import com.zallenor.asuswebstorage.view.capture.QuickCaptureActivity;
import com.zallenor.asuswebstorage.view.GuideAutoUploadActivity;
import com.zallenor.asuswebstorage.view.common.CameraUploadGuideActivity;
import com.zallenor.asuswebstorage.view.common.SettingActivity;
import com.zallenor.asuswebstorage.view.common.SettingUploadActivity;
import com.zallenor.asuswebstorage.view.common.SplashActivity;
import com.zallenor.asuswebstorage.view.common.login.LoginActivity;
import com.zallenor.asuswebstorage.view.folder.BaseDrawerActivity;
import com.zallenor.asuswebstorage.view.navigate.TargetFolderSelectActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import localcloud.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Jobs 63, 64, 67 and 68: the folder and quick-capture widgets, camera upload and its onboarding. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class WidgetsAndCameraUploadTest extends AppTest {
    /**
     * Id of the Receipts folder, kept so tests can remove it or list the notes stored in it.
     */
    private long folder;

    @Before
    public void prepare() throws Exception {
        // Every test starts with Receipts holding march.pdf, the file that pick waits for to know
        // the folder is open.
        folder = store.addEntry(USER, d.account.mySyncFolder, "Receipts", true, null);
        store.addEntry(USER, folder, "march.pdf", false, "pdf".getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void job63_aNewFolderWidgetIsGivenItsFolderAndATapOpensIt() throws Exception {
        // Signed in first, so the configure screen can ask for a folder right away.
        d.signInFirstTime();
        // the launcher places the widget and starts its configure screen
        AppWidgetManager launcher = AppWidgetManager.getInstance(d.app);
        // The shadow widget manager places a folder widget with its layout and returns its id,
        // which the configure intent then carries.
        int widget = shadowOf(launcher).createWidget(MainWidgetProvider.class, R.layout.widget_main_layout);
        WidgetActivity configure = configure(widget);
        pick(configure, "Receipts", "march.pdf");
        // The configure screen must end with OK once a folder is picked.
        assertEquals(Activity.RESULT_OK, shadowOf(configure).getResultCode());

        // the widget now names its folder, and a tap on it opens that folder
        View placed = shadowOf(launcher).getViewFor(widget);
        // The widget's text is compared with its slashes removed, so only the folder name counts.
        assertEquals("Receipts", String.valueOf(((android.widget.TextView) placed.findViewById(R.id.widget_text)).getText()).replace("/", ""));
        placed.findViewById(R.id.widget).performClick();
        // The tap first starts WidgetActivity, and then the main screen that lists the widget's
        // folder.
        d.next(WidgetActivity.class);
        View screen = d.next(BaseDrawerActivity.class).getWindow().getDecorView();
        until("widget folder listed", () -> find(screen, "march.pdf") != null);
    }

    @Test
    public void job63_aWidgetWhoseFolderIsGoneIsGivenANewOne() throws Exception {
        d.signInFirstTime();
        AppWidgetManager launcher = AppWidgetManager.getInstance(d.app);
        int widget = shadowOf(launcher).createWidget(MainWidgetProvider.class, R.layout.widget_main_layout);
        pick(configure(widget), "Receipts", "march.pdf");
        long invoices = store.addEntry(USER, d.account.mySyncFolder, "Invoices", true, null);
        store.addEntry(USER, invoices, "april.pdf", false, "pdf".getBytes(StandardCharsets.UTF_8));
        // The widget's folder is removed from the store after it was picked, while Invoices
        // remains as the new choice.
        store.removeEntry(folder);

        // a tap finds the folder gone; the user confirms and picks another, which the widget keeps
        shadowOf(launcher).getViewFor(widget).findViewById(R.id.widget).performClick();
        d.next(WidgetActivity.class);
        d.next(BaseDrawerActivity.class);
        // The not-found notice shows over the main screen, and confirming it leads to a new
        // WidgetActivity whose picker the test answers.
        confirmFolderGone();
        pick(d.next(WidgetActivity.class), "Invoices", "april.pdf");
        View placed = shadowOf(launcher).getViewFor(widget);
        assertEquals("Invoices", String.valueOf(((android.widget.TextView) placed.findViewById(R.id.widget_text)).getText()).replace("/", ""));
        placed.findViewById(R.id.widget).performClick();
        d.next(WidgetActivity.class);
        View screen = d.next(BaseDrawerActivity.class).getWindow().getDecorView();
        until("new widget folder listed", () -> find(screen, "april.pdf") != null);
    }

    @Test
    public void job63_aWidgetPlacedBeforeSignInIsGivenItsFolderAfterIt() throws Exception {
        AppWidgetManager launcher = AppWidgetManager.getInstance(d.app);
        int widget = shadowOf(launcher).createWidget(MainWidgetProvider.class, R.layout.widget_main_layout);
        // the launcher keeps the widget while the user signs in
        assertEquals(Activity.RESULT_OK, shadowOf(configure(widget)).getResultCode());
        signIn(d.next(LoginActivity.class), PWD);
        // Both agreement prompts are answered in this order, as a first sign-in shows them.
        d.answer(R.string.agree_privacy_to_use, R.string.agree_with_terms);
        d.answer(R.string.agree_to_use, R.string.agree_with_terms);
        d.next(BaseDrawerActivity.class);
        // After sign-in the widget still has no folder, so the same not-found notice appears and a
        // picker follows.
        confirmFolderGone();
        pick(d.next(WidgetActivity.class), "Receipts", "march.pdf");
        View placed = shadowOf(launcher).getViewFor(widget);
        assertEquals("Receipts", String.valueOf(((android.widget.TextView) placed.findViewById(R.id.widget_text)).getText()).replace("/", ""));
    }

    /** The user confirms the notice that the widget's folder is not found. */
    private void confirmFolderGone() throws InterruptedException {
        // The notice is matched by its literal text, not by a string resource.
        until("folder-not-found notice", () -> dialogShows("找不到資料夾"));
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), d.app.getString(R.string.app_ok)).performClick();
    }

    /** The launcher's request to configure a new folder widget. */
    private WidgetActivity configure(int widget) {
        // The configure action with the widget id extra, aimed at WidgetActivity, as a launcher
        // sends it.
        return show(WidgetActivity.class, new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClass(d.app, WidgetActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget));
    }

    /** The folder picker that the screen asked for: the user opens the folder and confirms, and the answer goes back. */
    private void pick(Activity asker, String folderName, String inside) throws InterruptedException {
        // The asker's most recent unconsumed start for a result must be the folder picker; the
        // request taken here is the one the answer is sent back to.
        ShadowActivity.IntentForResult asked = shadowOf(asker).getNextStartedActivityForResult();
        TargetFolderSelectActivity picker = show(TargetFolderSelectActivity.class, asked.intent);
        tap(picker.getWindow().getDecorView(), folderName);
        // Seeing the known file inside shows the folder is open before confirm is pressed.
        until(folderName + " opened", () -> find(picker.getWindow().getDecorView(), inside) != null);
        find(picker.getWindow().getDecorView(), d.app.getString(R.string.button_confirm)).performClick();
        // The picker's own result code and intent are handed back, as Android would do when the
        // picker finishes.
        shadowOf(asker).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void job64_aNoteFromTheQuickCaptureWidgetIsUploadedToItsFolder() throws Exception {
        d.signInFirstTime();
        AppWidgetManager launcher = AppWidgetManager.getInstance(d.app);
        int widget = shadowOf(launcher).createWidget(MemoWidgetProvider.class, R.layout.widget_memowidget);
        // Tapping the widget's note button starts the quick-capture screen.
        shadowOf(launcher).getViewFor(widget).findViewById(R.id.widget_note).performClick();
        QuickCaptureActivity capture = d.next(QuickCaptureActivity.class);
        // no quick-upload folder yet: the user picks one
        pick(capture, "Receipts", "march.pdf");
        // The permission is granted only after the folder is picked; the capture screen then asks
        // for the note.
        d.allow(capture);

        ShadowActivity.IntentForResult noteAsked = shadowOf(capture).getNextStartedActivityForResult();
        DialogNoteActivity note = show(DialogNoteActivity.class, noteAsked.intent);
        type(note, R.id.upload_note, "call the plumber");
        ((EditText) note.findViewById(R.id.upload_note)).onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals(Activity.RESULT_OK, shadowOf(note).getResultCode());
        shadowOf(capture).receiveResult(noteAsked.intent, Activity.RESULT_OK, shadowOf(note).getResultIntent());

        // A one-element array lets the wait's lambda keep the entry it finds, since a lambda
        // cannot assign a local variable.
        Store.Entry[] stored = new Store.Entry[1];
        // The note is matched by its .txt ending, because the app chooses its stored name.
        until("note stored in Receipts", () -> (stored[0] = store.children(folder).stream()
                .filter(e -> e.name.endsWith(".txt")).findFirst().orElse(null)) != null);
        assertEquals("call the plumber", new String(stored[0].data, StandardCharsets.UTF_8));

        // the widget's logo starts the app, which opens that folder
        shadowOf((Application) d.app).clearNextStartedActivities();
        shadowOf(launcher).getViewFor(widget).findViewById(R.id.logo).performClick();
        d.next(SplashActivity.class);
        View screen = d.next(BaseDrawerActivity.class).getWindow().getDecorView();
        until("quick-upload folder listed", () -> find(screen, "march.pdf") != null);
    }

    @Test
    public void job67_cameraUploadOnUploadsNewPhotosAndNoneWhileOff() throws Exception {
        // The photo provider is registered under the media store authority before sign-in, so the
        // app's media queries reach Photos.
        Robolectric.setupContentProvider(Photos.class, MediaStore.AUTHORITY);
        BaseDrawerActivity main = d.signInFirstTime();
        // while off, a restart of the phone starts no upload
        d.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(d.app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        // The boot broadcast starts no upload service while camera upload is off; this call also
        // drains the started services, so the later call sees only newer ones.
        assertNull(uploadService());

        openDrawer(main);
        main.findViewById(R.id.menu_setting_btn).performClick();
        SettingActivity settings = d.next(SettingActivity.class);
        settings.findViewById(R.id.tvCameraUpload).performClick();
        SettingUploadActivity upload = d.next(SettingUploadActivity.class);
        upload.findViewById(R.id.clWifi).performClick(); // mobile data allowed as well
        // Turning camera upload on asks for a permission, which the following call answers.
        upload.findViewById(R.id.btnOpen).performClick();
        d.allow(upload);
        // a photo taken now, and the upload service as Android starts it
        byte[] photo = {(byte) 0xFF, (byte) 0xD8, 7, 7, 7};
        Photos.take("IMG_0001.jpg", photo);
        // The service is built from the intent the app asked for and run once with start id 1, as
        // Android would start it.
        Robolectric.buildService(FileUploadServiceOptimization.class, uploadService()).create().startCommand(0, 1);

        Store.Entry[] stored = new Store.Entry[1];
        // The camera-upload folder may not exist until the run creates it, so the wait checks for
        // it before listing its children.
        until("photo stored in the camera-upload folder", () -> cameraFolder() != null
                && (stored[0] = store.children(cameraFolder().id).stream().filter(e -> e.name.equals("IMG_0001.jpg")).findFirst().orElse(null)) != null);
        // The photo's bytes reach the store unchanged.
        assertArrayEquals(photo, stored[0].data);
    }

    /** A first sign-in, up to the camera-upload guide. */
    private CameraUploadGuideActivity openTheCameraUploadGuide() throws Exception {
        // A fresh launch to the login screen is used instead of the signed-in shortcut, so that
        // the camera-upload guide follows the two agreements.
        d.launch();
        signIn(d.next(LoginActivity.class), PWD);
        d.answer(R.string.agree_privacy_to_use, R.string.agree_with_terms);
        d.answer(R.string.agree_to_use, R.string.agree_with_terms);
        return d.next(CameraUploadGuideActivity.class);
    }

    /** Picks that choice on the guide, turns camera upload on, and returns the tour's guide dialog. */
    private android.app.Dialog turnOn(CameraUploadGuideActivity guide, int choice) throws Exception {
        // choice is the id of one of the guide's options, such as linAll or linNew, and it is
        // clicked before the turn-on button.
        guide.findViewById(choice).performClick();
        guide.findViewById(R.id.btn_turn_on_camera_upload).performClick();
        d.allow(guide);
        GuideAutoUploadActivity tour = d.next(GuideAutoUploadActivity.class);
        // Taking this activity off the queue keeps it out of later checks.
        shadowOf((Application) d.app).getNextStartedActivity(); // the permission dialog
        until("the guide shown", () -> tour.getSupportFragmentManager().findFragmentByTag("Guider") != null);
        // The guide is a DialogFragment tagged Guider in the tour's fragment manager, and its
        // dialog is what gets returned.
        return ((androidx.fragment.app.DialogFragment) tour.getSupportFragmentManager().findFragmentByTag("Guider")).getDialog();
    }

    @Test
    public void job68_choosingAllPhotosSaysAllPhotosWillUpload() throws Exception {
        android.app.Dialog guider = turnOn(openTheCameraUploadGuide(), R.id.linAll);
        // With the all-photos choice, the guide's dialog shows the sync_remind_all text.
        until("the message", () -> find(guider.getWindow().getDecorView(), d.app.getString(R.string.sync_remind_all)) != null);
    }

    @Test
    public void job68_theOnboardingTurnsOnCameraUploadForNewPhotos() throws Exception {
        // IMG_OLD is on the phone before camera upload is turned on, so the first run has to treat
        // it as already present.
        Robolectric.setupContentProvider(Photos.class, MediaStore.AUTHORITY);
        Photos.take("IMG_OLD.jpg", new byte[]{1, 2, 3});
        // the phone is on Wi-Fi (camera upload keeps to Wi-Fi unless told otherwise)
        shadowOf(d.app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        CameraUploadGuideActivity guide = openTheCameraUploadGuide();
        // the guide's Close button lies below the window's action bar, where it can be tapped
        View bar = guide.findViewById(androidx.appcompat.R.id.action_bar_container);
        int[] close = new int[2], barAt = new int[2];
        guide.findViewById(R.id.btn_close_page).getLocationInWindow(close);
        bar.getLocationInWindow(barAt);
        // The Close button's top must be at or below the bar's bottom edge, which is the bar's top
        // plus its height in window coordinates.
        assertTrue(close[1] >= barAt[1] + bar.getHeight());
        android.app.Dialog guider = turnOn(guide, R.id.linNew);
        // Skipping closes the guide and leads on to the main screen.
        guider.findViewById(R.id.btn_guider_skip).performClick();
        assertTrue("the guide closes", !guider.isShowing());
        d.next(BaseDrawerActivity.class);

        // the first run marks what the phone already holds; photos taken after it are uploaded
        Intent service = uploadService();
        Robolectric.buildService(FileUploadServiceOptimization.class, service).create().startCommand(0, 1);
        // The first run is done once the folder exists and the upload flag is clear; IMG_NEW is
        // taken only after that, so it counts as new.
        until("camera-upload folder made", () -> cameraFolder() != null && !ASUSWebstorage.isUploadRunning);
        Photos.take("IMG_NEW.jpg", new byte[]{4, 5, 6});
        // job 67: the phone restarts before the next run and takes another photo; the restart's run uploads both
        d.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(d.app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        Photos.take("IMG_NEXT.jpg", new byte[]{7, 8});
        // The service intent asked for since the first run is run with start id 2, and
        // uploadService returns the last such intent.
        Robolectric.buildService(FileUploadServiceOptimization.class, uploadService()).create().startCommand(0, 2);
        until("new photos stored", () -> store.children(cameraFolder().id).stream().filter(e -> e.name.startsWith("IMG_NE")).count() == 2);
        // Exactly two children means IMG_NEW and IMG_NEXT were uploaded and IMG_OLD stayed on the
        // phone.
        assertEquals(2, store.children(cameraFolder().id).size());
    }

    /** The camera-upload folder under My Sync Folder in the service's store, or null. */
    private Store.Entry cameraFolder() {
        // Only direct children of My Sync Folder are checked, and the folder name comes from the
        // app's string resource.
        for (Store.Entry f : store.children(d.account.mySyncFolder)) {
            if (f.folder && f.name.equals(d.app.getString(R.string.brireria_cameraupload_dirname))) return f;
        }
        return null;
    }

    /** The camera-upload service the app has asked Android to start since last asked, or null. */
    private Intent uploadService() {
        Intent found = null;
        // Each getNextStartedService call takes one started service off the queue, so the loop
        // empties it and keeps the last entry that is the upload service.
        for (Intent i; (i = shadowOf((Application) d.app).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(FileUploadServiceOptimization.class.getName())) found = i;
        }
        return found;
    }

    /** The system's media store (a host): the photos the camera took, each a file with its row. */
    public static final class Photos extends ContentProvider {
        /**
         * Static, so the test's take calls and the provider instance that Robolectric creates
         * share it; index i holds the photo with id i + 1.
         */
        static final List<File> files = new ArrayList<>();

        static void take(String name, byte[] data) throws IOException {
            // Photos are written to a DCIM folder under the app's files directory, created on
            // first use.
            File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "DCIM");
            dir.mkdirs();
            File f = new File(dir, name);
            Files.write(f.toPath(), data);
            files.add(f);
        }

        @Override
        public boolean onCreate() {
            // Setting up the provider calls onCreate, which empties the list, so any photo taken
            // before setup is lost.
            files.clear();
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor c = new MatrixCursor(projection);
            // Only the external images URI returns rows; any other URI gives an empty cursor with
            // the requested columns.
            boolean images = uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            for (int id = 1; images && id <= files.size(); id++) {
                File f = files.get(id - 1);
                // A selection that starts with the _ID column and comes with arguments is read as
                // ids above args[0]: with three photos and "1", ids 2 and 3 come back; any other
                // selection is ignored.
                if (args != null && selection.startsWith(MediaStore.MediaColumns._ID) && id <= Long.parseLong(args[0])) continue;
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    switch (projection[i]) {
                        case MediaStore.MediaColumns.DATA: row[i] = f.getAbsolutePath(); break;
                        case MediaStore.MediaColumns._ID: row[i] = id; break;
                        case MediaStore.MediaColumns.SIZE: row[i] = f.length(); break;
                        case MediaStore.MediaColumns.DISPLAY_NAME: row[i] = f.getName(); break;
                        // Any other requested column gets the file's modified time in seconds.
                        default: row[i] = f.lastModified() / 1000;
                    }
                }
                c.addRow(row);
            }
            return c;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The id at the end of the URI picks the photo at index id - 1, opened read-only, so
            // id 1 opens the first photo taken.
            return ParcelFileDescriptor.open(files.get((int) ContentUris.parseId(uri) - 1), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            // Every entry is reported as a JPEG image.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not supported: insert returns null, and delete and update report no rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}

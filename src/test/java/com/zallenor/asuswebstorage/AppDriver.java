/*
 * Drives the app under Robolectric against an in-process local cloud server, for end-to-end tests.
 * The constructor resets the app's static singletons, starts the server with one account and signs
 * the app out. Tests then launch the splash screen, sign in through next and answer, and act on
 * screens with press, tap, menu and the dialog helpers. Every wait goes through until, which
 * advances the main looper and sleeps briefly so background threads can post their results.
 * Started screens are taken from the application's queue of started intents, and each taker
 * consumes what it takes, so calls must follow the order in which the app starts screens.
 */
package com.zallenor.asuswebstorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.database.AwsBackupDbHelper;
import com.zallenor.asuswebstorage.database.OfflineFiles;
import com.zallenor.asuswebstorage.model.OfflineFileItem;
import com.zallenor.asuswebstorage.services.DownloadService;
import com.zallenor.asuswebstorage.upload.Uploader;
import com.zallenor.asuswebstorage.view.UploadTaskManager;
import com.zallenor.asuswebstorage.view.common.CameraUploadGuideActivity;
import com.zallenor.asuswebstorage.view.common.SplashActivity;
import com.zallenor.asuswebstorage.view.common.login.LoginActivity;
import com.zallenor.asuswebstorage.view.folder.BaseDrawerActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import localcloud.LocalCloudServer;
import localcloud.Store;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import net.obmevia.aws.api.ServiceHosts;

/**
 * The steps the job tests share: the local cloud service with one account, the app's start as
 * Android makes it, sign-in through the screens, and what a user sees and does. Tests that use it
 * run with ConscryptMode OFF (the JDK's TLS talks to the local server).
 */
public final class AppDriver {
    /**
     * USER and PWD are the account the constructor adds and signIn types by default; SERVICE is
     * what signIn types as the service address.
     */
    public static final String USER = "alice@example.com", PWD = "Secret-1", SERVICE = "servicegateway.local";
    /**
     * The application Robolectric made for this test; its shadow records started activities,
     * granted permissions and bound services.
     */
    public final Context app = RuntimeEnvironment.getApplication();
    public final LocalCloudServer server;
    public final Store.Account account;

    /** Starts the service with the account, and clears any session (as in a new process). */
    public AppDriver() throws Exception {
        this(null);
    }

    /** As AppDriver(), with the service reporting that older version (null: its current one). */
    public AppDriver(String serviceVersion) throws Exception {
        // what a process holds once made, made again for this one: the database helper on this
        // test's files, the uploader's notification manager, the folder loader and its flag
        ReflectionHelpers.setStaticField(AwsBackupDbHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(Uploader.class, "notificationManager", null);
        ReflectionHelpers.setStaticField(UploadTaskManager.class, "instance", null);
        server = serviceVersion == null ? LocalCloudServer.start(0) : LocalCloudServer.start(0, serviceVersion);
        server.configureClient();
        account = server.addAccount(USER, PWD);
        ASUSWebstorage.logoutAndClear(app);
    }

    /** Stops the service, and the app's upload loop as the end of its process would. */
    public void stop() {
        Uploader.setUploading(false);
        server.stop();
    }

    /** Runs the main looper, with what background tasks post to it, until done holds (60 s of its time at most). */
    public static void until(String what, BooleanSupplier done) throws InterruptedException {
        // 600 rounds of 100 ms of looper time give the 60 s bound. done is checked before each
        // advance, so a condition that already holds returns at once without running the looper.
        for (int i = 0; i < 600; i++) {
            if (done.getAsBoolean()) return;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The real sleep between rounds lets worker threads run and post to the looper; idling
            // alone would not wait for them.
            Thread.sleep(20);
        }
        // The message names what, so a timeout tells which step never happened.
        throw new AssertionError("waited for " + what);
    }

    /** The next screen the app starts, which must be of that class, created and shown. */
    public <T extends Activity> T next(Class<T> expected) throws InterruptedException {
        // A one-element array, so the lambda can hand back the intent it took.
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent from the queue, so each started screen is seen
        // only once.
        until(expected.getSimpleName(), () -> (started[0] = shadowOf((Application) app).getNextStartedActivity()) != null);
        // The guide is skipped only when the test expects some other screen; asking for
        // CameraUploadGuideActivity itself returns it like any screen.
        if (expected != CameraUploadGuideActivity.class && CameraUploadGuideActivity.class.getName().equals(started[0].getComponent().getClassName())) {
            // the camera-upload guide a sign-in shows first: this user does not back up photos
            show(CameraUploadGuideActivity.class, started[0]).findViewById(R.id.btn_close_page).performClick();
            // The recursion then waits for the screen that follows the guide.
            return next(expected);
        }
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        return show(expected, started[0]);
    }

    /** A screen started with that intent, created and shown. */
    public static <T extends Activity> T show(Class<T> screen, Intent intent) {
        // setup runs create, start, post-create and resume and makes the window visible. Idling
        // then runs what those callbacks posted.
        T shown = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return shown;
    }

    /** The address the app next opens in the browser (a host: the intent is only recorded). */
    public Uri browsed() throws InterruptedException {
        Intent[] started = new Intent[1];
        // Takes the very next started activity and fails if it is not ACTION_VIEW, unlike viewed,
        // which skips other intents.
        until("the browser", () -> (started[0] = shadowOf((Application) app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, started[0].getAction());
        return started[0].getData();
    }

    /** The launcher activity, started as the home screen starts it. */
    public Activity launch() {
        // Resolves the app's launcher entry from its manifest and asserts that it is the splash
        // screen before starting it the same way.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        // Not idled afterwards: next or until runs the looper when the test waits for the screen
        // that follows.
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    /** The address of the next page the app opens in the browser (an ACTION_VIEW intent). */
    public String browserUrl() throws InterruptedException {
        Intent[] started = new Intent[1];
        until("a page opened in the browser", () -> (started[0] = shadowOf((Application) app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, started[0].getAction());
        // getDataString gives the URI as text, so the caller can compare it or pass it to browse
        // without parsing.
        return started[0].getDataString();
    }

    /**
     * The browser's request for a page: a GET of url at the local service (sent as the app's
     * requests are, see ServiceHosts), redirects not followed.
     */
    public static HttpURLConnection browse(String url) throws IOException {
        HttpURLConnection page = (HttpURLConnection) ServiceHosts.open(url);
        // Redirects are not followed, so the caller can read a 3xx status and its Location header.
        page.setInstanceFollowRedirects(false);
        // Asking for the code sends the request now, so the returned connection already holds the
        // reply.
        page.getResponseCode();
        return page;
    }

    /** The app's screen that the browser hands a link to the app (its intent filter), created and shown. */
    @SuppressWarnings("unchecked")
    public Activity deepLink(String uri) throws ClassNotFoundException {
        // With BROWSABLE, only activities whose intent filter accepts links from a browser
        // resolve.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo taker = app.getPackageManager().resolveActivity(view, 0);
        assertNotNull("an activity takes " + uri, taker);
        // Making the intent explicit gives the built activity the component that resolution chose.
        view.setClassName(app, taker.activityInfo.name);
        return show((Class<Activity>) Class.forName(taker.activityInfo.name), view);
    }

    /** The view under root that shows that text, or null. */
    public static View find(View root, CharSequence text) {
        // TextView also covers buttons and edit fields. The match is on the whole text, not on a
        // part of it.
        if (root instanceof TextView && text.toString().contentEquals(((TextView) root).getText())) return root;
        // The search is depth-first in child order, so the first view that shows the text wins.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = find(((ViewGroup) root).getChildAt(i), text);
            if (v != null) return v;
        }
        return null;
    }

    /** True when the dialog on top shows that text. */
    public static boolean dialogShows(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only the latest dialog is checked; an older one still open underneath is not seen.
        return d != null && d.isShowing() && find(d.getWindow().getDecorView(), text) != null;
    }

    /** Waits for a dialog that says message, and presses its button. */
    public void answer(int message, int button) throws InterruptedException {
        // message and button are string resource ids; the button is found by its label among that
        // dialog's views.
        until(app.getString(message), () -> dialogShows(app.getString(message)));
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(button)).performClick();
    }

    /** The code of the last mail the server sent the user. */
    public String lastCode() {
        List<Store.Mail> mails = server.outbox(USER);
        // With no mail, the list is empty and get(-1) throws IndexOutOfBoundsException.
        return mails.get(mails.size() - 1).code();
    }

    /** Presses the screen's button of that id, which must be shown (a hidden one can't be pressed). */
    public static void press(Activity screen, int button) {
        View v = screen.findViewById(button);
        // isShown is false when the view or any ancestor is hidden or the view is detached, so a
        // hidden button fails the assertion, which names its resource.
        assertTrue(screen.getResources().getResourceEntryName(button) + " shown", v != null && v.isShown());
        v.performClick();
    }

    /**
     * Sets the field's text directly, with no key events.
     */
    public static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    /** Types the account, password and service into the login screen, and presses Login. */
    public static void signIn(Activity login, String password) {
        signIn(login, USER, password);
    }

    public static void signIn(Activity login, String user, String password) {
        type(login, R.id.username_edit, user);
        type(login, R.id.password_edit, password);
        type(login, R.id.service_url_edit, SERVICE);
        press(login, R.id.login_rulesave_btn);
    }

    /** A first sign-in from the launcher: login, consent to privacy policy and terms, main screen. */
    public BaseDrawerActivity signInFirstTime() throws InterruptedException {
        // The splash screen is started but not waited on; next(LoginActivity) drives the looper
        // until the splash screen hands over.
        launch();
        signIn(next(LoginActivity.class), PWD);
        // The two consent dialogs come in this order, and each is accepted with the same
        // agree_with_terms button.
        answer(R.string.agree_privacy_to_use, R.string.agree_with_terms);
        answer(R.string.agree_to_use, R.string.agree_with_terms);
        // If a camera-upload guide is shown here, next closes it before returning the main screen.
        return next(BaseDrawerActivity.class);
    }

    /** The row of a list or grid that shows that text, or null. */
    public static View row(View root, CharSequence text) {
        View v = find(root, text);
        while (v != null && !(v.getParent() instanceof RecyclerView)) v = v.getParent() instanceof View ? (View) v.getParent() : null;
        return v;
    }

    /** Where the row that shows that text stands in its list, or -1 when none shows it. */
    public static int rowIndex(View root, CharSequence text) {
        View r = row(root, text);
        // indexOfChild counts among the rows laid out now, so 0 is the topmost shown row, not
        // necessarily the adapter's first item.
        return r == null ? -1 : ((RecyclerView) r.getParent()).indexOfChild(r);
    }

    /** Taps the row that shows that text, once it is listed. */
    public static void tap(View root, CharSequence text) throws InterruptedException {
        until(text + " listed", () -> row(root, text) != null);
        // The row is looked up again after the wait, so the click goes to the view that is present
        // now.
        row(root, text).performClick();
    }

    /** Picks an item of the screen's options menu, as a user does in the toolbar's overflow. */
    public static void menu(Activity screen, int item) {
        // Invalidating and idling rerun the menu callbacks, so item visibility reflects the
        // screen's present state before it is checked.
        screen.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu();
        assertTrue("menu item " + screen.getResources().getResourceEntryName(item) + " shown",
                menu.findItem(item) != null && menu.findItem(item).isVisible());
        // performIdentifierAction dispatches the item as a tap would; idling afterwards runs what
        // the selection posted.
        menu.performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String token() {
        // The token of the signed-in session, as the app's session singleton holds it in its API
        // config.
        return AppSession.getInstance().apiConfig.getToken();
    }

    /** Opens the add sheet of the folder's FAB, and picks that item of it. */
    public static void fab(Activity main, String item) throws InterruptedException {
        main.findViewById(R.id.fab).performClick();
        // Idling lets the add sheet's dialog open before its entry is searched for.
        shadowOf(Looper.getMainLooper()).idle();
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the upload queue's notice that its uploads are over, with that many done. */
    public void uploadsDone(int done) throws InterruptedException {
        String text = app.getString(R.string.cloud_status_0) + ":" + done + " ";
        // The trailing space keeps one count from matching a longer one: for done 1 the prefix
        // ends in ":1 ", and a notice reading ":12 " does not start with it. A notification
        // without text gives "null" and never matches.
        until("uploads done: " + done, () -> shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().stream()
                .anyMatch(n -> String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)).startsWith(text)));
    }

    /** Answers the screen's last permission request as a user who allows it. */
    public void allow(Activity screen) throws InterruptedException {
        // Waits until the screen has called requestPermissions.
        until("permission asked", () -> shadowOf(screen).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        // Granting in the shadow makes later permission checks pass, as they would after a real
        // grant.
        shadowOf((Application) app).grantPermissions(asked.requestedPermissions);
        // A zeroed int array is all PERMISSION_GRANTED, with one result for each permission asked.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A file another app offers (the document picker, a sharing app): a content URI of a provider
     * outside this app, which tells its name and size (its bytes come through Robolectric's
     * resolver, as a descriptor of a test file cannot be opened on this JVM).
     */
    public static Uri offeredFile(String name, byte[] data) {
        // Bytes are kept by name in the provider's static map, so offering the same name again
        // replaces the earlier content.
        OfferedFiles.files.put(name, data);
        Robolectric.setupContentProvider(OfferedFiles.class, OfferedFiles.AUTHORITY);
        // Uri.encode keeps a name with spaces or slashes in one path segment. getLastPathSegment
        // decodes it back, so query sees the original name.
        Uri uri = Uri.parse("content://" + OfferedFiles.AUTHORITY + "/" + Uri.encode(name));
        // The resolver then answers each openInputStream on this URI with a fresh stream over the
        // bytes.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(data));
        return uri;
    }

    /** The other app's provider behind {@link #offeredFile}. */
    public static final class OfferedFiles extends ContentProvider {
        static final String AUTHORITY = "com.example.otherapp.files";
        /**
         * Shared by every instance of the provider. ConcurrentHashMap refuses a null name or null
         * data.
         */
        static final Map<String, byte[]> files = new ConcurrentHashMap<>();

        @Override
        public boolean onCreate() {
            // Returning true tells the framework that the provider loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            byte[] data = files.get(uri.getLastPathSegment());
            // The projection is ignored: the cursor always has DISPLAY_NAME and SIZE, with one row
            // for a known name and none for an unknown one.
            MatrixCursor c = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            if (data != null) c.addRow(new Object[]{uri.getLastPathSegment(), (long) data.length});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            // Every file is reported as generic binary data, whatever its name.
            return "application/octet-stream";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not supported: insert returns no URI, and delete and update report 0
            // rows.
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

    /** Opens the item menu of the row that shows that text (its menu icon), and picks that entry. */
    public static void itemMenu(View screen, String rowText, String entry) throws InterruptedException {
        until(rowText + " listed", () -> row(screen, rowText) != null);
        row(screen, rowText).findViewById(R.id.icon_menu).performClick();
        // The row's menu icon opens a dialog, and the wait needs it shown with a list inside
        // before entries are searched.
        until("item menu", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && list(ShadowDialog.getLatestDialog().getWindow().getDecorView()) != null);
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        RecyclerView entries = list(sheet);
        // Scrolls one position at a time until the entry's text appears or every adapter item has
        // been reached. tap then waits for the entry and fails after 60 s if it never shows.
        for (int i = 0; find(sheet, entry) == null && i < entries.getAdapter().getItemCount(); i++) {
            entries.scrollToPosition(i); // a long menu shows its lower entries once scrolled to
            shadowOf(Looper.getMainLooper()).idle();
        }
        tap(sheet, entry);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types text into the field of the dialog on top, and presses its button. */
    public static void enter(String text, String button) throws InterruptedException {
        // Waits for both conditions: the latest dialog shows the button's label and holds an
        // EditText.
        until("a dialog with a field", () -> dialogShows(button) && field(ShadowDialog.getLatestDialog().getWindow().getDecorView()) != null);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The first EditText found depth-first gets the text, so in a dialog with several fields
        // only the top one is filled.
        field(dialog).setText(text);
        find(dialog, button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static EditText field(View root) {
        // Depth-first in child order; returns the first EditText, or null if there is none.
        if (root instanceof EditText) return (EditText) root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            EditText f = field(((ViewGroup) root).getChildAt(i));
            if (f != null) return f;
        }
        return null;
    }

    /** The first list (RecyclerView) under root, or null. */
    public static RecyclerView list(View root) {
        if (root instanceof RecyclerView) return (RecyclerView) root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            RecyclerView r = list(((ViewGroup) root).getChildAt(i));
            if (r != null) return r;
        }
        return null;
    }

    /**
     * The device side of downloads (call before sign-in): the user has granted the storage
     * permissions, and the app's download service binds as Android would start it.
     */
    public void allowDownloads() {
        // Granted ahead of sign-in, so the app's storage permission checks pass without a prompt.
        shadowOf((Application) app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
        // A DownloadService built and created by Robolectric. Its binder is registered so that the
        // app's bindService to this component connects to this instance.
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        shadowOf((Application) app).setComponentNameAndServiceForBindService(
                new ComponentName(app, DownloadService.class), service.onBind(null));
    }

    /** Answers the system folder picker the screen opened with the folder the user picks there. */
    public static void pickFolder(Activity screen, Uri tree) throws InterruptedException {
        ShadowActivity.IntentForResult[] asked = new ShadowActivity.IntentForResult[1];
        // Takes the next activity started for a result and checks that it is the system folder
        // picker.
        until("folder picker", () -> (asked[0] = shadowOf(screen).getNextStartedActivityForResult()) != null);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, asked[0].intent.getAction());
        // receiveResult calls the screen's onActivityResult with that request's code. The result
        // carries RESULT_OK, the tree URI as data and the read and write grant flags that the
        // picker returns.
        shadowOf(screen).receiveResult(asked[0].intent, Activity.RESULT_OK, new Intent().setData(tree)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the main screen's drawer with the toolbar's navigation button (the app then asks the info relay its version). */
    public static void openDrawer(BaseDrawerActivity main) {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The navigation button is the toolbar's ImageButton child. The first one found is
        // clicked, and if there is none the call fails.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) {
                toolbar.getChildAt(i).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no navigation button");
    }

    /**
     * Makes the listed file available offline with its item menu (the device has room for it), and
     * waits for its offline copy of that many bytes.
     */
    public void makeOffline(View screen, String name, long fileId, long size) throws InterruptedException {
        // Reports 1000 blocks, all free and available, for external storage, so any free-space
        // check before the copy passes.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        itemMenu(screen, name, "Make available offline");
        until("offline copy", () -> {
            OfflineFileItem kept = OfflineFiles.findById(app, String.valueOf(fileId));
            // File.length is 0 for a missing file, so the wait lasts until a record exists and the
            // copy has every byte.
            return kept != null && new File(kept.path, name).length() == size;
        });
    }

    /** The file the app next hands to the viewer app (an ACTION_VIEW intent, only recorded). */
    public Intent viewed() throws InterruptedException {
        Intent[] view = new Intent[1];
        // Started intents that are not ACTION_VIEW are taken off the queue and dropped while
        // waiting.
        until("viewer", () -> (view[0] = shadowOf((Application) app).getNextStartedActivity()) != null
                && Intent.ACTION_VIEW.equals(view[0].getAction()));
        return view[0];
    }

    /** Text of that colour reads on that background: their contrast ratio (as WCAG counts it) is 4.5 or more. */
    public static void assertReadable(String what, int text, int background) {
        double[] light = new double[2];
        for (int i = 0; i < 2; i++) {
            int c = i == 0 ? text : background;
            // Alpha is ignored: only the low 24 bits give red, green and blue, each scaled to
            // 0..1.
            double[] rgb = {(c >> 16 & 255) / 255.0, (c >> 8 & 255) / 255.0, (c & 255) / 255.0};
            // Each channel is linearized: small values are divided by 12.92, and the others go
            // through the 2.4 power curve.
            for (int k = 0; k < 3; k++) rgb[k] = rgb[k] <= 0.03928 ? rgb[k] / 12.92 : Math.pow((rgb[k] + 0.055) / 1.055, 2.4);
            // The weighted luminance plus 0.05, so pure black gives 0.05 and white 1.05, a ratio
            // of 21.
            light[i] = 0.2126 * rgb[0] + 0.7152 * rgb[1] + 0.0722 * rgb[2] + 0.05;
        }
        // Dividing max by min makes the order of text and background irrelevant. #767676 on white
        // gives about 4.54 and passes; #777777 gives about 4.48 and fails.
        assertTrue(what + String.format(": #%08X on #%08X", text, background), Math.max(light[0], light[1]) / Math.min(light[0], light[1]) >= 4.5);
    }
}

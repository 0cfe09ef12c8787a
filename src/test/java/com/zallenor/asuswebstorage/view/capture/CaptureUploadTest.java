/*
 * Tests that capture a photo, a video, a recording and a note from the main screen's floating
 * button and check each is uploaded into the open folder. MediaStoreStandIn, registered before
 * each test, answers the app's insert with a row backed by a cache file. The camera helper can
 * then write the shot through the resolver, and the app can read back its name and size. The
 * Microphone shadow fills the recorder's output file with Microphone.sound when recording stops.
 * Each test signs in, picks a fab item, answers the capture screen, names the file with enter, and
 * polls the root folder through uploaded.
 */
package com.zallenor.asuswebstorage.view.capture;

import static com.zallenor.asuswebstorage.AppDriver.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.AppTest;
import com.zallenor.asuswebstorage.view.folder.BaseDrawerActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import localcloud.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;

/** Jobs 46, 47 and 48: a photo and a video from the camera, a recording and a note, each uploaded into the open folder. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(shadows = CaptureUploadTest.Microphone.class)
public class CaptureUploadTest extends AppTest {

    @Before
    public void prepare() throws Exception {
        // A new provider instance comes with each registration, so its row maps start empty in
        // every test.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
    }

    /** The file under the folder whose name starts and ends so, once uploaded. */
    private Store.Entry uploaded(String prefix, String suffix) throws InterruptedException {
        // A one-element array lets the polling lambda hand back the match.
        Store.Entry[] found = new Store.Entry[1];
        until(prefix + "…" + suffix + " stored", () -> {
            // Every poll scans all of root's children and keeps the last file that matches.
            for (Store.Entry e : store.children(root)) {
                if (!e.folder && e.name.startsWith(prefix) && e.name.endsWith(suffix)) found[0] = e;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The camera app (a host): it takes the app's request, writes what it shot to the given output, and returns. */
    private void camera(BaseDrawerActivity main, String action, byte[] shot) throws IOException {
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        // A wrong capture action fails here, before anything is written.
        assertEquals(action, asked.intent.getAction());
        // The output URI is the row the app inserted into MediaStoreStandIn, so openOutputStream
        // writes into that row's cache file.
        Uri output = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class);
        try (OutputStream out = d.app.getContentResolver().openOutputStream(output)) {
            out.write(shot);
        }
        // No data intent is returned, so the app has to find the capture through the output URI it
        // passed.
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, null);
    }

    @Test
    public void job46_aPhotoAndAVideoFromTheCameraAreUploaded() throws Exception {
        // Both capture actions get a resolvable activity, so the app finds something to start for
        // a photo and for a video.
        for (String action : new String[]{MediaStore.ACTION_IMAGE_CAPTURE, MediaStore.ACTION_VIDEO_CAPTURE}) {
            ResolveInfo cameraApp = new ResolveInfo();
            cameraApp.activityInfo = new ActivityInfo();
            cameraApp.activityInfo.packageName = "com.example.camera";
            cameraApp.activityInfo.name = "com.example.camera.Capture";
            shadowOf(d.app.getPackageManager()).addResolveInfoForIntent(new Intent(action), cameraApp);
        }
        byte[] photo = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3}, video = {0, 0, 0, 24, 'f', 't', 'y', 'p'};
        BaseDrawerActivity main = d.signInFirstTime();
        // The fab exists only once My Sync Folder is shown, so the test polls for it.
        until("My Sync Folder shown", () -> main.findViewById(R.id.fab) != null);

        fab(main, "Take a photo");
        d.allow(main);
        camera(main, MediaStore.ACTION_IMAGE_CAPTURE, photo);
        // No name is entered for the photo, so it is matched by the IMAGE_ prefix and the .jpg
        // ending.
        assertArrayEquals(photo, uploaded("IMAGE_", ".jpg").data);
        // The wait lets the first upload's queue finish, so the video's upload starts a new run.
        d.uploadsDone(1); // a queue that is still winding down ignores a new start

        fab(main, "Record a video");
        camera(main, MediaStore.ACTION_VIDEO_CAPTURE, video);
        // The video is named through the dialog and then found by that name and .mp4.
        enter("holiday", d.app.getString(R.string.app_ok));
        assertArrayEquals(video, uploaded("holiday", ".mp4").data);
    }

    @Test
    public void job47_aRecordingIsUploaded() throws Exception {
        // Set before recording so the shadow's stop writes these bytes.
        Microphone.sound = new byte[]{'#', '!', 'A', 'M', 'R', '\n', 9, 8, 7};
        BaseDrawerActivity main = d.signInFirstTime();
        until("My Sync Folder shown", () -> main.findViewById(R.id.fab) != null);

        fab(main, "Record audio");
        d.allow(main);
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        UploadAudioActivity recorder = show(UploadAudioActivity.class, asked.intent);
        // Start, pause and complete are pressed in that order; whichever call stops the
        // MediaRecorder makes the shadow fill the output file.
        recorder.findViewById(R.id.audio_start_record).performClick();
        recorder.findViewById(R.id.audio_pause_record).performClick();
        recorder.findViewById(R.id.audio_complete_record).performClick();
        // The recorder finishes asynchronously after complete, so the test polls isFinishing
        // before reading its result.
        until("recording handed back", recorder::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(recorder).getResultIntent());

        // The name is given with its .amr ending, and uploaded matches memo and .amr.
        enter("memo.amr", d.app.getString(R.string.app_ok));
        assertArrayEquals(Microphone.sound, uploaded("memo", ".amr").data);
    }

    @Test
    public void job48_aWrittenNoteIsUploaded() throws Exception {
        // External storage is reported as mounted for the note screen.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String text = "milk, eggs\nbread";
        BaseDrawerActivity main = d.signInFirstTime();
        until("My Sync Folder shown", () -> main.findViewById(R.id.fab) != null);

        fab(main, "Write a note");
        d.allow(main);
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        UploadNoteActivity note = show(UploadNoteActivity.class, asked.intent);
        assertEquals("no saving an empty note", View.GONE, note.findViewById(R.id.note_confirm).getVisibility());
        type(note, R.id.note_content, text);
        note.findViewById(R.id.note_confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(note).getResultCode());
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(note).getResultIntent());

        enter("shopping", d.app.getString(R.string.app_ok));
        // The text has a line break, and the upload must keep it byte for byte in UTF-8.
        assertEquals(text, new String(uploaded("shopping", ".txt").data, StandardCharsets.UTF_8));
    }

    /** The microphone (a host): the recorder's file holds what it heard once it stops. */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        /**
         * Static and shared by every recorder; it starts empty, so a recording stopped before a
         * test sets it yields an empty file.
         */
        static byte[] sound = new byte[0];

        @Implementation
        @Override
        protected void stop() {
            // The shadow's own stop runs first, and the file at the output path the app set is
            // then overwritten with sound.
            super.stop();
            try {
                Files.write(new File(getOutputPath()).toPath(), sound);
            } catch (IOException e) {
                // stop cannot throw a checked exception, so a write failure is rethrown unchecked.
                throw new UncheckedIOException(e);
            }
        }
    }

    /**
     * The system's media store (a host): a row for each capture the app asks for, with the name it
     * gives, and a file that holds what is written to the row and tells its size.
     */
    public static final class MediaStoreStandIn extends ContentProvider {
        /**
         * Both maps are keyed by row URI; names holds DISPLAY_NAME as the app gave it, and files
         * holds each row's cache file.
         */
        private final Map<Uri, String> names = new ConcurrentHashMap<>();
        private final Map<Uri, File> files = new ConcurrentHashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri collection, ContentValues values) {
            // Row ids count all inserts in this instance, whatever the collection, so a photo then
            // a video get ids 1 and 2 and files media-1 and media-2.
            Uri row = ContentUris.withAppendedId(collection, files.size() + 1);
            File file = new File(getContext().getCacheDir(), "media-" + (files.size() + 1));
            names.put(row, values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
            files.put(row, file);
            // the resolver's streams of the row are the file's
            shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(row, () -> {
                try {
                    return new FileOutputStream(file);
                } catch (FileNotFoundException e) {
                    throw new UncheckedIOException(e);
                }
            });
            shadowOf(getContext().getContentResolver()).registerInputStreamSupplier(row, () -> {
                try {
                    return new FileInputStream(file);
                } catch (FileNotFoundException e) {
                    throw new UncheckedIOException(e);
                }
            });
            return row;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor c = new MatrixCursor(projection);
            // An unknown row gives an empty cursor that still has the asked columns.
            if (!files.containsKey(uri)) return c;
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                // Only DISPLAY_NAME and SIZE are filled; other asked columns stay null.
                if (MediaStore.MediaColumns.DISPLAY_NAME.equals(projection[i])) row[i] = names.get(uri);
                // Size is read at query time, so it counts what has been written to the file so
                // far.
                if (MediaStore.MediaColumns.SIZE.equals(projection[i])) row[i] = files.get(uri).length();
            }
            c.addRow(row);
            return c;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            if (!files.containsKey(uri)) throw new FileNotFoundException(uri.toString());
            // MODE_CREATE is added so a row whose file was never written can still be opened.
            return ParcelFileDescriptor.open(files.get(uri), ParcelFileDescriptor.parseMode(mode) | ParcelFileDescriptor.MODE_CREATE);
        }

        @Override
        public String getType(Uri uri) {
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

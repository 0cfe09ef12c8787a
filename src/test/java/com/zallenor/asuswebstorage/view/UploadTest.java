/*
 * Robolectric tests that upload files into the local cloud store and then look the results up in
 * the store directly. Files come either from the document picker reached through the main screen's
 * FAB, or from another app's multiple-share intent. For the picker, pickFiles returns its request
 * so a test can answer it with an offered file. For the share, send builds the quick-upload screen
 * and its folder picker, and the fields quick and choose carry that screen and its request to the
 * test, which routes the picker's answer back. The queue test checks a refused upload, its retry,
 * and the clearing of finished rows.
 */
package com.zallenor.asuswebstorage.view;

import static com.zallenor.asuswebstorage.AppDriver.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AppTest;
import com.zallenor.asuswebstorage.view.capture.QuickUploadToSelectActivity;
import com.zallenor.asuswebstorage.view.folder.BaseDrawerActivity;
import com.zallenor.asuswebstorage.view.navigate.TargetFolderSelectActivity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import localcloud.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 45, 51 and 52: uploads into the local cloud service, from the picker, from another app, and the upload queue. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class UploadTest extends AppTest {

    /** The file of that name directly under parent, or null. */
    private Store.Entry stored(long parent, String name) {
        // Ids are scanned upward from 1000, and the scan stops at the first id the store has no
        // entry for, so only entries in an unbroken run of ids from 1000 are seen; the first file
        // whose parent and name match is returned.
        for (long id = 1000; store.entry(id) != null; id++) {
            Store.Entry e = store.entry(id);
            if (e != null && !e.folder && e.parent == parent && e.name.equals(name)) return e;
        }
        return null;
    }

    /** The FAB's "Upload files", the storage permission allowed, the picker's notice confirmed; the picker's request. */
    private ShadowActivity.IntentForResult pickFiles(BaseDrawerActivity main) throws InterruptedException {
        fab(main, "Upload files");
        // The storage permission is granted before the notice's confirm button is looked up in the
        // latest dialog.
        d.allow(main);
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), d.app.getString(R.string.button_confirm)).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        // The request must be the system document opener; the test answers it with a result
        // afterwards.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        return picker;
    }

    @Test
    public void job45_aPickedFileIsUploadedIntoTheOpenFolder() throws Exception {
        byte[] data = "quarterly numbers\n".getBytes(StandardCharsets.UTF_8);
        long root = d.account.mySyncFolder;
        // A file already in the folder lets the test wait for the list to load before it uploads.
        store.addEntry(USER, root, "old.txt", false, new byte[3]);
        BaseDrawerActivity main = d.signInFirstTime();
        View screen = main.getWindow().getDecorView();
        until("listed", () -> find(screen, "old.txt") != null);

        ShadowActivity.IntentForResult picker = pickFiles(main);
        // Answers the picker as if the user had chosen a single offered document.
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(offeredFile("report.txt", data)));
        until("stored", () -> stored(root, "report.txt") != null);
        // The stored bytes must equal the picked ones exactly.
        assertArrayEquals(data, stored(root, "report.txt").data);

        // The upload is allowed to finish before the refresh, so the listing shows the new file;
        // 18 B is the length of the data, "quarterly numbers" plus its newline.
        d.uploadsDone(1);
        menu(main, R.id.menu_refresh);
        until("listed with its size", () -> row(screen, "report.txt") != null && find(row(screen, "report.txt"), "18 B") != null);
    }

    /**
     * Both are set by send and read by the test: the quick-upload screen that asked for a folder,
     * and its request, which is used to hand the picker's answer back.
     */
    private QuickUploadToSelectActivity quick;
    private ShadowActivity.IntentForResult choose;

    /** Another app sends the files to this one; the folder picker that asks where they go. */
    private TargetFolderSelectActivity send(Uri... files) throws InterruptedException {
        ArrayList<Uri> sent = new ArrayList<>(List.of(files));
        // All the files go in one multiple-send intent as a stream list, with a wildcard type.
        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM, sent);
        share.setClass(d.app, QuickUploadToSelectActivity.class);
        quick = show(QuickUploadToSelectActivity.class, share);
        d.allow(quick);
        // The quick-upload screen's next start for a result is the folder picker, which is then
        // shown from that same intent.
        choose = shadowOf(quick).getNextStartedActivityForResult();
        return show(TargetFolderSelectActivity.class, choose.intent);
    }

    @Test
    public void job51_filesSentFromAnotherAppGoToThePickedFolder() throws Exception {
        long inbox = store.addEntry(USER, d.account.mySyncFolder, "Inbox", true, null);
        d.signInFirstTime();
        TargetFolderSelectActivity target = send(offeredFile("a.jpg", new byte[]{1, 2, 3}), offeredFile("b.pdf", new byte[]{4, 5}));
        tap(target.getWindow().getDecorView(), "Inbox");
        // Once Inbox is open, its own row is no longer listed, which is how the wait knows the
        // picker is inside it.
        until("Inbox opened", () -> row(target.getWindow().getDecorView(), "Inbox") == null);
        find(target.getWindow().getDecorView(), d.app.getString(R.string.button_confirm)).performClick();
        // The picker's result code and intent are passed back by hand to the quick-upload screen,
        // which then uploads into the chosen folder.
        shadowOf(quick).receiveResult(choose.intent, shadowOf(target).getResultCode(), shadowOf(target).getResultIntent());

        until("both stored in Inbox", () -> stored(inbox, "a.jpg") != null && stored(inbox, "b.pdf") != null);
        assertArrayEquals(new byte[]{1, 2, 3}, stored(inbox, "a.jpg").data);
        assertArrayEquals(new byte[]{4, 5}, stored(inbox, "b.pdf").data);
    }

    /** The phone's Back key, pressed on the folder picker. */
    private static void back(TargetFolderSelectActivity picker) {
        // Calls onKeyDown directly with a key-down event; no key-up is sent.
        picker.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void job51_backFromMyCollectionGoesBackToTheChoiceOfPlaces() throws Exception {
        long saved = store.addEntry(USER, d.account.collectionsRoot, "Saved", true, null);
        store.addEntry(USER, saved, "2024", true, null);
        store.addEntry(USER, d.account.mySyncFolder, "Inbox", true, null);
        d.signInFirstTime();
        TargetFolderSelectActivity target = send(offeredFile("a.jpg", new byte[]{1}));
        View picker = target.getWindow().getDecorView();
        View places = target.findViewById(R.id.select_folder_area);
        // The picker opens in My Sync Folder, where Inbox is listed, and one Back from there shows
        // the choice of places.
        until("My Sync Folder opened", () -> row(picker, "Inbox") != null);
        back(target);
        assertEquals(View.VISIBLE, places.getVisibility());
        find(picker, d.app.getString(R.string.navigate_root_my_backups)).performClick();
        find(picker, d.app.getString(R.string.navigate_root_my_collections)).performClick();
        tap(picker, "Saved");
        until("Saved opened", () -> row(picker, "2024") != null);
        // Back inside a subfolder of My Collection goes up one level to the list holding Saved;
        // only a further Back returns to the places.
        back(target);
        until("My Collection shown again", () -> row(picker, "Saved") != null);

        back(target);
        until("the places shown again", () -> places.getVisibility() == View.VISIBLE);
        // At the places the confirm area is hidden, so no folder can be confirmed from there.
        assertEquals(View.GONE, target.findViewById(R.id.select_folder_btn_area).getVisibility());
    }

    @Test
    public void job51_aFolderPastTheFirstPageIsListed() throws Exception {
        // batchSize files are added before the folder, so My Sync Folder holds one entry more than
        // a batch, and at least one entry lies beyond the first page.
        for (int i = 0; i < ASUSWebstorage.batchSize; i++) {
            store.addEntry(USER, d.account.mySyncFolder, "a" + i + ".txt", false, new byte[1]);
        }
        store.addEntry(USER, d.account.mySyncFolder, "zoo", true, null);
        d.signInFirstTime();
        View picker = send(offeredFile("a.jpg", new byte[]{1})).getWindow().getDecorView();
        until("the next page listed", () -> row(picker, "zoo") != null);
    }

    @Test
    public void job52_theQueueShowsAFailureRetriesItAndClearsFinishedRows() throws Exception {
        long root = d.account.mySyncFolder;
        BaseDrawerActivity main = d.signInFirstTime();
        View screen = main.getWindow().getDecorView();
        until("My Sync Folder shown", () -> main.findViewById(R.id.fab) != null);
        d.account.capacityMb = 0; // the space is full: the service refuses the upload

        ShadowActivity.IntentForResult picker = pickFiles(main);
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(offeredFile("big.bin", new byte[]{7, 7})));
        main.findViewById(R.id.menu_uploadlist_btn).performClick();
        // The failure has to show this status text inside the file's queue row.
        String full = d.app.getString(R.string.cloud_status_224);
        until("failure shown", () -> queueRow(screen, "big.bin") != null && find(queueRow(screen, "big.bin"), full) != null);

        // Capacity is restored before failed items are reloaded, so the retry is accepted.
        d.account.capacityMb = 5120;
        menu(main, R.id.upload_queue_reload_fail_item);
        until("uploaded on retry", () -> stored(root, "big.bin") != null);
        // Waits for the upload to finish before the bytes are checked and finished rows are
        // cleared.
        d.uploadsDone(1);
        assertArrayEquals(new byte[]{7, 7}, stored(root, "big.bin").data);

        menu(main, R.id.upload_queue_clear_success_item);
        // The row is now a finished upload, so clearing finished items removes it.
        until("finished row cleared", () -> queueRow(screen, "big.bin") == null);
    }

    /** The row of the upload queue's list that shows that name, or null. */
    private static View queueRow(View screen, String name) {
        // The list is looked up on each call, so a queue not yet shown gives null instead of a
        // stale view; only rows on screen are searched.
        ListView list = screen.findViewById(R.id.s_upload_queue_list);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), name) != null) return list.getChildAt(i);
        }
        return null;
    }
}

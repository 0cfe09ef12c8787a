/*
 * Robolectric tests that drive the main file screen against the local cloud store, then check the
 * store and the screen after moving, copying and starring items. Before each test a Docs folder
 * with a 2024 subfolder is created under root. The move and copy tests both go through pickDocs,
 * which runs the folder picker and hands its result back to the main screen by hand. Each
 * assertion on the store or the view first waits with until, because the app's calls to the
 * service complete asynchronously.
 */
package com.zallenor.asuswebstorage.view.folder;

import static com.zallenor.asuswebstorage.AppDriver.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AppTest;
import com.zallenor.asuswebstorage.view.navigate.TargetFolderSelectActivity;

import java.nio.charset.StandardCharsets;
import java.util.List;

import localcloud.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Jobs 37, 38 and 40: move, copy and star items of My Sync Folder, against the local cloud service. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MoveCopyStarTest extends AppTest {
    /**
     * Id of the Docs folder that prepare creates under root before each test; it is the target of
     * every move and copy.
     */
    private long docs;

    @Before
    public void prepare() throws Exception {
        docs = store.addEntry(USER, root, "Docs", true, null);
        // The 2024 subfolder gives the picker something to show once Docs is open, so pickDocs can
        // tell that the picker has entered Docs.
        store.addEntry(USER, docs, "2024", true, null);
    }

    private long file(long parent, String name) {
        // A file's content is the UTF-8 bytes of its own name, so "notes.txt" holds 9 bytes; the
        // copy test relies on this to check a copied file's data.
        return store.addEntry(USER, parent, name, false, name.getBytes(StandardCharsets.UTF_8));
    }

    /** In the folder picker the main screen started, opens Docs, confirms, and hands the picker's result back. */
    private void pickDocs(BaseDrawerActivity main) throws InterruptedException {
        TargetFolderSelectActivity picker = d.next(TargetFolderSelectActivity.class);
        // Takes the intent that the main screen started for a result, so that the result can later
        // be matched to that request.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        View pickerScreen = picker.getWindow().getDecorView();
        tap(pickerScreen, "Docs");
        // Confirming before the picker has entered Docs would pick whichever folder was shown
        // before.
        until("Docs open in the picker", () -> find(pickerScreen, "2024") != null);
        find(pickerScreen, d.app.getString(R.string.button_confirm)).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Robolectric does not pass a finished activity's result back by itself, so the picker's
        // code and intent are delivered to the main screen's result handler here.
        shadowOf(main).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private List<Store.Entry> under(long parent, String name) {
        // Matches names exactly; the list is empty when no child has that name and can hold more
        // than one entry when names repeat.
        return store.children(parent).stream().filter(e -> e.name.equals(name)).toList();
    }

    /** Signs in, selects notes.txt and Trip, and moves them into Docs; the main screen's view. */
    private View moveNotesAndTripIntoDocs() throws InterruptedException {
        BaseDrawerActivity main = d.signInFirstTime();
        View screen = main.getWindow().getDecorView();
        until("listed", () -> find(screen, "notes.txt") != null && find(screen, "Trip") != null);
        // Multi-select mode comes first so that the taps that follow select the rows instead of
        // opening them.
        menu(main, R.id.menu_muti_select);
        tap(screen, "notes.txt");
        tap(screen, "Trip");
        menu(main, R.id.all_move_files);
        pickDocs(main);
        return screen;
    }

    @Test
    public void job37_aSelectedFileAndFolderMoveIntoThePickedFolder() throws Exception {
        long notes = file(root, "notes.txt");
        long trip = store.addEntry(USER, root, "Trip", true, null);
        View screen = moveNotesAndTripIntoDocs();
        until("moved", () -> d.app.getString(R.string.popup_msg_move_complete).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(docs, store.entry(notes).parent);
        assertEquals(docs, store.entry(trip).parent);
        // Docs still being listed shows that the list was reloaded from root, not merely emptied.
        until("list reloaded", () -> find(screen, "notes.txt") == null && find(screen, "Trip") == null && find(screen, "Docs") != null);
        // A move leaves the photo and music upload folders alone.
        assertNotEquals(docs, ASUSWebstorage.getOrCreateAccount(USER).photoUploadFolder);
        assertNotEquals(docs, ASUSWebstorage.getOrCreateAccount(USER).musicUploadFolder);
    }

    @Test
    public void job37_aFolderMoveTheServiceRefusesSaysWhy() throws Exception {
        long trip = store.addEntry(USER, root, "Trip", true, null);
        // With a folder named trip already in Docs, the service is expected to refuse the move,
        // and its refusal text is expected as a toast.
        store.addEntry(USER, docs, "trip", true, null);
        BaseDrawerActivity main = d.signInFirstTime();
        View screen = main.getWindow().getDecorView();
        itemMenu(screen, "Trip", d.app.getString(R.string.btn_move));
        pickDocs(main);
        until("refused", () -> d.app.getString(R.string.cloud_status_214).equals(ShadowToast.getTextOfLatestToast()));
        // The refused folder must stay under root.
        assertEquals(root, store.entry(trip).parent);
    }

    @Test
    public void job37_aMoveWhoseFileTheServiceRefusesSaysWhyThoughTheFolderMoved() throws Exception {
        long notes = file(root, "notes.txt");
        // A notes.txt already in Docs makes the file's part of the move fail, while Trip still
        // moves, so the outcome is partial.
        file(docs, "notes.txt");
        long trip = store.addEntry(USER, root, "Trip", true, null);
        moveNotesAndTripIntoDocs();
        until("refused", () -> d.app.getString(R.string.cloud_status_214).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(docs, store.entry(trip).parent);
        assertEquals(root, store.entry(notes).parent);
    }

    @Test
    public void job38_aFolderIsCopiedWithItsContents() throws Exception {
        long trip = store.addEntry(USER, root, "Trip", true, null);
        file(trip, "plan.txt");
        BaseDrawerActivity main = d.signInFirstTime();
        View screen = main.getWindow().getDecorView();
        itemMenu(screen, "Trip", d.app.getString(R.string.button_copy));
        pickDocs(main);
        until("copied", () -> under(docs, "Trip").size() == 1);
        Store.Entry copy = under(docs, "Trip").get(0);
        // The copy is a new entry, not the original moved.
        assertTrue(copy.id != trip);
        List<Store.Entry> inside = under(copy.id, "plan.txt");
        assertEquals(1, inside.size());
        // The copied file keeps the original's bytes, which file set to its name.
        assertArrayEquals("plan.txt".getBytes(StandardCharsets.UTF_8), inside.get(0).data);
        // The source folder and its file stay where they were.
        assertEquals(root, store.entry(trip).parent);
        assertEquals(1, under(trip, "plan.txt").size());
    }

    @Test
    public void job40_aStarStaysAfterAReloadAndCanBeRemoved() throws Exception {
        long notes = file(root, "notes.txt");
        BaseDrawerActivity main = d.signInFirstTime();
        View screen = main.getWindow().getDecorView();
        itemMenu(screen, "notes.txt", d.app.getString(R.string.home_starred));
        // The store records the star in the entry's mark flag.
        until("starred", () -> store.entry(notes).mark);
        until("star shown", () -> row(screen, "notes.txt").findViewById(R.id.s_browse_item_star_img).getVisibility() == View.VISIBLE);

        // A file added on the service side and shown after refresh proves that the list really
        // reloaded, so the star check that follows applies to freshly loaded rows.
        file(root, "later.txt");
        menu(main, R.id.menu_refresh);
        until("reloaded", () -> find(screen, "later.txt") != null);
        assertEquals(View.VISIBLE, row(screen, "notes.txt").findViewById(R.id.s_browse_item_star_img).getVisibility());

        itemMenu(screen, "notes.txt", d.app.getString(R.string.long_click_remove_star));
        until("unstarred", () -> !store.entry(notes).mark);
        until("star hidden", () -> row(screen, "notes.txt").findViewById(R.id.s_browse_item_star_img).getVisibility() != View.VISIBLE);
    }
}

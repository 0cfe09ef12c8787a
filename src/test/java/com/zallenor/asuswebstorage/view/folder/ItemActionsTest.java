/*
 * Robolectric tests against the local cloud service of the item actions on the browse page:
 * creating a folder, renaming files and folders, deleting into the recycle bin, and the bin's
 * restore, permanent delete and empty. Each test seeds the store, signs in, and drives the UI
 * through item menus, dialogs and the options menu. It then checks both the screen and the store
 * entries' parent, oldParent and name fields. Dialog steps go through confirm or enter, which act
 * on the latest dialog, so every step waits for its dialog before acting on it.
 */
package com.zallenor.asuswebstorage.view.folder;

import static com.zallenor.asuswebstorage.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.AppTest;
import com.zallenor.asuswebstorage.database.OfflineFiles;

import java.nio.charset.StandardCharsets;

import localcloud.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 41, 36, 39 and 27: create a folder, rename, delete, and the recycle bin, against the local cloud service. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ItemActionsTest extends AppTest {

    /**
     * Adds a file whose content is its own name in UTF-8 and returns its id; unlike the browse
     * tests there is no pause, because no test here sorts by time.
     */
    private long file(long parent, String name) {
        return store.addEntry(USER, parent, name, false, name.getBytes(StandardCharsets.UTF_8));
    }

    /** The entry of that name directly under a folder, or null. */
    private Store.Entry named(long parent, String name) {
        // Scans the folder's direct children in turn and returns the first whose name matches
        // exactly, so nested entries are never matched.
        for (Store.Entry e : store.children(parent)) {
            if (e.name.equals(name)) return e;
        }
        return null;
    }

    /** Presses a button of the dialog on top once it shows that text. */
    private static void confirm(String text, String button) throws InterruptedException {
        // Waiting for the text first ensures the button is pressed on the intended dialog and not
        // on one still closing.
        until(text, () -> dialogShows(text));
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), button).performClick();
    }

    /**
     * Shorthand for reading one of the app's string resources by id.
     */
    private String s(int id) {
        return d.app.getString(id);
    }

    @Test
    public void job41_aNewFolderFromTheAddButton() throws Exception {
        file(root, "a.txt");
        BaseDrawerActivity main = d.signInFirstTime();
        View screen = main.getWindow().getDecorView();
        until("listed", () -> find(screen, "a.txt") != null);
        main.findViewById(R.id.fab).performClick();
        until("add sheet", () -> dialogShows(s(R.string.menu_create_new_folder)));
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), s(R.string.menu_create_new_folder));

        // An empty name must be refused with an error dialog that has to be dismissed, and the
        // same create dialog then takes the valid name.
        enter("", s(R.string.dialog_create_new_create_butt));
        d.answer(R.string.please_enter_correct_keyword, R.string.app_ok);
        enter("Reports", s(R.string.dialog_create_new_create_butt));
        until("new folder listed", () -> find(screen, "Reports") != null);
        assertTrue(named(root, "Reports").folder);
        // Exactly two children, a.txt and Reports, show that the refused empty name created
        // nothing.
        assertEquals(2, store.children(root).size());
    }

    @Test
    public void job36_renameAFileAndAFolder() throws Exception {
        long a = file(root, "a.txt");
        file(root, "b.txt");
        long docs = store.addEntry(USER, root, "Docs", true, null);
        BaseDrawerActivity main = d.signInFirstTime();
        View screen = main.getWindow().getDecorView();

        itemMenu(screen, "a.txt", s(R.string.long_click_rename));
        // The user types only the base name; the file keeps its .txt extension, so "b" becomes
        // b.txt, which already exists, and the service refuses it with the cloud_status_214
        // message.
        enter("b", s(R.string.app_ok));
        until("name taken", () -> s(R.string.cloud_status_214).equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the store still holds the old name.
        assertEquals("a.txt", store.entry(a).name);

        itemMenu(screen, "a.txt", s(R.string.long_click_rename));
        // "notes" becomes notes.txt, which shows again that the extension is kept.
        enter("notes", s(R.string.app_ok));
        until("file renamed", () -> find(screen, "notes.txt") != null);
        assertEquals("notes.txt", store.entry(a).name);

        itemMenu(screen, "Docs", s(R.string.long_click_rename));
        // A folder has no extension, so the typed name becomes its whole name.
        enter("Papers", s(R.string.app_ok));
        until("folder renamed", () -> find(screen, "Papers") != null);
        assertEquals("Papers", store.entry(docs).name);
    }

    @Test
    public void job39_deleteOneItemAndASelectionIntoTheRecycleBin() throws Exception {
        long a = file(root, "a.txt");
        long b = file(root, "b.txt");
        long docs = store.addEntry(USER, root, "Docs", true, null);
        long inDocs = file(docs, "in.txt");
        file(root, "keep.txt");
        BaseDrawerActivity main = d.signInFirstTime();
        View screen = main.getWindow().getDecorView();

        itemMenu(screen, "a.txt", s(R.string.long_click_delete));
        // The confirmation text is the dialog_delete_confirm format with the item's name filled
        // in.
        confirm(String.format(s(R.string.dialog_delete_confirm), "a.txt"), s(R.string.app_ok));
        until("a.txt gone", () -> find(screen, "a.txt") == null);
        // Deleting moves the entry into the recycle bin and records root as oldParent, which
        // restoring relies on later.
        assertEquals(d.account.recycleBin, store.entry(a).parent);
        assertEquals(root, store.entry(a).oldParent);

        until("b.txt listed", () -> row(screen, "b.txt") != null);
        d.allowDownloads();
        // b.txt is made available offline before it is deleted, so the end of the test can check
        // that its offline record is removed along with it.
        d.makeOffline(screen, "b.txt", b, 5);
        // The long click starts selection with b.txt, and tapping Docs adds the folder, so the
        // count shown in the confirmation is 2.
        row(screen, "b.txt").performLongClick();
        tap(screen, "Docs");
        menu(main, R.id.all_remove_files);
        confirm(String.format(s(R.string.popup_msg_confirm_muti_delete), "2"), s(R.string.app_ok));
        until("selection gone", () -> find(screen, "b.txt") == null && find(screen, "Docs") == null);
        assertEquals(d.account.recycleBin, store.entry(b).parent);
        assertEquals(d.account.recycleBin, store.entry(docs).parent);
        assertEquals(root, store.entry(docs).oldParent);
        // Only the selected top-level items move; in.txt stays inside Docs, which is now itself in
        // the bin.
        assertEquals(docs, store.entry(inDocs).parent);
        // The single child left in root is keep.txt.
        assertEquals(1, store.children(root).size());
        until("b.txt's offline copy dropped", () -> OfflineFiles.findById(d.app, String.valueOf(b)) == null);
    }

    @Test
    public void job27_recycleBinRestoresDeletesForGoodAndEmpties() throws Exception {
        long bin = d.account.recycleBin;
        long old = file(root, "old.txt");
        long junk = file(root, "junk.txt");
        long x = store.addEntry(USER, root, "Drafts", true, null);
        long y = file(x, "y.txt");
        long z = file(root, "z.txt");
        // The entries are put in the bin by setting parent and oldParent directly, so the bin
        // starts full without going through the app's delete.
        for (long id : new long[]{old, junk, x, z}) {
            store.entry(id).oldParent = root;
            store.entry(id).parent = bin;
        }
        BaseDrawerActivity main = d.signInFirstTime();
        View screen = main.getWindow().getDecorView();
        main.findViewById(R.id.recycleBinBt).performClick();
        until("bin listed", () -> find(screen, "old.txt") != null && find(screen, "junk.txt") != null && find(screen, "Drafts") != null);

        itemMenu(screen, "old.txt", s(R.string.restore));
        confirm(s(R.string.recycle_bin_restore_confirm), s(R.string.app_ok));
        until("restored", () -> find(screen, "old.txt") == null);
        // Restoring puts the entry back under its oldParent, root.
        assertEquals(root, store.entry(old).parent);

        itemMenu(screen, "junk.txt", s(R.string.permanent_delete));
        confirm(s(R.string.recycle_bin_delete_confirm), s(R.string.long_click_delete));
        until("deleted for good", () -> find(screen, "junk.txt") == null);
        // A permanent delete removes the entry from the store entirely, so its lookup returns
        // null.
        assertNull(store.entry(junk));

        // At this point the bin holds only z.txt and Drafts, so select all must count 2, and back
        // leaves selection mode before the bin is emptied.
        row(screen, "z.txt").performLongClick();
        menu(main, R.id.all_select);
        assertEquals(d.app.getString(R.string.select_file_result, "2"), main.getSupportActionBar().getTitle().toString());
        main.onBackPressed();

        menu(main, R.id.menu_all_permanent_delete);
        confirm(s(R.string.recycle_bin_all_info), s(R.string.long_click_delete));
        // Emptying the bin removes x together with y inside it, and when the bin is empty the page
        // shows its default title text.
        until("emptied", () -> find(screen, s(R.string.recycle_bin_default_page_title)) != null);
        assertNull(store.entry(x));
        assertNull(store.entry(y));
        assertNull(store.entry(z));
        assertEquals(0, store.children(bin).size());
        // The entry restored earlier is not affected when the bin is emptied.
        assertEquals(root, store.entry(old).parent);
    }
}

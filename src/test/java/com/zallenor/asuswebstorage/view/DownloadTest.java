/*
 * Robolectric tests that drive the signed-in main screen to download files from the local cloud
 * store into a folder of a test device storage. Each test seeds the inherited store under root,
 * installs the device storage, signs in, multi-selects rows by name, starts the download and picks
 * the device's Download folder. The queue tests then open the download queue and act on its rows
 * through choose. The private helpers only read the view tree or the disk, returning null for
 * anything not there yet, so the conditions passed to until stay false instead of throwing.
 */
package com.zallenor.asuswebstorage.view;

import static com.zallenor.asuswebstorage.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.AppTest;
import com.zallenor.asuswebstorage.DeviceStorage;
import com.zallenor.asuswebstorage.view.folder.BaseDrawerActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 34 and 53: downloads into a device folder with the local cloud service's bytes, and the download queue. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class DownloadTest extends AppTest {

    /**
     * Adds a plain file, not a folder, holding the UTF-8 bytes of text under parent, and returns
     * the new entry's id; a test keeps the id only when it later removes the entry.
     */
    private long file(long parent, String name, String text) {
        return store.addEntry(USER, parent, name, false, text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Reads a whole file as UTF-8 and returns null when the path is not yet a regular file or the
     * read throws, so a wait on a download still in progress stays false instead of failing the
     * test.
     */
    private static String text(File f) {
        try {
            return f.isFile() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : null;
        } catch (Exception e) {
            return null;
        }
    }

    @Test
    public void job34_aSelectionOfAFileAndAFolderIsSavedIntoADeviceFolder() throws Exception {
        // A file at the root and a folder holding another file, so the download has to copy a
        // folder's contents as well as a single file.
        file(root, "notes.txt", "meeting at noon");
        long trip = store.addEntry(USER, root, "Trip", true, null);
        file(trip, "day1.txt", "beach and hills");
        File device = DeviceStorage.install();
        d.allowDownloads();
        BaseDrawerActivity main = d.signInFirstTime();
        View screen = main.getWindow().getDecorView();
        until("listed", () -> find(screen, "Trip") != null && find(screen, "notes.txt") != null);

        // Multi-select mode has to be on before the taps, so they select the two rows instead of
        // opening them.
        menu(main, R.id.menu_muti_select);
        tap(screen, "notes.txt");
        tap(screen, "Trip");
        menu(main, R.id.all_download_files);
        pickFolder(main, DeviceStorage.tree(device, "Download"));
        // The folder arrives as a subfolder of Download with its file inside, not flattened, and
        // both files must hold their exact text.
        until("saved in Download", () -> "meeting at noon".equals(text(new File(device, "Download/notes.txt")))
                && "beach and hills".equals(text(new File(device, "Download/Trip/day1.txt"))));
    }

    @Test
    public void job53_theDownloadQueueShowsEachItemRemovesOneAndRetriesTheOther() throws Exception {
        file(root, "report.txt", "quarterly numbers");
        file(root, "draft.txt", "not needed");
        File device = DeviceStorage.install();
        d.allowDownloads();
        BaseDrawerActivity main = d.signInFirstTime();
        View screen = main.getWindow().getDecorView();
        until("listed", () -> find(screen, "report.txt") != null && find(screen, "draft.txt") != null);
        menu(main, R.id.menu_muti_select);
        tap(screen, "report.txt");
        tap(screen, "draft.txt");
        menu(main, R.id.all_download_files);
        // the device loses its network while the user picks the folder
        ConnectivityManager connectivity = d.app.getSystemService(ConnectivityManager.class);
        ShadowConnectivityManager network = shadowOf(connectivity);
        // The current network is saved before it is cleared, so the same one can be restored for
        // the retry.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        network.setActiveNetworkInfo(null);
        pickFolder(main, DeviceStorage.tree(device, "Download"));

        // Opens the download queue; with no network, both items end up showing the download-failed
        // text in their status field.
        main.findViewById(R.id.menu_downloadlist_btn).performClick();
        String failed = d.app.getString(R.string.dialog_download_failed);
        until("queue lists both", () -> failed.equals(shown(queueRow(main.findViewById(R.id.s_download_queue_list), "report.txt")))
                && failed.equals(shown(queueRow(main.findViewById(R.id.s_download_queue_list), "draft.txt"))));
        ListView list = main.findViewById(R.id.s_download_queue_list);
        // The actions offered for a failed item come from this string array; choose checks the
        // dialog's entry at the index against it, and the waits after each call show that index 0
        // removes the item and index 1 retries it.
        String[] actions = d.app.getResources().getStringArray(R.array.download_queue_fail_item_click);
        choose(list, "draft.txt", actions, 0);
        // The removal must drop only draft.txt; report.txt stays queued for the retry.
        until("draft removed", () -> queueRow(list, "draft.txt") == null && queueRow(list, "report.txt") != null);

        // The network comes back before the retry, so the retried item can now succeed.
        network.setActiveNetworkInfo(online);
        choose(list, "report.txt", actions, 1);
        until("report downloaded", () -> d.app.getString(R.string.cloud_status_0).equals(shown(queueRow(list, "report.txt")))
                && "quarterly numbers".equals(text(new File(device, "Download/report.txt"))));
        // The removed item is never fetched, even once the network is back.
        assertFalse(new File(device, "Download/draft.txt").exists());
    }

    @Test
    public void job53_aFileTheServiceNoLongerHoldsIsShownFailedInTheQueue() throws Exception {
        // The entry is listed first and only then removed from the store, so the screen still
        // offers a file the service no longer holds.
        long gone = file(root, "gone.txt", "removed elsewhere");
        File device = DeviceStorage.install();
        d.allowDownloads();
        BaseDrawerActivity main = d.signInFirstTime();
        View screen = main.getWindow().getDecorView();
        until("listed", () -> find(screen, "gone.txt") != null);
        store.removeEntry(gone); // another device deletes it
        menu(main, R.id.menu_muti_select);
        tap(screen, "gone.txt");
        menu(main, R.id.all_download_files);
        pickFolder(main, DeviceStorage.tree(device, "Download"));
        main.findViewById(R.id.menu_downloadlist_btn).performClick();
        // This status text, not the no-network one, is expected when the file itself is gone from
        // the service.
        String failed = d.app.getString(R.string.cloud_status_999);
        until("shown failed", () -> failed.equals(shown(queueRow(main.findViewById(R.id.s_download_queue_list), "gone.txt"))));
    }

    /** Taps the queue's row of that file and picks action index of its action list. */
    private static void choose(ListView list, String name, String[] actions, int index) throws InterruptedException {
        View row = queueRow(list, name);
        // indexOfChild counts only the rows on screen, so the first visible position is added to
        // get the adapter position; with rows 3 onward visible and the row as child 1, the click
        // goes to position 4.
        list.performItemClick(row, list.getFirstVisiblePosition() + list.indexOfChild(row), 0);
        // The action list is an AlertDialog, and the wait needs it both present and showing before
        // its list is read.
        until("actions of " + name, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The label at that index is checked first, so a change in the order of actions fails here
        // rather than running the wrong one.
        assertEquals(actions[index], choices.getAdapter().getItem(index).toString());
        choices.performItemClick(choices.getAdapter().getView(index, null, choices), index, 0);
        // Once dismissed, the dialog no longer counts as showing, so the next call's wait holds
        // out for a fresh dialog.
        ShadowDialog.getLatestDialog().dismiss();
    }

    /** The row of the download queue's list that shows that file name, or null. */
    private static View queueRow(ListView list, String name) {
        // Searches only the list's current children, which are the rows on screen, and returns the
        // first one that contains the name; a list not yet inflated gives null.
        for (int i = 0; list != null && i < list.getChildCount(); i++) if (find(list.getChildAt(i), name) != null) return list.getChildAt(i);
        return null;
    }

    /**
     * The percent field carries the row's status text; a missing row gives null, which no expected
     * string equals.
     */
    private static String shown(View row) {
        return row == null ? null : ((TextView) row.findViewById(R.id.percent)).getText().toString();
    }
}

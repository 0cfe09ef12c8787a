/*
 * Seeds a folder tree in the server store under root before each sign-in, then drives the list
 * through taps, back presses, the options menu and search. Each test waits with until for the list
 * state it expects. The file helper spaces entries in time so their order by change time matches
 * their order of creation; the newest-first sort checks rely on this.
 */
package com.zallenor.asuswebstorage.view.folder;

import static com.zallenor.asuswebstorage.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RadioButton;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.AppTest;

import java.nio.charset.StandardCharsets;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 18, 21 and 44: browsing My Sync Folder, and the browse page's options menu, against the local cloud service. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class BrowseTest extends AppTest {

    /**
     * Returns the new entry's id. The content is the name's UTF-8 bytes, so no file is empty.
     */
    private long file(long parent, String name) throws InterruptedException {
        // The newest-first checks below rely on this gap between consecutive files.
        Thread.sleep(5); // each entry a later change time than the one before
        return store.addEntry(USER, parent, name, false, name.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void job18_aSubfolderOpensAndBackReturnsToItsParent() throws Exception {
        // The subfolder holds a folder and a file. notes.txt stays at root, so a rowIndex of -1
        // for it proves that the subfolder listing replaced the root one.
        long holiday = store.addEntry(USER, root, "Holiday photos", true, null);
        store.addEntry(USER, holiday, "Day1", true, null);
        file(holiday, "beach.txt");
        file(root, "notes.txt");
        BaseDrawerActivity main = d.signInFirstTime();
        View screen = main.getWindow().getDecorView();
        tap(screen, "Holiday photos");
        until("subfolder listed", () -> find(screen, "beach.txt") != null && find(screen, "Day1") != null);
        assertEquals(-1, rowIndex(screen, "notes.txt"));
        main.onBackPressed();
        // Back must restore the root: notes.txt shown again and beach.txt gone.
        until("My Sync Folder listed again", () -> find(screen, "notes.txt") != null && find(screen, "beach.txt") == null);
    }

    @Test
    public void job44_sortViewModeSelectionAndRefreshFromTheMenu() throws Exception {
        file(root, "a-old.txt");
        file(root, "b-new.txt");
        BaseDrawerActivity main = d.signInFirstTime();
        View screen = main.getWindow().getDecorView();
        until("listed", () -> find(screen, "b-new.txt") != null);
        // a-old.txt is both older and first by name, so this default order fits either sort; the
        // two choices below tell them apart.
        assertTrue(rowIndex(screen, "a-old.txt") < rowIndex(screen, "b-new.txt"));

        menu(main, R.id.menu_sort_by);
        ((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.stp_fts)).performClick();
        // After the stp_fts choice, the file created later comes first.
        until("newest first", () -> rowIndex(screen, "b-new.txt") == 0 && rowIndex(screen, "a-old.txt") == 1);
        menu(main, R.id.menu_sort_by);
        ((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.stp_sqs)).performClick();
        // After the stp_sqs choice, the order is by name again.
        until("by name", () -> rowIndex(screen, "a-old.txt") == 0 && rowIndex(screen, "b-new.txt") == 1);

        // The row's parent is the list. Its current layout is recorded so the wait can detect a
        // switch in either direction.
        RecyclerView list = (RecyclerView) row(screen, "a-old.txt").getParent();
        boolean grid = list.getLayoutManager() instanceof GridLayoutManager;
        menu(main, R.id.list_view_mode);
        until("view mode switched", () -> (list.getLayoutManager() instanceof GridLayoutManager) != grid);

        menu(main, R.id.menu_muti_select);
        menu(main, R.id.all_select);
        // Select all counts the two files in the title. The second round below, after back leaves
        // selection mode, checks that select all works again.
        assertEquals(d.app.getString(R.string.select_file_result, "2"), main.getSupportActionBar().getTitle().toString());
        main.onBackPressed();
        menu(main, R.id.menu_muti_select);
        menu(main, R.id.all_select);
        assertEquals("select all again", d.app.getString(R.string.select_file_result, "2"), main.getSupportActionBar().getTitle().toString());
        main.onBackPressed();

        // Added after the list is shown, so it appears only if refresh fetches the folder again.
        file(root, "c-later.txt");
        menu(main, R.id.menu_refresh);
        until("refreshed", () -> find(screen, "c-later.txt") != null);
    }

    @Test
    public void job21_aFolderFoundBySearchOpensAndLists() throws Exception {
        long projects = store.addEntry(USER, root, "Projects", true, null);
        long trip = store.addEntry(USER, projects, "Trip 2024", true, null);
        file(trip, "tickets.pdf");
        file(trip, "visa.txt");
        // At root, outside Projects, so it shows among the search results and must disappear once
        // the found folder is opened.
        file(root, "trip-notes.txt");
        BaseDrawerActivity main = d.signInFirstTime();
        View screen = main.getWindow().getDecorView();
        until("listed", () -> find(screen, "Projects") != null);
        menu(main, R.id.menu_search);
        // The search field's menu item exists only after the search action is pressed, so the test
        // waits for it.
        until("search field", () -> ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_search_view) != null);
        SearchView query = (SearchView) ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_search_view).getActionView();
        // The true argument submits the query.
        query.setQuery("trip", true);
        until("found", () -> find(screen, "trip-notes.txt") != null);
        tap(screen, "Trip 2024");
        until("found folder listed", () -> find(screen, "tickets.pdf") != null && find(screen, "trip-notes.txt") == null);
        menu(main, R.id.menu_sort_by);
        ((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.stp_fts)).performClick();
        // visa.txt was created after tickets.pdf, so newest first puts it at row 0 inside the
        // folder opened from search.
        until("newest first", () -> rowIndex(screen, "visa.txt") == 0 && rowIndex(screen, "tickets.pdf") == 1);
    }
}

/*
 * Runs the search, starred and comment features against the local cloud service. AppTest supplies
 * the driver d, the store and the root folder. The search test submits a query, checks the results
 * and the single history row, then clears the field to bring back the history. Tapping a history
 * row reruns that query and must find a file added since. The starred test marks a folder and a
 * file on the service and opens the starred page. The comment test seeds a comment by a second
 * account, then posts one and checks how it is stored.
 */
package com.zallenor.asuswebstorage.view;

import static com.zallenor.asuswebstorage.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.AppTest;
import com.zallenor.asuswebstorage.database.SearchHistory;
import com.zallenor.asuswebstorage.model.FileRecord;
import com.zallenor.asuswebstorage.view.folder.BaseDrawerActivity;
import com.zallenor.asuswebstorage.view.message.FilesMessageListActivity;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import localcloud.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/** Jobs 31 (search with history), 24 (starred items) and 43 (comments on a file), against the local cloud service. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SearchStarCommentTest extends AppTest {

    /**
     * Stores a file whose content is its own name in UTF-8 and returns the new entry's id.
     */
    private long file(long parent, String name) {
        return store.addEntry(USER, parent, name, false, name.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void job31_searchFindsByNameKeepsTheQueryAndAHistoryRowRunsItAgain() throws Exception {
        // Report-2023.pdf goes under a subfolder, so the search has to find files below the open
        // folder too.
        long docs = store.addEntry(USER, root, "Docs", true, null);
        file(docs, "Report-2023.pdf");
        file(root, "notes.txt");
        BaseDrawerActivity main = d.signInFirstTime();
        View screen = main.getWindow().getDecorView();
        until("listed", () -> find(screen, "notes.txt") != null);
        menu(main, R.id.menu_search);
        // The search action view exists only after the toolbar menu has been rebuilt, so the test
        // polls before casting it.
        until("search field", () -> ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_search_view) != null);
        SearchView query = (SearchView) ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_search_view).getActionView();
        View results = main.findViewById(R.id.s_browse_recycler_view), history = main.findViewById(R.id.s_search_history_view);
        // Submitting runs the search. "report" finding "Report-2023.pdf" shows that name matching
        // ignores case.
        query.setQuery("report", true);
        until("found", () -> find(results, "Report-2023.pdf") != null);
        assertNull(find(results, "notes.txt"));
        // The submitted query is saved as a history record whose name is the query text, with
        // exactly one record kept.
        List<FileRecord> kept = SearchHistory.getAllHistoryDesc(d.app);
        assertEquals(1, kept.size());
        assertEquals("report", kept.get(0).getName());

        query.setQuery("   ", true); // a blank query is not searched: the results stay
        assertEquals(View.VISIBLE, results.getVisibility());
        // The blank query also leaves the history at one record.
        assertEquals(1, SearchHistory.getAllHistoryDesc(d.app).size());
        query.setQuery("", false); // a cleared field shows the history instead
        until("history shown", () -> history.getVisibility() == View.VISIBLE && results.getVisibility() == View.GONE);

        // This file is added after the first search, so the rerun below must ask the service again
        // instead of reusing the earlier results.
        file(root, "report-2024.txt");
        tap(history, "report");
        until("searched again", () -> results.getVisibility() == View.VISIBLE && find(results, "report-2024.txt") != null);
        assertTrue(find(results, "Report-2023.pdf") != null);
        // Running a history row hides the history view again.
        assertEquals(View.GONE, history.getVisibility());
    }

    @Test
    public void job24_theStarredPageListsWhatTheUserStarred() throws Exception {
        long trip = store.addEntry(USER, root, "Trip", true, null);
        // Setting mark on the service entry is what makes the folder starred. The file inside it
        // is marked the same way on the next line.
        store.entry(trip).mark = true;
        store.entry(file(trip, "ticket.pdf")).mark = true;
        file(root, "plain.txt");
        BaseDrawerActivity main = d.signInFirstTime();
        View screen = main.getWindow().getDecorView();
        until("listed", () -> find(screen, "plain.txt") != null);
        main.findViewById(R.id.mStarBt).performClick();
        View list = main.findViewById(R.id.mainFragment);
        until("starred listed", () -> find(list, "ticket.pdf") != null && find(list, "Trip") != null);
        // The page title must equal the star button's own label.
        assertEquals(((Button) main.findViewById(R.id.mStarBt)).getText().toString(), String.valueOf(main.getSupportActionBar().getTitle()));
        assertNull(find(list, "plain.txt"));
        tap(list, "Trip");
        // Opening the starred folder replaces the list: ticket.pdf stays visible while the Trip
        // row goes away.
        until("starred folder opened", () -> find(list, "ticket.pdf") != null && find(list, "Trip") == null);
    }

    @Test
    public void job43_aFilesCommentsAreListedAndANewOneIsAdded() throws Exception {
        long notes = file(root, "notes.txt");
        // The second account's nickname, not its address, is what the comment row must show.
        d.server.addAccount("bob@example.com", "Secret-2").nickname = "Bob";
        String table = "comment:" + notes + ":0";
        // The message is stored form-encoded. "First+draft%3F" decodes to the "First draft?" the
        // list must show. The record key is the same value as datetime.
        store.addRecord(table, "20240501093000000", Map.of("author", "bob@example.com", "msg", "First+draft%3F",
                "datetime", "20240501093000000", "timestamp", 1714555800000L));
        BaseDrawerActivity main = d.signInFirstTime();
        itemMenu(main.getWindow().getDecorView(), "notes.txt", "Comments");
        FilesMessageListActivity comments = d.next(FilesMessageListActivity.class);
        View screen = comments.getWindow().getDecorView();
        until("comment listed", () -> find(screen, "First draft?") != null);
        assertTrue(find(row(screen, "First draft?"), "Bob") != null);
        // A comment by another account shows no delete button.
        assertEquals(View.GONE, row(screen, "First draft?").findViewById(R.id.message_delete_button).getVisibility());

        type(comments, R.id.et_message_input, "Looks good & done");
        comments.findViewById(R.id.btn_message_send).performClick();
        until("comment added", () -> row(screen, "Looks good & done") != null);
        // The check takes index 1 as the new record, relying on the table's iteration order
        // putting it after the seeded one.
        List<Store.Record> kept = List.copyOf(store.table(table).values());
        assertEquals(2, kept.size());
        assertEquals(USER, kept.get(1).attributes.get("author"));
        // "Looks good & done" is stored form-encoded: spaces become + and & becomes %26.
        assertEquals("Looks+good+%26+done", kept.get(1).attributes.get("msg"));
        assertEquals(View.VISIBLE, row(screen, "Looks good & done").findViewById(R.id.message_delete_button).getVisibility());
        // After sending, the input field is emptied.
        assertEquals("", ((EditText) comments.findViewById(R.id.et_message_input)).getText().toString());
    }
}

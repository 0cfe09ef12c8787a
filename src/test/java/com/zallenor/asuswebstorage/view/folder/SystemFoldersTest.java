/*
 * Robolectric tests against the local cloud service of the drawer's My Backups and My Collections
 * sections. Each test adds a folder with one file under the account's backup or collections root,
 * opens the section from its drawer button, clicks the folder's row and waits for the file.
 * openInSection holds the shared steps, sign-in, the button's visibility, the click and the row
 * lookup, and returns the screen so the test can wait for the contents.
 */
package com.zallenor.asuswebstorage.view.folder;

import static com.zallenor.asuswebstorage.AppDriver.*;
import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.AppTest;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/** Jobs 19 and 20: the drawer's My Backups and My Collections list the account's entries. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS talks to the local server
public class SystemFoldersTest extends AppTest {

    /** Signs in, presses the drawer button, and opens the folder listed under that name. */
    private View openInSection(int button, String folder) throws Exception {
        BaseDrawerActivity main = d.signInFirstTime();
        View root = main.getWindow().getDecorView();
        // The section's button must be visible in the drawer before it is clicked.
        assertEquals(View.VISIBLE, main.findViewById(button).getVisibility());
        main.findViewById(button).performClick();
        until(folder + " listed", () -> find(root, folder) != null);
        // find returns the view showing the name, which may be nested inside the row.
        View row = find(root, folder);
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        row.performClick();
        return root;
    }

    @Test
    public void job19_myBackupsListsTheBackupPcAndItsFiles() throws Exception {
        long pc = store.addEntry(USER, d.account.backupRoot, "Office-PC", true, null);
        // The backup folder holds one file with content, which must appear once the folder is
        // opened.
        store.addEntry(USER, pc, "report.docx", false, "quarterly".getBytes());
        View root = openInSection(R.id.mBackupBt, "Office-PC");
        until("backup file listed", () -> find(root, "report.docx") != null);
    }

    @Test
    public void job20_myCollectionsListsACollectionsEntries() throws Exception {
        long album = store.addEntry(USER, d.account.collectionsRoot, "Wedding album", true, null);
        // The collection holds one entry, which must be listed once the collection is opened.
        store.addEntry(USER, album, "vows.txt", false, "I do".getBytes());
        View root = openInSection(R.id.mCollectionBt, "Wedding album");
        until("collection entry listed", () -> find(root, "vows.txt") != null);
    }
}

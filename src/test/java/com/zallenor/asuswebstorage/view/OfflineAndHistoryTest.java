/*
 * Robolectric tests that build their own driver in each test, seed the local cloud store under My
 * Sync Folder and sign in, then check two flows. In the first, files marked for offline use are
 * listed in the drawer's offline view, sorted, and opened while the service is stopped and the
 * network is gone. In the second, a file stored twice under one name shows its versions in the
 * history screen, and the older version is saved into a device folder. The driver is kept in a
 * field so the @After method can stop the service that the test started.
 */
package com.zallenor.asuswebstorage.view;

import static com.zallenor.asuswebstorage.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.AppDriver;
import com.zallenor.asuswebstorage.DeviceStorage;
import com.zallenor.asuswebstorage.view.folder.BaseDrawerActivity;
import com.zallenor.asuswebstorage.view.navigate.FileHistoryActivity;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Jobs 35 and 25: a file made available offline is listed in the drawer's offline files, and opens
 * from there with the service stopped and the device offline. Job 42: the item menu's version
 * history lists the versions the service keeps, and saves an older one into a device folder.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class OfflineAndHistoryTest {
    /**
     * Assigned at the start of each test; stopServer calls stop on whatever driver the test built.
     */
    private AppDriver d;

    @After
    public void stopServer() {
        d.stop();
    }

    @Test
    public void job35_job25_aFileMadeOfflineOpensFromTheOfflineListWithTheServiceStopped() throws Exception {
        d = new AppDriver();
        long id = d.server.store().addEntry(USER, d.account.mySyncFolder, "trip.txt", false,
                "pack the tent".getBytes(StandardCharsets.UTF_8));
        long older = d.server.store().addEntry(USER, d.account.mySyncFolder, "a-map.txt", false, "map".getBytes(StandardCharsets.UTF_8));
        // This file gets an earlier creation time, so the newest-first sort has a fixed order with
        // trip.txt ahead of it.
        d.server.store().entry(older).created = 1709287200000L; // 2024-03-01
        d.allowDownloads();
        BaseDrawerActivity main = d.signInFirstTime();
        View screen = main.getWindow().getDecorView();
        // The last argument equals the byte count of each file's text: 13 for "pack the tent" and
        // 3 for "map".
        d.makeOffline(screen, "trip.txt", id, 13);
        d.makeOffline(screen, "a-map.txt", older, 3);

        openDrawer(main);
        View offline = main.findViewById(R.id.mOfflineBt);
        until("offline files in the drawer", () -> offline.getVisibility() == View.VISIBLE);
        offline.performClick();
        // Once the action bar title switches to the offline label, the offline view is open and
        // its rows can be looked for.
        until("offline list", () -> main.getString(R.string.brireria_offline).equals(String.valueOf(main.getSupportActionBar().getTitle())));
        until("trip.txt in the offline list", () -> row(screen, "trip.txt") != null);
        menu(main, R.id.menu_sort_by);
        ((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.stp_fts)).performClick();
        until("newest first", () -> rowIndex(screen, "trip.txt") == 0 && rowIndex(screen, "a-map.txt") == 1);

        // Both the service and the network are taken away, so the file can open only from its
        // offline copy.
        d.server.stop();
        shadowOf((ConnectivityManager) d.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap(screen, "trip.txt");
        Intent view = d.viewed();
        // The viewer intent's data URI is read through the content resolver, and its bytes must be
        // the offline file's text.
        try (InputStream in = d.app.getContentResolver().openInputStream(view.getData())) {
            assertEquals("pack the tent", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void job42_theVersionHistoryListsTheVersionsTheServiceKeeps() throws Exception {
        d = new AppDriver();
        long id = d.server.store().putFile(USER, d.account.mySyncFolder, "budget.txt", "rent 900".getBytes(StandardCharsets.UTF_8));
        // The time is set on the first version before the second put, and set again after the put
        // for the head, so each version keeps its own time; swapping these steps would give both
        // versions the same time.
        d.server.store().entry(id).created = 1709287200000L; // 2024-03-01 10:00:00 UTC
        // A second put with the same name in the same folder adds a new 18-byte version under the
        // same id, which is why entry(id) on the next line changes the head.
        d.server.store().putFile(USER, d.account.mySyncFolder, "budget.txt", "rent 900, food 300".getBytes(StandardCharsets.UTF_8));
        d.server.store().entry(id).created = 1709294400000L; // the head: 2024-03-01 12:00:00 UTC
        File device = DeviceStorage.install();
        d.allowDownloads();
        BaseDrawerActivity main = d.signInFirstTime();
        itemMenu(main.getWindow().getDecorView(), "budget.txt", "Version history");

        FileHistoryActivity history = d.next(FileHistoryActivity.class);
        // The subtitle is the head's time shown as date then time; %<tT reuses the same argument
        // instead of taking a second one.
        assertEquals(String.format("%tF %<tT", 1709294400000L), history.getSupportActionBar().getSubtitle());
        RecyclerView list = list(history.getWindow().getDecorView());
        until("two versions", () -> list.getChildCount() == 2);
        // Row 0 is the current version and row 1 is the older one, labelled v1.
        assertEquals(history.getString(R.string.curent_version), text(list.getChildAt(0), R.id.tv_file_version));
        assertEquals("v1", text(list.getChildAt(1), R.id.tv_file_version));
        TextView older = list.getChildAt(1).findViewById(R.id.tv_file_version);
        assertReadable("v1", older.getCurrentTextColor(), ((ColorDrawable) older.getBackground()).getColor());
        // 8 B is the length of "rent 900", the first version's text; the head's 18 B is checked
        // only as a suffix, after its time.
        assertEquals("2024-03-01 10:00:00  8 B", text(list.getChildAt(1), R.id.tv_file_date_and_size));
        assertEquals(true, text(list.getChildAt(0), R.id.tv_file_date_and_size).endsWith("  18 B"));
        assertNotNull(find(list.getChildAt(0), "Uploaded by " + USER));

        list.getChildAt(1).findViewById(R.id.iv_file_menu).performClick(); // the older version, saved into a device folder
        pickFolder(history, DeviceStorage.tree(device, "Download"));
        File saved = new File(device, "Download/budget.txt");
        // Waits for the full 8 bytes, so the read below sees the whole older version and not a
        // partial write.
        until("v1 saved", () -> saved.length() == 8);
        assertEquals("rent 900", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
    }

    /**
     * Reads the text of the view with that id inside a row; the cast fails if that view is not a
     * TextView.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}

package com.zallenor.asuswebstorage.view;

import static com.zallenor.asuswebstorage.AppDriver.*;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.AppDriver;
import com.zallenor.asuswebstorage.DeviceStorage;
import com.zallenor.asuswebstorage.view.folder.BaseDrawerActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import localcloud.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/** Jobs 32, 34 and 53: opening and downloading files with the local cloud service's bytes. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class DownloadTest {
    private AppDriver d;
    private Store store;
    private long root;

    @Before
    public void startServer() throws Exception {
        d = new AppDriver();
        store = d.server.store();
        root = d.account.mySyncFolder;
    }

    @After
    public void stopServer() {
        d.stop();
    }

    private long file(long parent, String name, String text) {
        return store.addEntry(USER, parent, name, false, text.getBytes(StandardCharsets.UTF_8));
    }

    private static String text(File f) {
        try {
            return f.isFile() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : null;
        } catch (Exception e) {
            return null;
        }
    }

    @Test
    public void job34_aSelectionOfAFileAndAFolderIsSavedIntoADeviceFolder() throws Exception {
        file(root, "notes.txt", "meeting at noon");
        long trip = store.addEntry(USER, root, "Trip", true, null);
        file(trip, "day1.txt", "beach and hills");
        File device = DeviceStorage.install();
        d.allowDownloads();
        BaseDrawerActivity main = d.signInFirstTime();
        View screen = main.getWindow().getDecorView();
        until("listed", () -> find(screen, "Trip") != null && find(screen, "notes.txt") != null);

        menu(main, R.id.menu_muti_select);
        tap(screen, "notes.txt");
        tap(screen, "Trip");
        menu(main, R.id.all_download_files);
        pickFolder(main, DeviceStorage.tree(device, "Download"));
        until("saved in Download", () -> "meeting at noon".equals(text(new File(device, "Download/notes.txt")))
                && "beach and hills".equals(text(new File(device, "Download/Trip/day1.txt"))));
    }
}

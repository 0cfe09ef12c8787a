/*
 * Checks that documents are created from the bundled office templates and that a document opens in
 * the web office, both against the local service. New files are compared byte for byte with the
 * app's asset of the same name, found among the folder's children in the store. The office test
 * follows the file menu into OxOfficeActivity and reads the URL its WebView loaded.
 */
package com.zallenor.asuswebstorage.view;

import static com.zallenor.asuswebstorage.AppDriver.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.AppTest;
import com.zallenor.asuswebstorage.view.common.OxOfficeActivity;
import com.zallenor.asuswebstorage.view.folder.BaseDrawerActivity;

import java.io.InputStream;

import localcloud.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 49 and 50: new office documents from the templates, and a document opened in the web office, against the local cloud service. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS talks to the local server
public class NewDocumentTest extends AppTest {

    private byte[] template(String name) throws Exception {
        // Reads the app's asset of that name; the template files share their names with the new
        // documents.
        try (InputStream in = d.app.getAssets().open(name)) {
            return in.readAllBytes();
        }
    }

    /** The file of that name directly under the folder, or null. */
    private Store.Entry stored(long folder, String name) {
        // A linear scan of the folder's direct children that returns the first entry with the
        // name, or null.
        for (Store.Entry e : store.children(folder)) {
            if (e.name.equals(name)) return e;
        }
        return null;
    }

    @Test
    public void job49_theAddSheetMakesADocumentASpreadsheetAndAPresentationInTheOpenFolder() throws Exception {
        long projects = store.addEntry(USER, d.account.mySyncFolder, "Projects", true, null);
        // the storage permissions the app asks for, as the user granted them
        shadowOf((Application) d.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        BaseDrawerActivity main = d.signInFirstTime();
        View screen = main.getWindow().getDecorView();
        tap(screen, "Projects");
        until("folder opened", () -> main.getSupportActionBar().getTitle() != null
                && "Projects".contentEquals(main.getSupportActionBar().getTitle()));
        // Each pair is the label in the add sheet and the file name it should create.
        String[][] kinds = {{"New document", "New document.odt"}, {"New spreadsheet", "New spreadsheet.ods"},
                {"New presentation", "New presentation.odp"}};
        for (String[] kind : kinds) {
            main.findViewById(R.id.fab).performClick();
            until("add sheet", () -> dialogShows(kind[0]));
            tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), kind[0]);
            until(kind[1] + " stored", () -> stored(projects, kind[1]) != null);
            // The stored bytes must equal the template asset exactly.
            assertArrayEquals(template(kind[1]), stored(projects, kind[1]).data);
            until(kind[1] + " listed", () -> find(screen, kind[1]) != null);
        }
    }

    @Test
    public void job50_editInTheWebOfficeOpensTheServicesDocumentLink() throws Exception {
        long report = store.addEntry(USER, d.account.mySyncFolder, "Report.odt", false, template("New document.odt"));
        BaseDrawerActivity main = d.signInFirstTime();
        View screen = main.getWindow().getDecorView();
        until("listed", () -> row(screen, "Report.odt") != null);
        // Opens the row's own menu rather than tapping the row, so the file menu appears instead
        // of the file opening.
        row(screen, "Report.odt").findViewById(R.id.icon_menu).performClick();
        String open = d.app.getString(R.string.Open_with_OmniStor_Office);
        until("file menu", () -> dialogShows(open));
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), open);
        OxOfficeActivity office = d.next(OxOfficeActivity.class);
        // The office activity's only content view is taken to be a WebView.
        WebView page = (WebView) ((ViewGroup) office.findViewById(android.R.id.content)).getChildAt(0);
        until("document link opened", () -> shadowOf(page).getLastLoadedUrl() != null);
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://" + d.server.address() + "/wopi/office/" + report + "?type=edit&"));
    }
}

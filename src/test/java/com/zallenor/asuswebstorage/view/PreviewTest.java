/*
 * Exercises opening and previewing a file from the list. signedInWith builds the driver for an
 * optional service version and stores one file in My Sync Folder. It then signs in and waits until
 * both stored service versions match and the file is listed. preview taps the file and returns the
 * next FilePreviewActivity. The tests check the intent handed to a viewer app, the older text
 * screen, an image's aspect, the video stream URL, the PDF handed to the bundled pdf.js viewer,
 * the contrast of the unsupported-file notice, and an Office document shown as the PDF the service
 * converts it to.
 */
package com.zallenor.asuswebstorage.view;

import static com.zallenor.asuswebstorage.AppDriver.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.asus.userprivatestorage.R;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.zallenor.asuswebstorage.AppDriver;
import com.zallenor.asuswebstorage.utility.AppPreferences;
import com.zallenor.asuswebstorage.view.component.FilePreviewActivity;
import com.zallenor.asuswebstorage.view.folder.BaseDrawerActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/**
 * Job 32: a tapped file is downloaded and handed to the viewer app (a host: Robolectric records
 * the intent). Job 33: previews of a text file (the older screen, with the service at an older version), an
 * image, a video, a PDF, a .zip it cannot show and an Office document (the current screen), with the local
 * cloud service's bytes.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PreviewTest {
    /**
     * Each test builds this through signedInWith, and stopServer stops it.
     */
    private AppDriver d;
    /**
     * The stored file's id, kept so a test can change the entry on the service or check it in a
     * stream URL.
     */
    private long fileId;

    @After
    public void stopServer() {
        d.stop();
    }

    /** Signs in with that file in My Sync Folder; the sign-in reads the service versions. */
    private BaseDrawerActivity signedInWith(String serviceVersion, String name, byte[] data) throws Exception {
        d = new AppDriver(serviceVersion);
        fileId = d.server.store().addEntry(USER, d.account.mySyncFolder, name, false, data);
        d.allowDownloads();
        BaseDrawerActivity main = d.signInFirstTime();
        // A null version means the AppDriver default, which this helper expects to read back as
        // "2.1.0".
        String expected = serviceVersion == null ? "2.1.0" : serviceVersion;
        // Both the Ir and Wr preferences must hold the version before returning, so no tap happens
        // while sign-in is still storing them.
        until("service versions", () -> expected.equals(AppPreferences.getIrVersion(d.app))
                && expected.equals(AppPreferences.getWrVersion(d.app)));
        until(name + " listed", () -> find(main.getWindow().getDecorView(), name) != null);
        return main;
    }

    /** Taps the file in the list; the current preview screen opens. */
    private FilePreviewActivity preview(BaseDrawerActivity main, String name) throws Exception {
        tap(main.getWindow().getDecorView(), name);
        return d.next(FilePreviewActivity.class);
    }

    /**
     * Opens the URL, reads every byte and closes the stream through try-with-resources. It is used
     * on URLs served by the local service.
     */
    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void job32_aTappedFileKeptOfflineIsDownloadedAndHandedToTheViewer() throws Exception {
        BaseDrawerActivity main = signedInWith(null, "plan.txt", "step one".getBytes(StandardCharsets.UTF_8));
        View screen = main.getWindow().getDecorView();
        // 8 is the byte length of "step one", the content at the time the file was made offline.
        d.makeOffline(screen, "plan.txt", fileId, 8);
        // After this change the tap must show "step two", so the assertion below proves the file
        // is downloaded again rather than taken from the stale offline copy.
        d.server.store().entry(fileId).data = "step two".getBytes(StandardCharsets.UTF_8); // changed on the service since

        tap(screen, "plan.txt");
        Intent view = d.viewed();
        // A content URI under the app's file provider authority lets the viewer read the file
        // without direct file access. The read-grant flag checked below is what allows it.
        assertEquals("content", view.getData().getScheme());
        assertEquals("com.asus.userprivatestorage.fileProvider", view.getData().getAuthority());
        assertEquals("text/*", view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream in = d.app.getContentResolver().openInputStream(view.getData())) {
            assertEquals("step two", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void job33_theOlderScreenShowsATextFilesContent() throws Exception {
        // longer than one read of the text loader
        String notes = "meeting at noon\n".repeat(200);
        // "1.0.0" makes the service report an older version. The item menu's Preview then opens
        // the older present.FilePreviewActivity instead of the current one.
        BaseDrawerActivity main = signedInWith("1.0.0", "notes.txt", notes.getBytes(StandardCharsets.UTF_8));
        itemMenu(main.getWindow().getDecorView(), "notes.txt", "Preview");
        com.zallenor.asuswebstorage.view.present.FilePreviewActivity older =
                d.next(com.zallenor.asuswebstorage.view.present.FilePreviewActivity.class);
        // The view is fetched again on every poll, because it may not exist yet when the older
        // screen first starts.
        until("text shown", () -> {
            TextView text = older.findViewById(R.id.txtPreview);
            return text != null && text.getVisibility() == View.VISIBLE && notes.equals(text.getText().toString());
        });
        // Once the text is shown, the loading view must be hidden or gone, not left spinning over
        // it.
        assertNotEquals("the spinner stops", View.VISIBLE, older.findViewById(R.id.loading).getVisibility());
    }

    @Test
    public void job33_anImageIsShown() throws Exception {
        // A 40 by 30 picture gives a 4:3 aspect, which the final check relies on.
        BufferedImage picture = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        picture.setRGB(3, 4, 0xff0000);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", png);
        FilePreviewActivity screen = preview(signedInWith(null, "beach.png", png.toByteArray()), "beach.png");
        ImageView image = screen.findViewById(R.id.ivPreviewImage);
        until("image shown", () -> image.getVisibility() == View.VISIBLE && image.getDrawable() != null);
        // Cross-multiplying checks the 4:3 aspect with whole numbers, whatever the scale. For
        // example, 40*3 = 120 = 30*4.
        assertEquals(image.getDrawable().getIntrinsicWidth() * 3, image.getDrawable().getIntrinsicHeight() * 4); // 40x30, scaled to the view
    }

    @Test
    public void job33_theVideoPlayerGetsTheStream() throws Exception {
        byte[] clip = new byte[4096];
        // Each byte is i*31 cut to 8 bits, so it wraps every 256 values. The clip has varied
        // content that the byte-for-byte comparison can check.
        for (int i = 0; i < clip.length; i++) clip[i] = (byte) (i * 31);
        FilePreviewActivity screen = preview(signedInWith(null, "clip.mp4", clip), "clip.mp4");
        PlayerView view = screen.findViewById(R.id.pvMedia);
        until("player given a stream", () -> view.getPlayer() != null && view.getPlayer().getCurrentMediaItem() != null);
        Player player = view.getPlayer();
        Uri stream = player.getCurrentMediaItem().playbackProperties.uri;
        // The stream must be a direct-download path carrying the session token(). The full URL is
        // the failure message.
        assertTrue(stream.toString(), stream.getPath().startsWith("/webrelay/directdownload/" + token() + "/"));
        // The fi query parameter must carry the stored file's id.
        assertEquals(String.valueOf(fileId), stream.getQueryParameter("fi"));
        // Fetching the player's URL from the local service must return exactly the stored clip
        // bytes.
        assertArrayEquals(clip, fetch(stream.toString()));
    }

    @Test
    public void job33_thePdfPageIsGivenTheFile() throws Exception {
        // The content only needs to be bytes that travel unchanged. The test compares bytes and
        // does not check any rendering.
        byte[] pdf = ("%PDF-1.4\n1 0 obj << /Length 44 >> stream\nBT /F1 12 Tf 72 712 Td (Quarterly numbers) Tj ET\n"
                + "endstream endobj\n%%EOF\n").getBytes(StandardCharsets.US_ASCII);
        FilePreviewActivity screen = preview(signedInWith(null, "report.pdf", pdf), "report.pdf");
        WebView page = screen.findViewById(R.id.pdf);
        String viewer = "file:///android_asset/pdfjs/web/viewer.html?file=";
        // The WebView shadow records the last URL loaded, so the test polls until the screen has
        // handed one over.
        until("PDF page loaded", () -> shadowOf(page).getLastLoadedUrl() != null);
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith(viewer));
        // The part after the viewer prefix is read as a local file path. It must hold the
        // downloaded PDF bytes unchanged.
        assertArrayEquals(pdf, Files.readAllBytes(Paths.get(url.substring(viewer.length()))));
        // Checks that the bundled viewer page exists and mentions file, the parameter name used in
        // the URL.
        try (InputStream asset = d.app.getAssets().open("pdfjs/web/viewer.html")) {
            assertTrue(new String(asset.readAllBytes(), StandardCharsets.UTF_8).contains("file"));
        }
    }

    @Test
    public void job33_aZipSaysItCannotBeOpenedInTextThatReadsOnTheBlackScreen() throws Exception {
        FilePreviewActivity screen = preview(signedInWith(null, "photos.zip", new byte[]{'P', 'K', 5, 6}), "photos.zip");
        ViewGroup unsupported = screen.findViewById(R.id.includeUnSupported);
        until("cannot open shown", () -> unsupported.getVisibility() == View.VISIBLE);
        // the block for a document the service can't convert uses the same screen
        for (ViewGroup block : new ViewGroup[]{unsupported, screen.findViewById(R.id.includeError)}) {
            for (int i = 0; i < block.getChildCount(); i++) {
                if (block.getChildAt(i) instanceof TextView) {
                    TextView text = (TextView) block.getChildAt(i);
                    // Each text is checked against Color.BLACK rather than the block's own
                    // background, because the screen is black.
                    assertReadable(text.getText().toString(), text.getCurrentTextColor(), Color.BLACK);
                }
            }
        }
    }

    @Test
    public void job33_anOfficeDocumentIsShownAsThePdfTheServiceConvertsItTo() throws Exception {
        ByteArrayOutputStream docx = new ByteArrayOutputStream();
        // Builds a minimal .docx as a zip with one word/document.xml entry. Closing the zip writes
        // its directory before toByteArray reads the buffer.
        try (ZipOutputStream zip = new ZipOutputStream(docx)) {
            zip.putNextEntry(new ZipEntry("word/document.xml"));
            zip.write(("<?xml version=\"1.0\"?><w:document><w:body><w:p><w:r><w:t>Budget (draft)</w:t></w:r></w:p>"
                    + "<w:p><w:r><w:t>Rent &amp; food</w:t></w:r></w:p></w:body></w:document>").getBytes(StandardCharsets.UTF_8));
        }
        FilePreviewActivity screen = preview(signedInWith(null, "budget.docx", docx.toByteArray()), "budget.docx");
        WebView page = screen.findViewById(R.id.wvOffice);
        String viewer = "file:///android_asset/pdfjs/web/viewer.html?file=";
        until("Office page loaded", () -> shadowOf(page).getLastLoadedUrl() != null);
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith(viewer));
        // The file parameter is percent-encoded, so it is decoded back to the service URL and the
        // converted PDF is fetched from it.
        String pdf = new String(fetch(URLDecoder.decode(url.substring(viewer.length()), "UTF-8")), StandardCharsets.UTF_8);
        // The converted text uses PDF string syntax. The parentheses in "(draft)" are escaped with
        // backslashes, &amp; becomes a plain &, and T* moves to the next line between the two
        // paragraphs.
        assertTrue(pdf, pdf.startsWith("%PDF") && pdf.contains("(Budget \\(draft\\)) Tj T*\n(Rent & food) Tj"));
    }
}

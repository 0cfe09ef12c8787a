/*
 * Checks the recent-changes list and the drawer header against the local server. The
 * recent-changes test overwrites each file's created time so the files fall under chosen date
 * headings, then compares the texts shown in the list. The drawer test sets the account's
 * nickname, capacity, a 3 MB file and a red PNG avatar before sign-in, then reads the text views
 * and samples the decoded avatar bitmap. Native graphics gives drawn rows and decoded images real
 * pixels, and the two tree-walking helpers visit each view depth-first.
 */
package com.zallenor.asuswebstorage.view.folder;

import static com.zallenor.asuswebstorage.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.AppTest;
import com.zallenor.asuswebstorage.utility.DateFormats;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

/** Jobs 26 (recent changes) and 16 (the drawer's name, quota and avatar), against the local cloud service. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS talks to the local server
@GraphicsMode(GraphicsMode.Mode.NATIVE) // decoded images have real pixels
public class DrawerAndRecentTest extends AppTest {
    /**
     * One hour in milliseconds.
     */
    private static final long HOUR = 3600_000L;

    /** A file of the account last changed at that time (ms). */
    private void file(long folder, String name, long changed) {
        // The entry is created first and its time overwritten afterwards, so it carries exactly
        // the given time.
        store.entry(store.addEntry(USER, folder, name, false, new byte[10])).created = changed;
    }

    @Test
    public void job26_recentChangesListsTheFilesNewestFirstUnderDateHeadings() throws Exception {
        long trip = store.addEntry(USER, d.account.mySyncFolder, "Trip", true, null);
        // the headings count from the start of today, as the app does
        long today = DateFormats.normalize(new Date()).getTime();
        // 96 hours before the start of today, expected under the week heading.
        file(d.account.mySyncFolder, "budget.xlsx", today - 96 * HOUR);
        // The midpoint between midnight and now always lies within today: at 00:10 it is 00:05,
        // where "now minus an hour" would fall on the day before.
        file(trip, "beach.jpg", (today + System.currentTimeMillis()) / 2); // today, even just after midnight
        // 36 hours before the start of today, expected under the yesterday heading.
        file(d.account.mySyncFolder, "notes.txt", today - 36 * HOUR);
        BaseDrawerActivity main = d.signInFirstTime();
        main.findViewById(R.id.recentChangedBt).performClick();
        View list = main.findViewById(R.id.mainFragment);
        until("recent changes listed", () -> find(list, "beach.jpg") != null);
        // Every text view of the list in display order, which includes texts other than headings
        // and names.
        List<String> shown = texts(list.findViewById(R.id.s_browse_recycler_view), new ArrayList<>());
        List<String> expected = List.of(d.app.getString(R.string.home_recent_changes_today), "beach.jpg",
                d.app.getString(R.string.home_recent_changes_yesterday), "notes.txt",
                d.app.getString(R.string.home_recent_changes_week), "budget.xlsx");
        // Only the three headings and the three names remain, in display order, so the equality
        // checks order and grouping together.
        shown.retainAll(expected);
        assertEquals(expected, shown);
        assertEquals(d.app.getString(R.string.home_recent_changes), main.getSupportActionBar().getTitle());
    }

    @Test
    public void job16_theDrawerShowsNameQuotaAndAvatar() throws Exception {
        d.account.nickname = "Alice Liddell";
        d.account.capacityMb = 12;
        // 3 << 20 bytes is 3 MiB (3,145,728), shown as "3.0 MB"; out of 12 MB that makes "25 %".
        store.addEntry(USER, d.account.mySyncFolder, "video.mp4", false, new byte[3 << 20]);
        // Solid red, so its centre pixel stays red however the view scales or crops it.
        d.account.avatar = redPng(60, 40);
        BaseDrawerActivity main = d.signInFirstTime();
        assertEquals("Alice Liddell", ((TextView) main.findViewById(R.id.tv_userName)).getText().toString());
        // every row reads, the drawer swiped open and opened by its button (which marks the current section)
        View rows = (View) main.findViewById(R.id.mSyncBt).getParent();
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        rowsReadable(rows);
        openDrawer(main);
        rowsReadable(rows);
        TextView used = main.findViewById(R.id.tv_useSpace);
        until("quota", () -> "3.0 MB".contentEquals(used.getText()));
        assertEquals("12.0 MB", ((TextView) main.findViewById(R.id.tv_totalSpace)).getText().toString());
        assertEquals("25 %", ((TextView) main.findViewById(R.id.tv_useRate)).getText().toString());
        ImageView avatar = main.findViewById(R.id.iv_service);
        until("avatar", () -> avatar.getDrawable() instanceof BitmapDrawable);
        Bitmap shown = ((BitmapDrawable) avatar.getDrawable()).getBitmap();
        assertEquals(Color.RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }

    /** Each row laid out (not in a closed section), drawn on the drawer's white, has text that reads on what is behind it. */
    private static void rowsReadable(View v) {
        // A width of 0 skips buttons that are not laid out. The row is drawn over white, and pixel
        // (1,1) is taken as the colour behind the text.
        if (v instanceof Button && v.getWidth() > 0) {
            Bitmap row = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
            row.eraseColor(Color.WHITE);
            v.draw(new Canvas(row));
            assertReadable(((Button) v).getText().toString(), ((Button) v).getCurrentTextColor(), row.getPixel(1, 1));
        }
        // Recurses into each child of a group; other views end the walk.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) rowsReadable(((ViewGroup) v).getChildAt(i));
    }

    /**
     * Adds this view's text before its children's, so the list follows the on-screen order of a
     * vertical list.
     */
    private static List<String> texts(View v, List<String> out) {
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    private static byte[] redPng(int width, int height) throws Exception {
        // Every pixel is 0xFF0000 (pure red) in an RGB image without alpha, then encoded as PNG
        // bytes.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) image.setRGB(x, y, 0xFF0000);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}

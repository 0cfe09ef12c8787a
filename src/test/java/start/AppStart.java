/*
 * Follows the app's start-up chain under Robolectric. The launcher intent builds its activity, the
 * main looper runs for two seconds, and the activity that screen started becomes the next one
 * built, up to five screens. The last screen is drawn into a bitmap and its visible texts are
 * written out. The local server is stopped in finally whether or not the chain succeeds.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.time.Duration;

import localcloud.LocalCloudServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android does, under Robolectric (its host here): the manifest's application class,
 * then the launcher activity, and each screen that one starts by itself, against the local cloud
 * service. Writes what the last screen shows to target/app-start/ (screen.png and screen.txt).
 * Not a test of its own; run it with the command in README.md (-Daccount=userid:password adds an account).
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {

    @Test
    public void start() throws Exception {
        LocalCloudServer server = LocalCloudServer.start(0);
        server.configureClient();
        // The account value is split at its first colon, so the password may itself contain
        // colons; a value without a colon adds no account.
        String account = System.getProperty("account", "");
        if (account.contains(":")) {
            server.addAccount(account.substring(0, account.indexOf(':')), account.substring(account.indexOf(':') + 1));
        }
        try {
            Context app = RuntimeEnvironment.getApplication();
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity screen = null;
            // Stops after five screens or when a screen starts nothing further; screen then holds
            // the last one built.
            for (int i = 0; i < 5 && intent != null; i++) {
                Class<? extends Activity> type =
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                screen = Robolectric.buildActivity(type, intent).setup().get();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
                // Each screen's oldest started intent is taken, so only one successor per screen
                // is followed.
                intent = shadowOf(screen).getNextStartedActivity();
            }
            write(screen);
        } finally {
            server.stop();
        }
    }

    private static void write(Activity screen) throws Exception {
        File dir = new File("target/app-start");
        dir.mkdirs();
        View root = screen.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which the w360dp-h640dp qualifiers set.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Native graphics mode makes draw paint real pixels into the bitmap.
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(dir, "screen.png"))) {
            // PNG is lossless, so the quality argument 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (PrintWriter text = new PrintWriter(new File(dir, "screen.txt"), "UTF-8")) {
            text.println(screen.getClass().getName());
            texts(root, text);
        }
        System.out.println("App start: " + screen.getClass().getName() + ", written to " + dir.getAbsolutePath());
    }

    private static void texts(View view, PrintWriter out) {
        // An invisible or gone view is skipped with all its children, since none of them is on
        // screen.
        if (view.getVisibility() != View.VISIBLE) return;
        // Walks depth-first, so texts come out in layout order, one per line; empty texts are left
        // out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}

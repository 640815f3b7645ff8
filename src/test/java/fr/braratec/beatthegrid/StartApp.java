package fr.braratec.beatthegrid;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;

/**
 * Starts the app in its host, Robolectric, as the launcher does: the manifest's Application, then
 * MainActivity from the launcher intent. Prints what the main screen shows and writes a picture of
 * it to target/main-screen.png. It checks nothing; run it with
 * {@code mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false}.
 * The store page read by the update check is answered on 127.0.0.1 (this version is the latest).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws IOException {
        final Context context = RuntimeEnvironment.getApplication();
        // Frames come only as the clock is moved, so the firework, which never ends, cannot keep
        // the main looper running on its own.
        ShadowChoreographer.setPaused(true);
        // The server must be up before MainActivity starts, because its update check reads the
        // store page.
        final HttpServer server = TestSupport.serve(200, "<div itemprop=\"softwareVersion\">1.0</div>");

        // The launcher's intent: ACTION_MAIN and CATEGORY_LAUNCHER, resolved from the manifest.
        final Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        System.out.println("Application: " + context.getClass().getName());
        System.out.println("Launcher activity: " + intent.getComponent().getClassName());

        final MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The firework starts a moment after the first layout.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }

        final View root = main.getWindow().getDecorView();
        print(root);

        // The qualifiers give a 360×640 dp screen at xhdpi, that is 720×1280 px.
        final Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and target/ must already exist or this
        // throws.
        try (OutputStream out = new FileOutputStream("target/main-screen.png")) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/main-screen.png (" + root.getWidth() + "x" + root.getHeight() + ")");
        TestSupport.stop(server);
    }

    private static void print(View view) {
        // A hidden or gone view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            System.out.println(view.getClass().getSimpleName() + " \"" + ((TextView) view).getText() + "\""
                    + (view.isClickable() || !view.isEnabled() ? (view.isEnabled() ? " enabled" : " disabled") : ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

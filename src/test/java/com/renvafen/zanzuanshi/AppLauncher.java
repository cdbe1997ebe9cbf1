/*
 * Walks the app's screens in Robolectric the way a launcher and the system would. start runs an
 * HTTP backend and routes the app's plain HTTP through it with proxy properties. It then builds
 * the activity named by the current intent and shows it, and polls the main looper and the
 * shadow's start queue until another screen is asked for or none can come. show lays out the decor
 * view at the configured screen size, prints the visible texts from collectTexts and draws a PNG.
 */
package com.renvafen.zanzuanshi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvafen.zanzuanshi.activities.start.StartViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import backend.BackendStub;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: plays the host's part. Starts the backend stand-in, points the app at it, creates ZzsApp
 * (Robolectric does, from the manifest), starts the launcher activity and then, as Android would, each
 * activity the app asks for, advancing the clock through the splash. For each screen it prints the
 * activity and its visible texts and writes a screenshot under target/screens/.
 * Run: mvn -B test -Dtest=AppLauncher   (left out of the normal test run)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void start() throws Exception {
        // Port 0 lets the backend take any free port, and port() reports which one it got.
        BackendStub backend = BackendStub.start(0);
        // Only the plain-HTTP proxy properties are set, so only requests the app makes over http
        // reach the local backend.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(backend.port()));
        File dir = new File("target/screens");
        dir.mkdirs();
        try {
            Intent next = new Intent().setClassName("com.renvafen.zanzuanshi", StartViewActivity.class.getName());
            // At most eight screens are visited, so two screens that keep opening each other
            // cannot loop forever.
            for (int n = 1; next != null && n <= 8; n++) {
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(cls, next).setup().get();
                // Screenshots are numbered by visit, for example 1-StartViewActivity.png for the
                // first screen.
                show(activity, new File(dir, n + "-" + cls.getSimpleName() + ".png"));
                next = null;
                // the splash counts down on a real Timer: give it up to eight seconds to ask for the next screen
                for (int tick = 0; tick < 80 && next == null; tick++) {
                    // Eighty ticks of 100 ms make the eight seconds. Running the queued
                    // main-looper tasks is what lets a timer's posted callback start the next
                    // activity.
                    shadowOf(activity.getMainLooper()).idle();
                    next = shadowOf(activity).getNextStartedActivity();
                    if (next == null) {
                        // From tick 10, about one second in, the wait ends early for a screen that
                        // is not finishing and has no live timer thread, because nothing is left
                        // to ask for a new screen. A finishing screen is polled for the full time.
                        if (!activity.isFinishing() && tick >= 10 && !hasTimer(activity)) break;
                        Thread.sleep(100);
                    }
                }
                if (next == null) System.out.println("(no further screen asked for)");
            }
        } finally {
            // Clearing the properties and stopping the backend happens even when a screen throws,
            // so later code in the same JVM is not sent to a closed port.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            backend.stop();
        }
    }

    private static boolean hasTimer(Activity activity) {
        // java.util.Timer names its thread Timer-N by default. Every thread in the JVM is checked,
        // not only the ones this activity started.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().startsWith("Timer-") && t.isAlive()) return true;
        }
        return false;
    }

    private static void show(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        // 720 by 1280 pixels is the configured 360 by 640 dp at xhdpi's factor of two.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("== " + activity.getClass().getName() + " " + texts);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screenshot: " + png.getPath());
    }

    private static void collectTexts(View view, List<String> texts) {
        // An invisible or gone view is skipped together with its whole subtree, so hidden texts
        // never print.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Newlines become spaces so that each screen prints on one line.
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}

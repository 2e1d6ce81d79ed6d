/*
 * Starts the app the way a launcher does, from the manifest's launch intent, and reports where it
 * lands. start builds that activity and, while the current screen is already finishing, builds the
 * one it started next. It then idles the main looper and requires the final screen to stay open.
 * show lays that screen out at 480×800, prints every visible non-empty text and renders it with
 * native graphics into target/screens/<name>.png. A first run ends on WelcomeActivity, and once
 * the first run is marked done it ends on MainActivity.
 */
package io.telrenix.tursimo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import io.telrenix.tursimo.activities.MainActivity;
import io.telrenix.tursimo.activities.WelcomeActivity;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): runs the launcher activity the manifest declares, as a device starts it,
 * follows the screens it opens, prints the texts of the screen it lands on and writes its picture
 * to target/screens/<Activity>.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppJobTest {

    @Test
    public void firstRunLandsOnWelcomePages() throws Exception {
        assertEquals(WelcomeActivity.class, start().getClass());
    }

    @Test
    public void laterRunGoesStraightToMainScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestSupport.skipFirstRun(context);
        assertEquals(MainActivity.class, start().getClass());
    }

    private Activity start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class name comes from the intent's component, so whatever launcher the manifest
        // declares is built, not a fixed class.
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
        // A screen that finishes at once hands on to the one it started.
        while (activity.isFinishing()) {
            // Expects a finishing screen to have started another, and builds that next screen from
            // the exact intent it was given.
            Intent next = shadowOf(activity).getNextStartedActivity();
            activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        show(activity);
        return activity;
    }

    private static void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Measures and lays out the whole window at exactly 480 by 800, so the bitmap of the same
        // size below captures all of it.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        System.out.println("== " + activity.getClass().getSimpleName());
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // Creates target/screens when absent; each activity class writes over its own PNG on every
        // run.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(
                new File(dir, activity.getClass().getSimpleName() + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void printTexts(View view) {
        // A hidden view hides its whole subtree, so the walk stops here before it reaches any
        // children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}

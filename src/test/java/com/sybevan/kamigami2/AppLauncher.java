/*
 * Starts the app's launcher activity under Robolectric with Bluetooth LE reported present and the
 * MOCK_ROBOT setting on. It then pumps the main looper until the home list holds three robots or
 * 300 steps pass, switching to each activity the current one starts. Finally it prints the visible
 * text of the last screen by walking its view tree and renders its decor view into a PNG.
 * listedRobots is the loop's stop test and printTexts the report's tree walk.
 */
package com.sybevan.kamigami2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sybevan.kamigami2.app.KamigamiApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as Robolectric's host: `mvn -B test -Dtest=AppLauncher`. It opens the manifest's
 * LAUNCHER activity on the stand-in robot, follows it to the home screen, prints what the screen
 * shows and writes target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        KamigamiApplication app = KamigamiApplication.getApp();
        // The feature flag and the setting are both in place before the launch intent is built, so
        // the first activity already sees them.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        app.getSharedSettings().edit().putBoolean(KamigamiApplication.MOCK_ROBOT, true).commit();

        // The intent comes from the manifest, so the test follows whichever activity is declared
        // LAUNCHER instead of naming a class.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // The stand-in search reports a robot every 2 s; Parse answers the look-ups on its own threads.
        for (int step = 0; step < 300 && listedRobots(activity) < 3; step++) {
            // Each step advances the looper clock by 100 ms, so 300 steps allow up to 30 s of
            // looper time, room for many reports at 2 s apart.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The real sleep lets Parse's own threads post their results before the next idle runs
            // them.
            Thread.sleep(20);
            // Only an activity started by the current one is followed; after a switch the loop
            // polls the new activity's list.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                activity = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            }
        }
        // Runs whatever was posted during the last sleep, so the printed and drawn screen is
        // current.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Screen: " + activity.getClass().getSimpleName());
        printTexts(activity.getWindow().getDecorView());

        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // If basedir is unset the parent is null and the path resolves against the working
        // directory.
        File png = new File(System.getProperty("basedir"), "target/home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static int listedRobots(Activity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.home_robots_list);
        // Gives 0 while the list isn't inflated or has no adapter yet, so the loop keeps waiting
        // instead of throwing.
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private static void printTexts(View view) {
        // A view that isn't VISIBLE is skipped together with its whole subtree, so only shown text
        // is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty text views are left out of the report.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

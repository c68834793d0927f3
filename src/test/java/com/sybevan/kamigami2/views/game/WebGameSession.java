package com.sybevan.kamigami2.views.game;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.webkit.WebView;

import com.sybevan.kamigami2.RobotSteps;
import com.sybevan.kamigami2.app.KamigamiApplication;
import com.sybevan.kamigami2.models.DiscoveredRobot;
import com.sybevan.kamigami2.models.better.RobotAttributes;
import com.sybevan.kamigami2.persistence.DataStore;
import com.sybevan.kamigami2.views.robot.RobotActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Shared steps of the web screen tests: a session on the stand-in robot, as the home screen starts
 * it, and the main looper run task by task so that every script a web view is given is seen.
 */
final class WebGameSession {
    /**
     * The stored robot and the discovered robot share this uuid, so the session finds the record
     * that start saved.
     */
    static final String UUID = "R-1";

    /** Stores the robot and starts its session on the stand-in robot; returns the session's robot. */
    static RobotAttributes start(Integer buildStep, List<String> program) throws Exception {
        KamigamiApplication app = KamigamiApplication.getApp();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        app.getSharedSettings().edit().putBoolean(KamigamiApplication.MOCK_ROBOT, true).commit();
        app.initializeRobotManagersWithRobot(new DiscoveredRobot(UUID, "0", "Kami", 0));

        // reset() comes before the setters. buildStep and program may be null and are passed on as
        // given.
        RobotAttributes robot = new RobotAttributes().reset();
        robot.setUuid(UUID);
        robot.setName("Kami");
        robot.setBuildStep(buildStep);
        robot.setProgram(program);
        // The robot is saved before startSession so that the session opens on this record.
        app.getDataStore().saveRobot(robot, DataStore.DataLocation.LOCAL);

        return RobotSteps.startSession(UUID, false).getCurrentRobot();
    }

    /** Opens the robot screen the way the home screen does for a known robot. */
    static RobotActivity robotScreen() {
        Intent intent = new Intent(KamigamiApplication.getApp(), RobotActivity.class)
                .putExtra(RobotActivity.ROBOT_ACTIVITY_ROBOT, UUID);
        RobotActivity robotScreen = Robolectric.buildActivity(RobotActivity.class, intent).setup().get();
        // Runs the tasks posted during setup before the caller looks at the screen.
        idle();
        return robotScreen;
    }

    /** The page calls the bridge on a thread of its own, which has no Looper. */
    static void onBridgeThread(Runnable call) throws InterruptedException {
        // The call runs off the main thread. Tasks it posts to the main looper still wait for
        // idle() or scripts().
        Thread thread = new Thread(call);
        thread.start();
        // join returns only after the call has finished, so the test goes on after the bridge
        // returns.
        thread.join();
    }

    /** Runs the main looper's due tasks one at a time and returns each new script the view got. */
    static List<String> scripts(WebView webView) {
        ShadowWebView shadow = shadowOf(webView);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        List<String> scripts = new ArrayList<>();
        // Starts from the script already evaluated, so only scripts evaluated during this call are
        // returned.
        String last = shadow.getLastEvaluatedJavascript();
        // Ends once no task is due. Tasks posted by a task that ran are run as well.
        while (!looper.isIdle()) {
            looper.runOneTask();
            // Compared by reference: a new call with equal text counts when it passes a different
            // String object.
            if (shadow.getLastEvaluatedJavascript() != last) {
                last = shadow.getLastEvaluatedJavascript();
                scripts.add(last);
            }
        }
        return scripts;
    }

    static void idle() {
        // Advances the main looper clock by 10 ms and runs the tasks due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    /** Opens the activity that the given one started last, the way the system would. */
    static Activity next(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails and names the starting activity when it started nothing.
        assertNotNull("nothing started by " + from, intent);
        // The class comes from the intent's component, so this opens whatever the given activity
        // asked for.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
    }
}

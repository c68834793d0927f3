/*
 * Puts the app's data store into the state a robot screen expects and waits for asynchronous Parse
 * results by pumping the main looper. startSession and storeRobot both block through await, which
 * checks a condition after each 100 ms of looper time for up to 200 rounds and fails the test if
 * it never holds. stored queries the local datastore directly and is the condition storeRobot
 * waits on.
 */
package com.sybevan.kamigami2;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.parse.ParseQuery;
import com.sybevan.kamigami2.app.KamigamiApplication;
import com.sybevan.kamigami2.models.better.RobotAttributes;
import com.sybevan.kamigami2.models.better.RobotSession;
import com.sybevan.kamigami2.persistence.DataStore;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The steps the app takes before a robot screen opens (HomePresenter starts the robot's session in
 * the data store), and waiting for Parse, which answers on its own threads with callbacks on the
 * main looper.
 */
public final class RobotSteps {
    public static final String NEW_UUID = "00000000-0000-0000-0000-000000000000";

    private RobotSteps() {
    }

    public static RobotSession startSession(String uuid, boolean unknown) throws Exception {
        // A one-element array lets the anonymous callback hand the session back, since captured
        // locals must be effectively final.
        final RobotSession[] session = new RobotSession[1];
        KamigamiApplication.getApp().getDataStore().startRobotSession(uuid, "0", unknown, new DataStore.Callback<RobotSession>() {
            public void success(RobotSession stored) {
                session[0] = stored;
            }

            public void error(Throwable throwable) {
                // An error fails the test at once instead of leaving await to time out.
                fail(throwable.toString());
            }
        });
        await(() -> session[0] != null);
        return session[0];
    }

    /** A robot registered earlier: its record is in the local store. */
    public static RobotAttributes storeRobot(String name, String icon) throws Exception {
        final RobotAttributes robot = startSession(NEW_UUID, false).getCurrentRobot();
        robot.setName(name);
        robot.setIconName(icon);
        // The record is saved to the local store only; the await below polls until a query by uuid
        // finds it.
        KamigamiApplication.getApp().getDataStore().saveRobot(robot, DataStore.DataLocation.LOCAL);
        await(() -> stored(robot.getUuid()) != null);
        return robot;
    }

    public static RobotAttributes stored(String uuid) throws Exception {
        // find() blocks; the first match is returned, or null when none is stored.
        return ParseQuery.getQuery(RobotAttributes.class).whereEqualTo("uuid", uuid).fromLocalDatastore().find()
                .stream().findFirst().orElse(null);
    }

    public static void idle() {
        // Runs only what is already due on the main looper, without moving its clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void await(Callable<Boolean> condition) throws Exception {
        for (int step = 0; step < 200; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The condition is checked after idling so callbacks posted to the looper have run;
            // 200 rounds cap the wait at 20 s of looper time and about 4 s of real sleep.
            if (condition.call()) return;
            Thread.sleep(20);
        }
        fail("condition not reached");
    }
}

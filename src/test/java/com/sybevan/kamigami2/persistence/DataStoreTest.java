/*
 * Checks the app's DataStore under Robolectric. It covers the default ParseDataStore saving and
 * finding a robot in the Parse local datastore, and the firmware query filtering by app build. It
 * also covers the MockDataStore chosen when MOCK_ROBOT is true, with its rules for remote copies,
 * deletion, unnamed robots and local misses. The load helper turns the callback-based loadRobot
 * into a blocking call by pumping the main looper until a Result latch fires.
 */
package com.sybevan.kamigami2.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.parse.ParseReset;
import com.sybevan.kamigami2.app.KamigamiApplication;
import com.sybevan.kamigami2.models.better.RobotAttributes;
import com.sybevan.kamigami2.models.parse.FirmwareImpl;
import com.sybevan.kamigami2.persistence.DataStore.DataLocation;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A robot saved through the app's data store is found again by its uuid.
 */
@RunWith(RobolectricTestRunner.class)
public class DataStoreTest {

    @After
    public void tearDown() {
        // Runs after every test so pinned objects and Parse set-up from one test do not show up in
        // the next.
        ParseReset.reset();
    }

    @Test
    public void parseStoreFindsSavedRobotInLocalDatastore() throws Exception {
        DataStore store = KamigamiApplication.getApp().getDataStore();
        // With MOCK_ROBOT unset, the application hands out the Parse-backed store.
        assertTrue(store instanceof ParseDataStore);
        // Clearing with no session loaded is harmless.
        store.clearSession();

        store.saveRobot(robot("R-1", "Kami"), DataLocation.LOCAL);
        assertEquals("Kami", load(store, "R-1", DataLocation.LOCAL).robot.getName());
        // A uuid never saved ends in the error callback rather than a success with a null robot.
        assertNotNull(load(store, "R-2", DataLocation.LOCAL).error);
    }

    @Test
    public void firmwareQueryOffersOnlyFirmwareThisBuildSupports() throws Exception {
        // Pins two firmware records needing app builds 5 and 20, so a query for build 10 keeps
        // only the first: 5 is within 10, 20 is above it.
        for (int minBuild : new int[] {5, 20}) {
            FirmwareImpl firmware = new FirmwareImpl();
            firmware.put("minAndroidAppBuild", minBuild);
            firmware.put("enabled", true);
            firmware.pin();
        }
        // fromLocalDatastore makes the query read the pinned records, so no network is involved.
        List<FirmwareImpl> offered = FirmwareImpl.queryForNewFirmware(10).fromLocalDatastore().find();
        assertEquals(1, offered.size());
        assertEquals(5, offered.get(0).getMinAndroidAppBuild());
    }

    @Test
    public void mockStoreKeepsItsOwnRules() throws Exception {
        KamigamiApplication app = KamigamiApplication.getApp();
        // The flag must be set before getDataStore, which then returns the MockDataStore checked
        // on the next line.
        app.getSharedSettings().edit().putBoolean(KamigamiApplication.MOCK_ROBOT, true).commit();
        DataStore store = app.getDataStore();
        assertTrue(store instanceof MockDataStore);
        store.clearSession();

        // Saved to both stores by default; the remote one is an in-memory map.
        store.saveRobot(robot("R-1", "Kami"), DataLocation.LOCAL_AND_REMOTE);
        assertEquals("Kami", load(store, "R-1", DataLocation.REMOTE).robot.getName());
        // The same robot is readable locally too, and this loaded copy is the one changed below.
        RobotAttributes saved = load(store, "R-1", DataLocation.LOCAL).robot;
        assertEquals("Kami", saved.getName());

        // Every save answers its callback; a deleted robot leaves the remote store too.
        Result answer = new Result();
        saved.setDeleted(true);
        store.saveRobot(saved, answer, DataLocation.LOCAL_AND_REMOTE);
        // The latch is checked at once, without pumping the looper, so the mock store must answer
        // the save callback synchronously.
        assertEquals(0, answer.done.getCount());
        assertNotNull(load(store, "R-1", DataLocation.REMOTE).error);

        // A robot with the placeholder "unknown" name is never stored.
        store.saveRobot(robot("R-2", app.getResourceManager().getUnknownName()), DataLocation.LOCAL_AND_REMOTE);
        // The remote load failing for R-2 shows the save with the unknown name was skipped.
        assertNotNull(load(store, "R-2", DataLocation.REMOTE).error);

        // A local miss is an error the first time, then a generated robot with that uuid.
        assertNotNull(load(store, "R-3", DataLocation.LOCAL).error);
        // The second load of the same uuid succeeds, so the first miss must have left the store in
        // a state that changes its next answer.
        RobotAttributes generated = load(store, "R-3", DataLocation.LOCAL).robot;
        assertEquals("R-3", generated.getUuid());
        assertTrue(generated.getName().startsWith("Robot "));
    }

    private static RobotAttributes robot(String uuid, String name) {
        // reset() returns the RobotAttributes that is then filled in; only uuid and name are set.
        RobotAttributes robot = new RobotAttributes().reset();
        robot.setUuid(uuid);
        robot.setName(name);
        return robot;
    }

    /** Waits for the first callback; Parse delivers it on the main looper. */
    private static Result load(DataStore store, String uuid, DataLocation location) throws InterruptedException {
        Result result = new Result();
        store.loadRobot(uuid, result, location);
        // A 5000 ms wall-clock deadline, so a store that never answers fails with a message
        // instead of hanging the test.
        long end = System.currentTimeMillis() + 5000;
        // Each pass waits 10 ms for the latch, then runs every queued main-looper task, which is
        // where a callback posted to the main thread gets delivered.
        while (!result.done.await(10, TimeUnit.MILLISECONDS)) {
            if (System.currentTimeMillis() > end) fail("no callback for " + uuid);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result;
    }

    /**
     * Captures whichever callback fires first; each field is written before countDown, so it is
     * visible to the thread returning from await.
     */
    private static class Result implements DataStore.Callback<RobotAttributes> {
        final CountDownLatch done = new CountDownLatch(1);
        RobotAttributes robot;
        Throwable error;

        public void success(RobotAttributes stored) {
            robot = stored;
            done.countDown();
        }

        public void error(Throwable throwable) {
            error = throwable;
            done.countDown();
        }
    }
}

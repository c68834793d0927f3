/*
 * Runs the app's games and their building blocks with the MOCK_ROBOT setting on and checks what
 * the execution coordinators tell their listeners. game() turns the setting on, creates the robot
 * managers and picks a Game from Data by its localized name; each test then builds a manager,
 * scheduler or signaler on the application's robot manager and sound player. Events logs listener
 * calls as strings, and its await blocks until a given string is logged, removing it so the same
 * event can be awaited again. Listener calls may come from other threads, so add and await
 * synchronize on the Events instance.
 */
package com.sybevan.kamigami2.managers.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.parse.ParseReset;
import com.sybevan.kamigami2.R;
import com.sybevan.kamigami2.app.KamigamiApplication;
import com.sybevan.kamigami2.managers.game.action.DefaultMotorAction;
import com.sybevan.kamigami2.managers.game.coordinators.ExtendedExecutionCoordinator;
import com.sybevan.kamigami2.managers.game.coordinators.RobotProgramExecutionCoordinator;
import com.sybevan.kamigami2.managers.game.scheduler.ActionScheduler;
import com.sybevan.kamigami2.managers.game.scheduler.DefaultActionScheduler;
import com.sybevan.kamigami2.managers.game.signaler.YawSignaler;
import com.sybevan.kamigami2.managers.game.trigger.Trigger;
import com.sybevan.kamigami2.managers.programming.RobotProgram;
import com.sybevan.kamigami2.managers.robot.models.BleRobot3DVector;
import com.sybevan.kamigami2.managers.robot.models.IMU;
import com.sybevan.kamigami2.models.Data;
import com.sybevan.kamigami2.models.DiscoveredRobot;
import com.sybevan.kamigami2.models.Game;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Games as Data lists them, run by their managers on the stand-in robot.
 */
@RunWith(RobolectricTestRunner.class)
public class GameProgramTest {

    @After
    public void tearDown() {
        // Clears Parse's static setup so the next test's application start can set it up again.
        ParseReset.reset();
    }

    @Test
    public void attackButtonLowersScoreUntilKnockOutEndsTheGame() throws Exception {
        KamigamiApplication app = KamigamiApplication.getApp();
        DefaultGameManager manager = new DefaultGameManager(game(R.string.battle), app.getRobotManager(), app.getSoundPlayer(), app.getResourceManager());
        Events events = new Events();
        manager.addExecutionCoordinatorListener(events);
        manager.startGame();
        // The game first enables its buttons and reports a starting score of 100.
        events.await("buttons true");
        events.await("SCORE 100");

        // Button 2 is attack: each press takes 10 off the score; at 0 the program sets _end_.
        for (int score = 90; score >= 0; score -= 10) {
            manager.fireButtonAtIndex(2);
            events.await("SCORE " + score);
            // The attack trigger finishing is logged and saved in lastDone, so the wait below can
            // check that trigger itself.
            events.await("done Attack");
            // The trigger group re-enables its exclusive triggers just after telling listeners.
            for (int i = 0; i < 200 && !events.lastDone.isEnabled(); i++) Thread.sleep(5);
        }
        // Ten presses take the score from 100 through 90, 80 and so on down to 0, after which the
        // coordinator reports STOPPED.
        events.await("state STOPPED");
        manager.stopGame();
    }

    @Test
    public void programLeftWhileItsActionIsToldRunsAgain() throws Exception {
        KamigamiApplication app = KamigamiApplication.getApp();
        GameProgramManager manager = new GameProgramManager(game(R.string.GAME_ID_programming), app.getRobotManager(), app.getSoundPlayer(), app.getResourceManager());
        Events events = new Events();
        manager.addExecutionCoordinatorListener(events);

        // The screen leaves the game from the main thread while the tick tells that an action started.
        events.leaveOnStart = manager;
        // On this run the listener stops the game from inside the start notification, so the run
        // is left while its action is being announced.
        manager.loadProgram(new String[] {"eyes_blue"});
        manager.startGame();
        events.await("started");

        // The second run, with no leaving, must start the same one-action program again and reach
        // STOPPED on its own.
        events.leaveOnStart = null;
        manager.loadProgram(new String[] {"eyes_blue"});
        manager.startGame();
        events.await("started");
        events.await("state STOPPED");
        manager.stopGame();
    }

    @Test
    public void programWithAnActionNotInTheCatalogueIsRefusedAndItsRunEnds() throws Exception {
        KamigamiApplication app = KamigamiApplication.getApp();
        GameProgramManager manager = new GameProgramManager(game(R.string.GAME_ID_programming), app.getRobotManager(), app.getSoundPlayer(), app.getResourceManager());
        Events events = new Events();
        manager.addExecutionCoordinatorListener(events);
        // The name fly isn't in the action catalogue, so loadProgram returns false, and startGame
        // afterwards ends in STOPPED instead of hanging.
        assertFalse(manager.loadProgram(new String[] {"eyes_blue", "fly"}));
        manager.startGame();
        events.await("state STOPPED");
        manager.stopGame();

        // A program whose trigger names no signaler cannot be prepared; its start ends as stopped.
        ActionScheduler scheduler = new DefaultActionScheduler(app.getRobotManager(), app.getSoundPlayer());
        RobotProgramExecutionCoordinator coordinator = new RobotProgramExecutionCoordinator(new RobotProgram().init(
                "{\"actions\": [{\"_class\": \"DefaultTimedAction\", \"id\": \"a\"}], \"triggers\": [{\"_class\": \"ActionTrigger\", \"actionRef\": \"a\"}]}",
                app.getRobotManager(), scheduler), scheduler);
        coordinator.addExecutionListener(events);
        coordinator.start();
        events.await("state STOPPED");
        coordinator.stop();
    }

    @Test
    public void openEndedActionRunTwiceIsToldStartedThenCompletedOncePerRun() throws Exception {
        KamigamiApplication app = KamigamiApplication.getApp();
        // Called only for its side effects: the MOCK_ROBOT setting and the robot managers the
        // scheduler needs.
        game(R.string.GAME_ID_programming);
        DefaultActionScheduler scheduler = new DefaultActionScheduler(app.getRobotManager(), app.getSoundPlayer());
        final List<Object> told = new ArrayList<>();
        // Only the status of each notification is kept, in order.
        scheduler.addListener((action, status, s) -> told.add(status));
        // A program's duration of -0.001 s makes a drive open-ended; a straight drive ends it at once.
        DefaultMotorAction drive = new DefaultMotorAction(0.5f, 0);
        drive.setDuration(-0.001);
        // The same action object runs twice; each run must report Started then Completed once,
        // four statuses in all.
        scheduler.performAction(drive, null);
        scheduler.performAction(drive, null);
        assertEquals(Arrays.asList(ActionScheduler.ActionStatus.Started, ActionScheduler.ActionStatus.Completed,
                ActionScheduler.ActionStatus.Started, ActionScheduler.ActionStatus.Completed), told);
    }

    @Test
    public void yawSignalerSendsTheHeadingTheRobotReports() {
        KamigamiApplication app = KamigamiApplication.getApp();
        game(R.string.GAME_ID_programming);
        final List<Object> sent = new ArrayList<>();
        YawSignaler yaw = new YawSignaler();
        yaw.addListener((signaler, value) -> sent.add(value));
        // The proxy answers every IMU method with the vector (0, 0, 30), so whichever getter the
        // signaler reads gives z of 30, and it must send exactly 30 as a float.
        yaw.imuChanged(app.getRobotManager(), (IMU) Proxy.newProxyInstance(IMU.class.getClassLoader(),
                new Class[] {IMU.class}, (proxy, method, args) -> new BleRobot3DVector(0, 0, 30)));
        assertEquals(Arrays.asList(30f), sent);
    }

    /** The game Data lists under the given name, on the stand-in robot. */
    private static Game game(int name) {
        KamigamiApplication app = KamigamiApplication.getApp();
        app.getSharedSettings().edit().putBoolean(KamigamiApplication.MOCK_ROBOT, true).commit();
        app.initializeRobotManagersWithRobot(new DiscoveredRobot("R-1", "AA:BB:CC:DD:EE:01", "Kami", 0));
        // Names are compared with the localized string of the resource id; a game not found fails
        // with an AssertionError.
        for (Game game : Data.getInstance().initializeGames()) {
            if (game.getName().equals(app.getString(name))) return game;
        }
        throw new AssertionError("no game " + app.getString(name));
    }

    /**
     * Turns coordinator events into log strings such as "SCORE 100", "state STOPPED" or "done
     * Attack" for the test thread to await.
     */
    private static class Events implements ExtendedExecutionCoordinator.ExtendedExecutionCoordinatorListener {
        private final List<String> log = new ArrayList<>();
        /**
         * Written by the listener's thread and read by the test thread, hence volatile.
         */
        volatile Trigger lastDone;
        /**
         * When set, that manager is stopped from inside the start notification, before "started"
         * is logged.
         */
        volatile GameManager leaveOnStart;

        synchronized void add(String event) {
            log.add(event);
            // Wakes any await blocked on this monitor so it can look for its event.
            notifyAll();
        }

        synchronized void await(String event) throws InterruptedException {
            // The 5 s budget is fixed once per await, so wake-ups for other events don't extend
            // it.
            long end = System.currentTimeMillis() + 5000;
            // remove takes out a single matching entry, so an event logged twice satisfies two
            // awaits.
            while (!log.remove(event)) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) fail("no '" + event + "' in " + log);
                // wait releases the monitor, letting listener threads add events while the test
                // blocks.
                wait(left);
            }
        }

        public void executorInterfaceChanged(ExtendedExecutionCoordinator.ExecutorInterfaceState state) { add("state " + state); }
        public void executorStartExecutingProgramEntity(ProgramEntity entity) {
            GameManager leave = leaveOnStart;
            if (leave != null) leave.stopGame();
            add("started");
        }
        public void executorStopExecutingProgramEntity(ProgramEntity entity) { }
        public void executorJoystickChanged(boolean enabled, float throttle) { }
        public void executorButtonChanged(int button, boolean pressed) { add("buttons " + pressed); }
        public void executorUpdatedDistance(float distance) { }
        public void executorUpdatedCounter(ExtendedExecutionCoordinator.Counter type, int counter) { add(type + " " + counter); }
        public void executorUpdatedTimer(int timer) { }
        public void executorStartExecutingTrigger(Trigger trigger) { }
        public void executorStopExecutingTrigger(Trigger trigger) {
            lastDone = trigger;
            add("done " + trigger.getName());
        }
    }
}

/*
 * Plays the button and joystick games on a GameActivity opened with a DefaultGameManager and a
 * RecordingRobot placed on the application, then checks what reaches the robot. The joystick test
 * sends raw touch events and compares the manager's fireJoystick calls with the robot's log of
 * conversions, drives and stops. The freeze-tag test feeds infrared to every listener the game
 * registered and polls the button and joystick views. The achievement test calls
 * AchievementManager directly. open must run before the screen is used, and every wait polls
 * through await because the game acts off the main thread.
 */
package com.sybevan.kamigami2.views.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.parse.ParseReset;
import com.sybevan.kamigami2.R;
import com.sybevan.kamigami2.app.KamigamiApplication;
import com.sybevan.kamigami2.managers.game.AchievementManager;
import com.sybevan.kamigami2.managers.game.DefaultGameManager;
import com.sybevan.kamigami2.managers.game.trigger.AchievementTrigger;
import com.sybevan.kamigami2.managers.robot.MockRobotManager;
import com.sybevan.kamigami2.managers.robot.RobotManagerListeners;
import com.sybevan.kamigami2.managers.robot.models.BleInfrared;
import com.sybevan.kamigami2.managers.robot.models.BleMotorCoordinates;
import com.sybevan.kamigami2.managers.robot.models.Infrared;
import com.sybevan.kamigami2.managers.robot.models.MotorCoordinates;
import com.sybevan.kamigami2.models.Data;
import com.sybevan.kamigami2.models.Game;
import com.sybevan.kamigami2.models.GameLog;
import com.sybevan.kamigami2.models.better.RobotAttributes;
import com.sybevan.kamigami2.utils.joystick.JoystickCoordinates;
import com.velderel.bugstick.Joystick;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The rules the button and joystick games rest on: the joystick's angle and offset on their way
 * to the robot, button and joystick enabling through the programs' _buttons_ and _joystick_, and
 * achievements earned once.
 */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {

    private final KamigamiApplication app = KamigamiApplication.getApp();
    /**
     * JUnit builds a new instance for each test method, so each test gets its own robot and log.
     */
    private final RecordingRobot robot = new RecordingRobot();

    @After
    public void tearDown() {
        ParseReset.reset();
    }

    @Test
    public void joystickDragDrivesTheRobotByAngleAndOffsetAndReleaseStopsIt() throws Exception {
        // Written by whichever thread calls fireJoystick and read by the test thread, so the list
        // must tolerate both.
        final List<String> fired = new CopyOnWriteArrayList<>();
        // The game manager the robot screen would have made, noting what reaches it.
        DefaultGameManager manager = new DefaultGameManager(game(R.string.drive), robot, app.getSoundPlayer(), app.getResourceManager()) {
            @Override
            public void fireJoystick(JoystickCoordinates coords, int joystick) {
                fired.add(text(coords) + " at " + joystick);
                super.fireJoystick(coords, joystick);
            }
        };
        GameActivity activity = open(manager);
        Joystick joystick = (Joystick) activity.findViewById(R.id.game_joystick);
        View handle = activity.findViewById(R.id.game_joystick_handle);
        // Touch coordinates are relative to the joystick view, so its centre is the rest position.
        float x = joystick.getWidth() / 2f;
        float y = joystick.getHeight() / 2f;
        // How far the handle can travel from the centre: for example, a 200 px joystick with a 50
        // px handle gives (200 - 50) / 2 = 75.
        float reach = (joystick.getWidth() - handle.getWidth()) / 2f;
        // With a zero reach every touch below would land on the centre, and the angle and offset
        // checks would prove nothing.
        assertTrue(reach > 0);

        // Pressed straight up, past the edge: 90 degrees at full offset drives both motors forward.
        touch(joystick, MotionEvent.ACTION_DOWN, x, y - 2 * reach);
        await(() -> robot.log.contains("drive 1.0/1.0"));
        // The joystick signals at most every 40 ms.
        Thread.sleep(50);
        // Half way to the right: 0 degrees at half offset spins to the right.
        touch(joystick, MotionEvent.ACTION_MOVE, x + reach / 2, y);
        // Half the reach to the right gives offset 0.5 at 0 degrees, which BleMotorCoordinates
        // turns into left 0.5 and right -0.5.
        await(() -> robot.log.contains("drive 0.5/-0.5"));
        // The release is expected to produce only the final "stop" and no third fireJoystick call.
        touch(joystick, MotionEvent.ACTION_UP, x + reach / 2, y);

        // Exactly two calls: the press and the move, each with 100 as the second argument.
        assertEquals(Arrays.asList("90\u00b0/1.0 at 100", "0\u00b0/0.5 at 100"), fired);
        // Each conversion comes just before its drive, and the stop comes last.
        assertEquals(Arrays.asList("asked 90\u00b0/1.0 at 100", "drive 1.0/1.0",
                "asked 0\u00b0/0.5 at 100", "drive 0.5/-0.5", "stop"), robot.log);
    }

    @Test
    public void freezeTagButtonsAndJoystickFollowTheProgramWhileFrozen() throws Exception {
        final GameActivity activity = open(new DefaultGameManager(game(R.string.freeze_tag), robot, app.getSoundPlayer(), app.getResourceManager()));
        final View handle = activity.findViewById(R.id.game_joystick_handle);
        final View disabled = activity.findViewById(R.id.game_joystick_disabled);
        final View freeze = activity.findViewById(R.id.game_third_image_button);

        // The start sets _buttons_ and _joystick_ to 1; the two slots without content stay disabled.
        await(() -> freeze.isEnabled() && handle.getVisibility() == View.VISIBLE);
        // The disabled overlay is hidden while the joystick handle is shown.
        assertEquals(View.GONE, disabled.getVisibility());
        // These slots have no content in freeze tag, so the program's enabling does not reach
        // them.
        assertFalse(activity.findViewById(R.id.game_first_image_button).isEnabled());
        assertFalse(activity.findViewById(R.id.game_second_button).isEnabled());

        // Tagged by another robot's infrared: frozen sets both to 0 for five seconds.
        for (RobotManagerListeners.RobotInfraredListener listener : robot.infraredListeners) {
            // The infrared arrives through the listeners collected in
            // RecordingRobot.addRobotListener, just as a robot event would.
            listener.infraredChanged(robot, new BleInfrared((byte) 1, 7, 1));
        }
        await(() -> !freeze.isEnabled() && handle.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, disabled.getVisibility());
        // A press while frozen, which the check below expects to send nothing.
        activity.findViewById(R.id.game_third_button_wrapper).performClick();

        // The 400-step await allows at least 8 s of real sleep, which covers the five-second
        // freeze.
        await(() -> freeze.isEnabled() && handle.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, disabled.getVisibility());
        assertFalse(activity.findViewById(R.id.game_first_image_button).isEnabled());
        assertFalse("a press while frozen is dropped", robot.log.contains("infrared 1"));

        // Unfrozen, the freeze button sends the tag again.
        await(() -> {
            // The click is repeated on every poll, so the check does not depend on when the game
            // thread handles a press.
            activity.findViewById(R.id.game_third_button_wrapper).performClick();
            return robot.log.contains("infrared 1");
        });
    }

    @Test
    public void anAchievementIsEarnedOnce() {
        // The distance is set so that Explorer qualifies alongside First Game.
        RobotAttributes kami = new RobotAttributes().reset();
        kami.setDrivingDistance(120.0);
        GameLog log = new GameLog("R-1", "drive", 30, 0, 0);

        // Each game evaluates with a fresh manager, as each game presenter holds its own.
        assertEquals(Arrays.asList("First Game", "Explorer"), names(new AchievementManager().evaluate(kami, log)));
        kami.setAchievements(Arrays.asList("First Game"));
        // An achievement the robot already holds is left out, and the rest are still returned.
        assertEquals(Arrays.asList("Explorer"), names(new AchievementManager().evaluate(kami, log)));
        kami.setAchievements(Arrays.asList("First Game", "Explorer"));
        // With both achievements held, nothing is returned.
        assertEquals(new ArrayList<String>(), names(new AchievementManager().evaluate(kami, log)));
    }

    /** Opens the game screen as RobotActivity.showGame does, with the manager made current. */
    private GameActivity open(DefaultGameManager manager) throws Exception {
        app.getSharedSettings().edit().putBoolean(KamigamiApplication.MOCK_ROBOT, true).commit();
        // Replaces the application's private robotManager field, so the screen drives the
        // RecordingRobot.
        ReflectionHelpers.setField(app, "robotManager", robot);
        app.setCurrentGameManager(manager);
        Intent intent = new Intent(app, GameActivity.class)
                .putExtra("GAME_ACTIVITY_GAME", manager.getGame())
                .putExtra("GAME_ACTIVITY_ROBOT", "R-1")
                .putExtra("GAME_ORIENTATION", true);
        GameActivity activity = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
        // Runs the main-thread work that setup posted before the caller looks at the views.
        idle();
        return activity;
    }

    private Game game(int name) {
        for (Game game : Data.getInstance().initializeGames()) {
            // Matches on the displayed name from the games Data builds, so the lookup follows the
            // string resources.
            if (game.getName().equals(app.getString(name))) return game;
        }
        // Fails at once with the missing name rather than opening the screen with null.
        throw new AssertionError(app.getString(name));
    }

    private static List<String> names(List<AchievementTrigger> achievements) {
        List<String> names = new ArrayList<>();
        for (AchievementTrigger achievement : achievements) names.add(achievement.getName());
        return names;
    }

    private static String text(JoystickCoordinates coordinates) {
        // The angle is rounded to whole degrees and the offset is printed as is: for example, an
        // angle of 89.7 with offset 1.0 gives "90°/1.0".
        return Math.round(coordinates.angle) + "\u00b0/" + coordinates.offset;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event with equal down and event times and no meta state.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // Dispatch has finished with the event, so it goes back to the pool.
        event.recycle();
    }

    private static void idle() {
        // Advances Robolectric's main looper clock by 100 ms, running every task due within that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Idles the main looper with short real waits: the game's actions run on their own thread. */
    private static void await(Callable<Boolean> condition) throws Exception {
        // Each step runs the check, idles 100 ms of looper time and sleeps 20 ms, so the game
        // thread can make progress between checks.
        for (int step = 0; step < 400; step++) {
            if (condition.call()) return;
            idle();
            Thread.sleep(20);
        }
        fail("condition not met");
    }

    /** A stand-in robot that converts joystick input as the BLE robot does and notes what it is told. */
    private static class RecordingRobot extends MockRobotManager {
        /**
         * Filled from the game's threads and read by the test thread.
         */
        final List<String> log = new CopyOnWriteArrayList<>();
        final List<RobotManagerListeners.RobotInfraredListener> infraredListeners = new CopyOnWriteArrayList<>();

        RecordingRobot() {
            super("AA:BB:CC:DD:EE:01");
        }

        @Override
        public MotorCoordinates getMotorCoordinates(JoystickCoordinates coordinates, int throttlePercentage) {
            log.add("asked " + text(coordinates) + " at " + throttlePercentage);
            // The same conversion the BLE robot applies, so the logged drives show real motor
            // values.
            return new BleMotorCoordinates(coordinates, throttlePercentage);
        }

        @Override
        public void driveRobotMotors(MotorCoordinates motors) {
            log.add("drive " + motors.getLeft() + "/" + motors.getRight());
        }

        @Override
        public void stopDrivingRobotMotors() {
            log.add("stop");
        }

        @Override
        public void sendInfrared(Infrared infrared) {
            log.add("infrared " + infrared.getCommand());
        }

        @Override
        public void addRobotListener(RobotManagerListeners.RobotListener listener) {
            // Keeps MockRobotManager's registration and also collects infrared listeners, so the
            // test can deliver infrared itself.
            super.addRobotListener(listener);
            if (listener instanceof RobotManagerListeners.RobotInfraredListener) {
                infraredListeners.add((RobotManagerListeners.RobotInfraredListener) listener);
            }
        }
    }
}

package com.sybevan.kamigami2.views.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.parse.ParseReset;
import com.sybevan.kamigami2.R;
import com.sybevan.kamigami2.RobotSteps;
import com.sybevan.kamigami2.app.KamigamiApplication;
import com.sybevan.kamigami2.managers.game.GameManager;
import com.sybevan.kamigami2.managers.game.ProgramEntity;
import com.sybevan.kamigami2.managers.game.coordinators.ExecutionCoordinator;
import com.sybevan.kamigami2.managers.game.coordinators.ExtendedExecutionCoordinator;
import com.sybevan.kamigami2.managers.game.trigger.Trigger;
import com.sybevan.kamigami2.models.DiscoveredRobot;
import com.sybevan.kamigami2.models.better.RobotAttributes;
import com.sybevan.kamigami2.persistence.DataStore;
import com.sybevan.kamigami2.views.robot.RobotActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The battle game as a user plays it from the robot screen on the stand-in robot, in portrait:
 * attacks until knocked out, restarts from the game-over dialog through the achievement dialogs,
 * then leaves the restarted game.
 */
@RunWith(RobolectricTestRunner.class)
public class GameJobTest {

    /**
     * Parse is reset after each test so what one test saved does not reach the next.
     */
    @After
    public void tearDown() {
        ParseReset.reset();
    }

    @Test
    public void battleFromRobotScreenEndsSavesTheRobotAndRestartsInPortrait() throws Exception {
        final KamigamiApplication app = KamigamiApplication.getApp();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // commit() writes at once, so the mocked robot and the portrait choice are in place before
        // the robot screen is built.
        app.getSharedSettings().edit().putBoolean(KamigamiApplication.MOCK_ROBOT, true)
                .putBoolean(RobotActivity.PREFS_IS_GAME_ORIENTATION_LAND, false).commit();

        // A known robot that has driven 150 ft, connected as the home screen does.
        final DataStore store = app.getDataStore();
        // 150 ft of driving is past the 100 ft the Explorer dialog names; both totals are checked
        // unchanged after the game.
        RobotAttributes robot = new RobotAttributes().reset();
        robot.setUuid("R-1");
        robot.setName("Kami");
        robot.setDrivingDistance(150.0);
        robot.setDrivingTime(60.0);
        store.saveRobot(robot, DataStore.DataLocation.LOCAL);
        // Same uuid as the saved robot, so the session and the game use the record saved above.
        app.initializeRobotManagersWithRobot(new DiscoveredRobot("R-1", "0", "Kami", 0));
        RobotSteps.startSession("R-1", false);

        Intent robotIntent = new Intent(app, RobotActivity.class).putExtra(RobotActivity.ROBOT_ACTIVITY_ROBOT, "R-1");
        RobotActivity robotScreen = Robolectric.buildActivity(RobotActivity.class, robotIntent).setup().get();
        RecyclerView options = (RecyclerView) robotScreen.findViewById(R.id.options_recycler_view);
        // Position 2 is fixed here, so reordering the robot screen's options would open a
        // different game.
        options.findViewHolderForAdapterPosition(2).itemView.performClick();

        // showGame builds the manager in the background, then opens the portrait game screen.
        Intent gameIntent = awaitStarted(robotScreen);
        // Portrait, because PREFS_IS_GAME_ORIENTATION_LAND was stored as false.
        assertEquals(GameActivityPortrait.class.getName(), gameIntent.getComponent().getClassName());
        final GameManager manager = app.getCurrentGameManager();
        final Health health = new Health();
        // Added before the game screen is built so the program's first score of 100 is not missed.
        manager.addExecutionCoordinatorListener(health);
        GameActivity game = Robolectric.buildActivity(GameActivityPortrait.class, gameIntent).setup().get();
        // The instructions show on the first play.
        AlertDialog instructions = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.description_details_battle),
                shadowOf(instructions).getMessage().toString());
        instructions.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The program sets health, then shield, then enables the buttons: health stays the score.
        await(() -> game.findViewById(R.id.game_third_image_button).isEnabled());
        assertEquals(100, manager.getCounter());
        // The gauges keep their 280:130 shape once laid out.
        View gauges = game.findViewById(R.id.game_gauges_view);
        // A tolerance of 1 absorbs integer rounding: a width of 561 gives 561 * 130 / 280 = 260.
        assertEquals(gauges.getWidth() * 130 / 280, gauges.getHeight(), 1);
        GameFragment fragment = (GameFragment) game.getSupportFragmentManager().findFragmentById(R.id.game_fragment);
        // A reconnection after the saving dialog was hidden shows its own dialog; shown then
        // hidden at once from the presenter's thread, it ends closed.
        fragment.showSavingStats();
        fragment.hideSavingStats();
        fragment.showReconnectionView();
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        fragment.hideReconnectionView();
        Thread presenter = new Thread(() -> { fragment.showReconnectionView(); fragment.hideReconnectionView(); });
        // join only waits for both calls to be made; idle then runs on the main thread what they
        // posted, and the hide has to win over the show.
        presenter.start();
        presenter.join();
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The third button is attack: each one costs 10 health, and 0 health ends the game.
        for (int left = 90; left >= 0; left -= 10) {
            final int expected = left;
            await(() -> {
                // The click is repeated on each poll until this level is reported, and stops as
                // soon as it is.
                if (health.value != expected) game.findViewById(R.id.game_third_button_wrapper).performClick();
                return health.value == expected;
            });
        }
        // The game-over dialog is a child fragment tagged with its class name; it appears only
        // once the score reaches 0.
        await(() -> fragment.getChildFragmentManager().findFragmentByTag(GameDialogFragment.class.getName()) != null);
        GameDialogFragment gameOver = (GameDialogFragment) fragment.getChildFragmentManager()
                .findFragmentByTag(GameDialogFragment.class.getName());
        gameOver.getView().findViewById(R.id.restart_button).performClick();
        idle();

        // Leaving saved the robot with both achievements it now meets, shown one dialog at a time.
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You played your first game.", text(first));
        assertNotNull(first.getButton(DialogInterface.BUTTON_NEGATIVE));
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your robot has driven 100 feet.", text(second));
        second.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(game.isFinishing());
        RobotAttributes saved = loadRobot(store);
        // Compared as sets, so the stored order of achievements does not matter.
        assertEquals(new HashSet<>(Arrays.asList("Explorer", "First Game")), new HashSet<>(saved.getAchievements()));
        // The stand-in robot reports no motion, so the totals stay as they were.
        assertEquals(150.0, saved.getDrivingDistance(), 0);
        assertEquals(60.0, saved.getDrivingTime(), 0);

        // The restart keeps the portrait choice.
        Intent restartIntent = shadowOf(game).getNextStartedActivity();
        // The restart opens GameActivity, not the portrait class, so portrait is checked on the
        // restarted screen itself.
        assertEquals(GameActivity.class.getName(), restartIntent.getComponent().getClassName());
        GameActivity restarted = Robolectric.buildActivity(GameActivity.class, restartIntent).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, restarted.getRequestedOrientation());
        // Identity, not equality: the restart must make a new game manager.
        assertFalse(manager == app.getCurrentGameManager());

        // Leaving the restarted game earns nothing again and returns to the robot screen.
        restarted.findViewById(R.id.exit_button).performClick();
        idle();
        assertTrue(restarted.isFinishing());
        assertNull(restarted.getSupportFragmentManager().findFragmentByTag(GameActivity.class.getName()));
        // Still two: leaving the restarted game earns nothing a second time.
        assertEquals(2, loadRobot(store).getAchievements().size());
        // Only the game screens finish; the robot screen stays open underneath.
        assertFalse(robotScreen.isFinishing());
    }

    @Test
    public void viewStateRestoredFromTheBundleShowsItsCounterAndGameOver() {
        // A state restored from the saved bundle shows its counter and game over again.
        Bundle saved = new Bundle();
        // Read back into a state built with 0 and an empty message, so whatever is shown comes
        // from the bundle.
        new GameViewState(40, "Game over").saveInstanceState(saved);
        List<String> calls = new ArrayList<>();
        // Each call is recorded as its method name and argument list; returning null suits void
        // methods but would throw for one returning a primitive.
        GameView view = (GameView) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {ExtendedGameView.class},
                (proxy, method, args) -> {
                    calls.add(method.getName() + Arrays.asList(args));
                    return null;
                });
        new GameViewState(0, "").restoreInstanceState(saved).apply(view, false);
        assertEquals(Arrays.asList("updateCounter[SCORE, 40]", "showGameOverOverlay[Game over]"), calls);
    }

    /** Follows the health the battle program reports as its score. */
    private static class Health implements ExtendedExecutionCoordinator.ExtendedExecutionCoordinatorListener {
        /**
         * Written from the coordinator's thread and polled by the test thread, hence volatile; -1
         * matches no awaited level before the first score.
         */
        volatile int value = -1;

        public void executorUpdatedCounter(ExtendedExecutionCoordinator.Counter type, int counter) {
            // Only SCORE counts; other counters leave the value alone.
            if (type == ExtendedExecutionCoordinator.Counter.SCORE) value = counter;
        }
        public void executorInterfaceChanged(ExecutionCoordinator.ExecutorInterfaceState state) { }
        public void executorStartExecutingProgramEntity(ProgramEntity entity) { }
        public void executorStopExecutingProgramEntity(ProgramEntity entity) { }
        public void executorJoystickChanged(boolean enabled, float throttle) { }
        public void executorButtonChanged(int button, boolean pressed) { }
        public void executorUpdatedDistance(float distance) { }
        public void executorUpdatedTimer(int timer) { }
        public void executorStartExecutingTrigger(Trigger trigger) { }
        public void executorStopExecutingTrigger(Trigger trigger) { }
    }

    private static String text(AlertDialog dialog) {
        // The achievement dialogs show their text in a view of their own, not as the dialog
        // message.
        return ((TextView) dialog.findViewById(R.id.achievement_text)).getText().toString();
    }

    private static RobotAttributes loadRobot(DataStore store) throws Exception {
        // A one-element array lets the callback hand the robot back; the wait ends when success
        // fills it.
        final RobotAttributes[] loaded = new RobotAttributes[1];
        store.loadRobot("R-1", new DataStore.Callback<RobotAttributes>() {
            public void success(RobotAttributes stored) { loaded[0] = stored; }
            public void error(Throwable throwable) { fail(throwable.toString()); }
        }, DataStore.DataLocation.LOCAL);
        await(() -> loaded[0] != null);
        return loaded[0];
    }

    private static Intent awaitStarted(Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the first one found is kept
        // rather than asked for again.
        await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    private static void idle() {
        // Advances the paused main looper by 100 ms, running everything posted for that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Idles the main looper with short real waits: game actions and Parse run on their own threads. */
    private static void await(Callable<Boolean> condition) throws Exception {
        // At most 250 polls: at least 5 s of real sleep and 25 s of looper time before the test
        // fails.
        for (int step = 0; step < 250; step++) {
            if (condition.call()) return;
            idle();
            Thread.sleep(20);
        }
        fail("condition not met");
    }
}

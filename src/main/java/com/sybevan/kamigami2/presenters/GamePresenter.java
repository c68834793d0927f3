/*
 * Base presenter for a running game. It connects a robot's connection events and a game manager's
 * execution coordinator to a GameView. joinGame registers for robot events, then starts the game
 * and the active-time stopwatch; leaveGame undoes this, and the joined flag makes a repeated call
 * of either do nothing. A robot disconnect cleans up the game and shows the disconnection view.
 * reconnectToRobot starts a 15-second timeout, and a connect within that time cancels it and
 * prepares the game again. Coordinator state changes map onto the view's paused, started and
 * stopped states, and the other coordinator callbacks are empty here so subclasses can override
 * them.
 */
package com.sybevan.kamigami2.presenters;

import com.badoo.mobile.util.WeakHandler;
import com.sybevan.kamigami2.app.KamigamiApplication;
import com.sybevan.kamigami2.managers.game.GameManager;
import com.sybevan.kamigami2.managers.game.ProgramEntity;
import com.sybevan.kamigami2.managers.game.coordinators.ExecutionCoordinator;
import com.sybevan.kamigami2.managers.game.coordinators.ExtendedExecutionCoordinator;
import com.sybevan.kamigami2.managers.game.trigger.Trigger;
import com.sybevan.kamigami2.managers.resource.ResourceManager;
import com.sybevan.kamigami2.managers.robot.RobotManager;
import com.sybevan.kamigami2.managers.robot.RobotManagerListeners;
import com.sybevan.kamigami2.utils.time.Stopwatch;
import com.sybevan.kamigami2.views.game.GameView;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;

public class GamePresenter<V extends GameView> extends MvpBasePresenter<V> implements RobotManagerListeners.RobotConnectionListener, ExtendedExecutionCoordinator.ExtendedExecutionCoordinatorListener {

    /**
     * 15 * 1000 = 15000 ms, so after reconnectToRobot the robot has 15 seconds to connect before
     * the timeout disconnects it.
     */
    private static final long CONNECTION_TIMEOUT_DURATION = 15 * 1000;

    /**
     * True between joinGame and leaveGame, so listeners are added and removed only once per join.
     */
    protected boolean joined = false;
    /**
     * Runs only while the game is resumed; pauseGame stops it, and subclasses read its total
     * seconds when reporting play time.
     */
    protected Stopwatch activeTime = new Stopwatch();

    protected final String robotUUID;
    protected final RobotManager robotManager;
    protected final GameManager gameManager;
    protected final ResourceManager resourceManager;
    /**
     * The pending connection-timeout runnable. It is non-null only between startConnectionTimeout
     * and the timeout firing or being cancelled.
     */
    private Runnable future;
    /**
     * Bound to the application's main looper, so the posted timeout runnable runs on the main
     * thread.
     */
    private WeakHandler handler = new WeakHandler(KamigamiApplication.getApp().getMainLooper());

    public GamePresenter(String robotUUID, RobotManager robotManager, GameManager gameManager, ResourceManager resourceManager) {
        super();
        this.robotUUID = robotUUID;
        this.robotManager = robotManager;
        this.gameManager = gameManager;
        this.resourceManager = resourceManager;
    }

    @Override
    public void executorInterfaceChanged(ExecutionCoordinator.ExecutorInterfaceState state) {
        if (isViewAttached()) {
            switch (state) {
                case PAUSED_MOVING:
                case PAUSED_DISABLED: {
                    getView().updateGameViewState(GameView.GameViewState.PAUSED);
                    break;
                }
                case RESUMED: {
                    getView().updateGameViewState(GameView.GameViewState.STARTED);
                    break;
                }
                case STOPPED_SUCCESS:
                case STOPPED: {
                    getView().updateGameViewState(GameView.GameViewState.STOPPED);
                    break;
                }
            }
        }
    }

    /**
     * The robot listener is registered before the game is prepared, so a disconnect during the
     * game reaches disconnectedFromRobot.
     */
    public void joinGame() {
        if (!joined) {
            joined = true;
            robotManager.addRobotListener(this);
            prepareGame();
        }
    }

    /**
     * After removing itself, it also clears the robot manager's listeners, then pauses the
     * stopwatch and stops the game.
     */
    public void leaveGame() {
        if (joined) {
            joined = false;
            robotManager.removeRobotListener(this);
            robotManager.clearListeners();
            cleanUpGame();
        }
    }

    /**
     * Runs prepare game logic.
     */
    private void prepareGame() {
        // The coordinator listener is added before startGame, so state changes raised as the game
        // starts can reach the view; the stopwatch starts last.
        gameManager.addExecutionCoordinatorListener(this);
        gameManager.startGame();
        resumeGame();
    }

    /**
     * Runs wrap up game logic.
     */
    private void cleanUpGame() {
        // The stopwatch stops first, so shutdown time is not counted. The listener is removed
        // before stopGame, so any callbacks raised while stopping are not delivered here.
        pauseGame();
        gameManager.removeExecutionCoordinatorListener(this);
        gameManager.stopGame();
    }

    public void pauseGame() {
        activeTime.stop();
    }

    public void resumeGame() {
        activeTime.start();
    }

    @Override
    public void connectedToRobot(RobotManager robotManager, String address) {
        // The timeout is cancelled even with no view attached. The game is prepared again only
        // with a view, which re-adds the coordinator listener and restarts the game and the
        // stopwatch.
        cancelConnectionTimeout();
        if (isViewAttached()) {
            getView().hideReconnectionView();
            prepareGame();
        }
    }

    @Override
    public void disconnectedFromRobot(RobotManager robotManager, String address, boolean unexpected) {
        // Nothing happens without an attached view; otherwise cleanup pauses the stopwatch and
        // stops the game.
        if (isViewAttached()) {
            getView().showDisconnectionView();
            cleanUpGame();
        }
    }

    /**
     * Unregisters timeout timer.
     */
    private void cancelConnectionTimeout() {
        if (future != null) {
            handler.removeCallbacks(future);
            future = null;
        }
    }

    /**
     * The connection attempt starts before the views swap. The timeout is started afterwards and
     * is cancelled by connectedToRobot if the robot connects within 15 seconds.
     */
    public void reconnectToRobot(String uuid) {
        robotManager.connectToRobot();
        if (isViewAttached()) {
            getView().hideDisconnectionView();
            getView().showReconnectionView();
        }
        startConnectionTimeout();
    }

    /**
     * Starts a timer where after completion
     * it will clean up. User must successfully
     * connect to robot before this timer expires.
     */
    private void startConnectionTimeout() {
        // An earlier timeout still posted is cancelled first, so only the newest one can fire.
        cancelConnectionTimeout();
        future = new Runnable() {
            @Override
            public void run() {
                // On expiry the attempt is abandoned by disconnecting. The field is cleared so
                // that a later cancel finds nothing to remove.
                robotManager.disconnectFromRobot();
                if (isViewAttached()) {
                    getView().hideReconnectionView();
                }
                future = null;
            }
        };
        handler.postDelayed(future, CONNECTION_TIMEOUT_DURATION);
    }

    /**
     * These handlers are empty here, and subclasses override the ones they need, as
     * GameProgramPresenter does for the start and stop of program entities.
     */
    @Override
    public void executorButtonChanged(int buttonID, boolean pressed) {

    }

    @Override
    public void executorJoystickChanged(boolean enabled, float throttle) {

    }

    @Override
    public void executorUpdatedCounter(ExtendedExecutionCoordinator.Counter counterID, int value) {

    }

    @Override
    public void executorUpdatedDistance(float distance) {

    }

    @Override
    public void executorUpdatedTimer(int time) {

    }

    @Override
    public void executorStartExecutingTrigger(Trigger trigger) {

    }

    @Override
    public void executorStopExecutingTrigger(Trigger trigger) {

    }

    @Override
    public void executorStartExecutingProgramEntity(ProgramEntity programEntity) {

    }

    @Override
    public void executorStopExecutingProgramEntity(ProgramEntity programEntity) {

    }
}

/*
 * Adds joystick and three-button input, executor-driven view updates and end-of-game bookkeeping
 * to the base game presenter. Input goes to the game manager only when it is an
 * ExtendedGameManager. Executor callbacks map coordinator states, counters, timers, distance and
 * instruction highlights onto the ExtendedGameView while one is attached. leaveGame reads the
 * driving totals, lets the base class leave, and records tracking events and a game log. For a
 * known robot it then evaluates achievements, adds the game's distance, time and achievements to
 * the robot and saves it, before showing the end-of-game screen.
 */
package com.sybevan.kamigami2.presenters;

import android.content.pm.ActivityInfo;
import android.support.annotation.Nullable;

import com.sybevan.kamigami2.app.KamigamiApplication;
import com.sybevan.kamigami2.managers.game.AchievementManager;
import com.sybevan.kamigami2.managers.game.ExtendedGameManager;
import com.sybevan.kamigami2.managers.game.GameManager;
import com.sybevan.kamigami2.managers.game.coordinators.ExecutionCoordinator;
import com.sybevan.kamigami2.managers.game.coordinators.ExtendedExecutionCoordinator;
import com.sybevan.kamigami2.managers.game.trigger.AchievementTrigger;
import com.sybevan.kamigami2.managers.game.trigger.Trigger;
import com.sybevan.kamigami2.managers.resource.ResourceManager;
import com.sybevan.kamigami2.managers.robot.RobotManager;
import com.sybevan.kamigami2.models.GameLog;
import com.sybevan.kamigami2.models.better.RobotAttributes;
import com.sybevan.kamigami2.models.better.RobotSession;
import com.sybevan.kamigami2.persistence.DataStore;
import com.sybevan.kamigami2.utils.joystick.JoystickCoordinates;
import com.sybevan.kamigami2.utils.logging.LoggerProvider;
import com.sybevan.kamigami2.utils.tracking.Tracking;
import com.sybevan.kamigami2.views.game.ExtendedGameView;
import com.sybevan.kamigami2.views.game.GameView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Vector;

public class ExtendedGamePresenter extends GamePresenter {
    private static final String TAG = "ExtendedGamePresenter";

    /**
     * Evaluates achievements; used only by leaveGame for a known robot.
     */
    private final AchievementManager achievementManager = new AchievementManager();

    public ExtendedGamePresenter(String id, RobotManager robotManager, GameManager gameManager, ResourceManager res) {
        super(id, robotManager, gameManager,res);
    }

    @Nullable
    @Override
    public ExtendedGameView getView() {
        // The base view is cast, so an attached view must implement ExtendedGameView; the cast
        // passes null through when no view is attached.
        return (ExtendedGameView)super.getView();
    }

    @Override
    public void joinGame() {
        if (! joined) {
            // Read before the base join, so a count of 0 from before this session joined shows the
            // instructions.
            int previouslyPlayed = gameManager.numberOfTimesPlayed();

            super.joinGame();

            if (previouslyPlayed == 0) {
                getView().showGameInstructions(gameManager.getGame().getDescriptionDetails());
            }

            // Games that do not allow landscape lock the screen to portrait.
            if (!gameManager.getGame().isAllowLandscape()) {
                getView().setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    @Override
    public void leaveGame() {
        if (joined) {
            // Totals are captured before the base leave; endGameView reads them from the manager
            // again afterwards.
            double timeDrivenInSeconds = gameManager.getDrivingTime();
            double distanceDrivenInFeet = gameManager.getDrivingDistance();

            super.leaveGame();

            Tracking analytics = KamigamiApplication.getApp().getTracking();
            analytics.trackDrivingTime(gameManager.getGame().getName(), timeDrivenInSeconds);
            analytics.trackGamePlayed(gameManager.getGame().getName());
            // Tracking gets the active time cut to whole seconds, while the game log below keeps
            // the full value.
            analytics.trackRuntime(gameManager.getGame().getName(), (int)activeTime.getTotalTimeSeconds());

            // The log stores the game id in lower case.
            GameLog log = new GameLog(robotUUID, gameManager.getGame().getId().toLowerCase(), activeTime.getTotalTimeSeconds(), timeDrivenInSeconds, distanceDrivenInFeet);

            RobotSession session = KamigamiApplication.getApp().getSession();
            // The log's firmware version is empty when there is no session.
            log.firmwareVersion = session != null ? session.getFirmwareVersion() : "";

            KamigamiApplication.getApp().getNetworkManager().updateGameLog(log);

            // Only a known session with a current robot gets achievements and new totals; every
            // other path ends the game view with null achievements.
            if (session != null && ! session.isUnknown()) {
                RobotAttributes robot = session.getCurrentRobot();
                if (robot != null) {
                    LoggerProvider.getInstance().logDebugging(TAG, "driving updated, distance = " + distanceDrivenInFeet);

                    // Achievements are evaluated before this game's distance and time are added,
                    // so evaluate sees the robot's earlier totals along with the log.
                    Vector<AchievementTrigger> achievementsEarned = achievementManager.evaluate(robot, log);
                    HashSet<String> achievementNames = new HashSet<>();
                    for (AchievementTrigger trigger : achievementsEarned) {
                        achievementNames.add(trigger.getName());
                    }

                    robot.setDrivingDistance(robot.getDrivingDistance() + distanceDrivenInFeet);
                    robot.setDrivingTime(robot.getDrivingTime() + timeDrivenInSeconds);

                    // Merging through a set keeps each name once, e.g. stored [A, B] plus earned
                    // {B, C} saves A, B and C in set order, not the stored order.
                    HashSet<String> currentAchievements = new HashSet<>();

                    if (robot.getAchievements() != null) currentAchievements.addAll(robot.getAchievements());
                    currentAchievements.addAll(achievementNames);
                    robot.setAchievements(new ArrayList<>(currentAchievements));

                    KamigamiApplication.getApp().getDataStore().saveRobot(robot, DataStore.DataLocation.LOCAL_AND_REMOTE);

                    endGameView(achievementsEarned);
                } else {
                    LoggerProvider.getInstance().logUnexpectedError(TAG, "No robot attached to session to update");
                    endGameView(null);
                }
            } else {
                endGameView(null);
            }
        }
    }

    public void movedJoystick(JoystickCoordinates joystickCoordinates, int throttle) {
        // Other game managers ignore joystick movement; stopJoystick, in contrast, always stops
        // the motors through the robot manager.
        if (gameManager instanceof ExtendedGameManager) {
            ExtendedGameManager manager = (ExtendedGameManager)gameManager;
            manager.fireJoystick(joystickCoordinates, throttle);
        }
    }

    public void stopJoystick() {
        robotManager.stopDrivingRobotMotors();
    }

    /**
     * The three buttons map to indices 0, 1 and 2 on the extended manager.
     */
    public void clickedFirstButton() {
        if (gameManager instanceof ExtendedGameManager) {
            ExtendedGameManager manager = (ExtendedGameManager)gameManager;
            manager.fireButtonAtIndex(0);
        }
    }

    public void clickedSecondButton() {
        if (gameManager instanceof ExtendedGameManager) {
            ExtendedGameManager manager = (ExtendedGameManager)gameManager;
            manager.fireButtonAtIndex(1);
        }
    }

    public void clickedThirdButton() {
        if (gameManager instanceof ExtendedGameManager) {
            ExtendedGameManager manager = (ExtendedGameManager)gameManager;
            manager.fireButtonAtIndex(2);
        }
    }

    @Override
    public void executorStartExecutingTrigger(Trigger trigger) {
        if (isViewAttached()) {
            getView().highlightInstructionAt(trigger.getName());
        }
    }

    @Override
    public void executorStopExecutingTrigger(Trigger trigger) {
        if (isViewAttached()) {
            getView().stopHighlightInstructionAt(trigger.getName());
        }
    }

    @Override
    public void executorInterfaceChanged(ExecutionCoordinator.ExecutorInterfaceState newState) {
        // The base class handles the state first; the view changes below follow only while a view
        // is attached.
        super.executorInterfaceChanged(newState);

        if (isViewAttached()) {
            switch (newState) {
                case PAUSED_DISABLED:
                    getView().showGameDisabled();
                    break;
                // While paused and moving, the game stays enabled but shooting is turned off.
                case PAUSED_MOVING:
                    getView().showGameEnabled();
                    getView().showShootingDisabled();
                    break;
                case RESUMED:
                    getView().showGameEnabled();
                    break;
                // STOPPED and STOPPED_SUCCESS set the matching game-over state and overlay text;
                // states not listed change nothing here.
                case STOPPED:
                    getView().updateGameViewState(GameView.GameViewState.GAMEOVER_FAILURE);
                    getView().showGameOverOverlay(resourceManager.getGameOverString());
                    break;
                case STOPPED_SUCCESS:
                    getView().updateGameViewState(GameView.GameViewState.GAMEOVER_SUCCESS);
                    getView().showGameOverOverlay(resourceManager.getGameOverSuccessString());
                    break;
            }
        }
    }

    @Override
    public void executorUpdatedCounter(ExtendedExecutionCoordinator.Counter counter, int value) {
        if (isViewAttached()) {
            getView().updateCounter(counter, value);
        }
    }

    @Override
    public void executorUpdatedTimer(int time) {
        if (isViewAttached()) {
            getView().updateTimer(time);
        }
    }

    @Override
    public void executorUpdatedDistance(float value) {
        if (isViewAttached()) {
            getView().updateDistance(value);
        }
    }

    @Override
    public void executorJoystickChanged(boolean isJoystickEnabled, float xNormal) {
        if (isViewAttached()) {
            // The joystick flag enables or disables the whole game view, and the throttle is
            // updated with xNormal in both cases.
            if (isJoystickEnabled) {
                getView().showGameEnabled();
            } else {
                getView().showGameDisabled();
            }

            getView().updateThrottle(xNormal);
        }
    }

    @Override
    public void executorButtonChanged(int index, boolean enabled) {
        if (isViewAttached()) {
            getView().updateButtonState(index, enabled);
        }
    }

    /**
     * Driving totals are read again from the manager after leaving, and active time goes to the
     * view cut to whole seconds; achievementsEarned is null when no robot was updated.
     */
    private void endGameView(Vector<AchievementTrigger> achievementsEarned) {
        double timeDrivenInSeconds = gameManager.getDrivingTime();
        double distanceDrivenInFeet = gameManager.getDrivingDistance();

        if (isViewAttached()) {
            getView().reportDriving((int)activeTime.getTotalTimeSeconds(), distanceDrivenInFeet, timeDrivenInSeconds);
            getView().endGame(achievementsEarned);
        }
    }
}

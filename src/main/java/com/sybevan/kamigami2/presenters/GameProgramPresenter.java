/*
 * Game presenter for programmed play. It validates, loads, saves and restores a robot's command
 * list through a GameProgramManager, and passes the index of each executing program entity to a
 * GameProgramAdapter. The constructor rejects every other GameManager type, which is what lets the
 * casts elsewhere succeed. parseProgram is meant to run before executeGameProgram so that only
 * valid programs get loaded. trackGame reports statistics and a game log built from the inherited
 * stopwatch, and destroyGame leaves the game before resetting the robot's eye color.
 */
package com.sybevan.kamigami2.presenters;

import com.sybevan.kamigami2.app.KamigamiApplication;
import com.sybevan.kamigami2.managers.game.GameManager;
import com.sybevan.kamigami2.managers.game.GameProgramManager;
import com.sybevan.kamigami2.managers.game.ProgramEntity;
import com.sybevan.kamigami2.managers.resource.ResourceManager;
import com.sybevan.kamigami2.managers.robot.RobotManager;
import com.sybevan.kamigami2.managers.robot.models.BleLEDColor;
import com.sybevan.kamigami2.models.GameLog;
import com.sybevan.kamigami2.models.better.RobotSession;
import com.sybevan.kamigami2.utils.tracking.Tracking;
import com.sybevan.kamigami2.views.game.ProgrammingGameView;

import java.util.List;

public class GameProgramPresenter extends GamePresenter<ProgrammingGameView> {

    private GameProgramAdapter adapter;

    public GameProgramPresenter(String robotUUID,
                                RobotManager robotManager,
                                GameManager gameManager,
                                ResourceManager resourceManager,
                                GameProgramAdapter adapter) {
        super(robotUUID, robotManager, gameManager, resourceManager);
        this.adapter = adapter;

        // The check runs after super has stored the fields. Throwing here means no presenter
        // exists with another manager type, so every later cast to GameProgramManager succeeds.
        if (!(gameManager instanceof GameProgramManager)) {
            throw new IllegalArgumentException("gameManager must be of type GameProgramManager");
        }
    }

    /**
     * @return true if commands are all valid.
     */
    public boolean parseProgram(List<String> commands) {
        // toArray(new String[0]) returns an array sized to the list. A null parse result counts as
        // invalid, and any non-null result as valid.
        return ((GameProgramManager) gameManager).parseProgram(commands.toArray(new String[0])) != null;
    }

    /**
     * Loads commands to be executed after the game begins
     * to the driver interface.
     * NOTE: Commands need to first be parsed with @parseProgram
     * to ensure only valid programs get loaded.
     */
    public void executeGameProgram(List<String> commands) {
        ((GameProgramManager) gameManager).loadProgram(commands.toArray(new String[0]));
    }

    /**
     * Loads saved program to the driver interface.
     */
    public void initializeGameProgram() {
        // The program comes from the session's current robot, not from a lookup by robotUUID.
        // Nothing loads without a view, a session and a current robot.
        RobotSession session = KamigamiApplication.getApp().getSession();
        if (isViewAttached() && session != null && session.getCurrentRobot() != null) {
            getView().loadProgram(session.getCurrentRobot().getProgram());
        }
    }

    /**
     * Saves commands for the robot unless the session is unknown.
     */
    public void saveGameProgram(List<String> commands) {
        RobotSession session = KamigamiApplication.getApp().getSession();
        // The save is keyed by robotUUID. A null or unknown session skips it without any error.
        if (session != null && !session.isUnknown()) {
            KamigamiApplication.getApp().getDataStore().saveRobotProgram(robotUUID, commands);
        }
    }

    /**
     * Tracks game metrics and sends a game log
     * through the network manager.
     */
    public void trackGame() {
        final Tracking tracking = KamigamiApplication.getApp().getTracking();
        // Driving time is reported as 0.0. Runtime is the stopwatch total cast to int, while the
        // GameLog below receives the total without the cast.
        tracking.trackDrivingTime(gameManager.getGame().getName(), 0.0);
        tracking.trackGamePlayed(gameManager.getGame().getName());
        tracking.trackRuntime(gameManager.getGame().getName(), (int)activeTime.getTotalTimeSeconds());

        // The game id is lowercased for the log, and the last two values are passed as 0.0.
        GameLog gameLog = new GameLog(robotUUID,
                gameManager.getGame().getId().toLowerCase(),
                activeTime.getTotalTimeSeconds(),
                0.0,
                0.0);

        RobotSession session = KamigamiApplication.getApp().getSession();
        // Without a session, the firmware version is sent as an empty string rather than null.
        gameLog.firmwareVersion = session != null ? session.getFirmwareVersion() : "";
        KamigamiApplication.getApp().getNetworkManager().updateGameLog(gameLog);
    }

    /**
     * Leaves the game and resets the robot's
     * eye color.
     */
    public void destroyGame() {
        // leaveGame does nothing if the game was never joined, but the eye color is set either
        // way; (byte)255 stores -1, which has the same 0xFF bit pattern.
        leaveGame();
        robotManager.setRobotEyeColor(new BleLEDColor((byte)0, (byte)255, (byte)0));
    }

    @Override
    public void executorStopExecutingProgramEntity(ProgramEntity programEntity) {
        // The entity is turned into its position in the manager's program before it is passed on,
        // so the adapter deals only in indices.
        adapter.stopExecutingProgramEntity(((GameProgramManager)gameManager).indexOf(programEntity));
    }

    @Override
    public void executorStartExecutingProgramEntity(ProgramEntity programEntity) {
        adapter.startExecutingProgramEntity(((GameProgramManager)gameManager).indexOf(programEntity));
    }
}

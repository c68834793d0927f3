/*
 * Shared base for game managers. The constructor builds a DefaultActionScheduler from the robot
 * manager and sound player, loads the programming class dictionary once per process, and reads
 * this game's play count from shared settings. A subclass must assign coordinator, since the
 * listener, distance, time, name, counter, state, start and stop methods all delegate to it.
 * startGame starts the coordinator, then raises the play count and saves it.
 */
package com.sybevan.kamigami2.managers.game;

import android.content.SharedPreferences;

import com.sybevan.kamigami2.app.KamigamiApplication;
import com.sybevan.kamigami2.managers.game.coordinators.BaseExecutionCoordinator;
import com.sybevan.kamigami2.managers.game.coordinators.ExecutionCoordinator;
import com.sybevan.kamigami2.managers.game.scheduler.ActionScheduler;
import com.sybevan.kamigami2.managers.game.scheduler.DefaultActionScheduler;
import com.sybevan.kamigami2.managers.programming.RobotProgram;
import com.sybevan.kamigami2.managers.resource.ResourceManager;
import com.sybevan.kamigami2.managers.robot.RobotManager;
import com.sybevan.kamigami2.managers.sound.SoundPlayer;
import com.sybevan.kamigami2.models.Game;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Map;

public class BaseGameManager implements GameManager{

    protected final RobotManager robotManager;
    protected final ActionScheduler actionScheduler;
    /**
     * Left unset here; a subclass constructor assigns it, and every delegating method depends on
     * that having happened before it is called.
     */
    protected BaseExecutionCoordinator coordinator;
    protected ResourceManager resourceManager;
    protected final Game game;
    private int numberOfTimesPlayed;
    /**
     * Per-game settings key; for a game whose id is 7 it formats to numberOfTimesPlayed_7, so each
     * game keeps its own count.
     */
    private static final String SETTING_numberOfTimesPlayed = "numberOfTimesPlayed_%s";

    /**
     * Static, so the first manager built in the process loads the dictionary and every later one
     * skips it.
     */
    private static boolean _classDictionaryLoaded = false;

    public BaseGameManager(Game game, RobotManager robotManager, SoundPlayer soundPlayer, ResourceManager resourceManager) {
        this.game = game;
        this.resourceManager = resourceManager;
        this.robotManager = robotManager;
        this.actionScheduler = new DefaultActionScheduler(robotManager, soundPlayer);

        loadClassDictionary("games/programming_class.json");

        // Get the number of times played from the settings
        SharedPreferences sharedPreferences = KamigamiApplication.getApp().getSharedSettings();
        // Reads 0 when nothing has been stored under this game's key yet.
        numberOfTimesPlayed = sharedPreferences.getInt(String.format(SETTING_numberOfTimesPlayed, game.getId()), 0);
    }

    public void addExecutionCoordinatorListener(ExecutionCoordinator.ExecutionCoordinatorListener listener) {
        this.coordinator.addExecutionListener(listener);
    }

    public void removeExecutionCoordinatorListener(ExecutionCoordinator.ExecutionCoordinatorListener listener) {
        this.coordinator.removeExecutionListener(listener);
    }

    public double getDrivingDistance() {
        return this.coordinator.getDrivingDistance();
    }

    public double getDrivingTime() {
        return this.coordinator.getDrivingTime();
    }

    public void startGame() {
        coordinator.start();
        // Counted only after start returns, so a start that throws is not counted.
        incrementPlayCount();
    }

    public void stopGame() {
        coordinator.stop();
    }

    public String getName() {
        return this.coordinator.getName();
    }

    public int getCounter() {
        return this.coordinator.getCounter();
    }

    public ExecutionCoordinator.ExecutorInterfaceState getInterfaceState() {
        return coordinator.getInterfaceState();
    }

    public int numberOfTimesPlayed() {
        return numberOfTimesPlayed;
    }

    public Game getGame() {
        return game;
    }

    private static void loadClassDictionary(String path) {
        if (!_classDictionaryLoaded) {
            ObjectMapper mapper = new ObjectMapper();
            try {
                // Parses the JSON file into a Map and hands it to RobotProgram together with the
                // package prefix; either exception only prints a stack trace.
                RobotProgram.initializeClassDictionary(mapper.readValue(KamigamiApplication.getApp().getResourceManager().loadFile(path), Map.class), "com.sybevan.kamigami2.managers");
            } catch (IOException exception) {
                exception.printStackTrace();
            } catch (ClassNotFoundException exception) {
                exception.printStackTrace();
            }
            // Set even when loading failed, so a failed load is not retried in this process.
            _classDictionaryLoaded = true;
        }
    }

    private void incrementPlayCount() {
        numberOfTimesPlayed++;
        SharedPreferences.Editor editor = KamigamiApplication.getApp().getSharedSettings().edit();
        editor.putInt(String.format(SETTING_numberOfTimesPlayed, game.getId()), numberOfTimesPlayed);
        // commit writes synchronously, so the new count is stored before startGame returns.
        editor.commit();
    }
}

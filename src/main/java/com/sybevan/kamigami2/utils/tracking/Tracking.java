/*
 * A lazily created, process-wide tracker whose hooks mostly do nothing. The only work is on the
 * robot-id path, which writes the id into the logging context through LoggerProvider. Subclasses
 * override the hooks to add behaviour.
 */
package com.sybevan.kamigami2.utils.tracking;

import android.app.Activity;

import com.sybevan.kamigami2.utils.logging.Logger;
import com.sybevan.kamigami2.utils.logging.LoggerProvider;

public class Tracking {

    private static Tracking instance = null;

    /**
     * Synchronized so that concurrent first calls create a single instance; it always returns a
     * plain Tracking, never a subclass.
     */
    public static synchronized Tracking getDefaultTracker() {
        if (instance == null) {
            instance = new Tracking();
        }
        return instance;
    }

    public void startTracking(Activity activity){
    }

    public void stopTracking(){
    }

    public void setScreenName(String name){
    }

    public void setRobotId(String robotId){
        LoggerProvider.getInstance().set(Logger.ContextInfo.IDENTIFIER, robotId);

    }
    public void setRobotFirmware(String robotFirmware){

    }

    public void trackRuntime(String name, int seconds){
    }
    public void trackTotalDrivingTime(double seconds){
    }
    public void trackDrivingTime(String robotUuid, double seconds){
    }
    /**
     * Initialization reuses setRobotId, so the robot UUID becomes the logger's identifier.
     */
    public void trackRobotInitialization(String robotUUId){
        setRobotId(robotUUId);
    }
    public void trackRobotReset(String robotUUId){

    }
    public void trackGamePlayed(String gameType){
    }
}

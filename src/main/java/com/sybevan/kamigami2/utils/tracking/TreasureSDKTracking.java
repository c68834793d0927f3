/*
 * A Tracking subclass that stores a context and a table name. For robot initialization and reset
 * it first calls the base class, then builds a map holding an event name and the robot UUID.
 */
package com.sybevan.kamigami2.utils.tracking;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class TreasureSDKTracking extends Tracking {
    private static String TAG = "TreasureSDKTracking";
    private String tableName;
    private Context context;

    public TreasureSDKTracking(Context context, String tkey, String token, String tableName) {
        super();
        this.tableName = tableName;
        this.context = context;

    }

    /**
     * Both lifecycle hooks pass straight through to the base class.
     */
    public void startTracking(Activity activity){
        super.startTracking(activity);
    }

    public void stopTracking(){
       super.stopTracking();
    }

    @Override
    public void trackRobotInitialization(String robotUUId){
        // Calling super first keeps the base behaviour, writing the robot id into the logger
        // context, before the event map is put together.
        super.trackRobotInitialization(robotUUId);
        Map<String,String> eventSetMap = new HashMap<>();
        eventSetMap.put("event","robot_initialized");
        eventSetMap.put("robot_uuid", robotUUId);
    }

    public void trackRobotReset(String robotUUId){
        super.trackRobotReset(robotUUId);
        Map<String,String> eventSetMap = new HashMap<>();
        eventSetMap.put("event","robot_reset");
        eventSetMap.put("robot_uuid", robotUUId);
    }

}

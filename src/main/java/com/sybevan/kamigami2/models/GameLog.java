/*
 * Plain record of one play session, with public fields for device, robot and app details plus run
 * and driving figures. The constructor sets the session values and fixed app version, build and id
 * strings. The device, robot, locale and platform fields stay null until callers fill them.
 */
package com.sybevan.kamigami2.models;

public class GameLog {
    public String deviceType;
    public String robotModel;
    public String firmwareVersion;
    public String osVersion;
    public String country;
    public String language;
    public String platform;

    public String appVersion;
    public String appBuild;
    public String appId;

    public String gameId;
    public String playerId;

    public double runTime;

    public double drivingTime;
    public double drivingDistance;

    public GameLog(String playerId, String gameId, double runTime, double drivingtime, double drivingDistance) {
        this.gameId = gameId;
        this.playerId = playerId;
        this.runTime = runTime;

        this.drivingTime = drivingtime;
        this.drivingDistance = drivingDistance;

        this.appVersion = "1.4.0";
        this.appBuild = String.valueOf(143);
        this.appId = "com.sybevan.kamigami2";
    }
}

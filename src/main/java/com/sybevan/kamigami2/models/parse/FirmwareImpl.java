package com.sybevan.kamigami2.models.parse;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseQuery;

@SuppressWarnings("unused")
@ParseClassName("Firmware")
public class FirmwareImpl extends ParseObject implements Firmware {

    public boolean isEnabled() {
        return getBoolean("enabled");
    }

    public String getUrl() {
        return getString("url");
    }

    public int getMinAndroidAppBuild() {
        return getInt("minAndroidAppBuild");
    }

    public String getVersion() {
        return getString("version");
    }

    /**
     * Matches enabled firmware whose minAndroidAppBuild is at most currentBuild, newest first, so
     * the first result is the latest match this build supports.
     */
    public static ParseQuery<FirmwareImpl> queryForNewFirmware(int currentBuild) {
        ParseQuery<FirmwareImpl> query = ParseQuery.getQuery(FirmwareImpl.class);
        query.whereLessThanOrEqualTo("minAndroidAppBuild", currentBuild);
        query.whereEqualTo("enabled", true);
        query.addDescendingOrder("createdAt");
        return query;
    }
}

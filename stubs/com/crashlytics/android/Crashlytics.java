/*
 * Stand-in for com.crashlytics.android.Crashlytics, which no registry serves.
 * Only the static members CrashlyticsLogger calls. No crash reports are sent anywhere:
 * log lines and exceptions go to Logcat, and the key/value setters keep nothing.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static final String TAG = "Crashlytics";

    public static void setUserIdentifier(String identifier) {
    }

    public static void setString(String key, String value) {
    }

    public static void setBool(String key, boolean value) {
    }

    public static void setInt(String key, int value) {
    }

    public static void logException(Throwable throwable) {
        Log.w(TAG, throwable);
    }

    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }
}

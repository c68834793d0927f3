/*
 * Sends Logger calls to Android's Logcat. Named values are written at INFO with the field name as
 * the tag. Errors go out at ERROR, unexpected ones through wtf, and debug messages at DEBUG with a
 * prefix. Context info is dropped.
 */
package com.sybevan.kamigami2.utils.logging;

import android.util.Log;

/**
 * An implementation of `Logger` that uses Android's built-in Log system to log errors and other
 * useful information.
 */
public class LogcatLogger implements Logger {

    @Override
    public void setLoggingValue(String field, String value) {
        Log.i(field, value);
    }

    @Override
    public void setLoggingValue(String field, boolean value) {
        // Boolean and int values are turned into text because Log takes only strings, so true is
        // logged as "true".
        Log.i(field, String.valueOf(value));
    }

    @Override
    public void setLoggingValue(String field, int value) {
        Log.i(field, String.valueOf(value));
    }

    @Override
    public void logException(String tag, Exception exception) {
        // The caller's tag is kept and the full stack trace becomes the message.
        Log.e(tag, Log.getStackTraceString(exception));
    }

    @Override
    public void logUnexpectedError(String tag, String message) {
        Log.wtf(tag, "Unexpected : " + message);
    }

    @Override
    public void logUndesirableError(String tag, String message) {
        Log.e(tag, "Undesirable : " + message);

    }

    @Override
    public void logNiceToKnow(String tag, String message) {
        Log.i(tag, message);
    }

    @Override
    public void logDebugging(String tag, String message) {
        Log.d(tag, "DEBUG: " + message);

    }

    @Override
    public void set(ContextInfo contextInfo, String value) {
        // do nothing
    }
}

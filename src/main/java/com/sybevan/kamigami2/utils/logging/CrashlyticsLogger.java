/*
 * Sends Logger calls to Crashlytics: named values become custom keys, and context info sets the
 * user identifier. Unexpected, undesirable and debug messages are each wrapped in a new Exception
 * so they are recorded as non-fatal reports. Only nice-to-know messages go to the Crashlytics log,
 * at INFO level.
 */
package com.sybevan.kamigami2.utils.logging;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

/**
 * An implementation of `Logger` that uses the Crashlytics SDK to log values and stack traces.
 */
public class CrashlyticsLogger implements Logger {

    @Override
    public void set(ContextInfo contextInfo, String value) {
        switch (contextInfo) {
            case IDENTIFIER:
                Crashlytics.setUserIdentifier(value);
                break;

            // FILE_NAME is ignored here; only IDENTIFIER is recorded.
            default:
                break; // do nothing
        }
    }

    @Override
    public void setLoggingValue(String field, String value) {
        Crashlytics.setString(field, value);
    }

    @Override
    public void setLoggingValue(String field, boolean value) {
        Crashlytics.setBool(field, value);
    }

    @Override
    public void setLoggingValue(String field, int value) {
        Crashlytics.setInt(field, value);
    }

    @Override
    public void logException(String tag, Exception exception) {
        // The tag is not recorded; only the exception itself reaches Crashlytics.
        Crashlytics.logException(exception);
    }

    @Override
    public void logUnexpectedError(String tag, String message) {
        // With tag "Net" and message "timeout" the text is "Net Unexpected : timeout", and the
        // stack trace points at this method rather than at the caller.
        Crashlytics.logException(new Exception(tag + " Unexpected : " + message));
    }

    @Override
    public void logUndesirableError(String tag, String message) {
        Crashlytics.logException(new Exception(tag + " Undesirable : " + message));
    }

    @Override
    public void logNiceToKnow(String tag, String message) {
        Crashlytics.log(Log.INFO, tag, message);
    }

    @Override
    public void logDebugging(String tag, String message) {
        Crashlytics.logException(new Exception(tag + " DEBUG : " + message));
    }
}

package com.sybevan.kamigami2.utils.logging;

/**
 * An interface for a logger object that can record interesting values and errors from different
 * parts of the app.
 */
public interface Logger {
    /**
     * An enumeration of values used for `set`.
     */
    enum ContextInfo {
        /**
         * Use this for labeling the user for crash log identification.
         */
        IDENTIFIER,

        /**
         * Use this to associate variables with a file name.
         */
        FILE_NAME
    }

    /**
     * This is used to record any random information that can be useful in diagnosing reported
     * problem.
     *
     * It is assumed that the actual logging functionality, if any, will be responsible for
     * queuing up these values and logging them alongside any other reported problems.
     *
     * @param field The name of the value that is being recorded.
     * @param value The value that is being recorded.
     */
    void setLoggingValue(String field, String value);

    /**
     * This is used to record any random information that can be useful in diagnosing reported
     * problem.
     *
     * It is assumed that the actual logging functionality, if any, will be responsible for
     * queuing up these values and logging them alongside any other reported problems.
     *
     * @param field The name of the value that is being recorded.
     * @param value The value that is being recorded.
     */
    void setLoggingValue(String field, boolean value);

    /**
     * This is used to record any random information that can be useful in diagnosing reported
     * problem.
     *
     * It is assumed that the actual logging functionality, if any, will be responsible for
     * queuing up these values and logging them alongside any other reported problems.
     *
     * @param field The name of the value that is being recorded.
     * @param value The value that is being recorded.
     */
    void setLoggingValue(String field, int value);


    /**
     * This informs the logging system of non-message information that is useful to log.
     *
     * @param info The type of information that is being logged.
     * @param value The value of the information that is being logged.
     */
    void set(ContextInfo info, String value);

    /**
     * This is used to ask the logger to record an exception it that may have not caused a direct
     * fatality but can aid in diagnostics.
     *
     * @param tag A string identifying the type of error.
     * @param exception The exception that should be recorded.
     */
    void logException(String tag, Exception exception);

    /**
     * This is used to ask the logger to record a illegal or impossible state of the application.
     *
     * @param tag A string identifying the type of error.
     * @param message A message describing the situation so that it can be diagnosed.
     */
    void logUnexpectedError(String tag, String message);

    /**
     * This is used to ask the logger to record an error at runtime that did not cause a crash but
     * that should not occur under normal execution.
     *
     * @param tag A string identifying the type of error.
     * @param message A message describing the situation so that it can be diagnosed.
     */
    @SuppressWarnings("unused")
    void logUndesirableError(String tag, String message);

    /**
     * This is used to ask the logger to record information that is nice to know.
     *
     * @param tag A string identifying the type of information.
     * @param message A message describing the situation.
     */

    @SuppressWarnings("unused")
    void logNiceToKnow(String tag, String message);

    /**
     * This is used to ask the logger to record that a situation useful for debugging has
     * occurred.
     *
     * @param tag A string identifying the type of error.
     * @param message A message describing the situation so that it can be diagnosed.
     */
    @SuppressWarnings("unused")
    void logDebugging(String tag, String message);
}

package com.sybevan.kamigami2.utils.logging;

/**
 * A static class that provides logging functionality to any part of the application. It hands out
 * a Crashlytics-backed logger when Crashlytics is enabled, and a Logcat-backed logger otherwise.
 *
 * It is up to the individual actual implementation to determine how it handles the various calls
 * and what it chooses to do with them in terms of logging, stat tracking, etc.
 */
public class LoggerProvider {
    /**
     * Read on each getInstance call, so a change applies to later calls only; callers that saved a
     * logger keep it.
     */
    private static boolean usesCrashlytics = false;

    private LoggerProvider() {}


    /**
     * Holder classes make each logger only when first requested, so Crashlytics is not touched
     * when it is unused.
     */
    private static class LogcatLoader {
        static volatile Logger INSTANCE = new LogcatLogger();
    }

    private static class CrashlyticsLoader {
        static volatile Logger INSTANCE = new CrashlyticsLogger();
    }

    public static Logger getInstance() {
        if (usesCrashlytics) {
            return CrashlyticsLoader.INSTANCE;
        } else {
            return LogcatLoader.INSTANCE;
        }
    }

    public static void setUsesCrashlytics(boolean usesCrashlytics) {
        LoggerProvider.usesCrashlytics = usesCrashlytics;
    }
}

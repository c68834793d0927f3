package com.parse;

/**
 * Robolectric creates the application, so KamigamiApplication.onCreate sets Parse up, once per
 * test in the same JVM; Parse keeps that setup in static fields and refuses a second one. Each
 * test therefore ends by clearing them (Parse.destroy() would, but it fails on the half-made
 * command cache).
 */
public final class ParseReset {

    /**
     * Clears both plugin registries, so the next test's application start can set Parse up again.
     */
    public static void reset() {
        ParseCorePlugins.getInstance().reset();
        ParsePlugins.reset();
    }
}

/*
 * Stand-in for com.badoo.mobile.util.WeakHandler (android-weak-handler), which no registry serves.
 * Only the members the app calls; each hands on to a plain android.os.Handler on the given Looper.
 */
package com.badoo.mobile.util;

import android.os.Handler;
import android.os.Looper;

public class WeakHandler {

    /**
     * Posted runnables are held strongly, unlike the library.
     */
    private final Handler handler;

    public WeakHandler(Looper looper) {
        handler = new Handler(looper);
    }

    public final boolean post(Runnable r) {
        return handler.post(r);
    }

    public final boolean postDelayed(Runnable r, long delayMillis) {
        return handler.postDelayed(r, delayMillis);
    }

    public final void removeCallbacks(Runnable r) {
        handler.removeCallbacks(r);
    }

    public final void removeCallbacksAndMessages(Object token) {
        handler.removeCallbacksAndMessages(token);
    }
}

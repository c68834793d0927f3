/*
 * Provides startConversation, which ignores its context and has no effect.
 */
package com.sybevan.kamigami2.utils.support;

import android.content.Context;

public class Support {
    public static void startConversation(Context context) {
        // does nothing
    }
}

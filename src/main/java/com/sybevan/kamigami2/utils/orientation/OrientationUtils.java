package com.sybevan.kamigami2.utils.orientation;

import android.content.Context;
import android.content.res.Configuration;

/**
 * A set of static functions to determine the screen orientation.
 */

public class OrientationUtils {

    @SuppressWarnings("unused")
    public static boolean isLandscape(Context context) {
        // Returns false for portrait and for undefined orientation.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

}

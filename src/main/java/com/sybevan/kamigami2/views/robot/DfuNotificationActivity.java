package com.sybevan.kamigami2.views.robot;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opened from DfuService's progress notification. It shows nothing: it brings the app's task to
 * the front and finishes.
 */
public class DfuNotificationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Started on top of the app's task, finishing is enough to show the app again. As the root
        // of its own task the app is not running, so it is started the way the launcher does.
        if (isTaskRoot()) {
            // Starts the app the way the launcher does.
            Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            startActivity(intent);
        }

        // This activity finishes in both cases and never stays on screen.
        finish();
    }
}

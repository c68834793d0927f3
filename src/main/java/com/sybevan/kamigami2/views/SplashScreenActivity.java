package com.sybevan.kamigami2.views;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.badoo.mobile.util.WeakHandler;
import com.sybevan.kamigami2.R;
import com.sybevan.kamigami2.utils.base.BaseActivity;
import com.sybevan.kamigami2.views.home.HomeActivity;

/**
 * The launcher screen: a plain splash, then HomeActivity. Started with the extra
 * "PLAY_INTRO_VIDEO" it shows the intro placeholder instead and then returns to the screen that
 * started it. No intro video is bundled.
 */
public class SplashScreenActivity extends BaseActivity {
    private static final String PLAY_INTRO_VIDEO = "PLAY_INTRO_VIDEO";

    private static final long SPLASH_DURATION = 1500; // milliseconds the splash or intro stays up

    private boolean playIntroVideo;
    /**
     * Bound to the main looper, so the delayed runnable runs on the UI thread, where startActivity
     * and finish are called.
     */
    private WeakHandler handler = new WeakHandler(Looper.getMainLooper());

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_splash_screen;
    }

    @Override
    protected void injectDependencies() {
        // A missing extra counts as a normal launch.
        playIntroVideo = getIntent().getBooleanExtra(PLAY_INTRO_VIDEO, false);
    }

    @Override
    protected void onInitialCreate() {
        // The intro changes only the text; the delay is SPLASH_DURATION (1500 ms) in both cases.
        if (playIntroVideo) {
            ((TextView) findViewById(R.id.splash_text)).setText(R.string.intro_video_placeholder);
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The replayed intro only finishes, which returns to the screen that opened it.
                if (!playIntroVideo) {
                    startActivity(new Intent(SplashScreenActivity.this, HomeActivity.class));
                }
                // Finishing in both cases keeps Back from returning to the splash.
                finish();
            }
        }, SPLASH_DURATION);
    }
}

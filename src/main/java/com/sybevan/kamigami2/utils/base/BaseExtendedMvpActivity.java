/*
 * Extends the MVP activity base with a recents-screen task description, soft-keyboard hiding,
 * fragment back-stack navigation and a fullscreen toggle. The goBack methods hide the keyboard
 * before popping fragments, and setEnableFullScreen repaints the system UI flags only when the
 * requested mode changes.
 */
package com.sybevan.kamigami2.utils.base;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.sybevan.kamigami2.R;
import com.hannesdorfmann.mosby.mvp.MvpPresenter;
import com.hannesdorfmann.mosby.mvp.MvpView;

public abstract class BaseExtendedMvpActivity<V extends MvpView, P extends MvpPresenter<V>> extends BaseMvpActivity<V, P>
{
    /**
     * Starts false, so until setEnableFullScreen(true) is called, only LAYOUT_STABLE is applied.
     */
    private boolean bEnableFullScreen = false;

    /**
     * onCreate will inject the dependencies, set the content view, bind all view fields and call
     * the initial create callback - onInitialCreate. If the view is recreated due to a
     * configuration change, the initial creation will be skipped.
     *
     * @param savedInstanceState any saved instance state
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // TaskDescription and setTaskDescription need API 21, so older devices keep the default
        // recents entry.
        if(Build.VERSION.SDK_INT >= 21) {
            Bitmap tempBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            ActivityManager.TaskDescription taskDescription =
                    new ActivityManager.TaskDescription(getString(R.string.app_name),
                            tempBitmap,
                            ContextCompat.getColor(this, R.color.colorLightGreen));
            setTaskDescription(taskDescription);
        }
    }

    protected void forceHideKeyboard()
    {
        // Without a focused view there is no window token to hide the keyboard from, so the method
        // does nothing.
        View focusView = getCurrentFocus();
        if (focusView != null) {
            focusView.clearFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService( Context.INPUT_METHOD_SERVICE );
            imm.hideSoftInputFromWindow( focusView.getWindowToken(), 0 );
        }
    }

    public void goBack()
    {
        forceHideKeyboard();

        // Pops only while more than one entry remains. With one or zero entries the back stack is
        // left as is.
        if( getSupportFragmentManager().getBackStackEntryCount() > 1 ) {
            getSupportFragmentManager().popBackStackImmediate();
        }
    }

    public void goBackToTop()
    {
        forceHideKeyboard();

        // Each popBackStackImmediate runs synchronously and lowers the count, so the loop ends
        // with an empty back stack.
        while( getSupportFragmentManager().getBackStackEntryCount() > 0 ) {
            getSupportFragmentManager().popBackStackImmediate();
        }
    }

    protected void setEnableFullScreen(boolean enableFullScreen)
    {
        // Equal values skip updateSystemUI, so repeated calls with the same mode do not reapply
        // flags.
        if(enableFullScreen != this.bEnableFullScreen) {
            this.bEnableFullScreen = enableFullScreen;
            updateSystemUI();
        }
    }

    protected void updateSystemUI()
    {
        if(bEnableFullScreen)
        {
            findViewById(android.R.id.content).setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);

        } else {
            // Non-fullscreen keeps only LAYOUT_STABLE, which shows the status and navigation bars
            // again.
            findViewById(android.R.id.content).setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }
}

/*
 * On API 21 and later, onCreate labels this activity's task in the recent-apps screen with the app
 * name, the launcher icon and the light green colour. forceHideKeyboard drops focus from the
 * focused view and hides the soft keyboard from that view's window.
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

/**
 * The non-MVP twin of BaseExtendedMvpActivity: it sets the task description and can hide the
 * keyboard. Full screen comes from BaseActivity.
 */
public abstract class BaseExtendedActivity extends BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // ActivityManager.TaskDescription and setTaskDescription exist only from API 21, so older
        // versions skip this block.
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
        View focusView = getCurrentFocus();
        // With no focused view there is no window token to hide the keyboard from, so the method
        // does nothing.
        if (focusView != null) {
            focusView.clearFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService( Context.INPUT_METHOD_SERVICE );
            imm.hideSoftInputFromWindow( focusView.getWindowToken(), 0 );
        }
    }
}

package com.sybevan.kamigami2.utils.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The app's progress dialog. ILQDialogUtils shows it as a spinner with a message; RobotActivity
 * also uses it as a horizontal bar for the firmware upload.
 */
public class ILQProgressDialog extends ProgressDialog {

    /**
     * The style is left to the caller. ProgressDialog starts as a spinner.
     */
    public ILQProgressDialog(Context context) {
        super(context);
    }
}

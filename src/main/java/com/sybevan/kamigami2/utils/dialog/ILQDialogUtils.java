/*
 * Three shortcuts that differ only in their message string resource. Each one builds an
 * indeterminate ILQProgressDialog, shows it and returns it.
 */
package com.sybevan.kamigami2.utils.dialog;

import android.content.Context;
import android.support.annotation.StringRes;

import com.sybevan.kamigami2.R;

/**
 * Each method returns a progress dialog that is already showing; the caller dismisses it.
 */
public class ILQDialogUtils {

    public static ILQProgressDialog showLoading(Context context) {
        return showProgress(context, R.string.loading);
    }

    public static ILQProgressDialog showReconnecting(Context context) {
        return showProgress(context, R.string.reconnecting);
    }

    public static ILQProgressDialog showSaving(Context context) {
        return showProgress(context, R.string.saving);
    }

    private static ILQProgressDialog showProgress(Context context, @StringRes int message) {
        ILQProgressDialog progressDialog = new ILQProgressDialog(context);
        // Indeterminate mode shows a spinner with no progress value.
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(context.getString(message));
        // show() runs before the return, so the caller gets a visible dialog and must keep the
        // reference in order to dismiss it.
        progressDialog.show();
        return progressDialog;
    }
}

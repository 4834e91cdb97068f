/*
 * Wraps one ProgressDialog that callers show with a message and dismiss when their request ends.
 */
package com.belrevan.sw.ui;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A waiting dialog with a message, shown while a request runs.
 */
public class LoadingDialog {

    private final ProgressDialog dialog;

    public LoadingDialog(Context context) {
        dialog = new ProgressDialog(context);
        // Back and outside taps cannot close it, so only dismiss() does.
        dialog.setCancelable(false);
    }

    public void show(String message) {
        dialog.setMessage(message);
        // A second show() while it is open only swaps the text.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}

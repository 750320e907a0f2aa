package com.pellafen.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * Dialog helpers.
 */
public class UIUtils {
    /** A modal progress dialog, already showing; the caller dismisses it. */
    public static AlertDialog getProgressDialog(Context context) {
        ProgressBar bar = new ProgressBar(context);
        bar.setPadding(48, 48, 48, 48);
        // Not cancelable, so neither back nor a tap outside closes it; only the caller's dismiss
        // does.
        AlertDialog dialog = new AlertDialog.Builder(context).setView(bar).setCancelable(false).create();
        dialog.show();
        return dialog;
    }
}

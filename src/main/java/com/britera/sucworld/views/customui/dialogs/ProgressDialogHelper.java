/*
 * Builds a dialog that shows the progress_dialog layout on a transparent window and cannot be
 * cancelled. It is reached through the static companion instance, since Companion's constructor is
 * private.
 */
package com.britera.sucworld.views.customui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;

import com.britera.sucworld.R;

public final class ProgressDialogHelper extends DialogFragment {

    public static final Companion companion = new Companion();

    public static final class Companion {
        private Companion() {}

        public final Dialog createLoadingDialog(Context context) {
            Dialog dialog = new Dialog(context,
                    R.style.CustomLoadingDialogTheme);
            View progressBarView = View.inflate(context, R.layout.progress_dialog, null);
            dialog.setContentView(progressBarView);
            // The user cannot close it with back or an outside tap, so the caller must dismiss it.
            dialog.setCancelable(false);
            Window window = dialog.getWindow();
            // getWindow may return null, so the transparent background is set only when a window
            // exists.
            if (null != window) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            return dialog;
        }
    }
}

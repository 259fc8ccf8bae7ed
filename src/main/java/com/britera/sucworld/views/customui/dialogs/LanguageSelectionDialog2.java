/*
 * Shows a two-item list dialog and reports the choice to the listener as a fixed key string. The
 * listener has to be set through setListener before a tap for the choice to be delivered.
 */
package com.britera.sucworld.views.customui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.britera.sucworld.R;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.utils.DebugLog;

public class LanguageSelectionDialog2 extends DialogFragment {

    private LoadListener listener;

    public static LanguageSelectionDialog2 newInstance() {
        return new LanguageSelectionDialog2();
    }

    public void setListener(LoadListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        DebugLog.logInfo("DialogFragment", "SmsLanguageSelectionDialogFragment");
        String[] arr = {"English", "Regional Language"};
        ArrayAdapter<String> ad = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_item, arr);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(com.britera.sucworld.R.string.select_language));
        // Position 0 reports "english_language" and any other position reports
        // "regional_language". With no listener the tap is ignored, though the list dialog still
        // closes, as an AlertDialog does on an item click.
        builder.setAdapter(ad, (dialog, position) -> {
            if (listener == null) {
                return;
            }
            if (position == 0) {
                listener.onResult("english_language");
            } else {
                listener.onResult("regional_language");
            }
        });
        return builder.create();
    }
}

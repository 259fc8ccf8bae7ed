/*
 * Offers a list of signature sources taken from a string array resource and reports the choice to
 * a LoadListener as a string. Position 0 maps to "signature_camera" and every other position maps
 * to "signature_paint", so the result depends on the order of that array.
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

public class SignatureSourceDialog extends DialogFragment {

    /**
     * Must be set through setCallback before the user picks, because the click handler calls it
     * without a null check.
     */
    private LoadListener callback;


    public static SignatureSourceDialog newInstance() {

        SignatureSourceDialog fragment = new SignatureSourceDialog();

        return fragment;
    }


    public void setCallback(LoadListener callback) {

        this.callback = callback;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        super.onCreateDialog(savedInstanceState);

        DebugLog.logInfo("DialogFragment", "SignatureSelectFragment");

        String[] typeArray = getResources().getStringArray(R.array.signature_options);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.select_dialog_item, typeArray);


        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());

        dialog.setTitle(getResources().getString(R.string.select_image_text));

        // A list AlertDialog closes itself after an item is picked, so no dismiss call is needed
        // here.
        dialog.setAdapter(adapter, (dialog1, which) -> {

            String value = (which == 0) ? "signature_camera" : "signature_paint";

            callback.onResult(value);

        });

        return dialog.create();
    }

}

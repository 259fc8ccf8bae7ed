package com.britera.sucworld.views.customui.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * The loading dialog AppUtils.showLoadingDialog adds under the tag "LoadingDialogFragment" and
 * dismissLoadingDialog removes. Shows the same progress view as
 * ProgressDialogHelper.createLoadingDialog.
 */
public class LoadingDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return ProgressDialogHelper.companion.createLoadingDialog(getActivity());
    }
}

package com.britera.sucworld.views.customui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.views.customui.dialogs.ProgressDialogHelper;

/**
 * Base of the screens that open dialog fragments and hear their results: the activity is the
 * dialogs' LoadListener. Subclasses override onResult for the results they act on.
 */
public class BaseDialogActivity extends AppCompatActivity implements LoadListener {

    /** The server URLs and the loading dialog the subclass's requests use. */
    protected ApiEndpoints helper;
    protected Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        helper = ApiEndpoints.getInstance(this);
        dialog = ProgressDialogHelper.companion.createLoadingDialog(this);
    }

    /** Shows the message in an OK dialog, unless the screen is closing. */
    public void showMessage(String message) {
        if (!isFinishing())
            DialogUtils.showOkDialog(this, message, this);
    }

    @Override
    public void onOkClicked() {
    }

    @Override
    public void onResult(Object result) {
    }
}

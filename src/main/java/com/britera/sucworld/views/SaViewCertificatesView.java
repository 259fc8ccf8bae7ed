/*
 * Shows the certificates layout and logs the screen; its only other step in onCreate is an offline
 * check that reports the internet failure through an OK dialog, with this activity as the dialog's
 * listener.
 */
package com.britera.sucworld.views;

import android.content.Intent;
import android.os.Bundle;

import com.britera.sucworld.R;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.NetworkUtils;

import kotlin.NotImplementedError;

public final class SaViewCertificatesView extends android.support.v7.app.AppCompatActivity implements LoadListener {
    private final void showMessage(String message) {
        // No dialog is shown while the activity is finishing.
        if (!isFinishing()) {
            DialogUtils.showOkDialog(this, message, this);
        }
    }

    @Override
    public void onOkClicked() {
        throw new NotImplementedError("An operation is not implemented: not implemented");
    }

    @Override
    public void onResult(Object object) {
        throw new NotImplementedError("An operation is not implemented: not implemented");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.sa_view_certificates_view);
        String debugString = "SaViewCertificatesView";
        DebugLog.logInfo("Activity", debugString);

        Intent intent = this.getIntent();
        Bundle params = intent.getExtras();
        if (params != null) {
            params.getString("StudentUniqueCode");
            params.getString("ClassID");
        }

        // No request is made here, so when the network is available nothing follows the layout
        // being shown.
        if(!NetworkUtils.isNetworkAvailable(this)){
            this.showMessage(this.getString(R.string.internet_fail));
        }
    }
}

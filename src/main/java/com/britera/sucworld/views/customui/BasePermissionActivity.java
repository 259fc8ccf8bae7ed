/*
 * Asks for runtime permissions as a group and passes the outcome to the subclass's
 * onPermissionsGranted with the caller's request code. requestPermissionsIfNeeded calls that hook
 * at once when every permission is already granted. Otherwise it starts the system request, and
 * the answer arrives in onRequestPermissionsResult. A refusal there shows a dialog whose OK button
 * opens the app settings through AppUtils.openAppSettings.
 */
package com.britera.sucworld.views.customui;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.SparseIntArray;

import com.britera.sucworld.R;
import com.britera.sucworld.utils.AppUtils;

public abstract class BasePermissionActivity extends android.support.v4.app.FragmentActivity {

    /**
     * Maps each request code to the message resource id passed with it; requestPermissionsIfNeeded
     * fills it.
     */
    private SparseIntArray messageResIds;

    public abstract void onPermissionsGranted(int requestCode);

    public final void requestPermissionsIfNeeded(final String[] requestedPermissions, final int messageResId, final int requestCode) {
        // messageResIds is created in onCreate; calling this earlier throws.
        messageResIds.put(requestCode, messageResId);
        int result = 0;
        boolean rationale = false;
        for (String permission : requestedPermissions) {
            // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum stays 0 only when
            // every permission is granted. For example, two permissions with one denied give 0 +
            // -1 = -1, which starts the request.
            result += ContextCompat.checkSelfPermission(this, permission);
            rationale = rationale || android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
        }
        // An empty permission array sums to 0 and goes straight to onPermissionsGranted.
        if (result != PackageManager.PERMISSION_GRANTED) {
            android.support.v4.app.ActivityCompat.requestPermissions(this, requestedPermissions, requestCode);
        } else
            this.onPermissionsGranted(requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messageResIds = new SparseIntArray();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        int result = 0;
        for (int value : grantResults) {
            result += value;
        }
        // An empty grantResults array means the request was interrupted. It is treated as a
        // refusal, although its sum would be 0.
        if (grantResults.length == 0 || result != PackageManager.PERMISSION_GRANTED) {
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.dialog_message));
            builder.setMessage(getString(R.string.runtime_permissions_txt));
            builder.setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int value) {
                    dialog.dismiss();
                    AppUtils.openAppSettings(BasePermissionActivity.this);
                }
            });
            builder.show();
        } else {
            this.onPermissionsGranted(requestCode);
        }
    }

}

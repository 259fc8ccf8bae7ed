/*
 * Shows a screen whose upload button opens a ReleaseResultDialog under the tag "Upload Study
 * Materials". The activity registers itself as the dialog's LoadListener, so the dialog's result
 * comes back to onResult.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.britera.sucworld.R;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.views.customui.dialogs.ReleaseResultDialog;

public class SaStudyMaterialsView extends Activity implements LoadListener {

    private void resetState() {

    }

    private void setupUploadButton() {
        findViewById(R.id.upload_study_materials_btn_field).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showUploadDialog();
            }
        });
    }

    private void showUploadDialog() {
        ReleaseResultDialog rda = ReleaseResultDialog.newInstance(0, 1);
        rda.setCallback(this);
        rda.show(getFragmentManager().beginTransaction(), "Upload Study Materials");
    }

    @Override
    public void onOkClicked() {

    }

    @Override
    public void onResult(Object resultData) {
        // resetState also runs once at the end of onCreate, so a dialog result and a fresh start
        // go through the same reset step.
        resetState();
    }

    @Override
    protected void onCreate(Bundle savedInstanceData) {
        super.onCreate(savedInstanceData);
        setContentView(R.layout.sa_study_materials_view);
        DebugLog.logInfo("Activity", "SaStudyMaterialsView");
        setupUploadButton();
        resetState();
    }

}

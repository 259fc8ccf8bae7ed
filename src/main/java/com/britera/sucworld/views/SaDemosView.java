/*
 * Menu activity with two buttons that open SaDemoDocumentsView, passing DemoType 0 for user-manual
 * documents or 1 for videos. ButterKnife wires the buttons through the generated binder.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.britera.sucworld.R;
import com.britera.sucworld.utils.DebugLog;

public class SaDemosView extends Activity {

    /**
     * -1 is never sent, because each click handler sets 0 or 1 before openDemoDocuments reads the
     * field.
     */
    private int demoType = -1;

    @OnClick(R.id.user_manual_documents_btn_field)
    public void userManualDocumentsSelected() {
        demoType = 0;
        openDemoDocuments();
    }

    @OnClick(R.id.user_manual_videos_btn_field)
    public void userManualVideosSelected() {
        demoType = 1;
        openDemoDocuments();
    }

    private void openDemoDocuments() {
        Intent intent = new Intent(SaDemosView.this, SaDemoDocumentsView.class);
        intent.putExtra("DemoType", demoType);
        startActivity(intent,
                ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_demos_view);
        // Binds after setContentView, since the button ids must already be in the layout.
        ButterKnife.bind(this);

        DebugLog.logInfo("Activity", "SaDemosView");
    }
}

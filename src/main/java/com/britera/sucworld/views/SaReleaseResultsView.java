/*
 * Shows the release-results screen, whose add button opens a ReleaseResultProofDialog with this
 * activity as its listener. onCreate must set the layout before setupAddButton looks up the
 * button, or findViewById would find nothing. Both listener methods are empty, so whatever the
 * dialog reports back leaves this screen unchanged.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;

import com.britera.sucworld.R;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.views.customui.dialogs.ReleaseResultProofDialog;

public class SaReleaseResultsView extends Activity implements LoadListener {

    @Override
    public void onOkClicked() {
    }

    @Override
    public void onResult(Object result) {
    }

    private void showReleaseDialog() {
        ReleaseResultProofDialog dialogFragment = ReleaseResultProofDialog.newInstance(0,1);
        dialogFragment.setCallback(this);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // show adds the dialog under the tag Release Results and commits the transaction it is
        // given, so no separate commit call follows.
        dialogFragment.show(fragmentTransaction, "Release Results");
    }

    private void setupAddButton() {
        View addButton = findViewById(R.id.add_release_results_btn_field);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReleaseDialog();
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_release_results_views);
        DebugLog.logInfo("Activity", "SaReleaseResultsView");
        setupAddButton();
    }
}

/*
 * Menu screen that opens the pending, processing or completed lanyard making order screens.
 * onCreate reads the executive id from the ExecutiveID extra. Each button starts its screen with
 * that id under ExecutiveUniqueID, the key LanyardMakingOrdersPendingView reads.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.britera.sucworld.R;
import com.britera.sucworld.utils.DebugLog;

/** This class represents the lanyard making orders screen view */
public class LanyardMakingOrdersView extends Activity implements View.OnClickListener {
    /**
     * Null when the intent has no extras or no ExecutiveID, and then passed on as a null extra.
     */
    private String executiveId;

    private void openCompletedOrders() {
        Intent intent = new Intent(this, LanyardMakingCompletedSucOrdersView.class);
        intent.putExtra("ExecutiveUniqueID", executiveId);
        startActivity(intent);
    }

    private void setupClickListeners() {
        findViewById(R.id.pending_btn_field).setOnClickListener(this);
        findViewById(R.id.processing_btn_field).setOnClickListener(this);
        findViewById(R.id.completed_btn_field).setOnClickListener(this);
    }

    private void openPendingOrders() {
        Intent intent = new Intent(this, LanyardMakingOrdersPendingView.class);
        intent.putExtra("ExecutiveUniqueID", executiveId);
        startActivity(intent);
    }

    private void openProcessingOrders() {
        Intent intent = new Intent(this, LanyardMakingProcessingOrdersView.class);
        intent.putExtra("ExecutiveUniqueID", executiveId);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        // Ids without a case are ignored. Only the three buttons registered in setupClickListeners
        // use this listener.
        switch (view.getId()) {
            case R.id.pending_btn_field: {
                openPendingOrders();
                break;
            }
            case R.id.processing_btn_field: {
                openProcessingOrders();
                break;
            }
            case R.id.completed_btn_field: {
                openCompletedOrders();
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rpo_ready_to_print_copy_orders_view);
        DebugLog.logInfo("Activity", "LanyardOrdersView");
        // Listeners are set before the id is read. This works because clicks are handled only
        // after onCreate returns.
        setupClickListeners();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            executiveId = extras.getString("ExecutiveID");
        }
    }
}

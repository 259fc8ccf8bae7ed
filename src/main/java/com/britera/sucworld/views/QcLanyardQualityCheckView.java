/*
 * Shows a menu of three buttons, each starting a different screen for pending, processing or
 * completed orders. onCreate wires the buttons and reads the executive id from the "ExecutiveID"
 * extra, and each opener forwards that id under the "ExecutiveUniqueID" key. When no extras are
 * passed, the id stays null and is forwarded as null.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.britera.sucworld.R;
import com.britera.sucworld.utils.DebugLog;

/**
 * Displays Options for Lanyard Quality Check Executive
 * <p>
 * 1.Pending order <br>
 * 2.Processing order <br>
 * 3.Completed order <br>
 * </p>
 */
public class QcLanyardQualityCheckView extends Activity implements View.OnClickListener {
    /**
     * Set in onCreate; clicks can arrive only after onCreate has run, so the id is read by then.
     */
    private String executiveId;

    //Open Completed orders
    private void openCompletedOrders() {
        Intent intent = new Intent(this, LanyardOrdersCompletedSucOrdersView.class);
        intent.putExtra("ExecutiveUniqueID", executiveId);
        startActivity(intent);
    }

    //Setup Views and Register callbacks
    private void setupButtons() {
        // These buttons belong to the pc_photo_crop_orders_view layout set in onCreate.
        findViewById(R.id.pending_btn_field).setOnClickListener(this);
        findViewById(R.id.processing_btn_field).setOnClickListener(this);
        findViewById(R.id.completed_btn_field).setOnClickListener(this);
    }

    //Open Pending orders
    private void openPendingOrders() {
        Intent intent = new Intent(this, QcPendingSucOrdersView.class);
        intent.putExtra("ExecutiveUniqueID", executiveId);
        startActivity(intent);
    }

    //Open Processing orders
    private void openProcessingOrders() {
        Intent intent = new Intent(this, QcLanyardQualityProcessingOrdersView.class);
        intent.putExtra("ExecutiveUniqueID", executiveId);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.pending_btn_field:
                openPendingOrders();
                break;
            case R.id.processing_btn_field:
                openProcessingOrders();
                break;
            case R.id.completed_btn_field:
                openCompletedOrders();
                break;
            // Clicks from any other view are ignored.
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.pc_photo_crop_orders_view);
        DebugLog.logInfo("Activity", "QcLanyardQualityCheckView");
        //Setup Buttons
        setupButtons();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            executiveId = extras.getString("ExecutiveID");
        }
    }
}

/*
 * Hub screen whose three buttons open the pending, processing and completed order lists. Each
 * button passes on the executive id this screen received.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.britera.sucworld.R;
import com.britera.sucworld.utils.DebugLog;

public class DispatchOrdersView extends Activity implements View.OnClickListener {

    private String executiveId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rpo_ready_to_print_copy_orders_view);
        // logging screen name
        DebugLog.logInfo("Activity", "DispatchOrdersView");
        // view listeners
        setupClickListeners();
        // The id arrives under "ExecutiveID" but is passed on under "ExecutiveUniqueID", the key
        // the pending and processing screens read. It stays null when there are no extras.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // employee id
            executiveId = bundle.getString("ExecutiveID");
        }
    }

    private void openCompletedOrders() {
        Intent intent = new Intent(this, PcoCompletedSucOrdersView.class);
        intent.putExtra("ExecutiveUniqueID", executiveId);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        // Only the three button ids registered in setupClickListeners are handled; any other view
        // falls through the switch.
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
        }
    }

    private void setupClickListeners() {
        findViewById(R.id.pending_btn_field).setOnClickListener(this);
        findViewById(R.id.processing_btn_field).setOnClickListener(this);
        findViewById(R.id.completed_btn_field).setOnClickListener(this);
    }

    private void openPendingOrders() {
        Intent intent = new Intent(this, DispatchCardsPendingSucOrdersView.class);
        intent.putExtra("ExecutiveUniqueID", executiveId);
        startActivity(intent);
    }

    private void openProcessingOrders() {
        Intent intent = new Intent(this, DispatchCardsProcessingSucOrdersView.class);
        intent.putExtra("ExecutiveUniqueID", executiveId);
        startActivity(intent);
    }
}

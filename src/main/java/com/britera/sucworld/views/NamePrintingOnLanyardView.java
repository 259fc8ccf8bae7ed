/*
 * Menu screen with three buttons, each opening a name-printing order list (pending, processing or
 * completed) and passing along the executive id it received.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.britera.sucworld.R;
import com.britera.sucworld.utils.DebugLog;

public class NamePrintingOnLanyardView extends Activity implements
        View.OnClickListener {

    /**
     * Read from the "ExecutiveID" extra but forwarded under "ExecutiveUniqueID", the key the
     * pending and processing screens read.
     */
    private String executiveId;

    private void openCompletedOrders() {
        Intent intent = new Intent(this, NamePrintingOnLanyardCompletedOrdersView.class);
        intent.putExtra("ExecutiveUniqueID", executiveId);
        startActivity(intent);
    }

    private void registerClickListeners() {
        findViewById(R.id.pending_btn_field).setOnClickListener(this);
        findViewById(R.id.processing_btn_field).setOnClickListener(this);
        findViewById(R.id.completed_btn_field).setOnClickListener(this);
    }

    private void openPendingOrders() {
        Intent intent = new Intent(this, NamePrintingOnLanyardPendingView.class);
        intent.putExtra("ExecutiveUniqueID", executiveId);
        startActivity(intent);
    }

    private void openProcessingOrders() {
        Intent intent = new Intent(this, NamePrintingOnLanyardProcessingOrdersView.class);
        intent.putExtra("ExecutiveUniqueID", executiveId);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        // Clicks from views other than the three registered buttons fall through the switch and do
        // nothing.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rpo_ready_to_print_copy_orders_view);
        DebugLog.logInfo("Activity", "NamePrintingOnLanyardView");
        // Listeners can be registered before the extras are read because executiveId is only used
        // when a button is clicked.
        registerClickListeners();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            executiveId = bundle.getString("ExecutiveID");
        }

    }
}

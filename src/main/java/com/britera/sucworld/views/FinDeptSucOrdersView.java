/*
 * Menu activity with three buttons that open the pending, processing and completed order screens.
 * The executive ID received under "ExecutiveID" is forwarded as "ExecutiveUniqueID" to the pending
 * and processing screens only.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.britera.sucworld.R;
import com.britera.sucworld.utils.DebugLog;

public class FinDeptSucOrdersView extends Activity implements View.OnClickListener {

    private String executiveId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fin_dept_suc_orders_view);

        DebugLog.logInfo("Activity", "FinDeptSucOrdersView");

        // Listeners are registered before extras are read; onClick reads executiveId only when a
        // button is tapped.
        registerClickListeners();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            executiveId = extras.getString("ExecutiveID");
        }
    }

    private void registerClickListeners() {
        View pendingBtn = findViewById(R.id.pending_btn_field);
        pendingBtn.setOnClickListener(this);

        View processingBtn = findViewById(R.id.processing_btn_field);
        processingBtn.setOnClickListener(this);

        View completedBtn = findViewById(R.id.completed_btn_field);
        completedBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // IDs not listed here are ignored, because only the three registered buttons route clicks
        // to this method.
        switch (v.getId()) {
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

    private void openPendingOrders() {
        Intent intent = new Intent(this, FinDeptPendingSucOrdersView.class);
        intent.putExtra("ExecutiveUniqueID", executiveId);
        startActivity(intent);
    }

    private void openProcessingOrders() {
        Intent intent = new Intent(this, FinDeptProcessingSucOrdersView.class);
        intent.putExtra("ExecutiveUniqueID", executiveId);
        startActivity(intent);
    }

    private void openCompletedOrders() {
        // Unlike the other two screens, no executive ID is passed here.
        startActivity(new Intent(this, FinDeptCompletedSucOrdersView.class));
    }
}

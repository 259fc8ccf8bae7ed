/*
 * Menu screen with three buttons, each opening an order list: pending, processing or completed.
 * The executive id arrives in the ExecutiveID extra. It is passed on to every list under the key
 * ExecutiveUniqueID, which is the name those screens read.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.britera.sucworld.R;
import com.britera.sucworld.utils.DebugLog;

public class DeliveryOrdersView extends Activity implements View.OnClickListener{

    /**
     * Read once in onCreate. It stays null if the intent carried no extras and is then passed on
     * as null.
     */
    private String executiveId;
    private void openCompletedOrders() {
        Intent intent = new Intent(this, PcoCompletedSucOrdersView.class);
        intent.putExtra("ExecutiveUniqueID",executiveId);
        startActivity(intent);
    }

    private void bindButtons() {
        findViewById(R.id.pending_btn_field).setOnClickListener(this);
        findViewById(R.id.processing_btn_field).setOnClickListener(this);
        findViewById(R.id.completed_btn_field).setOnClickListener(this);
    }

    private void openPendingOrders() {
        Intent intent = new Intent(this, DeliveryCardsPendingSucOrdersView.class);
        intent.putExtra("ExecutiveUniqueID",executiveId);
        startActivity(intent);
    }
    private void openProcessingOrders() {
        Intent intent = new Intent(this, DeliveryCardsProcessingSucOrdersView.class);
        intent.putExtra("ExecutiveUniqueID",executiveId);
        startActivity(intent);
    }

    /**
     * Dispatches on the clicked view's id; any id other than the three bound in bindButtons falls
     * through without action.
     */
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
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rpo_ready_to_print_copy_orders_view);
        DebugLog.logInfo("Activity", "DeliveryOrdersView");
        bindButtons();

        // Reading the extras after binding the buttons is fine, because the id is only used when a
        // button is tapped.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            executiveId = bundle.getString("ExecutiveID");

        }
    }


}

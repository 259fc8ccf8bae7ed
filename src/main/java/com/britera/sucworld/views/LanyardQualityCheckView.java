/*
 * Menu screen that opens one of three order lists from its buttons. onCreate binds the three
 * buttons to this activity and reads the executive id from the intent; onClick dispatches on the
 * tapped view's id, and each open method forwards that id to its list screen under the key
 * ExecutiveUniqueID.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.britera.sucworld.R;
import com.britera.sucworld.utils.DebugLog;

/**
 * Shows the pending, processing and completed order options
 */
public class LanyardQualityCheckView extends Activity implements View.OnClickListener {

    /**
     * Read from the ExecutiveID extra but passed on as ExecutiveUniqueID; null if the intent
     * carried no extras.
     */
    private String executiveId;

    private void openCompletedOrders() {

        Intent intent = new Intent(LanyardQualityCheckView.this,
                LanyardQualityCompletedSucOrdersView.class);

        intent.putExtra("ExecutiveUniqueID", executiveId);

        startActivity(intent);
    }

    private void bindClickListeners() {

        findViewById(R.id.pending_btn_field).setOnClickListener(this);

        findViewById(R.id.processing_btn_field).setOnClickListener(this);

        findViewById(R.id.completed_btn_field).setOnClickListener(this);
    }

    private void openPendingOrders() {

        Intent intent = new Intent(LanyardQualityCheckView.this,
                LanyardQualityPendingSucOrdersView.class);

        intent.putExtra("ExecutiveUniqueID", executiveId);

        startActivity(intent);
    }

    private void openProcessingOrders() {

        Intent intent = new Intent(LanyardQualityCheckView.this,
                LanyardQualityProcessingSucOrdersView.class);

        intent.putExtra("ExecutiveUniqueID", executiveId);

        startActivity(intent);
    }

    @Override
    public void onClick(View view) {

        int viewId = view.getId();

        // A click from any other view matches no case and does nothing.
        switch (viewId) {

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

        // Loads the view
        setContentView(R.layout.pc_photo_crop_orders_view);

        DebugLog.logInfo("Activity", "LanyardQualityCheckView");

        // Associate the event handlers to button
        bindClickListeners();


        // Gets the values from previous view
        Bundle bundle = getIntent().getExtras();

        // Listeners are bound before this field is set; a click can only be handled after onCreate
        // returns, so the id is in place by then.
        if (bundle != null) {

            executiveId = bundle.getString("ExecutiveID");

        }
    }
}

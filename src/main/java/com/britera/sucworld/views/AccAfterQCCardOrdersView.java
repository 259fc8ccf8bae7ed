/*
 * Menu screen whose pending, processing and completed buttons each open the matching order-list
 * activity. onCreate makes this activity the click listener for all three buttons, then reads the
 * ExecutiveID extra. Every open method forwards that value under the ExecutiveUniqueID key, so the
 * lists receive null when the launching intent had no extras.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.britera.sucworld.R;
import com.britera.sucworld.utils.DebugLog;

public class AccAfterQCCardOrdersView extends Activity implements View.OnClickListener {
  private String executiveId;

  private void openCompletedOrders() {
    Intent completedIntent = new Intent(this, AccAfterQcCompletedSucOrdersView.class);
    completedIntent.putExtra("ExecutiveUniqueID", executiveId);
    startActivity(completedIntent);
  }

  private void bindButtons() {
    findViewById(R.id.pending_btn_field).setOnClickListener(this);
    findViewById(R.id.processing_btn_field).setOnClickListener(this);
    findViewById(R.id.completed_btn_field).setOnClickListener(this);
  }

  private void openPendingOrders() {
    Intent pendingIntent = new Intent(this, AccQcCardsPendingSucOrdersView.class);
    pendingIntent.putExtra("ExecutiveUniqueID", executiveId);
    startActivity(pendingIntent);
  }

  private void openProcessingOrders() {
    Intent processingIntent = new Intent(this, AccAfterQcProcessingSucOrdersView.class);
    processingIntent.putExtra("ExecutiveUniqueID", executiveId);
    startActivity(processingIntent);
  }

  /**
   * Dispatches on view id; any id other than the three bound buttons does nothing.
   */
  @Override
  public void onClick(View v) {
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

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.rpo_ready_to_print_copy_orders_view);
    DebugLog.logInfo("Activity","AccAfterQCCardOrdersView");
    bindButtons();
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      // Read after bindButtons, but clicks are only handled once onCreate returns, so the field is
      // set before any open method runs.
      executiveId = extras.getString("ExecutiveID");
    }
  }
}

/*
 * Shows two buttons that open the expenditure booking screen and the account statement screen,
 * passing on the executive id received under ExecutiveID. onCreate reads the id and registers the
 * activity itself as the click listener for both buttons. onClick then dispatches on the tapped
 * view's id.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.britera.sucworld.R;
import com.britera.sucworld.utils.DebugLog;

public class PrintingExpenditureView extends Activity implements View.OnClickListener {
  
  private String executiveId;
  
  private void openAccountStatement() {
    Intent i = new Intent(this, AccountStatementView.class);
    i.putExtra("ExecutiveID", this.executiveId);
    startActivity(i);
  }
  
  private void openBookings() {
    Intent i = new Intent(this, PrintingExpenditureBookingsView.class);
    i.putExtra("ExecutiveID", this.executiveId);
    startActivity(i);
  }
  
  private void initButtons() {
    this.findViewById(R.id.expenditure_booking_btn_field).setOnClickListener(this);
    this.findViewById(R.id.accounts_statement_btn_field).setOnClickListener(this);
  }
  
  /** Called when the activity is first created. */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.printing_expenditure_view);
    DebugLog.logInfo("Activity", "PrintingExpenditureView");
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      // Without extras, executiveId stays null and is forwarded as null to both screens.
      this.executiveId = extras.getString("ExecutiveID");
    }
    
    initButtons();
  }
  
  @Override public void onClick(View v) {
    int id = v.getId();
    // Clicks from any other view fall through the switch and are ignored.
    switch (id) {
      case R.id.expenditure_booking_btn_field:
        openBookings();
        break;
      case R.id.accounts_statement_btn_field:
        openAccountStatement();
        break;
    }
  }
}

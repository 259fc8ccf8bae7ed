/*
 * Serves as a menu that forwards the executive identifier it was launched with to one of three
 * follow-on screens. onCreate reads the identifier from the "ExecutiveID" extra and then registers
 * this activity as the click listener of three buttons. onClick maps the tapped button's id to a
 * start method, and each start method builds an explicit intent that carries the identifier under
 * the same "ExecutiveID" key.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.britera.sucworld.R;
import com.britera.sucworld.utils.DebugLog;

public class SalesExeView extends Activity implements View.OnClickListener {

    /**
     * Starts empty so that an intent with no extras still forwards a non-null value; if extras
     * exist but lack the key, Bundle.getString returns null and that null is forwarded.
     */
    private String executiveId = "";

    private void startExistingRegistration() {
        Intent k = new Intent(this, SalesExeExistingRegistrationView.class);
        //Pass Executive ID
        k.putExtra("ExecutiveID", executiveId);
        startActivity(k);
    }

    /**
     * Must run after setContentView, because findViewById searches the inflated layout and would
     * find nothing before it.
     */
    private void bindClickListeners() {
        findViewById(R.id.new_status_reports_btn_field).setOnClickListener(this);
        findViewById(R.id.existing_status_reports_btn_field).setOnClickListener(this);
        findViewById(R.id.revisit_or_reject_btn_field).setOnClickListener(this);
    }

    //Start New Registration
    private void startNewRegistration() {
        Intent k = new Intent(this, SalesExeNewRegistrationView.class);
        //Pass Executive ID
        k.putExtra("ExecutiveID", executiveId);
        startActivity(k);
    }

    //Start Revisit / Reject
    private void startRevisitOrReject() {
        Intent k = new Intent(this, SalesExeRevisitOrRejectView.class);
        //Pass Executive ID
        k.putExtra("ExecutiveID", executiveId);
        startActivity(k);
    }

    //handle click events
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Views other than these three buttons match no case and are ignored.
        switch (id) {
            case R.id.existing_status_reports_btn_field:
                startExistingRegistration();
                break;
            case R.id.new_status_reports_btn_field:
                startNewRegistration();
                break;
            case R.id.revisit_or_reject_btn_field:
                startRevisitOrReject();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exe_daily_status_report_view);
        DebugLog.logInfo("Activity", "SalesExeView");
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            executiveId = extras.getString("ExecutiveID");
        }
        bindClickListeners();
    }

}

/*
 * Lists support phone numbers and lets the user call any of them. onCreate inflates the layout,
 * then setupCallButtons pairs each of six call buttons with the TextView beside it. Each tap
 * passes that TextView's current text to AppUtils.dialPhone.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DebugLog;

public class SaTelephonicSupportView extends Activity {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.sa_telephonic_support_view);
        DebugLog.logInfo("Activity","SaTelephonicSupportView");
        setupCallButtons();
    }

    private void setupCallButtons() {
        final TextView firstAgentNo = (TextView) findViewById(R.id.kalpana_no_field);
        final TextView secondAgentNo = (TextView) findViewById(R.id.sirisha_no_field);
        final TextView thirdAgentNo = (TextView) findViewById(R.id.suneetha_no_field);
        final TextView fourthAgentNo = (TextView) findViewById(R.id.syed_irfan_no_field);
        final TextView otherQueriesNo = (TextView) findViewById(R.id.for_any_other_queries_no_field);
        final TextView fifthAgentNo = (TextView) findViewById(R.id.vasavi_no_field);
        // Each listener reads the number text at tap time rather than at setup, so it dials
        // whatever the layout or later code has put in the field.
        findViewById(R.id.kalpana_call_btn_field).setOnClickListener(v -> dialNumber(firstAgentNo.getText().toString()));
        findViewById(R.id.sirisha_call_btn_field).setOnClickListener(v -> dialNumber(secondAgentNo.getText().toString()));
        findViewById(R.id.suneetha_call_btn_field).setOnClickListener(v -> dialNumber(thirdAgentNo.getText().toString()));
        findViewById(R.id.syed_irfan_call_btn_field).setOnClickListener(v -> dialNumber(fourthAgentNo.getText().toString()));
        findViewById(R.id.for_any_other_queries_call_btn_field).setOnClickListener(v -> dialNumber(otherQueriesNo.getText().toString()));
        findViewById(R.id.vasavi_call_btn_field).setOnClickListener(v -> dialNumber(fifthAgentNo.getText().toString()));

    }

    /**
     * Dialling itself, including how the number is handed to the system, happens in
     * AppUtils.dialPhone.
     */
    private void dialNumber(final String phoneNumber) {
        AppUtils.dialPhone(this, phoneNumber);
    }
}

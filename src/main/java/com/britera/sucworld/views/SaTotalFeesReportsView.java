/*
 * Shows the fees report menu opened after OTP verification and sends each of its three buttons to
 * a separate report screen. onCreate reads the OrganizationCode extra before setupViews attaches
 * the listeners. Every destination receives that same code under the same key, even when it is
 * null.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.DebugLog;

import java.util.ArrayList;

public class SaTotalFeesReportsView extends Activity{
    private String organizationCode;
    private Button classWiseReportsButton;

    /**
     * Opens the time selection screen for automatic reports; like the two methods below, it
     * forwards organizationCode unchanged.
     */
    private void openAutomaticReports() {
        Intent intent = new Intent(this, SaAutomaticReportsTimeSelectionView.class);

        intent.putExtra("OrganizationCode", organizationCode);

        startActivity(intent);
    }

    private void openClassWiseReports() {
        Intent intent = new Intent(this, SaFeesClassWiseReportsView.class);

        intent.putExtra("OrganizationCode", organizationCode);

        startActivity(intent);
    }

    private void openFeesCollectionReports() {
        Intent intent = new Intent(this, SaFeesCollectionReportsOneView.class);

        intent.putExtra("OrganizationCode", organizationCode);

        startActivity(intent);
    }

    private void setupViews() {
        // Kept as a field, while the other two buttons are looked up only to attach their
        // listeners.
        classWiseReportsButton = (Button) findViewById(R.id.class_wise_reports_btn);

        classWiseReportsButton.setOnClickListener(v -> {
            openClassWiseReports();
        });

        TextView feesAllottedField = (TextView) findViewById(R.id.fees_allotted_field);
        TextView feesCollectedField = (TextView) findViewById(R.id.fees_collected_field);
        TextView feesToBeCollectedField = (TextView) findViewById(R.id.fees_to_be_collected_field);
        TextView feesConcessionField = (TextView) findViewById(R.id.fees_concession_field);
        ArrayList<TextView> textViewsList = new ArrayList<>();
        ApiEndpoints serverConfig = ApiEndpoints.getInstance(this);

        findViewById(R.id.fees_collection_reports_btn).setOnClickListener(v -> openFeesCollectionReports());

        findViewById(R.id.automatic_reports_btn_field).setOnClickListener(v -> openAutomaticReports());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_total_fees_reports_view);

        DebugLog.logInfo("Activity", "SaTotalFeesReportsView");

        // The extras bundle is null when the screen starts without any extras; organizationCode
        // then stays null and is forwarded as null.
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            organizationCode = bundle.getString("OrganizationCode");
        }

        setupViews();
    }
}

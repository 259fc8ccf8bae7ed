/*
 * Sums the schoolFeesCollection value of the fee rows passed from SaFeesCollectionReportsOneView
 * and shows the total. A details button forwards the same rows and the organization code to
 * SaFeesCollectionReportsThreeView. initViews runs before the extras are read because it creates
 * the empty list that the extra then replaces. An empty list raises an OK dialog whose callback
 * closes the screen.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.FeeCollection;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SaFeesCollectionReportsTwoView extends Activity implements LoadListener {

    private TextView totalView;
    private String organizationCode;
    private List<FeeCollection> feesOrders;
    /**
     * Running sum filled by showTotal, which onCreate calls once.
     */
    private int total;


    private void openDetails() {
        Intent intent = new Intent(this, SaFeesCollectionReportsThreeView.class);
        intent.putExtra("FeesOrdersList", (Serializable) feesOrders);
        intent.putExtra("OrganizationCode", organizationCode);
        startActivity(intent);
    }

    private void close() {
        finish();
    }

    private void initViews() {
        totalView = findViewById(R.id.total_fees_details_field);
        // The listener sends the feesOrders field as it is at click time, which is the list from
        // the intent once onCreate has run.
        findViewById(R.id.details_btn_field).setOnClickListener(view -> openDetails());
        feesOrders = new ArrayList<>();
    }


    private void showTotal() {
        if (!feesOrders.isEmpty()) {
            for (FeeCollection feeCollection : feesOrders) {
                // Example: three rows with 1500, 2000 and 500 give a total of 4000, shown as the
                // text 4000.
                total = total + feeCollection.getSchoolFeesCollection();
            }
            totalView.setText(String.valueOf(total));
        } else {
            DialogUtils.showOkDialog(this, getString(R.string.no_information_available), this);
        }
    }

    @Override
    public void onOkClicked() {
        close();
    }

    @Override
    public void onResult(Object object) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_fees_collection_reports_two_view);

        DebugLog.logInfo("Activity","SaFeesCollectionReportsTwoView");

        initViews();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            feesOrders = (List<FeeCollection>) extras.getSerializable("FeesOrdersList");
            organizationCode = extras.getString("OrganizationCode");
        }
        showTotal();
    }

}

/*
 * Shows one fee collection record read from the launching intent, filling four text fields with
 * the student name, class name, amount and the person who received it. onCreate reads the record
 * before calling bindViews and then populateFields. That order matters because populateFields
 * writes into the views that bindViews looks up. When no record came in, the fields keep their
 * layout text.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.models.FeeCollection;
import com.britera.sucworld.utils.DebugLog;

public class SaFeesCollectionReportsFiveView extends Activity {

    private TextView studentNameView,classNameView,receivedAmountView,receivedByView;
    private FeeCollection feesOrder;


    private void bindViews() {
        studentNameView = findViewById(R.id.student_name_field);
        classNameView = findViewById(R.id.class_name_field);
        receivedAmountView = findViewById(R.id.received_amount_field);
        receivedByView = findViewById(R.id.received_by_field);
    }


    private void populateFields() {
        if(feesOrder!=null){
            studentNameView.setText(feesOrder.getStudentName());
            classNameView.setText(feesOrder.getClassName());
            receivedAmountView.setText(String.valueOf(feesOrder.getAmount()));
            receivedByView.setText(feesOrder.getReceivedBy());
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_fees_collection_reports_four_view);

        DebugLog.logInfo("Activity","SaFeesCollectionReportsFiveView");

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The cast assumes the sender stored a FeeCollection under this key, as
            // SaFeesCollectionReportsFourView does when a row is tapped.
            feesOrder = (FeeCollection) extras.getSerializable("SelectedFeesOrder");
        }

        bindViews();
        populateFields();
    }

}

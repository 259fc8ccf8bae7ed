/*
 * Shows the delivery challan list passed in the "ChallansList" extra, a serialized ArrayList of
 * ProductSale, in a ListView through DeliveryReportsAdapter. When the list is absent or empty, an
 * OK dialog that gets this activity as its listener appears instead, and onOkClicked closes the
 * screen.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.britera.sucworld.R;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.ProductSale;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.views.customui.adapters.DeliveryReportsAdapter;

import java.util.ArrayList;

public class AdminDeliveryReportsListView extends Activity implements LoadListener {

    private ListView listView;
    private ArrayList<ProductSale> challans;

    private void closeScreen() {
        finish();
    }

    private void bindViews() {
        listView = (ListView) findViewById(R.id.custom_list_view);
        // Starting with an empty list means a launch without extras reaches the error branch of
        // showChallans.
        challans = new ArrayList<>();
    }

    private void showChallans() {
        if (challans == null || challans.isEmpty()) {
            showError(getString(R.string.webservice_error_found));
            return;
        }
        DeliveryReportsAdapter adapter = new DeliveryReportsAdapter(this, challans);
        listView.setAdapter(adapter);
    }

    private void showError(String errorMessage) {
        DialogUtils.showOkDialog(this, errorMessage, this);
    }

    @Override
    public void onOkClicked() {
        closeScreen();
    }

    @Override
    public void onResult(Object data) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_list_view);
        DebugLog.logInfo("Activity", "AdminDeliveryReportsListView");
        bindViews();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // getSerializable returns null when the key is missing; showChallans treats that the
            // same as an empty list.
            challans = (ArrayList<ProductSale>) bundle.getSerializable("ChallansList");
        }
        showChallans();
    }
}

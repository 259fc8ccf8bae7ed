/*
 * Shows the fee rows received from SaFeesCollectionReportsTwoView and, when a row is tapped, asks
 * the backend for the records of that row's collection date with Mode 3. A success result is
 * parsed into selectedFees and handed to SaFeesCollectionReportsFourView. The click handler
 * empties selectedFees and the response callback fills it, so each tap starts from an empty list.
 * Network, parse and server failures all end in an alert through showMessage.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.FeeCollection;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.FeesReportAdapter;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaFeesCollectionReportsThreeView extends Activity implements LoadListener {

    private ListView listView;
    private String organizationCode;
    /**
     * feesOrders holds the rows shown in the list. selectedFees holds the detail records for the
     * latest tap and is reused for each request.
     */
    private List<FeeCollection> feesOrders, selectedFees;
    private ApiEndpoints apiConfig;


    private void close() {
        finish();
    }


    private void requestFees(JSONObject feesData) {
        String url = apiConfig.schoolFeesCollectionUrl;
        DebugLog.logInfo("get fees list url ", url);
        DebugLog.logInfo("get fees list request ", feesData.toString());
        AppUtils.showLoadingDialog(this);
        // request the fees list from the backend as a POST
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, feesData, response -> {
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("get fees list Response ", response.toString());
                // parseStatusResponse turns the SchoolFeesCollectionResult string into a key and a
                // value. Only a key of success, in any letter case, lets the value be read as the
                // JSON array of records.
                NamedValue namedValue = CommonUtils.parseStatusResponse(this, response.getString("SchoolFeesCollectionResult"));
                if (namedValue.getKey().equalsIgnoreCase("success")) {
                    // Any other status, an empty value or an empty array leaves selectedFees
                    // empty, so openFeesListView shows the no-information alert instead of moving
                    // on.
                    String data = (String) namedValue.getValue();
                    if (!TextUtils.isEmpty(data)) {
                        Gson jsonParser = new Gson();
                        FeeCollection[] orders = jsonParser.fromJson(data, FeeCollection[].class);
                        if (orders != null && orders.length > 0) {
                            selectedFees.addAll(Arrays.asList(orders));
                        }
                    }
                }
                openFeesListView();
            } catch (Exception e) {
                DebugLog.logInfo("get fees list exception ", "" + e.getMessage());
                showMessage(e.getMessage());
            }
        }, error -> {
            // On a transport or server error, the loading dialog is still dismissed before the
            // alert is shown.
            String errorMessage = ErrorMessages.getErrorMessage(error, this);
            DebugLog.logInfo("get fees list error", errorMessage);
            AppUtils.dismissLoadingDialog();
            showMessage(errorMessage);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    private void openFeesListView() {
        // The guard tests the detail result. The list passed on is the detail result,
        // and SaFeesCollectionReportsFourView checks that one for emptiness again.
        if (!selectedFees.isEmpty()) {
            Intent intent = new Intent(this, SaFeesCollectionReportsFourView.class);
            intent.putExtra("SelectedFeesList", (Serializable) selectedFees);
            startActivity(intent);
        } else {
            showMessage(getString(R.string.no_information_available));
        }
    }


    private void requestFeesOrderDetails(FeeCollection fees) {
        // errorMessage stays empty unless the network check fails or building the JSON throws,
        // because the successful path returns before showMessage.
        String errorMessage = "";
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject feesData = new JSONObject();
            JSONArray feesJsonArray = new JSONArray();
            try {
                int mode = 3;
                feesData.put("Mode", mode);
                feesData.put("OCODE", organizationCode);
                // Only FromDate is sent, taken from the tapped row's collection date, unlike the
                // range query in SaFeesCollectionReportsOneView, which also sends ToDate.
                feesData.put("FromDate", CommonUtils.formatTimestampMdy(fees.getCollectionDate()));
                feesJsonArray.put(feesData);
                Map<String, String> jsonDataMap = new HashMap<>();
                jsonDataMap.put("FEES", feesJsonArray.toString());
                // The request body is parsed from the map's text form, so its FEES entry comes
                // from the array text built just above.
                JSONObject dataJson = new JSONObject(jsonDataMap.toString());
                requestFees(dataJson);
                return;
            } catch (Exception e) {
                errorMessage = e.getMessage();
            }
        } else {
            errorMessage = getString(R.string.internet_fail);
        }
        showMessage(errorMessage);
    }

    private void initViews() {
        listView = findViewById(R.id.list_view);
        feesOrders = new ArrayList<>();
        apiConfig = ApiEndpoints.getInstance(this);
        selectedFees = new ArrayList<>();

        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Clearing here, before the request goes out, keeps records from an earlier tap out of
            // the next result, since the response callback only appends.
            selectedFees.clear();
            requestFeesOrderDetails(feesOrders.get(position));
        });
    }


    private void showMessage(String message) {
        if (!isFinishing()) {
            DialogUtils.showAlert(this, message);
        }
    }


    private void populateList() {
        if (!feesOrders.isEmpty()) {
            // The 0 passed here differs from the 1 that SaFeesCollectionReportsFourView gives the
            // same adapter.
            FeesReportAdapter adapter = new FeesReportAdapter(this, feesOrders, 0);
            listView.setAdapter(adapter);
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
        setContentView(R.layout.sa_fees_collection_reports_three_view);

        DebugLog.logInfo("Activity","SaFeesCollectionReportsThreeView");

        // initViews runs before the extras are read, so the passed list replaces the empty
        // feesOrders it creates. The click listener reads the field at tap time and therefore sees
        // the replacement.
        initViews();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            feesOrders = (List<FeeCollection>) extras.getSerializable("FeesOrdersList");
            organizationCode = extras.getString("OrganizationCode");
        }

        populateList();
    }

}

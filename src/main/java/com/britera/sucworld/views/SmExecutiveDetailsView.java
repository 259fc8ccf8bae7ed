/*
 * Lets the user pick an executive from a server list and opens SmExecutiveDetailsInfoDisplayView
 * for the chosen id. onCreate binds views, reads the incoming ExecutiveID, and
 * loadExecutivesIfNeeded posts it to the sales-executive endpoint. The response fills and sorts
 * the executives list that showExecutivesDialog displays. A row tap stores the selection, and the
 * submit button passes it on. Errors only show an alert through showMessage, so the screen stays
 * open.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.comparators.NameIgnoreCaseComparator;
import com.britera.sucworld.models.NamedCode;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.TextListAdapter2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SmExecutiveDetailsView extends Activity implements View.OnClickListener {

    private String selectedExecutiveId, initialExecutiveId;
    private List<NamedCode> executives;
    private ApiEndpoints dataStore;
    private TextView executiveNameView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sm_select_executive_view);
        DebugLog.logInfo("Activity", "SmExecutiveDetailsView");
        // bindViews must come before loading, since it creates the executives list and dataStore
        // that the request uses.
        bindViews();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            initialExecutiveId = extras.getString("ExecutiveID");
        }
        loadExecutivesIfNeeded();
    }

    private void loadExecutivesIfNeeded() {
        // Requests only while the list is empty; this runs right after bindViews creates the list,
        // so onCreate always requests.
        if(executives.size() == 0) {
            String errorMsg = null;
            if (NetworkUtils.isNetworkAvailable(this)) {
                JSONArray jsonArray = new JSONArray();
                JSONObject json = new JSONObject();
                try {
                    // The caller's id goes in as UCODE inside a one-element array under LoginExec.
                    json.put("UCODE", initialExecutiveId);
                    jsonArray.put(json);
                    Map<String, String> params = new HashMap<>();
                    params.put("LoginExec", jsonArray.toString());
                    requestExecutives(new JSONObject(params.toString()));
                    // Returning here skips the message; failures after queuing are shown by the
                    // callbacks instead.
                    return;
                } catch (Exception e) {
                    errorMsg = e.getMessage();
                }
            } else {
                errorMsg = getString(R.string.internet_fail);
            }
            showMessage(errorMsg);
        }
    }

    private void requestExecutives(JSONObject jsonObject) {
        AppUtils.showLoadingDialog(this);
        DebugLog.logInfo("get executives list request url ", dataStore.salesExecutiveUrl);
        DebugLog.logInfo("get executives list request ", jsonObject.toString());
        final JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, dataStore.salesExecutiveUrl,
                jsonObject, response -> {
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("get executives list Response ", response.toString());
                String jsonStatusStr = response.getString("GetSalesExecutiveResult");
                NamedValue statusCodeResponse = CommonUtils.parseStatusResponse(
                        this, jsonStatusStr);
                // The status key must be exactly success, case included; any other key leaves the
                // list untouched and shows nothing.
                if (statusCodeResponse.getKey().equals("success")) {
                    String jsonResStr = (String) statusCodeResponse.getValue();
                    if (!TextUtils.isEmpty(jsonResStr)) {
                        NamedCode[] executiveDetailsStr = new Gson()
                                .fromJson(jsonResStr, NamedCode[].class);
                        // Appends every decoded entry, then sorts by name ignoring case so the
                        // dialog lists names alphabetically.
                        Collections.addAll(executives, executiveDetailsStr);
                        Collections.sort(executives, new NameIgnoreCaseComparator());
                    }
                }
            } catch (Exception e) {
                DebugLog.logInfo("get executives list Response exception", e.getMessage());
                showMessage(e.getMessage());
            }
        }, error -> {
            String errormsg = ErrorMessages.getErrorMessage(error, this);
            DebugLog.logInfo("get executives list Response error", errormsg);
            AppUtils.dismissLoadingDialog();
            showMessage(errormsg);
        }) {

            /** Passing some request headers */
            @Override
            public Map<String, String> getHeaders() {
                // Supplies a JSON content-type header for this request; the body is the JSONObject
                // passed in.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsObjRequest);
    }

    private void bindViews() {
        executiveNameView = findViewById(R.id.select_executive_name_field);
        Button submitButton =  findViewById(R.id.submit_btn_field);
        submitButton.setOnClickListener(this);
        executiveNameView.setOnClickListener(this);
        executives = new ArrayList<>();
        dataStore = ApiEndpoints.getInstance(this);
        executives = new ArrayList<>();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.submit_btn_field:
                openExecutiveDetails();
                break;
            case R.id.select_executive_name_field:
                onSelectExecutiveClick();
                break;
        }
    }

    private void onSelectExecutiveClick() {
        // The list stays empty until a success response with entries arrives, so an early tap or a
        // failed load shows the no-executives message.
        if(executives != null && executives.size() > 0) {
            showExecutivesDialog();
        } else {
            showMessage(getString(R.string.no_executives_found));
        }
    }

    private void showMessage(String msg) {
        if (!isFinishing()) {
            DialogUtils.showAlert(this, msg);
        }
    }

    private void openExecutiveDetails() {
        // Without a picked executive, the alert shows and nothing opens.
        if(TextUtils.isEmpty(selectedExecutiveId)) {
            DialogUtils.showAlert(this, "Please Select Executive");
            return;
        }
        Intent intent = new Intent(this, SmExecutiveDetailsInfoDisplayView.class);
        // The details screen reads this same ExecutiveID key to build its request URL.
        intent.putExtra("ExecutiveID", selectedExecutiveId);
        startActivity(intent);
    }

    private void showExecutivesDialog() {
        final Dialog dialog = new Dialog(this, R.style.Theme_Custom_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View dialogView = View.inflate(this, R.layout.custom_list_view, null);
        dialog.setContentView(dialogView);
        ListView listView = dialogView.findViewById(R.id.custom_list_view);
        // The adapter wraps the same executives list, so a row position indexes it directly.
        TextListAdapter2 mAdapter = new TextListAdapter2(this, executives);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            NamedCode executive = executives.get(position);
            // The unique code becomes the id passed on; the name only labels the field.
            selectedExecutiveId = executive.getUniqueCode();
            executiveNameView.setText(executive.getName());
            dialog.dismiss();
        });
        dialog.show();
    }
}

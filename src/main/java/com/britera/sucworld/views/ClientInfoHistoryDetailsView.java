/*
 * Fetches one call record by serial number and shows its fields, hiding some rows for update-type
 * calls. onCreate reads the serial number and call type from the intent, builds the request and
 * hands it to sendDetailsRequest. The response fills the history field, and showDetails then
 * renders it. A failure to build the request, no connection, a request error or a response with no
 * record all end in an OK dialog whose onOkClicked callback closes the activity.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.CallRecord;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.NetworkUtils;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClientInfoHistoryDetailsView extends Activity implements LoadListener {
    private ApiEndpoints urlConfig;
    private TextView organizationCodeView, commentsView, eCodeView, contactPersonView, contactNoView,
            clientTypeView,  callsTypeView, followUpDateView, followUpTimeView;
    /**
     * Stays 0 when there are no extras, and Bundle.getInt also returns 0 for a missing SNo key.
     */
    private int serialNo;
    /**
     * Stays null until a response with at least one record arrives; showDetails treats null as an
     * error.
     */
    private CallRecord history = null;
    /**
     * When it equals update, ignoring case, showDetails hides the e-code, contact, client type,
     * call type and follow-up rows.
     */
    private String callType;

    private void closeView() {
        finish();
    }

    private void sendDetailsRequest(JSONObject requestObject) {
        DebugLog.logInfo("Get history details request url", urlConfig.historyUrl);
        DebugLog.logInfo("Get history details request ", requestObject.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, urlConfig.historyUrl, requestObject, response -> {
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("Get history Response ", response.toString());
                String responseString = response.getString("GetHstoryResult");

                if (!TextUtils.isEmpty(responseString)) {
                    // The result text is parsed as a JSON array and only its first element is
                    // decoded into a CallRecord; later elements are ignored.
                    JSONArray historyArray = new JSONArray(responseString);
                    if (historyArray.length() > 0) {
                        JSONObject dataObject = historyArray.getJSONObject(0);
                        history = new Gson().fromJson(dataObject.toString(), CallRecord.class);
                    }
                }
            } catch (Exception e) {
                // Parse failures are only logged; history then stays null, so showDetails below
                // shows the error dialog.
                DebugLog.logInfo("Get Organization Details exception", "" + e.getMessage());
            }

            // Reached after both a successful parse and a parse failure, so showDetails alone
            // decides between rendering and the error dialog.
            showDetails();

        }, error -> {
            // Error
            DebugLog.logInfo("Get Organization Details error", "" + error);
            AppUtils.dismissLoadingDialog();
            showError(getString(R.string.webservice_error_found));

        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Headers
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(request);

    }

    private void initViews() {

        organizationCodeView = findViewById(R.id.organization_code_field);
        commentsView = findViewById(R.id.comments_field);
        eCodeView = findViewById(R.id.e_code_field);
        contactPersonView = findViewById(R.id.contact_person_field);
        contactNoView = findViewById(R.id.contact_no_field);
        clientTypeView = findViewById(R.id.client_type_field);
        callsTypeView = findViewById(R.id.calls_type_field);
        followUpDateView = findViewById(R.id.follow_up_date_field);
        followUpTimeView = findViewById(R.id.follow_up_time_field);
        urlConfig = ApiEndpoints.getInstance(this);
    }

    private void showError(String error) {
        DialogUtils.showOkDialog(this, error, this);
    }

    private void showDetails() {
        if (history != null) {
            // With no call type neither branch runs: the call type, client type, contact person
            // and contact number fields keep their layout text and all rows stay visible.
            if (!TextUtils.isEmpty(callType)) {
                if (callType.equalsIgnoreCase("update")) {
                    findViewById(R.id.e_code_layout_field).setVisibility(View.GONE);
                    findViewById(R.id.contact_person_layout_field).setVisibility(View.GONE);
                    findViewById(R.id.contact_no_layout_field).setVisibility(View.GONE);
                    findViewById(R.id.client_type_layout_field).setVisibility(View.GONE);

                    findViewById(R.id.calls_type_layout_field).setVisibility(View.GONE);
                    findViewById(R.id.follow_up_date_layout_field).setVisibility(View.GONE);
                    findViewById(R.id.follow_up_time_layout_field).setVisibility(View.GONE);
                } else {
                    callsTypeView.setText(history.getCallType());
                    clientTypeView.setText(history.getClientType());
                    contactPersonView.setText(history.getContactPerson());
                    contactNoView.setText(history.getContactNumber());

                }
            }
            // These fields and the follow-up values are set for every call type, even when their
            // rows were hidden above.
            organizationCodeView.setText(history.getOrganizationName());
            commentsView.setText(history.getComments());
            eCodeView.setText(history.getEcode());

            // The raw follow-up date and time from the record are turned into display text by the
            // CommonUtils helpers.
            String followUpDate = CommonUtils.formatJsonDateDmy(history.getFollowupDate());
            String followUpTime = CommonUtils.formatTimestampTime(history.getFollowupTime());
            followUpDateView.setText(followUpDate);
            followUpTimeView.setText(followUpTime);
        } else {
            showError(getString(R.string.webservice_error_found));
        }
    }

    @Override
    public void onOkClicked() {
        closeView();
    }

    @Override
    public void onResult(Object result) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.client_info_history_details_view);
        DebugLog.logInfo("Activity", "ClientInfoHistoryDetailsView");

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            serialNo = extras.getInt("SNo");
            callType = extras.getString("CallType");
        }

        initViews();
        // error holds the message for the single showError call at the end; the successful path
        // returns early and never reaches it.
        String error = null;
        if (NetworkUtils.isNetworkAvailable(this)) {

            JSONObject data = new JSONObject();
            JSONArray dataArray = new JSONArray();

            try {

                // The detail query sends the serial number with mode 2 under the same GetHstory
                // key and URL that the history search uses.
                data.put("SNO", serialNo);
                data.put("Mode", 2);
                dataArray.put(data);
                Map<String, String> map = new HashMap<>();
                map.put("GetHstory", dataArray.toString());
                JSONObject requestObject = new JSONObject(map.toString());
                sendDetailsRequest(requestObject);
                return;
            } catch (Exception e) {
                // The exception message may be null, and that value then goes to showError as the
                // dialog text.
                error = e.getMessage();
            }

        } else {
            error = this.getString(R.string.internet_fail);
        }
        showError(error);
    }
}

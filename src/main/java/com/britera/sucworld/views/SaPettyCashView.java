/*
 * Hub screen for an organization's petty cash. onCreate reads OrganizationCode, initViews wires
 * seven buttons to onClick and creates the staff and approval lists, and a GET then loads the
 * staff list into staffs, sorted with KeyLabelComparator. The recharge button forwards that list,
 * or shows the no-staff message while it is empty. The approvals button posts a request to the
 * petty-cash endpoint, fills approvals from the reply, then opens the approvals screen or a
 * message. The other buttons start screens with the code, using a scene transition on API 21 and
 * later.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.comparators.KeyLabelComparator;
import com.britera.sucworld.models.ExecutiveExpense;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.StaffProfile;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaPettyCashView extends Activity
        implements
        View.OnClickListener {
    private ApiEndpoints urls;
    /**
     * Read from the OrganizationCode extra and passed on under the key each target expects:
     * OrganizationCode, ExecutiveID or ExecutiveCode.
     */
    private String organizationCode;
    /**
     * Filled by fetchFacultyList, which only onCreate calls; openRecharge passes it on as an
     * extra.
     */
    private ArrayList<StaffProfile> staffs;
    /**
     * Cleared and refilled for each approvals request, then handed to the approvals screen.
     */
    private ArrayList<ExecutiveExpense> approvals;

    private void openAccountStatements() {
        Intent intent = new Intent(SaPettyCashView.this,
                SaAccountStatementsDateSelectionView.class);
        intent.putExtra("OrganizationCode", organizationCode);
        // false selects the account statement; openItemWiseStatement opens the same screen with
        // true.
        intent.putExtra("ItemWiseSelected", false);
        // makeSceneTransitionAnimation exists from API 21, so older devices start the activity
        // without options.
        if (Build.VERSION.SDK_INT >= 21) {
            startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(
                    this).toBundle());
        } else {
            startActivity(intent);
        }
    }

    private void requestApprovals() {
        String message;
        if (NetworkUtils.isNetworkAvailable(this)) {
            // Cleared before every request so that repeated taps don't stack entries from earlier
            // replies.
            approvals.clear();
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            try {
                // The body is a one-element array that holds fixed Mode and UserType values and
                // the organization code as UCODE. The array's text is then placed under the PCM
                // key.
                jsonObject.put("Mode", 10);
                jsonObject.put("UserType", 1);
                jsonObject.put("UCODE", organizationCode);
                jsonArray.put(jsonObject);
                Map<String, String> map = new HashMap<>();
                map.put("PCM", jsonArray.toString());
                // Parsing the map's text into a JSONObject can throw, and the catch turns the
                // exception message into a dialog.
                JSONObject json = new JSONObject(map.toString());
                fetchPendingApprovals(json);
                // Returning here skips the dialog below, so only the failure paths reach it.
                return;
            } catch (Exception exception) {
                message = exception.getMessage();
            }
        } else {
            message = getString(R.string.internet_fail);
        }
        showMessage(message);
    }

    private void openPrintingBookings() {
        Intent intent = new Intent(SaPettyCashView.this,
                SaPrintingExpenditureBookingsView.class);
        intent.putExtra("ExecutiveID", organizationCode);
        if (Build.VERSION.SDK_INT >= 21) {
            startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(
                    this).toBundle());
        } else {
            startActivity(intent);
        }
    }

    private void openExpenditureItems() {
        Intent intent = new Intent(SaPettyCashView.this,
                SaExpenditureItemsListView.class);
        intent.putExtra("ExecutiveID", organizationCode);
        if (Build.VERSION.SDK_INT >= 21) {
            startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(
                    this).toBundle());
        } else {
            startActivity(intent);
        }
    }

    // This method will show approval list from the server to the user and the
    // user will know the pending approval list.
    private void fetchPendingApprovals(JSONObject jsonObject) {
        // Both listeners dismiss this loading dialog.
        AppUtils.showLoadingDialog(this);
        DebugLog.logInfo("Get pending approvals List url ", urls.pettyCashUrl);
        DebugLog.logInfo("Get pending approvals List request ",
                jsonObject.toString());
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppUtils.dismissLoadingDialog();
                try {
                    DebugLog.logInfo("Get pending approvals List Response ",
                            response.toString());
                    String responseString = response
                            .optString("PettyCashManagementResult");
                    NamedValue data = CommonUtils.parseStatusResponse(
                            SaPettyCashView.this, responseString);
                    if (data.getKey().equalsIgnoreCase("success")) {
                        responseString = (String) data.getValue();
                        if (!TextUtils.isEmpty(responseString)) {
                            ExecutiveExpense[] expenditures = new Gson()
                                    .fromJson(responseString,
                                            ExecutiveExpense[].class);
                            if (expenditures != null && expenditures.length > 0) {
                                for (ExecutiveExpense expenditure : expenditures) {
                                    approvals.add(expenditure);
                                }
                            }
                        }
                    }
                } catch (Exception exception) {
                    DebugLog.logInfo(
                            "Get pending approvals List Response exception",
                            exception.getMessage());
                }
                // Runs after every success response, parse failures included, so any reply ends in
                // either the approvals screen or the no-expenditures message.
                openApprovals();
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DebugLog.logInfo("Get pending approvals List Response error",
                        "" + error);
                AppUtils.dismissLoadingDialog();
                // Network failures get their text from ErrorMessages, unlike the staff request,
                // which shows nothing on error.
                String message = ErrorMessages.getErrorMessage(error,
                        SaPettyCashView.this);
                showMessage(message);
            }
        };

        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST, urls.pettyCashUrl, jsonObject,
                successListener, errorListener) {
            // The anonymous subclass makes the POST carry the JSON headers from AppUtils.
            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.getJsonHeaders();
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(request);
    }

    /**
     * A failure here is only logged and leaves staffs empty, so openRecharge later shows the
     * no-staff message.
     */
    private void fetchFacultyList() {
        AppUtils.showLoadingDialog(this);
        String url = urls.teachersListUrl + organizationCode;
        DebugLog.logInfo("Faculty list URL ", url);
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppUtils.dismissLoadingDialog();
                try {
                    DebugLog.logInfo("Faculty list response ",
                            response.toString());
                    String responseString = response
                            .getString("GetTeachersListResult");
                    if (!TextUtils.isEmpty(responseString)) {
                        StaffProfile[] staffProfiles = new Gson().fromJson(
                                responseString, StaffProfile[].class);
                        if (staffProfiles != null && staffProfiles.length > 0) {
                            for (StaffProfile staffProfile : staffProfiles) {
                                staffs.add(staffProfile);
                            }
                        }
                        // Sorted after appending, so the recharge screen receives staff in
                        // KeyLabelComparator order.
                        Collections.sort(staffs, new KeyLabelComparator());
                    }
                } catch (Exception exception) {
                    DebugLog.logInfo("Faculty list exception", ""
                            + exception.getMessage());
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DebugLog.logInfo("Faculty list error", "" + error);
                AppUtils.dismissLoadingDialog();
            }
        };

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                url, null, successListener, errorListener);
        SucApplicationController.getInstance().addToRequestQueue(request);
    }

    private void openApprovals() {
        // perform a check if approvals list is empty or not
        // if empty show a message to the user
        if (!approvals.isEmpty()) {
            Intent intent = new Intent(SaPettyCashView.this,
                    SaPettyCashExpenditureApprovalsView.class);
            // The list travels as a serializable extra, which the approvals screen reads back
            // under ApprovalsList.
            intent.putExtra("ApprovalsList", approvals);
            intent.putExtra("ExecutiveCode", organizationCode);
            if (Build.VERSION.SDK_INT >= 21) {
                startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(
                        this).toBundle());
            } else {
                startActivity(intent);
            }
        } else {
            showMessage("No Expenditures for Approval");
        }
    }

    private void openItemWiseStatement() {
        Intent intent = new Intent(SaPettyCashView.this,
                SaAccountStatementsDateSelectionView.class);
        intent.putExtra("OrganizationCode", organizationCode);
        intent.putExtra("ItemWiseSelected", true);
        if (Build.VERSION.SDK_INT >= 21) {
            startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(
                    this).toBundle());
        } else {
            startActivity(intent);
        }
    }

    private void initViews() {
        findViewById(R.id.money_recharge_btn_field).setOnClickListener(this);
        findViewById(R.id.expenditure_approvals_btn_field)
                .setOnClickListener(this);
        findViewById(R.id.accounts_statement_btn_field).setOnClickListener(
                this);
        findViewById(R.id.expenditure_bookings_btn_field).setOnClickListener(
                this);
        findViewById(R.id.expenditure_items_btn_field).setOnClickListener(this);
        findViewById(R.id.video_icon_btn_field).setOnClickListener(this);
        findViewById(R.id.item_wise_statement_btn_field).setOnClickListener(
                this);
        urls = ApiEndpoints.getInstance(this);
        staffs = new ArrayList<StaffProfile>();
        approvals = new ArrayList<ExecutiveExpense>();
    }

    private void openRecharge() {
        // Empty both before the staff reply arrives and after a failed or empty fetch.
        if (!staffs.isEmpty()) {
            Intent intent = new Intent(SaPettyCashView.this,
                    SaRechargePettyCashView.class);
            intent.putExtra("StaffsList", staffs);
            intent.putExtra("ExecutiveID", organizationCode);
            if (Build.VERSION.SDK_INT >= 21) {
                startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(
                        this).toBundle());
            } else {
                startActivity(intent);
            }
        } else {
            showMessage(getString(R.string.no_staff_available));
        }
    }

    private void showMessage(String message) {
        // No dialog is shown once the activity is finishing, since its window may already be going
        // away.
        if (!isFinishing()) {
            DialogUtils.showAlert(this, message);
        }
    }

    public void openVideoPlayer() {
        Intent intent = new Intent(SaPettyCashView.this,
                VideoPlayingView.class);
        intent.putExtra("VideoMode", 37);
        if (Build.VERSION.SDK_INT >= 21) {
            startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(
                    this).toBundle());
        } else {
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View view) {
        // Ids not listed here are ignored.
        switch (view.getId()) {
            case R.id.money_recharge_btn_field:
                openRecharge();
                break;
            case R.id.expenditure_bookings_btn_field:
                openPrintingBookings();
                break;
            case R.id.expenditure_items_btn_field:
                openExpenditureItems();
                break;
            case R.id.accounts_statement_btn_field:
                openAccountStatements();
                break;
            case R.id.expenditure_approvals_btn_field:
                requestApprovals();
                break;
            case R.id.video_icon_btn_field:
                openVideoPlayer();
                break;
            case R.id.item_wise_statement_btn_field:
                openItemWiseStatement();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.admin_petty_cash_view);
        DebugLog.logInfo("Activity", "SaPettyCashView");
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            organizationCode = extras.getString("OrganizationCode");
        }
        // Must run before the fetch, which needs urls and staffs to be set.
        initViews();
        if (NetworkUtils.isNetworkAvailable(SaPettyCashView.this)) {
            fetchFacultyList();
        } else {
            showMessage(getString(R.string.internet_fail));
        }
    }
}

/*
 * Lists the steps of phase one and lets the user mark one as completed on the server. onCreate
 * takes the pending steps and organization code from the intent, then asks the phases endpoint for
 * the already completed steps; refreshList copies their statuses onto the pending steps and
 * installs the adapter. The adapter is given this activity as its LoadListener: a ProcessStep
 * passed to onResult opens a confirmation, and OK posts that step as completed. A success_message
 * string in onResult marks the selected step locally, and onOkClicked closes the screen.
 */
package com.britera.sucworld.views;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.ProcessStep;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.SaDCCertificateProgrammePendingAdapter;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the steps of phase one of the Digital Campus Certificate Programme.
 */

public class SaDCCertificateProgrammePhaseOneView extends AppCompatActivity implements LoadListener {

    /**
     * Filled by ButterKnife.bind in onCreate; initViews configures it, so binding must come first.
     */
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    /**
     * Starts as an empty list in initViews and is then replaced by the PendingList extra; it is
     * the list the adapter shows and the one statuses are written into.
     */
    private List<ProcessStep> pendingItems;
    private String organizationCode;
    private ApiEndpoints config;
    private SaDCCertificateProgrammePendingAdapter pendingAdapter;
    /**
     * The step most recently passed to onResult; submitStep and the success branch of onResult
     * both read it, so it must be set before either runs.
     */
    private ProcessStep selectedTask;
    /**
     * Appended to by the completed-list response and read only by refreshList.
     */
    private List<ProcessStep> completedItems;

    // mark the selected step as completed on the server
    private void submitStep() {
        // Builds a one-object array body with Mode 1, PhaseID 1, the selected step's number and
        // Status 1; the organization code fills OCODE, CreatedBy and ModifiedBy.
        String error;
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                JSONArray jsonArray = new JSONArray();
                JSONObject requestData = new JSONObject();
                requestData.put("Mode", 1);
                requestData.put("PhaseID", 1);
                requestData.put("OCODE", this.organizationCode);
                requestData.put("StepNo", selectedTask.getStepNo());
                requestData.put("Status", 1);
                requestData.put("Comments", "yes");
                requestData.put("CreatedBy", this.organizationCode);
                requestData.put("ModifiedBy", this.organizationCode);
                jsonArray.put(requestData);
                Map params = new HashMap();
                params.put("DigitalCampusPhases", jsonArray.toString());
                JSONObject jsonObject = new JSONObject(params.toString());
                requestSubmitStep(jsonObject);
                // The early return means the alert below shows only when building the body threw
                // or there is no network.
                return;
            } catch (Exception exception) {
                error = exception.getMessage();
            }
        } else {
            error = getString(R.string.internet_fail);
        }
        showErrorMessage(error);
    }

    private void requestSubmitStep(JSONObject requestData) {
        DebugLog.logInfo("digital campus phases submitted pending task URL ", config.digitalCampusPhasesUrl);
        DebugLog.logInfo("digital campus phases submitted pending task request ", requestData.toString());
        AppUtils.showLoadingDialog(this);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                config.digitalCampusPhasesUrl,
                requestData, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppUtils.dismissLoadingDialog();
                try {
                    DebugLog.logInfo("digital campus phases submitted pending task" + "Response ", response.toString());
                    String serverResponse = response.getString("DigitalCampusPhasesResult");
                    NamedValue statusPair = CommonUtils.parseStatusResponse(SaDCCertificateProgrammePhaseOneView.this, serverResponse);
                    // Only a success status shows the success dialog; any other status gives the
                    // try-later alert, and the local step is not changed here.
                    if (statusPair.getKey().equalsIgnoreCase("success")) {
                        showSuccessMessage("Step Completed Successfully");
                    } else showErrorMessage(getString(R.string.please_try_after_some_time));
                } catch (Exception exception) {
                    DebugLog.logInfo("digital campus phases pending list exception", "" + exception.getMessage());
                    showErrorMessage(exception.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DebugLog.logInfo("digital campus phases pending list  error", "" + error);
                AppUtils.dismissLoadingDialog();
                // ErrorMessages turns the Volley error into the text shown, instead of a fixed
                // string.
                String errorMessage = ErrorMessages.getErrorMessage(error, SaDCCertificateProgrammePhaseOneView.this);
                showErrorMessage(errorMessage);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsonObjectRequest);
    }


    // get completed phase list from server
    private void requestCompletedList(JSONObject requestData) {
        DebugLog.logInfo("digital campus phases completed list URL ", config.digitalCampusPhasesUrl);
        DebugLog.logInfo("digital campus phases completed list request ", requestData.toString());
        AppUtils.showLoadingDialog(this);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                config.digitalCampusPhasesUrl,
                requestData, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppUtils.dismissLoadingDialog();
                try {
                    DebugLog.logInfo("digital campus phases completed list " + "Response ", response.toString());
                    String serverResponse = response.getString("DigitalCampusPhasesResult");
                    NamedValue statusPair = CommonUtils.parseStatusResponse(SaDCCertificateProgrammePhaseOneView.this, serverResponse);
                    if (statusPair.getKey().equalsIgnoreCase("success")) {
                        String data = (String) statusPair.getValue();
                        // Completed steps keep the status the server gave, unlike the pending
                        // steps, which arrive with status 0.
                        ProcessStep[] items = new Gson().fromJson(data, ProcessStep[].class);
                        if (items != null && items.length > 0) {
                            for (ProcessStep step : items) {
                                completedItems.add(step);
                            }
                        }
                    }
                    // refreshList runs after any status, so a non-success reply still shows the
                    // pending steps with the statuses they arrived with.
                    refreshList();
                } catch (Exception exception) {
                    DebugLog.logInfo("digital campus phases pending list exception", "" + exception.getMessage());
                    showErrorMessage(exception.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Because refreshList is not called on failure, no adapter is set and the list
                // shows nothing.
                DebugLog.logInfo("digital campus phases pending list" + " " +
                        "" + " error", "" + error);
                AppUtils.dismissLoadingDialog();
                String errorMessage = ErrorMessages.getErrorMessage(error, SaDCCertificateProgrammePhaseOneView.this);
                showErrorMessage(errorMessage);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsonObjectRequest);

    }

    // set up data and views
    private void initViews() {
        // The empty pendingItems made here is what remains when the intent has no extras.
        this.pendingItems = new ArrayList<>();
        this.config = ApiEndpoints.getInstance(this);
        this.completedItems = new ArrayList<>();
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Orientation 1 is DividerItemDecoration.VERTICAL, so the custom divider drawable is drawn
        // between rows.
        final DividerItemDecoration decoration = new
                DividerItemDecoration(mRecyclerView.getContext(), 1);
        decoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.recycler_decoration_divider));
        mRecyclerView.addItemDecoration(decoration);
        // Not fixed size, so the view remeasures itself when the adapter's contents change.
        mRecyclerView.setHasFixedSize(false);

    }

    // apply the completed statuses to the pending list and show it
    private void refreshList() {
        // For each completed step, the first pending step with an equal step number takes the
        // completed status; pending steps with no match keep theirs. Example: pending steps 1, 2,
        // 3 at status 0 and a completed step 2 at status 1 leave the list at 0, 1, 0.
        for (ProcessStep item : completedItems) {
            for (int i = 0; i < pendingItems.size(); i++) {
                ProcessStep step = pendingItems.get(i);
                if (step.getStepNo().equals(item.getStepNo())) {
                    step.setStatus(item.getStatus());
                    pendingItems.set(i, step);
                    break;
                }
            }
        }
        // A new adapter is built over pendingItems on each call and given this activity through
        // setListener, so the adapter can report back through the LoadListener methods.
        this.pendingAdapter = new SaDCCertificateProgrammePendingAdapter(pendingItems);
        this.pendingAdapter.setListener(this);
        mRecyclerView.setAdapter(pendingAdapter);
    }

    // show error dialog
    private void showErrorDialog(String message) {
        // Dialogs are skipped once the activity is finishing, since its window may already be
        // going away; the same guard sits on the two message helpers below.
        if (!isFinishing()) {
            DialogUtils.showOkDialog(this, message, this);
        }
    }

    private void showConfirmDialog() {
        // ask for confirmation before completing the step
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(getString(R.string.dialog_message));
        alertDialog.setMessage(getString(R.string.step_complete_alert));
        alertDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // OK dismisses the dialog and then starts submitStep for selectedTask; Cancel only
        // dismisses, leaving the step unchanged.
        alertDialog.setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                submitStep();
            }
        });
        alertDialog.show();
    }

    private void showErrorMessage(String message) {
        if (!isFinishing()) {
            DialogUtils.showAlert(this, message);
        }
    }

    private void showSuccessMessage(String message) {
        if (!isFinishing()) {
            // Unlike showErrorMessage, this passes the activity as a callback argument too, as
            // showErrorDialog does.
            DialogUtils.showSuccessDialog(this, message, this);
        }
    }

    @Override
    public void onOkClicked() {
        // Finishing returns to the previous screen; nothing is passed back to it.
        finish();
    }

    @Override
    public void onResult(Object result) {
        // Null and empty strings are ignored, and so is any other string than success_message,
        // compared without case.
        if (result == null) return;
        if (result instanceof ProcessStep) {
            selectedTask = (ProcessStep) result;
            // show confirmation dialog
            showConfirmDialog();
        } else if (result instanceof String && !TextUtils.isEmpty((String) result)) {
            String message = (String) result;
            if (message.equalsIgnoreCase("success_message")) {
                // Marks the selected step's pending entry as status 1 and redraws the list,
                // matching by step number with equals; it relies on selectedTask having been set
                // by an earlier ProcessStep result and on refreshList having created the adapter.
                for (int i = 0; i < pendingItems.size(); i++) {
                    ProcessStep step = pendingItems.get(i);
                    if (selectedTask.getStepNo().equals(step.getStepNo())) {
                        step.setStatus(1);
                        pendingItems.set(i, step);
                        pendingAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_certificate_programme_phase_one_view);
        DebugLog.logInfo("Activity", "SaDCCertificateProgrammePhaseOneView");
        // Binding precedes initViews, which configures the bound recycler view.
        ButterKnife.bind(this);
        initViews();

        Bundle data = getIntent().getExtras();
        if (data != null) {
            // Replaces the empty list from initViews with the steps sent by the programme screen,
            // whose statuses were all set to 0.
            pendingItems = (List<ProcessStep>) data.getSerializable("PendingList");
            organizationCode = data.getString("OrganizationCode");
        }

        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                JSONArray jsonArray = new JSONArray();
                JSONObject requestData = new JSONObject();
                // Asks for phase one's completed steps for this organization with Mode 4; the
                // response fills completedItems and then builds the list.
                requestData.put("Mode", 4);
                requestData.put("PhaseID", 1);
                requestData.put("OCODE", this.organizationCode);
                jsonArray.put(requestData);
                Map params = new HashMap();
                params.put("DigitalCampusPhases", jsonArray.toString());
                JSONObject jsonObject = new JSONObject(params.toString());
                requestCompletedList(jsonObject);
            } catch (Exception e) {
                // If building the body fails, only the stack trace is printed and no list is ever
                // shown.
                e.printStackTrace();
            }
        } else {
            // Without a network the pending steps are never shown; only the error dialog appears.
            showErrorDialog(getString(R.string.internet_fail));
        }
    }
}

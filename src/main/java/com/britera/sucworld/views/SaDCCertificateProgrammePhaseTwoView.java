/*
 * Shows the phase-two steps passed in the launching intent as a list, merges in completion
 * statuses fetched from the server, and lets the user mark a step complete. onCreate binds views,
 * reads PendingList and OrganizationCode, then posts a Mode 4 request; both its response and its
 * error path end in mergeCompletedTasks, which builds the adapter. A ProcessStep delivered to
 * onResult (the adapter's listener is this activity) is stored in selectedItem and confirmed, and
 * confirming posts a Mode 1 request. A later 'success_message' String in onResult sets that step's
 * status to 1 in the shown list.
 */
package com.britera.sucworld.views;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DividerItemDecoration;
import android.text.TextUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.ProcessStep;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.SaDCCertificateProgrammePendingAdapter;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Displays the Phase Two screen where the SA can complete pending steps and view completed ones.
 */
public class SaDCCertificateProgrammePhaseTwoView extends AppCompatActivity implements LoadListener {
    /**
     * Filled by the generated ViewBinder during ButterKnife.bind, so it is null until onCreate has
     * called bind; initViews depends on that order.
     */
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    /**
     * Steps shown in the list; replaced in onCreate by the intent's PendingList, and their
     * statuses are changed in place by mergeCompletedTasks and onResult.
     */
    private List<ProcessStep> pendingItems;
    private SaDCCertificateProgrammePendingAdapter pendingAdapter;
    private ApiEndpoints appConfig;
    private String organizationCode;
    /**
     * Steps returned by the Mode 4 request; only read to copy statuses onto pendingItems.
     */
    private List<ProcessStep> completedItems;
    /**
     * Step the user last chose; read by submitStepComplete and by the success branch of onResult,
     * so both assume a step was chosen first.
     */
    private ProcessStep selectedItem;

    /**
     * Skipped once the activity is finishing, so no dialog is opened for a screen that is going
     * away; the dialog gets this activity as listener.
     */
    private void showSuccessDialog() {
        if (!isFinishing()) {
            DialogUtils.showSuccessDialog(this, "Step Completed Successfully", this);
        }
    }

    /**
     * Builds the Mode 1 request for selectedItem: one JSON object with PhaseID 2, the organization
     * code as OCODE, CreatedBy and ModifiedBy, Status 1 and Comments 'yes', wrapped in an array
     * under the DigitalCampusPhases key. Without a network the user gets an alert and nothing is
     * sent; JSON errors are only printed.
     */
    private void submitStepComplete() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                JSONArray jsonArray = new JSONArray();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("Mode", 1);
                jsonObject.put("PhaseID",2);
                jsonObject.put("OCODE", organizationCode);
                jsonObject.put("StepNo", selectedItem.getStepNo());
                jsonObject.put("Status", 1);
                jsonObject.put("Comments", "yes");
                jsonObject.put("CreatedBy", organizationCode);
                jsonObject.put("ModifiedBy", organizationCode);
                jsonArray.put(jsonObject);

                Map<String, String> params = new HashMap<>();
                // The body is the map's text form parsed back into a JSONObject whose single
                // DigitalCampusPhases key holds the array.
                params.put("DigitalCampusPhases", jsonArray.toString());
                postPendingTask(new JSONObject(params.toString()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else
            showError(getString(R.string.internet_fail));
    }

    /**
     * Posts the completion request. Both callbacks dismiss the loading dialog before anything
     * else. Only a DigitalCampusPhasesResult whose parsed key is 'success' (any case) shows the
     * success dialog; the list itself is not changed here but in onResult.
     */
    private void postPendingTask(JSONObject pendingJson) {
        DebugLog.logInfo("digital campus phases submitted pending task URL ", appConfig.digitalCampusPhasesUrl);
        DebugLog.logInfo("digital campus phases submitted pending task request ", pendingJson.toString());

        AppUtils.showLoadingDialog(this);
        JsonObjectRequest pendingRequest = new JsonObjectRequest(Request.Method.POST, appConfig.digitalCampusPhasesUrl, pendingJson, (JSONObject response) -> {
            AppUtils.dismissLoadingDialog();

            try {
                DebugLog.logInfo("digital campus phases submitted pending taskResponse ", response.toString());
                NamedValue tempResult = CommonUtils.parseStatusResponse(SaDCCertificateProgrammePhaseTwoView.this, response.getString("DigitalCampusPhasesResult"));
                String result = tempResult.getKey();

                if (result.equalsIgnoreCase("success")) {
                    showSuccessDialog();
                } else
                    showError(getString(R.string.please_try_after_some_time));
            } catch (Exception e) {
                DebugLog.logInfo("digital campus phases pending list exception", e.getMessage() + "");
                showError(e.getMessage());
            }
        }, error -> {

            DebugLog.logInfo("digital campus phases pending list  error", error + "");
            AppUtils.dismissLoadingDialog();
            String errorMessage = ErrorMessages.getErrorMessage(error, SaDCCertificateProgrammePhaseTwoView.this);

            showError(errorMessage);
        }) {
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() {
                // Returns only a JSON Content-Type header for this request.
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        // Queued on the app-wide Volley queue, so the callbacks run later on the main thread.
        SucApplicationController.getInstance().addToRequestQueue(pendingRequest);
    }

    /**
     * Posts the Mode 4 request for steps already completed. On a 'success' key the result's value
     * is parsed by Gson as a JSON array of ProcessStep and appended to completedItems; a null or
     * empty array leaves it unchanged. completedItems is appended to, never cleared, and this is
     * only called from onCreate.
     */
    private void fetchCompletedTasks(JSONObject completedJson) {
        DebugLog.logInfo("digital campus phases completed list URL ", appConfig.digitalCampusPhasesUrl);
        DebugLog.logInfo("digital campus phases completed list request ", completedJson.toString());

        AppUtils.showLoadingDialog(this);
        JsonObjectRequest completedRequest = new JsonObjectRequest(Request.Method.POST, appConfig.digitalCampusPhasesUrl, completedJson, (JSONObject response) -> {
            AppUtils.dismissLoadingDialog();

            try {
                DebugLog.logInfo("digital campus phases completed list Response ", response.toString());
                NamedValue tempResult = CommonUtils.parseStatusResponse(SaDCCertificateProgrammePhaseTwoView.this, response.getString("DigitalCampusPhasesResult"));
                String result = tempResult.getKey();

                if (result.equalsIgnoreCase("success")) {
                    // The value is cast to String, so a non-string value throws and ends up in the
                    // catch below, after which the merge still runs.
                    String jsonData = (String) tempResult.getValue();
                    Gson parser = new Gson();
                    ProcessStep[] tempItems = parser.fromJson(jsonData, ProcessStep[].class);

                    if (tempItems != null && tempItems.length > 0)
                        completedItems.addAll(Arrays.asList(tempItems));
                }
            } catch (Exception e) {
                DebugLog.logInfo("digital campus phases pending list exception", e.getMessage() + "");
                showError(e.getMessage());
            }
            // Runs on a non-success result or a parse error too, so the pending list is still
            // shown, just without completed statuses.
            mergeCompletedTasks();
        }, error -> {
            DebugLog.logInfo("digital campus phases pending list  error", error + "");
            AppUtils.dismissLoadingDialog();
            String errorMessage = ErrorMessages.getErrorMessage(error, SaDCCertificateProgrammePhaseTwoView.this);

            showError(errorMessage);
            // Also merges on a network error so the pending list is still shown, just without
            // fetched statuses.
            mergeCompletedTasks();
        }) {
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(completedRequest);
    }

    /**
     * Must run after ButterKnife.bind, since it configures mRecyclerView. Sets up empty lists, the
     * endpoint config, a linear layout, default item animations and a divider drawn from
     * recycler_decoration_divider; requireNonNull throws if that drawable cannot be loaded.
     */
    private void initViews() {
        pendingItems = new ArrayList<>();
        appConfig = ApiEndpoints.getInstance(this);
        completedItems = new ArrayList<>();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        //divider line
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mRecyclerView.getContext(), 1);
        dividerItemDecoration.setDrawable(Objects.requireNonNull(ContextCompat.getDrawable(this, R.drawable.recycler_decoration_divider)));
        mRecyclerView.addItemDecoration(dividerItemDecoration);
        mRecyclerView.setHasFixedSize(false);
    }

    /**
     * For each completed step, the first pending step with an equal step number takes its status;
     * completed steps with no match are ignored. Example: pending steps 1, 2 and 3 with completed
     * [step 2, status 1] leave steps 1 and 3 as they were and give step 2 status 1. A new adapter
     * is then built over pendingItems with this activity as listener, so list events reach
     * onResult.
     */
    private void mergeCompletedTasks() {
        for (ProcessStep completedTask : completedItems) {
            for (int i = 0; i < pendingItems.size(); i++) {
                ProcessStep pendingTask = pendingItems.get(i);
                // Compared with equals on the pending step's number, so that value must not be
                // null.
                if (pendingTask.getStepNo().equals(completedTask.getStepNo())) {
                    pendingTask.setStatus(completedTask.getStatus());
                    // Writes back the same object, so the list order and size stay unchanged.
                    pendingItems.set(i, pendingTask);
                    break;
                }
            }
        }

        pendingAdapter = new SaDCCertificateProgrammePendingAdapter(pendingItems);
        pendingAdapter.setListener(SaDCCertificateProgrammePhaseTwoView.this);
        mRecyclerView.setAdapter(pendingAdapter);
    }

    /**
     * OK dialog with this activity as listener, whose onOkClicked finishes the screen.
     */
    private void showMessage(String message) {
        if (!isFinishing())
            DialogUtils.showOkDialog(this, message, this);
    }

    /**
     * Asks before the step in selectedItem is submitted; Cancel only dismisses, OK dismisses and
     * then calls submitStepComplete.
     */
    private void showConfirmDialog() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_message));
        builder.setMessage(getString(R.string.step_complete_alert));
        builder.setNegativeButton(getString(R.string.cancel), (DialogInterface dialog, int which) -> dialog.dismiss());
        builder.setPositiveButton(getString(R.string.dialog_ok), (DialogInterface dialog, int which) -> {
            dialog.dismiss();
            submitStepComplete();
        });
        builder.show();
    }

    private void showError(String message) {
        if (!isFinishing())
            DialogUtils.showAlert(SaDCCertificateProgrammePhaseTwoView.this, message);
    }

    /**
     * Reached through LoadListener; the OK and success dialogs are given this activity as
     * listener.
     */
    @Override
    public void onOkClicked() {
        finish();
    }

    /**
     * Two kinds of result are handled: a ProcessStep is remembered as selectedItem and confirmed,
     * and a String equal to 'success_message' (any case) marks that remembered step complete
     * locally. Null and other types are ignored.
     */
    @Override
    public void onResult(Object object) {
        if (object == null)
            return;

        if (object instanceof ProcessStep) {
            selectedItem = (ProcessStep) object;
            showConfirmDialog();

        } else if (object instanceof String) {
            String keyValue = (String) object;

            if (!TextUtils.isEmpty(keyValue) && (keyValue.equalsIgnoreCase("success_message"))) {
                // Status 1 is the value sent as Status in the Mode 1 request, so the row shows as
                // complete without refetching. Only the first matching step changes, then the
                // whole adapter is refreshed.
                for (int i = 0; i < pendingItems.size(); i++) {
                    ProcessStep pendingTask = pendingItems.get(i);
                    if (selectedItem.getStepNo().equals(pendingTask.getStepNo())) {
                        pendingTask.setStatus(1);
                        pendingItems.set(i, pendingTask);
                        pendingAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Order matters: bind, then initViews, then the extras, because initViews resets pendingItems
     * to an empty list that the extras replace. Without extras the list stays empty and
     * organizationCode stays null. On success the request is queued and the method returns; a
     * missing network or a JSON error falls through to showMessage and the list is never built.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_certificate_programme_phase_two_view);
        DebugLog.logInfo("Activity", "SaDCCertificateProgrammePhaseTwoView");
        ButterKnife.bind(this);
        //initialize views
        initViews();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Unchecked cast of the serialized list; it is null if the key is missing.
            pendingItems = (List<ProcessStep>) extras.getSerializable("PendingList");
            organizationCode = extras.getString("OrganizationCode");
        }

        String errorMessage = null;
        if (NetworkUtils.isNetworkAvailable(SaDCCertificateProgrammePhaseTwoView.this)) {
            try {
                JSONArray jsonArray = new JSONArray();
                JSONObject jsonObject = new JSONObject();
                // Mode 4 with PhaseID 2 and OCODE asks for the completed steps; the response is
                // handled in fetchCompletedTasks.
                jsonObject.put("Mode", 4);
                jsonObject.put("PhaseID",2);
                jsonObject.put("OCODE", organizationCode);
                jsonArray.put(jsonObject);

                Map<String, String> params = new HashMap<>();
                params.put("DigitalCampusPhases", jsonArray.toString());
                fetchCompletedTasks(new JSONObject(params.toString()));
                return;
            } catch (Exception e) {
                errorMessage = e.getMessage();
            }
        } else
            errorMessage = getString(R.string.internet_fail);

        showMessage(errorMessage);
    }
}

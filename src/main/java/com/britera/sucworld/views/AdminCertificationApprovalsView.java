/*
 * Lists staff certifications awaiting approval and approves one when it is tapped. onCreate sets
 * up the list view and posts a Mode 9 request, then fetchPendingList decodes the result into
 * StaffProfile items that populateList shows. A tap records the row's position and SNO and asks
 * for confirmation; approveSelected then sends the SNO through postApproval. A success_message
 * result arriving in onResult removes that row. showErrorMessage passes this activity as the
 * LoadListener, and its onOkClicked finishes the screen, while showInfoMessage only shows an
 * alert.
 */
package com.britera.sucworld.views;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.StaffProfile;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.CustomRecyclerAdapter;
import com.britera.sucworld.views.customui.RecyclerItemClickListener;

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

public class AdminCertificationApprovalsView extends AppCompatActivity implements LoadListener {

    @BindView(R.id.custom_recycler_view)
    RecyclerView mRecyclerView;
    /**
     * Gets entries only from fetchPendingList, which adds StaffProfile objects. Both the adapter
     * and the tap handler index into it.
     */
    private List<Object> items;
    private CustomRecyclerAdapter adapter;
    /**
     * SNO of the last tapped row, which approveSelected sends.
     */
    private int selectedSno;
    /**
     * Index of the last tapped row. onResult removes the item at this index.
     */
    private int selectedPosition;
    private ApiEndpoints sessionStore;


    /**
     * Approval starts only from this dialog's positive button. Cancel just dismisses it, and the
     * next tap overwrites selectedSno.
     */
    private void showApproveConfirmation() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_message));
        builder.setMessage("Are you sure wants to Approve the Certification?");
        builder.setPositiveButton(getString(R.string.dialog_ok), (di, i) -> {
            di.dismiss();
            approveSelected();
        });

        builder.setNegativeButton(getString(R.string.dialog_cancel), (di, i) -> di.dismiss());

        // Skipped once the activity is finishing, because a dialog can't be shown on a window that
        // is going away.
        if (!isFinishing()) {
            builder.show();
        }
    }

    private void approveSelected() {
        String message;

        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                JSONArray jsonArray = new JSONArray();
                JSONObject jsonObject = new JSONObject();

                // The body has the key TeacherCertificationProgram, holding a one-element array
                // with Mode and the tapped row's SNO.
                jsonObject.put("Mode", 10);
                jsonObject.put("SNO", selectedSno);
                jsonArray.put(jsonObject);

                Map<String, String> params = new HashMap<>();
                params.put("TeacherCertificationProgram", jsonArray.toString());

                // the map's "{key=value}" text is parsed leniently as a JSON object
                postApproval(new JSONObject(params.toString()));

                // Returns after queuing the request. Only an exception while building the body, or
                // a missing network, falls through to the alert.
                return;
            } catch (Exception e) {
                message = e.getMessage();
            }
        } else {
            message = getString(R.string.internet_fail);
        }

        showInfoMessage(message);
    }

    private void postApproval(JSONObject jsonBody) {
        DebugLog.logInfo("staff certification completion URL ", sessionStore.teacherCertificationUrl);
        DebugLog.logInfo("staff certification completion  request ", jsonBody.toString());

        // The loading dialog is dismissed first thing in both callbacks.
        AppUtils.showLoadingDialog(this);

        JsonObjectRequest jsonRequest =
                new JsonObjectRequest(Request.Method.POST, sessionStore.teacherCertificationUrl, jsonBody, response -> {
                    AppUtils.dismissLoadingDialog();

                    try {
                        DebugLog.logInfo("staff certification completion  Response ", response.toString());

                        // optString gives an empty string for a missing key, and
                        // parseStatusResponse decides what that means.
                        String result = response.optString("TeacherCertificationProgramResult");

                        // parseStatusResponse splits the result into a status key and a value; an
                        // approval needs only the key.
                        NamedValue statusRes = CommonUtils.parseStatusResponse(this, result);
                        String status = statusRes.getKey();
                        // Only success goes on to showApprovedMessage. Any other status shows a
                        // retry alert and keeps the row.
                        if (status.equalsIgnoreCase("success")) {
                            showApprovedMessage();
                        } else {
                            showInfoMessage(getString(R.string.please_try_after_some_time));
                        }

                    } catch (Exception e) {
                        DebugLog.logDebug("staff certification completion Response Exception", e.getMessage());

                        showInfoMessage(e.getMessage());
                    }
                }, error -> {
                    String errorMsg = ErrorMessages.getErrorMessage(error, this);
                    DebugLog.logDebug("submit staff certification completion  Response error", errorMsg);

                    AppUtils.dismissLoadingDialog();
                    // Approval failures use the info alert, so the list stays up for another try.
                    showInfoMessage(errorMsg);
                }) {
                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json; charset=utf-8");
                        return headers;
                    }
                };

        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
    }

    private void fetchPendingList(JSONObject jsonBody) {
        DebugLog.logInfo("get certification approvals pending list URL ", sessionStore.teacherCertificationUrl);
        DebugLog.logInfo("get certification approvals pending list request ", jsonBody.toString());

        AppUtils.showLoadingDialog(this);

        JsonObjectRequest jsonRequest =
                new JsonObjectRequest(Request.Method.POST, sessionStore.teacherCertificationUrl, jsonBody, response -> {
                    AppUtils.dismissLoadingDialog();

                    try {
                        DebugLog.logInfo("get certification approvals pending list Response ", response.toString());

                        // Same result key as the approval call; the two requests differ only in
                        // their bodies.
                        String result = response.optString("TeacherCertificationProgramResult");
                        NamedValue statusRes = CommonUtils.parseStatusResponse(this, result);
                        String status = statusRes.getKey();
                        // A non-success status adds nothing to items, so populateList then reports
                        // that no information is available.
                        if (status.equalsIgnoreCase("success")) {
                            // The value is cast to String, so a value of any other type throws and
                            // lands in the catch.
                            String value = (String) statusRes.getValue();
                            if (!TextUtils.isEmpty(value)) {
                                Gson parser = new Gson();
                                StaffProfile[] staffProfiles = parser.fromJson(value, StaffProfile[].class);

                                if (staffProfiles != null && staffProfiles.length > 0) {
                                    // Appends to items, which starts empty when setupRecyclerView
                                    // creates it.
                                    items.addAll(Arrays.asList(staffProfiles));
                                }
                            }
                        }

                        // Reached for every response that parses without an exception, so an empty
                        // result still ends in a message.
                        populateList();

                    } catch (Exception e) {
                        DebugLog.logDebug("get certification approvals pending list Response Exception", e.getMessage());
                        // Load failures go to showErrorMessage, whose dialog takes this activity
                        // as its LoadListener. Approval failures use the plain alert instead.
                        showErrorMessage(e.getMessage());
                    }
                }, error -> {
                    String errorMsg = ErrorMessages.getErrorMessage(error, this);
                    DebugLog.logDebug("get certification approvals pending list Response error", errorMsg);

                    AppUtils.dismissLoadingDialog();
                    showErrorMessage(errorMsg);
                }) {
                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json; charset=utf-8");
                        return headers;
                    }
                };

        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
    }

    private void setupRecyclerView() {
        // Both must exist before any request, because fetchPendingList reads sessionStore's URL
        // and appends to items.
        sessionStore = ApiEndpoints.getInstance(this);
        items = new ArrayList<>();

        DividerItemDecoration itemDecoration;
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // The view's size may change with the number of rows, which drops as approvals remove
        // them.
        mRecyclerView.setHasFixedSize(false);
        // Vertical, matching the LinearLayoutManager's default direction.
        itemDecoration = new DividerItemDecoration(mRecyclerView.getContext(), DividerItemDecoration.VERTICAL);
        // requireNonNull fails at setup if the divider drawable can't be loaded, rather than
        // passing null on to setDrawable.
        itemDecoration.setDrawable(Objects.requireNonNull(ContextCompat.getDrawable(this, R.drawable.recycler_decoration_divider)));
        mRecyclerView.addItemDecoration(itemDecoration);

        // RecyclerItemClickListener turns touches into item taps; only a plain tap is handled
        // here.
        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, mRecyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                selectedPosition = position;

                Object object = items.get(position);
                // Every entry comes from fetchPendingList as a StaffProfile, so this check passes
                // for each row shown.
                if (object instanceof StaffProfile) {
                    StaffProfile selected = (StaffProfile) object;
                    selectedSno = selected.getSno();
                }

                showApproveConfirmation();
            }

            @Override
            public void onItemLongClick(View view, int position) {
                // not implemented
            }
        }));
    }

    private void populateList() {
        if (!items.isEmpty()) {
            // A new adapter is built on each call and kept in the field so that onResult can
            // refresh it.
            adapter = new CustomRecyclerAdapter(this, items);
            mRecyclerView.setAdapter(adapter);

        } else {
            // An empty list goes to the dialog that takes this activity as its LoadListener.
            showErrorMessage(getString(R.string.no_information_available));
        }
    }

    private void showErrorMessage(String message) {
        // Dialogs are skipped once the activity is finishing, as in showApproveConfirmation.
        if (!isFinishing()) {
            DialogUtils.showOkDialog(this, message, this);
        }
    }

    private void showInfoMessage(String message) {
        if (!isFinishing()) {
            DialogUtils.showAlert(this, message);
        }
    }

    private void showApprovedMessage() {
        if (!isFinishing()) {
            // Passes this activity as the LoadListener, so a follow-up result can reach onResult.
            DialogUtils.showSuccessDialog(this, "Staff Certification Approved Successfully", this);
        }
    }

    @Override
    public void onOkClicked() {
        // Ends the screen whenever the LoadListener's OK callback fires, whatever the message was.
        finish();
    }

    @Override
    public void onResult(Object object) {
        if (object == null) {
            return;
        }

        // Only a non-empty String equal to success_message, in any letter case, changes anything.
        if (object instanceof String) {
            String message = (String) object;
            if (!TextUtils.isEmpty(message)) {
                if (message.equalsIgnoreCase("success_message")) {
                    // selectedPosition is the row tapped before the confirmation. For example,
                    // approving the third of five rows leaves four, with the former fourth row now
                    // at index 2.
                    items.remove(selectedPosition);

                    if (items.isEmpty()) {
                        // Removing the last row shows the no-staff dialog with this activity as
                        // its listener.
                        showErrorMessage(getString(R.string.no_staff_available));
                    } else {
                        if (adapter != null) {
                            // adapter is null only if populateList never built one. Otherwise the
                            // adapter is told to redraw after the removal.
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.custom_recycler_view);
        ButterKnife.bind(this);
        DebugLog.logInfo("Activity", "AdminCertificationApprovalsView");

        // Must run first, because it creates items and sessionStore, which the request below and
        // its callbacks use.
        setupRecyclerView();

        String message;
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                JSONArray jsonArray = new JSONArray();
                JSONObject jsonObject = new JSONObject();

                // The body has the key TeacherCertificationProgram, holding a one-element array
                // with only Mode set.
                jsonObject.put("Mode", 9);
                jsonArray.put(jsonObject);

                Map<String, String> params = new HashMap<>();
                params.put("TeacherCertificationProgram", jsonArray.toString());

                // The map text parses leniently, with the bracketed value read as a nested JSON
                // array rather than as a quoted string.
                fetchPendingList(new JSONObject(params.toString()));
                return;
            } catch (Exception e) {
                message = e.getMessage();
            }
        } else {
            message = getString(R.string.internet_fail);
        }

        // Failures before the request use showErrorMessage, so the screen can close with nothing
        // loaded.
        showErrorMessage(message);
    }
}

/*
 * Lists the time-table slots passed in the intent, sorted, and lets an admin tap a slot to delete
 * it on the server. A tap stores the slot in selectedTimeTable and asks for confirmation.
 * Confirming posts a delete request. On success an OK dialog appears, and its callback removes the
 * slot from the local list. When the list becomes empty the screen closes. With the
 * parent-or-teacher flag set, taps do nothing. The same OK callback also closes the screen when
 * the list arrives empty.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.TimetableSlot;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.TimeTablesAdapter;
import com.britera.sucworld.views.customui.RecyclerItemClickListener;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaTimeTablesListView extends Activity implements LoadListener {
    /**
     * Stays null when the list is empty, so onOkClicked checks it before refreshing.
     */
    private TimeTablesAdapter adapter;
    @BindView(R.id.custom_recycler_view)
    RecyclerView mRecyclerView;

    /**
     * Starts as the empty list from setupRecyclerView and is replaced by the list passed in the
     * extras.
     */
    private List<TimetableSlot> timeTables;
    /**
     * Set by a tap, then read by the delete request and by onOkClicked.
     */
    private TimetableSlot selectedTimeTable;
    private ApiEndpoints config;
    /**
     * True turns the list read-only: taps neither select a slot nor ask to delete.
     */
    private boolean parentOrTeacherEnabled = false;

    /**
     * Only the positive button deletes. Cancel just dismisses the dialog and leaves
     * selectedTimeTable set.
     */
    private void showDeleteConfirmation() {
        android.support.v7.app.AlertDialog.Builder deleteBuilder = new android.support.v7.app.AlertDialog.Builder(this);
        deleteBuilder.setTitle(getString(R.string.dialog_message));
        deleteBuilder.setMessage("Are you sure want to delete the selected Time Table?");
        deleteBuilder.setNegativeButton(getString(R.string.dialog_cancel), (dialog, which) -> dialog.dismiss());
        deleteBuilder.setPositiveButton(getString(R.string.dialog_ok), (dialog, which) -> {
            dialog.dismiss();
            deleteSelectedTimeTable();
        });
        if (!isFinishing()) {
            deleteBuilder.show();
        }
    }

    /**
     * Builds {TimeTable=[{"Mode":2,"ID":id}]} in the map's text form and parses it into the
     * request body.
     */
    private void deleteSelectedTimeTable() {
        try {
            String fail = null;
            if (NetworkUtils.isNetworkAvailable(this)) {
                JSONArray jsonArray = new JSONArray();
                JSONObject requestObj = new JSONObject();
                requestObj.put("Mode", 2);
                requestObj.put("ID", selectedTimeTable.getId());
                jsonArray.put(requestObj);
                Map<String, String> params = new HashMap<>();
                params.put("TimeTable", jsonArray.toString());
                JSONObject requestJson = new JSONObject(params.toString());
                sendDeleteRequest(requestJson);
            } else {
                fail = getString(R.string.internet_fail);
            }
            if (!TextUtils.isEmpty(fail)) {
                showError(fail);
            }
        } catch (Exception e) {
            showError(e.getMessage());
        }
    }

    /**
     * Shows the loading dialog before queueing the request. Each callback dismisses it first.
     */
    private void sendDeleteRequest(JSONObject requestJson) {
        JsonObjectRequest jsonRequest = null;
        AppUtils.showLoadingDialog(this);
        DebugLog.logInfo("delete time table url ", config.timeTableUrl);
        DebugLog.logInfo("delete time table  request ", requestJson.toString());
        jsonRequest = new JsonObjectRequest(Request.Method.POST, config.timeTableUrl, requestJson,
                response -> {
                    AppUtils.dismissLoadingDialog();
                    try {
                        DebugLog.logInfo("delete time table Response ", response.toString());
                        // getString throws when TimeTableResult is missing, and the catch shows
                        // the exception message.
                        NamedValue namedValue = CommonUtils.parseStatusResponse(this, response.getString("TimeTableResult"));
                        if (namedValue.getKey().equalsIgnoreCase("success")) {
                            // Only this success dialog leads to the local removal. The slot leaves
                            // the list when its OK is pressed, not here.
                            showSuccess("Time Table Deleted Successfully");

                        }
                    } catch (Exception e) {
                        DebugLog.logInfo("delete time table exception", e.getMessage());
                        showError(e.getMessage());
                    }

                }, error -> {
            AppUtils.dismissLoadingDialog();
            String failMessage = ErrorMessages.getErrorMessage(error, this);
            DebugLog.logInfo("get processing orders details Response error : ", failMessage);
            // Network errors use a plain alert, so the list and the selection stay as they were.
            showError(failMessage);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }

        };
        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
    }

    private void closeScreen() {
        finish();
    }

    /**
     * Must run after ButterKnife.bind, because it configures mRecyclerView. The click listener
     * reads the timeTables field at tap time, so it sees the list that onCreate assigns later.
     */
    private void setupRecyclerView() {
        timeTables = new ArrayList<>();
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        DividerItemDecoration decoration = new DividerItemDecoration(mRecyclerView.getContext(), LinearLayoutManager.VERTICAL);
        // requireNonNull fails at setup if the divider drawable cannot be loaded.
        decoration.setDrawable(Objects.requireNonNull(ContextCompat.getDrawable(this, R.drawable.recycler_decoration_divider)));
        mRecyclerView.addItemDecoration(decoration);
        mRecyclerView.setHasFixedSize(true);
        config = ApiEndpoints.getInstance(this);
        //Handling clicks
        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, mRecyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (!parentOrTeacherEnabled) {
                    // position indexes the sorted list the adapter was built from.
                    selectedTimeTable = timeTables.get(position);
                    showDeleteConfirmation();
                }

            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));
    }

    private void showError(String failMessage) {

        if (!isFinishing()) {
            DialogUtils.showAlert(this, failMessage);
        }
    }

    private void showSuccess(String successMessage) {

        if (!isFinishing()) {
            DialogUtils.showOkDialog(this, successMessage, this);
        }
    }

    /**
     * This runs for every OK on a success dialog. After the no-information dialog,
     * selectedTimeTable is null, so nothing is removed, the list is still empty, and the screen
     * closes.
     */
    @Override
    public void onOkClicked() {
        timeTables.remove(selectedTimeTable);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // The screen closes only when no slots remain. While slots remain it stays open.
        if (timeTables.isEmpty()) {
            closeScreen();
        }
    }

    @Override
    public void onResult(Object result) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_recycler_view);
        ButterKnife.bind(this);
        DebugLog.logInfo("Activity", "SaTimeTablesListView");
        setupRecyclerView();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Without extras, the empty list from setupRecyclerView remains, so the isEmpty check
            // below still has a list.
            timeTables = (List<TimetableSlot>) extras.getSerializable("TimeTablesList");
            parentOrTeacherEnabled = extras.getBoolean("ParentOrTeacherEnabled");
        }
        if (!timeTables.isEmpty()) {
            // Sorted by TimetableSlot's natural ordering before the adapter is built, so displayed
            // positions match the indices used on tap.
            Collections.sort(timeTables);
            adapter = new TimeTablesAdapter(parentOrTeacherEnabled, timeTables);
            mRecyclerView.setAdapter(adapter);
        } else {
            // An empty list shows the no-information message through the OK dialog, whose callback
            // then closes the screen.
            showSuccess(getString(R.string.no_information_available));
        }
    }


}

/*
 * Shows the status entries of one department task and lets the admin add an update. onCreate binds
 * the recycler view, prepares it and the endpoint config, and reads the department, task and
 * unique code from the extras. loadStatusTasks then posts a Mode 5 request. Gson turns the
 * returned list into Comment objects, which displayStatusTasks passes to a
 * DepartmentTaskUpdateAdapter. The update dialog reports back through onResult, and "update"
 * starts the same reload.
 */
package com.britera.sucworld.views;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.Comment;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.DepartmentTaskUpdateAdapter;
import com.britera.sucworld.views.customui.dialogs.UpdateCorporateTasksDialogView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdminCorporateTaskManagementTwoView extends AppCompatActivity
        implements LoadListener {
    /**
     * Read from the SelectedDepartment and SelectedDepartmentTask extras; if either key is
     * missing, getInt returns 0.
     */
    private int departmentId;
    private int taskId;
    private String uniqueCode;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    /**
     * Filled from the status response and handed to each new adapter. initRecyclerView creates it,
     * so every load must come after that call.
     */
    private List<Comment> statusTasks;
    private ApiEndpoints apiConfig;

    /**
     * Sends Mode 5, DepId, TaskId and Status 1 in a one-element array under
     * CorporateTaskManagement. Build failures and a missing network go to showErrorDialog, but
     * failures after the request is sent only show an alert.
     */
    private void loadStatusTasks() {
        statusTasks.clear();
        String message;
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                JSONArray jsonArray = new JSONArray();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("Mode", 5);
                jsonObject.put("DepId", departmentId);
                jsonObject.put("TaskId", taskId);
                jsonObject.put("Status", 1);
                jsonArray.put(jsonObject);
                Map<String, String> map_param = new HashMap<>();
                map_param.put("CorporateTaskManagement", jsonArray.toString());
                JSONObject param = new JSONObject(map_param.toString());
                sendStatusRequest(param);
            } catch (Exception e) {
                message = e.getMessage();
                showErrorDialog(message);
            }
        } else {
            message = getString(R.string.internet_fail);
            showErrorDialog(message);
        }
    }

    /**
     * Queues the POST on the shared request queue with a JSON content-type header, and dismisses
     * the loading dialog in both callbacks. Comment entries are added only when the key is
     * "success" and the value is non-empty, but displayStatusTasks runs in every case.
     */
    private void sendStatusRequest(JSONObject param) {
        DebugLog.logInfo("get tasks status list URL ", apiConfig.corporateTaskUrl);
        DebugLog.logInfo("get status tasks list request ", param.toString());

        AppUtils.showLoadingDialog(AdminCorporateTaskManagementTwoView.this);
        JsonObjectRequest postRequest = new JsonObjectRequest(
                Request.Method.POST, apiConfig.corporateTaskUrl, param,
                response -> {
                    AppUtils.dismissLoadingDialog();
                    String message;
                    try {
                        DebugLog.logInfo("get tasks status list Response ", response.toString());
                        NamedValue namedValue = CommonUtils.parseStatusResponse(AdminCorporateTaskManagementTwoView.this, response.optString("CorporateTaskManagementResult"));
                        if (namedValue.getKey().equalsIgnoreCase("success")) {
                            String allTasksList = (String) namedValue.getValue();
                            if (!TextUtils.isEmpty(allTasksList)) {
                                Gson gson = new Gson();
                                Comment[] tasks = gson.fromJson(allTasksList, Comment[].class);
                                if (tasks != null && tasks.length > 0) {
                                    statusTasks.addAll(Arrays.asList(tasks));
                                }
                            }
                        }
                        displayStatusTasks();
                    } catch (Exception e) {
                        DebugLog.logDebug("get tasks status list Response Exception", e.getMessage());
                        message = e.getMessage();
                        showMessage(message);
                    }
                },
                error -> {
                    String message = ErrorMessages.getErrorMessage(error, AdminCorporateTaskManagementTwoView.this);
                    DebugLog.logDebug("get tasks status list Response error", message);
                    AppUtils.dismissLoadingDialog();
                    showMessage(message);
                }) {

            @Override
            public Map<String, String> getHeaders() {

                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }

        };
        SucApplicationController.getInstance().addToRequestQueue(postRequest);
    }

    /**
     * This method also creates apiConfig and statusTasks, and it needs mRecyclerView, which
     * ButterKnife.bind has already set. Unlike the task list screen, it adds no row click
     * listener.
     */
    private void initRecyclerView() {
        apiConfig = ApiEndpoints.getInstance(this);
        statusTasks = new ArrayList<>();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setHasFixedSize(false);
        // add line separator between all cells
        DividerItemDecoration itemDecoration = new DividerItemDecoration(mRecyclerView.getContext(), DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(Objects.requireNonNull(ContextCompat.getDrawable(this, R.drawable.recycler_decoration_divider)));
        mRecyclerView.addItemDecoration(itemDecoration);
    }

    /**
     * Sets a new adapter each time the list is non-empty. An empty list shows
     * no_information_available and leaves the current adapter in place.
     */
    private void displayStatusTasks() {
        if (statusTasks != null && statusTasks.size() > 0) {
            DepartmentTaskUpdateAdapter adapter = new DepartmentTaskUpdateAdapter(AdminCorporateTaskManagementTwoView.this, statusTasks);
            mRecyclerView.setAdapter(adapter);
        } else {
            String message = getString(R.string.no_information_available);
            showMessage(message);
        }
    }

    /**
     * Passes the activity as the dialog's listener; onOkClicked, the listener's OK callback,
     * finishes the activity.
     */
    private void showErrorDialog(String message) {
        if (!isFinishing()) {
            DialogUtils.showOkDialog(this, message, this);
        }
    }

    private void showMessage(String message) {
        if (!isFinishing()) {
            DialogUtils.showAlert(this, message);
        }
    }

    /**
     * The dialog gets the department, task and unique code, and it reports back to this activity;
     * an "update" result reloads the status list.
     */
    @OnClick(R.id.update_or_complete_tasks_btn_field)
    public void updateOrCompleteTaskSelected() {
        UpdateCorporateTasksDialogView dialog = UpdateCorporateTasksDialogView.newInstance(departmentId, taskId, uniqueCode);
        dialog.setListener(this);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (!isFinishing()) {
            dialog.show(transaction, "Show Dialog");
        }
    }

    @Override
    public void onOkClicked() {
        finish();
    }

    /**
     * Reacts only to "update", in any letter case; null, non-string and empty data are ignored.
     */
    @Override
    public void onResult(Object data) {
        if (data == null) {
            return;
        }
        if (data instanceof String) {
            String string = (String) data;
            if (!TextUtils.isEmpty(string)) {
                if (string.equalsIgnoreCase("update")) {
                    loadStatusTasks();
                }
            }
        }
    }

    /**
     * Binding must come before initRecyclerView, which configures mRecyclerView, and the extras
     * must be read before loadStatusTasks sends them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.admin_corporate_task_management_two_view);
        DebugLog.logInfo("Activity", AdminCorporateTaskManagementTwoView.class.getSimpleName());
        ButterKnife.bind(this);
        initRecyclerView();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            departmentId = bundle.getInt("SelectedDepartment");
            uniqueCode = bundle.getString("UniqueCode");
            taskId = bundle.getInt("SelectedDepartmentTask");
        }
        loadStatusTasks();
    }
}

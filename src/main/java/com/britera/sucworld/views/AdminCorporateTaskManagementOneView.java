/*
 * Lists a department's corporate tasks and lets the admin open, add or delete one. onCreate binds
 * the views, prepares the list and reads the department id and unique code. It then calls
 * loadDepartmentTasks, which posts a Mode 1 request; the TaskInfo objects parsed from the reply
 * fill items, and displayTasks shows them. A tap opens the task details screen, and a long press
 * stores taskToDelete and asks for confirmation. Dialogs report back through onResult with strings
 * that reload the list, send the Mode 7 delete request, or remove the deleted task from items.
 */
package com.britera.sucworld.views;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.comparators.MultiTypeComparator;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.TaskInfo;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.RecyclerItemClickListener;
import com.britera.sucworld.views.customui.adapters.CustomRecyclerAdapter;
import com.britera.sucworld.views.customui.dialogs.AddDepartmentOrTaskCreationDialogView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdminCorporateTaskManagementOneView extends AppCompatActivity
        implements LoadListener {
    /**
     * Read from the SelectedDepartment extra; if the key is missing, Bundle.getInt returns 0.
     */
    private int departmentId;
    private String uniqueCode;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    /**
     * displayTasks replaces this with a new instance each time it shows a non-empty list. It stays
     * null until the first such list, which is why callers check it before notifying.
     */
    private CustomRecyclerAdapter adapter;
    /**
     * Backs the recycler rows and the position lookups in the click listener. initRecyclerView
     * creates it, and each reload clears it first.
     */
    private List<Object> items;
    /**
     * A long press sets this. deleteTask reads it for the request's TaskId, and onResult removes
     * it from items after a successful delete.
     */
    private TaskInfo taskToDelete;
    private int selectedTaskId;
    private ApiEndpoints apiConfig;

    /**
     * The yes/no dialog gets this activity as its listener, and onResult sends the delete only
     * when it receives "ok". No dialog is shown while the activity is finishing.
     */
    private void confirmDeleteTask() {
        if (!isFinishing()) {
            DialogUtils.showYesNoDialog(this, "Are you sure wants to Delete the Selected Task?", this);
        }
    }

    /**
     * Builds a one-element array holding Mode 7 and the chosen TaskId, stores it under
     * CorporateTaskManagement and posts it. A JSON error or a missing network is shown as a plain
     * alert, not through the error dialog that closes the screen.
     */
    private void deleteTask() {
        String message;
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                JSONArray jsonArray = new JSONArray();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("Mode", 7);
                jsonObject.put("TaskId", taskToDelete.getTaskId());
                jsonArray.put(jsonObject);
                Map<String, String> map_param = new HashMap<>();
                map_param.put("CorporateTaskManagement", jsonArray.toString());
                JSONObject param = new JSONObject(map_param.toString());
                sendDeleteRequest(param);
            } catch (Exception e) {
                message = e.getMessage();
                showMessage(message);
            }
        } else {
            message = getString(R.string.internet_fail);
            showMessage(message);
        }
    }

    /**
     * Queues the POST on the shared application request queue with a JSON content-type header. The
     * loading dialog opened here is dismissed in both the response callback and the error
     * callback.
     */
    private void sendDeleteRequest(JSONObject param) {
        DebugLog.logInfo("delete department task URL ", apiConfig.corporateTaskUrl);
        DebugLog.logInfo("delete department task request ", param.toString());

        AppUtils.showLoadingDialog(this);
        JsonObjectRequest postRequest = new JsonObjectRequest(
                Request.Method.POST, apiConfig.corporateTaskUrl, param,
                response -> {
                    AppUtils.dismissLoadingDialog();
                    String message;
                    try {
                        DebugLog.logInfo("delete department task Response ", response.toString());
                        // parseStatusResponse turns the CorporateTaskManagementResult string into
                        // a key/value pair; the delete counts as done only when the key is
                        // "success", in any letter case.
                        NamedValue value = CommonUtils.parseStatusResponse(AdminCorporateTaskManagementOneView.this, response.optString("CorporateTaskManagementResult"));
                        if (value.getKey().equalsIgnoreCase("success")) {
                            // The success dialog gets this activity as its listener; the row is
                            // removed from the list in onResult, on "success_message".
                            showDeleteSuccessMessage();
                        } else {
                            showMessage(getString(R.string.please_try_after_some_time));
                        }
                    } catch (Exception e) {
                        DebugLog.logDebug("delete department task Response Exception", e.getMessage());
                        message = e.getMessage();
                        showMessage(message);
                    }
                },
                error -> {
                    String message = ErrorMessages.getErrorMessage(error, AdminCorporateTaskManagementOneView.this);
                    DebugLog.logDebug("delete department task Response error", message);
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
     * Clearing items and notifying the adapter first empties the screen, so old rows cannot be
     * seen or tapped while the reload runs. Build failures and a missing network go to
     * showErrorDialog.
     */
    private void loadDepartmentTasks() {
        items.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        String message;
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                JSONArray jsonArray = new JSONArray();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("Mode", 1);
                jsonObject.put("DepId", departmentId);
                jsonArray.put(jsonObject);
                Map<String, String> map_param = new HashMap<>();
                map_param.put("CorporateTaskManagement", jsonArray.toString());
                JSONObject param = new JSONObject(map_param.toString());
                sendTaskListRequest(param);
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
     * Uses the same request setup as sendDeleteRequest. On "success" with a non-empty value, Gson
     * parses the value into TaskInfo[] and appends the entries to items. displayTasks runs even
     * when the key is not "success", so a failed status ends in the no-tasks alert.
     */
    private void sendTaskListRequest(JSONObject param) {
        DebugLog.logInfo("get department tasks list URL ", apiConfig.corporateTaskUrl);
        DebugLog.logInfo("get department tasks list request ", param.toString());

        AppUtils.showLoadingDialog(AdminCorporateTaskManagementOneView.this);
        JsonObjectRequest postRequest = new JsonObjectRequest(
                Request.Method.POST, apiConfig.corporateTaskUrl, param,
                response -> {
                    AppUtils.dismissLoadingDialog();
                    String message;
                    try {
                        DebugLog.logInfo("get department tasks list Response ", response.toString());
                        NamedValue namedValue = CommonUtils.parseStatusResponse(AdminCorporateTaskManagementOneView.this, response.optString("CorporateTaskManagementResult"));
                        if (namedValue.getKey().equalsIgnoreCase("success")) {
                            String allTasksList = (String) namedValue.getValue();
                            if (!TextUtils.isEmpty(allTasksList)) {
                                Gson gson = new Gson();
                                TaskInfo[] tasks = gson.fromJson(allTasksList, TaskInfo[].class);
                                if (tasks != null && tasks.length > 0) {
                                    items.addAll(Arrays.asList(tasks));
                                }
                            }
                        }
                        // Example: a success value of "[]" parses to an empty array, nothing is
                        // added, and displayTasks shows no_tasks_available.
                        displayTasks();
                    } catch (Exception e) {
                        DebugLog.logDebug("get department tasks Response Exception", e.getMessage());
                        message = e.getMessage();
                        showErrorDialog(message);
                    }
                },
                error -> {
                    String message = ErrorMessages.getErrorMessage(error, AdminCorporateTaskManagementOneView.this);
                    DebugLog.logDebug("get department tasks list Response error", message);
                    AppUtils.dismissLoadingDialog();
                    showErrorDialog(message);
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
     * This method also creates apiConfig and items, so it must run before any load or click. It
     * uses mRecyclerView, which ButterKnife.bind has already set in onCreate.
     */
    private void initRecyclerView() {
        apiConfig = ApiEndpoints.getInstance(this);
        items = new ArrayList<>();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setHasFixedSize(false);
        // add line separator between all cells
        DividerItemDecoration itemDecoration = new DividerItemDecoration(mRecyclerView.getContext(), DividerItemDecoration.VERTICAL);
        // requireNonNull throws if the divider drawable cannot be loaded, so null is never passed
        // to the decoration.
        itemDecoration.setDrawable(Objects.requireNonNull(ContextCompat.getDrawable(this, R.drawable.recycler_decoration_divider)));
        mRecyclerView.addItemDecoration(itemDecoration);
        // Positions index into items, the list given to the adapter, and entries that are not
        // TaskInfo are ignored. A tap records selectedTaskId before opening the details screen; a
        // long press records the task to delete before asking for confirmation.
        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, mRecyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Object item = items.get(position);
                if (item instanceof TaskInfo) {
                    TaskInfo taskInfo = (TaskInfo) item;
                    selectedTaskId = taskInfo.getTaskId();
                    openTaskDetails();
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                Object item = items.get(position);
                if (item instanceof TaskInfo) {
                    taskToDelete = (TaskInfo) item;
                    confirmDeleteTask();
                }
            }
        }));
    }

    /**
     * Sorts items in place with MultiTypeComparator and sets a new adapter over the list. An empty
     * list leaves the current adapter as it is and only shows an alert.
     */
    private void displayTasks() {
        if (!items.isEmpty()) {
            Collections.sort(items, new MultiTypeComparator());
            adapter = new CustomRecyclerAdapter(AdminCorporateTaskManagementOneView.this, items);
            mRecyclerView.setAdapter(adapter);
        } else {
            String message = getString(R.string.no_tasks_available);
            showMessage(message);
        }
    }

    /**
     * Unlike showMessage, this passes the activity as the dialog's listener; onOkClicked, the
     * listener's OK callback, finishes the activity.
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

    private void showDeleteSuccessMessage() {
        if (!isFinishing()) {
            DialogUtils.showSuccessDialog(this, "Task Deleted Successfully", this);
        }
    }

    /**
     * Puts the unique code, department and task id under the keys that
     * AdminCorporateTaskManagementTwoView reads in onCreate.
     */
    private void openTaskDetails() {
        Intent intent = new Intent(this, AdminCorporateTaskManagementTwoView.class);
        intent.putExtra("UniqueCode", uniqueCode);
        intent.putExtra("SelectedDepartment", departmentId);
        intent.putExtra("SelectedDepartmentTask", selectedTaskId);
        startActivity(intent);
    }

    /**
     * The creation dialog gets this activity as its listener, so an "update" result reloads the
     * list through onResult. The transaction is created even when the activity is finishing, but
     * show is then skipped.
     */
    @OnClick(R.id.add_task_btn_field)
    public void addDepartmentTaskSelected() {
        AddDepartmentOrTaskCreationDialogView dialog = AddDepartmentOrTaskCreationDialogView.newInstance(
                2, departmentId, uniqueCode);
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
     * Handles dialog results by comparing strings without regard to case. "update" reloads the
     * list, "ok" sends the delete for taskToDelete, and "success_message" removes that task from
     * items and refreshes the adapter. Null, non-string and empty data are ignored.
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
                    loadDepartmentTasks();
                } else if (string.equalsIgnoreCase("ok")) {
                    deleteTask();
                } else if (string.equalsIgnoreCase("success_message")) {
                    // List.remove drops the first element equal to taskToDelete, locally and
                    // without a new request.
                    items.remove(taskToDelete);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * The order matters: layout, then binding, then initRecyclerView, then the extras. This way
     * mRecyclerView exists before it is configured, and departmentId is set before
     * loadDepartmentTasks sends it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.admin_corporate_task_management_one_view);
        ButterKnife.bind(this);
        DebugLog.logInfo("Activity", AdminCorporateTaskManagementOneView.class.getSimpleName());
        initRecyclerView();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            departmentId = bundle.getInt("SelectedDepartment");
            uniqueCode = bundle.getString("UniqueCode");
        }
        loadDepartmentTasks();
    }
}

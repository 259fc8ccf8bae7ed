/*
 * Lists corporate departments fetched from the corporate task endpoint, opens a department's
 * details on tap and deletes a department after confirmation on long press. loadDepartments clears
 * the shared items list and posts a request; the reply fills items, sorts it and installs a fresh
 * adapter. The delete path stores the pressed item in selectedDepartment, asks for confirmation
 * and posts a delete request. Dialogs and the add-department dialog get this activity as their
 * LoadListener, and onResult routes their string answers: "update" reloads, "ok" deletes and
 * "success_message" drops the deleted item. onCreate must bind views and run setupRecyclerView
 * before the first load, because the load uses items, serverConfig and mRecyclerView.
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
import com.britera.sucworld.models.Department;
import com.britera.sucworld.models.NamedValue;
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

public class AdminCorporateTaskManagementView extends AppCompatActivity implements LoadListener {

    private ApiEndpoints serverConfig;

    /**
     * Replaced by a new instance on each non-empty load and null until then, so code that changes
     * items checks it before notifying.
     */
    private CustomRecyclerAdapter adapter;
    /**
     * Backing list for the adapter; positions from the touch listener index into it directly.
     */
    private List<Object> items;
    /**
     * Passed on to the details screen and the add-department dialog; it stays null when the
     * launching intent has no extras.
     */
    private String uniqueCode;

    /**
     * Set on long press and read later by deleteDepartment and by the "success_message" branch, so
     * it must still point at the pressed item when the answer arrives.
     */
    private Department selectedDepartment;

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    /**
     * The yes/no dialog gets this activity as its listener; the "ok" branch of onResult is what
     * starts the actual delete.
     */
    private void confirmDeleteDepartment() {
        String message = "Are you sure wants to Delete the Selected Department Item?";
        if (!isFinishing()) {
            DialogUtils.showYesNoDialog(this, message, this);
        }
    }

    private void deleteDepartment() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                JSONArray jsonArray = new JSONArray();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("Mode", 6);
                jsonObject.put("DepId", selectedDepartment.getDeptId());
                jsonArray.put(jsonObject);
                // The map's toString form, {CorporateTaskManagement=[...]}, is re-parsed by
                // org.json, which accepts '=' between key and value, so the body nests the array
                // itself rather than a quoted string; with DeptId 12 it becomes
                // {"CorporateTaskManagement":[{"Mode":6,"DepId":12}]}.
                Map<String, String> params = new HashMap<>();
                params.put("CorporateTaskManagement", jsonArray.toString());
                JSONObject request = new JSONObject(params.toString());
                sendDeleteRequest(request);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // An offline delete gets a plain alert with no listener, so the screen stays open.
            showInfoMessage(getString(R.string.internet_fail));
        }
    }

    /**
     * On a "success" status the success dialog appears and the item leaves the list only later, in
     * onResult; any other status or a network error only alerts and leaves items unchanged.
     */
    private void sendDeleteRequest(final JSONObject request) {
        DebugLog.logInfo("delete department URL ", serverConfig.corporateTaskUrl);
        DebugLog.logInfo("delete department request ", request.toString());
        AppUtils.showLoadingDialog(this);
        // The loading dialog is shown before queueing and dismissed first in both callbacks.
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, serverConfig.corporateTaskUrl, request,
                response -> {
                    AppUtils.dismissLoadingDialog();
                    try {
                        DebugLog.logInfo("delete department Response ", response.toString());
                        String resultKey = "CorporateTaskManagementResult";
                        NamedValue namedValue = CommonUtils.parseStatusResponse(AdminCorporateTaskManagementView.this, response.optString(resultKey));
                        // parseStatusResponse splits the result string into a status key and a
                        // payload; only the key "success", compared case-insensitively, counts as
                        // deleted.
                        if (namedValue.getKey().equalsIgnoreCase("success")) {
                            showDeleteSuccess();
                        } else {
                            showInfoMessage(getString(R.string.please_try_after_some_time));
                        }
                    } catch (Exception e) {
                        DebugLog.logDebug("delete department Response Exception", e.getMessage());
                        showInfoMessage(e.getMessage());
                    }
                }, error -> {
            String errorMessage = ErrorMessages.getErrorMessage(error, this);
            DebugLog.logDebug("delete department Response error", errorMessage);
            AppUtils.dismissLoadingDialog();
            showInfoMessage(errorMessage);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
    }

    /**
     * The department id goes to the details screen as an int extra, alongside the screen's
     * UniqueCode.
     */
    private void openDepartmentDetails(int deptId) {
        Intent intent = new Intent(this, AdminCorporateTaskManagementOneView.class);
        intent.putExtra("UniqueCode", uniqueCode);
        intent.putExtra("SelectedDepartment", deptId);
        startActivity(intent);
    }

    private void loadDepartments() {
        // Clearing first and notifying an existing adapter empties the visible list while the
        // reload is in flight, so no stale rows stay on screen.
        items.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                JSONArray jsonArray = new JSONArray();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("Mode", 0);
                jsonArray.put(jsonObject);
                Map<String, String> params = new HashMap<>();
                params.put("CorporateTaskManagement", jsonArray.toString());
                JSONObject request = new JSONObject(params.toString());
                sendLoadDepartmentsRequest(request);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Unlike the delete path, an offline load uses the OK dialog that gets this activity
            // as its listener; onOkClicked closes the screen.
            showErrorMessage(getString(R.string.internet_fail));
        }
    }

    /**
     * Any reply that parses reaches showDepartments, so a non-success status or an empty payload
     * ends in the "no departments found" alert rather than an error dialog.
     */
    private void sendLoadDepartmentsRequest(final JSONObject request) {
        DebugLog.logInfo("get departments list URL ", serverConfig.corporateTaskUrl);
        DebugLog.logInfo("get departments list request ", request.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, serverConfig.corporateTaskUrl, request,
                response -> {
                    AppUtils.dismissLoadingDialog();
                    try {
                        DebugLog.logInfo("get departments list Response ", response.toString());
                        String resultKey = "CorporateTaskManagementResult";
                        NamedValue namedValue = CommonUtils.parseStatusResponse(AdminCorporateTaskManagementView.this, response.optString(resultKey));
                        if (namedValue.getKey().equalsIgnoreCase("success")) {
                            // The payload is a JSON array string that Gson maps to Department[];
                            // an empty string or an empty array adds nothing.
                            String str = (String) namedValue.getValue();
                            if (!TextUtils.isEmpty(str)) {
                                Gson parser = new Gson();
                                Department[] values = parser.fromJson(str, Department[].class);
                                if (values != null) {
                                    if (values.length > 0) {
                                        items.addAll(Arrays.asList(values));
                                    }
                                }
                            }
                        }
                        showDepartments();
                    } catch (Exception e) {
                        DebugLog.logDebug("get departments Response Exception", e.getMessage());
                        showErrorMessage(e.getMessage());
                    }
                }, error -> {
            String errorMessage = ErrorMessages.getErrorMessage(error, this);
            DebugLog.logDebug("get departments list Response error", errorMessage);
            AppUtils.dismissLoadingDialog();
            showErrorMessage(errorMessage);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
    }

    /**
     * This method also creates items and serverConfig, which is why it must run before
     * loadDepartments.
     */
    private void setupRecyclerView() {
        serverConfig = ApiEndpoints.getInstance(this);
        //Initializing Components
        items = new ArrayList<>();
        //Setup Layout Manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        //Setup Item Animator
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        mRecyclerView.setItemAnimator(itemAnimator);
        //Setup Fixed Size
        mRecyclerView.setHasFixedSize(false);
        //Setup Item Decoration
        DividerItemDecoration itemDecoration = new DividerItemDecoration(mRecyclerView.getContext(), DividerItemDecoration.VERTICAL);
        // requireNonNull makes a missing divider drawable fail here with a NullPointerException
        // instead of later inside the decoration.
        itemDecoration.setDrawable(Objects.requireNonNull(ContextCompat.getDrawable(this, R.drawable.recycler_decoration_divider)));
        mRecyclerView.addItemDecoration(itemDecoration);
        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, mRecyclerView,
                new RecyclerItemClickListener.OnItemClickListener() {

                    @Override
                    public void onItemClick(View view, int position) {
                        // This indexing holds because the adapter is built on this same list;
                        // entries that are not Department are ignored.
                        Object object = items.get(position);
                        if (object instanceof Department) {
                            Department department = (Department) object;
                            openDepartmentDetails(department.getDeptId());
                        }
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {
                        Object object = items.get(position);
                        if (object instanceof Department) {
                            // Kept for the confirmation round trip; another long press before the
                            // answer replaces it.
                            selectedDepartment = (Department) object;
                            confirmDeleteDepartment();
                        }
                    }
                }));
    }

    /**
     * The sort runs in place and the new adapter wraps the same list object, so later removals in
     * onResult appear after notifyDataSetChanged.
     */
    private void showDepartments() {
        if (!items.isEmpty()) {
            Collections.sort(items, new MultiTypeComparator());
            adapter = new CustomRecyclerAdapter(this, items);
            mRecyclerView.setAdapter(adapter);
        } else {
            showInfoMessage(getString(R.string.no_departments_found));
        }
    }

    /**
     * OK dialog that gets this activity as its listener; used for load failures.
     */
    private void showErrorMessage(String message) {
        if (!isFinishing()) {
            DialogUtils.showOkDialog(this, message, this);
        }
    }

    /**
     * Plain alert with no listener; used for delete outcomes and the empty-list case, and it
     * leaves the screen open.
     */
    private void showInfoMessage(String message) {
        if (!isFinishing()) {
            DialogUtils.showAlert(this, message);
        }
    }

    /**
     * The success dialog gets this activity as its listener; the item is removed in the
     * "success_message" branch of onResult, not here.
     */
    private void showDeleteSuccess() {
        String msg = "Department Deleted Successfully";
        if (!isFinishing()) {
            DialogUtils.showSuccessDialog(this, msg, this);
        }
    }

    @Override
    public void onOkClicked() {
        // Closes the screen, so an OK answer to an error dialog ends this activity.
        finish();
    }

    @Override
    public void onResult(Object data) {
        // Null, non-string and empty answers are ignored; matching ignores case, so "OK" also
        // starts a delete.
        if (data == null) {
            return;
        }
        if (data instanceof String) {
            String strData = (String) data;
            if (!TextUtils.isEmpty(strData)) {
                if (strData.equalsIgnoreCase("update")) {
                    loadDepartments();
                } else if (strData.equalsIgnoreCase("ok")) {
                    deleteDepartment();
                } else if (strData.equalsIgnoreCase("success_message")) {
                    // List.remove(Object) drops the first element equal to selectedDepartment, so
                    // removal relies on Department's equals; no reload is made.
                    items.remove(selectedDepartment);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    @OnClick(R.id.add_department_btn_field)
    public void addDepartmentSelected() {
        // The dialog gets uniqueCode, which is null when the screen was opened without extras; the
        // "update" branch of onResult reloads the list.
        AddDepartmentOrTaskCreationDialogView dialogView = AddDepartmentOrTaskCreationDialogView.newInstance(1, -1, uniqueCode);
        dialogView.setListener(this);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // The transaction is begun first but only used through show when the activity is not
        // finishing.
        if (!isFinishing()) {
            dialogView.show(transaction, "Show Dialog");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.admin_corporate_task_management_view);
        // ButterKnife.bind must run before setupRecyclerView, which uses mRecyclerView.
        ButterKnife.bind(this);
        DebugLog.logInfo("Activity", "AdminCorporateTaskManagementView");
        setupRecyclerView();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            uniqueCode = bundle.getString("UniqueCode");
        }
        loadDepartments();
    }
}

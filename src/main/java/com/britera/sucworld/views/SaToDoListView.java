/*
 * Each time the screen becomes visible, it clears its task list and posts one request for the
 * organization's to-do items. The response is parsed into TaskItem objects, sorted and shown in
 * the RecyclerView. onCreate must run setupRecyclerView before onStart touches tasks, and the
 * Activity lifecycle gives that order. Tapping a row or the add button opens SaToDoTaskDetailsView
 * with the organization code, and coming back from that screen normally runs onStart again, so the
 * list is fetched afresh.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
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
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.comparators.ValueComparator;
import com.britera.sucworld.models.TaskItem;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.RecyclerItemClickListener;
import com.britera.sucworld.views.customui.adapters.ToDoTaskAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists an organization's to-do tasks and opens the details screen to view one or add one. As a
 * LoadListener it is handed to the OK dialog; onOkClicked closes this screen and onResult ignores its
 * argument.
 */
public class SaToDoListView extends Activity implements LoadListener {
    @BindView(R.id.add_new_list_view)
    RecyclerView mRecyclerView;
    private ApiEndpoints serverConfig;
    /**
     * The response appends to this list, the adapter is built from it, and row clicks index into
     * it. It is created in setupRecyclerView and cleared on every onStart.
     */
    private List<TaskItem> tasks;
    private ToDoTaskAdapter adapter;
    /**
     * Read from the "OrganizationID" extra and left null when there are no extras. It is sent as
     * UCODE and forwarded to the details screen under the key "OrganizationCode".
     */
    private String organizationCode;

    private void closeScreen() {
        finish();
    }

    @Override
    public void onOkClicked() {
        closeScreen();
    }

    @Override
    public void onResult(Object obj) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_to_do_list_view);
        ButterKnife.bind(this);
        DebugLog.logInfo("Activity", "SaToDoListView");
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            organizationCode = bundle.getString("OrganizationID");
        }
        setupRecyclerView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Clearing and then refreshing empties the visible list at once: with an empty list,
        // refreshTaskList only notifies the existing adapter, so old rows vanish before the new
        // response arrives.
        tasks.clear();
        refreshTaskList();
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject jObj = new JSONObject();
            JSONArray jdata_array = new JSONArray();
            try {
                /*
                 * create json request string
                 */
                jObj.put("Mode", 10);
                jObj.put("UCODE", organizationCode);
                jdata_array.put(jObj);

                Map<String, String> params = new HashMap<>();
                params.put("ToDoList", jdata_array.toString());
                fetchToDoList(new JSONObject(params.toString()));

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Offline, the OK dialog is used, and its OK closes this screen through onOkClicked.
            // Service errors use the plain alert instead and leave the screen open.
            showConnectionError(getString(R.string.internet_fail));
        }
    }

    @OnClick(R.id.add_new_btn_field)
    public void addNewSelected(View view) {
        Intent intent = new Intent(this, SaToDoTaskDetailsView.class);
        intent.putExtra("OrganizationCode", organizationCode);
        // IsEditable false makes the details screen show its entry fields for a new task.
        intent.putExtra("IsEditable", false);
        startActivity(intent);
    }

    /*
     *
     * Setup elements on layouts
     */
    private void setupRecyclerView() {
        serverConfig = ApiEndpoints.getInstance(this);
        tasks = new ArrayList<>();
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // The 1 is the vertical orientation, so dividers are drawn between stacked rows.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mRecyclerView.getContext(), 1);
        // Setup throws here if the divider drawable cannot be loaded.
        Drawable d = Objects.requireNonNull(ContextCompat.getDrawable(this, R.drawable.recycler_decoration_divider));
        dividerItemDecoration.setDrawable(d);
        mRecyclerView.addItemDecoration(dividerItemDecoration);
        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, mRecyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position indexes tasks directly. tasks was sorted before the adapter was built
                // from it, so the tapped row and the item agree.
                TaskItem item = tasks.get(position);
                openTaskDetails(item);
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));
    }

    private void openTaskDetails(TaskItem item) {
        Intent intent = new Intent(this, SaToDoTaskDetailsView.class);
        intent.putExtra("OrganizationCode", organizationCode);
        // The whole TaskItem is passed and read back there with getSerializable. IsEditable true
        // makes that screen hide its entry fields and show the task's action buttons.
        intent.putExtra("SelectedToDoTask", item);
        intent.putExtra("IsEditable", true);
        startActivity(intent);
    }

    /*
     * refresh elements on layouts
     */
    private void refreshTaskList() {
        // A non-empty list is sorted with ValueComparator and gets a new adapter every time. An
        // empty list keeps the old adapter and only notifies it, which is how onStart's clear
        // shows an empty list. Before any adapter exists, an empty list changes nothing.
        if (tasks != null && tasks.size() > 0) {
            Collections.sort(tasks, new ValueComparator());
            mRecyclerView.setHasFixedSize(true);
            adapter = new ToDoTaskAdapter(tasks);
            mRecyclerView.setAdapter(adapter);
        } else {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }


    /*
     * Webservice Request and Response code
     */
    private void fetchToDoList(JSONObject obj) {
        DebugLog.logInfo("get todo task list URL ", serverConfig.toDoListUrl);
        DebugLog.logInfo("get todo task list request ", obj.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                serverConfig.toDoListUrl, obj, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                AppUtils.dismissLoadingDialog();
                try {
                    DebugLog.logInfo("get todo task list  Response ", response.toString());
                    String tempJSONString = response.getString("ToDoListResult");
                    if (!TextUtils.isEmpty(tempJSONString)) {
                        Gson gson = new Gson();
                        TaskItem[] data = gson.fromJson(tempJSONString, TaskItem[].class);
                        if (data != null && data.length > 0) {
                            for (int i = 0; i < data.length; i++) {
                                TaskItem temp = data[i];
                                // Each item gets its scheduled Calendar, derived from its
                                // scheduled date, before it joins tasks. The details screen later
                                // reads that Calendar.
                                temp.setScheduledCalendar(CommonUtils.calendarFromDigitMillis(temp.getScheduledDate()));
                                tasks.add(temp);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Parse failures are logged and reported to the user. Items added before the
                    // failure stay, and the list is still refreshed below.
                    DebugLog.logInfo("get todo task list Response exception", e.getMessage());
                    showErrorMessage(getString(R.string.webservice_error_found));
                }
                refreshTaskList();
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                DebugLog.logInfo("get todo task list Response error", error + "");
                AppUtils.dismissLoadingDialog();
                // The error path does not call refreshTaskList, so the list stays as onStart left
                // it: empty.
                showErrorMessage(getString(R.string.webservice_error_found));
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsonObjReq);
    }

    private void showConnectionError(String message) {
        DialogUtils.showOkDialog(this, message, this);
    }

    private void showErrorMessage(String message) {
        DialogUtils.showAlert(this, message);
    }
}

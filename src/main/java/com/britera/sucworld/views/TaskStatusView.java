/*
 * Lists the tasks for one executive and lets the user open each task's history or details.
 * onCreate reads the ExecutiveID extra and calls loadMyTasks, which posts a Mode 11 query. Its
 * response fills tasks, and showTasks hands them to a TaskManagementAdapter that reports row
 * actions back through onResult. An "update" action fetches that ticket's conversation into
 * updates and shows it in a TaskHistoryDialogFragment, while a "Completed" action opens
 * MyTaskManagementDetailsView. The list is rebuilt from scratch in onRestart, so coming back from
 * another screen shows freshly loaded tasks.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.TaskRecord;
import com.britera.sucworld.models.TicketRecord;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.TaskManagementAdapter;
import com.britera.sucworld.views.customui.dialogs.TaskHistoryDialogFragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the LoadListener both for its own OK dialogs and for the list adapter, so dialog presses
 * and row actions both arrive in this class.
 */
public class TaskStatusView extends Activity implements LoadListener {

    private ListView listView;
    /**
     * Rows shown in the list; loadMyTasks clears it before each query and the task response
     * appends to it.
     */
    private ArrayList<TicketRecord> tasks;
    /**
     * Owner id from the ExecutiveID extra; it is sent in the task query and forwarded to the
     * details screen, and stays null when the intent carries no extras.
     */
    private String executiveId;
    private ApiEndpoints session;
    /**
     * Conversation records for one ticket; each loadConversation clears it before the history
     * request is sent.
     */
    private ArrayList<TaskRecord> updates;

    @Override
    public void onOkClicked() {
        // Finishes the activity; showAlert registers this activity as its dialog listener, while
        // showToast passes none.
        close();
    }

    @Override
    public void onResult(Object object) {
        if (object == null)
            return;

        // Only NamedValue results are handled, and only the keys "update" and "Completed" with
        // case ignored; any other key is dropped.
        if (object instanceof NamedValue) {
            NamedValue namedValue = (NamedValue) object;
            if (namedValue.getKey().equalsIgnoreCase("update")) {
                // The value is cast through Integer, so a value of any other type throws
                // ClassCastException here.
                int ticketId = (int) namedValue.getValue();
                loadConversation(ticketId);
            } else if (namedValue.getKey().equalsIgnoreCase("Completed")) {
                openTaskDetails((TicketRecord) namedValue.getValue());
            }

        }
    }

    private void close() {
        finish();
    }

    /**
     * Must run before loadMyTasks, which clears tasks and reads session.taskManagerUrl.
     */
    private void initViews() {
        listView = findViewById(R.id.custom_list_view);
        tasks = new ArrayList<>();
        updates = new ArrayList<>();
        session = ApiEndpoints.getInstance(this);
        tasks = new ArrayList<>();

    }

    /**
     * Posts the query to taskManagerUrl while the shared loading dialog shows; the success
     * listener appends the parsed records to tasks and then calls showTasks, the error listener
     * only shows a message.
     */
    private void sendTaskRequest(JSONObject json) {
        AppUtils.showLoadingDialog(this);
        DebugLog.logInfo("Get my tasks List url ", session.taskManagerUrl);
        DebugLog.logInfo("Get my tasks List request ", json.toString());
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, session.taskManagerUrl, json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppUtils.dismissLoadingDialog();
                try {
                    DebugLog.logInfo("Get my tasks List Response ", response.toString());
                    // getString throws when TaskManagerResult is absent; the catch swallows it, so
                    // showTasks still runs on a list that loadMyTasks just emptied and the error
                    // alert appears.
                    String res = response.getString("TaskManagerResult");
                    if (!TextUtils.isEmpty(res)) {
                        Gson parser = new Gson();
                        // The result field holds a JSON array encoded as a string, which Gson
                        // decodes into TicketRecord objects; an empty string skips parsing
                        // altogether.
                        TicketRecord[] records = parser.fromJson(res, TicketRecord[].class);
                        if (records != null && records.length > 0) {
                            for (int i = 0; i < records.length; i++) {
                                tasks.add(records[i]);
                            }
                        }
                    }

                } catch (Exception exception) {
                    DebugLog.logInfo("Get my tasks List Response exception", exception.getMessage());
                    exception.printStackTrace();

                }
                showTasks();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // This path does not call showTasks, so an adapter set by an earlier load stays on
                // screen.
                DebugLog.logInfo("Get my tasks List Response error", "" + error);
                AppUtils.dismissLoadingDialog();
                showToast(TaskStatusView.this.getString(R.string.webservice_error_found));
            }
        }) {
            // Sends the JSON content type explicitly with every request.
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        // The response arrives asynchronously, so nothing after this call can rely on tasks being
        // filled.
        SucApplicationController.getInstance().addToRequestQueue(request);
    }

    /**
     * Without a connection tasks is left as it was, nothing is sent, and the message goes through
     * showAlert, the dialog wired to onOkClicked.
     */
    private void loadMyTasks() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            tasks.clear();
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("Mode", 11);
                // With a null executiveId, JSONObject.put removes OwnerUserId instead of storing a
                // null.
                jsonObject.put("OwnerUserId", executiveId);
                jsonArray.put(jsonObject);
                Map<String, String> parameters = new HashMap<String, String>();
                // For an owner id of "42" the map prints as {TM=[{"Mode":11,"OwnerUserId":"42"}]},
                // so the posted body carries TM as a parsed one-element array rather than a
                // string.
                parameters.put("TM", jsonArray.toString());
                // the map's string form is lenient JSON that JSONObject accepts
                JSONObject obj = new JSONObject(parameters.toString());
                sendTaskRequest(obj);
            } catch (Exception exception) {
                exception.printStackTrace();
            }

        } else {
            showAlert(getString(R.string.internet_fail));
        }
    }


    /**
     * Builds a fresh adapter over tasks on every call and registers this activity so that row
     * actions reach onResult; an empty list gets the alert instead and leaves any earlier adapter
     * in place.
     */
    private void showTasks() {
        if (tasks != null && tasks.size() > 0) {
            TaskManagementAdapter taskManagementAdapter = new TaskManagementAdapter(this, tasks);
            taskManagementAdapter.setListener(this);
            listView.setAdapter(taskManagementAdapter);
        } else {
            showAlert(getString(R.string.webservice_error_found));
        }
    }

    private void showAlert(String message) {
        DialogUtils.showOkDialog(this, message, this);

    }

    /**
     * Passes no listener, so onOkClicked is not wired to this dialog.
     */
    private void showToast(String message) {
        DialogUtils.showAlert(this, message);
    }

    /**
     * updates is cleared even when offline, unlike tasks in loadMyTasks; the body is built the
     * same way as the task query and comes out as {"Conversation":[{"Mode":0,"TicketId":id}]}.
     */
    private void loadConversation(int ticketId) {
        updates.clear();
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("Mode", 0);
                jsonObject.put("TicketId", ticketId);

                jsonArray.put(jsonObject);
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("Conversation", jsonArray.toString());
                JSONObject obj = new JSONObject(parameters.toString());
                sendConversationRequest(obj);
            } catch (Exception exception) {
                exception.printStackTrace();
            }

        } else {
            showToast(TaskStatusView.this.getString(R.string.internet_fail));
        }
    }

    /**
     * Mirrors sendTaskRequest against taskManagerConversationUrl, reading
     * TaskManagerConversationResult as a string-encoded array of TaskRecord; a parse failure is
     * logged and showHistory then runs on whatever updates holds.
     */
    private void sendConversationRequest(JSONObject json) {
        AppUtils.showLoadingDialog(this);
        DebugLog.logInfo("update task List url ", session.taskManagerConversationUrl);
        DebugLog.logInfo("update task  request ", json.toString());
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, session.taskManagerConversationUrl, json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppUtils.dismissLoadingDialog();
                try {
                    DebugLog.logInfo("update task Response ", response.toString());
                    String res = response.getString("TaskManagerConversationResult");
                    if (!TextUtils.isEmpty(res)) {
                        Gson parser = new Gson();
                        TaskRecord[] records = parser.fromJson(res, TaskRecord[].class);
                        if (records != null && records.length > 0) {
                            for (int i = 0; i < records.length; i++) {
                                updates.add(records[i]);
                            }
                        }
                    }
                } catch (Exception exception) {
                    DebugLog.logInfo("update task Response exception", exception.getMessage());
                    exception.printStackTrace();
                }
                showHistory();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DebugLog.logInfo("update task Response error", "" + error);
                AppUtils.dismissLoadingDialog();
                showToast(TaskStatusView.this.getString(R.string.webservice_error_found));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(request);
    }

    /**
     * The history dialog opens only when at least one update arrived; otherwise a listener-less
     * message reports that none were found.
     */
    private void showHistory() {
        if (updates != null && updates.size() > 0) {
            FragmentManager fm = getFragmentManager();
            TaskHistoryDialogFragment dialogFragment = TaskHistoryDialogFragment.newInstance(updates);
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            dialogFragment.show(fragmentTransaction, "Show History");
        } else {
            showToast("No Updates Found");
        }
    }

    private void openTaskDetails(TicketRecord item) {
        // The TicketRecord travels as an intent extra, so it must be Parcelable or Serializable;
        // the executive id goes along under the same key this screen reads.
        Intent intent = new Intent(this, MyTaskManagementDetailsView.class);
        intent.putExtra("SelectedTask", item);
        intent.putExtra("ExecutiveID", executiveId);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before initViews looks up the list, and executiveId is read from the
        // extras before loadMyTasks so that it is included in the query body.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_list_view);
        DebugLog.logInfo("Activity", "TaskStatusView");
        initViews();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            executiveId = bundle.getString("ExecutiveID");
        }
        loadMyTasks();
    }

    @Override
    protected void onRestart() {
        // Reloads whenever the activity comes back from being stopped; loadMyTasks clears tasks
        // first, so rows are not duplicated.
        super.onRestart();
        loadMyTasks();
    }

}

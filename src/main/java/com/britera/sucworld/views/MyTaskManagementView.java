/*
 * Lists the tasks assigned to an executive and shows a task's update history on demand. onCreate
 * and every onRestart call requestTasks, which clears tasks and posts a Mode 12 query. loadTasks
 * parses the returned array into tasks, and showTasks binds it to a TaskListAdapter that reports
 * row actions back through onResult. A NamedValue keyed "update" carries a ticket id that
 * requestUpdates and sendUpdatesRequest use to fetch the conversation into updates, which
 * showHistory displays. A NamedValue keyed "Completed" carries a TicketRecord that opens
 * MyTaskManagementDetailsView.
 */
package com.britera.sucworld.views;

import android.app.Activity;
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
import com.britera.sucworld.views.customui.adapters.TaskListAdapter;
import com.britera.sucworld.views.customui.dialogs.TaskHistoryDialogFragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyTaskManagementView extends Activity implements LoadListener {

	/**
	 * Rows shown in the list. The list is cleared before each fetch, so it holds only the latest
	 * response.
	 */
	private ArrayList<TicketRecord> tasks;

	/**
	 * History of the last ticket queried. It is cleared at the start of requestUpdates, even when
	 * no network is available.
	 */
	private ArrayList<TaskRecord> updates;

	private ListView taskListView;

	private ApiEndpoints apiUrls;

	/**
	 * Comes from the ExecutiveID extra. It is sent as SlaveUserId in the list query and forwarded
	 * to the details screen.
	 */
	private String executiveId;

	private void closeView() {
		finish();
	}

	/**
	 * Appends every TicketRecord from the JSON array string in TaskManagerResult to tasks, then
	 * calls showTasks on every successful HTTP response.
	 */
	private void loadTasks(JSONObject jRequest) {
		AppUtils.showLoadingDialog(this);
		DebugLog.logInfo("Get my tasks List url ", apiUrls.taskManagerUrl);
		DebugLog.logInfo("Get my tasks List request ", jRequest.toString());
		JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,
				apiUrls.taskManagerUrl, jRequest,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						AppUtils.dismissLoadingDialog();
						try {
							DebugLog.logInfo("Get my tasks List Response ",
									response.toString());
							String responseString = response
									.getString("TaskManagerResult");
							if (!TextUtils.isEmpty(responseString)) {
								Gson parser = new Gson();
								TicketRecord[] allTasksArray = parser
										.fromJson(responseString, TicketRecord[].class);
								if (allTasksArray != null
										&& allTasksArray.length > 0) {
									for (int i = 0; i < allTasksArray.length; i++) {
										tasks.add(allTasksArray[i]);
									}
								}
							}
						} catch (Exception e1) {
							DebugLog.logInfo(
									"Get my tasks List Response exception",
									e1.getMessage());
							e1.printStackTrace();
						}
						// This call sits outside the try, so an empty result or a parse failure
						// still reaches showTasks and its alert.
						showTasks();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						DebugLog.logInfo("Get my tasks List Response error", ""
								+ error);
						AppUtils.dismissLoadingDialog();
						// Network failures skip showTasks and use the dialog without an OK
						// listener.
						showToast(getString(R.string.webservice_error_found));
					}
				}) {
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Content-Type",
						"application/json; charset=utf-8");
				return headers;
			}
		};
		SucApplicationController.getInstance().addToRequestQueue(jsonRequest);

	}

	/**
	 * Checks the network, empties tasks, then sends {"TM":[{"Mode":12,"SlaveUserId":...}]}.
	 * Without a network the closing alert is shown and the old rows are kept, because the return
	 * comes before the clear.
	 */
	private void requestTasks() {

		if (!NetworkUtils.isNetworkAvailable(this)) {
			showAlert(getString(R.string.internet_fail));
			return;
		}

		// Clearing here keeps onRestart from duplicating rows, since loadTasks only appends.
		tasks.clear();

		JSONArray jsonMainArr = new JSONArray();
		JSONObject jObjMain = new JSONObject();

		try {
			jObjMain.put("Mode", 12);
			jObjMain.put("SlaveUserId", executiveId);
			jsonMainArr.put(jObjMain);
			Map<String, String> params = new HashMap<String, String>();
			params.put("TM", jsonMainArr.toString());
			JSONObject request = new JSONObject(params.toString());
			loadTasks(request);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Opens the history dialog only when updates has entries; otherwise it shows "No Updates
	 * Found".
	 */
	private void showHistory() {

		if (updates != null && updates.size() > 0) {
			TaskHistoryDialogFragment.newInstance(updates).show(
					getFragmentManager().beginTransaction(), "Show History");
		} else {
			showToast("No Updates Found");
		}

	}

	/**
	 * Passes the TicketRecord as a Serializable extra plus the executive id, under the keys
	 * SelectedTask and ExecutiveID that the details screen reads.
	 */
	private void openTaskDetails(TicketRecord selectedOrder) {
		Intent intent = new Intent(MyTaskManagementView.this,
				MyTaskManagementDetailsView.class);
		intent.putExtra("SelectedTask", selectedOrder);
		intent.putExtra("ExecutiveID", executiveId);
		startActivity(intent);
	}

	/**
	 * Must run before requestTasks, which calls tasks.clear() and uses apiUrls.
	 */
	private void bindViews() {
		taskListView = (ListView) findViewById(R.id.list_view);
		tasks = new ArrayList<TicketRecord>();
		apiUrls = ApiEndpoints.getInstance(MyTaskManagementView.this);
		tasks = new ArrayList<TicketRecord>();
		updates = new ArrayList<TaskRecord>();
	}

	/**
	 * Builds a fresh adapter on each call. An empty list is treated as a service error and shows
	 * the alert that finishes the screen on OK.
	 */
	private void showTasks() {
		if (tasks != null && tasks.size() > 0) {
			TaskListAdapter adapter = new TaskListAdapter(this, tasks);
			// Registering this activity lets the adapter call onResult with row actions.
			adapter.setListener(this);
			taskListView.setAdapter(adapter);
		} else {
			showAlert(getString(R.string.webservice_error_found));
		}
	}

	private void showAlert(String message) {
		DialogUtils.showOkDialog(MyTaskManagementView.this, message,
				MyTaskManagementView.this);
	}

	private void showToast(String message) {
		DialogUtils.showAlert(MyTaskManagementView.this, message);
	}

	/**
	 * Sends {"Conversation":[{"Mode":0,"TicketId":id}]} to the conversation URL. The wrapper key
	 * here is Conversation, not the TM key of the task queries.
	 */
	private void requestUpdates(int id) {

		updates.clear();

		if (NetworkUtils.isNetworkAvailable(MyTaskManagementView.this)) {

			JSONArray jsonMainArr = new JSONArray();
			JSONObject jObjMain = new JSONObject();

			try {
				jObjMain.put("Mode", 0);
				jObjMain.put("TicketId", id);

				jsonMainArr.put(jObjMain);
				// the map's toString() ({Conversation=[...]}) is parsed leniently into a JSONObject
				Map<String, String> params = new HashMap<String, String>();
				params.put("Conversation", jsonMainArr.toString());

				JSONObject request = new JSONObject(params.toString());
				sendUpdatesRequest(request);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			showToast(getString(R.string.internet_fail));
		}
	}

	/**
	 * Reads TaskManagerConversationResult and appends the parsed TaskRecord entries to updates.
	 * Every successful HTTP response ends in showHistory, so a failed parse shows "No Updates
	 * Found".
	 */
	private void sendUpdatesRequest(JSONObject jRequest) {
		AppUtils.showLoadingDialog(MyTaskManagementView.this);
		DebugLog.logInfo("update task List url ",
				apiUrls.taskManagerConversationUrl);
		DebugLog.logInfo("update task  request ", jRequest.toString());
		JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,
				apiUrls.taskManagerConversationUrl, jRequest,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						AppUtils.dismissLoadingDialog();
						try {
							DebugLog.logInfo("update task Response ",
									response.toString());
							String responseString = response
									.getString("TaskManagerConversationResult");
							if (!TextUtils.isEmpty(responseString)) {
								Gson parser = new Gson();
								TaskRecord[] allUpdatesArray = parser
										.fromJson(responseString, TaskRecord[].class);
								if (allUpdatesArray != null
										&& allUpdatesArray.length > 0) {
									for (int i = 0; i < allUpdatesArray.length; i++) {
										updates.add(allUpdatesArray[i]);
									}
								}
							}
						} catch (Exception e1) {
							DebugLog.logInfo("update task Response exception",
									e1.getMessage());
							e1.printStackTrace();
						}
						showHistory();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						DebugLog.logInfo("update task Response error", ""
								+ error);
						AppUtils.dismissLoadingDialog();
						showToast(getString(R.string.webservice_error_found));
					}
				}) {
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Content-Type",
						"application/json; charset=utf-8");
				return headers;
			}
		};
		SucApplicationController.getInstance().addToRequestQueue(jsonRequest);

	}

	@Override
	public void onOkClicked() {
		closeView();
	}

	@Override
	public void onResult(Object object) {
		if (object == null) {
			return;
		}
		if (object instanceof NamedValue) {
			NamedValue result = (NamedValue) object;
			if (result.getKey().equalsIgnoreCase("update")) {
				// The cast unboxes the value, so for this key it must be an Integer.
				requestUpdates((Integer) result.getValue());
			} else if (result.getKey().equalsIgnoreCase("Completed")) {
				openTaskDetails((TicketRecord) result.getValue());
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_task_management_view);

		DebugLog.logInfo("Activity", "MyTaskManagementView");

		bindViews();

		Bundle b = getIntent().getExtras();
		if (b != null) {
			executiveId = b.getString("ExecutiveID");
		}

		requestTasks();

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		requestTasks();
	}

}

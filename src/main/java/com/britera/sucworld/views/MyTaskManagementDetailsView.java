/*
 * Shows one task's description and lets its owner set a status and add a comment, posting both to
 * the task manager endpoint. onCreate reads the selected TicketRecord and executive id from the
 * intent extras and the role id from the cached LoginUser, then asks the server for the
 * description. loadTaskDescription stores that text in taskDescription and shows it. Pressing
 * submit calls submitUpdate, which builds the update from the task, the comment, the stored
 * description, the ids and the spinner choice, and sendStatusUpdate posts it. showAlert dialogs
 * register this activity as their OK listener, and onOkClicked finishes it.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.LoginUser;
import com.britera.sucworld.models.TicketRecord;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.utils.ObjectCache;
import com.britera.sucworld.views.customui.adapters.SpinnerItemAdapter;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyTaskManagementDetailsView extends Activity implements LoadListener {

	private EditText commentsField;

	/**
	 * Status code that submitUpdate sends: 1 for the spinner's first item and 2 for any other. It
	 * starts at -1, which submitUpdate also sends as 2 until the spinner reports a selection.
	 */
	private int selectedStatus = -1;

	private Spinner statusSpinner;

	private TextView taskDescriptionView;

	private Button submitButton;

	private TicketRecord task;

	private ApiEndpoints apiUrls;

	/**
	 * Filled by the description response and sent back unchanged as TaskDescription. Until that
	 * request succeeds it is null, and JSONObject.put with a null value leaves the key out of the
	 * update.
	 */
	private String taskDescription;

	/**
	 * Comes from the ExecutiveID extra and is sent as OwnerUserId.
	 */
	private String executiveId;

	/**
	 * Role id of the cached login user, sent as OwnerRoleId. It stays null when the cache holds no
	 * LoginUser.
	 */
	private String ownerRoleId;

	private void closeView() {
		finish();
	}

	/**
	 * Posts the description query. On success it takes TaskDescription from the first object of
	 * the JSON array held as a string under TaskManagerResult. An empty string or an empty array
	 * shows the retry alert instead.
	 */
	private void loadTaskDescription(JSONObject jRequest) {

		AppUtils.showLoadingDialog(MyTaskManagementDetailsView.this);

		DebugLog.logInfo("Get title desc url ", apiUrls.taskManagerUrl);
		DebugLog.logInfo("Get title desc request ", jRequest.toString());

		JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, apiUrls.taskManagerUrl,
				jRequest, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				AppUtils.dismissLoadingDialog();
				try {
					DebugLog.logInfo("Get title desc Response ",
							response.toString());
					String responseString = response
							.getString("TaskManagerResult");
					if (!TextUtils.isEmpty(responseString)) {
						// The result is a string that itself holds a JSON array, so it is parsed a
						// second time. For example "[{\"TaskDescription\":\"Fix pump\"}]" yields
						// "Fix pump".
						JSONArray tasksArray = new JSONArray(responseString);
						if (tasksArray.length() > 0) {
							JSONObject taskObject = tasksArray.getJSONObject(0);
							taskDescription = taskObject
									.getString("TaskDescription");
							showTaskDescription();
						} else {
							showAlert(getString(R.string.please_try_after_some_time));
						}
					} else {
						showAlert(getString(R.string.please_try_after_some_time));
					}
				} catch (Exception e1) {
					// A missing key or a malformed array lands here and shows the service error
					// alert; the loading dialog was already dismissed above.
					DebugLog.logInfo("Get title desc Response exception",
							e1.getMessage());
					e1.printStackTrace();
					showAlert(getString(R.string.webservice_error_found));
				}

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Network or HTTP failures reported by Volley dismiss the dialog and show the
				// service error alert, which leads to onOkClicked once OK is pressed.
				DebugLog.logInfo("Get title desc Response error", ""
						+ error);
				AppUtils.dismissLoadingDialog();
				showAlert(getString(R.string.webservice_error_found));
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
		// The request runs asynchronously on the application's shared queue, and Volley calls the
		// listeners above later on the main thread.
		SucApplicationController.getInstance().addToRequestQueue(jsonRequest);

	}

	/**
	 * Looks up the widgets, wires submit to submitUpdate, fills the status spinner and obtains the
	 * endpoint holder. It must run before onCreate sends the description request, because that
	 * request reads apiUrls.
	 */
	private void bindViews() {
		commentsField = (EditText) findViewById(R.id.comments_field);
		statusSpinner = (Spinner) findViewById(R.id.status_spinner_field);
		taskDescriptionView = (TextView) findViewById(R.id.task_description_field);
		submitButton = (Button) findViewById(R.id.submit_btn_field);
		commentsField = (EditText) findViewById(R.id.comments_field);

		submitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				submitUpdate();
			}
		});

		List<Object> statusValues = AppUtils.getStatusOptions();
		// The adapter is set only when the status list is non-empty. Otherwise the spinner stays
		// empty, no selection is reported, and selectedStatus keeps -1.
		if (statusValues != null && statusValues.size() > 0) {
			SpinnerItemAdapter departmentsAdapter = new SpinnerItemAdapter(this,
					statusValues);
			statusSpinner.setAdapter(departmentsAdapter);
		}

		apiUrls = ApiEndpoints.getInstance(MyTaskManagementDetailsView.this);

		statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {

				// Position 0 maps to status 1 and every other position maps to 2; choosing the
				// third item, for example, sends Status 2.
				if (pos == 0) {
					selectedStatus = 1;
				} else {
					selectedStatus = 2;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

	}

	/**
	 * Modal OK dialog that gets this activity as its listener, so confirming it reaches
	 * onOkClicked and finishes the screen.
	 */
	private void showAlert(String message) {
		DialogUtils.showOkDialog(MyTaskManagementDetailsView.this, message,
				MyTaskManagementDetailsView.this);
	}

	/**
	 * Passes no listener to DialogUtils.showAlert, unlike showAlert, which hands this activity
	 * over as the OK listener.
	 */
	private void showToast(String message) {
		DialogUtils.showAlert(MyTaskManagementDetailsView.this, message);
	}

	/**
	 * Builds one update record and posts it. The record holds Mode 1, the ticket id, the trimmed
	 * comment, the stored description, the owner ids, the formatted deadline and the status.
	 * Unused fields are sent as empty strings, and SlaveRoleId is sent as 0.
	 */
	private void submitUpdate() {

		AppUtils.hideKeyboard(MyTaskManagementDetailsView.this, submitButton);

		// Without a network nothing is sent and only the listener-less dialog is shown.
		if (!NetworkUtils.isNetworkAvailable(MyTaskManagementDetailsView.this)) {
			showToast(getString(R.string.internet_fail));
			return;
		}

		JSONArray jsonMainArr = new JSONArray();
		JSONObject jObjMain = new JSONObject();

		try {
			jObjMain.put("Mode", 1);
			jObjMain.put("TicketId", task.getTicketId());
			jObjMain.put("SlaveComment", "");
			jObjMain.put("OwnerComment", commentsField.getText().toString()
					.trim());
			jObjMain.put("SlaveDateTime", "");
			jObjMain.put("OwnerDateTime", "");
			jObjMain.put("TaskDescription", taskDescription);
			jObjMain.put("OwnerUserId", executiveId);
			jObjMain.put("OwnerRoleId", ownerRoleId);
			jObjMain.put("SlaveUserId", "");
			jObjMain.put("Department", "");
			jObjMain.put("AlertingTime", "");
			jObjMain.put("AlertMedia", "");
			jObjMain.put("Signature", "");
			jObjMain.put("IsDeleted", "");
			jObjMain.put("Description", "");
			jObjMain.put("Title", "");
			jObjMain.put("SlaveRoleId", 0);
			jObjMain.put("DeadLine",
					CommonUtils.formatTimestampDmyDateTime24h(task.getDeadLine()));

			if (selectedStatus == 1) {
				jObjMain.put("Status", 1);
			} else {
				jObjMain.put("Status", 2);
			}

			jsonMainArr.put(jObjMain);

			// the map's toString() ({TM=[...]}) is parsed leniently into a JSONObject
			Map<String, String> params = new HashMap<String, String>();
			params.put("TM", jsonMainArr.toString());

			JSONObject request = new JSONObject(params.toString());
			sendStatusUpdate(request);
		} catch (Exception e) {
			// A JSON error here only prints a stack trace; no dialog is shown and nothing is
			// posted.
			e.printStackTrace();
		}

	}

	/**
	 * Posts the update to the same task manager URL as the description query. The response counts
	 * as success only when TaskManagerResult equals "success" ignoring case, and success shows an
	 * alert that finishes the screen on OK.
	 */
	private void sendStatusUpdate(JSONObject jRequest) {
		AppUtils.showLoadingDialog(MyTaskManagementDetailsView.this);
		DebugLog.logInfo("Update Management url ", apiUrls.taskManagerUrl);
		DebugLog.logInfo("Update Management request ", jRequest.toString());
		JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, apiUrls.taskManagerUrl,
				jRequest, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				AppUtils.dismissLoadingDialog();
				try {
					DebugLog.logInfo("Update Management Response ",
							response.toString());
					String responseString = response
							.getString("TaskManagerResult");
					if (!TextUtils.isEmpty(responseString)) {
						// Any other non-empty result falls through without a dialog.
						if (responseString.equalsIgnoreCase("success")) {
							showAlert("Status Updated Successfully");
						}
					} else {
						showToast(getString(R.string.please_try_after_some_time));
					}
				} catch (Exception e1) {
					DebugLog.logInfo("Update Management esponse exception",
							e1.getMessage());
					showAlert(getString(R.string.please_try_after_some_time));
					e1.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				DebugLog.logInfo("Update Management  Response error", ""
						+ error);
				AppUtils.dismissLoadingDialog();
				// Unlike an empty result or a parse failure, network failures use showToast, which
				// passes no OK listener.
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

	}

	/**
	 * Leaves the view's text untouched when the description is null or empty.
	 */
	private void showTaskDescription() {
		if (!TextUtils.isEmpty(taskDescription)) {
			taskDescriptionView.setText(taskDescription);
		}
	}

	/**
	 * Views and apiUrls are set up first, then the intent extras and the cached login are read,
	 * and only then is the description request sent.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_task_management_details_view);

		DebugLog.logInfo("Activity", "MyTaskManagementDetailsView");

		bindViews();

		Bundle b = getIntent().getExtras();

		if (b != null) {
			task = (TicketRecord) b.getSerializable("SelectedTask");
			executiveId = b.getString("ExecutiveID");
		}

		Object loginInfoObj = ObjectCache
				.loadObject("cache_login_information", this);
		// Without a cached login the screen stays shown but no description is requested.
		if (loginInfoObj == null) {
			return;
		}

		LoginUser loginUser = null;
		// A cached object of another type is tolerated, and ownerRoleId simply stays null.
		if (loginInfoObj instanceof LoginUser) {
			loginUser = (LoginUser) loginInfoObj;
			ownerRoleId = loginUser.getRoleId();
		}

		// get the description of the task
		if (!NetworkUtils.isNetworkAvailable(MyTaskManagementDetailsView.this)) {
			showAlert(getString(R.string.internet_fail));
			return;
		}

		JSONArray jsonMainArr = new JSONArray();
		JSONObject jObjMain = new JSONObject();

		try {
			jObjMain.put("Mode", 10);
			// task comes from the SelectedTask extra. If that extra is absent, getId throws here,
			// the catch prints the exception and no request goes out.
			jObjMain.put("ID", task.getId());

			jsonMainArr.put(jObjMain);
			Map<String, String> params = new HashMap<String, String>();
			params.put("TM", jsonMainArr.toString());
			// Yields {"TM":[{"Mode":10,"ID":...}]}, the same single-key wrapper that submitUpdate
			// builds.
			JSONObject request = new JSONObject(params.toString());
			loadTaskDescription(request);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}

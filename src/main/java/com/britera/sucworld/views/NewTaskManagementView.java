/*
 * Lets the signed-in executive assign a task with a deadline to someone in a chosen department,
 * then posts it to the task-manager endpoint. onCreate takes the department list from the intent.
 * Picking a department queries the executives for that role, the reply fills the person spinner,
 * and picking a person records the name and id used in the submission. The date and time pickers
 * write into one shared Calendar, which also supplies the DeadLine text. Each request wraps a
 * one-element JSON array under a single key, shows a loading dialog while queued and sends a JSON
 * Content-Type header.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.comparators.LabelComparator;
import com.britera.sucworld.comparators.RoleNameComparator;
import com.britera.sucworld.models.LoginUser;
import com.britera.sucworld.models.Role;
import com.britera.sucworld.models.StaffMember;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.utils.ObjectCache;
import com.britera.sucworld.views.customui.adapters.TextListAdapter2;
import com.britera.sucworld.views.customui.adapters.TextAdapter;
import com.britera.sucworld.views.customui.dialogs.DatePickerDialogFragment;
import com.britera.sucworld.views.customui.dialogs.TimePickerDialogFragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Creates a task for a person picked from a department and posts it to the task manager. Its
 * success dialog closes the screen through onOkClicked.
 */
public class NewTaskManagementView extends Activity implements View.OnClickListener, LoadListener {
	private TextView deadLineDateText;
	private TextView deadLineTimeText;
	private Spinner departmentSpinner;
	private Spinner personSpinner;
	/**
	 * Replaced by the intent's list in onCreate. Spinner positions index into it, so it must stay
	 * in the sorted order given to the adapter.
	 */
	private ArrayList<Role> departments;
	/**
	 * Cleared at the start of every department fetch and refilled from the reply. Person spinner
	 * positions index into it after sorting.
	 */
	private List<StaffMember> executives;

	private Button submitButton;
	/**
	 * The single deadline value shared by both picker listeners, both display fields and
	 * validateAndSubmit. It starts at the current date and time.
	 */
	private Calendar calendar;
	private ApiEndpoints apiConfig;

	/**
	 * Set from the chosen department. selectedRoleId keys the executive lookup and is sent as
	 * SlaveRoleId; selectedDepartment is sent as both Department and SlaveDepartment.
	 */
	private String selectedRoleId;
	private String selectedDepartment;
	/**
	 * selectedPersonName also acts as the has-a-person check: fetchExecutives resets it to empty,
	 * and validateAndSubmit refuses to send while it is empty.
	 */
	private String selectedPersonName;
	private String selectedPersonId;

	private EditText taskTitleField;
	private EditText taskDescriptionField;

	/**
	 * ownerUserId comes from the intent and ownerRoleId from the cached login; each stays null
	 * when its source is missing.
	 */
	private String ownerUserId;
	private String ownerRoleId;
	private StaffMember currentExecutive;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_task_management_view);

		DebugLog.logInfo("Activity", "NewTaskManagementView");

		// Runs before the extras are read because bindViews sets departments to a new empty list,
		// and reading the extras afterwards lets the intent's list replace it.
		bindViews();

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			departments = (ArrayList<Role>) bundle.getSerializable("DepartmentsList");
			ownerUserId = bundle.getString("ExecutiveID");
			currentExecutive = (StaffMember) bundle.getSerializable("ExecutiveDetails");
		}

		// Sorting before the adapter is built keeps spinner positions equal to indexes in
		// departments.
		if (departments != null && departments.size() > 0) {
			Collections.sort(departments, new RoleNameComparator());

			TextAdapter departmentsAdapter = new TextAdapter(this, departments);
			departmentSpinner.setAdapter(departmentsAdapter);
		} else {
			// finish only schedules the close, so the statements below still run.
			finish();
		}
		
		// A missing cache entry, or one that is not a LoginUser, leaves ownerRoleId null.
		Object object = ObjectCache.loadObject("cache_login_information", this);
		if(object == null) {
			return;
		}
		
		if(object instanceof LoginUser) {
			LoginUser loginUser = (LoginUser)object;
			ownerRoleId = loginUser.getRoleId();
		}
	}

	private void bindViews() {
		deadLineDateText = (TextView) findViewById(R.id.dead_line_date_field);
		deadLineTimeText = (TextView) findViewById(R.id.dead_line_time_field);
		departmentSpinner = (Spinner) findViewById(R.id.select_department_spinner_field);
		personSpinner = (Spinner) findViewById(R.id.select_person_spinner_field);
		taskTitleField = (EditText) findViewById(R.id.task_title_field);
		taskDescriptionField = (EditText) findViewById(R.id.task_description_field);
		submitButton = (Button) findViewById(R.id.submit_btn_field);

		calendar = Calendar.getInstance();
		departments = new ArrayList<Role>();
		executives = new ArrayList<StaffMember>();
		apiConfig = ApiEndpoints.getInstance(this);

		// Each department selection reported by the spinner, including the one Android reports
		// after setAdapter, starts a fresh executives request for that role.
		departmentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapter, View view, int position,
					long arg3) {
				Role role = departments.get(position);
				selectedRoleId = role.getRoleId();
				selectedDepartment = role.getRoleName();
				fetchExecutives();
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapter) {

			}
		});

		personSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapter, View view, int position,
					long arg3) {
				// Positions index into executives in the sorted order that
				// populateExecutiveSpinner gave the adapter.
				StaffMember member = executives.get(position);
				selectedPersonName = member.getName();
				selectedPersonId = member.getUcode();
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapter) {

			}
		});

		// Both fields start by showing the current date and time from calendar.
		deadLineDateText.setText(CommonUtils.formatDateDmySlash(calendar));
		deadLineTimeText.setText(CommonUtils.formatTimeWithAmPm(calendar));

		submitButton.setOnClickListener(this);
		findViewById(R.id.dead_line_date_layout_field).setOnClickListener(this);
		findViewById(R.id.dead_line_time_layout_field).setOnClickListener(this);
	}

	/**
	 * DatePicker months are zero-based like Calendar.MONTH, so month is stored as given; March
	 * arrives as 2.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int month, int day) {
			calendar.set(Calendar.MONTH, month);
			calendar.set(Calendar.YEAR, year);
			calendar.set(Calendar.DAY_OF_MONTH, day);

			deadLineDateText.setText(CommonUtils.formatDateDmySlash(calendar));
		}
	};

	private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {

		@Override
		public void onTimeSet(TimePicker view, int hours, int minutes) {
			// HOUR_OF_DAY takes the picker's 24-hour value, while seconds and milliseconds stay as
			// they were when calendar was created.
			calendar.set(Calendar.HOUR_OF_DAY, hours);
			calendar.set(Calendar.MINUTE, minutes);

			deadLineTimeText.setText(CommonUtils.formatTimeWithAmPm(calendar));
		}
	};

	/**
	 * Opens at the date currently held in calendar, so reopening starts from the last choice.
	 */
	private void showDatePicker() {
		DatePickerDialogFragment dialog = new DatePickerDialogFragment();

		Bundle bundle = new Bundle();
		bundle.putInt("year", calendar.get(Calendar.YEAR));
		bundle.putInt("month", calendar.get(Calendar.MONTH));
		bundle.putInt("day", calendar.get(Calendar.DAY_OF_MONTH));
		bundle.putInt("calender_min_max_type", 0);
		dialog.setArguments(bundle);
		dialog.setOnDateSetListener(dateSetListener);
		dialog.show(getFragmentManager(), "Date Picker");
	}

	private void showTimePicker() {
		TimePickerDialogFragment dialog = new TimePickerDialogFragment();

		Bundle bundle = new Bundle();
		bundle.putInt("hour", calendar.get(Calendar.HOUR_OF_DAY));
		bundle.putInt("minute", calendar.get(Calendar.MINUTE));
		dialog.setArguments(bundle);
		dialog.setTimeSetListener(timeSetListener);
		dialog.show(getFragmentManager(), "Time Picker");
	}

	/**
	 * Shared click handler for the two deadline rows and the submit button registered in
	 * bindViews.
	 */
	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.dead_line_date_layout_field: {
			showDatePicker();
			break;
		}

		case R.id.dead_line_time_layout_field: {
			showTimePicker();
			break;
		}

		case R.id.submit_btn_field: {
			validateAndSubmit();
			break;
		}
		}
	}

	/**
	 * Checks, in order, that a person is chosen, then the title, then the description, and stops
	 * at the first gap. A missing person shows an alert, while an empty text field gets an inline
	 * error. Only after these checks is the network tested and the TM record built.
	 */
	private void validateAndSubmit() {
		AppUtils.hideKeyboard(this, submitButton);

		if (TextUtils.isEmpty(selectedPersonName)) {
			showAlert(getString(R.string.name_cannot_be_empty));
			return;
		}

		String title = taskTitleField.getText().toString().trim();
		if (TextUtils.isEmpty(title)) {
			taskTitleField.setError("Task Title Cannot be empty");
			return;
		}

		String description = taskDescriptionField.getText().toString().trim();
		if (TextUtils.isEmpty(description)) {
			taskDescriptionField.setError("Task Description Cannot be empty");
			return;
		}

		// Formatted from calendar as it stands, so the deadline is what the pickers last set, or
		// the screen's opening time if they were never used.
		String datetime = CommonUtils.formatDateTimeMdyHmsAlt(calendar);

		if (NetworkUtils.isNetworkAvailable(this)) {

			JSONArray array = new JSONArray();
			JSONObject request = new JSONObject();

			try {
				// Fixed values for a new task: numeric zeros for Mode, IsDeleted and Status, and
				// empty strings for the ticket, comment, time and signature fields.
				request.put("Mode", 0);
				request.put("TicketId", "");
				request.put("SlaveComment", "");
				request.put("OwnerComment", "");
				request.put("SlaveDateTime", "");
				request.put("OwnerDateTime", "");
				request.put("TaskDescription", "");
				// JSONObject.put with a null value removes the key, so a null owner role or person
				// id is left out of the record rather than sent as null.
				request.put("OwnerUserId", ownerUserId);
				request.put("OwnerRoleId", ownerRoleId);
				request.put("SlaveUserId", selectedPersonId);
				request.put("Department", selectedDepartment);
				request.put("AlertingTime", "");
				request.put("AlertMedia", "");
				request.put("Signature", "");
				request.put("IsDeleted", 0);
				request.put("Status", 0);
				request.put("Description", description);
				request.put("Title", title);
				request.put("DeadLine", datetime);
				request.put("SlaveRoleId", selectedRoleId);
				// OwnerName and OwnerDepartment come from the ExecutiveDetails extra.
				request.put("OwnerName", currentExecutive.getName());
				request.put("OwnerDepartment", currentExecutive.getDepartment());
				request.put("SlaveName", selectedPersonName);
				request.put("SlaveDepartment", selectedDepartment);
				array.put(request);
				Map<String, String> requestParams = new HashMap<String, String>();
				// The map holds one entry, so its toString is {TM=[{...}]}. Android's org.json
				// reads the unquoted key and the '=' separator and nests the array, which gives
				// {"TM":[{...}]}.
				requestParams.put("TM", array.toString());

				JSONObject requestObj = new JSONObject(requestParams.toString());
				submitNewTask(requestObj);
			} catch (Exception e) {
				// Build failures show a plain alert, and the form stays open.
				showAlert(e.getMessage());
			}
		} else {
			showAlert(getString(R.string.internet_fail));
		}
	}

	/**
	 * Posts the task. A task counts as created only when TaskManagerResult equals success,
	 * ignoring case.
	 */
	private void submitNewTask(final JSONObject requestData) {
		AppUtils.showLoadingDialog(this);
		DebugLog.logInfo("submit new task url ", apiConfig.taskManagerUrl);
		DebugLog.logInfo("submit new task request ", requestData.toString());

		JsonObjectRequest postReq = new JsonObjectRequest(Request.Method.POST, apiConfig.taskManagerUrl,
				requestData, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				AppUtils.dismissLoadingDialog();
				try {
					DebugLog.logInfo("submit new task Response ", response.toString());
					String result = response.getString("TaskManagerResult");
					if (!TextUtils.isEmpty(result) && result.equalsIgnoreCase("success")) {
						// Uses the dialog that routes to onOkClicked, so a created task closes the
						// screen.
						showErrorDialog("Task Created Successfully");
					} else {
						// Any other result, an empty string included, keeps the form open for
						// another try.
						showAlert(getString(R.string.please_try_after_some_time));
					}
				} catch (Exception e) {
					DebugLog.logInfo("submit new task Response exception", e.getMessage());
					showAlert(e.getMessage());
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				String errorMessage = ErrorMessages.getErrorMessage(error,
						NewTaskManagementView.this);
				DebugLog.logInfo("submit new task Response error", errorMessage);
				AppUtils.dismissLoadingDialog();
				showAlert(errorMessage);
			}
		}) {
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("Content-Type", "application/json; charset=utf-8");
				return params;
			}
		};

		SucApplicationController.getInstance().addToRequestQueue(postReq);
	}

	/**
	 * Required by LoadListener and not used by this screen.
	 */
	@Override
	public void onResult(Object object) {
	}

	@Override
	public void onOkClicked() {
		closeScreen();
	}

	private void closeScreen() {
		this.finish();
	}

	/**
	 * Starts an executives lookup for selectedRoleId. Clearing the list and the name first means a
	 * submit during the request is rejected for having no person.
	 */
	private void fetchExecutives() {
		selectedPersonName = "";
		executives.clear();

		if (NetworkUtils.isNetworkAvailable(this)) {

			JSONArray array = new JSONArray();
			JSONObject object = new JSONObject();

			try {
				object.put("Mode", 0);
				object.put("RoleId", selectedRoleId);
				array.put(object);

				Map<String, String> requestParams = new HashMap<String, String>();
				requestParams.put("GetExecutiveDetails", array.toString());
				// For role id "12" this yields {"GetExecutiveDetails":[{"Mode":0,"RoleId":"12"}]}.
				JSONObject request = new JSONObject(requestParams.toString());
				fetchDepartmentExecutives(request);
			} catch (Exception e) {
				// Failures before sending use the closing OK dialog, unlike the alerts used once a
				// reply arrives.
				showErrorDialog(e.getMessage());
			}
		} else {
			showErrorDialog(getString(R.string.internet_fail));
		}
	}

	/**
	 * Posts the role lookup and fills executives from the reply, then rebuilds the person spinner
	 * from whatever the list holds.
	 */
	private void fetchDepartmentExecutives(JSONObject requestData) {
		AppUtils.showLoadingDialog(this);
		DebugLog.logInfo("Get Departments List url ", apiConfig.executiveDetailsByRoleUrl);
		DebugLog.logInfo("Get Departments List request ", requestData.toString());

		JsonObjectRequest postReq = new JsonObjectRequest(Request.Method.POST,
				apiConfig.executiveDetailsByRoleUrl, requestData,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						AppUtils.dismissLoadingDialog();
						try {
							DebugLog.logInfo("Get Departments persons List Response ",
									response.toString());
							// The reply nests three layers: a string holding a JSON array, whose
							// first object carries STATUS and VALUE, where VALUE is itself a JSON
							// array string of staff members. Executives are added only when STATUS
							// equals success, ignoring case, and VALUE is non-empty.
							String result = response
									.getString("GetExecutiveDetailsbyRoleidResult");

							if (!TextUtils.isEmpty(result)) {
								JSONArray array = new JSONArray(result);
								if (array.length() > 0) {
									JSONObject object = array.getJSONObject(0);
									String _result = object.getString("STATUS");
									if(!TextUtils.isEmpty(_result)) {
										String value = object.getString("VALUE");
										if(!TextUtils.isEmpty(value) && _result.equalsIgnoreCase("success")) {
											DebugLog.logInfo("Get Departments List Response ",
													value);
											Gson parser = new Gson();
											StaffMember members[] = parser.fromJson(value,
													StaffMember[].class);
											if (members != null && members.length > 0) {
												// Arrays.asList gives a fixed-size view, but addAll
												// copies its items into the growable executives
												// list.
												executives.addAll(Arrays.asList(members));
											} 
										}
									}
								}
							}
						} catch (Exception e) {
							DebugLog.logInfo("Get Departments persons List Response exception",
									e.getMessage());
							showAlert(e.getMessage());
						} 
						// Sits outside the try, so it also runs after a parse exception; if the
						// list is still empty, the no-executives alert then follows the exception
						// alert.
						populateExecutiveSpinner();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Unlike the success path, this does not call populateExecutiveSpinner, so
						// setAdapter is not called again.
						String errorMessage = ErrorMessages.getErrorMessage(error,
								NewTaskManagementView.this);
						DebugLog.logInfo("Get Departments persons List Response error",
								errorMessage);
						AppUtils.dismissLoadingDialog();
						showAlert(errorMessage);
					}
				}) {
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("Content-Type", "application/json; charset=utf-8");
				return params;
			}
		};

		SucApplicationController.getInstance().addToRequestQueue(postReq);
	}

	/**
	 * Sorts with LabelComparator before building the adapter so that person positions line up with
	 * executives. An empty list shows the no-executives alert and leaves selectedPersonName empty,
	 * which blocks submission.
	 */
	private void populateExecutiveSpinner() {
		if (executives != null && executives.size() > 0) {
			Collections.sort(executives, new LabelComparator());
			TextListAdapter2 personSpinnerAdapter = new TextListAdapter2(this, executives);
			personSpinnerAdapter.useSimpleLayout();
			personSpinner.setAdapter(personSpinnerAdapter);
		} else {
			selectedPersonName = "";
			executives.clear();
			showAlert(getString(R.string.no_executives_found));
		}
	}

	/**
	 * This activity is the dialog's listener, and its onOkClicked finishes the screen. It is used
	 * for the created-task message and for failures before the executives request is sent.
	 */
	private void showErrorDialog(String message) {
		DialogUtils.showOkDialog(NewTaskManagementView.this, message, this);
	}

	/**
	 * No listener is passed, so dismissing the alert keeps the form open.
	 */
	private void showAlert(String message) {
		DialogUtils.showAlert(this, message);
	}
}

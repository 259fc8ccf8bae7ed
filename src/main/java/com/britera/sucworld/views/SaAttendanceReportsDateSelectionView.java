/*
 * Lets a user pick a report date and, when the school has several attendance periods, a period,
 * then fetches per-class counts and opens the summary screen with them; it also sets or stops a
 * daily alarm aimed at AutoVoiceCallsReceiver. onCreate binds views, reads the organization code
 * and profile from the intent, restores a cached alarm time and requests the period count, whose
 * reply decides which period spinner shows. The submit click posts a class-count request whose
 * reply fills studentsList and totalStudentsRegistered before openReportsScreen passes them on. A
 * picked time goes through the success dialog, and only its "success_message" result reaches
 * scheduleAlarm, which caches the time; stopVoiceAlerts undoes this.
 */
package com.britera.sucworld.views;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.broadcastreceivers.AutoVoiceCallsReceiver;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.ClassAttendance;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.SchoolProfile2;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppConstants;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DateUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.utils.ObjectCache;
import com.britera.sucworld.services.AutomaticReportsService;
import com.britera.sucworld.views.customui.adapters.TextArrayAdapter;
import com.britera.sucworld.views.customui.dialogs.DatePickerDialogFragment;
import com.britera.sucworld.views.customui.dialogs.TimePickerDialogFragment;
import com.britera.sucworld.views.customui.BasePermissionActivity;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaAttendanceReportsDateSelectionView extends BasePermissionActivity implements LoadListener {

	@BindView(R.id.select_date_field)
	TextView mSelectDateField;

	@BindView(R.id.automatic_time_field)
	TextView automaticTimeField;

	@BindView(R.id.submit_time_btn_field)
	Button submitTimeBtnField;

	@BindView(R.id.stop_voice_alerts_btn_field)
	Button stopVoiceAlertsBtnField;

	@BindView(R.id.select_period_one_spinner_field)
	Spinner selectPeriodOneSpinnerField;

	@BindView(R.id.select_period_two_spinner_field)
	Spinner selectPeriodTwoSpinnerField;

	@BindView(R.id.select_period_one_layout_field)
	LinearLayout selectPeriodOneLayoutField;

	@BindView(R.id.select_period_two_layout_field)
	LinearLayout selectPeriodTwoLayoutField;

	/**
	 * Report date; initViews starts it at today and the date picker moves it.
	 */
	private Calendar calendar;

	/**
	 * The chosen date in formatDateMdySlash form, sent on as "SelectedDate", while the on-screen
	 * field shows the same date through formatDateDmySlash.
	 */
	private String selectedDateText;

	/**
	 * Refilled on each submit: cleared before the request, appended to by its reply.
	 */
	private ArrayList<ClassAttendance> studentsList;

	private String organizationCode;

	private SchoolProfile2 organizationInfoObj;

	/**
	 * Sum of every class's present count from the class-count reply, not a count of classes.
	 */
	private int totalStudentsRegistered = 0;

	private ApiEndpoints mAfterLogin;

	/**
	 * Time of day for the daily alarm; initViews sets it to now, then the cached time or the time
	 * picker overwrites hour and minute.
	 */
	private Calendar calendarAlarm = null;

	/**
	 * Shown alarm time; non-null once a time is picked or restored from cache, and it is the value
	 * scheduleAlarm caches.
	 */
	private String automaticTime = null;

	private AlarmManager alarmManager = null;

	private PendingIntent alarmIntent = null;

	/**
	 * Period sent to the report screen; stays 1 unless a period spinner changes it.
	 */
	private int periodNo = 1;

	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {

			// Writing into the shared calendar makes the next picker open on this date and the
			// submit send it.
			calendar.set(Calendar.MONTH, month);
			calendar.set(Calendar.YEAR, year);
			calendar.set(Calendar.DAY_OF_MONTH, day);
			selectedDateText = CommonUtils.formatDateMdySlash(calendar);
			mSelectDateField.setText(CommonUtils.formatDateDmySlash(calendar));
		}
	};

	@OnClick(R.id.from_date_layout_field)
	public void calendarBtnSelected(View view) {
		DatePickerDialogFragment dialogFragment = new DatePickerDialogFragment();
		Bundle bundle = new Bundle();
		// The picker opens on the currently chosen date.
		bundle.putInt("year", calendar.get(Calendar.YEAR));
		bundle.putInt("month", calendar.get(Calendar.MONTH));
		bundle.putInt("day", calendar.get(Calendar.DAY_OF_MONTH));
		bundle.putInt("calender_min_max_type", 1);
		dialogFragment.setArguments(bundle);
		dialogFragment.setOnDateSetListener(dateSetListener);
		dialogFragment.show(getFragmentManager(), "Date Picker");
	}

	@OnClick(R.id.submit_btn_field)
	public void submitBtnSelected(View view) {

		String errorMessage;

		// Offline, or when building the request throws, the error alert shows; on success the
		// method returns first and the reply decides what is shown.
		if (NetworkUtils.isNetworkAvailable(SaAttendanceReportsDateSelectionView.this)) {
			// Cleared before the request so a second submit does not add to the first reply's
			// classes.
			studentsList.clear();
			JSONObject getSaClassesJsonRequest = new JSONObject();
			JSONArray jsonArray = new JSONArray();
			try {
				getSaClassesJsonRequest.put("OrganizationCode", organizationCode);

				jsonArray.put(getSaClassesJsonRequest);

				Map<String, String> params = new HashMap<String, String>();
				params.put("GetClassCount", jsonArray.toString());
				// The map's string form is parsed back into a JSONObject, giving a request with
				// the single key "GetClassCount" that carries the array built above.
				JSONObject request = new JSONObject(params.toString());

				fetchStudentRegistrations(request);
				return;
			} catch (Exception exception) {
				errorMessage = exception.getMessage();
			}
		} else {
			errorMessage = getString(R.string.internet_fail);
		}
		showError(errorMessage);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sa_attendance_reports_date_selection_view);

		// Binding must come before initViews and the cache restore, which both use the bound
		// fields.
		ButterKnife.bind(this);

		DebugLog.logInfo("Activity", "SaAttendanceReportsDateSelectionView");

		// Receive passed information from previous screen.
		Bundle buldleObj = getIntent().getExtras();
		if (buldleObj != null) {
			organizationCode = buldleObj.getString("OrganizationCode");
			organizationInfoObj = (SchoolProfile2) buldleObj.getSerializable("OrganizationInfo");
		}

		// Runs after the extras are read because the alarm intent it builds carries
		// organizationCode.
		initViews();

		// A cached String means an alarm was scheduled and not stopped since; stopVoiceAlerts
		// saves null under the same key.
		Object nextAlarmDate = ObjectCache.loadObject("cache_organization_absent_voice_reports", SaAttendanceReportsDateSelectionView.this);
		if (nextAlarmDate != null) {
			if (nextAlarmDate instanceof String) {
				automaticTime = (String) nextAlarmDate;
				// The cached text holds only a time, so the date parts are set to today, e.g. a
				// time cached on an earlier day now points at the same hour and minute today.
				calendarAlarm = DateUtils.INSTANCE.parseTime(automaticTime);

				Calendar tempCal = Calendar.getInstance();
				calendarAlarm.set(Calendar.YEAR, tempCal.get(Calendar.YEAR));
				calendarAlarm.set(Calendar.DAY_OF_MONTH, tempCal.get(Calendar.DAY_OF_MONTH));
				calendarAlarm.set(Calendar.MONTH, tempCal.get(Calendar.MONTH));

				// With an alarm active only the stop button is shown; stopVoiceAlerts swaps the
				// buttons back.
				stopVoiceAlertsBtnField.setVisibility(View.VISIBLE);
				automaticTimeField.setText(automaticTime);
				submitTimeBtnField.setVisibility(View.GONE);
			}
		}

		// Offline, the period lookup is skipped silently, leaving the period layouts untouched and
		// periodNo at 1.
		if (NetworkUtils.isNetworkAvailable(SaAttendanceReportsDateSelectionView.this)) {
			JSONObject getSaClassesJsonRequest = new JSONObject();
			JSONArray jsonArray = new JSONArray();
			try {
				getSaClassesJsonRequest.put("Mode", "GetPeriods");
				getSaClassesJsonRequest.put("OrganisationCode", organizationCode);

				jsonArray.put(getSaClassesJsonRequest);

				Map<String, String> params = new HashMap<String, String>();
				params.put("AttendanceStandardization", jsonArray.toString());

				JSONObject request = new JSONObject(params.toString());

				fetchAttendancePeriods(request);

			} catch (Exception e) {
				DebugLog.logDebug("Exception", e.getMessage());
			}
		}
	}

	@Override
	public void onResult(Object result) {
		// Only the exact string "success_message" schedules the alarm; null, other strings and
		// other types do nothing.
		boolean isResultSuccess = false;
		if (result != null) {
			if (result instanceof String) {
				if (((String) result).equals("success_message")) {
					isResultSuccess = true;
				}
			}
		}
		if (isResultSuccess == true) {
			scheduleAlarm();
		}
	}

	@Override
	public void onOkClicked() {
		exitScreen();
	}

	@Override
	public void onPermissionsGranted(int requestCode) {

	}

	private void exitScreen() {
		finish();
	}

	/**
	 * Posts the period request behind a loading dialog; on a "success" status the first array
	 * element's NoOfPeriods, "1" when absent, sets up the spinners. Parse failures and network
	 * errors are only logged, so the spinners stay as they were.
	 */
	private void fetchAttendancePeriods(JSONObject request) {

		String url = mAfterLogin.attendanceStandardizationUrl;

		DebugLog.logInfo("get attendance periods request URL ", url);
		DebugLog.logInfo("get attendance periods request ", request.toString());

		AppUtils.showLoadingDialog(this);

		JsonObjectRequest remoteReq = new JsonObjectRequest(Request.Method.POST, url, request,

				response -> {

					AppUtils.dismissLoadingDialog();

					try {
						DebugLog.logInfo("get attendance periods Response ", response.toString());

						String respStr = response.getString("AttendanceStandardizationResult");

						NamedValue namedValue = CommonUtils.parseStatusResponse(SaAttendanceReportsDateSelectionView.this,
								respStr);

						if (namedValue.getKey().equals("success")) {
							String attStdStr = (String) namedValue.getValue();

							if (!TextUtils.isEmpty(attStdStr)) {
								JSONArray attendanceStandardizationArray = new JSONArray(attStdStr);

								if (attendanceStandardizationArray.length() > 0) {
									JSONObject tempObj = attendanceStandardizationArray.getJSONObject(0);
									String noOfPeriodsStr = tempObj.optString("NoOfPeriods", "1");
									// e.g. "3" gives 3, which shows the numbered spinner with
									// periods 1 to 3.
									int noOfPeriods = Integer.parseInt(noOfPeriodsStr);

									setupPeriodSpinners(noOfPeriods);

								}
							}
						}
					} catch (Exception e) {
						DebugLog.logInfo("get attendance periods response exception", e.getMessage() + "");
					}
				}, error -> {

			DebugLog.logInfo("get attendance periods response error", ErrorMessages.getErrorMessage(error, SaAttendanceReportsDateSelectionView.this));
			AppUtils.dismissLoadingDialog();

		}) {
			/**
			 * Passing some request headers
			 */
			@Override
			public Map<String, String> getHeaders() {
				return AppUtils.getJsonHeaders();
			}
		};
		SucApplicationController.getInstance().addToRequestQueue(remoteReq);
	}

	/**
	 * Posts the class-count request; a reply of any content ends in openReportsScreen, which
	 * decides by whether studentsList got filled, while a network error shows the no-information
	 * alert instead.
	 */
	private void fetchStudentRegistrations(JSONObject request) {

		String url = mAfterLogin.classCountByOcodeUrl;

		DebugLog.logInfo("Total Students classes list URL ", url);
		DebugLog.logInfo("Total Students classes list request ", request.toString());

		AppUtils.showLoadingDialog(this);

		JsonObjectRequest remoteReq = new JsonObjectRequest(Request.Method.POST, url, request,

				response -> {

					AppUtils.dismissLoadingDialog();

					try {
						// Reset per reply so repeated submits do not pile up counts.
						totalStudentsRegistered = 0;

						// Parsing json
						DebugLog.logInfo("Total Students registrations list Response ", response.toString());

						// Parsing json object response

						String jsonResponse = response.getString("GetClassCountbyOCODEResult");

						if (!TextUtils.isEmpty(jsonResponse)) {
							Gson parser = new Gson();
							ClassAttendance[] classes = parser.fromJson(jsonResponse, ClassAttendance[].class);
							if (classes != null && classes.length > 0) {

								for (ClassAttendance classAttendance : classes) {
									studentsList.add(classAttendance);
									// Adds each class's present count as converted by
									// parseIntOrZero, e.g. two classes with 30 and 25 give 55.
									totalStudentsRegistered += CommonUtils.parseIntOrZero(classAttendance.getPresentCount());
								}
							}
						}
					} catch (Exception e) {
						DebugLog.logInfo("Total Students registrations list exception", e.getMessage() + "");
					}

					// Outside the try, so it runs even when parsing throws partway.
					openReportsScreen();

				}, error -> {
			DebugLog.logInfo("Total Students registrations list error", String.valueOf(error));

			AppUtils.dismissLoadingDialog();

			showError(getString(R.string.no_information_available));
		}) {
			/**
			 * Passing some request headers
			 */
			@Override
			public Map<String, String> getHeaders() {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Content-Type", "application/json; charset=utf-8");
				return headers;
			}
		};
		SucApplicationController.getInstance().addToRequestQueue(remoteReq);
	}

	private void openReportsScreen() {
		// An empty list, from no classes or an unparseable reply, shows the no-information alert
		// instead of opening an empty report.
		if (!studentsList.isEmpty()) {
			Intent intent = new Intent(SaAttendanceReportsDateSelectionView.this, SaAttendanceReportsOneView.class);
			intent.putExtra("StudentsList", studentsList);
			intent.putExtra("TotalStudentsRegistered", totalStudentsRegistered);
			intent.putExtra("SelectedDate", selectedDateText);
			intent.putExtra("OrganizationCode", organizationCode);
			intent.putExtra("OrganizationInfo", organizationInfoObj);
			intent.putExtra("PeriodNo", periodNo);
			startActivity(intent);
		} else {
			showError(getString(R.string.no_information_available));
		}
	}

	private void initViews() {
		// Sets up the state the click handlers rely on: calendar, endpoints, studentsList and the
		// alarm parts must exist before any tap.
		calendar = Calendar.getInstance();

		mAfterLogin = ApiEndpoints.getInstance(this);

		selectedDateText = CommonUtils.formatDateMdySlash(calendar);
		mSelectDateField.setText(CommonUtils.formatDateDmySlash(calendar));

		studentsList = new ArrayList<ClassAttendance>();

		calendarAlarm = Calendar.getInstance();

		submitTimeBtnField.setOnClickListener(v -> submitAutomaticTime());
		stopVoiceAlertsBtnField.setOnClickListener(v -> stopVoiceAlerts());

		alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// The receiver gets the organization code and the attendance-report action as extras.
		Intent intent = new Intent(this, AutoVoiceCallsReceiver.class);
		intent.putExtra("OrganizationCode", organizationCode);
		intent.putExtra("AlarmAction", AppConstants.attendanceReportAction);
		// This same PendingIntent is passed to both scheduling and cancel, so cancel matches the
		// scheduled alarm. Extras don't count in matching: request code 1 keeps it apart from the
		// fees report's alarm (request code 0).
		alarmIntent = PendingIntent.getBroadcast(this, 1, intent, 0);

		// Labels for the two-period case: position 0 maps to period 1, position 1 to period 2.
		List<Object> periodsList = new ArrayList<>();
		periodsList.add(getString(R.string.morning));
		periodsList.add(getString(R.string.afternoon));

		TextArrayAdapter adapter = new TextArrayAdapter(this, R.layout.custom_spinner_view, periodsList);

		selectPeriodOneSpinnerField.setAdapter(adapter);

		selectPeriodOneSpinnerField.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

				periodNo = position == 0 ? 1 : 2;
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});

		selectPeriodTwoSpinnerField.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
				// The numbered spinner's items are the Integers 1 to n, so the item itself is the
				// period number.
				Object data = selectPeriodTwoSpinnerField.getAdapter().getItem(position);
				if (data instanceof Integer) {
					periodNo = (Integer) data;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});
	}

	/**
	 * Starts a daily inexact RTC_WAKEUP alarm at calendarAlarm, caches the shown time so the next
	 * onCreate restores it, enables the receiver, then closes the screen.
	 */
	private void scheduleAlarm() {

		DebugLog.logInfo("Alarm Scheduled Repeatedly ", calendarAlarm.getTime().toString());

		long firstMillis = calendarAlarm.getTimeInMillis();

		// One day. Because the alarm is inexact, the system may defer or batch each delivery.
		long intervalMillis = AlarmManager.INTERVAL_DAY;

		// to repeat the alarm once a day
		Objects.requireNonNull(alarmManager).setInexactRepeating(AlarmManager.RTC_WAKEUP, firstMillis, intervalMillis, alarmIntent);
		ObjectCache.saveObject("cache_organization_absent_voice_reports", SaAttendanceReportsDateSelectionView.this, automaticTime, 1);
		// "Stop voice alerts" switches the alarm's receiver off; scheduling switches it on again.
		getPackageManager().setComponentEnabledSetting(new ComponentName(this, AutoVoiceCallsReceiver.class),
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

		// Leaving here returns to the previous screen once the alarm is set.
		finish();
	}

	private void showError(String message) {
		// No dialog is shown while the activity is finishing.
		if (!isFinishing()) {
			DialogUtils.showAlert(this, message);
		}
	}

	private void showInfo(String message) {
		if (!isFinishing()) {
			// This activity is handed over as the LoadListener, so onResult and onOkClicked receive
			// the dialog's outcome.
			DialogUtils.showSuccessDialog(this, message, this);
		}
	}

	@OnClick(R.id.automatic_time_layout_field)
	public void automaticReportsTimeSelected(View view) {
		// The picker opens on the alarm's current hour and minute: now, or the cached time.
		TimePickerDialogFragment dialogFragment = new TimePickerDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("hour", calendarAlarm.get(Calendar.HOUR_OF_DAY));
		bundle.putInt("minute", calendarAlarm.get(Calendar.MINUTE));
		dialogFragment.setArguments(bundle);
		dialogFragment.setTimeSetListener((view1, hourOfDay, minute) -> {
			calendarAlarm.set(Calendar.HOUR_OF_DAY, hourOfDay);
			calendarAlarm.set(Calendar.MINUTE, minute);
			automaticTime = DateUtils.INSTANCE.formatTime12Upper(calendarAlarm);
			automaticTimeField.setText(automaticTime);
			// The time is cached in scheduleAlarm, once the alarm is set. The next onCreate then
			// treats it as active.
		});
		dialogFragment.show(getFragmentManager(), "Time Picker");
	}

	private void disableVoiceReceiver() {

		// A disabled receiver component gets no broadcasts, so even an alarm that still fires does
		// not reach it.
		PackageManager pm = getPackageManager();
		ComponentName componentName = new ComponentName(this, AutoVoiceCallsReceiver.class);
		pm.setComponentEnabledSetting(componentName,
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
		DebugLog.logInfo("Broadcast Receiver Killed", "");

	}

	private void stopVoiceAlerts() {
		// Clears notification id 0 and stops the running service before cancelling the alarm
		// through the same PendingIntent that scheduled it, then resets the buttons and the cache,
		// so the next onCreate shows no active time.
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(0);

		Intent voiceServiceIntent = new Intent(SaAttendanceReportsDateSelectionView.this, AutomaticReportsService.class);
		stopService(voiceServiceIntent);

		alarmManager.cancel(alarmIntent);

		stopVoiceAlertsBtnField.setVisibility(View.GONE);
		automaticTime = null;
		automaticTimeField.setText("");
		submitTimeBtnField.setVisibility(View.VISIBLE);

		// The disabled state set through PackageManager persists across app restarts, until
		// scheduleAlarm enables the receiver again.
		disableVoiceReceiver();

		ObjectCache.saveObject("cache_organization_absent_voice_reports", SaAttendanceReportsDateSelectionView.this, null, 1);
	}

	private void submitAutomaticTime() {

		String errorMessage = null;

		boolean valid = true;

		// A time must have been picked or restored; otherwise the error alert shows and nothing
		// leads to scheduling.
		if (TextUtils.isEmpty(automaticTime)) {
			valid = false;
			errorMessage = getString(R.string.automatic_time_error);
		}

		if (valid == false) {
			showError(errorMessage);
			return;
		}
		// Scheduling waits for the dialog to report "success_message" to onResult.
		showInfo(getString(R.string.automatic_time_submitted));

	}

	/**
	 * Two periods show the morning/afternoon spinner; three or more show a numbered spinner with
	 * the last period preselected, e.g. 4 gives items 1, 2, 3, 4 with index 3 (period 4) chosen;
	 * one or fewer show neither, leaving periodNo at 1.
	 */
	private void setupPeriodSpinners(int noOfPeriods) {

		if (noOfPeriods == 2) {
			selectPeriodOneLayoutField.setVisibility(View.VISIBLE);
		} else if (noOfPeriods >= 3) {
			selectPeriodTwoLayoutField.setVisibility(View.VISIBLE);

			List<Object> periodsList = new ArrayList<>();

			for (int period = 1; period <= noOfPeriods; period++) {
				periodsList.add(period);
			}

			TextArrayAdapter adapter = new TextArrayAdapter(this, R.layout.custom_spinner_view, periodsList);
			selectPeriodTwoSpinnerField.setAdapter(adapter);
			// Index n-1 holds period n; the spinner's listener copies it into periodNo.
			selectPeriodTwoSpinnerField.setSelection(noOfPeriods - 1);
		}
	}
}

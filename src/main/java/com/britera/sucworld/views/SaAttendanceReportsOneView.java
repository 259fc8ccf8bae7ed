/*
 * Shows one day's attendance summary for an organization: total, absent and present counts.
 * onCreate reads the date, period, class list and total from the intent, then posts a
 * day-attendance request for that day and period. The reply fills absenteesList before
 * updateSummary writes the counts. The class-wise button passes both lists on, and AppUtils
 * enables it only when absentees came back. Errors show an OK dialog whose confirmation, through
 * onOkClicked, closes the screen.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.AbsentClass;
import com.britera.sucworld.models.ClassAttendance;
import com.britera.sucworld.models.SchoolProfile2;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.NetworkUtils;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaAttendanceReportsOneView extends Activity implements LoadListener {

	private TextView totalStudentsField;

	private TextView totalPresentStudentsField;

	private TextView totalAbsentStudentsField;

	private Button classWiseBtn;

	/**
	 * Received as a Serializable extra and only passed on to the class-wise report.
	 */
	private List<ClassAttendance> studentsList;

	/**
	 * Created in bindViews and appended to by the attendance reply, so onCreate must call
	 * bindViews first.
	 */
	private List<AbsentClass> absenteesList;

	private String organizationCode;

	private String selectedDateText;

	private SchoolProfile2 organizationInfoObj;

	/**
	 * The previous screen's sum of per-class present counts, used here as the total.
	 */
	private int totalStudentsRegistered = 0;

	/**
	 * getInt in onCreate returns 0 when the extra is absent, replacing this default.
	 */
	private int periodNo = 1;

	private ApiEndpoints mAfterLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sa_attendance_one_view);

		DebugLog.logInfo("Activity", "SaAttendanceReportsOneView");

		bindViews();

		// Received passed bundle object.
		Bundle buldleObj = getIntent().getExtras();
		if (buldleObj != null) {
			organizationCode = buldleObj.getString("OrganizationCode");
			selectedDateText = buldleObj.getString("SelectedDate");
			studentsList = (List<ClassAttendance>) buldleObj.getSerializable("StudentsList");
			totalStudentsRegistered = buldleObj.getInt("TotalStudentsRegistered");
			organizationInfoObj = (SchoolProfile2) buldleObj.getSerializable("OrganizationInfo");
			periodNo = buldleObj.getInt("PeriodNo");
		}

		// Falls back to today when no date was passed.
		Calendar selectedCalendar = Calendar.getInstance();
		if (!TextUtils.isEmpty(selectedDateText)) {
			selectedCalendar = CommonUtils.parseMdySlashToCalendar(selectedDateText);
		}

		String errorMessage;

		if (NetworkUtils.isNetworkAvailable(this)) {

			JSONObject getSaClassesJsonRequest = new JSONObject();

			JSONArray jsonArray = new JSONArray();

			try {

				getSaClassesJsonRequest.put("OCODE", organizationCode);
				getSaClassesJsonRequest.put("CLASSID", "");
				getSaClassesJsonRequest.put("AttDay", selectedCalendar.get(Calendar.DAY_OF_MONTH));
				// Calendar months count from 0, so March (2) is sent as 3.
				getSaClassesJsonRequest.put("AttMonth", selectedCalendar.get(Calendar.MONTH) + 1);
				getSaClassesJsonRequest.put("MODE", 3);
				getSaClassesJsonRequest.put("PeriodNo", periodNo);

				jsonArray.put(getSaClassesJsonRequest);

				Map<String, String> params = new HashMap<String, String>();

				params.put("DayAttendence", jsonArray.toString());

				// Parses the map's string form back into a request whose single key
				// "DayAttendence" carries the array.
				JSONObject request = new JSONObject(params.toString());

				fetchAbsentees(request);
				// The return skips the error dialog; the reply now drives the screen.
				return;
			} catch (Exception e) {
				errorMessage = e.getMessage();
			}

		} else {
			errorMessage = getString(R.string.internet_fail);
		}
		showError(errorMessage);
	}

	@Override
	public void onResult(Object result) {

	}

	@Override
	public void onOkClicked() {
		exitScreen();
	}

	private void bindViews() {
		totalStudentsField = (TextView) findViewById(R.id.total_students_field);
		totalAbsentStudentsField = (TextView) findViewById(R.id.total_absent_students_field);
		totalPresentStudentsField = (TextView) findViewById(R.id.total_present_days_field);
		absenteesList = new ArrayList<AbsentClass>();
		classWiseBtn = (Button) findViewById(R.id.class_wise_report_btn_field);
		classWiseBtn.setOnClickListener(v -> openClassWiseReport());

		mAfterLogin = ApiEndpoints.getInstance(this);
	}

	private void exitScreen() {
		finish();
	}

	private void openClassWiseReport() {

		Intent intent = new Intent(SaAttendanceReportsOneView.this, SaAttendanceClassWiseReportsView.class);
		// Both lists travel as Serializable extras; absenteesList is the ArrayList made in
		// bindViews.
		intent.putExtra("TotalAbsentees", (Serializable) absenteesList);
		intent.putExtra("TotalStudents", (Serializable) studentsList);
		intent.putExtra("OrganizationInfo", organizationInfoObj);
		intent.putExtra("SelectedDate", selectedDateText);
		startActivity(intent);
	}

	/**
	 * Posts the day-attendance request behind a loading dialog; a reply, even one whose parsing
	 * throws, ends in updateSummary, while a network error shows a dialog that closes the screen.
	 */
	private void fetchAbsentees(JSONObject request) {

		String url = mAfterLogin.dayAttendenceUrl;

		DebugLog.logInfo("Total Students absentees list URL ", url);
		DebugLog.logInfo("Total Students absentees list request ", request.toString());

		AppUtils.showLoadingDialog(this);

		JsonObjectRequest remoteReq = new JsonObjectRequest(Request.Method.POST, url, request,

				response -> {

					AppUtils.dismissLoadingDialog();

					try {
						// Parsing json
						DebugLog.logInfo("Total Students absentees list Response ", response.toString());

						// Parsing json object response
						String jsonResponse = response.getString("GetDayAttendenceResult");

						if (!TextUtils.isEmpty(jsonResponse)) {
							Gson parser = new Gson();
							AbsentClass[] classes = parser.fromJson(jsonResponse, AbsentClass[].class);
							if (classes != null && classes.length > 0) {
								absenteesList.addAll(Arrays.asList(classes));
							}
						}
					} catch (Exception e) {
						DebugLog.logInfo("Total Students absentees list exception", e.getMessage() + "");
						// After this message updateSummary still runs, showing whatever absentees
						// were added, zero when parsing failed before addAll.
						showError(getString(R.string.please_try_after_some_time));
					}
					updateSummary();
				}, error -> {
			DebugLog.logInfo("Total Students absentees list error", String.valueOf(error));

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

	private void showError(String message) {
		if (!isFinishing()) {
			// This activity is the dialog's listener, so OK reaches onOkClicked and finishes the
			// screen.
			DialogUtils.showOkDialog(this, message, this);
		}
	}

	private void updateSummary() {
		if (!absenteesList.isEmpty()) {
			AppUtils.enableView(classWiseBtn);
		}

		totalAbsentStudentsField.setText(String.valueOf(absenteesList.size()));
		totalStudentsField.setText(String.valueOf(totalStudentsRegistered));
		// e.g. 120 registered and 7 absentees show 113 present.
		int totalPresent = totalStudentsRegistered - absenteesList.size();
		totalPresentStudentsField.setText(String.valueOf(totalPresent));
	}

}

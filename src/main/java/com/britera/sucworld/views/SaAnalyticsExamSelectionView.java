/*
 * Shows a student's name and class, loads the exam types that student sat, and once an exam is
 * picked fetches its marks and opens SaMarksDisplayView with them. onCreate sends a GET for exam
 * types keyed by the student's unique code, the spinner listener keeps examName current, and the
 * submit button posts the student id with that name. The url field is shared: onCreate sets it to
 * the exam-type endpoint, and submit overwrites it with the marks endpoint before fetchMarks reads
 * it. For organization id 304363, empty results fall back to preset assessments or to
 * SaAnalyticsDisplayView instead of an error.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.models.ExaminationDetails;
import com.britera.sucworld.models.SubjectMarks2;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.TextItemAdapter2;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaAnalyticsExamSelectionView extends Activity {
	private TextView studentNameView, classNameView;
	private Spinner examSpinner;
	/**
	 * Initialized at declaration so the success path can append to it; the 304363 fallback
	 * replaces the whole list with the one from AppUtils.getAssessments.
	 */
	private List<ExaminationDetails> exams = new ArrayList<>();
	/**
	 * url holds whichever endpoint the next request uses; examName is set only by the spinner
	 * listener.
	 */
	private String studentUniqueCode, studentName, className, studentId, url, examName, organizationId;
	private ApiEndpoints config;
	/**
	 * Gson result of the last marks request; openMarksDisplay copies it into a list for the
	 * intent.
	 */
	private SubjectMarks2[] marks;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sa_marks_exams_selection_view);
		DebugLog.logInfo("Activity","SaAnalyticsExamSelectionView");
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			studentUniqueCode = extras.getString("StudentUniqueCode");
			studentName = extras.getString("StudentName");
			className = extras.getString("ClassName");
			studentId = extras.getString("StudentID");
			organizationId = extras.getString("OrganizationID");
		}
		// initViews must run first: it sets config, which the URL below depends on, and finds the
		// text views filled next.
		initViews();
		studentNameView.setText(studentName);
		classNameView.setText(className);
		// The unique code is appended to the endpoint as plain text; a null code is appended as
		// the word null.
		url = config.examTypeBySTDIdUrl + studentUniqueCode;
		if (NetworkUtils.isNetworkAvailable(this)) {
			fetchExamTypes();
		} else {
			DialogUtils.showAlert(this, getString(R.string.internet_fail));
		}
	}

	private void fetchExamTypes() {
		AppUtils.showLoadingDialog(this);
		// This is a GET with no body, so unlike the POST below it adds no header override.
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
				response -> {
					AppUtils.dismissLoadingDialog();
					try {
						DebugLog.logInfo("Get Student exams list response ", response.toString());
						String data = response.getString("GetExamTypeBySTDIDResult");
						if (!TextUtils.isEmpty(data)) {
							ExaminationDetails[] temp = new Gson().fromJson(data, ExaminationDetails[].class);
							// A null parse and an empty array both show the retry message; only a
							// non-empty array fills the spinner.
							if (temp == null) {
								data = getString(R.string.please_try_after_some_time);
								showMessage(data);
							} else {
								if (temp.length > 0) {
									exams.addAll(Arrays.asList(temp));
									populateExamSpinner();
								} else {
									data = getString(R.string.please_try_after_some_time);
									showMessage(data);
								}
							}
						} else {
							// For this organization an empty payload fills the spinner with the
							// assessments from AppUtils.getAssessments instead of showing the
							// retry message.
							if (organizationId.equalsIgnoreCase("304363")) {
								exams = AppUtils.getAssessments();
								populateExamSpinner();
							} else {
								showMessage(getString(R.string.please_try_after_some_time));
							}
						}
					} catch (Exception e) {
						showMessage(e.getMessage());
					}
				},
				error -> {
					AppUtils.dismissLoadingDialog();
					showMessage(getString(R.string.please_try_after_some_time));
				});
		SucApplicationController.getInstance().addToRequestQueue(request);
	}

	/**
	 * Posts to url, which submit has just set to the marks endpoint. Any non-empty result goes to
	 * openMarksDisplay, and every failure shows the web-service error message.
	 */
	private void fetchMarks(JSONObject request) {
		AppUtils.showLoadingDialog(this);
		DebugLog.logInfo("get student marks list request", request.toString());
		JsonObjectRequest resRequest = new JsonObjectRequest(Request.Method.POST, url, request,
				response -> {
					AppUtils.dismissLoadingDialog();
					try {
						DebugLog.logInfo("get student marks list response", response.toString());
						String data = response.getString("GetMarksbySUCIDExamnameResult");
						if (!TextUtils.isEmpty(data)) {
							marks = new Gson().fromJson(data, SubjectMarks2[].class);
							openMarksDisplay();
						} else {
							// For this organization an empty payload opens SaAnalyticsDisplayView
							// instead of showing an error.
							if (organizationId.equalsIgnoreCase("304363")) {
								Intent intent = new Intent(this, SaAnalyticsDisplayView.class);
								startActivity(intent);
							} else {
								showMessage(getString(R.string.webservice_error_found));
							}
						}
					} catch (Exception e) {
						showMessage(getString(R.string.webservice_error_found));
					}
				},
				error -> {
					AppUtils.dismissLoadingDialog();
					showMessage(getString(R.string.webservice_error_found));
				}) {
			@Override
			public Map<String, String> getHeaders() {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("Content-Type", "application/json; charset=utf-8");
				return params;
			}
		};
		SucApplicationController.getInstance().addToRequestQueue(resRequest);
	}


	private void initViews() {
		studentNameView = (TextView) findViewById(R.id.student_name_field);
		classNameView = (TextView) findViewById(R.id.class_name_field);
		examSpinner = (Spinner) findViewById(R.id.conducted_exams_spinner_field);
		config = ApiEndpoints.getInstance(this);
		findViewById(R.id.submit_btn_field).setOnClickListener(view -> submit());
		examSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// Items come from the adapter, so after the 304363 fallback they are the preset
				// assessment entries.
				ExaminationDetails examinationDetails = (ExaminationDetails) parent.getItemAtPosition(pos);
				examName = examinationDetails.getExaminationName();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
	}

	/**
	 * Called after exams is filled or replaced; the adapter is built from the current list object.
	 */
	private void populateExamSpinner() {
		TextItemAdapter2 adapter = new TextItemAdapter2(this, exams);
		examSpinner.setAdapter(adapter);
	}

	private void showMessage(String message) {
		DialogUtils.showAlert(this, message);
	}

	private void openMarksDisplay() {
		// A null or empty array opens nothing and shows no message.
		if (marks != null && marks.length > 0) {
			// Copied into an ArrayList so it goes into the intent as a Serializable extra.
			ArrayList<SubjectMarks2> subjectMarksList = new ArrayList<SubjectMarks2>(marks.length);
			subjectMarksList.addAll(Arrays.asList(marks));
			if (!subjectMarksList.isEmpty()) {
				Intent intent = new Intent(this, SaMarksDisplayView.class);
				intent.putExtra("StudentMarks", subjectMarksList);
				intent.putExtra("StudentName", studentName);
				intent.putExtra("ClassName", className);
				intent.putExtra("ExamType", examName);
				startActivity(intent);
			}
		}

	}

	private void submit() {
		// Overwrites the exam-type URL set in onCreate, since fetchMarks posts to whatever url
		// holds.
		url = config.marksBySucIdUrl;
		String message;
		if (NetworkUtils.isNetworkAvailable(this)) {
			JSONArray topicArray = new JSONArray();
			JSONObject request = new JSONObject();
			try {
				request.put("SUCID", studentId);
				// examName is null until the spinner reports a selection, and org.json drops a key
				// whose value is null.
				request.put("ExamniationName", examName);
				topicArray.put(request);
				Map<String, String> params = new HashMap<>();
				params.put("Marks", topicArray.toString());
				// The same Map.toString round trip as the other screens, giving the body
				// {Marks:[{SUCID:..., ExamniationName:...}]}.
				request = new JSONObject(params.toString());
				fetchMarks(request);
				// Returning after dispatch keeps the message below for the failure paths only.
				return;
			} catch (Exception e) {
				message = e.getMessage();
			}
		} else message = getString(R.string.internet_fail);
		showMessage(message);

	}
}

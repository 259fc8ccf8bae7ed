/*
 * Lets a student pick one of their exams and then opens the marks screen for it. onCreate reads
 * the student details from the launching intent and binds the views. When a network is available,
 * it fetches the exam list with a GET, and the parsed exams fill the spinner, whose selection sets
 * examName. Pressing submit POSTs the student ID and the selected exam name; a non-empty result is
 * parsed into studentMarks and handed to SaMarksDisplayView. Both requests share the requestUrl
 * field: onCreate sets it to the exam-type URL, and submitMarksRequest overwrites it with the
 * marks URL just before sending.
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
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.TextItemAdapter2;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaAnalyticsSelectionView extends Activity {

	// ui elements
	private TextView studentNameView, classNameView;
	private Spinner examSpinner;
	/**
	 * Set in bindViews, and both onCreate and submitMarksRequest read URLs from it, so bindViews
	 * must run before either of them.
	 */
	private ApiEndpoints serviceUrls;

	// request url
	private String requestUrl;

	// student information
	private String studentUniqueCode, studentName, className, studentId, organizationId;
	/**
	 * Grows by appending in loadExamTypes, or is replaced wholesale by AppUtils.getAssessments()
	 * for the one hard-coded organization ID; the spinner adapter is built from this list.
	 */
	private List<ExaminationDetails> examList = new ArrayList<>();
	/**
	 * Written by the spinner listener and read both in the marks request body and as the ExamType
	 * extra; it stays null until a spinner item is selected.
	 */
	private String examName;
	/**
	 * Holds the last parsed marks response and is read by openMarksDisplay right after parsing.
	 */
	private SubjectMarks2[] studentMarks;

	/**
	 * Sends a GET to requestUrl, which must still hold the exam-type URL, and reads
	 * GetExamTypeBySTDIDResult, a string that itself contains a JSON array of exams. Both
	 * callbacks dismiss the loading dialog first, so it never stays up after a reply or an error.
	 */
	private void loadExamTypes() {
		// show loading dialog
		AppUtils.showLoadingDialog(this);
		// construct request and sent
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, requestUrl, null, new Response.Listener<JSONObject>() {
			@Override public void onResponse(JSONObject response) {
				// dismiss loading dialog
				AppUtils.dismissLoadingDialog();
				try {
					DebugLog.logInfo("Get Student exams list response ", response.toString());
					// get service result
					String result = response.getString("GetExamTypeBySTDIDResult");

					if(!TextUtils.isEmpty(result)) {
						// deserialize json object
						Gson gson = new Gson();
						ExaminationDetails[] examDetails = gson.fromJson(result, ExaminationDetails[].class);

						if(examDetails != null) {
							// An empty array shows the retry-later alert instead of leaving the
							// spinner empty.
							if(examDetails.length > 0) {
								for(int i=0; i<examDetails.length; i++) {
									examList.add(examDetails[i]);
								}

								// populate spinner with exam list
								populateExamSpinner();
							} else {
								DialogUtils.showAlert(SaAnalyticsSelectionView.this, getString(R.string.please_try_after_some_time));
							}
						} else {
							DialogUtils.showAlert(SaAnalyticsSelectionView.this, getString(R.string.please_try_after_some_time));
						}
					} else {
						// For this single organization ID, an empty result string is not treated
						// as an error: a local assessment list replaces examList instead.
						if(organizationId.equalsIgnoreCase("304363")) {
							// get exams list
							examList = AppUtils.getAssessments();
							// populate spinner with exam list
							populateExamSpinner();
						} else {
							DialogUtils.showAlert(SaAnalyticsSelectionView.this, getString(R.string.please_try_after_some_time));
						}
					}
				} catch(Exception e) {
					// A missing result key or malformed JSON in the result lands here and shows
					// the generic alert.
					e.printStackTrace();
					DialogUtils.showAlert(SaAnalyticsSelectionView.this, getString(R.string.please_try_after_some_time));
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// dismiss loading dialog
				AppUtils.dismissLoadingDialog();
				NetworkResponse networkResponse = error.networkResponse;
				// An HTTP error that carries a body shows its status code, for example
				// "errorMessage : 500". Errors without a response, such as timeouts, get the
				// generic alert.
				if(networkResponse != null && networkResponse.data != null) {
					DialogUtils.showAlert(SaAnalyticsSelectionView.this, "errorMessage : " + networkResponse.statusCode);
				} else {
					DialogUtils.showAlert(SaAnalyticsSelectionView.this, getString(R.string.please_try_after_some_time));
				}
			}
		});
		// add to request queue for processing
		SucApplicationController.getInstance().addToRequestQueue(jsonObjectRequest);
	}

	/**
	 * POSTs params to requestUrl with a JSON content-type header, then parses
	 * GetMarksbySUCIDExamnameResult into SubjectMarks2 objects before opening the display screen.
	 */
	private void sendMarksRequest(JSONObject params) {
		// show loading dialog
		AppUtils.showLoadingDialog(this);
		DebugLog.logInfo("get student marks list request", params.toString());
		DebugLog.logInfo("get student marks list request URL ", requestUrl);
		// construct request and sent
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, requestUrl, params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				AppUtils.dismissLoadingDialog();
				try {
					DebugLog.logInfo("get student marks list response", response.toString());
					// get service result
					String result = response.getString("GetMarksbySUCIDExamnameResult");

					if(!TextUtils.isEmpty(result)) {
						// deserialize json object
						Gson gson = new Gson();
						// openMarksDisplay starts the next screen only when at least one entry was
						// parsed; an empty array opens nothing.
						studentMarks = gson.fromJson(result, SubjectMarks2[].class);

						openMarksDisplay();
					} else {
						// this organization opens the marks display without marks
						if(organizationId.equalsIgnoreCase("304363")) {
							// Unlike openMarksDisplay, this intent carries no StudentMarks extra,
							// only the name, class and exam type.
							Intent intent = new Intent(SaAnalyticsSelectionView.this, SaMarksDisplayView.class);
							intent.putExtra("StudentName", studentName);
							intent.putExtra("ClassName", className);
							intent.putExtra("ExamType", examName);
							startActivity(intent);
						} else {
							DialogUtils.showAlert(SaAnalyticsSelectionView.this, getString(R.string.webservice_error_found));
						}
					}
				} catch(Exception e) {
					e.printStackTrace();
					DialogUtils.showAlert(SaAnalyticsSelectionView.this, getString(R.string.webservice_error_found));
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				AppUtils.dismissLoadingDialog();
				DialogUtils.showAlert(SaAnalyticsSelectionView.this, getString(R.string.webservice_error_found));
			}
		}) {
			// add additional header params
			@Override
			public Map<String, String> getHeaders() {
				// This header map is separate from the params body; the only header it sends is
				// the content type.
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("Content-Type", "application/json; charset=utf-8");
				return params;
			}
		};
		SucApplicationController.getInstance().addToRequestQueue(jsonObjectRequest);
	}

	/**
	 * Looks up the views and wires the submit button and the spinner. It must run before
	 * examSpinner or serviceUrls is used.
	 */
	private void bindViews() {
		studentNameView = findViewById(R.id.student_name_field);
		classNameView = findViewById(R.id.class_name_field);
		examSpinner = findViewById(R.id.conducted_exams_spinner_field);
		// web service urls
		serviceUrls = ApiEndpoints.getInstance(this);
		findViewById(R.id.submit_btn_field).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				submitMarksRequest();
			}
		});

		examSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The adapter is built from examList, so every item it returns is an
				// ExaminationDetails.
				ExaminationDetails examinationDetails = (ExaminationDetails) parent.getItemAtPosition(position);
				examName = examinationDetails.getExaminationName();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
	}

	private void populateExamSpinner() {
		TextItemAdapter2 itemAdapter = new TextItemAdapter2(this, examList);
		examSpinner.setAdapter(itemAdapter);
	}

	/**
	 * Copies the array into an ArrayList of Object so the whole list can be passed through
	 * putExtra, together with the student name, class and exam name.
	 */
	private void openMarksDisplay() {
		if(studentMarks != null && studentMarks.length > 0) {
			ArrayList<Object> studentsMarksList = new ArrayList<Object>(studentMarks.length);
			// add all student list to array list
			for(int i=0; i<studentMarks.length; i++) {
				studentsMarksList.add(studentMarks[i]);
			}
			if(studentsMarksList.size() > 0) {
				// open marks display
				Intent intent = new Intent(this, SaMarksDisplayView.class);
				intent.putExtra("StudentMarks", studentsMarksList);
				intent.putExtra("StudentName", studentName);
				intent.putExtra("ClassName", className);
				intent.putExtra("ExamType", examName);
				startActivity(intent);
			}
		}
	}

	/**
	 * Switches requestUrl to the marks URL before the network check. It then builds one object
	 * holding SUCID and ExamniationName, wraps it in an array under a Marks key, and reparses the
	 * map's text form into the JSONObject body.
	 */
	private void submitMarksRequest() {
		// construct request url
		requestUrl = serviceUrls.marksBySucIdUrl;
		// check for network connection
		if(NetworkUtils.isNetworkAvailable(this)) {
			// set parameters for service
			JSONArray marks = new JSONArray();
			JSONObject object = new JSONObject();
			try {
				object.put("SUCID", studentId);
				object.put("ExamniationName", examName);
				marks.put(object);
				Map<String, String> jsonMap = new HashMap<>();
				jsonMap.put("Marks", marks.toString());
				JSONObject jsonObject = new JSONObject(jsonMap.toString());
				// send request
				sendMarksRequest(jsonObject);
			} catch(Exception e) {
				// A JSON failure here is only printed: no request is sent and no dialog is shown.
				e.printStackTrace();
			}
		} else {
			DialogUtils.showAlert(this, getString(R.string.internet_fail));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sa_marks_exams_selection_view);
		DebugLog.logInfo("Activity", "SaAnalyticsSelectionView");

		// The extras are optional; without them every student field stays null, and string
		// concatenation below then ends the URL in "null".
		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			studentUniqueCode = bundle.getString("StudentUniqueCode");
			studentName = bundle.getString("StudentName");
			className = bundle.getString("ClassName");
			studentId = bundle.getString("StudentID");
			organizationId = bundle.getString("OrganizationID");
		}

		// bind the views
		bindViews();
		studentNameView.setText(studentName);
		classNameView.setText(className);
		// build request url
		requestUrl = serviceUrls.examTypeBySTDIdUrl + studentUniqueCode;

		if(NetworkUtils.isNetworkAvailable(this)) {
			// load exam types
			loadExamTypes();
		} else {
			DialogUtils.showAlert(this, getString(R.string.internet_fail));
		}
	}
}

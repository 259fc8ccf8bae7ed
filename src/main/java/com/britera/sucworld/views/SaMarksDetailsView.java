/*
 * Walks the user through choosing a class, an exam and a student, then opens SaMarksDetailsTwoView
 * with those choices. Loading runs as a chain: onCreate reads the extras and calls
 * loadOrganisationData, whose exam request ends in showExams, and only when exams exist does that
 * call fetchClassTeachers, whose class request ends in showClasses. Choosing a class in its
 * spinner calls fetchStudentsByClass, and that response fills the student spinner, while each
 * spinner's selection listener keeps its selected field current. The lists classes, exams and
 * students back the spinners, and openMarksDetails refuses to continue until all three selections
 * are set.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.comparators.MultiTypeComparator;
import com.britera.sucworld.models.ClassDetails;
import com.britera.sucworld.models.ExamType;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.StudentInfo2;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.TextArrayAdapter;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaMarksDetailsView extends Activity implements LoadListener{

	/**
	 * Held as Object so TextArrayAdapter and MultiTypeComparator can take any of the three;
	 * spinner positions index these lists directly, which is why the selection listeners cast the
	 * element at position.
	 */
	private List<Object> students;
	private List<Object> exams;
	private List<Object> classes;
	private Spinner classSpinner;
	private Spinner examSpinner;
	private Spinner studentSpinner;
	private ClassDetails selectedClass;
	/**
	 * Null means nothing is chosen yet; openMarksDetails checks these fields, and showExams and
	 * clearStudents reset them.
	 */
	private ExamType selectedExam = null;
	private StudentInfo2 selectedStudent = null;
	private String organizationCode;
	private ApiEndpoints apiUrls;
	/**
	 * showClasses calls equals on this value, so a missing role_id extra throws there and the
	 * message from the catch in fetchStudentClasses is shown.
	 */
	private String roleId;
	/**
	 * Read only under role "14"; when it is empty no class passes the filter.
	 */
	private String uniqueCode = null;

	/**
	 * Adds to classes rather than replacing it, then binds the spinner if anything was kept. An
	 * empty array, or a role "14" user whose code matches no class, reaches the no-classes OK
	 * dialog.
	 */
	private void showClasses(ClassDetails[] array) {

		if(array.length > 0) {

			// for role "14" keep only classes whose staff ids hold the user's unique code
			// as a whole token
			if(roleId.equals("14")) {

				if(!TextUtils.isEmpty(uniqueCode)) {
					for(ClassDetails details : array) {
						String uniqueCodes = details.getStaffId();
						if(!TextUtils.isEmpty(uniqueCodes)) {
							if(CommonUtils.containsCode(uniqueCodes, uniqueCode)) {
								classes.add(details);
							}
						}
					}
				}

			} else {
				// Every other role gets every class in the response.
				classes.addAll(Arrays.asList(array));
			}

			if(!classes.isEmpty()) {
				TextArrayAdapter adapter = new TextArrayAdapter(SaMarksDetailsView.this, R.layout.custom_spinner_view, classes);
				// Setting the adapter makes the spinner report its first item as selected, which
				// starts the student fetch for that class.
				classSpinner.setAdapter(adapter);
				return;
			}
		}

		String msg = getString(R.string.no_classes_found);
		showDialog(msg);
	}

	/**
	 * Duplicates are dropped first and the list is sorted afterwards, because the set used to drop
	 * them loses the order. The class list is requested only from here, so with no exams the OK
	 * dialog appears and classes are never fetched.
	 */
	private void showExams() {
		if(!exams.isEmpty()) {
			removeDuplicateExams();
			Collections.sort(exams, new MultiTypeComparator());
			TextArrayAdapter adapter = new TextArrayAdapter(SaMarksDetailsView.this, R.layout.custom_spinner_view, exams);
			examSpinner.setAdapter(adapter);
			fetchClassTeachers();
		} else {
			selectedExam = null;
			String msg = getString(R.string.please_create_exams_first);
			showDialog(msg);
		}
	}

	/**
	 * Sorts with mode 1 of MultiTypeComparator before binding. With no students, showAlert is used
	 * instead of the OK dialog, so the message is not tied to onOkClicked and another class can be
	 * picked.
	 */
	private void showStudents() {
		if(!students.isEmpty()) {
			MultiTypeComparator comparator = new MultiTypeComparator();
			comparator.setSortMode(1);
			Collections.sort(students, comparator);
			TextArrayAdapter adapter = new TextArrayAdapter(SaMarksDetailsView.this, R.layout.custom_spinner_view, students);
			studentSpinner.setAdapter(adapter);
		} else {
			selectedStudent = null;
			String msg = getString(R.string.students_not_yet_registered);
			showAlert(msg);
		}
	}

	private void showDialog(String msg) {
		// Responses can arrive after the activity starts finishing, and no dialog is shown then.
		// The OK dialog receives this activity as its listener, and onOkClicked closes the screen.
		if(!isFinishing()) {
			DialogUtils.showOkDialog(SaMarksDetailsView.this, msg, this);
		}
	}

	/**
	 * Same isFinishing guard as showDialog, but the alert is given no listener.
	 */
	private void showAlert(String msg) {
		if(!isFinishing()) {
			DialogUtils.showAlert(SaMarksDetailsView.this, msg);
		}
	}

	/**
	 * Checks the class first, then the student, then the exam, so the single message names the
	 * first gap: with a class chosen but no student or exam, the students message shows. With all
	 * three set, the choices go to SaMarksDetailsTwoView as extras along with the organization
	 * code and role.
	 */
	private void openMarksDetails() {
		if ((selectedClass == null || selectedExam == null || selectedStudent == null)) {

			String msg = "";
			if(selectedClass == null)
				msg = getString(R.string.no_classes_found); 
			else if(selectedStudent == null)
				msg = getString(R.string.students_not_yet_registered);
			else msg = getString(R.string.please_create_exams_first);
			showAlert(msg);
			return;
		}

		Intent intent = new Intent(SaMarksDetailsView.this, SaMarksDetailsTwoView.class);
		intent.putExtra("OrganizationCode",organizationCode);
		intent.putExtra("SelectedClass",selectedClass);
		intent.putExtra("SelectedStudent",selectedStudent);
		intent.putExtra("SelectedExam",selectedExam);
		intent.putExtra("role_id", roleId);
		startActivity(intent);
	}

	private void closeScreen() {
		finish();
	}


	/**
	 * Posts params to the exam-type URL and keeps each ExamType from GetExamTypebyOCODEResult
	 * whose name is non-empty. A missing or empty result still reaches showExams, which then shows
	 * the create-exams dialog; transport errors are turned into text by ErrorMessages and shown in
	 * the OK dialog.
	 */
	private void fetchExams(JSONObject  params) {

		DebugLog.logInfo("get exams list URL ", apiUrls.examTypeByOcodeUrl);
		DebugLog.logInfo("get exams list request ", params.toString());
		AppUtils.showLoadingDialog(SaMarksDetailsView.this);

		Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {

				AppUtils.dismissLoadingDialog();
				try {
					DebugLog.logInfo("get exams list Response ", response.toString());
					String responseString = response.getString("GetExamTypebyOCODEResult");
					if(!TextUtils.isEmpty(responseString)) {

						Gson parser = new Gson();
						ExamType[] list = parser.fromJson(responseString, ExamType[].class);
						if(list != null && list.length > 0) {
							for(int i = 0 ; i < list.length; i ++) {
								if(!TextUtils.isEmpty(list[i].getExamTypeName()))
									exams.add(list[i]);
							}
						}
					}

					showExams();

				} catch (Exception e) {
					DebugLog.logInfo("get exams list  error", e.getMessage());
					showDialog(e.getMessage());
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				AppUtils.dismissLoadingDialog();
				String errorMsg = ErrorMessages.getErrorMessage(error, SaMarksDetailsView.this);
				DebugLog.logInfo("get exams list  error", errorMsg);
				showDialog(errorMsg);
			}
		};

		JsonObjectRequest submitRequest = new JsonObjectRequest(Request.Method.POST, apiUrls.examTypeByOcodeUrl,
				params, responseListener, errorListener) {
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("Content-Type","application/json; charset=utf-8");
				return params;
			}
		};
		SucApplicationController.getInstance().addToRequestQueue(submitRequest);
	}

	/**
	 * Builds the class-teachers request and hands it to fetchStudentClasses, returning early so
	 * that showDialog runs only when there is no network or building the JSON threw.
	 */
	private void fetchClassTeachers() {
		String errMsg = "";
		boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(SaMarksDetailsView.this);
		if(isNetworkAvailable) {

			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("Mode", "GetClassTeachersList");
				jsonObject.put("OrganizationCode",organizationCode);

				JSONArray jsonArray = new JSONArray();
				jsonArray.put(jsonObject);
				Map<String, String> params = new HashMap<String, String>();
				params.put("StaffClassMapping", jsonArray.toString());

				// The map text is parsed back into a JSONObject, so the body holds
				// StaffClassMapping with the one-element array.
				JSONObject request = new JSONObject(params.toString());
				fetchStudentClasses(request);
				return;

			} catch (Exception e) {
				errMsg = e.getMessage();
			}
		} else {
			errMsg = getString(R.string.internet_fail);
		}

		showDialog(errMsg);
	}

	/**
	 * Posts to the staff-class mapping URL and turns the result into a NamedValue. Only when its
	 * key equals "success" in any case and its value string is non-empty are the classes parsed
	 * and passed to showClasses. Any other status, and an empty value, show the same no-classes
	 * dialog.
	 */
	private void fetchStudentClasses(JSONObject  params) {
		String classesUrl = apiUrls.staffClassMappingUrl;
		DebugLog.logInfo("Student classes list URL ", classesUrl);
		DebugLog.logInfo("Get Student classes list request ", params.toString());
		AppUtils.showLoadingDialog(SaMarksDetailsView.this);
		Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {

				AppUtils.dismissLoadingDialog();
				try {
					DebugLog.logInfo("Get Student classes list Response ", response.toString());
					String responseString = response.getString("StaffClassMappingResult");
					NamedValue namedValue = CommonUtils.parseStatusResponse(SaMarksDetailsView.this, responseString);
					String msg;
					if(namedValue.getKey().equalsIgnoreCase("success")) {
						String jsonResponse = (String)namedValue.getValue();
						if(!TextUtils.isEmpty(jsonResponse)) {
							Gson parser = new Gson();
							ClassDetails[] array = parser.fromJson(jsonResponse, ClassDetails[].class);
							showClasses(array);
							return;
						}

						msg = getString(R.string.no_classes_found);

					} else {
						msg = getString(R.string.no_classes_found);
					}

					showDialog(msg);

				} catch (Exception e) {
					DebugLog.logInfo("Get Student classes list Response Exception", e.getMessage());
					showDialog(e.getMessage());
				}

			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				AppUtils.dismissLoadingDialog();
				String errorMsg = ErrorMessages.getErrorMessage(error, SaMarksDetailsView.this);
				DebugLog.logInfo("Get Student classes list Response error", errorMsg);
				showDialog(errorMsg);
			}
		};

		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, classesUrl,
				params, responseListener, errorListener) {
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("Content-Type","application/json; charset=utf-8");
				return params;
			}
		};
		SucApplicationController.getInstance().addToRequestQueue(request);
	}

	/**
	 * First link in the loading chain, started from onCreate: it wraps the organisation id in a
	 * one-element array under TOPICM and passes it to fetchExams.
	 */
	private void loadOrganisationData() {
		String errMsg = "";
		boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(SaMarksDetailsView.this);
		if(isNetworkAvailable) {

			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("OrganisationId",organizationCode);

				JSONArray jsonArray = new JSONArray();
				jsonArray.put(jsonObject);
				Map<String, String> params = new HashMap<String, String>();
				params.put("TOPICM", jsonArray.toString());

				JSONObject request = new JSONObject(params.toString());
				fetchExams(request);
				return;

			} catch (Exception e) {
				errMsg = e.getMessage();
			}
		} else {
			errMsg = getString(R.string.internet_fail);
		}

		showDialog(errMsg);
	}

	/**
	 * Runs on every class selection and reads selectedClass, so it depends on the class listener
	 * assigning that field before calling it; the request carries the school code and class id
	 * under StuOC.
	 */
	private void fetchStudentsByClass() {
		String errMsg = "";
		boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(SaMarksDetailsView.this);
		if(isNetworkAvailable) {

			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("SCHOOLCode",organizationCode);
				jsonObject.put("ClassId",selectedClass.getClassId());

				JSONArray jsonArray = new JSONArray();
				jsonArray.put(jsonObject);
				Map<String, String> params = new HashMap<String, String>();
				params.put("StuOC", jsonArray.toString());

				JSONObject request = new JSONObject(params.toString());
				fetchStudentDetails(request);
				return;

			} catch (Exception e) {
				errMsg = e.getMessage();
			}
		} else {
			errMsg = getString(R.string.internet_fail);
		}

		showDialog(errMsg);
	}

	/**
	 * Posts to the student-details URL. Both the response and the error path call clearStudents
	 * first, so students of an earlier class never remain in the spinner. Each student parsed from
	 * a "success" value is marked checked and appended; any other status leaves the list empty,
	 * and showStudents shows its alert.
	 */
	private void fetchStudentDetails(JSONObject  params) {
		DebugLog.logInfo("Get Student classes list URL ", apiUrls.studentDetailsByOcUrl);
		DebugLog.logInfo("Get Student classes list request ", params.toString());
		AppUtils.showLoadingDialog(SaMarksDetailsView.this);
		Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {

				AppUtils.dismissLoadingDialog();
				clearStudents();
				try {
					DebugLog.logInfo("Student classes list Response ", response.toString());
					String responseString = response.getString("GetStudentDetailsByOCResult");
					NamedValue namedValue = CommonUtils.parseStatusResponse(SaMarksDetailsView.this, responseString);
					if(namedValue.getKey().equalsIgnoreCase("success")) {

						String jsonResponse = (String)namedValue.getValue();
						if(!TextUtils.isEmpty(jsonResponse)) {
							Gson parser = new Gson();
							StudentInfo2[] list = parser.fromJson(jsonResponse, StudentInfo2[].class);
							if(list != null && list.length > 0) {
								for(int i = 0 ; i < list.length; i ++) {

									list[i].setChecked(true);
									students.add(list[i]);
								}
							}
						}
					}

					showStudents();

				} catch (Exception e) {
					DebugLog.logInfo("Get Student classes list Exception", ""+e.getMessage());
					showDialog(e.getMessage());
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				clearStudents();
				AppUtils.dismissLoadingDialog();
				String errorMsg = ErrorMessages.getErrorMessage(error, SaMarksDetailsView.this);
				DebugLog.logInfo("Get Student classes list error", errorMsg);
				showDialog(errorMsg);
			}
		};

		JsonObjectRequest submitRequest = new JsonObjectRequest(Request.Method.POST, apiUrls.studentDetailsByOcUrl,
				params, responseListener, errorListener) {
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("Content-Type","application/json; charset=utf-8");
				return params;
			}
		};
		SucApplicationController.getInstance().addToRequestQueue(submitRequest);
	}


	private void initViews() {
		classSpinner = (Spinner)findViewById(R.id.select_class_spinner_field);
		examSpinner = (Spinner)findViewById(R.id.select_exam_spinner_field);
		studentSpinner = (Spinner)findViewById(R.id.select_student_spinner_field);
		classes = new ArrayList<Object>();
		exams = new ArrayList<Object>();
		students = new ArrayList<Object>();
		findViewById(R.id.submit_btn_field).setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {			
				openMarksDetails();
			}
		});

		classSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				// Each new selection replaces selectedClass and starts a fresh student request.
				selectedClass = (ClassDetails)classes.get(position);
				fetchStudentsByClass();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		studentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				selectedStudent = (StudentInfo2)students.get(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});


		examSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				selectedExam = (ExamType)exams.get(position);						
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// No request reads apiUrls until onCreate calls loadOrganisationData, which happens after
		// this method returns.
		apiUrls = ApiEndpoints.getInstance(SaMarksDetailsView.this);		 
	}

	/**
	 * Uses a HashSet, so what counts as a duplicate follows the exams' equals and hashCode, and
	 * the order left behind is arbitrary until showExams sorts it.
	 */
	private void removeDuplicateExams() {
		if(!exams.isEmpty()) { 
			HashSet<Object> set = new HashSet<Object>(exams);
			exams.clear();
			exams.addAll(set);
		}
	}

	/**
	 * Removing the adapter empties the spinner, and clearing the selection makes openMarksDetails
	 * refuse until a new student is chosen.
	 */
	private void clearStudents() {
		students.clear();
		studentSpinner.setAdapter(null);
		selectedStudent = null;
	}


	/**
	 * Every OK dialog from showDialog ends here, so any load error or an empty exam or class list
	 * closes the screen.
	 */
	@Override
	public void onOkClicked() {
		closeScreen();
	}

	/**
	 * No callback is handled here; the method exists to meet LoadListener.
	 */
	@Override
	public void onResult(Object sender) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sa_marks_details_view);
		DebugLog.logInfo("Activity", "SaMarksDetailsView");
		initViews();
		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			organizationCode = bundle.getString("OrganizationCode");
			roleId = bundle.getString("role_id");
			uniqueCode = bundle.getString("UniqueCode");
		}
		loadOrganisationData();
	}
}

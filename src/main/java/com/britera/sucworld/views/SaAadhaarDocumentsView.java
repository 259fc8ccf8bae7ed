/*
 * Lets a user pick a class and then open the student list screen in one of two modes. onCreate
 * creates the empty lists and wires the buttons and spinner in initViews, reads the organization
 * code, class list and role from the intent, then fills the spinner. Each class selection clears
 * students and posts a request for that class's students. The two buttons set targetScreen to 13
 * or 14 and pass the sorted students, with class and organization details, to
 * SaStudentsListScreenView. showError's OK closes this activity; showAlert does not.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.comparators.MultiTypeComparator;
import com.britera.sucworld.comparators.StudentSortComparator;
import com.britera.sucworld.models.ClassDetails;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.StudentInfo2;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.TextArrayAdapter;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaAadhaarDocumentsView extends Activity implements LoadListener {

  private Spinner classSpinner;
  /**
   * Reused across selections: it is cleared when a request starts and filled in the response, so
   * it holds only the selected class's students, or nothing while a request is pending.
   */
  private ArrayList<StudentInfo2> students;
  /**
   * Spinner positions index this list directly, so it must stay in the order the adapter shows.
   */
  private List<Object> classes;
  private String className;
  private String classId;
  private String organizationCode;
  /**
   * Stays -1 until a button sets it; openStudentsList passes the current value as
   * TargetScreenValue.
   */
  private int targetScreen = -1;
  private String roleId;
  private ApiEndpoints settings;


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.sa_aadhaar_documents_view);
    DebugLog.logInfo("Activity", "SaAadhaarDocumentsView");
    // initViews runs before the extras are read, so students and classes exist even when no extras
    // arrive; a ClassesList extra then replaces the empty classes list.
    initViews();

    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      organizationCode = extras.getString("OrganizationCode");
      classes = (List<Object>) extras.getSerializable("ClassesList");
      roleId = extras.getString("role_id");
    }
    populateSpinner();
  }

  private void openAddStudentList() {
    // The value is passed on unchanged to SaStudentsListScreenView.
    targetScreen = 13;
    openStudentsList();
  }

  private void notifyIfEmpty() {
    // With no students for the chosen class, the OK dialog closes this screen.
    if (students.isEmpty()) {
      showError(getString(R.string.no_students_available));
    }
  }

  private void closeScreen() {
    finish();
  }

  private void fetchStudents() {
    String errorMessage;
    if (NetworkUtils.isNetworkAvailable(this)) {
      JSONObject object = new JSONObject();
      JSONArray nameArray = new JSONArray();
      try {
        object.put("SCHOOLCode", organizationCode);
        object.put("ClassId", classId);
        nameArray.put(object);

        Map<String, String> params = new HashMap<>();
        params.put("StuOC", nameArray.toString());
        // The body is parsed from the map's text form, so a parse failure falls into the catch and
        // is shown as a plain alert.
        sendFetchStudentsRequest(new JSONObject(params.toString()));
        return;
      } catch (Exception exception) {
        errorMessage = exception.getMessage();
      }
    } else {
      errorMessage = getString(R.string.internet_fail);
    }
    showAlert(errorMessage);
  }

  private void sendFetchStudentsRequest(JSONObject jsonRequestObject) {
    // Clearing before the request means students left over from an earlier class are never sent
    // with the new class name.
    students.clear();
    DebugLog.logInfo("Student classes list URL ", settings.studentDetailsByOcUrl);
    DebugLog.logInfo("Student classes list request ", jsonRequestObject.toString());
    AppUtils.showLoadingDialog(this);
    JsonObjectRequest request =
        new JsonObjectRequest(Request.Method.POST, settings.studentDetailsByOcUrl, jsonRequestObject,
            response -> {
              AppUtils.dismissLoadingDialog();
              try {
                DebugLog.logInfo("Student classes list Response ", response.toString());
                NamedValue nameLiValue =
                    CommonUtils.parseStatusResponse(SaAadhaarDocumentsView.this,
                        response.getString("GetStudentDetailsByOCResult"));
                // Any status other than success leaves the list empty, which notifyIfEmpty then
                // reports.
                if (nameLiValue.getKey().equalsIgnoreCase("success")) {
                  String array = (String) nameLiValue.getValue();
                  StudentInfo2[] studentsArray = new Gson().fromJson(array, StudentInfo2[].class);

                  // Gson returns null for a null or empty value string, which the null check
                  // covers.
                  if (studentsArray != null && studentsArray.length > 0) {
                    students.addAll(Arrays.asList(studentsArray));
                  }
                }
                notifyIfEmpty();
              } catch (Exception exception) {
                DebugLog.logInfo("Student classes list Exception", exception.getMessage() + "");
                showError(exception.getMessage());
              }
            }, error -> {
      String errorMessage = ErrorMessages.getErrorMessage(error, SaAadhaarDocumentsView.this);
      DebugLog.logInfo("Student classes list error", errorMessage);
      AppUtils.dismissLoadingDialog();
      showError(errorMessage);
    }) {
      @Override
      public Map<String, String> getHeaders() {
        HashMap<String, String> headerMap = new HashMap<>();
        headerMap.put("Content-Type", "application/json; charset=utf-8");
        return headerMap;
      }
    };

    SucApplicationController.getInstance().addToRequestQueue(request);
  }

  private void initViews() {
    classSpinner = (Spinner) findViewById(R.id.select_class_spinner_field);
    students = new ArrayList<>();
    classes = new ArrayList<>();
    findViewById(R.id.add_aadhaar_btn_field).setOnClickListener(v -> openAddStudentList());
    findViewById(R.id.view_aadhaar_details_btn_field).setOnClickListener(v -> openViewDetailsList());
    classSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // position indexes classes, which populateSpinner sorted before building the adapter, so
        // the chosen ClassDetails matches the row shown. Android also reports the initial
        // selection once the adapter is set, so the first class is fetched without a tap.
        ClassDetails details = (ClassDetails) classes.get(position);
        className = details.getClassName();
        // classId is kept as text because it goes into the request body and the intent extras as a
        // string.
        classId = "" + details.getId();
        fetchStudents();
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {

      }
    });
    settings = ApiEndpoints.getInstance(this);
  }

  private void populateSpinner() {
    if (!classes.isEmpty()) {
      // Sorting happens before the adapter is built, so adapter positions and list indices agree.
      Collections.sort(classes, new MultiTypeComparator());
      TextArrayAdapter classesAdapter =
          new TextArrayAdapter(SaAadhaarDocumentsView.this, R.layout.custom_spinner_view, classes);
      classSpinner.setAdapter(classesAdapter);
    } else {
      // With no classes nothing can be fetched, so the dialog that closes the screen is shown.
      showError(getString(R.string.no_students_available));
    }
  }

  private void showError(String message) {
    // The isFinishing check keeps late network callbacks from showing a dialog on a closing
    // activity.
    if (!isFinishing()) {
      DialogUtils.showOkDialog(this, message, this);
    }
  }

  private void showAlert(String message) {
    if (!isFinishing()) {
      DialogUtils.showAlert(this, message);
    }
  }

  private void openStudentsList() {

    // Students are sorted in place with StudentSortComparator(0) and the ArrayList itself goes
    // into the intent as a Serializable extra. An empty list only raises an alert, and this screen
    // stays open.
    if (!students.isEmpty()) {
      Collections.sort(students, new StudentSortComparator(0));
      Intent intent = new Intent(SaAadhaarDocumentsView.this, SaStudentsListScreenView.class);
      intent.putExtra("StudentsList", students);
      intent.putExtra("ClassName", className);
      intent.putExtra("SelectedClassID", classId);
      intent.putExtra("TargetScreenValue", targetScreen);
      intent.putExtra("OrganizationID", organizationCode);
      intent.putExtra("role_id", roleId);
      startActivity(intent);
    } else {
      showAlert(getString(R.string.students_not_yet_registered));
    }
  }

  private void openViewDetailsList() {
    targetScreen = 14;
    openStudentsList();
  }

  @Override
  public void onOkClicked() {
    // OK on a showError dialog ends this activity.
    closeScreen();
  }

  @Override
  public void onResult(Object t) {

  }
}

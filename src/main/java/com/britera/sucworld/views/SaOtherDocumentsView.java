/*
 * Lets the user pick a class from a list passed in the intent, loads that class's students from
 * the server, and opens SaStudentsListScreenView to add or view documents. Choosing a spinner item
 * stores the class name and ID and posts a student lookup. The response fills studentsList, which
 * both buttons hand to the list screen along with a target value that tells the two buttons apart.
 * A reply for a class that is no longer selected is dropped. Errors shown through showErrorMessage
 * close the screen once acknowledged, while showMessage alerts leave it open.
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
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaOtherDocumentsView extends Activity implements LoadListener {

    private Spinner classSpinner;
    /**
     * Holds ClassDetails entries. The spinner listener reads it by position, so its sorted order
     * must match what the adapter shows.
     */
    private List <Object> classesList;
    /**
     * Cleared at the start of each lookup and refilled only by a successful reply for the class
     * that is currently selected.
     */
    private ArrayList<StudentInfo2> studentsList;
    private String className;
    private String classId;

    private ApiEndpoints apiConfig;
    private String organizationCode;
    private String roleId;

    /**
     * Stays -1 until a button is pressed. The add button sets 11 and the view button sets 12, and
     * the value is passed on as TargetScreenValue.
     */
    private int targetScreen = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_other_documents_view);
        DebugLog.logInfo("Activity", "SaOtherDocumentsView");
        // initViews runs first so the lists and apiConfig exist. The extras then replace the empty
        // classes list; without extras the list stays empty, and populateClassSpinner reports
        // that.
        initViews();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            organizationCode = bundle.getString("OrganizationCode");
            classesList = (List <Object>) bundle.getSerializable("ClassesList");
            roleId = bundle.getString("role_id");
        }
        populateClassSpinner();
    }

    private void onAddDocuments() {
        targetScreen = 11;
        openStudentsList();
    }

    /**
     * Called after every reply that parses, whether or not the server reported success, so a
     * failed status also ends in this alert rather than in a closing dialog.
     */
    private void checkStudentsEmpty() {
        if (studentsList.isEmpty()) {
            showMessage(getString(R.string.no_students_available));
        }
    }

    private void closeScreen() {
        finish();
    }

    private void loadStudentsForClass() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            // The body ends up as {"StuOC":[{"SCHOOLCode":code,"ClassId":id}]}, a one-element
            // array under a single key.
            JSONObject requestObj = new JSONObject();
            JSONArray reqArray = new JSONArray();
            try {
                requestObj.put("SCHOOLCode", organizationCode);
                requestObj.put("ClassId", classId);
                reqArray.put(requestObj);
                Map <String, String> parameters = new HashMap <String, String>();
                parameters.put("StuOC", reqArray.toString());
                // The request body is the map's text form parsed back as JSON
                JSONObject json = new JSONObject(parameters.toString());
                fetchStudents(json);
            }
            catch (Exception e) {
                showMessage(e.getMessage());
            }
        }
        else {
            showMessage(getString(R.string.internet_fail));
        }
    }

    private void fetchStudents(final JSONObject requestObj) {
        // Because the list is cleared before the call, a button pressed while the request is
        // pending finds an empty list and gets the not-registered alert.
        studentsList.clear();
        // Captured so the reply can be compared with the class that is selected when the reply
        // arrives.
        final String requestedClassId = classId;
        DebugLog.logInfo("Student classes list URL ", apiConfig.studentDetailsByOcUrl);
        DebugLog.logInfo("Student classes list request ", requestObj.toString());
        AppUtils.showLoadingDialog(this);
        final Response.Listener <JSONObject> ecListener = new Response.Listener <JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppUtils.dismissLoadingDialog();
                // If the user moved from class "3" to class "5" before the reply for "3" came
                // back, "3" no longer equals "5" and the reply is ignored. The loading dialog is
                // still dismissed first.
                if (!requestedClassId.equals(classId)) {
                    return;
                }
                try {
                    DebugLog.logInfo("Student classes list Response ", response.toString());
                    NamedValue namedValue = CommonUtils.parseStatusResponse(SaOtherDocumentsView.this, response.getString("GetStudentDetailsByOCResult"));
                    // parseStatusResponse turns the result string into a key/value pair. Only a
                    // key of success, in any letter case, carries the student array as a JSON
                    // string in its value.
                    if (namedValue.getKey().equalsIgnoreCase("success")) {
                        String infoString = (String) namedValue.getValue();
                        StudentInfo2 [] readings = new Gson().fromJson(infoString, StudentInfo2[].class);
                        // A null or empty array leaves the list empty, which checkStudentsEmpty
                        // then reports.
                        if (readings != null && readings.length > 0) {
                            studentsList.addAll(Arrays.asList(readings));
                        }
                    }

                    checkStudentsEmpty();

                }
                catch (Exception ecEx) {
                    DebugLog.logInfo("Student classes list Exception", ecEx.getMessage() + "");
                    // A parse failure uses the dialog that closes the screen, unlike the empty
                    // case above.
                    SaOtherDocumentsView.this.showErrorMessage(ecEx.getMessage());
                }
            }
        };

        final Response.ErrorListener ecErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or server failures are turned into a readable message and shown in the
                // dialog that closes the screen on OK.
                String errorMessage = ErrorMessages.getErrorMessage(error, SaOtherDocumentsView.this);
                DebugLog.logInfo("Student classes list error", errorMessage);
                AppUtils.dismissLoadingDialog();
                SaOtherDocumentsView.this.showErrorMessage(errorMessage);
            }
        };

        JsonObjectRequest objRequest = new JsonObjectRequest(Request.Method.POST, apiConfig.studentDetailsByOcUrl, requestObj, ecListener, ecErrorListener) {
            @Override
            public Map <String, String> getHeaders() {
                Map <String, String> params = new HashMap <String, String>();
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }
        };

        // When the queued request completes, Volley delivers the reply to the listeners above on
        // the main thread.
        SucApplicationController.getInstance().addToRequestQueue(objRequest);
    }

    private void initViews() {
        classSpinner = (Spinner) findViewById(R.id.select_class_spinner_field);
        studentsList = new ArrayList <>();
        classesList = new ArrayList <>();
        findViewById(R.id.add_documents_btn_field).setOnClickListener(view -> onAddDocuments());
        findViewById(R.id.view_documents_btn_field).setOnClickListener(view -> onViewDocuments());
        // Setting an adapter with items makes the spinner report its first item once it is laid
        // out, so the first class's students load without a tap.
        classSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView <?> parent, View view, int position, long id) {
                ClassDetails classDetails = (ClassDetails) classesList.get(position);
                className = classDetails.getClassName();
                classId = classDetails.getId() + "";
                loadStudentsForClass();
            }

            @Override
            public void onNothingSelected(AdapterView <?> parent) {
            }
        });
        apiConfig = ApiEndpoints.getInstance(this);
    }

    private void populateClassSpinner() {
        if (!classesList.isEmpty()) {
            // Sorted in place with MultiTypeComparator before the adapter is built, so spinner
            // positions line up with list indexes.
            Collections.sort(classesList, new MultiTypeComparator());
            TextArrayAdapter classSpinnerAdapter = new TextArrayAdapter(this, R.layout.custom_spinner_view, classesList);
            classSpinner.setAdapter(classSpinnerAdapter);
        }
        else {
            // An empty class list shows the closing dialog, so the screen ends once the user taps
            // OK.
            showErrorMessage(getString(R.string.no_students_available));
        }
    }

    private void showErrorMessage(String errorMessage) {
        if (!isFinishing()) {
            // This activity is the listener; its onOkClicked finishes the screen.
            DialogUtils.showOkDialog(SaOtherDocumentsView.this, errorMessage, this);
        }
    }

    private void showMessage(String message) {
        if (!isFinishing()) {
            DialogUtils.showAlert(SaOtherDocumentsView.this, message);
        }
    }

    private void openStudentsList() {
        if (!studentsList.isEmpty()) {
            // Sorts the shared list in place before it is put in the intent.
            Collections.sort(studentsList, new StudentSortComparator(0));
            Intent goto_list_screen = new Intent(this, SaStudentsListScreenView.class);
            goto_list_screen.putExtra("StudentsList", studentsList);
            goto_list_screen.putExtra("ClassName", className);
            goto_list_screen.putExtra("TargetScreenValue", targetScreen);
            goto_list_screen.putExtra("OrganizationID", organizationCode);
            goto_list_screen.putExtra("role_id", roleId);
            startActivity(goto_list_screen);
        }
        else {
            // An empty list, whether the class has no students or a lookup is still running, shows
            // an alert and keeps the screen open.
            showMessage(getString(R.string.students_not_yet_registered));
        }
    }

    private void onViewDocuments() {
        targetScreen = 12;
        openStudentsList();
    }

    @Override
    public void onOkClicked() {
        closeScreen();
    }

    @Override
    public void onResult(Object result) {

    }

}

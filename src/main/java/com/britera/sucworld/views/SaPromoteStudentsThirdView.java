/*
 * Lets a user choose a target class and promote the students picked on earlier screens into it.
 * onCreate reads the organization code, the selected students and their current class from the
 * intent. fetchStudentClasses then posts the organization code and fills classList, which
 * populateClassSpinner sorts and binds to the spinner. The spinner listener stores the picked
 * class in spinnerSelectedClass. The submit button runs submitPromotion, which builds the body for
 * sendPromotion, and its success dialog returns to the classes screen. Both requests go through
 * the shared Volley queue of SucApplicationController.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.comparators.MultiTypeComparator;
import com.britera.sucworld.models.ClassDetails;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.StudentInfo2;
import com.britera.sucworld.utils.SoapResultNames;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.TextArrayAdapter;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaPromoteStudentsThirdView extends Activity implements LoadListener {

    private Spinner classSpinner;
    private Button submitButton;
    /**
     * Classes returned by the server, sorted in place. Spinner positions index this list directly,
     * so it must keep the same order as the adapter built over it.
     */
    private List<Object> classList;
    /**
     * Class currently chosen in the spinner and used as the promotion target; it must differ from
     * selectedClass.
     */
    private ClassDetails spinnerSelectedClass;
    /**
     * Current class of the selected students, passed in by the previous screen.
     */
    private ClassDetails selectedClass;
    private String organizationCode;
    /**
     * Students to promote; onCreate enables the submit button only when this list is non-empty.
     */
    private ArrayList<StudentInfo2> selectedStudents;
    private ApiEndpoints appConfig;

    /**
     * The only reaction to onOkClicked is closing the screen. This activity is the listener given to
     * showOkDialog in showError.
     */
    @Override
    public void onOkClicked() {
        finishScreen();
    }

    @Override
    public void onResult(Object result) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_promoto_students_third_view);
        DebugLog.logInfo("Activity", "SaPromoteStudentsThirdView");

        // initViews must run first because it creates classList and appConfig, which
        // fetchStudentClasses and its response callback use.
        initViews();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            organizationCode = bundle.getString("OrganizationCode");
            selectedStudents = (ArrayList<StudentInfo2>) bundle.getSerializable("SelectedStudents");
            selectedClass = (ClassDetails) bundle.getSerializable("SelectedClass");
        }
        if (!selectedStudents.isEmpty()) {
            AppUtils.enableView(submitButton);
        }

        if (NetworkUtils.isNetworkAvailable(this)) {
            // With an organization code of S1 this yields
            // {"SUCCODESenapathi":[{"SCHOOLCode":"S1"}]}. The array string goes into a one-entry
            // HashMap, HashMap.toString renders it as {SUCCODESenapathi=[...]}, and the Android
            // JSONObject parser reads it back, accepting '=' as the key separator.
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            try {
                jsonObject.put("SCHOOLCode", organizationCode);
                jsonArray.put(jsonObject);

                Map<String, String> params = new HashMap<>();
                params.put("SUCCODESenapathi", jsonArray.toString());

                fetchStudentClasses(new JSONObject(params.toString()));
            } catch (Exception e) {
                showError(e.getMessage());
            }
        } else {
            // Uses showError, so pressing OK on the no-network dialog closes the screen through
            // onOkClicked.
            showError(getString(R.string.internet_fail));
        }

    }

    private void finishScreen() {
        finish();
    }

    private void fetchStudentClasses(JSONObject studentClassesParams) {
        DebugLog.logInfo("Student classes list URL ", appConfig.classNamesByCodeUrl);
        DebugLog.logInfo("Student classes list request ", studentClassesParams.toString());
        // The loading dialog opened here is dismissed first thing in both the success and error
        // callbacks.
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest getClassListRequest = new JsonObjectRequest(Request.Method.POST, appConfig.classNamesByCodeUrl, studentClassesParams,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        AppUtils.dismissLoadingDialog();
                        try {
                            DebugLog.logInfo("Student classes list Response ", jsonObject.toString());
                            // The classNamesResult field holds a status string that
                            // parseStatusResponse splits into a status key and a payload. Only
                            // when the status is "success" (any case) is the payload parsed as a
                            // JSON array of classes.
                            String classResult = jsonObject.getString(SoapResultNames.classNamesResult);
                            NamedValue pair = CommonUtils.parseStatusResponse(SaPromoteStudentsThirdView.this, classResult);
                            String status = pair.getKey();
                            String statusResult = (String) pair.getValue();
                            if (status.equalsIgnoreCase("success")) {
                                JSONArray classJsonArray = new JSONArray(statusResult);
                                if (classJsonArray.length() > 0) {
                                    Gson jsonParser = new Gson();
                                    ClassDetails[] classDetailsArray = jsonParser.fromJson(classJsonArray.toString(), ClassDetails[].class);
                                    if (classDetailsArray != null && classDetailsArray.length > 0) {
                                        // Gson maps each array element to a ClassDetails, and the
                                        // results are appended to classList.
                                        Collections.addAll(classList, classDetailsArray);
                                    }
                                }
                            }
                            // Runs for every parsed response, so a non-success status or an empty
                            // array leaves classList empty and ends in the "no classes found"
                            // dialog, whose OK closes the screen.
                            populateClassSpinner();
                        } catch (Exception e) {
                            showError(e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DebugLog.logInfo("Student classes list error", "" + error.getMessage());
                AppUtils.dismissLoadingDialog();
                // Any Volley failure shows the generic no-information message through showError,
                // so OK also closes the screen here.
                showError(getString(R.string.no_information_available));
            }
        }) {

            // Every request carries an explicit JSON content-type header.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        // Volley delivers both callbacks on the main thread, so they can update dialogs and the
        // spinner directly.
        SucApplicationController.getInstance().addToRequestQueue(getClassListRequest);
    }

    /**
     * Goes back to SaClassesView with the organization code. FLAG_ACTIVITY_CLEAR_TOP removes
     * activities above an existing SaClassesView in the task, and this screen finishes itself as
     * well.
     */
    private void openClassesScreen() {
        Intent intent = new Intent(SaPromoteStudentsThirdView.this, SaClassesView.class);
        intent.putExtra("OrganizationCode", organizationCode);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finishScreen();
    }

    private void initViews() {
        classSpinner = (Spinner) findViewById(R.id.select_class_spinner_field);
        classList = new ArrayList<>();
        appConfig = ApiEndpoints.getInstance(this);
        submitButton = (Button) findViewById(R.id.submit_btn_field);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPromotion();
            }
        });

        classSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight into classList because the adapter was built over
                // that same sorted list. The instanceof check ignores any entry that is not a
                // ClassDetails.
                Object object = classList.get(position);
                if (object instanceof ClassDetails) {
                    spinnerSelectedClass = (ClassDetails) object;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void populateClassSpinner() {
        if (!classList.isEmpty()) {
            // Sorting happens before the adapter is created, so adapter positions and classList
            // positions agree.
            Collections.sort(classList, new MultiTypeComparator());
            TextArrayAdapter classUserAdapter = new TextArrayAdapter(SaPromoteStudentsThirdView.this,
                    R.layout.custom_spinner_view, classList);
            classSpinner.setAdapter(classUserAdapter);
        } else {
            showError(getString(R.string.no_classes_found));
        }
    }

    /**
     * Passes no listener, so unlike showError this leaves the screen open. It also skips the
     * dialog once the activity is finishing.
     */
    private void showAlert(String errorMessage) {
        if (!isFinishing()) {
            DialogUtils.showAlert(this, errorMessage);
        }
    }

    /**
     * The activity itself is the listener, so OK on this dialog finishes the screen. No dialog is
     * shown once the activity is finishing.
     */
    private void showError(String errorMessage) {
        if (!isFinishing()) {
            DialogUtils.showOkDialog(this, errorMessage, this);
        }
    }

    /**
     * The only button dismisses the dialog and moves on to openClassesScreen.
     */
    private void showSuccessDialog(String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(getString(R.string.dialog_message));
        alertDialog.setMessage(message);
        alertDialog.setNeutralButton(getString(R.string.dialog_ok), new DialogInterface
                .OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                openClassesScreen();
            }
        });
        alertDialog.show();
    }

    private void submitPromotion() {
        // Choosing the students' current class as the target is refused with a plain alert, and
        // nothing is sent.
        if (selectedClass.getId().equals(spinnerSelectedClass.getId())) {
            DialogUtils.showAlert(this, "Error");
            return;
        }
        if (NetworkUtils.isNetworkAvailable(this)) {
            // Joins the student codes with commas. For example, codes A1 and B2 build "A1,B2,",
            // and the substring drops the final comma to give "A1,B2".
            StringBuilder stringBuilder = new StringBuilder();
            for (StudentInfo2 studentInfo : selectedStudents) {
                stringBuilder.append(studentInfo.getStudentCode());
                stringBuilder.append(",");
            }
            String students = stringBuilder.substring(0, stringBuilder.length() - 1);

            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();

            try {
                // MODE is sent as the string "1". The finished body looks like
                // {"Promotion":[{"MODE":"1","PROMOTECLASSID":<target id>,"SUCCode":"A1,B2"}]}
                // after the same HashMap round trip used for the class request.
                jsonObject.put("MODE", "1");
                jsonObject.put("PROMOTECLASSID", spinnerSelectedClass.getId());
                jsonObject.put("SUCCode", students);

                jsonArray.put(jsonObject);

                Map<String, String> params = new HashMap<>();
                params.put("Promotion", jsonArray.toString());

                sendPromotion(new JSONObject(params.toString()));
            } catch (Exception e) {
                showError(e.getMessage());
            }
        } else {
            DialogUtils.showAlert(this, getString(R.string.internet_fail));
        }
    }

    private void sendPromotion(JSONObject promotionParams) {
        DebugLog.logInfo("submit promotion URL ", appConfig.promotStudentUrl);
        DebugLog.logInfo("submit promotion request ", promotionParams.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest getClassListRequest = new JsonObjectRequest(Request.Method.POST, appConfig.promotStudentUrl, promotionParams,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        AppUtils.dismissLoadingDialog();
                        try {
                            DebugLog.logInfo("submit promotion Response ", jsonObject.toString());
                            // The result is compared directly rather than through
                            // parseStatusResponse. "success" (any case) opens the success dialog,
                            // any other non-empty text shows a failure alert, and an empty value
                            // asks the user to try later.
                            String result = jsonObject.getString("PromotStudentResult");
                            if (!TextUtils.isEmpty(result)) {
                                if (result.equalsIgnoreCase("success")) {
                                    showSuccessDialog("Promoted Successfully");
                                } else {
                                    showAlert("Promoted Failed");
                                }
                            } else {
                                showAlert(getString(R.string.please_try_after_some_time));
                            }
                        } catch (Exception e) {
                            DebugLog.logInfo("submit promotion exception", "" + e.getMessage());
                            showAlert(e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DebugLog.logInfo("submit promotion error", "" + error.getMessage());
                AppUtils.dismissLoadingDialog();
                // Uses showAlert, so after a network failure the screen stays open and the user
                // can submit again.
                showAlert(getString(R.string.no_information_available));
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(getClassListRequest);
    }

}

/*
 * Lets a student pick an examination and then fetches and shows that student's marks for it.
 * onCreate reads the student's details from the launching intent, binds the views and sends a GET
 * for the exam list. The exam-list response fills examTypes and the spinner, and the spinner's
 * selection sets examType. The submit button points the shared requestUrl at the marks endpoint
 * and POSTs the student id with examType; a non-empty reply opens SaMarksDisplayView with the
 * marks list. Both requests show a loading dialog, and each of their callbacks dismisses it before
 * doing anything else.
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
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaMarksExamSelectionView extends Activity {

    /**
     * These identifiers and labels are copied from the launching intent's extras in onCreate, and
     * each stays null when the intent carries no extras at all.
     */
    private String studentId = null;
    private String organizationId = null;
    private String uniqueCode = null;
    private String className = null;
    private String studentName = null;
    /**
     * Only the spinner's selection listener assigns this, so it stays null until a selection
     * reaches that listener; loadStudentMarks sends it as ExamniationName.
     */
    private String examType = null;
    private TextView studentNameView = null;
    private TextView classNameView = null;
    private Spinner examSpinner = null;
    /**
     * Source of the endpoint URLs, obtained in bindViews; onCreate and onSubmitClicked read it
     * only after that call has run.
     */
    private ApiEndpoints preferences = null;
    /**
     * Marks parsed from the latest marks response, which openMarksDisplay copies into the intent
     * it starts.
     */
    private SubjectMarks2[] studentMarks = null;
    /**
     * Backs the spinner: a non-empty exam-list response appends to this list, while the
     * empty-result fallback replaces it with AppUtils.getAssessments().
     */
    private List<ExaminationDetails> examTypes = new ArrayList<>();

    /**
     * Shared by both requests: onCreate sets it to the exam-list URL and onSubmitClicked
     * overwrites it with the marks URL, so each loader must run after its caller has set it.
     */
    private String requestUrl = null;

    /**
     * Sends a GET to requestUrl and expects an object whose GetExamTypeBySTDIDResult field holds
     * an exam array as a string. A non-empty array fills the spinner. An empty or unparsable
     * array, or a missing field, shows the retry alert. An empty string uses the built-in list for
     * one organization id and shows the retry alert for any other.
     */
    private void loadExamTypes() {
        AppUtils.showLoadingDialog(SaMarksExamSelectionView.this);

        JsonObjectRequest jsonRequest = new JsonObjectRequest(
                Request.Method.GET, requestUrl, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        AppUtils.dismissLoadingDialog();

                        // Any exception in this block ends in the retry alert, including a
                        // JSONException for a missing result field or a null organizationId
                        // reaching the comparison below.
                        try {
                            DebugLog.logInfo("Get Student exams list response ", response.toString());
                            String result = response.getString("GetExamTypeBySTDIDResult");

                            if (!TextUtils.isEmpty(result)) {

                                Gson gson = new Gson();
                                // Gson reads the string as an array; the text [] yields a
                                // zero-length array, which leads to the alert below.
                                ExaminationDetails[] details = gson.fromJson(result, ExaminationDetails[].class);

                                if (details != null) {
                                    if (details.length > 0) {

                                        // Entries are appended to whatever examTypes already
                                        // holds.
                                        for (int i = 0; i < details.length; i++) {
                                            examTypes.add(details[i]);
                                        }

                                        showExamList();

                                    } else {
                                        DialogUtils.showAlert(SaMarksExamSelectionView.this, getString(R.string.please_try_after_some_time));
                                    }
                                } else {
                                    DialogUtils.showAlert(SaMarksExamSelectionView.this, getString(R.string.please_try_after_some_time));
                                }
                            } else {
                                // This organization falls back to the built-in assessment list
                                if (organizationId.equalsIgnoreCase("304363")) {
                                    examTypes = AppUtils.getAssessments();
                                    showExamList();
                                } else {
                                    DialogUtils.showAlert(SaMarksExamSelectionView.this, getString(R.string.please_try_after_some_time));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            DialogUtils.showAlert(SaMarksExamSelectionView.this, getString(R.string.please_try_after_some_time));
                        }
                    }
                }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    AppUtils.dismissLoadingDialog();

                    String errorMessageToShow;

                    NetworkResponse networkResponse = error.networkResponse;

                    // When the error carries a response whose b is set, the alert shows that
                    // response's a. Otherwise it shows the retry message.
                    if (networkResponse != null && networkResponse.data != null) {
                        // When a response body is present, the alert shows the fixed prefix plus
                        // the HTTP status, so a 404 reply shows "errorMessage : 404"; the body's
                        // content is not shown.
                        errorMessageToShow = "errorMessage : " + networkResponse.statusCode;
                    } else {
                        errorMessageToShow = getString(R.string.please_try_after_some_time);
                    }
                    DialogUtils.showAlert(SaMarksExamSelectionView.this, errorMessageToShow);
                }
        });

        // The request runs asynchronously on the application-wide queue, and Volley delivers the
        // callbacks above later on the main thread.
        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
    }

    /**
     * POSTs the student id and the selected exam to requestUrl, then reads
     * GetMarksbySUCIDExamnameResult. Non-empty text is parsed into studentMarks and passed to
     * openMarksDisplay. Empty text shows the service error, except for organization id 304363,
     * which opens the display without marks.
     */
    private void loadStudentMarks() {
        AppUtils.showLoadingDialog(SaMarksExamSelectionView.this);

        JSONArray studentArray = new JSONArray();
        JSONObject params = null;

        try {
            params = new JSONObject();
            params.put("SUCID", studentId);
            // If examType is still null, JSONObject.put with a null value leaves this key out.
            params.put("ExamniationName", examType);
            studentArray.put(params);

            // The one-element array goes under the key Marks by way of the map's toString form
            // {Marks=[...]}. Android's org.json parser accepts = as a key separator, so with
            // studentId S1 and examType T1 the body becomes
            // {"Marks":[{"SUCID":"S1","ExamniationName":"T1"}]}.
            Map<String, String> keyParam = new HashMap<>();
            keyParam.put("Marks", studentArray.toString());

            String testJsonString = keyParam.toString();
            params = new JSONObject(testJsonString);

        } catch (Exception e) {
            e.printStackTrace();
            params = null;
        }

        DebugLog.logInfo("get student marks list request", params.toString());

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, requestUrl, params
                , new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                AppUtils.dismissLoadingDialog();

                try {
                    DebugLog.logInfo("get student marks list response", response.toString());

                    String result = response.getString("GetMarksbySUCIDExamnameResult");

                    if (!TextUtils.isEmpty(result)) {

                        Gson gson = new Gson();
                        // The text must be a JSON array of subject marks; anything else throws and
                        // ends in the service-error alert from the catch block.
                        studentMarks = gson.fromJson(result, SubjectMarks2[].class);
                        openMarksDisplay();

                    } else {
                        // For organization 304363, an empty result still opens the display,
                        // carrying the names and the exam but no StudentMarks extra.
                        if (!organizationId.equalsIgnoreCase("304363")) {
                            DialogUtils.showAlert(SaMarksExamSelectionView.this, getString(R.string.webservice_error_found));
                        } else {
                            Intent i = new Intent(SaMarksExamSelectionView.this, SaMarksDisplayView.class);
                            i.putExtra("StudentName", studentName);
                            i.putExtra("ClassName", className);
                            i.putExtra("ExamType", examType);
                            SaMarksExamSelectionView.this.startActivity(i);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    DialogUtils.showAlert(SaMarksExamSelectionView.this, getString(R.string.webservice_error_found));
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.dismissLoadingDialog();
                DialogUtils.showAlert(SaMarksExamSelectionView.this, getString(R.string.webservice_error_found));
            }
        }) {

            // Returns a new map holding only the JSON content type, which Volley sends as this
            // request's headers.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
    }

    /**
     * Must run before anything reads the view fields or preferences, as onCreate ensures. It also
     * wires the submit button and the spinner listener that keeps examType in step with the
     * current selection.
     */
    private void bindViews() {

        studentNameView = (TextView) findViewById(R.id.student_name_field);
        classNameView = (TextView) findViewById(R.id.class_name_field);

        examSpinner = (Spinner) findViewById(R.id.conducted_exams_spinner_field);

        preferences = ApiEndpoints.getInstance(SaMarksExamSelectionView.this);

        View submitBtn = findViewById(R.id.submit_btn_field);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmitClicked();
            }
        });

        examSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner's adapter is built over ExaminationDetails items in showExamList, so
                // the cast matches those items.
                ExaminationDetails details = (ExaminationDetails) parent.getItemAtPosition(position);
                examType = details.getExaminationName();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });
    }

    /**
     * Creates a new adapter on each call, over whichever examTypes list object is current at that
     * moment.
     */
    private void showExamList() {
        TextItemAdapter2 examListAdapter = new TextItemAdapter2(SaMarksExamSelectionView.this, examTypes);
        examSpinner.setAdapter(examListAdapter);
    }

    /**
     * Copies the parsed array into an ArrayList so it can travel as one intent extra; a null or
     * empty array opens nothing and shows no message.
     */
    private void openMarksDisplay() {

        if (studentMarks == null || studentMarks.length <= 0) {
            return;
        }

        ArrayList<SubjectMarks2> marksList = new ArrayList<>(studentMarks.length);

        for (int j = 0; j < studentMarks.length; j++) {
            marksList.add(studentMarks[j]);
        }

        if (marksList.size() > 0) {
            Intent i = new Intent(SaMarksExamSelectionView.this, SaMarksDisplayView.class);
            i.putExtra("StudentMarks", marksList);
            i.putExtra("StudentName", studentName);
            i.putExtra("ClassName", className);
            i.putExtra("ExamType", examType);
            SaMarksExamSelectionView.this.startActivity(i);
        }
    }

    /**
     * Sets requestUrl to the marks endpoint before loading, because loadStudentMarks posts to
     * whatever requestUrl holds; with no connection, only the internet-failure alert appears.
     */
    private void onSubmitClicked() {
        requestUrl = preferences.marksBySucIdUrl;
        if (NetworkUtils.isNetworkAvailable(SaMarksExamSelectionView.this)) {
            loadStudentMarks();
        } else {
            DialogUtils.showAlert(SaMarksExamSelectionView.this, getString(R.string.internet_fail));
        }
    }

    /**
     * The extras must be read before the two labels are filled, and bindViews must run before the
     * URL is built, because bindViews sets preferences.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_marks_exams_selection_view);

        DebugLog.logInfo("Activity", "SaMarksExamSelectionView");

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            uniqueCode = bundle.getString("StudentUniqueCode");
            studentName = bundle.getString("StudentName");
            className = bundle.getString("ClassName");
            studentId = bundle.getString("StudentID");
            organizationId = bundle.getString("OrganizationID");
        }

        bindViews();

        studentNameView.setText(studentName);
        classNameView.setText(className);

        // uniqueCode is appended as it is, so a missing extra puts the text null at the end of the
        // URL.
        requestUrl = preferences.examTypeBySTDIdUrl + uniqueCode;

        if (NetworkUtils.isNetworkAvailable(SaMarksExamSelectionView.this)) {
            loadExamTypes();
        } else {
            DialogUtils.showAlert(SaMarksExamSelectionView.this, getString(R.string.internet_fail));
        }
    }
}

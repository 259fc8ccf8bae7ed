/*
 * Shows app-user statistics for one class at a time. onCreate requests the organization's class
 * names, and the sorted result fills a spinner. Each selection stores the class id and posts a
 * members-account request; updateReport combines the returned count with the class strength passed
 * in by the caller to set the user count, total, percentage and pie chart. The reports button
 * posts a student-details request for the selected class and opens the student-wise screen with
 * the returned list. Failures go through showError, whose OK button finishes the activity, or
 * showMessage, which leaves it open.
 */
package com.britera.sucworld.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.comparators.MultiTypeComparator;
import com.britera.sucworld.models.ClassAttendance;
import com.britera.sucworld.models.ClassDetails;
import com.britera.sucworld.models.LabeledValue;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.StudentInfo2;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.PieChart;
import com.britera.sucworld.views.customui.adapters.SpinnerItemAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaAppUsersClassWiseView extends AppCompatActivity implements LoadListener {
    @BindView(R.id.class_name_spinner_field)
    Spinner mClassNameSpinnerField;
    @BindView(R.id.total_students_count_field)
    TextView mTotalStudentsField;
    @BindView(R.id.app_users_field)
    TextView mAppUsersField;
    @BindView(R.id.pie_chart_layout_field)
    PieChart pieChart;
    @BindView(R.id.percentage_field)
    TextView mPercentageField;
    private String organizationCode;
    private ApiEndpoints apiConfig;
    /**
     * Typed as Object because the spinner adapter takes a mixed list, and onItemSelected acts only
     * on ClassDetails entries. Items are appended by the class-names response and never cleared.
     */
    private List<Object> classList;
    private SpinnerItemAdapter classAdapter;
    /**
     * selectedClassId stays 0 until the spinner reports a selection. membersCount is reset to 0
     * for each response and set from the first row of a successful one.
     */
    private int selectedClassId, membersCount = 0;
    /**
     * Replaced by the caller's "StudentsList" extra in onCreate. In updateReport, each entry's
     * class id is matched as text against selectedClassId.
     */
    private List<ClassAttendance> classStrengths;
    /**
     * Refilled by each student-details response and handed to the next screen as a Serializable.
     * The cast holds because this is the ArrayList created in setupSpinner.
     */
    private List<StudentInfo2> studentList;
    /**
     * Strength text of the selected class, or empty when classStrengths has no entry for it.
     */
    private String totalStudents = "";

    /**
     * Student wise members account status, reports
     */
    @OnClick(R.id.student_wise_reports_btn_field)
    public void studentWiseReportsSelected() {
        String errorMessage = null;
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject membersAccountJson = new JSONObject();
            JSONArray childrenJson = new JSONArray();
            try {
                membersAccountJson.put("SCHOOLCode", organizationCode);
                // selectedClassId is still 0 if the spinner has not reported a selection, and 0 is
                // then sent as the class.
                membersAccountJson.put("ClassId", selectedClassId);
                childrenJson.put(membersAccountJson);
                Map<String, String> jsonParams = new HashMap<>();
                jsonParams.put("StuOC", childrenJson.toString());

                // The map's string form is parsed to build the request body, which carries the
                // one-object array under the "StuOC" key.
                sendStudentDetailsRequest(new JSONObject(jsonParams.toString()));
                // Returning here means the message below appears only when the network is down or
                // building the JSON threw.
                return;
            } catch (Exception e) {
                errorMessage = e.getMessage();
            }
        } else errorMessage = getString(R.string.internet_fail);

        // showMessage leaves the screen open. showError, by contrast, passes this activity as the
        // dialog listener, and onOkClicked finishes it.
        showMessage(errorMessage);
    }

    /**
     * Call members account API to fetch app users count
     */
    private void requestMembersCount() {
        String errorMessage = null;
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject membersAccountJson = new JSONObject();
            JSONArray childrenJson = new JSONArray();
            try {
                // The student-wise screen posts Mode 5 to the same endpoint. This request reads
                // only MembersCount from the first row.
                membersAccountJson.put("Mode", 4);
                membersAccountJson.put("ClassId", selectedClassId);
                membersAccountJson.put("OrganisationCode", organizationCode);
                childrenJson.put(membersAccountJson);
                Map<String, String> jsonParams = new HashMap<>();
                jsonParams.put("Membersaccount", childrenJson.toString());

                sendMembersRequest(new JSONObject(jsonParams.toString()));
                return;
            } catch (Exception e) {
                errorMessage = e.getMessage();
            }
        } else errorMessage = getString(R.string.internet_fail);

        // Unlike the reports button, a failure here shows the dialog that finishes the activity.
        showError(errorMessage);
    }

    /**
     * Call members account API
     *
     * @param jsonRequest Input JSON for API
     */
    private void sendMembersRequest(JSONObject jsonRequest) {
        DebugLog.logInfo("get organization app users list URL ", apiConfig.membersAccountUrl);
        DebugLog.logInfo("get organization app users list request ", jsonRequest.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, apiConfig.membersAccountUrl, jsonRequest
                , response -> {
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("get organization app users list Response ", response.toString());
                // Any status other than "success" still reaches updateReport, which then redraws
                // with a count of 0.
                membersCount = 0;
                NamedValue nameValue = CommonUtils.parseStatusResponse(this, response.getString("MembersaccountResult"));
                if (nameValue.getKey().equalsIgnoreCase("success")) {
                    String jsonData = (String) nameValue.getValue();
                    if (!TextUtils.isEmpty(jsonData)) {
                        JSONArray jsonArray = new JSONArray(jsonData);
                        if (jsonArray.length() > 0) {
                            // optInt yields 0 when the first row lacks MembersCount or holds a
                            // non-numeric value. Any later rows are ignored.
                            membersCount = jsonArray.getJSONObject(0).optInt("MembersCount");
                        }
                    }
                }
                updateReport();
            } catch (Exception e) {
                DebugLog.logInfo("get organization app users list Response exception ", e.getMessage());
                // A parse failure shows the finishing dialog, so the screen closes once OK is
                // pressed.
                showError(e.getMessage());
            }
        }, error -> {
            DebugLog.logInfo("get organization app users list error", "" + error);
            AppUtils.dismissLoadingDialog();
            // Network or server errors are reported with a fixed message. The Volley error text is
            // only logged.
            showError(getString(R.string.no_information_available));
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.getJsonHeaders();
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Call get class names by code API
     *
     * @param jsonRequest Input JSON for API
     */
    private void sendClassNamesRequest(JSONObject jsonRequest) {
        DebugLog.logInfo("Student classes list URL ", apiConfig.classNamesByCodeUrl);
        DebugLog.logInfo("Student classes list request ", jsonRequest.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, apiConfig.classNamesByCodeUrl, jsonRequest
                , response -> {
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("Student classes Response ", response.toString());
                NamedValue nameValue = CommonUtils.parseStatusResponse(this, response.getString("GetClassNamesbycodeResult"));
                // Only a "success" key with a non-empty payload adds classes. Any other status
                // leaves classList as it was, so populateClassSpinner reports that no classes were
                // found when the list is still empty.
                if (nameValue.getKey().equalsIgnoreCase("success")) {
                    String jsonData = (String) nameValue.getValue();
                    if (!TextUtils.isEmpty(jsonData)) {
                        Gson gson = new Gson();
                        ClassDetails[] classNames = gson.fromJson(jsonData, ClassDetails[].class);
                        if (classNames != null && classNames.length > 0) {
                            classList.addAll(Arrays.asList(classNames));
                        }
                    }
                }
                populateClassSpinner();
            } catch (Exception e) {
                DebugLog.logInfo("Student classes Response Exception", e.getMessage());
                showError(e.getMessage());
            }
        }, error -> {
            AppUtils.dismissLoadingDialog();
            // The text from ErrorMessages is both logged and shown in the finishing dialog.
            String errorMsg = ErrorMessages.getErrorMessage(error, this);
            DebugLog.logInfo("Student classes Response Error", errorMsg);
            showError(errorMsg);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.getJsonHeaders();
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Call get student details by OC API
     *
     * @param jsonRequest Input JSON for API
     */
    private void sendStudentDetailsRequest(JSONObject jsonRequest) {
        DebugLog.logInfo("Student classes list URL ", apiConfig.studentDetailsByOcUrl);
        DebugLog.logInfo("Student classes list request ", jsonRequest.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, apiConfig.studentDetailsByOcUrl, jsonRequest
                , response -> {
            AppUtils.dismissLoadingDialog();
            // Cleared at the start of each response so repeated taps do not accumulate students
            // from earlier requests.
            studentList.clear();
            try {
                DebugLog.logInfo("Student classes list Response ", response.toString());
                NamedValue nameValue = CommonUtils.parseStatusResponse(this, response.getString("GetStudentDetailsByOCResult"));
                if (nameValue.getKey().equalsIgnoreCase("success")) {
                    String jsonData = (String) nameValue.getValue();
                    if (!TextUtils.isEmpty(jsonData)) {
                        StudentInfo2[] students = new Gson().fromJson(jsonData, StudentInfo2[].class);
                        if (students != null && students.length > 0) {
                            for (StudentInfo2 student : students) {
                                // Every student starts unchecked. The student-wise screen checks
                                // only those that its own members request returns.
                                student.setChecked(Boolean.FALSE);
                                studentList.add(student);
                            }
                        }
                    }
                }
                // Runs for any parsed status, so a non-success response ends in the no-students
                // message rather than an error.
                openStudentWiseView();
            } catch (Exception e) {
                showMessage(e.getMessage());
            }
        }, error -> {
            DebugLog.logInfo("Student classes list error", "" + error);
            AppUtils.dismissLoadingDialog();
            showMessage(getString(R.string.no_information_available));
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Builds its own header map holding only a JSON content type, rather than the
                // AppUtils.getJsonHeaders() used by the other two requests.
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Open student wise member account status, reports
     */
    private void openStudentWiseView() {
        // An empty list shows a message and keeps this screen open; nothing is started.
        if (!studentList.isEmpty()) {
            Bundle mSendBundle = new Bundle();
            Intent intent = new Intent(this, SaAppUsersStudentWiseView.class);
            mSendBundle.putString("OrganizationCode", organizationCode);
            mSendBundle.putSerializable("StudentsList", (Serializable) studentList);
            mSendBundle.putInt("SelectedClassID", selectedClassId);
            intent.putExtras(mSendBundle);
            startActivity(intent);
        } else showMessage(getString(R.string.no_students_available));
    }

    /**
     * Initialize lists and spinner
     */
    private void setupSpinner() {
        // Must run before any request, since every send method reads apiConfig and the responses
        // fill these lists.
        apiConfig = ApiEndpoints.getInstance(this);
        classList = new ArrayList<>();
        studentList = new ArrayList<>();
        // onCreate overwrites this with the caller's extra, so the empty list survives only when
        // the intent has no extras.
        classStrengths = new ArrayList<>();

        mClassNameSpinnerField.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Setting an adapter lets the spinner report its first position as selected, so
                // the first class in sorted order is requested without a tap.
                Object obj = classAdapter.getItem(position);
                // Entries that are not ClassDetails leave selectedClassId and the report
                // unchanged.
                if (obj instanceof ClassDetails) {
                    ClassDetails classDetails = (ClassDetails) obj;
                    selectedClassId = classDetails.getId();
                    requestMembersCount();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Populate class spinner
     */
    private void populateClassSpinner() {
        if (!classList.isEmpty()) {
            // The mixed list is sorted before the adapter is built, so adapter positions follow
            // the sorted order.
            Collections.sort(classList, new MultiTypeComparator());
            classAdapter = new SpinnerItemAdapter(this, classList);
            mClassNameSpinnerField.setAdapter(classAdapter);
        } else showError(getString(R.string.no_classes_found));
    }

    private void showError(String message) {
        // The isFinishing check avoids attaching a dialog to an activity that is already closing.
        if (!isFinishing()) DialogUtils.showOkDialog(this, message, this);
    }

    @Override
    public void onResult(Object response) {

    }

    @Override
    public void onOkClicked() {
        finish();
    }

    private void showMessage(String message) {
        // Used by the reports flow, so its failures return the user to the spinner instead of
        // closing the screen.
        if (!isFinishing()) DialogUtils.showAlert(this, message);
    }

    /**
     * Update members reports
     */
    private void updateReport() {
        mAppUsersField.setText(String.valueOf(membersCount));
        // Reset before the search so the previous class's total is not carried over. The first
        // case-insensitive id match wins, and its present count is used as the total.
        totalStudents = "";
        for (ClassAttendance classStrength : classStrengths) {
            if (classStrength.getClassId().equalsIgnoreCase(String.valueOf(selectedClassId))) {
                totalStudents = classStrength.getPresentCount();
                break;
            }
        }
        mTotalStudentsField.setText(totalStudents);

        List<LabeledValue> values = new ArrayList<>(2);
        // The local int shadows the String field, which is why the field is read through this.
        int totalStudents = CommonUtils.parseDigitsInt(this.totalStudents);
        // Casting membersCount before dividing keeps float division: 30 / 40 with ints would give
        // 0, but with floats it gives 0.75, so 75.0 percent. A total of 0 yields 0 instead of
        // Infinity or NaN.
        float actualPercentage = totalStudents > 0 ? (float) membersCount / totalStudents * 100 : 0;
        actualPercentage = (float) CommonUtils.roundTwoDecimals(actualPercentage);
        // %s prints the float as Float.toString does, so 75.0 becomes "75.0%".
        String percentage = String.format("%s%%", actualPercentage);
        mPercentageField.setText(percentage);

        LabeledValue present = new LabeledValue();
        present.setValue(membersCount);
        present.setLabel("");
        values.add(present);

        // The second slice is the remainder, so 30 users out of 40 give chart values of 30 and 10.
        int absent = totalStudents - membersCount;
        LabeledValue value = new LabeledValue();
        value.setValue(absent);
        value.setLabel("");
        values.add(value);

        // Equal counts, including 0 users out of 0, hide the chart. Any nonzero difference shows
        // it with both slices.
        if ((totalStudents - membersCount) != 0) {
            pieChart.setVisibility(View.VISIBLE);
            pieChart.setData(values);
        } else {
            pieChart.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_app_users_class_wise_view);
        DebugLog.logInfo("Activity", "SaAppUsersClassWiseView");
        // Binding must come before setupSpinner, which sets a listener on the bound spinner field.
        ButterKnife.bind(this);

        String errorMessage = null;
        // setupSpinner runs before the extras are read because it assigns a fresh classStrengths,
        // which the caller's list then replaces. In the other order the passed strengths would be
        // discarded.
        setupSpinner();

        // Get extras from previous activity
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            organizationCode = bundle.getString("OrganizationCode");
            classStrengths = (List<ClassAttendance>) bundle.getSerializable("StudentsList");
        }

        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject classNamesJSON = new JSONObject();
            JSONArray childrenJson = new JSONArray();
            try {
                classNamesJSON.put("SCHOOLCode", organizationCode);
                childrenJson.put(classNamesJSON);
                Map<String, String> jsonParams = new HashMap<>();
                // The one-object array is stored as text under "SUCCODESenapathi", and the map's
                // string form is parsed to build the request body.
                jsonParams.put("SUCCODESenapathi", childrenJson.toString());
                sendClassNamesRequest(new JSONObject(jsonParams.toString()));
                return;
            } catch (Exception e) {
                errorMessage = e.getMessage();
            }
        } else errorMessage = getString(R.string.internet_fail);

        // Reached only when the network is down or building the JSON threw, and the OK button then
        // finishes the activity.
        showError(errorMessage);

    }
}

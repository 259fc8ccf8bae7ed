/*
 * Lets a staff user pick a class and an attendance period, then opens the class attendance report
 * for that choice. On creation it posts for the organisation's class list. onClassesLoaded filters
 * that list by role and fills the class spinner, and only then asks for the number of periods,
 * which setupPeriodSpinners turns into a visible period selector. Spinner listeners keep
 * selectedClass and periodNo current. The submit button fetches the roll list for the selected
 * class into students and, when it is non-empty, hands class, period and students to
 * SaAttendanceClassReportsView. Errors while loading classes close the screen through onOkClicked,
 * while later errors only show an alert.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.ClassDetails;
import com.britera.sucworld.models.Student;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DateUtils;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.TextArrayAdapter;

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

/**
 * Implements LoadListener so that showErrorDialog can pass this activity as the OK-button
 * listener; onResult has no body and does nothing.
 */
public class SaAttendanceReportsView extends Activity implements LoadListener {

    /**
     * Filled from the launching intent's extras in onCreate and put into the report screen's
     * intent; uniqueCode limits the class list for role "14".
     */
    private String organizationCode, organizationName, roleId, uniqueCode = null;
    private Spinner classSpinner, periodTwoSpinner;
    /**
     * Holds ClassDetails objects typed as Object so the same list can back a TextArrayAdapter.
     * Spinner positions index straight into it, so its order must match the adapter's.
     */
    private List<Object> classes;
    /**
     * Roll list for the selected class. It is cleared at each submit and refilled by
     * requestStudentRollList before openStudentsView reads it.
     */
    private List<Student> students;
    private ClassDetails selectedClass;
    /**
     * Period sent to the report: 1 or 2 from the morning/afternoon spinner, or the chosen number
     * from the numbered spinner. It starts at 1 for the case where no selector is shown.
     */
    private int periodNo = 1;
    private ApiEndpoints appConfig;
    private LinearLayout periodOneLayout, periodTwoLayout;

    @Override
    public void onResult(Object res) {

    }

    /**
     * Called when the OK dialog opened by showErrorDialog is confirmed, so every error shown that
     * way ends the activity.
     */
    @Override
    public void onOkClicked() {
        exitView();
    }

    private void exitView() {
        finish();
    }

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sa_attendance_reports_view);
        DebugLog.logDebug("Activity", "SaAttendanceReportsView");
        // initViews must run before any request, because it creates the lists and sets appConfig,
        // which requestStudentClasses reads for its URL.
        initViews();
        Bundle bundle = getIntent().getExtras();

        // Without extras every one of these fields stays null.
        if (bundle != null) {
            organizationCode = bundle.getString("OrganizationCode");
            roleId = bundle.getString("role_id");
            uniqueCode = bundle.getString("UniqueCode");
            organizationName = bundle.getString("OrganizationName");
        }

        String msg;

        if (NetworkUtils.isNetworkAvailable(SaAttendanceReportsView.this)) {
            JSONObject params;
            JSONArray jsonArray = new JSONArray();
            try {

                params = new JSONObject();

                // Builds a one-element array holding the mode and the organisation code, which is
                // then wrapped under the StaffClassMapping key.
                params.put("Mode", "GetClassTeachersList");
                params.put("OrganizationCode", organizationCode);
                jsonArray.put(params);

                Map<String, String> paramsMap = new HashMap<>();
                paramsMap.put("StaffClassMapping", jsonArray.toString());

                // The map's toString gives {StaffClassMapping=[{...}]}. org.json accepts '=' as a
                // key separator and an unquoted key, so this yields an object whose value is the
                // parsed array rather than a string.
                JSONObject mainObj = new JSONObject(paramsMap.toString());

                requestStudentClasses(mainObj);

                // Returning here skips the error dialog; from now on failures are reported by the
                // response callbacks.
                return;

            } catch (Exception e) {
                // An exception while building the request goes to the error dialog, which closes
                // the screen on OK.
                msg = e.getMessage();
            }
        } else {
            msg = getString(R.string.internet_fail);
        }
        showErrorDialog(msg);
    }

    /**
     * Asks how many attendance periods the organisation uses. It runs only after classes have
     * loaded. When offline, or when building fails, nothing is shown, so no period selector
     * becomes visible.
     */
    private void buildPeriodsRequest() {

        if (NetworkUtils.isNetworkAvailable(SaAttendanceReportsView.this)) {
            JSONObject params;
            JSONArray jsonArray = new JSONArray();

            try {
                params = new JSONObject();

                params.put("Mode", "GetPeriods");
                params.put("OrganisationCode", organizationCode);
                jsonArray.put(params);

                Map<String, String> paramsMap = new HashMap<>();
                paramsMap.put("AttendanceStandardization", jsonArray.toString());

                JSONObject mainObj = new JSONObject(paramsMap.toString());

                requestAttendancePeriods(mainObj);
            } catch (Exception e) {
                DebugLog.logInfo("Exception", e.getMessage());
            }
        }
    }

    private void requestAttendancePeriods(JSONObject params) {

        final String url = appConfig.attendanceStandardizationUrl;

        DebugLog.logDebug("get attendance periods request URL ", url);
        DebugLog.logDebug("get attendance periods request ", params.toString());

        // Both callbacks dismiss the loading dialog first, so it does not stay up after the
        // request ends.
        AppUtils.showLoadingDialog(SaAttendanceReportsView.this);

        JsonObjectRequest periodsRequest = new JsonObjectRequest(Request.Method.POST, url, params, response -> {
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logDebug("get attendance periods Response ", response.toString());
                String jsonResult = response.getString("AttendanceStandardizationResult");
                NamedValue resultPair = CommonUtils.parseStatusResponse(SaAttendanceReportsView.this, jsonResult);
                // This status check is case-sensitive, unlike the one in requestStudentClasses.
                if (resultPair.getKey().equals("success")) {
                    String data = (String) resultPair.getValue();
                    if (!TextUtils.isEmpty(data)) {
                        JSONArray jsonArray = new JSONArray(data);
                        if (jsonArray.length() > 0) {
                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                            // Only the first row is read. A missing NoOfPeriods counts as "1", for
                            // example, and a non-numeric value throws NumberFormatException, which
                            // the catch below only logs, so no selector appears.
                            int periods = Integer.parseInt(jsonObject.optString("NoOfPeriods", "1"));
                            setupPeriodSpinners(periods);
                        }
                    }
                }

            } catch (Exception e) {
                DebugLog.logDebug("get attendance periods response exception", "" + e.getMessage());
            }
        }, error -> {

            // Network errors for this request are only logged; the screen stays usable with
            // periodNo unchanged.
            String errorMsg = ErrorMessages.getErrorMessage(error, SaAttendanceReportsView.this);
            DebugLog.logDebug("get attendance periods response error", errorMsg);
            AppUtils.dismissLoadingDialog();

        }) {

            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.getJsonHeaders();
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(periodsRequest);
    }

    /**
     * Needs a non-empty roll list. An empty one shows an alert instead of opening the report.
     */
    private void openStudentsView() {
        if (!students.isEmpty()) {

            // The students list is an ArrayList, so the Serializable cast below holds; periodNo
            // and selectedClass are taken as they stand at the moment of submitting.
            Intent intent = new Intent(SaAttendanceReportsView.this, SaAttendanceClassReportsView.class);
            intent.putExtra("SelectedClass", selectedClass);
            intent.putExtra("OrganizationCode", organizationCode);
            intent.putExtra("role_id", roleId);
            intent.putExtra("UniqueCode", uniqueCode);
            intent.putExtra("PeriodNo", periodNo);
            intent.putExtra("TotalStudents", (Serializable) students);
            intent.putExtra("OrganizationName", organizationName);
            startActivity(intent);
        } else {
            String message = getString(R.string.no_students_available);
            showAlert(message);
        }
    }


    /**
     * Posts the class-list request. Success hands the parsed classes to onClassesLoaded. Every
     * other outcome ends in showErrorDialog: a non-success status, empty data, a parse error or a
     * network error. That dialog closes the screen on OK.
     */
    private void requestStudentClasses(JSONObject params) {

        final String url = appConfig.staffClassMappingUrl;
        DebugLog.logDebug("Student classes list URL ", url);
        DebugLog.logDebug("Student classes list request ", params.toString());

        AppUtils.showLoadingDialog(SaAttendanceReportsView.this);

        JsonObjectRequest classesRequest = new JsonObjectRequest(Request.Method.POST, url, params, response -> {
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logDebug("Student classes list Response ", response.toString());
                String jsonResult = response.getString("StaffClassMappingResult");
                NamedValue resultPair = CommonUtils.parseStatusResponse(SaAttendanceReportsView.this, jsonResult);
                String message;
                // The comparison ignores case, so "Success" also passes.
                if (resultPair.getKey().equalsIgnoreCase("success")) {
                    String classList = (String) resultPair.getValue();
                    if (!TextUtils.isEmpty(classList)) {

                        Gson parser = new Gson();
                        // Gson maps the data string, a JSON array, onto ClassDetails objects;
                        // malformed JSON throws and is reported by the catch below.
                        ClassDetails[] classDetails = parser.fromJson(classList, ClassDetails[].class);
                        onClassesLoaded(classDetails);
                        return;
                    } else {
                        message = getString(R.string.no_classes_found);
                    }
                } else {
                    message = getString(R.string.no_classes_found);
                }
                showErrorDialog(message);

            } catch (Exception e) {
                DebugLog.logDebug("Student classes list Exception", e.getMessage());
                showErrorDialog(e.getMessage());
            }

        }, error -> {

            String errorMsg = ErrorMessages.getErrorMessage(error, SaAttendanceReportsView.this);
            DebugLog.logDebug("Student classes list error", errorMsg);
            AppUtils.dismissLoadingDialog();
            showErrorDialog(errorMsg);
        }) {

            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.getJsonHeaders();
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(classesRequest);
    }


    /**
     * Looks up the views, attaches the listeners, creates the empty classes and students lists and
     * sets appConfig. Every request depends on this having run.
     */
    private void initViews() {
        classSpinner = (Spinner) findViewById(R.id.class_name_spinner_field);
        TextView currentDate = (TextView) findViewById(R.id.current_date_field);
        classes = new ArrayList<>();
        students = new ArrayList<>();
        // Today's date is only displayed here and is not sent with any request.
        currentDate.setText(DateUtils.INSTANCE.formatDate(Calendar.getInstance()));
        findViewById(R.id.submit_btn_field).setOnClickListener(view -> submitRollRequest());

        classSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The position indexes classes directly; this holds because the class spinner's
                // adapter is built over that same list.
                selectedClass = (ClassDetails) classes.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        appConfig = ApiEndpoints.getInstance(this);

        Spinner periodOneSpinner = (Spinner) findViewById(R.id.select_period_one_spinner_field);
        periodTwoSpinner = (Spinner) findViewById(R.id.select_period_two_spinner_field);

        periodOneLayout = (LinearLayout) findViewById(R.id.select_period_one_layout_field);
        periodTwoLayout = (LinearLayout) findViewById(R.id.select_period_two_layout_field);

        List<Object> periods = new ArrayList<>();

        periods.add(getString(R.string.morning));
        periods.add(getString(R.string.afternoon));

        TextArrayAdapter periodTwoAdap = new TextArrayAdapter(this, R.layout.custom_spinner_view, periods);
        // The morning/afternoon list is set on the period-one spinner whatever the period count
        // turns out to be; setupPeriodSpinners only decides which layout is visible.
        periodOneSpinner.setAdapter(periodTwoAdap);


        periodOneSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 (morning) maps to period 1; any other position (afternoon) maps to
                // period 2.
                periodNo = position == 0 ? 1 : 2;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        periodTwoSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Items are the Integers 1..N added in setupPeriodSpinners, so the chosen number
                // itself becomes the period; the instanceof check ignores any other item type.
                Object object = periodTwoSpinner.getAdapter().getItem(position);
                if (object instanceof Integer) {
                    periodNo = (Integer) object;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

    }


    /**
     * Posts the roll-number request for the chosen class. Failures here use showAlert rather than
     * the closing dialog, so the user can pick another class and submit again.
     */
    private void requestStudentRollList(JSONObject params) {

        final String url = appConfig.rollNumbersByClassUrl;
        DebugLog.logDebug("Get Student class roll id's list URL ", url);
        DebugLog.logDebug("Get Student class roll id's list request ", params.toString());

        AppUtils.showLoadingDialog(SaAttendanceReportsView.this);

        JsonObjectRequest rollList = new JsonObjectRequest(Request.Method.POST, url, params, response -> {

            AppUtils.dismissLoadingDialog();

            try {
                DebugLog.logDebug("Get Student class roll id's list Response ", response.toString());
                String jsonResult = response.getString("GetRollNobyClassIDResult");
                Gson jsonParser = new Gson();
                // The result string is parsed directly as a student array, without the status
                // wrapper the other two requests go through. Gson returns null for an empty
                // string, which the null check covers.
                Student[] studentList = jsonParser.fromJson(jsonResult, Student[].class);
                if (studentList != null && studentList.length > 0) {
                    for (Student student : studentList) {
                        // Each student starts unchecked and clickable before the list is handed to
                        // the report screen.
                        student.setChecked(Boolean.FALSE);
                        student.setClickable(true);
                        students.add(student);
                    }
                }
                // Called even when no students came back. openStudentsView then shows the
                // no-students alert.
                openStudentsView();

            } catch (Exception e) {
                DebugLog.logDebug("Get Student class roll id's list response exception", "" + e.getMessage());
                showAlert(e.getMessage());
            }
        }, error -> {

            String errorMsg = ErrorMessages.getErrorMessage(error, SaAttendanceReportsView.this);
            DebugLog.logDebug("Get Student class roll id's list response error", errorMsg);
            AppUtils.dismissLoadingDialog();
            showAlert(errorMsg);
        }) {

            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.getJsonHeaders();
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(rollList);
    }

    private void submitRollRequest() {

        // Clearing first stops a second submit from appending to the previous class's roll.
        students.clear();
        JSONObject params;
        String msg;
        if (NetworkUtils.isNetworkAvailable(this)) {

            JSONArray jsonArray = new JSONArray();

            try {
                params = new JSONObject();
                params.put("ORGNAME", organizationCode);
                // If no class has been selected, selectedClass is null; the resulting
                // NullPointerException is caught below and shown as an alert.
                params.put("CLASSID", selectedClass.getClassId());
                jsonArray.put(params);

                Map<String, String> paramsMap = new HashMap<>();
                paramsMap.put("ClassStd", jsonArray.toString());

                JSONObject mainObj = new JSONObject(paramsMap.toString());
                requestStudentRollList(mainObj);
                return;
            } catch (Exception e) {
                msg = e.getMessage();
            }
        } else {
            msg = getString(R.string.internet_fail);
        }
        showAlert(msg);
    }

    /**
     * Runs after a successful class request. It appends to classes, and only a non-empty filtered
     * list leads on to the periods request.
     */
    private void onClassesLoaded(ClassDetails[] classDetails) {
        if (classDetails.length > 0) {

            // Role "14" only sees the classes assigned to its own unique code
            if (roleId.equals("14")) {

                if (!TextUtils.isEmpty(uniqueCode)) {

                    for (ClassDetails aClassDetails : classDetails) {

                        String staffId = aClassDetails.getStaffId();

                        // The code must appear as a whole token, so a staff id listing several
                        // codes still matches, but an id that merely includes this code does not.
                        if (!TextUtils.isEmpty(staffId) && CommonUtils.containsCode(staffId, uniqueCode)) {
                            classes.add(aClassDetails);
                        }
                    }
                }
            } else {

                classes.addAll(Arrays.asList(classDetails));
            }

            if (!classes.isEmpty()) {

                TextArrayAdapter classesAdap = new TextArrayAdapter(SaAttendanceReportsView.this, R.layout.custom_spinner_view, classes);
                classSpinner.setAdapter(classesAdap);

                // The periods request waits until the class spinner is filled, so a period
                // selector only appears alongside a usable class list.
                buildPeriodsRequest();

                return;
            }
        }

        // Reached when the response array is empty, when role "14" has no unique code, or when
        // none of its classes match. The dialog closes the screen.
        showErrorDialog(getString(R.string.no_classes_found));
    }

    /**
     * Chooses the selector from the period count. Exactly 2 shows the morning/afternoon layout, 3
     * or more shows a numbered list, and 1 or fewer shows neither, which leaves periodNo as
     * already set.
     */
    private void setupPeriodSpinners(int periods) {

        if (periods == 2) {
            periodOneLayout.setVisibility(View.VISIBLE);
        } else {
            if (periods >= 3) {
                periodTwoLayout.setVisibility(View.VISIBLE);

                List<Object> periodsList = new ArrayList<>();

                for (int i = 1; i <= periods; i++) {
                    periodsList.add(i);
                }

                TextArrayAdapter periodTwoAdap = new TextArrayAdapter(this, R.layout.custom_spinner_view, periodsList);
                periodTwoSpinner.setAdapter(periodTwoAdap);
                // Preselects the last period. For example, periods = 4 gives the list 1,2,3,4;
                // index 3 is chosen, and its listener sets periodNo to 4.
                periodTwoSpinner.setSelection(periods - 1);
            }
        }
    }

    private void showErrorDialog(String msg) {
        // Nothing is shown once the activity is finishing. Passing this as the listener makes OK
        // call onOkClicked, which closes the screen.
        if (!isFinishing()) {
            DialogUtils.showOkDialog(SaAttendanceReportsView.this, msg, this);
        }
    }

    private void showAlert(String msg) {
        // Same finishing guard, but the plain alert leaves the activity open.
        if (!isFinishing()) {
            DialogUtils.showAlert(SaAttendanceReportsView.this, msg);
        }
    }
}

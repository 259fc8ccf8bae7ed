/*
 * Lists the students of one class for a chosen month and opens a student's monthly attendance on
 * tap. onCreate reads the class, month, year, holidays and codes from the intent, sets up the list
 * and search box, then posts the school code and class id to the student-details service. The
 * reply fills students, which are deduplicated, sorted and handed to the adapter with this
 * activity as listener. A tap reaches onResult, and openAttendance forwards the month context plus
 * the student to SaMonthlyAttendanceThreeView. Errors and empty results show a dialog whose OK
 * button closes the screen.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.comparators.StudentComparator;
import com.britera.sucworld.models.CalendarRecord;
import com.britera.sucworld.models.ClassDetails;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.StudentInfo2;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.SaMarksInsertionTwoAdapter;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements LoadListener for two purposes: dialog OK clicks and adapter row selections, which
 * arrive in onResult.
 */
public class SaMonthlyAttendanceTwoView extends Activity implements LoadListener {
    // Fields UI
    private RecyclerView attendanceList;
    /**
     * Created in populateStudents over the students list. The search listener filters through it.
     */
    private SaMarksInsertionTwoAdapter studentsAdapter;

    // Initializer fields
    private List<StudentInfo2> students;

    /**
     * Received from the intent and only passed on to the next screen.
     */
    private List<CalendarRecord> holidays;

    // Intent extra fields
    private ClassDetails selectedClass;
    /**
     * Used in the header, where one is subtracted before getMonthName, and forwarded unchanged to
     * the next screen.
     */
    private int selectedMonth;
    private int selectedYear;
    private String organizationCode;
    private String roleId;

    private ApiEndpoints appSettings;

    private void close() {
        finish();
    }

    /**
     * Posts the class request and appends the parsed StudentInfo2 array to students, then calls
     * populateStudents unless parsing throws. An empty or missing result, or a non-success status,
     * leaves the list empty, so populateStudents shows the no-students message. Status or Gson
     * parsing errors show the exception text instead.
     */
    private void fetchStudentClasses(JSONObject jsonParams) {
        DebugLog.logInfo("Student classes list URL ", appSettings.studentDetailsByOcUrl);
        DebugLog.logInfo("Student classes list request ", jsonParams.toString());

        // Show loading dialog
        AppUtils.showLoadingDialog(this);

        JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.POST,
                appSettings.studentDetailsByOcUrl, jsonParams, response -> {

            // Dismiss loading dialog
            AppUtils.dismissLoadingDialog();

            try {
                DebugLog.logInfo("Student classes list Response ", response.toString());
                String results = response.optString("GetStudentDetailsByOCResult");
                if (!TextUtils.isEmpty(results)) {
                    NamedValue valueName = CommonUtils.parseStatusResponse(this, results);
                    if (valueName.getKey().equalsIgnoreCase("success")) {
                        results = (String) valueName.getValue();

                        Gson parser = new Gson();
                        StudentInfo2[] studentInfos = parser.fromJson(results, StudentInfo2[].class);
                        if (studentInfos != null && studentInfos.length > 0)
                            students.addAll(Arrays.asList(studentInfos));
                    }
                }

                // Update the student's UI
                populateStudents();
            } catch (Exception e) {
                DebugLog.logInfo("Student classes list exception", "" + e.getMessage());
                showMessage(e.getMessage());
            }
        }, error -> {

            DebugLog.logInfo("Student classes list error", "" + error);

            // Dismiss loading dialog
            AppUtils.dismissLoadingDialog();

            // Transport errors show a fixed message, and OK then closes the screen.
            showMessage(getString(R.string.webservice_error_found));

        }){
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsonObjRequest);
    }

    /**
     * Needs selectedClass, the month and the year, so onCreate reads the extras first. It also
     * creates students and appSettings, which the request and its reply depend on.
     */
    private void initViews() {
        // Initialize the object
        attendanceList = findViewById(R.id.attendance_list_view);
        TextView className = findViewById(R.id.class_name_field);
        TextView currentDate = findViewById(R.id.current_date_field);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, selectedYear);
        calendar.set(Calendar.MONTH, selectedMonth);
        // selectedMonth goes to getMonthName minus one, so for example 3 becomes 2. The year
        // follows after a space.
        currentDate.setText(
                AppUtils.getMonthName(this, selectedMonth - 1) + " " + selectedYear);
        className.setText(selectedClass.getClassName());

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        attendanceList.setLayoutManager(layoutManager);
        attendanceList.setItemAnimator(new DefaultItemAnimator());
        DividerItemDecoration itemDecorator =
                new DividerItemDecoration(attendanceList.getContext(),
                        LinearLayoutManager.VERTICAL);
        // requireNonNull makes a missing divider drawable fail here with a NullPointerException
        // instead of passing null on.
        itemDecorator.setDrawable(
                Objects.requireNonNull(
                        ContextCompat.getDrawable(this, R.drawable.recycler_decoration_divider))
        );
        attendanceList.addItemDecoration(itemDecorator);

        // Initialize the object
        SearchView searchView = findViewById(R.id.search_view);
        // setIconified(false) opens the search box expanded, and focus is requested so it is ready
        // for typing.
        searchView.setFocusable(true);
        searchView.setIconified(false);
        searchView.requestFocusFromTouch();
        // Replaces the magnifier image inside the SearchView's own layout.
        ImageView searchIcon = searchView.findViewById(R.id.search_mag_icon);
        searchIcon.setImageResource(R.drawable.search);

        appSettings = ApiEndpoints.getInstance(this);

        students = new ArrayList<>();

        // On Search view changed listener
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String text) {
                // Non-empty text goes to the adapter's filter, while clearing the text restores
                // the full students list and redraws it. Returning false leaves the default
                // handling in place.
                if (text.length() != 0) {
                    studentsAdapter.getFilter().filter(text);
                } else {
                    // Show all students again
                    studentsAdapter.setItems(students);
                    studentsAdapter.notifyDataSetChanged();
                }
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }
        });
        // On Search view close listener
        searchView.setOnCloseListener(() -> false);
    }

    /**
     * Puts the list through a HashSet to drop entries that StudentInfo2's equals and hashCode
     * treat as equal. That loses the order, so the list is sorted with StudentComparator
     * afterwards. A fresh adapter is then built on the same list.
     */
    private void populateStudents() {
        if (!students.isEmpty()) {
            // Remove duplicates
            Set set = new HashSet(students);
            students.clear();
            students.addAll(set);
            // Sort the students
            Collections.sort(students, new StudentComparator());
            studentsAdapter = new SaMarksInsertionTwoAdapter(students);
            // Set the callback listener
            studentsAdapter.setListener(this);
            attendanceList.setAdapter(studentsAdapter);
        } else {
            showMessage(getString(R.string.no_students_available));
        }
    }

    /**
     * Skipped while finishing. Otherwise OK routes to onOkClicked and closes the screen.
     */
    private void showMessage(String messageText) {
        if (!isFinishing()) {
            DialogUtils.showOkDialog(this, messageText, this);
        }
    }

    /**
     * Passes the month context along with the tapped student and a fixed LoginType of 3. The
     * holidays list is sent as Serializable and is whatever the intent supplied, possibly null.
     */
    private void openAttendance(StudentInfo2 student) {
        Intent intent = new Intent(this, SaMonthlyAttendanceThreeView.class);
        intent.putExtra("HolidaysList", (Serializable) holidays);
        intent.putExtra("OrganizationCode", organizationCode);
        intent.putExtra("SelectedYear", selectedYear);
        intent.putExtra("SelectedMonth", selectedMonth);
        intent.putExtra("SelectedStudent", student);
        intent.putExtra("SelectedClass", selectedClass);
        intent.putExtra("LoginType", "3");
        intent.putExtra("role_id", roleId);
        startActivity(intent);
    }

    @Override
    public void onOkClicked() {
        close();
    }

    /**
     * Adapter selections arrive here. Anything other than a StudentInfo2, including null, is
     * ignored.
     */
    @Override
    public void onResult(Object data) {
        if (data == null)
            return;
        else if (data instanceof StudentInfo2) {
            openAttendance((StudentInfo2) data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_monthly_attendance_two_view);
        DebugLog.logInfo("Activity", "SaMonthlyAttendanceTwoView");

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The casts assume the sender stored a ClassDetails and a list of CalendarRecord under
            // these keys.
            selectedClass = (ClassDetails) extras.getSerializable("SelectedClass");
            organizationCode = extras.getString("OrganizationCode");
            selectedYear = extras.getInt("SelectedYear");
            selectedMonth = extras.getInt("SelectedMonth");
            holidays = (List<CalendarRecord>) extras.getSerializable("HolidaysList");
            roleId = extras.getString("role_id");
        }

        // Initialize the views
        initViews();

        // Send request to fetch students
        String message;
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject jsonObj = new JSONObject();
            JSONArray classArray = new JSONArray();
            try {
                // Build the JSON params
                jsonObj.put("SCHOOLCode", organizationCode);
                jsonObj.put("ClassId", selectedClass.getClassId());
                classArray.put(jsonObj);

                // Build the JSON params
                Map<String, String> requestMap = new HashMap<>();
                requestMap.put("StuOC", classArray.toString());

                // Start students request
                fetchStudentClasses(new JSONObject(requestMap.toString()));
                // The return keeps the dialog below for the cases where no request was sent.
                return;
            } catch (Exception e) {
                message = e.getMessage();
            }
        } else {
            message = getString(R.string.internet_fail);
        }
        // Reached when there is no network or building the body failed.
        showMessage(message);
    }
}

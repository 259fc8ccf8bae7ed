/*
 * Lets a teacher choose a class and a weekday for an organization and opens the matching timetable
 * in SaTimeTablesListView. onCreate binds the views, reads OrganizationCode, prepares the lists
 * and spinners in setupSpinners and then requests the class list. The response fills classes,
 * which are sorted into the class spinner. The spinner listeners keep classId and day current. The
 * submit button posts a TimeTable request for them, and the parsed slots are passed on by intent
 * or reported as missing.
 */
package com.britera.sucworld.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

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
import com.britera.sucworld.models.ClassDetails;
import com.britera.sucworld.models.TimetableSlot;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.TextArrayAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeacherOrganizationLevelTimeTableView extends AppCompatActivity implements LoadListener {

    @BindView(R.id.select_class_spinner_field)
    Spinner mSelectClassSpinnerField;

    @BindView(R.id.select_day_spinner_field)
    Spinner mSelectDaySpinnerField;

    private ApiEndpoints serverUrls;

    /**
     * Typed as Object because TextArrayAdapter and MultiTypeComparator take this list; the
     * selection listener keeps only ClassDetails entries.
     */
    private List<Object> classes;

    /**
     * Stays 0 and day stays null until the matching spinner's selection callback runs;
     * submitSelected sends whatever values they hold.
     */
    private int classId;

    private String day;

    /**
     * Created once and cleared on each submit, so it holds only the latest response's slots.
     */
    private List<TimetableSlot> timeTables;

    private String organizationCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.teacher_organization_level_time_table_view);

        DebugLog.logInfo("Activity", "TeacherOrganizationLevelTimeTableView");

        ButterKnife.bind(this);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            organizationCode = extras.getString("OrganizationCode");
        }

        // Runs before the request because it creates serverUrls and classes, which fetchClasses
        // and its callback use.
        setupSpinners();

        String errorMessage;

        if (NetworkUtils.isNetworkAvailable(this)) {

            JSONObject parameter = new JSONObject();

            JSONArray jsonArray = new JSONArray();

            try {
                parameter.put("SCHOOLCode", organizationCode);

                jsonArray.put(parameter);

                // The class list request wraps the school code in a one-element array under this
                // key, and the map's toString is re-parsed by org.json into a body object.
                final String CLASES = "SUCCODESenapathi";

                Map<String, String> requestInnerJSONObject = new HashMap<>();
                requestInnerJSONObject.put(CLASES, jsonArray.toString());

                fetchClasses(new JSONObject(requestInnerJSONObject.toString()));
                // Returns on a successful send, so showError below is reached only on a JSON error
                // or with no network.
                return;
            } catch (Exception e) {
                errorMessage = e.getMessage();
            }
        } else {
            errorMessage = getString(R.string.internet_fail);
        }

        showError(errorMessage);
    }

    /**
     * Appends to classes without clearing it, which is correct only because onCreate is the only
     * caller.
     */
    private void fetchClasses(JSONObject body) {

        DebugLog.logInfo("Student classes list URL ", serverUrls.classNamesByCodeUrl);

        DebugLog.logInfo("Student classes list request ", body.toString());

        AppUtils.showLoadingDialog(this);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, serverUrls.classNamesByCodeUrl, body, response -> {
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("Student classes list Response ", response.toString());

                String statusResponse = response.getString("GetClassNamesbycodeResult");

                NamedValue getStatusResponse = CommonUtils.parseStatusResponse(this, statusResponse);

                if (getStatusResponse.getKey().equalsIgnoreCase("success")) {

                    String parentResponse = (String) getStatusResponse.getValue();

                    if (!TextUtils.isEmpty(parentResponse)) {
                        ClassDetails[] response1 = new Gson().fromJson(parentResponse, ClassDetails[].class);

                        if (response1 != null && response1.length > 0) {
                            classes.addAll(Arrays.asList(response1));
                        }
                    }
                }

                // Runs even when the status is not success; with an empty list the class spinner
                // keeps no adapter.
                populateClassSpinner();

            } catch (Exception e) {
                DebugLog.logInfo("Student classes list exception ", e.getMessage() + "");
                showError(e.getMessage());
            }
        }, error -> {
            DebugLog.logInfo("Student classes list error", String.valueOf(error));
            AppUtils.dismissLoadingDialog();
            // Any network or server error shows the generic retry message and not the error's own
            // text.
            showError(getString(R.string.please_try_after_some_time));
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(jsonObjectRequest);


    }

    /**
     * timeTables is an ArrayList, so the Serializable cast holds for the intent extra. An empty
     * result shows a message instead of opening the list.
     */
    private void openTimeTableList() {
        if (!timeTables.isEmpty()) {
            Intent timeTableIntent = new Intent(this, SaTimeTablesListView.class);
            timeTableIntent.putExtra("TimeTablesList", (Serializable) timeTables);
            timeTableIntent.putExtra("ParentOrTeacherEnabled", true);
            startActivity(timeTableIntent);
        } else {
            showError("Time Tables are not yet created.");
        }
    }

    private void setupSpinners() {
        serverUrls = ApiEndpoints.getInstance(this);

        classes = new ArrayList<>();
        timeTables = new ArrayList<>();

        // The day adapter is set only when the weekday list is non-empty; the listener below reads
        // from the same list.
        List<Object> days = AppUtils.getWeekdayNames(this);

        if (!days.isEmpty()) {
            TextArrayAdapter customArrayAdapter = new TextArrayAdapter(this, R.layout.custom_spinner_view, days);
            mSelectDaySpinnerField.setAdapter(customArrayAdapter);
        }

        mSelectClassSpinnerField.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The position matches an index in classes because the list is sorted in place
                // before the adapter is built from that same list.
                Object classInfo = classes.get(position);

                if (classInfo instanceof ClassDetails) {
                    ClassDetails classDetails = (ClassDetails) classInfo;

                    classId = classDetails.getId();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mSelectDaySpinnerField.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each weekday entry is cast to String, which holds as long as getWeekdayNames
                // returns strings.
                day = (String) days.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void populateClassSpinner() {

        if (!classes.isEmpty()) {
            // Sorting must come before building the adapter so spinner positions line up with the
            // indices the selection listener reads.
            Collections.sort(classes, new MultiTypeComparator());

            TextArrayAdapter customArrayAdapter = new TextArrayAdapter(this, R.layout.custom_spinner_view, classes);
            mSelectClassSpinnerField.setAdapter(customArrayAdapter);
        }
    }

    /**
     * Skips the alert while the activity is finishing, since a response can arrive after the
     * screen is closed.
     */
    private void showError(String toast) {
        if (!isFinishing()) {
            DialogUtils.showAlert(this, toast);
        }
    }

    /**
     * The generated ViewBinder wires it to submit_btn_field.
     */
    @OnClick(R.id.submit_btn_field)
    public void submitSelected() {

        // Cleared before anything else, so even a submit that fails to send leaves no old slots
        // behind.
        timeTables.clear();

        String errorMessage;

        if (NetworkUtils.isNetworkAvailable(this)) {

            JSONObject parameter = new JSONObject();

            JSONArray jsonArray = new JSONArray();

            try {
                // Mode 10, the selected class id and the day form the single parameter entry,
                // which is wrapped under TimeTable in the same way as the class list request.
                parameter.put("Mode", 10);

                parameter.put("ClassId", classId);

                parameter.put("Day", day);

                jsonArray.put(parameter);

                final String TIME_TABLE = "TimeTable";

                Map<String, String> requestInnerJSONObject = new HashMap<>();
                requestInnerJSONObject.put(TIME_TABLE, jsonArray.toString());

                fetchTimeTables(new JSONObject(requestInnerJSONObject.toString()));
                return;
            } catch (Exception e) {
                errorMessage = e.getMessage();
            }
        } else {
            errorMessage = getString(R.string.internet_fail);
        }

        showError(errorMessage);

    }

    /**
     * The result string is parsed directly as an array of slots, with no parseStatusResponse step,
     * and openTimeTableList runs even when it is empty.
     */
    private void fetchTimeTables(JSONObject body) {

        DebugLog.logInfo("get submitted time tables list URL ", serverUrls.timeTableUrl);

        DebugLog.logInfo("get submitted time tables list request ", body.toString());

        AppUtils.showLoadingDialog(this);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, serverUrls.timeTableUrl, body, response -> {
            AppUtils.dismissLoadingDialog();

            try {
                DebugLog.logInfo("get submitted time tables list Response", response.toString());

                String timeTablesResponse = response.getString("TimeTableResult");

                if (!TextUtils.isEmpty(timeTablesResponse)) {

                    TimetableSlot[] response1 = new Gson().fromJson(timeTablesResponse, TimetableSlot[].class);

                    if (response1 != null && response1.length > 0) {
                        for (TimetableSlot timeTable : response1) {

                            // Start and end time strings are turned into dates by
                            // parseUtcMdyDateTime before each slot is added to the list.
                            timeTable.setStartDate(CommonUtils.parseUtcMdyDateTime(timeTable.getStartTime()));

                            timeTable.setEndDate(CommonUtils.parseUtcMdyDateTime(timeTable.getEndTime()));

                            timeTables.add(timeTable);
                        }
                    }
                }

                openTimeTableList();
            } catch (Exception e) {
                DebugLog.logInfo("get submitted time tables exception ", e.getMessage() + "");
                showError(e.getMessage());
            }
        }, error -> {
            DebugLog.logInfo("get submitted time tables error", String.valueOf(error));
            AppUtils.dismissLoadingDialog();
            // Request failures show the no-information message instead of the error's details.
            showError(getString(R.string.no_information_available));
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * LoadListener callback that closes the screen; showError uses plain alerts, so nothing shown
     * in this class triggers it.
     */
    @Override
    public void onOkClicked() {
        finish();
    }

    @Override
    public void onResult(Object o) {

    }
}

/*
 * Runs a homework search screen: it loads the user's classes, then the organisation's subjects,
 * lets the user pick a class, a subject and a date range, and posts the search. Loading is
 * chained. onCreate requests classes, showClasses starts loadSubjects only when at least one class
 * remains, and the subject response fills the second spinner. The spinner listeners keep
 * selectedClassId and selectedSubjectId current, and the date listeners keep fromDate and toDate,
 * the strings the search sends. A search response refills homeWorks and, if it is non-empty, opens
 * SaViewHomeWorksListView with the list and selection as extras; load failures close the screen
 * through onOkClicked, while search failures only show an alert.
 */
package com.britera.sucworld.views;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.comparators.MultiTypeComparator;
import com.britera.sucworld.models.ClassDetails;
import com.britera.sucworld.models.Notice;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.SubjectItem;
import com.britera.sucworld.utils.SoapResultNames;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.TextArrayAdapter;
import com.britera.sucworld.views.customui.dialogs.DatePickerDialogFragment;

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
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaViewHomeWorksView extends AppCompatActivity implements View.OnClickListener, LoadListener {


    private String organizationCode;
    /**
     * Held as Object lists; the spinner listeners cast entries back to ClassDetails and
     * SubjectItem, so each list must hold only that type.
     */
    private List<Object> subjectList, classList;
    /**
     * Always the ArrayList made in initViews; each search response clears and refills it before it
     * is passed on as a Serializable extra.
     */
    private List<Notice> homeWorks;
    private Spinner classSpinner, subjectSpinner;
    /**
     * The strings sent in the search, built with formatDateMdySlash; toDate comes from
     * nextDayCalendar, one day after the shown to date.
     */
    private String fromDate, toDate;
    /**
     * Stay -1 until a spinner listener reports a selection, and a search sends -1 in that case.
     */
    private int selectedClassId = -1, selectedSubjectId = -1;
    private TextView fromDateField, toDateField;
    /**
     * fromCalendar and toCalendar back the shown dates and the range checks; nextDayCalendar only
     * feeds toDate.
     */
    private Calendar fromCalendar, toCalendar, nextDayCalendar;
    /**
     * Read from the UniqueCode extra and used only to filter classes for role "14".
     */
    private String uniqueCode = null;
    private ApiEndpoints apiConfig;
    private String roleId;

    /**
     * This method is used to show from date dialog
     **/
    private void fromDateSelected() {
        // Opens the picker at the current fromCalendar date; the choice arrives in
        // fromDateListener.
        DatePickerDialogFragment dateFragment = new DatePickerDialogFragment();
        Bundle args = new Bundle();
        args.putInt("year", fromCalendar.get(Calendar.YEAR));
        args.putInt("month", fromCalendar.get(Calendar.MONTH));
        args.putInt("day", fromCalendar.get(Calendar.DAY_OF_MONTH));
        args.putInt("calender_min_max_type", 2);
        dateFragment.setArguments(args);
        // Set Call back to capture selected date
        dateFragment.setOnDateSetListener(fromDateListener);
        dateFragment.show(getFragmentManager(), "Date Picker");
    }

    /*
     *  Callback received when a from date is selected from DatePickerDialog
     */
    private DatePickerDialog.OnDateSetListener fromDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            //Store the selected date in Calendar instance
            Calendar temp = (Calendar) toCalendar.clone();
            // The copy keeps toCalendar's time of day, so the comparison below depends on the
            // date only. All three fields are set before any read, and
            // Calendar defers recomputation until then, so a current day of 31 does not roll over
            // into the next month.
            temp.set(Calendar.MONTH, selectedMonth);
            temp.set(Calendar.YEAR, selectedYear);
            temp.set(Calendar.DAY_OF_MONTH, selectedDay);
            /* Check the selected date is before the to date*/
            if (!temp.after(toCalendar)) {
                // The from date must be on or before toCalendar.
                fromCalendar = temp;
                // The request string and the shown field use different formatters, so both are
                // updated here from the same Calendar.
                fromDate = CommonUtils.formatDateMdySlash(fromCalendar);
                fromDateField.setText(CommonUtils.formatDateDmySlash(fromCalendar));
            } else {
                // A rejected date leaves fromCalendar, fromDate and the field unchanged.
                showMessage(getString(R.string.to_date_should_greater_than_or_equal_to_from_date));
            }
        }
    };

    /**
     * This method is used to Close the Screen
     **/
    private void closeScreen() {
        finish();
    }

    /**
     * This method is used to get classes list for particular user
     **/
    private void requestClasses(JSONObject requestJsonObject) {
        String requestUrl = apiConfig.staffClassMappingUrl;
        DebugLog.logInfo("Student classes list URL ", requestUrl);
        DebugLog.logInfo("Student classes list request ", requestJsonObject.toString());
        // Shows the shared loading dialog; each callback dismisses it first.
        AppUtils.showLoadingDialog(this);

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, requestUrl, requestJsonObject,
                response -> {
                    AppUtils.dismissLoadingDialog();
                    try {
                        DebugLog.logInfo("Student classes list Response ", response.toString());
                        // getString throws when the field is missing; the catch then shows the
                        // exception message in the closing error dialog.
                        String resultString = response.getString("StaffClassMappingResult");
                        NamedValue namedValue = CommonUtils.parseStatusResponse(this, resultString);
                        if (namedValue.getKey().equalsIgnoreCase("success")) {
                            String responseCode = (String) namedValue.getValue();
                            if (!TextUtils.isEmpty(responseCode)) {
                                Gson jsonParser = new Gson();
                                // The status value is a JSON array string that Gson maps straight
                                // onto ClassDetails objects.
                                ClassDetails[] classes = jsonParser.fromJson(responseCode, ClassDetails[].class);
                                showClasses(classes);
                            } else {
                                // Success with an empty payload and a non-success status end in
                                // the same no-classes dialog, which closes the screen.
                                showErrorDialog(getString(R.string.no_classes_found));
                            }
                        } else {
                            showErrorDialog(getString(R.string.no_classes_found));
                        }
                    } catch (Exception e) {
                        DebugLog.logInfo("Student classes list Response Exception", e.getMessage());
                        showErrorDialog(e.getMessage());
                    }
                },
                error -> {
                    AppUtils.dismissLoadingDialog();
                    String errorMessage = ErrorMessages.getErrorMessage(error, this);
                    DebugLog.logInfo("Student classes list error", errorMessage);
                    showErrorDialog(errorMessage);
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
    }

    private void loadSubjects() {

        String msg = null;
        if (NetworkUtils.isNetworkAvailable(this)) {

            JSONArray jsonArray = new JSONArray();

            try {

                JSONObject tempRequestJsonObject = new JSONObject();
                tempRequestJsonObject.put("OrganisationId", organizationCode);
                jsonArray.put(tempRequestJsonObject);
                Map<String, String> requestParams = new HashMap<>();
                requestParams.put("TOPICM", jsonArray.toString());
                // As with the classes request, the one-entry map prints as {TOPICM=[...]}, and
                // org.json parses it back so that TOPICM is a JSON array holding one object with
                // OrganisationId.
                JSONObject responseObject = new JSONObject(requestParams.toString());
                requestSubjects(responseObject);
                return;

            } catch (Exception e) {
                msg = e.getMessage();
            }
        } else {
            msg = getString(R.string.internet_fail);
        }

        // Reached only when offline or when building the body threw; the dialog then closes the
        // screen.
        showErrorDialog(msg);
    }

    /**
     * This method is used to make request to get subjects list
     *
     * @param requestJsonObject - parameter to make request
     */
    private void requestSubjects(JSONObject requestJsonObject) {

        DebugLog.logInfo("get subjects list URL ", apiConfig.subjectByOcodeUrl);
        DebugLog.logInfo("get subjects list request ", requestJsonObject.toString());
        AppUtils.showLoadingDialog(this);

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, apiConfig.subjectByOcodeUrl, requestJsonObject,
                response -> {

                    AppUtils.dismissLoadingDialog();

                    try {

                        DebugLog.logInfo("get subjects list Response ", response.toString());
                        // getString throws if the response lacks the field named by
                        // SoapResultNames.subjectResult, and the catch reports it.
                        String resultString = response.getString(SoapResultNames.subjectResult);
                        NamedValue namedValue = CommonUtils.parseStatusResponse(SaViewHomeWorksView.this, resultString);

                        if (namedValue.getKey().equalsIgnoreCase("success")) {

                            resultString = (String) namedValue.getValue();
                            if (!TextUtils.isEmpty(resultString)) {

                                // Parsed as a JSONArray to check it is non-empty, then printed
                                // again so Gson can read it.
                                JSONArray jsonArray = new JSONArray(resultString);
                                if (jsonArray.length() > 0) {

                                    Gson jsonParser = new Gson();

                                    // Cleared first and then replaced by a new list sized to the
                                    // array; subjects with an empty name are dropped, so a
                                    // response holding only unnamed subjects still ends empty.
                                    subjectList.clear();

                                    SubjectItem[] subjects = jsonParser.fromJson(jsonArray.toString(), SubjectItem[].class);

                                    if (subjects != null && subjects.length > 0) {
                                        subjectList = new ArrayList<>(subjects.length);
                                        for (SubjectItem subjectDetail : subjects) {
                                            if (!TextUtils.isEmpty(subjectDetail.getSubjectName())) {
                                                subjectList.add(subjectDetail);
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // Runs for every status; an empty list makes showSubjects show the
                        // please-create-subjects dialog, which closes the screen.
                        showSubjects();

                    } catch (Exception e) {
                        DebugLog.logInfo("get subjects list response exception ", e.getMessage());
                        showErrorDialog(e.getMessage());
                    }
                },
                error -> {
                    DebugLog.logInfo("get subjects list response error", "" + error.getMessage());
                    AppUtils.dismissLoadingDialog();
                    // Network errors show a fixed message and close the screen; the Volley error
                    // text only goes to the log.
                    String msg = getString(R.string.no_information_available);
                    showErrorDialog(msg);
                }) {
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
     * Method to navigate to the list of home works
     */
    private void openHomeWorksList() {

        // An empty result only shows an alert, leaving the form open for another search.
        if (!homeWorks.isEmpty()) {
            Intent intent = new Intent(this, SaViewHomeWorksListView.class);
            // The cast holds because homeWorks is always an ArrayList, which is Serializable.
            intent.putExtra("HomeWorksList", (Serializable) homeWorks);
            intent.putExtra("OrganizationCode", organizationCode);
            intent.putExtra("SelectedClassDetails", selectedClassId);
            intent.putExtra("SubjectDetails", selectedSubjectId);
            intent.putExtra("role_id", roleId);
            startActivity(intent);
        } else {
            showMessage(getString(R.string.no_homeworks_found));
        }
    }

    /**
     * Init views
     */
    private void initViews() {

        classList = new ArrayList<>();
        subjectList = new ArrayList<>();
        homeWorks = new ArrayList<>();
        classSpinner = (Spinner) findViewById(R.id.select_class_spinner_field);
        subjectSpinner = (Spinner) findViewById(R.id.select_subject_spinner_field);
        fromDateField = (TextView) findViewById(R.id.from_date_field);
        toDateField = (TextView) findViewById(R.id.to_date_field);

        fromCalendar = Calendar.getInstance();
        toCalendar = Calendar.getInstance();
        nextDayCalendar = Calendar.getInstance();
        // nextDayCalendar starts one day ahead, so the first TODATE is tomorrow while the to field
        // shows today.
        nextDayCalendar.add(Calendar.DAY_OF_MONTH, 1);
        toDate = CommonUtils.formatDateMdySlash(nextDayCalendar);
        toDateField.setText(CommonUtils.formatDateDmySlash(toCalendar));

        // Default range is seven days back to today: opened on the 10th, the fields show the 3rd
        // and the 10th, and a search sends the 3rd and the 11th.
        fromCalendar.add(Calendar.DAY_OF_MONTH, -7);
        fromDate = CommonUtils.formatDateMdySlash(fromCalendar);
        fromDateField.setText(CommonUtils.formatDateDmySlash(fromCalendar));

        classSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // position indexes classList, in the same order as the adapter set in showClasses.
                selectedClassId = ((ClassDetails) classList.get(position)).getClassId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        subjectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Reads the current subjectList field, which requestSubjects may have replaced, so
                // the index matches the deduplicated, sorted list given to the adapter.
                selectedSubjectId = ((SubjectItem) subjectList.get(position)).getId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        findViewById(R.id.from_date_layout_field).setOnClickListener(this);
        findViewById(R.id.to_date_layout_field).setOnClickListener(this);
        findViewById(R.id.submit_btn_field).setOnClickListener(this);

        // apiConfig is set here, before onCreate sends the first request that needs it.
        apiConfig = ApiEndpoints.getInstance(this);

    }

    private DatePickerDialog.OnDateSetListener toDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            //Store the selected date in Calendar instance
            Calendar temp = Calendar.getInstance();
            // A fresh Calendar keeps the current time of day, and only the date fields are
            // replaced. The three sets are applied together at the next read.
            temp.set(Calendar.MONTH, selectedMonth);
            temp.set(Calendar.YEAR, selectedYear);
            temp.set(Calendar.DAY_OF_MONTH, selectedDay);
            /* Check the selected date is not before the from date*/
            if (!temp.before(fromCalendar)) {
                // A to date equal to fromCalendar is accepted here, as in the from listener.
                toCalendar = temp;
                toDateField.setText(CommonUtils.formatDateDmySlash(toCalendar));
                // Add 1 day to a copy so the selected to date stays unchanged
                nextDayCalendar = (Calendar) toCalendar.clone();
                // add rolls over month and year ends: a to date of 31 December gives a TODATE of 1
                // January of the next year.
                nextDayCalendar.add(Calendar.DAY_OF_MONTH, 1);
                toDate = CommonUtils.formatDateMdySlash(nextDayCalendar);
            } else {
                // A rejected date keeps the previous toCalendar, nextDayCalendar and toDate.
                showMessage(getString(R.string.to_date_should_greater_than_or_equal_to_from_date));
            }
        }
    };

    private void removeDuplicateSubjects() {

        if (!subjectList.isEmpty()) {

            // Entries count as duplicates when SubjectItem's equals and hashCode treat them as
            // equal; the set loses the response order, which showSubjects restores by sorting
            // straight after.
            Set<Object> uniqueSubjectsSet = new HashSet<>(subjectList);
            subjectList.clear();
            // Clearing and refilling keeps the same list instance that the spinner listener reads.
            subjectList.addAll(uniqueSubjectsSet);
        }
    }

    /**
     * Method to show Classes
     *
     * @param classes - classes
     */
    private void showClasses(ClassDetails[] classes) {
        // For role "14", only classes whose staff id string holds uniqueCode as a whole token are
        // kept. With no uniqueCode none are kept and the no-classes dialog follows. Other roles
        // keep every class.
        if (classes.length > 0) {
            if (roleId.equals("14")) {

                if (!TextUtils.isEmpty(uniqueCode)) {

                    for (ClassDetails classDetails1 : classes) {
                        String staffCodes = classDetails1.getStaffId();
                        if (!TextUtils.isEmpty(staffCodes)) {
                            if (CommonUtils.containsCode(staffCodes, uniqueCode)) {
                                classList.add(classDetails1);
                            }
                        }
                    }
                }

            } else {
                // classList is appended to, not replaced; showClasses runs once, from the single
                // classes request in onCreate.
                classList.addAll(Arrays.asList(classes));
            }

            if (!classList.isEmpty()) {
                TextArrayAdapter arrayAdapter = new TextArrayAdapter(this, R.layout.custom_spinner_view, classList);
                classSpinner.setAdapter(arrayAdapter);
                // Subjects are requested only after classes are shown, so the spinners fill in
                // that order.
                loadSubjects();
            } else {
                showErrorDialog(getString(R.string.no_classes_found));
            }

        } else {
            showErrorDialog(getString(R.string.no_classes_found));
        }
    }

    /**
     * This method is used to show to date dialog
     **/
    private void toDateSelected() {
        // Opens the picker at toCalendar's date; the result goes to toDateListener.
        DatePickerDialogFragment dateFragment = new DatePickerDialogFragment();
        Bundle args = new Bundle();
        args.putInt("year", toCalendar.get(Calendar.YEAR));
        args.putInt("month", toCalendar.get(Calendar.MONTH));
        args.putInt("day", toCalendar.get(Calendar.DAY_OF_MONTH));
        args.putInt("calender_min_max_type", 2);
        dateFragment.setArguments(args);
        // Set Call back to capture selected date
        dateFragment.setOnDateSetListener(toDateListener);
        dateFragment.show(getFragmentManager(), "Date Picker");
    }

    /**
     * Method to show Subjects
     */
    private void showSubjects() {
        if (!subjectList.isEmpty()) {
            removeDuplicateSubjects();
            // The sorted order is what the spinner shows and what the subject listener's position
            // indexes.
            Collections.sort(subjectList, new MultiTypeComparator());
            TextArrayAdapter arrayAdapter = new TextArrayAdapter(this, R.layout.custom_spinner_view, subjectList);
            subjectSpinner.setAdapter(arrayAdapter);
        } else {
            showErrorDialog(getString(R.string.please_create_subjects));
        }
    }

    /**
     * This method is used to Show Error dialog
     *
     * @param msg - message to show
     **/
    private void showErrorDialog(String msg) {
        // Passes this activity as the listener, so onOkClicked closes the screen. Load failures
        // therefore end the screen, while showMessage leaves it open.
        if (!isFinishing()) {
            DialogUtils.showOkDialog(SaViewHomeWorksView.this, msg, this);
        }
    }

    /**
     * This method is used to show message in dialog
     *
     * @param msg - message to show
     **/
    private void showMessage(String msg) {
        if (!isFinishing()) {
            // No listener is passed, so closing this alert leaves the screen open.
            DialogUtils.showAlert(SaViewHomeWorksView.this, msg);
        }
    }

    private void submitSearch() {
        String msg = null;
        if (NetworkUtils.isNetworkAvailable(this)) {

            JSONArray jsonArray = new JSONArray();

            try {

                JSONObject tempRequestJsonObject = new JSONObject();
                // Sends whatever class, subject and dates are current at the time of the click.
                tempRequestJsonObject.put("CLASSID", selectedClassId);
                tempRequestJsonObject.put("AID", selectedSubjectId);
                tempRequestJsonObject.put("FROMDATE", fromDate);
                tempRequestJsonObject.put("TODATE", toDate);
                jsonArray.put(tempRequestJsonObject);
                Map<String, String> requestParams = new HashMap<>();
                requestParams.put("SUB", jsonArray.toString());
                // The one-entry map round trip turns SUB into a JSON array holding one object with
                // the four search fields.
                JSONObject responseObject = new JSONObject(requestParams.toString());
                requestHomeWorks(responseObject);
                return;

            } catch (Exception e) {
                msg = e.getMessage();
            }
        } else {
            msg = getString(R.string.internet_fail);
        }

        // Offline and body-building failures show a plain alert, so the form stays usable.
        showMessage(msg);

    }

    /**
     * This method is used to make request to get home works list
     *
     * @param requestJsonObject - parameter to make request
     */
    private void requestHomeWorks(JSONObject requestJsonObject) {

        DebugLog.logInfo("get home works list url ", apiConfig.topicPosted15Url);
        DebugLog.logInfo("get home works list request ", requestJsonObject.toString());
        AppUtils.showLoadingDialog(this);

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, apiConfig.topicPosted15Url, requestJsonObject,
                response -> {

                    AppUtils.dismissLoadingDialog();

                    try {

                        DebugLog.logInfo("get home works list Response ", response.toString());
                        // Unlike classes and subjects, this result does not pass through
                        // parseStatusResponse; Gson reads the string directly as a Notice array.
                        String resultString = response.getString(SoapResultNames.topicPostedResult);
                        Notice[] homeWorksArray;
                        // Cleared before parsing, so a failed parse leaves an empty list rather
                        // than the previous search's results.
                        homeWorks.clear();
                        if (!TextUtils.isEmpty(resultString)) {
                            Gson jsonParser = new Gson();

                            homeWorksArray = jsonParser.fromJson(resultString, Notice[].class);

                            if (homeWorksArray != null && homeWorksArray.length > 0) {
                                homeWorks.addAll(Arrays.asList(homeWorksArray));
                            }
                        }

                        // Also reached with an empty or absent array, which ends in the
                        // no-homeworks alert.
                        openHomeWorksList();

                    } catch (Exception e) {
                        DebugLog.logInfo("get home works list response exception ", "" + e.getMessage());
                        showMessage(e.getMessage());
                    }
                },
                error -> {
                    DebugLog.logInfo("get home works list response error", "" + error.getMessage());
                    AppUtils.dismissLoadingDialog();
                    String msg = getString(R.string.no_information_available);
                    // Network errors show a fixed alert and keep the screen open; the Volley text
                    // only goes to the log.
                    showMessage(msg);
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }

        };

        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
    }

    @Override
    public void onOkClicked() {
        // Close the Screen
        closeScreen();
    }

    @Override
    public void onResult(Object result) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.from_date_layout_field:
                // For Showing from date dialog
                fromDateSelected();
                break;

            case R.id.to_date_layout_field:
                // For Showing to date dialog
                toDateSelected();
                break;
            case R.id.submit_btn_field:
                // For submit search
                submitSearch();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_home_work_view);
        DebugLog.logInfo("Activity", "SaViewHomeWorksView");
        // initViews runs after setContentView so the views exist, and it sets apiConfig before
        // requestClasses uses it.
        initViews();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            organizationCode = bundle.getString("OrganizationCode");
            roleId = bundle.getString("role_id");
            // Missing extras leave organizationCode, roleId and uniqueCode null.
            uniqueCode = bundle.getString("UniqueCode");
        }

        String msg = null;
        if (NetworkUtils.isNetworkAvailable(this)) {

            JSONArray jsonArray = new JSONArray();

            try {

                JSONObject tempRequestJsonObject = new JSONObject();
                tempRequestJsonObject.put("Mode", "GetClassTeachersList");
                tempRequestJsonObject.put("OrganizationCode", organizationCode);
                jsonArray.put(tempRequestJsonObject);
                Map<String, String> requestParams = new HashMap<>();
                requestParams.put("StaffClassMapping", jsonArray.toString());
                // The same map round trip makes StaffClassMapping a JSON array holding one object
                // with Mode and OrganizationCode.
                JSONObject responseObject = new JSONObject(requestParams.toString());
                requestClasses(responseObject);
                return;

            } catch (Exception e) {
                msg = e.getMessage();
            }
        } else {
            msg = getString(R.string.internet_fail);
        }

        // Any failure before the classes request shows the closing dialog, so a failed start ends
        // the screen once OK is pressed.
        showErrorDialog(msg);

    }

}

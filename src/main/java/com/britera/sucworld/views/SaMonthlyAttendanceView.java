/*
 * Loads an organization's class list when the screen opens. On submit it loads the holidays of the
 * chosen month and year and passes them, with the chosen class, to the detail screen. onCreate
 * builds the class request, fetchClasses posts it, and its response reaches populateClasses, which
 * fills the class spinner. submit builds the holiday request, and fetchHolidays turns each
 * returned day into a CalendarRecord in the shared holidays list, which openDetailView then
 * deduplicates and sends on. The spinner listeners keep selectedClass, selectedMonth and
 * selectedYear current; these stay null or 0 until a spinner reports a selection.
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
import com.britera.sucworld.models.CalendarRecord;
import com.britera.sucworld.models.ClassDetails;
import com.britera.sucworld.models.IdNamePair;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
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
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen for choosing a class, month and year. It loads the month's holidays and opens
 * SaMonthlyAttendanceTwoView with them. It is also the LoadListener for its own OK dialogs, and
 * onOkClicked then closes the screen.
 */
public class SaMonthlyAttendanceView extends Activity implements LoadListener {


    /**
     * Read from the launching intent in onCreate; roleId decides whether populateClasses filters
     * classes, and uniqueCode is the code it filters by.
     */
    private String organizationCode, roleId, uniqueCode = null;
    private Spinner classSpinner, monthSpinner, yearSpinner;
    /**
     * Backs the class spinner's adapter, so a spinner position indexes straight into it;
     * populateClasses only appends to it, and it runs once per class load.
     */
    private List<Object> classList;
    private ClassDetails selectedClass;

    /**
     * Refilled on each submit: cleared in submit, filled by fetchHolidays, then deduplicated in
     * place before it goes into the intent.
     */
    private List<CalendarRecord> holidays;
    /**
     * One-based month, for example 1 for the first item; fetchHolidays subtracts 1 again for
     * Calendar.MONTH.
     */
    private int selectedMonth;
    private int selectedYear;
    private ApiEndpoints config;


    private void closeView() {
        finish();
    }

    /**
     * Every failure here, whether an empty result, a non-success status, a parse exception or a
     * network error, goes through showErrorDialog, so the screen closes once its OK is pressed.
     */
    private void fetchClasses(JSONObject reqObj) {
        String InstituteClassesListURL = config.staffClassMappingUrl;
        DebugLog.logInfo("Student classes list URL ", InstituteClassesListURL);
        DebugLog.logInfo("Student classes list request ", reqObj.toString());

        AppUtils.showLoadingDialog(this);
        JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.POST, InstituteClassesListURL, reqObj,
                response -> {
                    AppUtils.dismissLoadingDialog();
                    try {

                        DebugLog.logInfo("Student classes list Response ", response.toString());
                        // The result field is itself a string, which parseStatusResponse splits
                        // into a status key and a value; only a "success" key (in any case) with a
                        // non-empty value holds the class JSON.
                        NamedValue namedValue = CommonUtils.parseStatusResponse(this,
                                response.getString("StaffClassMappingResult"));


                        String message;
                        if (namedValue.getKey().equalsIgnoreCase("success")) {
                            String classesJson = (String) namedValue.getValue();
                            if (!TextUtils.isEmpty(classesJson)) {
                                // Gson maps the value string to a ClassDetails array; a parse
                                // failure lands in the catch and shows its message.
                                populateClasses(new Gson().fromJson(classesJson, ClassDetails[].class));
                                return;
                            } else {
                                message = getString(R.string.no_classes_found);
                            }

                        } else {
                            message = getString(R.string.no_classes_found);
                        }
                        showErrorDialog(message);

                    } catch (Exception e) {

                        DebugLog.logInfo("Student classes list Response exception ", e.getMessage());
                        showErrorDialog(e.getMessage());
                    }
                },
                error -> {
                    DebugLog.logInfo("Student classes list Response error", "" + error);
                    AppUtils.dismissLoadingDialog();
                    showErrorDialog(getString(R.string.no_information_available));
                }) {

            // The headers map holds only the content type; the body is the JSON object passed in.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }

        };
        // Volley runs the request asynchronously on the app's shared queue, so the loading dialog
        // stays up until one of the two callbacks dismisses it.
        SucApplicationController.getInstance().addToRequestQueue(stringRequest);

    }

    private void openDetailView() {
        // Deduplication happens here, just before the list is handed to the detail screen, so the
        // extra never carries repeated days.
        removeDuplicateHolidays();
        Intent intent = new Intent(this, SaMonthlyAttendanceTwoView.class);
        // The cast works because holidays is the ArrayList created in initViews, and ArrayList is
        // Serializable.
        intent.putExtra("HolidaysList", (Serializable) holidays);
        intent.putExtra("OrganizationCode", organizationCode);
        intent.putExtra("SelectedClass", selectedClass);
        intent.putExtra("SelectedYear", selectedYear);
        intent.putExtra("SelectedMonth", selectedMonth);
        intent.putExtra("role_id", roleId);
        startActivity(intent);

    }

    private void initViews() {
        monthSpinner = findViewById(R.id.selected_month_spinner_field);
        yearSpinner = findViewById(R.id.selected_year_spinner_field);
        classSpinner = findViewById(R.id.select_class_spinner_field);
        // Both lists are created before any listener or network callback can touch them; onCreate
        // calls this before reading the extras, which this method does not need.
        holidays = new ArrayList<>();
        classList = new ArrayList<>();
        config = ApiEndpoints.getInstance(this);

        classSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v,
                                       int position, long id) {

                // classList is the adapter's own data, so the reported position maps to the same
                // ClassDetails shown in the spinner.
                selectedClass = (ClassDetails) classList.get(position);

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        findViewById(R.id.submit_btn_field).setOnClickListener(view -> {

            submit();
        });

        // If there are no month items, no adapter is set and the month spinner never reports a
        // selection, so selectedMonth stays 0.
        List<Object> monthItems = AppUtils.getMonthItems(this);

        if (!monthItems.isEmpty()) {
            TextArrayAdapter monthsAdapter = new TextArrayAdapter(this, R.layout.custom_spinner_view, monthItems);
            monthSpinner.setAdapter(monthsAdapter);

        }
        int currentMonthIndex = AppUtils.getCurrentMonthIndex(this);
        monthSpinner.setSelection(currentMonthIndex);

        List<Object> years = AppUtils.getYears();
        TextArrayAdapter yearsAdapter = new TextArrayAdapter(this, R.layout.custom_spinner_view, years);
        yearSpinner.setAdapter(yearsAdapter);

        int currentYearIndex = AppUtils.getCurrentYearIndex();
        yearSpinner.setSelection(currentYearIndex);

        monthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                Object item = monthSpinner.getAdapter().getItem(arg2);
                if (item instanceof IdNamePair) {
                    IdNamePair monthIdNamePair = (IdNamePair) item;
                    // Adds 1 to the id: an id of 0 gives selectedMonth 1, which is sent as
                    // AttMonth and turned back into Calendar.MONTH 0 in fetchHolidays.
                    selectedMonth = monthIdNamePair.getId() + 1;
                }
            }

            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                Object item = yearSpinner.getAdapter().getItem(arg2);
                // Only Integer items set the year; any other item type leaves the previous
                // selectedYear in place.
                if (item instanceof Integer) {
                    selectedYear = (int) item;
                }
            }

            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
    }

    private void removeDuplicateHolidays() {
        if (!holidays.isEmpty()) {
            // Equality comes from CalendarRecord's equals and hashCode; going through a HashSet
            // also drops the list's order, so the detail screen gets the holidays in no set order.
            Set<CalendarRecord> set = new HashSet<>(holidays);
            holidays.clear();
            holidays.addAll(set);
        }
    }

    /**
     * Matching takes the unique code as a whole token. A unique code "7" accepts staff id "7" but
     * not "170". For role "14" with an empty uniqueCode nothing is added, so the no-classes
     * dialog is shown.
     */
    private void populateClasses(ClassDetails[] classes) {
        // An empty array, or a role "14" filter that keeps no class, falls through to the
        // no-classes dialog.
        if (classes.length > 0) {
            // Role "14" only gets the classes whose staff id holds its unique code
            if (roleId.equals("14")) {
                if (!TextUtils.isEmpty(uniqueCode)) {
                    for (ClassDetails classItem : classes) {
                        String staffId = classItem.getStaffId();
                        if (!TextUtils.isEmpty(staffId)) {
                            if (CommonUtils.containsCode(staffId, uniqueCode)) {
                                classList.add(classItem);
                            }
                        }
                    }
                }
            } else {
                classList.addAll(Arrays.asList(classes));
            }

            if (!classList.isEmpty()) {
                // Setting the adapter makes the spinner report its first item, which is how
                // selectedClass gets its first value.
                TextArrayAdapter classAdapter = new TextArrayAdapter(this, R.layout.custom_spinner_view, classList);
                classSpinner.setAdapter(classAdapter);
                return;
            }
        }
        showErrorDialog(getString(R.string.no_classes_found));
    }

    /**
     * Passes this activity as listener, so dismissing the dialog calls onOkClicked and closes the
     * screen. The isFinishing check avoids showing a dialog on a closing activity.
     */
    private void showErrorDialog(String message) {
        if (!isFinishing()) {
            DialogUtils.showOkDialog(this, message, this);
        }
    }

    /**
     * Used for every holiday failure; unlike showErrorDialog it passes no listener to the dialog
     * helper.
     */
    private void showErrorToast(String message) {
        if (!isFinishing()) {
            DialogUtils.showAlert(this, message);
        }

    }

    private void submit() {


        // Clearing first stops a second submit from adding the new month's holidays to those of
        // the previous one.
        holidays.clear();
        String message;
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject jsonObject = new JSONObject();
            JSONArray arr = new JSONArray();

            try {

                jsonObject.put("OrganisationCode", organizationCode);
                jsonObject.put("AttMonth", selectedMonth);
                jsonObject.put("AttYear", selectedYear);

                arr.put(jsonObject);

                // HashMap.toString writes {GetHolidayByMonth=[...]}, and the org.json parser
                // accepts "=" as a key separator, so the array string is read back as a nested
                // JSON array, giving a body like
                // {"GetHolidayByMonth":[{"OrganisationCode":...,"AttMonth":3,"AttYear":...}]}.
                Map<String, String> registrationInfo = new HashMap<>();
                registrationInfo.put("GetHolidayByMonth", arr.toString());

                fetchHolidays(new JSONObject(registrationInfo.toString()));
                return;
            } catch (Exception e) {
                message = e.getMessage();
            }
        } else {
            message = getString(R.string.internet_fail);
        }
        showErrorToast(message);
    }

    private void fetchHolidays(JSONObject reqObj) {

        DebugLog.logInfo("monthly attendance URL ", config.holidayByMonthUrl);
        DebugLog.logInfo("monthly attendance request ", reqObj.toString());

        AppUtils.showLoadingDialog(this);
        JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.POST, config.holidayByMonthUrl, reqObj,
                response -> {
                    AppUtils.dismissLoadingDialog();
                    try {

                        DebugLog.logInfo("monthly attendance Response ", response.toString());
                        // The result is a JSON array encoded as a string, so it is parsed a second
                        // time.
                        String getHolidayByMonthResult = response.getString("GetHolidayByMonthResult");
                        String message;
                        if (!TextUtils.isEmpty(getHolidayByMonthResult)) {
                            JSONArray holidayInfo = new JSONArray(getHolidayByMonthResult);
                            // An empty string and an empty array both reach the set-holidays
                            // message; the detail screen opens only when at least one holiday came
                            // back.
                            if (holidayInfo.length() > 0) {
                                for (int j = 0; j < holidayInfo.length(); j++) {

                                    JSONObject holidayItem = holidayInfo.getJSONObject(j);
                                    // optInt gives 0 for a missing or non-numeric field instead of
                                    // throwing.
                                    int Id = holidayItem.optInt("ID");
                                    int hDay = holidayItem.optInt("HDay");

                                    // A new Calendar is made on each pass, so no two records are
                                    // handed the same instance; its time of day stays the current
                                    // time.
                                    Calendar calendar = Calendar.getInstance();
                                    calendar.set(Calendar.YEAR, selectedYear);
                                    calendar.set(Calendar.MONTH, this.selectedMonth - 1);
                                    // Calendar is lenient by default, so an HDay of 0 rolls back
                                    // to the last day of the previous month; with selectedMonth 3,
                                    // Calendar.MONTH 2 and day 0 resolve to the last day of the
                                    // second month.
                                    calendar.set(Calendar.DAY_OF_MONTH, hDay);

                                    CalendarRecord calenderViewItem = new CalendarRecord();
                                    DebugLog.logInfo("Holidays Calendar", calendar.getTime().toString());
                                    calenderViewItem.setCalendar(calendar);
                                    calenderViewItem.setKey(CommonUtils.formatDateMdySlash(calendar));
                                    calenderViewItem.setCalendar(calendar);
                                    calenderViewItem.setId(Id);
                                    calenderViewItem.setIndex(hDay);

                                    this.holidays.add(calenderViewItem);
                                }
                                openDetailView();
                                return;
                            }
                        }
                        message = "Please Set Holidays for the month first by using Set Holiday's";


                        showErrorToast(message);

                    } catch (Exception e) {
                        // Like the empty-result message and the network error, a JSON failure is
                        // shown through showErrorToast.
                        showErrorToast(e.getMessage());
                    }
                },
                error -> {
                    DebugLog.logInfo("monthly attendance error", "" + error);
                    AppUtils.dismissLoadingDialog();
                    showErrorToast(getString(R.string.no_information_available));
                }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }

        };
        SucApplicationController.getInstance().addToRequestQueue(stringRequest);
    }

    @Override
    public void onOkClicked() {
        closeView();
    }

    @Override
    public void onResult(Object t) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_monthly_attendance_view);
        DebugLog.logInfo("Activity", "SaMonthlyAttendanceView");
        // initViews runs before the extras are read; this works because it only builds views and
        // lists, and the extras are first needed by the request below.
        initViews();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            organizationCode = extras.getString("OrganizationCode");
            roleId = extras.getString("role_id");
            uniqueCode = extras.getString("UniqueCode");
        }

        String message;
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject jsonObject = new JSONObject();
            JSONArray arr = new JSONArray();

            try {
                // Takes the same map-to-string route as submit, giving
                // {"StaffClassMapping":[{"Mode":"GetClassTeachersList","OrganizationCode":...}]}.
                jsonObject.put("Mode", "GetClassTeachersList");
                jsonObject.put("OrganizationCode", organizationCode);
                arr.put(jsonObject);
                Map<String, String> registrationInfo = new HashMap<>();
                registrationInfo.put("StaffClassMapping", arr.toString());
                fetchClasses(new JSONObject(registrationInfo.toString()));
                return;
            } catch (Exception e) {
                message = e.getMessage();
            }

        } else {
            message = getString(R.string.internet_fail);
        }
        showErrorDialog(message);

    }

}

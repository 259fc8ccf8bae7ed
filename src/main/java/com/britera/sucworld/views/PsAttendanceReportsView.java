/*
 * Lets the user pick a month and year, then opens SaMonthlyAttendanceThreeView with that month's
 * holiday list. onCreate takes the LoginUser and role id from intent extras, or from ObjectCache
 * when there are no extras, and shows the student name and class. bindViews fills the two
 * spinners, preselects the current month and year, and attaches listeners that store selectedMonth
 * and selectedYear. The submit button calls fetchHolidays, which posts the month to
 * holidayByMonthUrl. The response becomes CalendarRecord items, and openAttendanceScreen either
 * starts the next screen or reports that attendance is not yet updated.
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
import com.britera.sucworld.models.CalendarRecord;
import com.britera.sucworld.models.ClassDetails;
import com.britera.sucworld.models.IdNamePair;
import com.britera.sucworld.models.LoginUser;
import com.britera.sucworld.models.StudentInfo2;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.utils.ObjectCache;
import com.britera.sucworld.views.customui.adapters.TextArrayAdapter;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class PsAttendanceReportsView extends Activity {

    // Student info UI References.
    private TextView studentNameView;

    private TextView classNameView;

    /**
     * selectedMonth is 1-based, matching the month ids from AppUtils.getMonthsWithNumbers; both
     * fields are set only by the spinner listeners.
     */
    private int selectedMonth;
    private int selectedYear;
    private String organisationCode;

    // Holidays
    private List<CalendarRecord> holidays;

    // Login Details
    private LoginUser loginDetail;
    private ApiEndpoints apiConfig;
    /**
     * Passed on unchanged to the next screen.
     */
    private String roleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_attendance_selection_monthly_view);
        DebugLog.logInfo("Activity", "PsAttendanceReportsView");

        final Bundle bundle = getIntent().getExtras();

        // Any extras bundle wins: the cache is read only when the intent carries no extras at all,
        // even if the bundle lacks "LoginInfo".
        if (bundle != null) {
            loginDetail = (LoginUser) bundle.getSerializable("LoginInfo");
            this.roleId = bundle.getString("role_id");
        } else {
            final Object loginObject = ObjectCache.loadObject("cache_login_information", this);
            if (loginObject != null) {
                loginDetail = (LoginUser) loginObject;
                this.roleId = loginDetail.getRoleId();
            }
        }
        // organisationCode stays null without a login record; it is used in the holiday request
        // and as two extras.
        if (loginDetail != null) {
            organisationCode = loginDetail.getOrganizationCode();
        }

        bindViews();
        // showStudentInfo needs the views found by bindViews, so it must run second.
        showStudentInfo();
    }

    private void openAttendanceScreen() {
        // An empty list, whether from an empty result or no rows, is reported as attendance not
        // yet updated instead of opening the screen.
        if (!holidays.isEmpty()) {

            // The class and student objects are rebuilt from the login record, since this screen
            // offers no class or student choice.
            final ClassDetails selectedClass = new ClassDetails();
            selectedClass.setClassId(loginDetail.getClassId());
            selectedClass.setClassName(loginDetail.getClassName());

            final StudentInfo2 selectedStudent = new StudentInfo2();
            selectedStudent.setStudentName(loginDetail.getStudentName());
            selectedStudent.setStudentCode(loginDetail.getUniqueCode());

            // Passing the list through a HashSet drops duplicates as judged by CalendarRecord's
            // equals and hashCode; afterwards the list follows the set's order, not the server's.
            final Set<CalendarRecord> hashSet = new HashSet<>(holidays);
            holidays.clear();
            holidays.addAll(hashSet);

            final Intent intent = new Intent(this, SaMonthlyAttendanceThreeView.class);
            // The list is an ArrayList, which is Serializable, so the cast lets it travel as an
            // extra.
            intent.putExtra("HolidaysList", (Serializable) holidays);
            // The organisation code is sent under both keys.
            intent.putExtra("OrganizationID", organisationCode);
            intent.putExtra("OrganizationCode", organisationCode);

            intent.putExtra("SelectedYear", selectedYear);
            intent.putExtra("SelectedMonth", selectedMonth);
            intent.putExtra("SelectedStudent", selectedStudent);
            intent.putExtra("SelectedClass", selectedClass);

            intent.putExtra("LoginType", "4");

            intent.putExtra("role_id", roleId);
            startActivity(intent);
        } else {
            final String message = getString(R.string.attendance_not_yet_updated_by_organization);
            showMessage(message);
        }
    }

    private void bindViews() {
        final Spinner monthSpinner = (Spinner) findViewById(R.id.selected_month_spinner_field);
        final Spinner yearSpinner = (Spinner) findViewById(R.id.selected_year_spinner_field);

        studentNameView = (TextView) findViewById(R.id.student_name_field);
        classNameView = (TextView) findViewById(R.id.class_name_field);

        // Created here so the list exists before any response; each response clears and refills
        // this same list.
        holidays = new ArrayList<>();

        final Calendar selectedCalendar = Calendar.getInstance();
        final List<Object> years = AppUtils.getYears();
        final TextArrayAdapter yearAdapter = new TextArrayAdapter(this, R.layout.custom_spinner_view, years);
        yearSpinner.setAdapter(yearAdapter);

        final int currentYear = selectedCalendar.get(Calendar.YEAR);
        // Selects the first year equal to the current one; if none matches, the spinner stays on
        // its first item.
        for (int i = 0; i < years.size(); i++) {
            final int year = (Integer) years.get(i);
            if (year == currentYear) {
                yearSpinner.setSelection(i);
                break;
            }
        }

        findViewById(R.id.submit_btn_field).setOnClickListener(view -> fetchHolidays());

        final List<Object> months = AppUtils.getMonthsWithNumbers(this);
        final TextArrayAdapter monthAdapter = new TextArrayAdapter(this, R.layout.custom_spinner_view, months);
        monthSpinner.setAdapter(monthAdapter);

        // Calendar.MONTH is 0-based and the ids are 1-based, so March (MONTH 2) selects the item
        // with id 3.
        final int month = selectedCalendar.get(Calendar.MONTH);
        for (int i = 0; i < months.size(); i++) {
            final Object object = months.get(i);
            if (object instanceof IdNamePair) {
                final IdNamePair idNamePair = (IdNamePair) object;
                if (idNamePair.getId() == month + 1) {
                    monthSpinner.setSelection(i);
                    break;
                }
            }
        }
        // The listener is attached after the preselection; selectedMonth holds the id, 1 to 12, of
        // the chosen item.
        monthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                final Object object = monthSpinner.getAdapter().getItem(position);
                if (object instanceof IdNamePair) {
                    final IdNamePair selectedMonthDetail = (IdNamePair) parent.getItemAtPosition(position);
                    selectedMonth = selectedMonthDetail.getId();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                final Object object = yearSpinner.getAdapter().getItem(position);
                // Only Integer items set selectedYear; any other item type leaves the previous
                // value.
                if (object instanceof Integer) {
                    final int selectedYearDetail = (Integer) object;
                    selectedYear = selectedYearDetail;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        apiConfig = ApiEndpoints.getInstance(this);

    }

    private void showMessage(final String message) {
        if (isFinishing()) {
            return;
        }
        DialogUtils.showAlert(this, message);
    }

    /**
     * JSON errors are reported with the exception text; a successful hand-off to requestHolidays
     * returns before showMessage.
     */
    private void fetchHolidays() {
        String errorMessage;
        if (!NetworkUtils.isNetworkAvailable(this)) {
            errorMessage = getString(R.string.internet_fail);
        } else {

            final JSONObject holidayLinkObject = new JSONObject();
            final JSONArray holidayLinkArray = new JSONArray();

            try {
                holidayLinkObject.put("OrganisationCode", organisationCode);
                holidayLinkObject.put("AttMonth", selectedMonth);
                holidayLinkObject.put("AttYear", selectedYear);

                holidayLinkArray.put(holidayLinkObject);

                // The map's toString gives {GetHolidayByMonth=[...]}, which Android's JSONObject
                // parser accepts with an unquoted key and '=' separator, so the array is posted as
                // a JSON array.
                final Map<String, String> holidayLinkMap = new HashMap<>();
                holidayLinkMap.put("GetHolidayByMonth", holidayLinkArray.toString());

                final JSONObject holidayLinkData = new JSONObject(holidayLinkMap.toString());

                requestHolidays(holidayLinkData);
                return;
            } catch (Exception ex) {
                errorMessage = ex.getMessage();
            }
        }
        showMessage(errorMessage);
    }

    private void requestHolidays(final JSONObject holidayLinkData) {
        final String url = apiConfig.holidayByMonthUrl;

        DebugLog.logInfo("monthly attendance URL ", url);
        DebugLog.logInfo("monthly attendance request ", holidayLinkData.toString());

        // Dismissed first in both the success and the error listener.
        AppUtils.showLoadingDialog(this);

        final JsonObjectRequest jr = new JsonObjectRequest(Request.Method.POST, url, holidayLinkData, response -> {

            AppUtils.dismissLoadingDialog();
            // Clearing first keeps earlier submits from piling up in the list.
            holidays.clear();
            try {

                DebugLog.logInfo("monthly attendance Response ", response.toString());
                // getString throws when the key is absent; the catch shows the exception text.
                final String result = response.getString("GetHolidayByMonthResult");

                if (!TextUtils.isEmpty(result)) {
                    final JSONArray linkArray = new JSONArray(result);

                    if (linkArray.length() > 0) {
                        for (int i = 0; i < linkArray.length(); i++) {
                            final JSONObject linkObject = linkArray.getJSONObject(i);
                            // optInt gives 0 when a field is missing or not numeric.
                            final int id = linkObject.optInt("ID");
                            final int hDay = linkObject.optInt("HDay");

                            // getInstance keeps the current time of day, and selectedMonth - 1
                            // converts back to Calendar's 0-based month: selectedMonth 3 and HDay
                            // 14 give MONTH 2, day 14. The default lenient Calendar rolls HDay 0
                            // to the last day of the previous month.
                            final Calendar calendar = Calendar.getInstance();
                            calendar.set(Calendar.YEAR, selectedYear);
                            calendar.set(Calendar.MONTH, selectedMonth - 1);
                            calendar.set(Calendar.DAY_OF_MONTH, hDay);

                            final CalendarRecord calendarModel = new CalendarRecord();
                            // The key is the formatted date string, so two records for the same
                            // day share a key.
                            final String key = CommonUtils.formatDateMdySlash(calendar);
                            calendarModel.setKey(key);
                            calendarModel.setCalendar(calendar);

                            calendarModel.setId(id);
                            calendarModel.setIndex(hDay);

                            holidays.add(calendarModel);
                        }
                    }
                }
                // Runs even when the result is empty, so the user then gets the not-yet-updated
                // message.
                openAttendanceScreen();
            } catch (final Exception ex) {
                showMessage(ex.getMessage());
            }
        }, error -> {
            DebugLog.logInfo("monthly attendance Details error", error + "");
            AppUtils.dismissLoadingDialog();
            // Every network or server error gets the same generic message.
            showMessage(getString(R.string.webservice_error_found));
        }) {
            @Override
            public Map<String, String> getHeaders() {
                final Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }
        };
        // Adding request to request queue
        SucApplicationController.getInstance().addToRequestQueue(jr);
    }

    /**
     * Reads loginDetail directly, so it relies on a login record from the extras or the cache.
     */
    private void showStudentInfo() {
        // Student Info
        studentNameView.setText(loginDetail.getStudentName());
        classNameView.setText(loginDetail.getClassName());
    }
}

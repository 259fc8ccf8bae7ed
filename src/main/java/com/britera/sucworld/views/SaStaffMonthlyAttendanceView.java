/*
 * Lets an admin pick a staff member, year and month, fetches that month's holidays from a web
 * service, and then opens the detailed attendance screen. onCreate binds the spinners, then
 * initViews creates the lists and wires the listeners, then the organization code and staff list
 * are read from the intent and the staff spinner is filled. The spinner listeners keep
 * selectedStaff, selectedYear and selectedMonth in step with the choices. The submit button runs
 * requestHolidays, which passes a JSON body to sendHolidayRequest. Its response callback parses
 * holiday days into holidays and calls openAttendanceDetails, which starts the next screen only
 * when at least one holiday arrived.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.IdNamePair;
import com.britera.sucworld.models.StaffProfile;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.TextArrayAdapter;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaStaffMonthlyAttendanceView extends Activity implements LoadListener {

    @BindView(R.id.select_staff_spinner_field)
    Spinner mSelectStaffSpinnerField;

    @BindView(R.id.selected_year_spinner_field)
    Spinner mSelectedYearSpinnerField;

    @BindView(R.id.selected_month_spinner_field)
    Spinner mSelectedMonthSpinnerField;

    /**
     * Element i backs spinner position i, because populateStaffSpinner builds the adapter from
     * this same list; the staff listener casts each element to StaffProfile.
     */
    private List<Object> staffList;
    private String organizationCode;
    private ApiEndpoints settings;
    /**
     * Day-of-month numbers for the selected month. requestHolidays clears this before each
     * request, and the response parser may replace it with a new list.
     */
    private ArrayList<Integer> holidays;
    private StaffProfile selectedStaff;
    /**
     * Both values are set only by the spinner listeners and stay 0 until a selection callback
     * fires; selectedMonth is the item id plus one.
     */
    private int selectedYear;
    private int selectedMonth;

    private void closeScreen() {
        finish();
    }

    /**
     * Runs after every successful response, including one whose parsing failed. An empty list
     * gives an alert instead of navigation. Duplicates are dropped before the list travels as a
     * Serializable extra.
     */
    private void openAttendanceDetails() {
        if (!holidays.isEmpty()) {
            removeDuplicateHolidays();
            Intent attendanceViewIntent = new Intent(this, SaStaffMonthlyAttendanceTwoView.class);
            attendanceViewIntent.putExtra("HolidaysList", holidays);
            attendanceViewIntent.putExtra("OrganizationCode", organizationCode);
            attendanceViewIntent.putExtra("SelectedStaff", selectedStaff);
            attendanceViewIntent.putExtra("SelectedYear", selectedYear);
            attendanceViewIntent.putExtra("SelectedMonth", selectedMonth);
            startActivity(attendanceViewIntent);
        } else {
            showAlertMessage("Please Set Holidays for the month first by using Set Holiday's");
        }
    }

    /**
     * Must run after ButterKnife.bind, since it uses the bound spinners, and before the extras are
     * read, so the extras' staff list replaces the empty one created here.
     */
    private void initViews() {
        holidays = new ArrayList<>();
        staffList = new ArrayList<>();
        settings = ApiEndpoints.getInstance(this);

        mSelectStaffSpinnerField.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapter, final View v, int position, long id) {
                // The position indexes staffList directly, so the adapter and the list must hold
                // the same items in the same order.
                selectedStaff = (StaffProfile) staffList.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        findViewById(R.id.submit_btn_field).setOnClickListener(v -> requestHolidays());

        List<Object> monthItems = AppUtils.getMonthItems(this);
        if (!monthItems.isEmpty()) {
            final TextArrayAdapter monthAdapter = new TextArrayAdapter(this, R.layout.custom_spinner_view, monthItems);
            mSelectedMonthSpinnerField.setAdapter(monthAdapter);
        }
        int monthIndex = AppUtils.getCurrentMonthIndex(this);
        mSelectedMonthSpinnerField.setSelection(monthIndex);

        List<Object> yearItems = AppUtils.getYears();
        final TextArrayAdapter yearAdapter = new TextArrayAdapter(this, R.layout.custom_spinner_view, yearItems);
        mSelectedYearSpinnerField.setAdapter(yearAdapter);
        int yearIndex = AppUtils.getCurrentYearIndex();
        mSelectedYearSpinnerField.setSelection(yearIndex);

        this.mSelectedMonthSpinnerField.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, final View v, final int position, final long id) {
                Object itemSelected = mSelectedMonthSpinnerField.getAdapter().getItem(position);
                if (itemSelected instanceof IdNamePair) {
                    IdNamePair mNamePair = (IdNamePair) itemSelected;
                    // The +1 shifts the pair's id, so an item with id 0 is sent as AttMonth 1.
                    selectedMonth = mNamePair.getId() + 1;
                }
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
                // Do Nothing
            }
        });

        this.mSelectedYearSpinnerField.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(final AdapterView<?> parent, final View v, final int position, final long id) {
                Object itemSelected = mSelectedYearSpinnerField.getAdapter().getItem(position);
                // Items that are not Integer leave the previous year in place.
                if (itemSelected instanceof Integer) {
                    selectedYear = (Integer) (itemSelected);
                }
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
                // Do Nothing
            }
        });
    }

    /**
     * A HashSet drops repeats, so [5, 12, 5] becomes two entries. The re-added order follows the
     * set's iteration, not the order of the response.
     */
    private void removeDuplicateHolidays() {
        Set<Integer> uniqueSet = new HashSet<>(holidays);
        holidays.clear();
        holidays.addAll(uniqueSet);
    }

    /**
     * An empty list shows an OK dialog with this activity as the listener, and its onOkClicked
     * closes the screen.
     */
    private void populateStaffSpinner() {
        if (!staffList.isEmpty()) {
            final TextArrayAdapter staffAdapter = new TextArrayAdapter(this, R.layout.custom_spinner_view, staffList);
            mSelectStaffSpinnerField.setAdapter(staffAdapter);
        } else {
            showDialogMessage(getString(R.string.no_staff_available));
        }
    }

    /**
     * The isFinishing check keeps a dialog from being shown on an activity that is already
     * closing.
     */
    private void showDialogMessage(String message) {
        if (!isFinishing()) {
            DialogUtils.showOkDialog(this, message, this);
        }
    }

    private void showAlertMessage(String message) {
        if (!isFinishing()) {
            DialogUtils.showAlert(this, message);
        }
    }

    /**
     * The body is one object whose GetHolidayByMonth entry holds a one-element array of
     * organisation code, month and year.
     */
    private void requestHolidays() {
        holidays.clear();
        String message;
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject json = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            try {
                json.put("OrganisationCode", organizationCode);
                json.put("AttMonth", selectedMonth);
                json.put("AttYear", selectedYear);
                jsonArray.put(json);

                Map<String, String> finalJson = new HashMap<>();
                finalJson.put("GetHolidayByMonth", jsonArray.toString());

                // HashMap.toString writes the entry as key=value. Turning it back into a
                // JSONObject relies on the JSON parser accepting '=' between a key and its value.
                JSONObject params = new JSONObject(finalJson.toString());

                sendHolidayRequest(params);
                // Skips the alert below; the reply is handled in the request callbacks.
                return;

            } catch (Exception e) {
                // A JSON error's message becomes the alert text shown below.
                message = e.getMessage();
            }
        } else {
            message = getString(R.string.internet_fail);
        }

        showAlertMessage(message);
    }

    /**
     * Shows the loading dialog and then posts the body; both callbacks dismiss it. The result
     * field is a string that holds a JSON array, so it is parsed a second time. For example,
     * "[{\"HDay\":5},{\"HDay\":12}]" yields holidays [5, 12]. A missing key or bad JSON is only
     * logged, and openAttendanceDetails still runs with whatever holidays holds.
     */
    private void sendHolidayRequest(JSONObject params) {
        DebugLog.logInfo("monthly attendance URL ", settings.holidayByMonthUrl);
        DebugLog.logInfo("monthly attendance request ", params.toString());

        AppUtils.showLoadingDialog(this);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, settings.holidayByMonthUrl, params, response -> {

            AppUtils.dismissLoadingDialog();

            try {
                DebugLog.logInfo("monthly attendance Response ", response.toString());

                String strJsonArray = response.getString("GetHolidayByMonthResult");
                if (!TextUtils.isEmpty(strJsonArray)) {
                    final JSONArray json_array = new JSONArray(strJsonArray);

                    if (json_array.length() > 0) {
                        // A new list is sized to the array and replaces the cleared one. If a
                        // later element fails, the days read so far remain.
                        holidays = new ArrayList<>(json_array.length());

                        for (int i = 0; i < json_array.length(); i++) {
                            JSONObject jsonObject = json_array.getJSONObject(i);
                            int dayOfMonth = jsonObject.getInt("HDay");
                            holidays.add(dayOfMonth);
                        }
                    }
                }
            } catch (Exception e) {
                DebugLog.logInfo("monthly attendance Response exception", "" + e.getMessage());
            }

            openAttendanceDetails();

        }, error -> {
            DebugLog.logInfo("monthly attendance Response error", "" + error);
            AppUtils.dismissLoadingDialog();

            // Network or server failures skip openAttendanceDetails and only alert.
            showAlertMessage(getString(R.string.webservice_error_found));

        }) {
            // Declares the JSON content type for the posted body.
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        // The request goes onto the application-wide queue, and the callbacks run later, once the
        // reply arrives.
        SucApplicationController.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * Required by LoadListener; this screen does nothing with the result.
     */
    @Override
    public void onResult(Object result) {

    }

    /**
     * Called from the OK dialog shown when no staff are available.
     */
    @Override
    public void onOkClicked() {
        closeScreen();
    }

    /**
     * The order matters: bind before initViews, initViews before the extras are read, and the
     * spinner is filled last from the list the extras supplied.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sa_staff_monthly_attendance_view);
        ButterKnife.bind(this);

        DebugLog.logInfo("Activity", "SaStaffMonthlyAttendanceView");

        initViews();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            organizationCode = extras.getString("OrganizationCode");
            //noinspection unchecked
            staffList = (List<Object>) extras.getSerializable("StaffList");
        }

        populateStaffSpinner();
    }
}

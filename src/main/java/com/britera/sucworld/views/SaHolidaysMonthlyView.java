/*
 * Lets an organization mark the holidays of one month on a calendar and keep them in step with the
 * server. onCreate reads the organization and the month from the intent, initViews builds the
 * calendar and counters for that month, and fetchMonthlyHolidays loads the stored holidays into
 * existingHolidays and marks them. Tapping a free date toggles it in selectedHolidays, which
 * submitHolidays and postHolidays send as new holidays. Tapping a stored holiday offers to delete
 * it through deleteHoliday and postDeleteHoliday. updateCounters derives the holiday and
 * working-day totals from both lists, and a successful create or delete ends with a dialog that
 * closes the activity.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;

import com.britera.customcalendar.CustomCalendarView;
import com.britera.customcalendar.DateListener;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.CalendarRecord;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaHolidaysMonthlyView extends Activity implements LoadListener {

    private CustomCalendarView calendarView;

    /**
     * Holiday total and working-day total, both rewritten by updateCounters from the two lists.
     */
    private TextView workingDaysField, holidaysCountField;

    /**
     * Dates tapped in this session and not yet sent. Only these are posted by submitHolidays.
     */
    private List<CalendarRecord> selectedHolidays;

    /**
     * Holidays already stored on the server for the month, rebuilt on each fetch. Each record
     * carries the server ID used for deletion.
     */
    private ArrayList<CalendarRecord> existingHolidays;

    /**
     * The stored holiday matched by the last tap. deleteHoliday reads its ID, and
     * postDeleteHoliday removes it from the list or marks it again.
     */
    private CalendarRecord selectedHoliday;

    /**
     * Shared with the date listener. isExistingHoliday chooses between toggling a new date and
     * offering deletion, and removedSelected records whether the tap deselected an earlier pick.
     */
    private boolean isExistingHoliday = false, removedSelected = false;

    private Button submitButton;

    /**
     * selectedMonth uses Calendar's zero-based months, so the server is sent selectedMonth + 1.
     * daysInMonth is fixed once in initViews.
     */
    private int selectedYear, selectedMonth, daysInMonth;

    /**
     * Taken from the intent extras. The code identifies the organisation in every request, and the
     * ID is sent as CreatedBy.
     */
    private String organizationId, organizationCode;

    private ApiEndpoints apiConfig;

    private void initViews() {
        calendarView = findViewById(R.id.calendar_view);
        TextView totalDaysView = findViewById(R.id.total_days_in_month_field);
        workingDaysField = findViewById(R.id.total_working_days_field);
        holidaysCountField = findViewById(R.id.total_holidays_field);
        submitButton = findViewById(R.id.submit_btn_field);

        // Submit sends only selectedHolidays. updateSubmitState enables or disables this button as
        // that list changes.
        submitButton.setOnClickListener(v -> submitHolidays());

        apiConfig = ApiEndpoints.getInstance(this);

        selectedHolidays = new ArrayList<>();
        existingHolidays = new ArrayList<>();

        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        // Day 1 is set so that changing the month cannot overflow. If today were the 31st and
        // selectedMonth were April (3), day 31 would roll into May, whereas with day 1
        // getActualMaximum gives 30.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, selectedYear);
        calendar.set(Calendar.MONTH, selectedMonth);

        daysInMonth = calendar.getActualMaximum(Calendar.DATE);

        totalDaysView.setText(String.valueOf(daysInMonth));
        // Before any fetch, both counters start from an empty selection, so the working days equal
        // the month length, e.g. 29 for February 2024.
        holidaysCountField.setText(String.valueOf(selectedHolidays.size()));
        int workingDays = daysInMonth - selectedHolidays.size();
        workingDaysField.setText(String.valueOf(workingDays));

        /* initialize month calendar */
        calendarView.setFirstDayOfWeek(Calendar.MONDAY);
        calendarView.setShowOverflowDate(false);
        // Weeks start on Monday and dates of neighbouring months are hidden. The calendar is drawn
        // at the month built above.
        calendarView.refreshCalendar(calendar);

        calendarView.setCalendarListener(new DateListener() {
            @Override
            public void onDateSelected(Date date) {

                // Compares the tapped date with each stored holiday by calendar day only, ignoring
                // the time of day, and stops at the first match so selectedHoliday points to it.
                if (!existingHolidays.isEmpty()) {
                    for (CalendarRecord record : existingHolidays) {
                        isExistingHoliday = org.apache.commons.lang3.time.DateUtils.isSameDay(record.getCalendar().getTime(), date);
                        if (isExistingHoliday) {
                            selectedHoliday = record;
                            break;
                        }
                    }
                }

                // A date that is not a stored holiday toggles its membership in selectedHolidays.
                // A stored one goes to the delete confirmation instead.
                if (!isExistingHoliday) {

                    removedSelected = false;

                    CalendarRecord holidayRecord = null;
                    if (!selectedHolidays.isEmpty()) {
                        // Looks for the tapped date among the picks by comparing its
                        // formatDateMdySafe text, case-insensitively, with each record's key.
                        String currentDate = CommonUtils.formatDateMdySafe(date);
                        for (CalendarRecord record : selectedHolidays) {
                            if (currentDate.equalsIgnoreCase(record.getKey())) {
                                // The removal inside the for-each is followed at once by break,
                                // since advancing the iterator after a structural change could
                                // throw ConcurrentModificationException.
                                selectedHolidays.remove(record);
                                removedSelected = true;
                                break;
                            }
                        }

                        if (removedSelected) {
                            // A deselected pick is unmarked, and no record is created.
                            calendarView.unmarkDate(date);
                        } else {
                            holidayRecord = new CalendarRecord();
                        }
                    } else {
                        holidayRecord = new CalendarRecord();
                    }

                    /* A tapped date that was not deselected becomes a new holiday */
                    if (holidayRecord != null) {
                        // The new record keeps the tapped day as a Calendar plus a
                        // formatDateMdySlash key, which is the key the removal lookup above
                        // compares against.
                        Calendar cal = CommonUtils.calendarFromDate(date);
                        holidayRecord.setCalendar(cal);
                        holidayRecord.setKey(CommonUtils.formatDateMdySlash(cal));
                        selectedHolidays.add(holidayRecord);
                    }

                    // Runs after both adding and removing, so duplicates are dropped, the submit
                    // button follows the list and the counters update.
                    updateSubmitState();
                } else {
                    confirmDeleteHoliday();
                }
            }
        });
    }

    /**
     * The OK dialog closes the activity through onOkClicked, while showMessage leaves it open.
     * Neither shows a dialog once the activity is finishing.
     */
    private void showErrorDialog(String message) {
        if (!isFinishing()) {
            DialogUtils.showOkDialog(this, message, this);
        }
    }

    private void showMessage(String message) {
        if (!isFinishing()) {
            DialogUtils.showAlert(this, message);
        }
    }

    private void showSuccessDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_ok));
        String messsage = "Holidays Created Successfully.";
        builder.setMessage(messsage);
        String positiveText = getString(R.string.dialog_ok);
        // The single neutral button dismisses the dialog and closes the screen once the holidays
        // are created.
        builder.setNeutralButton(positiveText, (dialog, which) -> {
            dialog.dismiss();
            closeView();
        });
        builder.show();
    }

    private void submitHolidays() {
        String errorMessage;
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONArray requestArray = new JSONArray();
            try {

                // Builds one JSON object per picked date; stored holidays are not resent.
                // Standard, ClassName and ModifiedBy go as empty strings, and IsDeleted goes as
                // "0".
                for (CalendarRecord record : selectedHolidays) {

                    Calendar holidayCalendar = record.getCalendar();

                    JSONObject nestedObject = new JSONObject();
                    nestedObject.put("OrganisationCode", organizationCode);
                    nestedObject.put("Standard", "");
                    nestedObject.put("ClassName", "");
                    nestedObject.put("HDay", holidayCalendar.get(Calendar.DAY_OF_MONTH));
                    // Calendar.MONTH is zero-based, so a January holiday is sent as 0 + 1 = 1.
                    nestedObject.put("HMonth", holidayCalendar.get(Calendar.MONTH) + 1);
                    nestedObject.put("HYear", holidayCalendar.get(Calendar.YEAR));
                    nestedObject.put("HDate", CommonUtils.formatDateMdySlash(holidayCalendar));
                    nestedObject.put("IsDeleted", "0");
                    nestedObject.put("CreatedBy", organizationId);
                    nestedObject.put("ModifiedBy", "");
                    // ModifiedOn carries the holiday date itself, formatted the same way as HDate.
                    nestedObject.put("ModifiedOn", CommonUtils.formatDateMdySlash(holidayCalendar));

                    requestArray.put(nestedObject);
                }

                Map<String, String> requestMap = new HashMap<>();
                requestMap.put("AttendenceMaster", requestArray.toString());
                // The map's toString text {AttendenceMaster=[...]} is parsed back by JSONObject,
                // which accepts = as the separator, so the value becomes a JSON array.
                JSONObject keyRequest = new JSONObject(requestMap.toString());
                postHolidays(keyRequest);
                return;
            } catch (Exception e) {
                errorMessage = e.getMessage();
            }
        } else {
            errorMessage = getString(R.string.internet_fail);
        }
        showMessage(errorMessage);
    }

    private void postHolidays(JSONObject jsonObject) {
        DebugLog.logInfo("set holidays request : ", jsonObject.toString());
        DebugLog.logInfo("set holidays request URL : ", apiConfig.attendenceMasterUrl);
        AppUtils.showLoadingDialog(this);

        final JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, apiConfig.attendenceMasterUrl, jsonObject, response -> {
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("set holidays response", response.toString());

                // This result is compared with "success" directly, without parseStatusResponse. An
                // empty or different value shows a retry alert and keeps the picks.
                String responseData = response.getString("AttendenceMasterSampleAResult");

                if (!TextUtils.isEmpty(responseData)) {
                    if (responseData.equalsIgnoreCase("success")) {
                        showSuccessDialog();
                        return;
                    }
                }
                showMessage(getString(R.string.please_try_after_some_time));
            } catch (Exception e) {
                DebugLog.logInfo("set holidays response Exception", e.getMessage() + "");
                showMessage(e.getMessage());
            }
        }, error -> {
            String errorMessage = ErrorMessages.getErrorMessage(error, SaHolidaysMonthlyView.this);
            DebugLog.logInfo("set holidays response error", error + "");
            AppUtils.dismissLoadingDialog();
            showMessage(errorMessage);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Sends only a JSON Content-Type header.
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(request);
    }

    private void refreshCalendar() {
        if (!existingHolidays.isEmpty()) {
            // Mark mode 0 is set only when stored holidays exist. An empty month instead shows a
            // prompt to set holidays.
            calendarView.setMarkMode(0);
            updateCounters();
        } else {
            showMessage("Please Set Holidays");
        }
    }

    private void updateCounters() {
        // Both lists count toward the total. For example, 30 days with 2 stored holidays and 1 new
        // one shows 3 holidays and 27 working days.
        int holidaysCount = selectedHolidays.size() + existingHolidays.size();
        holidaysCountField.setText(String.valueOf(holidaysCount));
        int workingDays = daysInMonth - (selectedHolidays.size() + existingHolidays.size());
        workingDaysField.setText(String.valueOf(workingDays));
    }

    private void updateSubmitState() {

        if (!selectedHolidays.isEmpty()) {
            // The HashSet drops duplicates as judged by CalendarRecord's equals and hashCode.
            // Refilling the list from it does not keep the tap order.
            HashSet<CalendarRecord> hashSet = new HashSet<>(selectedHolidays);
            selectedHolidays.clear();
            selectedHolidays.addAll(hashSet);
        }

        if (!selectedHolidays.isEmpty()) {
            // Alpha, clickable and enabled are set together, so the button both looks and behaves
            // disabled while nothing is picked.
            submitButton.setAlpha(1f);
            submitButton.setClickable(true);
            submitButton.setEnabled(true);
        } else {
            submitButton.setAlpha(0.5f);
            submitButton.setClickable(false);
            submitButton.setEnabled(false);
        }

        updateCounters();
    }

    private void confirmDeleteHoliday() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_message));
        String messsage = "Are you sure wants to delete the Holiday?";
        builder.setMessage(messsage);
        String positiveText = getString(R.string.dialog_ok);
        // Deletion starts only from the positive button. Cancel just dismisses the dialog and
        // leaves selectedHoliday and both lists unchanged.
        builder.setPositiveButton(positiveText, (dialog, which) -> {
            deleteHoliday();
            dialog.dismiss();
        });
        String negativeText = getString(R.string.dialog_cancel);
        builder.setNegativeButton(negativeText, (dialog, which) -> dialog.dismiss());
        builder.show();
    }

    private void deleteHoliday() {
        String errorMessage;
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject innerRequest = new JSONObject();
            JSONArray codeArray = new JSONArray();
            try {
                // Sends {"DeleteHolidaysbySchoolCode": [{"ID": id}]}, using the record chosen by
                // the last tap.
                innerRequest.put("ID", selectedHoliday.getId());
                codeArray.put(innerRequest);
                Map<String, String> requestMap = new HashMap<>();
                requestMap.put("DeleteHolidaysbySchoolCode", codeArray.toString());
                JSONObject keyRequest = new JSONObject(requestMap.toString());
                postDeleteHoliday(keyRequest);
                return;
            } catch (Exception e) {
                errorMessage = e.getMessage();
            }
        } else {
            errorMessage = getString(R.string.internet_fail);
        }
        showMessage(errorMessage);
    }

    private void postDeleteHoliday(JSONObject jsonObject) {
        DebugLog.logInfo("delete holiday URL ", apiConfig.deleteHolidaysUrl);
        DebugLog.logInfo("delete holiday request ", jsonObject.toString());
        AppUtils.showLoadingDialog(this);

        final JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, apiConfig.deleteHolidaysUrl, jsonObject, response -> {
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("delete holiday Response ", response.toString());
                NamedValue statusValue = CommonUtils.parseStatusResponse(SaHolidaysMonthlyView.this, response.getString("DeleteHolidaysbySchoolCodeResult"));
                if (statusValue.getKey().equalsIgnoreCase("success")) {
                    // On success the record leaves existingHolidays, and the OK dialog's
                    // onOkClicked finishes the activity when it is dismissed.
                    existingHolidays.remove(selectedHoliday);
                    String message = "Holiday Deleted Successfully";
                    showErrorDialog(message);
                } else {
                    // On a non-success status, the holiday's date is marked again as a one-day
                    // range with mark mode 0.
                    Calendar calendar = selectedHoliday.getCalendar();
                    calendarView.setMarkMode(0);
                    calendarView.markDates(calendar.getTime(), calendar.getTime());
                }
            } catch (Exception e) {
                DebugLog.logInfo("delete holiday response Exception", e.getMessage() + "");
                showMessage(e.getMessage());
            }
        }, error -> {
            String errorMessage = ErrorMessages.getErrorMessage(error, SaHolidaysMonthlyView.this);
            DebugLog.logInfo("delete holiday response error", error + "");
            AppUtils.dismissLoadingDialog();
            showMessage(errorMessage);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(request);
    }

    private void closeView() {
        finish();
    }

    private void fetchMonthlyHolidays(JSONObject jsonObject) {
        DebugLog.logInfo("monthly attendance URL ", apiConfig.holidayByMonthUrl);
        DebugLog.logInfo("monthly attendance request ", jsonObject.toString());
        AppUtils.showLoadingDialog(this);

        final JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, apiConfig.holidayByMonthUrl, jsonObject, response -> {
            AppUtils.dismissLoadingDialog();

            /* Clear the existing Holidays */
            existingHolidays.clear();

            try {
                DebugLog.logInfo("monthly attendance Response ", response.toString());

                String responseData = response.getString("GetHolidayByMonthResult");

                if (!TextUtils.isEmpty(responseData)) {
                    JSONArray responseArray = new JSONArray(responseData);
                    if (responseArray.length() > 0) {
                        for (int i = 0; i < responseArray.length(); i++) {
                            JSONObject object = responseArray.getJSONObject(i);
                            // optInt yields 0 for a missing ID or HDay. A day of 0 is resolved by
                            // the lenient Calendar to the last day of the previous month.
                            int recordId = object.optInt("ID");
                            int holidayDay = object.optInt("HDay");
                            // The date comes from selectedYear, selectedMonth and HDay alone. The
                            // time of day stays that of the moment of parsing, which isSameDay in
                            // the date listener ignores.
                            Calendar calendar = Calendar.getInstance();
                            calendar.set(Calendar.YEAR, selectedYear);
                            calendar.set(Calendar.MONTH, selectedMonth);
                            calendar.set(Calendar.DAY_OF_MONTH, holidayDay);
                            CalendarRecord holidayRecord = new CalendarRecord();
                            holidayRecord.setKey(CommonUtils.formatDateMdySlash(calendar));
                            holidayRecord.setCalendar(calendar);
                            holidayRecord.setId(recordId);
                            // The index stores the day number alongside the server ID, which
                            // deleteHoliday sends.
                            holidayRecord.setIndex(holidayDay);
                            existingHolidays.add(holidayRecord);

                            // Each stored holiday is marked as a single-day range.
                            calendarView.markDates(calendar.getTime(), calendar.getTime());
                        }
                    }
                }
                // Runs even when the response held no holidays, which then shows the prompt to set
                // some.
                refreshCalendar();
            } catch (Exception e) {
                DebugLog.logInfo("monthly attendance response Exception", e.getMessage() + "");
                showMessage(e.getMessage());
            }
        }, error -> {
            String errorMessage = ErrorMessages.getErrorMessage(error, SaHolidaysMonthlyView.this);
            DebugLog.logInfo("monthly attendance response error", error + "");
            AppUtils.dismissLoadingDialog();
            showMessage(errorMessage);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(request);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_holidays_monthly_view);
        DebugLog.logInfo("Activity", "SaHolidaysMonthlyView");

        Bundle bundle = getIntent().getExtras();
        // getInt falls back to 0 when the month or year is missing, and the strings stay null
        // without extras.
        if (bundle != null) {
            organizationId = bundle.getString("OrganizationID");
            organizationCode = bundle.getString("OrganizationCode");
            selectedMonth = bundle.getInt("SelectedMonth");
            selectedYear = bundle.getInt("SelectedYear");
        }

        // Must follow the extras, because it builds the month calendar and daysInMonth from
        // selectedYear and selectedMonth.
        initViews();

        String errorMessage;
        // Requests {"GetHolidayByMonth": [{"OrganisationCode", "AttMonth": selectedMonth + 1,
        // "AttYear"}]}. Failures here use the OK dialog, which closes the screen because the month
        // cannot load.
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject innerRequest = new JSONObject();
            JSONArray codeArray = new JSONArray();
            try {
                innerRequest.put("OrganisationCode", organizationCode);
                innerRequest.put("AttMonth", selectedMonth + 1);
                innerRequest.put("AttYear", selectedYear);
                codeArray.put(innerRequest);
                Map<String, String> requestMap = new HashMap<>();
                requestMap.put("GetHolidayByMonth", codeArray.toString());
                JSONObject keyRequest = new JSONObject(requestMap.toString());
                fetchMonthlyHolidays(keyRequest);
                return;
            } catch (Exception e) {
                errorMessage = e.getMessage();
            }
        } else {
            errorMessage = getString(R.string.internet_fail);
        }
        showErrorDialog(errorMessage);
    }

    @Override
    public void onOkClicked() {
        finish();
    }

    @Override
    public void onResult(Object result) {

    }
}

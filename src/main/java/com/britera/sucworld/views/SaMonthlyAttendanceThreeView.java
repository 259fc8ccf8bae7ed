/*
 * Shows one student's attendance calendar for a chosen month and lets staff mark extra absent
 * days, delete recorded absences and send a summary by SMS, voice call or app notification.
 * Start-up runs a chain: onCreate marks the class holidays passed in, loadHolidays fetches
 * recorded absences and then triggers loadPresentDays, and only that last step calls
 * refreshCalendar to mark days and fill the counts. Taps on the calendar either toggle a date in
 * selectedHolidays or, for a recorded absence, ask to delete it. submitAttendance posts the
 * toggled dates. The three outgoing messages are built from the count TextViews, so they carry
 * whatever was last shown.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.britera.customcalendar.CustomCalendarView;
import com.britera.customcalendar.DateListener;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.broadcastreceivers.CallbackResultReceiver;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.AbsentRecord;
import com.britera.sucworld.models.CalendarRecord;
import com.britera.sucworld.models.ClassDetails;
import com.britera.sucworld.models.Message2;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.SelectionState;
import com.britera.sucworld.models.StudentInfo2;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.utils.SoapResultNames;
import com.britera.sucworld.services.InstantMessengerUploadService;
import com.britera.sucworld.services.VoiceCallsScheduleService;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity whose LoadListener callbacks are driven by the OK dialog that showDeletedMessage opens
 * after a recorded absence is deleted.
 */
public class SaMonthlyAttendanceThreeView extends Activity implements LoadListener {
    /**
     * Class holidays for the month, received as the HolidaysList extra; each is marked in mode 1
     * and their count is subtracted from daysInMonth to get working days. initViews replaces a
     * missing list with an empty one.
     */
    private List<CalendarRecord> holidays;
    /**
     * Absent days recorded on the server for this student and month, filled by loadHolidays; each
     * keeps its server Id so it can be deleted later.
     */
    private List<AbsentRecord> absentees;
    /**
     * Records rebuilt from presentDays on each refreshCalendar call and marked in mode 3.
     */
    private List<AbsentRecord> newAbsentees;
    /**
     * Set by the date listener: true when the tapped date is one of the loaded absentees, which
     * routes the tap to delete confirmation instead of the toggle.
     */
    private boolean isHoliday = false;
    private TextView totalDaysText, totalHolidaysText, totalWorkingDaysText;
    private TextView presentDaysText, absentDaysText;
    private CustomCalendarView calendarView;
    private ClassDetails schoolClass;
    private StudentInfo2 student;
    private Button submitButton;
    private String organisationCode;
    private String organisationName;
    private int month, year;
    /**
     * Dates tapped in this session that are not loaded absentees; a second tap removes a date
     * again, and submitAttendance sends whatever remains.
     */
    private List<CalendarRecord> selectedHolidays;
    private int daysInMonth;
    /**
     * True when roleId is 4; hides the bottom bar and keeps notificationLayout from being made
     * visible.
     */
    private boolean readOnly = false;
    private String roleId;
    /**
     * Replaced by the LoginType extra in onCreate; a value of 4 disables the calendar and hides
     * submit.
     */
    private String loginType = "3";
    private LinearLayout notificationLayout;
    private ApiEndpoints urlConfig;
    /**
     * Set true by the date listener when the tapped date was already in selectedHolidays and has
     * just been removed from it.
     */
    private boolean holidayAdded = false;
    /**
     * Absentee matched by the most recent tap; deleteHoliday and the delete response both read it.
     */
    private AbsentRecord selectedAbsentee;
    /**
     * Day-of-month numbers returned by the present-days service; being a set, it drops repeated
     * days.
     */
    private Set<Integer> presentDays;

    /**
     * Binds views, applies the roleId and loginType rules, computes daysInMonth and wires the
     * three send actions. It also sets urlConfig, which every request method reads, so it has to
     * run before any request is made.
     */
    private void initViews() {
        calendarView = findViewById(R.id.calendar_view);
        totalDaysText = findViewById(R.id.total_days_in_month_field);
        totalWorkingDaysText = findViewById(R.id.total_working_days_field);
        totalHolidaysText = findViewById(R.id.total_holidays_field);
        submitButton = findViewById(R.id.submit_btn_field);
        notificationLayout = findViewById(R.id.send_notification_layout_field);

        if (!TextUtils.isEmpty(roleId)) {
            if (roleId.equalsIgnoreCase("4"))
                readOnly = true;
        }

        LinearLayout bottomLayout = findViewById(R.id.bottom_layout_field);

        if (readOnly)
            bottomLayout.setVisibility(View.GONE);

        submitButton.setOnClickListener(view -> submitAttendance());

        presentDaysText = findViewById(R.id.total_present_days_field);
        absentDaysText = findViewById(R.id.total_absent_days_field);

        TextView studentNameText = findViewById(R.id.student_name_field);
        TextView classText = findViewById(R.id.class_name_field);
        TextView rollNoText = findViewById(R.id.roll_no_field);

        studentNameText.setText(student.getStudentName());
        classText.setText(String.format("Class : %s", schoolClass.getClassName()));
        rollNoText.setText(String.format("Roll No : %s", student.getStudentCode()));

        selectedHolidays = new ArrayList<>();
        absentees = new ArrayList<>();


        final Calendar calendar = Calendar.getInstance(Locale.getDefault());
        // Day 1 is set before year and month so the current day of month cannot overflow the
        // target month; a current day of 31 with the month set to April would otherwise roll into
        // May. month is 1-based, so month 2 of a leap year gives getActualMaximum 29.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        daysInMonth = calendar.getActualMaximum(Calendar.DATE);
        totalDaysText.setText(String.valueOf(daysInMonth));
        calendarView.setFirstDayOfWeek(Calendar.MONDAY);
        calendarView.setShowOverflowDate(false);
        calendarView.showMonth(calendar);
        // A missing HolidaysList extra leaves holidays null; an empty list keeps the later size()
        // calls and the marking loop in onCreate working.
        if (holidays == null) {
            holidays = new ArrayList<>();
        }

        // Login type 4 gets a view-only calendar: the listener is removed, so taps neither toggle
        // dates nor start deletes.
        if (loginType.equalsIgnoreCase("4")) {
            submitButton.setVisibility(View.GONE);
            calendarView.setClickable(false);
            calendarView.setEnabled(false);
            calendarView.setCalendarListener(null);
        } else {
            setupCalendar();
        }

        urlConfig = (ApiEndpoints.getInstance(this));

        newAbsentees = new ArrayList<>();

        presentDays = new HashSet<>();

        LinearLayout sendSmsLayout = findViewById(R.id.sms_layout_field);
        LinearLayout sendCallLayout = findViewById(R.id.call_layout_field);
        LinearLayout sendNotificationLayout = findViewById(R.id.notification_layout_field);

        // Tapping SMS first checks the remaining SMS balance; the report itself is sent only from
        // that check's response.
        sendSmsLayout.setOnClickListener(view1 -> checkSmsBalance());

        // The success alert is shown as soon as the service is started, without waiting for
        // anything to arrive on mReceiver.
        sendCallLayout.setOnClickListener(view -> {
            scheduleCall();
            showAlert(getString(R.string.call_scheduled_successfully));
        });

        sendNotificationLayout.setOnClickListener(view -> {
            sendNotification();
            showAlert(getString(R.string.notification_sent_successfully));
        });

    }

    /**
     * Posts the body prepared by sendSmsReport and shows an alert built from the SMS999Result
     * field: an empty value, or any value other than success compared ignoring case, gives the
     * retry message.
     */
    private void sendSmsRequest(JSONObject jRequest) {
        AppUtils.showLoadingDialog(this);
        DebugLog.logInfo("Student Send SMS URL ", urlConfig.sms999Url);
        DebugLog.logInfo("Student Send Sms request ", jRequest.toString());
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, urlConfig.sms999Url, jRequest, response -> {
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("Student Send Sms Response ", response.toString());
                String result = response.getString("SMS999Result");
                String message = TextUtils.isEmpty(result) || !result.equalsIgnoreCase("success") ? getString(R.string.please_try_after_some_time) : "Monthly Attendance Submitted Successfully.";
                showAlert(message);
            } catch (Exception e) {
                DebugLog.logInfo("Student Send Sms Response Exception", "" + e.getMessage());
                showAlert(e.getMessage());
            }
        }, error -> {
            String errorMessage = ErrorMessages.getErrorMessage(error, SaMonthlyAttendanceThreeView.this);
            DebugLog.logInfo("Student Send Sms Response error", "" + errorMessage);
            AppUtils.dismissLoadingDialog();
            showAlert(errorMessage);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);

    }

    /**
     * Builds the attendance summary from the count TextViews and hands it to
     * InstantMessengerUploadService as a Message2 addressed by the student code. Because the
     * counts are read from the screen, the text reflects whatever refreshCalendar or updateCounts
     * last displayed.
     */
    private void sendNotification() {
        StringBuilder sb = new StringBuilder();
        sb.append("Dear Parents,");

        sb.append(" Your child ").append(student.getStudentName());

        sb.append(" attendance report for the month ");
        sb.append(AppUtils.getMonthName(this, month - 1).toUpperCase()).append("\n");

        sb.append("is ");
        sb.append("Total Days : ").append(totalDaysText.getText().toString());
        sb.append("\nTotal Holidays : ").append(totalHolidaysText.getText().toString());
        sb.append("\nTotal Working Days : ").append(totalWorkingDaysText.getText().toString());
        sb.append("\nTotal Present Days : ").append(presentDaysText.getText().toString());
        sb.append("\nTotal Absent Days : ").append(absentDaysText.getText().toString());

        CallbackResultReceiver mReceiver = new CallbackResultReceiver(new Handler());
        Message2 message = new Message2();

        // One timestamp feeds the stored millis and both formatted fields, so they all describe
        // the same moment.
        long currentTimeMillis = Calendar.getInstance().getTimeInMillis();

        message.setUnusedLong(currentTimeMillis);
        message.setDate(com.britera.sucworld.utils.DateUtils.INSTANCE.formatMillisDmy(String.valueOf(currentTimeMillis)));
        message.setTime(com.britera.sucworld.utils.DateUtils.INSTANCE.formatMillisDmy(String.valueOf(currentTimeMillis)));

        message.setUnusedToggle(false);
        message.setMessageId(-1);
        message.setMessageTypeId(-1);
        message.setText(sb.toString());

        message.setUnusedString(organisationName);

        message.setPriority(0);
        message.setExtra("");

        InstantMessengerUploadService.Companion.start(this, organisationCode, 0, student.getStudentCode(), 4, message, mReceiver);

    }

    /**
     * Called only after requestSmsPending finds at least 5 unused SMS. Builds the same summary
     * text, wraps one student record in a JSON array under StuApp and passes it to sendSmsRequest;
     * with no network or on a JSON error it shows an alert instead.
     */
    private void sendSmsReport() {
        String errorMessage;

        if (NetworkUtils.isNetworkAvailable(this)) {
            StringBuilder sb = new StringBuilder();
            sb.append("Dear Parents,");
            sb.append(" Your child ").append(student.getStudentName());
            sb.append(" attendance report for the month ");
            sb.append(AppUtils.getMonthName(this, month - 1).toUpperCase()).append("\n");
            sb.append("is ");
            sb.append("Total Days : ").append(totalDaysText.getText().toString());
            sb.append("\nTotal Holidays : ").append(totalHolidaysText.getText().toString());
            sb.append("\nTotal Working Days : ").append(totalWorkingDaysText.getText().toString());
            sb.append("\nTotal Present Days : ").append(presentDaysText.getText().toString());
            sb.append("\nTotal Absent Days : ").append(absentDaysText.getText().toString());

            String message = sb.toString();

            JSONObject jObject = new JSONObject();
            int smsChar;

            // Messages of up to 300 characters send SMSChar150 as 2 and longer ones as 3; a
            // 300-character text gives 2, a 301-character text gives 3.
            if (message.length() <= 300) {
                smsChar = 2;
            } else {
                smsChar = 3;
            }

            try {
                jObject.put("SmsText", message);
                jObject.put("OrganisationCode", organisationCode);
                jObject.put("StudentCode", student.getStudentCode());
                jObject.put("ClassId", schoolClass.getId());
                jObject.put("ContactNo", student.getContactNo());
                jObject.put("SMSChar150", smsChar);

                JSONArray jArray = new JSONArray();
                jArray.put(jObject);

                Map<String, String> jsonRequest = new HashMap<>();
                jsonRequest.put("StuApp", jArray.toString());

                // The map's string form is parsed back into the JSONObject that becomes the
                // request body; the same pattern builds every request on this screen.
                JSONObject jRequest = new JSONObject(jsonRequest.toString());
                sendSmsRequest(jRequest);
                // sendSmsRequest reports the outcome, so returning keeps the alert below for the
                // no-network and exception paths only.
                return;
            } catch (Exception e) {
                errorMessage = e.getMessage();
            }

        } else {
            errorMessage = getString(R.string.internet_fail);
        }
        showAlert(errorMessage);

    }

    /**
     * Queues a voice call carrying the same summary text through VoiceCallsScheduleService, packed
     * into a SelectionState: title and subtitle hold the organisation code and name, value holds
     * the student code, and the calendar is the current moment.
     */
    private void scheduleCall() {
        CallbackResultReceiver mReceiver = new CallbackResultReceiver(new Handler());
        StringBuilder sb = new StringBuilder();
        sb.append("Dear Parents,");
        sb.append(" Your child ").append(student.getStudentName());
        sb.append(" attendance report for the month ");
        sb.append(AppUtils.getMonthName(this, month - 1).toUpperCase()).append("\n");
        sb.append("is ");
        sb.append("Total Days : ").append(totalDaysText.getText().toString());
        sb.append("\nTotal Holidays : ").append(totalHolidaysText.getText().toString());
        sb.append("\nTotal Working Days : ").append(totalWorkingDaysText.getText().toString());
        sb.append("\nTotal Present Days : ").append(presentDaysText.getText().toString());
        sb.append("\nTotal Absent Days : ").append(absentDaysText.getText().toString());

        SelectionState callDetails = new SelectionState();
        callDetails.setDateText(sb.toString());
        callDetails.setTitle(organisationCode);
        callDetails.setSubtitle(organisationName);
        callDetails.setSelectedId(0);
        callDetails.setExtra("");
        callDetails.setSelectedIndex(4);
        callDetails.setUnusedNumber(1);
        callDetails.setValue(student.getStudentCode());
        callDetails.setCalendar(Calendar.getInstance());

        VoiceCallsScheduleService.Companion.enqueue(this, callDetails, mReceiver);
    }

    /**
     * Reached from the OK dialog of showDeletedMessage, which passes this activity as its
     * listener; it returns to the two view.
     */
    @Override
    public void onOkClicked() {
        openTwoView();
    }

    /**
     * Left empty: this activity acts only on the OK click.
     */
    @Override
    public void onResult(Object status) {

    }

    /**
     * Installs the tap handler: a tap on a loaded absence asks to delete it; any other tap toggles
     * the date in selectedHolidays and refreshes the counts.
     */
    private void setupCalendar() {
        calendarView.setMarkMode(1);
        calendarView.setCalendarListener(new DateListener() {

            @Override
            public void onDateSelected(Date date) {
                isHoliday = false;

                AbsentRecord absentee;
                // Scans loaded absentees for one on the tapped day; isSameDay ignores time of day,
                // which matters because each absentee calendar keeps the clock time of when it was
                // built.
                if (!absentees.isEmpty()) {
                    for (Iterator<AbsentRecord> iterator = absentees.iterator(); iterator.hasNext(); ) {
                        absentee = iterator.next();
                        Calendar calendar = absentee.getDate();
                        if (calendar != null) {
                            isHoliday = org.apache.commons.lang3.time.DateUtils.isSameDay(calendar.getTime(), date);
                        }

                        if (isHoliday) {
                            selectedAbsentee = absentee;
                            break;
                        }
                    }
                }

                if (!isHoliday) {
                    holidayAdded = false;
                    CalendarRecord holiday = null;
                    // With nothing selected yet there is nothing to remove, so the date is added
                    // directly.
                    if (selectedHolidays.isEmpty()) {
                        // create a record for the selected date
                        holiday = new CalendarRecord();
                    } else {
                        // Matching is by text: the tapped date is formatted with formatDateMdySafe
                        // and compared, ignoring case, with keys stored through
                        // formatDateMdySlash.
                        String datekey = CommonUtils.formatDateMdySafe(date);
                        if (!TextUtils.isEmpty(datekey)) {
                            for (CalendarRecord rec : selectedHolidays) {
                                // If the selected date is already added as Holiday, then remove the date from holidays list
                                if (datekey.equalsIgnoreCase(rec.getKey())) {
                                    // The break right after remove is required, since continuing
                                    // the for-each after changing the list would throw
                                    // ConcurrentModificationException.
                                    selectedHolidays.remove(rec);
                                    holidayAdded = true;
                                    break;
                                }
                            }
                        }

                        if (holidayAdded) {
                            // Update View to Clear the Holiday marker
                            calendarView.clearDayMarker(date);
                        } else {
                            // create a record for the selected date
                            holiday = new CalendarRecord();
                        }
                    }

                    // holiday stays null only when the date was just removed, so a second tap on
                    // the same day undoes the first.
                    if (holiday != null) {
                        Calendar calendar = CommonUtils.calendarFromDate(date);
                        holiday.setCalendar(calendar);
                        holiday.setKey(CommonUtils.formatDateMdySlash(calendar));
                        selectedHolidays.add(holiday);
                    }

                    // Besides the counts, updateCounts switches between the submit button and the
                    // notification bar depending on whether any dates are selected.
                    updateCounts();
                } else {
                    confirmDeleteHoliday();
                }
            }
        });


    }

    private void showDeletedMessage() {
        // Passes this activity as listener, so the OK tap runs onOkClicked and opens the two view.
        if (!isFinishing())
            DialogUtils.showOkDialog(this, "Student Holiday Deleted Successfully", this);
    }

    private void showAlert(String s) {
        // Network responses can arrive after the activity has started finishing; the check skips
        // the dialog in that case.
        if (!isFinishing()) {
            DialogUtils.showAlert(this, s);
        }
    }

    /**
     * After a successful submit, the success dialog's onResult hides submit and, unless readOnly,
     * shows the notification bar so the summary can be sent.
     */
    private void showSubmittedDialog() {
        if (!isFinishing()) {
            LoadListener loadListener = new LoadListener() {
                @Override
                public void onOkClicked() {

                }

                @Override
                public void onResult(Object status) {

                    submitButton.setVisibility(View.GONE);
                    if (!readOnly)
                        notificationLayout.setVisibility(View.VISIBLE);

                }
            };
            DialogUtils.showSuccessDialog(this, "Monthly Attendance Submitted Successfully.", loadListener);
        }
    }

    /**
     * Sends each date in selectedHolidays as one Attendence entry. When nothing is selected it
     * still sends a single entry for the month with AttDay 0 and an empty AttDate. Fields such as
     * IDCARD, RollNo and the Modified ones go out as fixed blanks or zero, and IsDeleted is always
     * 1.
     */
    private void submitAttendance() {

        String errorMessage;
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONArray jArray = new JSONArray();
            try {
                if (!selectedHolidays.isEmpty()) {
                    for (CalendarRecord rec : selectedHolidays) {
                        Calendar calendar = rec.getCalendar();
                        JSONObject jObject = new JSONObject();
                        jObject.put("OrganisationCode", organisationCode);
                        jObject.put("StudentCode", student.getStudentCode());
                        jObject.put("IDCARD", "");
                        jObject.put("ClassName", schoolClass.getClassName());
                        jObject.put("ClassId", schoolClass.getId());
                        jObject.put("AttDay", calendar.get(Calendar.DAY_OF_MONTH));
                        // Calendar.MONTH is 0-based, so adding 1 gives the month number; a March
                        // date sends 3.
                        jObject.put("AttMonth", calendar.get(Calendar.MONTH) + 1);
                        jObject.put("AttYear", calendar.get(Calendar.YEAR));
                        jObject.put("AttDate", CommonUtils.formatDateMdySlash(calendar));
                        jObject.put("IsDeleted", 1);
                        jObject.put("CreatedBy", organisationCode);
                        jObject.put("CreatedOn", "");
                        jObject.put("ModifiedBy", "");
                        jObject.put("ModifiedOn", "");
                        jObject.put("RollNo", 0);
                        jObject.put("AttedUser", "");
                        jObject.put("UCODE", organisationCode);
                        jObject.put("AttenComplete", "Complete");

                        jArray.put(jObject);
                    }
                } else {
                    JSONObject jObject = new JSONObject();
                    jObject.put("OrganisationCode", organisationCode);
                    jObject.put("StudentCode", student.getStudentCode());
                    jObject.put("IDCARD", "");
                    jObject.put("ClassName", schoolClass.getClassName());
                    jObject.put("ClassId", schoolClass.getClassId());
                    jObject.put("AttDay", "0");
                    jObject.put("AttMonth", month);
                    jObject.put("AttYear", year);
                    jObject.put("AttDate", "");
                    jObject.put("IsDeleted", 1);
                    jObject.put("CreatedBy", organisationCode);
                    jObject.put("CreatedOn", "");
                    jObject.put("ModifiedBy", "");
                    jObject.put("ModifiedOn", "");
                    jObject.put("RollNo", 0);
                    jObject.put("AttedUser", "");
                    jObject.put("UCODE", organisationCode);
                    jObject.put("AttenComplete", "Complete");

                    jArray.put(jObject);
                }


                Map<String, String> jsonRequest = new HashMap<>();
                jsonRequest.put("Attendence", jArray.toString());

                JSONObject jRequest = new JSONObject(jsonRequest.toString());

                // postAbsentHolidays shows the result dialog, so returning skips the alert below.
                postAbsentHolidays(jRequest);
                return;
            } catch (Exception e) {
                errorMessage = e.getMessage();
            }

        } else {
            errorMessage = getString(R.string.internet_fail);
        }
        showAlert(errorMessage);
    }

    /**
     * Posts the attendance array and reads AttendenceSenapathiAResult: success, ignoring case,
     * opens the success dialog, while any other value, including empty, gives the retry message.
     * Network errors are turned into text by ErrorMessages.
     */
    private void postAbsentHolidays(JSONObject jRequest) {

        DebugLog.logInfo("send student absent holidays request : ", jRequest.toString());
        DebugLog.logInfo("send student absent holidays request URL : ", urlConfig.attendenceUrl);

        AppUtils.showLoadingDialog(this);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, urlConfig.attendenceUrl, jRequest, response -> {
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("send student absent holidays response", response.toString());
                String status = response.getString("AttendenceSenapathiAResult");
                boolean isOk = !TextUtils.isEmpty(status) && status.equalsIgnoreCase("success");

                if (isOk) {
                    showSubmittedDialog();
                } else {
                    showAlert(getString(R.string.please_try_after_some_time));
                }


            } catch (Exception e) {
                DebugLog.logInfo("send student absent holidays response exception", "" + e.getMessage());
                showAlert(e.getMessage());
            }
        }, error -> {

            String errorMessage = ErrorMessages.getErrorMessage(error, SaMonthlyAttendanceThreeView.this);
            DebugLog.logInfo("send student absent holidays response error", "" + errorMessage);
            AppUtils.dismissLoadingDialog();
            showAlert(errorMessage);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(jsonObjReq);

    }

    /**
     * Recomputes the absent and present counts after a tap. Absent days are loaded absentees plus
     * the dates selected now, and present days are working days minus those; a 30-day month with 4
     * class holidays, 2 loaded absentees and 1 selected date shows absent 3 and present 23. The
     * total, holiday and working-day fields keep the values refreshCalendar set.
     */
    private void updateCounts() {
        int totalWorkingDays = daysInMonth - holidays.size();
        int totalHolidays = absentees.size() + selectedHolidays.size();

        absentDaysText.setText(String.valueOf(totalHolidays));
        presentDaysText.setText(String.valueOf(totalWorkingDays - totalHolidays));

        if (selectedHolidays.isEmpty()) {
            hideSubmitShowNotify();
        } else {
            showSubmitHideNotify();
        }
    }

    /**
     * Called from loadPresentDays once both loads have finished: marks loaded absentees in mode 4,
     * rebuilds newAbsentees from presentDays and marks them in mode 3, then fills all five count
     * fields. Its absent count uses absentees only; updateCounts adds the selected dates on later
     * taps.
     */
    private void refreshCalendar() {
        if (!absentees.isEmpty()) {

            for (AbsentRecord absentee : absentees) {

                Calendar calendar = absentee.getDate();
                calendarView.setMarkMode(4);

                if (calendar != null) {
                    calendarView.markDateRange(calendar.getTime(), calendar.getTime());
                }
            }

        } else {
            // With no recorded absences, the submit button is hidden and, unless readOnly, the
            // notification bar is shown.
            submitButton.setVisibility(View.GONE);
            if (!readOnly)
                notificationLayout.setVisibility(View.VISIBLE);
        }

        if (!presentDays.isEmpty()) {
            // Cleared first so each call rebuilds the list from presentDays alone.
            newAbsentees.clear();
            AbsentRecord rec;
            // Each day number becomes a calendar in the selected month; day 12 with month 6 gives
            // the 12th of June, keeping the current time of day.
            for (int day : presentDays) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month - 1);
                calendar.set(Calendar.DATE, day);
                rec = new AbsentRecord();
                rec.setStudentCode(student.getStudentCode());
                rec.setId(student.getId());
                rec.setStudentCodeNoOp(CommonUtils.formatDateMdySlash(calendar));
                rec.setDate(calendar);
                newAbsentees.add(rec);
            }
        }

        if (!newAbsentees.isEmpty()) {
            for (AbsentRecord absentee : newAbsentees) {

                Calendar calendar = absentee.getDate();

                calendarView.setMarkMode(3);

                if (calendar != null) {
                    calendarView.markDateRange(calendar.getTime(), calendar.getTime());
                }
            }
        }

        // Update day counts
        totalHolidaysText.setText(String.valueOf(holidays.size()));
        // Working days are the month's days less class holidays: a 31-day month with 5 holidays
        // gives 26, and with 3 absentees the present field shows 23.
        int totalWorkingDays = daysInMonth - holidays.size();
        totalWorkingDaysText.setText(String.valueOf(totalWorkingDays));
        absentDaysText.setText(String.valueOf(absentees.size()));
        // This local presentDays hides the field of the same name for the rest of the method.
        int presentDays = totalWorkingDays - absentees.size();
        presentDaysText.setText(String.valueOf(presentDays));

        // Unless dates were tapped before loading finished, selectedHolidays is empty here, which
        // hides submit and shows the notification bar.
        if (selectedHolidays.isEmpty()) {
            hideSubmitShowNotify();
        } else {
            showSubmitHideNotify();
        }
    }

    /**
     * Asks before deleting selectedAbsentee; only the positive button calls deleteHoliday, and
     * cancel leaves the record and its marker unchanged.
     */
    private void confirmDeleteHoliday() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_message));
        builder.setMessage("Are you sure wants to delete the Holiday?");

        String positiveText = getString(R.string.dialog_ok);

        builder.setPositiveButton(positiveText,
                (dialog, which) -> {
                    deleteHoliday();
                    dialog.dismiss();

                });

        String negativeText = getString(R.string.dialog_cancel);

        builder.setNegativeButton(negativeText,
                (dialog, which) -> {
                    dialog.dismiss();
                });


        builder.show();
    }

    /**
     * Wraps the Id of selectedAbsentee in a DeleteAbsenteesBySCODE array and hands it to
     * requestDeleteHoliday; selectedAbsentee was set by the tap that opened the confirmation.
     */
    private void deleteHoliday() {

        String errorMessage;

        if (NetworkUtils.isNetworkAvailable(this)) {

            JSONObject jObject = new JSONObject();

            JSONArray jArray = new JSONArray();
            try {
                jObject.put("ID", selectedAbsentee.getId());
                jArray.put(jObject);

                Map<String, String> jsonRequest = new HashMap<>();
                jsonRequest.put("DeleteAbsenteesBySCODE", jArray.toString());

                JSONObject jRequest = new JSONObject(jsonRequest.toString());
                requestDeleteHoliday(jRequest);
                return;
            } catch (Exception e) {
                errorMessage = e.getMessage();
            }

        } else {
            errorMessage = getString(R.string.internet_fail);
        }
        showAlert(errorMessage);

    }

    /**
     * On success the record leaves absentees, so later taps on that day toggle it like any other
     * date and updateCounts stops counting it; the OK dialog then opens the two view.
     */
    private void requestDeleteHoliday(JSONObject jRequest) {

        DebugLog.logInfo("delete student holiday URL ", urlConfig.deleteAbsenteesUrl);
        DebugLog.logInfo("delete student holiday request ", jRequest.toString());

        AppUtils.showLoadingDialog(this);

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, urlConfig.deleteAbsenteesUrl, jRequest, response -> {
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("delete student holiday Response ", response.toString());
                String result = response.getString("DeleteAbsenteesBySCODEResult");
                NamedValue statusResponse = CommonUtils.parseStatusResponse(SaMonthlyAttendanceThreeView.this, result);
                String statusKey = statusResponse.getKey();

                boolean isOk = statusKey.equalsIgnoreCase("success");
                if (isOk) {
                    absentees.remove(selectedAbsentee);
                    showDeletedMessage();
                } else {
                    // On a non-success status the day is marked again with mode 0 and no alert is
                    // shown.
                    Calendar calendar = selectedAbsentee.getDate();
                    calendarView.setMarkMode(0);

                    if (calendar != null) {
                        calendarView.markDateRange(calendar.getTime(), calendar.getTime());
                    }
                }
            } catch (Exception e) {
                DebugLog.logInfo("delete student holiday response Exception", "" + e.getMessage());
                showAlert(e.getMessage());
            }
        }, error -> {
            String errorMessage = ErrorMessages.getErrorMessage(error, this);
            DebugLog.logInfo("delete student holiday response error", errorMessage);
            AppUtils.dismissLoadingDialog();
            showAlert(errorMessage);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
    }

    /**
     * State used while selectedHolidays is empty: submit hidden and the notification bar visible
     * unless readOnly.
     */
    private void hideSubmitShowNotify() {
        submitButton.setVisibility(View.GONE);
        if (!readOnly)
            notificationLayout.setVisibility(View.VISIBLE);
    }

    private void showSubmitHideNotify() {
        if (!readOnly)
            notificationLayout.setVisibility(View.GONE);
        submitButton.setVisibility(View.VISIBLE);
    }

    /**
     * Starts SaMonthlyAttendanceTwoView with CLEAR_TOP, passing back the class holidays,
     * organisation code, class, year and month this screen received; if that activity is already
     * in the stack, the activities above it are closed.
     */
    private void openTwoView() {
        // Show Two View
        Intent intent = new Intent(this, SaMonthlyAttendanceTwoView.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("HolidaysList", (Serializable) holidays);
        intent.putExtra("OrganizationCode", organisationCode);
        intent.putExtra("SelectedClass", schoolClass);
        intent.putExtra("SelectedYear", year);
        intent.putExtra("SelectedMonth", month);
        startActivity(intent);
    }

    /**
     * First step of the SMS flow: asks for the school's SMS totals under ClassStu and leaves the
     * decision to requestSmsPending.
     */
    private void checkSmsBalance() {

        String errorMessage;

        if (NetworkUtils.isNetworkAvailable(this)) {

            JSONObject jObject = new JSONObject();

            JSONArray jArray = new JSONArray();
            try {
                jObject.put("SCHOOLCode", organisationCode);
                jArray.put(jObject);

                Map<String, String> jsonRequest = new HashMap<>();
                jsonRequest.put("ClassStu", jArray.toString());

                JSONObject jRequest = new JSONObject(jsonRequest.toString());
                requestSmsPending(jRequest);
                return;
            } catch (Exception e) {
                errorMessage = e.getMessage();
            }

        } else {
            errorMessage = getString(R.string.internet_fail);
        }
        showAlert(errorMessage);

    }

    /**
     * Reads the first element of the returned array: unused is Total minus Used, and 5 or more
     * sends the report. With Total 100 and Used 96 only 4 remain, so the recharge message is
     * shown. A non-success status shows rechargeMessage; an empty array or a parse failure shows
     * the no-information message.
     */
    private void requestSmsPending(JSONObject jRequest) {

        DebugLog.logInfo("SMS pending details URL ", urlConfig.smsPendingUrl);
        DebugLog.logInfo("SMS pending details request ", jRequest.toString());

        AppUtils.showLoadingDialog(this);

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, urlConfig.smsPendingUrl, jRequest, response -> {
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("SMS pending details Response ", response.toString());
                String result = response.getString(SoapResultNames.smsPendingResult);
                NamedValue statusResponse = CommonUtils.parseStatusResponse(SaMonthlyAttendanceThreeView.this, result);
                String statusKey = statusResponse.getKey();
                String statusValue = (String) statusResponse.getValue();

                String resultTxt;
                if (statusKey.equalsIgnoreCase("success")) {
                    JSONArray responseArray = new JSONArray(statusValue);
                    if (responseArray.length() > 0) {
                        JSONObject object = responseArray.getJSONObject(0);
                        String totalCount = object.getString("Total");
                        String used = object.getString("Used");
                        int total = CommonUtils.parseIntOrZero(totalCount);
                        int smsUsed = CommonUtils.parseIntOrZero(used);
                        int unused = total - smsUsed;
                        if (unused >= 5) {
                            // Send SMS
                            sendSmsReport();
                            // Returning skips the alert below; sendSmsReport reports its own
                            // outcome.
                            return;
                        } else {
                            resultTxt = getString(R.string.recharge_sms);
                        }
                    } else {
                        resultTxt = getString(R.string.no_information_available);
                    }
                } else {
                    resultTxt = SoapResultNames.rechargeMessage;
                }

                showAlert(resultTxt);

            } catch (Exception e) {
                DebugLog.logInfo("SMS pending details exception ", "" + e.getMessage());
                showAlert(getString(R.string.no_information_available));
            }
        }, error -> {
            String errorMessage = ErrorMessages.getErrorMessage(error, this);
            DebugLog.logInfo("SMS pending details error", errorMessage);
            AppUtils.dismissLoadingDialog();
            showAlert(errorMessage);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.getJsonHeaders();
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);

    }

    /**
     * Reads the selection extras, builds the screen, marks the class holidays, then starts the
     * load chain with a GetAbsenteesBySCODE request for this student, month and year. month
     * arrives 1-based, as the month - 1 conversions elsewhere assume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_monthly_attendance_three_view);
        DebugLog.logInfo("Activity", "SaMonthlyAttendanceThreeView");

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            schoolClass = (ClassDetails) extras.getSerializable("SelectedClass");
            organisationCode = extras.getString("OrganizationCode");
            year = extras.getInt("SelectedYear");
            month = extras.getInt("SelectedMonth");
            holidays = (List<CalendarRecord>) extras.getSerializable("HolidaysList");
            student = (StudentInfo2) extras.getSerializable("SelectedStudent");
            loginType = extras.getString("LoginType");
            organisationName = extras.getString("OrganizationName");
            roleId = extras.getString("role_id");
        }

        // initViews must come before the holiday loop: it binds calendarView and replaces a null
        // holidays list with an empty one.
        initViews();

        if (!holidays.isEmpty()) {
            for (CalendarRecord rec : holidays) {

                Calendar calendar = rec.getCalendar();
                // setMarkMode is called before every markDateRange. Each list on this screen
                // passes its own value: 1 for class holidays, 4 for loaded absences, 3 for present
                // days, and 0 after a failed delete.
                calendarView.setMarkMode(1);
                calendarView.markDateRange(calendar.getTime(), calendar.getTime());
            }
        }

        String errorMessage;

        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                JSONArray jArray = new JSONArray();
                JSONObject jObject = new JSONObject();//client request JSON

                jObject.put("OrganisationCode", organisationCode);
                jObject.put("AttMonth", month);
                jObject.put("AttYear", year);
                jObject.put("StudentCode", student.getStudentCode());

                jArray.put(jObject);

                Map<String, String> jsonRequest = new HashMap<>();
                jsonRequest.put("GetAbsenteesBySCODE", jArray.toString());

                JSONObject jRequest = new JSONObject(jsonRequest.toString());
                // The later steps run from response callbacks, so returning here skips the error
                // alert.
                loadHolidays(jRequest);
                return;
            } catch (Exception e) {
                errorMessage = e.getMessage();
            }

        } else {
            errorMessage = getString(R.string.internet_fail);
        }
        showAlert(errorMessage);

    }

    /**
     * Loads the student's recorded absences, not the class holidays: each element with a nonzero
     * AbsentDay becomes an AbsentRecord dated in the selected month. After a readable response it
     * always moves on to requestPresentDaysPayload, even when the result is empty; on a network
     * error the chain stops and refreshCalendar never runs.
     */
    private void loadHolidays(JSONObject jRequest) {

        String serviceUrl = urlConfig.monthlyAbsenteesUrl;

        DebugLog.logInfo("get Student holidays request : ", jRequest.toString());
        DebugLog.logInfo("get Student holidays request URL : ", serviceUrl);

        AppUtils.showLoadingDialog(this);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, serviceUrl, jRequest, response -> {
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("get Student holidays response", response.toString());
                String result = response.getString("GetMonthlyAbsenteesBySCODEResult");
                if (!TextUtils.isEmpty(result)) {
                    JSONArray holidaysArray = new JSONArray(result);
                    if (holidaysArray.length() > 0) {
                        int day, id;
                        String studentCode;

                        for (int i = 0; i < holidaysArray.length(); i++) {
                            JSONObject jObject = holidaysArray.getJSONObject(i);
                            // optInt gives 0 when AbsentDay is missing or not a number; those
                            // entries, like any with day 0, are skipped.
                            day = jObject.optInt("AbsentDay");
                            if (day == 0) {
                                continue;
                            }
                            id = jObject.optInt("Id");
                            studentCode = jObject.optString("StudentCode");
                            Calendar calendar = Calendar.getInstance();
                            calendar.set(Calendar.YEAR, year);
                            calendar.set(Calendar.MONTH, month - 1);
                            calendar.set(Calendar.DATE, day);

                            AbsentRecord rec = new AbsentRecord();
                            rec.setStudentCodeNoOp(CommonUtils.formatDateMdySlash(calendar));
                            rec.setDate(calendar);
                            rec.setId(id);
                            rec.setAbsentDay(day);
                            rec.setStudentCode(studentCode);
                            absentees.add(rec);

                        }
                    }
                }

                // Chained here so present days are fetched only after absentees are filled, which
                // refreshCalendar relies on.
                requestPresentDaysPayload();

            } catch (Exception e) {
                showAlert(e.getMessage());
            }
        }, error -> {
            AppUtils.dismissLoadingDialog();
            showAlert(getString(R.string.webservice_error_found));
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsonObjReq);

    }

    /**
     * Builds the Attendence request with MODE GetmonthsPresentDays for this student, month and
     * year and passes it to loadPresentDays.
     */
    private void requestPresentDaysPayload() {
        String errorMessage;
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject jObject = new JSONObject();
            JSONArray jArray = new JSONArray();
            try {
                jObject.put("StudentCode", student.getStudentCode());
                jObject.put("AttMonth", month);
                jObject.put("AttYear", year);
                jObject.put("MODE", "GetmonthsPresentDays");

                jArray.put(jObject);

                Map<String, String> jsonRequest = new HashMap<>();
                jsonRequest.put("Attendence", jArray.toString());

                JSONObject jRequest = new JSONObject(jsonRequest.toString());
                loadPresentDays(jRequest);
                return;
            } catch (Exception e) {
                errorMessage = e.getMessage();
            }

        } else {
            errorMessage = getString(R.string.internet_fail);
        }
        showAlert(errorMessage);
    }

    /**
     * Collects AttDay values into presentDays when the parsed status is success, then calls
     * refreshCalendar either way, so marks and counts still appear when no present days come back.
     * A network error ends the chain without refreshCalendar.
     */
    private void loadPresentDays(JSONObject jRequest) {

        DebugLog.logInfo("get Student present days request : ", jRequest.toString());
        DebugLog.logInfo("get Student present days request URL : ", urlConfig.attendenceRollnoUrl);

        AppUtils.showLoadingDialog(this);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, urlConfig.attendenceRollnoUrl, jRequest, response -> {
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("get Student present days response", response.toString());
                String result = response.getString("GetAttendenceRollnoResult");
                NamedValue statusResponse = CommonUtils.parseStatusResponse(SaMonthlyAttendanceThreeView.this, result);
                String statusKey = statusResponse.getKey();
                boolean isOk = statusKey.equalsIgnoreCase("success");
                if (isOk) {
                    String statusValue = (String) statusResponse.getValue();
                    if (!TextUtils.isEmpty(statusValue)) {
                        JSONArray dataArray = new JSONArray(statusValue);
                        if (dataArray.length() > 0) {
                            int day;
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject jObject = dataArray.getJSONObject(i);
                                // Repeated days collapse in the set, so each day is marked only
                                // once.
                                day = jObject.optInt("AttDay");
                                presentDays.add(day);
                            }
                        }
                    }
                }

                refreshCalendar();

            } catch (Exception e) {
                showAlert(e.getMessage());
            }
        }, error -> {
            AppUtils.dismissLoadingDialog();
            showAlert(getString(R.string.webservice_error_found));
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsonObjReq);
    }
}

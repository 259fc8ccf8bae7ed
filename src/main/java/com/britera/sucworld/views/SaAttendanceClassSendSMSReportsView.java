/*
 * Shows a class's attendance summary and offers three ways to alert the families of absent
 * students: SMS, scheduled voice calls and in-app notifications. onCreate reads the absentee list,
 * the counts and the organization details from the launching Intent, then initViews wires the
 * three tap targets and updateCounts fills the counters. SMS is a chain: sendSms checks
 * connectivity and posts a balance query, fetchSmsBalance continues to sendAbsenteeSms only when
 * at least 25 messages remain, and that method builds the per-student payload posted by
 * sendOrganizationSms. Voice calls and notifications start one background job per absentee. OK on
 * a success dialog and the back key both reopen SaAttendanceReportsView with the organization
 * code, role id and unique code.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.broadcastreceivers.CallbackResultReceiver;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.LabeledValue;
import com.britera.sucworld.models.Message2;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.SelectionState;
import com.britera.sucworld.models.Student;
import com.britera.sucworld.services.InstantMessengerUploadService;
import com.britera.sucworld.services.VoiceCallsScheduleService;
import com.britera.sucworld.utils.AppConstants;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DateUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.utils.SoapResultNames;
import com.britera.sucworld.views.customui.PieChart;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements LoadListener so that the OK dialog opened by showMessage can call back into
 * onOkClicked.
 */
public class SaAttendanceClassSendSMSReportsView extends Activity implements LoadListener {

    /**
     * Absent students passed in by the caller; every send action loops over this list, and its
     * size is added to the absent count. It is only assigned in onCreate, when extras are present.
     */
    private List<Student> absentees;
    /**
     * totalAbsent is a count supplied by the caller that updateCounts adds to the size of
     * absentees.
     */
    private int totalStudents, totalAbsent;
    private TextView totalCountView, presentCountView, absentCountView;
    private String organizationCode, roleId;
    private String uniqueCode = null;
    private String organizationName;
    /**
     * Assigned at the end of initViews; fetchSmsBalance and sendOrganizationSms read their URLs
     * from it, so it has to be set before any tap is handled.
     */
    private ApiEndpoints serverConfig;

    /**
     * For each absentee, builds a SelectionState holding the personalised message, the
     * organization code and name, the student code and the current time, and enqueues it on
     * VoiceCallsScheduleService with one shared result receiver. The success dialog opens as soon
     * as the loop ends, not when the calls are made.
     */
    private void scheduleVoiceCalls() {
        CallbackResultReceiver callbackResultReceiver = new CallbackResultReceiver(new Handler());
        for (Student student : absentees) {
            // The student's name replaces AppConstants.separator in the template string, so each
            // absentee gets an individual message text.
            String message = getString(R.string.attendance_reports_message).replace(AppConstants.separator, student.getStudentName());
            SelectionState selectionState = new SelectionState();
            selectionState.setDateText(message);
            selectionState.setTitle(organizationCode);
            selectionState.setSubtitle(organizationName);
            selectionState.setSelectedId(0);
            selectionState.setExtra("");
            selectionState.setSelectedIndex(4);
            selectionState.setUnusedNumber(1);
            selectionState.setValue(student.getStudentCode());
            selectionState.setCalendar(Calendar.getInstance());
            VoiceCallsScheduleService.Companion.enqueue(this, selectionState, callbackResultReceiver);
        }
        showMessage(getString(R.string.call_scheduled_successfully));
    }

    /**
     * Returns to SaAttendanceReportsView. FLAG_ACTIVITY_CLEAR_TOP brings an existing instance in
     * the task to the front and finishes the activities above it, this one included, instead of
     * stacking a new copy.
     */
    private void openAttendanceReports() {
        Intent attendanceReportsView = new Intent(SaAttendanceClassSendSMSReportsView.this, SaAttendanceReportsView.class);
        attendanceReportsView.putExtra("OrganizationCode", organizationCode);
        attendanceReportsView.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        attendanceReportsView.putExtra("role_id", roleId);
        attendanceReportsView.putExtra("UniqueCode", uniqueCode);
        startActivity(attendanceReportsView);
    }

    /**
     * First step of the SMS chain. It wraps the organization code as one object in an array under
     * "ClassStu" and hands the request body to fetchSmsBalance, then returns early. Being offline
     * or a JSON failure ends in an error alert instead.
     */
    private void sendSms() {
        String message;
        if (NetworkUtils.isNetworkAvailable(SaAttendanceClassSendSMSReportsView.this)) {
            JSONObject smsJsonObject = new JSONObject();
            JSONArray smsJsonArray = new JSONArray();
            try {
                smsJsonObject.put("SCHOOLCode", organizationCode);
                smsJsonArray.put(smsJsonObject);
                Map<String, String> map = new HashMap<>();
                map.put("ClassStu", smsJsonArray.toString());
                // Converts the single-entry map into a JSONObject by parsing the map's text form.
                JSONObject jsonObject = new JSONObject(map.toString());
                fetchSmsBalance(jsonObject);
                return;
            } catch (Exception exception) {
                message = exception.getMessage();
            }
        } else {
            message = getString(R.string.internet_fail);
        }
        showError(message);
    }

    /**
     * Posts the balance query. The loading dialog opened here is dismissed first in both the
     * response handler and the error handler.
     */
    private void fetchSmsBalance(JSONObject jsonObject) {
        String url = serverConfig.smsPendingUrl;

        DebugLog.logInfo("SMS pending details URL ", url);
        DebugLog.logInfo("SMS pending details request ", jsonObject.toString());

        AppUtils.showLoadingDialog(SaAttendanceClassSendSMSReportsView.this);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject, response -> {
            AppUtils.dismissLoadingDialog();
            String message;
            try {
                DebugLog.logInfo("SMS pending details Response ", response.toString());
                // parseStatusResponse splits the result field into a status key and a data text
                // value; only a "success" status, compared case-insensitively, goes on to read the
                // balance.
                NamedValue namedValue = CommonUtils.parseStatusResponse(SaAttendanceClassSendSMSReportsView.this, response.getString(SoapResultNames.smsPendingResult));
                String status = namedValue.getKey();
                String data = (String) namedValue.getValue();
                if (status.equalsIgnoreCase("success")) {
                    JSONArray jsonArray = new JSONArray(data);
                    if (jsonArray.length() > 0) {
                        JSONObject object = jsonArray.getJSONObject(0);
                        String totalSms = object.getString("Total");
                        String usedSms = object.getString("Used");
                        int totalCount = CommonUtils.parseIntOrZero(totalSms);
                        int usedCount = CommonUtils.parseIntOrZero(usedSms);
                        // Example: Total "500" and Used "480" leave 20, which is below 25, so the
                        // recharge message is shown. Used "470" leaves 30, and the absentee SMS
                        // send starts. A non-numeric count becomes 0 through parseIntOrZero.
                        int remainingCount = totalCount - usedCount;
                        // A negative remainder returns with no dialog at all; the loading dialog
                        // is already gone.
                        if (remainingCount < 0) {
                            return;
                        }
                        if (remainingCount >= 25) {
                            sendAbsenteeSms();
                            return;
                        } else {
                            message = getString(R.string.recharge_sms);
                        }

                    } else {
                        message = getString(R.string.no_information_available);
                    }

                } else {
                    // Any status other than success shows the fixed recharge text from
                    // SoapResultNames rather than the server's data.
                    message = SoapResultNames.rechargeMessage;
                }
                showError(message);
            } catch (Exception exception) {
                DebugLog.logInfo("SMS pending details exception ", "" + exception.getMessage());
                showError(getString(R.string.no_information_available));
            }
        }, error -> {
            String errorMessage = ErrorMessages.getErrorMessage(error, SaAttendanceClassSendSMSReportsView.this);
            DebugLog.logInfo("SMS pending details error", errorMessage);
            AppUtils.dismissLoadingDialog();
            showError(errorMessage);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.getJsonHeaders();
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Must run after the extras are read, because it checks absentees to hide the SMS option when
     * nobody is absent. The call and notification targets stay visible in every case.
     */
    private void initViews() {
        totalCountView = findViewById(R.id.total_students_count_field);
        presentCountView = findViewById(R.id.present_students_count_field);
        absentCountView = findViewById(R.id.absent_student_count_field);

        LinearLayout smsLayout = findViewById(R.id.sms_layout_field);
        if (absentees.isEmpty()) {
            smsLayout.setVisibility(View.GONE);
        }
        smsLayout.setOnClickListener(view -> sendSms());

        findViewById(R.id.call_layout_field).setOnClickListener(view -> scheduleVoiceCalls());

        findViewById(R.id.notification_layout_field).setOnClickListener(view -> sendNotifications());

        serverConfig = ApiEndpoints.getInstance(SaAttendanceClassSendSMSReportsView.this);
    }

    /**
     * Builds one Message2 per absentee with the personalised text and the current timestamp. It
     * then starts InstantMessengerUploadService with the organization code, the student code and
     * the shared receiver. The success dialog follows the loop.
     */
    private void sendNotifications() {
        CallbackResultReceiver callbackResultReceiver = new CallbackResultReceiver(new Handler());
        for (Student student : absentees) {
            Message2 message2 = new Message2();

            String message = getString(R.string.attendance_reports_message).replace(AppConstants.separator, student.getStudentName());

            long timemilis = Calendar.getInstance().getTimeInMillis();
            message2.setUnusedLong(timemilis);
            // The date and time fields both receive the same formatMillisDmy value of timemilis.
            message2.setDate(DateUtils.INSTANCE.formatMillisDmy(String.valueOf(timemilis)));
            message2.setTime(DateUtils.INSTANCE.formatMillisDmy(String.valueOf(timemilis)));
            message2.setUnusedToggle(false);
            message2.setMessageId(-1);
            message2.setMessageTypeId(-1);
            message2.setText(message);
            message2.setPriority(0);
            message2.setExtra("");
            InstantMessengerUploadService.Companion.start(this, organizationCode, 0, student.getStudentCode(), 4, message2, callbackResultReceiver);
        }
        showMessage(getString(R.string.notification_sent_successfully));
    }

    /**
     * Final SMS step. A success status opens the confirmation dialog, whose OK leads back to the
     * reports screen. Any other status, an exception or a network error shows an error alert.
     */
    private void sendOrganizationSms(JSONObject jsonObject) {
        String url = serverConfig.sendSmsAbsenteesUrl;

        AppUtils.showLoadingDialog(this);
        DebugLog.logInfo("Organization Send SMS URL ", url);
        DebugLog.logInfo("Organization Send Sms request ", jsonObject.toString());

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject, response -> {
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("Organization Send Sms Response ", response.toString());
                // A missing "SendSMSAbsenteesByRollNoResult" key throws JSONException, which falls
                // into the catch and shows the exception's message.
                NamedValue namedValue = CommonUtils.parseStatusResponse(this, response.getString("SendSMSAbsenteesByRollNoResult"));
                String status = namedValue.getKey();
                if (status.equalsIgnoreCase("success")) {
                    showMessage(getString(R.string.sms_submitted_successfully));
                } else {
                    showError(getString(R.string.please_try_after_some_time));
                }
            } catch (Exception exception) {
                DebugLog.logInfo("Organization Send Sms Response Exception", exception.getMessage());
                showError(exception.getMessage());
            }
        }, error -> {
            AppUtils.dismissLoadingDialog();
            String errorMessage = ErrorMessages.getErrorMessage(error, this);
            DebugLog.logInfo("Organization Send Sms Response error", errorMessage);
            showError(errorMessage);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Sends only a JSON content-type header, whereas the balance query uses
                // AppUtils.getJsonHeaders.
                Map<String, String> map = new HashMap<>();
                map.put("Content-Type", "application/json; charset=utf-8");
                return map;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Reached only from fetchSmsBalance after the balance check passes. It builds one object per
     * absentee holding StudentCode and OrganisationCode, and puts the array under
     * "SendSMSAbsenteesByRollNo". Connectivity is checked again because a network round trip has
     * already taken place.
     */
    private void sendAbsenteeSms() {
        String message;
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                JSONArray jsonArray = new JSONArray();
                for (Student student : absentees) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("StudentCode", student.getStudentCode());
                    jsonObject.put("OrganisationCode", organizationCode);
                    jsonArray.put(jsonObject);
                }
                Map<String, String> map = new HashMap<>();
                map.put("SendSMSAbsenteesByRollNo", jsonArray.toString());
                JSONObject jsonObject = new JSONObject(map.toString());
                sendOrganizationSms(jsonObject);
                return;
            } catch (Exception exception) {
                message = exception.getMessage();
            }
        } else {
            message = getString(R.string.internet_fail);
        }
        showError(message);
    }

    /**
     * Both dialog helpers skip showing anything while the activity is finishing, since the network
     * callbacks can arrive after the user has left the screen.
     */
    private void showError(String error) {
        if (!isFinishing()) {
            DialogUtils.showAlert(this, error);
        }
    }

    private void showMessage(String message) {
        if (!isFinishing()) {
            // Passing this activity as the listener makes the OK button run onOkClicked.
            DialogUtils.showOkDialog(this, message, this);
        }
    }


    private void updateCounts() {
        totalCountView.setText(String.valueOf(totalStudents));

        // Example: totalStudents 40, totalAbsent 5 and three absentees give abscount 8 and
        // presentcount 32.
        int abscount = totalAbsent + absentees.size();
        absentCountView.setText(String.valueOf(abscount));

        int presentcount = totalStudents - abscount;
        presentCountView.setText(String.valueOf(presentcount));


        // The chart receives two slices, absent first and then present.
        PieChart pieChart = new PieChart(this);
        List<LabeledValue> values = new ArrayList<LabeledValue>(2);
        LabeledValue absentSlice = new LabeledValue();
        // The chart's absent slice uses abscount (8 in the example above), matching the displayed
        // absent count.
        absentSlice.setValue(abscount);
        absentSlice.setLabel(getString(R.string.absent));
        values.add(absentSlice);

        LabeledValue presentSlice = new LabeledValue();
        presentSlice.setValue(presentcount);
        presentSlice.setLabel(getString(R.string.present));
        values.add(presentSlice);
        pieChart.setData(values);

    }

    @Override
    public void onOkClicked() {
        openAttendanceReports();
    }

    @Override
    public void onResult(Object object) {
    }

    /**
     * Replaces the default back behaviour with navigation to the reports screen; super is not
     * called.
     */
    @Override
    public void onBackPressed() {
        openAttendanceReports();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_attendance_classes_send_sms_reports_view);
        DebugLog.logInfo("Activity", "SaAttendanceClassSendSMSReportsView");
        // The extras are read before initViews and updateCounts, which both use absentees.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            absentees = (List<Student>) extras.getSerializable("AbsenteesList");
            totalStudents = extras.getInt("TotalStudentsCount");
            organizationCode = extras.getString("OrganizationCode");
            totalAbsent = extras.getInt("TotalAbsentStudents");
            roleId = extras.getString("role_id");
            uniqueCode = extras.getString("UniqueCode");
            organizationName = extras.getString("OrganizationName");
        }
        initViews();
        updateCounts();
    }
}

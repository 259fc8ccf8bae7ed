/*
 * Last step of taking class attendance: shows the newly marked absentees, deduplicated and sorted,
 * with the class name, today's date, the total absent count and a signature captured from a pad
 * dialog. submit needs a signature, then posts one record per absentee to the period attendance
 * endpoint; on success, a dialog's OK button opens the SMS reports screen. With no new absentees,
 * submit skips the post and opens the SMS reports screen directly. The state arrives in the extras
 * of the previous screen and is forwarded to the next one.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.ClassDetails;
import com.britera.sucworld.models.Student;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.StudentAbsentsReportAdapter;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaAttendanceClassReportsDisplayView extends Activity implements LoadListener {

    private ClassDetails selectedClass;
    /**
     * Newly selected absentees from the previous screen; populateList deduplicates and sorts this
     * list in place, and submit then sends it.
     */
    private List<Student> absentees;
    private int totalStudents;
    private String organizationCode;
    private ListView listView;
    /**
     * Stays null until onResult receives bytes from the signature pad; submit refuses to continue
     * while it is null.
     */
    private byte[] signature = null;
    private ImageView signatureView;
    private ApiEndpoints apiUrls;
    /**
     * Absentees already recorded on the server before this session, passed on as
     * TotalAbsentStudents.
     */
    private int totalAbsent = 0;
    private String roleId;
    private String uniqueCode = null;
    /**
     * onCreate overwrites this with Bundle.getInt, which yields 0 when the PeriodNo extra is
     * absent.
     */
    private int periodNo = 1;
    private String organizationName;

    private void initViews() {
        listView = (ListView) findViewById(R.id.list_view);
        TextView className = (TextView) findViewById(R.id.class_name_field);
        TextView date = (TextView) findViewById(R.id.current_date_field);
        date.setText(CommonUtils.formatDateDmySlash(Calendar.getInstance()));
        className.setText(selectedClass.getClassName());
        signatureView = (ImageView) findViewById(R.id.signature_image_view);
        TextView absentCountField = (TextView) findViewById(R.id.total_absenties_list_field);
        // E.g. 3 absentees already on the server plus 2 new ones shows 5; this count uses the list
        // size before populateList removes duplicates.
        int totalAbsentStudents = totalAbsent + absentees.size();
        absentCountField.setText(String.valueOf(totalAbsentStudents));
        // apiUrls is set only here, so submitAttendance depends on initViews having run.
        apiUrls = ApiEndpoints.getInstance(this);
        View submitBtn = findViewById(R.id.submit_btn_field);
        submitBtn.setOnClickListener(clickedView -> {
            submit();
        });
        findViewById(R.id.signature_image_layout_field).setOnClickListener(clickedView -> {
            openSignatureDialog();
        });
    }

    private void openSmsReports() {
        Intent smsReports = new Intent(this, SaAttendanceClassSendSMSReportsView.class);
        smsReports.putExtra("SelectedClassDetails", selectedClass);
        smsReports.putExtra("AbsenteesList", (Serializable) absentees);
        smsReports.putExtra("TotalStudentsCount", totalStudents);
        smsReports.putExtra("OrganizationCode", organizationCode);
        smsReports.putExtra("TotalAbsentStudents", totalAbsent);
        smsReports.putExtra("role_id", roleId);
        smsReports.putExtra("UniqueCode", uniqueCode);
        smsReports.putExtra("OrganizationName", organizationName);
        startActivity(smsReports);
    }

    private void populateList() {
        // An empty list leaves the ListView without an adapter.
        if (!absentees.isEmpty()) {
            // Deduplication relies on Student equality; the HashSet loses order, so the list is
            // sorted afterwards using Student's own ordering.
            HashSet<Student> uniqueList = new HashSet<>(absentees);
            absentees.clear();
            absentees.addAll(uniqueList);
            // sort
            Collections.sort(absentees);
            StudentAbsentsReportAdapter adapter = new StudentAbsentsReportAdapter(this, absentees);
            listView.setAdapter(adapter);
        }
    }

    private void showError(final String error) {
        // A plain alert with no listener, so unlike the other screens an error here leaves the
        // activity open for another try.
        DialogUtils.showAlert(this, error);
    }

    private void showSuccessDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getString(R.string.dialog_message));
        // Not cancelable, so the only way out is OK, which always continues to the SMS reports
        // screen.
        dialog.setCancelable(false);
        dialog.setMessage("Attendance Submitted Successfully");
        dialog.setPositiveButton(getString(R.string.dialog_ok), (dialogInterface, i) -> {
            dialogInterface.dismiss();
            openSmsReports();
        });
        if (!isFinishing()) {
            dialog.show();
        }
    }

    private void openSignatureDialog() {
        // The pad reports the captured image back through onResult with this activity as listener.
        DialogUtils.showSignaturePad(this, true, this);
    }

    private void submitAttendance(JSONObject requestJson) {
        final String URL = apiUrls.manualAttendancePeriodUrl;
        DebugLog.logInfo("Submit Student Attendance URL ", URL);
        DebugLog.logInfo("Submit Student Attendance request ", requestJson.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URL, requestJson,
                response -> {
                    AppUtils.dismissLoadingDialog();
                    try {
                        DebugLog.logInfo("Submit Student Attendance Response ", response.toString());
                        String result = response.getString("ManualAttendancePeriodResult");
                        // Only a result equal to "success" in any letter case counts; an empty or
                        // other value shows the try-again message.
                        if (!TextUtils.isEmpty(result) && result.equalsIgnoreCase("success")) {
                            showSuccessDialog();
                        } else {
                            showError(getString(R.string.please_try_after_some_time));
                        }
                    } catch (Exception ex) {
                        DebugLog.logInfo("Submit Student Attendance Exception", ex.getMessage());
                        showError(ex.getMessage());
                    }
                }, error -> {
            DebugLog.logInfo("Submit Student Attendance error", String.valueOf(error));
            AppUtils.dismissLoadingDialog();
            showError(getString(R.string.webservice_error_found));
        }) {

            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.getJsonHeaders();
            }
        };
        // Adding request to request queue
        SucApplicationController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    private void submit() {
        // The signature is checked first, so it is required even when there are no new absentees
        // to post.
        if (signature == null) {
            showError(getString(R.string.signature_error));
            return;
        }
        String error = null;
        if (!absentees.isEmpty()) {
            if (NetworkUtils.isNetworkAvailable(this)) {
                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                // Calendar.MONTH is zero-based, so January comes back as 0 and is sent as 1.
                month = month + 1;
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                // The server date uses month/day/year, while initViews shows day/month/year.
                String date = CommonUtils.formatDateMdySlash(calendar);
                try {
                    JSONArray array = new JSONArray();
                    for (Student student : absentees) {
                        JSONObject object = new JSONObject();
                        object.put("OrganisationCode", organizationCode);
                        object.put("StudentCode", student.getStudentCode());
                        object.put("IDCARD", "");
                        object.put("ClassName", selectedClass.getClassName());
                        object.put("ClassId", selectedClass.getClassId());
                        object.put("AttDay", day);
                        object.put("AttMonth", month);
                        object.put("IsDeleted", 1);
                        object.put("AttYear", year);
                        object.put("AttDate", date);
                        object.put("CreatedBy", "");
                        object.put("CreatedOn", date);
                        object.put("ModifiedBy", "");
                        object.put("ModifiedOn", "");
                        object.put("RollNo", student.getRollNo());
                        object.put("AttedUser", organizationCode);
                        object.put("UCODE", organizationCode);
                        object.put("PeriodNo", periodNo);
                        array.put(object);
                    }
                    Map<String, String> jsonMap = new HashMap<>();
                    jsonMap.put("Attendence", array.toString());
                    // Same wrapper as elsewhere: the Map text {Attendence=[...]} is parsed back
                    // into an object holding the record array.
                    JSONObject finalJsonHeader = new JSONObject(jsonMap.toString());
                    submitAttendance(finalJsonHeader);
                    // Returning here skips showError; error is only set when building the payload
                    // failed or there is no network.
                    return;
                } catch (Exception ex) {
                    error = ex.getMessage();
                }
            } else {
                error = getString(R.string.internet_fail);
            }
            showError(error);
        } else {
            // No new absentees means nothing to post, so it continues straight to the SMS reports.
            openSmsReports();
        }
    }

    @Override
    public void onOkClicked() {
    }

    @Override
    public void onResult(Object result) {
        if (result == null) {
            return;
        }
        if (result instanceof byte[]) {
            byte[] imageBytes = (byte[]) result;
            // The bytes are kept even if decoding fails, so submit proceeds while the preview
            // stays unchanged.
            signature = imageBytes;
            Bitmap bitmap = CommonUtils.decodeBitmapBytes(imageBytes);
            if (bitmap == null) {
                return;
            }
            signatureView.setImageBitmap(bitmap);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_attendance_class_reports_display_view);
        DebugLog.logInfo("Activity", "SaAttendanceClassReportsDisplayView");
        Bundle extras = getIntent().getExtras();
        // Extras are read before initViews, which uses selectedClass and absentees.
        if (extras != null) {
            selectedClass = (ClassDetails) extras.getSerializable("SelectedClassDetails");
            //noinspection unchecked
            absentees = (List<Student>) extras.getSerializable("AbsenteesList");
            totalStudents = extras.getInt("TotalStudentsCount");
            organizationCode = extras.getString("OrganizationCode");
            totalAbsent = extras.getInt("TotalAbsentStudents");
            roleId = extras.getString("role_id");
            uniqueCode = extras.getString("UniqueCode");
            periodNo = extras.getInt("PeriodNo");
            organizationName = extras.getString("OrganizationName");
        }
        initViews();
        populateList();
    }
}

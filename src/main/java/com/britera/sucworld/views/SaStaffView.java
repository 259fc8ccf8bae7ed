/*
 * Staff menu screen for one organization. onCreate reads the organization code, role id and unique
 * code from the intent and sets up the endpoint settings. Each onStart creates a new staff list
 * and, when online, fetches staff with a GET request, appends the parsed profiles and sorts them
 * with KeyLabelComparator. Each button handler starts another screen and passes the organization
 * code; most also pass the current staff list as a Serializable extra. A button pressed before the
 * fetch returns passes the list as it stands then, which may be empty.
 */
package com.britera.sucworld.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.comparators.KeyLabelComparator;
import com.britera.sucworld.models.StaffProfile;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.NetworkUtils;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class SaStaffView extends AppCompatActivity {

    private String organizationCode;
    private String roleId;
    private String uniqueCode;
    private List<StaffProfile> staffList;
    private ApiEndpoints settings;

    /**
     * The cast to Serializable holds because onStart always assigns an ArrayList.
     */
    @OnClick(R.id.staff_access_btn_field)
    public void staffAccessSelected() {
        Intent staffAccess = new Intent(this, SaStaffAccessView.class);
        staffAccess.putExtra("OrganizationCode", organizationCode);
        staffAccess.putExtra("StaffList", (Serializable) staffList);
        startActivity(staffAccess);
    }

    @OnClick(R.id.digital_campus_poc_btn_field)
    public void digitalCampusPOCSelected() {
        Intent digitalCampusPOCIntent = new Intent(this, SaDigitalCampusPocView.class);
        digitalCampusPOCIntent.putExtra("OrganizationCode", organizationCode);
        digitalCampusPOCIntent.putExtra("StaffList", (Serializable) staffList);
        startActivity(digitalCampusPOCIntent);
    }

    @OnClick(R.id.video_icon_btn_field)
    public void demoVideoSelected() {
        Intent demoVideoIntent = new Intent(this, VideoPlayingView.class);
        demoVideoIntent.putExtra("VideoMode", 4);
        startActivity(demoVideoIntent);
    }

    @OnClick(R.id.staff_details_btn_field)
    public void staffDetailsSelected() {
        Intent staffDetailsIntent = new Intent(this, SaStaffDetailsView.class);
        staffDetailsIntent.putExtra("OrganizationCode", organizationCode);
        staffDetailsIntent.putExtra("StaffList", (Serializable) staffList);
        // Only the details screen also receives the unique code and the role id.
        staffDetailsIntent.putExtra("UniqueCode", uniqueCode);
        staffDetailsIntent.putExtra("role_id", roleId);
        startActivity(staffDetailsIntent);
    }

    @OnClick(R.id.staff_attendance_btn_field)
    public void staffAttendanceSelected() {
        Intent staffAttendanceIntent = new Intent(this, SaStaffAttendanceView.class);
        staffAttendanceIntent.putExtra("OrganizationCode", organizationCode);
        staffAttendanceIntent.putExtra("StaffList", (Serializable) staffList);
        startActivity(staffAttendanceIntent);
    }

    @OnClick(R.id.staff_monthly_details_btn_field)
    public void staffMonthlyAttendanceSelected() {
        Intent attendanceIntent = new Intent(this, SaStaffMonthlyAttendanceView.class);
        attendanceIntent.putExtra("OrganizationCode", organizationCode);
        attendanceIntent.putExtra("StaffList", (Serializable) staffList);
        startActivity(attendanceIntent);
    }

    @OnClick(R.id.class_teacher_details_btn_field)
    public void classTeacherDetailsSelected() {
        // The class teacher screen gets only the organization code, not the staff list.
        Intent classTeacherIntent = new Intent(this, SaClassTeacherDetailsView.class);
        classTeacherIntent.putExtra("OrganizationCode", organizationCode);
        startActivity(classTeacherIntent);
    }

    @OnClick(R.id.live_classes_logins_btn_field)
    public void liveClassesLoginsSelected() {
        Intent liveClassesIntent = new Intent(this, LiveClassesLoginActivity.class);
        liveClassesIntent.putExtra("OrganizationCode", organizationCode);
        liveClassesIntent.putExtra("StaffList", (Serializable) staffList);
        startActivity(liveClassesIntent);
    }

    /**
     * Sorts in place with KeyLabelComparator; an empty list is skipped.
     */
    private void sortStaffList() {
        if (!staffList.isEmpty()) {
            Collections.sort(staffList, new KeyLabelComparator());
        }
    }

    /**
     * The organization code is appended directly to the base URL. requestList captures the list
     * that is current now, so a reply fills that list even if a later onStart has since replaced
     * staffList.
     */
    private void loadStaffList() {
        AppUtils.showLoadingDialog(this);
        String stringURL = settings.teachersListUrl + organizationCode;
        final List<StaffProfile> requestList = staffList;
        DebugLog.logInfo("Faculty list URL ", stringURL);

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, stringURL, null, response -> {

            AppUtils.dismissLoadingDialog();

            try {
                DebugLog.logInfo("Faculty list response ", response.toString());

                // The result is a string holding a JSON array, which Gson decodes into
                // StaffProfile objects.
                String strJsonArray = response.getString("GetTeachersListResult");
                if (!TextUtils.isEmpty(strJsonArray)) {
                    StaffProfile[] items = new Gson().fromJson(strJsonArray, StaffProfile[].class);

                    // A null or empty array adds nothing, leaving the list set in onStart
                    // empty.
                    if (items != null && items.length > 0) {
                        requestList.addAll(Arrays.asList(items));
                    }
                }
            } catch (Exception e) {
                // Items are added in one addAll after a full decode, so a decode failure adds
                // nothing.
                DebugLog.logInfo("Faculty list exception", "" + e.getMessage());
            }

            // Runs after both success and a parse failure, and sorts whatever staffList holds at
            // that moment.
            sortStaffList();

        }, error -> {
            // Errors are only logged; the user sees no message and the list stays empty.
            DebugLog.logInfo("Faculty list error", "" + error);
            AppUtils.dismissLoadingDialog();
        });

        SucApplicationController.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * Loads the endpoint settings that loadStaffList uses for the teachers list URL.
     */
    private void initState() {
        settings = ApiEndpoints.getInstance(this);
    }

    private void showAlertMessage(String message) {
        if (!isFinishing()) {
            DialogUtils.showAlert(this, message);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Created and refetched on every start, so returning from a child screen shows fresh data.
        staffList = new ArrayList<>();
        // When offline, the alert is shown and the new list stays empty until the next start.
        if (NetworkUtils.isNetworkAvailable(this)) {
            loadStaffList();
        } else {
            showAlertMessage(getString(R.string.internet_fail));
        }
    }

    /**
     * ButterKnife.bind attaches the button click handlers. Without extras, the three fields stay
     * null, and concatenation in loadStaffList then appends the text null to the URL.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sa_staff_view);
        ButterKnife.bind(this);

        DebugLog.logInfo("Activity", "SaStaffView");

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            organizationCode = extras.getString("OrganizationCode");
            roleId = extras.getString("role_id");
            uniqueCode = extras.getString("UniqueCode");
        }

        // Must run in onCreate, since onStart uses settings.
        initState();
    }
}

/*
 * Shows a checkable list of staff passed in through the intent and posts one day's attendance
 * record for the chosen staff to the server. onCreate binds views and sets up the list and the
 * select-all handling, then reads the organisation code and staff list before showing them. Row
 * taps come back through onResult, which keeps selectedStaff and the select-all image in step with
 * each profile's selected flag. On submit, either the full list or selectedStaff becomes JSON
 * records dated today and is posted with Volley. The reply is shown in a dialog, and the OK button
 * on the success dialog closes the screen.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.StaffProfile;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.views.customui.adapters.StaffCheckboxAdapter;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaStaffAttendanceView extends Activity implements LoadListener {


    @BindView(R.id.staff_list_view)
    RecyclerView mRecyclerView;

    @BindView(R.id.no_staff_available_field)
    TextView mNoStaffAvailableField;

    @BindView(R.id.select_all_checkbox_field)
    ImageView mSelectAllCheckBoxField;

    /**
     * onCreate replaces staffList with the intent's list, and each row tap rebuilds selectedStaff
     * from it.
     */
    private List<StaffProfile> staffList;
    private List<StaffProfile> selectedStaff;

    private StaffCheckboxAdapter adapter;
    private ApiEndpoints settings;

    private String organizationCode;
    /**
     * When true, submit sends the whole staffList and ignores selectedStaff, which is not filled
     * on select-all.
     */
    private boolean selectAllChecked = false;

    private void close() {
        finish();
    }

    /**
     * Builds one record per profile, all stamped with the current date. An empty or null list
     * gives an empty array rather than null; null comes back only when building throws, which
     * submitSelected checks for in the select-all case.
     */
    private JSONObject buildAttendanceJson(List<StaffProfile> dataList) {
        JSONObject jsonData = null;
        JSONObject jsonObject;
        JSONArray jsonArray;

        try {
            jsonArray = new JSONArray();

            // One Calendar instance is read for every record, so all records in a batch carry the
            // same day.
            final Calendar currCal = Calendar.getInstance();
            String currentDate = CommonUtils.formatDateMdySlash(currCal);

            if (dataList != null && dataList.size() > 0) {
                for (StaffProfile data : dataList) {
                    jsonObject = new JSONObject();

                    jsonObject.put("OrganisationCode", organizationCode);
                    jsonObject.put("StaffCode", data.getUcode());
                    jsonObject.put("IDCARD", "");
                    jsonObject.put("ClassName", "");
                    jsonObject.put("ClassId", 0);
                    jsonObject.put("AttDay", currCal.get(Calendar.DATE));
                    // Calendar.MONTH is zero-based, so the month is shifted by one: in March get
                    // returns 2 and AttMonth becomes 3.
                    jsonObject.put("AttMonth", currCal.get(Calendar.MONTH) + 1);
                    jsonObject.put("IsDeleted", 1);
                    jsonObject.put("AttYear", currCal.get(Calendar.YEAR));
                    jsonObject.put("AttDate", currentDate);
                    jsonObject.put("CreatedBy", organizationCode);
                    jsonObject.put("CreatedOn", currentDate);
                    jsonObject.put("ModifiedBy", organizationCode);
                    jsonObject.put("ModifiedOn", currentDate);
                    jsonObject.put("RollNo", 0);
                    jsonObject.put("AttedUser", "");
                    jsonObject.put("UCODE", organizationCode);

                    jsonArray.put(jsonObject);
                }
            }

            // The records are sent as a serialized array string under "Attendence"
            HashMap<String, String> requestData = new HashMap<>();
            requestData.put("Attendence", jsonArray.toString());

            // The map's text form is parsed back into a JSONObject with one key whose value is the
            // array's JSON string.
            jsonData = new JSONObject(requestData.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonData;
    }

    /**
     * Must run after ButterKnife.bind, since it uses the bound views. It sets staffList to an
     * empty list, which onCreate then replaces when the intent carries a list.
     */
    private void initViews() {
        staffList = new ArrayList<>();

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        settings = ApiEndpoints.getInstance(this);

        DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(mRecyclerView.getContext(), LinearLayoutManager.VERTICAL);
        Drawable mdrawable = ContextCompat.getDrawable(this, R.drawable.recycler_decoration_divider);
        mDividerItemDecoration.setDrawable(mdrawable);
        mRecyclerView.addItemDecoration(mDividerItemDecoration);

        selectedStaff = new ArrayList<>();

        mSelectAllCheckBoxField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning select-all on only flags every profile. Turning it off also empties
                // selectedStaff, so a later submit finds nothing selected until rows are tapped
                // again.
                selectAllChecked = !selectAllChecked;

                if (selectAllChecked) {
                    mSelectAllCheckBoxField.setImageResource(R.drawable.checkbox_on_background);
                } else {
                    selectedStaff.clear();
                    mSelectAllCheckBoxField.setImageResource(R.drawable.checkbox_off_background);
                }

                setAllSelected(selectAllChecked);
            }
        });
    }

    /**
     * Sets every profile's flag in place and redraws all rows. adapter must already exist, which
     * holds only after loadStaffList found staff.
     */
    private void setAllSelected(boolean checked) {
        StaffProfile staffData;

        for (int i = 0; i < staffList.size(); i++) {
            staffData = staffList.get(i);
            staffData.setSelected(checked);

            staffList.set(i, staffData);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Clears every selected flag so a list that arrived with flags set starts unchecked, then
     * creates the adapter with this activity as row listener. With a null or empty list no adapter
     * is made and the no-staff dialog appears; its OK button closes the screen.
     */
    private void loadStaffList() {
        if (staffList != null && staffList.size() > 0) {
            StaffProfile staffData;

            for (int i = 0; i < staffList.size(); i++) {
                staffData = staffList.get(i);
                staffData.setSelected(false);

                staffList.set(i, staffData);
            }

            adapter = new StaffCheckboxAdapter(staffList);
            adapter.setItemClickListener(this);

            mRecyclerView.setHasFixedSize(false);
            mRecyclerView.setAdapter(adapter);
        } else {
            String error = getString(R.string.no_staff_available);
            showMessage(error);
        }
    }

    /**
     * Shows an OK dialog with this activity as its LoadListener. Compare showAlert, which only
     * shows an alert.
     */
    private void showMessage(String msg) {
        DialogUtils.showOkDialog(this, msg, this);
    }

    private void showAlert(String msg) {
        DialogUtils.showAlert(this, msg);
    }

    /**
     * Posts the records to the attendance URL behind a loading dialog. If
     * AttendenceSenapathiTResult equals "success" in any case, the success dialog appears and its
     * OK button closes the screen. Any other or empty value, a missing key, or a network error
     * gives an alert and leaves the screen open for another try.
     */
    private void submitAttendance(JSONObject requestData) {
        String url = settings.attendenceTeacherUrl;

        DebugLog.logInfo("Submit staff attendance URL ", url);
        DebugLog.logInfo("Submit staff request ", requestData.toString());

        AppUtils.showLoadingDialog(this);

        JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.POST, url, requestData,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Dismissed before parsing so the dialog goes away even when the reply
                        // cannot be read.
                        AppUtils.dismissLoadingDialog();

                        try {
                            DebugLog.logInfo("Submit staff Response ", response.toString());

                            final String result = response.getString("AttendenceSenapathiTResult");

                            if (!TextUtils.isEmpty(result)) {
                                if (result.equalsIgnoreCase("success")) {
                                    final String message = "Staff Attendance Submitted Successfully";
                                    showMessage(message);
                                } else {
                                    String error = getString(R.string.please_try_after_some_time);
                                    showAlert(error);
                                }
                            } else {
                                String error = getString(R.string.please_try_after_some_time);
                                showAlert(error);
                            }
                        } catch (Exception e) {
                            DebugLog.logInfo("Submit staff  exception", "" + e.getMessage());
                            e.printStackTrace();

                            showAlert(e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DebugLog.logInfo("Submit staff  error", "" + error);
                AppUtils.dismissLoadingDialog();

                String message = getString(R.string.webservice_error_found);
                showAlert(message);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(jsonObjRequest);
    }

    /* Callbacks */

    @Override
    public void onOkClicked() {
        close();
    }

    /**
     * Called by the adapter after a row's flag changes. Unchecking any row clears select-all.
     * selectedStaff is then rebuilt from all flags, and when its size equals the list's, for
     * example 5 of 5, select-all is switched back on.
     */
    @Override
    public void onResult(Object result) {
        if (result == null) return;

        if (result instanceof StaffProfile) {
            StaffProfile data = (StaffProfile) result;

            if (!data.isSelected()) {
                selectAllChecked = false;
                mSelectAllCheckBoxField.setImageResource(R.drawable.checkbox_off_background);
            }

            // Rebuilt from scratch, not adjusted, so it cannot hold duplicates or stale entries.
            selectedStaff.clear();
            for (int i = 0; i < staffList.size(); i++) {
                StaffProfile staffData = staffList.get(i);

                if (staffData.isSelected()) {
                    selectedStaff.add(staffData);
                }
            }

            if (selectedStaff.size() == staffList.size()) {
                selectAllChecked = true;
                mSelectAllCheckBoxField.setImageResource(R.drawable.checkbox_on_background);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_staff_attendance_view);
        ButterKnife.bind(this);
        DebugLog.logInfo("Activity", SaStaffAttendanceView.class.getSimpleName());

        initViews();

        // A missing extras bundle leaves the empty list from initViews, so loadStaffList shows the
        // no-staff dialog.
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            organizationCode = bundle.getString("OrganizationCode");
            staffList = (List<StaffProfile>) bundle.getSerializable("StaffList");
        }

        loadStaffList();
    }

    @OnClick(R.id.submit_btn_field)
    public void submitSelected() {
        JSONObject requestData;

        // In select-all mode the whole list is sent, for example all 12 staff, whatever
        // selectedStaff holds.
        if (selectAllChecked) {
            requestData = buildAttendanceJson(staffList);

            if (requestData == null) return;
        } else if (selectedStaff.size() > 0) {
            requestData = buildAttendanceJson(selectedStaff);
        } else {
            final String error = getString(R.string.please_select_atleast_one_staff);
            showAlert(error);

            return;
        }

        submitAttendance(requestData);
    }

}

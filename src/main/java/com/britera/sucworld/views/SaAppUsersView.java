/*
 * Shows what share of an organization's students use the app: the student total is summed from the
 * attendance list passed in, and the app-user count is fetched from the server. onCreate reads the
 * extras and posts a request, and the response handler stores the count and calls updateDisplay,
 * which fills the text fields and the pie chart. Any error shows an OK dialog whose callback
 * finishes the activity. The class-wise report button forwards the organization code, the computed
 * total and the same list to the next screen.
 */
package com.britera.sucworld.views;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.ClassAttendance;
import com.britera.sucworld.models.LabeledValue;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.PieChart;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaAppUsersView extends android.support.v7.app.AppCompatActivity implements LoadListener {

    @BindView(R.id.total_students_count_field)
    TextView mTotalStudentsField;
    @BindView(R.id.app_users_field)
    TextView mAppUsersField;
    @BindView(R.id.percentage_field)
    TextView mPercentageField;
    @BindView(R.id.pie_chart_layout_field)
    PieChart pieChart;

    /**
     * Attendance entries from the caller; updateDisplay sums their present counts into
     * totalStudents.
     */
    private List<ClassAttendance> students;
    private String organizationCode;
    private ApiEndpoints apiUrls;
    /**
     * Set from MembersCount of the first element of the server array; stays 0 if the status is not
     * success, the payload is empty or the array has no elements.
     */
    private int appUsersCount = 0;
    /**
     * updateDisplay adds to this value rather than resetting it, and classWiseReportSelected
     * forwards it, so it holds the sum only once the server response has been handled.
     */
    private int totalStudents = 0;

    /**
     * Posts the request to the members account endpoint; the loading dialog shown here is
     * dismissed on both the response and the error path.
     */
    private void sendMembersRequest(JSONObject requestJson) {
        final String URL = apiUrls.membersAccountUrl;
        DebugLog.logInfo("get organization app users list URL ", URL);
        DebugLog.logInfo("get organization app users list request ", requestJson.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URL, requestJson,
                response -> {
                    AppUtils.dismissLoadingDialog();
                    try {
                        DebugLog.logInfo("get organization app users list Response ", response.toString());
                        String result = response.getString("MembersaccountResult");
                        // parseStatusResponse turns the result string into a key/value pair; a key
                        // of "success" in any letter case means the value is a JSON array string.
                        NamedValue value = CommonUtils.parseStatusResponse(SaAppUsersView.this, result);
                        if (value.getKey().equalsIgnoreCase("success")) {
                            String json = (String) value.getValue();
                            if (!TextUtils.isEmpty(json)) {
                                JSONArray array = new JSONArray(json);
                                if (array.length() > 0) {
                                    JSONObject obj = array.getJSONObject(0);
                                    appUsersCount = obj.optInt("MembersCount");
                                }
                            }
                        }
                        // updateDisplay runs even when the status is not success, so the screen
                        // still shows the student total with zero app users.
                        updateDisplay();
                    } catch (Exception ex) {
                        DebugLog.logInfo("get organization app users list Response exception ", ex.getMessage());
                        showError(ex.getMessage());
                    }
                }, error -> {
            DebugLog.logInfo("get organization app users list error", String.valueOf(error));
            AppUtils.dismissLoadingDialog();
            showError(getString(R.string.no_information_available));
        }) {

            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.getJsonHeaders();
            }

        };
        // Adding request to request queue
        SucApplicationController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    private void initData() {
        apiUrls = ApiEndpoints.getInstance(this);
        students = new ArrayList<>();
    }

    private void showError(final String error) {
        if (!isFinishing()) {
            // Passing this as listener means pressing OK calls onOkClicked, which finishes the
            // activity.
            DialogUtils.showOkDialog(this, error, this);
        }
    }

    private void updateDisplay() {
        for (ClassAttendance student : students) {
            // Present counts are strings parsed by parseDigitsInt; e.g. two classes with "70" and
            // "50" give a total of 120.
            totalStudents += CommonUtils.parseDigitsInt(student.getPresentCount());
        }
        mTotalStudentsField.setText(String.valueOf(totalStudents));
        mAppUsersField.setText(String.valueOf(appUsersCount));
        // With 37 app users of 120 students this gives 37 / 120 * 100 = 30.833..., which then
        // passes through roundTwoDecimals; a zero total yields 0 instead of dividing by zero.
        float percentage = totalStudents != 0 ? ((float) appUsersCount / totalStudents) * 100 : 0f;
        percentage = (float) CommonUtils.roundTwoDecimals(percentage);
        // %s on a float prints Float.toString of the rounded value, followed by a literal percent
        // sign.
        mPercentageField.setText(String.format("%s%%", percentage));
        List<LabeledValue> graphData = new ArrayList<>(2);
        LabeledValue appUsers = new LabeledValue();
        appUsers.setValue(appUsersCount);
        appUsers.setLabel(getString(R.string.app_users));
        graphData.add(appUsers);
        LabeledValue registeredUsers = new LabeledValue();
        // The second slice is the remainder, e.g. 120 - 37 = 83; it goes negative if the app-user
        // count exceeds the total.
        registeredUsers.setValue(totalStudents - appUsersCount);
        registeredUsers.setLabel(getString(R.string.registered_students));
        graphData.add(registeredUsers);
        // The chart is hidden only when the two counts sum to zero, e.g. no students and no app
        // users.
        if ((totalStudents + appUsersCount) != 0) {
            pieChart.setVisibility(View.VISIBLE);
            pieChart.setData(graphData);
        } else {
            pieChart.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.class_wise_report_btn_field)
    public void classWiseReportSelected() {
        Intent classReports = new Intent(this, SaAppUsersClassWiseView.class);
        classReports.putExtra("OrganizationCode", organizationCode);
        classReports.putExtra("StudentRegisteredCount", totalStudents);
        classReports.putExtra("StudentsList", (Serializable) students);
        startActivity(classReports);
    }

    @Override
    public void onOkClicked() {
        // Every dialog shown by showError leads here, so acknowledging any error closes the
        // screen.
        finish();
    }

    @Override
    public void onResult(final Object result) {
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind so the required views exist; bind throws
        // if one is missing.
        setContentView(R.layout.sa_app_users_view);
        ButterKnife.bind(this);
        DebugLog.logInfo("Activity", "SaAppUsersView");
        // initData runs before the extras are read, so students stays an empty list when no extras
        // are passed.
        initData();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            organizationCode = extras.getString("OrganizationCode");
            //noinspection unchecked
            students = (List<ClassAttendance>) extras.getSerializable("StudentsList");
        }
        String error = null;
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject requestJson = new JSONObject();
            JSONArray array = new JSONArray();
            try {
                requestJson.put("Mode", 2);
                // JSONObject.put with a null value removes the key, so a missing organization code
                // leaves OrganisationCode out of the request.
                requestJson.put("OrganisationCode", organizationCode);
                array.put(requestJson);
                Map<String, String> jsonMap = new HashMap<>();
                jsonMap.put("Membersaccount", array.toString());
                // HashMap.toString gives text like {Membersaccount=[{...}]}, which the org.json
                // parser accepts with '=' as separator, so the wrapper holds the one-element array
                // under Membersaccount.
                JSONObject finalJsonHeader = new JSONObject(jsonMap.toString());
                sendMembersRequest(finalJsonHeader);
                // Returning here skips showError; the error variable is used only when building
                // the request failed or there is no network.
                return;
            } catch (Exception ex) {
                error = ex.getMessage();
            }
        } else {
            error = getString(R.string.internet_fail);
        }
        showError(error);
    }
}

/*
 * Lists the students of one class and marks those that have an app account. onCreate takes the
 * organization code, the student list and the class id from the launching intent, then posts a
 * Mode 5 members-account request for that class. Each non-empty StudentCode in the response is
 * collected. showStudentList checks the students whose codes match, sorts the list with
 * StudentSortComparator(1) and shows it through ColoredTextAdapter2. A missing network shows the
 * dialog that finishes the activity, while other failures show an alert and leave the list unset.
 */
package com.britera.sucworld.views;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.comparators.StudentSortComparator;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.StudentInfo2;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.ColoredTextAdapter2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaAppUsersStudentWiseView extends AppCompatActivity implements LoadListener {
    @BindView(R.id.student_list_view)
    ListView mListView;
    private String organizationCode;
    private ApiEndpoints apiConfig;
    /**
     * Arrives from the class-wise screen with every student unchecked; only showStudentList sets
     * the check flag.
     */
    private List<StudentInfo2> studentList;
    /**
     * Filled only by the members-account response. Duplicate codes are kept and simply check the
     * same student twice.
     */
    private List<String> studentCodes;
    /**
     * Stays 0 when the extra is absent, since Bundle.getInt returns 0 for a missing key.
     */
    private int selectedClassId;

    /**
     * Call members account API
     *
     * @param jsonRequest Input JSON for API
     */
    private void sendMemberAccountRequest(JSONObject jsonRequest) {
        DebugLog.logInfo("get student member account list URL ", apiConfig.membersAccountUrl);
        DebugLog.logInfo("get student member account list request ", jsonRequest.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, apiConfig.membersAccountUrl, jsonRequest
                , response -> {

            AppUtils.dismissLoadingDialog();

            try {
                DebugLog.logInfo("get student member account Response ", response.toString());
                NamedValue nameValue = CommonUtils.parseStatusResponse(this, response.getString("MembersaccountResult"));
                if (nameValue.getKey().equalsIgnoreCase("success")) {
                    String jsonData = (String) nameValue.getValue();
                    if (!TextUtils.isEmpty(jsonData)) {
                        JSONArray jsonArray = new JSONArray(jsonData);
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // The empty default lets rows without a StudentCode be skipped by
                                // the emptiness check below.
                                String studCode = jsonArray.getJSONObject(i).optString("StudentCode", "");
                                if (!TextUtils.isEmpty(studCode)) {
                                    studentCodes.add(studCode);
                                }
                            }
                        }
                    }
                }
                // Runs even when nothing matched or the status was not success, so the list still
                // appears with no student checked.
                showStudentList();
            } catch (Exception e) {
                // Parse failures show a plain alert, and the list view is then never given an
                // adapter.
                showMessage(e.getMessage());
            }
        }, error -> {
            DebugLog.logInfo("get student member account list error", "" + error);
            AppUtils.dismissLoadingDialog();
            showMessage(getString(R.string.no_information_available));
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Only a JSON content type is sent, the same header as the class-wise screen's
                // student-details request.
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Initialize member variables
     */
    private void initData() {
        apiConfig = ApiEndpoints.getInstance(this);
        // Created before the request is queued because the response handler appends to it.
        studentCodes = new ArrayList<>();
    }

    /**
     * Refresh view with student list
     */
    private void showStudentList() {
        if (!studentCodes.isEmpty()) {
            // Each code checks at most one student, the first case-insensitive match. For codes
            // "a1" and "B2" and students "A1", "b2" and "c3", the first two are checked and "c3"
            // stays unchecked.
            for (String studentCode : studentCodes) {
                for (int i = 0; i < studentList.size(); i++) {
                    StudentInfo2 studentInfo = studentList.get(i);
                    if (studentInfo.getStudentCode().equalsIgnoreCase(studentCode)) {
                        studentInfo.setChecked(Boolean.TRUE);
                        studentList.set(i, studentInfo);
                        break;
                    }
                }
            }
        }
        // Sorting happens after marking, so the adapter receives the list in comparator order with
        // the final flags.
        Collections.sort(studentList, new StudentSortComparator(1));
        ColoredTextAdapter2 adapter = new ColoredTextAdapter2(this, studentList);
        mListView.setAdapter(adapter);
    }

    private void showError(String message) {
        if (!isFinishing()) DialogUtils.showOkDialog(this, message, this);
    }

    private void showMessage(String message) {
        if (!isFinishing()) DialogUtils.showAlert(this, message);
    }

    @Override
    public void onResult(Object response) {

    }

    @Override
    public void onOkClicked() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_app_users_student_wise_view);
        ButterKnife.bind(this);
        DebugLog.logInfo("Activity", "SaAppUsersStudentWiseView");
        // Must come before the request, which reads apiConfig and whose response fills
        // studentCodes.
        initData();

        // Get extras from previous activity
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            organizationCode = bundle.getString("OrganizationCode");
            studentList = (List<StudentInfo2>) bundle.getSerializable("StudentsList");
            selectedClassId = bundle.getInt("SelectedClassID");
        }

        // Only a missing network uses the dialog whose OK button finishes the activity; other
        // failures use plain alerts.
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject membersAccountJson = new JSONObject();
            JSONArray childrenJson = new JSONArray();
            try {
                // The class-wise screen posts Mode 4 to the same endpoint and reads a single
                // count. This request reads a StudentCode from every row.
                membersAccountJson.put("Mode", 5);
                membersAccountJson.put("ClassId", selectedClassId);
                membersAccountJson.put("OrganisationCode", organizationCode);
                childrenJson.put(membersAccountJson);
                Map<String, String> jsonParams = new HashMap<>();
                jsonParams.put("Membersaccount", childrenJson.toString());
                sendMemberAccountRequest(new JSONObject(jsonParams.toString()));
            } catch (Exception e) {
                showMessage(e.getMessage());
            }
        } else showError(getString(R.string.internet_fail));
    }

}

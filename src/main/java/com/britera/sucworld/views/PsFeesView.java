/*
 * Shows the logged-in student's name and class and, on submit, asks the fee service for that
 * student's fee items. Login details come from the extras or, when there are no extras, from the
 * cached login. submitRequest posts the organization, class and student codes. fetchFeesDetails
 * accepts the reply only when its first element has STATUS success, and parses VALUE into
 * FeeModule items. openFeesCollection passes them with the student, class, organization code,
 * login type 4 and role id to SaFeesCollectionView, and an empty list or any failure shows an
 * alert.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.models.ClassDetails;
import com.britera.sucworld.models.FeeModule;
import com.britera.sucworld.models.LoginUser;
import com.britera.sucworld.models.StudentInfo2;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.utils.ObjectCache;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PsFeesView extends Activity {

    private TextView studentNameView;
    private TextView classNameView;
    /**
     * Read by the display and request steps; stays null when neither the extras nor the cache
     * supplied it.
     */
    private LoginUser loginInfo;
    private String organizationCode;
    /**
     * Starts empty in initViews and is replaced only by a successful reply, so a later reply
     * without fees keeps the items from any earlier success.
     */
    private ArrayList<FeeModule> feesList;
    private ApiEndpoints appConfig;
    /**
     * Stays empty without extras; with extras it takes role_id, and getString returns null when
     * that key is absent.
     */
    private String roleId="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ps_fees_view);
        DebugLog.logInfo("Activity", "PsFeesView");
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // When extras exist, the cached login is not consulted even if LoginInfo is absent.
            // populateStudentInfo leaves the fields empty when loginInfo is null.
            loginInfo = (LoginUser) bundle.getSerializable("LoginInfo");
            roleId = bundle.getString("role_id");
        } else {
            // The cached object is cast straight to LoginUser.
            Object obj = ObjectCache.loadObject("cache_login_information", this);
            if (obj != null) {
                loginInfo = (LoginUser) obj;
            }
        }
        if (loginInfo != null) {
            // Left null without login info; it is sent as OCODE and passed on to the collection
            // screen.
            organizationCode = loginInfo.getOrganizationCode();
        }
        initViews();
        populateStudentInfo();
    }

    private void initViews() {
        studentNameView = findViewById(R.id.student_name_field);
        classNameView = findViewById(R.id.class_name_field);
        feesList = new ArrayList<>();
        // The fee request is sent only on this tap, not when the screen opens.
        findViewById(R.id.submit_btn_field).setOnClickListener(view -> submitRequest());
        appConfig = ApiEndpoints.getInstance(this);
    }

    private void openFeesCollection() {
        if (feesList != null && feesList.size() > 0) {
            // Student and class objects are built from the login details, not from the fee reply.
            StudentInfo2 selectedStudent = new StudentInfo2();
            selectedStudent.setStudentCode(loginInfo.getUniqueCode());
            selectedStudent.setStudentName(loginInfo.getStudentName());
            ClassDetails selectedClass = new ClassDetails();
            selectedClass.setClassName(loginInfo.getClassName());
            selectedClass.setClassId(loginInfo.getClassId());
            Intent collectionIntent = new Intent(PsFeesView.this, SaFeesCollectionView.class);
            collectionIntent.putExtra("FeesCollectionList", feesList);
            collectionIntent.putExtra("SelectedStudent", selectedStudent);
            collectionIntent.putExtra("SelectedClass", selectedClass);
            collectionIntent.putExtra("OrganizationCode", organizationCode);
            collectionIntent.putExtra("LoginType", "4");
            collectionIntent.putExtra("role_id", roleId);
            startActivity(collectionIntent);
        } else {
            showError(getString(R.string.fees_info_not_available));
        }
    }

    private void showError(String message) {
        // A reply can arrive after the user has left, so the alert is skipped once the activity is
        // finishing.
        if (!PsFeesView.this.isFinishing()) {
            DialogUtils.showAlert(PsFeesView.this, message);
        }
    }

    private void submitRequest() {
        String message = null;
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                JSONObject requestObject = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                requestObject.put("OCODE", organizationCode);
                // loginInfo is dereferenced inside the try, so a missing login ends in the catch
                // and its exception message is shown.
                requestObject.put("CLASSID", loginInfo.getClassId());
                requestObject.put("SCODE", loginInfo.getUniqueCode());
                jsonArray.put(requestObject);
                // Wraps the array under the Standards key; the map's text form is parsed back into
                // the POST body.
                Map<String, String> hashMap = new HashMap();
                hashMap.put("Standards", jsonArray.toString());
                fetchFeesDetails(new JSONObject(hashMap.toString()));
                return;
            } catch (Exception e) {
                message = e.getMessage();
            }
        } else {
            message = getString(R.string.internet_fail);
        }
        showError(message);
    }

    private void fetchFeesDetails(JSONObject jsonObject) {
        DebugLog.logInfo("Get Fees collection Details list URL ", appConfig.feesStandardsUrl);
        DebugLog.logInfo("Get Fees collection Details list request ", jsonObject.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                appConfig.feesStandardsUrl, jsonObject,
                response -> {
                    AppUtils.dismissLoadingDialog();
                    try {
                        DebugLog.logInfo("Get Fees collection Details list Response ", response.toString());
                        // The reply is layered: GetFeesStandardsResult holds a JSON array text,
                        // its first element's STATUS must equal success in any case, and that
                        // element's VALUE holds the FeeModule array text.
                        String jsonStr = response.getString("GetFeesStandardsResult");
                        if (!TextUtils.isEmpty(jsonStr)) {
                            JSONArray jsonArray = new JSONArray(jsonStr);
                            if (jsonArray.length() > 0) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(0);
                                jsonStr = jsonObject1.getString("STATUS");
                                if (!TextUtils.isEmpty(jsonStr)) {
                                    if (jsonStr.equalsIgnoreCase("success")) {
                                        jsonStr = jsonObject1.getString("VALUE");
                                        if (!TextUtils.isEmpty(jsonStr)) {
                                            Gson parser = new Gson();
                                            FeeModule[] feeModuleArr = parser.fromJson(jsonStr, FeeModule[].class);
                                            if (feeModuleArr != null && feeModuleArr.length > 0) {
                                                feesList = new ArrayList<FeeModule>(feeModuleArr.length);
                                                feesList.addAll(Arrays.asList(feeModuleArr));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Called for every parsed reply, so a non-success status ends in the
                        // fees-not-available alert unless an earlier reply already filled the
                        // list.
                        openFeesCollection();
                    } catch (Exception e) {
                        // A missing STATUS or VALUE key makes getString throw, so that exception
                        // message is shown.
                        showError(e.getMessage());
                    }
                },
                error -> {
                    String errorMessage = ErrorMessages.getErrorMessage(error, PsFeesView.this);
                    DebugLog.logInfo("Get Fees collection Details list error", errorMessage);
                    AppUtils.dismissLoadingDialog();
                    showError(errorMessage);
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(request);
    }

    private void populateStudentInfo() {
        // Without login info the name and class fields keep their layout text.
        if (loginInfo == null) {
            return;
        }
        classNameView.setText(loginInfo.getClassName());
        studentNameView.setText(loginInfo.getStudentName());
    }
}

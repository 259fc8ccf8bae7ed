/*
 * Loads a staff member's certification data through a chain of server calls and shows the image of
 * the latest certificate. onCreate takes UniqueCode from the Intent, and requestStaffDetails
 * fetches the staff profile. Next, requestLevelList and requestLevels post for the level list, and
 * then requestLatestRecord and requestCertificationRecords post for the latest certification
 * status; each step starts only after the previous response has parsed. showLatestCertificate
 * matches the latest level id against the loaded levels and shows that level's image when the
 * status is "2". The programme button passes the profile and the level list to
 * TeacherVideoClassesOneView.
 */
package com.britera.sucworld.views;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.LevelItem;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.StaffProfile;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeacherCertificationsView extends AppCompatActivity implements LoadListener {
    @BindView(R.id.latest_certificate_image_field)
    ImageView mImageView;
    /**
     * Created in initData before any request; every request reads its URL from it.
     */
    private ApiEndpoints serverConfig;
    private String uniqueCode;
    /**
     * Stays null until the staff details arrive; certificationProgrammeSelected checks it before
     * opening the next screen.
     */
    private StaffProfile staffInfo = null;
    /**
     * Holds the LevelItem objects added by requestLevels. It is created in initData during
     * onCreate and is passed whole as an Intent extra.
     */
    private ArrayList<Object> levelsList;
    /**
     * Both start as empty strings so showLatestCertificate can compare them without null checks
     * when no record arrived.
     */
    private String latestLevelId = "";
    private String latestStatus = "";


    private void checkLevelsLoaded() {
        // Reached after every parsed levels response, including non-success ones; an empty list
        // ends in an OK dialog that closes the screen.
        if (!levelsList.isEmpty()) {
            requestLatestRecord();
        } else {
            showMessage(getString(R.string.no_information_available));
        }
    }

    private void requestStaffDetails() {
        AppUtils.showLoadingDialog(this);
        // uniqueCode is appended directly to the details URL, so a null code becomes the text
        // "null".
        String url = serverConfig.teacherDetailsUrl + uniqueCode;
        DebugLog.logInfo("Staff details URL ", url);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            AppUtils.dismissLoadingDialog();
                            DebugLog.logInfo("Staff details response ", response.toString());
                            String responseValue = response.optString("GetTeacherDetailsResult");
                            // The result field holds JSON array text, and only its first element
                            // is used as the profile.
                            JSONArray dataArray = new JSONArray(responseValue);
                            if (dataArray.length() > 0) {
                                JSONObject rootObject = dataArray.getJSONObject(0);
                                Gson parser = new Gson();
                                // Gson maps the record's keys onto StaffProfile; staffInfo is set
                                // before the levels request, so the button has a profile once the
                                // levels load.
                                staffInfo = parser.fromJson(rootObject.toString(), StaffProfile.class);
                                // The next step of the chain, which runs only when a profile was
                                // found.
                                requestLevelList();
                            } else {
                                // An empty array stops the chain with an alert and leaves the
                                // screen open.
                                showError(getString(R.string.staff_information_not_available));
                            }
                        } catch (Exception e) {
                            DebugLog.logInfo("Staff details exception ", "" + e.getMessage());
                            showError(e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String errorMessage = ErrorMessages.getErrorMessage(error, TeacherCertificationsView.this);
                DebugLog.logInfo("Staff details error", "" + errorMessage);
                AppUtils.dismissLoadingDialog();
                showError(errorMessage);
            }
        });

        SucApplicationController.getInstance().addToRequestQueue(request);
    }

    private void requestLatestRecord() {
        String message;
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                JSONArray paramsArray = new JSONArray();
                JSONObject jsonMode = new JSONObject();
                jsonMode.put("Mode", "CertificationLevelStatusLatestRecord");
                // The staff id sent here is the same uniqueCode used in the details URL.
                jsonMode.put("StaffId", uniqueCode);
                paramsArray.put(jsonMode);

                Map params = new HashMap();
                params.put("TeacherCertificationProgram", paramsArray.toString());
                // The map's text form, {TeacherCertificationProgram=[{...}]}, is parsed again by
                // JSONObject, whose parser accepts = between key and value. The result is a body
                // that holds the parameter array under that key.
                JSONObject request = new JSONObject(params.toString());
                requestCertificationRecords(request);
                // The return skips the showMessage below, which runs only after a failure or when
                // there is no network.
                return;
            } catch (Exception e) {
                message = e.getMessage();
            }
        } else {
            message = getString(R.string.internet_fail);
        }
        // An OK dialog whose handler finishes the activity.
        showMessage(message);
    }

    private void requestCertificationRecords(JSONObject requestBody) {
        String url = serverConfig.teacherCertificationUrl;
        DebugLog.logInfo("get teacher certification records URL ", url);
        DebugLog.logInfo("get teacher certification records request ", requestBody.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                url,
                requestBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppUtils.dismissLoadingDialog();
                try {
                    DebugLog.logInfo("get teacher certification records Response ", response.toString());
                    String resultValue = response.optString("TeacherCertificationProgramResult");

                    NamedValue statusResponse = CommonUtils.parseStatusResponse(TeacherCertificationsView.this, resultValue);
                    if (statusResponse.getKey().equalsIgnoreCase("success")) {
                        String recordsResult = (String) statusResponse.getValue();
                        // Text that is not a JSON array throws and is shown as an alert; an empty
                        // array leaves latestLevelId and latestStatus unchanged.
                        JSONArray certificationsArray = new JSONArray(recordsResult);
                        if (certificationsArray.length() > 0) {
                            // The first element is treated as the latest record. For example,
                            // {"LevelId":"3","Status":"2"} sets latestLevelId to "3" and
                            // latestStatus to "2".
                            JSONObject latestRecord = certificationsArray.getJSONObject(0);
                            latestLevelId = latestRecord.optString("LevelId");
                            latestStatus = latestRecord.optString("Status");
                        }
                    }
                    // Runs for any parsed response; when no level matches, nothing is shown.
                    showLatestCertificate();
                } catch (Exception e) {
                    DebugLog.logInfo("get teacher certification records Response Exception", e.getMessage());
                    showError(e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String errorMessage = ErrorMessages.getErrorMessage(error, TeacherCertificationsView.this);
                DebugLog.logInfo("get teacher certification records Response error", errorMessage);
                AppUtils.dismissLoadingDialog();
                showError(errorMessage);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(request);
    }


    private void requestLevelList() {
        String message;
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                JSONArray paramsArray = new JSONArray();
                JSONObject jsonMode = new JSONObject();
                // Mode is a number here, while the other requests send text modes.
                jsonMode.put("Mode", 11);
                jsonMode.put("RoleId", "14");
                paramsArray.put(jsonMode);

                Map params = new HashMap();
                params.put("TeacherCertificationProgram", paramsArray.toString());
                // The same map-to-text reparse as in requestLatestRecord.
                JSONObject request = new JSONObject(params.toString());
                requestLevels(request);
                return;
            } catch (Exception e) {
                message = e.getMessage();
            }
        } else {
            message = getString(R.string.internet_fail);
        }
        showMessage(message);
    }


    private void requestLevels(JSONObject requestBody) {
        String url = serverConfig.teacherCertificationUrl;
        DebugLog.logInfo("get teacher videos or theory list URL ", url);
        DebugLog.logInfo("get teacher videos or theory list request ", requestBody.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                url,
                requestBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppUtils.dismissLoadingDialog();
                try {
                    DebugLog.logInfo("get teacher levels list Response ", response.toString());
                    String resultValue = response.optString("TeacherCertificationProgramResult");
                    NamedValue statusResponse = CommonUtils.parseStatusResponse(TeacherCertificationsView.this, resultValue);
                    if (statusResponse.getKey().equalsIgnoreCase("success")) {
                        String resultString = (String) statusResponse.getValue();
                        Gson parser = new Gson();
                        // Gson turns the JSON array text into LevelItem objects; a null result
                        // string gives a null array, which skips the loop.
                        LevelItem[] itemsList = parser.fromJson(resultString, LevelItem[].class);
                        if (itemsList != null && itemsList.length > 0) {

                            for (LevelItem item : itemsList) {
                                levelsList.add(item);
                            }
                        }
                    }
                    // Called even when the status is not success, so an empty list still reaches
                    // the no-information dialog.
                    checkLevelsLoaded();
                } catch (Exception e) {
                    DebugLog.logInfo("get teacher levels list Response Exception", e.getMessage());
                    showError(e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String errorMessage = ErrorMessages.getErrorMessage(error, TeacherCertificationsView.this);
                DebugLog.logInfo("get teacher levels list Response error", errorMessage);
                AppUtils.dismissLoadingDialog();
                showError(errorMessage);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(request);
    }

    private void initData() {
        serverConfig = ApiEndpoints.getInstance(TeacherCertificationsView.this);
        // Created before the first request so the response handlers and the button can use it
        // without null checks.
        levelsList = new ArrayList<>();
    }

    private void showMessage(String errorMessage) {
        if (!isFinishing()) {
            DialogUtils.showOkDialog(this, errorMessage, this);
        }
    }

    private void showError(String errorMessage) {
        if (!isFinishing()) {
            DialogUtils.showAlert(this, errorMessage);
        }
    }


    private void showLatestCertificate() {

        if (!levelsList.isEmpty()) {

            for (Object levelItem : levelsList) {
                if (levelItem instanceof LevelItem) {
                    LevelItem item = (LevelItem) levelItem;
                    // Level ids are compared as text. item.getSno() is turned into a string and
                    // matched case-insensitively against latestLevelId, so Sno 3 matches "3".
                    if (latestLevelId.equalsIgnoreCase(String.valueOf(item.getSno()))) {
                        String imageUrl = item.getImage();
                        if (!TextUtils.isEmpty(imageUrl)) {
                            // Only status "2" shows the image; any other status leaves the image
                            // layout with the visibility its layout file gives it.
                            if (latestStatus.equalsIgnoreCase("2")) {
                                View imageLayout = findViewById(R.id.latest_certificate_image_layout_field);
                                imageLayout.setVisibility(View.VISIBLE);
                                Picasso.get()
                                        .load(imageUrl)
                                        .into(mImageView);
                                // Stops at the first matching level that has an image.
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    @OnClick(R.id.certification_programme_btn_field)
    public void certificationProgrammeSelected() {
        // staffInfo is set by the details response, so a tap before that response arrives shows
        // the staff-information alert.
        if (staffInfo != null) {
            if (!levelsList.isEmpty()) {
                Intent nextView = new Intent(this, TeacherVideoClassesOneView.class);
                nextView.putExtra("UniqueCode", uniqueCode);
                nextView.putExtra("StaffInfo", staffInfo);
                nextView.putExtra("TeacherLevelsList", levelsList);

                startActivity(nextView, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());

            } else {
                showError(getString(R.string.no_information_available));
            }
        } else {
            showError(getString(R.string.staff_information_not_available));
        }
    }

    @Override
    public void onOkClicked() {
        finish();
    }

    /**
     * Left empty: this screen ignores result values.
     */
    @Override
    public void onResult(Object value) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.teacher_certifications_view);
        ButterKnife.bind(this);
        DebugLog.logInfo("Activity", "TeacherCertificationsView");

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Without extras, uniqueCode stays null and is still used in the details URL.
            uniqueCode = extras.getString("UniqueCode");
        }
        initData();
        // Without a network the chain never starts and only an alert is shown, so staffInfo stays
        // null and the level list stays empty.
        if (NetworkUtils.isNetworkAvailable(this)) {
            requestStaffDetails();
        } else {
            showError(getString(R.string.internet_fail));
        }
    }
}

/*
 * Loads the teacher certification levels, then the teacher's latest certification record, and
 * shows the certificate image of that record's level when its status matches; a button then passes
 * the level list on to the video classes screen. onCreate starts a chain of two POST requests to
 * the same certification URL. The levels reply fills levels, and onLevelsLoaded starts the records
 * request only when levels is non-empty. The records reply sets latestLevelId and latestStatus,
 * and applyLatestCertificate then compares them with each level. A failure while building a
 * request, or an empty level list, leads to an OK dialog that finishes the activity; reply and
 * parse errors show a plain alert instead.
 */
package com.britera.sucworld.views;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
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

public class SaCertificationProgrammeView extends AppCompatActivity implements LoadListener {

    @BindView(R.id.latest_certificate_image_field)
    ImageView mImageView;

    private String uniqueCode;

    private ApiEndpoints config;
    /**
     * Filled once from the levels reply and passed whole as the TeacherLevelsList extra; the
     * element type is Object, so applyLatestCertificate checks the type of each element.
     */
    private ArrayList<Object> levels;
    /**
     * Both start as empty strings, so the comparisons in applyLatestCertificate never see null
     * when no record arrives.
     */
    private String latestLevelId="";
    private String latestStatus="";

    @Override
    public void onOkClicked() {
        finish();
    }

    @OnClick(R.id.certification_programme_btn_field)
    public void certificationProgrammeSelected() {
        // levels stays empty until a levels reply succeeds, so a tap made early or after a failed
        // load shows an alert instead of starting the next screen.
        if (!levels.isEmpty()) {
            Intent certificationIntent = new Intent(this, SaCertificationVideoClassesOneView.class);
            certificationIntent.putExtra("UniqueCode",uniqueCode);
            // The ArrayList is stored as a Serializable extra, so its elements must be
            // serializable for the next screen to receive them.
            certificationIntent.putExtra("TeacherLevelsList",levels);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                startActivity(certificationIntent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
            } else {
                startActivity(certificationIntent);
            }
        } else {
            showError(getString(R.string.no_information_available));
        }
    }

    @Override
    public void onResult(Object result) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_certification_programme_view);
        ButterKnife.bind(this);
        DebugLog.logInfo("Activity", "SaCertificationProgrammeView");

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            uniqueCode = bundle.getString("UniqueCode");
        }
        // initState must run first, because it creates levels and config, which the request and
        // its reply handler use.
        initState();
        requestLevelsList();
    }

    private void initState() {
        config = ApiEndpoints.getInstance(this);
        levels = new ArrayList<>();
    }

    private void requestLevelsList() {
        String errorMsg;
        boolean networkAvailable = NetworkUtils.isNetworkAvailable(this);
        if (networkAvailable) {
            try {
                JSONArray infoArray = new JSONArray();
                JSONObject parentObj = new JSONObject();
                parentObj.put("Mode", 11);
                parentObj.put("RoleId", "3");
                infoArray.put(parentObj);

                Map<String, String> items = new HashMap<>();
                items.put("TeacherCertificationProgram", infoArray.toString());
                // The map's toString form {TeacherCertificationProgram=[...]} is parsed again by
                // JSONObject, which accepts = between key and value, so the array becomes the
                // value of a single key.
                JSONObject data = new JSONObject(items.toString());
                sendLevelsRequest(data);
                // Returning here skips the OK dialog below, which is reached only when building
                // the request fails or the network is down.
                return;
            } catch (Exception jex) {
                errorMsg = jex.getMessage();

            }
        } else {
            errorMsg = getString(R.string.internet_fail);

        }
        showRetryDialog(errorMsg);
    }

    private void sendLevelsRequest(final JSONObject data) {
        DebugLog.logInfo("get teacher videos or theory list URL ", config.teacherCertificationUrl);
        DebugLog.logInfo("get teacher videos or theory list request ", data.toString());
        // The loading dialog stays up until one of the two listeners below dismisses it.
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, config.teacherCertificationUrl, data, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppUtils.dismissLoadingDialog();
                try {
                    DebugLog.logInfo("get teacher levels list Response ", response.toString());
                    String resultText = response.optString("TeacherCertificationProgramResult");
                    NamedValue statusObj = CommonUtils.parseStatusResponse(SaCertificationProgrammeView.this, resultText);
                    String resultStatus = statusObj.getKey();
                    boolean isSuccess = resultStatus.equalsIgnoreCase("success");
                    if (isSuccess) {
                        resultText = (String) statusObj.getValue();
                        Gson gson = new Gson();
                        // Gson maps the payload string to an array of LevelItem; a null or empty
                        // result adds nothing, so onLevelsLoaded sees an empty list.
                        LevelItem[] items = gson.fromJson(resultText, LevelItem[].class);
                        if (items != null && items.length > 0) {
                            for (LevelItem item : items) {
                                levels.add(item);
                            }
                        }
                    }
                    // Runs for any status, so a non-success reply leaves levels empty and ends in
                    // the no-information OK dialog.
                    onLevelsLoaded();
                } catch (Exception jex) {
                    DebugLog.logInfo("get teacher levels list Response Exception", jex.getMessage());
                    showError(jex.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String errMsg = ErrorMessages.getErrorMessage(error, SaCertificationProgrammeView.this);
                DebugLog.logInfo("get teacher levels list Response error", errMsg);
                AppUtils.dismissLoadingDialog();
                // A network or server error shows a plain alert, so unlike the OK dialog it leaves
                // the screen open with no levels loaded.
                showError(errMsg);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        // Queued on the shared Volley queue; onResponse runs later and drives the rest of the
        // chain.
        SucApplicationController.getInstance().addToRequestQueue(request);
    }

    private void onLevelsLoaded() {
        // The records request is sent only when there are levels to match the latest record
        // against.
        if (!levels.isEmpty()) {
            requestCertificationRecords();
        } else {
            showRetryDialog(getString(R.string.no_information_available));
        }
    }

    private void requestCertificationRecords() {
        String errorMsg;
        boolean networkAvailable = NetworkUtils.isNetworkAvailable(this);
        if (networkAvailable) {
            try {
                JSONArray infoArray = new JSONArray();
                JSONObject parentObj = new JSONObject();
                parentObj.put("Mode", "CertificationLevelStatusLatestRecord");
                // The records lookup is keyed by the unique code from the launching intent.
                parentObj.put("StaffId", uniqueCode);
                infoArray.put(parentObj);

                Map<String, String> items = new HashMap<>();
                items.put("TeacherCertificationProgram", infoArray.toString());
                JSONObject data = new JSONObject(items.toString());
                sendRecordsRequest(data);
                return;
            } catch (Exception jex) {
                errorMsg = jex.getMessage();

            }
        } else {
            errorMsg = getString(R.string.internet_fail);

        }
        showRetryDialog(errorMsg);
    }

    private void sendRecordsRequest(final JSONObject data) {
        DebugLog.logInfo("get teacher certification records URL ", config.teacherCertificationUrl);
        DebugLog.logInfo("get teacher certification records request ", data.toString());
        // A second loading dialog is shown for this request and is dismissed by its own listeners.
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, config.teacherCertificationUrl, data, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppUtils.dismissLoadingDialog();
                try {
                    DebugLog.logInfo("get teacher certification records Response ", response.toString());
                    String resultText = response.optString("TeacherCertificationProgramResult");
                    NamedValue statusObj = CommonUtils.parseStatusResponse(SaCertificationProgrammeView.this, resultText);
                    String resultStatus = statusObj.getKey();
                    boolean isSuccess = resultStatus.equalsIgnoreCase("success");
                    if (isSuccess) {
                        resultText = (String) statusObj.getValue();
                        // Only the first array element is read as the latest record, and any later
                        // elements are ignored; a missing LevelId gives an empty string, and
                        // Status defaults to empty.
                        JSONArray records = new JSONArray(resultText);
                        int noOfItems = records.length();
                        if (noOfItems>0) {
                            JSONObject lastItem = records.getJSONObject(0);
                            latestLevelId = lastItem.optString("LevelId");
                            latestStatus = lastItem.optString("Status","");
                        }
                    }
                    // Called even when the status is not success; in that case latestLevelId and
                    // latestStatus keep their empty starting values and no level matches.
                    applyLatestCertificate();
                } catch (Exception jex) {
                    DebugLog.logInfo("get teacher certification records Response Exception", jex.getMessage());
                    showError(jex.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String errMsg = ErrorMessages.getErrorMessage(error, SaCertificationProgrammeView.this);
                DebugLog.logInfo("get teacher certification records Response error", errMsg);
                AppUtils.dismissLoadingDialog();
                showError(errMsg);
            }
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

    private void showError(String errMsg) {
        if (!isFinishing()) DialogUtils.showAlert(this, errMsg);
    }

    private void showRetryDialog(String msgId) {
        // Passes this activity as the listener, so pressing OK calls onOkClicked, which finishes
        // the activity.
        if (!isFinishing()) DialogUtils.showOkDialog(this, msgId, this);
    }

    private void applyLatestCertificate() {
        if (levels.isEmpty()) return;
        for (Object object : levels) {
            if (object instanceof LevelItem) {
                LevelItem levelItem = (LevelItem) object;
                // A level matches when its sno, as text, equals latestLevelId ignoring case and
                // the latest status is the text 2. For example, latestLevelId "3" with status "2"
                // selects the level whose getSno() returns 3.
                if (latestLevelId.equalsIgnoreCase(String.valueOf(levelItem.getSno()))&&latestStatus.equalsIgnoreCase("2")) {
                    String imageUrl = levelItem.getImage();
                    // A matching level with an empty image is skipped and the loop keeps looking;
                    // the first match that has an image sets its wrapping layout visible, loads
                    // the image with Picasso, and stops the loop.
                    if (!TextUtils.isEmpty(imageUrl)) {
                        findViewById(R.id.latest_certificate_image_layout_field).setVisibility(View.VISIBLE);
                        Picasso.get().load(imageUrl).into(mImageView);
                        return;
                    }
                }
            }
        }
    }
}

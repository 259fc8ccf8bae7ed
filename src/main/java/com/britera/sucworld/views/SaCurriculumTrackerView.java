/*
 * Loads the organization's class list when the screen starts and then offers two curriculum
 * screens and a demo video. onCreate reads the organization code, prepares classesList and
 * serverConfig, and posts a JSON request. The response listener fills classesList from the class
 * array the server returns. The two curriculum buttons pass on the code and the loaded list. They
 * refuse to move on while the list is empty: before the reply, after a failed request, or after a
 * non-success status.
 */
package com.britera.sucworld.views;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.models.ClassDetails;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.utils.SoapResultNames;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaCurriculumTrackerView extends AppCompatActivity {
    /**
     * Filled only by the response listener and empty until then. Its ArrayList type is what lets
     * the Serializable cast in the button handlers succeed.
     */
    private List<ClassDetails> classesList;
    /**
     * Null when started without extras. JSONObject.put then leaves SCHOOLCode out, and the extras
     * passed to the next screens carry null.
     */
    private String organizationCode;
    private ApiEndpoints serverConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_curriculum_tracker_view);
        ButterKnife.bind(this);
        DebugLog.logInfo("Activity", "SaCurriculumTrackerView");

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            organizationCode = extras.getString("OrganizationCode");
        }

        // Must run before the request, because requestClassesList reads serverConfig and its
        // listener appends to classesList.
        initState();

        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject requestBodyObj = new JSONObject();
            JSONArray requestArray = new JSONArray();
            try {
                requestBodyObj.put("SCHOOLCode", organizationCode);
                requestArray.put(requestBodyObj);

                Map<String, String> requestMap = new HashMap<>();
                requestMap.put("SUCCODESenapathi", requestArray.toString());
                // The map's {SUCCODESenapathi=[...]} text parses as JSON because org.json accepts
                // '=' as the key separator, so the array arrives as a nested value.
                JSONObject requestJSON = new JSONObject(requestMap.toString());
                requestClassesList(requestJSON);
            } catch (Exception e) {
                showMessage(e.getMessage());
            }
        } else {
            showMessage(getString(R.string.internet_fail));
        }
    }

    private void initState() {
        classesList = new ArrayList<>();
        serverConfig = ApiEndpoints.getInstance(this);
    }

    /**
     * Posts to classNamesByCodeUrl through the shared Volley queue. Both listeners dismiss the
     * loading dialog before anything else.
     */
    private void requestClassesList(JSONObject requestJSON) {
        DebugLog.logInfo("Student classes list URL ", serverConfig.classNamesByCodeUrl);
        DebugLog.logInfo("Student classes list request ", requestJSON.toString());
        AppUtils.showLoadingDialog(this);

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, serverConfig
                .classNamesByCodeUrl, requestJSON, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppUtils.dismissLoadingDialog();
                try {
                    DebugLog.logInfo("Student classes list Response ", response.toString());
                    // The named result field holds a string that parseStatusResponse splits into a
                    // status key and a JSON array string as the value.
                    String classesResult = response.getString(SoapResultNames.classNamesResult);
                    NamedValue classesNV = CommonUtils.parseStatusResponse
                            (SaCurriculumTrackerView.this, classesResult);
                    String status = classesNV.getKey();
                    String jsonStr = (String) classesNV.getValue();
                    if (status.equalsIgnoreCase("success")) {
                        JSONArray classesArray = new JSONArray(jsonStr);
                        if (classesArray.length() > 0) {
                            Gson gson = new Gson();
                            ClassDetails[] detailsArray = gson.fromJson(classesArray.toString
                                    (), ClassDetails[].class);
                            if (detailsArray != null && detailsArray.length > 0) {
                                // Example: a value of [{...},{...}] adds two ClassDetails, both
                                // with checked set to false.
                                for (ClassDetails classDetails : detailsArray) {
                                    classDetails.setChecked(Boolean.FALSE);
                                    classesList.add(classDetails);
                                }
                            }
                        }
                    }
                    onClassesLoaded();
                } catch (Exception e) {
                    showMessage(e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DebugLog.logInfo("Student classes list error", "" + error.getMessage());
                AppUtils.dismissLoadingDialog();
                showMessage(getString(R.string.no_information_available));
            }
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

    private void onClassesLoaded() {
    }

    /**
     * Needs at least one loaded class. The list goes to the next screen as a Serializable extra
     * along with the organization code.
     */
    @OnClick(R.id.create_curriculum_btn_field)
    public void createCurriculumBtnSelected() {
        if (!classesList.isEmpty()) {
            Intent intent = new Intent(this, SaCreateCurriculumTrackerView.class);
            intent.putExtra("OrganizationCode", organizationCode);
            intent.putExtra("ClassesList", (Serializable) classesList);
            startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
        } else {
            showMessage(getString(R.string.no_classes_found));
        }
    }

    /**
     * Uses the same empty-list guard and extras as createCurriculumBtnSelected, but opens the
     * tracking screen.
     */
    @OnClick(R.id.track_curriculum_btn_field)
    public void trackCurriculumBtnSelected() {
        if (!classesList.isEmpty()) {
            Intent intent = new Intent(this, SaTrackCurriculumView.class);
            intent.putExtra("OrganizationCode", organizationCode);
            intent.putExtra("ClassesList", (Serializable) classesList);
            startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
        } else {
            showMessage(getString(R.string.no_classes_found));
        }
    }

    @OnClick(R.id.video_icon_btn_field)
    public void demoVideoSelected() {
        // Depends on no loaded data, so it works even when the class request failed. It passes
        // only the fixed VideoMode value.
        Intent intent = new Intent(this, VideoPlayingView.class);
        intent.putExtra("VideoMode", 34);
        startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
    }

    private void showMessage(String msg) {
        // Skips the alert once the activity is finishing, since the network callbacks can arrive
        // after the user has left the screen.
        if (!isFinishing()) {
            DialogUtils.showAlert(this, msg);
        }
    }
}

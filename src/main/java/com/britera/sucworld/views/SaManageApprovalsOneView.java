/*
 * First step of an approvals flow. It loads class names for an organization into a spinner. On
 * submit it fetches the organization's resource profile, then opens SaManageApprovalsTwoView with
 * the id, profile, selected class and code. onCreate calls setupViews first, so that the class
 * list and endpoints exist, then posts the class request. The profile fetch is best-effort: a
 * parse exception and a network error both still open the next screen. Only a null or empty parsed
 * profile array stops without navigating.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.comparators.MultiTypeComparator;
import com.britera.sucworld.models.ClassDetails;
import com.britera.sucworld.models.SchoolProfile3;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.TextArrayAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaManageApprovalsOneView extends Activity implements LoadListener {

    private String organizationCode;
    private Spinner classSpinner;
    /**
     * Appended to the resources URL and forwarded to the next screen. It is null if the extra is
     * missing.
     */
    private String organizationId;

    /**
     * Set from the first profile in the response. A later fetch that fails or returns an empty
     * string leaves the earlier value in place.
     */
    private SchoolProfile3 organizationInfo;

    private ApiEndpoints userSession;
    /**
     * Typed as Object for the comparator and adapter. After sorting, its indices are the spinner
     * positions.
     */
    private List<Object> classes;
    /**
     * Null until the spinner reports a selection, and sent as is in that case.
     */
    private ClassDetails selectedClass;

    private void closeScreen() {
        this.finish();
    }

    // Start the request to fetch the organization details
    private void fetchOrganizationInfo() {

        AppUtils.showLoadingDialog(this);
        // The id is concatenated directly onto the base URL with no separator or encoding. A null
        // id becomes the text "null".
        String queryParam = userSession.schoolResourcesUrl + organizationId;
        DebugLog.logInfo("get organization info url ", queryParam);

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET,
                queryParam, null, response -> {
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("Get Organization info response ", response.toString());
                String value = response.getString("GetSchoolResourcesResult");
                if (!TextUtils.isEmpty(value)) {

                    Gson gsonParser = new Gson();
                    SchoolProfile3[] details;

                    details = gsonParser.fromJson(value, SchoolProfile3[].class);
                    // This is the one path that returns without opening the next screen. An empty
                    // result string skips parsing and still navigates.
                    if (details == null || details.length <= 0) {
                        return;
                    }
                    organizationInfo = details[0];

                }
                openApprovalsTwo();
            } catch (Exception e) {
                // Parse failures still navigate, keeping whatever organizationInfo already held.
                openApprovalsTwo();
            }

        }, error -> {
            AppUtils.dismissLoadingDialog();
            // Network errors also navigate, so the next screen may receive null profile data.
            openApprovalsTwo();
        });

        // Add the request to the RequestQueue.
        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
    }

    // Start the request to fetch the class names
    private void fetchClasses(JSONObject requestParams) {

        DebugLog.logInfo("Student classes list URL ", userSession.classNamesByCodeUrl);
        DebugLog.logInfo("Student classes list request ", requestParams.toString());

        AppUtils.showLoadingDialog(this);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                userSession.classNamesByCodeUrl, requestParams, response -> {
            AppUtils.dismissLoadingDialog();

            try {
                DebugLog.logInfo("Get Organization Details Response ", response.toString());

                String value = response.getString("GetClassNamesbycodeResult");
                // The result string is a JSON array whose first element carries STATUS and VALUE.
                // For [{"STATUS":"success","VALUE":"[...]"}] the classes are added. If STATUS is
                // "failed" and VALUE is "No classes", the loop adds nothing and "No classes" is
                // shown as the message. A missing STATUS key throws, and the exception text is
                // shown.
                JSONArray jsonArray = new JSONArray(value);

                if (jsonArray.length() > 0) {
                    JSONObject children = jsonArray.getJSONObject(0);
                    String status = children.getString("STATUS");

                    if (!TextUtils.isEmpty(status)) {
                        value = children.getString("VALUE");
                        if (!TextUtils.isEmpty(value)) {
                            if (status.equalsIgnoreCase("success")) {
                                Gson gsonParser = new Gson();
                                ClassDetails[] classNamesDetails;

                                classNamesDetails = gsonParser.fromJson(value, ClassDetails[].class);
                                if (classNamesDetails != null && classNamesDetails.length > 0) {
                                    classes.addAll(Arrays.asList(classNamesDetails));
                                }
                            }
                        }
                    } else {
                        // An empty status or an empty array clears the value, so
                        // populateClassSpinner falls back to the generic message.
                        value = null;
                    }
                } else {
                    value = null;
                }
                populateClassSpinner(value);

            } catch (Exception e) {
                showMessage(e.getMessage());
            }

        }, error -> {
            DebugLog.logDebug("Get Organization Details error", "" + error);

            AppUtils.dismissLoadingDialog();
            String message = getString(R.string.no_information_available);
            showMessage(message);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        // Add the request to the RequestQueue.
        SucApplicationController.getInstance().addToRequestQueue(jsonObjectRequest);
    }


    // Initialize the views
    private void setupViews() {

        classSpinner = (Spinner) findViewById(R.id.select_class_spinner_field);
        classes = new ArrayList<>();

        View resultsButton = findViewById(R.id.submit_btn_field);
        // Submit fetches the profile first. Navigation happens inside that request's callbacks.
        resultsButton.setOnClickListener(view -> fetchOrganizationInfo());

        classSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long isSelected) {

                Object object = classes.get(pos);
                // The cast holds because only ClassDetails entries are ever added to classes.
                selectedClass = (ClassDetails) object;

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Assigned before onCreate sends the first request, which reads the endpoint URLs from it.
        userSession = ApiEndpoints.getInstance(this);

        View videoTrainingIcon = findViewById(R.id.video_icon_btn_field);
        videoTrainingIcon.setOnClickListener(view -> openVideoPlayer());

    }

    private void populateClassSpinner(String message) {
        if (!classes.isEmpty()) {

            // Sorting in place before the adapter is built keeps the spinner positions and the
            // list indices the same.
            Collections.sort(classes, new MultiTypeComparator());
            TextArrayAdapter adapter = new TextArrayAdapter(this, R.layout.custom_spinner_view, classes);
            classSpinner.setAdapter(adapter);

        } else {
            // An empty or null text falls back to the generic message, and OK then closes the
            // screen.
            if (TextUtils.isEmpty(message)) {
                message = getString(R.string.no_information_available);
            }
            showMessage(message);
        }
    }

    private void showMessage(String message) {
        // OK on any message leads to onOkClicked, which finishes this screen.
        DialogUtils.showOkDialog(this, message, this);
    }

    @Override
    public void onOkClicked() {
        closeScreen();
    }

    @Override
    public void onResult(Object result) {

    }

    private void openApprovalsTwo() {
        Intent intent = new Intent(this, SaManageApprovalsTwoView.class);
        intent.putExtra("OrganizationID", organizationId);
        // organizationInfo and selectedClass may be null here, depending on the fetch outcome and
        // the spinner state.
        intent.putExtra("OrganizationInfo", organizationInfo);
        intent.putExtra("SelectedClassInfo", selectedClass);
        intent.putExtra("OrgCode",organizationCode);

        startActivity(intent);
    }

    public void openVideoPlayer() {
        Intent intent = new Intent(this, VideoPlayingView.class);
        intent.putExtra("VideoMode", 16);
        startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
    }


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sa_manage_approvals_one_view);
        DebugLog.logInfo("Activity", "SaManageApprovalsOneView");

        // Must run before the extras are used to send fetchClasses, since it creates the class
        // list and the endpoint session.
        setupViews();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            organizationId = extras.getString("OrganizationID");
            organizationCode = extras.getString("OrganizationCode");
        }

        String message = "";
        if (NetworkUtils.isNetworkAvailable(this)) {

            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();

            try {
                // The organization code goes in a one-element array under the SUCCODESenapathi
                // key. A null code is left out by org.json's put.
                jsonObject.put("SCHOOLCode", organizationCode);
                jsonArray.put(jsonObject);

                Map<String, String> queryParam = new HashMap<>();
                queryParam.put("SUCCODESenapathi", jsonArray.toString());

                // The map's "{key=value}" text is parsed leniently into a JSON object
                JSONObject jsonObj = new JSONObject(queryParam.toString());
                fetchClasses(jsonObj);
                // Only the failure branches fall through to the message below.
                return;

            } catch (Exception e) {
                message = e.getMessage();
            }
        } else {
            message = getString(R.string.internet_fail);
        }
        showMessage(message);

    }

}

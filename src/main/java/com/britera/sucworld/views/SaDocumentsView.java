/*
 * Shows a documents menu for one organization and role, and loads that organization's class list
 * for the screens it opens. onCreate reads the organization code, name and role id from the
 * launching intent and posts a request for the classes. A successful response appends them to
 * classesList. Four of the five button handlers sort that shared list in place and pass it along
 * with the codes, or show a no-classes alert while it is empty. If there is no network or the
 * request body cannot be built, an OK dialog is shown, and its OK button closes the activity
 * through onOkClicked.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.comparators.MultiTypeComparator;
import com.britera.sucworld.models.ClassDetails;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.NetworkUtils;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaDocumentsView extends Activity implements LoadListener {

    /**
     * classesList stays empty until the class fetch succeeds, so a tap before then, or after a
     * failed fetch, only shows the no-classes alert.
     */
    @OnClick(R.id.aadhaar_update_btn_field)
    public void aadhaarUpdateSelected() {
        if(!classesList.isEmpty()) {
            // The sort is done in place on the shared list, so the next screen receives the
            // comparator's order, and this activity's list keeps that order afterwards.
            Collections.sort(classesList, new MultiTypeComparator());
            Intent intent = new Intent(SaDocumentsView.this, SaAadhaarDocumentsView.class);
            // The cast to Serializable holds because initViews creates classesList as an ArrayList
            // and the response handler only appends to it.
            intent.putExtra("ClassesList", (Serializable) classesList);
            intent.putExtra("OrganizationCode", organizationCode);
            intent.putExtra("role_id", roleId);
            startActivity(intent);
        }else{
            showMessage(getString(R.string.no_classes_found));
        }
    }

    /**
     * Same flow as the Aadhaar handler, but the target is SaOtherDocumentsView.
     */
    @OnClick(R.id.other_documents_btn_field)
    public void otherDocumentsSelected() {
        if(!classesList.isEmpty()) {
            Collections.sort(classesList, new MultiTypeComparator());
            Intent intent = new Intent(this, SaOtherDocumentsView.class);
            intent.putExtra("ClassesList", (Serializable) classesList);
            intent.putExtra("OrganizationCode", organizationCode);
            intent.putExtra("role_id", roleId);
            startActivity(intent);
        }else{
            showMessage(getString(R.string.no_classes_found));
        }
    }

    /**
     * Same flow again, opening SaCertificatesView with the same three extras.
     */
    @OnClick(R.id.certificates_btn_field)
    public void certificatesSelected() {
        if(!classesList.isEmpty()) {
            Collections.sort(classesList, new MultiTypeComparator());
            Intent intent = new Intent(this, SaCertificatesView.class);
            intent.putExtra("ClassesList", (Serializable) classesList);
            intent.putExtra("OrganizationCode", organizationCode);
            intent.putExtra("role_id", roleId);
            startActivity(intent);
        }else{
            showMessage(getString(R.string.no_classes_found));
        }
    }

    /**
     * This is the only handler that also passes the organization name.
     */
    @OnClick(R.id.admission_or_hall_ticket_info_btn_field)
    public void admissionOrHallTicketInfoSelected() {
        if(!classesList.isEmpty()) {
            Collections.sort(classesList, new MultiTypeComparator());
            Intent intent = new Intent(this, SaAdmissionOrHallTicketOneView.class);
            Collections.sort(classesList, new MultiTypeComparator());
            intent.putExtra("ClassesList", (Serializable) classesList);
            intent.putExtra("OrganizationCode", organizationCode);
            intent.putExtra("OrganizationName", organizationName);
            intent.putExtra("role_id", roleId);
            startActivity(intent);
        }else{
            showMessage(getString(R.string.no_classes_found));
        }
    }

    /**
     * Unlike the other handlers, this one opens its screen even when no classes were loaded, and
     * it passes no class list; the sort only reorders this activity's list.
     */
    @OnClick(R.id.generate_hall_ticket_btn_field)
    public void generateHallTicketSelected() {
        Intent intent = new Intent(SaDocumentsView.this, SaGenerateHallTicketOneView.class);
        Collections.sort(classesList, new MultiTypeComparator());
        intent.putExtra("OrganizationCode", organizationCode);
        intent.putExtra("role_id", roleId);
        startActivity(intent);
    }

    /**
     * Must run before the fetch, because the fetch reads config and its response handler appends
     * to classesList.
     */
    private void initViews(){
        classesList = new ArrayList<>();
        config = ApiEndpoints.getInstance(this);
        findViewById(R.id.video_icon_btn_field).setOnClickListener(v -> openVideoPlayer());
    }

    private void openVideoPlayer() {
        Intent intent = new Intent(this, VideoPlayingView.class);
        intent.putExtra("VideoMode", 15);
        startActivity(intent);
    }

    /**
     * All three stay null when the launching intent has no extras.
     */
    private String organizationCode, organizationName, roleId;
    private List<ClassDetails> classesList;
    private ApiEndpoints config;

    private void closeActivity(){
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind and initViews, because both look up views
        // by id.
        setContentView(R.layout.sa_documents_view);
        ButterKnife.bind(this);
        DebugLog.logInfo("Activity", "SaDocumentsView");
        initViews();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            organizationCode = extras.getString("OrganizationCode");
            organizationName = extras.getString("OrganizationName");
            roleId = extras.getString("role_id");
        }
        // The request is sent only when the network is available; otherwise the retry dialog lets
        // the user close the screen.
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject mStudentDetailsJsonObj = new JSONObject();
            JSONArray mainJsonArray = new JSONArray();
            try {
                // With an organization code of ABC, the array becomes [{"SCHOOLCode":"ABC"}]. A
                // null code is not stored by JSONObject.put, so the array becomes [{}].
                mStudentDetailsJsonObj.put("SCHOOLCode", organizationCode);
                mainJsonArray.put(mStudentDetailsJsonObj);
                final Map<String, String> mapData = new HashMap<>();
                mapData.put("SUCCODESenapathi", mainJsonArray.toString());
                // The single-entry map prints as {SUCCODESenapathi=[...]}, and org.json accepts
                // '=' as a key separator. The body therefore becomes
                // {"SUCCODESenapathi":[{"SCHOOLCode":"ABC"}]}, with the array nested as JSON
                // rather than as a string.
                fetchStudentClasses(new JSONObject(mapData.toString()));
                // Returning here keeps the retry dialog for failures; the catch below runs only if
                // building or parsing the body throws.
                return;
            } catch (Exception e) {
                showRetryMessage(e.getMessage());
            }
        }else{
            showRetryMessage(getString(R.string.internet_fail));
        }
    }

    /**
     * Called from the OK dialog that showRetryMessage opens with this activity as its listener.
     */
    @Override
    public void onOkClicked() {
        closeActivity();
    }

    @Override
    public void onResult(Object response) {

    }

    /**
     * Posts the request and, on a success status, decodes the class list into classesList. The
     * loading dialog is dismissed first in both callbacks, so it closes even if parsing then
     * fails. The callback runs later, so classesList may still be empty when a button is tapped.
     */
    private void fetchStudentClasses(JSONObject requestBody) {
        DebugLog.logInfo("Student classes list URL ", config.classNamesByCodeUrl);
        DebugLog.logInfo("Student classes list request ", requestBody.toString());
        AppUtils.showLoadingDialog(SaDocumentsView.this);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, config.classNamesByCodeUrl, requestBody, response -> {
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("Student classes list Response ", response.toString());
                // getString throws if GetClassNamesbycodeResult is missing, and the catch below
                // turns that into an alert. The status text is split into a key and a value by
                // CommonUtils.
                NamedValue namedValue = CommonUtils.parseStatusResponse(SaDocumentsView.this, response.getString("GetClassNamesbycodeResult"));
                // Any key other than success, compared without case, leaves classesList unchanged
                // and shows nothing.
                if (namedValue.getKey().equalsIgnoreCase("success")) {
                    String responseString = (String) namedValue.getValue();
                    Gson jParser = new Gson();
                    // Gson returns null for an empty string, and the null and length check below
                    // covers that case.
                    ClassDetails[] classesData = jParser.fromJson(responseString, ClassDetails[].class);
                    if(classesData != null && classesData.length > 0){
                        // The classes are appended, not replaced; this method is called only from
                        // onCreate, so the list is filled once per activity instance.
                        classesList.addAll(Arrays.asList(classesData));
                    }
                }
            } catch (Exception e) {
                showMessage(e.getMessage());
            }
        }, error -> {
            final String errorMsg = ErrorMessages.getErrorMessage(error, SaDocumentsView.this);
            DebugLog.logInfo("Student classes list error", errorMsg);
            AppUtils.dismissLoadingDialog();
            showMessage(errorMsg);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.getJsonHeaders();
            }
        };
        // Volley delivers both callbacks on the main thread, so they can touch views and dialogs
        // directly.
        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
    }

    /**
     * Skipped while the activity is finishing, so no dialog is attached to a closing window; this
     * dialog's OK button ends the screen.
     */
    private void showRetryMessage(String message){
        if(!isFinishing()){
            DialogUtils.showOkDialog(this, message, SaDocumentsView.this);
        }
    }

    /**
     * A plain alert that leaves the screen open, unlike showRetryMessage.
     */
    private void showMessage(String message){
        if(!isFinishing()){
            DialogUtils.showAlert(this, message);
        }
    }

}

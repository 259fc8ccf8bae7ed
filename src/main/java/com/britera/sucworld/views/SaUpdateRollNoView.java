/*
 * Loads the organization's class list from the server and lets the user pick a class before moving
 * on to the roll number screen. onCreate reads the organization code, role and unique code from
 * the intent and builds the request. fetchClasses posts it, and the response is parsed into
 * ClassDetails and handed to populateClasses, which filters by role and fills the spinner. Spinner
 * selection stores the class id, and the submit button passes it with the organization code to
 * SaUpdateRollNoOneView. Every message goes through an OK dialog whose onOkClicked finishes this
 * activity, so any failure or empty result ends the screen.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.ClassDetails;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.TextArrayAdapter;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity to view all the Classes list for a organization id
 */
public class SaUpdateRollNoView extends Activity implements LoadListener {

    /**
     * Backs the spinner adapter, so a spinner position is an index into this list; it is created
     * in initViews and populateClasses only appends to it.
     */
    private List<Object> classes;
    private Spinner selectClassSpinner;
    private String organizationCode;
    /**
     * Stays 0 until the spinner's selection listener runs, and whatever it holds is what the
     * submit button passes on.
     */
    private int selectedClassId;
    private String roleId, uniqueCode = null;
    private ApiEndpoints config;

    /**
     * close current activity..
     */
    private void close(){
        finish();
    }

    /**
     * fetching list of classes from server for the Organization code
     * @param request -Request json object
     */
    private void fetchClasses(JSONObject request){
        // config is set in initViews, which onCreate runs before this method is reached.
        String classesURL = config.staffClassMappingUrl;
        DebugLog.logInfo("Student classes list URL ", classesURL);
        DebugLog.logInfo("Student classes list request ", request.toString());
        // Both the success and the error callbacks dismiss this dialog before doing anything else.
        AppUtils.showLoadingDialog(this);

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, classesURL, request,
                response -> {
                    AppUtils.dismissLoadingDialog();
                    try {
                        DebugLog.logInfo("Student classes list Response ", response.toString());
                        // getString throws when the key is absent, which lands in the catch below;
                        // a key of "success", in any case, means the value holds the class array
                        // as JSON text.
                        NamedValue status = CommonUtils.parseStatusResponse(this, response.getString("StaffClassMappingResult"));
                        String message = getString(R.string.no_classes_found);
                        if(status.getKey().equalsIgnoreCase("success")){
                            String data = (String) status.getValue();
                            if(!TextUtils.isEmpty(data)){
                                Gson parser = new Gson();
                                ClassDetails[] classArray = parser.fromJson(data, ClassDetails[].class);
                                populateClasses(classArray);
                                return;
                            }
                        }
                        // Reached for a non-success status or for empty data, and both are shown
                        // as no classes found.
                        showMessage(message);
                    } catch (Exception e) {
                        // Covers a missing result key and Gson parse failures by showing the
                        // exception's message.
                        showMessage(e.getMessage());
                    }
                },
                error -> {
                    String errorMessage = ErrorMessages.getErrorMessage(error, this);
                    DebugLog.logInfo("Student classes list error", errorMessage);
                    AppUtils.dismissLoadingDialog();
                    showMessage(errorMessage);
                }) {
            /**
             * Passing some request headers to server
             */
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(req);
    }

    /**
     * Initializing views
     */
    private void initViews(){

        selectClassSpinner = (Spinner) findViewById(R.id.select_class_spinner_field);
        Button mSubmitBtn = (Button) findViewById(R.id.submit_btn_field);

        classes = new ArrayList<>();

        // Opens the next screen whether or not a class has been selected.
        mSubmitBtn.setOnClickListener(v -> openRollNoOneView());

        selectClassSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The adapter is built from this same list, so spinner positions line up with list
                // indexes.
                Object details = classes.get(position);
                ClassDetails classDetails = (ClassDetails) details;
                selectedClassId = classDetails.getClassId();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        config = ApiEndpoints.getInstance(this);
    }

    /**
     * Populating class(s)
     * @param classDetails  - Array of class details
     */
    private void populateClasses(ClassDetails[] classDetails){
        // Stays false unless at least one class reaches the spinner, so an empty array or a role
        // filter that matches nothing both end in the no-classes message.
        boolean valid = false;
        if(classDetails.length > 0){
            // Role "14" sees only classes whose staff id holds uniqueCode as a whole token, so
            // uniqueCode "12" does not match staff id "112". Other roles see every class.
            if (roleId.equals("14")) {
                if (!TextUtils.isEmpty(uniqueCode)) {
                    for (ClassDetails cD : classDetails) {
                        String staffCodeString = cD.getStaffId();
                        if (!TextUtils.isEmpty(staffCodeString) &&
                                CommonUtils.containsCode(staffCodeString, uniqueCode)) {
                            classes.add(cD);
                        }
                    }
                }
            } else {
                classes.addAll(Arrays.asList(classDetails));
            }
            if (!classes.isEmpty()) {
                valid = true;
                TextArrayAdapter textArrayAdapter = new TextArrayAdapter(this,
                        R.layout.custom_spinner_view, classes);
                selectClassSpinner.setAdapter(textArrayAdapter);
            }
        }

        if (!valid){
            showMessage(getString(R.string.no_classes_found));
        }
    }

    /**
     * Show alert message
     * @param message - The message to be alerted
     */
    private void showMessage(String message){
        if(!isFinishing()){
            // This activity is the dialog's listener, so pressing OK calls onOkClicked and closes
            // the screen.
            DialogUtils.showOkDialog(this, message, this);
        }
    }

    /**
     * Opens SaUpdateRollNoOneView class
     */
    private void openRollNoOneView(){
        Intent classIntent = new Intent(this, SaUpdateRollNoOneView.class);
        Bundle rollNoParams = new Bundle();
        // The Bundle is merged into the intent's extras, so the next screen finds SelectedClassID
        // and OrganizationCode in the same extras.
        rollNoParams.putInt("SelectedClassID", selectedClassId);
        classIntent.putExtra("OrganizationCode", organizationCode);
        classIntent.putExtras(rollNoParams);
        startActivity(classIntent);
    }

    @Override
    public void onOkClicked() {
        close();
    }

    @Override
    public void onResult(Object result) {

    }

    /**
     * Activity to view all the Classes list for a organization id
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_update_roll_no_view);
        DebugLog.logInfo("Activity", "SaUpdateRollNoView");
        // Runs before the extras are read so that classes and config exist when the request goes
        // out.
        initViews();

        Bundle rollNoParams = getIntent().getExtras();
        if (rollNoParams != null) {
            organizationCode = rollNoParams.getString("OrganizationCode");
            roleId = rollNoParams.getString("role_id");
            uniqueCode = rollNoParams.getString("UniqueCode");
        }
        String errorMsg = "";
        if(NetworkUtils.isNetworkAvailable(this)){
            JSONObject request = new JSONObject(), params = new JSONObject();
            JSONArray parameters = new JSONArray();
            try {
                params.put("Mode", "GetClassTeachersList");
                // A null organization code drops this key, since JSONObject.put with a null value
                // removes the name.
                params.put("OrganizationCode", organizationCode);
                parameters.put(params);
                Map<String, String> requestParams = new HashMap<>();
                requestParams.put("StaffClassMapping", parameters.toString());

                // AbstractMap.toString gives {StaffClassMapping=[{...}]}. The JSONObject parser
                // accepts '=' as a key separator and reads the bracketed text as an array, so the
                // body becomes
                // {"StaffClassMapping":[{"Mode":"GetClassTeachersList","OrganizationCode":...}]}.
                request = new JSONObject(requestParams.toString());
                fetchClasses(request);
                return;
            } catch (Exception e) {
                errorMsg = e.getMessage();
            }
        } else {
            errorMsg = getString(R.string.internet_fail);
        }
        // Reached only on failure; the dialog's OK then closes the activity.
        showMessage(errorMsg);
    }
}

/*
 * Lets the user pick one class of an organization and then opens SaDeleteConcessionView for it.
 * onCreate binds the views and reads OrganizationCode from the intent. setupSpinner then creates
 * the class list and the endpoint config, and requestClasses posts the organization code. The
 * response fills classList, which populateSpinner sorts and shows. The spinner listener stores the
 * picked class id, and submitSelected passes that id with the code to the next screen. Every
 * message shown through showMessage finishes the activity when the user presses OK.
 */
package com.britera.sucworld.views;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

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
import com.britera.sucworld.comparators.MultiTypeComparator;
import com.britera.sucworld.views.customui.adapters.TextArrayAdapter;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaSelectClassConcessionView extends AppCompatActivity implements LoadListener {

    /**
     * ButterKnife.bind in onCreate assigns this field, so it is null before that call.
     * setupSpinner must therefore run after the bind.
     */
    @BindView(R.id.select_class_spinner_field)
    Spinner mClassSpinnerField;
    private String organizationCode;
    /**
     * Only the classes response fills this list. It stays empty if the request fails or returns
     * nothing, and then submitSelected shows the no-classes message.
     */
    private List<Object> classList;
    private ApiEndpoints apiConfig;
    /**
     * Holds ClassDetails.getId of the last spinner selection. As an int field it starts at 0 until
     * a selection arrives.
     */
    private int selectedClassId;

    /**
     * Shows a loading dialog and queues the POST on the app's Volley queue, and both listeners
     * dismiss the dialog first. Volley delivers the callbacks on the main thread, so they can
     * touch the spinner directly.
     */
    private void requestClasses(JSONObject serviceRequest) {
        String classUrl = apiConfig.classNamesByCodeUrl;
        DebugLog.logInfo("Student classes list URL ", classUrl);
        DebugLog.logInfo("Student classes list request ", serviceRequest.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST,
                classUrl, serviceRequest,
                response -> {
                    AppUtils.dismissLoadingDialog();
                    try {
                        DebugLog.logInfo("Student classes Response ", response.toString());
                        // parseStatusResponse turns the result string into a status key and a
                        // value. On "success" the value is the JSON text of the class array, which
                        // Gson parses.
                        NamedValue classResultsPair = CommonUtils.parseStatusResponse(SaSelectClassConcessionView.this, response.getString("GetClassNamesbycodeResult"));
                        if (classResultsPair.getKey().equalsIgnoreCase("success")) {
                            String classResults = (String) classResultsPair.getValue();
                            if (!TextUtils.isEmpty(classResults)) {
                                ClassDetails[] classDetailsList = new Gson().fromJson(classResults, ClassDetails[].class);
                                if (classDetailsList != null && classDetailsList.length > 0) {
                                    classList.addAll(Arrays.asList(classDetailsList));
                                }
                            }
                        }
                        // Called for every parsed outcome, including a non-success status, so an
                        // empty classList ends in the no-classes message.
                        populateSpinner();
                    } catch (Exception e) {
                        DebugLog.logInfo("Student classes Response Exception", e.getMessage());
                        showMessage(e.getMessage());
                    }
                },
                error -> {
                    AppUtils.dismissLoadingDialog();
                    String message = ErrorMessages.getErrorMessage(error, SaSelectClassConcessionView.this);
                    DebugLog.logInfo("Student classes Response Error", message);
                    showMessage(message);
                }) {
            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.getJsonHeaders();
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * Must run before requestClasses, because the response adds to classList and requestClasses
     * reads apiConfig.
     */
    private void setupSpinner() {
        classList = new ArrayList<>();
        apiConfig = ApiEndpoints.getInstance(this);
        mClassSpinnerField.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reads the item through the adapter, so an item that is not a ClassDetails leaves
                // selectedClassId unchanged.
                Object classObject = mClassSpinnerField.getAdapter().getItem(position);
                if (classObject instanceof ClassDetails) {
                    ClassDetails classDetails = (ClassDetails) classObject;
                    selectedClassId = classDetails.getId();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void populateSpinner() {
        if (!classList.isEmpty()) {
            // Sorted before the adapter is built, so the spinner shows the items in sorted order.
            Collections.sort(classList, new MultiTypeComparator());
            TextArrayAdapter classAdapter = new TextArrayAdapter(this, R.layout.custom_spinner_view, classList);
            mClassSpinnerField.setAdapter(classAdapter);
        } else {
            showMessage(getString(R.string.no_classes_found));
        }
    }

    private void showMessage(String message) {
        // The response can arrive after the user has left, so no dialog is shown once the activity
        // is finishing.
        if (!isFinishing()) {
            DialogUtils.showOkDialog(this, message, this);
        }
    }

    @Override
    public void onOkClicked() {
        // showMessage registers this activity as the dialog listener, so acknowledging any of its
        // messages closes this screen.
        finish();
    }

    @Override
    public void onResult(Object data) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_select_class_concession_view);
        DebugLog.logInfo("Activity", "SaSelectClassConcessionView");
        ButterKnife.bind(this);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            organizationCode = extras.getString("OrganizationCode");
        }
        setupSpinner();
        String myMessage;
        if (NetworkUtils.isNetworkAvailable(this)) {
            // Builds {"SUCCODEDalmoren":[{"SCHOOLCode":code}]}. The HashMap's toString gives
            // {SUCCODEDalmoren=[...]}, and org.json's lenient parser accepts '=' as the separator,
            // so the array text becomes a nested array again.
            JSONObject singleRequestJson = new JSONObject();
            JSONArray requestJsonArray = new JSONArray();
            try {
                singleRequestJson.put("SCHOOLCode", organizationCode);
                requestJsonArray.put(singleRequestJson);
                Map<String, String> paramsMap = new HashMap<>();
                paramsMap.put("SUCCODEDalmoren", requestJsonArray.toString());
                JSONObject keyValuePairs = new JSONObject(paramsMap.toString());
                requestClasses(keyValuePairs);
                // Returning skips the message below. That message is reached only when building
                // the request throws or the network is down.
                return;
            } catch (Exception e) {
                myMessage = e.getMessage();
            }
        } else {
            myMessage = getString(R.string.internet_fail);
        }

        showMessage(myMessage);
    }

    @OnClick(R.id.submit_btn_field)
    public void submitSelected() {
        // Checks the list rather than the selection. Once classes are loaded, selectedClassId
        // holds the last id the spinner reported.
        if (!classList.isEmpty()) {
            Intent deleteConcessionView = new Intent(this, SaDeleteConcessionView.class);
            deleteConcessionView.putExtra("OrganizationCode", organizationCode);
            deleteConcessionView.putExtra("SelectedClassID", selectedClassId);
            ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(this);
            startActivity(deleteConcessionView, options.toBundle());
        } else {
            showMessage(getString(R.string.no_classes_found));
        }
    }
}

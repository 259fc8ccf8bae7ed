/*
 * Loads an organization's classes into a spinner and passes the chosen class ID to the fees-due
 * SMS details screen. onCreate binds the views and runs initialize to create the list and the
 * spinner listener. It then reads the organization extras and posts the class request. The
 * response handler appends the parsed classes and calls populateSpinner, which removes duplicates,
 * sorts and attaches the adapter. The spinner listener then keeps selectedClassId in step with the
 * selection, and any error dialog finishes the activity through onOkClicked.
 */
package com.britera.sucworld.views;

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

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.comparators.MultiTypeComparator;
import com.britera.sucworld.models.ClassDetails;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.TextArrayAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaFeesDueSmsClassSelectionView extends AppCompatActivity implements LoadListener {

    @BindView(R.id.class_selection_spinner_field)
    Spinner mClassSelectionSpinnerField;
    /**
     * Typed as Object, but the spinner listener casts each entry back to ClassDetails, so only
     * ClassDetails may be added.
     */
    private List<Object> classes;
    private String organizationCode;
    private String organizationName;
    private ApiEndpoints preferences;
    /**
     * Stays 0 until the spinner reports a selection. It is sent as the SelectedClassDetails extra.
     */
    private int selectedClassId;

    /**
     * Posts the class request, appends the parsed classes on a success status and then fills the
     * spinner.
     */
    private void fetchClasses(JSONObject jsonObject) {
        String url = preferences.classNamesByCodeUrl;
        DebugLog.logInfo("Student classes list URL ", url);
        DebugLog.logInfo("Student classes list request ", jsonObject.toString());
        // Show loading indicator
        AppUtils.showLoadingDialog(this);
        // Create the volley POST request object.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonObject,
                (JSONObject response) -> {
                    // Dismiss loading indicator
                    AppUtils.dismissLoadingDialog();
                    try {
                        DebugLog.logInfo("Get Organization Details Response ", response.toString());
                        String jsonResponse = response.getString("GetClassNamesbycodeResult");
                        NamedValue namedValue = CommonUtils.parseStatusResponse(this, jsonResponse);
                        String status = namedValue.getKey();
                        if (status.equalsIgnoreCase("success")) {
                            // Gson parses the status value directly as a ClassDetails array, with
                            // no JSONArray step.
                            jsonResponse = (String) namedValue.getValue();
                            if (!TextUtils.isEmpty(jsonResponse)) {
                                Gson parser = new Gson();
                                ClassDetails[] classDetails = parser
                                        .fromJson(jsonResponse, ClassDetails[].class);
                                if (classDetails != null && classDetails.length > 0) {
                                    classes.addAll(Arrays.asList(classDetails));
                                }
                            }
                        }
                        // Runs for every status. A non-success status or an empty payload
                        // therefore ends in populateSpinner's no-classes dialog, which closes the
                        // screen.
                        populateSpinner();
                    } catch (Exception e) {
                        DebugLog.logInfo("Get classes Details exception ", e.getMessage());
                        // A missing result key or malformed JSON lands here. The exception message
                        // is shown, and OK finishes the screen.
                        showError(e.getMessage());
                    }
                }, (VolleyError error) -> {
            // ErrorMessages turns the Volley error into the text that is logged and shown.
            String errorMessage = ErrorMessages.getErrorMessage(error, this);
            DebugLog.logInfo("Get classes Details error", errorMessage);
            AppUtils.dismissLoadingDialog();
            showError(errorMessage);
        }) {

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        // Communicate with server asynchronously.
        SucApplicationController.getInstance().addToRequestQueue(request);
    }

    /**
     * Needs the spinner bound, so onCreate calls it after ButterKnife.bind. It creates classes
     * before the request can append to it.
     */
    private void initialize() {
        preferences = ApiEndpoints.getInstance(this);
        classes = new ArrayList<>();

        mClassSelectionSpinnerField.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // position indexes classes directly, which matches the rows because
                // populateSpinner builds the adapter from this list after deduplicating and
                // sorting it.
                ClassDetails details = (ClassDetails) classes.get(position);
                selectedClassId = details.getId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });
    }

    /**
     * Deduplication depends on ClassDetails equals and hashCode. A HashSet keeps no order, so
     * populateSpinner sorts right after; for example, entries A, B, A become A and B in an
     * arbitrary order.
     */
    private void removeDuplicateClasses() {
        HashSet data = new HashSet<>(classes);
        classes.clear();
        classes.addAll(data);
    }

    /**
     * An empty list shows the error dialog and leaves the spinner without an adapter.
     */
    private void populateSpinner() {
        if (classes.isEmpty()) {
            showError(getString(R.string.no_classes_found));
            return;
        }
        removeDuplicateClasses();
        Collections.sort(classes, new MultiTypeComparator());
        TextArrayAdapter dataAdapter = new TextArrayAdapter(this, R.layout.custom_spinner_view, classes);
        mClassSelectionSpinnerField.setAdapter(dataAdapter);
    }

    /**
     * The dialog is skipped while finishing. Each dialog shown here routes OK to onOkClicked,
     * which finishes the activity.
     */
    private void showError(String message) {
        if (!isFinishing()) {
            DialogUtils.showOkDialog(this, message, this);
        }
    }

    @Override
    public void onOkClicked() {
        finish();
    }

    @Override
    public void onResult(Object object) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_fees_due_sms_class_selection_view);
        DebugLog.logInfo("Activity", "SaFeesDueSmsClassSelectionView");
        // Bind the views to activity
        ButterKnife.bind(this);
        // Initialize.
        initialize();
        // Get passed in extras.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            organizationCode = extras.getString("OrganizationCode");
            organizationName = extras.getString("OrganizationName");
        }
        // Request for classes details
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showError(getString(R.string.internet_fail));
            return;
        }
        JSONObject jsonMainObj = new JSONObject();
        JSONArray jsonParentArray = new JSONArray();
        try {
            jsonMainObj.put("SCHOOLCode", organizationCode);
            jsonParentArray.put(jsonMainObj);
            Map<String, String> jsonValues = new HashMap<>();
            // The class array is wrapped under the SUCCODEOakley key in HashMap.toString form, as
            // on the deletion screen.
            jsonValues.put("SUCCODEOakley", jsonParentArray.toString());
            fetchClasses(new JSONObject(jsonValues.toString()));
        } catch (Exception e) {
            showError(e.getMessage());
        }
    }

    /**
     * Does not check that a class was chosen: selectedClassId is sent as is, 0 if no selection was
     * reported.
     */
    @OnClick(R.id.submit_btn_field)
    public void submitSelected() {
        Intent intent = new Intent(this, SaFeesDueSmsDetailsView.class);
        intent.putExtra("OrganizationCode", organizationCode);
        intent.putExtra("OrganizationName", organizationName);
        intent.putExtra("SelectedClassDetails", selectedClassId);
        startActivity(intent);
    }
}

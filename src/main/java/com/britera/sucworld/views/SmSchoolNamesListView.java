/*
 * Lists the schools of one mandal and lets the user submit a chosen subset as an allotment for an
 * executive. onCreate reads the location, executive and date from the intent extras, initViews
 * wires the widgets and adapter, and requestSchoolNames posts the mandal to the server. The
 * response fills schoolList with every school checked, sorted by total count. The select-all image
 * and the adapter's onResult callbacks both change the checked flags on that shared list, and
 * allSelected and selectedCount keep the select-all image in step with it. submitAllotment joins
 * the checked schools into comma-separated fields and postAllotment sends them, returning to the
 * home screen after the success dialog.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.SchoolSummary;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.SchoolStudentsAdapter;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This screen displays schools in the given Mandal. Selected schools can be allotted to the executive from this screen
 */
public class SmSchoolNamesListView extends Activity implements LoadListener {

    private ListView schoolsListView;
    private ImageView selectAllCheckbox;
    private TextView noSchoolsText;
    private Button submitButton;

    /**
     * Filled from the intent extras in onCreate and null when an extra is absent; mandal goes into
     * the school lookup, and all of them go into the allotment body.
     */
    private String country, state, district, mandal, executiveCode;
    private String executiveName, date;

    /**
     * schoolList holds every fetched school with its checked flag and is what submitAllotment
     * reads; selectedSchools only tracks the toggles reported through onResult.
     */
    private List<SchoolSummary> selectedSchools, schoolList;
    private SchoolStudentsAdapter adapter;
    private ApiEndpoints config;
    /**
     * Starts true because every fetched school arrives already checked.
     */
    private boolean allSelected = true;
    /**
     * Number of schools loaded, set in showSchools; onResult compares the checked count against it
     * to turn the select-all image back on.
     */
    private int selectedCount = 0;

    /**
     * Reports whether the last character is a comma; null or empty input returns false, which also
     * keeps removeTrailingComma away from an empty string.
     */
    private boolean endsWithComma(String data) {
        if (TextUtils.isEmpty(data))
            return false;
        else {
            String last = String.valueOf(data.charAt(data.length() - 1));
            return last.equalsIgnoreCase(",");
        }
    }

    /**
     * Method to go to home screen
     */
    private void goToHome() {
        Intent panelHome = new Intent(this, HomeScreenView.class);
        // If a home screen is already in the task, CLEAR_TOP finishes the activities above it and
        // brings that instance to the front.
        panelHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(panelHome);
    }

    /**
     * Method to set request for getting schools list
     */
    private void requestSchoolNames() {
        // When offline, the alert is shown and no request is made, so the list stays empty.
        boolean isConnected = NetworkUtils.isNetworkAvailable(this);
        if (!isConnected) {
            DialogUtils.showAlert(this, getString(R.string.internet_fail));
            return;
        }
        JSONArray jsonArray = new JSONArray();
        JSONObject json = new JSONObject();
        try {
            // Only Address1 carries a value (the mandal) and SchoolName is flagged YES; the other
            // location fields are sent empty.
            json.put("Country", "");
            json.put("State", "");
            json.put("District", "");
            json.put("Mandels", "");
            json.put("SchoolName", "YES");
            json.put("Address1", mandal);

            jsonArray.put(json);

            // HashMap.toString gives text like {GetClassCount=[{...}]}, and the JSONObject parser
            // accepts '=' as a key separator, so the body becomes an object whose GetClassCount
            // key holds the parsed array rather than a quoted string.
            Map<String, String> strPair = new HashMap<String, String>();
            strPair.put("GetClassCount", jsonArray.toString());
            JSONObject reqArray = new JSONObject(strPair.toString());
            fetchSchoolNames(reqArray);
        } catch (Exception e) {
            // A failure while building the body is only printed, so nothing is requested and no
            // loading dialog appears.
            e.printStackTrace();
        }
    }

    private void fetchSchoolNames(JSONObject reqArray) {
        // The loading dialog is dismissed first in both the response and the error listener.
        AppUtils.showLoadingDialog(this);
        String url = config.getPlaceByOcodeUrl;
        DebugLog.logInfo("get school names list request url ", url);
        DebugLog.logInfo("get school names list request ", reqArray.toString());
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                url,
                reqArray,
                response -> {
                    AppUtils.dismissLoadingDialog();
                    try {
                        DebugLog.logInfo("get school names list Response ", response.toString());
                        // The result is a JSON array encoded as a string inside the response; a
                        // missing key throws and ends in the catch alert.
                        String json = response.getString("GetPlaceOCODE2Result");
                        String value;
                        if (!TextUtils.isEmpty(json)) {
                            JSONArray resultArray = new JSONArray(json);
                            // An empty result array switches to the empty state and returns.
                            if (resultArray.length() <= 0) {
                                showEmptyState();
                                return;
                            }
                            // Only the first element is read: its STATUS picks the branch, and its
                            // VALUE holds either the schools as JSON text or a message.
                            JSONObject obj1 = resultArray.getJSONObject(0);
                            String status = obj1.getString("STATUS");
                            if (TextUtils.isEmpty(status)) {
                                value = getString(R.string.webservice_error_found);
                            } else {
                                value = obj1.getString("VALUE");
                                if (TextUtils.isEmpty(value)) {
                                    value = getString(R.string.webservice_error_found);
                                } else {
                                    // When STATUS is non-empty but not success, the non-empty
                                    // VALUE text from the server falls through and is shown as the
                                    // alert.
                                    if (status.equalsIgnoreCase("success")) {
                                        Gson gson = new Gson();
                                        SchoolSummary[] arrayList = gson.fromJson(value, SchoolSummary[].class);
                                        SchoolSummary schoolSummary;
                                        if (arrayList != null) {
                                            if (arrayList.length > 0) {
                                                for (int i = 0; i < arrayList.length; i++) {
                                                    schoolSummary = arrayList[i];
                                                    // Each school is marked checked before it is added,
                                                    // matching the initial allSelected of true; a VALUE
                                                    // with three schools gives three checked rows and a
                                                    // selectedCount of 3.
                                                    schoolSummary.setChecked(true);
                                                    schoolList.add(schoolSummary);
                                                }
                                                showSchools();
                                                return;
                                            } else
                                                value = getString(R.string.please_try_after_some_time);
                                        } else
                                            value = getString(R.string.please_try_after_some_time);
                                    }
                                }
                            }
                        } else
                            value = getString(R.string.webservice_error_found);
                        // Reached by every outcome except a successful load or an empty result
                        // array, both of which return earlier.
                        DialogUtils.showAlert(SmSchoolNamesListView.this, value);
                    } catch (Exception e) {
                        DebugLog.logInfo("get executives list Response exception", e.getMessage());
                        e.printStackTrace();
                        DialogUtils.showAlert(SmSchoolNamesListView.this,
                                getString(R.string.webservice_error_found));
                    }

                }, error -> {
            DebugLog.logInfo("get executives list Response error", "" + error);
            AppUtils.dismissLoadingDialog();
            String message;
            NetworkResponse networkResponse = error.networkResponse;
            // A response with a body shows its HTTP status, for example errorMessage:500; an error
            // with no response or no body shows the generic retry text.
            if (networkResponse != null && networkResponse.data != null) {
                message = "errorMessage:" + networkResponse.statusCode;
            } else {
                message = getString(R.string.please_try_after_some_time);
            }
            DialogUtils.showAlert(SmSchoolNamesListView.this, message);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }
        };
        // Queued on the app-wide Volley queue; the listeners run later on the main thread, so the
        // list fills after onCreate has returned.
        SucApplicationController.getInstance().addToRequestQueue(request);
    }

    /**
     * Method to display when there is empty state
     */
    private void showEmptyState() {
        // Hides the list, header row, divider and submit button, so nothing can be selected or
        // submitted.
        schoolsListView.setVisibility(View.GONE);
        noSchoolsText.setVisibility(View.VISIBLE);
        findViewById(R.id.top_header_field).setVisibility(View.GONE);
        findViewById(R.id.line).setVisibility(View.GONE);
        submitButton.setVisibility(View.GONE);
    }

    /**
     * Method to initialize views and variables
     */
    private void initViews() {
        selectAllCheckbox = (ImageView) findViewById(R.id.select_all_checkbox_field);
        schoolsListView = (ListView) findViewById(R.id.schools_list_view);
        noSchoolsText = (TextView) findViewById(R.id.no_schools_available_field);
        submitButton = (Button) findViewById(R.id.submit_btn_field);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitAllotment();
            }
        });
        selectAllCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the shared flag, switches the image to match, and then applies the new
                // state to every school.
                allSelected = !allSelected;
                if (allSelected)
                    selectAllCheckbox.setImageResource(R.drawable.checkbox_on_background);
                else
                    selectAllCheckbox.setImageResource(R.drawable.checkbox_off_background);
                setAllSelected(allSelected);
            }
        });
        selectedSchools = new ArrayList<>();
        schoolList = new ArrayList<>();
        adapter = new SchoolStudentsAdapter(this,
                schoolList);
        // The adapter reports each row toggle back through onResult.
        adapter.setListener(this);
        schoolsListView.setAdapter(adapter);
        config = ApiEndpoints.getInstance(this);
        schoolList = new ArrayList<>();
    }

    /**
     * Method to get string after removing the trailing , from it
     */
    private String removeTrailingComma(String data) {
        // Drops the last character; callers use it only after endsWithComma returned true, so data
        // has at least one character.
        return data.substring(0, data.length() - 1);
    }

    /**
     * Method to set select all checkbox
     */
    private void setAllSelected(boolean allselected) {
        // Sets the flag on every school in place, and set writes back the same object; with no
        // schools loaded it only refreshes the adapter.
        for (int i = 0; i < schoolList.size(); i++) {
            SchoolSummary summary = schoolList.get(i);
            summary.setChecked(allselected);
            schoolList.set(i, summary);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Method to display schools
     */
    private void showSchools() {
        if (schoolList != null && schoolList.size() > 0) {
            // Sorting happens once per load, so rows keep this order while checks are toggled.
            Collections.sort(schoolList, SchoolSummary.totalCountComparator);
            // All schools start checked, so the loaded count is also the count for a full
            // selection.
            selectedCount = schoolList.size();
            // The adapter then shows the same objects that onResult and submitAllotment read.
            adapter.setSchools(schoolList);
        } else {
            showEmptyState();
        }
    }

    /**
     * Dialog to display when the target is submitted sucessfully
     */
    private void showSuccessDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getResources().getString(R.string.dialog_message));
        alertDialogBuilder.setMessage(getString(R.string.schools_allotted_successfully));
        // Not cancelable, so the only way out is OK, which dismisses the dialog and goes home.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(getResources().getString(
                R.string.dialog_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.dismiss();
                        goToHome();
                    }
                });
        alertDialogBuilder.show();
    }

    /**
     * Method to collect the selected schools and post the data to server to allot them
     */
    private void submitAllotment() {
        // Does nothing when no schools are loaded.
        if (schoolList.size() > 0) {
            String schoolCodes = "", schoolRemarks = "", totalCount = "", schoolStatus = "";
            // Walks the schools in display order and skips checked ones without a code; checked
            // codes S1 and S2 with counts 10 and 20 give S1,S2 and 10,20, with names and statuses
            // joined in the same order so the four lists stay index-aligned.
            for (SchoolSummary summary : schoolList) {
                if (summary.getChecked()) {
                    if (TextUtils.isEmpty(schoolCodes)) {
                        if (!TextUtils.isEmpty(summary.getSchoolCode())) {
                            schoolCodes = summary.getSchoolCode();
                            schoolRemarks = summary.getSchoolName();
                            totalCount = "" + summary.getTotalCount();
                            schoolStatus = summary.getStatus();
                        }
                    } else {
                        if (!TextUtils.isEmpty(summary.getSchoolCode())) {
                            schoolCodes = schoolCodes + "," + summary.getSchoolCode();
                            schoolRemarks = schoolRemarks + "," + summary.getSchoolName();
                            totalCount = totalCount + "," + summary.getTotalCount();
                            schoolStatus = schoolStatus + "," + summary.getStatus();
                        }
                    }
                }
            }

            // Returns without a request when no checked school has a code, for example after
            // select-all was cleared.
            if (TextUtils.isEmpty(schoolCodes))
                return;

            // A field ends in a comma when the last value joined into it is empty or itself ends
            // in one, such as a final status of ""; each field is checked on its own and loses one
            // character.
            if (endsWithComma(schoolCodes)) {
                schoolCodes = removeTrailingComma(schoolCodes);
            }
            if (endsWithComma(totalCount)) {
                totalCount = removeTrailingComma(totalCount);
            }
            if (endsWithComma(schoolStatus)) {
                schoolStatus = removeTrailingComma(schoolStatus);
            }
            if (endsWithComma(schoolRemarks)) {
                schoolRemarks = removeTrailingComma(schoolRemarks);
            }
            try {
                JSONObject jsonObject = new JSONObject();
                // The allotment is posted as Pending, with an empty StartDate and the chosen date
                // as TargetDate.
                jsonObject.put("status", "Pending");
                jsonObject.put("State", state);
                jsonObject.put("description", "Allotment");
                jsonObject.put("District", district);
                jsonObject.put("Mandels", mandal);
                jsonObject.put("ECode", executiveCode);
                jsonObject.put("StartDate", "");
                jsonObject.put("TargetDate", date);
                jsonObject.put("name", executiveName);
                jsonObject.put("SchoolCodeGVT", schoolCodes);
                jsonObject.put("SchoolName", schoolRemarks);
                jsonObject.put("TotalCount", totalCount);
                jsonObject.put("Status", schoolStatus);
                jsonObject.put("Country", country);

                JSONArray jsonArray = new JSONArray();
                jsonArray.put(jsonObject);

                Map<String, String> strPair = new HashMap<String, String>();
                strPair.put("SchoolList", jsonArray.toString());

                // Same map-to-object conversion as the school lookup: the body becomes an object
                // whose SchoolList key holds the array.
                JSONObject reqArray = new JSONObject(strPair.toString());
                DebugLog.logInfo("selected students : ", reqArray.toString());
                postAllotment(reqArray);
            } catch (Exception e) {
                // A failure here is only printed, and nothing is posted.
                e.printStackTrace();
            }
        }
    }

    /**
     * Method to post the data to server to allot the selected schools
     */
    private void postAllotment(JSONObject reqArray) {
        AppUtils.showLoadingDialog(this);
        String url = config.exeTargetSettingUrl;
        DebugLog.logInfo("submit allotment URL ", url);
        DebugLog.logInfo("submit allotment request ", reqArray.toString());
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                url,
                reqArray,
                response -> {
                    AppUtils.dismissLoadingDialog();
                    String message = "";
                    try {
                        DebugLog.logInfo("submit allotment Response ", response.toString());
                        // Success only when ExeTargetSettingResult equals success ignoring case;
                        // any other value shows the retry alert, and a missing key ends in the
                        // catch alert.
                        String value = response.getString("ExeTargetSettingResult");
                        if (!TextUtils.isEmpty(value)) {
                            if (value.equalsIgnoreCase("success")) {
                                showSuccessDialog();
                                return;
                            } else
                                message = getString(R.string.please_try_after_some_time);
                        } else {
                            message = getString(R.string.please_try_after_some_time);
                        }
                        DialogUtils.showAlert(SmSchoolNamesListView.this, message);
                    } catch (Exception e) {
                        e.printStackTrace();
                        DialogUtils.showAlert(SmSchoolNamesListView.this,
                                getString(R.string.please_try_after_some_time));
                    }
                }, error -> {
            DebugLog.logInfo("submit allotment error", "" + error);
            AppUtils.dismissLoadingDialog();
            String message;
            NetworkResponse networkResponse = error.networkResponse;
            if (networkResponse != null && networkResponse.data != null) {
                message = "errorMessage:" + networkResponse.statusCode;
            } else {
                message = getString(R.string.please_try_after_some_time);
            }
            DialogUtils.showAlert(SmSchoolNamesListView.this, message);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(request);
    }

    @Override
    public void onOkClicked() {

    }

    @Override
    public void onResult(Object data) {
        // Called by the adapter with the toggled row; null or anything other than a SchoolSummary
        // is ignored.
        if (data == null)
            return;
        if (data instanceof SchoolSummary) {
            SchoolSummary obj = (SchoolSummary) data;
            // Any unchecked row clears select-all at once.
            if (!obj.getChecked()) {
                allSelected = false;
                selectAllCheckbox.setImageResource(R.drawable.checkbox_off_background);
            }
            // Rows are matched by school name ignoring case, so every row with that name is
            // replaced and added to or removed from selectedSchools.
            for (int i = 0; i < schoolList.size(); i++) {
                SchoolSummary summary1 = schoolList.get(i);
                if (summary1.getSchoolName().equalsIgnoreCase(obj.getSchoolName())) {
                    schoolList.set(i, obj);
                    if (obj.getChecked())
                        selectedSchools.add(obj);
                    else
                        selectedSchools.remove(obj);
                }
            }
            // Recounts the checked rows across the whole list; when the count reaches
            // selectedCount, for example all 5 of 5 after one is checked again, select-all turns
            // back on.
            List<SchoolSummary> selectedList = new ArrayList<>();
            for (SchoolSummary summary : schoolList) {
                if (summary.getChecked())
                    selectedList.add(summary);
            }
            if (selectedList.size() == selectedCount) {
                allSelected = true;
                selectAllCheckbox.setImageResource(R.drawable.checkbox_on_background);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sm_schools_students_list_view);
        DebugLog.logInfo("Activity", "SmSchoolNamesListView");

        // Extras are read before initViews and the request, since the lookup body uses mandal.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            country = bundle.getString("SelectedCountry");
            state = bundle.getString("SelectedState");
            district = bundle.getString("SelectedDistrict");
            mandal = bundle.getString("SelectedMandal");
            executiveCode = bundle.getString("SelectedExecutiveCode");
            executiveName = bundle.getString("SelectedExecutiveName");
            date = bundle.getString("SelectedDate");
        }
        initViews();
        requestSchoolNames();
    }
}

/*
 * Lets the user pick a vehicle from a list passed in the launch intent and asks the server for the
 * students mapped to it; if any come back, they are forwarded to SaBusAndStudentsListMappingView.
 * setupSpinner must run before the intent is read because it creates the lists and the selection
 * listener that stores the chosen vehicle number. The submit button starts the request, and its
 * response fills mappedStudents, which openStudentsMapping then checks.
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
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.VehicleInfo;
import com.britera.sucworld.models.StudentInfo2;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.TextArrayAdapter;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaBusAndStudentsMappingBusSelection extends AppCompatActivity {
    @BindView(R.id.select_vehicle_no_spinner_field)
    Spinner mSelectVehicleSpinnerField;
    private ApiEndpoints config;
    /**
     * Holds whatever items the intent supplied; only VehicleInfo items update the selected number
     * when chosen.
     */
    private List<Object> vehicles;
    /**
     * Written by the spinner listener and stays null until a VehicleInfo item is selected; it is
     * sent exactly as stored.
     */
    private String selectedVehicleNumber;
    private List<StudentInfo2> mappedStudents;

    @OnClick(R.id.submit_btn_field)
    public void submitSelected() {
        // Cleared up front so students from an earlier submit never mix with the new response,
        // even when no network is available.
        mappedStudents.clear();
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONArray jsonArray;
            JSONObject jsonObject = new JSONObject();
            jsonArray = new JSONArray();
            try{
                // The body is a single entry with Mode 11 and the vehicle number, wrapped as a
                // string under VehicleTrackingSystem. A failure while building it is only printed,
                // so the user sees no dialog.
                jsonObject.put("Mode",11);
                jsonObject.put("VEHICLENUMBER",selectedVehicleNumber);
                jsonArray.put(jsonObject);
                Map<String, String> paramsMap = new HashMap<>();
                paramsMap.put("VehicleTrackingSystem",jsonArray.toString());
                sendStudentsRequest(new JSONObject(paramsMap.toString()));
            }catch (Exception e){
                e.printStackTrace();
            }
        } else {
            String data = getString(R.string.internet_fail);
            showAlert(data);
        }
    }

    private void sendStudentsRequest(JSONObject jsonObject) {
        DebugLog.logInfo("get students mapped list URL : ", config.vehicleTrackingUrl);
        DebugLog.logInfo("get students mapped list request : ", jsonObject.toString());
        AppUtils.showLoadingDialog(SaBusAndStudentsMappingBusSelection.this);
        // The loading dialog is dismissed first in both callbacks. On a success key, the result
        // value is read as a JSON array of students, and an empty value or empty array adds
        // nothing. Any other key skips parsing but still reaches openStudentsMapping, which then
        // reports that no students are available.
        JsonObjectRequest jsBus = new JsonObjectRequest(Request.Method.POST, config.vehicleTrackingUrl, jsonObject, response -> {
                    AppUtils.dismissLoadingDialog();
                    try {
                        DebugLog.logInfo("get students mapped list response", response.toString());
                        NamedValue result = CommonUtils.parseStatusResponse(SaBusAndStudentsMappingBusSelection.this, response.optString("VehicleTrackingSystemResult"));
                        if (result.getKey().equalsIgnoreCase("success")) {
                            String studentsDetails = (String) result.getValue();
                            if (!TextUtils.isEmpty(studentsDetails)) {
                                Gson gson = new Gson();
                                StudentInfo2 [] students = gson.fromJson(studentsDetails, StudentInfo2[].class);
                                if (students!=null && students.length > 0 ) {
                                    mappedStudents.addAll(Arrays.asList(students));
                                }
                            }

                        }
                        // after parsing data continue even if data not available
                        openStudentsMapping();
                    } catch (Exception e) {
                        // Reached on malformed JSON or a result value that is not a String;
                        // openStudentsMapping is skipped in that case.
                        DebugLog.logInfo("get students mapped list exception", "" + e.getMessage());
                        showAlert(e.getMessage());
                    }
                },
                error -> {
                    DebugLog.logInfo("get students mapped list error", "" + String.valueOf(error));
                    AppUtils.dismissLoadingDialog();
                    String errorMsg = getString(R.string.webservice_error_found);
                    showAlert(errorMsg);
                }
        ) {
            // request headers
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsBus);
    }

    /**
     * Passes the list as a Serializable extra and starts the next screen for a result with request
     * code 0 and a scene transition.
     */
    private void openStudentsMapping() {
        if (!mappedStudents.isEmpty()) {
            Intent intent = new Intent(SaBusAndStudentsMappingBusSelection.this, SaBusAndStudentsListMappingView.class);
            intent.putExtra("StudentsMappedList", (Serializable) mappedStudents);
            startActivityForResult(intent, 0, ActivityOptions.makeSceneTransitionAnimation(SaBusAndStudentsMappingBusSelection.this).toBundle());
        } else {
            String data = getString(R.string.no_students_available);
            showAlert(data);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_select_vehicle_view);
        ButterKnife.bind(this);
        DebugLog.logInfo("Activity", "SaBusAndStudentsMappingBusSelection");
        setupSpinner();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Replaces the empty list made in setupSpinner. The spinner adapter is set only for a
            // non-empty list, so otherwise the spinner has no items.
            vehicles = (List<Object>) extras.getSerializable("VehicleDetails");
        }

        if (vehicles != null && !vehicles.isEmpty()) {
            setupVehicleAdapter();
        }
    }

    private void setupSpinner() {
        config = ApiEndpoints.getInstance(this);
        vehicles = new ArrayList<>();
        mappedStudents = new ArrayList<>();
        mSelectVehicleSpinnerField.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The position indexes vehicles directly, which relies on the adapter being built
                // from this same list in the same order.
                Object selectedVehicle = vehicles.get(i);
                if (selectedVehicle instanceof VehicleInfo) {
                    VehicleInfo v = (VehicleInfo) selectedVehicle;
                    selectedVehicleNumber = v.getVehicleNumber();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // do nothing
            }
        });
    }

    private void showAlert(String message) {
        DialogUtils.showAlert(SaBusAndStudentsMappingBusSelection.this, message);
    }

    private void setupVehicleAdapter() {
        TextArrayAdapter vehiclesAdapter = new TextArrayAdapter(SaBusAndStudentsMappingBusSelection.this, R.layout.custom_spinner_view, vehicles);
        mSelectVehicleSpinnerField.setAdapter(vehiclesAdapter);
    }
}

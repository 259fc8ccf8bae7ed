/*
 * Lets a user pick a vehicle and a class, loads that class's students from the server and opens
 * the mapping screen with them. onCreate fills the vehicle spinner from the list passed in the
 * intent. It then posts a class-name request, and the response fills, deduplicates and sorts the
 * class spinner. Spinner listeners keep the chosen vehicle number and class id in fields, and
 * submitSelected reads them, posts a student request and hands any students found to
 * SaBusAndStudentsMappingView. Alerts raised with showAlert carry this activity as listener, and
 * its onOkClicked finishes the screen.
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
import com.britera.sucworld.comparators.MultiTypeComparator;
import com.britera.sucworld.models.ClassDetails;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.StudentInfo2;
import com.britera.sucworld.models.VehicleInfo;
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaBusAndStudentsMappingSelectionView extends AppCompatActivity implements LoadListener {
    @BindView(R.id.select_bus_spinner_field)
    Spinner mSelectVehicleSpinnerField;
    @BindView(R.id.select_class_spinner_field)
    Spinner mSelectClassSpinnerField;
    private ApiEndpoints appConfig;
    private String organizationCode;
    /**
     * Holds the entries passed in the intent. The vehicle spinner's adapter is given this same
     * list, so a spinner position indexes it directly.
     */
    private List<Object> vehicleDetails;
    /**
     * Class entries from the server. They are deduplicated and sorted before the adapter is built
     * on this list, so spinner positions follow the sorted order.
     */
    private List<Object> classList;
    /**
     * Stays null until a VehicleInfo row is selected, and its value at submit time is what the
     * mapping screen receives.
     */
    private String selectedVehicleNumber;
    /**
     * Stays 0 until a ClassDetails row is selected, and its value at submit time is what the
     * student request sends.
     */
    private int selectedClassId;
    /**
     * Emptied at each submit and refilled from the student reply. openMappingView passes it on
     * only when it is non-empty.
     */
    private List<StudentInfo2> studentList;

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
        setContentView(R.layout.bus_and_student_selection_view);
        DebugLog.logInfo("Activity", "SaBusAndStudentsMappingSelectionView");
        ButterKnife.bind(this);
        // setupSpinners must run after ButterKnife.bind, because it attaches listeners to the
        // bound spinners. It must also run before the extras are read, because it resets
        // vehicleDetails to an empty list that the intent's list then replaces.
        setupSpinners();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            organizationCode = bundle.getString("OrganizationCode");
            // The unchecked cast requires the extra to be a serializable List. The spinner
            // listener acts only on its VehicleInfo entries.
            vehicleDetails = (List<Object>) bundle.getSerializable("VehicleDetails");
        }
        String errorMessage;
        if (vehicleDetails != null && !vehicleDetails.isEmpty()) {
            TextArrayAdapter busTextArrayAdapter = new TextArrayAdapter(this, R.layout.custom_spinner_view, vehicleDetails);
            mSelectVehicleSpinnerField.setAdapter(busTextArrayAdapter);
        } else {
            // A missing or empty vehicle list does not stop the class request below, and the alert
            // closes the screen only once it is acknowledged.
            showAlert(getString(R.string.no_vehicle_details_found));
        }
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject requestObj;
            JSONArray paramsObjArray;
            JSONObject finalJsonObject;
            Map<String, String> sendParams;
            requestObj = new JSONObject();
            paramsObjArray = new JSONArray();
            try {
                // Example: with organization code "ABC" the array text is [{"SCHOOLCode":"ABC"}],
                // and the body built below becomes {"SUCCODESenapathi":[{"SCHOOLCode":"ABC"}]}.
                requestObj.put("SCHOOLCode", organizationCode);
                paramsObjArray.put(requestObj);
                sendParams = new HashMap<>();
                sendParams.put("SUCCODESenapathi", paramsObjArray.toString());
                // The map's "{key=value}" text is parsed leniently by JSONObject
                finalJsonObject = new JSONObject(sendParams.toString());
                fetchClassNames(finalJsonObject);
                // Returning here skips the alert below. Every other path assigns errorMessage
                // first, so the variable is set whenever the alert runs.
                return;
            } catch (Exception e) {
                errorMessage = e.getMessage();
            }
        } else {
            errorMessage = getString(R.string.internet_fail);
        }
        showAlert(errorMessage);
    }

    private void fetchClassNames(JSONObject finalJsonObject) {
        // appConfig is set in setupSpinners, which onCreate runs before this request is built.
        DebugLog.logInfo("Student classes list URL ", appConfig.classNamesByCodeUrl);
        DebugLog.logInfo("Student classes list request ", finalJsonObject.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                appConfig.classNamesByCodeUrl, finalJsonObject, responseObject -> {
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("Student classes list Response ", responseObject.toString());
                // The result field holds JSON text rather than a nested object. It is an array
                // whose first element carries STATUS and, on "success", a VALUE string that is
                // itself a JSON array of classes.
                String statusResponse = responseObject.getString("GetClassNamesbycodeResult");
                if (!TextUtils.isEmpty(statusResponse)) {
                    JSONArray parentArray = new JSONArray(statusResponse);
                    if (parentArray.length() > 0) {
                        JSONObject firstObject = parentArray.getJSONObject(0);
                        String ResponseVal = firstObject.getString("STATUS");
                        if (!TextUtils.isEmpty(ResponseVal)) {
                            String valuesToParse = firstObject.getString("VALUE");
                            if (!TextUtils.isEmpty(valuesToParse) && ResponseVal.equalsIgnoreCase("success")) {
                                ClassDetails[] classArray = new Gson().fromJson(valuesToParse, ClassDetails[].class);
                                if (classArray != null && classArray.length > 0) {
                                    // The list is replaced only when the reply holds at least one
                                    // class, and otherwise it keeps what it had, which on first
                                    // load is empty.
                                    classList.clear();
                                    classList.addAll(Arrays.asList(classArray));
                                }
                            }
                        }
                    }
                }
                // Runs for any reply that parsed, including a non-success status, so an empty
                // class list ends in the no-classes alert.
                populateClassSpinner();
            } catch (Exception e) {
                showAlert(e.getMessage());
            }
        }, errorObject -> {
            // Transport and HTTP failures dismiss the loading dialog and show the message
            // ErrorMessages derives from the error, through the alert that closes the screen.
            String message = ErrorMessages.getErrorMessage(errorObject, this);
            DebugLog.logInfo("Student classes list error", message);
            AppUtils.dismissLoadingDialog();
            showAlert(message);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    @OnClick(R.id.submit_btn_field)
    public void submitSelected() {
        // Clearing first stops students from an earlier submit from piling up with the new reply.
        studentList.clear();
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject requestObj;
            JSONArray paramsObjArray;
            JSONObject finalJsonObject;
            Map<String, String> sendParams;
            requestObj = new JSONObject();
            paramsObjArray = new JSONArray();
            try {
                requestObj.put("SCHOOLCode", organizationCode);
                // The class id is sent as it stands, which is 0 when no class row has been
                // selected.
                requestObj.put("ClassId", selectedClassId);
                paramsObjArray.put(requestObj);
                sendParams = new HashMap<>();
                sendParams.put("StuOC", paramsObjArray.toString());
                finalJsonObject = new JSONObject(sendParams.toString());
                fetchStudents(finalJsonObject);
            } catch (Exception e) {
                // A JSON build failure here is only printed, so no dialog appears and no request
                // is sent.
                e.printStackTrace();
            }
        } else {
            showToast(getString(R.string.internet_fail));
        }
    }

    private void fetchStudents(JSONObject finalJsonObject) {
        DebugLog.logInfo("Student classes list URL ", appConfig.studentDetailsByOcUrl);
        DebugLog.logInfo("Student classes list request ", finalJsonObject.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                appConfig.studentDetailsByOcUrl, finalJsonObject, responseObject -> {
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("Student classes list Response ", responseObject.toString());
                String statusResponse = responseObject.getString("GetStudentDetailsByOCResult");
                // parseStatusResponse turns the result text into a NamedValue. Its key is compared
                // with "success", and its value is used as the students' JSON text.
                NamedValue statusValue = CommonUtils.parseStatusResponse(this, statusResponse);
                if (statusValue.getKey().equalsIgnoreCase("success")) {
                    String respBody = (String) statusValue.getValue();
                    if (!TextUtils.isEmpty(respBody)) {
                        StudentInfo2[] studentsArray = new Gson().fromJson(respBody, StudentInfo2[].class);
                        if (studentsArray != null && studentsArray.length > 0) {
                            for (StudentInfo2 studentDetails : studentsArray) {
                                // Each student is stored unchecked, so the mapping screen starts
                                // with nothing selected.
                                studentDetails.setChecked(false);
                                studentList.add(studentDetails);
                            }
                        }
                    }
                }
                // Called for every reply that parsed, so a failed status or an empty array ends in
                // the no-students message instead of opening the next screen.
                openMappingView();
            } catch (Exception e) {
                DebugLog.logInfo("Student classes list exception", "" + e.getMessage());
                showToast(e.getMessage());
            }
        }, errorObject -> {
            String message = errorObject + "";
            DebugLog.logInfo("Student classes list error", message);
            AppUtils.dismissLoadingDialog();
            showToast(ErrorMessages.getErrorMessage(errorObject, this));
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    private void openMappingView() {
        if (!studentList.isEmpty()) {
            Intent intent = new Intent(this, SaBusAndStudentsMappingView.class);
            intent.putExtra("OrganizationCode", organizationCode);
            // The cast holds for the ArrayList created in setupSpinners, and the mapping screen
            // reads this list back under the "StudentsList" key.
            intent.putExtra("StudentsList", (Serializable) studentList);
            intent.putExtra("SelectedVehicleNumber", selectedVehicleNumber);
            startActivityForResult(intent, 0, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
        } else {
            showToast(getString(R.string.no_students_available));
        }
    }

    private void setupSpinners() {
        appConfig = ApiEndpoints.getInstance(this);
        vehicleDetails = new ArrayList<>();
        classList = new ArrayList<>();
        studentList = new ArrayList<>();
        mSelectVehicleSpinnerField.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position comes from the adapter built on vehicleDetails, so it indexes the same
                // list. A row that is not a VehicleInfo leaves the previous vehicle number in
                // place.
                Object selectedObject = vehicleDetails.get(position);
                if (selectedObject instanceof VehicleInfo) {
                    VehicleInfo vehicleInfo = (VehicleInfo) selectedObject;
                    selectedVehicleNumber = vehicleInfo.getVehicleNumber();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        mSelectClassSpinnerField.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // This index is valid because the adapter is built on classList only after
                // sortClassList, so the spinner and the list share one order.
                Object selectedObject = classList.get(position);
                if (selectedObject instanceof ClassDetails) {
                    ClassDetails classDetails = (ClassDetails) selectedObject;
                    selectedClassId = classDetails.getId();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void sortClassList() {
        if (!classList.isEmpty()) {
            // Drop duplicate classes before sorting
            Set<Object> uniqueSet = new HashSet<Object>(classList);
            classList.clear();
            classList.addAll(uniqueSet);
            Collections.sort(classList, new MultiTypeComparator());
        }
    }

    private void populateClassSpinner() {
        // An empty list, whether from a failed or an empty reply, raises an alert whose OK
        // finishes the screen.
        if (!classList.isEmpty()) {
            sortClassList();
            TextArrayAdapter textArrayAdapter = new TextArrayAdapter(this, R.layout.custom_spinner_view, classList);
            mSelectClassSpinnerField.setAdapter(textArrayAdapter);
        } else {
            showAlert(getString(R.string.no_classes_found));
        }
    }

    /**
     * Passes this activity as the dialog listener, which ties these alerts to onOkClicked.
     */
    private void showAlert(String message) {
        DialogUtils.showOkDialog(this, message, this);
    }

    private void showToast(String message) {
        // Unlike showAlert, this passes no listener, so acknowledging it is not tied to
        // onOkClicked.
        DialogUtils.showAlert(this, message);
    }
}

/*
 * Shows the students of one class with checkboxes and posts a mapping of the checked ones to the
 * chosen vehicle. onCreate builds the list from the intent extras and requests the vehicle's
 * details, keeping the first returned record for its location and route number. The adapter
 * reports each toggle through onResult, and the select-all image goes through setAllSelected. Both
 * keep students, selectedStudents, the select-all image and the submit button's enabled state in
 * step. Submit sends one record per selected student, and the success alert finishes the screen
 * once it is acknowledged.
 */
package com.britera.sucworld.views;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.StudentInfo2;
import com.britera.sucworld.models.VehicleInfo;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.BusAndStudentsMappingAdapter;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaBusAndStudentsMappingView extends AppCompatActivity implements LoadListener {
    @BindView(R.id.students_list_recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.select_all_checkbox_field)
    ImageView mSelectAllCheckBoxField;
    @BindView(R.id.submit_btn_field)
    Button mSubmitBtnField;
    private String vehicleNumber;
    private String organizationCode;
    /**
     * Replaced by the list from the intent. The adapter is given this same list, so replacing an
     * entry here changes what the adapter holds.
     */
    private List<StudentInfo2> students;
    private BusAndStudentsMappingAdapter adapter;
    private ApiEndpoints appConfig;
    /**
     * Mirrors the select-all image. It is true after select-all is turned on or after a toggle
     * leaves every student checked.
     */
    private boolean allSelected = false;
    /**
     * Derived from students. It is rebuilt on each toggle and filled or emptied by setAllSelected,
     * and it drives both the submit button and the request body.
     */
    private List<StudentInfo2> selectedStudents;
    /**
     * Starts as an empty VehicleInfo from setupViews and is replaced only by a successful vehicle
     * reply, so its location and route may be unset at submit time.
     */
    private VehicleInfo vehicleInfo;

    @Override
    public void onOkClicked() {
        finish();
    }

    @Override
    public void onResult(Object object) {
        if (object == null) {
            return;
        }
        if (object instanceof StudentInfo2) {
            StudentInfo2 selectedInfo = (StudentInfo2) object;
            // Unchecking any one student turns select-all off at once.
            if (!selectedInfo.getChecked()) {
                allSelected = false;
                mSelectAllCheckBoxField.setImageResource(R.drawable.checkbox_off_background);
            }
            for (int i = 0; i < students.size(); i++) {
                // Every student whose code matches without regard to case is replaced by the
                // reported object.
                if (students.get(i).getStudentCode().equalsIgnoreCase(selectedInfo.getStudentCode())) {
                    students.set(i, selectedInfo);
                }
            }
            selectedStudents.clear();
            // selectedStudents is rebuilt from the checked flags on each toggle instead of being
            // patched.
            for (int j = 0; j < students.size(); j++) {
                StudentInfo2 studentToCheck = students.get(j);
                if (studentToCheck.getChecked()) {
                    selectedStudents.add(studentToCheck);
                }
            }
            // Example: with three students, checking two gives 2 of 3 and select-all stays off.
            // Checking the third gives 3 of 3 and turns select-all on.
            if (selectedStudents.size() == students.size()) {
                allSelected = true;
                mSelectAllCheckBoxField.setImageResource(R.drawable.checkbox_on_background);
            }
            updateSubmitButton();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String errorMessage;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bus_and_student_mapping_view);
        ButterKnife.bind(this);
        DebugLog.logInfo("Activity", "SaBusAndStudentsMappingView");
        // setupViews must run after ButterKnife.bind, because it configures the bound views. It
        // must also run before the extras are read, because its empty students list is what
        // remains when there are no extras, which keeps the isEmpty check below from seeing null.
        setupViews();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            organizationCode = bundle.getString("OrganizationCode");
            // Unchecked cast of the list the selection screen put under "StudentsList", with every
            // entry arriving unchecked.
            students = (List<StudentInfo2>) bundle.getSerializable("StudentsList");
            vehicleNumber = bundle.getString("SelectedVehicleNumber");
        }
        // The adapter and its toggle listener are attached only when there are students.
        if (!students.isEmpty()) {
            adapter = new BusAndStudentsMappingAdapter(this, students);
            adapter.setListener(this);
            mRecyclerView.setAdapter(adapter);
        }
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject finalJsonObject, requestObject;
            JSONArray paramsArray;
            requestObject = new JSONObject();
            paramsArray = new JSONArray();
            try {
                // Mode 3 and the vehicle number form the single record sent, so the body becomes
                // {"VehicleTrackingSystem":[{"Mode":3,"VEHICLENUMBER":...}]}.
                requestObject.put("Mode", 3);
                requestObject.put("VEHICLENUMBER", vehicleNumber);
                paramsArray.put(requestObject);
                Map<String, String> sendParams = new HashMap<>();
                sendParams.put("VehicleTrackingSystem", paramsArray.toString());
                // The map's "{key=value}" text is parsed leniently by JSONObject
                finalJsonObject = new JSONObject(sendParams.toString());
                fetchVehicleInfo(finalJsonObject);
                // The return skips the message below, so that message shows only when the network
                // is missing or the JSON build fails.
                return;
            } catch (Exception e) {
                errorMessage = e.getMessage();
            }
        } else {
            errorMessage = getString(R.string.internet_fail);
        }
        showToast(errorMessage);
    }

    private void fetchVehicleInfo(JSONObject finalJsonObject) {
        DebugLog.logInfo("get vehicle info request URL : ", appConfig.vehicleTrackingUrl);
        DebugLog.logInfo("get vehicle info request : ", finalJsonObject.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, appConfig.vehicleTrackingUrl,
                finalJsonObject, responseObject -> {
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("get vehicle info response", responseObject.toString());
                // optString yields an empty string when the key is missing, and that text goes to
                // parseStatusResponse like any other.
                String statusResponse = responseObject.optString("VehicleTrackingSystemResult");
                NamedValue statusValue = CommonUtils.parseStatusResponse(this, statusResponse);
                if (statusValue.getKey().equalsIgnoreCase("success")) {
                    String valueObject = (String) statusValue.getValue();
                    if (!TextUtils.isEmpty(valueObject)) {
                        JSONArray valuesArray = new JSONArray(valueObject);
                        if (valuesArray.length() > 0) {
                            JSONObject firstObj = valuesArray.getJSONObject(0);
                            // Only the first record is kept, and its location and route number go
                            // into every record submitSelected builds.
                            vehicleInfo = new Gson().fromJson(firstObj.toString(), VehicleInfo.class);
                        }
                    }
                } else {
                    // A non-success status raises an alert that finishes the screen once it is
                    // acknowledged.
                    showAlert(getString(R.string.webservice_error_found));
                }
            } catch (Exception e) {
                DebugLog.logInfo("get vehicle info response exception", "" + e.getMessage());
                showAlert(e.getMessage());
            }
        }, errorObject -> {
            String message = errorObject + "";
            DebugLog.logInfo("get vehicle info response error", message);
            AppUtils.dismissLoadingDialog();
            // Transport errors end the screen through the same web-service alert.
            showAlert(getString(R.string.webservice_error_found));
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

    private void setupViews() {
        students = new ArrayList<>();
        appConfig = ApiEndpoints.getInstance(this);
        selectedStudents = new ArrayList<>();
        vehicleInfo = new VehicleInfo();
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mRecyclerView.getContext(),
                LinearLayoutManager.VERTICAL);
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.recycler_decoration_divider);
        dividerItemDecoration.setDrawable(drawable);
        mRecyclerView.addItemDecoration(dividerItemDecoration);
        mRecyclerView.setHasFixedSize(false);
        // Each tap flips allSelected and swaps the image, and setAllSelected then applies the new
        // state to every student.
        mSelectAllCheckBoxField.setOnClickListener(v -> {
            allSelected = !allSelected;
            if (allSelected) {
                mSelectAllCheckBoxField.setImageResource(R.drawable.checkbox_on_background);
            } else {
                selectedStudents.clear();
                mSelectAllCheckBoxField.setImageResource(R.drawable.checkbox_off_background);
            }
            setAllSelected(allSelected);
        });
        mSubmitBtnField.setOnClickListener(v -> submitSelected());
    }

    private void setAllSelected(boolean allSelected) {
        for (int i = 0; i < students.size(); i++) {
            StudentInfo2 studentInfo = students.get(i);
            studentInfo.setChecked(allSelected);
            // set(i) stores the same object already at index i, because setChecked has already
            // changed that object in place.
            students.set(i, studentInfo);
        }
        if (allSelected) {
            selectedStudents.clear();
            // When all are selected the list holds every student, and otherwise it is empty.
            selectedStudents.addAll(students);
        } else {
            selectedStudents.clear();
        }
        updateSubmitButton();
        // Redraws the rows after their checked flags changed.
        adapter.notifyDataSetChanged();
    }

    private void showAlert(String message) {
        // The isFinishing check stops a reply that arrives while the screen is closing from
        // opening a dialog on it.
        if (!isFinishing()) {
            DialogUtils.showOkDialog(this, message, this);
        }
    }

    private void showToast(String message) {
        DialogUtils.showAlert(this, message);
    }

    /**
     * Posts the records built in submitSelected to the same vehicle-tracking URL that
     * fetchVehicleInfo uses.
     */
    private void sendMapping(JSONObject jsonObject) {
        AppUtils.showLoadingDialog(this);
        DebugLog.logInfo("Organization Send SMS URL ", appConfig.vehicleTrackingUrl);
        DebugLog.logInfo("Organization Send Sms request ", jsonObject.toString());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, appConfig.vehicleTrackingUrl,
                jsonObject, responseObject -> {
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("Organization Send Sms Response ", responseObject.toString());
                String statusResponse = responseObject.optString("VehicleTrackingSystemResult");
                NamedValue statusVal = CommonUtils.parseStatusResponse(this, statusResponse);
                String respStatus = statusVal.getKey();
                if (respStatus.equalsIgnoreCase("success")) {
                    showAlert(getString(R.string.bus_mapped_successfully));
                } else {
                    // A failed status goes through showToast, which passes no listener and so is
                    // not tied to onOkClicked.
                    showToast(getString(R.string.please_try_after_some_time));
                }
            } catch (Exception e) {
                DebugLog.logInfo("Organization Send Sms Response exception", e.getMessage());
                showToast(e.getMessage());
            }
        }, errorObject -> {
            String message = errorObject + "";
            DebugLog.logInfo("Organization Send Sms error", message);
            AppUtils.dismissLoadingDialog();
            showToast(getString(R.string.webservice_error_found));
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

    private void updateSubmitButton() {
        // The button is enabled only while at least one student is selected.
        if (!selectedStudents.isEmpty()) {
            AppUtils.enableView(mSubmitBtnField);
        } else {
            AppUtils.disableView(mSubmitBtnField);
        }
    }

    private void submitSelected() {
        String errorMessage;
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject finalJsonObject, requestObject;
            JSONArray paramsArray;
            Map<String, String> sendParams;
            paramsArray = new JSONArray();
            try {
                // Builds one record per selected student. Example: two selected students give an
                // array of two records, each with Mode 10, the organization code, the vehicle
                // number, that student's code, and the vehicle's location and route number.
                for (StudentInfo2 selectedInfo : selectedStudents) {
                    requestObject = new JSONObject();
                    requestObject.put("Mode", 10);
                    requestObject.put("OCODE", organizationCode);
                    requestObject.put("VEHICLENUMBER", vehicleNumber);
                    requestObject.put("SCODE", selectedInfo.getStudentCode());
                    requestObject.put("LOCATION", vehicleInfo.getLocation());
                    // LOCATION1 is always sent empty, and CreatedBy and ModifiedBy both carry the
                    // organization code.
                    requestObject.put("LOCATION1", "");
                    requestObject.put("ROUTENUMBER", vehicleInfo.getRouteNumber());
                    requestObject.put("CreatedBy", organizationCode);
                    requestObject.put("ModifiedBy", organizationCode);
                    paramsArray.put(requestObject);
                }
                sendParams = new HashMap<>();
                sendParams.put("VehicleTrackingSystem", paramsArray.toString());
                finalJsonObject = new JSONObject(sendParams.toString());
                sendMapping(finalJsonObject);
                // Returning after dispatch keeps the message below for the offline and JSON-error
                // cases only.
                return;
            } catch (Exception e) {
                errorMessage = e.getMessage();
            }
        } else {
            errorMessage = getString(R.string.internet_fail);
        }
        showToast(errorMessage);
    }
}

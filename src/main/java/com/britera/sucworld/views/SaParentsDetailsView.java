/*
 * Lets a school user pick a class and open its student list, and shows and changes a school-wide
 * student edit permission. onCreate reads the school code, role id and unique code, then posts a
 * class-mapping request. Its response fills mappedClasses and calls populateClassSpinner, which
 * filters and sorts the classes into the spinner and then fetches the permission flag that sets
 * the switch. Toggling the switch posts the new state. The submit button passes selectedClassId
 * and the school code to SaParentDetailsOneView.
 */
package com.britera.sucworld.views;

import android.app.ActivityOptions;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.comparators.MultiTypeComparator;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.StaffClassMapping;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.TextArrayAdapter;
import com.britera.sucworld.views.customui.dialogs.ProgressDialogHelper;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaParentsDetailsView extends AppCompatActivity implements LoadListener {
    private Spinner classSpinner;
    /**
     * Both come from the extras and are used only by populateClassSpinner's role filter.
     */
    private String uniqueCode, roleId;
    /**
     * Holds every class the server returned, sorted; spinnerClasses holds the subset the spinner
     * shows.
     */
    private List<StaffClassMapping> mappedClasses;
    private String schoolCode;
    private Dialog progressDialog;
    /**
     * Holds the class id of the spinner's current StaffClassMapping and is what openStudentDetails
     * sends. It stays 0 until a StaffClassMapping is selected.
     */
    private int selectedClassId;
    private ApiEndpoints urlConfig;
    private SwitchCompat editPermissionSwitch;
    /**
     * Holds the spinner's items; onItemSelected reads a class id only when the chosen item is a
     * StaffClassMapping.
     */
    private List<Object> spinnerClasses;

    /**
     * With no network, the permission check is skipped and showErrorDialog closes the screen on
     * OK.
     */
    private void checkEditPermission() {
        if (NetworkUtils.isNetworkAvailable(SaParentsDetailsView.this)) {
            requestEditPermissionStatus();
        } else {
            showErrorDialog(getString(R.string.internet_fail));
        }
    }

    /**
     * Sends a GET with schoolCode appended to the URL, no body and no custom headers. Only the
     * first row's Flag counts, defaulting to false. A non-success status, an empty array or any
     * error leaves the switch as it was and is only logged.
     */
    private void requestEditPermissionStatus() {
        String url = urlConfig.schoolPermissionCheckUrl + schoolCode;
        DebugLog.logInfo("check students edit permission URL ", url);
        // Only this show is guarded by isFinishing; the dismiss calls in both listeners still run.
        if (!isFinishing()) {
            progressDialog.show();
        }
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, url, null, response -> {
            progressDialog.dismiss();
            try {
                DebugLog.logInfo("check students edit permission Response ", response.toString());
                String rootJson = response.getString("SchoolPermissionCheckResult");
                NamedValue namedValue = CommonUtils.parseStatusResponse(this, rootJson);
                if (namedValue.getKey().equalsIgnoreCase("success")) {
                    String flagList = (String) namedValue.getValue();
                    JSONArray jsonArray = new JSONArray(flagList);
                    if (jsonArray.length() > 0) {
                        JSONObject infoObject = jsonArray.getJSONObject(0);
                        boolean flag = infoObject.optBoolean("Flag", false);
                        setEditPermissionSwitch(flag);
                    }
                }
            } catch (Exception e) {
                DebugLog.logInfo("check students edit permission Response exception ", e.getMessage());
            }
        }, error -> {
            progressDialog.dismiss();
            DebugLog.logInfo("check students edit permission Response error ", ErrorMessages.getErrorMessage(error, SaParentsDetailsView.this));
            AppUtils.dismissLoadingDialog();
        }) {
        };
        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
    }

    /**
     * flag comes from the switch: true sends Mode GrantPermission and false sends BlockPermission,
     * with the school code as OCODE under the PhotoPermission key.
     */
    private void updateEditPermission(boolean flag) {
        String errorMessage;
        if (NetworkUtils.isNetworkAvailable(SaParentsDetailsView.this)) {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            try {
                jsonObject.put("OCODE", schoolCode);
                jsonObject.put("Mode", flag ? "GrantPermission" : "BlockPermission");
                jsonArray.put(jsonObject);
                HashMap<String, String> searchHashMap = new HashMap<>();
                searchHashMap.put("PhotoPermission", jsonArray.toString());
                sendEditPermissionRequest(new JSONObject(searchHashMap.toString()), flag);
                return;
            } catch (Exception e) {
                errorMessage = e.getMessage();
            }
        } else {
            errorMessage = getString(R.string.internet_fail);
        }
        showErrorDialog(errorMessage);
    }

    /**
     * flag picks which of two success messages is shown. A non-success status shows nothing, and
     * the switch keeps the user's new position in every case.
     */
    private void sendEditPermissionRequest(JSONObject jsonObject, final boolean flag) {
        String url = urlConfig.photoPermissionUrl;
        DebugLog.logInfo("edit students details permission URL ", url);
        DebugLog.logInfo("edit students details permission request ", jsonObject.toString());
        progressDialog.show();
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject, response -> {
            progressDialog.dismiss();
            try {
                DebugLog.logInfo("edit students details permission response ", response.toString());
                String rootJson = response.getString("PhotoPermissionResult");
                NamedValue namedValue = CommonUtils.parseStatusResponse(this, rootJson);
                if (namedValue.getKey().equalsIgnoreCase("success")) {
                    showErrorToast(flag ? getString(R.string.student_details_edit_revoked_successfully) : getString(R.string.student_details_edit_stopped_successfully));
                }
            } catch (Exception e) {
                DebugLog.logInfo("edit students details permission response exception ", e.getMessage());
                showErrorToast(e.getMessage());
            }
        }, error -> {
            progressDialog.dismiss();
            String errorMessage = ErrorMessages.getErrorMessage(error, SaParentsDetailsView.this);
            DebugLog.logInfo("edit students details permission response error ", errorMessage);
            AppUtils.dismissLoadingDialog();
            showErrorToast(errorMessage);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headerMap = new HashMap<>();
                headerMap.put("Content-Type", "application/json; charset=utf-8");
                return headerMap;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
    }

    private void closeActivity() {
        finish();
    }

    /**
     * optString gives an empty string when StaffClassMappingResult is absent, instead of throwing
     * as getString would. populateClassSpinner runs after every parsed response, so a non-success
     * status ends in its no-classes message.
     */
    private void sendMappedClassesRequest(JSONObject jsonObject) {
        String url = urlConfig.staffClassMappingUrl;
        DebugLog.logInfo("get Student mapped classes list URL ", url);
        DebugLog.logInfo("get Student mapped classes list request ", jsonObject.toString());
        progressDialog.show();
        JsonObjectRequest classRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject, response -> {
            progressDialog.dismiss();
            try {
                DebugLog.logInfo("get Student mapped classes list Response ", response.toString());
                String rootJson = response.optString("StaffClassMappingResult");
                NamedValue namedValue = CommonUtils.parseStatusResponse(this, rootJson);
                if (namedValue.getKey().equalsIgnoreCase("success")) {
                    String classList = (String) namedValue.getValue();
                    Gson jsonParser = new Gson();
                    StaffClassMapping[] mapping = jsonParser.fromJson(classList, StaffClassMapping[].class);
                    if (mapping != null && mapping.length > 0) {
                        mappedClasses.addAll(Arrays.asList(mapping));
                    }
                }
                populateClassSpinner();
            } catch (Exception e) {
                DebugLog.logInfo("get Student mapped  list Response exception ", e.getMessage());
                showErrorDialog(e.getMessage());
            }
        }, error -> {
            String errorMessage = ErrorMessages.getErrorMessage(error, SaParentsDetailsView.this);
            DebugLog.logInfo("get Student mapped  Response error ", "" + errorMessage);
            progressDialog.dismiss();
            showErrorDialog(errorMessage);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headerMap = new HashMap<>();
                headerMap.put("Content-Type", "application/json; charset=utf-8");
                return headerMap;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(classRequest);
    }

    private void demoVideoSelected() {
        Intent intent = new Intent(SaParentsDetailsView.this, VideoPlayingView.class);
        Bundle bundle = new Bundle();
        bundle.putInt("VideoMode", 5);
        intent.putExtras(bundle);
        startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
    }

    /**
     * Creates both class lists before any response can use them and sets urlConfig, which every
     * request reads; onCreate runs this first.
     */
    private void initViews() {
        progressDialog = ProgressDialogHelper.companion.createLoadingDialog(SaParentsDetailsView.this);
        classSpinner = findViewById(R.id.select_class_spinner_field);
        Button submitButton = findViewById(R.id.submit_btn_field);
        mappedClasses = new ArrayList<>();
        spinnerClasses = new ArrayList<>();
        findViewById(R.id.video_icon_btn_field).setOnClickListener(v -> demoVideoSelected());
        submitButton.setOnClickListener(v -> openStudentDetails());
        classSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                Object spinnerObject = classSpinner.getSelectedItem();
                if (spinnerObject instanceof StaffClassMapping) {
                    StaffClassMapping classMapping = (StaffClassMapping) spinnerObject;
                    selectedClassId = classMapping.getClassId();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        urlConfig = ApiEndpoints.getInstance(this);
        editPermissionSwitch = findViewById(R.id.edit_permission_switch_field);
        // Every toggle by the user sends the new state to the server at once.
        editPermissionSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> updateEditPermission(isChecked));
    }

    /**
     * Runs once per class-mapping response. The classes are sorted before filtering, and the
     * filtered list is sorted again before it feeds the spinner adapter. The permission check
     * starts only after the spinner is set.
     */
    private void populateClassSpinner() {
        if (!mappedClasses.isEmpty()) {
            Collections.sort(mappedClasses, new MultiTypeComparator());
            // Role "14" keeps only classes whose staff id text holds uniqueCode as a whole token;
            // every other role gets all classes. A missing staff id, role or uniqueCode throws
            // here.
            if (roleId.equalsIgnoreCase("14")) {
                for (StaffClassMapping classMapping : mappedClasses) {
                    if (CommonUtils.containsCode(Objects.requireNonNull(classMapping.getStaffId()), uniqueCode)) {
                        spinnerClasses.add(classMapping);
                    }
                }
            } else {
                spinnerClasses.addAll(mappedClasses);
            }
            Collections.sort(spinnerClasses, new MultiTypeComparator());
            TextArrayAdapter arrayAdapter = new TextArrayAdapter(SaParentsDetailsView.this, R.layout.custom_spinner_view, spinnerClasses);
            classSpinner.setAdapter(arrayAdapter);
            //check student edit permission flag
            checkEditPermission();
        } else {
            showErrorDialog(getString(R.string.no_classes_found));
        }
    }

    private void showErrorDialog(String message) {
        if (!isFinishing()) {
            // This activity is the listener, and its onOkClicked finishes it, so messages shown here
            // close the screen.
            DialogUtils.showOkDialog(SaParentsDetailsView.this, message, SaParentsDetailsView.this);
        }
    }

    private void showErrorToast(String message) {
        if (!isFinishing()) {
            DialogUtils.showAlert(SaParentsDetailsView.this, message);
        }
    }

    /**
     * The extra keys match what SaParentDetailsOneView.onCreate reads: SelectedClassDetails
     * through the bundle and OrganizationCode directly on the intent.
     */
    private void openStudentDetails() {
        Intent intent = new Intent(SaParentsDetailsView.this, SaParentDetailsOneView.class);
        Bundle bundle = new Bundle();
        bundle.putInt("SelectedClassDetails", selectedClassId);
        intent.putExtra("OrganizationCode", schoolCode);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void setEditPermissionSwitch(boolean flag) {
        // Showing the stored state must not send it back as a change.
        editPermissionSwitch.setOnCheckedChangeListener(null);
        editPermissionSwitch.setChecked(flag);
        editPermissionSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> updateEditPermission(isChecked));
    }


    @Override
    public void onOkClicked() {
        closeActivity();
    }

    @Override
    public void onResult(Object result) {

    }

    /**
     * initViews must run before the request, because sending it needs urlConfig and
     * progressDialog. Without extras, schoolCode is null and is still put into the body. The
     * return skips the error dialog once the request is queued.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_parents_details_view);
        DebugLog.logInfo("Activity", "SaParentsDetailsView");
        String errorMessage;
        initViews();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            schoolCode = bundle.getString("OrganizationCode");
            roleId = bundle.getString("role_id");
            uniqueCode = bundle.getString("UniqueCode");
        }
        if (NetworkUtils.isNetworkAvailable(SaParentsDetailsView.this)) {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            try {
                jsonObject.put("Mode", "GetClassTeachersList");
                jsonObject.put("OrganizationCode", schoolCode);
                jsonArray.put(jsonObject);
                HashMap<String, String> rootMap = new HashMap<>();
                rootMap.put("StaffClassMapping", jsonArray.toString());
                JSONObject requestJson = new JSONObject(rootMap.toString());
                sendMappedClassesRequest(requestJson);
                return;
            } catch (Exception e) {
                errorMessage = e.getMessage();
            }
        } else {
            errorMessage = getString(R.string.internet_fail);
        }
        showErrorDialog(errorMessage);
    }
}

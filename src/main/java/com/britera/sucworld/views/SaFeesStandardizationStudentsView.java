/*
 * Lets a user pick students of one class and assign a set of fee modules to them. onCreate reads
 * the organization code, class and fee modules from the launching intent. initViews wires the list
 * and buttons, then loadStudents posts a request whose reply fills the shared students list the
 * adapter displays. Check changes come back through onResult, which rebuilds selectedStudents and
 * keeps allSelected and the select-all icon in step, while the select-all click flips allSelected
 * directly. submitFees turns the chosen modules and students into one request, and a successful
 * reply shows an OK dialog whose confirmation returns to SaFeesView.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.comparators.StudentSortComparator;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.ClassDetails;
import com.britera.sucworld.models.FeesModule;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.StudentInfo2;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.StudentSelectionAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaFeesStandardizationStudentsView extends Activity implements LoadListener {

    private StudentSelectionAdapter adapter;
    private RecyclerView studentsList;
    private ImageView selectAllCheckbox;
    /**
     * Shared by the select-all click, onResult and submitFees. When true, submitFees sends one
     * record per module with student code 0 instead of one record per student.
     */
    boolean allSelected = false;
    private String organizationCode;
    private ApiEndpoints apiEndpoints;
    /**
     * This list object is passed to the adapter at creation and again through updateData.
     * setAllSelected and onResult change its entries in place before notifying the adapter.
     */
    private List<StudentInfo2> students;
    private ArrayList<FeesModule> selectedFeesModules;
    /**
     * Rebuilt from the checked entries in onResult. The select-all click only clears it when
     * switching off and never fills it, so submitFees reads it only while allSelected is false.
     */
    private List<StudentInfo2> selectedStudents;
    private ClassDetails selectedClassInfo;
    private Button sendMessageButton;

    private void openSaFeesView() {
        Intent intent = new Intent(SaFeesStandardizationStudentsView.this, SaFeesView.class);
        intent.putExtra("OrganizationCode", organizationCode);
        // With CLEAR_TOP, if SaFeesView is already in the task, the screens above it, this one
        // included, are closed instead of a new copy being stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Called once from onCreate after initViews, which must run first because the reply handler
     * appends to students and refreshes the adapter built there.
     */
    private void loadStudents() {
        String error = "";
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            try {
                jsonObject.put("SCHOOLCode", organizationCode);
                // selectedClassInfo is non-null here because onCreate returns early otherwise.
                jsonObject.put("ClassId", selectedClassInfo.getId());
                jsonArray.put(jsonObject);
                Map<String, String> params = new HashMap<>();
                params.put("StuOC", jsonArray.toString());
                // The map's "{key=value}" text is parsed back into a JSON object holding the array under its key
                JSONObject requestObject = new JSONObject(params.toString());
                requestStudents(requestObject);
                // Returning skips showError below; a JSON exception above falls through with its
                // message instead.
                return;
            } catch (Exception e) {
                error = e.getMessage();
            }
        } else {
            error = getString(R.string.internet_fail);
        }
        showError(error);
    }

    private void requestStudents(JSONObject requestObject) {
        DebugLog.logInfo("Student classes list URL ", apiEndpoints.studentDetailsByOcUrl);
        DebugLog.logInfo("Student classes list request ", requestObject.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, apiEndpoints.studentDetailsByOcUrl, requestObject, response -> {
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("Student classes list Response ", response.toString());
                // The result field is itself a string; parseStatusResponse splits it into a status
                // key and a payload value.
                String result = response.getString("GetStudentDetailsByOCResult");
                NamedValue namedValue = CommonUtils.parseStatusResponse(this, result);
                String status = namedValue.getKey();
                // This comparison is case-sensitive, unlike the case-insensitive status check on
                // the submit reply.
                if (status.equals("success")) {
                    result = namedValue.getValue().toString();
                    if (!TextUtils.isEmpty(result)) {
                        Gson jp = new Gson();
                        StudentInfo2[] studentsArray = jp.fromJson(result, StudentInfo2[].class);
                        if (studentsArray != null && studentsArray.length > 0) {
                            for (StudentInfo2 record : studentsArray) {
                                // Every loaded student starts unchecked, matching allSelected's
                                // initial false.
                                record.setChecked(false);
                                // Records are appended, not swapped in, so each reply adds to
                                // whatever the list already holds.
                                students.add(record);
                            }
                        }
                    }
                }
                // Runs for any status, so a non-success reply with an empty list ends in the empty
                // state rather than an error alert.
                refreshList();
            } catch (Exception e) {
                showError(e.getMessage());
            }
        }, error -> {
            DebugLog.logInfo("Student classes list error", "" + String.valueOf(error));
            AppUtils.dismissLoadingDialog();
            // Network or server failures show a generic retry message; the detailed error goes
            // only to the log.
            showError(getString(R.string.please_try_after_some_time));
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.getJsonHeaders();
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    private void showEmptyState() {
        studentsList.setVisibility(View.GONE);
        // The header row and divider are hidden as well, and so is the submit button, so no
        // request can be sent from a screen without students.
        findViewById(R.id.top_header_field).setVisibility(View.GONE);
        findViewById(R.id.line).setVisibility(View.GONE);
        sendMessageButton.setVisibility(View.GONE);
        DialogUtils.showAlert(this, getString(R.string.no_students_available));
    }

    private void initViews() {
        selectAllCheckbox = findViewById(R.id.select_all_checkbox_field);
        studentsList = findViewById(R.id.students_list_view);
        selectedStudents = new ArrayList<>();
        sendMessageButton = findViewById(R.id.send_message_btn_field);

        sendMessageButton.setText(getString(R.string.submit));
        apiEndpoints = ApiEndpoints.getInstance(this);
        students = new ArrayList<>();
        selectAllCheckbox.setOnClickListener(v -> {
            // The flag is flipped before the branch so the icon and setAllSelected both follow the
            // new state. Turning off also clears selectedStudents, while turning on leaves it
            // untouched because submitFees ignores it when allSelected is true.
            allSelected = !allSelected;
            if (allSelected) {
                selectAllCheckbox.setImageResource(R.drawable.checkbox_on_background);
            } else {
                selectedStudents.clear();
                selectAllCheckbox.setImageResource(R.drawable.checkbox_off_background);
            }
            setAllSelected(allSelected);
        });
        sendMessageButton.setOnClickListener(v -> submitFees());

        students = new ArrayList<>();
        studentsList.setItemAnimator(new DefaultItemAnimator());
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(studentsList.getContext(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(Objects.requireNonNull(ContextCompat.getDrawable(this, R.drawable.recycler_decoration_divider)));
        studentsList.addItemDecoration(dividerItemDecoration);
        // The adapter gets the students list plus this activity as its LoadListener; onResult is
        // where this class handles the StudentInfo2 objects it reports.
        adapter = new StudentSelectionAdapter(this, students, this);
        studentsList.setAdapter(adapter);
    }

    private void setAllSelected(boolean isAllSelected) {
        // With an empty list no adapter notification happens, though the click handler has already
        // changed the flag and icon.
        if (!students.isEmpty()) {
            for (int i = 0; i < students.size(); i++) {
                StudentInfo2 studentInfo2 = students.get(i);
                studentInfo2.setChecked(isAllSelected);
                students.set(i, studentInfo2);
            }
            adapter.notifyDataSetChanged();
        }
    }

    private void refreshList() {
        if (!students.isEmpty()) {
            // Sorted before display, with the comparator argument passed as it stands.
            Collections.sort(students, new StudentSortComparator(0));
            adapter.updateData(students);
            adapter.notifyDataSetChanged();
        } else {
            showEmptyState();
        }
    }

    private void showError(String message) {
        // Skipped while finishing so a late network reply does not raise a dialog on a closing
        // activity. Unlike showSuccess, this alert is given no listener.
        if (!isFinishing()) {
            DialogUtils.showAlert(this, message);
        }
    }

    /**
     * The OK dialog receives this activity as its listener. This class's onOkClicked opens
     * SaFeesView.
     */
    private void showSuccess() {
        if (!isFinishing()) {
            DialogUtils.showOkDialog(this, getString(R.string.fees_allotment_successfully), this);
        }
    }

    private void submitFees() {
        String error = "";
        // Two payload shapes are built. Example: with 2 modules and select-all on, the array holds
        // 2 records with SCODE 0; with 2 modules and 3 checked students it holds 6, grouped by
        // module.
        if (allSelected) {
            if (NetworkUtils.isNetworkAvailable(this)) {
                try {
                    JSONArray jsonArray = new JSONArray();
                    for (FeesModule feesModule : selectedFeesModules) {
                        JSONObject jsonObject = new JSONObject();
                        // Each record repeats the class fields. Description and the created and
                        // modified dates are sent empty, CreatedBy carries the organization code,
                        // and currency and Standard are fixed values.
                        jsonObject.put("OCODE", organizationCode);
                        jsonObject.put("CLASSID", selectedClassInfo.getId());
                        jsonObject.put("CLASSNAME", selectedClassInfo.getClassName());
                        jsonObject.put("CLASSLEVEL", selectedClassInfo.getClassLevel());
                        jsonObject.put("FEESMODULENAME", feesModule.getModuleName());
                        jsonObject.put("DESCRIPTION", "");
                        jsonObject.put("AMOUNT", feesModule.getFeesAmount());
                        jsonObject.put("CURRENCY", "Rupees");
                        jsonObject.put("Standard", "1");
                        jsonObject.put("CreatedBy", organizationCode);
                        jsonObject.put("CreatedOn", "");
                        jsonObject.put("ModifiedBy", "");
                        jsonObject.put("ModifiedOn", "");
                        jsonObject.put("MODULEID", feesModule.getId());
                        jsonObject.put("SCODE", 0);
                        jsonArray.put(jsonObject);
                    }
                    Map<String, String> params = new HashMap<>();
                    params.put("FEES", jsonArray.toString());
                    // As with the student request, the map text is parsed into an object whose
                    // FEES key holds the array.
                    JSONObject requestObject = new JSONObject(params.toString());
                    submitFeesRequest(requestObject);
                    return;
                } catch (Exception e) {
                    error = e.getMessage();
                }
            } else {
                error = getString(R.string.internet_fail);
            }
        } else if (!selectedStudents.isEmpty()) {
            if (NetworkUtils.isNetworkAvailable(this)) {
                try {
                    JSONArray jsonArray = new JSONArray();
                    for (FeesModule feesModule : selectedFeesModules) {
                        for (StudentInfo2 student : selectedStudents) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("OCODE", organizationCode);
                            jsonObject.put("CLASSID", selectedClassInfo.getId());
                            jsonObject.put("CLASSNAME", selectedClassInfo.getClassName());
                            jsonObject.put("CLASSLEVEL", selectedClassInfo.getClassLevel());
                            jsonObject.put("FEESMODULENAME", feesModule.getModuleName());
                            jsonObject.put("DESCRIPTION", "");
                            jsonObject.put("AMOUNT", feesModule.getFeesAmount());
                            jsonObject.put("CURRENCY", "Rupees");
                            jsonObject.put("Standard", "1");
                            jsonObject.put("CreatedBy", organizationCode);
                            jsonObject.put("CreatedOn", "");
                            jsonObject.put("ModifiedBy", "");
                            jsonObject.put("ModifiedOn", "");
                            jsonObject.put("MODULEID", feesModule.getId());
                            jsonObject.put("SCODE", student.getStudentCode());
                            jsonArray.put(jsonObject);
                        }
                    }
                    Map<String, String> params = new HashMap<>();
                    params.put("FEES", jsonArray.toString());
                    JSONObject requestObject = new JSONObject(params.toString());
                    submitFeesRequest(requestObject);
                    return;
                } catch (Exception e) {
                    error = e.getMessage();
                }
            } else {
                error = getString(R.string.internet_fail);
            }
        } else {
            // Neither select-all nor any checked student is present, so nothing is sent.
            error = getString(R.string.please_select_atleast_one_student);
        }
        showError(error);
    }

    private void submitFeesRequest(JSONObject requestObject) {
        DebugLog.logInfo("Total Fees Organization Selected URL ", apiEndpoints.feesStandardisationUrl);
        DebugLog.logInfo("Total Fees Organization Selected request ", requestObject.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, apiEndpoints.feesStandardisationUrl, requestObject, response -> {
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("Total Fees Organization Selected Response ", response.toString());
                // The result field holds a JSON array as text; only the first element's STATUS
                // decides success.
                String result = response.getString("FeesStandarsationResult");
                if (!TextUtils.isEmpty(result)) {
                    JSONArray jsonArray = new JSONArray(result);
                    if (jsonArray.length() > 0) {
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        result = jsonObject.getString("STATUS");
                        if (!TextUtils.isEmpty(result)) {
                            // The check ignores case. Any other status, an empty array or an empty
                            // field falls through to the generic message below.
                            if (result.equalsIgnoreCase("success")) {
                                showSuccess();
                                // Returning skips the generic error after showSuccess.
                                return;
                            }
                        }
                    }
                }
                showError(getString(R.string.please_try_after_some_time));
            } catch (Exception e) {
                showError(e.getMessage());
            }
        }, error -> {
            DebugLog.logInfo("Total Fees Organization Selected error", "" + String.valueOf(error));
            AppUtils.dismissLoadingDialog();
            showError(getString(R.string.please_try_after_some_time));
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.getJsonHeaders();
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    @Override
    public void onOkClicked() {
        openSaFeesView();
    }

    @Override
    public void onResult(Object result) {
        // Results of any other type are ignored.
        if (result instanceof StudentInfo2) {
            StudentInfo2 student = (StudentInfo2) result;
            // Unchecking one student turns select-all off at once; the recount below may turn it
            // on again.
            if (!student.getChecked()) {
                allSelected = false;
                selectAllCheckbox.setImageResource(R.drawable.checkbox_off_background);
            }
            for (int i = 0; i < students.size(); i++) {
                // Matches by student code, ignoring case, and replaces every entry with that code
                // by the reported object.
                if (students.get(i).getStudentCode().equalsIgnoreCase(student.getStudentCode())) {
                    students.set(i, student);
                }
            }
            // Rebuilt from scratch each time so it holds no duplicates or stale entries. Example:
            // with 4 students and 3 already checked, checking the fourth gives 4 selected, equal
            // to the list size, so select-all turns on.
            selectedStudents.clear();
            for (int i = 0; i < students.size(); i++) {
                StudentInfo2 studentInfo2 = students.get(i);
                if (studentInfo2.getChecked()) {
                    selectedStudents.add(studentInfo2);
                }
            }
            if (selectedStudents.size() == students.size()) {
                allSelected = true;
                selectAllCheckbox.setImageResource(R.drawable.checkbox_on_background);
            } else {
                // The icon is not reset here; when the reported student was unchecked it was
                // already switched off above.
                allSelected = false;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_sms_students_selection_view);
        DebugLog.logInfo("Activity", "SaFeesStandardizationStudentsView");
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            organizationCode = bundle.getString("OrganizationCode");
            // Extras are read by key; the class info and fee-module list are cast from whatever
            // the sender put under those keys.
            selectedClassInfo = (ClassDetails) bundle.get("SelectedClassInfo");
            selectedFeesModules = (ArrayList<FeesModule>) bundle.get("SelectedFeesModule");
        }
        // Without a class, nothing is initialized or loaded, and the bare layout stays on screen.
        if (selectedClassInfo == null) {
            return;
        }
        // initViews must run before loadStudents, since the reply handler uses the list, adapter
        // and button it creates.
        initViews();
        loadStudents();
    }
}

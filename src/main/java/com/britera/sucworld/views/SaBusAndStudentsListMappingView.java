/*
 * Lists the students mapped to a bus route, lets the user tick some or all of them, and posts a
 * removal request for the ticked ones. The list arrives serialized in the launch intent.
 * setupViews must run first because it creates the lists and the config used later, and the
 * adapter is attached only for a non-empty list. Row changes come back through onResult, which
 * keeps students and selectedStudents in step and drives the select-all icon and the delete
 * button.
 */
package com.britera.sucworld.views;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.StudentInfo2;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.SmsStudentsSelectionAdapter;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaBusAndStudentsListMappingView extends AppCompatActivity implements LoadListener{
    @BindView(R.id.students_list_view)
    ListView mListView;
    @BindView(R.id.select_all_checkbox_field)
    ImageView mSelectAllCheckBoxField;
    @BindView(R.id.delete_btn_field)
    Button mDeleteBtnField;
    private ApiEndpoints config;
    /**
     * The adapter is built on this same list object, so in-place replacements here appear after
     * notifyDataSetChanged.
     */
    private List<StudentInfo2> students;
    private SmsStudentsSelectionAdapter adapter;
    /**
     * Mirrors the select-all icon; cleared when any row is unchecked and set again once every row
     * is checked.
     */
    private boolean allSelected = false;
    /**
     * Always rebuilt from students rather than edited item by item; its emptiness decides whether
     * the delete button is enabled.
     */
    private List<StudentInfo2> selectedStudents;

    private void setupViews() {
        students = new ArrayList<>();
        config = ApiEndpoints.getInstance(this);
        selectedStudents = new ArrayList<>();
        // Toggles select-all; turning it off also clears the selection before applySelectionToAll
        // resets every row.
        mSelectAllCheckBoxField.setOnClickListener(view -> {
            allSelected = !allSelected;
            if(allSelected) {
                mSelectAllCheckBoxField.setImageResource(R.drawable.checkbox_on_background);
            }
            else {
                selectedStudents.clear();
                mSelectAllCheckBoxField.setImageResource(R.drawable.checkbox_off_background);
            }

            applySelectionToAll(allSelected);
        });
        mDeleteBtnField.setOnClickListener(view -> onDeleteClick());
    }

    /**
     * Marks every student with the given state, then makes selectedStudents hold all of them or
     * none. Expects adapter to exist, which setupAdapter creates only for a non-empty list.
     */
    private void applySelectionToAll(boolean isChecked) {
        for (int i = 0; i < students.size(); i++) {
            StudentInfo2 son = students.get(i);
            son.setChecked(isChecked);
            students.set(i, son);
        }

        selectedStudents.clear();
        if (isChecked) {
            selectedStudents.addAll(students);
        }

        updateDeleteButton();

        adapter.notifyDataSetChanged();
    }

    private void setupAdapter() {
        adapter = new SmsStudentsSelectionAdapter(SaBusAndStudentsListMappingView.this, students);
        adapter.setListener(this);
        mListView.setAdapter(adapter);
    }

    /**
     * Builds one entry per selected student with Mode 12 and that student's Sno as ID, wraps the
     * array as a string under VehicleTrackingSystem and posts it. With no network nothing is sent
     * and an alert is shown. Any exception while building the body is also shown as an alert.
     */
    private void onDeleteClick() {
        String errorMsg;
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONArray jsonArray = new JSONArray();
            try {
                for(StudentInfo2 student : selectedStudents){
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("Mode",12);
                    jsonObject.put("ID",student.getSno());
                    jsonArray.put(jsonObject);
                }
                Map<String, String> paramsMap = new HashMap<>();
                paramsMap.put("VehicleTrackingSystem",jsonArray.toString());
                sendDeleteRequest(new JSONObject(paramsMap.toString()));
            } catch (Exception e) {
                errorMsg = e.getMessage();
                showAlert(errorMsg);
            }
        } else {
            errorMsg = getString(R.string.internet_fail);
            showAlert(errorMsg);
        }
    }

    /**
     * Both callbacks dismiss the loading dialog before anything else. The
     * VehicleTrackingSystemResult string is parsed into a key/value pair. Only a key equal to
     * success, ignoring case, counts as removed; any other key shows a retry message.
     */
    private void sendDeleteRequest(JSONObject jsonObject) {
        AppUtils.showLoadingDialog(SaBusAndStudentsListMappingView.this);
        DebugLog.logInfo("delete bus mapping students URL ", config.vehicleTrackingUrl);
        DebugLog.logInfo("delete bus mapping students request ", jsonObject.toString());
        JsonObjectRequest jsBus = new JsonObjectRequest(Request.Method.POST, config.vehicleTrackingUrl, jsonObject, response -> {
                    AppUtils.dismissLoadingDialog();
                    try {
                        DebugLog.logInfo("delete bus mapping students Response ", response.toString());
                        NamedValue result = CommonUtils.parseStatusResponse(SaBusAndStudentsListMappingView.this, response.optString("VehicleTrackingSystemResult"));
                        if (result.getKey().equalsIgnoreCase("success")) {
                            onStudentsRemoved();
                        } else {
                            String data = getString(R.string.please_try_after_some_time);
                            showAlert(data);
                        }
                    } catch (Exception e) {
                        DebugLog.logInfo("delete bus mapping students Response exception", e.getMessage());
                        showAlert(e.getMessage());
                    }
                },
                error -> {
                    DebugLog.logInfo("delete bus mapping students error", "" + String.valueOf(error));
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
     * Skipped while the activity is finishing, so no dialog is shown on a closing window. Closing
     * the dialog calls onOkClicked, which finishes this screen.
     */
    private void onStudentsRemoved() {
        if (!isFinishing()) {
            String message = "Student Removed from the Bus Route";
            DialogUtils.showOkDialog(SaBusAndStudentsListMappingView.this, message, SaBusAndStudentsListMappingView.this);
        }
    }
    private void showAlert(String message) {
        DialogUtils.showAlert(SaBusAndStudentsListMappingView.this, message);
    }

    /**
     * Enabled exactly when at least one student is selected.
     */
    private void updateDeleteButton() {
        if (!selectedStudents.isEmpty()) {
            AppUtils.enableView(mDeleteBtnField);
        } else {
            AppUtils.disableView(mDeleteBtnField);
        }
    }

    @Override
    public void onOkClicked() {
        finish();
    }

    /**
     * The adapter calls this with the row that changed; entries with the same Sno are replaced,
     * then the selection is rebuilt from all checked rows. Example: with three students,
     * unchecking one turns select-all off and leaves two selected. Checking it again brings the
     * count to three, equal to the list size, so select-all turns back on. Null results and
     * results that are not a StudentInfo2 are ignored.
     */
    @Override
    public void onResult(Object result) {
        if (result == null) {
            return;
        }
        if (result instanceof StudentInfo2) {
            StudentInfo2 student = (StudentInfo2) result;
            if (!student.getChecked()) {
                allSelected = false;
                mSelectAllCheckBoxField.setImageResource(R.drawable.checkbox_off_background);
            }
            for(int j=0; j < students.size(); j++) {
                if(students.get(j).getSno().equals(student.getSno())) {
                    students.set(j,student);
                }
            }
            selectedStudents.clear();
            for(int i=0; i < students.size(); i++) {
                final StudentInfo2 studentInfo = students.get(i);
                if (studentInfo.getChecked()) {
                    selectedStudents.add(studentInfo);
                }
            }

            if (selectedStudents.size() == students.size()) {
                allSelected = true;
                mSelectAllCheckBoxField.setImageResource(R.drawable.checkbox_on_background);
            }
            updateDeleteButton();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bus_and_student_list_mapping_view);
        ButterKnife.bind(this);
        DebugLog.logInfo("Activity", "SaBusAndStudentsListMappingView");
        setupViews();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Replaces the empty list made in setupViews; a missing key yields null, which the
            // check below handles.
            students = (List<StudentInfo2>) extras.getSerializable("StudentsMappedList");
        }

        if (students != null && !students.isEmpty()) {
            // Clears checked flags carried in from the previous screen, so every row starts
            // unselected to match the empty selection and the off select-all state.
            for (int i = 0; i < students.size(); i++) {
                StudentInfo2 so = students.get(i);
                so.setChecked(false);
                students.set(i, so);
            }
            setupAdapter();
        }
    }
}

/*
 * Lists the students of the class passed in the intent and lets the user tick rows or toggle
 * select-all. It then asks the server for fee edit or delete details and opens
 * SaFeesDeleteStandardizationDetailsView with the result. loadStudents posts the class and
 * fetchStudents fills students. The adapter reports row changes to onResult, which rebuilds
 * selectedStudents and the allSelected flag. submitSelection sends mode 6 for the whole class when
 * allSelected is set, or mode 7 with comma-joined student codes. Then fetchStandardizationDetails
 * collects feesList and openDeleteView starts the next screen.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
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
import com.britera.sucworld.comparators.StudentSortComparator;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.ClassDetails;
import com.britera.sucworld.models.FeesItem;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.StudentInfo2;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.StudentSelectionAdapter;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaFeesStandardizationStudentSelectionView extends Activity implements LoadListener {

    /**
     * ButterKnife fills these fields in onCreate, which is why they are package-visible rather
     * than private.
     */
    @BindView(R.id.submit_btn_field)
    Button mSubmitBtnField;
    @BindView(R.id.students_list_view)
    RecyclerView mStudentsListField;
    @BindView(R.id.select_all_checkbox_field)
    ImageView mSelectAllCheckBoxField;
    /**
     * When true, submitSelection sends the class-wide mode 6 request and ignores selectedStudents.
     */
    boolean allSelected = false;
    private String organizationCode;
    private ClassDetails selectedClass;
    private ApiEndpoints apiEndpoints;
    private StudentSelectionAdapter studentsAdapter;
    /**
     * The full list shown in the screen. Each entry's checked flag reflects its row's checkbox.
     */
    private List<StudentInfo2> students;
    /**
     * The checked subset of students, rebuilt in onResult. The select-all path does not fill it.
     */
    private List<StudentInfo2> selectedStudents;
    private List<FeesItem> feesList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_fees_standarization_students_selection_view);
        // Binding must follow setContentView, because the views are looked up in the inflated
        // layout.
        ButterKnife.bind(this);
        DebugLog.logInfo("Activity", "SaFeesStandardizationStudentSelectionView");

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            organizationCode = bundle.getString("OrganizationCode");
            selectedClass = (ClassDetails) bundle.get("SelectedClass");
        }
        // Without a class nothing is initialized or loaded, and the screen stays empty with no
        // listeners set.
        if (selectedClass == null) {
            return;
        }
        initViews();
        loadStudents();
    }

    private void closeScreen() {
        this.finish();
    }

    /**
     * This method is called to initiate the initial views for developing UI Screen
     */
    private void initViews() {
        selectedStudents = new ArrayList<>();
        mStudentsListField.setItemAnimator(new DefaultItemAnimator());
        // The orientation value 1 is DividerItemDecoration.VERTICAL. requireNonNull throws if the
        // divider drawable cannot be loaded.
        DividerItemDecoration didecorator = new DividerItemDecoration(mStudentsListField.getContext(), 1);
        didecorator.setDrawable(Objects.requireNonNull(ContextCompat.getDrawable(this, R.drawable.recycler_decoration_divider)));
        mStudentsListField.addItemDecoration(didecorator);


        mSelectAllCheckBoxField.setOnClickListener(view -> {
            allSelected = !allSelected;
            if (allSelected) {
                mSelectAllCheckBoxField.setImageResource(R.drawable.checkbox_on_background);
            } else {
                // Clearing select-all also clears the individual selection. Turning it on leaves
                // selectedStudents alone, because the mode 6 path does not read it.
                selectedStudents.clear();
                mSelectAllCheckBoxField.setImageResource(R.drawable.checkbox_off_background);
            }
            setAllChecked(allSelected);
        });

        mSubmitBtnField.setOnClickListener(view -> submitSelection());
        students = new ArrayList<>();
        // The adapter receives this list and this activity; onResult handles the StudentInfo2 it
        // reports.
        studentsAdapter = new StudentSelectionAdapter(this, (ArrayList) students, this);
        mStudentsListField.setAdapter(studentsAdapter);


        apiEndpoints = ApiEndpoints.getInstance(this);
        // students now refers to a new list, not the one given to the adapter above.
        // refreshStudentList hands the current list over through updateData.
        students = new ArrayList<>();
        feesList = new ArrayList<>();
    }

    /**
     * This method is called to display the students
     **/
    private void loadStudents() {
        String errorMessage = "";

        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject param = new JSONObject();
            JSONArray array = new JSONArray();
            try {
                param.put("SCHOOLCode", organizationCode);
                param.put("ClassId", selectedClass.getId());
                array.put(param);

                Map<String, String> params = new HashMap<>();
                params.put("StuOC", array.toString());

                // The map prints as {StuOC=[{...}]}, and org.json parses that into
                // {"StuOC":[{"SCHOOLCode":...,"ClassId":...}]}.
                JSONObject object = new JSONObject(params.toString());
                fetchStudents(object);
                // After a request is queued, the method returns; showError runs only for a build
                // failure or when offline.
                return;

            } catch (Exception e) {
                errorMessage = e.getMessage();
            }
        } else {
            errorMessage = getString(R.string.internet_fail);
        }

        showError(errorMessage);
    }

    /**
     * This method is called to load th students
     *
     * @param param Initialize the request parameters
     */
    private void fetchStudents(JSONObject param) {
        String requestUrl = apiEndpoints.studentDetailsByOcUrl;
        DebugLog.logInfo("Student classes list URL ", requestUrl);
        DebugLog.logInfo("Student classes list request ", param.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, requestUrl, param, response -> {
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("Student classes list Response ", response.toString());

                String status = response.getString("GetStudentDetailsByOCResult");
                if (!TextUtils.isEmpty(status)) {
                    NamedValue namedValue = CommonUtils.parseStatusResponse(this, status);
                    if (namedValue.getKey().equalsIgnoreCase("success")) {
                        status = (String) namedValue.getValue();
                        if (!TextUtils.isEmpty(status)) {
                            Gson jsonParser = new Gson();
                            // The student list arrives as a JSON string inside a success status
                            // and is parsed with Gson.
                            StudentInfo2[] teachers = jsonParser.fromJson(status, StudentInfo2[].class);
                            if (teachers != null && teachers.length > 0) {
                                for (StudentInfo2 student : teachers) {
                                    // Every fetched student starts unchecked, whatever the server
                                    // sent.
                                    student.setChecked(false);
                                    students.add(student);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                DebugLog.logInfo("Student classes list exception", e.getMessage());
            }
            // Runs for every response, including failed or unparsable ones, so an empty list ends
            // in the no-students message.
            refreshStudentList();
        }, error -> {
            DebugLog.logInfo("Student classes list error", "" + error);
            AppUtils.dismissLoadingDialog();
            showError(getString(R.string.webservice_error_found));
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
    }

    private void setAllChecked(boolean isChecked) {
        for (int i = 0; i < students.size(); i++) {
            StudentInfo2 student = students.get(i);
            student.setChecked(isChecked);
            // The same object is put back; the loop works by changing each student's checked flag.
            students.set(i, student);
        }
        studentsAdapter.notifyDataSetChanged();
    }

    private void refreshStudentList() {
        if (!students.isEmpty()) {
            // Sorts with StudentSortComparator(0) before handing the list to the adapter.
            Collections.sort(students, new StudentSortComparator(0));
            studentsAdapter.updateData(students);
            studentsAdapter.notifyDataSetChanged();
        } else {
            // Sent through showMessage, so pressing OK reaches onOkClicked and closes the screen.
            showMessage(getString(R.string.no_students_available));
        }
    }

    /**
     * This method is called to display success or failure message from given message
     *
     * @param message Message to be displayed
     */
    private void showMessage(String message) {
        DialogUtils.showOkDialog(this, message, this);
    }

    /*
     * This method is called to display failure error message from given error message
     * <p>
     * @param message Error Message to be displayed
     **/
    private void showError(String message) {
        DialogUtils.showAlert(this, message);
    }

    /**
     * This method is validate the students and load the deleting fee or standardization fee
     */
    private void submitSelection() {
        // Cleared so fee items from an earlier submit are not sent to the next screen.
        feesList.clear();
        String errorMessage = "";
        if (allSelected) {
            if (NetworkUtils.isNetworkAvailable(this)) {
                try {
                    JSONObject param = new JSONObject();
                    // Mode 6 covers the whole class and needs only the organization and class id.
                    param.put("MODE", 6);
                    param.put("Permission", 1);
                    param.put("OCODE", organizationCode);
                    param.put("CLASSID", selectedClass.getId());

                    JSONArray array = new JSONArray();
                    array.put(param);

                    Map<String, String> params = new HashMap<>();
                    params.put("FeeED", array.toString());

                    JSONObject object = new JSONObject(params.toString());
                    fetchStandardizationDetails(object);
                    return;

                } catch (Exception e) {
                    errorMessage = e.getMessage();
                }
            } else {
                errorMessage = getString(R.string.internet_fail);
            }
        } else if (!selectedStudents.isEmpty()) {
            StringBuilder idsString = new StringBuilder();
            StringBuilder nameString = new StringBuilder();
            for (StudentInfo2 data : selectedStudents) {

                // An empty builder means no code has been appended yet. Students without a code
                // are skipped on both branches.
                if (TextUtils.isEmpty(idsString)) {
                    if (TextUtils.isEmpty(data.getStudentCode())) {
                        continue;
                    }
                    nameString.append(data.getContactNo());
                } else {
                    if (TextUtils.isEmpty(data.getStudentCode())) {
                        continue;
                    }
                    nameString.append(",");
                    nameString.append(data.getContactNo());
                    idsString.append(",");
                }

                // Only the first code goes in without a leading comma. For codes "S1", "" and "S3"
                // the result is "S1,S3"; if every code is blank, SCODE is an empty string.
                idsString.append(data.getStudentCode());
            }

            if (NetworkUtils.isNetworkAvailable(this)) {
                try {
                    JSONObject param = new JSONObject();
                    param.put("MODE", 7);
                    param.put("Permission", 1);
                    param.put("OCODE", organizationCode);
                    param.put("CLASSID", selectedClass.getId());
                    // The StringBuilder is written out as its text when the JSON is serialized.
                    param.put("SCODE", idsString);

                    JSONArray array = new JSONArray();
                    array.put(param);

                    Map<String, String> params = new HashMap<>();
                    params.put("FeeED", array.toString());

                    JSONObject object = new JSONObject(params.toString());
                    DebugLog.logInfo("selected students : ", object.toString());
                    fetchStandardizationDetails(object);
                    return;

                } catch (Exception e) {
                    errorMessage = e.getMessage();
                }
            } else {
                errorMessage = getString(R.string.internet_fail);
            }
        } else {
            errorMessage = getString(R.string.please_select_atleast_one_student);
        }
        // Reached for a build failure, no network, or no student selected.
        showError(errorMessage);
    }

    /**
     * This method is call standardisation fees details
     *
     * @param param Initialize the request parameters
     */
    private void fetchStandardizationDetails(JSONObject param) {
        AppUtils.showLoadingDialog(this);
        String requestUrl = apiEndpoints.feeEditDeleteUrl;
        DebugLog.logInfo("get fees standardization details list URL ", requestUrl);
        DebugLog.logInfo("get fees standardization details list request ", param.toString());
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, requestUrl, param, response -> {
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("get fees standardization details list Response ", response.toString());
                String status = response.getString("FeeEditDeleteResult");
                // Only a "success" key with a non-empty value is turned into FeesItem objects.
                NamedValue namedJson = CommonUtils.parseStatusResponse(this, status);

                String key = namedJson.getKey(), value = (String) namedJson.getValue();
                if (key.equalsIgnoreCase("success") && !TextUtils.isEmpty(value)) {
                    JSONArray array = new JSONArray(value);
                    if (array.length() > 0) {
                        Gson jsonParser = new Gson();
                        // The array is parsed once to check its length, then serialized again for
                        // Gson.
                        FeesItem[] teachers = jsonParser.fromJson(array.toString(), FeesItem[].class);
                        if (teachers != null && teachers.length > 0) {
                            feesList.addAll(Arrays.asList(teachers));
                        }
                    }
                }
            } catch (Exception e) {
                DebugLog.logInfo("get fees standardization details list exception", "" + e.getMessage());
            }
            // Runs even when parsing failed; openDeleteView then shows the try-again error because
            // feesList is empty.
            openDeleteView();
        }, error -> {
            DebugLog.logInfo("Organization Send Sms error", "" + error);
            AppUtils.dismissLoadingDialog();
            showError(getString(R.string.webservice_error_found));
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.getJsonHeaders();
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
    }

    /**
     * This method is call the deleting fee or standardization fee View
     */
    private void openDeleteView() {
        if (!feesList.isEmpty()) {
            Intent intent = new Intent(this, SaFeesDeleteStandardizationDetailsView.class);
            // feesList is an ArrayList, which is serializable; each FeesItem must also be
            // serializable for the extra. This screen stays open beneath the next one.
            intent.putExtra("StandardizationFeesList", (Serializable) feesList);
            intent.putExtra("OrganizationCode", organizationCode);
            startActivity(intent);
        } else {
            showError(getString(R.string.please_try_after_some_time));
        }
    }

    @Override
    public void onOkClicked() {
        // Any OK on a showMessage dialog finishes this screen.
        closeScreen();
    }

    @Override
    public void onResult(Object result) {
        if (result == null) {
            return;
        }
        if (result instanceof StudentInfo2) {
            StudentInfo2 student = (StudentInfo2) result;

            // Unchecking any one student clears the select-all state at once.
            if (!student.getChecked()) {
                allSelected = false;
                mSelectAllCheckBoxField.setImageResource(R.drawable.checkbox_off_background);
            }

            for (int i = 0; i < students.size(); i++) {
                // Matches a non-blank student code case-insensitively (the row holding the same
                // object needs no update). Every match is replaced.
                if (!TextUtils.isEmpty(student.getStudentCode())
                        && student.getStudentCode().equalsIgnoreCase(students.get(i).getStudentCode())) {
                    students.set(i, student);
                }
            }
            // selectedStudents is rebuilt from the checked flags after each change rather than
            // updated one entry at a time.
            selectedStudents.clear();
            for (int i = 0; i < students.size(); i++) {
                StudentInfo2 student2 = students.get(i);
                if (student2.getChecked()) {
                    selectedStudents.add(student2);
                }
            }
            // Select-all turns back on once every student is checked: with 3 students all checked,
            // 3 equals 3.
            if (selectedStudents.size() == students.size()) {
                allSelected = true;
                mSelectAllCheckBoxField.setImageResource(R.drawable.checkbox_on_background);
            }
        }
    }
}

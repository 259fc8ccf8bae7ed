/*
 * Collects one or more new exam type names in rows the user adds and removes, and posts them in
 * one request for the organisation. onCreate wires the controls, reads the organisation code and
 * the existing exam list, and then adds the first row. submitExams gathers the non-blank names,
 * builds the body and calls sendAddExamsRequest. A success reply shows a dialog whose OK sets
 * RESULT_OK with the submitted names and closes the screen, while an exist reply lists the
 * clashing names by looking their ids up in the existing list. Rows are capped at 20 by hiding the
 * add control.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.models.ExamType;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.common.collect.Collections2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaCreateExamsView extends Activity {

    /**
     * Row container and the control that appends rows; updateAddButtonVisibility ties the add
     * control's visibility to the row count.
     */
    private LinearLayout subjectsLayout, addNewSubjectLayout;

    private ApiEndpoints appUrls;

    /**
     * examNames holds the names from the last submit and is what returnExamsResult sends back;
     * existingExams is searched by id only when the server reports names that already exist.
     */
    private ArrayList<String> examNames;
    private ArrayList<Object> existingExams;

    private String organizationCode;


    //add exams items dynamically
    private void addExamItemView() {

        View addSubjectItemView = View.inflate(this, R.layout.add_exams_items_view, null);

        final LinearLayout deleteLayout = addSubjectItemView.findViewById(R.id.delete_exam_layout_field);
        if (subjectsLayout.getChildCount() == 0) {
            deleteLayout.setVisibility(View.GONE);
        }

        deleteLayout.setOnClickListener(view -> {
            subjectsLayout.removeView((View) view.getParent());
            updateAddButtonVisibility();

        });

        addSubjectItemView.setTop(20);

        subjectsLayout.addView(addSubjectItemView);
    }

    /**
     * Always reports RESULT_OK, which makes the list screen reload even when nothing was sent.
     */
    private void returnExamsResult() {
        Intent intent = new Intent();
        intent.putExtra("ExamsList", examNames);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void initViews() {

        subjectsLayout = findViewById(R.id.subjects_layout_field);
        addNewSubjectLayout = findViewById(R.id.add_new_subject_layout_field);
        Button submitBtn = findViewById(R.id.submit_btn_field);
        examNames = new ArrayList<>();


        submitBtn.setOnClickListener(view -> submitExams());

        addNewSubjectLayout.setOnClickListener(view -> {
            addExamItemView();
            updateAddButtonVisibility();
        });

        appUrls = ApiEndpoints.getInstance(this);
    }

    /**
     * Turns the comma-separated VALUE ids into a message. Duplicate ids drop out through a
     * HashSet, each id goes through parseIntOrZero, and every ExamType in existingExams matched by
     * the id filter adds its name plus a comma and space. For example VALUE 3,5,3 with names Unit
     * Test and Final gives Unit Test, Final already exists, in set order. No matches give Exams
     * already exists.
     */
    private void showExistingExams(String examIds) {

        StringBuilder examsName = new StringBuilder();
        String[] ids = examIds.split(",");

        if (ids.length > 0) {
            Set<String> uniqueIDs = new HashSet<>(Arrays.asList(ids));

            List<String> arrayList = new ArrayList<>(uniqueIDs);

            if (!arrayList.isEmpty()) {

                for (int i = 0; i < arrayList.size(); i++) {

                    int id = CommonUtils.parseIntOrZero(arrayList.get(i));

                    // Either branch fills list with the matches for this id; a failure for one id
                    // is only logged and the loop moves on to the next.
                    try {

                        List<Object> list = new ArrayList<>();
                        Collection<Object> resList;
                        //Filter on API level 24 and above
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            resList = Collections2.filter(existingExams, AppUtils.createIntFilter(id));
                            if (!resList.isEmpty()) {
                                list.addAll(resList);
                            }
                        } else {
                            //below API level 24
                            resList = AppUtils.filterByInt(existingExams, id);
                            if (!resList.isEmpty()) {
                                list.addAll(resList);
                            }
                        }

                        if (!list.isEmpty()) {
                            for (Object o : list) {
                                if (o instanceof ExamType) {
                                    examsName.append(((ExamType) o).getExamTypeName());
                                    examsName.append(", ");
                                }
                            }
                        }

                    } catch (Exception e) {
                        DebugLog.logInfo("Exception", e.getMessage());
                    }

                }

            }

        }

        // Strips the trailing comma and space left by the last name before adding the suffix; the
        // builder only grows in name-plus-separator pairs, so a non-empty one is at least two
        // characters long.
        String msg = (!TextUtils.isEmpty(examsName)) ? examsName.toString() : "";
        if (!TextUtils.isEmpty(msg)) {
            String res = examsName.substring((examsName.length() - 2));
            msg = (res.equalsIgnoreCase(", ")) ? msg.substring(0, examsName.length() - 2) : msg;
            msg += " already exists";

        } else {
            msg = "Exams already exists";
        }

        showMessage(msg);
    }

    /**
     * Skips the alert once the screen is finishing, since network replies can arrive after it has
     * started to close.
     */
    private void showMessage(String errorMsg) {
        if (!isFinishing()) {
            DialogUtils.showAlert(this, errorMsg);
        }
    }

    /**
     * The screen closes only from the OK button, so the confirmation is seen before returning to
     * the list.
     */
    private void showSuccessDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_message));
        builder.setMessage("Exams Created Successfully");
        builder.setNeutralButton(getString(R.string.dialog_ok), (dialogInterface, i) -> {
            dialogInterface.dismiss();
            returnExamsResult();

        });
        builder.show();
    }

    /**
     * Reads each row's name field, trims it and keeps only non-blank names; three rows with one
     * blank send two names. Each name becomes an object with OrganisationId and CreatedBy set to
     * the organisation code and the other audit fields empty, and the array goes as text under
     * MarksSenapathi.
     */
    private void submitExams() {

        if (subjectsLayout.getChildCount() > 0) {
            examNames.clear();

            EditText examName;
            for (int i = 0; i < subjectsLayout.getChildCount(); i++) {
                View view = subjectsLayout.getChildAt(i);

                examName = view.findViewById(R.id.exam_name_field);

                String name = examName.getText().toString().trim();

                if (!TextUtils.isEmpty(name)) {
                    examNames.add(name);
                }
            }

            if (!examNames.isEmpty()) {

                String msg;

                if (NetworkUtils.isNetworkAvailable(this)) {

                    try {

                        JSONArray examsJsonArray = new JSONArray();
                        JSONObject examJsonObj;

                        for (String name : examNames) {
                            examJsonObj = new JSONObject();

                            examJsonObj.put("OrganisationId", organizationCode);
                            examJsonObj.put("ExamTypeName", name);
                            examJsonObj.put("CreatedBy", organizationCode);
                            examJsonObj.put("CreatedOn", "");
                            examJsonObj.put("ModifiedBy", "");
                            examJsonObj.put("ModifiedOn", "");
                            examJsonObj.put("IsDeleted", "0");

                            examsJsonArray.put(examJsonObj);
                        }

                        Map<String, String> examsMap = new HashMap<>();
                        examsMap.put("MarksSenapathi", examsJsonArray.toString());

                        JSONObject jsonObject = new JSONObject(examsMap.toString());
                        sendAddExamsRequest(jsonObject);
                        // Returns right after queuing so none of the alerts below run; the reply
                        // is handled in the request callbacks.
                        return;

                    } catch (Exception e) {
                        msg = e.getMessage();

                    }
                } else {
                    msg = getString(R.string.internet_fail);
                }

                showMessage(msg);
                return;

            }
        }

        // Reached when there are no rows or every row is blank.
        showMessage("Please enter Exam Name");

    }

    private void sendAddExamsRequest(JSONObject jsonObject) {
        DebugLog.logInfo("add new exams URL ", appUrls.examTypeUrl);
        DebugLog.logInfo("add new exams request ", jsonObject.toString());

        AppUtils.showLoadingDialog(this);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, appUrls.examTypeUrl, jsonObject,
                response -> {
                    AppUtils.dismissLoadingDialog();
                    try {
                        DebugLog.logInfo("add new exams Response ", response.toString());

                        // The result is itself JSON text for an array, and only the first
                        // element's STATUS is read. success and exist are compared
                        // case-insensitively; any other status, an empty array or an empty result
                        // ends in the retry message, and missing keys fall into the catch.
                        String result = response.getString("ExamTypeSenapathiResult");

                        if (!TextUtils.isEmpty(result)) {
                            JSONArray jsonArray = new JSONArray(result);

                            if (jsonArray.length() > 0) {

                                JSONObject jsonObject1 = jsonArray.getJSONObject(0);
                                String status = jsonObject1.getString("STATUS");

                                if (!TextUtils.isEmpty(status)) {
                                    if (status.equalsIgnoreCase("success")) {
                                        showSuccessDialog();
                                        return;
                                    }
                                    if (status.equalsIgnoreCase("exist")) {
                                        String existingIDs = jsonObject1.getString("VALUE");
                                        showExistingExams(existingIDs);
                                        return;
                                    }
                                }

                            }

                        }

                        showMessage(getString(R.string.please_try_after_some_time));

                    } catch (Exception e) {
                        // JSON errors are shown to the user with their exception message.
                        showMessage(e.getMessage());
                    }
                },
                error -> {
                    // ErrorMessages builds the user-facing text from the Volley error, and the
                    // same text is logged.
                    String errorMsg = ErrorMessages.getErrorMessage(error, this);
                    DebugLog.logInfo("add new exams error", errorMsg);
                    AppUtils.dismissLoadingDialog();

                    showMessage(errorMsg);

                }) {

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(request);

    }

    /**
     * At 20 or more rows the add control is hidden; deleting a row back below 20 shows it again.
     */
    private void updateAddButtonVisibility() {
        addNewSubjectLayout.setVisibility((subjectsLayout.getChildCount() >= 20) ? View.GONE : View.VISIBLE);
    }

    /**
     * initViews runs before the extras are read, so examNames already exists when
     * returnExamsResult is called for a missing list. With no ExamsList extra the screen reports
     * RESULT_OK and finishes at once, though a first row is still added to the closing screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_create_exams_view);

        DebugLog.logInfo("Activity", "SaCreateExamsView");

        initViews();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            organizationCode = bundle.getString("OrganizationCode");
            existingExams = (ArrayList<Object>) bundle.get("ExamsList");
        }

        if (existingExams == null) {
            returnExamsResult();
        }

        addExamItemView();

    }

}

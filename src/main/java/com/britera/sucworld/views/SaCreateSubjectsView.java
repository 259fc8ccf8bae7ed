/*
 * Lets the user type one or more new subject names in repeatable input rows and posts them to the
 * server for one organisation. The organisation id and the existing subject list come in as
 * extras. On a successful create, the screen finishes with RESULT_OK and the submitted names. When
 * the server reports that some subjects already exist, the returned ids are matched against the
 * existing list to name them. Rows are added and removed dynamically, up to a cap of 20.
 * subjectNames is shared between the submit step and returnResult.
 */
package com.britera.sucworld.views;

import android.annotation.SuppressLint;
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
import com.britera.sucworld.models.SubjectItem;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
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

public class SaCreateSubjectsView extends Activity {

    private LinearLayout subjectsContainer, addSubjectLayout;
    private String organisationId;
    private ArrayList<String> subjectNames;
    private ArrayList<Object> existingSubjects;
    private ApiEndpoints config;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_create_subjects_view);

        DebugLog.logInfo("Activity", "SaCreateSubjectsView");

        // Views are wired before the extras are read, because addSubjectRow below needs
        // subjectsContainer.
        initViews();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            organisationId = bundle.getString("OrganizationCode");
            existingSubjects = (ArrayList<Object>) bundle.get("SubjectsList");
        }
        // Without an existing-subjects list, the screen finishes straight away with RESULT_OK and
        // an empty name list, which makes the calling list reload.
        if (existingSubjects == null) {
            returnResult();
        }
        addSubjectRow();
    }

    /**
     * Inflates one input row and appends it. A row added while the container is empty hides its
     * delete control, so a row inserted that way cannot be removed.
     */
    private void addSubjectRow() {
        @SuppressLint("InflateParams") View view = View.inflate(this, R.layout.add_subjects_items_view, null);
        final LinearLayout deleteSubjectsLayoutField = (LinearLayout) view.findViewById(R.id.delete_subject_layout_field);
        if (subjectsContainer.getChildCount() == 0) {
            deleteSubjectsLayoutField.setVisibility(View.GONE);
        }
        deleteSubjectsLayoutField.setOnClickListener(v -> {
            // The delete control's parent is taken as the row to remove, so the delete layout must
            // be a direct child of the row's root view.
            View rowToDelete = (View) v.getParent();
            subjectsContainer.removeView(rowToDelete);
            updateAddButtonVisibility();

        });

        view.setTop(20);
        subjectsContainer.addView(view);
    }

    private void returnResult() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("SubjectsList", subjectNames);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    private void initViews() {

        subjectsContainer = (LinearLayout) findViewById(R.id.subjects_layout_field);
        addSubjectLayout = (LinearLayout) findViewById(R.id.add_new_subject_layout_field);
        Button submitBtn = (Button) findViewById(R.id.submit_btn_field);

        subjectNames = new ArrayList<>();

        // The add button appends a row and then rechecks the 20-row cap in that order, so the
        // count already includes the new row.
        submitBtn.setOnClickListener(v -> submitSubjects());

        addSubjectLayout.setOnClickListener(v -> {
            addSubjectRow();
            updateAddButtonVisibility();
        });

        config = ApiEndpoints.getInstance(this);
    }

    /**
     * existsSubjects is a comma-separated list of ids. Duplicates are dropped through a HashSet,
     * each id is turned into an int, and the existing subjects with that id are collected. For
     * example, "4,7,4" becomes {4,7}, which could yield "Maths, Science already exists". Name
     * order follows the set, not the input.
     */
    private void showExistingSubjectsError(String existsSubjects) {
        StringBuilder subjectNames = new StringBuilder();
        String[] recitedIds = existsSubjects.split(",");
        if (recitedIds.length > 0) {
            Set<String> stringSet = new HashSet<>(Arrays.asList(recitedIds));
            List<String> idList = new ArrayList<>(stringSet);
            if (!idList.isEmpty()) {

                for (int index = 0; index < idList.size(); index++) {
                    String markIdString = idList.get(index);
                    int markId = CommonUtils.parseIntOrZero(markIdString);
                    try {
                        Collection<Object> markCollection;
                        List<Object> filteredList = new ArrayList<>();
                        // On API level N or higher, the Guava filter with AppUtils.createIntFilter
                        // is used. Below N, AppUtils.filterByInt does the same selection.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            markCollection = Collections2.filter(existingSubjects,
                                    AppUtils.createIntFilter(markId));

                            if (!markCollection.isEmpty()) {
                                filteredList.addAll(markCollection);
                            }
                        } else {
                            markCollection = AppUtils.filterByInt(existingSubjects, markId);
                            if (!markCollection.isEmpty()) {
                                filteredList.addAll(markCollection);
                            }
                        }

                        if (!filteredList.isEmpty()) {
                            for (Object mark : filteredList) {
                                if (mark instanceof SubjectItem) {
                                    subjectNames.append(((SubjectItem) mark).getSubjectName());
                                    subjectNames.append(", ");
                                }
                            }
                        }


                    } catch (Exception ex) {
                        DebugLog.logInfo("Exception", ex.getMessage());
                    }
                }

            }
        }
        String existingSubjectsNames;
        if (!TextUtils.isEmpty(subjectNames)) {
            existingSubjectsNames = subjectNames.toString();
            // The trailing ", " left by the append loop is cut off before " already exists" is
            // added. When no id matched, a generic message is shown instead.
            String comparableStr = subjectNames.substring((subjectNames.length() - 2));
            if (comparableStr.equalsIgnoreCase(", ")) {
                existingSubjectsNames = existingSubjectsNames.substring(0,
                        (subjectNames.length() - 2));
            }
            existingSubjectsNames = existingSubjectsNames + " already exists";
        } else {
            existingSubjectsNames = "Subject already exists";
        }

        showMessage(existingSubjectsNames);
    }

    private void showMessage(String msg) {
        if (!isFinishing()) {
            DialogUtils.showAlert(this, msg);
        }
    }

    /**
     * The dialog is not built once the activity is finishing. Its OK button is the only path from
     * a successful create to returnResult.
     */
    private void showCreatedDialog() {
        if (isFinishing()) {
            return;
        }
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(getString(R.string.dialog_message));
        alertDialog.setMessage("Subjects Created Successfully");
        alertDialog.setNeutralButton(getString(R.string.dialog_ok),
                (dialog, which) -> {
                    dialog.dismiss();
                    returnResult();
                });
        alertDialog.show();
    }

    private void submitSubjects() {
        if (subjectsContainer.getChildCount() > 0) {
            // subjectNames is rebuilt from the rows on every press, so the names from an earlier
            // failed attempt are not resent. Blank and whitespace-only rows are skipped.
            subjectNames.clear();
            for (int i = 0; i < subjectsContainer.getChildCount(); i++) {
                View subjectsView = subjectsContainer.getChildAt(i);
                EditText subjectNameField = (EditText) subjectsView.findViewById(R.id.subject_name_field);
                String subjectName = subjectNameField.getText().toString().trim();
                if (!TextUtils.isEmpty(subjectName)) {
                    subjectNames.add(subjectName);
                }
            }
            if (!subjectNames.isEmpty()) {
                if (NetworkUtils.isNetworkAvailable(this)) {
                    try {
                        JSONArray subjectArray = new JSONArray();
                        for (String subjectName : subjectNames) {
                            JSONObject jsonEntry = new JSONObject();

                            jsonEntry.put("OrganisationId", organisationId);
                            jsonEntry.put("SubjectName", subjectName);
                            // CreatedBy carries the organisation id. The timestamp and modifier
                            // fields go as empty strings, and IsDeleted goes as the text "0".
                            jsonEntry.put("CreatedBy", organisationId);
                            jsonEntry.put("CreatedOn", "");
                            jsonEntry.put("ModifiedBy", "");
                            jsonEntry.put("ModifiedOn", "");
                            jsonEntry.put("IsDeleted", "" + 0);

                            subjectArray.put(jsonEntry);
                        }

                        Map<String, String> params = new HashMap<>();
                        params.put("MarksSenapathi", subjectArray.toString());
                        sendCreateRequest(new JSONObject(params.toString()));
                        return;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        return;
                    }
                } else {
                    showMessage(getString(R.string.internet_fail));
                    return;
                }
            }
        }
        // Reached when there are no rows, or when every row is blank after trimming.
        showMessage("Please enter Subject Name");
    }

    private void sendCreateRequest(JSONObject requestJSON) {

        DebugLog.logInfo("add new subjects URL ", config.subjectUrl);
        DebugLog.logInfo("add new subjects request ", requestJSON.toString());

        AppUtils.showLoadingDialog(this);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, config.subjectUrl,
                requestJSON, response -> {
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("add new subjects Response ", response.toString());
                //read network response
                String subjectResponse = response.getString("SubjectSenapathiResult");

                if (!TextUtils.isEmpty(subjectResponse)) {
                    JSONArray jsonArray = new JSONArray(subjectResponse);
                    if (jsonArray.length() > 0) {
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        String statusResult = jsonObject.getString("STATUS");
                        if (!TextUtils.isEmpty(statusResult)) {
                            //check if its success or already exists
                            if (statusResult.equalsIgnoreCase("success")) {
                                //everything ok so show the confirmation and return result
                                showCreatedDialog();
                                return;
                            } else if (statusResult.equalsIgnoreCase("exist")) {
                                //some/all subjects already exist
                                String existsValues = jsonObject.getString("VALUE");
                                showExistingSubjectsError(existsValues);
                                return;
                            }
                        }
                    }
                }
                showMessage(getString(R.string.please_try_after_some_time));
            } catch (Exception e) {
                DebugLog.logInfo("add new subjects error", "" + e.getMessage());
                showMessage(e.getMessage());
            }
        }, error -> {
            String errorMessage = ErrorMessages.getErrorMessage(error, this);
            DebugLog.logInfo("add new subjects error", errorMessage);
            AppUtils.dismissLoadingDialog();
            showMessage(errorMessage);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
    }

    private void updateAddButtonVisibility() {
        // Hides the add button at 20 rows or more and shows it again below that, so deleting a row
        // from a full container brings it back.
        if (subjectsContainer.getChildCount() >= 20) {
            addSubjectLayout.setVisibility(View.GONE);
        } else {
            addSubjectLayout.setVisibility(View.VISIBLE);
        }
    }
}

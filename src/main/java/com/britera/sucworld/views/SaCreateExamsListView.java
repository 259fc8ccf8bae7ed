/*
 * Shows an organisation's exam types in a list and lets the user add, edit or delete them.
 * onCreate reads the organisation code, wires the list and the create button, and calls loadExams,
 * which posts to the exam-type endpoint and rebuilds the adapter through displayExams. Tapping a
 * row records selectedPosition and selectedExam, and the edit-or-delete dialog answers through
 * onResult. An edited exam replaces the row in place, while a delete goes through a confirmation,
 * a server call and an OK dialog whose onOkClicked drops the row. Coming back from the create
 * screen with RESULT_OK reloads the whole list from the server.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.comparators.IdAscComparator;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.ExamType;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.CustomizableTextAdapter;
import com.britera.sucworld.views.customui.dialogs.EditItemsDialogFragment;
import com.britera.sucworld.views.customui.dialogs.EditOrDeleteDialogFragment;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the LoadListener for both dialog fragments and for the delete OK dialog, so onResult
 * and onOkClicked are where their answers arrive.
 */
public class SaCreateExamsListView extends Activity implements LoadListener {

    private ListView examsListView;

    private ApiEndpoints appUrls;

    /**
     * Backing list for the adapter; the load reply may swap in a new ArrayList, which is why
     * displayExams builds a fresh adapter instead of only notifying the old one.
     */
    private ArrayList<ExamType> examsList;
    private CustomizableTextAdapter examsAdapter;

    private ExamType selectedExam;

    /**
     * Index of the last tapped row, -1 until a row is tapped; onResult and removeSelectedExam use
     * it to replace or drop that row, so it must still match examsList when a dialog answers.
     */
    private int selectedPosition = -1;

    private String organizationCode;


    /**
     * Request code 0 is the one onActivityResult watches for; the current list goes along under
     * ExamsList so the create screen can turn ids from an exist reply into names.
     */
    private void openCreateExams() {
        Intent intent = new Intent(this, SaCreateExamsView.class);
        intent.putExtra("OrganizationCode", organizationCode);
        intent.putExtra("ExamsList", examsList);
        startActivityForResult(intent, 0);
    }

    /**
     * Deletion starts only from the positive button; cancel just closes the dialog.
     */
    private void confirmDeleteExam() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_message));
        builder.setMessage(getString(R.string.exam_delete_alert));
        builder.setPositiveButton(getString(R.string.dialog_ok), (dialogInterface, i) -> {
            dialogInterface.dismiss();
            requestDeleteExam();
        });
        builder.setNegativeButton(getString(R.string.dialog_cancel), (dialogInterface, i) -> dialogInterface.dismiss());
        builder.show();
    }

    /**
     * Builds the delete body from selectedExam's id: a one-element array holding ExamTypeId is
     * stored as text under SubjectDelete, and the map's text form is parsed into the JSONObject
     * that is sent. Without a network it only alerts, and a JSON failure is printed with no
     * request made.
     */
    private void requestDeleteExam() {

        if (NetworkUtils.isNetworkAvailable(this)) {

            try {
                JSONArray examsArray = new JSONArray();
                JSONObject examsObj = new JSONObject();
                examsObj.put("ExamTypeId", selectedExam.getId());
                examsArray.put(examsObj);

                Map<String, String> examsMap = new HashMap<>();
                examsMap.put("SubjectDelete", examsArray.toString());

                JSONObject jsonObject = new JSONObject(examsMap.toString());
                sendDeleteExamRequest(jsonObject);

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            DialogUtils.showAlert(this, getString(R.string.internet_fail));
        }
    }

    private void sendDeleteExamRequest(JSONObject jsonObject) {

        DebugLog.logInfo("delete exams URL ", appUrls.deleteExamTypeUrl);
        DebugLog.logInfo("delete exams request ", jsonObject.toString());

        // Both the success and the error callback dismiss this dialog first, so every reply ends
        // it.
        AppUtils.showLoadingDialog(this);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, appUrls.deleteExamTypeUrl, jsonObject,
                response -> {
                    AppUtils.dismissLoadingDialog();
                    try {
                        DebugLog.logInfo("delete exams Response ", response.toString());

                        // getString throws when the key is missing, which lands in the catch below
                        // and shows the retry message.
                        String result = response.getString("DeleteExamTypeResult");

                        if (!TextUtils.isEmpty(result) && result.equalsIgnoreCase("success")) {
                            // The row is not removed here; removeSelectedExam drops it from the
                            // local list through onOkClicked.
                            showDeleteSuccess();
                        } else {
                            DialogUtils.showAlert(this, getString(R.string.please_try_after_some_time));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        DebugLog.logInfo("delete exams error", e.getMessage() + "");
                        DialogUtils.showAlert(this, getString(R.string.please_try_after_some_time));
                    }
                },
                error -> {
                    DebugLog.logInfo("delete exams error", String.valueOf(error) + "");
                    AppUtils.dismissLoadingDialog();

                    String msg = "";

                    // With a server reply the alert shows only its HTTP status code, for example
                    // errorMessage : 500; with no reply it falls back to the retry text.
                    if (error.networkResponse != null && error.networkResponse.data != null) {
                        msg = "errorMessage : " + error.networkResponse.statusCode;

                    } else {
                        msg = getString(R.string.please_try_after_some_time);
                    }

                    DialogUtils.showAlert(this, msg);
                }) {

            // Declares a JSON body for the POST; the same header override is used for each request
            // in these screens.
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(request);


    }

    private void showEditExamDialog() {
        // Passes 1 and the selected exam to the fragment; an edited ExamType handed back through
        // onResult replaces the tapped row.
        EditItemsDialogFragment dialogFragment = EditItemsDialogFragment.newInstance(1, selectedExam);
        dialogFragment.setListener(this);
        dialogFragment.show(getFragmentManager().beginTransaction(), "Edit Exam");
    }

    /**
     * Same body shape as the delete call: a one-element array holding OrganisationId, stored as
     * text under TOPICM and reparsed from the map's text form.
     */
    private void loadExams() {
        if (NetworkUtils.isNetworkAvailable(this)) {

            JSONObject examJsonObj = new JSONObject();
            JSONArray examsJsonArray = new JSONArray();

            try {

                examJsonObj.put("OrganisationId", organizationCode);
                examsJsonArray.put(examJsonObj);

                Map<String, String> examMap = new HashMap<>();
                examMap.put("TOPICM", examsJsonArray.toString());

                JSONObject jsonObject = new JSONObject(examMap.toString());
                sendGetExamsRequest(jsonObject);

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            DialogUtils.showAlert(this, getString(R.string.internet_fail));
        }
    }

    private void sendGetExamsRequest(JSONObject jsonObject) {

        DebugLog.logInfo("get exams list URL ", appUrls.examTypeByOcodeUrl);
        DebugLog.logInfo("get exams list request ", jsonObject.toString());

        AppUtils.showLoadingDialog(this);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, appUrls.examTypeByOcodeUrl, jsonObject,
                response -> {
                    AppUtils.dismissLoadingDialog();
                    try {
                        DebugLog.logInfo("create exams Response ", response.toString());

                        String result = response.getString("GetExamTypebyOCODEResult");

                        // A non-empty result first empties the shown list, then Gson parses it as
                        // an ExamType array and entries with an empty name are skipped; for
                        // example three parsed items, one with an empty name, leave two rows. An
                        // empty result leaves the old list untouched.
                        if (!TextUtils.isEmpty(result)) {
                            examsList.clear();
                            if (examsAdapter != null) {
                                examsAdapter.notifyDataSetChanged();
                            }
                            Gson parser = new Gson();
                            final ExamType[] array = parser.fromJson(result, ExamType[].class);

                            if (array != null && array.length > 0) {
                                // Replaces the list object instead of refilling it, so the
                                // existing adapter no longer sees it until displayExams builds a
                                // new one.
                                examsList = new ArrayList<>(array.length);

                                for (ExamType examType : array) {
                                    if (!TextUtils.isEmpty(examType.getExamTypeName())) {
                                        examsList.add(examType);
                                    }

                                }
                            }
                        }

                        displayExams();

                    } catch (Exception e) {
                        // A malformed result, Gson parse errors included, is reported as no exams
                        // rather than as a failure.
                        e.printStackTrace();
                        showMessage(getString(R.string.no_exams_available));
                    }
                },
                error -> {
                    DebugLog.logInfo("Get exams Details error", String.valueOf(error) + "");
                    AppUtils.dismissLoadingDialog();

                    showMessage(getString(R.string.no_exams_available));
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

    private void initViews() {

        examsListView = findViewById(R.id.exams_list_view);
        examsList = new ArrayList<>();

        // The listener reads the examsList field at tap time, so it sees whichever list is
        // currently assigned, even after a reload swapped it.
        examsListView.setOnItemClickListener((adapterView, view, position, l) -> {
            selectedPosition = position;
            selectedExam = examsList.get(position);
            showEditOrDeleteDialog();
        });


        View view = findViewById(R.id.create_exams_btn_field);

        view.setOnClickListener(view1 -> openCreateExams());

        appUrls = ApiEndpoints.getInstance(this);
    }

    /**
     * Keeps one of each group of entries that HashSet counts as equal; the set drops the order, so
     * every caller sorts right after.
     */
    private void removeDuplicateExams() {
        if (!examsList.isEmpty()) {
            Set<ExamType> hashSet = new HashSet<>(examsList);
            examsList.clear();
            examsList.addAll(hashSet);
        }
    }

    /**
     * Dedupes and sorts with IdAscComparator before attaching; detaching first drops the adapter
     * bound to an older list object. An empty list shows the no-exams alert and leaves the old
     * adapter in place.
     */
    private void displayExams() {

        if (!examsList.isEmpty()) {

            removeDuplicateExams();

            Collections.sort(examsList, new IdAscComparator());

            examsListView.setAdapter(null);

            examsAdapter = new CustomizableTextAdapter(this, examsList);
            examsAdapter.enableCustomLayout();
            examsListView.setAdapter(examsAdapter);

        } else {
            showMessage(getString(R.string.no_exams_available));
        }
    }

    private void showEditOrDeleteDialog() {
        EditOrDeleteDialogFragment dialog = EditOrDeleteDialogFragment.Companion.newInstance();
        dialog.setListener(this);
        dialog.show(getFragmentManager().beginTransaction(), "Edit Or Delete");
    }

    private void showMessage(String errorMsg) {
        DialogUtils.showAlert(this, errorMsg);
    }

    private void showDeleteSuccess() {
        DialogUtils.showOkDialog(this, getString(R.string.exam_deleted_successfully), this);
    }

    /**
     * Runs after a confirmed delete and relies on selectedPosition still pointing at the deleted
     * row and on examsAdapter having been set by displayExams.
     */
    private void removeSelectedExam() {
        examsList.remove(selectedPosition);

        removeDuplicateExams();

        Collections.sort(examsList, new IdAscComparator());

        examsAdapter.notifyDataSetChanged();

    }

    @Override
    public void onOkClicked() {
        removeSelectedExam();
    }


    /**
     * Strings come from the edit-or-delete dialog and are matched case-insensitively against the
     * edit and delete labels; an ExamType comes from the edit dialog. Null, other types and
     * unmatched strings are ignored.
     */
    @Override
    public void onResult(Object o) {

        if (o == null) return;

        if (o instanceof String) {
            String option = (String) o;

            if (!TextUtils.isEmpty(option)) {
                if (option.equalsIgnoreCase(getString(R.string.edit))) {
                    showEditExamDialog();

                } else if (option.equalsIgnoreCase(getString(R.string.delete))) {
                    confirmDeleteExam();
                }
            }

        } else if (o instanceof ExamType) {

            ExamType examType = (ExamType) o;

            // Writes the edited exam over the tapped row, then re-sorts so the list keeps the
            // comparator's order.
            examsList.set(selectedPosition, examType);

            Collections.sort(examsList, new IdAscComparator());

            if (examsAdapter != null) {
                examsAdapter.notifyDataSetChanged();
            }

        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0 from the create screen with RESULT_OK triggers a reload; a cancelled
        // return leaves the list as it is.
        if (resultCode == RESULT_OK) {

            switch (requestCode) {

                case 0:
                    loadExams();
                    break;


            }
        }
    }

    /**
     * organizationCode has to be read before loadExams, which sends it; a missing extras bundle
     * leaves it null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_create_exams_list_view);

        DebugLog.logInfo("Activity", "SaCreateExamsListView");

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            organizationCode = bundle.getString("OrganizationCode");
        }

        initViews();
        loadExams();
    }

}

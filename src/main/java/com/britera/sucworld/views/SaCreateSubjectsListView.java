/*
 * Shows an organisation's subjects in a list and lets the user edit, delete or add them through a
 * server backend. onCreate reads the organisation code, wires the views and posts a load request.
 * The response fills the shared subjects list, which is deduplicated, sorted and bound to a fresh
 * adapter. A row tap stores selectedPosition and selectedSubject, which the edit/delete chooser,
 * the edit dialog, the delete request and the final local removal all read later. Dialog fragments
 * report back through onResult, and the OK button of the delete-success dialog reports back
 * through onOkClicked. Returning with RESULT_OK from the create screen reloads the list.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.comparators.IntKeyComparator;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.SubjectItem;
import com.britera.sucworld.utils.SoapResultNames;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.SelectableTextAdapter;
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

public class SaCreateSubjectsListView extends Activity implements LoadListener {

    private ListView subjectsListView;
    private String organizationCode;
    private ArrayList<SubjectItem> subjects;
    private int selectedPosition = -1;
    private SubjectItem selectedSubject;
    private SelectableTextAdapter subjectAdapter;
    private ApiEndpoints config;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_create_subjects_list_view);

        DebugLog.logInfo("Activity", "SaCreateSubjectsListView");

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            organizationCode = bundle.getString("OrganizationCode");
        }

        // initViews must run before loadSubjects, because the load path reads config for the URL
        // and clears the subjects list that initViews creates.
        initViews();
        loadSubjects();
    }

    private void openCreateSubjects() {
        Intent createSubjectsIntent = new Intent(this, SaCreateSubjectsView.class);
        createSubjectsIntent.putExtra("OrganizationCode", organizationCode);
        // The current subjects go to the create screen, which looks up names there when the server
        // reports duplicates. Request code 0 is the one onActivityResult checks before it reloads.
        createSubjectsIntent.putExtra("SubjectsList", subjects);
        startActivityForResult(createSubjectsIntent, 0);
    }

    /**
     * Only the OK button proceeds to the network delete. Cancel just closes the dialog.
     */
    private void confirmDelete() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(getString(R.string.dialog_message));
        alertDialog.setMessage(getString(R.string.subject_delete_alert));
        alertDialog.setPositiveButton(getString(R.string.dialog_ok),
                (dialog, which) -> {
                    dialog.dismiss();

                    deleteSubject();
                });

        alertDialog.setNegativeButton(getString(R.string.dialog_cancel),
                (dialog, which) -> dialog.dismiss());

        alertDialog.show();
    }

    /**
     * Sends a delete for the single subject stored by the last row tap. With no network, or when
     * building the JSON throws, the message is shown instead. The early return after sending is
     * what skips that message on success.
     */
    private void deleteSubject() {
        String msg;
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                JSONArray subjectArray = new JSONArray();
                JSONObject jsonEntry = new JSONObject();

                jsonEntry.put("SubjectId", selectedSubject.getId());

                subjectArray.put(jsonEntry);

                Map<String, String> params = new HashMap<>();
                // The one-entry array goes under the SubjectDelete key, and the map's text form is
                // parsed back into the JSONObject that is posted.
                params.put("SubjectDelete", subjectArray.toString());
                sendDeleteRequest(new JSONObject(params.toString()));
                return;
            } catch (Exception e) {
                msg = e.getMessage();
            }
        } else {
            msg = getString(R.string.internet_fail);
        }
        showMessage(msg);
    }

    private void sendDeleteRequest(JSONObject requestJSON) {

        DebugLog.logInfo("delete subjects URL ", config.deleteSubjectUrl);
        DebugLog.logInfo("delete subjects request ", requestJSON.toString());
        AppUtils.showLoadingDialog(this);
        // Both callbacks dismiss the loading dialog first. The response's DeleteSubjectResult is
        // compared case-insensitively with "success". If the key is missing, getString throws, and
        // the catch shows the exception text.
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, config.deleteSubjectUrl,
                requestJSON, response -> {
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("delete subjects Response ", response.toString());
                //read network response
                String statusResponse = response.getString("DeleteSubjectResult");

                if (!TextUtils.isEmpty(statusResponse) &&
                        statusResponse.equalsIgnoreCase("success")) {
                    // The list is not changed here. The subject is only removed locally once the
                    // user presses OK on this success dialog (onOkClicked).
                    showDeleteSuccess();

                } else {
                    showMessage(getString(R.string.no_information_available));
                }
            } catch (Exception e) {
                DebugLog.logInfo("delete subjects error", "" + e.getMessage());
                showMessage(e.getMessage());
            }
        }, error -> {
            String errorMessage = ErrorMessages.getErrorMessage(error, this);
            DebugLog.logInfo("delete subjects Response Error", errorMessage);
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

    private void showEditDialog() {
        // The edit dialog starts from the selected subject. The edited item comes back through
        // onResult and replaces the entry at selectedPosition.
        EditItemsDialogFragment editDialogFragment =
                EditItemsDialogFragment.newInstance(0, selectedSubject);
        editDialogFragment.setListener(this);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        editDialogFragment.show(ft, "Edit Subject");
    }


    /**
     * Builds the load request as one array entry holding the organisation code under
     * OrganisationId, wrapped under the TOPICM key. Failures surface as a message rather than an
     * exception.
     */
    private void loadSubjects() {
        String msg;
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject requestObj = new JSONObject();
            JSONArray requestList = new JSONArray();
            try {
                requestObj.put("OrganisationId", organizationCode);
                requestList.put(requestObj);
                Map<String, String> params = new HashMap<>();
                params.put("TOPICM", requestList.toString());
                sendLoadRequest(new JSONObject(params.toString()));
                return;
            } catch (Exception e) {
                msg = e.getMessage();
            }
        } else {
            msg = getString(R.string.internet_fail);
        }
        showMessage(msg);
    }

    private void sendLoadRequest(JSONObject requestJSON) {

        DebugLog.logInfo("get subjects list URL ", config.subjectByOcodeUrl);
        DebugLog.logInfo("get subjects list request ", requestJSON.toString());

        AppUtils.showLoadingDialog(this);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, config.subjectByOcodeUrl,
                requestJSON, response -> {
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("create subjects Response ", response.toString());
                //read network response
                String statusResponse = response.getString(SoapResultNames.subjectResult);
                // CommonUtils.parseStatusResponse splits the raw result into a status key and a
                // payload. Only a "success" key leads to parsing. Any other key leaves subjects
                // untouched, and refreshList still runs.
                NamedValue namedValue = CommonUtils.parseStatusResponse(this, statusResponse);

                if (namedValue.getKey().equalsIgnoreCase("success")) {
                    String subjectResponse = (String) namedValue.getValue();
                    if (!TextUtils.isEmpty(subjectResponse)) {
                        String subjectObject = subjectResponse;
                        Gson parser = new Gson();
                        // The list is emptied and the adapter told before parsing, so a successful
                        // but empty payload leaves an empty list and refreshList shows the
                        // no-subjects message.
                        subjects.clear();
                        if (subjectAdapter != null) {
                            subjectAdapter.notifyDataSetChanged();
                        }
                        SubjectItem[] subjectItems = parser.fromJson(subjectObject, SubjectItem[].class);
                        if (subjectItems != null && subjectItems.length > 0) {
                            // subjects is replaced by a new list that keeps only items with a
                            // non-empty name. For example, three parsed items where one has a
                            // blank name give a list of two.
                            subjects = new ArrayList<>(subjectItems.length);
                            for (SubjectItem subjectItem : subjectItems) {
                                if (!TextUtils.isEmpty(subjectItem.getSubjectName())) {
                                    subjects.add(subjectItem);
                                }
                            }
                        }
                    }
                }
                // The catch shows the exception message when the key is missing or the payload is
                // not a SubjectItem array.
                refreshList();
            } catch (Exception e) {
                DebugLog.logInfo("create subjects Response Exception", e.getMessage());
                showMessage(e.getMessage());
            }
        }, error -> {
            String errorMessage = ErrorMessages.getErrorMessage(error, this);
            DebugLog.logInfo("create subjects Response Error", errorMessage);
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

    private void initViews() {
        subjectsListView = (ListView) findViewById(R.id.subjects_list_view);

        subjects = new ArrayList<>();

        // The position and item are stored before the chooser opens, because every later edit or
        // delete action reads these two fields.
        subjectsListView.setOnItemClickListener((parent, view, position, id) -> {
            selectedPosition = position;
            selectedSubject = subjects.get(position);

            showEditOrDeleteDialog();
        });
        View addSubjects = findViewById(R.id.create_subjects_btn_field);
        addSubjects.setOnClickListener(v -> openCreateSubjects());

        config = ApiEndpoints.getInstance(this);
    }

    /**
     * Which items count as duplicates depends on SubjectItem's equals and hashCode. Copying back
     * from the HashSet loses the order, so both callers sort right afterwards.
     */
    private void removeDuplicateSubjects() {
        if (!subjects.isEmpty()) {
            Set<SubjectItem> itemSet = new HashSet<>(subjects);
            subjects.clear();
            subjects.addAll(itemSet);
        }
    }

    private void refreshList() {
        if (!subjects.isEmpty()) {
            removeDuplicateSubjects();
            Collections.sort(subjects, new IntKeyComparator());
            // A new adapter is built over the current subjects list each time. This matters
            // because the load path replaces the list object, and an adapter would otherwise keep
            // pointing at the old list.
            subjectsListView.setAdapter(null);
            subjectAdapter = new SelectableTextAdapter(this, subjects);
            subjectAdapter.enableHighlight();
            subjectsListView.setAdapter(subjectAdapter);
        } else {
            // An empty list only shows a message. Any adapter already set stays attached and shows
            // what the list holds.
            showMessage(getString(R.string.no_subjects_available));
        }
    }


    private void showEditOrDeleteDialog() {
        EditOrDeleteDialogFragment deleteDialogFragment = EditOrDeleteDialogFragment.Companion.newInstance();
        deleteDialogFragment.setListener(this);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        deleteDialogFragment.show(ft, "Edit Or Delete");
    }


    /**
     * Skipping the alert while the activity is finishing keeps late network callbacks from opening
     * a dialog on a closing window.
     */
    private void showMessage(String msg) {
        if (!isFinishing()) {
            DialogUtils.showAlert(this, msg);
        }
    }

    private void showDeleteSuccess() {
        // Passing this as the listener routes the OK press to onOkClicked, which performs the
        // local removal.
        DialogUtils.showOkDialog(this, getString(R.string.subject_name_deleted_successfully), this);
    }

    /**
     * Removes the stored subject by equality, then dedupes and sorts again before handing the list
     * to the adapter. This path is only reachable after a row tap, and rows exist only once
     * refreshList has set subjectAdapter.
     */
    private void removeSelectedSubject() {
        subjects.remove(selectedSubject);
        removeDuplicateSubjects();
        Collections.sort(subjects, new IntKeyComparator());
        subjectAdapter.setItems(subjects);
        subjectAdapter.notifyDataSetChanged();
    }

    @Override
    public void onOkClicked() {

        //remove the deleted subject from the list
        removeSelectedSubject();
    }

    @Override
    public void onResult(Object result) {
        if (result instanceof String) {
            String labelName = (String) result;
            if (!TextUtils.isEmpty(labelName)) {
                if (labelName.equalsIgnoreCase(getString(R.string.edit))) {
                    showEditDialog();
                } else if (labelName.equalsIgnoreCase(getString(R.string.delete))) {
                    //delete
                    confirmDelete();
                }
            }
        } else if (result instanceof SubjectItem) {
            SubjectItem subject = (SubjectItem) result;
            subjects.set(selectedPosition, subject);
            if (subjectAdapter != null) {
                subjectAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 0) {
                loadSubjects();
            }
        }
    }
}

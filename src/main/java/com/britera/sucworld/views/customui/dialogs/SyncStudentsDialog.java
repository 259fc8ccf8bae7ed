/*
 * Shows the students stored locally for one organization and class in a full-screen dialog, lets
 * the user drop entries by long-press, and registers the remaining list with the server in two
 * chained POST requests. The submit button starts registerStudents, whose success leads to
 * prepareClassUpdate, whose response fills registeredStudents and ends in a confirmation alert.
 * Only after the user confirms does submitSelection pass the results to the listener and close the
 * dialog. A failure at any step goes through showError, which re-enables the submit button so the
 * user can retry. The listener receives a StudentRecord3 for each removed student and one nested
 * NamedValue for a completed registration.
 */
package com.britera.sucworld.views.customui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.database.StudentDatabaseHelper;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.StudentRecord3;
import com.britera.sucworld.models.ExtensionRecord;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.StudentSyncAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyncStudentsDialog extends DialogFragment {

    /**
     * Working list behind the adapter; loaded from the database in onCreateDialog and shrunk by
     * removeStudent, so it is null until the dialog has been created.
     */
    private List<StudentRecord3> students;
    private ListView studentsListView;
    private StudentSyncAdapter adapter;
    private StudentDatabaseHelper database;
    private LoadListener listener;
    private String organizationId;
    private String className;
    /**
     * The same dialog that onCreateDialog returns, kept so callbacks such as cancel, removeStudent
     * and submitSelection can dismiss it.
     */
    private Dialog dialog;
    private Button submitButton;
    private ApiEndpoints endpoints;
    /**
     * Records returned by the class-update request; cleared at the start of every submit, filled
     * in postClassUpdate, and its emptiness decides between success and error in showSuccess.
     */
    private List<ExtensionRecord> registeredStudents;
    
    private StringBuilder studentNames = new StringBuilder();

    /**
     * cancels dialog
     */
    private void cancel() {

        // Closes without calling the listener, so a cancelled dialog reports nothing.
        dismissDialog();
    }

    private void dismissDialog() {

        // Guarded so a second call, for example from submitSelection after the dialog is already
        // gone, does nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void removeStudent(StudentRecord3 student) {

        // Only this in-memory list changes here; nothing in this method writes to the database,
        // and the listener is handed the removed record.
        students.remove(student);
        adapter.notifyDataSetChanged();
        if (listener != null) {
            listener.onResult(student);
        }

        // Deleting the last student closes the dialog, since nothing is left to register.
        if (students.isEmpty()) {
            dismissDialog();
        }
    }

    /**
     * Runs only from the OK button of the success alert; the dialog closes first, then the results
     * are deduplicated and forwarded.
     */
    private void submitSelection() {

        dismissDialog();
        if (!registeredStudents.isEmpty()) {

            // Duplicates are judged by ExtensionRecord's equals and hashCode; a HashSet keeps no
            // order, so the list order after this is unspecified.
            final HashSet<ExtensionRecord> uniqueStudents = new HashSet<>(registeredStudents);
            registeredStudents.clear();
            registeredStudents.addAll(uniqueStudents);

            if (listener != null) {
                // Payload shape: key organizationId holding a NamedValue whose key is className
                // and whose value is the list, e.g. organization O1 and class 5A give O1 -> (5A ->
                // [records]).
                final NamedValue organization = new NamedValue();
                organization.setKey(organizationId);
                final NamedValue classInfo = new NamedValue();
                classInfo.setKey(className);
                classInfo.setValue(registeredStudents);
                organization.setValue(classInfo);
                listener.onResult(organization);
            }
        }
    }

    /**
     * Initiating views
     */
    private void initViews(View v) {
        studentsListView = v.findViewById(R.id.students_list_view);
        submitButton = v.findViewById(R.id.submit_btn_field);
        // Submit starts the registration chain; cancel only dismisses.
        submitButton.setOnClickListener(view -> registerStudents());
        v.findViewById(R.id.cancel_btn_field).setOnClickListener(view -> cancel());
        endpoints = ApiEndpoints.getInstance(getActivity());
        registeredStudents = new ArrayList<>();
        // The database is set here, so initViews must run before onCreateDialog queries it.
        database = StudentDatabaseHelper.Companion.getInstance(getActivity());
    }

    /**
     * organizationName is stored under the OrganizationID key and read back into organizationId in
     * onCreateDialog.
     */
    public static SyncStudentsDialog newInstance(String organizationName, String className) {

        SyncStudentsDialog frag = new SyncStudentsDialog();
        Bundle args = new Bundle();
        args.putString("SelectedClassName", className);
        args.putString("OrganizationID", organizationName);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Asks before dropping a long-pressed student; only OK calls removeStudent, and no alert is
     * shown if the activity is finishing.
     */
    private void confirmDelete(final StudentRecord3 student) {

        AlertDialog.Builder builder = new AlertDialog.Builder(
                getActivity());
        builder.setTitle(getString(R.string.dialog_message));
        builder.setMessage("Do you want to delete the Student Information? ");

        builder.setNegativeButton(getString(R.string.dialog_cancel),
                (dialog1, which) -> dialog1.dismiss());

        builder.setPositiveButton(getString(R.string.dialog_ok),
                (dialog1, which) -> {
                    dialog1.dismiss();
                    removeStudent(student);
                });
        if (!getActivity().isFinishing()) {
            builder.show();
        }
    }

    private void showError(String message) {

        // Re-enabling the submit button is what lets the user retry after any failure; it happens
        // even when the alert itself cannot be shown.
        AppUtils.enableView(submitButton);
        if (getActivity() != null && !getActivity().isFinishing()) {
            DialogUtils.showAlert(getActivity(), message);
        }
    }

    /**
     * Called after the class-update response; an empty registeredStudents counts as failure even
     * though both requests returned, and shows the generic retry message.
     */
    private void showSuccess() {

        if (!registeredStudents.isEmpty()) {

            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.dialog_message));
            builder.setMessage("Student registered successfully");
            // Not cancelable, so pressing OK is the only way out, and that is the only path to
            // submitSelection.
            builder.setCancelable(false);
            builder.setNeutralButton(getString(R.string.dialog_ok),
                    (dialog1, which) -> {
                        dialog1.dismiss();
                        submitSelection();
                    });

            if (!getActivity().isFinishing()) {
                builder.show();
            }
            return;
        }
        showError(getString(R.string.please_try_after_some_time));
    }

    private void registerStudents() {

        // Cleared so a retried submit does not keep records from an earlier attempt.
        registeredStudents.clear();
        String message;
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            try {
                final JSONArray array = new JSONArray();
                // Every remaining student goes into one array; fields the dialog has no data for
                // are sent as empty strings.
                for (StudentRecord3 student : students) {
                    final JSONObject obj = new JSONObject();
                    obj.put("ExtSNO", student.getId());
                    obj.put("StudentName", student.getStudentName());
                    obj.put("StudentInitial", student.getStudentInitial());
                    obj.put("Address", "");
                    obj.put("Designation", "");
                    obj.put("ContactNo", "");
                    obj.put("Email", "");
                    obj.put("RollNo", student.getRollNo());
                    obj.put("OrganizationID", student.getOrganisationCode());
                    obj.put("OrganisationCode", student.getOrganisationCode());
                    obj.put("ClassName", student.getClassName());
                    obj.put("ClassLevel", student.getClassLevel());
                    obj.put("ClassId", student.getClassId());
                    obj.put("ParentName", student.getFatherName());
                    obj.put("PAddress", student.getFatherAddress());
                    obj.put("PDesignation", "");
                    obj.put("PContactNo", student.getFatherContactNumber());
                    obj.put("DOB", student.getDob());
                    obj.put("PEmail", "");
                    obj.put("CreatedOn", "");
                    obj.put("CreatedBy", student.getExecutiveLoginId());
                    obj.put("ModifiedBy", "");
                    obj.put("ModifiedOn", "");
                    obj.put("IsDeleted", "");
                    // Any exception while building the payload, including from photo encoding, is
                    // caught below and its message shown as the error.
                    obj.put("StudentPhoto", Base64.encodeToString(student.getPhoto(), Base64.DEFAULT));
                    array.put(obj);
                }
                final Map<String, String> params = new HashMap<>();
                // HashMap.toString gives {SUCCODESenapathi=[...]}, and org.json's parser accepts =
                // as a key separator, so the array ends up under that single key.
                params.put("SUCCODESenapathi", array.toString());
                postRegistration(new JSONObject(params.toString()));
                return;
            }
            catch (Exception e) {
                message = e.getMessage();
            }
        }
        else {
            message = getString(R.string.internet_fail);
        }
        showError(message);
    }

    private void postRegistration(JSONObject params) {

        // Stays disabled for the whole chain; only showError enables it again, so a successful run
        // leaves it disabled until the dialog closes.
        AppUtils.disableView(submitButton);
        DebugLog.logInfo("student registration request : ", params.toString());
        DebugLog.logInfo("student registration request URL : ", endpoints.mStudentCodeGenerationUrl);

        AppUtils.showLoadingDialog(getActivity());
        final JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, endpoints.mStudentCodeGenerationUrl, params, response -> {

            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("student registration response", response.toString());
                String message;
                // The result field holds a JSON array encoded as a string, so it is parsed a
                // second time; only its first element is read.
                final String resultRaw = response.getString("MStudentCodeGenerationSenapathiResult");
                if (!TextUtils.isEmpty(resultRaw)) {

                    final JSONArray array = new JSONArray(resultRaw);
                    if (array.length() > 0) {

                        final JSONObject obj = array.getJSONObject(0);
                        final String statusInfo = obj.getString("STATUS");

                        if (!TextUtils.isEmpty(statusInfo)) {
                            message = obj.getString("VALUE");
                            // Case-insensitive match; any other non-empty STATUS shows the
                            // server's VALUE text as the error.
                            if (statusInfo.equalsIgnoreCase("success")) {
                                prepareClassUpdate();
                                return;
                            }
                        }
                        else {
                            message = getString(R.string.please_try_after_some_time);
                        }
                    }
                    else {
                        message = getString(R.string.please_try_after_some_time);
                    }
                }
                else {
                    message = getString(R.string.please_try_after_some_time);
                }
                showError(message);
            }
            catch (Exception e) {
                DebugLog.logInfo("student registration response Exception", e.getMessage());
                showError(e.getMessage());
            }
        }, error -> {
            final String message = ErrorMessages.getErrorMessage(error, getActivity());
            DebugLog.logInfo("student registration response response error", message);

            AppUtils.dismissLoadingDialog();
            showError(message);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.getJsonHeaders();
            }
        };

        // The first attempt times out at 60000 ms; with multiplier 1.0, Volley grows it to 120000
        // ms for the single retry.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0F));
        SucApplicationController.getInstance().addToRequestQueue(request);
    }

    /**
     * Second step, reached only after a success STATUS; it sends the organization and class
     * together with the students' executive login IDs as creator and modifier.
     */
    private void prepareClassUpdate() {

        String message;
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            try {
                studentNames.setLength(0);
                if (!students.isEmpty()) {
                    for (StudentRecord3 student : students) {
                        // studentNames is a field and is cleared at the start of each call. It
                        // joins executive login IDs with ", ";
                        // for example, IDs E1 and E2 give "E1, E2".
                        if (TextUtils.isEmpty(studentNames)) {
                            studentNames.append(student.getExecutiveLoginId());
                        }
                        else {
                            studentNames.append(", ").append(student.getExecutiveLoginId());
                        }
                    }
                }

                final JSONArray classArray = new JSONArray();
                final JSONObject classObj = new JSONObject();
                // organizationId and className come from the fragment arguments, not from the
                // student records.
                classObj.put("ORGNAME", organizationId);
                classObj.put("CLASSID", className);
                classObj.put("CreatedBy", studentNames);
                classObj.put("ModifiedBy",studentNames);
                classArray.put(classObj);

                final Map<String, String> params = new HashMap<>();
                // The same map-to-JSON conversion as in registerStudents, this time under the
                // single key ClassStd.
                params.put("ClassStd", classArray.toString());
                postClassUpdate(new JSONObject(params.toString()));
                return;
            }
            catch (Exception e) {
                message = e.getMessage();
            }
        }
        else {
            message = getString(R.string.internet_fail);
        }
        showError(message);
    }

    private void postClassUpdate(JSONObject params) {

        DebugLog.logInfo("student registration update request : ", params.toString());
        DebugLog.logInfo("student registration update request URL : ", endpoints.studentRecordsRegisteredUrl);

        AppUtils.showLoadingDialog(getActivity());
        final JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, endpoints.studentRecordsRegisteredUrl, params, response -> {

            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("student registration update response", response.toString());
                // An empty result or empty array is not treated as an error here; it leaves
                // registeredStudents empty, and showSuccess then reports the failure.
                final String resultRaw = response.getString("GetStudentRecordsRegisteredResult");
                if (!TextUtils.isEmpty(resultRaw)) {

                    final JSONArray array = new JSONArray(resultRaw);
                    if (array.length() > 0) {
                        final Gson gson = new Gson();
                        // Gson fills each ExtensionRecord from the array element's fields by
                        // matching names.
                        final ExtensionRecord[] extensionRecords = gson.fromJson(array.toString(), ExtensionRecord[].class);
                        if (extensionRecords != null && extensionRecords.length > 0) {
                            registeredStudents.addAll(Arrays.asList(extensionRecords));
                        }
                    }
                }
                showSuccess();
            }
            catch (Exception e) {
                DebugLog.logInfo("student registration update response Exception", e.getMessage());
                showError(e.getMessage());
            }
        }, error -> {
            final String message = ErrorMessages.getErrorMessage(error, getActivity());
            DebugLog.logInfo("student registration update response error", message);

            AppUtils.dismissLoadingDialog();
            showError(message);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.getJsonHeaders();
            }
        };

        // No retry policy is set on this request, so Volley's default applies.
        SucApplicationController.getInstance().addToRequestQueue(request);
    }

    /**
     * Creates a new instance of the dialog
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        super.onCreateDialog(savedInstanceState);

        // Full-screen light theme without a title bar.
        dialog = new Dialog(getActivity(), android.R.style.Theme_Light_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Together with the back-key listener below, this leaves Cancel, the success alert or
        // removing the last student as the only ways to close the dialog.
        dialog.setCanceledOnTouchOutside(false);

        // Handling back key event
        dialog.setOnKeyListener((dialog1, keyCode, event) -> (keyCode == KeyEvent.KEYCODE_BACK));

        final View view = View.inflate(getActivity(), R.layout.ti_sync_students_dialog_view, null);
        dialog.setContentView(view);
        DebugLog.logInfo("DialogFragment", "TiSyncStudentsDialogView");

        // Without arguments, both values stay null and the database query receives nulls.
        final Bundle args = getArguments();
        if (args != null) {
            className = args.getString("SelectedClassName");
            organizationId = args.getString("OrganizationID");
        }

        initViews(view);
        // The helper is closed right after this single query; nothing else in the dialog reads
        // from it.
        students = database.getStudentsInClass(organizationId, className);
        database.close();

        adapter = new StudentSyncAdapter(getActivity(), students);
        studentsListView.setAdapter(adapter);
        // Returning true consumes the long-press so no ordinary click follows it; position i
        // indexes students directly.
        studentsListView.setOnItemLongClickListener((adapterView, view12, i, l) -> {
            confirmDelete(students.get(i));
            return true;
        });
        return dialog;
    }

    /**
     * Must be set before a result is produced; while it is null, removals and submissions still
     * happen but nothing is reported.
     */
    public void setListener(LoadListener listener) {
        this.listener = listener;
    }
}

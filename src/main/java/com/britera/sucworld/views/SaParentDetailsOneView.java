/*
 * Lists one class's students, marks those the server reports as blocked, and lets the user open,
 * block, unblock or bulk-delete them. Loading is a chain: onCreate reads the class id and school
 * code, and requestBlockedStudents fills blockedStudentCodes. However that request ends, it calls
 * loadStudentList, whose response refills both student lists and runs markBlockedStudents to flag,
 * sort and show them. Row actions come back from the adapter through onResult, which sets
 * selectedStudent before any block or delete-mode request. An OK result from the details screen
 * restarts the chain.
 */
package com.britera.sucworld.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.ImageView;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.comparators.StudentSortComparator;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.StudentInfo2;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.StudentSelectionAdapter;
import com.britera.sucworld.views.customui.dialogs.ProgressDialogHelper;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaParentDetailsOneView extends AppCompatActivity implements LoadListener {
    /**
     * Passed to the adapter in initViews. It is cleared and refilled on each student-list
     * response, and given back to the adapter when the search text becomes empty.
     */
    private List<StudentInfo2> displayedStudents;
    private int classId;
    private String schoolCode;
    private StudentSelectionAdapter studentAdapter;
    private Button deleteButton;
    /**
     * Holds the same student objects as displayedStudents after each load. markBlockedStudents
     * flags, sorts and hands this list to the adapter, and deleteSelectedStudents reads its
     * selected flags.
     */
    private List<StudentInfo2> allStudents;
    /**
     * Holds the row last reported through onResult. openStudentDetails, both block-mode requests
     * and updateStudentBlockState all act on it, so it must be set before any of them runs.
     */
    private StudentInfo2 selectedStudent;
    private ApiEndpoints urlConfig;
    /**
     * Holds codes from the blocked-students response. markBlockedStudents removes each code it
     * matches; codes that match no student stay in the list.
     */
    private List<String> blockedStudentCodes;
    private Dialog progressDialog;
    /**
     * onResult sets this to true for a block and false for an unblock. updateStudentBlockState
     * then copies it into the row's selected flag.
     */
    private boolean blockPermission = false;

    /**
     * Deletion starts only from the OK button; cancel just closes the dialog.
     */
    private void showDeleteConfirmation() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_message));
        builder.setMessage(getString(R.string.deleted_selected_students_message));
        builder.setPositiveButton(getString(R.string.dialog_ok), (dialog, which) -> {
            dialog.dismiss();
            deleteSelectedStudents();
        });
        builder.setNegativeButton(getString(R.string.dialog_cancel), (dialog, which) -> dialog.dismiss());
        builder.show();
    }

    /**
     * Sends the codes of the selected students in allStudents. An empty list, no network or a JSON
     * failure each end in one alert. The return inside the try skips that alert once the request
     * is queued.
     */
    private void deleteSelectedStudents() {
        String errorMessage;
        if (!allStudents.isEmpty()) {
            if (NetworkUtils.isNetworkAvailable(SaParentDetailsOneView.this)) {
                try {
                    JSONArray list = new JSONArray();
                    // Only rows whose selected flag is set are sent, and markBlockedStudents and
                    // updateStudentBlockState also set that flag. If students exist but none is
                    // selected, an empty array is still sent.
                    for (StudentInfo2 student : allStudents) {
                        if (!student.isSelected()) {
                            continue;
                        }
                        JSONObject object = new JSONObject();
                        object.put("StudentCode", student.getStudentCode());
                        list.put(object);
                    }
                    Map<String, String> searchHashMap = new HashMap<>();
                    searchHashMap.put("SUCCODESenapathi", list.toString());
                    // The map's text form, one key followed by the array text, is parsed back by
                    // JSONObject into the request body. With a single entry, that text holds only
                    // this key.
                    JSONObject jsonObject = new JSONObject(searchHashMap.toString());
                    sendDeleteStudentsRequest(jsonObject);
                    return;
                } catch (Exception e) {
                    errorMessage = e.getMessage();
                }
            } else {
                errorMessage = getString(R.string.internet_fail);
            }
        } else {
            errorMessage = getString(R.string.please_try_after_some_time);
        }
        showErrorToast(errorMessage);
    }

    /**
     * Posts the deletion and reports the outcome without reloading the list. A success goes
     * through showErrorDialog, so confirming the message closes this screen.
     */
    private void sendDeleteStudentsRequest(JSONObject jsonObject) {
        DebugLog.logInfo("Delete Students URL ", urlConfig.deleteStudentUrl);
        DebugLog.logInfo("Delete Students  request ", jsonObject.toString());
        progressDialog.show();
        JsonObjectRequest searchRequest = new JsonObjectRequest(Request.Method.POST, urlConfig.deleteStudentUrl, jsonObject, response -> {
            // The dialog is dismissed before parsing so that it closes even when parsing throws.
            progressDialog.dismiss();
            try {
                DebugLog.logInfo("Delete Students Response ", response.toString());
                // getString throws when DeleteStudentResult is absent. That lands in the catch,
                // which shows the exception message.
                String deletetedRes = response.getString("DeleteStudentResult");
                if (!TextUtils.isEmpty(deletetedRes) && deletetedRes.equalsIgnoreCase("success")) {
                    showErrorDialog("Selected Students deleted successfully");
                } else {
                    showErrorToast(getString(R.string.please_try_after_some_time));
                }
            } catch (Exception e) {
                showErrorToast(e.getMessage());
            }
        }, error -> {
            String errorMessage = ErrorMessages.getErrorMessage(error, SaParentDetailsOneView.this);
            DebugLog.logInfo("Delete Students error", "" + errorMessage);
            progressDialog.dismiss();
            showErrorToast(errorMessage);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headerMap = new HashMap<>();
                headerMap.put("Content-Type", "application/json; charset=utf-8");
                return headerMap;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(searchRequest);
    }

    private void closeActivity() {
        finish();
    }

    /**
     * Builds {Mode: GetBlockedStudents, ClassId} in a one-element array under StudentBlock. No
     * network or a build failure shows showErrorDialog and never reaches loadStudentList, whereas
     * a failed request still loads the list.
     */
    private void requestBlockedStudents() {
        String errorMessage;
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            try {
                jsonObject.put("Mode", "GetBlockedStudents");
                jsonObject.put("ClassId", classId);
                jsonArray.put(jsonObject);
                HashMap<String, String> rootMap = new HashMap<>();
                rootMap.put("StudentBlock", jsonArray.toString());
                JSONObject requestJson = new JSONObject(rootMap.toString());
                sendBlockedStudentsRequest(requestJson);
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
     * Fills blockedStudentCodes and then moves on to loadStudentList on every path. The success
     * listener calls it in finally, so a missing result key or a non-success status still loads
     * the list, and the error listener calls it directly.
     */
    private void sendBlockedStudentsRequest(JSONObject requestObject) {
        progressDialog.show();
        String url = urlConfig.studentBlockingUrl;
        DebugLog.logInfo("get blocked student list URL ", url);
        DebugLog.logInfo("get blocked student list request ", requestObject.toString());
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url,
                requestObject, response -> {
            try {
                DebugLog.logInfo("get blocked student list Response ", response.toString());
                String rootJson = response.getString("StudentBlockingResult");
                NamedValue namedValue = CommonUtils.parseStatusResponse(this, rootJson);
                // Only a "success" key lets the value, cast to String, be read as a JSON array of
                // blocked rows.
                if (namedValue.getKey().equalsIgnoreCase("success")) {
                    String info = (String) namedValue.getValue();
                    if (!TextUtils.isEmpty(info)) {
                        JSONArray jsonArray = new JSONArray(info);
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject infoObject = jsonArray.getJSONObject(i);
                                // For a row without StudentCode, optString adds an empty code
                                // instead of throwing.
                                blockedStudentCodes.add(infoObject.optString("StudentCode", ""));
                            }
                        }
                    }
                }
            } catch (Exception e) {
                DebugLog.logInfo("get blocked student list Response Exception", e.getMessage());
            } finally {
                // Dismissing before loadStudentList lets that call show the same dialog again for
                // the next request.
                progressDialog.dismiss();
                loadStudentList();
            }
        }, error -> {
            String errorMessage = ErrorMessages.getErrorMessage(error, this);
            progressDialog.dismiss();
            DebugLog.logInfo("get blocked student list error", errorMessage);
            loadStudentList();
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

    /**
     * Builds {SCHOOLCode, ClassId} in a one-element array under StuOC. No network or a build
     * failure shows showErrorDialog, so the screen closes on OK.
     */
    private void loadStudentList() {
        String errorMessage;
        if (NetworkUtils.isNetworkAvailable(SaParentDetailsOneView.this)) {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            try {
                jsonObject.put("SCHOOLCode", schoolCode);
                jsonObject.put("ClassId", classId);
                jsonArray.put(jsonObject);
                HashMap<String, String> searchHashMap = new HashMap<>();
                searchHashMap.put("StuOC", jsonArray.toString());
                sendStudentListRequest(new JSONObject(searchHashMap.toString()));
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
     * On a response, parses the StudentInfo2 array with Gson and resets each row's flags, then
     * lets markBlockedStudents reapply the blocked state. A non-success status or an empty payload
     * leaves both lists empty, and markBlockedStudents then reports that no students are
     * available.
     */
    private void sendStudentListRequest(JSONObject jsonObject) {
        progressDialog.show();
        DebugLog.logInfo("Student classes list URL ", urlConfig.studentDetailsByOcUrl);
        DebugLog.logInfo("Student classes list request ", jsonObject.toString());
        JsonObjectRequest classListRequest = new JsonObjectRequest(Request.Method.POST, urlConfig.studentDetailsByOcUrl, jsonObject, response -> {
            // Both lists are cleared so a reload after the details screen does not repeat
            // rows.
            progressDialog.dismiss();
            displayedStudents.clear();
            allStudents.clear();
            try {
                DebugLog.logInfo("Student classes list Response ", response.toString());
                String rootJson = response.getString("GetStudentDetailsByOCResult");
                NamedValue namedValue = CommonUtils.parseStatusResponse(this, rootJson);
                if (namedValue.getKey().equalsIgnoreCase("success")) {
                    String info = (String) namedValue.getValue();
                    if (!TextUtils.isEmpty(info)) {
                        Gson parser = new Gson();
                        StudentInfo2[] studentInfo2s = parser.fromJson(info, StudentInfo2[].class);
                        if (studentInfo2s != null && studentInfo2s.length > 0) {
                            for (StudentInfo2 info2 : studentInfo2s) {
                                // Flags are reset so that only the blocked codes decide which rows
                                // start selected.
                                info2.setChecked(false);
                                info2.setSelected(false);
                                displayedStudents.add(info2);
                            }
                            // allStudents receives the same objects, so a flag set on an entry in
                            // one list shows in the other.
                            allStudents.addAll(displayedStudents);
                        }
                    }
                }
                markBlockedStudents();
            } catch (Exception e) {
                // A missing result key, malformed JSON or a failed cast lands here and closes the
                // screen through showErrorDialog.
                showErrorDialog(e.getMessage());
            }
        }, error -> {
            String errorMessage = ErrorMessages.getErrorMessage(error, SaParentDetailsOneView.this);
            DebugLog.logInfo("Student classes list error", errorMessage);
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
        SucApplicationController.getInstance().addToRequestQueue(classListRequest);
    }

    private void openStudentDetails() {
        Intent intent = new Intent(this, SaParentDetailsInformationView.class);
        intent.putExtra("SelectedStudent", selectedStudent);
        intent.putExtra("OrganizationCode", schoolCode);
        startActivityForResult(intent, 0);
    }

    /**
     * Creates the lists before the adapter that receives displayedStudents, and sets urlConfig,
     * which every request reads. onCreate calls this before sending any request.
     */
    private void initViews() {
        progressDialog = ProgressDialogHelper.companion.createLoadingDialog(SaParentDetailsOneView.this);
        RecyclerView recyclerView = findViewById(R.id.students_list_view);
        deleteButton = findViewById(R.id.delete_students_btn_field);
        allStudents = new ArrayList<>();
        displayedStudents = new ArrayList<>();
        blockedStudentCodes = new ArrayList<>();
        SearchView searchView = findViewById(R.id.search_view);
        ImageView searchIcon = searchView.findViewById(R.id.search_mag_icon);
        searchIcon.setImageResource(R.drawable.search);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Orientation 1 is DividerItemDecoration.VERTICAL.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(), 1);
        // requireNonNull throws at start-up if the divider drawable cannot be loaded.
        dividerItemDecoration.setDrawable(Objects.requireNonNull(ContextCompat.getDrawable(SaParentDetailsOneView.this, R.drawable.recycler_decoration_divider)));
        recyclerView.addItemDecoration(dividerItemDecoration);
        studentAdapter = new StudentSelectionAdapter(SaParentDetailsOneView.this, displayedStudents, this);
        studentAdapter.hideCheckboxes();
        recyclerView.setAdapter(studentAdapter);
        deleteButton.setOnClickListener(v -> showDeleteConfirmation());
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                // A non-empty query goes through the adapter's filter. Clearing the query gives
                // the adapter displayedStudents, which markBlockedStudents does not sort, rather
                // than the sorted allStudents.
                if (query.length() != 0) {
                    studentAdapter.getFilter().filter(query);
                } else {
                    studentAdapter.updateData(displayedStudents);
                    studentAdapter.notifyDataSetChanged();
                }
                // Returning false leaves the SearchView's default handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });
        urlConfig = ApiEndpoints.getInstance(this);
    }

    /**
     * indexOf uses StudentInfo2 equality to find the row in displayedStudents, and that index is
     * what notifyItemChanged receives. If the row is not found, no row is refreshed, but the flag
     * is still set on selectedStudent itself.
     */
    private void updateStudentBlockState() {
        selectedStudent.setSelected(blockPermission);
        int index = displayedStudents.indexOf(selectedStudent);
        if (index > -1) {
            displayedStudents.set(index, selectedStudent);
            studentAdapter.notifyItemChanged(index);
        }
    }

    /**
     * Each blocked code is looked up by a probe object holding only that code, so the match
     * depends on StudentInfo2 equality for such a probe. Matched codes are dropped from
     * blockedStudentCodes through the iterator, which avoids a ConcurrentModificationException. A
     * later reload fetches the blocked codes again first.
     */
    private void markBlockedStudents() {
        if (!blockedStudentCodes.isEmpty()) {
            for (Iterator<String> iter = blockedStudentCodes.iterator(); iter.hasNext(); ) {
                String code = iter.next();
                StudentInfo2 studentInfo2 = new StudentInfo2();
                studentInfo2.setStudentCode(code);
                int index = allStudents.indexOf(studentInfo2);
                if (index > -1) {
                    // Set this student as blocked
                    StudentInfo2 blockedStudent = allStudents.get(index);
                    blockedStudent.setSelected(true);
                    allStudents.set(index, blockedStudent);
                    // remove this code from the list
                    iter.remove();
                }
            }
        }
        // The emptiness test reads displayedStudents while the adapter receives the sorted
        // allStudents; after a load both hold the same rows. An empty class closes the screen
        // through showErrorDialog.
        if (!displayedStudents.isEmpty()) {
            Collections.sort(allStudents, new StudentSortComparator(0));
            studentAdapter.updateData(allStudents);
            studentAdapter.notifyDataSetChanged();
        } else {
            showErrorDialog(getString(R.string.no_students_available));
        }
    }

    /**
     * Passes this activity as the dialog listener, and its onOkClicked finishes the activity, so
     * messages shown here close the screen. Nothing is shown once the activity is finishing.
     */
    private void showErrorDialog(String message) {
        if (!isFinishing()) {
            DialogUtils.showOkDialog(SaParentDetailsOneView.this, message, SaParentDetailsOneView.this);
        }
    }

    /**
     * Uses its own listener, so OK here updates the selected row instead of finishing the activity
     * as showErrorDialog does. It has no isFinishing check, so it shows even while the screen is
     * closing.
     */
    private void showBlockResultWithRefresh(String message) {
        DialogUtils.showOkDialog(SaParentDetailsOneView.this, message, new LoadListener() {
            @Override
            public void onOkClicked() {
                updateStudentBlockState();
            }

            @Override
            public void onResult(Object result) {
            }
        });
    }

    /**
     * Calls showAlert instead of showOkDialog, so no listener of this activity is attached.
     */
    private void showErrorToast(String message) {
        if (!isFinishing()) {
            DialogUtils.showAlert(this, message);
        }
    }

    /**
     * Shared by requestBlockStudent and requestDeleteStudent. Both post to studentBlockingUrl and
     * differ only in the Mode and fields of the body. The finally block dismisses progressDialog
     * whichever response path runs.
     */
    private void sendBlockStudentRequest(JSONObject requestObject) {
        progressDialog.show();
        String url = urlConfig.studentBlockingUrl;
        DebugLog.logInfo("blocked or unblocked student details URL ", url);
        DebugLog.logInfo("blocked or unblocked student details  request ", requestObject.toString());
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url,
                requestObject, response -> {
            try {
                DebugLog.logInfo("blocked or unblocked student details Response ", response.toString());
                String rootJson = response.getString("StudentBlockingResult");
                NamedValue namedValue = CommonUtils.parseStatusResponse(this, rootJson);
                // A success status updates the row without a dialog. A non-success status, a
                // parse failure or a network error reaches the dialog that updates the row.
                if (!namedValue.getKey().equalsIgnoreCase("success")) {
                    showBlockResultWithRefresh(getString(R.string.no_information_available));
                } else {
                    updateStudentBlockState();
                }
            } catch (Exception e) {
                DebugLog.logInfo("blocked or unblocked student details Response Exception", e.getMessage());
                showBlockResultWithRefresh(e.getMessage());
            } finally {
                progressDialog.dismiss();
            }
        }, error -> {
            String errorMessage = ErrorMessages.getErrorMessage(error, this);
            progressDialog.dismiss();
            DebugLog.logInfo("blocked or unblocked student details  error", errorMessage);
            showBlockResultWithRefresh(errorMessage);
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

    /**
     * Sends Mode BlockStudents with ClassId, the selected student's code, and schoolCode as
     * CreatedBy. Runs only from onResult, after selectedStudent and blockPermission are set.
     */
    private void requestBlockStudent() {
        String errorMessage;
        if (NetworkUtils.isNetworkAvailable(SaParentDetailsOneView.this)) {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            try {
                jsonObject.put("Mode", "BlockStudents");
                jsonObject.put("ClassId", classId);
                jsonObject.put("StudentCode", selectedStudent.getStudentCode());
                jsonObject.put("CreatedBy", schoolCode);
                jsonArray.put(jsonObject);
                HashMap<String, String> rootMap = new HashMap<>();
                rootMap.put("StudentBlock", jsonArray.toString());
                JSONObject requestJson = new JSONObject(rootMap.toString());
                sendBlockStudentRequest(requestJson);
                return;
            } catch (Exception e) {
                errorMessage = e.getMessage();
            }
        } else {
            errorMessage = getString(R.string.internet_fail);
        }
        showErrorToast(errorMessage);
    }

    /**
     * Unblocking sends Mode DeleteStudent with only the student code, through the same blocking
     * request. blockPermission is false here, so the later row update clears the row's selected
     * flag.
     */
    private void requestDeleteStudent() {
        String errorMessage;
        if (NetworkUtils.isNetworkAvailable(SaParentDetailsOneView.this)) {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            try {
                jsonObject.put("Mode", "DeleteStudent");
                jsonObject.put("StudentCode", selectedStudent.getStudentCode());
                jsonArray.put(jsonObject);
                HashMap<String, String> rootMap = new HashMap<>();
                rootMap.put("StudentBlock", jsonArray.toString());
                JSONObject requestJson = new JSONObject(rootMap.toString());
                sendBlockStudentRequest(requestJson);
                return;
            } catch (Exception e) {
                errorMessage = e.getMessage();
            }
        } else {
            errorMessage = getString(R.string.internet_fail);
        }
        showErrorToast(errorMessage);
    }

    @Override
    public void onOkClicked() {
        closeActivity();
    }

    /**
     * Receives row actions as a NamedValue whose key picks the action and whose value is cast to
     * StudentInfo2; a value of another type throws ClassCastException. Other result types and
     * unknown keys are ignored.
     */
    @Override
    public void onResult(Object result) {
        if (result == null) {
            return;
        }
        if (!(result instanceof StudentInfo2) && result instanceof NamedValue) {
            NamedValue namedValue = (NamedValue) result;
            String key = namedValue.getKey();
            if (key.equals("details")) {
                selectedStudent = (StudentInfo2) namedValue.getValue();
                openStudentDetails();
            } else if (key.equals("block_permission")) {
                // Set before the request so that updateStudentBlockState applies the new state
                // once the response arrives.
                blockPermission = true;
                selectedStudent = (StudentInfo2) namedValue.getValue();
                requestBlockStudent();
            } else if (key.equals("un_block_permission")) {
                blockPermission = false;
                selectedStudent = (StudentInfo2) namedValue.getValue();
                requestDeleteStudent();
            }
        }
    }

    /**
     * Only request code 0 from openStudentDetails, returned with RESULT_OK, triggers a reload. The
     * reload starts from the blocked codes, so both lists and their flags are rebuilt.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 0:
                requestBlockedStudents();
                break;
            default:
                break;
        }
    }

    /**
     * Extras are read after initViews and before the first request, which sends classId and
     * schoolCode. Without extras, classId stays 0 and schoolCode stays null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_parent_details_one_view);
        DebugLog.logInfo("Activity", "SaParentDetailsOneView");
        initViews();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            classId = bundle.getInt("SelectedClassDetails");
            schoolCode = bundle.getString("OrganizationCode");
        }
        requestBlockedStudents();
    }
}

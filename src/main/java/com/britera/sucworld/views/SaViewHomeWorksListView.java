/*
 * Shows the homework notices handed over by the launching intent and lets staff act on each one. A
 * long press stores the pressed item in selectedHomeWork and asks for confirmation. On "ok" it
 * sends a GET delete request, and once the success dialog's OK is pressed it removes the item and
 * refreshes the adapter. The activity is also the LoadListener given to the adapter: a String
 * result opens an image preview, while a NamedValue keyed "details" stores the homework, posts a
 * request for its student codes and then opens a student selection dialog. Both paths read
 * selectedHomeWork, so it must be set before either request is built.
 */
package com.britera.sucworld.views;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.ListView;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.Notice;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.HomeWorkListAdapter;
import com.britera.sucworld.views.customui.dialogs.ImageViewerDialog;
import com.britera.sucworld.views.customui.dialogs.ProgressDialogHelper;
import com.britera.sucworld.views.customui.dialogs.StudentSelectionDialog;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaViewHomeWorksListView extends AppCompatActivity implements LoadListener {

    /**
     * Built only when the intent supplies a non-empty list; otherwise it stays null.
     */
    private HomeWorkListAdapter adapter;
    /**
     * Set by a long press or a "details" result just before a request is built; the delete,
     * student lookup, dialog and delete-success handler all read it.
     */
    private Notice selectedHomeWork;
    /**
     * Starts as an empty list in initViews and is replaced by the intent's list in onCreate; the
     * long-press listener reads this field on each press, so it sees the replacement.
     */
    private List<Notice> homeWorks;
    private int selectedClassId;
    private String organizationCode;
    /**
     * Replaced with a fresh list at the start of every student response, so codes from an earlier
     * homework do not carry into the next dialog.
     */
    private List<String> seenStudentCodes;
    private String roleId;
    private ListView listView;
    /**
     * Created in initViews, shown before the delete request and dismissed in both of its
     * callbacks.
     */
    private Dialog progressDialog = null;
    private ApiEndpoints apiConfig = null;

    private void confirmDelete() {

        if (!isFinishing()) {
            //Confirm whether to delete home work
            LoadListener listener = new LoadListener() {


                @Override
                public void onOkClicked() {

                }

                @Override
                public void onResult(Object result) {
                    // Only a String result equal to "ok", ignoring case, leads to deleteHomeWork;
                    // any other answer leaves the list untouched.
                    if (result instanceof String) {
                        String resultString = (String) result;
                        if (resultString.equalsIgnoreCase("ok")) {
                            deleteHomeWork();
                        }
                    }
                }
            };

            DialogUtils.showYesNoDialog(SaViewHomeWorksListView.this, getString(R.string.home_works_delete_alert), listener);
        }
    }

    /**
     * Method to delete home work
     */
    private void deleteHomeWork() {

        if (NetworkUtils.isNetworkAvailable(this)) {

            progressDialog.show();

            // The homework's sno is appended directly to the edit URL, followed by a fixed suffix;
            // the GET carries no body.
            String requestUrl = apiConfig.editTopicPostedUrl + selectedHomeWork.getSno() + ";800;Student";
            DebugLog.logInfo("delete selected home work url ", requestUrl);

            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, requestUrl, null,
                    response -> {

                        progressDialog.dismiss();
                        try {
                            DebugLog.logInfo("delete selected home work response ", response.toString());
                            // optString returns an empty string instead of throwing when the field
                            // is missing.
                            String resultString = response.optString("EditTopicPostedResult");
                            NamedValue namedValue = CommonUtils.parseStatusResponse(SaViewHomeWorksListView.this, resultString);
                            // The value is cast before the key check so it can serve as the error
                            // text; a non-String value throws ClassCastException, which the catch
                            // below reports.
                            String responseCode = (String) namedValue.getValue();
                            if (namedValue.getKey().equalsIgnoreCase("success")) {
                                showDeleteSuccess();
                            } else {
                                showError(responseCode);
                            }

                        } catch (Exception e) {
                            DebugLog.logInfo("delete selected home work response exception", e.getMessage());
                            showError(e.getMessage());
                        }
                    },
                    error -> {
                        String errorMessage = ErrorMessages.getErrorMessage(error, SaViewHomeWorksListView.this);
                        DebugLog.logInfo("delete selected home work response error ", errorMessage);
                        progressDialog.dismiss();
                        showError(errorMessage);
                    });

            // Requests go through the application-wide Volley queue, and their callbacks run later
            // on the main thread.
            SucApplicationController.getInstance().addToRequestQueue(jsonRequest);

        } else {
            showError(getString(R.string.internet_fail));
        }
    }

    /**
     * This method is used to make request to get students list
     *
     * @param requestJsonObject - parameter to make request
     */
    private void requestSeenStudents(JSONObject requestJsonObject) {
        String requestUrl = apiConfig.homeworkAttachmentsUrl;
        DebugLog.logInfo("get students video seen list request url ", requestUrl);
        DebugLog.logInfo("get students video seen list request ", requestJsonObject.toString());

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, requestUrl, requestJsonObject,
                response -> {

                    // Dismisses the shared AppUtils loading dialog, not the progressDialog field
                    // used by the delete path.
                    AppUtils.dismissLoadingDialog();

                    try {

                        seenStudentCodes = new ArrayList<>();
                        DebugLog.logInfo("get students video seen list Response ", response.toString());
                        String resultString = response.optString("HomeworkAttachementsResult");
                        NamedValue namedValue = CommonUtils.parseStatusResponse(SaViewHomeWorksListView.this, resultString);

                        if (namedValue.getKey().equalsIgnoreCase("success")) {

                            resultString = (String) namedValue.getValue();
                            // An empty result or an empty array still reaches showStudentsDialog,
                            // which then opens with no student codes.
                            if (!TextUtils.isEmpty(resultString)) {

                                JSONArray jsonArray = new JSONArray(resultString);
                                if (jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject tempObj = jsonArray.getJSONObject(i);
                                        String studentCode = tempObj.optString("SCODE", "");
                                        if (!TextUtils.isEmpty(studentCode))
                                            seenStudentCodes.add(studentCode);
                                    }
                                }
                            }
                        }

                        // Reached for success and non-success statuses alike, so the dialog also
                        // opens after a reported failure, just with no codes.
                        showStudentsDialog();

                    } catch (Exception e) {
                        DebugLog.logInfo("get students video seen list response exception ", "" + e.getMessage());
                        showError(e.getMessage());
                    }
                },
                error -> {
                    DebugLog.logInfo("get students video seen list response error", "" + error.getMessage());
                    AppUtils.dismissLoadingDialog();
                    // Network errors show a fixed message; the Volley error text only goes to the
                    // log.
                    showError(getString(R.string.no_information_available));
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
    }

    /**
     * This method is used to make request to get students list
     */
    private void requestStudentsList() {

        String msg = null;
        if (NetworkUtils.isNetworkAvailable(this)) {

            JSONArray jsonArray = new JSONArray();

            try {

                JSONObject tempRequestJsonObject = new JSONObject();
                tempRequestJsonObject.put("Mode", "GetStudentsList");
                tempRequestJsonObject.put("HomeWorkID", selectedHomeWork.getSno());
                jsonArray.put(tempRequestJsonObject);
                Map<String, String> requestParams = new HashMap<>();
                requestParams.put("HomeworkAttachements", jsonArray.toString());
                // The one-entry map prints as {HomeworkAttachements=[...]}. org.json accepts '='
                // as a separator and unquoted keys, so the body becomes an object whose
                // HomeworkAttachements value is a JSON array holding one object with Mode and
                // HomeWorkID.
                JSONObject responseObject = new JSONObject(requestParams.toString());
                requestSeenStudents(responseObject);
                // Returning here leaves showError below for the offline and exception paths only.
                return;

            } catch (Exception e) {
                msg = e.getMessage();
            }
        } else {
            msg = getString(R.string.internet_fail);
        }

        showError(msg);
    }

    /**
     * Method to show students selection dialog
     */
    private void showStudentsDialog() {

        StudentSelectionDialog studentSelectionDialog;
        studentSelectionDialog = StudentSelectionDialog.Companion.newInstance(organizationCode, organizationCode, selectedClassId, roleId, seenStudentCodes,
                true, selectedHomeWork, -1);
        studentSelectionDialog.show(getSupportFragmentManager(), StudentSelectionDialog.class.getName());
    }

    @Override
    public void onOkClicked() {

    }

    @Override
    public void onResult(Object result) {
        if (result instanceof String) {
            String path = (String) result;
            showImagePreview(path);
        } else if (result instanceof NamedValue) {
            NamedValue value = (NamedValue) result;
            // Only the "details" key starts the student lookup; other NamedValue keys are ignored.
            if (value.getKey().equalsIgnoreCase("details")) {
                selectedHomeWork = (Notice) value.getValue();
                requestStudentsList();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_list_view);
        // initViews must run after setContentView so findViewById finds the list, and before the
        // extras are read because it resets homeWorks to an empty list.
        initViews();
        DebugLog.logInfo("Activity", "SaViewHomeWorksListView");
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            organizationCode = bundle.getString("OrganizationCode");
            // Bundle.getInt yields 0 when this extra is missing.
            selectedClassId = bundle.getInt("SelectedClassDetails");
            homeWorks = (List<Notice>) bundle.getSerializable("HomeWorksList");
            roleId = bundle.getString("role_id");
        }

        // A missing bundle or an empty list leaves the adapter unset and shows an alert instead.
        if (homeWorks != null && !homeWorks.isEmpty()) {
            adapter = new HomeWorkListAdapter(this, homeWorks, -1, this);
            adapter.setFilter("3");
            listView.setAdapter(adapter);
        } else {
            showError(getString(R.string.no_information_available));
        }
    }

    /**
     * Init views
     */
    private void initViews() {

        seenStudentCodes = new ArrayList<>();
        apiConfig = ApiEndpoints.getInstance(this);
        listView = (ListView) findViewById(R.id.custom_list_view);

        homeWorks = new ArrayList<>();
        listView.setOnItemLongClickListener((parent, view, position, id) -> {
            // position indexes the current homeWorks field, the same list that was passed to the
            // adapter.
            selectedHomeWork = homeWorks.get(position);
            confirmDelete();
            // Returning true marks the long press as consumed.
            return true;
        });
        progressDialog = ProgressDialogHelper.companion.createLoadingDialog(this);
    }

    /**
     * Method to show Error msg
     *
     * @param msg - message to be displayed
     */
    private void showError(String msg) {
        if (!isFinishing()) {
            DialogUtils.showAlert(SaViewHomeWorksListView.this, msg);
        }
    }


    private void showImagePreview(String path) {
        DialogFragment imagePreviewDialogFragment = ImageViewerDialog.FACTORY.newInstance(path);

        // The fragment is created first but shown only while the activity is not finishing.
        if (!isFinishing())
            imagePreviewDialogFragment.show(getSupportFragmentManager(), "Image Preview");

    }

    private void showDeleteSuccess() {

        if (!isFinishing()) {
            LoadListener loadListener = new LoadListener() {

                @Override
                public void onOkClicked() {
                    // Removal happens only when DialogUtils invokes onOkClicked. List.remove drops
                    // the first element equal to selectedHomeWork and does nothing if none
                    // matches.
                    homeWorks.remove(selectedHomeWork);
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onResult(Object value) {
                }
            };

            DialogUtils.showOkDialog(SaViewHomeWorksListView.this, getString(R.string.home_works_deleted_successfully), loadListener);
        }
    }

}

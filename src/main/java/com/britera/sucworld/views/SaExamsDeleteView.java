/*
 * Shows the subjects of one exam for one class and lets the user delete a subject with a long
 * press. onCreate reads the class, exam and organisation code from the launching intent, calls
 * initViews, then posts them to the max-marks endpoint. fetchMaxMarks fills subjectList from the
 * reply, and populateList sorts it and binds it to the list. A long press goes through
 * confirmDelete, deleteExam and sendDeleteRequest, in that order. Dialogs from showMessage pass
 * this activity as their LoadListener, so acknowledging them finishes the screen, while alerts
 * from DialogUtils.showAlert leave it open.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.comparators.ModeComparator;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.ExamType;
import com.britera.sucworld.models.ExamSubjectMark;
import com.britera.sucworld.models.ClassDetails;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.ExamMarksAdapter2;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaExamsDeleteView extends Activity implements LoadListener {

    /**
     * Read from the "OrganizationCode" extra in onCreate and stays null when the activity starts
     * without extras.
     */
    private String organizationCode;
    private ExamMarksAdapter2 subjectAdapter;
    /**
     * Filled only by fetchMaxMarks and sorted in place by populateList; the adapter wraps this
     * same list, so a row position indexes it directly.
     */
    private List<ExamSubjectMark> subjectList;
    private ApiEndpoints apiUrls;
    private ListView listView;
    /**
     * Set from serializable extras in onCreate and read only there, to build the max-marks
     * request.
     */
    private ClassDetails selectedClass;
    private ExamType selectedExam;

    /**
     * Left empty: this screen reacts only to onOkClicked from its dialogs.
     */
    @Override
    public       void onResult(Object s) {
    }

    /**
     * Closes the screen once the message dialog is acknowledged.
     */
    @Override
    public void onOkClicked() {
        exitView();
    }

    /**
     * Asks the user to confirm deleting the exam subject.
     */
    private void confirmDelete(final int subId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_message));
        builder.setMessage(getString(R.string.deleted_selected_exams_message));

        // Both buttons dismiss the dialog first; only the positive one goes on to the server call,
        // so cancelling leaves the list and server unchanged.
        builder.setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                deleteExam(subId);
            }
        });

        builder.setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * Deletes the exam subject on the server.
     *
     * @param subId The subject id
     */
    private void deleteExam(int subId) {
        // Without a connection the user gets an alert that leaves the screen open, and no request
        // is sent.
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                JSONArray jsonArray = new JSONArray();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("SubIds", subId);
                jsonArray.put(jsonObject);
                // The id sits in a one-element array stored in a map under "MarksSenapathi".
                // Map.toString gives a key=value form that the lenient org.json parser accepts, so
                // for id 5 the payload becomes {"MarksSenapathi":[{"SubIds":5}]}, with a nested
                // array rather than a quoted string.
                Map<String, String> insRequestMap = new HashMap<>();
                insRequestMap.put("MarksSenapathi", jsonArray.toString());
                sendDeleteRequest(new JSONObject(insRequestMap.toString()));
            } catch (Exception e) {
                // A JSON building error is only printed: no dialog appears, and the loading dialog
                // was never opened.
                e.printStackTrace();
            }
        } else {
            DialogUtils.showAlert(this, getString(R.string.internet_fail));
        }
    }

    /**
     * Send delete request to server
     *
     * @param jsonObject The request payload
     */
    private void sendDeleteRequest(JSONObject jsonObject) {
        DebugLog.logInfo("Delete Exams URL ", apiUrls.examSubDeletionUrl);
        DebugLog.logInfo("Delete Exams  request ", jsonObject.toString());
        // The loading dialog opened here is dismissed as the first step of both the success and
        // the error callback.
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest jsonRequest = new JsonObjectRequest
                (Request.Method.POST, apiUrls.examSubDeletionUrl, jsonObject,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                AppUtils.dismissLoadingDialog();
                                try {
                                    DebugLog.logInfo("Delete Exams Response ", response.toString());
                                    // getString throws when the key is missing, and the catch
                                    // below turns that into the retry alert.
                                    String jsonStr = response.getString("ExamSubDeletionResult");
                                    if (!TextUtils.isEmpty(jsonStr)) {
                                        // Only a case-insensitive "success" counts; an empty or
                                        // any other result shows the retry alert and keeps the
                                        // screen open.
                                        if (jsonStr.equalsIgnoreCase("success")) {
                                            // showMessage closes the screen once acknowledged, so
                                            // the deleted row is never removed from the list here.
                                            showMessage(getString(R.string.exam_subject_deleted));
                                        } else {
                                            DialogUtils.showAlert(SaExamsDeleteView.this, getString(R.string.please_try_after_some_time));
                                        }
                                    } else {
                                        DialogUtils.showAlert(SaExamsDeleteView.this, getString(R.string.please_try_after_some_time));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    DialogUtils.showAlert(SaExamsDeleteView.this, getString(R.string.please_try_after_some_time));
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DebugLog.logInfo("Delete Exams error", "" + error);
                        AppUtils.dismissLoadingDialog();
                        NetworkResponse networkResponse = error.networkResponse;
                        String errorMessage;
                        // When the server sent a body, its HTTP status code is shown. Otherwise
                        // the retry message is shown.
                        if (networkResponse != null && networkResponse.data != null) {
                            errorMessage = "errorMessage:" + networkResponse.statusCode;
                        } else {
                            errorMessage = getString(R.string.please_try_after_some_time);
                        }
                        DialogUtils.showAlert(SaExamsDeleteView.this, errorMessage);

                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        // The call returns at once, and the result arrives later through the listeners above.
        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
    }

    /**
     * Exit the current screen.
     */
    private void exitView() {
        finish();
    }

    /**
     * Load max marks from server.
     *
     * @param jsonRequest The request payload
     */
    private void fetchMaxMarks(JSONObject jsonRequest) {
        DebugLog.logInfo("Max marks list URL ", apiUrls.subMaxMarksEditUrl);
        DebugLog.logInfo("Max marks request ", jsonRequest.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest jsonRequest1 = new JsonObjectRequest
                (Request.Method.POST, apiUrls.subMaxMarksEditUrl, jsonRequest,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                AppUtils.dismissLoadingDialog();
                                try {
                                    DebugLog.logInfo("Max marks Response ", response.toString());
                                    // A missing key throws, and the catch shows the message
                                    // through showMessage, which closes the screen.
                                    String jsonStr = response.getString("SubMaxMarksEditResult");
                                    if (!TextUtils.isEmpty(jsonStr)) {
                                        Gson gsonParser = new Gson();
                                        // Gson reads the string as a JSON array of ExamSubjectMark
                                        // objects.
                                        ExamSubjectMark [] subjectsArray = gsonParser.fromJson(jsonStr, ExamSubjectMark[].class);
                                        if (subjectsArray != null && subjectsArray.length > 0) {
                                            for (int index = 0; index < subjectsArray.length; index++) {
                                                ExamSubjectMark subject = subjectsArray[index];
                                                // Every parsed subject has its unused flag cleared
                                                // before it is appended to subjectList.
                                                subject.setUnusedFlag(false);
                                                subjectList.add(subject);
                                            }

                                        }
                                    }

                                    // Called even for an empty result, so populateList decides
                                    // between binding the list and the closing "not yet mapped"
                                    // message.
                                    populateList();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    showMessage(e.getMessage());
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DebugLog.logInfo("Max marks error", "" + error);
                        AppUtils.dismissLoadingDialog();
                        // Any network error closes the screen after the message, since there is
                        // nothing to list.
                        showMessage(getString(R.string.no_information_available));
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsonRequest1);
    }

    /**
     * Initializes the view components.
     */

    private void initViews() {
        // initViews runs before the fetch in onCreate because fetchMaxMarks reads apiUrls and
        // appends to subjectList, both set up here.
        listView =  findViewById(R.id.list_view);
        subjectList = new ArrayList<>();
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view , int position, long id) {
                // The position indexes subjectList directly because populateList sorts that list
                // before the adapter is built over it. For example, a long press on the third row
                // reads subjectList.get(2), and its id goes to confirmDelete.
                confirmDelete(subjectList.get(position).getId());
                // Returning true consumes the long press, so no ordinary click is delivered for
                // it.
                return true;
            }
        });
        apiUrls = ApiEndpoints.getInstance(this);
    }

    /**
     * Populate list with results.
     */
    private void populateList() {
        if(subjectList != null && subjectList.size() > 0) {
            // Sorting happens in place before the adapter exists, which keeps row positions and
            // list indexes in step.
            Collections.sort(subjectList, new ModeComparator(2));
            subjectAdapter = new ExamMarksAdapter2(this, subjectList);
            listView.setAdapter(subjectAdapter);
        } else {
            // An empty list ends the screen once this message is acknowledged.
            showMessage(getString(R.string.subjects_not_yet_mapped_for_this_exam));
        }
    }

    /**
     * Display status message
     *
     * @param value The status message
     */
    private void showMessage(String value) {
        // The activity is passed as the LoadListener, so acknowledging the dialog calls onOkClicked
        // and finishes the screen.
        DialogUtils.showOkDialog(this, value, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_exams_delete_view);
        DebugLog.logInfo("Activity", "SaExamsDeleteView");
        initViews();

        // Without extras the class and exam stay null, and the getId calls below throw into the
        // catch, whose showMessage closes the screen.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            selectedClass = (ClassDetails)bundle.getSerializable("SelectedClass");
            organizationCode = bundle.getString("OrganizationCode");
            selectedExam = (ExamType) bundle.getSerializable("SelectedExam");
        }

        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject jsonReqObj = null;
            JSONArray jsonArray = new JSONArray();
            try {
                jsonReqObj = new JSONObject();
                // Builds {"MaxMarks":[{"OrganisationId":…,"ClassId":…,"ExamTypeId":…}]} through
                // the same map-to-string step as deleteExam.
                jsonReqObj.put("OrganisationId", organizationCode);
                jsonReqObj.put("ClassId", selectedClass.getId());
                jsonReqObj.put("ExamTypeId", selectedExam.getId());
                jsonArray.put(jsonReqObj);
                Map<String, String> marks = new HashMap<>();
                marks.put("MaxMarks", jsonArray.toString());
                fetchMaxMarks(new JSONObject(marks.toString()));
            } catch (Exception e) {
                e.printStackTrace();
                showMessage(e.getMessage());
            }
        } else {
            // With no connection the screen shows the message and closes when it is acknowledged.
            showMessage(getString(R.string.internet_fail));
        }
    }
}

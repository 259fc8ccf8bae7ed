/*
 * Lists the documents recorded for one student and opens the photo screen for the one tapped.
 * onCreate reads the StudentUniqueCode extra, and after bindViews has created the list and config,
 * it sends SCODE with TID 401 to the URL from getTopicPosted5Url. Gson maps the result into Reply
 * objects, which are appended to studentsList. showDocuments then either attaches an adapter over
 * that list or, if the list is empty, opens an OK dialog whose onOkClicked closes the activity. A
 * tap reads the serial number of the Reply at that position and starts SaDocumentsDetailsView with
 * it.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.Reply;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.DocumentsAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements LoadListener so that the OK dialogs this screen opens can call back into onOkClicked.
 */
public class SaDocumentsListSelectionView extends Activity implements LoadListener {
    /**
     * Stays null when the intent carried no extras.
     */
    private String studentCode;
    /**
     * Filled only by the response handler and read by both the adapter and the click listener, so
     * a row position in the list view indexes the same Reply.
     */
    private List<Reply> studentsList;
    private ListView studentsListView;
    private ApiEndpoints config;

    /**
     * The detail screen reads only SelectedValue and sends it as LID. The value 401 matches the
     * TID this screen queries with.
     */
    private void openDocumentDetails(int selectedValue) {
        Intent intent = new Intent(SaDocumentsListSelectionView.this, SaDocumentsDetailsView.class);
        intent.putExtra("SelectedValue", selectedValue);
        intent.putExtra("ImageType", 401);
        startActivity(intent);
    }

    private void loadDocuments(JSONObject request) {
        //load documents list for the student selection
        AppUtils.showLoadingDialog(SaDocumentsListSelectionView.this);
        DebugLog.logInfo("get documents list Request", request.toString());
        DebugLog.logInfo("get documents list url", config.getTopicPosted5Url);
        JsonObjectRequest loadStudentsListRequest = new JsonObjectRequest(Request.Method.POST, config.getTopicPosted5Url, request, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppUtils.dismissLoadingDialog();
                try {
                    DebugLog.logInfo("get documents list Response", response.toString());
                    // The result is JSON text nested inside the response object. A missing key
                    // throws and is shown as an alert.
                    String resultJsonString = response.getString("GetTopicPosted5Result");
                    if (!TextUtils.isEmpty(resultJsonString)) {
                        Gson gson = new Gson();
                        // The null check covers a result that parses to nothing, and an empty
                        // array adds nothing. In either case showDocuments sees an empty list.
                        Reply[] studentsArray = gson.fromJson(resultJsonString, Reply[].class);
                        if (studentsArray != null && studentsArray.length > 0) {
                            studentsList.addAll(Arrays.asList(studentsArray));
                        }
                    }
                    // Runs even when the result string was empty, so a blank result ends in the
                    // no-documents dialog rather than an error alert.
                    showDocuments();
                } catch (Exception e) {
                    DebugLog.logInfo("get documents list response exception", e.getMessage());
                    showErrorMessage(e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // ErrorMessages turns the Volley error into readable text. The loading dialog is
                // dismissed before the alert appears.
                String errorMessage = ErrorMessages.getErrorMessage(error, SaDocumentsListSelectionView.this);
                DebugLog.logInfo("get documents list response error", errorMessage);
                AppUtils.dismissLoadingDialog();
                showErrorMessage(errorMessage);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(loadStudentsListRequest);
    }

    private void bindViews() {
        //bind views
        studentsListView = (ListView) findViewById(R.id.students_list_view);
        // The layout's no-remarks label is hidden from the start, because this screen reports an
        // empty result through a dialog instead.
        findViewById(R.id.no_remarks_found_field).setVisibility(View.GONE);
        studentsList = new ArrayList<>();
        // The listener is set before any data arrives. Rows exist only after showDocuments has
        // attached the adapter, which is built from this same list.
        studentsListView.setOnItemClickListener((parent, view, position, id) -> {
            int selectedValue = studentsList.get(position).getSerialNumber();
            openDocumentDetails(selectedValue);
        });
        // Must be set here, before loadDocuments reads its URL.
        config = ApiEndpoints.getInstance(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_students_list_screen_view);
        DebugLog.logInfo("Activity","SaDocumentsListSelectionView");
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            studentCode = bundle.getString("StudentUniqueCode");
        }
        // Runs after the extras are read but before the request is built, because the response
        // handler appends to the list it creates.
        bindViews();
        String errorMsg = "";
        if (NetworkUtils.isNetworkAvailable(SaDocumentsListSelectionView.this)) {
            JSONObject request = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            Map<String,Object> requestData;
            try {
                request.put("SCODE", studentCode);
                request.put("TID", 401);
                // The inner object becomes the single entry of an array serialized under DOC, the
                // same body shape the detail screen uses with LID.
                jsonArray.put(request);
                requestData= new HashMap<>();
                requestData.put("DOC", jsonArray.toString());
                JSONObject finalObject = new JSONObject(requestData.toString());
                loadDocuments(finalObject);
                return;
            } catch (Exception e) {
                errorMsg = e.getMessage();
            }
        } else {
            errorMsg = getString(R.string.internet_fail);
        }
        // Uses the OK dialog with this activity as listener. onOkClicked below finishes the screen,
        // unlike the plain alert used for response errors.
        showEmptyMessage(errorMsg);
    }

    /**
     * Required by LoadListener. Any result delivered here is ignored.
     */
    @Override
    public void onResult(Object info) {

    }

    /**
     * The adapter is built once over studentsList after the response. If the list is empty, the OK
     * dialog appears and pressing OK closes the screen.
     */
    private void showDocuments() {
        if (!studentsList.isEmpty()) {
            DocumentsAdapter documentsAdapter = new DocumentsAdapter(this, studentsList);
            studentsListView.setAdapter(documentsAdapter);
        } else {
            showEmptyMessage(getString(R.string.no_documents_found));
        }
    }

    /**
     * Skipped while the activity is finishing, so a late callback does not open a dialog on a
     * closing activity.
     */
    private void showEmptyMessage(String message) {
        if (isFinishing())
            return;
        DialogUtils.showOkDialog(this, message, SaDocumentsListSelectionView.this);
    }

    private void showErrorMessage(String message) {
        if (this.isFinishing()) {
            return;
        }
        DialogUtils.showAlert(this, message);
    }

    @Override
    public void onOkClicked() {
        finish();
    }
}

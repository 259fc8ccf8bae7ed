/*
 * Lists one student's documents. onCreate reads the student code and posts it with TID 401 to the
 * topic service, and the reply's GetTopicPosted5Result is parsed with Gson into Reply items that
 * fill the list. Tapping an item opens SaDocumentsDetailsView with that item's serial number and
 * image type 401. An empty result shows the no-documents text instead of the list.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.models.Reply;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.DocumentsAdapter;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PsDocumentsView extends Activity {

    private ListView listView;
    private TextView noDocumentsView;
    private String studentCode;
    /**
     * Backs both the adapter and the click handler, so a tapped position indexes the same items
     * the list shows.
     */
    private List<Reply> documents;
    private ApiEndpoints appConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ps_documents_view);
        DebugLog.logInfo("Activity", "PsDocumentsView");
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            studentCode = bundle.getString("StudentUniqueCode");
        }
        // Must run before the request, because it creates documents and appConfig, which the
        // request and its reply use.
        initViews();
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                JSONObject rootObject = new JSONObject();
                JSONArray jsonArr = new JSONArray();
                rootObject.put("SCODE", studentCode);
                rootObject.put("TID", 401);
                jsonArr.put(rootObject);
                // Wraps the one-element array under the DOC key; the map's text form is parsed
                // back into the POST body.
                Map<String, String> hashMap = new HashMap();
                hashMap.put("DOC", jsonArr.toString());
                fetchDocumentsList(new JSONObject(hashMap.toString()));
            } catch (Exception e) {
                // A failure while building the body is only printed, so the screen stays blank
                // without a dialog.
                e.printStackTrace();
            }
        } else {
            DialogUtils.showAlert(this, getString(R.string.internet_fail));
        }
    }

    private void openDocumentDetails(int serialNo) {
        Intent detailsIntent = new Intent(PsDocumentsView.this, SaDocumentsDetailsView.class);
        detailsIntent.putExtra("SelectedValue", serialNo);
        // Passes the same 401 that the list request sends as TID.
        detailsIntent.putExtra("ImageType", 401);
        startActivity(detailsIntent);
    }

    private void initViews() {
        listView = findViewById(R.id.students_list_view);
        noDocumentsView = findViewById(R.id.no_remarks_found_field);
        // Reuses the layout's remarks field for the no-documents message.
        noDocumentsView.setText(getString(R.string.no_documents_found));
        documents = new ArrayList<>();
        listView.setOnItemClickListener(
                (parent, view, position, id) -> openDocumentDetails(documents.get(position).getSerialNumber()));
        appConfig = ApiEndpoints.getInstance(this);
    }

    private void showEmptyView() {
        noDocumentsView.setVisibility(View.VISIBLE);
    }

    private void fetchDocumentsList(JSONObject jsonObject) {
        AppUtils.showLoadingDialog(this);
        DebugLog.logInfo("get documents list Request", jsonObject.toString());
        DebugLog.logInfo("get documents list url", appConfig.topicPosted5Url);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                appConfig.topicPosted5Url, jsonObject,
                response -> {
                    AppUtils.dismissLoadingDialog();
                    try {
                        DebugLog.logInfo("get documents list Response", response.toString());
                        // getString throws when the key is missing, which lands in the catch and
                        // shows the service error alert.
                        String responseStr = response.getString("GetTopicPosted5Result");
                        if (!TextUtils.isEmpty(responseStr)) {
                            Gson parser = new Gson();
                            Reply[] arr = parser.fromJson(responseStr, Reply[].class);
                            if (arr != null && arr.length > 0) {
                                // An empty or null result leaves documents empty, and populateList
                                // then shows the empty view.
                                documents.addAll(Arrays.asList(arr));
                            }
                        }
                        populateList();
                    } catch (Exception e) {
                        e.printStackTrace();
                        DialogUtils.showAlert(PsDocumentsView.this, getString(R.string.webservice_error_found));
                    }
                },
                error -> {
                    DebugLog.logInfo("get documents list error", "" + error);
                    AppUtils.dismissLoadingDialog();
                    // populateList is not called on a network error, so neither the list nor the
                    // empty view appears.
                    DialogUtils.showAlert(PsDocumentsView.this, getString(R.string.webservice_error_found));
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(request);
    }

    private void populateList() {
        if (!documents.isEmpty()) {
            DocumentsAdapter adapter = new DocumentsAdapter(this, documents);
            listView.setAdapter(adapter);
        } else {
            showEmptyView();
        }
    }
}

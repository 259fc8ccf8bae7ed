/*
 * Screen offering franchise documents and videos. Each button sets videoType (1 for documents, 2
 * for videos), clears the shared documents list and calls requestFranchiseList, which checks
 * connectivity, wraps the request and hands it to fetchFranchiseData. That method posts to the
 * franchise URL from ApiEndpoints, fills documents from a successful reply and calls
 * openDocumentsList. openDocumentsList then opens FranchiseDocumentsOrVideosListView with the
 * list, or shows an alert when nothing came back. initFields runs in onCreate, before any click
 * can use documents or settings.
 */
package com.britera.sucworld.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.VideoLesson;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AboutProductView extends AppCompatActivity {
  private List<Object> documents;

  /**
   * -1 until a button sets it; each request is built after a click has set it to 1 or 2.
   */
  private int videoType = -1;

  private ApiEndpoints settings;

  private void requestFranchiseList() {
    if(NetworkUtils.isNetworkAvailable(this)) {
      JSONObject jsonObject = new JSONObject();
      JSONArray lJsonArray = new JSONArray();
      try {
        // For videos, the wrapped text becomes {Franchise=[{"Mode":7,"Videotype":2}]}, which is
        // then parsed back into a JSONObject.
        jsonObject.put("Mode", 7);
        jsonObject.put("Videotype",videoType);
        lJsonArray.put(jsonObject);
        HashMap<String, String> params = new HashMap<>();
        params.put("Franchise", lJsonArray.toString());
        JSONObject franchiseObject = new JSONObject(params.toString());
        fetchFranchiseData(franchiseObject);
      } catch (Exception lException) {
        showError(lException.getMessage());
      }
    } else {
      showError(getString(R.string.internet_fail));
    }
  }

  private void fetchFranchiseData(JSONObject pObject) {
    DebugLog.logInfo("get videos or documents request url", settings.franchiseUrl);
    DebugLog.logInfo("get videos or documents request ", pObject.toString());
    // Both listeners dismiss the loading dialog first, so it closes whatever the outcome.
    AppUtils.showLoadingDialog(this);

    JsonObjectRequest franchisePlansRequest = new JsonObjectRequest(Request.Method.POST, settings.franchiseUrl, pObject, pResponse -> {
      AppUtils.dismissLoadingDialog();

      try {
        DebugLog.logInfo("get videos or documents Response ", pResponse.toString());
        String lToken = pResponse.getString("FranchiseResult");
        // FranchiseResult is a status string that CommonUtils turns into a key/value pair. Only a
        // "success" key, compared without case, carries the JSON array of lessons.
        NamedValue lNamedValue = CommonUtils.parseStatusResponse(this, lToken);
        if (lNamedValue.getKey().equalsIgnoreCase("success")) {
          String documentsList = (String) lNamedValue.getValue();
          Gson lGson = new Gson();
          VideoLesson[] videosList = lGson.fromJson(documentsList, VideoLesson[].class);
          if (videosList != null && videosList.length > 0) {
            documents.addAll(Arrays.asList(videosList));
          }
        }
        // Runs after any parsed status. A non-success result therefore ends in the no-documents
        // alert, because the list was cleared before the request.
        openDocumentsList();
      } catch (Exception e) {
        DebugLog.logInfo("get videos or documents request exception ", e.getMessage());
        showError(e.getMessage());
      }
    }, error -> {
      String errorMessage = ErrorMessages.getErrorMessage(error, this);
      DebugLog.logInfo("get videos or documents request error", errorMessage );
      AppUtils.dismissLoadingDialog();
      showError(errorMessage);
    }) {
      @Override
      public Map<String, String> getHeaders() {
        HashMap<String, String> params = new HashMap<>();
        params.put("Content-Type", "application/json; charset=utf-8");
        return params;
      }
    };
    SucApplicationController.getInstance().addToRequestQueue(franchisePlansRequest);
  }

  private void openDocumentsList() {
    if (!documents.isEmpty()) {
      Intent lIntent = new Intent(this, FranchiseDocumentsOrVideosListView.class);
      // The whole list travels as one Serializable extra.
      lIntent.putExtra("DocumentsList", (Serializable) documents);
      startActivity(lIntent);
    } else {
      showError(getString(R.string.no_documents_found));
    }
  }

  private void initFields() {
    documents = new ArrayList<>();
    settings = ApiEndpoints.getInstance(this);
  }

  private void showError( String pMessage) {
    // Skips the alert while the activity is finishing, since a network reply can arrive after the
    // user has left.
    if(!isFinishing()) {
      DialogUtils.showAlert(this, pMessage);
    }
  }

  @OnClick(R.id.documents_btn_field)
  public void documentsSelected() {
    videoType = 1;
    // Clearing first keeps a second tap from adding to the previous results.
    documents.clear();
    requestFranchiseList();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.about_product_view);
    ButterKnife.bind(this);

    DebugLog.logInfo("Activity","AboutProductView");
    initFields();
  }

  @OnClick(R.id.videos_btn_field)
  public void videosSelected() {
    videoType = 2;
    documents.clear();
    requestFranchiseList();
  }
}

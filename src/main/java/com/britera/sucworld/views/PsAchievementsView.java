/*
 * Fetches the achievements posted for the logged-in user, lists them, and opens a document detail
 * screen when one is tapped. onCreate resolves the login user, and initViews prepares the list,
 * the empty-state text and the endpoints. If the network is up, a DOC request carrying the user's
 * unique code is then posted. The response is parsed with Gson into Reply items that are appended
 * to the shared achievements list, and populateList either attaches an adapter or shows the empty
 * message.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.models.LoginUser;
import com.britera.sucworld.models.Reply;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.utils.ObjectCache;
import com.britera.sucworld.views.customui.adapters.AchievementsAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PsAchievementsView extends Activity {
  /**
   * Created in initViews and filled by the response handler. The click listener indexes it by list
   * position, so its order must match the adapter's rows.
   */
  private List<Reply> achievements;
  private TextView emptyText;
  private LoginUser loginInfo;
  private ApiEndpoints urls;
  private ListView listView;
  
  private void openDocumentDetails(int serialNumber) {
    Intent intent = new Intent(this, SaDocumentsDetailsView.class);
    intent.putExtra("SelectedValue", serialNumber);
    // The detail screen receives the tapped item's serial number together with a fixed image type
    // of 100.
    intent.putExtra("ImageType", 100);
    startActivity(intent);
  }
  
  @SuppressWarnings("Convert2MethodRef") private void fetchAchievements(final JSONObject jsonObj) {
    AppUtils.showLoadingDialog(this);
    DebugLog.logInfo("get achievements list Request", jsonObj.toString());
    DebugLog.logInfo("get achievements list url", this.urls.topicPosted5Url);
    JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.POST, this.urls.topicPosted5Url,
                                                jsonObj,
                                                (JSONObject response) -> {
                                                  AppUtils.dismissLoadingDialog();
                                                  try {
                                                    DebugLog.logInfo("get achievements list Response", response.toString());
                                                    String reply = response.getString(
                                                        "GetTopicPosted5Result");
                                                    if (!TextUtils.isEmpty(reply)) {
                                                      Gson parser = new Gson();
                                                      Reply[] result = parser
                                                          .fromJson(reply, Reply[].class);
                                                      // A null or empty array adds nothing, and
                                                      // populateList then shows the empty message.
                                                      if (result != null && result.length > 0) {
                                                        this.achievements
                                                            .addAll(Arrays.asList(result));
                                                      }
                                                    }
                                                    // This runs for every parsed response, including an
                                                    // empty result, so the empty message appears when
                                                    // nothing came back. A parse failure skips it and
                                                    // shows an error alert instead.
                                                    populateList();
                                                  } catch (Exception ex) {
                                                    DebugLog.logInfo("get achievements list exception", ex.getMessage() + "");
                                                    ex.printStackTrace();
                                                    DialogUtils.showAlert(this, this
                                                        .getString(R.string.webservice_error_found));
                                                  }
                                                }, (VolleyError error) -> {
      // On a network error only the alert is shown. populateList is not called, so neither the
      // list nor the empty message appears.
      DebugLog.logInfo("get achievements list error", error.getMessage() + "");
      AppUtils.dismissLoadingDialog();
      DialogUtils.showAlert(this,
                this.getString(R.string.webservice_error_found));
      
    }) {
      @Override public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json; charset=utf-8");
        return headers;
      }
    };
    SucApplicationController.getInstance().addToRequestQueue(stringRequest);
  }
  
  private void initViews() {
    this.listView = (ListView) this.findViewById(R.id.list_view);
    this.emptyText = (TextView) this.findViewById(R.id.no_remarks_found_field);
    this.emptyText.setText(this.getString(R.string.no_achievements_found));
    this.achievements = new ArrayList<Reply>();
    this.listView.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> {
      Reply achievement = this.achievements.get(position);
      this.openDocumentDetails(achievement.getSerialNumber());
    });
    this.urls = ApiEndpoints.getInstance(this);
  }
  
  private void showEmptyMessage() {
    this.emptyText.setVisibility(View.VISIBLE);
  }
  
  private void populateList() {
    // A new adapter is created over the list on each call instead of refreshing an existing one.
    if (!this.achievements.isEmpty()) {
      AchievementsAdapter adapter = new AchievementsAdapter(this,
          this.achievements);
      this.listView.setAdapter(adapter);
    } else {
      showEmptyMessage();
      
    }
  }
  
  /** Called when the activity is first created. */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.ps_achievements_view);
    DebugLog.logInfo("Activity", "PsAchievementsView");
    Bundle extras = getIntent().getExtras();
    Object obj;
    // The cache is read only when the intent has no extras at all.
    if (extras != null) {
      obj = extras.getSerializable("LoginInfo");
      this.loginInfo = (LoginUser) obj;
    } else {
      obj = ObjectCache.loadObject("cache_login_information", this);
      if (obj != null) {
        this.loginInfo = (LoginUser) obj;
      }
    }
    // initViews must run before the request, since it creates the achievements list and sets the
    // endpoints that fetchAchievements and its handler use.
    initViews();
    if (NetworkUtils.isNetworkAvailable(this)) {
      JSONObject jsonObj = new JSONObject();
      JSONArray serviceArr = new JSONArray();
      try {
        jsonObj.put("SCODE", this.loginInfo.getUniqueCode());
        jsonObj.put("TID", 100);
        serviceArr.put(jsonObj);
        Map<String, String> requestMap = new HashMap<String, String>();
        // The HashMap prints as {DOC=[...]}, which the lenient JSONObject parser reads as an
        // object whose DOC value is the one-element array.
        requestMap.put("DOC", serviceArr.toString());
        JSONObject parentJsonObj = new JSONObject(requestMap.toString());
        this.fetchAchievements(parentJsonObj);
      } catch (Exception e) {
        // A failure while building the request is only printed, leaving the screen with neither a
        // list nor the empty message.
        e.printStackTrace();
      }
    } else {
      DialogUtils.showAlert(this, this.getString(R.string.internet_fail));
    }
  }
}

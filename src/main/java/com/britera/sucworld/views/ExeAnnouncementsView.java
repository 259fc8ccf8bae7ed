/*
 * Fetches announcements with a GET request when opened and lists them through
 * SaAnnouncementsAdapter, hiding the layout's add-release button. initViews must run first because
 * it creates the announcements list and loads appConfig, which onCreate then uses to build
 * notificationsUrl before fetchAnnouncements reads it. Parsed items are appended to the
 * announcements list and showAnnouncements attaches an adapter over it. An empty result, a parse
 * failure or a network error each end in an alert instead.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.models.Notification2;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.SaAnnouncementsAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ExeAnnouncementsView extends Activity {
    /**
     * Common
     */
    private List<Notification2> announcements;
    private ApiEndpoints appConfig;

    /**
     * All View Components
     */
    private ListView announcementsList;

    /**
     * Web Service
     */
    private String notificationsUrl;

    /**
     * The list is created empty here and is only ever added to, so the adapter never receives
     * null.
     */
    private void initViews() {
        announcementsList = (ListView) findViewById(R.id.announcements_list);
        findViewById(R.id.add_release_announcements_btn_field).setVisibility(View.GONE);
        announcements = new ArrayList<Notification2>();
        appConfig = ApiEndpoints.getInstance(ExeAnnouncementsView.this);
    }

    /**
     * Sets a new adapter over the same list on each call; a null or empty list gives the
     * no-announcements alert instead.
     */
    private void showAnnouncements() {
        if (announcements != null && announcements.size() > 0) {
            SaAnnouncementsAdapter adapter = new SaAnnouncementsAdapter(ExeAnnouncementsView.this, announcements);
            announcementsList.setAdapter(adapter);
        } else {
            DialogUtils.showAlert(ExeAnnouncementsView.this, "No Announcements Found");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_announcements_view);
        DebugLog.logInfo("Activity", "ExeAnnouncementsView");

        initViews();
        // The URL is the topicPosted3Url base with a fixed suffix appended; the empty-string piece
        // adds nothing.
        notificationsUrl = appConfig.topicPosted3Url + "" + "1401;" + "SysAdmin";
        // Offline, no request is made and the list stays empty behind the alert.
        if (NetworkUtils.isNetworkAvailable(ExeAnnouncementsView.this)) {
            fetchAnnouncements();
        } else {
            DialogUtils.showAlert(ExeAnnouncementsView.this, getString(R.string.internet_fail));
        }

    }


    /**
     * Get Announcements request
     */
    private void fetchAnnouncements() {
        AppUtils.showLoadingDialog(this);
        DebugLog.logInfo("get notifications url : ", notificationsUrl);
        JsonObjectRequest jsObjGetRequest = new JsonObjectRequest(Request.Method.GET, notificationsUrl, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        AppUtils.dismissLoadingDialog();
                        try {
                            DebugLog.logInfo("get notifications response : ", response.toString());
                            // A missing GetTopicPosted3Result key throws and ends in the
                            // web-service error alert; Gson parses the text as an array of
                            // Notification2 and gives null for null or empty text, which shows
                            // that same alert.
                            String resultObj = response.getString("GetTopicPosted3Result");
                            Gson gson = new Gson();
                            Notification2[] _notificationsList = gson.fromJson(resultObj, Notification2[].class);
                            if (_notificationsList != null) {
                                // Zero items show the no-announcements alert; otherwise every item
                                // is appended in the order received before the list is shown.
                                if (_notificationsList.length > 0) {
                                    for (int i = 0; i < _notificationsList.length; i++) {
                                        announcements.add(_notificationsList[i]);
                                    }
                                    showAnnouncements();
                                } else {
                                    DialogUtils.showAlert(ExeAnnouncementsView.this, "No Announcements Found");
                                }
                            } else {
                                DialogUtils.showAlert(ExeAnnouncementsView.this, getString(R.string.webservice_error_found));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            DialogUtils.showAlert(ExeAnnouncementsView.this, getString(R.string.webservice_error_found));
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AppUtils.dismissLoadingDialog();
                        String errorMessage = null;
                        // When the server answered with a body, the alert shows only its HTTP
                        // status code, e.g. errorMessage : 500; with no response body, as on a
                        // timeout, the generic retry text is shown.
                        NetworkResponse response = error.networkResponse;
                        if (response != null && response.data != null) {
                            errorMessage = "errorMessage : " + response.statusCode;
                            DialogUtils.showAlert(ExeAnnouncementsView.this, errorMessage);
                        } else {
                            DialogUtils.showAlert(ExeAnnouncementsView.this, getString(R.string.please_try_after_some_time));
                        }
                    }
                });

        // Adding request to volley request queue
        SucApplicationController.getInstance().addToRequestQueue(jsObjGetRequest);
    }


}

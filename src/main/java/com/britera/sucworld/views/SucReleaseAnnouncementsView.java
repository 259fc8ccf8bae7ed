/*
 * Lists release announcements fetched from a web service and lets the user post a new one.
 * onCreate runs initViews first, because that creates the announcement list and the ApiEndpoints
 * instance the request URL is built from. It then reads the organization id from the intent and
 * calls loadAnnouncements. The GET response carries the announcements as a JSON string under one
 * key; Gson turns it into an array, and showAnnouncements copies that array into the shared list
 * behind the ListView. The add button opens a dialog with this activity as its listener, and the
 * dialog's onResult reloads the list.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.Notification2;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.views.customui.adapters.SaAnnouncementsAdapter;
import com.britera.sucworld.views.customui.dialogs.SaAddNewAnnouncementDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SucReleaseAnnouncementsView extends Activity implements LoadListener {

    private ApiEndpoints appConfig;
    private String organizationId;
    private String notificationsUrl;
    private List<Notification2> announcements;
    private ListView announcementsList;

    private void showReleaseDialog() {
        // organizationId stays null if the intent had no extras, and the dialog receives it as it
        // is.
        SaAddNewAnnouncementDialog dialog = SaAddNewAnnouncementDialog.newInstance(organizationId, "SysAdmin");
        dialog.setListener(this);
        dialog.show(getFragmentManager().beginTransaction(), "Release Results");
    }

    private void loadAnnouncements() {
        AppUtils.showLoadingDialog(this);
        DebugLog.logInfo("get notifications url : ", notificationsUrl);
        // The success and failure callbacks both dismiss the loading dialog opened above before
        // they show anything else.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, notificationsUrl, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                AppUtils.dismissLoadingDialog();
                try {
                    DebugLog.logInfo("get notifications response : ", response.toString());
                    String lResult = response.getString("GetTopicPosted3Result");
                    DebugLog.logInfo("get notifications response lResult : ", lResult.toString());

                    Gson gson = new Gson();

                    // Gson returns null for a null or empty result string, which falls into the
                    // web service error branch below. An empty array instead means the call worked
                    // but nothing is posted.
                    Notification2[] result = gson.fromJson(lResult, Notification2[].class);

                    if (result != null) {
                        if (result.length > 0) {
                            showAnnouncements(result);
                        } else {
                            DialogUtils.showAlert(SucReleaseAnnouncementsView.this, "No Announcements Found");
                        }
                    } else {
                        DialogUtils.showAlert(SucReleaseAnnouncementsView.this, getString(R.string.webservice_error_found));
                    }
                } catch (Exception exception) {
                    // A missing result key or malformed JSON gets the same generic error alert as
                    // a null result.
                    exception.printStackTrace();
                    DialogUtils.showAlert(SucReleaseAnnouncementsView.this, getString(R.string.webservice_error_found));
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.dismissLoadingDialog();
                DialogUtils.showAlert(SucReleaseAnnouncementsView.this, getString(R.string.webservice_error_found));
            }
        });
        // The request runs on the app-wide Volley queue, and its callbacks arrive later on the
        // main thread.
        SucApplicationController.getInstance().addToRequestQueue(request);
    }

    private void initViews() {
        announcementsList = (ListView) findViewById(R.id.announcements_list);
        findViewById(R.id.add_release_announcements_btn_field).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showReleaseDialog();
            }
        });
        announcements = new ArrayList<Notification2>();
        appConfig = ApiEndpoints.getInstance(SucReleaseAnnouncementsView.this);
    }

    /**
     * Refills the list created once in initViews, clearing it first. A new adapter is set
     * on each call.
     */
    private void showAnnouncements(Notification2[] result) {

        announcements.clear();
        for (int i = 0; i < result.length; i++) {
            announcements.add(result[i]);
        }

        SaAnnouncementsAdapter adapter = new SaAnnouncementsAdapter(this, announcements);
        announcementsList.setAdapter(adapter);
    }

    /**
     * Required by LoadListener; this screen reacts only through onResult.
     */
    @Override
    public void onOkClicked() {

    }

    /**
     * Called back by the add-announcement dialog. It refetches the whole list so the list reflects
     * whatever the dialog posted.
     */
    @Override
    public void onResult(Object obj) {
        loadAnnouncements();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_announcements_view);
        DebugLog.logInfo("Activity", "SucReleaseAnnouncementsView");
        initViews();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            organizationId = bundle.getString("OrganizationID");
        }

        // The URL is the endpoint base plus a fixed suffix, and organizationId is not part of it.
        notificationsUrl = appConfig.topicPosted3Url + "1401;SysAdmin";
        loadAnnouncements();
    }

}

/*
 * Lists an organization's text or voice announcements, as chosen by the AnnouncementType extra,
 * and plays a voice announcement when its row is tapped. onCreate reads the extras and builds a
 * GET URL from the type-specific endpoint and the organization code. requestAnnouncements sends
 * that URL, and the reply goes to the text or voice parser, which fills its list and shows it
 * through a matching adapter. Errors and empty lists end in an OK dialog, and OK finishes the
 * activity.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.Message3;
import com.britera.sucworld.models.Notification2;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.AnnouncementsAdapter;
import com.britera.sucworld.views.customui.adapters.SaAnnouncementsAdapter;
import com.britera.sucworld.views.customui.dialogs.PlayRecordAudioDialog;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class PsAnnouncementsView extends Activity implements LoadListener {

    // 0 --> Text Announcements , 1 --> Voice Announcements
    private int announcementType = -1;

    private ApiEndpoints apiEndpoints;
    private ListView listView;

    private String organizationCode;
    /**
     * Built once in onCreate, before requestAnnouncements reads it.
     */
    private String url;

    /**
     * Only one of the two lists is filled per screen, chosen by announcementType.
     */
    private List<Message3> voiceAnnouncements;
    private List<Notification2> textAnnouncements;

    private void closeScreen() {
        finish();
    }

    private void requestAnnouncements() {

        AppUtils.showLoadingDialog(this);

        DebugLog.logInfo("get announcements url : ", url);

        // A GET with no body, because the organization code and the type-specific values travel in
        // the URL.
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, url, null, response -> {

            AppUtils.dismissLoadingDialog();

            try {

                DebugLog.logInfo("get announcements response : ", response.toString());

                // Any type other than 0, including the default -1, is parsed as voice.
                if (announcementType == 0) {
                    parseTextAnnouncements(response);
                } else {
                    parseVoiceAnnouncements(response);
                }

            } catch (Exception e) {

                // The parsers catch their own parse errors, so this catch covers only failures
                // outside them.
                DebugLog.logInfo("announcements exception e : ", e.getMessage());
                showMessage(getString(R.string.please_try_after_some_time));
            }

        }, error -> {

            AppUtils.dismissLoadingDialog();

            DebugLog.logInfo("get announcements exception error : ", error.getMessage());
            showMessage(ErrorMessages.getErrorMessage(error, PsAnnouncementsView.this));

        });

        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
    }

    private void initViews() {

        listView = (ListView) findViewById(R.id.announcements_list);
        voiceAnnouncements = new ArrayList<>();
        textAnnouncements = new ArrayList<>();

        View actionView = findViewById(R.id.add_release_announcements_btn_field);
        actionView.setVisibility(View.GONE);

        AdapterView.OnItemClickListener clickListener = (parent, view, position, id) -> {

            // Taps act only in voice mode. The position indexes voiceAnnouncements because that
            // list backs the adapter shown in this mode.
            if (announcementType == 1) {
                playAudio(voiceAnnouncements.get(position));
            }
        };
        listView.setOnItemClickListener(clickListener);
        apiEndpoints = ApiEndpoints.getInstance(this);
    }

    private void showTextAnnouncements() {

        if (!textAnnouncements.isEmpty()) {
            SaAnnouncementsAdapter announcementsAdapter = new SaAnnouncementsAdapter(this, textAnnouncements);
            listView.setAdapter(announcementsAdapter);
        } else {
            showMessage(getString(R.string.no_announcements_found));
        }
    }

    private void showVoiceAnnouncements() {

        if (!voiceAnnouncements.isEmpty()) {
            AnnouncementsAdapter announcementsAdapter = new AnnouncementsAdapter(this, voiceAnnouncements);
            listView.setAdapter(announcementsAdapter);
        } else {
            showMessage(getString(R.string.no_announcements_found));
        }
    }

    private void showMessage(String message) {
        // Each dialog passes this activity as its listener, so OK on any message closes the
        // screen.
        DialogUtils.showOkDialog(this, message, this);
    }

    private void parseTextAnnouncements(JSONObject jsonObject) {

        try {

            // A missing key or a parse failure is logged, and showTextAnnouncements then finds the
            // list empty and shows the no-announcements message.
            String data = jsonObject.getString("GetTopicPosted2Result");

            if (!TextUtils.isEmpty(data)) {

                Gson jsonParser = new Gson();

                Notification2[] notifications = jsonParser.fromJson(data, Notification2[].class);

                if (notifications != null && notifications.length > 0) {
                    textAnnouncements.addAll(Arrays.asList(notifications));
                }
            }

        } catch (Exception e) {

            DebugLog.logInfo("get announcements exception e : ", e.getMessage());
        }

        showTextAnnouncements();
    }

    private void playAudio(Message3 message) {
        // The dialog receives only the message's getSno() value.
        PlayRecordAudioDialog audioDialog = PlayRecordAudioDialog.newInstance(message.getSno());
        audioDialog.show(getFragmentManager(), "Show Audio");
    }

    private void parseVoiceAnnouncements(JSONObject jsonObject) {

        try {

            // Same flow as the text parser, but reading GetTopicPosted11Result into Message3
            // records.
            String data = jsonObject.getString("GetTopicPosted11Result");

            if (!TextUtils.isEmpty(data)) {

                Gson jsonParser = new Gson();

                Message3[] notifications = jsonParser.fromJson(data, Message3[].class);

                if (notifications != null && notifications.length > 0) {

                    voiceAnnouncements.addAll(Arrays.asList(notifications));
                }
            }

        } catch (Exception e) {

            DebugLog.logInfo("get announcements exception e : ", e.getMessage());
        }

        showVoiceAnnouncements();
    }

    @Override
    public void onOkClicked() {
        closeScreen();
    }

    @Override
    public void onResult(Object result) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_announcements_list_view);
        DebugLog.logInfo("Activity", "PsAnnouncementsView");

        initViews();

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            organizationCode = bundle.getString("OrganizationCode");
            // Bundle.getInt returns 0 for a missing key, so an intent without AnnouncementType
            // opens text mode.
            announcementType = bundle.getInt("AnnouncementType");
        }

        // The URL is the endpoint followed by code;number;School. For example, the code "ABC"
        // gives topicPosted2Url + "ABC;1401;School", and a null code becomes the text "null".
        if (announcementType == 0) {
            url = apiEndpoints.topicPosted2Url + organizationCode + ";" + 1401 + ";School";
        } else {
            url = apiEndpoints.topicPosted11Url + organizationCode + ";" + 2200 + ";School";
        }

        if (NetworkUtils.isNetworkAvailable(this)) {
            requestAnnouncements();
        } else {
            showMessage(getString(R.string.internet_fail));
        }
    }
}

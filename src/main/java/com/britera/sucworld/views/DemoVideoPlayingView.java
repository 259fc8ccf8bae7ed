/*
 * Lists demo videos and, when a row is tapped, offers the matching entries in a selection dialog
 * before playing the one chosen. onCreate posts a fixed request through fetchVideoUrls, whose
 * response fills videoList and passes it through checkLanguages to showLanguages for display. A
 * row tap runs showLanguageDialog, the dialog reports the choice back through onResult, and
 * openVideoPlayer launches the player with that item's URL. Messages use an OK dialog whose
 * onOkClicked finishes the activity, so failures and the empty case close the screen.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.VideoItem;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.VideoListAdapter2;
import com.britera.sucworld.views.customui.dialogs.LanguageSelectionDialogFragment2;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.common.collect.Collections2;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DemoVideoPlayingView extends Activity implements LoadListener {

    private ApiEndpoints serverConfig;

    private ListView listView;
    /**
     * Typed as Object so it can feed the Object-based filters and adapter. Every element added
     * here is a VideoItem, which the cast in the row-click handler relies on.
     */
    private List<Object> videoList;
    private List<String> languageNames;


    /**
     * Set only in onResult, from the chosen item's getVideoUrl, and read by openVideoPlayer.
     */
    private String selectedVideoCode;

    private void closeView() {
        finish();
    }

    @Override
    public void onOkClicked() {
        closeView();
    }

    /**
     * Receives the selection from the language dialog, which is given this activity as its
     * listener. Results that are not a VideoItem are ignored.
     */
    @Override
    public void onResult(Object result) {
        if (result instanceof VideoItem) {
            selectedVideoCode = ((VideoItem) result).getVideoUrl();
            openVideoPlayer();
        }
    }


    private void fetchVideoUrls(JSONObject params) {
        AppUtils.showLoadingDialog(this);
        DebugLog.logInfo("get languages list request : ", params.toString());
        DebugLog.logInfo("get languages list request url: ", serverConfig.videoUrlsUrl);
        // GetVideoUrlsResult is a JSON array in string form that Gson turns into VideoItem
        // objects, which are appended to videoList. checkLanguages runs even for a blank result,
        // so the empty message still appears.
        JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.POST, serverConfig.videoUrlsUrl, params, response -> {
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("get languages list response",response.toString());
                String responseData = response.getString("GetVideoUrlsResult");
                if (!TextUtils.isEmpty(responseData)) {
                    Gson jsonParser = new Gson();
                    VideoItem[] items = jsonParser.fromJson(responseData, VideoItem[].class);
                    if ((items != null) && (items.length > 0)) {
                        videoList.addAll(Arrays.asList(items));
                    }
                }
                checkLanguages();
            } catch (Exception e) {
                DebugLog.logInfo("get languages list response exception ", e.getMessage());
                // Any exception while reading the response, including a missing key, is reported
                // with the generic retry text, which closes the screen through onOkClicked.
                showMessage(getString(R.string.please_try_after_some_time));
            }
        }, error -> {
            DebugLog.logInfo("get languages list response error",error.getMessage());
            AppUtils.dismissLoadingDialog();
            showMessage(getString(R.string.please_try_after_some_time));
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json; charset=utf-8");

                return params;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsonObjRequest);

    }


    private void openVideoPlayer() {
        // An item with an empty URL shows No Video Found, and that OK dialog also finishes the
        // activity.
        if (!TextUtils.isEmpty(selectedVideoCode)) {
            Intent intent = new Intent(this, DemoVideoSelectedVideoPlayingView.class);
            intent.putExtra("SelectedVideoCode", selectedVideoCode);
            startActivity(intent);
        } else {
            DialogUtils.showOkDialog(this, "No Video Found", this);
        }
    }

    private void initViews() {

        serverConfig = ApiEndpoints.getInstance(this);

        listView = (ListView) findViewById(R.id.custom_list_view);
        videoList = new ArrayList<Object>();
        languageNames = new ArrayList<String>();

        // showLanguageDialog filters on the clicked row's video name, not its URL.
        listView.setOnItemClickListener((parent, view, position, id) ->
                showLanguageDialog(((VideoItem) videoList.get(position)).getNameOfVideo()));

    }

    /**
     * Collects names from the VideoItem entries and binds the whole videoList to the adapter, so
     * row positions match list indexes.
     */
    private void showLanguages() {

        for (Object obj : videoList) {
            if (obj instanceof VideoItem) {
                VideoItem languageItem = (VideoItem) obj;
                languageNames.add(languageItem.getNameOfVideo());
            }
        }

        VideoListAdapter2 adapter = new VideoListAdapter2(this, videoList);
        listView.setAdapter(adapter);

    }

    private void checkLanguages() {

        if (!videoList.isEmpty()) {
            showLanguages();
        } else {
            showMessage(getString(R.string.no_languages_found));
        }
    }

    private void showMessage(String message) {
        DialogUtils.showOkDialog(this, message, this);
    }

    /**
     * Receives the clicked row's name and gathers the videoList entries the filter keeps. No
     * dialog opens when nothing matches.
     */
    private void showLanguageDialog(String languageCode) {
        List<Object> languageList = new ArrayList<Object>();

        // On API 24 and up the match uses Collections2.filter with AppUtils.createStringFilter; below that it
        // uses AppUtils.filterByString. Both are given the row's name and 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Collection<Object> matchedLanguages = Collections2.filter(videoList, AppUtils.createStringFilter(languageCode, 0));
            if (!matchedLanguages.isEmpty()) {
                // Every match is added, one entry each.
                languageList.addAll(matchedLanguages);
            }

        } else {
            List<Object> matchedLanguages = AppUtils.filterByString(videoList, languageCode, 0);
            if (!matchedLanguages.isEmpty()) {
                languageList.addAll(matchedLanguages);
            }
        }
        if (!languageList.isEmpty()) {
            LanguageSelectionDialogFragment2 mEditDialog = LanguageSelectionDialogFragment2.newInstance(languageList);
            mEditDialog.setListener(this);
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // The dialog is skipped once the activity is finishing.
            if (!isFinishing()) {
                mEditDialog.show(ft, "Show Language Alert");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_list_view);
        DebugLog.logInfo("Activity", "DemoVideoPlayingView");
        initViews();

        String message = null;
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                JSONObject objParams = new JSONObject();
                JSONArray languages = new JSONArray();
                // The body becomes {"VideoURL":[{"Roleid":4}]}, because the single-entry map's
                // toString is re-parsed by org.json, which accepts = between key and value.
                objParams.put("Roleid", 4);

                languages.put(objParams);
                String languagesJson = languages.toString();
                Map<String, String> params = new HashMap<String, String>();
                params.put("VideoURL", languagesJson);
                JSONObject resultObjParams = new JSONObject(params.toString());
                fetchVideoUrls(resultObjParams);
                // Returning here skips the message below, which only runs when building the body
                // threw or the network is down.
                return;
            } catch (Exception e) {
                message = e.getMessage();
            }
        } else {
            message = getString(R.string.internet_fail);
        }
        showMessage(message);
    }

}

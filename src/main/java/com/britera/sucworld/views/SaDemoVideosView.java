/*
 * Fetches the demo videos for the logged-in user's role, lists their distinct video names and
 * plays the one picked. onCreate loads the role id from ObjectCache, and requestLanguages posts
 * it. The response fills videoItems, and populateLanguages builds the deduplicated languageNames
 * that back the list. A tap filters videoItems by that name and opens
 * LanguageSelectionDialogFragment2, whose VideoItem choice comes back through onResult and is
 * played by openSelectedVideo. onOkClicked does nothing, so error dialogs leave the screen open.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.LoginUser;
import com.britera.sucworld.models.VideoItem;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.utils.ObjectCache;
import com.britera.sucworld.views.customui.adapters.CustomTextAdapter;
import com.britera.sucworld.views.customui.dialogs.LanguageSelectionDialogFragment2;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaDemoVideosView extends Activity implements LoadListener {

    private ListView videosList;
    private List<VideoItem> videoItems;
    private List<Object> languageNames;
    /**
     * Stays null when no login information is cached.
     */
    private String roleId;
    private ApiEndpoints settings;
    /**
     * Set from the chosen VideoItem just before openSelectedVideo reads it.
     */
    private String selectedVideoCode;

    private void requestLanguages(JSONObject requestObject) {
        AppUtils.showLoadingDialog(this);

        DebugLog.logInfo("get languages list request : ", requestObject.toString());
        DebugLog.logInfo("get languages list request url: ", settings.videoUrlsUrl);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                settings.videoUrlsUrl,
                requestObject,
                (JSONObject response) -> {
                    AppUtils.dismissLoadingDialog();
                    try {
                        DebugLog.logInfo("get languages list response", response.toString());
                        // Unlike the documents screen, the result string is parsed straight into a
                        // VideoItem array with no status step. An empty string skips parsing and
                        // leads to the no-languages dialog.
                        String serverResponse = response.getString("GetVideoUrlsResult");
                        if (!TextUtils.isEmpty(serverResponse)) {
                            Gson parser = new Gson();
                            VideoItem[] items = parser.fromJson(serverResponse, VideoItem[].class);
                            if (items != null && items.length > 0) {
                                // Items are appended; the request runs once per onCreate.
                                videoItems.addAll(Arrays.asList(items));
                            }
                        }
                        showLanguagesOrEmpty();
                    } catch (Exception e) {
                        DebugLog.logInfo("get languages list response exception ", e.getMessage());
                        e.printStackTrace();
                        showError(getString(R.string.please_try_after_some_time));
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DebugLog.logInfo("get languages list response error", error.getMessage());
                        AppUtils.dismissLoadingDialog();
                        showError(getString(R.string.please_try_after_some_time));
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                // Headers come from AppUtils.getJsonHeaders.
                return AppUtils.getJsonHeaders();
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(request);
    }

    private void openSelectedVideo() {
        if (!TextUtils.isEmpty(selectedVideoCode)) {
            Intent intent = new Intent(this, DemoVideoSelectedVideoPlayingView.class);
            intent.putExtra("SelectedVideoCode", selectedVideoCode);
            startActivity(intent);
        } else {
            DialogUtils.showOkDialog(this, "No Video Found", this);
        }
    }

    private void initViews() {
        settings = ApiEndpoints.getInstance(this);
        videosList = (ListView) findViewById(R.id.custom_list_view);
        videoItems = new ArrayList<>();
        languageNames = new ArrayList<>();

        // Reads the languageNames field at tap time, so it sees the deduplicated list that
        // populateLanguages assigns and hands to the adapter. Rows and names therefore share
        // indexes.
        videosList.setOnItemClickListener((parent, view, position, id) -> {
            String name = (String) languageNames.get(position);
            showLanguageAlert(name);
        });
    }

    private void populateLanguages() {
        for (VideoItem item : videoItems) {
            languageNames.add(item.getNameOfVideo());
        }

        // Dedupes through a HashSet, so row order follows the set, not the server. Names X, Y, X
        // give two rows.
        languageNames = Lists.newArrayList(Sets.newHashSet(languageNames));

        CustomTextAdapter adapter = new CustomTextAdapter(this, languageNames);
        videosList.setAdapter(adapter);
    }

    private void showLanguagesOrEmpty() {
        if (!videoItems.isEmpty()) {
            populateLanguages();
        } else {
            showError(getString(R.string.no_languages_found));
        }
    }

    private void showError(final String errorMessage) {
        DialogUtils.showOkDialog(this, errorMessage, SaDemoVideosView.this);
    }

    private void showLanguageAlert(String name) {
        ArrayList<Object> list = new ArrayList<>();
        // Filters videoItems through AppUtils with the tapped name and 0. API N and up uses a
        // Guava view; older versions pass a copy of videoItems as a List of Object to
        // filterByString.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            list.addAll(Collections2.filter(videoItems, AppUtils.createStringFilter(name, 0)));
        } else {
            list.addAll(AppUtils.filterByString(new ArrayList<Object>(videoItems), name, 0));
        }

        // No match opens no dialog and shows nothing.
        if (!list.isEmpty()) {
            LanguageSelectionDialogFragment2 dialog = LanguageSelectionDialogFragment2.newInstance(list);
            dialog.setListener(this);
            dialog.show(getFragmentManager().beginTransaction(), "Show Language Alert");
        }
    }

    /**
     * Left empty, so OK on an error or no-video dialog keeps the activity open.
     */
    @Override
    public void onOkClicked() {

    }

    @Override
    public void onResult(Object resultObject) {
        // Any other result type, including null, is ignored.
        if (resultObject instanceof VideoItem) {
            VideoItem item = (VideoItem) resultObject;
            selectedVideoCode = item.getVideoUrl();
            openSelectedVideo();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_list_view);

        DebugLog.logInfo("Activity", "SaDemoVideosView");

        initViews();

        // A cached LoginUser supplies the role id; the cast assumes the cache key holds that type.
        Object object = ObjectCache.loadObject("cache_login_information",
                SaDemoVideosView.this);
        if (object != null) {
            LoginUser user = (LoginUser) object;
            roleId = user.getRoleId();
        }

        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject requestObject = new JSONObject();
            try {
                // When roleId is null, Android's JSONObject.put removes the key, so the array
                // holds an empty object.
                requestObject.put("Roleid", roleId);
                JSONArray array = new JSONArray();
                array.put(requestObject);

                Map<String, String> requestMap = new HashMap<>();
                requestMap.put("VideoURL", array.toString());
                // Wraps the array under VideoURL by parsing the map's text form.
                JSONObject jsonObject = new JSONObject(requestMap.toString());
                requestLanguages(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            showError(getString(R.string.internet_fail));
        }
    }
}

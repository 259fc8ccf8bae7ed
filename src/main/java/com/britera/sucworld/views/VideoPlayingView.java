/*
 * Lists how-to videos for the logged-in user's role and opens the tapped one in a player screen.
 * onCreate binds the list view, reads the VideoMode extra and the role id from the cached login,
 * then posts both to the videos endpoint. The reply is parsed into VideoEntry objects, which are
 * sorted and shown through a thumbnail adapter. A tap passes that entry's video URL to
 * DemoVideoSelectedVideoPlayingView. Errors and empty results appear in an OK dialog that closes
 * the screen when dismissed.
 */
package com.britera.sucworld.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.comparators.MultiTypeComparator;
import com.britera.sucworld.models.LoginUser;
import com.britera.sucworld.models.VideoEntry;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.utils.ObjectCache;
import com.britera.sucworld.views.customui.adapters.ThumbnailVideoAdapter;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoPlayingView extends AppCompatActivity implements LoadListener {

    @BindView(R.id.custom_list_view)
    ListView mListView;
    private ApiEndpoints urls;
    /**
     * Defaults to 0 when the intent carries no VideoMode extra.
     */
    private int videoMode;
    /**
     * Stays null unless the cached login object is a LoginUser. In that case JSONObject.put stores
     * no RoleId in the request.
     */
    private String roleId;
    private ArrayList<VideoEntry> videos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.custom_list_view);

        // Binding must come before initViews, which sets a click listener on mListView.
        ButterKnife.bind(this);

        DebugLog.logInfo("Activity", "VideoPlayingView");

        initViews();

        Bundle b = getIntent().getExtras();
        if (b != null) {
            videoMode = b.getInt("VideoMode");
        }

        Object cache = ObjectCache.loadObject("cache_login_information", this);
        if (cache instanceof LoginUser) {
            LoginUser user = (LoginUser) cache;
            roleId = user.getRoleId();
        }

        String errorMsg;

        if (NetworkUtils.isNetworkAvailable(this)) {

            JSONObject jobj = new JSONObject();
            JSONArray jAr = new JSONArray();
            try {
                jobj.put("RoleId", roleId);
                jobj.put("VMode", videoMode);
                jobj.put("Mode", 3);
                jAr.put(jobj);

                Map<String, String> param = new HashMap<>();
                param.put("HowToVideosURL", jAr.toString());

                // the map's text form is parsed back into the request object
                JSONObject fetchVideosParam = new JSONObject(param.toString());
                fetchDemoVideos(fetchVideosParam);
                return;
            } catch (Exception e) {
                errorMsg = e.getMessage();
            }
        } else {
            errorMsg = getString(R.string.internet_fail);
        }
        showError(errorMsg);
    }

    private void fetchDemoVideos(JSONObject fetchVideosParamJson) {

        String url = urls.howToVideosUrl;

        DebugLog.logInfo("get demo videos list URL ", url);
        DebugLog.logInfo("get demo videos list request ", fetchVideosParamJson.toString());

        AppUtils.showLoadingDialog(this);

        JsonObjectRequest demoVideosRequest = new JsonObjectRequest(Request.Method.POST, url, fetchVideosParamJson, response -> {
            AppUtils.dismissLoadingDialog();
            try {

                DebugLog.logInfo("get demo videos list Response ", response.toString());
                NamedValue parsedContent;
                // parseStatusResponse splits the result string into a key, compared
                // case-insensitively with "success", and a value that holds the video JSON array
                // as a string.
                parsedContent = CommonUtils.parseStatusResponse(this, response.getString("HowToVideosURLResult"));
                if (parsedContent.getKey().equalsIgnoreCase("success")) {
                    String videos = (String) parsedContent.getValue();
                    Gson jsonParser = new Gson();
                    VideoEntry[] sevaks = jsonParser.fromJson(videos, VideoEntry[].class);
                    if (sevaks != null && sevaks.length > 0) {
                        this.videos.addAll(Arrays.asList(sevaks));
                    }
                }
                // Runs even when the status was not success, so that case ends in the no-videos
                // dialog.
                showVideos();
            } catch (Exception e) {
                DebugLog.logInfo("Get demo videos list Exception", "" + e.getMessage());
                showError(e.getMessage());
            }
        }, error -> {
            String errorMsg = ErrorMessages.getErrorMessage(error, this);
            DebugLog.logInfo("Get demo videos list error", "" + String.valueOf(error));
            AppUtils.dismissLoadingDialog();
            showError(errorMsg);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(demoVideosRequest);
    }

    private void initViews() {
        videos = new ArrayList<>();
        urls = ApiEndpoints.getInstance(this);
        // position indexes videos directly. This matches the rows because showVideos sorts the
        // list in place before creating the adapter.
        mListView.setOnItemClickListener((parent, view, position, id) -> openVideo(videos.get(position).getVideoUrl()));
    }

    private void openVideo(String selectedVideoCode) {
        Intent i = new Intent(VideoPlayingView.this, DemoVideoSelectedVideoPlayingView.class);
        i.putExtra("SelectedVideoCode", selectedVideoCode);
        startActivity(i);
    }

    private void showVideos() {
        if (!videos.isEmpty()) {
            Collections.sort(videos, new MultiTypeComparator());
            ThumbnailVideoAdapter adapter = new ThumbnailVideoAdapter(this, videos);
            mListView.setAdapter(adapter);
        } else {
            showError(getString(R.string.no_videos_found));
        }
    }

    /**
     * This activity is the dialog's listener, and its onOkClicked finishes it.
     */
    private void showError(String str) {
        DialogUtils.showOkDialog(this, str, this);
    }

    @Override
    public void onOkClicked() {
        finish();
    }

    @Override
    public void onResult(Object object) {

    }
}

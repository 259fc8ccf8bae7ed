/*
 * Shows a list of certification levels and, when a level is tapped, fetches that level's video and
 * theory lessons from the server before opening the screen that offers them. onCreate sets up the
 * list and its empty collections, then reads the UniqueCode string and the levels from the
 * launching intent, sorts them and shows them. A tap on a level stores it and posts a request
 * through the app-wide Volley queue, and the response callback fills videoOrTheoryDocs and starts
 * the next activity. Errors show an alert; an empty level list shows an OK dialog whose button
 * closes this activity through onOkClicked.
 */
package com.britera.sucworld.views;

import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.LevelItem;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.VideoLesson;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.comparators.MultiTypeComparator;
import com.britera.sucworld.views.customui.adapters.CustomRecyclerAdapter;
import com.britera.sucworld.views.customui.RecyclerItemClickListener;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaCertificationVideoClassesOneView extends AppCompatActivity implements LoadListener {

    @BindView(R.id.custom_recycler_view)
    RecyclerView mRecyclerView;

    /**
     * Mixed-type items shown by the adapter; tapped positions index this list, so it must keep the
     * order the adapter received.
     */
    private List<Object> levelsList;
    private String uniqueCode;
    private int levelId;

    /**
     * Lessons of the last requested level, cleared before each request so one level's lessons
     * never mix with another's.
     */
    private ArrayList<VideoLesson> videoOrTheoryDocs;
    private LevelItem selectedLevel;

    private ApiEndpoints config;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_recycler_view);
        ButterKnife.bind(this);

        DebugLog.logInfo("Activity", "SaCertificationVideoClassesOneView");

        // Must run before the extras are read: it assigns an empty levelsList that the intent's
        // list then replaces, and in the reverse order the received levels would be overwritten
        // with an empty list.
        setupRecycler();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            uniqueCode = bundle.getString("UniqueCode");
            levelsList = (List<Object>) bundle.getSerializable("TeacherLevelsList");
        }

        // With no extras, levelsList stays the empty list from setupRecycler and showList shows
        // the no-information dialog.
        showList();
    }

    @Override
    public void onResult(Object object) {

    }

    @Override
    public void onOkClicked() {
        finish();
    }

    private void requestVideoOrTheoryList() {
        videoOrTheoryDocs.clear();

        String message;
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                JSONArray teacherCertificationParams = new JSONArray();

                JSONObject params = new JSONObject();

                // The body holds a one-element array under TeacherCertificationProgram, e.g. with
                // levelId 4: [{"Mode":12,"LevelId":4,"RoleId":"3"}]; key order inside the object
                // is not fixed.
                params.put("Mode", 12);
                params.put("LevelId", levelId);
                params.put("RoleId", "3");

                teacherCertificationParams.put(params);


                Map<String, String> param = new HashMap<>();
                param.put("TeacherCertificationProgram", teacherCertificationParams.toString());

                // param.toString() gives text like {TeacherCertificationProgram=[...]}, which
                // org.json parses because it accepts '=' between key and value and unquoted keys;
                // the array text becomes a JSON array again, not a string.
                JSONObject obj = new JSONObject(param.toString());

                postTeacherVideosRequest(obj);
                return;
            } catch (Exception e) {
                message = e.getMessage();
            }
        } else {
            message = getString(R.string.internet_fail);
        }

        showError(message);
    }

    private void postTeacherVideosRequest(JSONObject obj) {

        DebugLog.logInfo("get teacher videos or theory list URL ", config.teacherCertificationUrl);
        DebugLog.logInfo("get teacher videos or theory list request ", obj.toString());
        // The loading dialog opened here is dismissed first in both the response and the error
        // callback.
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST,
                config.teacherCertificationUrl, obj, response -> {
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("get teacher videos or theory list Response ", response.toString());

                // CommonUtils splits the result field into a key and a value; only a key equal to
                // success, ignoring case, makes the value be read as a JSON array of lessons.
                NamedValue responseStatus = CommonUtils.parseStatusResponse(this, response.optString("TeacherCertificationProgramResult"));
                if (responseStatus.getKey().equalsIgnoreCase("success")) {

                    String fullResp = (String) responseStatus.getValue();

                    Gson gson = new Gson();
                    VideoLesson[] videoList = gson.fromJson(fullResp, VideoLesson[].class);

                    if (videoList != null && videoList.length > 0) {
                        for (VideoLesson vdo : videoList) {
                            // Every fetched lesson starts at status 0; the lesson list screen
                            // later sets 1 on those the server reports back.
                            vdo.setStatus(0);
                            videoOrTheoryDocs.add(vdo);
                        }
                    }
                }

                // Runs even when the status was not success, so such a response ends in the
                // no-information alert from openVideoTheoryActivity.
                openVideoTheoryActivity();
            } catch (Exception e) {
                DebugLog.logInfo("get teacher videos or theory list Response Exception", e.getMessage());
                showError(e.getMessage());
            }
        }, error -> {
            String errorMessage = ErrorMessages.getErrorMessage(error, SaCertificationVideoClassesOneView.this);
            DebugLog.logInfo("get teacher levels videos or theory Response error", errorMessage);
            AppUtils.dismissLoadingDialog();
            showError(errorMessage);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        // Volley delivers both callbacks on the main thread, so they can touch the views and the
        // lists directly.
        SucApplicationController.getInstance().addToRequestQueue(jsObjRequest);
    }

    private void openVideoTheoryActivity() {
        // An empty list, from a non-success status or a null or empty array, leaves the next
        // screen nothing to show, so an alert is shown instead.
        if (!videoOrTheoryDocs.isEmpty()) {
            Intent i = new Intent(this, SaCertificationVideoTheoryClassesView.class);
            i.putExtra("UniqueCode", uniqueCode);
            i.putExtra("SelectedLevel", selectedLevel);
            i.putExtra("VideoOrTheoryDocsList", videoOrTheoryDocs);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                startActivity(i,
                        ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
            } else {
                startActivity(i);
            }
        } else {
            showError(getString(R.string.no_information_available));
        }
    }

    private void setupRecycler() {
        config = ApiEndpoints.getInstance(this);
        // Assigned here so showList and the click handler find a non-null list even when the
        // intent carries no extras.
        levelsList = new ArrayList<>();

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // The vertical orientation matches the vertical LinearLayoutManager.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mRecyclerView.getContext(), DividerItemDecoration.VERTICAL);
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.recycler_decoration_divider);
        dividerItemDecoration.setDrawable(drawable);
        mRecyclerView.addItemDecoration(dividerItemDecoration);
        mRecyclerView.setHasFixedSize(false);

        // Positions come from the adapter built in showList over this same levelsList, so
        // get(position) returns the tapped item.
        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, mRecyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Object obj = levelsList.get(position);
                // Only LevelItem entries start a request; taps on other item types in the list do
                // nothing.
                if (obj instanceof LevelItem) {
                    selectedLevel = (LevelItem) obj;
                    levelId = selectedLevel.getSno();

                    requestVideoOrTheoryList();
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));

        videoOrTheoryDocs = new ArrayList<>();
    }

    private void showList() {
        if (!levelsList.isEmpty()) {
            // Sorting in place keeps levelsList and the adapter in the same order, which the click
            // handler's get(position) relies on.
            Collections.sort(levelsList, new MultiTypeComparator());

            CustomRecyclerAdapter adapter = new CustomRecyclerAdapter(this, levelsList);
            adapter.enableHighlight();
            mRecyclerView.setAdapter(adapter);
        } else {
            showDialog(getString(R.string.no_information_available));
        }
    }

    private void showDialog(String message) {
        // Skipped once the activity is finishing, since a response can arrive after the user has
        // left.
        if (!isFinishing()) {
            DialogUtils.showOkDialog(this, message, this);
        }
    }

    private void showError(String e) {
        if (!isFinishing()) {
            DialogUtils.showAlert(this, e);
        }
    }
}

/*
 * Lists the teacher's certification levels. When one is tapped, it fetches that level's lessons
 * from the certification endpoint and opens TeacherVideoTheoryClassesView with them. onCreate
 * binds the view, sets up the list and its tap handler, reads the staff code, profile and level
 * list from the intent, then sorts and shows the list. A tap stores the selected level and its
 * number, which fetchVideoList and openVideoList read after the Volley response; videoDocuments
 * carries the lessons from that response to the next screen.
 */
package com.britera.sucworld.views;

import android.app.ActivityOptions;
import android.content.Intent;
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
import com.britera.sucworld.comparators.MultiTypeComparator;
import com.britera.sucworld.models.LevelItem;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.StaffProfile;
import com.britera.sucworld.models.VideoLesson;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.CustomRecyclerAdapter;
import com.britera.sucworld.views.customui.RecyclerItemClickListener;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the list of levels. On selection of an item it makes a network call to get videos or
 * theory docs
 */

public class TeacherVideoClassesOneView extends AppCompatActivity implements LoadListener {
    /**
     * Set by ButterKnife.bind in onCreate; setupRecyclerView uses it, so binding must come first.
     */
    @BindView(R.id.custom_recycler_view)
    RecyclerView mRecyclerView;
    /**
     * Lessons of the last requested level; cleared at the start of each fetch so a new level never
     * adds to an older one.
     */
    private ArrayList<VideoLesson> videoDocuments;
    private String uniqueCode;
    private StaffProfile staffInfo;
    /**
     * Rows of the list; the same list object goes to the adapter, so a tapped position indexes
     * straight into it.
     */
    private List<Object> items;
    private int levelId;
    private LevelItem selectedLevel;
    private ApiEndpoints appConfig;

    public TeacherVideoClassesOneView() {
        staffInfo = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_recycler_view);
        ButterKnife.bind(this);

        DebugLog.logInfo("Activity", "TeacherVideoClassesOneView");

        // setupRecyclerView puts an empty list in items and the extras below replace it; the tap
        // handler reads the field at tap time, so it sees the replacement.
        setupRecyclerView();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            uniqueCode = bundle.getString("UniqueCode");
            staffInfo = (StaffProfile) bundle.getSerializable("StaffInfo");
            items = (List<Object>) bundle.getSerializable("TeacherLevelsList");
        }

        // Runs after the extras are read, so it shows the list from the intent, or the empty one
        // when there were no extras.
        populateItems();
    }

    /**
     * Sends request mode 12 for levelId with role 14, wrapped like the other certification calls.
     * When offline or when building fails, it shows an alert and stops, leaving videoDocuments
     * empty.
     */
    private void fetchVideoList() {
        videoDocuments.clear();
        boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(this);
        if (!isNetworkAvailable) {
            String message = getString(R.string.internet_fail);
            showErrorMessage(message);
            return;
        }

        try {
            JSONArray jsonArray = new JSONArray();
            JSONObject contentJsonObject = new JSONObject();
            contentJsonObject.put("Mode", 12);
            contentJsonObject.put("LevelId", levelId);
            contentJsonObject.put("RoleId", "14");
            jsonArray.put(contentJsonObject);
            Map<String, String> params = new HashMap<>();
            params.put("TeacherCertificationProgram", jsonArray.toString());
            // HashMap.toString gives {TeacherCertificationProgram=[...]}, which org.json parses
            // back as an object whose value is the array.
            final JSONObject object = new JSONObject(params.toString());
            sendVideoListRequest(object);
        } catch (Exception e) {
            String message = e.getMessage();
            showErrorMessage(message);
        }
    }

    private void sendVideoListRequest(JSONObject requestJson) {
        DebugLog.logInfo("get teacher videos or theory list URL ", appConfig.teacherCertificationUrl);
        DebugLog.logInfo("get teacher videos or theory list request ", requestJson.toString());
        AppUtils.showLoadingDialog(this);

        final JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,
                appConfig.teacherCertificationUrl,
                requestJson,
                response -> {
                    // The loading dialog is dismissed first on success, and likewise in the error
                    // listener.
                    AppUtils.dismissLoadingDialog();
                    try {
                        DebugLog.logInfo("get teacher videos or theory list Response ", response.toString());
                        String responseString = response.optString("TeacherCertificationProgramResult");
                        NamedValue namedValue = CommonUtils.parseStatusResponse(this,
                                responseString);
                        String statusKey = namedValue.getKey();
                        // Only a success status fills the list; otherwise openVideoList below
                        // still runs and shows the no-information alert.
                        if (statusKey.equalsIgnoreCase("success")) {
                            String jsonResponse = (String) namedValue.getValue();
                            Gson jsonParser = new Gson();
                            // Gson maps the value string to lessons, and each one is given status
                            // 0 before it is kept. Example: a success value holding three lessons
                            // leaves three status-0 entries and opens the next screen.
                            VideoLesson[] demoVideosArray = jsonParser.fromJson(jsonResponse, VideoLesson[].class);
                            if (demoVideosArray != null && demoVideosArray.length > 0) {
                                for (VideoLesson lesson : demoVideosArray) {
                                    lesson.setStatus(0);
                                    videoDocuments.add(lesson);
                                }
                            }
                        }

                        // Runs on every parsed response, so the user always gets either the next
                        // screen or an alert.
                        openVideoList();
                    } catch (Exception e) {
                        DebugLog.logInfo("get teacher videos or theory list Response Exception",
                                e.getMessage());
                        String message = e.getMessage();
                        showErrorMessage(message);
                    }
                },
                error -> {
                    // ErrorMessages turns the Volley error into the text that is both logged and
                    // shown.
                    String errorMessage = ErrorMessages.getErrorMessage(error, this);
                    DebugLog.logInfo("get teacher levels videos or theory Response error", errorMessage);
                    AppUtils.dismissLoadingDialog();
                    showErrorMessage(errorMessage);
                }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> params = new HashMap<>();
                params.put("Content-Type",
                        "application/json; charset=utf-8");
                return params;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
    }

    /**
     * Opens the next screen with the level, staff profile and lesson list, using a scene
     * transition; an empty list shows an alert instead.
     */
    private void openVideoList() {
        if (!videoDocuments.isEmpty()) {
            Intent intent = new Intent(this, TeacherVideoTheoryClassesView.class);
            intent.putExtra("UniqueCode", uniqueCode);
            intent.putExtra("StaffInfo", staffInfo);
            intent.putExtra("SelectedLevel", selectedLevel);
            intent.putExtra("VideoOrTheoryDocsList", videoDocuments);
            startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
        } else {
            String message = getString(R.string.no_information_available);
            showErrorMessage(message);
        }
    }

    /**
     * Also loads ApiEndpoints and creates videoDocuments, so it must run before any tap can reach
     * fetchVideoList.
     */
    private void setupRecyclerView() {
        appConfig = ApiEndpoints.getInstance(this);
        items = new ArrayList<>();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                mRecyclerView.getContext(),
                LinearLayoutManager.VERTICAL);
        dividerItemDecoration.setDrawable(Objects.requireNonNull(ContextCompat.getDrawable(this,
                R.drawable.recycler_decoration_divider)));
        mRecyclerView.addItemDecoration(dividerItemDecoration);
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, mRecyclerView,
                new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Only LevelItem rows react to taps; other row types are ignored.
                        Object object = items.get(position);
                        if (object instanceof LevelItem) {
                            selectedLevel = (LevelItem) object;
                            levelId = selectedLevel.getSno();
                            fetchVideoList();
                        }
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {
                    }
                }));

        videoDocuments = new ArrayList<>();
    }

    /**
     * Sorts items in place with MultiTypeComparator and then gives that same list to the adapter,
     * which keeps adapter positions and items indexes aligned. An empty list shows the info dialog
     * instead.
     */
    private void populateItems() {
        if (!items.isEmpty()) {
            Comparator<Object> comparator = new MultiTypeComparator();
            Collections.sort(items, comparator);
            CustomRecyclerAdapter customRecyclerAdapter = new CustomRecyclerAdapter(this, items);
            customRecyclerAdapter.enableHighlight();
            mRecyclerView.setAdapter(customRecyclerAdapter);
        } else {
            String message = getString(R.string.no_information_available);
            showInfoMessage(message);
        }
    }

    /**
     * Passes this activity as the dialog listener, unlike showErrorMessage's plain alert.
     */
    private void showInfoMessage(String message) {
        if (!isFinishing()) {
            DialogUtils.showOkDialog(this, message, this);
        }
    }

    private void showErrorMessage(String message) {
        if (!isFinishing()) {
            DialogUtils.showAlert(this, message);
        }
    }

    /**
     * LoadListener callback; it closes this screen.
     */
    @Override
    public void onOkClicked() {
        finish();
    }

    /**
     * Results are ignored on this screen.
     */
    @Override
    public void onResult(Object result) {
    }
}

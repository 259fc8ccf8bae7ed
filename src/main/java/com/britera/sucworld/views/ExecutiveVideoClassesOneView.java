/*
 * Shows the certification levels passed from the previous screen in a sorted RecyclerView. When a
 * level row is tapped, it fetches that level's lessons with a Volley POST and opens
 * ExecutiveVideoTheoryClassesView with them. onCreate must call setupRecyclerView before reading
 * the extras: setup creates the placeholder levels list that the "TeacherLevelsList" extra then
 * replaces. The click listener reads the levels field only at tap time. selectedLevel, levelId and
 * classItems are shared by the click handler, the request callback and openClassesScreen.
 */
package com.britera.sucworld.views;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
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
import com.britera.sucworld.views.customui.RecyclerItemClickListener;
import com.britera.sucworld.views.customui.adapters.CustomRecyclerAdapter;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExecutiveVideoClassesOneView extends android.support.v7.app.AppCompatActivity implements
        LoadListener {

    private String uniqueCode;
    private ApiEndpoints config;
    /**
     * Number of the tapped level, from getSno(); set just before requestClasses and sent as
     * LevelId.
     */
    private int levelId;
    /**
     * Replaced by the "TeacherLevelsList" extra, then sorted in place by showLevelsList, so tap
     * positions index this list.
     */
    private List<Object> levels;
    /**
     * Lessons of the most recently tapped level, forwarded as "VideoOrTheoryDocsList".
     */
    private ArrayList<VideoLesson> classItems;
    /**
     * Forwarded as "SelectedLevel" along with the lessons.
     */
    private LevelItem selectedLevel;
    private StaffProfile staffInfo;

    @BindView(R.id.custom_recycler_view)
    RecyclerView mRecyclerView;

    //request classes.
    private void requestClasses() {

        // Cleared first, so lessons from an earlier tap never mix in, even if this request later
        // fails.
        this.classItems.clear();

        String message = "";
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                JSONArray teacherArray = new JSONArray();
                JSONObject teacherObject = new JSONObject();
                teacherObject.put("Mode", 12);
                // levelId is sent as a number taken from the tapped LevelItem.
                teacherObject.put("LevelId", levelId);
                teacherObject.put("RoleId", "14");
                teacherArray.put(teacherObject);
                Map<String, String> params = new HashMap<>();
                params.put("TeacherCertificationProgram", teacherArray.toString());
                // Same map-text-to-JSONObject step as the other certification requests. A build
                // failure goes to the alert below, not to the OK dialog.
                JSONObject parameters = new JSONObject(params.toString());
                sendClassesRequest(parameters);
                return;
            } catch (Exception e) {
                message = e.getMessage();
            }
        } else {
            message = getString(R.string.internet_fail);
        }
        showErrorDialog(message);
    }

    //send request to get details.
    private void sendClassesRequest(JSONObject parameters) {
        DebugLog.logInfo("get teacher videos or theory list URL ", this.config.teacherCertificationUrl);
        DebugLog.logInfo("get teacher videos or theory list request ", parameters.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, this.config.teacherCertificationUrl, parameters,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        //dismiss loading dialog
                        AppUtils.dismissLoadingDialog();
                        // The loading dialog was dismissed above, so any exception here only needs
                        // the alert.
                        try {
                            DebugLog.logInfo("get teacher videos or theory list Response ", response.toString());
                            String responseString = response.optString("TeacherCertificationProgramResult");
                            NamedValue result = CommonUtils.parseStatusResponse(ExecutiveVideoClassesOneView.this, responseString);
                            // A status other than success still reaches openClassesScreen, which
                            // then reports no information because classItems is empty.
                            if (result.getKey().equalsIgnoreCase("success")) {
                                String jsonResult = (String) result.getValue();
                                VideoLesson[] list = new Gson().fromJson(jsonResult, VideoLesson[].class);
                                if (list != null && list.length > 0) {
                                    for (VideoLesson item : list) {
                                        // Every received lesson has its status set to 0 before it
                                        // is stored.
                                        item.setStatus(0);
                                        classItems.add(item);
                                    }
                                }
                            }
                            openClassesScreen();
                        } catch (Exception e) {
                            DebugLog.logInfo("get teacher videos or theory list Response Exception", e.getMessage());
                            showErrorDialog(e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // ErrorMessages turns the Volley error into display text for both the log and the
                // alert.
                String errorMessage = ErrorMessages.getErrorMessage(error, ExecutiveVideoClassesOneView.this);
                DebugLog.logInfo("get teacher levels videos or theory Response error", errorMessage);
                //dismiss loading dialog
                AppUtils.dismissLoadingDialog();
                showErrorDialog(errorMessage);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> PARAMS = new HashMap<>();
                PARAMS.put("Content-Type", "application/json; charset=utf-8");
                return PARAMS;
            }
        };
        // Volley delivers both callbacks on the main thread, so they can show dialogs and start
        // activities directly.
        SucApplicationController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    //open video or theory classes screen.
    private void openClassesScreen() {
        // For example, a level with three lessons starts the next screen with those three; a level
        // with none shows an alert.
        if (!(this.classItems.isEmpty())) {
            Intent intent = new Intent(this, ExecutiveVideoTheoryClassesView.class);
            intent.putExtra("UniqueCode", this.uniqueCode);
            intent.putExtra("StaffInfo", staffInfo);
            intent.putExtra("SelectedLevel", selectedLevel);
            // classItems is an ArrayList, so it is put as a Serializable extra and read back under
            // the same key.
            intent.putExtra("VideoOrTheoryDocsList", this.classItems);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ActivityOptions activityOptions = ActivityOptions.makeSceneTransitionAnimation(this);
                startActivity(intent, activityOptions.toBundle());
            } else {
                startActivity(intent);
            }
        } else {
            showErrorDialog(getString(R.string.no_information_available));
        }
    }

    //setup recycler view.
    private void setupRecyclerView() {
        // Creates config and the placeholder levels list. This must run before showLevelsList and
        // before any tap triggers a request.
        this.config = ApiEndpoints.getInstance(this);
        this.levels = new ArrayList<>();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        this.mRecyclerView.setLayoutManager(layoutManager);
        this.mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        DividerItemDecoration dividerItemDecoration =
                new DividerItemDecoration(this.mRecyclerView.getContext(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.recycler_decoration_divider));
        this.mRecyclerView.addItemDecoration(dividerItemDecoration);
        this.mRecyclerView.setHasFixedSize(false);
        // RecyclerItemClickListener reports the tapped position. Only entries that are LevelItem
        // instances start a request; anything else is ignored.
        this.mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, this.mRecyclerView,
                new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Reads the levels field at tap time, so it sees the list replaced from
                        // the extras and sorted in showLevelsList.
                        Object item = levels.get(position);
                        if (item instanceof LevelItem) {
                            selectedLevel = (LevelItem) item;
                            levelId = selectedLevel.getSno();
                            requestClasses();
                        }
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {
                    }
                }));
        // classItems must exist before the first tap, because requestClasses clears it right away.
        this.classItems = new ArrayList<>();
    }

    //show levels list.
    private void showLevelsList() {
        // When the intent has no extras at all, levels is still the empty placeholder and the else
        // branch is taken.
        if (!(this.levels.isEmpty())) {
            // Sorting in place before building the adapter keeps the displayed order and the tap
            // positions aligned.
            Collections.sort(this.levels, new MultiTypeComparator());
            CustomRecyclerAdapter adapter = new CustomRecyclerAdapter(this, this.levels);
            this.mRecyclerView.setAdapter(adapter);
        } else {
            // The OK dialog uses this activity as listener, whose onOkClicked finishes the screen.
            showMessageDialog(getString(R.string.no_information_available));
        }
    }

    //show message dialog.
    private void showMessageDialog(String message) {
        // Skips the dialog when the activity is already finishing.
        if (!isFinishing()) {
            DialogUtils.showOkDialog(this, message, this);
        }
    }

    //show error dialog
    private void showErrorDialog(String message) {
        if (!isFinishing()) {
            DialogUtils.showAlert(this, message);
        }
    }

    @Override
    public void onOkClicked() {
        // Reached from the OK dialog shown when no levels are available; it ends this screen.
        finish();
    }

    @Override
    public void onResult(Object result) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_recycler_view);
        // Must follow setContentView so custom_recycler_view can be found.
        ButterKnife.bind(this);
        DebugLog.logInfo("Activity", "ExecutiveVideoClassesOneView");
        setupRecyclerView();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            this.uniqueCode = bundle.getString("UniqueCode");
            // staffInfo is not used here; it is forwarded unchanged to the next screen.
            this.staffInfo = (StaffProfile) bundle.getSerializable("StaffInfo");
            this.levels = (List) bundle.getSerializable("TeacherLevelsList");
        }
        showLevelsList();
    }
}

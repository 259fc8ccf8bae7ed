/*
 * Shows a staff member's video or theory classes and marks the ones already completed. onCreate
 * binds the list and prepares it. It then reads the staff code, document type, level and pending
 * list from the launching intent before asking the server for completed items. A success response
 * is parsed with Gson into completedVideos, matching pending entries get status 1, and a new
 * adapter over pendingVideos is set. Tapping a row opens a details screen for result, and a
 * RESULT_OK return repeats the completed-list request.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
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
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.VideoLesson;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.RecyclerItemClickListener;
import com.britera.sucworld.views.customui.adapters.VideoOrTheoryClassesAdapter;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own LoadListener so that OK on the retry dialog can close it; onResult is not used.
 */
public class ExecutiveVideoTheoryListClassesView extends AppCompatActivity implements LoadListener {

    @BindView(R.id.custom_recycler_view)
    RecyclerView mRecyclerView;

    /**
     * Supplies the teacherCertificationUrl that the completed-list request posts to.
     */
    private ApiEndpoints sessionStore;
    /**
     * Staff code from the intent, sent as StaffId and passed on to the details screens.
     */
    private String uniqueCode;
    private int selectedLevelId;
    /**
     * Starts empty in setupRecyclerView and is then replaced by the intent's list; the adapter
     * shows this list and row positions index into it.
     */
    private ArrayList<VideoLesson> pendingVideos;
    /**
     * Cleared before each request and filled only from a success response.
     */
    private ArrayList<VideoLesson> completedVideos;
    /**
     * Sent as ClassId and compared with each pending item's class id; 1 picks the video details
     * screen, and any other value picks theory.
     */
    private int documentType;
    /**
     * The tapped row's lesson, set just before openClassDetails reads it.
     */
    private VideoLesson selectedDocument;

    /**
     * Must run after ButterKnife.bind because it uses mRecyclerView, and before the extras are
     * read because it resets both lists.
     */
    private void setupRecyclerView() {
        sessionStore = ApiEndpoints.getInstance(ExecutiveVideoTheoryListClassesView.this);
        pendingVideos = new ArrayList<>();
        completedVideos = new ArrayList<>();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ExecutiveVideoTheoryListClassesView.this);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        DividerItemDecoration decoration = new DividerItemDecoration(mRecyclerView.getContext(), DividerItemDecoration.VERTICAL);
        decoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.recycler_decoration_divider));
        mRecyclerView.addItemDecoration(decoration);
        mRecyclerView.setHasFixedSize(false);
        // The listener reads the pendingVideos field at tap time, so it sees the list that
        // onCreate assigns after this setup.
        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(ExecutiveVideoTheoryListClassesView.this, mRecyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                selectedDocument = pendingVideos.get(position);
                openClassDetails();
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
    }

    /**
     * Clears the list first so a reload does not duplicate entries. With no network, or if
     * building the body throws, the retry dialog is shown and its OK closes the screen. The return
     * skips that dialog once the request is queued.
     */
    private void loadCompletedList() {
        completedVideos.clear();
        String errorMessage;
        if (NetworkUtils.isNetworkAvailable(ExecutiveVideoTheoryListClassesView.this)) {
            try {
                JSONArray categoryRequestArray = new JSONArray();
                JSONObject categoryRequestObject = new JSONObject();
                // Mode 5, with the staff code and documentType as ClassId, asks for the completed
                // entries of this class type.
                categoryRequestObject.put("Mode", 5);
                categoryRequestObject.put("StaffId", uniqueCode);
                categoryRequestObject.put("ClassId", documentType);
                categoryRequestArray.put(categoryRequestObject);
                Map<String, String> map = new HashMap<>();
                map.put("TeacherCertificationProgram", categoryRequestArray.toString());
                // The map's text form is parsed back into a JSONObject, and any exception while
                // building the body ends in the retry dialog.
                JSONObject requestBody = new JSONObject(map.toString());
                requestCompletedList(requestBody);
                return;
            } catch (Exception ex) {
                errorMessage = ex.getMessage();
            }
        } else {
            errorMessage = getString(R.string.internet_fail);
        }
        showRetryError(errorMessage);
    }

    /**
     * Shows a loading dialog before queuing the POST; the success and error listeners both dismiss
     * it before showing anything else.
     */
    private void requestCompletedList(JSONObject requestBody) {
        DebugLog.logInfo("get completed videos or theory list URL ", sessionStore.teacherCertificationUrl);
        DebugLog.logInfo("get completed videos or theory list request ", requestBody.toString());
        AppUtils.showLoadingDialog(ExecutiveVideoTheoryListClassesView.this);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, sessionStore.teacherCertificationUrl, requestBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppUtils.dismissLoadingDialog();
                try {
                    DebugLog.logInfo("get completed videos or theory list Response ", response.toString());
                    String teamResponse = response.optString("TeacherCertificationProgramResult");
                    NamedValue parsedResponse = CommonUtils.parseStatusResponse(ExecutiveVideoTheoryListClassesView.this, teamResponse);
                    // Only a success key, matched ignoring case, has its value parsed as a
                    // VideoLesson array. Any other key leaves completedVideos empty, yet
                    // showClassList still runs and shows the pending list with no new marks.
                    if (parsedResponse.getKey().equalsIgnoreCase("success")) {
                        teamResponse = (String) parsedResponse.getValue();
                        VideoLesson[] completedListArray = new Gson().fromJson(teamResponse, VideoLesson[].class);
                        // Gson returns null for an empty payload, so the null and length checks
                        // leave the list empty in that case.
                        if ((null != completedListArray) && (completedListArray.length > 0)) {
                            for (VideoLesson aCompletedListArray : completedListArray) {
                                completedVideos.add(aCompletedListArray);
                            }
                        }
                    }
                    showClassList();
                } catch (Exception ex) {
                    DebugLog.logInfo("get completed videos or theory list Response Exception", ex.getMessage());
                    // A parse or cast failure shows a plain alert; the screen stays open and the
                    // adapter is not replaced.
                    showError(ex.getMessage());
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley errors are turned into a readable message and shown as an alert without
                // closing the screen.
                String errorMessage = ErrorMessages.getErrorMessage(error, ExecutiveVideoTheoryListClassesView.this);
                DebugLog.logInfo("get completed videos or theory list Response error", errorMessage);
                AppUtils.dismissLoadingDialog();
                showError(errorMessage);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        // Volley delivers both listeners on the main thread, so they can work with views and
        // dialogs directly.
        SucApplicationController.getInstance().addToRequestQueue(request);
    }

    /**
     * Passes this activity as the LoadListener, and its onOkClicked finishes the screen. The
     * isFinishing check avoids opening a dialog on an activity that is going away.
     */
    private void showRetryError(String errorMessage) {
        if (!isFinishing())
            DialogUtils.showOkDialog(ExecutiveVideoTheoryListClassesView.this, errorMessage, (LoadListener) ExecutiveVideoTheoryListClassesView.this);
    }

    /**
     * Unlike showRetryError, this alert has no listener, so the screen stays open after a failed
     * response.
     */
    private void showError(String errorMessage) {
        if (!isFinishing()) {
            DialogUtils.showAlert(ExecutiveVideoTheoryListClassesView.this, errorMessage);
        }
    }

    /**
     * Launches with request code 0, the only code that onActivityResult reloads on. Both branches
     * pass the same three extras and differ only in the target screen. Scene transitions are used
     * from Lollipop on, where makeSceneTransitionAnimation is available.
     */
    private void openClassDetails() {
        Intent intent;
        if (documentType == 1) {
            intent = new Intent(ExecutiveVideoTheoryListClassesView.this, TeacherVideoClassesDetailsView.class);
            intent.putExtra("UniqueCode", uniqueCode);
            intent.putExtra("SelectedDocument", selectedDocument);
            intent.putExtra("SelectedLevelID", selectedLevelId);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(ExecutiveVideoTheoryListClassesView.this);
                startActivityForResult(intent, 0, options.toBundle());
            } else {
                startActivityForResult(intent, 0);
            }
        } else {
            intent = new Intent(ExecutiveVideoTheoryListClassesView.this, TeacherTheoryClassesDetailsView.class);
            intent.putExtra("UniqueCode", uniqueCode);
            intent.putExtra("SelectedDocument", selectedDocument);
            intent.putExtra("SelectedLevelID", selectedLevelId);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(ExecutiveVideoTheoryListClassesView.this);
                startActivityForResult(intent, 0, options.toBundle());
            } else {
                startActivityForResult(intent, 0);
            }
        }
    }

    /**
     * Applies the completed marks and sets a new adapter on every load, so a reload after a
     * details screen shows the current marks.
     */
    private void showClassList() {
        // Mark each pending class that also appears in the completed list
        if (!completedVideos.isEmpty()) {
            // For each completed item, the first pending item whose class id equals documentType
            // and whose serial number matches psSerialNumber as text gets status 1. For example, a
            // completed psSerialNumber of 3 marks the pending entry with serial 3, and the break
            // keeps a second pending entry with serial 3 unmarked.
            for (VideoLesson video : completedVideos) {
                for (int i = 0; i < pendingVideos.size(); i++) {
                    VideoLesson pendingVideo = pendingVideos.get(i);
                    if ((pendingVideo.getClassId() == documentType) && (String.valueOf(pendingVideo.getSerialNumber()).equalsIgnoreCase(String.valueOf(video.getPsSerialNumber())))) {
                        pendingVideo.setStatus(1);
                        pendingVideos.set(i, pendingVideo);
                        break;
                    }
                }
            }
        }
        VideoOrTheoryClassesAdapter adapter = new VideoOrTheoryClassesAdapter(ExecutiveVideoTheoryListClassesView.this, pendingVideos);
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 0) {
                loadCompletedList();
            }
        }
    }

    @Override
    public void onOkClicked() {
        finish();
    }

    @Override
    public void onResult(Object response) {
        // Not using
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_recycler_view);
        ButterKnife.bind(ExecutiveVideoTheoryListClassesView.this);
        DebugLog.logInfo("Activity", "TeacherVideoTheoryListClassesView");

        setupRecyclerView();

        Bundle bundle = getIntent().getExtras();
        // Without extras the fields keep their defaults: uniqueCode is null, documentType is 0 and
        // the pending list stays empty.
        if (bundle != null) {
            uniqueCode = bundle.getString("UniqueCode");
            documentType = bundle.getInt("DocumentType");
            // The pending list arrives as a Serializable extra and replaces the empty list from
            // setupRecyclerView.
            pendingVideos = (ArrayList<VideoLesson>) bundle.getSerializable("PendingVideosList");
            selectedLevelId = bundle.getInt("SelectedLevelID");
        }

        loadCompletedList();
    }
}

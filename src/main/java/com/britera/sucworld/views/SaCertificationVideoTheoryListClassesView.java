/*
 * Lists the lessons of one type for a level and marks the ones the server reports back for this
 * staff code. onCreate sets up the list and urls and reads the code, type, level and lessons from
 * the intent; requestPendingList then builds a request that requestCompletedList posts, whose
 * response fills pendingDocs. showList sets status 1 on matching lessons before building the
 * adapter. A tap opens the video or theory detail screen for a result, and a RESULT_OK return
 * repeats the request so the marks follow new progress.
 */
package com.britera.sucworld.views;

import android.content.Intent;
import android.graphics.drawable.Drawable;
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
import com.britera.sucworld.views.customui.adapters.VideoOrTheoryClassesAdapter;
import com.britera.sucworld.views.customui.RecyclerItemClickListener;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaCertificationVideoTheoryListClassesView extends AppCompatActivity implements LoadListener {

    @BindView(R.id.custom_recycler_view)
    RecyclerView mRecyclerView;

    private String uniqueCode;
    /**
     * docType is the classId picked on the previous screen, 1 from its video button and 2 from its
     * theory button; both values are 0 when their extras are missing.
     */
    private int docType, levelId;
    private VideoLesson selectedDoc;
    /**
     * levelDocs holds the lessons shown and tapped; pendingDocs holds the server's returned
     * entries, which only serve to mark levelDocs.
     */
    private ArrayList<VideoLesson> levelDocs;
    private ArrayList<VideoLesson> pendingDocs;

    private ApiEndpoints urls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_recycler_view);
        ButterKnife.bind(this);

        DebugLog.logInfo("Activity", "SaCertificationVideoTheoryListClassesView");

        // Runs before the extras are read, as it creates empty lists that the intent's lesson list
        // then replaces.
        setupRecycler();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            uniqueCode = bundle.getString("UniqueCode");
            docType = bundle.getInt("DocumentType");
            levelDocs = (ArrayList<VideoLesson>) bundle.getSerializable("PendingVideosList");
            levelId = bundle.getInt("SelectedLevelID");
        }

        requestPendingList();
    }

    @Override
    public void onResult(Object object) {

    }

    @Override
    public void onOkClicked() {
        finish();
    }

    private void requestCompletedList(JSONObject obj) {

        DebugLog.logInfo("get completed videos or theory list URL ", urls.teacherCertificationUrl);
        DebugLog.logInfo("get completed videos or theory list request ", obj.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST,
                urls.teacherCertificationUrl, obj, response -> {
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("get completed videos or theory list Response ", response.toString());

                // Only a success key, ignoring case, makes the value be parsed as a JSON array;
                // any other status leaves pendingDocs empty and the list shows without marks.
                NamedValue responseStatus = CommonUtils.parseStatusResponse(this, response.optString("TeacherCertificationProgramResult"));
                if (responseStatus.getKey().equalsIgnoreCase("success")) {

                    String fullResp = (String) responseStatus.getValue();

                    Gson gson = new Gson();
                    VideoLesson[] videoList = gson.fromJson(fullResp, VideoLesson[].class);

                    if (videoList != null && videoList.length > 0) {
                        // Appended, not replaced; requestPendingList clears the list before every
                        // request so a refresh does not double the entries.
                        pendingDocs.addAll(Arrays.asList(videoList));
                    }
                }

                showList();
            } catch (Exception e) {
                DebugLog.logInfo("get completed videos or theory list Response Exception", e.getMessage());
                showError(e.getMessage());
            }
        }, error -> {
            String errorMessage = ErrorMessages.getErrorMessage(error, SaCertificationVideoTheoryListClassesView.this);
            DebugLog.logInfo("get completed videos or theory list Response error", errorMessage);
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

        SucApplicationController.getInstance().addToRequestQueue(jsObjRequest);
    }

    private void requestPendingList() {
        pendingDocs.clear();

        String message;
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                JSONArray teacherCertificationParams = new JSONArray();

                JSONObject params = new JSONObject();

                // With code S and type 2 the posted body is
                // {"TeacherCertificationProgram":[{"Mode":5,"StaffId":"S","ClassId":2}]}, after
                // org.json reparses the map's text form with its '=' separator.
                params.put("Mode", 5);
                params.put("StaffId", uniqueCode);
                params.put("ClassId", docType);

                teacherCertificationParams.put(params);


                Map<String, String> param = new HashMap<>();
                param.put("TeacherCertificationProgram", teacherCertificationParams.toString());

                JSONObject obj = new JSONObject(param.toString());

                requestCompletedList(obj);
                return;
            } catch (Exception e) {
                message = e.getMessage();
            }
        } else {
            message = getString(R.string.internet_fail);
        }

        // Failures here use the OK dialog, whose button finishes this activity through
        // onOkClicked, while failures after the request only show an alert.
        showDialog(message);
    }

    private void openDetails() {
        Intent i;
        // Any docType other than 1, including 0 from a missing extra, opens the theory detail
        // screen.
        if (docType == 1) {
            i = new Intent(this, SaCertificationVideoClassesDetailsView.class);
        } else {
            i = new Intent(this, SaCertificationTheoryClassesDetailsView.class);
        }
        i.putExtra("UniqueCode", uniqueCode);
        i.putExtra("SelectedDocument", selectedDoc);
        i.putExtra("SelectedLevelID", levelId);
        // Request code 0 is the one onActivityResult reacts to.
        startActivityForResult(i, 0);
    }

    private void setupRecycler() {
        urls = ApiEndpoints.getInstance(this);

        levelDocs = new ArrayList<>();
        pendingDocs = new ArrayList<>();

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mRecyclerView.getContext(), DividerItemDecoration.VERTICAL);
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.recycler_decoration_divider);
        // A missing divider drawable fails here with a NullPointerException before it reaches
        // setDrawable.
        Objects.requireNonNull(drawable);
        dividerItemDecoration.setDrawable(drawable);
        mRecyclerView.addItemDecoration(dividerItemDecoration);
        mRecyclerView.setHasFixedSize(false);

        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, mRecyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Positions index levelDocs, the same list in the same order that showList gives
                // the adapter.
                selectedDoc = levelDocs.get(position);
                openDetails();
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));
    }

    private void showList() {
        // Mark the documents the server reports as completed
        if (!pendingDocs.isEmpty()) {
            for (VideoLesson vl : pendingDocs) {
                // For each server entry the scan stops at the first lesson it matches, so one
                // entry marks at most one lesson; e.g. entries with psSerialNumber 3 and 5 set
                // status 1 on the lessons with serialNumber 3 and 5.
                for (int i = 0; i < levelDocs.size(); i++) {
                    VideoLesson video = levelDocs.get(i);

                    // Repeats the docType filter, so a lesson of another class is never marked
                    // even if its serial number matches.
                    if (video.getClassId().intValue() == docType) {
                        // Both sides are compared as text, so values of different types with the
                        // same digits, such as 7 and "7", match.
                        if (String.valueOf(video.getSerialNumber()).equalsIgnoreCase(String.valueOf(vl.getPsSerialNumber()))) {
                            // Marks are never reset to 0 here, so after a refresh a lesson marked
                            // earlier stays marked even if the server no longer lists it.
                            video.setStatus(1);
                            levelDocs.set(i, video);
                            break;
                        }
                    }
                }
            }
        }

        // A new adapter is built on every call, including each refresh after a detail screen
        // returns.
        VideoOrTheoryClassesAdapter videoOrTheoryClassesAdapter = new VideoOrTheoryClassesAdapter(this, levelDocs);
        mRecyclerView.setAdapter(videoOrTheoryClassesAdapter);
    }

    private void showDialog(String message) {
        if (!isFinishing()) {
            DialogUtils.showOkDialog(this, message, this);
        }
    }

    private void showError(String e) {
        if (!isFinishing()) {
            DialogUtils.showAlert(this, e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returns other than RESULT_OK from the detail screen leave the current list unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 0:
                // Reloads the server entries so a lesson completed on the detail screen shows as
                // marked.
                requestPendingList();
                break;
        }
    }
}

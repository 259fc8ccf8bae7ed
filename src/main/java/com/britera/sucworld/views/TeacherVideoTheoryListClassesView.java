/*
 * Shows a teacher's pending video or theory lessons and marks the ones the server reports as
 * completed. onCreate binds the list, creates empty lists and the endpoint holder in
 * setupRecycler, then takes the staff code, class type, lesson list and level from the intent and
 * calls loadList. loadList posts a request whose response fills completedList, and showList then
 * sets status 1 on matching lessons and attaches a fresh adapter. Tapping a row opens a video or
 * theory detail screen, and an OK result from that screen repeats the load.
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
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeacherVideoTheoryListClassesView extends AppCompatActivity
        implements LoadListener {

    @BindView(R.id.custom_recycler_view)
    RecyclerView mRecyclerView;

    private String uniqueCode;

    private ArrayList<VideoLesson> videoList;
    private ArrayList<VideoLesson> completedList;
    private VideoLesson selectedDocument;
    /**
     * Class type from the "DocumentType" extra: it is sent as ClassId and matched against each
     * lesson's class id, and the value 1 selects the video detail screen.
     */
    private int documentType;
    private ApiEndpoints endpoints;
    private int selectedLevelId;

    /* Request to get list of completed videos or theory classes */

    private void requestCompletedList(JSONObject request) {
        DebugLog.logInfo("get completed videos or theory list URL ", endpoints.teacherCertificationUrl);

        DebugLog.logInfo("get completed videos or theory list request ", request.toString());

        // Both listeners dismiss this dialog as their first step, so either outcome closes it.
        AppUtils.showLoadingDialog(this);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, endpoints.teacherCertificationUrl, request, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                AppUtils.dismissLoadingDialog();

                try {
                    DebugLog.logInfo("get completed videos or theory list Response ", response.toString());

                    // optString gives an empty string instead of throwing when the key is absent.
                    String responseResult = response.optString("TeacherCertificationProgramResult");

                    NamedValue namedValue = CommonUtils.parseStatusResponse(TeacherVideoTheoryListClassesView.this, responseResult);

                    // Only a "success" key, in any case, adds completions; any other status still
                    // reaches showList, which then lists every lesson unmarked.
                    if (namedValue.getKey().equalsIgnoreCase("success")) {

                        String jsonResponseResult = (String) namedValue.getValue();

                        // The success value is a JSON array string of completed lessons; Gson
                        // returns null for empty input, which the check below skips.
                        VideoLesson[] videos = new Gson().fromJson(jsonResponseResult, VideoLesson[].class);

                        if (videos != null && videos.length > 0) {
                            for (VideoLesson video : videos) {
                                completedList.add(video);
                            }
                        }

                    }

                    // Runs only if parsing succeeded; a cast or Gson error jumps to the catch, and
                    // no adapter is set on that path.
                    showList();

                } catch (Exception e) {
                    DebugLog.logInfo("get completed videos or theory list Response Exception", e.getMessage());
                    // showAlert takes no listener, so unlike showMessage the screen stays open
                    // after this error.
                    showErrorDialog(e.getMessage());
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String errorMessage = ErrorMessages.getErrorMessage(error, TeacherVideoTheoryListClassesView.this);
                DebugLog.logInfo("get completed videos or theory list Response error", errorMessage);
                AppUtils.dismissLoadingDialog();
                showErrorDialog(errorMessage);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        // Added to the app-wide Volley queue; the listeners run later on the main thread, after
        // loadList has returned.
        SucApplicationController.getInstance().addToRequestQueue(jsonObjectRequest);

    }

    private void loadList() {

        // Cleared first so that a reload triggered from onActivityResult does not add the same
        // completions twice.
        completedList.clear();

        String errorMessage;

        if (NetworkUtils.isNetworkAvailable(this)) {

            try {

                JSONArray jsArray = new JSONArray();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("Mode", 5);
                jsonObject.put("StaffId", uniqueCode);
                jsonObject.put("ClassId", documentType);

                jsArray.put(jsonObject);

                // HashMap.toString gives {TeacherCertificationProgram=[{...}]}, which org.json
                // parses leniently, accepting the unquoted key and the '=' separator, so the
                // request holds an array rather than a string.
                Map<String, String> map = new HashMap<>();
                map.put("TeacherCertificationProgram", jsArray.toString());

                requestCompletedList(new JSONObject(map.toString()));

                // Returning here skips showMessage; the response listeners handle the outcome.
                return;

            } catch (Exception e) {
                errorMessage = e.getMessage();
            }

        } else errorMessage = getString(R.string.internet_fail);

        // showMessage uses an OK dialog wired to onOkClicked, so having no network or failing to
        // build the request closes the screen once OK is tapped.
        showMessage(errorMessage);

    }

    /* Setting up Recycler View */

    private void setupRecycler() {

        // setupRecycler must run before loadList because it creates endpoints and completedList,
        // which loadList and the listeners use.
        endpoints = ApiEndpoints.getInstance(this);

        // Placeholder that onCreate replaces with the "PendingVideosList" extra when extras exist.
        videoList = new ArrayList<>();
        completedList = new ArrayList<>();

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        DividerItemDecoration dividerItemDecoration
                = new DividerItemDecoration(mRecyclerView.getContext(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(Objects.requireNonNull(ContextCompat.getDrawable(this, R.drawable.recycler_decoration_divider)));
        mRecyclerView.addItemDecoration(dividerItemDecoration);

        mRecyclerView.setHasFixedSize(false);

        RecyclerItemClickListener clickListener = new RecyclerItemClickListener(this, mRecyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position indexes videoList, the same list the adapter was built from in
                // showList.
                selectedDocument = videoList.get(position);
                openDetails();
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });

        mRecyclerView.addOnItemTouchListener(clickListener);

    }

    private void openDetails() {
        Intent intent;
        // Type 1 opens the video detail screen; every other value opens the theory screen, with
        // the same three extras.
        if (documentType == 1) {
            intent = new Intent(this, TeacherVideoClassesDetailsView.class);
            intent.putExtra("UniqueCode", uniqueCode);
            intent.putExtra("SelectedDocument", selectedDocument);
            intent.putExtra("SelectedLevelID", selectedLevelId);
            // Scene transitions exist from API 21. Both paths use request code 0, the one
            // onActivityResult acts on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Apply activity transition
                ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(this);
                startActivityForResult(intent, 0, options.toBundle());
            } else {
                // Swap without transition
                startActivityForResult(intent, 0);
            }
        } else {
            intent = new Intent(this, TeacherTheoryClassesDetailsView.class);
            intent.putExtra("UniqueCode", uniqueCode);
            intent.putExtra("SelectedDocument", selectedDocument);
            intent.putExtra("SelectedLevelID", selectedLevelId);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Apply activity transition
                ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(this);
                startActivityForResult(intent, 0, options.toBundle());
            } else {
                // Swap without transition
                startActivityForResult(intent, 0);
            }
        }
    }

    private void showList() {

        // Example: a completed entry with PsSerialNumber 12 marks the first lesson whose class id
        // equals documentType and whose serial number is 12. The break leaves later lessons with
        // the same serial unmarked, and serials are compared as strings, ignoring case.
        if (!completedList.isEmpty()) {

            for (VideoLesson training : completedList) {

                for (int i = 0; i < videoList.size(); i++) {

                    VideoLesson video = videoList.get(i);

                    if (video.getClassId() == documentType && String.valueOf(video.getSerialNumber()).
                            equalsIgnoreCase(String.valueOf(training.getPsSerialNumber()))) {
                        video.setStatus(1);
                        videoList.set(i, video);
                        break;
                    }

                }

            }

        }

        // Each call builds a new adapter that replaces the old one; marks set by an earlier load
        // stay on the lesson objects.
        VideoOrTheoryClassesAdapter adapter = new VideoOrTheoryClassesAdapter(this, videoList);
        mRecyclerView.setAdapter(adapter);
    }

    private void showMessage(String message) {
        // The dialog is skipped while the activity is finishing, since a response can arrive after
        // it has closed.
        if (!isFinishing()) {
            DialogUtils.showOkDialog(this, message, this);
        }
    }

    private void showErrorDialog(String errorMessage) {
        if (!isFinishing()) {
            DialogUtils.showAlert(this, errorMessage);
        }
    }

    @Override
    public void onOkClicked() {
        finish();
    }

    @Override
    public void onResult(Object object) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK with request code 0 from a detail screen fetches the completions again;
        // any other result leaves the list as it is.
        switch (resultCode) {
            case Activity.RESULT_OK: {

                switch (requestCode) {
                    case 0: {
                        loadList();
                    }
                    break;
                }

            }
            break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.custom_recycler_view);

        // Binding must come before setupRecycler, which configures mRecyclerView.
        ButterKnife.bind(this);

        DebugLog.logInfo("Activity", "TeacherVideoTheoryListClassesView");

        setupRecycler();

        Bundle extras = getIntent().getExtras();
        // Without extras, uniqueCode stays null, documentType and selectedLevelId stay 0, and
        // videoList stays empty.
        if (extras != null) {
            uniqueCode = extras.getString("UniqueCode");
            documentType = extras.getInt("DocumentType");
            videoList = (ArrayList<VideoLesson>) extras.getSerializable("PendingVideosList");
            selectedLevelId = extras.getInt("SelectedLevelID");
        }

        loadList();
    }


}

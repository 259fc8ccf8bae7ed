/*
 * Lists the curriculum topics passed in by the launching screen and lets the user advance a
 * topic's status or delete it. A row tap records the row in selectedPosition and selectedTracker,
 * and the chosen action is stored in pendingAction. A confirm dialog then posts a SyllabusTracker
 * request. On success, a dialog's OK applies the change to the local list and refreshes the
 * adapter. Both kinds of request share one Volley call, and the dialogs and the response handler
 * all branch on pendingAction.
 */
package com.britera.sucworld.views;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.CourseSchedule;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.RecyclerItemClickListener;
import com.britera.sucworld.views.customui.adapters.TrackCurriculumAdapter;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements LoadListener so the options dialog and the retry dialog can call back into onResult
 * and onOkClicked.
 */
public class SaTrackCurriculumListView extends AppCompatActivity implements LoadListener {
    /**
     * Assigned through the generated binder when onCreate calls ButterKnife.bind, which is why the
     * field is not private.
     */
    @BindView(R.id.custom_recycler_view)
    RecyclerView mRecyclerView;
    /**
     * The adapter is built over this same list, so removals and replacements made here appear
     * after notifyDataSetChanged.
     */
    private List<CourseSchedule> curriculumTrackers;
    private NamedValue updateOption;
    private NamedValue deleteOption;
    /**
     * 0 means delete, 1 means mark Started, 2 means mark Completed, and -1 means no choice yet. It
     * must be set before showConfirmDialog, because the confirm, request and success steps all
     * read it.
     */
    private int pendingAction = -1;
    /**
     * The last tapped row; both values stay set while that row's dialogs and request are in
     * progress.
     */
    private int selectedPosition = -1;
    private CourseSchedule selectedTracker;
    private TrackCurriculumAdapter adapter;
    private ApiEndpoints serverConfig;

    /**
     * A Completed topic can only be deleted, so it goes straight to the delete confirmation; any
     * other non-empty status opens the update or delete choice.
     */
    private void onTrackerSelected() {
        String status = selectedTracker.getStatus();

        if (!TextUtils.isEmpty(status)) {
            if (status.equalsIgnoreCase("Completed")) {
                pendingAction = 0;
                showConfirmDialog(getString(R.string.delete_curriculum_topic_alert));
            } else {
                showOptionsDialog();
            }
        } else {
            DialogUtils.showAlert(SaTrackCurriculumListView.this,
                    getString(R.string.webservice_error_found));
        }
    }

    private void sendDeleteRequest() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject innerObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();

            try {
                // Mode 2 with the row ID asks the syllabus tracker service to delete; status
                // changes use modes 11 and 12 in sendStatusUpdate.
                innerObject.put("Mode", 2);
                innerObject.put("ID", selectedTracker.getId());

                jsonArray.put(innerObject);

                Map<String, String> params = new HashMap<>();
                params.put("SyllabusTracker", jsonArray.toString());

                // The map's toString text {SyllabusTracker=[...]} is reparsed by org.json, which
                // accepts '=' as a separator, so the array is sent nested.
                postSyllabusRequest(new JSONObject(params.toString()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            DialogUtils.showAlert(SaTrackCurriculumListView.this,
                    getString(R.string.internet_fail));
        }
    }

    /**
     * Serves both delete and status update. Which one succeeded is read from pendingAction when
     * the reply arrives, and the list changes only once the success dialog is dismissed.
     */
    private void postSyllabusRequest(JSONObject jsonObject) {
        DebugLog.logInfo("update or delete curriculum topic URL ", serverConfig.syllabusTrackerUrl);
        DebugLog.logInfo("update or delete curriculum topic request ", jsonObject.toString());
        AppUtils.showLoadingDialog(SaTrackCurriculumListView.this);

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                Request.Method.POST, serverConfig.syllabusTrackerUrl, jsonObject, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                AppUtils.dismissLoadingDialog();

                String actionSuccessMessage;

                try {
                    DebugLog.logInfo("update or delete curriculum topic Response ", response.toString());
                    String curriculumResult = response.getString("SyllabusTrackerResult");

                    // The key of the parsed status is compared case-insensitively with success;
                    // any other key shows a retry alert and leaves the list untouched.
                    if (CommonUtils.parseStatusResponse(SaTrackCurriculumListView.this, curriculumResult)
                            .getKey().equalsIgnoreCase("success")) {
                        if (pendingAction == 0) {
                            actionSuccessMessage = getString(R.string.curriculum_topic_deleted_successfully);
                        } else {
                            actionSuccessMessage = getString(R.string.status_updated_successfully);
                        }

                        showSuccessDialog(actionSuccessMessage);
                    } else {
                        DialogUtils.showAlert(SaTrackCurriculumListView.this,
                                getString(R.string.please_try_after_some_time));
                    }
                } catch (Exception e) {
                    // A missing SyllabusTrackerResult or a parse failure ends here, and the
                    // exception message itself is shown to the user.
                    DebugLog.logInfo("update or delete curriculum topic exception ", "" + e.getMessage());
                    e.printStackTrace();
                    DialogUtils.showAlert(SaTrackCurriculumListView.this,
                            e.getMessage());
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                DebugLog.logInfo("update or delete curriculum topic error", "" + String.valueOf(error));
                AppUtils.dismissLoadingDialog();
                DialogUtils.showAlert(SaTrackCurriculumListView.this,
                        getString(R.string.webservice_error_found));
            }
        }) {
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(jsObjRequest);
    }

    private void removeCurrentTracker() {
        // Removes by object equality, not by selectedPosition; an emptied list finishes the
        // activity.
        curriculumTrackers.remove(selectedTracker);

        // adapter stays null when onCreate found no rows, hence this guard here and in
        // applyStatusChange.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        if (curriculumTrackers.isEmpty()) {
            closeView();
        }
    }

    @Override
    public void onOkClicked() {
        closeView();
    }

    private void closeView() {
        finish();
    }

    private void initRecyclerView() {
        // Set here because postSyllabusRequest reads syllabusTrackerUrl from it.
        serverConfig = ApiEndpoints.getInstance(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(SaTrackCurriculumListView.this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mRecyclerView.getContext(),
                DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(
                ContextCompat.getDrawable(this, R.drawable.recycler_decoration_divider));

        mRecyclerView.addItemDecoration(dividerItemDecoration);
        // The tapped position indexes curriculumTrackers directly, so the list and the adapter
        // must stay in step.
        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, mRecyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override public void onItemClick(View view, int position) {
                selectedPosition = position;
                selectedTracker = curriculumTrackers.get(position);
                onTrackerSelected();
            }

            @Override public void onItemLongClick(View view, int position) {
            }
        }));

        // Their keys, update and delete, are the strings onResult matches case-insensitively.
        updateOption = new NamedValue("update", getString(R.string.update));
        deleteOption = new NamedValue("delete", getString(R.string.delete));
    }

    private void showRetryMessage(String message) {
        DialogUtils.showOkDialog(this, message, this);
    }

    @Override
    public void onResult(Object object) {
        // Anything that is not a non-empty String naming one of the two options is ignored, and
        // pendingAction stays unchanged.
        if (object == null) {
            return;
        }

        if (object instanceof String) {
            String tempObject = (String) object;
            if (!TextUtils.isEmpty(tempObject)) {
                if (tempObject.equalsIgnoreCase("update")) {
                    onUpdateSelected();
                } else if (tempObject.equalsIgnoreCase("delete")) {
                    pendingAction = 0;
                    showConfirmDialog(getString(R.string.delete_curriculum_topic_alert));
                }
            }
        }
    }

    private void showOptionsDialog() {
        DialogUtils.showCustomButtonsDialog(SaTrackCurriculumListView.this, updateOption,
                deleteOption, null, this);
    }

    private void showConfirmDialog(String message) {
        android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(SaTrackCurriculumListView.this);
        alertDialog.setTitle(getString(R.string.dialog_message));
        alertDialog.setMessage(message);

        alertDialog.setNegativeButton(getString(R.string.dialog_cancel), (dialog, which) -> dialog.dismiss());
        // OK runs the request chosen by pendingAction: 0 deletes, and 1 or 2 sends a status
        // update; Cancel only closes the dialog.
        alertDialog.setPositiveButton(getString(R.string.dialog_ok), (dialog, which) -> {
            dialog.dismiss();

            if (pendingAction == 0) {
                sendDeleteRequest();
            } else {
                sendStatusUpdate();
            }
        });

        // The dialog is skipped when the activity is already finishing, since a window cannot be
        // shown for a finishing activity.
        if (!isFinishing()) {
            alertDialog.show();
        }
    }

    private void showErrorMessage(String messsage) {
        DialogUtils.showAlert(this, messsage);
    }

    private void showSuccessDialog(String message) {
        android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(SaTrackCurriculumListView.this);
        alertDialog.setTitle(getString(R.string.dialog_message));
        alertDialog.setMessage(message);

        alertDialog.setNeutralButton(getString(R.string.dialog_ok), (dialog, which) -> {
            dialog.dismiss();

            // A delete removes the row; any other action applies the new status.
            if (pendingAction == 0) {
                removeCurrentTracker();
            } else {
                applyStatusChange();
            }
        });

        if (!isFinishing()) {
            alertDialog.show();
        }
    }

    /**
     * Status moves forward one stage: Pending becomes Started (action 1), and any other status
     * becomes Completed (action 2). For example, choosing update on a Pending row sends Mode 11,
     * and choosing it again on that row later sends Mode 12.
     */
    private void onUpdateSelected() {
        String status = selectedTracker.getStatus();

        if (!TextUtils.isEmpty(status)) {
            String confirmMessage;

            if (status.equalsIgnoreCase("Pending")) {
                confirmMessage = getString(R.string.started_curriculum_topic_alert);
                pendingAction = 1;
            } else {
                confirmMessage = getString(R.string.completed_curruiculum_topic_alert);
                pendingAction = 2;
            }

            showConfirmDialog(confirmMessage);
        } else {
            showErrorMessage(getString(R.string.please_try_after_some_time));
        }
    }

    private void sendStatusUpdate() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject innerObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();

            Calendar calendar = Calendar.getInstance();

            // Today's date from formatDateMdySlash is sent as StartedTime or EndedTime, whichever
            // matches the new status.
            String currentDate = CommonUtils.formatDateMdySlash(calendar);

            try {
                innerObject.put("ID", selectedTracker.getId());

                // pendingAction is 1 or 2 here, since the confirm dialog calls this only when it
                // is not 0; any value other than 1 builds the Completed request.
                if (pendingAction == 1) {
                    innerObject.put("Mode", 11);
                    innerObject.put("Status", "Started");
                    innerObject.put("StartedTime", currentDate);
                } else {
                    innerObject.put("Mode", 12);
                    innerObject.put("Status", "Completed");
                    innerObject.put("EndedTime", currentDate);
                }

                jsonArray.put(innerObject);

                Map<String, String> params = new HashMap<>();
                params.put("SyllabusTracker", jsonArray.toString());

                postSyllabusRequest(new JSONObject(params.toString()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            showErrorMessage(getString(R.string.internet_fail));
        }
    }

    private void applyStatusChange() {
        if (pendingAction == 1) {
            selectedTracker.setStatus("Started");
        } else if (pendingAction == 2) {
            selectedTracker.setStatus("Completed");
        }

        // The mutated object is stored back at selectedPosition, so the row redraws with its new
        // status.
        curriculumTrackers.set(selectedPosition, selectedTracker);

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_recycler_view);

        DebugLog.logInfo("Activity", "SaTrackCurriculumListView");

        // Binding comes before initRecyclerView, which would otherwise find mRecyclerView null.
        ButterKnife.bind(this);

        initRecyclerView();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // An unchecked cast of the serializable extra; the list stays null when there are no
            // extras or no such key.
            curriculumTrackers = (List<CourseSchedule>) bundle.getSerializable("CurriculumTrackersList");
        }

        // With no rows the adapter is never created, and the dialog's OK closes the screen through
        // onOkClicked.
        if (curriculumTrackers == null || curriculumTrackers.isEmpty()) {
            showRetryMessage(getString(R.string.webservice_error_found));
        } else {
            mRecyclerView.setHasFixedSize(false);

            adapter = new TrackCurriculumAdapter(curriculumTrackers);
            mRecyclerView.setAdapter(adapter);
        }
    }
}

/*
 * Plays a lesson's YouTube video and, when the video ends for a lesson whose status is 0, posts
 * the same kind of completion record the theory screen sends, with ClassId 1. onCreate starts
 * player initialization and reads the staff code, lesson and level from the intent extras.
 * onInitializationSuccess loads or resumes the video and registers this activity for player state
 * changes, which is how onVideoEnded triggers submitCertification. A recoverable initialization
 * error opens the player's recovery dialog with request code 1, and onActivityResult retries
 * initialization when that code comes back. Success and error dialogs use this activity as their
 * listener, which finishes on OK or on a success_message result.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.VideoLesson;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaCertificationVideoClassesDetailsView extends YouTubeBaseActivity
        implements YouTubePlayer.OnInitializedListener, LoadListener, YouTubePlayer.PlayerStateChangeListener {


    private String uniqueCode;

    /**
     * From the SelectedDocument extra: its video URL is the id passed to loadVideo, its status
     * picks the player style and whether completion is submitted, and its class and serial numbers
     * go into the request.
     */
    private VideoLesson selectedDocument;

    /**
     * Bound in initPlayerView and reused as the provider when initialization is retried after
     * recovery.
     */
    private YouTubePlayerView playerView;

    private int levelId;

    /**
     * Set in initPlayerView; it supplies both the player key and the certification URL.
     */
    private ApiEndpoints appConfig;

    /**
     * Each failure path stores its text in errorMessage and falls through to a single alert at the
     * end, while a queued request returns early so no alert follows it.
     */
    private void submitCertification() {
        String errorMessage;
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject requestObject = new JSONObject();
            JSONArray dataArray = new JSONArray();
            try {
                requestObject.put("Mode", 3);
                requestObject.put("StaffId", uniqueCode);
                requestObject.put("ClassNumber", selectedDocument.getClassNumber());
                requestObject.put("CreatedBy", uniqueCode);
                requestObject.put("ModifiedBy", uniqueCode);
                requestObject.put("ClassId", 1);
                requestObject.put("PSNO", selectedDocument.getSerialNumber());
                requestObject.put("LevelId", levelId);
                requestObject.put("RoleId", "3");
                dataArray.put(requestObject);
                Map<String, String> requestMap = new HashMap<>();
                // The map's toString form is parsed back into the POST body, which carries the
                // one-element array under TeacherCertificationProgram.
                requestMap.put("TeacherCertificationProgram", dataArray.toString());
                JSONObject request = new JSONObject(requestMap.toString());
                sendCertificationRequest(request);
                return;
            } catch (Exception e) {
                errorMessage = e.getMessage();
            }
        } else {
            errorMessage = getString(R.string.internet_fail);
        }
        showErrorMessage(errorMessage);
    }

    private void sendCertificationRequest(JSONObject requestData) {
        DebugLog.logInfo("Finished Theory Selected url ", appConfig.teacherCertificationUrl);
        DebugLog.logInfo("Finished Theory Selected request ", requestData.toString());
        // Both listeners dismiss the loading dialog first, so it closes on success, on a
        // non-success status and on a network error.
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, appConfig.teacherCertificationUrl,
                requestData,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        AppUtils.dismissLoadingDialog();
                        try {
                            DebugLog.logInfo("Finished Theory Selected Response ", response.toString());
                            String jsonResultString = response.optString("TeacherCertificationProgramResult");
                            // Only a parsed status key equal to success, ignoring case, shows the
                            // success dialog.
                            if (CommonUtils.parseStatusResponse(SaCertificationVideoClassesDetailsView.this,
                                    jsonResultString).getKey().equalsIgnoreCase("success")) {
                                showSuccessMessage();
                            } else {
                                showErrorMessage(getString(R.string.please_try_after_some_time));
                            }
                        } catch (Exception e) {
                            DebugLog.logInfo("Finished Theory Selected Response exception ", e.getMessage());
                            showErrorMessage(e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DebugLog.logInfo("Finished Theory Selected error", "" + error);
                AppUtils.dismissLoadingDialog();
                String errorMessage = ErrorMessages.getErrorMessage(error, SaCertificationVideoClassesDetailsView.this);
                showErrorMessage(errorMessage);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
    }


    private YouTubePlayer.Provider getPlayer() {
        return playerView;
    }

    /**
     * appConfig is assigned here, before any request or retry reads it, and initialize reports
     * back to this activity through the two initialization callbacks.
     */
    private void initPlayerView() {
        playerView = findViewById(R.id.youtube_view);
        appConfig = ApiEndpoints.getInstance(this);
        playerView.initialize(appConfig.getMapsApiKey(), SaCertificationVideoClassesDetailsView.this);
    }

    private void showRetryMessage(String errorMessage) {
        if (!isFinishing()) {
            DialogUtils.showOkDialog(this, errorMessage, this);

        }
    }

    private void showErrorMessage(String errorMessage) {
        if (!isFinishing()) {
            DialogUtils.showAlert(this, errorMessage);
        }
    }

    private void showSuccessMessage() {
        if (!isFinishing()) {
            DialogUtils.showSuccessDialog(this, "Class Completed Successfully", this);
        }
    }

    /**
     * Completion is submitted only for a lesson whose status is 0, so replaying a lesson with any
     * other status sends nothing.
     */
    @Override
    public void onVideoEnded() {
        if (selectedDocument.getStatus() == 0) {
            submitCertification();
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        // A recoverable error shows the player's own dialog under request code 1; any other error
        // shows an OK dialog that finishes the screen.
        if (result.isUserRecoverableError()) {
            // Let the user resolve the error through the recovery dialog
            result.getErrorDialog(this, 1).show();
        } else {
            showRetryMessage(String.format(getString(R.string.you_tube_error_player), result.toString()));
        }
    }

    @Override
    public void onAdStarted() {

    }

    @Override
    public void onLoading() {

    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        // The full-screen flags are set first and two more are then added, so all three stay in
        // effect.
        player.setFullscreenControlFlags(1);
        player.addFullscreenControlFlag(4);
        player.addFullscreenControlFlag(2);
        // Status 0 gets the minimal style; any other status gets the default controls.
        player.setPlayerStyle(selectedDocument.getStatus() == 0
                ? YouTubePlayer.PlayerStyle.MINIMAL : YouTubePlayer.PlayerStyle.DEFAULT);
        if (selectedDocument != null) {
            try {
                // A new player loads the lesson's video, while a restored one already holds it and
                // just resumes; both branches register the state listener so onVideoEnded still
                // fires.
                if (!wasRestored) {
                    player.setPlayerStateChangeListener(this);
                    player.loadVideo(selectedDocument.getVideoUrl());
                } else {
                    player.setPlayerStateChangeListener(this);
                    player.play();
                }
            } catch (Exception e) {
                showRetryMessage(e.getMessage());
            }
        }
    }

    @Override
    public void onError(YouTubePlayer.ErrorReason reason) {

    }

    @Override
    public void onLoaded(String videoId) {

    }

    @Override
    public void onOkClicked() {
        finish();
    }

    @Override
    public void onVideoStarted() {

    }

    /**
     * Any result other than a non-empty string equal to success_message, ignoring case, is
     * dropped; that one sets RESULT_OK and closes the screen.
     */
    @Override
    public void onResult(Object result) {
        if (result == null) {
            return;
        }
        if (result instanceof String) {
            String successCall = (String) result;
            if (!TextUtils.isEmpty(successCall)) {
                if (successCall.equalsIgnoreCase("success_message")) {
                    setResult(Activity.RESULT_OK, new Intent());
                    finish();
                }
            }
        }

    }

    /**
     * The layout must be set before initPlayerView, which looks up youtube_view in it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.demo_video_selected_video_playing_view);
        DebugLog.logInfo("Activity", "SaCertificationVideoClassesDetailsView");
        initPlayerView();
        Bundle args = getIntent().getExtras();
        if (args != null) {
            uniqueCode = args.getString("UniqueCode");
            selectedDocument = (VideoLesson) args.getSerializable("SelectedDocument");
            levelId = args.getInt("SelectedLevelID");
        }
    }

    /**
     * Request code 1 matches the recovery dialog opened in onInitializationFailure; other codes
     * are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Retry initialization after the recovery dialog
        if (requestCode == 1) {
            getPlayer().initialize(appConfig.getMapsApiKey(), this);
        }
    }
}

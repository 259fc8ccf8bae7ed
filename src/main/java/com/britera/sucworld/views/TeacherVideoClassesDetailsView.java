/*
 * Plays one video lesson in an embedded YouTube player. When a lesson whose status is 0 plays to
 * the end, it posts a completion record to the certification endpoint. onCreate starts player
 * setup and reads the staff code, lesson and level from the intent. onInitializationSuccess picks
 * the player style from the lesson status and loads or resumes the video, and onVideoEnded is the
 * only place that starts the network call. Volley callbacks then show alerts or a success dialog,
 * and those dialogs are given this activity as their LoadListener.
 */
package com.britera.sucworld.views;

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
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.VideoLesson;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows video details in YouTube player
 */
public class TeacherVideoClassesDetailsView extends YouTubeBaseActivity implements
        YouTubePlayer.OnInitializedListener, LoadListener, YouTubePlayer.PlayerStateChangeListener {
    /**
     * Staff code from the intent, sent as StaffId, CreatedBy and ModifiedBy in the completion
     * record.
     */
    private String uniqueCode;
    /**
     * Set in initPlayer and used for both the player key and the certification URL, so initPlayer
     * must run before sendCertificationRequest or onActivityResult.
     */
    private ApiEndpoints appConfig;
    /**
     * Lesson from the intent extras; it stays null when there are no extras, and then the player
     * initializes but loads nothing.
     */
    private VideoLesson selectedDocument;
    /**
     * Level number sent as LevelId; it stays 0 when the intent has no extras.
     */
    private int levelId;
    private YouTubePlayerView youTubePlayerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.demo_video_selected_video_playing_view);

        DebugLog.logInfo("Activity", "TeacherVideoClassesDetailsView");
        // Player setup starts before the extras are read; selectedDocument is only read once the
        // player reports back through onInitializationSuccess.
        initPlayer();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            uniqueCode = bundle.getString("UniqueCode");
            selectedDocument = (VideoLesson) bundle.getSerializable("SelectedDocument");
            levelId = bundle.getInt("SelectedLevelID");
        }
    }

    /**
     * Builds a one-element array holding the completion record for the current lesson and level,
     * and sends it under the TeacherCertificationProgram key. With no network it shows the
     * internet-failure alert and sends nothing. Any exception while building the record is only
     * printed, so the user sees no message.
     */
    private void submitCertificationProgram() {
        boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(this);
        if (isNetworkAvailable) {
            JSONObject finishTrainingJsonObject = new JSONObject();
            JSONArray finishTrainingJsonArray = new JSONArray();
            try {
                finishTrainingJsonObject.put("Mode", 3);
                finishTrainingJsonObject.put("StaffId", uniqueCode);
                finishTrainingJsonObject.put("ClassNumber", selectedDocument.getClassNumber());
                finishTrainingJsonObject.put("CreatedBy", uniqueCode);
                finishTrainingJsonObject.put("ModifiedBy", uniqueCode);
                // ClassId is always sent as 1 here, whatever class id the lesson carries.
                finishTrainingJsonObject.put("ClassId", 1);
                finishTrainingJsonObject.put("PSNO", selectedDocument.getSerialNumber());
                finishTrainingJsonObject.put("LevelId", levelId);
                finishTrainingJsonObject.put("RoleId", "14");

                finishTrainingJsonArray.put(finishTrainingJsonObject);
                Map<String, String> params = new HashMap<>();
                params.put("TeacherCertificationProgram", finishTrainingJsonArray.toString());
                // HashMap.toString renders the map as {TeacherCertificationProgram=[...]}, and
                // org.json accepts an unquoted key with '=' as separator, so this parses back into
                // an object whose value is the array itself.
                final JSONObject object = new JSONObject(params.toString());
                sendCertificationRequest(object);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            String message = getString(R.string.internet_fail);
            showErrorMessage(message);
        }
    }

    /**
     * Posts the request to teacherCertificationUrl and shows a loading dialog; each listener
     * dismisses it before showing anything else.
     */
    private void sendCertificationRequest(JSONObject requestJson) {
        DebugLog.logInfo("Finished Theory Selected url ", appConfig.teacherCertificationUrl);
        DebugLog.logInfo("Finished Theory Selected request ", requestJson.toString());
        AppUtils.showLoadingDialog(this);

        final JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,
                appConfig.teacherCertificationUrl,
                requestJson,
                response -> {
                    AppUtils.dismissLoadingDialog();
                    try {
                        DebugLog.logInfo("Finished Theory Selected Response ", response.toString());
                        // optString gives an empty string when the key is absent;
                        // CommonUtils.parseStatusResponse turns the result into a pair whose key
                        // carries the status.
                        String responseString = response.optString("TeacherCertificationProgramResult");
                        NamedValue namedValue = CommonUtils.parseStatusResponse(this,
                                responseString);
                        String statusKey = namedValue.getKey();
                        // The status is matched against success ignoring case; any other status
                        // gets the generic try-later alert, not the server's text.
                        if (statusKey.equalsIgnoreCase("success")) {
                            showSuccessMessage();
                        } else {
                            showErrorMessage(getString(R.string.please_try_after_some_time));
                        }
                    } catch (Exception e) {
                        DebugLog.logInfo("Finished Theory Selected Response exception ",
                                e.getMessage());
                        String message = e.getMessage();
                        showErrorMessage(message);
                    }
                },
                error -> {
                    DebugLog.logInfo("Finished Theory Selected error", String.valueOf(error));
                    AppUtils.dismissLoadingDialog();
                    // ErrorMessages turns the Volley error into user-facing text for the alert.
                    String errorMessage = ErrorMessages.getErrorMessage(error, this);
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
     * Finds the player view, loads ApiEndpoints and starts asynchronous initialization with the
     * key from getMapsApiKey; the outcome arrives in onInitializationSuccess or
     * onInitializationFailure.
     */
    private void initPlayer() {
        youTubePlayerView = (YouTubePlayerView) findViewById(R.id.youtube_view);
        appConfig = ApiEndpoints.getInstance(this);
        youTubePlayerView.initialize(appConfig.getMapsApiKey(), this);
    }

    /**
     * Shows an OK dialog with this activity as listener, unlike showErrorMessage's plain alert;
     * both skip the dialog once the activity is finishing.
     */
    private void showErrorDialog(String errorMessage) {
        if (!isFinishing()) {
            DialogUtils.showOkDialog(this, errorMessage, this);
        }
    }

    private void showErrorMessage(String message) {
        if (!isFinishing()) {
            DialogUtils.showAlert(this, message);
        }
    }

    /**
     * LoadListener callback from the dialogs; it only closes this screen.
     */
    @Override
    public void onOkClicked() {
        finish();
    }

    private void showSuccessMessage() {
        if (!isFinishing()) {
            final String message = "Class Completed Successfully";
            DialogUtils.showSuccessDialog(this, message, this);
        }
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider,
                                        YouTubePlayer youTubePlayer, boolean wasRestored) {
        // Fullscreen behaviour is set with raw flag values: the first call replaces any existing
        // flags and the next two add to them.
        youTubePlayer.setFullscreenControlFlags(1);
        youTubePlayer.addFullscreenControlFlag(4);
        youTubePlayer.addFullscreenControlFlag(2);
        if (selectedDocument != null) {
            try {
                int status = selectedDocument.getStatus();
                YouTubePlayer.PlayerStyle style;
                // Status 0 gets the minimal style and any other status gets the default style. The
                // same status decides in onVideoEnded whether completion is submitted.
                if (status == 0) {
                    style = YouTubePlayer.PlayerStyle.MINIMAL;
                } else {
                    style = YouTubePlayer.PlayerStyle.DEFAULT;
                }
                youTubePlayer.setPlayerStyle(style);
                // Only a fresh initialization passes the video URL to the player; a restored
                // player gets this activity as its state listener again.
                if (!wasRestored) {
                    youTubePlayer.setPlayerStateChangeListener(this);
                    youTubePlayer.loadVideo(selectedDocument.getVideoUrl());
                } else {
                    youTubePlayer.setPlayerStateChangeListener(this);
                    // A restored player resumes playback from its kept state instead of reloading
                    // the URL.
                    youTubePlayer.play();
                }
            } catch (Exception e) {
                // Any exception while styling or loading is shown through showErrorDialog.
                showErrorDialog(e.getMessage());
            }
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider,
                                        YouTubeInitializationResult error) {
        // Recoverable failures open the library's own dialog with request code 1, which
        // onActivityResult watches to retry. Other failures show the formatted player error.
        if (error.isUserRecoverableError()) {
            error.getErrorDialog(this, 1).show();
        } else {
            String errorMessage = String.format(getString(R.string.you_tube_error_player),
                    error.toString());
            showErrorDialog(errorMessage);
        }
    }

    @Override
    public void onResult(Object result) {
        if (result == null) return;

        if (result instanceof String) {
            String resultMessage = (String) result;
            if (!TextUtils.isEmpty(resultMessage) && resultMessage.equalsIgnoreCase("success_message")) {
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Initialization is retried whatever result code the recovery dialog returned.
        if (requestCode == 1) {
            // Retry initialization if user performed a recovery action
            youTubePlayerView.initialize(appConfig.getMapsApiKey(), this);
        }
    }

    /**
     * Player state callbacks other than onVideoEnded are left empty.
     */
    @Override
    public void onVideoStarted() {
    }

    @Override
    public void onError(YouTubePlayer.ErrorReason errorReason) {
    }

    @Override
    public void onLoaded(String videoId) {
    }

    @Override
    public void onVideoEnded() {
        // Completion is submitted only for status-0 lessons; any other status ends silently.
        // Example: a status-0 lesson in level 3 posts Mode 3 with LevelId 3.
        int status = selectedDocument.getStatus();
        if (status == 0) {
            submitCertificationProgram();
        }
    }

    @Override
    public void onLoading() {
    }

    @Override
    public void onAdStarted() {
    }
}

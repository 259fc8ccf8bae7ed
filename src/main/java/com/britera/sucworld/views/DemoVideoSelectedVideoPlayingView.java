package com.britera.sucworld.views;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.britera.sucworld.R;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;

import java.util.Objects;

/**
 * Plays one YouTube video named by the "SelectedVideoCode" extra and closes itself when the video
 * ends or when onOkClicked fires.
 */
public class DemoVideoSelectedVideoPlayingView extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener, LoadListener, YouTubePlayer.PlayerStateChangeListener {

    private YouTubePlayerView youTubePlayerView;
    private ApiEndpoints appConfig;
    private String videoCode;
    private String roleId = "";

    private YouTubePlayer.Provider getPlayerView() {
        return youTubePlayerView;
    }

    private void initPlayer() {
        // player view
        youTubePlayerView = (YouTubePlayerView) findViewById(R.id.youtube_view);
        // App Configurations
        appConfig = ApiEndpoints.getInstance(this);
        // initializing
        youTubePlayerView.initialize(appConfig.getMapsApiKey(), this);
    }

    private void showErrorMessage(String message) {
        // Skipped while finishing, since a dialog cannot attach to the window of a finishing
        // activity.
        if (!isFinishing()) {
            DialogUtils.showOkDialog(this, message, this);
        }
    }

    /**
     * This activity is the listener passed to every OK dialog it shows, and any onOkClicked call
     * closes the screen.
     */
    @Override
    public void onOkClicked() {
        finish();
    }

    @Override
    public void onError(YouTubePlayer.ErrorReason errorReason) {
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Retry initialization if user performed a recovery action
        if (requestCode == 1) {
            // Request code 1 must match REQUEST_CODE in onInitializationFailure; any other code is
            // ignored.
            getPlayerView().initialize(appConfig.getMapsApiKey(), this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.demo_video_selected_video_playing_view);
        // logging screen name
        DebugLog.logInfo("Activity", "DemoVideoSelectedVideoPlayingView");
        // initializing player
        initPlayer();
        // get intent extras
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // getting video code
            String selectedVideoCode = bundle.getString("SelectedVideoCode");
            // getting role id
            roleId = bundle.getString("role_id");
            if (!TextUtils.isEmpty(selectedVideoCode)) {
                // Only the last path segment is kept. "watch/abc/XYZ" gives "XYZ" and a code
                // without "/" is used whole. "a/XYZ/" also gives "XYZ" because split drops
                // trailing empty strings.
                String[] values = Objects.requireNonNull(selectedVideoCode).split("/");

                if (values.length > 1) {
                    // selected code
                    videoCode = values[values.length - 1];
                } else {
                    // selected code
                    videoCode = values[0];
                }
            }
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
        if (errorReason.isUserRecoverableError()) {
            // If there was error in playback initialization, give user chance to resolve it
            int REQUEST_CODE = 1;
            errorReason.getErrorDialog(this, REQUEST_CODE).show();
        } else {
            // Otherwise, just show a default error message
            String errorMessage = String.format(getString(R.string.you_tube_error_player), errorReason.toString());
            showErrorMessage(errorMessage);
        }
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        player.setFullscreenControlFlags(1);
        player.addFullscreenControlFlag(4);
        player.addFullscreenControlFlag(2);
        // Only role "3", in any letter case, gets the default full controls. Every other role,
        // including a missing extra, gets the minimal style.
        if (!TextUtils.isEmpty(roleId) && roleId.equalsIgnoreCase("3")) {
            player.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
        } else {
            // set control layout for player style
            player.setPlayerStyle(YouTubePlayer.PlayerStyle.MINIMAL);
        }
        // Without a video code the player initializes but nothing is loaded.
        if (videoCode != null) {
            try {
                if (wasRestored) {
                    player.setPlayerStateChangeListener(this);
                    player.play();
                } else {
                    // The state listener is registered on a fresh start and on a restore, so
                    // onVideoEnded closes the screen on both paths.
                    player.setPlayerStateChangeListener(this);
                    player.loadVideo(videoCode);
                }
            } catch (Exception ex) {
                // Any exception while starting playback reruns initialization with the same key.
                youTubePlayerView.initialize(appConfig.getMapsApiKey(), this);
            }
        }
    }

    @Override
    public void onVideoEnded() {
        DebugLog.logInfo("Youtube", "onVideoEnded");
        finish();
    }

    @Override
    public void onAdStarted() {
        DebugLog.logInfo("Youtube", "onAdStarted");
    }

    @Override
    public void onLoading() {
        DebugLog.logInfo("Youtube", "onLoading");
    }

    @Override
    public void onLoaded(String videoId) {
        DebugLog.logInfo("Youtube", String.format("onLoaded %s", videoId));
    }

    @Override
    public void onVideoStarted() {
        DebugLog.logInfo("Youtube", "onVideoStarted");
    }

    @Override
    public void onResult(Object object) {
    }
}

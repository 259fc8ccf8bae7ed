/*
 * Plays one video lesson in the YouTube player and, once the video ends, posts a viewed record to
 * the server. onCreate reads the code, lesson and played flag from the intent, then initPlayer
 * starts the player. onInitializationSuccess loads or resumes the video and hooks playback events
 * that drive an on-screen chronometer. onVideoEnded builds the record and hands it to
 * submitViewRecord, whose reply shows either a success dialog that finishes the activity or an
 * alert. The videoPlayed flag is shared by these steps: while it is false the minimal player style
 * is used and the chronometer runs.
 */
package com.britera.sucworld.views

import com.google.android.youtube.player.YouTubePlayerView
import android.widget.Chronometer
import com.britera.sucworld.ViewIds
import android.app.Dialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.SystemClock
import android.view.View
import com.google.android.youtube.player.YouTubeBaseActivity
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayer
import com.britera.sucworld.R
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.models.VideoLesson2
import com.britera.sucworld.network.DelegatingNetworkService
import com.britera.sucworld.network.NetworkServiceImpl
import com.britera.sucworld.utils.ApiEndpoints
import com.britera.sucworld.utils.CommonUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.DialogUtils
import com.britera.sucworld.utils.NetworkUtils
import com.britera.sucworld.views.customui.dialogs.ProgressDialogHelper
import org.json.JSONArray
import org.json.JSONObject
import java.util.HashMap

class OnlineAssignmentsPlayingView : YouTubeBaseActivity(), YouTubePlayer.OnInitializedListener, YouTubePlayer.PlayerStateChangeListener {
    /**
     * Lesson passed in the intent; its videoUrl is loaded and its videoId is sent in the record.
     * It stays null when the intent has no extras.
     */
    private var videoDetails: VideoLesson2? = null
    /**
     * Code from the intent, sent as both SCODE and CreatedBy.
     */
    private var uniqueCode: String? = null
    /**
     * Kept so onActivityResult can initialise the player again with the same key.
     */
    private var youtubeKey: String? = null
    /**
     * True when the intent says the video was already watched, or after the first onVideoEnded.
     */
    private var videoPlayed = false
    /**
     * Set in onInitializationSuccess; onVideoStarted reads its duration, so it must be set before
     * playback starts.
     */
    private var youTubePlayer: YouTubePlayer? = null
    /**
     * Cancelled and cleared in onDestroy when set.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * Marks that the first onPlaying has set the countdown base, so later calls resume from the
     * paused value instead.
     */
    private var timerStarted = false
    /**
     * Holds the video duration after onVideoStarted, then clock minus base at each pause, which is
     * negative while a countdown still has time left.
     */
    private var pausedElapsedTime: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.online_assignment_playing_view)
        DebugLog.logInfo("Activity", "OnlineAssignmentsPlayingView")
        val bundle = intent.extras
        if (bundle != null) {
            uniqueCode = bundle.getString("UniqueCode")
            videoDetails = bundle.getSerializable("VideoDetails") as VideoLesson2?
            videoPlayed = bundle.getBoolean("IsVideoPlayed")
        }
        // Runs whether or not extras were present, so the lesson and code may still be null when
        // the player loads.
        initPlayer()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (null != countDownTimer) {
            countDownTimer?.cancel()
            countDownTimer = null
        }
    }

    /**
     * Guarded by isFinishing so no dialog opens on a closing activity; the activity finishes only
     * from the listener's onResult, not from onOkClicked.
     */
    private fun showCompletionAndFinish() {
        if (!isFinishing) {
            DialogUtils.showSuccessDialog(this, getString(R.string.video_assignment_completed_successfully), object : LoadListener {

                override fun onResult(result: Any?) {
                    finish()
                }

                override fun onOkClicked() {

                }
            })
        }
    }

    private fun submitViewRecord(viewRecord: JSONObject) {
        val submitViewsUrl = ApiEndpoints.getInstance(this).videoViewsUrl
        DebugLog.logInfo("submitted video played request url ", submitViewsUrl)
        DebugLog.logInfo("submitted video played request ", viewRecord.toString())
        var dialog: Dialog
        val service = NetworkServiceImpl.create()
        val delegate = DelegatingNetworkService(service)
        // Shown before the post and dismissed in the finally block, so it closes on success, error
        // text and exception alike.
        dialog = ProgressDialogHelper.companion.createLoadingDialog(this)
        dialog.show()
        delegate.requestPost(this, submitViewsUrl, viewRecord)
        { result ->

            try {
                if (result is JSONObject) {
                    val responseObj = result
                    DebugLog.logInfo("submitted video played response", responseObj.toString())
                    // The status text in VideoViewsResult is parsed into a key/value pair. Only
                    // the key success counts as done, and for any other key the value is shown as
                    // the error.
                    val s = responseObj.optString("VideoViewsResult")
                    val parse = CommonUtils.parseStatusResponse(this, s)
                    if (parse.key == "success") {
                        showCompletionAndFinish()
                    } else {
                        showError(parse.value as String)
                    }
                } else if (result is String) {
                    DebugLog.logDebug("submitted video played response error", result)
                    showError(result)
                }
            } catch (ex: Exception) {
                DebugLog.logDebug("submitted video played response exception", ex.message)
                showError(ex.message)
            } finally {
                dialog.dismiss()
            }
        }
    }

    private fun initPlayer() {
        val api = ApiEndpoints.getInstance(this)
        youtubeKey = api.mapsApiKey
        // Passes the endpoints' mapsApiKey as the player key; the outcome arrives in
        // onInitializationSuccess or onInitializationFailure.
        findViewById<YouTubePlayerView>(ViewIds.youtubeView).initialize(youtubeKey, this)
    }

    private fun showError(error: String?) {
        if (!isFinishing) {
            DialogUtils.showAlert(this, error)
        }
    }

    override fun onVideoEnded() {
        var error: String? = null
        // The chronometer is hidden only on the first end; both branches then build and send the
        // same record, so replaying an already watched video posts it again.
        if (!videoPlayed) {
            videoPlayed = true
            DebugLog.logInfo("Youtube", "onVideoEnded")
            findViewById<Chronometer>(ViewIds.chronometerTimeField).visibility = View.GONE
            // Without a network no record is built, and the failure text falls through to
            // showError at the end.
            if (!NetworkUtils.isNetworkAvailable(this)) {
                error = getString(R.string.internet_fail)
            } else {
                val viewRecord = JSONObject()
                val viewsArray = JSONArray()
                try {
                    viewRecord.put("Mode", "VideoViewed")
                    viewRecord.put("SCODE", uniqueCode)
                    viewRecord.put("VideoId", videoDetails?.videoId)
                    viewRecord.put("Status", 1)
                    viewRecord.put("CreatedBy", uniqueCode)
                    viewsArray.put(viewRecord)
                    val map = HashMap<String, String>()
                    map["VideoViews"] = viewsArray.toString()
                    // The map's text form is parsed back into a JSONObject holding the array under
                    // VideoViews; a put or parse failure lands in the catch and its message is
                    // shown.
                    val keysRequest = JSONObject(map.toString())
                    submitViewRecord(keysRequest)
                    // Returns so that showError below runs only when no request was started.
                    return
                } catch (ex: Exception) {
                    error = ex.message
                }

            }
        } else {

            if (!NetworkUtils.isNetworkAvailable(this)) {
                error = getString(R.string.internet_fail)
            } else {
                val viewRecord = JSONObject()
                val viewsArray = JSONArray()
                try {
                    viewRecord.put("Mode", "VideoViewed")
                    viewRecord.put("SCODE", uniqueCode)
                    viewRecord.put("VideoId", videoDetails?.videoId)
                    viewRecord.put("Status", 1)
                    viewRecord.put("CreatedBy", uniqueCode)
                    viewsArray.put(viewRecord)
                    val map = HashMap<String, String>()
                    map["VideoViews"] = viewsArray.toString()
                    val keysRequest = JSONObject(map.toString())
                    submitViewRecord(keysRequest)
                    return
                } catch (ex: Exception) {
                    error = ex.message
                }

            }
        }
        showError(error)
    }

    override fun onInitializationFailure(provider: YouTubePlayer.Provider?, result: YouTubeInitializationResult?) {
        if (result?.isUserRecoverableError!!) {
            // Request code 100 ties this dialog to onActivityResult, which initialises the player
            // again afterwards.
            result.getErrorDialog(this, 100).show()
        } else {
            showError(String.format(getString(R.string.you_tube_error_player), result.toString()))
        }
    }

    override fun onAdStarted() {

    }

    override fun onLoading() {

    }

    override fun onInitializationSuccess(provider: YouTubePlayer.Provider?, player: YouTubePlayer?, wasRestored: Boolean) {
        youTubePlayer = player
        player?.setFullscreenControlFlags(1)
        player?.addFullscreenControlFlag(2)
        // A video not yet watched gets the minimal style; an already watched one gets the default
        // style.
        if (!videoPlayed) {
            player?.setPlayerStyle(YouTubePlayer.PlayerStyle.MINIMAL)
        } else {
            player?.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT)
        }
        try {
            // A restored player resumes its loaded video with play, while a fresh one loads
            // videoUrl.
            if (wasRestored) {
                player?.setPlayerStateChangeListener(this)
                player?.play()
                player?.addFullscreenControlFlag(0)
            } else {
                // The state listener is attached on a fresh start and when the player is
                // restored.
                player?.setPlayerStateChangeListener(this)
                player?.loadVideo(videoDetails?.videoUrl)
            }
            player?.setPlaybackEventListener(object : YouTubePlayer.PlaybackEventListener {
                override fun onPlaying() {
                    if (!videoPlayed) {
                        // Countdown mode is set only above API 23; below that the chronometer
                        // keeps its default direction.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                            findViewById<Chronometer>(ViewIds.chronometerTimeField).isCountDown = true
                        }
                        if (!timerStarted) {
                            timerStarted = true
                            // On the first play the base is put one duration ahead, so the
                            // countdown shows the time left. For example, with 60000 ms stored by
                            // onVideoStarted, base becomes now + 60000 and the display starts at
                            // one minute.
                            findViewById<Chronometer>(ViewIds.chronometerTimeField).base = SystemClock.elapsedRealtime() + pausedElapsedTime
                        } else {
                            // On resume the saved offset is subtracted. In the example, pausing 10
                            // s in gives now − (start + 60000) = −50000, so the new base is now +
                            // 50000 and 50 seconds remain.
                            findViewById<Chronometer>(ViewIds.chronometerTimeField).base = SystemClock.elapsedRealtime() - pausedElapsedTime
                        }
                        findViewById<Chronometer>(ViewIds.chronometerTimeField).start()
                    }
                }

                override fun onBuffering(isBuffering: Boolean) {

                }

                override fun onPaused() {
                    if (!videoPlayed) {
                        findViewById<Chronometer>(ViewIds.chronometerTimeField).stop()
                        // Saves clock minus base so the next onPlaying can restore the same
                        // remaining time.
                        pausedElapsedTime = SystemClock.elapsedRealtime() - findViewById<Chronometer>(ViewIds.chronometerTimeField).base
                    }
                }

                override fun onStopped() {
                    if (!videoPlayed) {
                        // No offset is saved here, so the next onPlaying reuses the value from the
                        // last pause or from onVideoStarted.
                        findViewById<Chronometer>(ViewIds.chronometerTimeField).stop()
                    }
                }

                override fun onSeekTo(stringResId: Int) {

                }
            })
        } catch (ex: Exception) {
            showError(ex.message)
        }

    }

    override fun onError(reason: YouTubePlayer.ErrorReason?) {

    }

    override fun onLoaded(videoId: String?) {

    }

    override fun onVideoStarted() {
        // Stores the full duration in milliseconds as the countdown start for the first onPlaying.
        pausedElapsedTime = youTubePlayer!!.getDurationMillis().toLong()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Matches the request code of the recovery dialog from onInitializationFailure.
        if (requestCode == 100) {
            findViewById<YouTubePlayerView>(ViewIds.youtubeView).initialize(youtubeKey, this)
        }
    }
}

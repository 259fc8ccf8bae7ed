/*
 * Shows a YouTube video with a countdown chronometer and, once the video has played to its end,
 * lets the next button fetch a video link and open the second screen. onCreate reads the intent's
 * VideoUrl and calls setupViews, which initialises the player view with youtubeKey.
 * onInitializationSuccess then loads or resumes the video and attaches a playback listener that
 * drives the chronometer. onVideoEnded records completion in ObjectCache under
 * cache_sales_language_video, so a later launch reads the flag back in setupViews and starts with
 * the chronometer hidden and the button enabled. The button runs requestVideos, then
 * loadWebsiteVideos, then startVideoActivity, which passes the first returned Link to
 * FreeWebsiteSchoolTwoView.
 */
package com.britera.sucworld.views

import android.app.Dialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.Chronometer
import android.widget.TextView
import com.google.android.youtube.player.YouTubeBaseActivity
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerView
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.network.DelegatingNetworkService
import com.britera.sucworld.network.NetworkServiceImpl
import com.britera.sucworld.utils.AndroidUtils
import com.britera.sucworld.utils.AppUtils
import com.britera.sucworld.utils.CommonUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.DialogUtils
import com.britera.sucworld.utils.NetworkUtils
import com.britera.sucworld.utils.ObjectCache
import com.britera.sucworld.utils.ApiEndpoints
import com.britera.sucworld.views.customui.dialogs.ProgressDialogHelper
import org.json.JSONArray
import org.json.JSONObject

class FreeWebsiteSchoolOneView : YouTubeBaseActivity(), YouTubePlayer.OnInitializedListener,
    YouTubePlayer.PlayerStateChangeListener {

    /**
     * True once the video has played to its end, in this session or an earlier one as read from
     * the cache. While false, the playback callbacks drive the chronometer and the player uses the
     * minimal style.
     */
    private var videoEnded: Boolean = false
    /**
     * Link taken from the first entry of the website videos response. It is only overwritten when
     * a non-empty array arrives, so otherwise it keeps any value set by an earlier tap.
     */
    private var videoLink: String? = null
    private lateinit var youtubeKey: String
    private var youTubePlayer: YouTubePlayer? = null
    /**
     * Video loaded into the player, taken from the VideoUrl extra; it stays null when the intent
     * has no extras.
     */
    private var videoUrl: String? = null
    private var countDownTimer: CountDownTimer? = null
    /**
     * Tells onPlaying whether to start the countdown from the full duration or to resume from the
     * offset saved at the last pause.
     */
    private var hasStarted = false
    /**
     * Milliseconds used to set the chronometer base. It holds the video duration before the first
     * play, and after each pause it holds elapsed time minus base, which is negative while
     * counting down.
     */
    private var playbackOffset = 0L

    /**
     * Posts the body to the website videos endpoint with a loading dialog shown for the whole
     * call. The callback gets either a JSONObject on success or a String error message, and the
     * finally block dismisses the dialog on each path, including when parsing throws.
     */
    private fun loadWebsiteVideos(paramsData: JSONObject) {
        val progressDialog: Dialog
        val endPointsUrl = ApiEndpoints.getInstance(this).websiteVideosUrl
        DebugLog.logInfo("get website videos request url ", endPointsUrl)
        DebugLog.logInfo("get website videos request ", paramsData.toString())
        val networkService = NetworkServiceImpl.create()
        val delegatingService = DelegatingNetworkService(networkService)
        progressDialog = ProgressDialogHelper.companion.createLoadingDialog(this@FreeWebsiteSchoolOneView)
        progressDialog.show()
        delegatingService.requestPost(this, endPointsUrl, paramsData) { response ->
            try {
                if (response is JSONObject) {
                    DebugLog.logInfo("get website videos response", response.toString())
                    val parsedResult =
                        CommonUtils.parseStatusResponse(
                            this@FreeWebsiteSchoolOneView,
                            response.optString("GetWebsiteVideosResult")
                        )
                    // Any status other than success ends with the no-information alert. A success
                    // value that is not a String throws at the cast and is reported by the catch
                    // below.
                    if (parsedResult.key == "success") {
                        val videosObject = parsedResult.value as String
                        if (!TextUtils.isEmpty(videosObject)) {
                            val array = JSONArray(videosObject)
                            if (array.length() > 0) {
                                val jsonObject = array.getJSONObject(0)
                                videoLink = jsonObject.optString("Link", "")
                            }
                        }
                        // Called even when the value or the array was empty, so startVideoActivity
                        // decides between opening the next screen and showing the no-link alert.
                        startVideoActivity()
                    } else {
                        showAlert(getString(R.string.no_information_available))
                    }
                } else if (response is String) {
                    DebugLog.logDebug("get website videos Response error", response)
                    showAlert(response)
                }
            } catch (exception: Exception) {
                DebugLog.logDebug("get website videos Response Exception", exception.message)
                showAlert(exception.message)
            } finally {
                progressDialog.dismiss()
            }
        }
    }

    /**
     * Passes the link under the same VideoUrl extra key that this screen reads in onCreate.
     */
    private fun startVideoActivity() {
        if (!TextUtils.isEmpty(videoLink)) {
            val intent = Intent(this@FreeWebsiteSchoolOneView, FreeWebsiteSchoolTwoView::class.java)
            intent.putExtra("VideoUrl", videoLink)
            startActivity(intent)
        } else {
            showAlert(getString(R.string.no_videos_link_found))
        }
    }

    /**
     * Must run after setContentView, because every step looks views up by id.
     */
    private fun setupViews() {
        //step label//
        findViewById<TextView>(ViewIds.stepOneOutOfThreeField).text =
            AndroidUtils.replaceText(
                getString(R.string.step_out_of_three),
                1.toString(),
                "#$"
            )
        //next button
        findViewById<Button>(ViewIds.nextBtnField).setOnClickListener {
            //requestVideos
            requestVideos()
        }
        //youtube player//
        val endPointsUrl = ApiEndpoints.getInstance(this@FreeWebsiteSchoolOneView)
        youtubeKey = endPointsUrl.mapsApiKey
        // Initialisation completes asynchronously; the result arrives in onInitializationSuccess
        // or onInitializationFailure on this activity.
        findViewById<YouTubePlayerView>(ViewIds.youtubeView).initialize(youtubeKey, this)
        //check if it is already played//
        val objects = ObjectCache.loadObject("cache_sales_language_video", this)
        // Only a stored Boolean is used. Anything else, including no cached value, leaves
        // videoEnded false and the screen in its unwatched state.
        if (objects is Boolean) {
            videoEnded = objects
            if (videoEnded) {
                val chronometer = findViewById<Chronometer>(ViewIds.chronometerTimeField)
                chronometer.visibility = View.GONE
                val nextButton = findViewById<Button>(ViewIds.nextBtnField)
                AppUtils.enableView(nextButton)
            }
        }
    }

    /**
     * finalMessage is assigned exactly once on each failure path, and the successful path returns
     * before the alert. An exception thrown while building the body or starting the request is
     * shown as an alert.
     */
    private fun requestVideos() {
        val finalMessage: String?
        if (NetworkUtils.isNetworkAvailable(this@FreeWebsiteSchoolOneView)) {
            val lJsonArray = JSONArray()
            val paramsObject = JSONObject()
            try {
                // Body sent is {"GetWebsiteVideos":[{"ID":3}]}: the map's text is parsed back, so the
                // array goes as a JSON array, as the introduction screen sends it.
                paramsObject.put("ID", 3)
                lJsonArray.put(paramsObject)
                val paramsMap = HashMap<String, String>()
                paramsMap["GetWebsiteVideos"] = lJsonArray.toString()
                loadWebsiteVideos(JSONObject(paramsMap.toString()))
                return
            } catch (exception: Exception) {
                finalMessage = exception.message
            }
        } else {
            finalMessage = getString(R.string.internet_fail)
        }
        showAlert(finalMessage)
    }


    /**
     * Skips the dialog when the activity is finishing, since network and player callbacks can
     * arrive after the user has left.
     */
    private fun showAlert(finalMessage: String?) {
        if (!this@FreeWebsiteSchoolOneView.isFinishing) {
            DialogUtils.showAlert(this@FreeWebsiteSchoolOneView, finalMessage)
        }
    }

    /**
     * Persists completion so the next launch skips the countdown. From now on the playback
     * callbacks see videoEnded and leave the chronometer alone.
     */
    override fun onVideoEnded() {
        videoEnded = true
        DebugLog.logInfo("Youtube", "onVideoEnded")
        val chronometer = findViewById<Chronometer>(ViewIds.chronometerTimeField)
        chronometer.visibility = View.GONE
        ObjectCache.saveObject("cache_sales_language_video", this, true, 1)
        val nextButton = findViewById<Button>(ViewIds.nextBtnField)
        AppUtils.enableView(nextButton)
    }

    override fun onInitializationFailure(
        provider: YouTubePlayer.Provider?,
        result: YouTubeInitializationResult?
    ) {
        // A recoverable error shows the library's error dialog with request code 100, which
        // onActivityResult answers by initialising the player again; other errors are shown as
        // text.
        val userRecoverableError = result?.isUserRecoverableError!!
        if (userRecoverableError) {
            result.getErrorDialog(this@FreeWebsiteSchoolOneView, 100).show()
        } else {
            val errorString = String.format(
                getString(R.string.you_tube_error_player),
                result.toString()
            )
            showAlert(errorString)
        }
    }

    override fun onAdStarted() {
        DebugLog.logInfo("Youtube", "onAdStarted")
    }

    override fun onLoading() {
        DebugLog.logInfo("Youtube", "onLoading")
    }

    override fun onInitializationSuccess(
        provider: YouTubePlayer.Provider?,
        player: YouTubePlayer?,
        wasRestored: Boolean
    ) {
        youTubePlayer = player
        youTubePlayer?.setFullscreenControlFlags(1)
        youTubePlayer?.addFullscreenControlFlag(2)
        // Minimal style is used until the video has been watched to the end, after which the
        // default controls are shown.
        youTubePlayer?.setPlayerStyle(if (videoEnded) YouTubePlayer.PlayerStyle.DEFAULT else YouTubePlayer.PlayerStyle.MINIMAL)
        try {
            // On restore the player already holds the video, so it only resumes playback;
            // otherwise the video from the intent is loaded.
            if (wasRestored) {
                youTubePlayer?.setPlayerStateChangeListener(this)
                youTubePlayer?.play()
                youTubePlayer?.addFullscreenControlFlag(0)
            } else {
                // The state-change listener, and with it a(), is registered on a fresh load
                // and also when the player was restored.
                youTubePlayer?.setPlayerStateChangeListener(this)
                youTubePlayer?.loadVideo(videoUrl)
            }
            youTubePlayer?.setPlaybackEventListener(object : YouTubePlayer.PlaybackEventListener {
                override fun onPlaying() {
                    DebugLog.logInfo("onPlaying", "onPlaying")
                    if (!videoEnded) {
                        // Chronometer.isCountDown exists from API 24, the first level above M, so
                        // older devices do not switch the chronometer to counting down.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                            findViewById<Chronometer>(ViewIds.chronometerTimeField).isCountDown =
                                true
                        }
                        // Example: for a 60000 ms video, the first play sets base to now plus
                        // 60000, so the countdown shows one minute. Pausing 10 s later stores now
                        // minus base, which is -50000. Resuming then sets base to now plus 50000,
                        // showing the 50 s left.
                        if (!hasStarted) {
                            hasStarted = true
                            findViewById<Chronometer>(ViewIds.chronometerTimeField).base =
                                SystemClock.elapsedRealtime() + playbackOffset
                        } else {
                            findViewById<Chronometer>(ViewIds.chronometerTimeField).base =
                                SystemClock.elapsedRealtime() - playbackOffset
                        }
                        findViewById<Chronometer>(ViewIds.chronometerTimeField).start()
                    }
                }

                override fun onBuffering(isBuffering: Boolean) {

                }

                override fun onPaused() {
                    DebugLog.logInfo("onPaused", "onPaused")
                    if (!videoEnded) {
                        findViewById<Chronometer>(ViewIds.chronometerTimeField).stop()
                        playbackOffset =
                            SystemClock.elapsedRealtime() - findViewById<Chronometer>(ViewIds.chronometerTimeField).base
                    }
                }

                override fun onStopped() {
                    DebugLog.logInfo("onStopped", "onStopped")
                    // Stops the chronometer without saving an offset, so a later onPlaying resumes
                    // from the offset of the last pause, or from the duration if there was no
                    // pause.
                    if (!videoEnded) {
                        findViewById<Chronometer>(ViewIds.chronometerTimeField).stop()
                    }
                }

                override fun onSeekTo(newPositionMillis: Int) {

                }
            })
        } catch (exception: Exception) {
            showAlert(exception.message)
        }
    }

    override fun onError(reason: YouTubePlayer.ErrorReason?) {
        DebugLog.logInfo("Youtube", "onLoading")
    }

    override fun onLoaded(videoId: String?) {
        DebugLog.logInfo("Youtube", "onLoaded $videoId")
    }

    override fun onVideoStarted() {
        DebugLog.logInfo("Youtube", "onVideoStarted")
        // Seeds playbackOffset with the duration, which onPlaying uses as the countdown length on
        // the first play.
        playbackOffset = youTubePlayer!!.getDurationMillis().toLong()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the code 100 used by the error dialog triggers a retry; the result code is not
        // checked.
        if (requestCode == 100) {
            //retry init
            findViewById<YouTubePlayerView>(ViewIds.youtubeView).initialize(youtubeKey, this)
        }
    }

    override fun onBackPressed() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.free_website_school_one_view)
        DebugLog.logInfo("Activity", "FreeWebsiteSchoolOneView")
        val extras = intent.extras
        if (extras != null) {
            videoUrl = extras.getString("VideoUrl")
        }
        setupViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (countDownTimer != null) {
            countDownTimer!!.cancel()
            countDownTimer = null
        }
    }
}

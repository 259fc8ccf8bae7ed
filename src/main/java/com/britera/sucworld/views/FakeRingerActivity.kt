/*
 * Shows a simulated incoming call screen that rings, vibrates and posts a notification, then plays
 * an audio file when the user slides to answer. onCreate reads the audio File and caller title
 * from the intent extras and hands off to showIncomingCall, which wires the slide gesture, the
 * end-call button and a 60-second timeout. Answering stops the ringing, plays the file and starts
 * a per-second ticker that advances callDuration. Every exit path goes through finish, and
 * onDestroy then cleans up and uses callDuration to choose between the answered and missed-call
 * outcomes. The handler carries both the timeout and the ticker, and notificationManager is set
 * during showIncomingCall and reused by the missed-call notification.
 */
package com.britera.sucworld.views

import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.Ringtone
import android.media.RingtoneManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.PowerManager
import android.os.Vibrator
import android.support.v4.app.NotificationCompat
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.views.customui.CustomImageView

import java.io.File
import java.io.FileInputStream
import java.util.Locale

class FakeRingerActivity : AppCompatActivity() {
    /**
     * Seconds of answered call time, advanced only by the ticker started on a right swipe; it
     * stays 0 when the call is declined or times out, which is how onDestroy tells a missed call
     * from an answered one.
     */
    private var callDuration: Long = 0
    private var wakeLock: PowerManager.WakeLock? = null
    private var notificationManager: NotificationManager? = null
    private var mediaPlayer: MediaPlayer? = null
    private var ringtone: Ringtone? = null
    private var vibrator: Vibrator? = null
    private var audioFile: File? = null
    private var audioManager: AudioManager? = null
    /**
     * Built while the activity is constructed, so it posts to that thread's looper; onDestroy
     * removes everything it holds, both the timeout and the ticker.
     */
    val handler = Handler()
    private var title: String? = null

    //Ends the call and closes the screen
    private fun onPlaybackCompleted() {
        DebugLog.logInfo("audio play", "completed")
        finish()
    }

    private fun recordAnsweredCall() {
    }

    //Show incoming call
    private fun showIncomingCall() {
        val powerManager =
            getSystemService(POWER_SERVICE) as PowerManager
        notificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        val notificationBuilder: NotificationCompat.Builder
        notificationBuilder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance: Int = NotificationManager.IMPORTANCE_DEFAULT
            val notificationChannel = NotificationChannel("ID", "Name", importance)
            notificationManager!!.createNotificationChannel(notificationChannel)
            NotificationCompat.Builder(this, notificationChannel.id)
        } else {
            NotificationCompat.Builder(this)
        }
        val pulse = AnimationUtils.loadAnimation(
            this, R.anim.ring_expand
        )
        val animShrink = AnimationUtils.loadAnimation(
            this, R.anim.ring_shrink
        )
        val callBg = getDrawable(R.drawable.call_ringing_bg)
        audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
        // Proximity lock turns the screen off while the phone is held to the ear; it is only
        // acquired after answering and released in onDestroy.
        wakeLock =
            powerManager.newWakeLock(
                PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK or
                        PowerManager.ON_AFTER_RELEASE,
                "MyTag:StudentUniqueCard"
            )
        // Current ringer mode and volumes are read but not kept
        audioManager?.ringerMode!!
        audioManager?.getStreamVolume(AudioManager.STREAM_RING)!!
        audioManager?.getStreamVolume(AudioManager.STREAM_MUSIC)!!
        // These flags let the call screen wake the display and appear over the lock screen.
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD)
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
        // Not reference counted, so the single release in onDestroy drops the lock however many
        // times it was acquired.
        if (wakeLock != null) wakeLock!!.setReferenceCounted(false)
        notificationBuilder.setSmallIcon(R.drawable.ic_call)
        notificationBuilder.setOngoing(false)
        notificationBuilder.setContentTitle(title)
        notificationBuilder.setColor(Color.rgb(4, 137, 209))
        notificationBuilder.setContentText(resources.getString(R.string.incoming_call))
        // Id 1001 is the incoming-call notification that onDestroy cancels.
        notificationManager!!.notify(1001, notificationBuilder.build())
        // Unanswered calls end after 60 s; callDuration is then still 0, so onDestroy posts the
        // missed-call notification.
        handler.postDelayed(finishRunnable, 60000)
        // Slide gesture on the call button: ACTION_DOWN stores the start point, and ACTION_MOVE
        // compares the current x with it. For example, from downX = 100, a move to x = 301 answers
        // (301 - 200 > 100), while a move to x = -101 declines (-101 + 200 < 100).
        findViewById<CustomImageView>(ViewIds.callActionBtnField).setOnTouchListener(object :
            View.OnTouchListener {
            var downX: Float = 0f
            var downY: Float = 0f
            var lastX: Float = 0f
            var lastY: Float = 0f
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    // Pressing shows the answer and decline hints and hides the button until the
                    // finger lifts.
                    MotionEvent.ACTION_DOWN -> {
                        downX = event.x;
                        downY = event.y;
                        findViewById<ImageView>(ViewIds.ringField).startAnimation(
                            pulse
                        );
                        findViewById<ImageButton>(ViewIds.callActionAnswerField).visibility =
                            View.VISIBLE
                        findViewById<ImageButton>(ViewIds.callActionDeclineField).visibility =
                            View.VISIBLE
                        findViewById<CustomImageView>(ViewIds.callActionBtnField).visibility =
                            View.INVISIBLE
                    }
                    MotionEvent.ACTION_MOVE -> {
                        lastX = event.x
                        lastY = event.y

                        // Right swipe answers: the slide controls are removed, the timeout is
                        // cancelled, the ringing stops and the in-call layout is shown.
                        if (lastX - 200 > downX) {
                            //moved Right
                            try {
                                findViewById<RelativeLayout>(ViewIds.callActionButtonsField).removeView(
                                    findViewById<CustomImageView>(ViewIds.callActionBtnField)
                                );
                                findViewById<RelativeLayout>(ViewIds.callActionButtonsField).removeView(
                                    findViewById<ImageView>(ViewIds.ringField)
                                );
                                findViewById<RelativeLayout>(ViewIds.callActionButtonsField).removeView(
                                    findViewById<ImageButton>(ViewIds.callActionAnswerField)
                                );
                                findViewById<RelativeLayout>(ViewIds.callActionButtonsField).removeView(
                                    findViewById<ImageButton>(ViewIds.callActionDeclineField)
                                );
                                // Without this the answered call would still be cut off at the
                                // 60-second mark.
                                handler.removeCallbacks(finishRunnable)
                                findViewById<TextView>(ViewIds.callStatusField).text = ""
                                stopRinging()
                                findViewById<RelativeLayout>(ViewIds.main).background = callBg
                                findViewById<ImageButton>(ViewIds.endCallField).visibility = View.VISIBLE
                                // Proximity lock is held for at most 10 000 ms.
                                if (wakeLock != null) wakeLock!!.acquire(10000)
                                playAudioFile()
                                // Ticker formats the current value before incrementing it, so the
                                // first frame, 10 ms after answering, shows 00:00. At callDuration
                                // = 75 it shows 75 % 3600 / 60 = 1 and 75 % 60 = 15, which gives
                                // 01:15. Hours are dropped, so 3725 shows 02:05. It reposts itself
                                // every 1000 ms until onDestroy clears the handler.
                                handler.postDelayed(object : Runnable {
                                    override fun run() {
                                        val strTimeFormat = String.format(
                                            Locale.US, "%02d:%02d",
                                            /* Minutes */
                                            callDuration % 3600 / 60,
                                            /* Seconds */callDuration % 60
                                        )
                                        callDuration++
                                        findViewById<TextView>(ViewIds.callDurationField).text =
                                            strTimeFormat
                                        handler.postDelayed(this, 1000)
                                    }
                                }, 10)
                            } catch (exception: Exception) {
                                DebugLog.logDebug("play exception", exception.message)
                            }
                        } else if (lastX + 200 < downX) {
                            //moved Left
                            onPlaybackCompleted()
                        }
                    }
                    // Lifting or cancelling the touch restores the idle state: the hints are
                    // hidden, the ring shrinks and the button returns.
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        findViewById<ImageButton>(ViewIds.callActionAnswerField).visibility =
                            View.INVISIBLE
                        findViewById<ImageButton>(ViewIds.callActionDeclineField).visibility =
                            View.INVISIBLE
                        findViewById<ImageView>(ViewIds.ringField).startAnimation(
                            animShrink
                        );
                        findViewById<CustomImageView>(ViewIds.callActionBtnField).visibility =
                            View.VISIBLE
                    }
                }
                return false
            }
        })
        val pulseCallIcon = AnimationUtils.loadAnimation(
            this, R.anim.call_status_pulse
        )
        findViewById<TextView>(ViewIds.callStatusField).startAnimation(
            pulseCallIcon
        )
        // getRingtone may return null when no default ringtone exists; the ?. calls then skip
        // playing.
        ringtone = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE))
        vibrator = getSystemService(
            Context.VIBRATOR_SERVICE
        ) as Vibrator
        ringtone?.play()
        // The first value is the initial delay, and off and on times then alternate at 1000 ms;
        // repeat index 0 loops the pattern until stopRinging cancels it.
        val pattern =
            longArrayOf(1000, 1000, 1000, 1000, 1000)
        vibrator?.vibrate(
            pattern,
            0
        )
        // Button is only made visible after answering, at the right-swipe branch.
        findViewById<ImageButton>(ViewIds.endCallField)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onPlaybackCompleted()
            }
        })
    }

    //Show missed call
    private fun showMissedCallNotification() {
        // Uses the notificationManager assigned in showIncomingCall; if it is null, the channel
        // creation and the final notify are both skipped.
        val notificationBuilder: NotificationCompat.Builder
        notificationBuilder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance: Int = NotificationManager.IMPORTANCE_DEFAULT
            val notificationChannel = NotificationChannel("ID", "Name", importance)
            notificationManager?.createNotificationChannel(notificationChannel)
            NotificationCompat.Builder(this, notificationChannel.id)
        } else {
            NotificationCompat.Builder(this)
        }
        notificationBuilder.setSmallIcon(android.R.drawable.stat_notify_missed_call)
        notificationBuilder.setContentTitle(getString(R.string.app_name))
        notificationBuilder.setContentText(resources.getString(R.string.missed_call))
        notificationBuilder.setColor(Color.rgb(4, 137, 209))
        notificationBuilder.setAutoCancel(true)
        val intent = Intent(
            Intent.ACTION_VIEW
        )
        // Tapping the notification opens the call log list; FLAG_CANCEL_CURRENT replaces any
        // earlier PendingIntent with request code 0.
        intent.type = "vnd.android.cursor.dir/calls"
        val contentIntent = PendingIntent.getActivity(
            this, 0, intent,
            PendingIntent.FLAG_CANCEL_CURRENT
        )
        notificationBuilder.setContentIntent(contentIntent)
        intent.type = "vnd.android.cursor.dir/calls"
        // Id 1002 differs from 1001, so the cancel(1001) in onDestroy does not remove this
        // notification.
        if (notificationManager != null) notificationManager!!.notify(1002, notificationBuilder.build())
    }

    /**
     * Plays audioFile through a file descriptor: the stream is opened, prepared asynchronously and
     * started in onPrepared, and on completion the call ends through onPlaybackCompleted. Any
     * exception, or an empty path, finishes the activity instead.
     */
    private fun playAudioFile() {
        if (!TextUtils.isEmpty(audioFile.toString())) {
            mediaPlayer = MediaPlayer()
            try {
                val b = audioFile?.let { FileInputStream(it) }
                // The player keeps its own copy of the descriptor, so the stream is closed as soon
                // as setDataSource returns.
                b!!.use { mediaPlayer!!.setDataSource(it.fd) }
                mediaPlayer!!.prepareAsync()
                mediaPlayer!!.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
                    override fun onPrepared(mp: MediaPlayer) {
                        //Calling media player start method inside onPrepareListener
                        if (mediaPlayer != null) mediaPlayer!!.start()
                    }
                })
                mediaPlayer!!.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
                    override fun onCompletion(mp: MediaPlayer) {
                        b.close()
                        // Reaching the end of the audio ends the call just as the end-call button
                        // does.
                        onPlaybackCompleted()
                    }
                })
            } catch (exception: Exception) {
                DebugLog.logInfo("Audio play exception", exception.message)
                finish()
            }
        } else {
            DebugLog.logInfo("Audio play error", "empty file")
            finish()
        }
    }

    /**
     * Called on answer, on volume or power keys and again in onDestroy; the null checks let it run
     * before the ringtone and vibrator exist.
     */
    private fun stopRinging() {
        if (vibrator != null) vibrator!!.cancel()
        if (ringtone != null) ringtone!!.stop()
    }

    /**
     * Stops, resets and releases the player, then nulls the field, so a second call does nothing.
     */
    private fun stopMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer!!.stop()
            mediaPlayer!!.reset()
            mediaPlayer!!.release()
            mediaPlayer = null
        }
    }

    /**
     * Property initializers run during construction, before onCreate, so this is set by the time
     * showIncomingCall posts it.
     */
    private val finishRunnable: Runnable = object : Runnable {
        override fun run() {
            finish()
        }
    }

    /**
     * Suppresses lint on the wake lock tag.
     */
    @SuppressLint("InvalidWakeLockTag")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fake_ringer)
        val powerManager =
            getSystemService(POWER_SERVICE) as PowerManager
        // isInteractive is false when the screen is off; a partial lock then holds the CPU awake
        // for 1000 ms while the screen starts.
        if (!powerManager.isInteractive) { // if screen is off, keep the CPU awake briefly
            val wl =
                powerManager.newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK,
                    "MyCpuLock"
                )
            wl.acquire(1000)
        }
        DebugLog.logInfo("Activity", "FakeRingerActivity")
        if (intent != null) {
            val bundle = intent.extras
            if (bundle != null) {
                // Expects the extra under "AudioFilePath" to be a serialized File; it is deleted
                // in onDestroy, so each file is played for at most one call.
                audioFile = bundle["AudioFilePath"] as File?
                title = bundle.getString("title")
            }
        }
        DebugLog.logInfo("Audio file Path in fake ringer", audioFile)
        // With an empty or missing title, the caller name keeps the text from the layout.
        if (!TextUtils.isEmpty(title)) {
            findViewById<TextView>(ViewIds.callerNameField).text = title
        }
        // Must follow setContentView, because showIncomingCall looks up views from the layout.
        showIncomingCall()
    }

    /**
     * Cleanup order: the player is stopped and every pending handler task removed first, so the
     * ticker cannot change callDuration after it is read. The incoming notification is then
     * replaced by the missed-call one when no second was counted. Finally the audio file is
     * deleted, volumes are set, the wake lock is released and any remaining ringing stops.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopMediaPlayer()
        handler.removeCallbacksAndMessages(null)
        if (notificationManager != null) notificationManager!!.cancel(1001)
        if (callDuration > 0) {
            recordAnsweredCall()
        } else {
            showMissedCallNotification()
        }
        audioFile?.delete()
        setVolumesMax()
        if (wakeLock != null) wakeLock!!.release()
        stopRinging()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            // Other keys, including back, fall through to the default handling.
            KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_POWER -> {
                stopRinging(); // user pressed volume or power button, stop ringtone
                return true // consume the key, do nothing else
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Called only from onDestroy; 100 is passed as the volume index for the music and alarm
     * streams, and flags 0 show no volume UI.
     */
    private fun setVolumesMax() {
        audioManager?.setStreamVolume(AudioManager.STREAM_MUSIC, 100, 0)
        audioManager?.setStreamVolume(AudioManager.STREAM_ALARM, 100, 0)
    }
}

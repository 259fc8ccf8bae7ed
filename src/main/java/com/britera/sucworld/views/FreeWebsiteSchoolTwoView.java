/*
 * Plays a video in an embedded YouTube player as step two of three and keeps the Next button
 * disabled until the video has ended once. onCreate reads the "VideoUrl" extra, then setupViews
 * starts player initialization, and the player callbacks on this activity load or resume the
 * video. The playback listener drives a Chronometer countdown through the shared elapsedTime and
 * playbackStarted fields. When the video ends, a flag is saved in ObjectCache, so a later visit
 * hides the timer and enables Next at once.
 */
package com.britera.sucworld.views;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.britera.sucworld.R;
import com.britera.sucworld.ViewIds;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AndroidUtils;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ObjectCache;

import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public final class FreeWebsiteSchoolTwoView extends YouTubeBaseActivity implements YouTubePlayer.PlayerStateChangeListener, YouTubePlayer.OnInitializedListener {
	private YouTubePlayer youTubePlayer;
	private String youtubeKey;
	private String videoUrl;
	/**
	 * True once the video has ended here or the cached flag says so; it stops all chronometer
	 * updates and selects the DEFAULT player style.
	 */
	private boolean videoEnded;
	private CountDownTimer countDownTimer;

	/**
	 * Milliseconds shared by the callbacks: the video duration after onVideoStarted, the remaining
	 * time after a restore, or the chronometer offset captured at pause.
	 */
	private long elapsedTime;
	/**
	 * Tells the first onPlaying, which starts the countdown from elapsedTime, apart from later
	 * resumes.
	 */
	private boolean playbackStarted;
	/**
	 * Lazily created map from view id to view, filled by findCachedView.
	 */
	private HashMap viewCache;

	/**
	 * These static helpers take the instance explicitly; the anonymous listeners call
	 * navigateToNext and setElapsedTime through them.
	 */
	public static final long getElapsedTime(FreeWebsiteSchoolTwoView view) {
		return view.elapsedTime;
	}

	public static final boolean isVideoEnded(FreeWebsiteSchoolTwoView view) {
		return view.videoEnded;
	}

	public static final boolean isPlaybackStarted(FreeWebsiteSchoolTwoView view) {
		return view.playbackStarted;
	}

	public static final void navigateToNext(FreeWebsiteSchoolTwoView view) {
		view.openNextScreen();
	}

	public static final void setPlaybackStarted(FreeWebsiteSchoolTwoView view, boolean playbackStarted) {
		view.playbackStarted = playbackStarted;
	}

	public static final void setElapsedTime(FreeWebsiteSchoolTwoView view, long elapsedTime) {
		view.elapsedTime = elapsedTime;
	}

	private final void setupViews() {
		TextView stepField = (TextView)this.findCachedView(ViewIds.stepTwoOutOfThreeField);
		// The step label comes from the step_out_of_three string, passed through
		// AndroidUtils.replaceText with the value "2" and the token "#$".
		stepField.setText(AndroidUtils.INSTANCE.replaceText(this.getString(R.string.step_out_of_three), "2", "#$"));
		((Button)this.findCachedView(ViewIds.nextBtnField)).setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View it) {
				FreeWebsiteSchoolTwoView.navigateToNext(FreeWebsiteSchoolTwoView.this);
			}
		});
		ApiEndpoints serviceUrls = ApiEndpoints.getInstance(this);
		// The key from getMapsApiKey is stored so onActivityResult can repeat the same initialize
		// call; the outcome arrives in onInitializationSuccess or onInitializationFailure.
		this.youtubeKey = serviceUrls.getMapsApiKey();
		((YouTubePlayerView)this.findCachedView(ViewIds.youtubeView)).initialize(this.youtubeKey, this);
		// Only a stored Boolean counts; null or any other type leaves videoEnded false and Next as
		// the layout defines it.
		Object isVideoAlreadyShown = ObjectCache.loadObject("cache_sales_about_us_video", this);
		if (isVideoAlreadyShown != null && isVideoAlreadyShown instanceof Boolean) {
			this.videoEnded = ((Boolean)isVideoAlreadyShown).booleanValue();
			if (this.videoEnded) {
				Chronometer chronometer = (Chronometer)this.findCachedView(ViewIds.chronometerTimeField);
				// Gone rather than invisible, so the hidden timer takes no space.
				chronometer.setVisibility(View.GONE);
				AppUtils.enableView((Button)this.findCachedView(ViewIds.nextBtnField));
			}
		}

	}

	/**
	 * Step three is started on top of this activity, which stays on the back stack.
	 */
	private final void openNextScreen() {
		this.startActivity(new Intent(this, FreeWebsiteSchoolThreeView.class));
	}

	/**
	 * Skipped while the activity is finishing, so no dialog is attached to a closing window.
	 */
	private final void showError(String errorMessage) {
		if (!this.isFinishing()) {
			DialogUtils.showAlert(this, errorMessage);
		}
	}

	/**
	 * Saves true under the same key setupViews reads, so the unlock also holds on later visits.
	 */
	@Override
	public void onVideoEnded() {
		this.videoEnded = true;
		DebugLog.logInfo("Youtube", "onVideoEnded");
		Chronometer chronometer = (Chronometer)this.findCachedView(ViewIds.chronometerTimeField);
		chronometer.setVisibility(View.GONE);
		ObjectCache.saveObject("cache_sales_about_us_video", this, true, 1);
		AppUtils.enableView((Button)this.findCachedView(ViewIds.nextBtnField));
	}

	/**
	 * A user-recoverable error shows the library's own dialog with request code 100, which
	 * onActivityResult answers by initializing again; any other error shows the formatted
	 * you_tube_error_player message.
	 */
	@Override
	public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
		Boolean isRecoverable;
		if (result != null) {
			isRecoverable = result.isUserRecoverableError();
		} else {
			isRecoverable = null;
		}

		if (isRecoverable) {
			result.getErrorDialog(this, 100).show();
		} else {
			String format = this.getString(R.string.you_tube_error_player);
			Object[] args = new Object[]{result.toString()};
			String message = String.format(format, Arrays.copyOf(args, args.length));
			this.showError(message);
		}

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
	public void onInitializationSuccess(YouTubePlayer.Provider provider, final YouTubePlayer player, boolean wasRestored) {
		this.youTubePlayer = player;
		if (player != null) {
			player.setFullscreenControlFlags(1);
		}

		if (player != null) {
			player.addFullscreenControlFlag(2);
		}

		// MINIMAL while the video is still unwatched, DEFAULT once it has ended.
		YouTubePlayer.PlayerStyle style;
		if (!this.videoEnded) {
			if (player != null) {
				style = YouTubePlayer.PlayerStyle.MINIMAL;
				player.setPlayerStyle(style);
			}
		} else if (player != null) {
			style = YouTubePlayer.PlayerStyle.DEFAULT;
			player.setPlayerStyle(style);
		}


		try {
			// A restored player gets no new video and resumes its countdown from the remaining
			// time. Only a fresh start loads videoUrl.
			if (wasRestored) {
				if (player != null) {
					player.setPlayerStateChangeListener(this);
					// Remaining time, e.g. a 300000 ms video at 120000 ms leaves elapsedTime
					// 180000, which the next first onPlaying adds to the chronometer base.
					this.elapsedTime = player.getDurationMillis() - player.getCurrentTimeMillis();
					player.play();
				}

				if (player != null) {
					player.addFullscreenControlFlag(0);
				}
			} else {
				if (player != null) {
					player.setPlayerStateChangeListener(this);
				}

				if (player != null) {
					player.loadVideo(this.videoUrl);
				}
			}

			if (player != null) {
				// Every callback here does nothing once videoEnded is true, so a finished video
				// leaves the hidden chronometer untouched.
				player.setPlaybackEventListener(new YouTubePlayer.PlaybackEventListener() {
					@Override
					public void onPlaying() {
						DebugLog.logInfo("onPlaying", "onPlaying");
						if (!FreeWebsiteSchoolTwoView.this.videoEnded) {
							// Chronometer.setCountDown exists only from API 24, hence the check
							// above M; older devices count upward from the same base.
							if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
								Chronometer countDownField = (Chronometer)FreeWebsiteSchoolTwoView.this.findCachedView(ViewIds.chronometerTimeField);
								countDownField.setCountDown(true);
							}

							// The first start adds the stored time to the base, later starts subtract the time kept at pause
							Chronometer chronometer;
							long base;
							if (!FreeWebsiteSchoolTwoView.this.playbackStarted) {
								FreeWebsiteSchoolTwoView.this.playbackStarted = true;
								chronometer = (Chronometer)FreeWebsiteSchoolTwoView.this.findCachedView(ViewIds.chronometerTimeField);
								base = SystemClock.elapsedRealtime() + FreeWebsiteSchoolTwoView.this.elapsedTime;
							} else {
								chronometer = (Chronometer)FreeWebsiteSchoolTwoView.this.findCachedView(ViewIds.chronometerTimeField);
								// Example: a first start at clock 10000 with elapsedTime 180000
								// gives base 190000 (3:00 left); a pause at 70000 stores 70000 −
								// 190000 = −120000; a resume at 100000 gives base 220000, again
								// 2:00 left.
								base = SystemClock.elapsedRealtime() - FreeWebsiteSchoolTwoView.this.elapsedTime;
							}

							chronometer.setBase(base);
							((Chronometer)FreeWebsiteSchoolTwoView.this.findCachedView(ViewIds.chronometerTimeField)).start();
						}

					}

					@Override
					public void onBuffering(boolean isBuffering) {
					}

					@Override
					public void onPaused() {
						DebugLog.logInfo("onPaused", "onPaused");
						if (!FreeWebsiteSchoolTwoView.this.videoEnded) {
							((Chronometer)FreeWebsiteSchoolTwoView.this.findCachedView(ViewIds.chronometerTimeField)).stop();
							FreeWebsiteSchoolTwoView view = FreeWebsiteSchoolTwoView.this;
							long now = SystemClock.elapsedRealtime();
							Chronometer chronometer = (Chronometer)FreeWebsiteSchoolTwoView.this.findCachedView(ViewIds.chronometerTimeField);
							// Base subtracted from now is negative while time remains, which the
							// resume branch above turns back into a later base.
							FreeWebsiteSchoolTwoView.setElapsedTime(view, now - chronometer.getBase());
						}

					}

					@Override
					public void onStopped() {
						DebugLog.logInfo("onStopped", "onStopped");
						// Unlike onPaused, no offset is saved here, so a later onPlaying reuses
						// the last stored elapsedTime.
						if (!FreeWebsiteSchoolTwoView.this.videoEnded) {
							((Chronometer)FreeWebsiteSchoolTwoView.this.findCachedView(ViewIds.chronometerTimeField)).stop();
						}

					}

					@Override
					public void onSeekTo(int newPositionMillis) {
					}
				});
			}
		} catch (Exception e) {
			this.showError(e.getMessage());
		}

	}

	@Override
	public void onError(YouTubePlayer.ErrorReason reason) {
		DebugLog.logInfo("Youtube", "onError " + reason);
		this.showError(String.format(this.getString(R.string.you_tube_error_player), String.valueOf(reason)));
	}

	@Override
	public void onLoaded(String loadedVideoId) {
		DebugLog.logInfo("Youtube", "onLoaded " + loadedVideoId);
	}

	@Override
	public void onVideoStarted() {
		DebugLog.logInfo("Youtube", "onVideoStarted");
		YouTubePlayer player = this.youTubePlayer;
		Long millis;
		if (player != null) {
			millis = (long)player.getDurationMillis();
		} else {
			millis = null;
		}

		// Overwrites elapsedTime with the full duration, so a first onPlaying after this counts
		// down from the whole video length.
		this.elapsedTime = millis.longValue();
		// Minutes and seconds within the hour for logging only; e.g. 185000 ms gives 3 and 185 −
		// 180 = 5, so "03:05".
		String time = String.format("%02d:%02d", Arrays.copyOf(new Object[]{TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)), TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))}, 2));
		DebugLog.logInfo("JaneDoe", "time " + time);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 100 is the one given to the recoverable-error dialog, so its return retries player
		// initialization.
		if (requestCode == 100) {
			((YouTubePlayerView)this.findCachedView(ViewIds.youtubeView)).initialize(this.youtubeKey, this);
		}

	}

	@Override
	public void onBackPressed() {
		this.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.free_website_school_two_view);
		DebugLog.logInfo("Activity", "FreeWebsiteSchoolTwoView");
		Intent intent = this.getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			// Without extras videoUrl stays null and is passed as such to loadVideo.
			this.videoUrl = extras.getString("VideoUrl");
		}

		this.setupViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CountDownTimer timer = this.countDownTimer;
		if (timer != null) {
			timer.cancel();

			this.countDownTimer = null;
		}

	}

	/**
	 * A missing view is stored as null, and since get then returns null again, each later call
	 * repeats findViewById for it.
	 */
	public View findCachedView(int viewId) {
		if (this.viewCache == null) {
			this.viewCache = new HashMap();
		}

		View view = (View)this.viewCache.get(viewId);
		if (view == null) {
			view = this.findViewById(viewId);
			this.viewCache.put(viewId, view);
		}

		return view;
	}
}

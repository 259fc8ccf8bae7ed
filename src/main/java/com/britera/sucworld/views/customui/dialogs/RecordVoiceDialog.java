/*
 * Records microphone audio to one fixed file in the app's external directory, lets the user play
 * it back, and hands the file path to the listener on confirm. The shared state is the recorder,
 * the player and filePath. startRecording sets the path before prepareRecorder uses it, and
 * onConfirm accepts only a non-empty path. Each action enables and disables the five buttons to
 * show which step may come next: record, then stop, then play or confirm.
 */
package com.britera.sucworld.views.customui.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import com.britera.sucworld.R;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;

import java.io.File;
import java.io.IOException;

public class RecordVoiceDialog extends DialogFragment implements
		OnClickListener {

	private Dialog dialog;
	private LoadListener listener;

	private Button recordButton;
	private Button stopRecordButton;
	private Button playButton;
	private Button confirmButton;
	private Button stopPlayingButton;

	private MediaRecorder recorder;
	private MediaPlayer player;

	/**
	 * Null until a recording starts, and reset to null when one fails to start; onConfirm tests
	 * this value.
	 */
	private String filePath = null;

	private void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * An empty path means nothing was recorded, so an alert asks for a recording and the dialog
	 * stays open. The listener is called without a null check, so setListener must come before
	 * confirm.
	 */
	private void onConfirm() {
		if (TextUtils.isEmpty(filePath)) {
			DialogUtils.showAlert(getActivity(),
					getString(R.string.record_voice_confirmation));
			return;
		}

		listener.onResult(filePath);
		dismissDialog();
	}

	private void bindViews(View mainView) {
		recordButton = mainView.findViewById(R.id.record_btn_field);
		playButton = mainView.findViewById(R.id.record_play_btn_field);
		stopRecordButton = (Button) mainView
				.findViewById(R.id.record_stop_btn_field);
		stopPlayingButton = (Button) mainView
				.findViewById(R.id.stop_playing_recording_btn_field);
		confirmButton = mainView.findViewById(R.id.confirm_btn_field);

		recordButton.setOnClickListener(this);
		playButton.setOnClickListener(this);
		stopRecordButton.setOnClickListener(this);
		stopPlayingButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
	}

	public static RecordVoiceDialog newInstance() {
		RecordVoiceDialog frag = new RecordVoiceDialog();

		Bundle args = new Bundle();
		frag.setArguments(args);

		return frag;
	}

	/**
	 * All five buttons are disabled during playback, so it ends only through the completion
	 * listener, which stops the recorder and restores the buttons, or through the prepare failure
	 * path below.
	 */
	private void playRecording() {
		AppUtils.disableView(stopRecordButton);
		AppUtils.disableView(playButton);
		AppUtils.disableView(confirmButton);
		AppUtils.disableView(recordButton);
		AppUtils.disableView(stopPlayingButton);

		player = new MediaPlayer();
		try {
			player.setDataSource(filePath);
			player.setOnCompletionListener(mp -> {
				stopRecording();
				stopPlayback();

			});
			player.prepare();
		} catch (IOException e) {
			e.printStackTrace();
			player.release();
			player = null;
			stopPlayback();
			return;
		}

		player.start();

	}

	private void startRecording() {
		// The path must be set first because prepareRecorder passes it to setOutputFile. The file
		// name never changes, so each new recording replaces the last one.
		filePath = getRecordingPath();

		prepareRecorder();
		try {
			recorder.prepare();
			recorder.start();
		} catch (IllegalStateException e) {
			DebugLog.logDebug("IllegalStateException", e.getMessage());
			onRecordingFailed();
			return;
		} catch (IOException e) {
			DebugLog.logDebug("IOException", e.getMessage());
			onRecordingFailed();
			return;
		}
		// The buttons switch only once prepare and start have succeeded above.
		AppUtils.disableView(recordButton);
		AppUtils.enableView(stopRecordButton);
	}

	/**
	 * Clearing filePath makes a later confirm show the alert instead of passing on the path of a
	 * file that was never written.
	 */
	private void onRecordingFailed() {
		recorder.release();
		recorder = null;
		filePath = null;
		AppUtils.disableView(playButton);
	}

	/**
	 * MediaRecorder.stop throws a RuntimeException when no valid audio was captured, for example
	 * after a very short recording. The exception is logged and the buttons still switch back to
	 * the stopped state.
	 */
	private void stopRecording() {
		try {
			recorder.stop();
		} catch (RuntimeException stopException) {
			DebugLog.logInfo("Media Recorder Exception",
					stopException.getMessage());
		}

		AppUtils.disableView(stopRecordButton);
		AppUtils.enableView(playButton);
		AppUtils.enableView(recordButton);
		AppUtils.disableView(stopPlayingButton);
		AppUtils.enableView(confirmButton);
	}

	private void stopPlayback() {
		AppUtils.disableView(stopRecordButton);
		AppUtils.enableView(recordButton);
		AppUtils.disableView(stopPlayingButton);
		AppUtils.enableView(playButton);
		AppUtils.enableView(confirmButton);

		// After playback, prepareRecorder releases the current recorder and sets up a new one on
		// the same filePath.
		if (player != null) {
			player.stop();
			player.release();
			prepareRecorder();
		}
	}

	/**
	 * Always returns the same file, audio_clip.mp3, in the directory that
	 * CommonUtils.getAppExternalDir returns.
	 */
	public String getRecordingPath() {
		String path = CommonUtils.getAppExternalDir(getActivity());
		String audioFileName = "audio_clip.mp3";
		File file = new File(path, audioFileName);

		DebugLog.logInfo("File Name : ", file.getAbsolutePath());
		return file.getAbsolutePath();
	}

	/**
	 * Releases any earlier recorder first so only one recorder holds the microphone. MediaRecorder
	 * requires this order: audio source, then output format, then encoder, then output file.
	 */
	public void prepareRecorder() {
		if (recorder != null) {
			recorder.release();
		}
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

		recorder.setOutputFile(filePath);
	}

	public void setListener(LoadListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.record_btn_field:
			startRecording();
			break;

		case R.id.record_play_btn_field:
			playRecording();
			break;

		case R.id.record_stop_btn_field:
			stopRecording();
			break;

		case R.id.stop_playing_recording_btn_field:
			stopPlayback();
			break;

		case R.id.confirm_btn_field:
			onConfirm();
			break;
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreateDialog(savedInstanceState);

		// Uses the app's custom dialog theme; the buttons keep the state the layout declares until
		// the first action.
		dialog = new Dialog(getActivity(), R.style.Theme_Custom_Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(false);

		View mainView = View.inflate(getActivity(),
				R.layout.record_void_dialog_view, null);
		dialog.setContentView(mainView);

		DebugLog.logInfo("DialogFragment", "RecordVoiceDialogFragment");
		bindViews(mainView);

		return dialog;
	}
}

/*
 * Fetches one recorded voice clip by its numeric id from a web service, saves the Base64 audio it
 * returns as an mp3 file in the app's external directory, and lets the user play, stop or cancel
 * it. newInstance stores the id in the fragment arguments, and onCreateDialog reads it, wires the
 * buttons and posts the request. The response handler decodes and writes the file and sets
 * audioFilePath, which startPlayback needs before anything can play. One MediaPlayer field is
 * shared by the play, stop, completion and close paths, and it is released only when a new play
 * replaces it or the dialog closes.
 */
package com.britera.sucworld.views.customui.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.NetworkUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayRecordAudioDialog extends DialogFragment implements View.OnClickListener {


    private android.app.Dialog dialog;
    private Button playButton, stopButton;
    /**
     * Stays null until a response has been saved; writeBase64File also returns null on failure,
     * and in either case play taps do nothing.
     */
    private String audioFilePath = null;
    /**
     * Holds the Base64 audio text taken from the SIGNATURE field of the first result.
     */
    private String signature;
    /**
     * -1 marks that no id was supplied; onCreateDialog checks for it.
     */
    private int audioFileId = -1;
    private MediaPlayer mediaPlayer;

    /**
     * Passes the id through the arguments bundle, so it is read back in onCreateDialog rather than
     * held in a constructor field.
     */
    public static PlayRecordAudioDialog newInstance(int audioFileId) {

        PlayRecordAudioDialog playRecordAudioDialog = new PlayRecordAudioDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("AudioFileID", audioFileId);
        playRecordAudioDialog.setArguments(bundle);
        return playRecordAudioDialog;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        dialog = new Dialog(getActivity(), R.style.Theme_Custom_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        View view = View.inflate(getActivity(), R.layout.play_record_audio_dialog_view, null);
        dialog.setContentView(view);
        Bundle arguments = getArguments();
        if (arguments != null) {
            audioFileId = arguments.getInt("AudioFileID");
        }
        // Without an id, the method returns before any views are bound and before any request is
        // sent.
        if (audioFileId == -1) {
            return null;
        }
        DebugLog.logInfo("DialogFragment", "PlayRecordAudioDialogFragment");
        bindViews(view);
        // A JSONException from building the request body is shown as an alert instead of failing
        // dialog creation.
        try {
            getVoiceAnnouncements(audioFileId);
        } catch (Exception e) {
            showAlert(e.getMessage());
        }

        return dialog;
    }

    private void bindViews(View view) {


        playButton = (Button) view
                .findViewById(R.id.play_btn_field);

        stopButton = (Button) view
                .findViewById(R.id.stop_playing_recording_btn_field);

        Button cancelButton = view.findViewById(R.id.cancel_btn_field);

        // Register listeners
        playButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // Back goes through stopPlaybackAndClose so the player is released; returning true
        // consumes the key so the default cancel does not run as well.
        dialog.setOnKeyListener(new android.content.DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(android.content.DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    stopPlaybackAndClose();
                    return true;
                }
                return false;
            }
        });

    }

    private void stopPlaybackAndClose() {
        if (mediaPlayer != null) {
            // stop is called only while playing, but release runs in every case and the field is
            // cleared so later calls see no player.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        dismissDialog();
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.play_btn_field:
                startPlayback();
                break;
            case R.id.stop_playing_recording_btn_field:
                stopPlayback();
                break;
            case R.id.cancel_btn_field:
                stopPlaybackAndClose();
                break;


        }
    }

    /**
     * Each tap builds a fresh player; any earlier instance is released first, so only one holds
     * the audio at a time.
     */
    private void startPlayback() {
        if (audioFilePath == null)
            return;

        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();

        try {
            mediaPlayer.setDataSource(audioFilePath);
            // prepare is synchronous, which is workable here because the source is a local file
            // already written to disk.
            mediaPlayer.prepare();
        } catch (IOException e) {
            showAlert(e.getMessage());
            return;
        }
        // When the clip ends, the completion callback resets the buttons through stopPlayback, so
        // the user can play again.
        mediaPlayer
                .setOnCompletionListener(
                        mediaPlayer -> stopPlayback());
        mediaPlayer.start();

        disableButton(playButton);
        enableButton(stopButton);

    }


    /**
     * This stops the player but keeps it; the player is released only on the next play or on
     * close.
     */
    private void stopPlayback() {

        enableButton(playButton);
        disableButton(stopButton);
        if (mediaPlayer != null) {

            mediaPlayer.stop();
        }
    }

    private void disableButton(Button button) {
        button.setClickable(false);
        // Half alpha dims the button so its disabled state is visible as well as enforced.
        button.setAlpha(.5f);
        button.setEnabled(false);
    }

    private void enableButton(Button button) {
        button.setClickable(true);
        button.setAlpha(1f);
        button.setEnabled(true);
    }

    private void showAlert(String errMsg) {
        // No alert is shown without a host activity or while it is finishing.
        if (getActivity() == null || getActivity().isFinishing())
            return;
        DialogUtils.showAlert(getActivity(), errMsg);
    }

    private void getVoiceAnnouncements(int sNo) throws JSONException {
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            showAlert(getString(R.string.internet_fail));
            return;
        }

        // For sNo 7 the array is [{"SNO":7}]; the map's toString gives {Voice=[{"SNO":7}]}, which
        // Android's lenient JSON parser accepts, yielding the body {"Voice":[{"SNO":7}]}.
        JSONArray jsonArray = new JSONArray();
        JSONObject object = new JSONObject();
        object.put("SNO", sNo);
        jsonArray.put(object);
        Map<String, String> params = new HashMap<>();
        params.put("Voice", String.valueOf(jsonArray));
        JSONObject placeObj = new JSONObject(params.toString());

        requestVoiceAnnouncements(placeObj);
    }

    /**
     * Calls the webservice that returns the voice announcement audio.
     */
    private void requestVoiceAnnouncements(final JSONObject voiceObject) {
        ApiEndpoints apiEndpoints = ApiEndpoints.getInstance(getActivity());
        DebugLog.logInfo("get voice announcements URL ", apiEndpoints.topicPosted14Url);
        DebugLog.logInfo("get voice announcements request ", voiceObject.toString());
        // The loading dialog is dismissed in both the success and error callbacks.
        AppUtils.showLoadingDialog(getActivity());

        final JsonObjectRequest voicesRequest = new JsonObjectRequest(Request.Method.POST,
                apiEndpoints.topicPosted14Url, voiceObject, response -> {

            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("get voice announcements Response ",
                        response.toString());

                // The result field is itself a JSON array encoded as a string, so it is parsed a
                // second time below.
                String topicPosted14Result = response.getString("GetTopicPosted14Result");

                if (!TextUtils.isEmpty(topicPosted14Result)) {
                    JSONArray resultArray = new JSONArray(topicPosted14Result);
                    // Only the first element is used; an empty array does nothing and shows no
                    // alert.
                    if (resultArray.length() > 0) {

                        JSONObject voice = resultArray.getJSONObject(0);
                        signature = voice.getString("SIGNATURE");
                        // Bad Base64 or a failed write ends up in the catch below as an alert, or
                        // as a null path that disables playback.
                        saveAudioFile();
                    }
                } else {
                    showAlert(getString(R.string.please_try_after_some_time));
                }
            } catch (Exception e) {
                showAlert(e.getMessage());
            }

        }, error -> {
            String errMsg = ErrorMessages.getErrorMessage(error,
                    getActivity());
            DebugLog.logInfo("insert voice announcements error",
                    errMsg);
            AppUtils.dismissLoadingDialog();
            // The alert is skipped once the fragment has left its activity, since the callback can
            // arrive after the dialog has closed.
            if (getActivity() != null && isAdded()) {
                showAlert(errMsg);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                // The JSON content type header is sent with the POST request.
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type",
                        "application/json; charset=utf-8");
                return headers;
            }

        };
        // Adding request to request queue
        SucApplicationController.getInstance().addToRequestQueue(voicesRequest);

    }

    private void saveAudioFile() {

        String appPath = CommonUtils.getAppExternalDir(getActivity());
        File appLocation = new File(appPath);

        // The file name is fixed and overwrite is on, so each fetched clip replaces the previous
        // audio.mp3.
        audioFilePath = writeBase64File(signature, "audio" + ".mp3", appLocation.getAbsolutePath(),
                true);
        DebugLog.logInfo("audioSaveFilePath", audioFilePath);

    }

    private String writeBase64File(String base64, String fileName, String directory, Boolean shouldOverwrite) {

        try {
            File dir = new File(directory);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(directory, fileName);
            // With overwrite off, an existing file is left in place and null is returned.
            if (!shouldOverwrite && file.exists()) {
                return null;
            }
            // An undecodable string throws an unchecked exception that is not caught here, so it
            // propagates to the response handler's catch.
            byte[] data = Base64.decode(base64, Base64.DEFAULT);
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(data);
            fos.close();
            return file.getAbsolutePath();
        } catch (FileNotFoundException e) {
            DebugLog.logDebug("FileNotFoundException", e.getMessage());
        } catch (IOException e) {
            DebugLog.logDebug("IOException", e.getMessage());
        }
        // Both I/O failures are only logged, and the null return leaves audioFilePath unset.
        return null;
    }

}

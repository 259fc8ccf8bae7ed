/*
 * Offers a choice between the camera and the gallery and reports it to a listener as the string
 * "camera" or "gallery". getInstance hands out a single shared fragment, setListener attaches the
 * receiver, and onCreateDialog builds the dialog and wires both buttons to onClick. onDestroy
 * releases the listener and dialog and frees the shared slot, so the next getInstance makes a
 * fresh fragment.
 */
package com.britera.sucworld.views.customui.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.britera.sucworld.R;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.utils.DebugLog;

public class TakePictureOrPickImageDialogFragment extends DialogFragment implements View.OnClickListener {

    private LoadListener listener;
    private Dialog dialog;
    /**
     * Holds the shared fragment from getInstance; onDestroy resets it only if it still points to
     * the fragment being destroyed.
     */
    private static TakePictureOrPickImageDialogFragment instance=null;

    private void dismissDialog(){
        if (dialog!=null && dialog.isShowing()){
            dialog.dismiss();
        }
    }

    /**
     * One fragment is created lazily and kept in a static field until it is destroyed, so calls
     * until then return the same object. Its listener and dialog fields are cleared on destroy.
     */
    public static TakePictureOrPickImageDialogFragment getInstance(){
        if (instance==null) {
            instance = new TakePictureOrPickImageDialogFragment();
        }
        return instance;
    }

    private void bindButtons(View rootView){
        rootView.findViewById(R.id.open_camera_btn_field).setOnClickListener(this);
        rootView.findViewById(R.id.pick_image_gallery_btn_field).setOnClickListener(this);
    }

    private void chooseCamera(){
        // With no listener the tap is ignored and the dialog stays open; the gallery button
        // behaves the same way.
        if (listener==null){
            return;
        }
        listener.onResult("camera");
        dismissDialog();
    }

    private void chooseGallery(){
        if (listener==null){
            return;
        }
        // The listener is told first, then the dialog is closed.
        listener.onResult("gallery");
        dismissDialog();
    }

    public void setListener(LoadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        int viewId=view.getId();
        if (viewId==R.id.open_camera_btn_field) {
            chooseCamera();
        } else if (viewId==R.id.pick_image_gallery_btn_field) {
            chooseGallery();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        dialog = new Dialog(getActivity(), R.style.Theme_Custom_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View rootView = View.inflate(getActivity(), R.layout.take_picture_pick_image_dialog_view, null);
        dialog.setContentView(rootView);

        DebugLog.logInfo("DialogFragment", "TakePictureOrPickImageDialogFragment");

        bindButtons(rootView);


        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        listener = null;
        dialog = null;
        // The check stops an older fragment's destroy from clearing a newer fragment stored in the
        // slot.
        if (instance == this) {
            instance = null;
        }
    }
}

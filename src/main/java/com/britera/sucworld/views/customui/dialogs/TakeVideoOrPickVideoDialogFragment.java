/*
 * Offers a choice between recording and picking a video, built on the support library
 * DialogFragment. FACTORY.create makes a new fragment each time, setListener attaches the
 * receiver, and onCreateDialog inflates the view and wires both buttons. Each button goes through
 * a static helper into a private method that passes "camera" or "gallery" to onResult of the
 * listener and then closes the dialog.
 */
package com.britera.sucworld.views.customui.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;

import com.britera.sucworld.R;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.utils.DebugLog;

import java.util.HashMap;

public final class TakeVideoOrPickVideoDialogFragment extends DialogFragment {

    public static final Factory FACTORY = new Factory();
    private HashMap viewCache;
    private LoadListener listener;

    public static final void onCameraClicked(TakeVideoOrPickVideoDialogFragment fragment) {
        fragment.chooseCamera();
    }

    public static final void onGalleryClicked(TakeVideoOrPickVideoDialogFragment fragment) {
        fragment.chooseGallery();
    }

    private final void chooseCamera() {
        if (listener != null) {
            listener.onResult("camera");
        }
        // The dialog closes even when no listener is set, in which case the choice is not reported
        // anywhere.
        dismissDialog();
    }

    /**
     * getDialog can be null, for example before onCreateDialog has run, so it is checked before
     * isShowing is called.
     */
    private final void dismissDialog() {
        if (getDialog() != null) {
            Dialog dialog = getDialog();
            if (dialog.isShowing()) {
                getDialog().dismiss();
            }
        }
    }

    private final void bindButtons(View view) {
        ((Button) view.findViewById(R.id.open_camera_btn_field)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Routes the tap through the static helper to the private chooseCamera of the
                // outer fragment; the gallery button does the same with chooseGallery.
                TakeVideoOrPickVideoDialogFragment.onCameraClicked(TakeVideoOrPickVideoDialogFragment.this);
            }
        });
        ((Button) view.findViewById(R.id.pick_video_gallery_btn_field)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                TakeVideoOrPickVideoDialogFragment.onGalleryClicked(TakeVideoOrPickVideoDialogFragment.this);
            }
        });
    }

    private final void chooseGallery() {
        if (listener != null) {
            listener.onResult("gallery");
        }
        dismissDialog();
    }

    public void clearCachedViews() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    public final void setListener(LoadListener pInterfaceListener) {
        this.listener = pInterfaceListener;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check lets this run when the cache was never created.
        clearCachedViews();
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        super.onCreateDialog(bundle);
        Dialog dialog = new Dialog(getActivity(), R.style.DialogFragmentStyle);
        View view = View.inflate(getActivity(), R.layout.take_video_or_pick_video_view, null);
        dialog.setContentView(view);
        DebugLog.logInfo("DialogFragment", "TakeVideoOrPickVideoDialog");
        bindButtons(view);
        return dialog;
    }

    public static final class Factory {
        private Factory() {
        }

        /**
         * Returns a new fragment on each call; no instance is shared between callers.
         */
        public final TakeVideoOrPickVideoDialogFragment create() {
            return new TakeVideoOrPickVideoDialogFragment();
        }
    }
}

/*
 * Shows a greeting image decoded from the signature string of a NoticeDetails passed in the
 * arguments. The window lets touches outside it reach what lies behind. onCreateDialog reads the
 * argument, and only when it is a NoticeDetails does it wire the close control and load the image.
 */
package com.britera.sucworld.views.customui.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.britera.sucworld.R;
import com.britera.sucworld.models.NoticeDetails;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;

import java.io.Serializable;

public class GreetingMessageDialog extends DialogFragment {
    private Dialog dialog;
    private ImageView greetingImageView;
    private Object greetingMessage;
    private NoticeDetails noticeDetails;

    public static GreetingMessageDialog newInstance(Object obj) {
        GreetingMessageDialog fragment = new GreetingMessageDialog();
        Bundle bundle = new Bundle();
        // The cast throws ClassCastException when obj is not Serializable, so callers must pass a
        // serializable value.
        bundle.putSerializable("GreetingMessage", (Serializable)obj);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        dialog = new Dialog(getActivity(), R.style.Theme_Custom_Dialog_two);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // These flags and setCanceledOnTouchOutside change the dialog's window, not the host
        // activity's.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        // FLAG_NOT_TOUCH_MODAL passes touches outside the window on to the windows behind it.
        // FLAG_WATCH_OUTSIDE_TOUCH still reports those touches to this window as outside events.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        dialog.setCanceledOnTouchOutside(true);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.greeting_message_dialog_fragment, null, false);
        dialog.setContentView(view);
        DebugLog.logInfo("DialogFragment", "GreetingMessageDialogFragment");
        Bundle bundle = getArguments();
        if (bundle != null) {
            greetingMessage = bundle.getSerializable("GreetingMessage");
        }
        // Any other argument type leaves noticeDetails null.
        if (greetingMessage != null && (greetingMessage instanceof NoticeDetails)) {
            noticeDetails = (NoticeDetails) greetingMessage;
        }
        // Without a NoticeDetails, the views are not wired, so the close control has no click
        // listener and the image stays as laid out.
        if (noticeDetails != null) {
            initViews(view);
            loadImage();
        } else {
            dismissDialog();
        }
        return dialog;
    }

    private void initViews(View view) {
        greetingImageView = view.findViewById(R.id.greeting_image_field);
        view.findViewById(R.id.greeting_cancel_layout_field).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view2) {
                dismissDialog();
            }
        });
    }

    private void loadImage() {
        String signature = noticeDetails.getSignature();
        // An empty signature, or a bitmap that fails to decode, leaves the image view unchanged
        // and shows no alert.
        if (!TextUtils.isEmpty(signature)) {
            Bitmap decodeProfileBitmap = CommonUtils.decodeProfileBitmap(signature);
            if (decodeProfileBitmap != null) {
                greetingImageView.setImageBitmap(decodeProfileBitmap);
            }
        }
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}

/*
 * Carries a notice in the fragment arguments as a Serializable and builds a themed dialog with no
 * title when the fragment creates its dialog. If the argument is a NoticeDetails, the title,
 * description and optional image are filled in and the close button dismisses the dialog. Anything
 * else dismisses the dialog at once.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.models.NoticeDetails;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;

import java.io.Serializable;

/**
 * Shows a notice posted for parents (HomeScreenView's first parent greeting): its title, its
 * image and its description, with a close button.
 */
public class AdvertisementDialog extends DialogFragment {
    private Dialog dialog;

    public static AdvertisementDialog newInstance(Object obj) {
        AdvertisementDialog fragment = new AdvertisementDialog();
        Bundle bundle = new Bundle();
        // The cast throws ClassCastException if obj is not Serializable. A null obj is stored as
        // null and later takes the dismiss branch.
        bundle.putSerializable("AdvertisementDetails", (Serializable) obj);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        dialog = new Dialog(getActivity(), R.style.Theme_Custom_Dialog_two);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.advertisement_dialog_fragment, null, false);
        dialog.setContentView(view);
        DebugLog.logInfo("DialogFragment", "AdvertisementDialog");
        Bundle bundle = getArguments();
        // Reading the argument back through instanceof covers both missing arguments and objects
        // of another type.
        Object details = bundle != null ? bundle.getSerializable("AdvertisementDetails") : null;
        if (details instanceof NoticeDetails) {
            showNotice(view, (NoticeDetails) details);
        } else {
            dialog.dismiss();
        }
        return dialog;
    }

    private void showNotice(View view, NoticeDetails notice) {
        ((TextView) view.findViewById(R.id.advertisement_title_field)).setText(notice.getTitle());
        ((TextView) view.findViewById(R.id.advertisement_description_field)).setText(notice.getDescription());
        // The image is decoded from the notice's signature text. An empty signature, or one that
        // decodes to null, leaves the image view as the layout sets it.
        if (!TextUtils.isEmpty(notice.getSignature())) {
            Bitmap image = CommonUtils.decodeProfileBitmap(notice.getSignature());
            if (image != null) {
                ((ImageView) view.findViewById(R.id.advertisement_image_field)).setImageBitmap(image);
            }
        }
        // The lambda reads the dialog field, which onCreateDialog sets before showNotice runs.
        view.findViewById(R.id.advertisement_close_btn_field).setOnClickListener(v -> dialog.dismiss());
    }
}

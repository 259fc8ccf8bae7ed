/*
 * Lets the user draw a signature on a panel, optionally over a background image loaded from a
 * file, and returns it as PNG bytes. newInstance stores whether the colour choice is shown and the
 * image path. onCreateDialog reads both into fields before calling bindViews, which wires the
 * buttons, sets the stroke colour from the checked radio button and loads the background. Save
 * flattens the background and the drawing into one bitmap, passes its bytes to the callback if one
 * is set, and closes the dialog. Cancel just closes it, and clear wipes the drawing.
 */
package com.britera.sucworld.views.customui.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.AppCompatRadioButton;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.RadioGroup;

import com.britera.sucworld.R;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.views.customui.SignaturePanelView;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class SignatureDialog extends DialogFragment implements View.OnClickListener {


    private SignaturePanelView signaturePanel;

    /**
     * Always the radio button whose label sets the stroke colour. The group's change listener
     * updates it.
     */
    private AppCompatRadioButton selectedColorButton;

    private Dialog dialog;

    private LoadListener callback;


    private String imagePath;

    /**
     * When true, bindViews makes the colour selector layout visible. When false, that layout keeps
     * the visibility the inflated layout gives it.
     */
    private boolean colorStatus = false;


    private void onCancel() {
        dismissDialog();
    }


    private void clearSignature() {
        signaturePanel.clear();
    }

    private void dismissDialog() {

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static SignatureDialog newInstance(boolean paintColorStatus, String imageFilePath) {

        Bundle b = new Bundle();

        b.putBoolean("PaintColorStatus", paintColorStatus);

        b.putString("ImageFilePath", imageFilePath);

        SignatureDialog dialog = new SignatureDialog();

        dialog.setArguments(b);

        return dialog;
    }


    private void bindViews(View view) {

        signaturePanel = view.findViewById(R.id.signature_content_view);

        View clearButton = view.findViewById(R.id.signature_clear_btn);

        View saveButton = view.findViewById(R.id.signature_save_btn);

        View cancelButton = view.findViewById(R.id.signature_cancel_btn);

        RadioGroup colorSelect = view.findViewById(R.id.signature_color_radio_btn);


        // Precondition: the radio group must start with a button checked, because
        // updateStrokeColor reads this button's text straight away.
        selectedColorButton = view.findViewById(colorSelect.getCheckedRadioButtonId());

        if (colorStatus)
            view.findViewById(R.id.signature_color_layout_field).setVisibility(View.VISIBLE);

        updateStrokeColor();


        colorSelect.setOnCheckedChangeListener((group, checkedId) -> {

            selectedColorButton = view.findViewById(checkedId);

            updateStrokeColor();

        });

        clearButton.setOnClickListener(this);

        saveButton.setOnClickListener(this);

        cancelButton.setOnClickListener(this);

        // A null or empty path keeps the panel's own background.
        if (!TextUtils.isEmpty(imagePath)) {

            File file = new File(imagePath);

            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());

            Drawable background = new BitmapDrawable(getResources(), bitmap);

            signaturePanel.setBackground(background);

        }

    }


    private void saveSignature() {

        // The bitmap takes the panel's current size, so saving needs a laid-out panel.
        // Bitmap.createBitmap throws when the width or height is zero.
        Bitmap bitmap = Bitmap.createBitmap(signaturePanel.getWidth(), signaturePanel.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);


        Drawable background = signaturePanel.getBackground();

        // With no background, the drawing is placed on white instead of leaving transparent
        // pixels.
        if (background != null) {

            background.draw(canvas);

        } else {

            canvas.drawColor(Color.WHITE);
        }

        signaturePanel.draw(canvas);

        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        // PNG is lossless, so the quality value 100 does not change the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

        byte imageBytes[] = stream.toByteArray();

        // With no callback set, the signature is dropped, but the dialog still closes.
        if (callback != null) {
            callback.onResult(imageBytes);
        }

        dismissDialog();

    }


    private void updateStrokeColor() {

        String val = selectedColorButton.getText().toString();

        // Only a button labelled "green", in any letter case, gives green strokes; every other
        // label gives black.
        if (val.equalsIgnoreCase("green")) {

            signaturePanel.setColor(Color.GREEN);
        } else {

            signaturePanel.setColor(Color.BLACK);
        }

        signaturePanel.invalidate();

    }


    public void setCallback(LoadListener callback) {

        this.callback = callback;
    }


    @Override
    public void onClick(View arg0) {

        switch (arg0.getId()) {

            case R.id.signature_clear_btn: {

                clearSignature();
                break;
            }

            case R.id.signature_cancel_btn: {

                onCancel();
                break;
            }

            case R.id.signature_save_btn: {

                saveSignature();
                break;
            }

        }

    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        super.onCreateDialog(savedInstanceState);

        dialog = new Dialog(getActivity(), R.style.Theme_Custom_Dialog);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View view = View.inflate(getActivity(), R.layout.signature_image_dialog_view, null);

        dialog.setContentView(view);

        DebugLog.logInfo("DialogFragment", "CustomSignatureDialogFragment");


        Bundle bundle = getArguments();

        // colorStatus and imagePath must be set before bindViews, which reads both.
        if (bundle != null) {

            colorStatus = bundle.getBoolean("PaintColorStatus");

            imagePath = bundle.getString("ImageFilePath");

        }

        bindViews(view);

        return dialog;
    }


}

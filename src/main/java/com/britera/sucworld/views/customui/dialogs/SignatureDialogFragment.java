/*
 * Collects a handwritten signature on a SignaturePanelView and returns it as PNG bytes.
 * newInstance stores whether the colour choice is shown. onCreateDialog reads that flag before
 * bindViews, which needs it to decide whether to show the colour controls, wires the buttons and
 * sets the pen colour from the checked radio button. Clear empties the panel and Cancel closes the
 * dialog. Save draws the panel into a bitmap, compresses it and passes the byte array to onResult
 * of the listener before closing.
 */
package com.britera.sucworld.views.customui.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.View;
import android.view.Window;
import android.widget.RadioGroup;

import com.britera.sucworld.R;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.views.customui.SignaturePanelView;

import java.io.ByteArrayOutputStream;

public class SignatureDialogFragment extends DialogFragment implements View.OnClickListener {

    private SignaturePanelView signaturePanel;
    private AppCompatRadioButton colorButton;
    private LoadListener listener;
    private Dialog dialog;
    /**
     * Set from the arguments in onCreateDialog; false when there are no arguments.
     */
    private boolean paintColorEnabled=false;

    private void dismissDialog(){
        if (dialog!=null && dialog.isShowing()){
            dialog.dismiss();
        }
    }

    private void cancel(){
        dismissDialog();
    }

    private void clearSignature(){
        signaturePanel.clear();
    }

    private void updateColor(){
        // The choice is made by the radio button's text: "green" in any letter case gives green
        // ink, any other text gives black.
        if (colorButton.getText().toString().equalsIgnoreCase("green")){
            signaturePanel.setColor(Color.GREEN);
        }else {
            signaturePanel.setColor(Color.BLACK);
        }
        // Redraws the panel so the colour change shows on screen.
        signaturePanel.invalidate();
    }

    private void saveSignature(){
        // The bitmap takes the panel's current size, so the panel must already be laid out;
        // createBitmap throws when the width or height is zero.
        Bitmap bitmap = Bitmap.createBitmap(signaturePanel.getWidth(), signaturePanel.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable bgDrawable =signaturePanel.getBackground();
        // Filling the background first makes the PNG opaque: the panel's own background when it
        // has one, otherwise plain white.
        if (bgDrawable!=null) {
            bgDrawable.draw(canvas);
        }else{
            canvas.drawColor(Color.WHITE);
        }

        // Draws the panel and its strokes over that background.
        signaturePanel.draw(canvas);

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] byteArray = stream.toByteArray();
        if (listener!=null){
            listener.onResult(byteArray);
        }

        dismissDialog();
    }

    public static SignatureDialogFragment newInstance(boolean paintColorEnabled){
        SignatureDialogFragment fragment=new SignatureDialogFragment();
        Bundle bundle=new Bundle();
        bundle.putBoolean("PaintColorStatus",paintColorEnabled);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void bindViews(View rootView) {
        signaturePanel = rootView.findViewById(R.id.signature_content_view);
        rootView.findViewById(R.id.signature_clear_btn).setOnClickListener(this);
        rootView.findViewById(R.id.signature_save_btn).setOnClickListener(this);
        rootView.findViewById(R.id.signature_cancel_btn).setOnClickListener(this);
        RadioGroup radioGroup = rootView.findViewById(R.id.signature_color_radio_btn);
        colorButton = rootView.findViewById(radioGroup.getCheckedRadioButtonId());
        // The colour layout is only ever made visible here; otherwise it keeps the visibility set
        // in the layout file.
        if (paintColorEnabled){
            rootView.findViewById(R.id.signature_color_layout_field).setVisibility(View.VISIBLE);
        }
        // Applies the initially checked button's colour before any change, so the first strokes
        // match the selection.
        updateColor();
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            colorButton = rootView.findViewById(checkedId);
            updateColor();
        });
    }

    public void setListener(LoadListener listener){
        this.listener=listener;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.signature_clear_btn:
                clearSignature();
                break;
            case R.id.signature_save_btn:
                saveSignature();
                break;
            case R.id.signature_cancel_btn:
                cancel();
                break;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        dialog = new Dialog(getActivity(), R.style.Theme_Custom_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View rootView = View.inflate(getActivity(), R.layout.custom_signature_dialog_view, null);
        dialog.setContentView(rootView);

        DebugLog.logInfo("DialogFragment", "CustomSignatureDialogFragment");
        Bundle bundle=getArguments();
        if (bundle!=null){
            paintColorEnabled=bundle.getBoolean("PaintColorStatus");
        }

        bindViews(rootView);

        return dialog;
    }
}

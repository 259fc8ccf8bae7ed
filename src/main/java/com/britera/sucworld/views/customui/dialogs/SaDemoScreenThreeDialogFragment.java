/*
 * Shows a step in which the user must tick a policy checkbox and give a signature before
 * SaDemoScreenFourDialogFragment opens with the same login details. onCreateDialog builds the
 * dialog, binds the views and reads the login details from the arguments, then wires the checkbox
 * to flip agreed. onResult stores signature bytes and shows them as an image. nextBtnSelected
 * checks both conditions before moving on, and the previous button only dismisses this step.
 */
package com.britera.sucworld.views.customui.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.britera.sucworld.R;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.LoginUser;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;

import java.util.Objects;

public class SaDemoScreenThreeDialogFragment extends DialogFragment implements LoadListener {

    @BindView(R.id.signature_image_view)
    ImageView mSignatureImage;
    @BindView(R.id.no_cash_policy_checkbox_field)
    ImageView mCustomCheckBox;

    /**
     * Stays null until a byte[] result arrives, and blocks the next button while null.
     */
    private byte[] signatureData = null;
    private boolean agreed = false;
    private LoginUser loginDetail = null;

    /**
     * Putting the login details in the arguments lets onCreateDialog read them back, including
     * after the framework recreates the fragment.
     */
    public static SaDemoScreenThreeDialogFragment newInstance(LoginUser loginDetail) {
        SaDemoScreenThreeDialogFragment fragment = new SaDemoScreenThreeDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("LoginDetail", loginDetail);
        fragment.setArguments(args);
        return fragment;
    }

    private void showMessage(String message) {
        DialogUtils.showAlert(getActivity(), message);
    }

    /**
     * Guards against a dialog that has not been created yet or is already hidden.
     */
    public void dismissDialog() {
        if (getDialog() != null && getDialog().isShowing()) {
            getDialog().dismiss();
        }
    }

    @Override
    public void onOkClicked() {

    }

    /**
     * Null results and results that are not byte[] are ignored. A byte array is kept as the
     * signature and decoded to a bitmap for display.
     */
    @Override
    public void onResult(Object result) {
        if (result == null) {
            return;
        }
        if (result instanceof byte[]) {
            signatureData = (byte[]) result;
            Bitmap signatureBitmap = CommonUtils.decodeBitmapBytes(signatureData);
            mSignatureImage.setImageBitmap(signatureBitmap);
        }

    }

    @OnClick(R.id.next_btn_field)
    public void nextBtnSelected() {
        String error = "";
        // Agreement is checked before the signature, so if neither is given only the policy
        // message appears.
        if (!agreed) {
            error = "In order to use our services, you must agree to our Digital ID Card Policy.";
            showMessage(error);
            return;
        }
        if (signatureData == null) {
            error = getString(R.string.signature_error);
            showMessage(error);
            return;
        }

        // This dialog is not dismissed, so it stays open beneath the next step.
        DialogFragment screenFour = SaDemoScreenFourDialogFragment.newInstance(loginDetail);
        if (!getActivity().isFinishing())
            screenFour.show(getFragmentManager(), "Demo Screen Four");
    }

    @OnClick(R.id.previous_btn_field)
    public void previousSelected() {
        dismissDialog();
    }

    @OnClick(R.id.signature_image_layout_field)
    public void signatureSelected() {
        DialogUtils.showSignaturePad(getActivity(), true, this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        DebugLog.logInfo("Dialogs", "SaDemoScreenTwoDialogFragment");

        Dialog dialog = new Dialog(Objects.requireNonNull(getActivity()), R.style.DialogFragmentStyle);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);

        View content = View.inflate(getActivity(), R.layout.sa_demo_screen_three_view, null);
        dialog.setContentView(content);
        // Binding must come before the checkbox listener below, which uses mCustomCheckBox.
        ButterKnife.bind(this, content);


        Bundle bundle = getArguments();
        if (bundle != null) {
            loginDetail = (LoginUser) bundle.getSerializable("LoginDetail");
        }

        // agreed starts false. Each tap flips it and swaps the checkbox image to match, and the
        // next button reads this flag.
        mCustomCheckBox.setOnClickListener(v -> {
            agreed = !agreed;
            if (agreed) {
                mCustomCheckBox.setImageResource(R.drawable.check_box_enabled);
            } else {
                mCustomCheckBox.setImageResource(R.drawable.check_box_disabled);
            }
        });

        return dialog;
    }
}

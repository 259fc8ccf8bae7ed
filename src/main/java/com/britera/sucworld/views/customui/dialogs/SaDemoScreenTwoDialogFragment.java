/*
 * Presents a step in which the user must accept a policy by tapping a custom checkbox and must
 * sign, after which SaDemoScreenThreeDialogFragment opens with the same login details.
 * onCreateDialog builds an untitled dialog, binds its views, reads the login details from the
 * arguments and wires the checkbox toggle. A signature comes back as bytes through onResult and is
 * displayed. nextBtnSelected opens the following step only when both conditions hold, and the
 * previous button dismisses this dialog.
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

public class SaDemoScreenTwoDialogFragment extends DialogFragment implements LoadListener {

    @BindView(R.id.signature_image_view)
    ImageView mSignatureImage;
    @BindView(R.id.no_cash_policy_checkbox_field)
    ImageView mCustomCheckBox;

    /**
     * Set from the last byte[] result. A later signature replaces an earlier one.
     */
    private byte[] signatureData = null;
    private boolean agreed = false;
    private LoginUser loginDetail = null;

    /**
     * The login details travel as a Serializable argument and are restored into loginDetail in
     * onCreateDialog.
     */
    public static SaDemoScreenTwoDialogFragment newInstance(LoginUser loginDetail) {
        SaDemoScreenTwoDialogFragment fragment = new SaDemoScreenTwoDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("LoginDetail", loginDetail);
        fragment.setArguments(args);
        return fragment;
    }

    private void showMessage(String message) {
        DialogUtils.showAlert(getActivity(), message);
    }

    public void dismissDialog() {
        if (getDialog() != null && getDialog().isShowing()) {
            getDialog().dismiss();
        }
    }

    @Override
    public void onOkClicked() {

    }

    @Override
    public void onResult(Object result) {
        // Null and non-byte[] results leave the current signature untouched.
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
        // Example: with the box ticked but no signature yet, the first check passes and the
        // signature error is shown instead.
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

        DialogFragment screenThree = SaDemoScreenThreeDialogFragment.newInstance(loginDetail);
        // requireNonNull fails fast if the fragment has lost its activity. While the activity is
        // finishing, the next step is not shown.
        if (!Objects.requireNonNull(getActivity()).isFinishing())
            screenThree.show(getFragmentManager(), "Demo Screen Three");
    }

    @OnClick(R.id.previous_btn_field)
    public void previousSelected() {
        dismissDialog();
    }

    @OnClick(R.id.signature_image_layout_field)
    public void signatureSelected() {
        // This fragment is passed as the listener, so results from the signature pad can come back
        // through onResult.
        DialogUtils.showSignaturePad(getActivity(), true, this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        DebugLog.logInfo("Dialogs", "SaDemoScreenTwoDialogFragment");

        Dialog dialog = new Dialog(Objects.requireNonNull(getActivity()), R.style.DialogFragmentStyle);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);

        View content = View.inflate(getActivity(), R.layout.sa_demo_screen_two_view, null);
        dialog.setContentView(content);
        // Binding fills mCustomCheckBox and mSignatureImage, which the listener below and onResult
        // rely on.
        ButterKnife.bind(this, content);


        // Without arguments, loginDetail stays null and is passed on as null to the next step.
        Bundle bundle = getArguments();
        if (bundle != null) {
            loginDetail = (LoginUser) bundle.getSerializable("LoginDetail");
        }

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

/*
 * First demo screen. The user must tick the policy checkbox and supply a signature before next
 * opens the second demo screen. The checkbox is a plain ImageView whose click flips policyAccepted
 * and swaps its image. The signature pad reports back through this fragment's onResult as a byte
 * array, which is kept and drawn into the image view. The LoginUser from newInstance's arguments
 * is only passed on to the next screen.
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
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;

import java.util.Objects;

public class SaDemoScreenOneDialogFragment extends DialogFragment implements LoadListener {

    @BindView(R.id.signature_image_view)
    ImageView mSignatureImage;

    @BindView(R.id.no_cash_policy_checkbox_field)
    ImageView mCustomCheckBox;

    /**
     * Null until a signature arrives; nextBtnSelected treats null as not signed.
     */
    private byte[] signatureBytes = null;

    /**
     * Starts false for each new instance.
     */
    private boolean policyAccepted = false;

    private LoginUser loginDetail = null;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        DebugLog.logInfo("Dialogs", "SaDemoScreenOneDialogFragment");
        Dialog dialog = new Dialog(Objects.requireNonNull(getActivity()), R.style.DialogFragmentStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        View rootView = View.inflate(getActivity(), R.layout.sa_demo_screen_one_view, null);
        dialog.setContentView(rootView);
        ButterKnife.bind(this, rootView);
        Bundle bundle = getArguments();
        if (bundle != null) {
            loginDetail = (LoginUser) bundle.getSerializable("LoginDetail");
        }
        // Flips the flag and swaps the image together, so the checkbox's look follows
        // policyAccepted.
        mCustomCheckBox.setOnClickListener(view -> {
            policyAccepted = !policyAccepted;
            if (policyAccepted) {
                mCustomCheckBox.setImageResource(R.drawable.check_box_enabled);
            } else {
                mCustomCheckBox.setImageResource(R.drawable.check_box_disabled);
            }
        });
        return dialog;
    }

    private void showMessage(String message) {
        DialogUtils.showAlert(getActivity(), message);
    }

    public static SaDemoScreenOneDialogFragment newInstance(LoginUser loginUser) {
        SaDemoScreenOneDialogFragment saDemoScreenOneDialogFragment = new SaDemoScreenOneDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("LoginDetail", loginUser);
        saDemoScreenOneDialogFragment.setArguments(bundle);
        return saDemoScreenOneDialogFragment;
    }

    /**
     * An ok click needs no action on this screen.
     */
    @Override
    public void onOkClicked() {
    }

    @Override
    public void onResult(Object response) {
        if (response == null) {
            return;
        }
        // Results of other types are ignored. A new signature replaces the previous one.
        if (response instanceof byte[]) {
            signatureBytes = (byte[]) response;
            Bitmap bitmap = CommonUtils.decodeBitmapBytes(signatureBytes);
            mSignatureImage.setImageBitmap(bitmap);
        }
    }

    @OnClick(R.id.next_btn_field)
    public void nextBtnSelected() {
        // The policy is checked before the signature, so with neither given only the policy
        // message appears.
        if (!policyAccepted) {
            showMessage("In order to use our services, you must agree to our No Cash Policy.");
        } else {
            if (signatureBytes == null) {
                showMessage(getString(R.string.signature_error));
            } else {
                // Screen two is shown on top while this dialog stays open.
                DialogFragment demoScreenTwoDialogFragment = SaDemoScreenTwoDialogFragment.newInstance(loginDetail);
                if (!Objects.requireNonNull(getActivity()).isFinishing()) {
                    demoScreenTwoDialogFragment.show(getFragmentManager(), "Demo Screen Two");
                }
            }
        }
    }

    /**
     * Public so that other screens can close it. It does nothing when there is no dialog or it is
     * not showing.
     */
    public void dismissDialog() {
        if (this.getDialog() != null && this.getDialog().isShowing()) {
            this.getDialog().dismiss();
        }
    }

    @OnClick(R.id.signature_image_layout_field)
    public void signatureSelected() {
        // This fragment is passed as the listener, so the signature comes back through onResult.
        DialogUtils.showSignaturePad(Objects.requireNonNull(getActivity()), true, this);
    }
}

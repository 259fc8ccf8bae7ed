/*
 * Shows a no-title dialog that asks for a rejection comment and reports the typed comment to a
 * LoadListener. onCreateDialog inflates the layout and binds the fields, and only then attaches
 * the button handlers, because those handlers need the bound buttons. OK validates and forwards
 * the comment, while Cancel just closes the dialog.
 */
package com.britera.sucworld.views.customui.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.britera.sucworld.R;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.utils.AppUtils;

public class RejectedDialogFragmentView extends DialogFragment {

    private Dialog dialog;

    @BindView(R.id.reject_comments_field)
    EditText mRejectedCommentsField;

    @BindView(R.id.cancel_btn_field)
    Button mCancelBtnField;

    @BindView(R.id.ok_btn_field)
    Button mOkBtnField;

    private LoadListener listener;

    /**
     * Cancel closes the dialog without calling the listener, so the caller gets no result in that
     * case.
     */
    private void onCancel() {
        AppUtils.hideKeyboard(getActivity(), mCancelBtnField);
        dismissDialog();
    }

    private void dismissDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    private void setClickListeners() {
        mCancelBtnField.setOnClickListener(view -> onCancel());
        mOkBtnField.setOnClickListener(view -> submitComment());
    }

    public static RejectedDialogFragmentView newInstance() {
        return new RejectedDialogFragmentView();
    }

    /**
     * Whitespace-only input, such as three spaces, trims to an empty string, sets an error on the
     * field and keeps the dialog open. Otherwise the dialog is dismissed first and the comment
     * then goes out as a NamedValue keyed "update". With no listener set, the comment is dropped.
     */
    private void submitComment() {
        AppUtils.hideKeyboard(getActivity(), mOkBtnField);
        String comment = mRejectedCommentsField.getText().toString().trim();
        if (TextUtils.isEmpty(comment)) {
            mRejectedCommentsField.setError(getString(R.string.comments_cannot_be_empty));
            return;
        }
        NamedValue namedValue = new NamedValue();
        namedValue.setKey("update");
        namedValue.setValue(comment);
        dismissDialog();
        if (listener != null) listener.onResult(namedValue);
    }

    public void setListener(LoadListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        dialog = new Dialog(getActivity(), R.style.Theme_Custom_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touches outside the window don't close the dialog, so the two buttons are the on-screen
        // way out.
        dialog.setCanceledOnTouchOutside(false);
        View mView = View.inflate(getActivity(), R.layout.rejected_dialog_view, null);
        dialog.setContentView(mView);
        ButterKnife.bind(this, mView);
        setClickListeners();
        return dialog;
    }
}

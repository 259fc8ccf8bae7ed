/*
 * Asks for a rejection reason in a dialog that neither an outside tap nor the back key closes.
 * newInstance passes any earlier comments, which onCreateDialog writes into the text field when
 * they are non-empty. OK hides the keyboard and flags the field with an error when the trimmed
 * text is empty, and it does not close the dialog; Cancel hides the keyboard and closes it.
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
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DebugLog;

public class RejectCommentsDialog extends DialogFragment implements View.OnClickListener {

    private Dialog dialog;
    private TextView commentsField;
    private Button okButton;
    private String comments;

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void initViews(View view) {
        // The field is cast to EditText but held as a TextView, which is enough for getText,
        // setText and setError.
        commentsField = (EditText) view.findViewById(R.id.reject_comments_field);

        view.findViewById(R.id.select_date_cancel_btn).setOnClickListener(this);
        okButton = view.findViewById(R.id.select_date_ok_btn);
        okButton.setOnClickListener(this);
    }

    public static RejectCommentsDialog newInstance(String comments) {
        RejectCommentsDialog fragment = new RejectCommentsDialog();

        Bundle args = new Bundle();

        args.putString("Comments", comments);

        fragment.setArguments(args);

        return fragment;
    }

    private void onCancel() {
        this.dismissDialog();
    }

    /**
     * Trims before checking, so a reason of only spaces, such as "   ", counts as empty and gets
     * the error.
     */
    private void validateComments() {
        String content = commentsField.getText().toString().trim();

        if (TextUtils.isEmpty(content)) {
            commentsField.setError("Please enter reason");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.select_date_ok_btn:
                // Both buttons hide the keyboard first, passing okButton as the view for
                // AppUtils.hideKeyboard.
                AppUtils.hideKeyboard(getActivity(), okButton);
                validateComments();
                break;
            case R.id.select_date_cancel_btn:
                AppUtils.hideKeyboard(getActivity(), okButton);
                onCancel();
                break;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        dialog = new Dialog(getActivity(), R.style.Theme_Custom_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        // Fragment-level setCancelable(false) blocks the back key, while
        // setCanceledOnTouchOutside(false) above blocks outside taps.
        setCancelable(false);
        View view = View.inflate(getActivity(), R.layout.exe_reject_dialog_view, null);
        dialog.setContentView(view);
        DebugLog.logInfo("DialogFragment", "ExeRejectDialogView");

        Bundle args = getArguments();
        if (args != null) comments = args.getString("Comments");

        this.initViews(view);

        // Empty or null comments leave the field blank rather than writing an empty string.
        if (!TextUtils.isEmpty(comments)) commentsField.setText(comments);

        return dialog;
    }
}

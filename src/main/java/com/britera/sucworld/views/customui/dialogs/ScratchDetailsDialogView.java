/*
 * Shows a scratch card in a full-screen dialog; scratching the hidden text reveals the amount, and
 * the layout then switches to the earned amount and comment. onCreateDialog inflates the layout,
 * binds the fields and reads the ScratchCard argument. If a card is present, it installs the
 * reveal listener and shows the revealed state for a card that is already active. The card's
 * active flag is the shared state: onRevealed sets it to 1, and updateRevealedViews reads it. The
 * fragment is its own LoadListener, so the OK of its message dialog can close it.
 */
package com.britera.sucworld.views.customui.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.britera.sucworld.R;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.ScratchCard;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.views.customui.ScratchTextView;

public class ScratchDetailsDialogView extends DialogFragment implements LoadListener {

    /**
     * Card from the "SelectedScratch" argument. When it is missing, only a message is shown.
     */
    private ScratchCard scratch;
    private Dialog dialog;
    private LoadListener listener;

    @BindView(R.id.scratch_layout_field)
    LinearLayout mScratchLayoutField;

    @BindView(R.id.scratch_view_field)
    ScratchTextView mScratchTextView;

    @BindView(R.id.smart_cash_earned_field)
    TextView mSmartCashEarnedField;

    @BindView(R.id.comments_field)
    TextView mCommentsField;

    @BindView(R.id.congratulations_field)
    TextView mCongratulationsField;

    public ScratchDetailsDialogView() {
        super();
    }

    public static ScratchDetailsDialogView newInstance(ScratchCard scratchDetails) {
        ScratchDetailsDialogView f = new ScratchDetailsDialogView();
        Bundle args = new Bundle();
        args.putSerializable("SelectedScratch", scratchDetails);
        f.setArguments(args);
        return f;
    }

    private void dismissDialog() {
        if (null != dialog) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

    }

    /**
     * Switches to the revealed state only when active is 1: it hides the scratch surface and fills
     * the fields, the comment reading "<earned_for text> <scratch comment>". Any other value
     * leaves the layout's initial visibility.
     */
    private void updateRevealedViews() {
        int active = scratch.getActive();
        if (active == 1) {
            mScratchLayoutField.setVisibility(View.VISIBLE);
            mCongratulationsField.setVisibility(View.VISIBLE);
            mCommentsField.setVisibility(View.VISIBLE);
            mScratchTextView.setVisibility(View.GONE);

            String comments = getString(R.string.earned_for) + " " + scratch.getScratchComment();
            mCommentsField.setText(comments);
            String amount = "\u20b9 " + scratch.getScratchAmount();
            mSmartCashEarnedField.setText(amount);

        }
    }

    /**
     * Passing this as the listener routes the OK button to onOkClicked, which closes the dialog.
     */
    private void showMessage(String message) {
        if (!getActivity().isFinishing()) {
            DialogUtils.showOkDialog(getActivity(), message, this);
        }
    }

    private void setupScratchListener() {
        mScratchTextView.setRevealListener(new ScratchTextView.RevealListener() {
            @Override
            public void onRevealed(ScratchTextView scratchTextView) {
                mScratchTextView.setText(String.valueOf(scratch.getScratchAmount()));
                scratch.setActive(1);
                updateRevealedViews();
                if (null != listener) {
                    listener.onResult("scratched");
                }
            }

            @Override
            public void onRevealPercentChanged(ScratchTextView scratchTextView, float v) {

            }
        });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        dialog = new Dialog(getActivity(), android.R.style.Theme_Holo_NoActionBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touches outside close this dialog.
        dialog.setCanceledOnTouchOutside(true);

        DebugLog.logInfo("DialogFragment", "ScratchDetailsDialogView");

        View view = View.inflate(getActivity(), R.layout.scratch_details_view, null);
        dialog.setContentView(view);
        // Binding must follow inflation and precede any use of the annotated fields.
        ButterKnife.bind(this, view);

        Bundle bundle = getArguments();
        if (bundle != null) {
            scratch = (ScratchCard) bundle.getSerializable("SelectedScratch");
        }

        // Without a card, no reveal listener is installed, and the dialog is returned with only
        // the message alert above it.
        if (null == scratch) {
            showMessage(getString(R.string.no_information_available));
            return dialog;
        }

        setupScratchListener();
        // Runs once up front so that a card already scratched opens in its revealed state.
        updateRevealedViews();

        return dialog;
    }

    @Override
    public void onOkClicked() {
        dismissDialog();
    }

    public void setListener(LoadListener listener) {
        this.listener = listener;
    }


    /**
     * Nothing happens here; of LoadListener, only onOkClicked is acted on.
     */
    @Override
    public void onResult(Object result) {

    }

}

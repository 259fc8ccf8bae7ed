/*
 * Lists payment records in a dialog with a white background. newInstance stores the list in the
 * arguments; onCreateDialog reads it back and, when it has entries, hands it to
 * PaymentDetailsAdapter for the ListView. A null list instead shows a "no information" message,
 * whose OK button comes back through onOkClicked and closes this dialog.
 */
package com.britera.sucworld.views.customui.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.britera.sucworld.R;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.PaymentRecord;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.views.customui.adapters.PaymentDetailsAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows a list of payment records. As a LoadListener, its onOkClicked closes this dialog and onResult
 * ignores any result.
 */
public class PaymentsListDialog extends DialogFragment implements LoadListener {

    private ListView listView;

    private List<PaymentRecord> payments;

    private void dismissDialog() {
        Dialog dialog = this.getDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * The list is cast to Serializable to fit in the Bundle, so callers must pass a serializable
     * List such as ArrayList; onCreateDialog reads it back as an ArrayList.
     */
    public static PaymentsListDialog newInstance(List<PaymentRecord> payments) {
        PaymentsListDialog fragment = new PaymentsListDialog();

        Bundle args = new Bundle();

        args.putSerializable("PaymentsList", (Serializable) payments);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Passes this as the message dialog's listener, which is how OK on that message reaches
     * onOkClicked.
     */
    private void showMessage(String message) {
        if (!getActivity().isFinishing()) {
            DialogUtils.showSuccessDialog(getActivity(), message, this);
        }
    }

    private void populateList() {
        PaymentDetailsAdapter adapter = new PaymentDetailsAdapter(getActivity(), payments);
        listView.setAdapter(adapter);
    }

    @Override
    public void onOkClicked() {
        this.dismissDialog();
    }

    @Override
    public void onResult(Object result) {

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        DebugLog.logInfo("Dialogs", "SaPaymentsListDetailsDialogFragment");
        Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Holo_NoActionBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        // Every key event closes the dialog, including both the press and the release of any key;
        // returning false lets the event continue to default handling.
        dialog.setOnKeyListener((dialogInterface, i, keyEvent) -> {
            dismissDialog();
            return false;
        });
        View contentView = View.inflate(getActivity(), R.layout.custom_list_view, null);
        contentView.setBackgroundColor(android.graphics.Color.WHITE);
        dialog.setContentView(contentView);
        listView = contentView.findViewById(R.id.custom_list_view);

        Bundle args = getArguments();
        if (args != null) payments = (ArrayList<PaymentRecord>) args.getSerializable("PaymentsList");
        // An empty list gets neither an adapter nor a message, so the dialog opens with a blank
        // list; only a null list shows the message.
        if (payments != null) {
            if (payments.size() > 0) this.populateList();
        } else this.showMessage(getString(R.string.no_information_available));
        return dialog;
    }
}

/*
 * Shows the rejected payment items passed through newInstance as a list on a full-screen white
 * background. onCreateDialog reads the list back and fills the list view through
 * RejectedCardsAdapter when it has items, and shows a no-information message when the list is
 * absent. The message dialog uses this fragment as its listener, so its OK dismisses this dialog
 * too. Any key event also dismisses it.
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
import com.britera.sucworld.models.IssueItem;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.views.customui.adapters.RejectedCardsAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RejectedPaymentsDialog extends DialogFragment implements
		LoadListener {

	private ListView listView;

	private List<IssueItem> rejectedPayments;

	/**
	 * Uses the fragment's current dialog rather than a stored field, and dismisses only while it
	 * is showing.
	 */
	private void dismissDialog() {
		Dialog dialog = getDialog();
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * The list is stored as a Serializable, but onCreateDialog casts it back to ArrayList, so
	 * callers pass an ArrayList.
	 */
	public static RejectedPaymentsDialog newInstance(
			List<IssueItem> rejectedPayments) {
		RejectedPaymentsDialog frag = new RejectedPaymentsDialog();

		Bundle args = new Bundle();

		args.putSerializable("RejectedPaymentsList",
				(Serializable) rejectedPayments);

		frag.setArguments(args);

		return frag;
	}

	private void showMessage(String message) {
		if (!getActivity().isFinishing()) {
			DialogUtils.showSuccessDialog(getActivity(), message,
					RejectedPaymentsDialog.this);
		}
	}

	private void populateList() {
		RejectedCardsAdapter adapter = new RejectedCardsAdapter(getActivity(),
				 rejectedPayments);
		listView.setAdapter(adapter);
	}

	@Override
	public void onOkClicked() {
		dismissDialog();
	}

	@Override
	public void onResult(Object value) {
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreateDialog(savedInstanceState);

		DebugLog.logInfo("Dialogs", "RejectedCardsDetailsDialogFragment");

		Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Holo_NoActionBar);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(false);

		// Any key event closes the dialog
		dialog.setOnKeyListener((dialog1, keyCode, event) -> {
			dismissDialog();
            return false;
		});
		
		View mainView = View.inflate(getActivity(), R.layout.custom_list_view, null);
		mainView.setBackgroundColor(android.graphics.Color.WHITE);
		dialog.setContentView(mainView);

		listView = mainView.findViewById(R.id.custom_list_view);
		
		Bundle args = getArguments();
		if (args != null) {
			rejectedPayments = (ArrayList<IssueItem>) args
						.getSerializable("RejectedPaymentsList");
		}

		// A non-null but empty list leaves the list view empty with no message; only a missing
		// list shows the no-information message.
		if (rejectedPayments != null) {
			if(rejectedPayments.size() > 0 ){
				populateList();
			}
		} else {
			String errorText = getString(R.string.no_information_available);
			showMessage(errorText);
		}

		return dialog;
	}
}

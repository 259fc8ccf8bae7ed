/*
 * Opens the total fees report only after the check run by OtpDialogFragment. When online, the
 * verify button opens that fragment with this dialog as its listener, and a NamedValue result
 * keyed "update" then opens SaTotalFeesReportsView with the organisation code and dismisses this
 * dialog. When offline, an OK dialog shows the internet failure message, and its OK closes this
 * dialog. The organisation code comes in through newInstance and is read in onCreateDialog before
 * the button is bound.
 */
package com.britera.sucworld.views.customui.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.britera.sucworld.R;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.SaTotalFeesReportsView;

public class TotalFeesAuthDialog extends DialogFragment implements
		LoadListener {

	private Dialog dialog;
	private String organizationCode;

	private void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

    private void closeDialog() {
        dismissDialog();
    }

	/**
	 * The code is stored under "OrganizationCode", the same key used for the report activity's
	 * extra.
	 */
	public static TotalFeesAuthDialog newInstance(String organizationCode) {
		TotalFeesAuthDialog frag = new TotalFeesAuthDialog();

		Bundle args = new Bundle();
		args.putString("OrganizationCode", organizationCode);

		frag.setArguments(args);
		return frag;
	}

	/**
	 * The report activity is started first and this dialog is dismissed afterwards.
	 */
	private void openTotalFeesReport() {
		Intent intent = new Intent(getActivity(),
				SaTotalFeesReportsView.class);
		intent.putExtra("OrganizationCode", organizationCode);
		startActivity(intent);

		dismissDialog();
	}

	private void bindViews(View mainView) {
		View verifyButton = mainView.findViewById(R.id.verify_me_btn_field);
		verifyButton.setOnClickListener(v -> showAuthentication());
	}

	private void showAuthentication() {
		if (NetworkUtils.isNetworkAvailable(getActivity())) {
			// Passes 3 and the organisation code; the fragment reports back through onResult
			// because this dialog is set as its listener.
			OtpDialogFragment frag = OtpDialogFragment.newInstance(3,
					organizationCode);
			frag.setListener(TotalFeesAuthDialog.this);
			frag.show(getFragmentManager(), "Authentication");
		} else {
			// Offline, an OK dialog is shown with this fragment as its listener, and onOkClicked then
			// closes this dialog too.
			DialogUtils.showOkDialog(getActivity(),
					getString(R.string.internet_fail),
					TotalFeesAuthDialog.this);
		}
	}

	@Override
	public void onOkClicked() {
        closeDialog();
	}

	@Override
	public void onResult(Object object) {
		// Null results, and NamedValue results keyed anything other than "update" in any case, are
		// ignored and leave the dialog open.
		if(object == null){
			return;
		}else if(object instanceof NamedValue){
			NamedValue namedValue = (NamedValue) object;
			if(namedValue.getKey().equalsIgnoreCase("update")){
				openTotalFeesReport();
			}
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreateDialog(savedInstanceState);

		dialog = new Dialog(getActivity(), android.R.style.Theme_Holo_NoActionBar);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(false);

		// The back key dismisses the dialog and returns true so the key is consumed; other keys
		// pass through.
		dialog.setOnKeyListener((dialog1, keyCode, event) -> {

			if (keyCode == KeyEvent.KEYCODE_BACK) {
				dismissDialog();
                return true;
			}
			return false;
		});

		View mainView = View.inflate(getActivity(),
				R.layout.sa_total_fees_authenticate_view, null);
		dialog.setContentView(mainView);

		DebugLog.logInfo("DialogFragment",
				"SaTotalFeesAuthenticateDialogFragment");

		// With no arguments the organisation code stays null and is passed on as null.
		Bundle args = getArguments();
		if (args != null) {
			organizationCode = args.getString("OrganizationCode");
		}

		bindViews(mainView);

		return dialog;
	}

}

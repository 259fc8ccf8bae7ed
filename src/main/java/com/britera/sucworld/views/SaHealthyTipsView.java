/*
 * Shows a button that opens AddHealthyTipDialogFragment with this activity as its listener.
 * Whatever the dialog returns to onResult leads to a refreshTips call, which onCreate also makes
 * once after wiring the button.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.britera.sucworld.R;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.views.customui.dialogs.AddHealthyTipDialogFragment;

public class SaHealthyTipsView extends Activity implements LoadListener {

	/**
	 * OK confirmations from dialogs are ignored, so this screen never closes itself from a dialog.
	 */
	@Override public void onOkClicked() {
		//ignore
	}

	private void showAddTipDialog() {
		AddHealthyTipDialogFragment fragment = AddHealthyTipDialogFragment.newInstance(0, 1);
		fragment.setListener(this);
		fragment.show(getFragmentManager().beginTransaction(), "Add New Healthy Tip");
	}

	private void refreshTips() {
	}

	/**
	 * The result object is not inspected, and any result leads to the same refresh.
	 */
	@Override public void onResult(Object result) {
		refreshTips();
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sa_healthy_tips_view);
		DebugLog.logInfo("Activity", "SaHealthyTipsView");
		// The button is wired before the first refresh, so the add dialog can be opened as soon as
		// the layout is shown.
		setupAddButton();
		refreshTips();
	}

	private void setupAddButton() {
		findViewById(R.id.add_new_healthy_tip_btn_field).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				showAddTipDialog();
			}
		});
	}
}

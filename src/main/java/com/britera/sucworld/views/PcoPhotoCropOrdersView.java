/*
 * Menu screen with three buttons that each open one order list: pending, processing or completed.
 * The executive id arrives under the ExecutiveID extra and is forwarded under ExecutiveUniqueID to
 * the pending and processing screens. The completed screen is started without it.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.britera.sucworld.R;
import com.britera.sucworld.utils.DebugLog;

public class PcoPhotoCropOrdersView extends Activity implements View.OnClickListener {
	
	private String executiveId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pc_photo_crop_orders_view);
		DebugLog.logInfo("Activity", "PcPhotoCropOrdersView");
		// Listeners are bound before the extra is read; this works because executiveId is only
		// read when a button is clicked.
		bindButtons();
		Bundle bundle = getIntent().getExtras();
		 if (bundle != null) {
			 executiveId = bundle.getString("ExecutiveID");
		   }
	}

	/**
	 * Bind button click listeners
	 */
	private void bindButtons() {
		findViewById(R.id.pending_btn_field).setOnClickListener(this);
		findViewById(R.id.processing_btn_field).setOnClickListener(this);
		findViewById(R.id.completed_btn_field).setOnClickListener(this);
	}

	/**
	 * Open activity for displaying pending orders
	 */
	private void openPendingOrders() {
		Intent intent = new Intent(this, PcoPendingSucOrdersView.class);
		intent.putExtra("ExecutiveUniqueID", executiveId);
		startActivity(intent);
	}
	
	/**
	 * Open activity for displaying processing orders
	 */
	private void openProcessingOrders() {
		Intent intent = new Intent(this, PcoProcessingSucOrdersView.class);
		intent.putExtra("ExecutiveUniqueID", executiveId);
		startActivity(intent);
	}

	/**
	 * Open activity for displaying completed orders
	 */
	private void openCompletedOrders() {
		startActivity(new Intent(this, PcoCompletedSucOrdersView.class));
	}

	@Override
	public void onClick(View v) {
		// A click from any other view matches no case and does nothing.
		switch (v.getId()) {
		case R.id.pending_btn_field:
			openPendingOrders();
			break;
		case R.id.processing_btn_field:
			openProcessingOrders();
			break;
		case R.id.completed_btn_field:
			openCompletedOrders();
			break;
		}
	}
}

package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.britera.sucworld.R;
import com.britera.sucworld.utils.DebugLog;

/**
 * <h1>The class is used for displaying the orders based on the status.</h1>
 *
 */
public class RpoReadyToPrintCopyOrdersView extends Activity implements View.OnClickListener {

	private String executiveUniqueId = null;

	/**
	 * The method is used for open the completed orders window.
	 */
	private void openCompletedOrders() {

		Intent intent = new Intent(this, RpoCompletedSucOrdersView.class);
		intent.putExtra("ExecutiveUniqueID", executiveUniqueId);
		startActivity(intent);
	}

	/**
	 * The method is used for binding with the click listeners.
	 */
	private void bindClickListeners() {

		findViewById(R.id.pending_btn_field)
				.setOnClickListener(this);

		findViewById(R.id.processing_btn_field)
				.setOnClickListener(this);

		findViewById(R.id.completed_btn_field)
				.setOnClickListener(this);
	}

	/**
	 * The method is used for opening the pending orders window of the rpo
	 * executive.
	 */
	private void openPendingOrders() {

		Intent intent = new Intent(this, RpoPendingSucOrdersView.class);
		intent.putExtra("ExecutiveUniqueID", executiveUniqueId);
		startActivity(intent);
	}

	/**
	 * The method is used for opening the processing orders window of the rpo
	 * executive.
	 */
	private void openProcessingOrders() {

		Intent intent = new Intent(this, RpoProcessingSucOrdersView.class);
		intent.putExtra("ExecutiveUniqueID", executiveUniqueId);
		startActivity(intent);
	}

	@Override
	public void onClick(View view) {

		int id = view.getId();

		// Each button opens its own orders screen with the same executive id, and other view ids
		// are ignored.
		switch (id) {

		case R.id.pending_btn_field: {

			openPendingOrders();
		}
			break;

		case R.id.processing_btn_field: {

			openProcessingOrders();
		}
			break;

		case R.id.completed_btn_field: {

			openCompletedOrders();
		}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.rpo_ready_to_print_copy_orders_view);

		DebugLog.logInfo("Activity",
				"RpoReadyToPrintCopyOrdersView");

		// The listeners only read executiveUniqueId on click, so binding them before the bundle is
		// read does not matter.
		bindClickListeners();

		Bundle bundle = getIntent().getExtras();

		if (bundle != null) {

			// The id is read under the key ExecutiveID but forwarded under ExecutiveUniqueID, the
			// key the orders screens read. It stays null when no extras are passed.
			executiveUniqueId = bundle.getString("ExecutiveID");
		}
	}
}

/*
 * Shows a menu whose one button opens SaAnalyticsDisplaySubjectWiseView, and on back returns to
 * HomeScreenView instead of only leaving this screen.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.britera.sucworld.R;
import com.britera.sucworld.utils.DebugLog;

public class SaAnalyticsDisplayView extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sa_analytics_display_view);
		DebugLog.logInfo("Activity","SaAnalyticsDisplayView");
		initViews();
	}

	private void initViews() {
		findViewById(R.id.subject_wise_btn_field).setOnClickListener(view -> openSubjectWiseDisplay());
	}

	private void openSubjectWiseDisplay() {
		startActivity(new Intent(this, SaAnalyticsDisplaySubjectWiseView.class));
	}

	/**
	 * Finishes this activity, then starts HomeScreenView with FLAG_ACTIVITY_CLEAR_TOP, so if it is
	 * already in the task the activities above it are cleared.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent intent = new Intent(this, HomeScreenView.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
}

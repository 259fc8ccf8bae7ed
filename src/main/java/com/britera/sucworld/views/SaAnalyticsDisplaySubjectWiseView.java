package com.britera.sucworld.views;

import android.app.Activity;
import android.os.Bundle;

import com.britera.sucworld.R;
import com.britera.sucworld.utils.DebugLog;

/**
 * Subject-wise page of the analytics display that SaAnalyticsDisplayView opens from its
 * subject-wise button. It takes no extras; back returns to SaAnalyticsDisplayView.
 */
public class SaAnalyticsDisplaySubjectWiseView extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sa_analytics_display_subject_wise_view);
		DebugLog.logInfo("Activity", "SaAnalyticsDisplaySubjectWiseView");
	}
}

/*
 * Opens the overall-status date selection layout and logs that the screen started; this activity
 * adds no listeners or data handling of its own.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.os.Bundle;

import com.britera.sucworld.R;
import com.britera.sucworld.utils.DebugLog;

/**
 * 
 * Class to select the dates
 * for overall status data
 * 
 */

public class SmOverallStatusSelectDateView extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sm_overall_status_select_date_view);
		DebugLog.logInfo("Activity", "SmOverallStatusSelectDateView");
	}

}

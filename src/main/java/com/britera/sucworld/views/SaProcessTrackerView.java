/*
 * Lists the tasks returned by AppUtils.getTaskList in a ListView through ProcessTrackerAdapter,
 * built once in onCreate with no network call.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.britera.sucworld.R;
import com.britera.sucworld.models.ActivityInfo;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.views.customui.adapters.ProcessTrackerAdapter;

import java.util.List;

public class SaProcessTrackerView extends Activity {
	private ListView listView;
	private ProcessTrackerAdapter adapter;
	private List<ActivityInfo> processItems;

	private void bindViews() {
		listView = (ListView)findViewById(R.id.custom_list_view);
	}

	private void setupAdapter() {
		adapter = new ProcessTrackerAdapter(this, processItems);
		listView.setAdapter(adapter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_list_view);

		DebugLog.logInfo("Activity", "SaProcessTrackerView");

		bindViews();

		// Loaded before setupAdapter, which hands this list to the adapter; bindViews must also
		// run first so listView exists.
		processItems = AppUtils.getTaskList(this);
		setupAdapter();
	}
}

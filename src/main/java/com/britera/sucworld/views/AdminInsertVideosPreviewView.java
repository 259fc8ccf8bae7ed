/*
 * Shows a preview screen for a video location passed in an intent extra. A non-empty value makes
 * the play icon visible, and an empty one raises an OK dialog whose confirmation closes the
 * screen. When the intent carries no extras at all, neither branch runs and the layout stays as
 * inflated.
 */
package com.britera.sucworld.views;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.britera.sucworld.R;
import com.britera.sucworld.ViewIds;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;

import android.support.v7.app.AppCompatActivity;

import java.util.HashMap;

/**
 * Preview screen for a video path passed in the "VideoImage" extra. This activity is the listener
 * of its OK dialog, and onOkClicked finishes it.
 */
public final class AdminInsertVideosPreviewView extends AppCompatActivity implements LoadListener {
	private void initViews() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.admin_insert_videos_preview_view);

		DebugLog.logInfo("Activity", "AdminInsertVideosPreviewView");

		initViews();

		Intent intent = getIntent();
		Bundle params = intent.getExtras();
		if (params != null) {
			String videoPath = params.getString("VideoImage");
			// TextUtils.isEmpty covers both a missing key (null) and an empty string, so either
			// one leads to the message.
			if (!TextUtils.isEmpty(videoPath)) {
				Uri uri = Uri.parse(videoPath);
				ImageView playIconField = (ImageView) findCachedView(ViewIds.playIconField);
				playIconField.setVisibility(View.VISIBLE);
			} else {
				showMessage(getString(R.string.no_information_available));
			}
		}
	}

	private void showMessage(String message) {
		// Skipping the dialog while finishing keeps it from being attached to an activity that is
		// already being torn down.
		if (!isFinishing())
			DialogUtils.showOkDialog(this, message, this);
	}

	@Override
	public void onOkClicked() {
		finish();
	}

	@Override
	public void onResult(Object result) {

	}

	private HashMap viewCache;

	// Looks up a view by id once and caches it for later calls
	public View findCachedView(int id) {
		if (this.viewCache == null) {
			this.viewCache = new HashMap();
		}

		View view = (View) this.viewCache.get(Integer.valueOf(id));
		// A null from get counts as a miss, so an id with no matching view is looked up again on
		// every call.
		if (view == null) {
			view = this.findViewById(id);
			this.viewCache.put(Integer.valueOf(id), view);
		}

		return view;
	}
}

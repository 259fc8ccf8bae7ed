/*
 * Lets an admin add a video by recording it with the camera or by choosing one through a content
 * picker, then opens the preview screen with the resulting Uri. The floating button opens a source
 * dialog, and its String result routes to recordVideo or pickVideoFromGallery. Each of these
 * checks permissions and starts an activity for result, with request code 0 or 1. onActivityResult
 * settles the final Uri in the shared videoUri field and passes it on as the "VideoImage" extra.
 */
package com.britera.sucworld.views;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.view.View;

import com.britera.sucworld.R;
import com.britera.sucworld.ViewIds;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.views.customui.BasePermissionActivity;
import com.britera.sucworld.views.customui.dialogs.TakeVideoOrPickVideoDialogFragment;

import java.util.HashMap;

public final class AdminInsertVideosView extends BasePermissionActivity {
	private Uri videoUri;

	private void showVideoSourceDialog() {
		if (!isFinishing()) {
			TakeVideoOrPickVideoDialogFragment dialog = TakeVideoOrPickVideoDialogFragment.FACTORY.create();
			dialog.setListener(new LoadListener() {
				@Override
				public void onOkClicked() {

				}

				@Override
				public void onResult(Object result) {
					// Only the exact string "gallery" selects the picker. Any other String starts
					// recording, and non-String results are ignored.
					if (result instanceof String) {
						if ("gallery".equals(result))
							pickVideoFromGallery();
						else
							recordVideo();
					}
				}

			});
			dialog.show(getSupportFragmentManager(), "Video Dialog");
		}
	}

	private void recordVideo() {
		// Recording needs both camera and storage permission. If either is missing, the rationale
		// dialog is shown and nothing is launched.
		if (!AppUtils.hasCameraPermission(this) || !AppUtils.hasStoragePermission(this)) {
			showPermissionRationale();
			return;
		}

		Intent videoCameraIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		// From Android N on, the output goes to a new MediaStore video row typed video/mp4, and
		// the read and write grant flags let the camera app use that content Uri. Older versions
		// get their Uri from AppUtils.createVideoFileUri.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			ContentValues contentValues = new ContentValues(1);
			contentValues.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
			videoUri = getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
			videoCameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			videoUri = AppUtils.createVideoFileUri();
			videoCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);
		}
		videoCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);
		// If no installed app handles video capture, the method returns quietly and no result ever
		// arrives.
		if (videoCameraIntent.resolveActivity(getPackageManager()) != null) {
			this.startActivityForResult(videoCameraIntent, 0);
		}
	}

	private void showPermissionRationale() {
		if (!isFinishing())
			DialogUtils.showPermissionsDialog(this);
	}

	private void onVideoResultReady() {
		Intent intent = new Intent(this, AdminInsertVideosPreviewView.class);
		intent.putExtra("VideoImage", videoUri != null ? videoUri.toString() : null);
		startActivity(intent);
	}

	private void initListeners() {
		FloatingActionButton addVideosField = (FloatingActionButton) findCachedView(ViewIds.addVideosField);
		addVideosField.setOnClickListener(view -> showVideoSourceDialog());
	}

	private void pickVideoFromGallery() {
		if (!AppUtils.hasStoragePermission(this)) {
			showPermissionRationale();

		} else {
			Intent intent = new Intent();
			intent.setType("video/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			try {
				// Request code 1 marks a gallery pick in onActivityResult. If no app can serve the
				// chooser, the exception is swallowed and the screen stays as it is.
				startActivityForResult(Intent.createChooser(intent, "Complete action using"), 1);
			} catch (ActivityNotFoundException e) {
			}
		}
	}

	@Override
	public void onPermissionsGranted(int forRequestCode) {

	}

	private HashMap viewCache;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed result leaves videoUri untouched and opens no preview.
		if (resultCode != Activity.RESULT_OK) {
		} else {
			switch (requestCode) {
				case 0:
					// On success, videoUri becomes the returned data Uri when there is one.
					// Otherwise the output location given to the camera is kept.
					if (data != null && data.getData() != null)
						this.videoUri = data.getData();
					break;
				case 1:
					// A pick that returns no data yields a null Uri, which the preview screen
					// reports as having no information.
					this.videoUri = data != null ? data.getData() : null;
					break;
			}

			this.onVideoResultReady();
		}

	}

	// Looks up a view by id once and caches it for later calls
	public View findCachedView(int id) {
		if (this.viewCache == null) {
			this.viewCache = new HashMap();
		}

		View view = (View) this.viewCache.get(id);
		if (view == null) {
			view = this.findViewById(id);
			this.viewCache.put(id, view);
		}

		return view;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.admin_insert_videos_view);

		DebugLog.logInfo("Activity", "AdminInsertVideosView");

		initListeners();
		// Camera and storage permissions are asked for up front with request code 100, showing the
		// runtime-permissions text as the rationale.
		super.requestPermissionsIfNeeded(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, R.string.runtime_permissions_txt, 100);
	}
}

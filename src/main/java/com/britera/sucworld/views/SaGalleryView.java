/*
 * Lists an organization's gallery albums and lets the user open, create, edit or delete them.
 * onCreate reads the organization code, sets up the list and posts a MODE 2 request. The status
 * payload of the response is parsed with Gson into GalleryItem objects, which are sorted and
 * shown. Taps and long presses store the album and its row in selectedAlbum and selectedIndex, and
 * the photo screen, the options dialog, the create/edit dialog and deletion all read that pair.
 * Dialog outcomes return through onResult, either as a command string or as an updated
 * GalleryItem.
 */
package com.britera.sucworld.views;

import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.comparators.NonEmptyTextComparator;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.GalleryItem;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.GalleryAlbumAdapter;
import com.britera.sucworld.views.customui.dialogs.CreateNewAlbumDialogFragment;
import com.britera.sucworld.views.customui.RecyclerItemClickListener;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaGalleryView extends AppCompatActivity implements LoadListener {

	/**
	 * Filled by ButterKnife.bind in onCreate, so these two fields are null until then.
	 */
	@BindView(R.id.gallery_view) RecyclerView mRecyclerView;

	@BindView(R.id.create_new_album_btn_field) Button mCreateAlbumBtnField;

	private ApiEndpoints config;

	/**
	 * This is the list handed to the adapter. Every change to it in this class is followed by
	 * notifyDataSetChanged, or by a new adapter.
	 */
	private List<GalleryItem> albums;

	private NamedValue editOption;

	private NamedValue deleteOption;

	/**
	 * Stays -1 until the user acts. It becomes 1 after the create button and 2 after a long press,
	 * and it is passed unchanged to CreateNewAlbumDialogFragment.
	 */
	private int actionMode = -1;

	private GalleryItem selectedAlbum;

	/**
	 * Row of the last tapped album. onResult overwrites albums at this index when an edited
	 * GalleryItem comes back.
	 */
	private int selectedIndex = -1;

	private String organizationCode;

	private GalleryAlbumAdapter adapter;

	/**
	 * The order of steps matters. Binding must follow setContentView so the views exist, and
	 * organizationCode must be read before requestAlbumList puts it into the request.
	 */
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_view);
		DebugLog.logInfo("Activity", "SaGalleryView");
		ButterKnife.bind(this);
		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			// With no extras, organizationCode stays null. org.json's put removes a key given
			// null, so OCODE would be left out of the request.
			organizationCode = bundle.getString("OrganizationCode");
		}
		initViews();
		requestAlbumList();
	}

	private void initViews() {
		config = ApiEndpoints.getInstance(this);
		albums = new ArrayList<>();
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		mRecyclerView.setLayoutManager(layoutManager);
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		mRecyclerView.setHasFixedSize(false);
		DividerItemDecoration itemDecoration = new DividerItemDecoration(mRecyclerView.getContext(), DividerItemDecoration.VERTICAL);
		// requireNonNull makes a missing divider drawable fail here at startup rather than later
		// inside the decoration.
		itemDecoration.setDrawable(Objects.requireNonNull(
				ContextCompat.getDrawable(this, R.drawable.recycler_decoration_divider)));
		mRecyclerView.addItemDecoration(itemDecoration);
		mRecyclerView.addOnItemTouchListener(
				new RecyclerItemClickListener(this, mRecyclerView, new RecyclerItemClickListener.OnItemClickListener() {
					// A plain tap records the row and opens its photos without changing
					// actionMode.
					@Override public void onItemClick(View view, int position) {
						selectedAlbum = albums.get(position);
						selectedIndex = position;
						openAlbumPhotos();
					}

					// A long press sets actionMode to 2 before the options dialog. An "edit"
					// choice then reaches the create/edit dialog in edit mode for this album.
					@Override public void onItemLongClick(View view, int position) {
						actionMode = 2;
						selectedAlbum = albums.get(position);
						selectedIndex = position;
						showAlbumOptions();
					}
				}));
		mCreateAlbumBtnField.setOnClickListener(view -> {
			actionMode = 1;
			showCreateAlbumDialog();
		});
		// The keys "edit" and "delete" match the command strings that onResult dispatches on when
		// the options dialog reports a choice.
		editOption = new NamedValue("edit", getString(R.string.edit));
		deleteOption = new NamedValue("delete", getString(R.string.delete));
	}

	/**
	 * The list is emptied and the adapter notified first, so stale rows disappear while the reload
	 * is in flight.
	 */
	private void requestAlbumList() {
		albums.clear();
		if(adapter != null) {
			adapter.notifyDataSetChanged();
		}
		String alertMessage;
		if(NetworkUtils.isNetworkAvailable(this)) {
			JSONObject request = new JSONObject();
			JSONArray array = new JSONArray();
			try {
				// The body is built as {"Gallery": ...}. HashMap.toString yields
				// {Gallery=[{"MODE":2,"OCODE":..,"TID":700}]}, and Android's lenient org.json
				// parser accepts '=' as the key separator, so Gallery ends up holding a JSON
				// array.
				request.put("MODE", 2);
				request.put("OCODE", organizationCode);
				request.put("TID", 700);
				array.put(request);
				Map<String, String> jsonMap = new HashMap<>();
				jsonMap.put("Gallery", array.toString());
				sendAlbumListRequest(new JSONObject(jsonMap.toString()));
				// Returning here skips the alert. Only a JSON exception or a missing network
				// reaches showMessage below.
				return;
			} catch(Exception e) {
				alertMessage = e.getMessage();
			}
		} else {
			alertMessage = getString(R.string.internet_fail);
		}
		showMessage(alertMessage);
	}

	/**
	 * The loading dialog is shown before queueing, and both the success and error listeners
	 * dismiss it.
	 */
	private void sendAlbumListRequest(JSONObject request) {
		AppUtils.showLoadingDialog(this);
		DebugLog.logInfo("get albums list url : ", config.galleryAlbumTopicUrl);
		DebugLog.logInfo("get albums list request : ", request.toString());
		JsonObjectRequest jsonRequest =
				new JsonObjectRequest(Request.Method.POST, config.galleryAlbumTopicUrl, request,
						response -> {
							AppUtils.dismissLoadingDialog();
							try {
								DebugLog.logInfo("get albums list response ", response.toString());
								// GalleryAlbumTopicResult is a string that parseStatusResponse
								// turns into a key/value pair. Only a "success" key, in any letter
								// case, makes its value be read as a JSON array of albums.
								String str = response.getString("GalleryAlbumTopicResult");
								if(!TextUtils.isEmpty(str)) {
									NamedValue status = CommonUtils.parseStatusResponse(this, str);
									if(status.getKey().equalsIgnoreCase("success")) {
										GalleryItem[] items =
												new Gson().fromJson((String) status.getValue(), GalleryItem[].class);
										if(items != null && items.length > 0) {
											albums.addAll(Arrays.asList(items));
										}
									}
								}
							} catch(Exception e) {
								// Parse failures are only logged. showAlbums still runs, so the
								// user sees an empty list and no alert.
								DebugLog.logInfo("get albums list response exception ", e.getMessage());
							}
							showAlbums();
						}, error -> {
					AppUtils.dismissLoadingDialog();
					String errorMsg = ErrorMessages.getErrorMessage(error, this);
					DebugLog.logInfo("get albums list response error ", errorMsg);
					showMessage(errorMsg);
				}) {
					// The Content-Type header is set explicitly so the endpoint reads the body as
					// UTF-8 JSON.
					@Override public Map<String, String> getHeaders() {
						HashMap<String, String> headers = new HashMap<>();
						headers.put("Content-Type", "application/json; charset=utf-8");
						return headers;
					}
				};
		SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
	}

	/**
	 * When nothing loaded, no adapter is set. An adapter from an earlier load keeps showing the
	 * list that requestAlbumList already cleared.
	 */
	private void showAlbums() {
		if(!albums.isEmpty()) {
			// Sorting happens before each new adapter is created, so every load is shown in
			// comparator order.
			Collections.sort(albums, new NonEmptyTextComparator(1));
			adapter = new GalleryAlbumAdapter(this, albums);
			mRecyclerView.setAdapter(adapter);
		}
	}

	private void showAlbumOptions() {
		// The activity is the dialog's listener, so the chosen option's key arrives in onResult.
		DialogUtils.showCustomButtonsDialog(this, editOption, deleteOption, null, this);
	}

	private void showMessage(String message) {
		// Showing a dialog on a finishing activity can raise a window token error, so alerts are
		// dropped once finish has begun.
		if(!isFinishing()) {
			DialogUtils.showAlert(this, message);
		}
	}

	/**
	 * remove(Object) finds the entry by equality rather than by selectedIndex. The list is updated
	 * locally instead of being reloaded from the server.
	 */
	private void removeSelectedAlbum() {
		albums.remove(selectedAlbum);
		if(adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private void openAlbumPhotos() {
		Intent intent = new Intent(this, SaAlbumPhotosView.class);
		intent.putExtra("OrganizationCode", organizationCode);
		intent.putExtra("GalleryModel", selectedAlbum);
		startActivity(intent);
	}

	/**
	 * The same dialog serves create and edit. It receives the current selectedAlbum and
	 * actionMode, and reports back to onResult.
	 */
	private void showCreateAlbumDialog() {
		CreateNewAlbumDialogFragment fragment =
				CreateNewAlbumDialogFragment.newInstance(organizationCode, selectedAlbum, actionMode);
		fragment.setListener(this);
		if(!isFinishing()) {
			fragment.show(getFragmentManager(), "Show Dialog");
		}
	}

	private void showEditAlbumDialog() {
		showCreateAlbumDialog();
	}

	/**
	 * MODE 6 with the selected album's GAID, wrapped under "Gallery" the same way as the list
	 * request.
	 */
	private void requestDeleteAlbum() {
		String alertMessage;
		if(NetworkUtils.isNetworkAvailable(this)) {
			JSONObject request = new JSONObject();
			JSONArray array = new JSONArray();
			try {
				request.put("MODE", 6);
				request.put("OCODE", organizationCode);
				request.put("GAID", selectedAlbum.getGaId());
				array.put(request);
				Map<String, String> jsonMap = new HashMap<>();
				jsonMap.put("Gallery", array.toString());
				sendDeleteAlbumRequest(new JSONObject(jsonMap.toString()));
				return;
			} catch(Exception e) {
				alertMessage = e.getMessage();
			}
		} else {
			alertMessage = getString(R.string.internet_fail);
		}
		showMessage(alertMessage);
	}

	private void showDeleteConfirmation() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.dialog_message));
		builder.setMessage(getString(R.string.album_delete_alert));
		builder.setNegativeButton(getString(R.string.cancel),
				(dialogInterface, i) -> dialogInterface.dismiss());
		// Only the OK button continues to the network call. Cancel just closes the dialog.
		builder.setPositiveButton(getString(R.string.dialog_ok), (dialogInterface, i) -> {
			dialogInterface.dismiss();
			requestDeleteAlbum();
		});
		if(!isFinishing()) {
			builder.show();
		}
	}

	private void sendDeleteAlbumRequest(JSONObject request) {
		AppUtils.showLoadingDialog(this);
		DebugLog.logInfo("delete album url : ", config.galleryAlbumTopicUrl);
		DebugLog.logInfo("delete album request : ", request.toString());
		JsonObjectRequest jsonRequest =
				new JsonObjectRequest(Request.Method.POST, config.galleryAlbumTopicUrl, request,
						response -> {
							AppUtils.dismissLoadingDialog();
							try {
								DebugLog.logInfo("delete album response ", response.toString());
								String str = response.getString("GalleryAlbumTopicResult");
								if(!TextUtils.isEmpty(str)) {
									NamedValue status = CommonUtils.parseStatusResponse(this, str);
									// On success the user is told first, then the row is removed
									// locally. Any other status, or an empty result, gets the
									// generic retry message.
									if(status.getKey().equalsIgnoreCase("success")) {
										showMessage(getString(R.string.album_deleted_successfully));
										removeSelectedAlbum();
										return;
									}
								}
								showMessage(getString(R.string.please_try_after_some_time));
							} catch(Exception e) {
								DebugLog.logInfo("delete album response exception ", e.getMessage());
								showMessage(e.getMessage());
							}
						}, error -> {
					AppUtils.dismissLoadingDialog();
					String errorMsg = ErrorMessages.getErrorMessage(error, this);
					DebugLog.logInfo("delete album response error ", errorMsg);
					showMessage(errorMsg);
				}) {
					@Override public Map<String, String> getHeaders() {
						HashMap<String, String> headers = new HashMap<>();
						headers.put("Content-Type", "application/json; charset=utf-8");
						return headers;
					}
				};
		SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
	}

	/**
	 * Bound through the view binder's click listener on the video icon, and opened with a scene
	 * transition animation.
	 */
	@OnClick(R.id.video_icon_btn_field) public void demoVideoSelected() {
		Intent intent = new Intent(this, VideoPlayingView.class);
		intent.putExtra("VideoMode", 35);
		startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
	}

	/**
	 * Finishes the activity when an OK dialog that has this activity as its listener is confirmed.
	 */
	@Override public void onOkClicked() {
		finish();
	}

	/**
	 * String results are commands. "update" reloads the list, "edit" reopens the create/edit
	 * dialog with the current actionMode, and "delete" asks for confirmation.
	 */
	@Override public void onResult(Object data) {
		if(data instanceof String) {
			String cmd = (String) data;
			if(!TextUtils.isEmpty(cmd)) {
				if(cmd.equalsIgnoreCase("update")) {
					requestAlbumList();
				} else if(cmd.equalsIgnoreCase("edit")) {
					showEditAlbumDialog();
				} else if(cmd.equalsIgnoreCase("delete")) {
					showDeleteConfirmation();
				}
			}
		} else if(data instanceof GalleryItem) {
			// A returned GalleryItem replaces the row that was selected. For example, editing
			// after a long press on row 3 results in albums.set(3, item).
			selectedAlbum = (GalleryItem) data;
			albums.set(selectedIndex, selectedAlbum);
			if(adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}

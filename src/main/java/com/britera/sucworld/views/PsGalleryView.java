/*
 * Shows a gallery's albums as a divided vertical list and opens an album's photos when a row is
 * tapped. onCreate binds the views, and setupRecyclerView creates the shared albums list and the
 * endpoints. loadAlbums then posts the organization code, and requestAlbums fills albums from the
 * reply before showAlbums sorts it and attaches a fresh adapter. Results come back through
 * onResult: the text update reloads everything, while a GalleryItem replaces the row last tapped.
 * Dialogs are skipped once the activity is finishing.
 */
package com.britera.sucworld.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.comparators.NonEmptyTextComparator;
import com.britera.sucworld.models.GalleryItem;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.RecyclerItemClickListener;
import com.britera.sucworld.views.customui.adapters.GalleryAlbumAdapter;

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

/**
 * Gallery album list
 */
public class PsGalleryView extends android.support.v7.app.AppCompatActivity implements LoadListener {

    @BindView(R.id.gallery_view)
    RecyclerView mRecyclerView;

    private GalleryAlbumAdapter adapter;
    /**
     * Created in setupRecyclerView and shared by the loader, the adapter and the click handler,
     * which looks rows up by adapter position.
     */
    private List<GalleryItem> albums;
    private String organizationCode;
    private ApiEndpoints apiUrls;
    private GalleryItem selectedAlbum;
    /**
     * Position of the last tapped row, or -1 before any tap; onResult writes a returned album back
     * at this index.
     */
    private int selectedIndex = -1;

    private void loadAlbums() {
        // Cleared first so that a reload from onResult does not append to the previous albums.
        albums.clear();
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject object = new JSONObject();
            JSONArray array = new JSONArray();
            try {
                object.put("MODE", 2);
                object.put("OCODE", organizationCode);
                object.put("TID", 700);
                array.put(object);
                Map<String, String> params = new HashMap<>();
                // The single request object goes into a one-element array, stored as text under
                // the key Gallery.
                params.put("Gallery", array.toString());
                requestAlbums(new JSONObject(params.toString()));
            } catch (Exception e) {
                // A failure while building the request only shows an alert; albums stays empty and
                // nothing is sent.
                showMessage(e.getMessage());
            }
        } else {
            // Without a network the OK dialog names the cause, with this activity as its listener,
            // whose onOkClicked finishes the screen.
            showRetryDialog(getString(R.string.internet_fail));
        }
    }


    private void requestAlbums(JSONObject parameters) {
        AppUtils.showLoadingDialog(this);
        DebugLog.logInfo("get albums list url : ", apiUrls.galleryAlbumTopicUrl);
        DebugLog.logInfo("get albums list request : ", parameters.toString());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, apiUrls.galleryAlbumTopicUrl, parameters, response -> {
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("get albums list response ", response.toString());
                // The result field holds a status reply that CommonUtils.parseStatusResponse
                // splits into a status key and a payload; only a success status has its payload
                // parsed as a GalleryItem array.
                String result = response.getString("GalleryAlbumTopicResult");
                if (!TextUtils.isEmpty(result)) {
                    NamedValue nv = CommonUtils.parseStatusResponse(this, result);
                    String status = nv.getKey();
                    if (status.equalsIgnoreCase("success")) {
                        result = (String) nv.getValue();
                        Gson jsonParser = new Gson();
                        GalleryItem[] itemArray = jsonParser.fromJson(result, GalleryItem[].class);
                        if (itemArray != null && itemArray.length > 0) {
                            albums.addAll(Arrays.asList(itemArray));
                        }
                    }
                }
            } catch (Exception e) {
                // A reply that cannot be read is only logged and falls through to showAlbums
                // below.
                DebugLog.logInfo("get albums list response exception ", e.getMessage());
            }
            // Runs for every reply, including a non-success status or an empty array, so each of
            // those ends in the no-albums dialog.
            showAlbums();
        }, error -> {
            AppUtils.dismissLoadingDialog();
            String message = ErrorMessages.getErrorMessage(error, this);
            DebugLog.logInfo("get albums list response error ", message);
            // Transport errors skip showAlbums and show the text from ErrorMessages in the OK
            // dialog, with this activity as its listener.
            showRetryDialog(message);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsonObjectRequest);
    }


    private void setupRecyclerView() {
        // The endpoints and the albums list are created here, so this must run before loadAlbums.
        apiUrls = ApiEndpoints.getInstance(this);
        albums = new ArrayList<>();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setHasFixedSize(false);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mRecyclerView.getContext(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(Objects.requireNonNull(ContextCompat.getDrawable(this, R.drawable.recycler_decoration_divider)));
        mRecyclerView.addItemDecoration(dividerItemDecoration);
        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, mRecyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The selection is kept both as the item and as its index, so a later GalleryItem
                // result can be written back to the same row.
                selectedAlbum = albums.get(position);
                selectedIndex = position;
                openAlbumPhotos();
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));
    }


    private void showAlbums() {
        if (!albums.isEmpty()) {
            // Sorting happens before the adapter is built, so adapter positions match the sorted
            // order that the click handler reads.
            Collections.sort(albums, new NonEmptyTextComparator(1));
            adapter = new GalleryAlbumAdapter(this, albums);
            mRecyclerView.setAdapter(adapter);
        } else {
            showRetryDialog(getString(R.string.no_albums_found));
        }
    }

    private void showRetryDialog(String cause) {
        if (!isFinishing()) {
            DialogUtils.showOkDialog(this, cause, this);
        }
    }

    private void showMessage(String message) {
        if (!isFinishing()) {
            DialogUtils.showAlert(this, message);
        }
    }

    private void openAlbumPhotos() {
        Intent showAlbumUrls = new Intent(PsGalleryView.this, PsAlbumPhotosView.class);
        showAlbumUrls.putExtra("OrganizationCode", organizationCode);
        // selectedAlbum travels as an Intent extra, which requires GalleryItem to be Parcelable or
        // Serializable.
        showAlbumUrls.putExtra("GalleryModel", selectedAlbum);
        startActivity(showAlbumUrls);
    }

    @Override
    public void onOkClicked() {
        finish();
    }

    @Override
    public void onResult(Object o) {
        // A null result is ignored, and so are a String other than update and any other type.
        if (o == null) {
            return;
        }
        if (o instanceof String) {
            String operation = (String) o;
            if (!TextUtils.isEmpty(operation) && operation.equalsIgnoreCase("update")) {
                loadAlbums();
            }
        } else if (o instanceof GalleryItem) {
            selectedAlbum = (GalleryItem) o;
            // Replaces the tapped row in place and refreshes the existing adapter without sorting
            // again.
            albums.set(selectedIndex, selectedAlbum);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ps_gallery_view);
        DebugLog.logInfo("Activity", "PsGalleryView");
        // Binding has to happen before setupRecyclerView touches mRecyclerView.
        ButterKnife.bind(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // organizationCode stays null when the intent carries no extras.
            organizationCode = bundle.getString("OrganizationCode");
        }
        setupRecyclerView();
        loadAlbums();
    }

}

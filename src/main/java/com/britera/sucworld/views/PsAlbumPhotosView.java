/*
 * Shows the photos of one gallery album in a grid and opens a detail screen for the tapped photo.
 * onCreate binds the views, prepares the grid, and reads the album and organization code from the
 * launching intent. When the network is up, it posts a request built from them; the response
 * handler parses the photos into albumPhotos and hands them to showPhotos. The adapter reports
 * taps back through onResult as an Integer position, which openAlbumDetails forwards together with
 * the whole list. Failures and empty results appear in an OK dialog whose button finishes the
 * activity.
 */
package com.britera.sucworld.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.GalleryItem;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.AutoFitGridLayoutManager;
import com.britera.sucworld.views.customui.SpacingItemDecoration;
import com.britera.sucworld.views.customui.adapters.AlbumPhotosAdapter;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PsAlbumPhotosView extends AppCompatActivity implements LoadListener {

    /**
     * ButterKnife.bind in onCreate fills both fields, and it runs before initViews uses
     * mRecyclerView.
     */
    @BindView(R.id.album_name_field)
    TextView mAlbumNameField;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    private ApiEndpoints apiEndpoints;
    private GalleryItem galleryModel;
    private String organizationCode;
    /**
     * Created empty in initViews and filled only by the response handler. The same list backs the
     * adapter and is passed to the detail screen, so adapter positions index it directly.
     */
    private List<Object> albumPhotos;

    /**
     * The loading dialog shown here is dismissed in both the success and the error listener.
     */
    private void requestAlbumPhotos(JSONObject jsonObject) {

        AppUtils.showLoadingDialog(this);
        DebugLog.logInfo("get album photos url", apiEndpoints.galleryAlbumTopicUrl);
        DebugLog.logInfo("get album photos request ", jsonObject.toString());

        JsonObjectRequest strRequest = new JsonObjectRequest(Request.Method.POST, apiEndpoints.galleryAlbumTopicUrl, jsonObject, response -> {

            AppUtils.dismissLoadingDialog();
            DebugLog.logInfo("get album photos response ", response.toString());

            try {

                String result = response.getString("GalleryAlbumTopicResult");

                // An empty result skips parsing and falls through to showPhotos, which then
                // reports that no photos were found.
                if (!TextUtils.isEmpty(result)) {

                    // The result is split into a status key and a payload, and only a "success"
                    // key has its payload parsed as a JSON array of GalleryItem.
                    NamedValue namedValue = CommonUtils.parseStatusResponse(PsAlbumPhotosView.this, result);

                    if (namedValue.getKey().equalsIgnoreCase("success")) {

                        String jsonString = (String) namedValue.getValue();
                        Gson jsonParser = new Gson();

                        GalleryItem[] galleryPhotoItems = jsonParser.fromJson(jsonString, GalleryItem[].class);

                        if (galleryPhotoItems != null && galleryPhotoItems.length > 0) {

                            for (GalleryItem galleryItem : galleryPhotoItems) {
                                // Photos that came from the server are marked as already uploaded
                                // before they join the list.
                                galleryItem.setImageUploaded(true);
                                albumPhotos.add(galleryItem);
                            }
                        }
                    }
                }
            } catch (Exception exception) {
                // A parse failure is only logged, and showPhotos still runs, so the user sees
                // either the items added so far or the no-photos notice.
                DebugLog.logInfo("get album photos response exception ", exception.getMessage());
            }

            showPhotos();

        }, error -> {

            AppUtils.dismissLoadingDialog();

            String message = ErrorMessages.getErrorMessage(error, this);

            DebugLog.logInfo("get album photos response error ", message);

            showMessage(message);

        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }
        };

        // The request goes onto the application-wide Volley queue, and its listeners run later on
        // the main thread.
        SucApplicationController.getInstance().addToRequestQueue(strRequest);
    }

    private void openAlbumDetails(int selectedPosition) {

        // The full list is passed as Serializable, which works because initViews created it as an
        // ArrayList. Together with the position, this lets the detail screen open at the tapped
        // photo.
        Intent intent = new Intent(this, SaAlbumPhotosDetailsView.class);
        intent.putExtra("OrganizationCode", organizationCode);
        intent.putExtra("AlbumID", galleryModel.getGaId());
        intent.putExtra("SelectedPos", selectedPosition);
        intent.putExtra("AlbumPhotosList", (Serializable) albumPhotos);
        startActivity(intent);
    }

    private void initViews() {

        apiEndpoints = ApiEndpoints.getInstance(this);
        albumPhotos = new ArrayList<>();

        AutoFitGridLayoutManager mLayoutManager = new AutoFitGridLayoutManager(this, 300);
        mRecyclerView.addItemDecoration(new SpacingItemDecoration(10));
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // false lets the RecyclerView re-measure itself as the adapter's content changes.
        mRecyclerView.setHasFixedSize(false);

        // The shared layout contains an add-more-photos control, and this screen hides it, so
        // photos can only be viewed here.
        View addMorePhotos = findViewById(R.id.add_more_photos_field);
        addMorePhotos.setVisibility(View.GONE);
    }

    private void showPhotos() {

        if (!albumPhotos.isEmpty()) {
            // The activity registers as the adapter's listener, so taps on a photo arrive in
            // onResult.
            AlbumPhotosAdapter imagesAdapter = new AlbumPhotosAdapter(this, "4", albumPhotos);
            imagesAdapter.setListener(this);
            mRecyclerView.setAdapter(imagesAdapter);
        } else {
            showMessage(getString(R.string.no_photos_found));
        }
    }

    private void showMessage(String message) {
        // No dialog is shown once the activity is finishing, for example when a reply arrives
        // after the user has left.
        if (!isFinishing()) {
            DialogUtils.showOkDialog(this, message, this);
        }
    }

    @Override
    public void onOkClicked() {
        // Every dialog here passes this activity as its listener, so pressing OK on an error or on
        // the no-photos notice closes the screen.
        finish();
    }

    @Override
    public void onResult(Object result) {

        // Only an Integer result is handled, and it is read as the tapped position; null and every
        // other type are ignored.
        if (result == null) return;

        if (result instanceof Integer) {

            int selectedPosition = (Integer) result;
            openAlbumDetails(selectedPosition);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_album_photos_view);
        DebugLog.logInfo("Activity", "PsAlbumPhotosView");

        ButterKnife.bind(this);
        initViews();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            galleryModel = (GalleryItem) bundle.getSerializable("GalleryModel");
            organizationCode = bundle.getString("OrganizationCode");
        }

        String message = null;

        // Without a gallery item in the extras, the screen shows a try-later dialog and stops
        // before anything reads galleryModel.
        if (galleryModel == null) {
            message = getString(R.string.please_try_after_some_time);
            showMessage(message);
            return;
        }

        mAlbumNameField.setText(galleryModel.getGaName());

        if (NetworkUtils.isNetworkAvailable(this)) {

            // MODE, GAID and OCODE go into one object, and that object becomes the single element
            // of an array.
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();

            try {
                jsonObject.put("MODE", 3);
                jsonObject.put("GAID", galleryModel.getGaId());
                jsonObject.put("OCODE", organizationCode);
                jsonArray.put(jsonObject);

                Map<String, String> dataMap = new HashMap<>();
                dataMap.put("Gallery", jsonArray.toString());

                // HashMap.toString gives {Gallery=[{...}]}. org.json's lenient parser accepts '='
                // as the key separator, so parent becomes
                // {"Gallery":[{"MODE":3,"GAID":…,"OCODE":…}]}.
                JSONObject parent = new JSONObject(dataMap.toString());

                requestAlbumPhotos(parent);
                // Returning after the request is queued means the showMessage below runs only when
                // the body could not be built or there is no network.
                return;

            } catch (Exception exception) {

                message = exception.getMessage();
            }

        } else {
            message = getString(R.string.internet_fail);
        }

        showMessage(message);
    }
}

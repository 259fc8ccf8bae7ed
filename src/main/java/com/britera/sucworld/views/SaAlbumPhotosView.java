/*
 * Shows one album's photos in a grid, lets the user add photos from the camera or a gallery
 * picker, and deletes a photo after the user confirms. onCreate reads the album and organization
 * code from the extras, then posts a fetch; its response fills photoList, and only after that is
 * the adapter created. photoList mixes GalleryItem entries with captured Bitmap objects, so every
 * loop and dispatch checks types. New picks become not-yet-uploaded GalleryItems handed to an
 * upload service. Each item's receiver result flips the item's flag and refreshes its cell, and
 * uploadingIds keeps an item from being started twice while its result is pending.
 */
package com.britera.sucworld.views;

import android.Manifest;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.broadcastreceivers.CallbackResultReceiver;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.GalleryItem;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AndroidUtils;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.utils.UriPathResolver;
import com.britera.sucworld.services.UploadGalleryPhotosService;
import com.britera.sucworld.views.customui.AutoFitGridLayoutManager;
import com.britera.sucworld.views.customui.BasePermissionActivity;
import com.britera.sucworld.views.customui.SpacingItemDecoration;
import com.britera.sucworld.views.customui.adapters.AlbumPhotosAdapter;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaAlbumPhotosView extends BasePermissionActivity implements LoadListener {

    @BindView(R.id.album_name_field) TextView mAlbumNameField;
    @BindView(R.id.recycler_view) RecyclerView mRecyclerView;
    @BindView(R.id.add_more_photos_field) FloatingActionButton addMorePhotosField;

    /**
     * Both are set on the camera path: the Uri in launchCamera, and the scaled Bitmap when an
     * image_captured result arrives. uploadCapturedImage reads both.
     */
    private Bitmap capturedBitmap;
    private Uri capturedUri;
    /**
     * File name of the last camera output, stored on the GalleryItem built when the capture
     * returns with request code 0.
     */
    private String captureFileName;
    /**
     * Stays null until a fetch response arrives, so every notify call checks it first.
     */
    private AlbumPhotosAdapter photosAdapter;
    private GalleryItem selectedAlbum;
    /**
     * setupViews creates this list before any extra is read, so it is non-null even when onCreate
     * stops early.
     */
    private List<Object> photoList;
    private String organizationCode;
    private ApiEndpoints serverConfig;
    private GalleryItem selectedPhoto;
    /**
     * Ids whose upload service has been started and whose receiver has not yet reported back.
     */
    private final Set<String> uploadingIds = new HashSet<>();
    /**
     * Acts only on result code 0. It marks the list item whose id matches the uploaded model as
     * uploaded and refreshes just that cell. Other codes, or a missing model, leave the list
     * unchanged.
     */
    private CallbackResultReceiver.ResultCallback uploadResultListener = new
            CallbackResultReceiver.ResultCallback() {
        @Override
        public void onResult(int resultCode, Bundle resultData) {
            if(resultCode == 0) {
                GalleryItem item = (GalleryItem) resultData.getSerializable("UploadedGalleryModel");
                if(item != null){
                    for (int i = 0; i < photoList.size(); i++){
                        Object obj = photoList.get(i);
                        if(obj instanceof GalleryItem){
                            GalleryItem temp = (GalleryItem)obj;
                            if(temp.getId().equals(item.getId())){
                                temp.setImageUploaded(true);
                                photoList.set(i,temp);
                                if(photosAdapter != null)
                                    photosAdapter.notifyItemChanged(i);
                                // Stops at the first matching id, so only one cell is refreshed
                                // even if ids repeat.
                                break;
                            }
                        }
                    }
                }
            }
        }
    };

    @Override
    public void onPermissionsGranted(int requestCode) {
    }

    @Override
    public void onOkClicked() {
    }

    /**
     * Dispatches on the model's runtime type. A String tag selects camera or gallery, compared
     * case-insensitively. A NamedValue keyed image_captured carries a nested NamedValue whose
     * value is the Bitmap. An Integer is a grid position to open, and a GalleryItem is a photo to
     * delete. Any other type, and any unmatched tag or key, is ignored.
     */
    @Override
    public void onResult(Object model) {
        if(model instanceof String){
            String tag = (String) model;
            if(!TextUtils.isEmpty(tag)){
                if(tag.equalsIgnoreCase("camera")){
                    launchCamera();
                }else if(tag.equalsIgnoreCase("gallery")){
                    pickFromGallery();
                }
            }
        }else if(model instanceof NamedValue){
            NamedValue namedValue = (NamedValue)model;
            String key = namedValue.getKey();
            if(!TextUtils.isEmpty(key) && key.equalsIgnoreCase("image_captured")){
                NamedValue imageValue = (NamedValue)namedValue.getValue();
                capturedBitmap = (Bitmap) imageValue.getValue();
                // The scaled Bitmap replaces the original. It is the one encoded for upload, and
                // the one added to photoList on success.
                capturedBitmap = AppUtils.scaleBitmap(capturedBitmap);
                uploadCapturedImage();
            }
        }else if(model instanceof Integer) {
            // The Integer is a photoList index, passed on unchanged as SelectedPos.
            int pos = (int) model;
            openPhotoDetails(pos);
        }else if(model instanceof GalleryItem){
            selectedPhoto = (GalleryItem)model;
            // A photo with an empty id gets a retry message instead of the delete dialog, because
            // the deletion sends the id as SNO.
            if(!TextUtils.isEmpty(selectedPhoto.getId())) {
                confirmDeletePhoto();
            }else
                showAlert(getString(R.string.please_try_after_some_time));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result returns before the try, so the finally below does not run
        // and no upload starts.
        if(resultCode != RESULT_OK) {
           return;
        }
        // Request code 0 is the camera capture, 1 the gallery picker
        try{
            if(requestCode == 0){
                GalleryItem item = new GalleryItem();
                item.setImageUploaded(false);
                item.setImagePhotoUri(captureFileName);
                // The camera item gets its id before it is added, so it equals its index.
                // With 4 items already in the list, its id is "4".
                item.setId(String.valueOf(photoList.size()));
                photoList.add(item);
            }else if(requestCode == 1){
                // A single pick comes back in getData and a multi-select in getClipData. Only the
                // first of the two that is non-null is read.
                if(data.getData() != null){
                    Uri uri = data.getData();
                    String fullPhotoUrl = UriPathResolver.INSTANCE.getPath(this, uri);
                    GalleryItem item = new GalleryItem();
                    item.setImageUploaded(false);
                    item.setImagePhotoUri(fullPhotoUrl);
                    // The id follows the same size-based rule as the camera item.
                    item.setId(String.valueOf(photoList.size()));
                    photoList.add(item);
                }else if(data.getClipData() != null){
                    ClipData clipData = data.getClipData();
                    for (int i = 0; i < clipData.getItemCount(); i++)
                    {
                        ClipData.Item item = clipData.getItemAt(i);
                        Uri uri = item.getUri();
                        String fullPhotoUrl = UriPathResolver.INSTANCE.getPath(this, uri);
                        GalleryItem galleryItem = new GalleryItem();
                        galleryItem.setImageUploaded(false);
                        galleryItem.setImagePhotoUri(fullPhotoUrl);
                        // The size grows with each add, so three clips picked into a 4-item list
                        // get the ids 4, 5 and 6.
                        galleryItem.setId(String.valueOf(photoList.size()));
                        photoList.add(galleryItem);
                    }
                }
            }
        }catch (Exception e){
            // Any exception, such as a null data intent on request code 1, is only logged. Items
            // added before the exception stay in the list.
            DebugLog.logDebug("Exception",e.getMessage());
        }finally {
            if(photosAdapter != null)
                photosAdapter.notifyDataSetChanged();
            // Starts a service for every GalleryItem still flagged not uploaded and not awaiting a
            // result, including ones pending from earlier picks, not only the ones just added.
            startUploadService();
        }
    }

    /**
     * Skips the dialog when the activity is finishing, as the other dialog helpers here also do.
     */
    private void showAlert(String message) {
        if (!SaAlbumPhotosView.this.isFinishing()) {
            DialogUtils.showAlert(SaAlbumPhotosView.this, message);
        }
    }


    /**
     * Unlike showAlert, this passes the activity itself as the dialog's LoadListener.
     */
    private void showMessageWithCallback(String message){
        if(!isFinishing()){
            DialogUtils.showOkDialog(this, message,this);
        }
    }

    /**
     * Must run before the extras check in onCreate, because it creates photoList and the endpoints
     * object that later requests and callbacks use.
     */
    private void setupViews(){
        serverConfig = ApiEndpoints.getInstance(this);
        photoList = new ArrayList<>();
        AutoFitGridLayoutManager layoutManager = new AutoFitGridLayoutManager(this,300);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(new SpacingItemDecoration(10));
        mRecyclerView.setHasFixedSize(false);
        // The floating button opens the image chooser, with this activity as its listener.
        addMorePhotosField.setOnClickListener((v) -> showImageSourceDialog());
    }

    private void showImageSourceDialog(){
        DialogUtils.showImageChooser(this,this);
    }

    /**
     * Needs both camera and storage permission; if either is missing, the rationale dialog is
     * shown instead. Nothing happens when no app handles ACTION_IMAGE_CAPTURE or when
     * createPhotoFileInfo yields no Uri. Request code 0 is what onActivityResult treats as a
     * capture.
     */
    private void launchCamera(){
        if(!AndroidUtils.INSTANCE.hasCameraPermission(this) ||
                !AndroidUtils.INSTANCE.hasStoragePermission(this)){
            showPermissionRationale();
            return;
        }
        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePhotoIntent.resolveActivity(getPackageManager()) != null) {
            NamedValue namedValue = AppUtils.createPhotoFileInfo(this);
            Object tmpObj = namedValue.getValue();
            if(tmpObj != null) {
                capturedUri = (Uri) tmpObj;
                // The key is kept as the file name for the GalleryItem built when the capture
                // returns.
                captureFileName = namedValue.getKey();
                takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, capturedUri);
                startActivityForResult(takePhotoIntent, 0);
            }
        }
    }

    /**
     * Needs only storage permission. Request code 1 marks the result as a gallery pick. If no app
     * can handle the chooser, the exception is swallowed and nothing is shown.
     */
    private void pickFromGallery(){
        if(!AndroidUtils.INSTANCE.hasStoragePermission(this)){
            showPermissionRationale();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setAction(Intent.ACTION_GET_CONTENT);
        try {
            startActivityForResult(Intent.createChooser(intent, "Complete action using"), 1);
        } catch (ActivityNotFoundException e) { }
    }

    private void showPermissionRationale(){
        if (!isFinishing()) {
            DialogUtils.showPermissionsDialog(this);
        }
    }

    /**
     * Called from the fetch response after photoList has been filled, so the first layout already
     * shows the fetched photos. This activity is the adapter's listener.
     */
    private void setupAdapter() {
        photosAdapter = new AlbumPhotosAdapter(this, "3", photoList);
        photosAdapter.setListener(this);
        mRecyclerView.setAdapter(photosAdapter);
    }

    /**
     * Views are bound and setupViews runs first. If the album extra is missing, a retry message is
     * shown and nothing else is set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_album_photos_view);
        DebugLog.logInfo("Activity", "SaAlbumPhotosView");
        ButterKnife.bind(this);
        setupViews();

        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            selectedAlbum = (GalleryItem) extras.getSerializable("GalleryModel");
            organizationCode = extras.getString("OrganizationCode");
        }
        if(selectedAlbum == null){
            showMessageWithCallback(getString(R.string.please_try_after_some_time));
            return;
        }

        mAlbumNameField.setText(selectedAlbum.getGaName());

        String strMessage;

        // Requests camera and storage permission with request code 100. onPermissionsGranted takes
        // no action, so launchCamera and pickFromGallery check permission again themselves.
        requestPermissionsIfNeeded(new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE}, R.string.runtime_permissions_txt,
                100);

        // When offline, or when building the request body throws, a message dialog is shown and no
        // fetch is made.
        if(NetworkUtils.isNetworkAvailable(this)) {
            JSONObject galleryJson = new JSONObject();
            JSONArray galleryJsonArray = new JSONArray();
            try {
                galleryJson.put("MODE", 3);
                galleryJson.put("GAID", selectedAlbum.getGaId());
                galleryJson.put("OCODE", organizationCode);
                galleryJsonArray.put(galleryJson);
                Map<String, String> galleryDataMap = new HashMap<>();
                galleryDataMap.put("Gallery", galleryJsonArray.toString());
                // The map's toString text is parsed back into the body object. Returning here
                // means the message dialog below is reached only on failure.
                fetchAlbumPhotos(new JSONObject(galleryDataMap.toString()));
                return;
            } catch (Exception e) {
                strMessage = e.getMessage();
            }
        }else{
            strMessage = getString(R.string.internet_fail);
        }
        showMessageWithCallback(strMessage);

    }

    /**
     * Posts the album request with JSON headers while a loading dialog shows. On any response,
     * items from a success status are marked uploaded and appended. The adapter is then created
     * even if parsing failed or the status was not success, which leaves an empty grid. On a
     * network error only an alert is shown, so photosAdapter stays null.
     */
    private void fetchAlbumPhotos(JSONObject jsonObject){
        AppUtils.showLoadingDialog(this);
        String url = serverConfig.galleryAlbumTopicUrl;
        DebugLog.logInfo("get album photos url", url);
        DebugLog.logInfo("get album photos request ", jsonObject.toString());

        JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.POST, url, jsonObject
                , (response) -> {
            AppUtils.dismissLoadingDialog();
            DebugLog.logInfo("get album photos response ", response.toString());
                    try {
                        String galleryAlbumTopicResult = response.getString("GalleryAlbumTopicResult");
                        if (!TextUtils.isEmpty(galleryAlbumTopicResult)) {
                            NamedValue namedValue = CommonUtils.parseStatusResponse(
                                    this, galleryAlbumTopicResult);
                            String status = namedValue.getKey();
                            if (status.equalsIgnoreCase("success")) {
                                String tmpJsonString = (String) namedValue.getValue();
                                GalleryItem[] photoArray = new Gson().fromJson(tmpJsonString,
                                        GalleryItem[].class);
                                if(photoArray != null && photoArray.length > 0){
                                    for (GalleryItem item: photoArray){
                                        // Marking fetched items as uploaded keeps
                                        // startUploadService from sending them again.
                                        item.setImageUploaded(true);
                                        photoList.add(item);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        DebugLog.logInfo("get album photos response exception ", e.getMessage());
                    }
                    setupAdapter();
                }, (error) -> {
            AppUtils.dismissLoadingDialog();
            String errorMsg = ErrorMessages.getErrorMessage(error, this);
            DebugLog.logInfo("get album photos response error ", errorMsg);
            showAlert(errorMsg);
        }) {

            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.getJsonHeaders();
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsonReq);
    }

    /**
     * Builds a one-element TopicsG array describing the captured photo, with the Bitmap
     * Base64-encoded in SIGNATURE and the capture Uri in DESCRIPTION. If building it throws, for
     * example because capturedUri is still null, an alert shows the exception's message.
     */
    private void uploadCapturedImage(){
        String strMessage;
        if(NetworkUtils.isNetworkAvailable(this)) {
            JSONObject topicJson = new JSONObject();
            JSONArray topicJsonArray = new JSONArray();
            try {
                topicJson.put("OCODE", organizationCode);
                topicJson.put("TID", 700);
                topicJson.put("GAID", selectedAlbum.getGaId());
                topicJson.put("SCODE", 3);
                topicJson.put("BCT", selectedAlbum.getGaName());
                topicJson.put("SENDER", "");
                topicJson.put("LID", "");
                topicJson.put("DESCRIPTION", capturedUri.toString());
                topicJson.put("PDATE", "");
                topicJson.put("EDATE", "");
                topicJson.put("AID", "");
                topicJson.put("CLASSID", "0");
                topicJson.put("CLASSNAME", "");
                topicJson.put("IMAGES", "");
                topicJson.put("Status", "OPEN");
                topicJson.put("Request", "YES");
                topicJson.put("Response", "YES");
                topicJson.put("SIGNATURE", CommonUtils.encodeBitmapBase64(capturedBitmap));
                topicJsonArray.put(topicJson);
                Map<String, String> topicDataMap = new HashMap<>();
                topicDataMap.put("TopicsG", topicJsonArray.toString());
                sendUploadRequest(new JSONObject(topicDataMap.toString()));
                return;
            } catch (Exception e) {
                strMessage = e.getMessage();
            }
        }else{
            strMessage = getString(R.string.internet_fail);
        }
        showAlert(strMessage);
    }

    /**
     * Only a success status adds the Bitmap to the grid. A blank result, any other status or a
     * parse exception shows an alert and leaves the list as it was.
     */
    private void sendUploadRequest(JSONObject jsonObject){
        AppUtils.showLoadingDialog(this);
        String url = serverConfig.insertTopicsGUrl;
        DebugLog.logInfo("upload photos url", url);
        DebugLog.logInfo("upload photos request ", jsonObject.toString());

        JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.POST, url, jsonObject
                , (response) -> {
            AppUtils.dismissLoadingDialog();
            DebugLog.logInfo("upload photos response ", response.toString());
                    String strError;
                    try {
                        String insertTopicsResult = response.getString("InsertTopicsGResult");
                        if (!TextUtils.isEmpty(insertTopicsResult)) {
                            NamedValue namedValue = CommonUtils.parseStatusResponse(
                                    this, insertTopicsResult);
                            String status = namedValue.getKey();
                            if (status.equalsIgnoreCase("success")) {
                                addCapturedPhoto();
                                return;
                            } else {
                                strError = getString(R.string.please_try_after_some_time);
                            }
                        } else {
                            strError = getString(R.string.please_try_after_some_time);
                        }
                        showAlert(strError);
                    } catch (Exception e) {
                        DebugLog.logInfo("upload photos response exception ", e.getMessage());
                        showAlert(e.getMessage());
                    }
                }, (error) -> {
            AppUtils.dismissLoadingDialog();
            String errorMsg = ErrorMessages.getErrorMessage(error, this);
            DebugLog.logInfo("upload photos response error ", errorMsg);
            showAlert(errorMsg);
        }) {

            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.getJsonHeaders();
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsonReq);
    }

    /**
     * Appends the Bitmap itself, not a GalleryItem. It therefore has no id, and both
     * startUploadService and the result listener skip it.
     */
    private void addCapturedPhoto(){
        photoList.add(capturedBitmap);
        if(photosAdapter != null)
            photosAdapter.notifyDataSetChanged();
    }

    /**
     * The dialog cannot be cancelled by tapping outside it. OK starts the delete for
     * selectedPhoto, and Cancel only dismisses.
     */
    private void confirmDeletePhoto(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_message));
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.delete_album_image));
        builder.setPositiveButton(getString(R.string.dialog_ok), (dialog, which) -> {
                deleteSelectedPhoto();
        });
        builder.setNegativeButton(getString(R.string.dialog_cancel), (dialog, which) -> {
            dialog.dismiss();
        });
        if(!isFinishing())
            builder.show();
    }

    /**
     * Removes the first element equal to selectedPhoto, then redraws the whole grid.
     */
    private void removeSelectedPhoto(){
        photoList.remove(selectedPhoto);
        if(photosAdapter != null)
            photosAdapter.notifyDataSetChanged();
    }

    /**
     * Sends the photo's id as SNO in a Gallery array to the same endpoint the fetch uses. When
     * offline, or when building the request throws, an alert is shown instead.
     */
    private void deleteSelectedPhoto(){
        String strError;
        if(NetworkUtils.isNetworkAvailable(this)) {
            JSONObject topicJson = new JSONObject();
            JSONArray topicJsonArray = new JSONArray();
            try {
                topicJson.put("MODE", 7);
                topicJson.put("OCODE", organizationCode);
                topicJson.put("SNO", selectedPhoto.getId());
                topicJsonArray.put(topicJson);
                Map<String, String> topicDataMap = new HashMap<>();
                topicDataMap.put("Gallery", topicJsonArray.toString());
                sendDeleteAlbumImageRequest(new JSONObject(topicDataMap.toString()));
                return;
            } catch (Exception e) {
                strError = e.getMessage();
            }
        }else{
            strError = getString(R.string.internet_fail);
        }
        showAlert(strError);
    }

    /**
     * Reads GalleryAlbumTopicResult, the same key the fetch response uses. On success the
     * confirmation alert is shown first and then the photo is removed. Any other outcome leaves
     * the list unchanged.
     */
    private void sendDeleteAlbumImageRequest(JSONObject jsonObject){
        AppUtils.showLoadingDialog(this);
        String url = serverConfig.galleryAlbumTopicUrl;
        DebugLog.logInfo("delete album image url : ", url);
        DebugLog.logInfo("delete album image request : ", jsonObject.toString());

        JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.POST, url, jsonObject
                , (response) -> {
            AppUtils.dismissLoadingDialog();
            String message;
            try {
                DebugLog.logInfo("delete album image response ", response.toString());
                String deleteAlbumResult = response.getString("GalleryAlbumTopicResult");
                if (!TextUtils.isEmpty(deleteAlbumResult)) {
                    NamedValue namedValue = CommonUtils.parseStatusResponse(this,
                            deleteAlbumResult);
                    String status = namedValue.getKey();
                    if (status.equalsIgnoreCase("success")) {
                        message = getString(R.string.image_deleted_successfully);
                        showAlert(message);
                        removeSelectedPhoto();
                        return;
                    } else {
                        message = getString(R.string.please_try_after_some_time);
                    }
                } else {
                    message = getString(R.string.please_try_after_some_time);
                }
                showAlert(message);
            } catch (Exception e) {
                DebugLog.logInfo("delete album image response exception ", e.getMessage());
                showAlert(e.getMessage());
            }
                }, (error) -> {
            AppUtils.dismissLoadingDialog();
            String errorMsg = ErrorMessages.getErrorMessage(error, this);
            DebugLog.logInfo("delete album response error ", errorMsg);
            showAlert(errorMsg);
        }) {

            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.getJsonHeaders();
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsonReq);
    }

    /**
     * pos indexes photoList, and the details pager opens at that index of a copy of the list. A
     * captured photo's Bitmap (up to 500 x 500 px, about 1 MB) would travel inline with the
     * intent, beyond what one binder transaction holds, so it goes as null: its index stays, and
     * the details screen shows nothing for it, as for the Bitmap.
     */
    private void openPhotoDetails(int pos){
        Intent intent = new Intent(this, SaAlbumPhotosDetailsView.class);
        intent.putExtra("OrganizationCode", organizationCode);
        intent.putExtra("AlbumID", selectedAlbum.getGaId());
        intent.putExtra("SelectedPos", pos);
        ArrayList<Object> detailsList = new ArrayList<>();
        for (Object obj : photoList)
            detailsList.add(obj instanceof GalleryItem ? obj : null);
        intent.putExtra("AlbumPhotosList", detailsList);
        // The transition options travel with the start. The details screen reads only SelectedPos
        // and AlbumPhotosList from the extras.
        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(this);
        startActivity(intent, options.toBundle());
    }

    /**
     * Each pending item gets its own receiver and service start. An item whose result has not
     * arrived yet is not started again.
     */
    private void startUploadService(){
        for (int i = 0; i < photoList.size(); i++){
            Object obj = photoList.get(i);
            if(obj instanceof GalleryItem){
                GalleryItem item = (GalleryItem)obj;
                // Set.add returns false for an id that is already pending, so this condition both
                // checks the id and records it in one step.
                if(!item.getImageUploaded() && uploadingIds.add(item.getId())){
                    final String uploadingId = item.getId();
                    // A Handler created here on the main thread makes the receiver's callback run
                    // on that thread, where photoList and the adapter are changed.
                    CallbackResultReceiver receiver = new CallbackResultReceiver(new Handler());
                    receiver.setCallback(new CallbackResultReceiver.ResultCallback() {
                        @Override
                        public void onResult(int resultCode, Bundle resultData) {
                            // The id is freed before the shared listener runs. An item whose
                            // upload failed keeps its not-uploaded flag and is started again by
                            // the next call.
                            uploadingIds.remove(uploadingId);
                            uploadResultListener.onResult(resultCode, resultData);
                        }
                    });
                    Intent intent = new Intent(this, UploadGalleryPhotosService.class);
                    intent.putExtra("OrganizationCode", organizationCode);
                    intent.putExtra("BroadCastReceiver",receiver);
                    // The item travels as a serializable extra. The listener can find it only if
                    // the returned UploadedGalleryModel has the same id.
                    intent.putExtra("GalleryModel", item);
                    intent.putExtra("SelectedAlbum", selectedAlbum);
                    startService(intent);
                }
            }
        }
    }
}

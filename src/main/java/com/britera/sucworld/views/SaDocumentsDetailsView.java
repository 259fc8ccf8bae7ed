/*
 * Shows the two photos of one document. onCreate reads the SelectedValue extra, wraps it as LID in
 * an array under DOC, and loadImages posts that body to the URL from getTopicPosted7Url. The
 * response handler parses the result string as an array and passes it to showImages, which decodes
 * the first entry's Photo1 and Photo2 base64 fields into the two image views. Network errors, a
 * missing or empty result, an empty array and two undecodable photos all end in showNoImages,
 * which hides both views and shows an alert. bindViews must run before loadImages because it sets
 * the config the URL comes from.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaDocumentsDetailsView extends Activity {
    private ImageView imageOne, imageTwo;
    private ApiEndpoints config;
    private int selectedValue;

    /**
     * A loading dialog is shown for the duration of the request, and both the success and the
     * error listener dismiss it before showing anything else.
     */
    private void loadImages(JSONObject request) {
        //load images
        String url = config.getTopicPosted7Url;
        AppUtils.showLoadingDialog(SaDocumentsDetailsView.this);
        DebugLog.logInfo("get images list Request", request.toString());
        DebugLog.logInfo("get images list url", url);
        JsonObjectRequest loadImagesRequest = new JsonObjectRequest(Request.Method.POST, url, request, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppUtils.dismissLoadingDialog();
                try {
                    DebugLog.logInfo("get images list Response", response.toString());
                    // getString throws when the key is missing, and the catch below turns that
                    // into the no-images state. The value is itself JSON text, so it is parsed a
                    // second time as an array.
                    String resultJsonString = response.getString("GetTopicPosted7Result");
                    if (!TextUtils.isEmpty(resultJsonString)) {
                        JSONArray resultJsonArray = new JSONArray(resultJsonString);
                        // An empty array shows the no-images state.
                        if (resultJsonArray.length() > 0) {
                            //load images here
                            showImages(resultJsonArray);
                        } else {
                            showNoImages();
                        }
                    } else {
                        showNoImages();
                    }
                } catch (Exception e) {
                    showNoImages();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String errorMessage = ErrorMessages.getErrorMessage(error, SaDocumentsDetailsView.this);
                DebugLog.logInfo("get documents list error", errorMessage);
                AppUtils.dismissLoadingDialog();
                showNoImages();
            }
        }) {
            // Overrides Volley's getHeaders so that every request carries the JSON content type
            // explicitly.
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        // The request runs on the application-wide queue, so the listeners fire later on the main
        // thread, after this method has returned.
        SucApplicationController.getInstance().addToRequestQueue(loadImagesRequest);
    }

    private void bindViews() {
        //bind views
        imageOne = (ImageView) findViewById(R.id.image_one);
        imageTwo = (ImageView) findViewById(R.id.image_two);
        config = ApiEndpoints.getInstance(this);
    }

    /**
     * Both image views are hidden rather than left empty, and the no-images label is shown. The
     * same text is also raised as an alert.
     */
    private void showNoImages() {
        findViewById(R.id.no_images_found).setVisibility(View.VISIBLE);
        imageOne.setVisibility(View.GONE);
        imageTwo.setVisibility(View.GONE);
        String message = getString(R.string.no_images_found);
        showMessage(message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_documents_details_view);
        DebugLog.logInfo("Activity","SaDocumentsDetailsView");
        bindViews();
        // If no extras arrive, selectedValue stays 0 and is still sent as the LID.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            selectedValue = bundle.getInt("SelectedValue");
        }
        String errorMsg = "";
        if (NetworkUtils.isNetworkAvailable(SaDocumentsDetailsView.this)) {
            JSONObject request = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            Map<String,Object> requestData;
            try {
                request.put("LID", selectedValue);
                jsonArray.put(request);
                requestData= new HashMap<>();
                requestData.put("DOC", jsonArray.toString());
                // The map's text form is parsed back into a JSONObject to make the request body.
                // For example, selectedValue 5 gives [{"LID":5}] under DOC.
                JSONObject finalObject = new JSONObject(requestData.toString());
                loadImages(finalObject);
                return;
            } catch (Exception e) {
                errorMsg = e.getMessage();
            }
        } else {
            errorMsg = getString(R.string.internet_fail);
        }
        // Reached only when no request was sent, either because the device is offline or because
        // building the JSON threw.
        showMessage(errorMsg);
    }

    /**
     * The isFinishing check keeps a late response from opening a dialog on an activity that is
     * already closing.
     */
    private void showMessage(String message) {
        if (isFinishing())
            return;
        DialogUtils.showAlert(this, message);
    }

    /**
     * Only the first array entry is read. Each photo is decoded on its own, so one bad photo hides
     * only its own view while the other still shows.
     */
    private void showImages(JSONArray jsonArray) {
        try {
            JSONObject object = jsonArray.getJSONObject(0);
            String imageOneString = object.getString("Photo1");
            Bitmap imageOneBitmap = null;
            Bitmap imageTwoBitmap = null;
            if (!TextUtils.isEmpty(imageOneString)) {
                imageOneBitmap = AppUtils.decodeBase64Image(imageOneString);
                if (imageOneBitmap != null) {
                    imageOne.setImageBitmap(imageOneBitmap);
                } else {
                    imageOne.setVisibility(View.GONE);
                }
            }
            // getString throws if Photo2 is absent. The catch then alerts the exception message,
            // even when Photo1 has already been shown.
            String imageTwoString = object.getString("Photo2");
            if (!TextUtils.isEmpty(imageTwoString)) {
                imageTwoBitmap = AppUtils.decodeBase64Image(imageTwoString);
                if (imageTwoBitmap != null) {
                    imageTwo.setImageBitmap(imageTwoBitmap);
                } else {
                    imageTwo.setVisibility(View.GONE);
                }
            }
            // Both bitmaps are null when each photo string was empty or failed to decode. For
            // example, an empty Photo1 and an undecodable Photo2 lead to the no-images state.
            if (imageOneBitmap == null && imageTwoBitmap == null) {
                showNoImages();
            }
        } catch (Exception e) {
            String errorMessage = e.getMessage();
            showMessage(errorMessage);
        }
    }
}

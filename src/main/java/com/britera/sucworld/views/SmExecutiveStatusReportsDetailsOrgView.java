/*
 * Shows a visited organisation's address and logo. onCreate reads Latitude, Longitude and
 * OrganizationName from the intent, turns the coordinates into an address through CommonUtils, and
 * hides the address row when no address is found. It then posts the organisation name to the
 * organisation-photo endpoint, and loadLogo decodes the first record's SchoolPhoto string into a
 * Bitmap. initViews has to run first, because both the address step and the request use the views
 * and apiConfig it sets.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SmExecutiveStatusReportsDetailsOrgView extends Activity {

    /**
     * Coordinates are kept as strings from the intent; they are null when no extras were passed,
     * and they go unchanged to the address lookup.
     */
    private String latitude;
    private String longitude;
    private String organizationName;
    private ImageView logoView;
    private TextView addressView;

    private ApiEndpoints apiConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sm_executive_status_reports_details_org_view);
        DebugLog.logInfo("Activity", "SmExecutiveStatusReportsDetailsOrgView");

        initViews();

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            latitude = bundle.getString("Latitude");
            longitude = bundle.getString("Longitude");
            organizationName = bundle.getString("OrganizationName");
        }

        String address = CommonUtils.getAddressFromCoordinates(this, latitude, longitude);

        // With no address, both the address text and its separator line are removed so the layout
        // shows no empty row.
        if(!TextUtils.isEmpty(address)) {
            addressView.setText(address);
        } else {
            addressView.setVisibility(View.GONE);
            findViewById(R.id.horizontal_line).setVisibility(View.GONE);
        }

        if (NetworkUtils.isNetworkAvailable(this)) {

            JSONArray jsonArray = new JSONArray();

            JSONObject subJsonObject = new JSONObject();

            try {
                subJsonObject.put("Name", organizationName);
                jsonArray.put(subJsonObject);

                // The body is the one-element array under the Execode key, rebuilt from the Map's
                // toString text; if anything throws, the stack trace is printed and no request
                // goes out.
                Map<String, String> map = new HashMap<String, String>();
                map.put("Execode", jsonArray.toString());

                JSONObject jsonObject = new JSONObject(map.toString());
                requestSchoolPhoto(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            DialogUtils.showAlert(this, getString(R.string.internet_fail));
        }
    }

    /**
     * Posts the body to apiConfig.organizationPhotoUrl while a loading dialog is shown.
     */
    private void requestSchoolPhoto(final JSONObject jsonRequest) {
        AppUtils.showLoadingDialog(this);

        String url = apiConfig.organizationPhotoUrl;

        DebugLog.logInfo("get school photo url : ", url);
        DebugLog.logInfo("get school photo request : ", jsonRequest.toString());

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(com.android.volley.Request.Method.POST, url, jsonRequest,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Dismissed inside the try and again in the catch, so the dialog
                            // closes whether parsing succeeds or fails.
                            AppUtils.dismissLoadingDialog();

                            String lResult = response.getString("GetOrganizationPhotoResult");

                            DebugLog.logInfo("get school photo response : ", lResult.toString());

                            JSONArray jsonArray = new JSONArray(lResult);

                            // An empty result array leaves the logo view unchanged and shows no
                            // alert.
                            if (jsonArray.length() > 0) {
                                JSONObject jsonObject = jsonArray.getJSONObject(0);
                                String logo = jsonObject.getString("SchoolPhoto");
                                loadLogo(logo);
                            }
                        } catch (Exception e) {
                            AppUtils.dismissLoadingDialog();
                            e.printStackTrace();
                            DialogUtils.showAlert(SmExecutiveStatusReportsDetailsOrgView.this, getString(R.string.webservice_error_found));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DebugLog.logInfo("get daily status reports error", "" + error);

                AppUtils.dismissLoadingDialog();

                NetworkResponse networkResponse = error.networkResponse;

                String msg;

                // When networkResponse and its b are set, the alert shows "errorMessage : "
                // followed by its a. Otherwise it shows the retry message.
                if (networkResponse != null && networkResponse.data != null) {
                    // For example, status 404 shows "errorMessage : 404", with spaces around the
                    // colon.
                    msg = "errorMessage : " + networkResponse.statusCode;
                } else {
                    msg = getString(R.string.please_try_after_some_time);
                }

                DialogUtils.showAlert(SmExecutiveStatusReportsDetailsOrgView.this, msg);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        // Adding request to request queue
        SucApplicationController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Decodes the string with CommonUtils.decodeBase64Bitmap; when that returns null, the view
     * keeps whatever image the layout gave it.
     */
    private void loadLogo(String image) {
        Bitmap bitmapImage = CommonUtils.decodeBase64Bitmap(image);

        if (bitmapImage != null) {
            logoView.setImageBitmap(bitmapImage);
        }
    }

    private void initViews() {
        logoView = (ImageView) findViewById(R.id.organization_logo_image_field);
        addressView = (TextView) findViewById(R.id.organization_address_field);

        apiConfig = ApiEndpoints.getInstance(this);
    }

}

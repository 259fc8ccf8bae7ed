/*
 * Shows one executive's profile, loaded by a GET to the executive-details endpoint with the
 * ExecutiveID extra appended to its URL. onCreate reads the id and binds views, then fetchDetails
 * queues the request. Its callback takes the first object of the returned array and hands it to
 * showDetails, which fills the text fields, phone button and photo. Failures show an alert and
 * leave the screen open.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.britera.sucworld.utils.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class SmExecutiveDetailsInfoDisplayView extends Activity {

    private String executiveId;
    private TextView nameView, designationView, emailView, addressView, districtView;
    private Button contactButton;
    private ImageView profileImageView;
    private ApiEndpoints dataStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sm_executive_details_info_display_view);
        DebugLog.logInfo("Activity", "SmExecutiveDetailsInfoDisplayView");
        // The id is read before the URL is built below. bindViews must also run first, since it
        // sets dataStore.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            executiveId = extras.getString("ExecutiveID");
        }
        bindViews();
        StringBuilder sb = new StringBuilder();
        // The id is appended directly after the base URL, with no separator added here.
        sb.append(dataStore.executiveDetails2AltUrl);
        sb.append(executiveId);
        String url = sb.toString();
        if (NetworkUtils.isNetworkAvailable(this)) {
            fetchDetails(url);
        } else {
            // Without a network only an alert appears; no request is made and the fields keep
            // their layout contents.
            DialogUtils.showAlert(SmExecutiveDetailsInfoDisplayView.this,
                    SmExecutiveDetailsInfoDisplayView.this
                            .getString(R.string.internet_fail));
        }
    }

    private void fetchDetails(String url) {
        AppUtils.showLoadingDialog(this);
        DebugLog.logInfo("Executive details URL ", url);
        // GET with a null body, so the id travels only in the URL.
        final JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppUtils.dismissLoadingDialog();
                try {
                    DebugLog.logInfo("Executive response ", response.toString());
                    // Parsing json object response response will be a json object
                    JSONObject jsonObject;
                    // The result is a string holding a JSON array; an empty string or an empty
                    // array shows the retry-later alert and stops before showDetails.
                    String jsonPage = response.getString("GetExecutiveDetails2Result");
                    if (!TextUtils.isEmpty(jsonPage)) {
                        JSONArray jsonArray = new JSONArray(jsonPage);
                        if (jsonArray.length() > 0) {
                            // Only the first element is used; any further entries are ignored.
                            jsonObject = jsonArray.getJSONObject(0);
                        } else {
                            DialogUtils.showAlert(SmExecutiveDetailsInfoDisplayView.this,
                                    SmExecutiveDetailsInfoDisplayView.this
                                            .getString(R.string.please_try_after_some_time));
                            return;
                        }
                    } else {
                        DialogUtils.showAlert(SmExecutiveDetailsInfoDisplayView.this,
                                SmExecutiveDetailsInfoDisplayView.this
                                        .getString(R.string.please_try_after_some_time));
                        return;
                    }
                    showDetails(jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                    DialogUtils.showAlert(SmExecutiveDetailsInfoDisplayView.this,
                            SmExecutiveDetailsInfoDisplayView.this.getString(
                                    R.string.webservice_error_found));
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DebugLog.logDebug("Executive error", "" + error);
                AppUtils.dismissLoadingDialog();
                DialogUtils.showAlert(SmExecutiveDetailsInfoDisplayView.this,
                        SmExecutiveDetailsInfoDisplayView.this.getString(
                                R.string.webservice_error_found));
            }
        });
        SucApplicationController.getInstance().addToRequestQueue(jsObjRequest);
    }

    private void bindViews() {
        nameView = findViewById(R.id.executive_name_field);
        designationView = findViewById(R.id.staff_designation_field);
        contactButton = findViewById(R.id.staff_contact_no_field);
        emailView = findViewById(R.id.staff_email_field);
        addressView = findViewById(R.id.staff_address_field);
        profileImageView = findViewById(R.id.profile_image_field);
        districtView = findViewById(R.id.staff_district_field);
        // OR-ing the underline flag into the current flags keeps the button's other paint flags.
        contactButton.setPaintFlags(contactButton.getPaintFlags() |
                Paint.UNDERLINE_TEXT_FLAG);
        contactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                callContact();
            }
        });
        dataStore = ApiEndpoints.getInstance(this);
    }

    private void callContact() {
        // Dials only when the button has text; showDetails sets that text from ContactNo.
        if (!TextUtils.isEmpty(contactButton.getText().toString())) {
            AppUtils.dialPhone(this, contactButton.getText().toString());
        }
    }

    private void showDetails(JSONObject jsonObject) {
        // Every key is read before any view is set, so a missing key throws here and leaves all
        // views unchanged.
        try {
            String name = jsonObject.getString("Name");
            String address = jsonObject.getString("Address");
            String contactNo = jsonObject.getString("ContactNo");
            String email = jsonObject.getString("Email");
            String designation = jsonObject.getString("Designation");
            String logopath = jsonObject.getString("LogoPath");
            String district = jsonObject.getString("City");

            nameView.setText(name);
            addressView.setText(address);
            contactButton.setText(contactNo);
            // An empty email hides its whole row instead of showing a blank field.
            if(TextUtils.isEmpty(email)) {
                findViewById(R.id.staff_email_layout_field).setVisibility(View.GONE);
            } else {
                emailView.setText(email);
            }
            designationView.setText(designation);
            districtView.setText(district);
            if (!TextUtils.isEmpty(logopath)) {
                // LogoPath carries the photo as Base64 image bytes. Malformed Base64 throws and is
                // only logged, after the text fields are already filled.
                byte[] decodedByteArray = Base64.decode(logopath, Base64.DEFAULT); //Base 64 Decode
                // decodeByteArray returns null for bytes it cannot decode, which leaves the image
                // view empty.
                Bitmap bm = BitmapFactory.decodeByteArray(decodedByteArray, 0, decodedByteArray.length);
                profileImageView.setImageBitmap(bm);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

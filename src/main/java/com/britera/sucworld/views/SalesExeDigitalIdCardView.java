/*
 * Shows a sales executive's digital ID card. onCreate reads the ExecutiveID extra, binds the views
 * and, if a network is available, calls fetchDetails, whose Volley GET passes the first record of
 * the result to showDetails. bindViews sets the settings field, so it must run before the URL is
 * built. Every failure path (empty result, parse error, network error or missing field) ends in
 * showError, which skips the alert once the activity is finishing.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.toolbox.JsonObjectRequest;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.NetworkUtils;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class SalesExeDigitalIdCardView extends Activity {

    private TextView nameView, designationView, emailView, contactView, dateTimeView;
    private ImageView profileImageView;
    private ApiEndpoints settings;
    private String executiveId;

    /**
     * Function to Get Executive Information Details.
     *
     * @param url URL for Executive Information Details API
     */
    private void fetchDetails(String url) {
        // The success listener and the error listener each dismiss the loading dialog first, so it
        // closes however the request ends.
        AppUtils.showLoadingDialog(this);
        DebugLog.logInfo("Executive info details URL ", url);
        JsonObjectRequest request = new JsonObjectRequest(Method.GET, url, null, response -> {
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("Executive detail response ", response.toString());
                // The result field holds a JSON array written as a string, so it is read as text
                // and parsed again. Only element 0 is shown, and an empty array gives the retry
                // message.
                String resultString = response.getString("GetExecutiveDetails2Result");
                JSONArray modulesArray = new JSONArray(resultString);
                if (modulesArray.length() > 0) {
                    JSONObject moduleObj = modulesArray.getJSONObject(0);
                    showDetails(moduleObj);
                } else {
                    showError(getString(R.string.please_try_after_some_time));
                }
            } catch (Exception e) {
                // A missing key or malformed array text lands here, and the exception's own
                // message is shown.
                showError(e.getMessage());
            }
        }, error -> {
            String errorString = ErrorMessages.getErrorMessage(error, SalesExeDigitalIdCardView.this);
            DebugLog.logInfo("Faculity list error", errorString);
            AppUtils.dismissLoadingDialog();
            showError(errorString);
        });
        //Adding JsonObjectRequest to Request Queue
        SucApplicationController.getInstance().addToRequestQueue(request);
    }

    /**
     * Function to bind views
     */
    private void bindViews() {
        nameView = findViewById(R.id.executive_name_field);
        designationView = findViewById(R.id.executive_designation_field);
        contactView = findViewById(R.id.contact_no_field);
        emailView = findViewById(R.id.email_id_field);
        profileImageView = findViewById(R.id.profile_image_field);
        dateTimeView = findViewById(R.id.current_date_and_time_value_field);
        TextView dateTimeLabelView = findViewById(R.id.date_and_time_field);
        dateTimeLabelView.setText(getString(R.string.date_and_time));
        settings = ApiEndpoints.getInstance(this);
    }

    /**
     * Function to Display Alert
     *
     * @param msg Error Msg to be display.
     */
    private void showError(String msg) {
        // A response that arrives after the user has left the screen is dropped here instead of
        // opening a dialog on a finishing activity.
        if (!isFinishing()) {
            DialogUtils.showAlert(this, msg);
        }
    }

    /**
     * Function to Display Executive Details
     *
     * @param moduleObj Module Object obtained from API Response
     */
    private void showDetails(JSONObject moduleObj) {
        try {
            // getString throws if any of these five keys is absent. Because every read happens
            // before any view is touched, a missing key leaves all views unchanged and shows the
            // no-information alert.
            String name = moduleObj.getString("Name");
            String mobile = moduleObj.getString("ContactNo");
            String email = moduleObj.getString("Email");
            String designation = moduleObj.getString("Designation");
            String imageData = moduleObj.getString("LogoPath");

            //Binding obtained values
            nameView.setText(name);
            contactView.setText(mobile);
            // An empty email hides its whole row instead of showing a blank value.
            if (TextUtils.isEmpty(email)) {
                findViewById(R.id.email_layout_field).setVisibility(View.GONE);
            } else {
                emailView.setText(email);
            }
            designationView.setText(designation);
            // The timestamp is the device clock when the card is drawn, not a value from the
            // response.
            String dateText = CommonUtils.formatDateTimeDmyHmsPlain(Calendar.getInstance());
            dateTimeView.setText(dateText);
            // LogoPath carries the photo itself as Base64 text. Invalid Base64 throws into the
            // catch below, while bytes that are not an image make decodeByteArray return null and
            // leave the view without a bitmap.
            if (!TextUtils.isEmpty(imageData)) {
                byte[] decodedString = Base64.decode(imageData, Base64.DEFAULT);
                Bitmap profileImageBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                profileImageView.setImageBitmap(profileImageBitmap);
            }
        } catch (Exception e) {
            showError(getString(R.string.no_information_available));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sales_exe_digital_id_card_view);
        DebugLog.logInfo("Activity", "SalesExeDigitalIdCardView");
        //Getting Executive ID value from intent.
        Bundle mBundle = getIntent().getExtras();
        if (mBundle != null) {
            executiveId = mBundle.getString("ExecutiveID");
        }
        //Binding views
        bindViews();
        //Frame URL for Executive Information Details API
        String url = settings.executiveDetails2Url + executiveId;
        // On this offline path the alert is shown directly, without the isFinishing guard.
        if (NetworkUtils.isNetworkAvailable(this)) {
            //If network available
            fetchDetails(url);
        } else {
            //If network is not available
            DialogUtils.showAlert(this, getString(R.string.internet_fail));
        }
    }
}

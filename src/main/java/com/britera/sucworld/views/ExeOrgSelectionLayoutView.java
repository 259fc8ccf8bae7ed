/*
 * Loads one organization's resource profile from a web service and displays its name, address,
 * contact number, logo and signature, then hands it on to student registration. onCreate binds the
 * views, reads the organization code, name and id extras, builds the request URL from the endpoint
 * base and the encoded code, and starts the fetch. The Volley callbacks parse the reply and call
 * showOrganization. The Next button can be pressed before the reply arrives, and then the
 * registration screen receives a null profile together with the three extras passed through.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.models.SchoolProfile3;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import org.json.JSONObject;

public class ExeOrgSelectionLayoutView extends Activity {

    private Button mNext;
    private TextView mOrganizationName, mOrgAddressLineOne, mOrgAddressLineTwo, mOrgContactNo;
    private ImageView mSignatureImage, mLogoImage;

    /**
     * Stays null until a reply with at least one profile arrives; both showOrganization and
     * openRegistration read it.
     */
    private SchoolProfile3 mOrganisation = null;
    private String mRequestUrl;
    private ApiEndpoints mPreference;
    private String mOrganizationCode;
    private String mOrganizationNameStr;
    private int mOrganisationId;

    /**
     * Shows a loading dialog that every outcome dismisses before doing anything else, whether
     * success, a parse failure or a network error.
     */
    private void getOrganisation() {

        AppUtils.showLoadingDialog(this);
        JsonObjectRequest sRequest = new JsonObjectRequest(Request.Method.GET, mRequestUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        AppUtils.dismissLoadingDialog();
                        try {
                            DebugLog.logInfo("Get Organization info response ", response.toString());
                            // The result field holds JSON text rather than a nested object, so it
                            // is read as a string and parsed again with Gson into an array. Only
                            // the first profile is used, and an empty array leaves the screen
                            // unchanged without an alert.
                            String organisations = response.getString("GetSchoolResourcesResult");
                            if (!TextUtils.isEmpty(organisations)) {
                                SchoolProfile3[] profiles = new Gson().fromJson(organisations,
                                        SchoolProfile3[].class);
                                if (profiles != null && profiles.length > 0) {
                                    mOrganisation = profiles[0];
                                    showOrganization();
                                }

                            } else {
                                DialogUtils.showAlert(ExeOrgSelectionLayoutView.this,
                                        getString(R.string.webservice_error_found));
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                            DialogUtils.showAlert(ExeOrgSelectionLayoutView.this,
                                    getString(R.string.webservice_error_found));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AppUtils.dismissLoadingDialog();
                        DialogUtils.showAlert(ExeOrgSelectionLayoutView.this,
                                getString(R.string.webservice_error_found));
                    }
                }
        );
        SucApplicationController.getInstance().addToRequestQueue(sRequest);
    }

    private void bindViews() {

        mOrganizationName = (TextView) findViewById(R.id.organization_name_field);
        mOrgAddressLineOne = (TextView) findViewById(R.id.organization_address_line_one_field);
        mOrgAddressLineTwo = (TextView) findViewById(R.id.organization_address_line_two_field);
        mOrgContactNo = (TextView) findViewById(R.id.organization_contact_no_field);
        mSignatureImage = (ImageView) findViewById(R.id.signature_image_field);
        mLogoImage = (ImageView) findViewById(R.id.organization_logo_image_field);
        mNext = (Button) findViewById(R.id.next_btn_field);

        mNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRegistration();
            }
        });

        // Endpoint configuration is fetched here, so bindViews must run before onCreate builds
        // mRequestUrl from it.
        mPreference = ApiEndpoints.getInstance(this);
        
    }

    private void openRegistration() {
        Intent regIntent = new Intent(this, ExeStudentRegistrationView.class);
        regIntent.putExtra("OrganizationInfo", mOrganisation);
        regIntent.putExtra("OrganizationCode", mOrganizationCode);
        regIntent.putExtra("OrganizationName", mOrganizationNameStr);
        regIntent.putExtra("OrganizationId", mOrganisationId);
        startActivity(regIntent);
    }

    private void showOrganization() {

        if (mOrganisation == null)
            return;
        // Organization Name
        mOrganizationName.setText(mOrganisation.getSchoolNameOnIdCard());

        // Address Line one
        mOrgAddressLineOne.setText(mOrganisation.getAddress1());

        // Address Line Two
        mOrgAddressLineTwo.setText(mOrganisation.getAddress2());

        //Contact Info
        mOrgContactNo.setText("Contact Number : " + mOrganisation.getContact());

        // Logo Image
        Bitmap logoBitmap = CommonUtils.decodeBase64Bitmap(mOrganisation.getLogo());
        mLogoImage.setImageBitmap(logoBitmap);


        // Like the logo, the signature arrives in the profile as Base64 text and is decoded by
        // CommonUtils before display.
        Bitmap signBitmap = CommonUtils.decodeBase64Bitmap(mOrganisation.getSignature());
        mSignatureImage.setImageBitmap(signBitmap);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exe_org_selection_layout_view);
        DebugLog.logInfo("Activity", "ExeOrgSelectionLayoutView");

        bindViews();

        Bundle extras = getIntent().getExtras();
        if(extras != null){
            mOrganizationCode = extras.getString("OrganizationCode");
            mOrganizationNameStr = extras.getString("OrganizationName");
            // getInt returns 0 when the id extra is absent, and that id is passed on to
            // registration as it is.
            mOrganisationId = extras.getInt("OrganizationId");
        }

        // Uri.encode percent-escapes the code before it is appended, so a code "AB 12" is sent as
        // "AB%2012".
        mRequestUrl = mPreference.mSchoolResourcesUrl + Uri.encode(mOrganizationCode);
        getOrganisation();
    }
}

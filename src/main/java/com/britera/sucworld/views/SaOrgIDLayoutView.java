/*
 * Hub activity for one organization: nine buttons each open a screen and pass on the organization
 * code read from the "OrganizationID" extra. Two buttons first query the server: create-ID layout
 * and neck lanyard each GET a URL made from a config base plus the code, and open their form only
 * when the result field is empty. The create-ID check reports through showErrorDialog, whose OK
 * finishes the hub, while the lanyard check uses showAlert and leaves it open. config is set in
 * bindViews, so onCreate must call that before any click can reach these requests.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

public class SaOrgIDLayoutView extends Activity implements View.OnClickListener, LoadListener {
    private String organizationCode;
    private ApiEndpoints config;

    private void openAccountInformation() {
        Intent mainIntent;
        mainIntent = new Intent(this, SaAccountInformationView.class);
        mainIntent.putExtra("OrganizationCode", organizationCode);
        startActivity(mainIntent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
    }

    /**
     * When offline the dialog goes through showErrorDialog, so dismissing it closes the hub.
     */
    private void checkCreateIdStatus() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            fetchOrganizationInfo();
        } else {
            showErrorDialog(getString(R.string.internet_fail));
        }
    }

    /**
     * The URL is plain concatenation: with code "ABC12" it is schoolResourcesUrl followed by
     * "ABC12". An empty result opens the ID form; any content means an ID exists, and that message
     * closes the hub on OK.
     */
    private void fetchOrganizationInfo() {
        AppUtils.showLoadingDialog(this);
        final String deleteUrl;
        deleteUrl = config.schoolResourcesUrl + organizationCode;

        DebugLog.logInfo("Get Organization info url ", deleteUrl);
        JsonObjectRequest jsonRequestVar;
        jsonRequestVar = new JsonObjectRequest(Request.Method.GET, deleteUrl, null, response -> {
            AppUtils.dismissLoadingDialog();

            try {
                DebugLog.logInfo("Get Organization info response ", response.toString());
                String testDetails;
                // getString throws when the key is missing, so a response without it falls to the
                // catch and shows the try-later message.
                testDetails = response.getString("GetSchoolResourcesResult");

                if (TextUtils.isEmpty(testDetails)) {
                    openOrgIdInfo();
                } else {
                    showErrorDialog(getString(R.string.id_created_already));
                }
            } catch (Exception e) {
                showErrorDialog(getString(R.string.please_try_after_some_time));
            }
        }, error -> {
            AppUtils.dismissLoadingDialog();
            // Every network error gets the same fixed message, whatever its cause.
            showErrorDialog(getString(R.string.no_information_available));
        });
        SucApplicationController.getInstance().addToRequestQueue(jsonRequestVar);
    }

    private void checkLanyardStatus() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            fetchLanyardInfo();
        } else {
            showAlert(getString(R.string.internet_fail));
        }
    }

    /**
     * Same check as fetchOrganizationInfo against the tag name and sizes URL. Its results go
     * through showAlert, so the hub stays open.
     */
    private void fetchLanyardInfo() {
        AppUtils.showLoadingDialog(this);
        final String fetchUrl;
        fetchUrl = config.tagNameSizesUrl + organizationCode;

        DebugLog.logInfo("Get Lanyard info url ", fetchUrl);
        JsonObjectRequest jsonRequestVar;
        jsonRequestVar = new JsonObjectRequest(Request.Method.GET, fetchUrl, null, response -> {
            AppUtils.dismissLoadingDialog();

            try {
                DebugLog.logInfo("Get Lanyard info response ", response.toString());
                String testDetails;
                // As above, a missing key throws and is reported through the catch below.
                testDetails = response.getString("GETTAGNAMEANDSIZES18Result");

                if (TextUtils.isEmpty(testDetails)) {
                    openNeckLanyardInfo();
                } else {
                    showAlert(getString(R.string.lanyard_info_available));
                }
            } catch (Exception e) {
                DebugLog.logInfo("Get Lanyard info response exception", e.getMessage());
                showAlert(e.getMessage());
            }
        }, error -> {
            // Unlike the org-info check, the error text here comes from ErrorMessages and reflects
            // the actual VolleyError.
            String errorMessage;
            errorMessage = ErrorMessages.getErrorMessage(error, SaOrgIDLayoutView.this);
            DebugLog.logInfo("Get Lanyard info response error", errorMessage);
            AppUtils.dismissLoadingDialog();
            showAlert(errorMessage);
        });
        SucApplicationController.getInstance().addToRequestQueue(jsonRequestVar);
    }

    private void closeView() {
        finish();
    }

    private void openOrgIdInfo() {
        Intent mainIntent;
        mainIntent = new Intent(this, SaOrgIDLayoutInfoView.class);
        // Sent under "OrganizationID", the key SaOrgIDLayoutInfoView reads; most other screens
        // receive "OrganizationCode".
        mainIntent.putExtra("OrganizationID", organizationCode);
        startActivity(mainIntent);
    }

    private void openNeckLanyardInfo() {
        Intent mainIntent;
        mainIntent = new Intent(this, SaNeckLanyardInfoView.class);
        mainIntent.putExtra("OrganizationID", organizationCode);
        startActivity(mainIntent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
    }

    /**
     * Every button uses this activity as its listener, so onClick dispatches on view id. config is
     * also initialized here.
     */
    private void bindViews() {
        findViewById(R.id.create_id_layout_btn_field).setOnClickListener(this);
        findViewById(R.id.neck_lanyard_info_btn_field).setOnClickListener(this);
        findViewById(R.id.new_registration_status_btn_field).setOnClickListener(this);
        findViewById(R.id.student_unique_card_status_btn_field).setOnClickListener(this);
        findViewById(R.id.place_order_btn_field).setOnClickListener(this);
        findViewById(R.id.payment_details_btn_field).setOnClickListener(this);
        findViewById(R.id.account_information_btn_field).setOnClickListener(this);
        findViewById(R.id.video_icon_btn_field).setOnClickListener(this);
        findViewById(R.id.rewards_btn_field).setOnClickListener(this);

        config = ApiEndpoints.getInstance(this);
    }

    private void openNewRegistrationStatus() {
        Intent mainIntent;
        mainIntent = new Intent(this, SaNewRegistrationStatusView.class);
        mainIntent.putExtra("OrganizationCode", organizationCode);
        startActivity(mainIntent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
    }

    private void openPaymentDetails() {
        Intent mainIntent;
        mainIntent = new Intent(this, SaPaymentDetailsListView.class);
        mainIntent.putExtra("OrganizationCode", organizationCode);
        startActivity(mainIntent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
    }

    private void openPlaceOrder() {
        Intent mainIntent;
        mainIntent = new Intent(this, SaPlaceOrderView.class);
        mainIntent.putExtra("OrganizationCode", organizationCode);
        startActivity(mainIntent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
    }

    private void openRewards() {
        Intent mainIntent;
        mainIntent = new Intent(this, SaRewardsView.class);
        mainIntent.putExtra("OrganizationCode", organizationCode);
        startActivity(mainIntent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
    }

    /**
     * Passes this activity as listener, whose onOkClicked finishes the hub, so an "already created"
     * or network message can close it.
     */
    private void showErrorDialog(String error) {
        if (!isFinishing()) {
            DialogUtils.showOkDialog(this, error, this);
        }
    }

    /**
     * Shows an alert with no listener, so unlike showErrorDialog it does not involve onOkClicked.
     */
    private void showAlert(String errorMessage) {
        if (!isFinishing()) {
            DialogUtils.showAlert(this, errorMessage);
        }
    }

    private void openStatus() {
        Intent mainIntent;
        mainIntent = new Intent(this, SucStatusProcessView.class);
        mainIntent.putExtra("OrganizationCode", organizationCode);
        startActivity(mainIntent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
    }

    public void openVideoPlayer() {
        Intent mainIntent = new Intent(this, VideoPlayingView.class);
        mainIntent.putExtra("VideoMode", 29);
        startActivity(mainIntent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
    }

    /**
     * Reached only from dialogs shown by showErrorDialog, so those messages end the hub screen.
     */
    @Override
    public void onOkClicked() {
        closeView();
    }

    /**
     * No chooser is opened from this screen, so results are ignored.
     */
    @Override
    public void onResult(Object resultInfo) {

    }

    @Override
    public void onClick(View clickedView) {
        // Ids not listed here fall through without action.
        switch (clickedView.getId()) {
            case R.id.account_information_btn_field:
                openAccountInformation();
                break;
            case R.id.create_id_layout_btn_field:
                checkCreateIdStatus();
                break;
            case R.id.neck_lanyard_info_btn_field:
                checkLanyardStatus();
                break;
            case R.id.new_registration_status_btn_field:
                openNewRegistrationStatus();
                break;
            case R.id.payment_details_btn_field:
                openPaymentDetails();
                break;
            case R.id.place_order_btn_field:
                openPlaceOrder();
                break;
            case R.id.rewards_btn_field:
                openRewards();
                break;
            case R.id.student_unique_card_status_btn_field:
                openStatus();
                break;
            case R.id.video_icon_btn_field:
                openVideoPlayer();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_org_id_layout_view);

        DebugLog.logInfo("Activity", "SaOrgIDLayoutView");

        Bundle mainBundle;
        mainBundle = getIntent().getExtras();
        if (mainBundle != null) {
            // The "OrganizationID" extra is stored as organizationCode and drives every URL and
            // intent above; it stays null if the extra is absent.
            organizationCode = mainBundle.getString("OrganizationID");
        }

        bindViews();
    }
}

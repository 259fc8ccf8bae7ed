/*
 * Acts as a menu for an organization's classes. It passes the organization code to the
 * create-class and promote-students screens, plays a demo video, and opens manage promotions after
 * looking up the organization's name. The code comes from the "OrganizationCode" extra, and the
 * handlers are reached through the ButterKnife binder. For manage promotions, a request wrapped
 * under "SUCCODESenapathi" is posted and openPromotions receives the name from the first entry of
 * the reply. No network, payload errors and non-success replies all end in an alert that keeps the
 * screen open.
 */
package com.britera.sucworld.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaClassesView extends AppCompatActivity {

    private String organizationCode;
    private ApiEndpoints serviceUrls;

    /**
     * Reads GetSnamebycodeResult through parseStatusResponse; on success the value must be the
     * text of a JSON array.
     */
    private void requestOrganizationDetails(JSONObject jsonObject) {
        DebugLog.logInfo("Get Organization Details request ", jsonObject.toString());
        DebugLog.logInfo("Get Organization Details url ", serviceUrls.schoolNameByCodeUrl);
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, serviceUrls.schoolNameByCodeUrl,
                jsonObject,
                response -> {
                    AppUtils.dismissLoadingDialog();
                    try {
                        DebugLog.logInfo("Get Organization Details Response ", response.toString());
                        NamedValue result = CommonUtils.parseStatusResponse(this,
                                response.getString("GetSnamebycodeResult"));
                        if (result.getKey().equalsIgnoreCase("success")) {
                            String info = (String) result.getValue();
                            if (!TextUtils.isEmpty(info)) {
                                JSONArray jsonArray = new JSONArray(info);
                                if (jsonArray.length() > 0) {
                                    // Only the first element is used. optString yields "" when
                                    // OrganizationName is missing, and that empty name is still
                                    // passed on.
                                    info = jsonArray.getJSONObject(0).optString("OrganizationName");
                                    openPromotions(info);
                                    return;
                                }
                            }
                        }
                        // Reached when the status is not success, the value is empty or the array
                        // has no elements.
                        String message = getString(R.string.please_try_after_some_time);
                        showErrorDialog(message);
                    }
                    catch (Exception e) {
                        DebugLog.logInfo("Get Organization Details exception", e.getMessage());
                        showErrorDialog(e.getMessage());
                    }
                },
                error -> {
                            String message = ErrorMessages.getErrorMessage(error, this);
                            DebugLog.logInfo("Get Organization Details error", message);
                            AppUtils.dismissLoadingDialog();
                            showErrorDialog(message);
                        }) {
            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.getJsonHeaders();
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
    }

    private void openPromotions(String organizationName) {
        Intent intent = new Intent(this, SaManagePromotionsView.class);
        intent.putExtra("OrganizationCode", organizationCode);
        intent.putExtra("OrganizationName", organizationName);
        startActivity(intent);
    }

    private void showErrorDialog(String message) {
        if (!isFinishing()) {
            DialogUtils.showAlert(this, message);
        }
    }

    @OnClick(R.id.create_class_btn_field)
    public void createClassSelected() {
        Intent intent = new Intent(this, SaCreateClassesListView.class);
        intent.putExtra("OrganizationCode", organizationCode);
        startActivity(intent);
    }

    @OnClick(R.id.video_icon_btn_field)
    public void demoVideoSelected() {
        Intent intent = new Intent(this, VideoPlayingView.class);
        // Passes VideoMode 20 to the player, started without a transition.
        intent.putExtra("VideoMode", 20);
        startActivity(intent);
    }

    @OnClick(R.id.manage_promotions_btn_field)
    public void managePromotionsSelected() {
        String message;
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            try {
                jsonObject.put("SCHOOLCode", organizationCode);
                jsonArray.put(jsonObject);
                Map<String, String> params = new HashMap<>();
                params.put("SUCCODESenapathi", jsonArray.toString());
                // Produces the body {"SUCCODESenapathi":[{"SCHOOLCode":...}]} via org.json's
                // lenient reading of the map text. A parse failure shows its message instead.
                requestOrganizationDetails(new JSONObject(params.toString()));
                return;
            }
            catch (Exception e) {
                message = e.getMessage();
            }
        }
        else {
            message = getString(R.string.internet_fail);
        }
        showErrorDialog(message);
    }

    @OnClick(R.id.promote_students_btn_field)
    public void promoteStudentsSelected() {
        Intent intent = new Intent(this, SaPromoteStudentsOneView.class);
        intent.putExtra("OrganizationCode", organizationCode);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_classes_view);
        ButterKnife.bind(this);

        // Must be set before managePromotionsSelected builds a request, since the lookup URL comes
        // from here.
        serviceUrls = ApiEndpoints.getInstance(this);
        DebugLog.logInfo("Activity", "SaClassesView");
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            organizationCode = bundle.getString("OrganizationCode");
        }
    }
}

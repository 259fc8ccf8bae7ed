/*
 * Shows a homework menu for one student and, on start, looks up that student's class id from the
 * server so two of its buttons can pass it on. onCreate reads the student code and role from the
 * intent extras and calls setupButtons, which also loads the endpoint config. Only then does it
 * post the lookup, since fetchOrganizationDetails reads apiConfig. A successful lookup sets
 * selectedClassId with no dialog, and any failed response is reported through showMessage, which
 * does not finish the activity. If the lookup cannot even be started, a dialog closes the screen
 * on OK. Each button opens PsHomeWorkSelected with different extras.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.OrganisationClass;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.NetworkUtils;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PsHomeWorkView extends Activity {

    private ApiEndpoints apiConfig;
    /**
     * Stays at -1 until a lookup returns at least one organisation row. The homework and
     * submission buttons treat -1 as no student data and show a message instead of continuing.
     */
    private int selectedClassId = -1;
    private String uniqueCode = null;
    /**
     * Forwarded only by the submission button.
     */
    private String roleId = null;

    /**
     * Posts the JSON body to the student-code lookup endpoint while a loading dialog is up. Both
     * listeners dismiss that dialog before doing anything else.
     */
    private void fetchOrganizationDetails(JSONObject request) {
        AppUtils.showLoadingDialog(this);
        DebugLog.logInfo("get organization details url ", apiConfig.getOcodeByStuCodeUrl);
        DebugLog.logInfo("get organization details request ", request.toString());
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, apiConfig.getOcodeByStuCodeUrl, request,
                response -> {
                    AppUtils.dismissLoadingDialog();
                    try {
                        DebugLog.logInfo("get organization details Response ", response.toString());
                        String jsonStr = response.getString("GetOcodeByStuCodeResult");
                        // The result field is itself a string. parseStatusResponse splits it into
                        // a status key and a payload value, and when the status is not success,
                        // that payload is the text shown to the user at the end.
                        NamedValue info = CommonUtils.parseStatusResponse(this, jsonStr);
                        String status = info.getKey();
                        jsonStr = (String) info.getValue();
                        if (status.equalsIgnoreCase("success")) {
                            JSONArray mArray = new JSONArray(jsonStr);
                            // Only the first row of the array is used; an empty array falls
                            // through to the retry message.
                            if (mArray.length() > 0) {
                                JSONObject jsonObj = mArray.getJSONObject(0);
                                jsonStr = jsonObj.toString();
                                OrganisationClass item = new Gson().fromJson(jsonStr, OrganisationClass.class);
                                if (item != null) {
                                    selectedClassId = item.getClassId();
                                    // Returning here is the one response path that shows no
                                    // dialog.
                                    return;
                                } else {
                                    jsonStr = getString(R.string.please_try_after_some_time);
                                }
                            } else {
                                jsonStr = getString(R.string.please_try_after_some_time);
                            }
                        }
                        showMessage(jsonStr);
                    } catch (Exception e) {
                        DebugLog.logInfo("get organization details response exception e ", e.getMessage());
                        // Parse failures show the exception's own message through showMessage,
                        // which does not finish the activity.
                        showMessage(e.getMessage());
                    }
                }, error -> {
            AppUtils.dismissLoadingDialog();
            // Volley failures are turned into user text by ErrorMessages and shown the same way as
            // parse failures.
            String errorMessage = ErrorMessages.getErrorMessage(error, this);
            DebugLog.logInfo("organization details Response error : ", errorMessage);
            showMessage(errorMessage);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * Wires the three menu buttons. All of them open PsHomeWorkSelected and pass UniqueCode, and
     * they differ in the class id and role they send.
     */
    private void setupButtons() {
        findViewById(R.id.home_work_btn_field).setOnClickListener(v -> {
            // Example: if the lookup returned class 7, the next screen gets SelectedClassDetails
            // 7. Before a lookup succeeds, the user gets the no-student message instead.
            if (selectedClassId != -1) {
                Intent intent = new Intent(this, PsHomeWorkSelected.class);
                intent.putExtra("SelectedClassDetails", selectedClassId);
                intent.putExtra("UniqueCode", uniqueCode);
                startActivity(intent);
            } else {
                showMessage(getString(R.string.no_student_information_found));
            }
        });
        findViewById(R.id.individual_assign_work_btn_field).setOnClickListener(v -> {
            Intent intent = new Intent(this, PsHomeWorkSelected.class);
            // The individual-assignment button always sends -1, so it opens the next screen even
            // when the class lookup failed.
            intent.putExtra("SelectedClassDetails", -1);
            intent.putExtra("UniqueCode", uniqueCode);
            startActivity(intent);
        });

        findViewById(R.id.home_work_submission_btn_field).setOnClickListener(v -> {
            if (selectedClassId != -1) {
                Intent intent = new Intent(this, PsHomeWorkSelected.class);
                intent.putExtra("SelectedClassDetails", selectedClassId);
                intent.putExtra("UniqueCode", uniqueCode);
                // Only this button adds role_id; otherwise its extras match the homework button's.
                intent.putExtra("role_id", roleId);
                startActivity(intent);
            } else {
                showMessage(getString(R.string.no_student_information_found));
            }
        });
        // Must run before onCreate starts the lookup, which reads apiConfig.getOcodeByStuCodeUrl.
        apiConfig = ApiEndpoints.getInstance(this);
    }

    /**
     * Unlike showMessage, pressing OK here closes the activity through onOkClicked. The isFinishing
     * check stops a dialog being shown on a closing activity.
     */
    private void showErrorAndFinish(String message) {
        if (!isFinishing()) {
            final Activity ctx = this;
            DialogUtils.showOkDialog(ctx, message, new LoadListener() {
                @Override
                public void onOkClicked() {
                    finish();
                }

                @Override
                public void onResult(Object object) {
                }
            });
        }
    }

    /**
     * Skipped when the activity is already finishing, so no alert is attached to a closing window.
     */
    private void showMessage(String message) {
        if (!isFinishing()) {
            final Activity ctx = this;
            DialogUtils.showAlert(ctx, message);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ps_home_work_view);
        DebugLog.logInfo("Activity", "PsHomeWorkView");
        Bundle b = getIntent().getExtras();
        if (b != null) {
            uniqueCode = b.getString("UniqueCode");
            roleId = b.getString("role_id");
        }
        setupButtons();
        // Defaults to the no-internet text and is replaced by the exception message if building
        // the request fails.
        String message = getString(R.string.internet_fail);
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONArray jArr = new JSONArray();
            JSONObject jObj = new JSONObject();
            try {
                jObj.put("StudentCode", uniqueCode);
                jArr.put(jObj);
                Map<String, String> params = new HashMap<>();
                params.put("SUCCODESenapathi", jArr.toString());

                // The map's toString text, such as {SUCCODESenapathi=[{"StudentCode":"ABC"}]}, is
                // parsed back into a JSON object. org.json accepts '=' between key and value, so
                // the body carries that key with an array value.
                fetchOrganizationDetails(new JSONObject(params.toString()));
                // Returning skips the closing dialog; from here every outcome is reported by the
                // response listeners.
                return;
            } catch (Exception e) {
                message = e.getMessage();
            }
        }
        // Reached when there is no network or the request could not be built; pressing OK closes
        // the screen.
        showErrorAndFinish(message);
    }
}

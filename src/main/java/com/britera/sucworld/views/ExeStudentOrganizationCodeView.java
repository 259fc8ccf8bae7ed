package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.NetworkUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * Activity that takes a six-character registration code and requests the login authentication URL
 * with that code appended; on an answer it opens the school's ID card details for that code.
 */
public class ExeStudentOrganizationCodeView extends Activity {

    private EditText registrationCodeField;
    private Button submitButton;
    private ApiEndpoints urlConfig;

    private void initViews() {
        registrationCodeField = (EditText) findViewById(R.id.student_registration_code_field);
        submitButton = (Button) findViewById(R.id.submit_btn_field);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitCode();
            }
        });
        urlConfig = ApiEndpoints.getInstance(this);
    }

    /**
     * The alert is skipped while the activity is finishing, because a dialog cannot be attached to
     * a window that is going away.
     */
    private void showMessage(String message) {
        if (!isFinishing()) {
            DialogUtils.showAlert(this, message);
        }
    }

    private void submitCode() {
        AppUtils.hideKeyboard(this, submitButton);
        String code = registrationCodeField.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            registrationCodeField.setError("Registration Code cannot be empty");
            return;
        }
        // Only the trimmed length is tested, so any six characters reach the request, e.g.
        // "ab12cd". The code is encoded as one path segment, so none of its characters can
        // change the request's path or query.
        if (code.length() != 6) {
            DialogUtils.showAlert(this, "Please enter valid 6 digit code");
            return;
        }

        String requestUrl = urlConfig.loginAuthenticatingUrl + Uri.encode(code);
        if (NetworkUtils.isNetworkAvailable(this)) {
            requestRegistration(requestUrl);
        } else {
            showMessage(getString(R.string.internet_fail));
        }
    }

    private void requestRegistration(String requestUrl) {
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, requestUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppUtils.dismissLoadingDialog();
                // As ExeSelectOrgCodeView goes on after its code: the school's card is looked up
                // there by this code.
                Intent intent = new Intent(ExeStudentOrganizationCodeView.this, ExeOrgSelectionLayoutView.class);
                intent.putExtra("OrganizationCode", registrationCodeField.getText().toString().trim());
                startActivity(intent);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the user sees both a short toast with the error's own message and the
                // generic web-service alert.
                AppUtils.dismissLoadingDialog();
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                showMessage(getString(R.string.webservice_error_found));
            }
        });
        SucApplicationController.getInstance().addToRequestQueue(request);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exe_student_organization_code_view);
        DebugLog.logInfo("Activity", "ExeStudentOrganizationCodeView");
        initViews();
    }
}

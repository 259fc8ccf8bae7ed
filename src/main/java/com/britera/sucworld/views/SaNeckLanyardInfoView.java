/*
 * Collects a lanyard order with a required name, five counts, a colour and comments, and posts it
 * for the organization received in the intent. onCreate binds the views, reads OrganizationID and
 * calls initViews, which fills the colour spinner and wires the submit button to submitSelected.
 * submitSelected validates the form and builds the JSON body, and submitLanyard posts it and reads
 * the status string. A "success" result shows an OK dialog that finishes the screen; every other
 * outcome shows an alert through showError.
 */
package com.britera.sucworld.views;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.TextArrayAdapter;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaNeckLanyardInfoView extends AppCompatActivity implements LoadListener {


    /**
     * These fields are package-private so that SaNeckLanyardInfoView$$ViewBinder, in the same
     * package, can assign them.
     */
    @BindView(R.id.name_on_lanyard_field)
    EditText mNameOnLanyardField;
    @BindView(R.id.seventy_cm_field)
    EditText mSeventyCmsField;
    @BindView(R.id.eighty_cm_field)
    EditText mEightyCmsField;
    @BindView(R.id.ninety_cm_field)
    EditText mNinetyCmsField;
    @BindView(R.id.hundred_cm_field)
    EditText mHundredCmsField;
    @BindView(R.id.staff_tags_field)
    EditText mStaffTagsField;
    @BindView(R.id.color_spinner_field)
    Spinner mColorSpinnerField;

    @BindView(R.id.comments_field)
    EditText mCommentsField;
    @BindView(R.id.submit_btn_field)
    Button mSubmitBtnField;


    /**
     * Set by the colour spinner listener and null until a String item is selected; JSONObject.put
     * with a null value leaves the COLOUR key out of the request.
     */
    private String colour;
    /**
     * Comes from the OrganizationID extra and fills both OCODE and LCODE; if the extra is absent,
     * both keys are left out of the body in the same way.
     */
    private String organizationId;
    private ApiEndpoints config;


    private void initViews() {

        config = ApiEndpoints.getInstance(this);


        // The listener below reads this same list, so spinner positions match its indexes; being
        // final lets the anonymous listener capture it.
        final List<Object> colors = AppUtils.getColors();

        if (!colors.isEmpty()) {
            TextArrayAdapter colorsAdapter = new TextArrayAdapter(this, R.layout.custom_spinner_view, colors);
            mColorSpinnerField.setAdapter(colorsAdapter);
        }


        mColorSpinnerField.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                // Only String items set colour, so an item of another type keeps the earlier
                // choice.
                Object item = colors.get(arg2);
                if (item instanceof String) {
                    colour = (String) item;
                }
            }

            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        mSubmitBtnField.setOnClickListener(view -> submitSelected());

    }

    /**
     * Alerts go through the dialog helper without a listener, unlike showSuccess.
     */
    private void showError(String message) {
        if (!isFinishing()) {
            DialogUtils.showAlert(this, message);
        }
    }

    private void showSuccess() {
        if (!isFinishing()) {
            // This activity is the listener, so dismissing the dialog reaches onOkClicked and
            // finishes the screen.
            DialogUtils.showOkDialog(this, "Lanyard Information Submitted Successfully.", this);
        }
    }

    /**
     * Both callbacks dismiss the loading dialog before showing any outcome.
     */
    private void submitLanyard(JSONObject reqObj) {


        DebugLog.logInfo("Name on Lanyard URL ", config.tagNameSizes18Url);
        DebugLog.logInfo("Name on Lanyard request ", reqObj.toString());

        AppUtils.showLoadingDialog(this);
        JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.POST, config.tagNameSizes18Url, reqObj,
                response -> {
                    AppUtils.dismissLoadingDialog();
                    try {

                        DebugLog.logInfo("Name on Lanyard Response ", response.toString());
                        // The result is compared as a whole string, ignoring case; an empty value
                        // or any other text gives the try-later message.
                        String tagNameSizesResult = response.getString("TAGNAMEANDSIZES18Result");
                        if (!TextUtils.isEmpty(tagNameSizesResult)) {
                            if (tagNameSizesResult.equalsIgnoreCase("success")) {
                                showSuccess();
                                return;
                            }
                        }
                        showError(getString(R.string.please_try_after_some_time));
                    } catch (Exception e) {
                        // A missing result key makes getString throw, and the flow ends here with
                        // the exception's message.
                        showError(e.getMessage());
                    }
                },
                error -> {
                    DebugLog.logInfo("Name on Lanyard error", "" + error);
                    AppUtils.dismissLoadingDialog();
                    showError(getString(R.string.no_information_available));
                }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }

        };
        SucApplicationController.getInstance().addToRequestQueue(stringRequest);
    }

    private void submitSelected() {

        // The keyboard is hidden first, so it is down whether validation fails or the request
        // starts.
        AppUtils.hideKeyboard(this, mSubmitBtnField);
        String staffTagName = mNameOnLanyardField.getText().toString();
        // Only the name is required, and it is not trimmed, so a name made of spaces passes; an
        // empty name marks the field and sends nothing.
        if (TextUtils.isEmpty(staffTagName)) {
            mNameOnLanyardField.setError("Name On Lanyard Cannot be Empty");
            return;
        }
        // Each count is trimmed before parsing, and each is sent as a number rather than a string.
        int seventyCms = CommonUtils.parseIntOrZero(mSeventyCmsField.getText().toString().trim());
        int eightyCms = CommonUtils.parseIntOrZero(mEightyCmsField.getText().toString().trim());
        int ninetyCms = CommonUtils.parseIntOrZero(mNinetyCmsField.getText().toString().trim());
        int hundredCms = CommonUtils.parseIntOrZero(mHundredCmsField.getText().toString().trim());
        int staffTags = CommonUtils.parseIntOrZero(mStaffTagsField.getText().toString().trim());


        String message;
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject jsonObject = new JSONObject();
            JSONArray arr = new JSONArray();

            try {

                jsonObject.put("TAGNAME", staffTagName);
                jsonObject.put("TAGSIZE70CM", seventyCms);
                jsonObject.put("TAGSIZE80CM", eightyCms);
                jsonObject.put("TAGSIZE90CM", ninetyCms);
                jsonObject.put("TAGSIZE100CM", hundredCms);
                jsonObject.put("STAFFTAGS", staffTags);
                jsonObject.put("COLOUR", colour);
                jsonObject.put("COMMENTS", mCommentsField.getText().toString().trim());
                jsonObject.put("OCODE", organizationId);
                jsonObject.put("LCODE", organizationId);
                arr.put(jsonObject);

                // HashMap.toString gives {TAGNS=[...]}, which org.json reads with "=" as the key
                // separator, so the body becomes {"TAGNS":[{...}]} with the array nested as JSON.
                Map<String, String> registrationInfo = new HashMap<>();
                registrationInfo.put("TAGNS", arr.toString());

                submitLanyard(new JSONObject(registrationInfo.toString()));
                return;
            } catch (Exception e) {
                message = e.getMessage();
            }
        } else {
            message = getString(R.string.internet_fail);
        }
        showError(message);
    }

    @Override
    public void onOkClicked() {
        finish();
    }

    @Override
    public void onResult(Object t) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_neck_lanyard_info_view);
        // Binding must follow setContentView so the ids can be found, and must come before
        // initViews, which uses the bound fields.
        ButterKnife.bind(this);
        DebugLog.logInfo("Activity", "SaNeckLanyardInfoView");

        // Read before initViews, but only submitSelected uses organizationId, when the button is
        // pressed.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            organizationId = extras.getString("OrganizationID");
        }


        initViews();

    }

}

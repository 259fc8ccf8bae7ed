/*
 * A form for ordering lanyards for an organization, identified by the code typed into the first
 * field. Each edit of that code clears the displayed organization name, and once the trimmed code
 * reaches six characters it posts a lookup; the name comes back asynchronously and is shown only
 * if the field still holds the same code. Submit is accepted only while a name is showing and the
 * name-on-lanyard text is not blank. It then posts the name, the five counts, the chosen color,
 * the comments, the organization code and the executive id from the launching intent in one
 * request. A success reply shows an OK dialog, and its callback closes the screen.
 */
package com.britera.sucworld.views;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.SpinnerItemAdapter;

import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The class is its own LoadListener, so the OK dialog shown after a successful submit calls back
 * into onOkClicked.
 */
public class CcLanyardDetailsView extends AppCompatActivity implements LoadListener {

    /**
     * Set in setupViews and read by both request methods, so setupViews must run before any
     * request is sent.
     */
    private ApiEndpoints serverConfig;
    /**
     * Stays null until the spinner reports a selection.
     */
    private String selectedColor;
    /**
     * Stays null if the launching intent had no extras, and is sent as LCODE.
     */
    private String executiveId;
    @BindView(R.id.organization_code_field)
    EditText mOrganizationCodeField;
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
    @BindView(R.id.color_spinner_field)
    Spinner mColorSpinnerField;
    @BindView(R.id.comments_field)
    EditText mCommentsField;
    @BindView(R.id.submit_btn_field)
    Button mSubmitBtnField;
    @BindView(R.id.organization_name_field)
    TextView mOrganizationNameField;
    @BindView(R.id.staff_tags_field)
    EditText mStaffTagsField;


    /**
     * Wraps the code as a one-element array of objects under the outer key, then sends it; a JSON
     * error or a missing network shows an alert instead of sending.
     */
    private void requestOrganizationName(String organizationCode){
        String errorMessage;
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONArray organizationArray = new JSONArray();
            JSONObject organizationObject = new JSONObject();
            try {
                organizationObject.put("SCHOOLCode",organizationCode);
                organizationArray.put(organizationObject);

                Map<String, String> organizationMap = new HashMap<>();
                // The map's string form is parsed back into a JSONObject, and the response handler
                // later reads the requested code back out of this object as an array.
                organizationMap.put("SUCCODESenapathi", organizationArray.toString());
                JSONObject organizationJObj = new JSONObject(organizationMap.toString());
                sendOrganizationRequest(organizationJObj);
                return;
            } catch (Exception e) {
                errorMessage = e.getMessage();
            }
        } else {
            errorMessage = getString(R.string.internet_fail);

        }
        showMessage(errorMessage);
    }

    /**
     * The request object is captured by the response lambda, so each reply knows which code it was
     * made for.
     */
    private void  sendOrganizationRequest(JSONObject organizationObject){
        DebugLog.logInfo("Get Organization Details request ",organizationObject.toString());
        DebugLog.logInfo("Get Organization Details request  url ",serverConfig.schoolNameByCodeUrl);
        AppUtils.showLoadingDialog(this);
        // Volley calls the listener and error lambdas on completion, and each one dismisses the
        // loading dialog before doing anything else.
        JsonObjectRequest organizationDetailsReq = new JsonObjectRequest(1 /* POST */,serverConfig.schoolNameByCodeUrl,organizationObject
        , response -> {
                    AppUtils.dismissLoadingDialog();
                    try{
                        DebugLog.logInfo("Get Organization Details Response ",response.toString());
                        // Guards against out-of-order replies. If the user types AB1234 and then
                        // AB12345, two lookups go out; the reply for AB1234 is compared with the
                        // field's current AB12345 and dropped, so only the matching reply can set
                        // the name.
                        String requestedCode = organizationObject.getJSONArray("SUCCODESenapathi").getJSONObject(0).getString("SCHOOLCode");
                        if(!requestedCode.equals(mOrganizationCodeField.getText().toString().trim())){
                            return;
                        }
                        // Success needs a "success" status key plus a non-empty JSON array value;
                        // the name is taken from the first row only.
                        NamedValue statusTokenNamedValue = CommonUtils.parseStatusResponse(this,response.getString("GetSnamebycodeResult"));
                        if(statusTokenNamedValue.getKey().equalsIgnoreCase("success")){
                            String jsonData = (String) statusTokenNamedValue.getValue();
                            if(!TextUtils.isEmpty(jsonData)) {
                                JSONArray dataArray = new JSONArray(jsonData);
                                if(dataArray.length()>0){
                                    JSONObject userObject = dataArray.getJSONObject(0);
                                    showOrganizationName(userObject.getString("OrganizationName"));
                                    return;
                                }
                            }
                        }
                        // Reached for a non-success status, an empty value or an empty array, all
                        // of which leave the name hidden.
                        showMessage(getString(R.string.please_try_after_some_time));
                    }catch (Exception e){
                        showMessage(getString(R.string.please_try_after_some_time));
                    }
                }
        , error -> {
            // The error message comes from ErrorMessages, unlike the submit request, which always
            // shows the same fixed string.
            String errorMessage = ErrorMessages.getErrorMessage(error,this);
            DebugLog.logInfo("Get Organization Details error", errorMessage);
            AppUtils.dismissLoadingDialog();
            showMessage(errorMessage);
        }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String,String> headerParam = new HashMap<>();
                headerParam.put("Content-Type", "application/json; charset=utf-8");
                return headerParam;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(organizationDetailsReq);
    }

    /**
     * Must run after ButterKnife.bind, since it attaches listeners to the bound fields.
     */
    private void setupViews() {
        serverConfig = ApiEndpoints.getInstance(this);

        mOrganizationCodeField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit that leaves 6 or more trimmed characters clears the name and sends a
                // new lookup. Only a response for the code currently in the field sets the name.
                // Shorter input clears and hides the name, which blocks submit.
                mOrganizationNameField.setText("");
                mOrganizationNameField.setVisibility(View.GONE);
                // For example, " AB123 " trims to five characters and sends nothing, while
                // "AB1234" sends a lookup for exactly "AB1234".
                if(s.toString().trim().length() >= 6) {
                    requestOrganizationName(s.toString().trim());
                }
            }
        });

        // When the color list is empty, no adapter is set, so the spinner never reports a
        // selection and selectedColor stays null.
        List<Object> colors = AppUtils.getColors();
        if(!colors.isEmpty()) {
            SpinnerItemAdapter mColorSpinnerAdapt = new SpinnerItemAdapter(this, colors);
            mColorSpinnerField.setAdapter(mColorSpinnerAdapt);
        }
        mColorSpinnerField.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same list that fed the adapter, so the stored string is
                // that item's toString.
                selectedColor = colors.get(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        mSubmitBtnField.setOnClickListener(submitView -> {
            submitSelected();
        });
    }

    /**
     * Alerts are skipped once the activity is finishing, so late network replies do not try to
     * show a dialog on a closing screen.
     */
    private void showMessage(String message){
        if(!isFinishing()) {
            DialogUtils.showAlert(this, message);
        }
    }

    /**
     * this is passed as the LoadListener, so pressing OK reaches onOkClicked, which finishes the
     * activity.
     */
    private void showSubmitSuccess(){
        if(!isFinishing()) {
            DialogUtils.showOkDialog(this, "Lanyard Information Submitted Successfully.", this);
        }
    }

    /**
     * Posts the prepared lanyard object and shows the success dialog only when the result string
     * equals "success", ignoring case.
     */
    private void submitLanyardRequest(JSONObject lanyardJSON){
        DebugLog.logInfo("Name on Lanyard URL ",serverConfig.tagNameSizes18Url);
        DebugLog.logInfo("Name on Lanyard request ",lanyardJSON.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest  namesOnLanyardReq= new JsonObjectRequest(1 /* POST */,serverConfig.tagNameSizes18Url,lanyardJSON
                , response -> {
                    AppUtils.dismissLoadingDialog();
                    try{
                        DebugLog.logInfo("Name on Lanyard Response ",response.toString());
                        // A missing result key throws and lands in the catch, which shows the
                        // exception message rather than the generic retry text.
                        String statusStr = response.getString("TAGNAMEANDSIZES18Result");
                        if(!TextUtils.isEmpty(statusStr)){
                            if(statusStr.equalsIgnoreCase("success")){
                                showSubmitSuccess();
                                return;
                            }
                        }
                        showMessage(getString(R.string.please_try_after_some_time));
                    }catch (Exception e){
                        showMessage(e.getMessage());
                    }
                }
                , error -> {
            DebugLog.logInfo("Name on Lanyard error",""+error);
            AppUtils.dismissLoadingDialog();
            // Every transport error shows the same no-information message; the error itself is
            // only logged.
            showMessage(getString(R.string.no_information_available));
        }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String,String> headerParam = new HashMap<>();
                headerParam.put("Content-Type", "application/json; charset=utf-8");
                return headerParam;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(namesOnLanyardReq);
    }

    private void showOrganizationName(String organizationName){
        mOrganizationNameField.setVisibility(View.VISIBLE);
        mOrganizationNameField.setText(organizationName);
    }

    /**
     * Checks run in order: the organization name first, then the name on the lanyard. The first
     * failure puts its error on one field and returns without sending.
     */
    private void submitSelected() {
        AppUtils.hideKeyboard(this, mSubmitBtnField);
        EditText errorEditTextField;
        String errorMessage;
        // The name field is filled only by a matching lookup reply and is cleared on every code
        // edit, so an empty name means no valid lookup has completed for the current code.
        if (TextUtils.isEmpty(mOrganizationNameField.getText().toString())) {
            // The error goes on the code field, the one the user can edit, rather than on the
            // read-only name view.
            errorEditTextField = mOrganizationCodeField;
            errorMessage = getString(R.string.organization_name_cannot_be_empty);
        } else {
            // The name is trimmed, so a name made only of spaces fails this check.
            String nameOnLanyard = mNameOnLanyardField.getText().toString().trim();
            if (!TextUtils.isEmpty(nameOnLanyard)) {
                // Each count is read from trimmed text, and the five values go into the request as
                // numbers rather than strings.
                int seventyCmsCount = CommonUtils.parseIntOrZero(mSeventyCmsField.getText().toString().trim());
                int eightyCmsCount = CommonUtils.parseIntOrZero(mEightyCmsField.getText().toString().trim());
                int ninetyCmsCount = CommonUtils.parseIntOrZero(mNinetyCmsField.getText().toString().trim());
                int hundredCmsCount = CommonUtils.parseIntOrZero(mHundredCmsField.getText().toString().trim());
                int staffTagsCount = CommonUtils.parseIntOrZero(mStaffTagsField.getText().toString().trim());

                String errorMessage1;
                if (NetworkUtils.isNetworkAvailable(this)) {
                    JSONArray lanyardArray = new JSONArray();
                    JSONObject lanyardJsonObject = new JSONObject();
                    try {
                        lanyardJsonObject.put("TAGNAME", nameOnLanyard);
                        lanyardJsonObject.put("TAGSIZE70CM", (seventyCmsCount));
                        lanyardJsonObject.put("TAGSIZE80CM", eightyCmsCount);
                        lanyardJsonObject.put("TAGSIZE90CM", ninetyCmsCount);
                        lanyardJsonObject.put("TAGSIZE100CM", hundredCmsCount);
                        lanyardJsonObject.put("STAFFTAGS", staffTagsCount);
                        // With org.json, putting a null value removes the key, so if no color was
                        // ever chosen the request carries no COLOUR entry at all.
                        lanyardJsonObject.put("COLOUR", selectedColor);
                        lanyardJsonObject.put("COMMENTS", mCommentsField.getText().toString().trim());
                        // The code is read again at submit time; the name check above guarantees a
                        // lookup reply matched this value.
                        lanyardJsonObject.put("OCODE", mOrganizationCodeField.getText().toString().trim());
                        lanyardJsonObject.put("LCODE", executiveId);
                        lanyardArray.put(lanyardJsonObject);

                        Map<String, String> createMap = new HashMap<>();
                        createMap.put("TAGNS", lanyardArray.toString());
                        // Same map-string round trip as the lookup, which places the one-element
                        // array under TAGNS.
                        JSONObject createNameOnLanyard = new JSONObject(createMap.toString());
                        submitLanyardRequest(createNameOnLanyard);
                        return;
                    } catch (Exception e) {
                        errorMessage1 = e.getMessage();
                    }
                } else {
                    errorMessage1 = getString(R.string.internet_fail);
                }
                showMessage(errorMessage1);
                // Returns after showing the network or JSON alert, so the setError call below only
                // ever runs for the two validation failures.
                return;
            } else {
                errorEditTextField = mNameOnLanyardField;
                errorMessage = "Name On Lanyard Cannot be Empty";
            }
        }
        errorEditTextField.setError(errorMessage);
    }

    /**
     * Called from the success dialog, and it closes the form.
     */
    @Override
    public void onOkClicked() {
        finish();
    }

    @Override
    public void onResult(Object object) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cc_lanyard_details_view);
        ButterKnife.bind(this);
        DebugLog.logInfo("Activity", "CcLanyardDetailsView");
        // Extras can be absent, in which case executiveId remains null.
        Bundle extras = getIntent().getExtras();
        if(extras != null){
            executiveId=extras.getString("ExecutiveID");
        }
        // Views are bound above before setupViews attaches listeners to them.
        setupViews();
    }
}

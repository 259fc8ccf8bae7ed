/*
 * Sends one message with a subject, description, sender name and signature to an executive picked
 * from a list loaded from the server. onCreate sets up the views and endpoints, then fetches the
 * executive list with a GET request parsed by Gson into the executives array. Tapping the name
 * field opens a selection dialog over that array, and the chosen executive, like the signature
 * pad's bytes, comes back through onResult. submitCommunication checks the fields and the network,
 * and sendRequest posts one record under TopicsM; a "success" reply opens an OK dialog whose
 * onOkClicked finishes the activity.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.ExecutiveLogin;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.dialogs.ExecutiveSelectionDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SucIndividualCommunicationView extends Activity implements View.OnClickListener,
        LoadListener{
    private TextView selectedExecutiveName;
    private EditText subjectField, descriptionField, senderNameField;
    private Button submitButton;
    private ImageView signatureImage;
    /**
     * Stays null until the signature pad returns bytes; submitCommunication requires it before
     * sending.
     */
    private byte[] signatureBytes;
    private ApiEndpoints urls;
    /**
     * executiveCode is the chosen executive's login name and is sent as SCODE; it stays null until
     * a selection is made.
     */
    private String listUrl, executiveCode;
    /**
     * Null until the list request succeeds; showExecutiveList does nothing while it is null or
     * empty.
     */
    private ExecutiveLogin[] executives;
    /**
     * Kept as a field and rebuilt on every send.
     */
    private JSONObject requestBody;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.suc_individual_communication_view);
        DebugLog.logInfo("Activity","SucIndividualCommunicationView");
        initViews();
        // initViews must run first, since it creates urls.
        listUrl = urls.executiveDetailsUrl;
        this.fetchExecutives();
    }

    @Override
    public void onOkClicked() {
        closeScreen();
    }

    @Override
    public void onResult(Object object){
        if(object == null){
            return;
        }
        if(object instanceof byte[]){
            byte[] mBytes = (byte[]) object;
            signatureBytes = mBytes;
            Bitmap mBitmap = CommonUtils.decodeBitmapBytes(signatureBytes);
            // Bytes that do not decode are still kept as the signature, but the image view keeps
            // its previous content.
            if(mBitmap == null){
                return;
            }
            signatureImage.setImageBitmap(mBitmap);
        }else if(object instanceof ExecutiveLogin){
            ExecutiveLogin login = (ExecutiveLogin) object;
            selectedExecutiveName.setText(login.getName());
            // The displayed text is the executive's name, while the login name is what the request
            // sends.
            executiveCode = login.getLoginName();
        }
    }

    @Override
    public void onClick(View v){
        switch (v.getId()){
            case R.id.signature_image_field:
                requestSignature();
                break;
            case R.id.selected_executive_name_field:
                showExecutiveList();
                break;
            case R.id.submit_btn_field:
                submitCommunication();
                break;
        }
    }

    private void closeScreen(){
        this.finish();
    }

    private void initViews(){
        selectedExecutiveName = (TextView) findViewById(R.id.selected_executive_name_field);
        subjectField = (EditText) findViewById(R.id.subject_field);
        descriptionField = (EditText) findViewById(R.id.description_comments_field);
        signatureImage = (ImageView) findViewById(R.id.signature_image_field);
        submitButton = (Button) findViewById(R.id.submit_btn_field);
        submitButton.setOnClickListener(this);
        signatureImage.setOnClickListener(this);
        selectedExecutiveName.setOnClickListener(this);
        senderNameField = (EditText) findViewById(R.id.sender_name_field);
        urls = ApiEndpoints.getInstance(this);
    }

    private void fetchExecutives(){
        DebugLog.logInfo("executives list URL ", listUrl);
        AppUtils.showLoadingDialog(this);
        // A GET with no body; the reply's result member is a JSON array encoded as a string, which
        // Gson turns into ExecutiveLogin objects.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, listUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject object) {
                        AppUtils.dismissLoadingDialog();
                        try {
                            DebugLog.logInfo("executives response ", object.toString());
                            String resultData = object.getString("GetExecutiveDetailsResult");
                            Gson mParser = new Gson();
                            executives = mParser.fromJson(resultData,
                                    ExecutiveLogin[].class);
                        } catch (Exception e) {
                            // A bad reply shows an alert but leaves the screen open, and the
                            // executive list stays empty.
                            e.printStackTrace();
                            DialogUtils.showAlert(SucIndividualCommunicationView.this,
                                    getString(R.string.webservice_error_found));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.dismissLoadingDialog();
                DialogUtils.showAlert(SucIndividualCommunicationView.this,
                        getString(R.string.webservice_error_found));
            }
        });
        SucApplicationController.getInstance().addToRequestQueue(request);
    }

    private void showExecutiveList(){
        if((executives == null) || (executives.length <= 0)){
            return;
        }
        // The array is copied into an ArrayList because that is what the selection dialog takes.
        ArrayList<ExecutiveLogin> list = new ArrayList<>(executives.length);
        for(int index = 0; index< executives.length; index++){
            list.add(executives[index]);
        }
        ExecutiveSelectionDialog selectionDialog = ExecutiveSelectionDialog.newInstance(list);
        selectionDialog.setSelectionListener(this);
        FragmentManager mFragmentManager = getFragmentManager();
        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
        selectionDialog.show(mFragmentTransaction, "Executive List");
    }

    private void showSuccess(){
        // This activity is the listener, so pressing OK closes the screen.
        DialogUtils.showOkDialog(this, "success", this);
    }


    private void requestSignature(){
        // The pad's result comes back as a byte array through onResult.
        DialogUtils.showSignaturePad(this, true,
                this);
    }

    private void submitCommunication(){
        AppUtils.hideKeyboard(this, submitButton);
        // The name field is only filled by a selection in onResult, so an empty text means no
        // executive has been chosen.
        String execName = selectedExecutiveName.getText().toString().trim();
        if(TextUtils.isEmpty(execName)){
            selectedExecutiveName.setError("Reviewed By cannot be empty");
            DialogUtils.showAlert(SucIndividualCommunicationView.this,
                    "Executive Name Cannot be empty");
            return;
        }
        // Each empty field stops the submit and marks only that field.
        String subject = subjectField.getText().toString().trim();
        if(TextUtils.isEmpty(subject)) {
            subjectField.setError("Subject cannot be empty");
            return;
        }
        String description = descriptionField.getText().toString().trim();
        if(TextUtils.isEmpty(description)) {
            descriptionField.setError("Description cannot be empty");
            return;
        }
        String senderName = senderNameField.getText().toString().trim();
        if(TextUtils.isEmpty(senderName)){
            senderNameField.setError("Sender Name cannot be empty");
            return;
        }
        // The signature must exist before sending, so the check in sendRequest always passes on
        // this path.
        if(signatureBytes == null) {
            DialogUtils.showAlert(SucIndividualCommunicationView.this, "Please upload signature");
            return;
        }
        if(NetworkUtils.isNetworkAvailable(this)){
            sendRequest();
        }else{
            String message = getString(R.string.internet_fail);
            DialogUtils.showAlert(SucIndividualCommunicationView.this, message);
        }
    }

    private void sendRequest(){
        AppUtils.showLoadingDialog(this);
        // requestBody is reset to an empty object first; if building the record throws, that empty
        // object is what gets posted.
        requestBody = new JSONObject();
        JSONArray requestArray = new JSONArray();
        JSONObject mainObject = new JSONObject();
        try{
            // OCODE, LID, CLASSID and CLASSNAME are sent empty, and BCT names the recipient type.
            mainObject.put("OCODE","");
            mainObject.put("TID",String.valueOf(1800));
            mainObject.put("SCODE",executiveCode);
            mainObject.put("BCT","Executive");
            mainObject.put("SENDER",senderNameField.getText().toString().trim());
            mainObject.put("LID","");
            mainObject.put("DESCRIPTION",descriptionField.getText().toString().trim());
            // The same timestamp fills both PDATE and EDATE.
            String sendingDate = CommonUtils.formatDateTimeYmdHms(Calendar.getInstance());
            mainObject.put("PDATE", sendingDate);
            mainObject.put("EDATE",sendingDate);
            // The subject is sent under AID, as an announcement sends its title.
            mainObject.put("AID",subjectField.getText().toString().trim());
            mainObject.put("CLASSID","");
            mainObject.put("CLASSNAME","");
            if(signatureBytes != null){
                String encodedImage = Base64.encodeToString(signatureBytes,
                        Base64.DEFAULT);
                mainObject.put("SIGNATURE", encodedImage);
            }
            requestArray.put(mainObject);
            Map<String,String> requestMap = new HashMap<String,String>();
            requestMap.put("TopicsM", requestArray.toString());
            // The map's toString form {TopicsM=[...]} is parsed by JSONObject, which accepts '='
            // between key and value, so the body holds the one-record array under TopicsM.
            requestBody = new JSONObject(requestMap.toString());
            DebugLog.logInfo("Individual request", requestBody.toString());
        }catch(Exception e){
            e.printStackTrace();
        }
        // The loading dialog shown above is dismissed in both the response and the error listener.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, urls.insertTopicsMUrl,
                requestBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject object) {
                        AppUtils.dismissLoadingDialog();
                        try {
                            DebugLog.logInfo("Individual Response", object.toString());
                            if (!TextUtils.isEmpty(object.toString())) {
                                String status = object.getString("InsertTopicsMResult");
                                // Only "success", in any case, counts. The OK dialog then has this
                                // activity as listener, whose onOkClicked closes the screen.
                                if (status.equalsIgnoreCase("success")) {
                                    showSuccess();
                                    return;
                                }
                                // Any other status leaves the form filled so the user can retry.
                                DialogUtils.showAlert(SucIndividualCommunicationView.this
                                ,getString(R.string.please_try_after_some_time));
                                return;
                            }
                            DialogUtils.showAlert(SucIndividualCommunicationView.this
                                    ,getString(R.string.please_try_after_some_time));
                        } catch (Exception e) {
                            // A reply without InsertTopicsMResult lands here and shows the generic
                            // web service error.
                            e.printStackTrace();
                            DialogUtils.showAlert(SucIndividualCommunicationView.this
                                    ,getString(R.string.webservice_error_found));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or server error keeps the screen and its inputs, so the message can be
                // sent again.
                AppUtils.dismissLoadingDialog();
                DialogUtils.showAlert(SucIndividualCommunicationView.this,
                        getString(R.string.webservice_error_found));
            }
        }) {
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() {
                // Declares the JSON body as UTF-8 for the service.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }

        };
        // Adding request to request queue
        SucApplicationController.getInstance().addToRequestQueue(request);
    }
}

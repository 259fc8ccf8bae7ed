/*
 * Lets a sales executive record a payment collected from an organization and post it to the
 * payment endpoint. Typing an organization code of six or more characters starts a POST lookup,
 * and a successful answer fills and shows the organization name; submitPayment treats a non-empty
 * name as proof that the code is valid. Signature images reach onResult as byte arrays, and the
 * executiveSignatureSelected flag, set in onClick before a pad opens, decides which slot they
 * fill. A payment-proof photo comes from the camera or gallery through onActivityResult and a crop
 * dialog, and onBitmapLoaded turns it into JPEG bytes. submitPayment checks the fields in a fixed
 * order, stops at the first failure, then sends one JSON record with the images in Base64; on
 * success it shows the payment id and closes the screen.
 */
package com.britera.sucworld.views;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.BitmapCallback;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.ProductItem;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.BasePermissionActivity;
import com.britera.sucworld.views.customui.adapters.SpinnerItemAdapter;
import com.britera.sucworld.views.customui.adapters.TextArrayAdapter;
import com.britera.sucworld.views.customui.dialogs.CropImageDialog;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SalesExePaymentsUpdateView extends BasePermissionActivity implements View.OnClickListener,BitmapCallback,LoadListener{
	private ApiEndpoints apiUrls;
	
	/**
	 * Filled from AppUtils.getProductList in initViews; the payment-for dialog casts each entry to
	 * ProductItem, so every element must be one.
	 */
	private ArrayList<Object> paymentForOptions;
	
	// Executive Info
	private String executiveId;
	
	private EditText organizationCodeField;
	private TextView organizationNameField;
	private TextView paymentForField;
	private EditText contactPersonNameField;
	private EditText transactionAmountField;
	private EditText contactNoField;
	private EditText transactionIdField;
	private ImageView signatureImage;
	private ImageView executiveSignatureImage;
	private ImageView paymentProofImage;
	private Button submitButton;
	private LinearLayout takePhotoLayout;
	
	/**
	 * Stays null until an item is picked in the payment-for dialog; submitPayment rejects an empty
	 * value.
	 */
	private String paymentForId;
	/**
	 * Set only by the payment-mode spinner listener; the online_payment string decides whether the
	 * proof photo is required and whether the photo layout is shown.
	 */
	private String paymentMode;
	
	/**
	 * Starts as a file uri from AppUtils.getPhotoFileUri, gets a fresh one before each camera
	 * launch, and is replaced by the picked content uri after a gallery pick; openCropDialog crops
	 * whatever it holds, and onDestroy passes it to AppUtils.onUriReceived.
	 */
	private Uri photoUri;
	
	/**
	 * Each image buffer stays null until its image arrives; submitPayment reads null as a missing
	 * image.
	 */
	private byte[] paymentProofBytes = null;
	private byte[] signatureBytes = null;
	private byte[] executiveSignatureBytes = null;
	
	/**
	 * Decides whether the next byte array delivered to onResult is the executive's signature
	 * (true) or the contact person's signature (false).
	 */
	private boolean executiveSignatureSelected = false;
	private void closeView(){
		this.finish();
	}
	
	/**
	 * Wraps the code as [{"SCHOOLCode": code}] under the key SUCCODESenapathi and hands it to
	 * requestOrganizationDetails; if there is no network or the JSON step throws, it shows an
	 * error instead.
	 */
	private void lookupOrganization(String organizationCode){
        String msg = null;
        if(NetworkUtils.isNetworkAvailable(this)){
            JSONArray organizations = new JSONArray();
            JSONObject details = new JSONObject();
            try {
            	
            	details.put("SCHOOLCode", organizationCode);
            	
            	organizations.put(details);

	    		Map<String, String> dataMap = new HashMap<>();
	    		
	    		dataMap.put("SUCCODESenapathi", organizations.toString());
	    		
                // The one-entry map's toString text is parsed back into the JSON body; with a
                // single key, entry order cannot matter.
                JSONObject values = new JSONObject(dataMap.toString());
                
                requestOrganizationDetails(values);
                
                // Returning here skips the showError below, which is reached only when there is no
                // network or an exception.
                return;
                
            } catch (Exception e) {
                msg = e.getMessage();
            }
        }else{
            msg = getString(R.string.internet_fail);
        }
        
        showError(msg);
    }
	
	/**
	 * Posts the lookup body and, on a usable answer, shows the organization name; every other
	 * outcome ends in an error alert, and the loading dialog is dismissed in both callbacks.
	 */
	private void requestOrganizationDetails(JSONObject jsonObject) {
    	
		DebugLog.logInfo("Get Organization Details request ", jsonObject.toString());
		
		DebugLog.logInfo("Get Organization Details request  url ", apiUrls.schoolNameByCodeUrl);

		// Snapshot of the code as it was when the request was sent, compared against the field
		// when the answer arrives.
		final String requestedCode = organizationCodeField.getText().toString().trim();

		AppUtils.showLoadingDialog(this);

		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,apiUrls.schoolNameByCodeUrl, jsonObject, response -> {
				
				// Dismissed before the staleness check, so a dropped answer still clears the
				// loading dialog it raised.
				AppUtils.dismissLoadingDialog();

				// An answer for a code that has since been edited is dropped.
				if(!requestedCode.equals(organizationCodeField.getText().toString().trim())){
					return;
				}

				try {
					
					DebugLog.logInfo("Get Organization Details Response ", response.toString());

					// GetSnamebycodeResult holds a string that CommonUtils.parseStatusResponse
					// splits into a status key and a data value.
					String responseMessage = response.getString("GetSnamebycodeResult");
					
					String orgName = "";					
					NamedValue status = CommonUtils.parseStatusResponse(SalesExePaymentsUpdateView.this, responseMessage);
					
					if(status.getKey().equalsIgnoreCase("success")){
						
						String data = (String) status.getValue();
						
						if (!TextUtils.isEmpty(data)) {
						
							// The data is JSON array text; only the first element's
							// OrganizationName is used, and an empty array falls through to the
							// generic error.
							JSONArray jsonArray = new JSONArray(data);
			    			if(jsonArray.length() > 0){
			    				JSONObject organization = jsonArray.getJSONObject(0);
			    		
			    				orgName = organization.getString("OrganizationName");
			    				
			    				showOrganizationName(orgName);
			    				
			    				return;
			    			}
						}
					} 	
					
						
					// Reached when the status is not success, when the data is empty, or when the
					// array has no elements.
					showError(SalesExePaymentsUpdateView.this.getString(R.string.please_try_after_some_time));
					
				} catch (Exception e) {
					showError(SalesExePaymentsUpdateView.this.getString(R.string.please_try_after_some_time));
				}
				
				
		}, error -> {

				DebugLog.logInfo("Get Organization Details error", ""
						+ error);
				
				AppUtils.dismissLoadingDialog();
				showError(SalesExePaymentsUpdateView.this.getString(R.string.no_information_available));
		}) {

			// Request headers
			@Override
			public Map<String, String> getHeaders() {
				HashMap<String, String> headers = new HashMap<>();
				headers.put("Content-Type", "application/json; charset=utf-8");
				return headers;
			}
		};

		// Volley sends the request from the app-wide queue and runs both callbacks later on the
		// main thread.
		SucApplicationController.getInstance().addToRequestQueue(request);
    }
	
	private void initViews() {
		
		organizationCodeField = (EditText) findViewById(R.id.organization_code_field);
		
		organizationNameField = (TextView) findViewById(R.id.organization_name_field);
		
		paymentForField = (TextView) findViewById(R.id.payment_for_spinner_field);
		
		Spinner paymentModeField = (Spinner) findViewById(R.id.payment_mode_spinner_field);
		
		contactPersonNameField = (EditText) findViewById(R.id.contact_person_name_field);
		
		transactionAmountField = (EditText) findViewById(R.id.transaction_payment_amount_field);
		
		contactNoField = (EditText) findViewById(R.id.contact_no_field);
		
		transactionIdField = (EditText) findViewById(R.id.payment_mode_transaction_id);
		
		signatureImage = (ImageView) findViewById(R.id.signature_image_field);
		
		executiveSignatureImage = (ImageView) findViewById(R.id.executive_signature_image_field);
		
		paymentProofImage = (ImageView) findViewById(R.id.payment_proof_image_field);
		
		submitButton = (Button) findViewById(R.id.submit_btn_field);
		
		takePhotoLayout = (LinearLayout) findViewById(R.id.take_photo_layout_field);
		
		signatureImage.setOnClickListener(this);
		executiveSignatureImage.setOnClickListener(this);
		paymentProofImage.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		
		// Gives the crop dialog a uri even before any camera launch; launchCamera replaces it each
		// time.
		photoUri = AppUtils.getPhotoFileUri(this);
		
		organizationCodeField.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				// Every edit clears and hides the name first, so submitPayment sees an empty name
				// until a lookup for the current text succeeds.
				organizationNameField.setText("");
				organizationNameField.setVisibility(View.GONE);
				// Example: typing "ABC123" reaches six characters and starts a lookup; typing a
				// seventh starts another, and the first answer is then discarded by the staleness
				// check.
				if(s.toString().trim().length() >= 6){
					lookupOrganization(s.toString().trim());
				}
				
			}
		});
		
		paymentForField.setOnClickListener(this);
		
		String[] paymentModeOptions = getResources().getStringArray(R.array.payment_mode_items);
    	
		// With an empty array no adapter or listener is set, and paymentMode keeps its initial
		// value.
		if(paymentModeOptions.length > 0){
			
			List<String> data = new ArrayList<>(paymentModeOptions.length);
			data.addAll(Arrays.asList(paymentModeOptions));
			
			paymentModeField.setAdapter(new TextArrayAdapter(this,R.layout.custom_spinner_view, (List) data));
			paymentModeField.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent,
						View view, int position, long id) {
					
					paymentMode = parent.getItemAtPosition(position).toString();
					
					// Online mode hides the photo layout; any other mode shows it, and
					// submitPayment then requires paymentProofBytes.
					if(paymentMode.equalsIgnoreCase(getString(R.string.online_payment))){
						takePhotoLayout.setVisibility(View.GONE);
					}else{
						takePhotoLayout.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
				}
			});
		}
		
		paymentForOptions = AppUtils.getProductList(this);
		
		apiUrls = ApiEndpoints.getInstance(this);
		
	}
	
	private void showOrganizationName(String orgName){
		organizationNameField.setVisibility(View.VISIBLE);
    	organizationNameField.setText(orgName);
	}
	
	/**
	 * Opens the crop dialog on the current photoUri with this activity as its listener; a null uri
	 * shows an error instead.
	 */
	private void openCropDialog(){
		
		if (photoUri != null) {

			FragmentTransaction transaction = getFragmentManager().beginTransaction();

			CropImageDialog cropImageDialog = CropImageDialog.newInstance(photoUri.toString());
			cropImageDialog.setCropListener(this);
			cropImageDialog.show(transaction, "Crop Image");
        } else {
            showError(getString(R.string.please_try_after_some_time));
        }
		
	}
	
	@Override
	public void onOkClicked() {
		
	}

	/**
	 * Signature pads deliver byte arrays and the source chooser delivers a "camera" or "gallery"
	 * string; null and other types are ignored.
	 */
	@Override
	public void onResult(Object object) {
		
		if(object == null){
			return;
		}
		
		if(object instanceof byte[]){
			
			Bitmap b = null;
			
			if(executiveSignatureSelected){
				
				// The bytes are stored before decoding, so an array that fails to decode still
				// counts as a signature at submit while the preview stays unchanged.
				executiveSignatureBytes = (byte[]) object;
				
				b = CommonUtils.decodeBitmapBytes(executiveSignatureBytes);
				
				if(b == null){
					return;
				}
				
				executiveSignatureImage.setImageBitmap(b);
				
				return;
				
			}else{
			
				signatureBytes = (byte[]) object;
				
				b = CommonUtils.decodeBitmapBytes(signatureBytes);
				
				if(b == null){
					return;
				}
				
				signatureImage.setImageBitmap(b);
				
				return;
			}
		
		}
		
		// Any other non-empty string matches neither branch and does nothing.
		if(object instanceof String){
		
			String choice = (String) object;
			
			if(!TextUtils.isEmpty(choice)){
				
				if(choice.equalsIgnoreCase("camera")){
					launchCamera();
				}else if(choice.equalsIgnoreCase("gallery")){
					launchGalleryPicker();
        		}
			}
		}
	}
	
	/**
	 * Opens the signature pad with false as its flag; onClick uses it for the executive signature.
	 */
	private void showImageSourceChooser() {
   	
		if (!isFinishing()) {
            DialogUtils.showSignaturePad(this,false,this);
        }
    }
	
	@Override
	public void onPermissionsGranted(int requestCode) {
		
	}
	
	/**
	 * Needs both storage and camera permission, or it shows the permissions dialog; the camera
	 * writes into a fresh photoUri, and request code 0 tells onActivityResult to crop that file.
	 */
	private void launchCamera() {
		
        if (AppUtils.hasStoragePermission(this) && AppUtils.hasCameraPermission(this)) {

        	Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			photoUri = AppUtils.getPhotoFileUri(this);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			
            // Ensure that there's a camera activity to handle the intent
            if (intent.resolveActivity(getPackageManager()) != null) {
                // If no app can take the picture, nothing starts and there is no feedback.
                startActivityForResult(intent, 0);
            }
        } else {
            DialogUtils.showPermissionsDialog(SalesExePaymentsUpdateView.this);
        }
    }
	
	/**
	 * Uses request code 1, so onActivityResult replaces photoUri with the picked image's uri; a
	 * missing picker app is silently ignored.
	 */
	private void launchGalleryPicker() {
		
        if (AppUtils.hasStoragePermission(this) && AppUtils.hasCameraPermission(this)) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            try {
                startActivityForResult(Intent.createChooser(intent, "Complete action using"), 1);
            } catch (ActivityNotFoundException ex) {
            	
            }
        } else {
            DialogUtils.showPermissionsDialog(SalesExePaymentsUpdateView.this);
        }
    }
    
	/**
	 * Scales the bitmap, keeps its JPEG bytes as the payment proof, and previews the scaled
	 * version.
	 */
	@Override
	public void onBitmapLoaded(Bitmap bitmap) {
		
		bitmap = AppUtils.scaleBitmap(bitmap);

		paymentProofBytes = CommonUtils.bitmapToJpegBytes(bitmap);
		
		paymentProofImage.setImageBitmap(bitmap);
	}
	
	/**
	 * Skips the alert while the activity is finishing, so no dialog is opened on a closing window.
	 */
	private void showError(String error){

		if(!isFinishing()){
			DialogUtils.showAlert(this, error);
		}
	}
	
	/**
	 * Not cancelable, so the only way out is OK, which also closes this screen.
	 */
	private void showSuccessDialog(String paymentId){

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.dialog_message));
		builder.setCancelable(false);
		builder.setMessage("Payment submitted successfully and your payment id is " + paymentId);
		builder.setNeutralButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				dialog.dismiss();
				
				closeView();

			}
		});
		builder.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Cancelled or failed picks are ignored, and photoUri keeps its previous value.
		if(resultCode != Activity.RESULT_OK){
			return;
		}

		switch (requestCode) {

			// The camera has already written into photoUri, so only the crop step is left.
			case 0:
				break;
			
			case 1:
				photoUri = data.getData();
				break;


			// Any other request code returns without cropping.
			default:
				return;
		}

		openCropDialog();
		
	}
	
	
	
	/**
	 * Lists paymentForOptions; a tap stores the product id for submission and shows the product
	 * name in the field.
	 */
	private void showPaymentForDialog(){
		
		final Dialog dialog = new Dialog(this, R.style.Theme_Custom_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		View v = View.inflate(this, R.layout.custom_list_view, null);

        dialog.setContentView(v);

        final ListView paymentForList = (ListView) v.findViewById(R.id.custom_list_view);
        
        SpinnerItemAdapter adapter = new SpinnerItemAdapter(this,paymentForOptions);
        
        adapter.enableDarkText();

        paymentForList.setAdapter(adapter);
        
        paymentForList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				ProductItem productItem = (ProductItem) paymentForOptions.get(position);
				
				paymentForId = productItem.getProductId();
				
				paymentForField.setText(productItem.getProductName());
				
				dialog.dismiss();
				
			}
		});
        
        if(!isFinishing()){

	        dialog.show();
        }
        
	}
	
	/**
	 * Expects JSON array text whose first element carries STATUS and VALUE; for example
	 * [{"STATUS":"success","VALUE":"P123"}] shows a success dialog with P123, any other status
	 * gives the generic message, and a parse failure shows the exception's message.
	 */
	private void handlePaymentResponse(String responseMessage){
    	
    	String msg = null;
    	
    	if(!TextUtils.isEmpty(responseMessage)){
    		
    		try {

    			JSONArray jsonArray = new JSONArray(responseMessage);
    			if(jsonArray.length() > 0){
    				JSONObject jsonObject = jsonArray.getJSONObject(0);
    				String status = jsonObject.getString("STATUS");
    				
    				if(!TextUtils.isEmpty(status)){
    					
    					if(status.equalsIgnoreCase("success")){
    						
    						String value = jsonObject.getString("VALUE");
    						
    						showSuccessDialog(value);
    						
    						return;
    					}else{
    						msg = SalesExePaymentsUpdateView.this.getString(R.string.please_try_after_some_time);
    					}
    				}else{
    					msg = SalesExePaymentsUpdateView.this.getString(R.string.please_try_after_some_time);
    				}
    			}else{
    				msg = SalesExePaymentsUpdateView.this.getString(R.string.please_try_after_some_time);
    			}
        		
			} catch (Exception e) {
				msg = e.getMessage();
			}
    		
    		
    	}else{
    		msg = SalesExePaymentsUpdateView.this.getString(R.string.please_try_after_some_time);
    	}
    	
    	showError(msg);
    }
	
	/**
	 * Posts the payment body; a reply is passed on to handlePaymentResponse, and a Volley error
	 * shows the web-service error message.
	 */
	private void sendPaymentRequest(JSONObject jsonObject) {
    	
    	DebugLog.logInfo("payment updates url : ",apiUrls.paymentDetailsUrl);
    	DebugLog.logInfo("payment updates request",jsonObject.toString());
		
    	AppUtils.showLoadingDialog(this);
    	
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,apiUrls.paymentDetailsUrl, jsonObject,
                response -> {

                    	AppUtils.dismissLoadingDialog();
                    	
                        try{
                            DebugLog.logInfo("payment updates Response", response.toString());
                            
                            String resp = response.toString();
                            
                            if(!TextUtils.isEmpty(resp)){
                            	
                            	// PAYMENTDETAILSResult holds the JSON array text that
                            	// handlePaymentResponse reads; a missing key throws, and the
                            	// exception's message is shown.
                            	String responseMessage = response.getString("PAYMENTDETAILSResult");
                            	
                            	handlePaymentResponse(responseMessage);
                            	
                            }else{
                            	showError(SalesExePaymentsUpdateView.this.getString(R.string.please_try_after_some_time));
                            }
                            
                        }catch(Exception e){
                        	showError(e.getMessage());
                        }
                }, error -> {

            	AppUtils.dismissLoadingDialog();
            	showError(SalesExePaymentsUpdateView.this.getString(R.string.webservice_error_found));
        }) {

            // Request headers
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        
        SucApplicationController.getInstance().addToRequestQueue(request);
    }
	
	/**
	 * Checks in order the organization name, transaction id, amount, contact name, contact number
	 * and its format, the proof photo unless the mode is online, payment-for, and both signatures;
	 * the first failure marks the field or shows an alert and stops.
	 */
	private void submitPayment(){
		
		AppUtils.hideKeyboard(this, submitButton);
		
		// The name is only filled by a successful lookup, so an empty name means the code has not
		// been confirmed.
		String organizationName = organizationNameField.getText().toString();
		
		if(TextUtils.isEmpty(organizationName)){
			organizationCodeField.setError("Please enter valid Organization Code");
			return;
		}
		
		String transactionId = transactionIdField.getText().toString().trim();
		
		if(TextUtils.isEmpty(transactionId)){
			transactionIdField.setError("Transaction ID cannot be empty");
			return;
		}
		
		String transactionAmount = transactionAmountField.getText().toString().trim();
		
		if(TextUtils.isEmpty(transactionAmount)){
			transactionAmountField.setError("Transaction Amount cannot be empty");
			return;
		}
		
		String contactName = contactPersonNameField.getText().toString().trim();
		
		if(TextUtils.isEmpty(contactName)){
			contactPersonNameField.setError("Contact Name cannot be empty");
			return;
		}
		
		String contactNumber = contactNoField.getText().toString().trim();
		
		if(TextUtils.isEmpty(contactNumber)){
			contactNoField.setError("Contact Number cannot be empty");
			return;
		}
		
		if(!CommonUtils.isPhoneNumber(contactNumber)){
			showError("Please enter valid Contact Number");
			return;
		}
		
		if(!paymentMode.equalsIgnoreCase(getString(R.string.online_payment))){
		
			if(paymentProofBytes == null){
				showError("Please enter payment proof");
				return;
			}
		}
		
		if(TextUtils.isEmpty(paymentForId)){
			showError("Please select Payment For");
			return;
		}
		
		if(signatureBytes == null){
			showError("Please upload Contact Person Signature");
			return;
		}
		
		if(executiveSignatureBytes == null){
			showError("Please upload the Executive Signature");
			return;
		}
		
		String msg = null;
		
    	if(NetworkUtils.isNetworkAvailable(this)){
    		
    		JSONArray paymentDetails = new JSONArray();
    		JSONObject details = new JSONObject();
    		
    		// Local device time, formatted year-month-day and time, sent as DATETIME.
    		String sysDate = CommonUtils.formatDateTimeYmdHms(Calendar.getInstance());
    		
    		try {

    			// PAYMENTDETAILS
    			details.put("EXECUTIVEID", executiveId);
    			details.put("PAYMENTBYNAME", contactName);
    			details.put("ONAME", organizationName);
    			// The code is read again from the field; a later edit would already have cleared
    			// the name and failed the first check.
    			details.put("OCODE", organizationCodeField.getText().toString().trim());
    			details.put("NAME", contactName);
    			details.put("PAYMENTFOR", paymentForId);
    			details.put("PAYMENTMODE", paymentMode);
    			details.put("TRANSACTIONID", transactionId);
    			details.put("CONTACTNO", contactNumber);
    			details.put("COLLECTEDFROM", executiveId);
    			details.put("DATETIME", sysDate);
    			details.put("AMOUNT", transactionAmount);
    			// These four fields are sent as empty strings from this screen.
    			details.put("RECIEPTNO", "");
    			details.put("BILLNO", "");
    			details.put("ApprovedBy", "");
    			details.put("Comments", "");
    			
    			
    			
    			details.put("SIGNATURE", Base64.encodeToString(signatureBytes, Base64.DEFAULT));
    			// In online mode the proof may be absent, and an empty string is sent instead.
    			details.put("TAKEPHOTO", paymentProofBytes != null ? Base64.encodeToString(paymentProofBytes, Base64.DEFAULT) : "");
    			details.put("SIGNATUREEXECUTIVE",Base64.encodeToString(executiveSignatureBytes, Base64.DEFAULT));

    			paymentDetails.put(details);
    			
        		// END - PAYMENTDETAILS
        		
        		Map<String, String> dataMap = new HashMap<>();
        		
        		// Wrapped the same way as the lookup body: one key whose value is the array's
        		// text.
        		dataMap.put("PAYMENTDETAILS", paymentDetails.toString());
        		
                JSONObject values = new JSONObject(dataMap.toString());
                
                sendPaymentRequest(values);
                
                return;
                
			} catch (Exception e) {
				msg = e.getMessage();
			}
    		
    	}else{
    		msg = getString(R.string.internet_fail);
    	}
    	
    	showError(msg);
		
	}
	
	/**
	 * Views are bound before the extras are read; executiveId stays null when the intent has no
	 * extras, and the permission request uses code 100, which onPermissionsGranted ignores.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sales_exe_payment_update_view);
		
		DebugLog.logInfo("Activity", "SalesExePaymentsUpdateView");
		
		initViews();
		
		Bundle extras = getIntent().getExtras();
		
		if(extras != null){
			executiveId = extras.getString("ExecutiveID");
		}
		
		requestPermissionsIfNeeded(
				new String[] { Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE },
				R.string.runtime_permissions_txt, 100);
		
	}
	
	@Override
	protected void onDestroy() {

		// Runs before super.onDestroy so the last photoUri is handed to AppUtils while the
		// activity still exists.
		AppUtils.onUriReceived(this, photoUri);

		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			
			case R.id.payment_for_spinner_field:
				showPaymentForDialog();
				break;
			
			case R.id.signature_image_field:
				
				// The flag must be set before the pad opens, because onResult reads it when the
				// bytes come back.
				executiveSignatureSelected = false;
				
				showSignatureSourceChooser();
				break;
			
			case R.id.executive_signature_image_field:
				
				executiveSignatureSelected = true;

				showImageSourceChooser();

				break;

			case R.id.payment_proof_image_field:
				showPaymentProofChooser();
				break;
				
			case R.id.submit_btn_field:
				submitPayment();
				break;

			default:
				break;
		}
	}

	private void showPaymentProofChooser(){
		if (!isFinishing()) {
            DialogUtils.showImageChooser(this,this);
        }
	}
	
	private void showSignatureSourceChooser() {
		   	
			
			if (!isFinishing()) {
	            DialogUtils.showSignaturePad(this,true,this);
	        }
			
			
	    }

}

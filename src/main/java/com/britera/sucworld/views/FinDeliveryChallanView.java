/*
 * Collects a delivery challan on one form and posts it to the server as JSON. When the trimmed
 * organization code reaches six characters, a lookup runs and its reply fills the organization
 * name. submitChallan will not go on until that name is shown, so a lookup must succeed before a
 * submit. Quantity and price watchers keep totalPrice current, and the product spinner switches
 * which fields are shown. The date picker and signature pad write challanDate and signatureBytes
 * back through callbacks. submitChallan checks these shared fields in order and hands the built
 * body to postChallan, whose reply leads either to a closing success dialog or to a plain alert.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.AcademicYear;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.SpinnerItemAdapter;
import com.britera.sucworld.views.customui.dialogs.DatePickerDialogFragment;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Form for raising a delivery challan. As LoadListener it receives signature bytes through
 * onResult and closes itself through onOkClicked once the success dialog is confirmed.
 */
public class FinDeliveryChallanView extends Activity implements View.OnClickListener,LoadListener{

	/**
	 * Raw signature image returned by the signature pad through onResult; it is null until one is
	 * drawn, and submitChallan stops on null before Base64-encoding it into the request.
	 */
	private byte[] signatureBytes;
	private ImageView signatureImage;
	/**
	 * Request date text, set only in onDateSet; it stays null if no date is picked.
	 */
	private String challanDate;
	/**
	 * Last computed unit price times quantity. A watcher leaves it unchanged when its own field
	 * has text but the other field is empty, and sets it to 0 when its own field is cleared;
	 * updateFieldVisibility also resets it to 0 for product position 2.
	 */
	private float totalPrice;
	private EditText organizationCodeInput,priceInput,quantityInput,commentsInput,cm80Input,cm90Input;
	private Button submitButton;
	private TextView organizationNameView,totalPriceView;
	private Calendar calendar;
	private TextView dateView;
	/**
	 * productName and colorName come from spinner selections and executiveId from the
	 * "ExecutiveID" intent extra; all three are sent as they are in the challan request.
	 */
	private String  productName,colorName,executiveId;
	/**
	 * Id of the selected academic year entry; it stays 0 until the spinner reports a selection.
	 */
	private int academicYearId;
	/**
	 * Position in the service-type spinner, -1 before any selection. Position 2 switches the form
	 * to the cm 80, cm 90 and color fields and drops the price checks; every other value,
	 * including -1, is handled as a priced product.
	 */
	private int selectedProductIndex=-1;
	private ApiEndpoints urlConfig ;
	/**
	 * Put in front of the total shown on screen, so 50.0 is displayed as "Rs. 50.0"; the request
	 * gets the bare float.
	 */
	private String currencyPrefix="Rs. ";
	/*
	 * The callback method called when date is selected 
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener(){
		@Override
		public void onDateSet(DatePicker view,int year ,int monthOfYear, int dayOfMonth) {
			
			//set the selected date
			calendar.set(Calendar.MONTH, monthOfYear);
			calendar.set(Calendar.YEAR, year);
			calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			// The request value and the on-screen text come from two different CommonUtils
			// formatters applied to the same calendar, so changing one leaves the other as it is.
			challanDate=CommonUtils.formatDateMdySlash(calendar);
			dateView.setText(CommonUtils.formatDateDmySlash(calendar));
		}

	};
	
	/**
	 * Binds every input, fills the three spinners from AppUtils lists and wires the watchers and
	 * click handlers; it must run after setContentView because every lookup uses findViewById.
	 */
	private void initViews(){
		organizationCodeInput = (EditText) this.findViewById(R.id.organization_code_field);
		organizationNameView = (TextView) this.findViewById(R.id.organization_name_field);
        Spinner productNameSpinner = (Spinner) this.findViewById(R.id.product_name_spinner_field);
        Spinner colorSpinner = (Spinner) this.findViewById(R.id.color_spinner_field);
		quantityInput = (EditText) this.findViewById(R.id.quantity_field);
		totalPriceView = (TextView) this.findViewById(R.id.total_price_field);
		priceInput = (EditText) this.findViewById(R.id.price_field);
		signatureImage= (ImageView)this.findViewById(R.id.signature_image_field);
		commentsInput= (EditText)this.findViewById(R.id.comments_field);
		submitButton= (Button)this.findViewById(R.id.submit_btn_field);
		cm80Input= (EditText)this.findViewById(R.id.cm_80_field);
		cm90Input= (EditText)this.findViewById(R.id.cm_90_field);
		// Shown without currencyPrefix until a watcher first writes a total.
		totalPriceView.setText("0");
		// Starts at the current date, which showDatePicker offers as the picker's first value.
		calendar=Calendar.getInstance();
		this.dateView=(TextView)this.findViewById(R.id.date_field);
		Spinner academicYearSpinner = (Spinner) this.findViewById(R.id.academic_year_spinner_field);
		this.findViewById(R.id.date_layout_field).setOnClickListener(this);
        final List<AcademicYear> academicYears=(List) AppUtils.getFinancialYears();
		// With an empty year list neither adapter nor listener is attached, so academicYearId
		// keeps its default of 0.
		if(!academicYears.isEmpty()){
				SpinnerItemAdapter adapter=new SpinnerItemAdapter(this, (List) academicYears);
				academicYearSpinner.setAdapter(adapter);
		
			academicYearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	
				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
					academicYearId=academicYears.get(position).getAcademicId();
				}
	
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
					
				}
	        });
		
		}
		
		final List<String> list=(List) AppUtils.getServiceTypes();
		if(!list.isEmpty()){
			SpinnerItemAdapter adapter=new SpinnerItemAdapter(this, (List) list);
			productNameSpinner.setAdapter(adapter);
		
			productNameSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	
				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
					selectedProductIndex=position;
                    productName = list.get(position).toString();
					// Every product change re-shows the fields for that product and clears the
					// inputs it hides.
					updateFieldVisibility();
					
				}
	
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				
				}
	    });
		}
		
		// Any edit wipes the name from the previous lookup, and submitChallan's name check then
		// waits for a lookup reply to fill it again.
		organizationCodeInput.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
		        
				organizationNameView.setText("");
				organizationNameView.setVisibility(View.GONE);
				// Each edit that leaves six or more trimmed characters sends a new request, so
				// typing an eight-character code one key at a time issues three lookups.
				if(s.toString().trim().length()>=6){
					fetchOrganizationDetails(s.toString().trim());
				}
		    }   
		    
		    public void beforeTextChanged(CharSequence s, int start,int count, int after) { 
		    	
		    }
		    
		    public void onTextChanged(CharSequence s, int start,int before, int count) {
	        
	        }
		    });
		
		quantityInput.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
		        
				// Example: price "12.5" and quantity "4" give 12.5 * 4 = 50.0, shown as "Rs.
				// 50.0". Clearing the quantity sets the total to 0. Typing a quantity while the
				// price is empty returns early and leaves the previous total and its display
				// untouched.
				if(s.toString().trim().length()>0){
					String price=priceInput.getText().toString().trim();
					if(TextUtils.isEmpty(price)){
						return;
					}else{
						float unitPrice=CommonUtils.parseFloatOrZero(price);
						int quantity=CommonUtils.parseIntOrZero(s.toString().trim());
						totalPrice=unitPrice*quantity;
					}
			
				}else{
					totalPrice=0;
				}
				
				totalPriceView.setText(currencyPrefix+totalPrice);
		    }   
		    
		    public void beforeTextChanged(CharSequence s, int start,int count, int after) { 
		    	
		    }
		    
		    public void onTextChanged(CharSequence s, int start,int before, int count) {
	        
	        }
		    });
		
		
		priceInput.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
		        
				// Same as the quantity watcher with the roles swapped. It also fires when
				// updateFieldVisibility clears the price, which writes "Rs. 0.0".
				if(s.toString().trim().length()>0){
					String quantity=quantityInput.getText().toString().trim();
					if(TextUtils.isEmpty(quantity)){
						return;
					}else{
						int noOfUnits=CommonUtils.parseIntOrZero(quantity);
						float unitPrice=CommonUtils.parseFloatOrZero(s.toString().trim());
						totalPrice=unitPrice*noOfUnits;
					}
				}else{
					totalPrice=0;
				}
				totalPriceView.setText(currencyPrefix+totalPrice);
		    }   
		    
		    public void beforeTextChanged(CharSequence s, int start,int count, int after) { 
		    	
		    }
		    
		    public void onTextChanged(CharSequence s, int start,int before, int count) {
	        
	        }
		    });
		
		final List<String> colorsList=(List) AppUtils.getColors();
		if(!colorsList.isEmpty()){
			SpinnerItemAdapter adapter=new SpinnerItemAdapter(this, (List) colorsList);
			colorSpinner.setAdapter(adapter);
		}
		// Unlike the other spinners, this listener is attached even when the list is empty; with
		// no adapter it has no items to report, and colorName stays null.
		colorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
			
				colorName = colorsList.get(position).toString();
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			
			}
        });
		
		
		urlConfig = ApiEndpoints.getInstance(this);
		// The submit button, signature area and date row all route to onClick, which tells them
		// apart by view id.
		this.findViewById(R.id.submit_btn_field).setOnClickListener(this);
		this.findViewById(R.id.signature_image_layout_field).setOnClickListener(this);
		
	}
	
	/**
	 * Both message helpers skip the dialog once the activity is finishing, because network replies
	 * can arrive after the screen has closed.
	 */
	private void showSuccessMessage(String message){
		if(!this.isFinishing())DialogUtils.showOkDialog(this, message, this);
	}
	
	private void showErrorMessage(String message){
		if(!this.isFinishing())DialogUtils.showAlert(this, message);
	}
	
	/**
	 * Passing this as the listener makes the pad's result come back through onResult.
	 */
	private void requestSignature(){
		if(!this.isFinishing()){
			DialogUtils.showSignaturePad(this, true,this);
		}
	}
	
	/**
	 * Checks run in a fixed order and stop at the first failure: organization name, quantity,
	 * price (skipped for product position 2), signature, then network. The JSON is built only
	 * after all of them pass.
	 */
	private void submitChallan(){
		AppUtils.hideKeyboard(this, submitButton);
		String message="";
		// The name view is filled only by a successful organization lookup, so this check requires
		// the current code to have been resolved.
		if(TextUtils.isEmpty(organizationNameView.getText().toString())){
			message=this.getString(R.string.organization_name_cannot_be_empty);
			DialogUtils.showAlert(this, message);
			return;
		}
		
	if(TextUtils.isEmpty(quantityInput.getText().toString().trim())){
		    quantityInput.setError("Quantity Cannot be empty");
			return;
		}else if(CommonUtils.parseIntOrZero(quantityInput.getText().toString().trim())<=0){
	    	 showErrorMessage("Quantity value is should be greater than zero");
				return;
	     }
		
		String cm80=cm80Input.getText().toString().trim();
		String cm90=cm90Input.getText().toString().trim();
		String price ="";
		if(selectedProductIndex!=2){
			price=priceInput.getText().toString().trim();
			if(TextUtils.isEmpty(price)){
				priceInput.setError("Price Cannot be empty");
				return;
			}else if(CommonUtils.parseFloatOrZero(price)<=0){
		    	 showErrorMessage("Price value is should be greater than zero");
					return;
		     }
		}
		

		if(signatureBytes==null){
			message="Please put the Signature";
			showErrorMessage(message);
			return;
		}
		
		if(!NetworkUtils.isNetworkAvailable(this)){//internet is not working
			message=this.getString(R.string.internet_fail);
			showErrorMessage(message);
			return;
		}
		
		JSONArray array = new JSONArray();
		JSONObject requestObject = new JSONObject();
		HashMap<String,String> params= new HashMap<String,String>();
		try {
			// parameters for request
			requestObject.put("Mode", 0);
			requestObject.put("DCCode", "");
			requestObject.put("OCode", this.organizationCodeInput.getText().toString().trim());
			requestObject.put("Oname", this.organizationNameView.getText().toString());
			requestObject.put("Productname", productName);
			requestObject.put("Quantity", quantityInput.getText().toString().trim());
			
			if(selectedProductIndex!=2){
				requestObject.put("UnitPrice", price);
				// Sends the watcher-computed totalPrice rather than recomputing it from the fields
				// here.
				requestObject.put("TotalPrice", totalPrice);
			}else{
				requestObject.put("UnitPrice", 0);
				requestObject.put("TotalPrice", 0);
			}
			
			if(!TextUtils.isEmpty(cm80)){
				requestObject.put("eightycm", cm80);
			}else{
				requestObject.put("eightycm", 0);
			}
			if(!TextUtils.isEmpty(cm90)){
				requestObject.put("ninetycm", cm90);
			}else{
				requestObject.put("ninetycm", 0);
			}
			// Color, ECode and Datetime can be null here (no color list, no intent extra, no date
			// picked); JSONObject.put with a null value drops the key instead of sending null.
			requestObject.put("Color",colorName);
			requestObject.put("Comments",this.commentsInput.getText().toString().trim());
			requestObject.put("ECode", executiveId);
			requestObject.put("Datetime", challanDate);
			requestObject.put("DeliveryChallenYear", academicYearId);
			requestObject.put("Signature", CommonUtils.encodeBytesBase64(signatureBytes));
			
			// HashMap.toString renders the single entry as {DC=[...]}, and the JSONObject parser
			// below accepts = as a key separator. The body therefore becomes an object whose DC
			// key holds the request array itself, not a string.
			array.put(requestObject);
			//wrap the object
			params.put("DC", array.toString());
			//build the request body
			JSONObject body = new JSONObject(params.toString());
			
			// The return skips the trailing alert, which runs only when building the body threw
			// and then shows the exception message.
			postChallan(body);
			return;
			
		} catch (Exception e) {
			message=e.getMessage();
		}
		
		showErrorMessage(message);
	}
	
	/**
	 * Posts the body and keeps a loading dialog up until either listener dismisses it;
	 * CommonUtils.parseStatusResponse turns the reply's DeliveryChallenResult string into a
	 * status/value pair.
	 */
	private void postChallan(JSONObject body){
		AppUtils.showLoadingDialog(this);
		DebugLog.logInfo("delivery challana url ", urlConfig.deliveryChallenUrl);
		DebugLog.logInfo("delivery challana request ", body.toString());
		JsonObjectRequest request = new JsonObjectRequest(Method.POST, urlConfig.deliveryChallenUrl,body,new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                AppUtils.dismissLoadingDialog();
                String message;
                try {
                	DebugLog.logInfo("delivery challana Response ", response.toString());
                    // A missing key throws and lands in the catch, which shows the generic
                    // web-service error.
                    String result = response.getString("DeliveryChallenResult");
                    // now parse the response
                    if (!TextUtils.isEmpty(result)) {
                    	
						NamedValue statusObject = CommonUtils.parseStatusResponse(FinDeliveryChallanView.this, result);
						                        
                	    // Only success uses the OK dialog tied to this listener, whose onOkClicked
                	    // closes the screen. Every failure uses a plain alert and keeps the form
                	    // open for another try.
                	    if(statusObject.getKey().equalsIgnoreCase("success")){//status object
                	    	// The value part of a success status is reported as the challan
                	    	// number.
                	    	message="Challan Raised Successfully and challana number is "+statusObject.getValue();
							showSuccessMessage(message);
							return;
                	    }else{
                	    	    message= statusObject.getValue().toString();
                	    }
					} else {//parsing failed
						message=FinDeliveryChallanView.this .getString(R.string.please_try_after_some_time);
					}
                } catch (Exception e) {
                	DebugLog.logInfo("delivery challan Response exception", e.getMessage());
                    message=FinDeliveryChallanView.this.getString(R.string.webservice_error_found);
                }
                
                showErrorMessage(message);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            	String message = ErrorMessages.getErrorMessage(error, FinDeliveryChallanView.this);
            	DebugLog.logInfo("delivery challan Response error", message);
            	AppUtils.dismissLoadingDialog();
            	showErrorMessage(message);
            }
        }){
			// Declares a UTF-8 JSON body in the request headers; postOrganizationRequest uses the
			// same override.
			@Override
			public Map<String, String> getHeaders()  {
				 Map<String, String> params = new HashMap<String, String>();
	                params.put("Content-Type", "application/json; charset=utf-8");
	                return params;
			} };
		SucApplicationController.getInstance().addToRequestQueue(request);
	}
	
	private void showOrganizationName(String name){
		organizationNameView.setVisibility(View.VISIBLE);
		organizationNameView.setText(name);;
	}
	
	/**
	 * Clears the price or cm inputs it hides so their old values are not sent; the color selection
	 * is hidden but kept, and colorName is still sent.
	 */
	private void updateFieldVisibility(){
		if(selectedProductIndex==2){
			findViewById(R.id.total_price_layout_field).setVisibility(View.GONE);
			findViewById(R.id.price_layout_field).setVisibility(View.GONE);
			findViewById(R.id.cm_80_layout_field).setVisibility(View.VISIBLE);
			findViewById(R.id.cm_90_layout_field).setVisibility(View.VISIBLE);
			findViewById(R.id.color_layout_field).setVisibility(View.VISIBLE);
			this.totalPrice=0;
			priceInput.setText("");
		}else{
			findViewById(R.id.cm_80_layout_field).setVisibility(View.GONE);
			findViewById(R.id.cm_90_layout_field).setVisibility(View.GONE);
			findViewById(R.id.color_layout_field).setVisibility(View.GONE);
			findViewById(R.id.total_price_layout_field).setVisibility(View.VISIBLE);
			findViewById(R.id.price_layout_field).setVisibility(View.VISIBLE);
			cm80Input.setText("");
			cm90Input.setText("");
		}
		
	}
	
	/**
	 * Opens the picker on the calendar's current date, which is today until a date is chosen; the
	 * chosen date comes back through dateSetListener.
	 */
	private void showDatePicker(){
		DatePickerDialogFragment dialogFragment = new DatePickerDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("year", calendar.get(Calendar.YEAR));
		bundle.putInt("month", calendar.get(Calendar.MONTH));
		bundle.putInt("day", calendar.get(Calendar.DAY_OF_MONTH));
		bundle.putInt("calender_min_max_type",1);
		
		dialogFragment.setArguments(bundle);
		dialogFragment.setOnDateSetListener(dateSetListener);
		dialogFragment.show(this.getFragmentManager(), "Date Picker");
	}
	
	/*
	 * Closes the activity
	 */
	private void closeScreen(){
		this.finish();
	}
	
	/**
	 * Called from the code watcher. Without network it alerts and sends nothing. Otherwise it
	 * wraps the code as {"SUCCODESenapathi":[{"SCHOOLCode":code}]}, using the same map-to-JSON
	 * parse as submitChallan.
	 */
	private void fetchOrganizationDetails(String code){
		String message="";
		if(!NetworkUtils.isNetworkAvailable(this)){//internet is not working
			message=this.getString(R.string.internet_fail);
			showErrorMessage(message);
			return;
		}
		
		JSONObject jsonObj = new JSONObject();
		JSONArray array = new JSONArray();
		HashMap<String,String> params= new HashMap<String,String>();
		try {
			jsonObj.put("SCHOOLCode", code);
			array.put(jsonObj);
			params.put("SUCCODESenapathi", array.toString());
			
			JSONObject body = new JSONObject(params.toString());
			postOrganizationRequest(body);
			return;
		} catch (Exception e) {
			message=e.getMessage();
		}
		
		showErrorMessage(message);
	}
	
	/*
	 * Sends the request to get the organization details,its parses the response and show the details
	 * @param body request body object
	 */
	private void postOrganizationRequest(JSONObject body){
		DebugLog.logInfo("Get Organization Details request url", urlConfig.schoolNameByCodeUrl);
		DebugLog.logInfo("Get Organization Details request ", body.toString());
		AppUtils.showLoadingDialog(this);
		JsonObjectRequest request = new JsonObjectRequest(Method.POST, urlConfig.schoolNameByCodeUrl,body,new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                AppUtils.dismissLoadingDialog();
                String message;
                try {
                	DebugLog.logInfo("Get Organization Details Response ", response.toString());
                    // The reply nests JSON as text twice. GetSnamebycodeResult is an array string
                    // whose first element has STATUS and VALUE, and on success VALUE is itself an
                    // array string whose first element holds OrganizationName.
                    String result = response.getString("GetSnamebycodeResult");
                    // now parse the response
                    JSONArray jsonArray = new JSONArray(result);
					if(jsonArray.length()>0){
						JSONObject statusObject = jsonArray.getJSONObject(0);
						String status=statusObject.getString("STATUS");
						if(!TextUtils.isEmpty(status)){
							// A status other than success shows the server's VALUE text as the
							// alert.
							if(!status.equalsIgnoreCase("success")){//not success
								message=statusObject.getString("VALUE");
							}else{
								String valueStr = statusObject.getString("VALUE");
								JSONArray dataArray = new JSONArray(valueStr);
								if(dataArray.length()>0){
									JSONObject schoolObject = dataArray.getJSONObject(0);
									showOrganizationName(schoolObject.getString("OrganizationName"));
									return;
								}else{//no array
									message=FinDeliveryChallanView.this .getString(R.string.please_try_after_some_time);
								}
							}
						}else{//status blank
							message=FinDeliveryChallanView.this .getString(R.string.please_try_after_some_time);
						}
					}else{//Array length 0
						message=FinDeliveryChallanView.this .getString(R.string.please_try_after_some_time);
					}
                } catch (Exception e) {
                	DebugLog.logInfo("Get Organization Details Exception", e.getMessage());
                    // Parse failures show the raw exception message, while postChallan shows a
                    // fixed string instead.
                    message=e.getMessage();
                }
                
                showErrorMessage(message);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            	String message = ErrorMessages.getErrorMessage(error, FinDeliveryChallanView.this);
            	DebugLog.logInfo("Get Organization Details error", message);
            	AppUtils.dismissLoadingDialog();
                showErrorMessage(message);
            }
        }){
			@Override
			public Map<String, String> getHeaders()  {
				 Map<String, String> params = new HashMap<String, String>();
	                params.put("Content-Type", "application/json; charset=utf-8");
	                return params;
			} };
		SucApplicationController.getInstance().addToRequestQueue(request);
	}
	
	
	
	@Override
	public void onOkClicked() {
		/*
		 * Called when ok button is clicked in error dialog box or success dialog box
		 */
		closeScreen();
	}

	
	@Override
	public void onResult(Object object) {
		// Only byte arrays are used; null or any other object is ignored.
		if(object==null){//nothing returned
			return;
		}else if(object instanceof byte[]){// ok was clicked on signature pad
				signatureBytes = (byte[])object;
				// signatureBytes is assigned before decoding, so when decoding returns null the
				// bytes stay stored and only the preview is left as it was.
				Bitmap sigImage =CommonUtils.decodeBitmapBytes(signatureBytes);
				if(sigImage==null)return;
				signatureImage.setImageBitmap(sigImage);
		}
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.signature_image_layout_field:
			requestSignature();
			break;
		case R.id.submit_btn_field:
			submitChallan();
			break;
		case R.id.date_layout_field:
			showDatePicker();
			break;
		default:
			break;
		}
		
	}
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews looks up its views; the ExecutiveID extra is
		// read afterwards and stays null when there are no extras.
		this.setContentView(R.layout.fin_dept_delivery_challan_view);
		DebugLog.logInfo("Activity", "FinDeliveryChallanView");
		initViews();
		Bundle extras = getIntent().getExtras();
        if (extras != null) {
        	executiveId= extras.getString("ExecutiveID");
        }
	}

}

/*
 * Form screen that either creates a class or renames an existing one, depending on whether a
 * ClassDetails arrived in the SelectedClassInfo extra. onCreate reads the organization id and that
 * class; a class id other than -1 switches the screen to update mode. In update mode the level and
 * student-count sections are hidden and the button reads UPDATE. validateAndSubmit checks the
 * fields and routes to prepareCreateClass or prepareUpdateClass, each of which builds a JSON body
 * and posts it through the shared request queue. A success response shows a non-cancelable dialog
 * whose OK button closes the screen.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.models.ClassDetails;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaCreateClassesView extends Activity
{
	private EditText classNameField;
	private EditText studentCountField;
	private Button submitButton;
	private String organizationId;
	private ClassDetails selectedClass;
	/**
	 * -1 means create mode; onCreate replaces it with the id of a passed class.
	 */
	private int classId=-1;
	private ApiEndpoints urls;

	private void closeScreen()
	{
		this.finish();
	}

	private void bindViews()
	{
		this.submitButton=(Button)findViewById(R.id.submit_btn_field);
		this.classNameField=(EditText)findViewById(R.id.select_class_name_field);
		this.studentCountField=(EditText)findViewById(R.id.student_count_field);
		this.submitButton.setOnClickListener(v -> validateAndSubmit());
		this.urls=ApiEndpoints.getInstance(this);
	}

	private void showDuplicateError()
	{
		// Shown only when the create response reports a status of exist.
		DialogUtils.showAlert(this,"Class Name already exists");
	}

	private void showError(String message)
	{
		if(!isFinishing()){
			DialogUtils.showAlert(SaCreateClassesView.this,message);
		}
	}

	private void prepareCreateClass()
	{
		String errMsg;
		if(NetworkUtils.isNetworkAvailable(this)){
			JSONObject requestObj=new JSONObject();
			JSONArray mainArr=new JSONArray();
			try
			{
				requestObj.put("OrganizationID",this.organizationId);
				// The same organization id fills both the OrganizationID and the OrganisationCode
				// keys.
				requestObj.put("OrganisationCode",this.organizationId);
				requestObj.put("ClassName",this.classNameField.getText().toString().trim());
				requestObj.put("ClassLevel",0);
				requestObj.put("IsDeleted","");
				requestObj.put("CreatedBy","");
				requestObj.put("CreatedOn","");
				requestObj.put("ModifiedBy","");
				requestObj.put("ModifiedOn","");
				// The student count is sent trimmed and as text, not as a number.
				requestObj.put("ClassCount",this.studentCountField.getText().toString().trim());
				mainArr.put(requestObj);
				Map<String,String> postDataMap=new HashMap<>();
				postDataMap.put("SUCCODESenapathi",mainArr.toString());
				// The one-entry map is turned into text and parsed back into the JSON body for the
				// POST.
				JSONObject postData=new JSONObject(postDataMap.toString());
				sendCreateClassRequest(postData);
				return;
			}catch(Exception e)
			{
				errMsg=e.getMessage();
			}
		}else{
			errMsg=getString(R.string.internet_fail);
		}
		showError(errMsg);
	}

	private void sendCreateClassRequest(JSONObject postData)
	{
		DebugLog.logInfo("create class request : ",postData.toString());
		DebugLog.logInfo("create class URL : ",urls.getClassSenapathiUrl);
		AppUtils.showLoadingDialog(this);
		JsonObjectRequest request=new JsonObjectRequest(Request.Method.POST,urls.getClassSenapathiUrl,postData,response -> {
			AppUtils.dismissLoadingDialog();
			try
			{
				DebugLog.logInfo("create class response",response.toString());
				// ClassSenapathiLResult holds a JSON array in string form; only the STATUS and
				// VALUE of its first object are read.
				String responseStr=response.getString("ClassSenapathiLResult");
				if(!TextUtils.isEmpty(responseStr))
				{
					JSONArray mainArr=new JSONArray(responseStr);
					if(mainArr.length()>0){
						JSONObject resultObj=mainArr.getJSONObject(0);
						String status=resultObj.getString("STATUS");
						if(!TextUtils.isEmpty(status)){
							String value=resultObj.getString("VALUE");
							// A success status shows the server's VALUE text in the dialog, and
							// exist reports a duplicate name. Any other status, an empty STATUS,
							// an empty array or an empty result falls through to the generic retry
							// message.
							if(status.equalsIgnoreCase("success")){
								showSuccessDialog(value);
								return;
							}else if(status.equalsIgnoreCase("exist")){
								showDuplicateError();
								return;
							}
						}
					}
				}
				showError(getString(R.string.please_try_after_some_time));
			}catch(Exception e)
			{
				showError(e.getMessage());
			}
		},error -> {
			DebugLog.logInfo("create class response error",""+error);
			AppUtils.dismissLoadingDialog();
			showError(getString(R.string.webservice_error_found));
		}){
			@Override
			public Map<String,String> getHeaders()
			{
				Map<String,String> params=new HashMap<>();
				params.put("Content-Type","application/json; charset=utf-8");
				return params;
			}
		};
		SucApplicationController.getInstance().addToRequestQueue(request);
	}

	private void validateAndSubmit()
	{
		AppUtils.hideKeyboard(this,this.submitButton);
		if(!TextUtils.isEmpty(this.classNameField.getText().toString().trim())){
			// Update mode skips the count check, since its field is hidden and the update request
			// does not send it.
			if(this.classId!=-1){
				prepareUpdateClass();
				return;
			}
			if(!TextUtils.isEmpty(this.studentCountField.getText().toString().trim())){
				prepareCreateClass();
				return;
			}else{
				// setError marks the field inline instead of opening a dialog.
				this.studentCountField.setError("Student Count cannot be empty.");
			}
		}else{
			this.classNameField.setError("Class name cannot be empty.");
		}
	}

	private void showSuccessDialog(String message)
	{
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.dialog_message));
		builder.setMessage(message);
		// Not cancelable, so the screen closes only through the OK button.
		builder.setCancelable(false);
		builder.setNeutralButton(getString(R.string.dialog_ok),(dialog, which) -> {
			dialog.dismiss();
			closeScreen();
		});
		if(!isFinishing()){
			builder.show();
		}
	}

	private void prepareUpdateClass()
	{
		String errMsg;
		if(NetworkUtils.isNetworkAvailable(this)){
			JSONObject requestObj=new JSONObject();
			JSONArray mainArr=new JSONArray();
			try
			{
				// ORGNAME carries the organization id, and CLASSID selects which class gets the
				// new name.
				requestObj.put("ORGNAME",this.organizationId);
				requestObj.put("CLASSNAME",this.classNameField.getText().toString().trim());
				requestObj.put("CLASSID",this.classId);
				mainArr.put(requestObj);
				Map<String,String> postDataMap=new HashMap<>();
				postDataMap.put("ClassStu",mainArr.toString());
				JSONObject postData=new JSONObject(postDataMap.toString());
				sendUpdateClassRequest(postData);
				return;
			}catch(Exception e)
			{
				errMsg=e.getMessage();
			}
		}else{
			errMsg=getString(R.string.internet_fail);
		}
		showError(errMsg);
	}

	private void sendUpdateClassRequest(JSONObject postData)
	{
		DebugLog.logInfo("update class request : ",postData.toString());
		DebugLog.logInfo("update class url : ",urls.getClassUpdateUrl);
		AppUtils.showLoadingDialog(this);
		JsonObjectRequest request=new JsonObjectRequest(Request.Method.POST,this.urls.getClassUpdateUrl,postData,response -> {
			AppUtils.dismissLoadingDialog();
			try
			{
				DebugLog.logInfo("update class response",response.toString());
				String result=response.getString("ClassUpdatessResult");
				// Only a ClassUpdatessResult equal to success, ignoring case, counts as updated;
				// anything else shows the retry message.
				if(!TextUtils.isEmpty(result)&&result.equalsIgnoreCase("success"))
				{
					showSuccessDialog("Class Updated Successfully");
				}else{
					showError(getString(R.string.please_try_after_some_time));
				}
			}catch(Exception e)
			{
				showError(e.getMessage());
			}
		},error -> {
			DebugLog.logInfo("update class response error",""+error);
			AppUtils.dismissLoadingDialog();
			showError(getString(R.string.webservice_error_found));
		}){
			@Override
			public Map<String,String> getHeaders()
			{
				Map<String,String> params=new HashMap<>();
				params.put("Content-Type","application/json; charset=utf-8");
				return params;
			}
		};
		SucApplicationController.getInstance().addToRequestQueue(request);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sa_create_classes_view);
		DebugLog.logInfo("Activity","SaCreateClassesView");
		bindViews();
		Bundle bundle=getIntent().getExtras();
		if(bundle!=null)
		{
			this.organizationId=bundle.getString("OrganizationID");
			this.selectedClass=(ClassDetails)bundle.getSerializable("SelectedClassInfo");
		}
		// A passed class pre-fills the name and sets classId, which switches the screen to update
		// mode below.
		if(this.selectedClass!=null)
		{
			this.classNameField.setText(this.selectedClass.getClassName());
			this.classId=this.selectedClass.getId();
		}
		if(this.classId!=-1){
			findViewById(R.id.class_level_layout_view).setVisibility(View.GONE);
			findViewById(R.id.student_count_layout_view).setVisibility(View.GONE);
			this.submitButton.setText(getString(R.string.update).toUpperCase());
		}else{
			this.submitButton.setText(getString(R.string.submit).toUpperCase());
		}
	}
}

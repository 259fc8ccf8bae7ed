/*
 * Lists an organization's classes and lets the user create, edit or delete them. Each time the
 * screen resumes, loadClasses posts the organization code. On a success status the parsed
 * ClassDetails array replaces the list, and showClassesOrEmpty deduplicates, sorts and binds it.
 * Tapping a row records selectedClass and selectedPosition, then opens an edit-or-delete dialog
 * whose choice comes back as a String through onResult. The edit dialog returns an updated
 * ClassDetails through that same callback, and a confirmed delete posts to the server and ends in
 * onOkClicked, which drops the class locally. Both selection fields must be set by a row tap
 * before these callbacks run.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.comparators.IdComparator;
import com.britera.sucworld.models.ClassDetails;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.DualLayoutTextAdapter;
import com.britera.sucworld.views.customui.dialogs.EditItemsDialogFragment;
import com.britera.sucworld.views.customui.dialogs.EditOrDeleteDialogFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the LoadListener for its dialogs, so dialog choices, edited classes and the OK button of
 * the delete success message all come back into this activity.
 */
public class SaCreateClassesListView extends Activity implements LoadListener
{
	private ListView classListView;
	private DualLayoutTextAdapter classesAdapter;
	/**
	 * Backing list for the adapter; it is changed in place so that notifyDataSetChanged shows
	 * edits and removals.
	 */
	private List<ClassDetails> classes;
	private String organizationCode;
	private ApiEndpoints urls;
	private ClassDetails selectedClass;
	/**
	 * Stays -1 until a row is tapped; onResult writes an edited class back at this index.
	 */
	private int selectedPosition=-1;

	private void openCreateClass()
	{
		Intent intent=new Intent(this,SaCreateClassesView.class);
		// The code goes under the OrganizationID key because that is the key SaCreateClassesView
		// reads.
		intent.putExtra("OrganizationID",this.organizationCode);
		this.startActivity(intent);
	}

	private void showDeleteConfirmation()
	{
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.dialog_message));
		builder.setMessage(getString(R.string.class_delete_alert));
		// Deletion starts only from the positive button; the negative button just closes the
		// dialog.
		builder.setPositiveButton(getString(R.string.dialog_ok),(dialog, which) -> {
			dialog.dismiss();
			deleteClass();
		});
		builder.setNegativeButton(getString(R.string.dialog_cancel),(dialog, which) -> dialog.dismiss());
		builder.show();
	}

	private void deleteClass()
	{
		String errMsg;
		if(NetworkUtils.isNetworkAvailable(this)){
			try
			{
				JSONArray mainArr=new JSONArray();
				JSONObject requestObj=new JSONObject();
				requestObj.put("CLASSID",this.selectedClass.getId());
				requestObj.put("Mode",0);
				requestObj.put("Status",1);
				mainArr.put(requestObj);
				Map<String,String> postDataMap=new HashMap<>();
				postDataMap.put("ClassDelete",mainArr.toString());
				// The one-entry map is turned into text and parsed back into the JSON body for the
				// POST.
				JSONObject postObj=new JSONObject(postDataMap.toString());
				sendDeleteRequest(postObj);
				return;
			}catch(Exception e)
			{
				errMsg=e.getMessage();
			}
		}else{
			errMsg=getString(R.string.internet_fail);
		}
		// Reached both when no network is available and when building the request body throws.
		showError(errMsg);
	}

	private void sendDeleteRequest(JSONObject postData)
	{
		DebugLog.logInfo("delete classes URL ",this.urls.getClassDeleteUrl);
		DebugLog.logInfo("delete classes request ",postData.toString());
		AppUtils.showLoadingDialog(this);
		JsonObjectRequest request=new JsonObjectRequest(Request.Method.POST,this.urls.getClassDeleteUrl,postData,response -> {
			AppUtils.dismissLoadingDialog();
			try
			{
				DebugLog.logInfo("delete classes Response ",response.toString());
				// The MClassDeleteResult string goes through the shared status parser, and only a
				// key equal to success, in any case, counts as a completed delete.
				NamedValue result=CommonUtils.parseStatusResponse(SaCreateClassesListView.this,response.getString("MClassDeleteResult"));
				if(result.getKey().equalsIgnoreCase("success"))
				{
					showDeletedMessage();
				}else{
					showError(getString(R.string.please_try_after_some_time));
				}
			}catch(Exception e)
			{
				DebugLog.logInfo("delete classes exception",""+e.getMessage());
				showError(e.getMessage());
			}
		},error -> {
			DebugLog.logInfo("delete classes error",""+error);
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

	private void showDeletedMessage()
	{
		if(!isFinishing()){
			// Passing this as the listener means the dialog's OK button calls onOkClicked, which
			// removes the deleted class from the list.
			DialogUtils.showOkDialog(this,getString(R.string.class_deleted_successfully),this);
		}
	}

	private void showEditDialog()
	{
		// Hands the selected class to the edit dialog; the edited class comes back through
		// onResult as a ClassDetails.
		EditItemsDialogFragment editSubDialog=EditItemsDialogFragment.newInstance(2,this.selectedClass);
		editSubDialog.setListener(this);
		FragmentTransaction ft=getFragmentManager().beginTransaction();
		editSubDialog.show(ft,"Edit Subject");
	}

	private void showError(String message)
	{
		// Skips the alert once the activity is finishing, because a response can arrive after the
		// user has left the screen.
		if(!isFinishing()){
			DialogUtils.showAlert(this,message);
		}
	}

	private void loadClasses()
	{
		String errMsg;
		if(NetworkUtils.isNetworkAvailable(this)){
			JSONObject dataObj=new JSONObject();
			JSONArray mainArr=new JSONArray();
			try
			{
				dataObj.put("SCHOOLCode",this.organizationCode);
				mainArr.put(dataObj);
				Map<String,String> postDataMap=new HashMap<>();
				// The organization code travels as a one-element array under the SUCCODESenapathi
				// key.
				postDataMap.put("SUCCODESenapathi",mainArr.toString());
				JSONObject postData=new JSONObject(postDataMap.toString());
				sendClassListRequest(postData);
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

	private void sendClassListRequest(JSONObject postData)
	{
		String url=this.urls.getClassNamesByCodeUrl;
		DebugLog.logInfo("Student classes list URL ",url);
		DebugLog.logInfo("Student classes list request ",postData.toString());
		AppUtils.showLoadingDialog(this);
		JsonObjectRequest request=new JsonObjectRequest(Request.Method.POST,url,postData,response -> {
			AppUtils.dismissLoadingDialog();
			try
			{
				DebugLog.logInfo("Student classes list Response ",response.toString());
				NamedValue result=CommonUtils.parseStatusResponse(SaCreateClassesListView.this,response.getString("GetClassNamesbycodeResult"));
				if(result.getKey().equalsIgnoreCase("success"))
				{
					String values=(String)result.getValue();
					if(!TextUtils.isEmpty(values))
					{
						Gson gson=new Gson();
						ClassDetails[] classesArr=gson.fromJson(values,ClassDetails[].class);
						// A null or empty array leaves the current list untouched, so a reload
						// that finds nothing keeps the rows from earlier loads.
						if(classesArr!=null&&classesArr.length>0){
							// Clearing first makes a reload replace the rows instead of appending
							// to them.
							this.classes.clear();
							Collections.addAll(this.classes,classesArr);
						}
					}
				}
				// Runs for any status, so a failed status with an empty list still shows the
				// no-classes alert.
				showClassesOrEmpty();
			}catch(Exception e)
			{
				showError(e.getMessage());
			}
		},error -> {
			String errMsg= ErrorMessages.getErrorMessage(error,SaCreateClassesListView.this);
			DebugLog.logInfo("Student classes list error",""+errMsg);
			AppUtils.dismissLoadingDialog();
			showError(errMsg);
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

	private void initViews()
	{
		this.classListView=findViewById(R.id.class_list_view);
		View findViewById=findViewById(R.id.create_class_btn_field);
		findViewById.setOnClickListener(v -> openCreateClass());
		findViewById=findViewById(R.id.promote_students_btn_field);
		findViewById.setOnClickListener(v -> openPromoteStudents());
		this.classListView.setOnItemClickListener((parent, view, position, id) -> {
			selectedPosition=position;
			// The row position indexes classes directly, which holds because the adapter is built
			// from this same list.
			selectedClass=classes.get(position);
			showEditOrDeleteDialog();
		});
		// Created here, before onResume runs loadClasses, so the response handler and row clicks
		// always have a list to use.
		this.classes=new ArrayList<>();
		this.urls=ApiEndpoints.getInstance(this);
	}

	private void openPromoteStudents()
	{
		Intent intent=new Intent(this,SaPromoteStudentsOneView.class);
		intent.putExtra("OrganizationCode",this.organizationCode);
		this.startActivity(intent);
	}

	private void removeDuplicatesAndSort()
	{
		if(!this.classes.isEmpty()){
			// The HashSet drops entries that are equal under ClassDetails equality but loses their
			// order, so the list is sorted again with IdComparator.
			Set<ClassDetails> hashSet=new HashSet<>(this.classes);
			this.classes.clear();
			this.classes.addAll(hashSet);
			Collections.sort(this.classes,new IdComparator());
		}
	}

	private void showClassesOrEmpty()
	{
		if(!this.classes.isEmpty()){
			removeDuplicatesAndSort();
			// A new adapter is built on every load, replacing any earlier one on the list view.
			this.classesAdapter=new DualLayoutTextAdapter(this,this.classes);
			this.classesAdapter.enableDarkText();
			this.classListView.setAdapter(this.classesAdapter);
		}else{
			showNoClassesMessage();
		}
	}

	private void showEditOrDeleteDialog()
	{
		EditOrDeleteDialogFragment editOrDeleteSubDialog=EditOrDeleteDialogFragment.Companion.newInstance();
		editOrDeleteSubDialog.setListener(this);
		FragmentTransaction ft=getFragmentManager().beginTransaction();
		if(!isFinishing())
		{
			editOrDeleteSubDialog.show(ft,"Edit Or Delete");
		}
	}

	private void showNoClassesMessage()
	{
		DialogUtils.showAlert(this,getString(R.string.classes_not_yet_registered));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sa_create_classes_list_view);
		DebugLog.logInfo("Activity","SaCreateClassesListView");
		initViews();
		Bundle bundle=getIntent().getExtras();
		if(bundle!=null)
		{
			this.organizationCode=bundle.getString("OrganizationCode");
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		loadClasses();
	}

	@Override
	public void onOkClicked()
	{
		// Removes the selected class by equality rather than by index, then refreshes the existing
		// adapter.
		this.classes.remove(this.selectedClass);
		this.classesAdapter.notifyDataSetChanged();
	}

	@Override
	public void onResult(Object data)
	{
		if(data==null)return;
		if(data instanceof ClassDetails){
			ClassDetails classDetails=(ClassDetails)data;
			// Replaces the row at the tapped position with the edited class.
			this.classes.set(this.selectedPosition,classDetails);
			if(this.classesAdapter!=null){
				this.classesAdapter.notifyDataSetChanged();
			}
		}else if(data instanceof String){
			String optionStr=(String)data;
			if(!TextUtils.isEmpty(optionStr))
			{
				if(optionStr.equalsIgnoreCase(getString(R.string.edit))){
					showEditDialog();
				}else if(optionStr.equalsIgnoreCase(getString(R.string.delete))){
					showDeleteConfirmation();
				}
			}
		}
	}
}

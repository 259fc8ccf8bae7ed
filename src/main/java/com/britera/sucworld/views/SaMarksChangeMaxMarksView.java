/*
 * Loads the maximum marks of every subject for one class and exam, lets the user change any of
 * them, and sends the whole set back. onCreate calls initViews first, which creates marksList and
 * apiUrls, then builds the load request from the intent extras. loadMaxMarks fills marksList, and
 * showMarks sorts it and hands it to the adapter. When the adapter reports a tapped row through
 * onResult, the matching index opens showEditDialog, which writes the new total into marksList and
 * into the visible row. The update button runs submitAllMarks, which reads marksList in order and
 * posts it through submitMaxMarks, so marksList is the state every step shares.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.comparators.ModeComparator;
import com.britera.sucworld.models.ClassDetails;
import com.britera.sucworld.models.ExamSubjectMark;
import com.britera.sucworld.models.ExamType;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.ChangeMarksAdapter;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen that loads the per-subject maximum marks for one class and exam, lets each entry be
 * edited in a dialog, and posts all of them back in one request. It also serves as the adapter's
 * listener and as the listener given to the OK dialog, whose onOkClicked closes the screen.
 */
public class SaMarksChangeMaxMarksView extends Activity implements LoadListener{

	private ClassDetails selectedClass;
	private String organizationCode;
	private ExamType selectedExam;
	private ListView listView;
	/**
	 * Filled by loadMaxMarks, edited in place by the edit dialog and read in list order by
	 * submitAllMarks; once showMarks has sorted it, its indices are the adapter positions that
	 * onResult finds and updateMarkText receives.
	 */
	private List<ExamSubjectMark> marksList;
	private ChangeMarksAdapter adapter;
	private ApiEndpoints apiUrls;
	
	private void closeView() {
		finish();
	}
	
	/**
	 * Posts params to the edit URL and reads the SubMaxMarksEditResult string as a JSON array of
	 * ExamSubjectMark, appending every entry to marksList rather than replacing what is there. An
	 * empty result string skips parsing but still reaches showMarks, which then reports that no
	 * marks are available.
	 */
	private void loadMaxMarks(JSONObject  params) {
		DebugLog.logInfo("Max marks list URL ", apiUrls.subMaxMarksEditUrl);
		DebugLog.logInfo("Max marks request ", params.toString());
		AppUtils.showLoadingDialog(SaMarksChangeMaxMarksView.this);
		Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				
				AppUtils.dismissLoadingDialog();
				try {
					DebugLog.logInfo("Max marks Response ", response.toString());
					// getString throws when the key is absent, and a malformed array makes Gson
					// throw; both land in the catch, whose message goes to the same OK dialog as
					// every other message here.
					String responseString = response.getString("SubMaxMarksEditResult");
					
					if(!TextUtils.isEmpty(responseString)) {
						Gson parser = new Gson();
						ExamSubjectMark[] list = parser.fromJson(responseString, ExamSubjectMark[].class);
						if(list != null && list.length > 0) {
							for(int i = 0 ; i < list.length; i ++) {
								marksList.add(list[i]);
							}
						}
					}
					
					showMarks();
					
				} catch (Exception e) {
					e.printStackTrace();
					showMessage(e.getMessage());
				}
			
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

				DebugLog.logInfo("Max marks error", "" + error);
				AppUtils.dismissLoadingDialog();
				// Every transport or server error shows the same mapping message, whatever its
				// cause.
				showMessage(getString(R.string.please_map_exams_and_subjects));
			}
		};
		
		JsonObjectRequest submitRequest = new JsonObjectRequest(Request.Method.POST, apiUrls.subMaxMarksEditUrl,
				params, responseListener, errorListener) {
			// Only a Content-Type header is sent; the map named params here is a local that
			// shadows the method argument.
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> params = new HashMap<String, String>();
	            params.put("Content-Type","application/json; charset=utf-8");
				return params;
			}
		};
		SucApplicationController.getInstance().addToRequestQueue(submitRequest);
	}
	
	/**
	 * Must run before any request or edit, because it creates marksList, which the load response
	 * appends to, and apiUrls, whose URLs the load and submit methods read.
	 */
	private void initViews() {
		listView = (ListView)findViewById(R.id.list_view);
		marksList = new ArrayList<ExamSubjectMark>();
		
		findViewById(R.id.update_btn_field).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submitAllMarks();
			}
		});
		
		apiUrls = ApiEndpoints.getInstance(SaMarksChangeMaxMarksView.this);
	}
	
	private void showMarks() {
		
		if(marksList != null && marksList.size() > 0) {
			// Sorting comes before the adapter is built, so the positions the list shows are the
			// marksList indices that onResult finds and updateMarkText later uses.
			Collections.sort(marksList, new ModeComparator(2));
			adapter = new ChangeMarksAdapter(this, marksList);
			// This activity is the adapter's listener, and onResult is where the adapter's
			// callbacks arrive.
			adapter.setListener(this);
			listView.setAdapter(adapter);
			
		} else {
			showMessage(getString(R.string.no_marks_available));
		}
	}

	/**
	 * Success, no-data and load-error messages all go through this one OK dialog, so each of them
	 * ends in onOkClicked.
	 */
	private void showMessage(String msg) {
		DialogUtils.showOkDialog(this, msg, this);
	}
	
	/**
	 * Posts the joined ids and totals to the update URL. A MaxMarksUpdateResult equal to "success"
	 * in any letter case shows the updated message, any other non-empty value shows the retry
	 * message, and an empty value shows nothing beyond dismissing the loading dialog.
	 */
	private void submitMaxMarks(JSONObject  params) {
		DebugLog.logInfo("Submit Max marks list URL ", apiUrls.maxMarksUpdateUrl);
		DebugLog.logInfo("Submit Max marks request ", params.toString());
		AppUtils.showLoadingDialog(SaMarksChangeMaxMarksView.this);
		Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				
				AppUtils.dismissLoadingDialog();
				try {
					DebugLog.logInfo("Submit Max marks Response ", response.toString());
					String responseString = response.getString("MaxMarksUpdateResult");
					
					if(!TextUtils.isEmpty(responseString)) {
						if(responseString.equalsIgnoreCase("success")) {
							showMessage(getString(R.string.max_marks_updated_successfully));
						} else {
							showMessage(getString(R.string.please_try_after_some_time));
						}
					}
					
				} catch (Exception e) {
					// Failures here are printed and the retry message is shown. The loading
					// dialog has already been dismissed.
					e.printStackTrace();
					DialogUtils.showAlert(SaMarksChangeMaxMarksView.this, getString(R.string.please_try_after_some_time));
				}
			
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

				DebugLog.logInfo("Submit Max marks error", "" + error);
				AppUtils.dismissLoadingDialog();
				// Update errors use showAlert, which is not handed this activity as a listener, so
				// onOkClicked is not tied to it and the edited values remain in marksList for
				// another submit.
				DialogUtils.showAlert(SaMarksChangeMaxMarksView.this, getString(R.string.please_map_exams_and_subjects));
			}
		};
		
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, apiUrls.maxMarksUpdateUrl,
				params, responseListener, errorListener) {
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> params = new HashMap<String, String>();
	            params.put("Content-Type","application/json; charset=utf-8");
				return params;
			}
		};
		SucApplicationController.getInstance().addToRequestQueue(request);
	}
	
	/**
	 * Opens an edit dialog prefilled with the entry's current total. OK with blank text (after
	 * trimming) sets an error on the field and keeps the dialog open; otherwise the parsed number
	 * is stored on mark, written back at position, drawn into the visible row, and the dialog
	 * closes. Cancel closes it without touching the list.
	 */
	private void showEditDialog(final int position, final ExamSubjectMark mark) {
		final Dialog dialog = new Dialog(SaMarksChangeMaxMarksView.this, R.style.Theme_Custom_Dialog_One);
		LayoutInflater inflater = LayoutInflater.from(SaMarksChangeMaxMarksView.this);
		View view = inflater.inflate(R.layout.sa_marks_update_item, null, false);
		final EditText marksField = (EditText)view.findViewById(R.id.update_marks_field);
		marksField.setText(""+mark.getTotalMarks());
		Button cancelBtn = (Button)view.findViewById(R.id.cancel_btn_field);
		Button okBtn = (Button)view.findViewById(R.id.ok_btn_field);
		
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		okBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String text = marksField.getText().toString().trim();
				if(TextUtils.isEmpty(text)) {
					marksField.setError("Max Marks Cannot be empty");
					
				} else {
					int totalMarks = CommonUtils.parseIntOrZero(text);
					mark.setTotalMarks(totalMarks);
					// mark is the object passed to onResult, which is matched by id and need not
					// be the same instance held at this index; setting it makes the list hold the
					// edited object either way.
					marksList.set(position, mark);
					// Changes only the text of the row on screen instead of rebuilding the
					// adapter.
					updateMarkText(position, totalMarks);
					dialog.dismiss();
				}
			}
		});
		
		dialog.setContentView(view);
		dialog.show();
	}
	
	/**
	 * Joins every id and every total, in marksList order, into two comma lists posted as one
	 * object, so the nth id pairs with the nth total. For ids 4 and 7 with totals 100 and 50 the
	 * loop builds "4,7," and "100,50,", and the trailing commas are then removed. Offline, only
	 * the internet alert shows; an exception while building is printed and nothing is sent.
	 */
	private void submitAllMarks() {
		boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(SaMarksChangeMaxMarksView.this);
		if(isNetworkAvailable) {
			try {
				
				JSONArray jsonArray = new JSONArray();
				Iterator<ExamSubjectMark> iter = marksList.iterator();
				String subIds = "";
				String maxMarks = "";
				while(iter.hasNext()) {
					ExamSubjectMark item = iter.next();
					subIds = subIds+""+item.getId()+",";
					maxMarks = maxMarks+""+item.getTotalMarks()+",";
				}
				
				subIds = CommonUtils.removeTrailingChar(subIds, ',');
				maxMarks = CommonUtils.removeTrailingChar(maxMarks, ',');
				
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("SubIds", subIds);
				jsonObject.put("TotalMarks", maxMarks);
				jsonArray.put(jsonObject);

				Map<String, String> params = new HashMap<String, String>();
				params.put("MarksSenapathi", jsonArray.toString());

				// The map has one entry, and its toString text is parsed back into a JSONObject,
				// giving a body whose MarksSenapathi key holds the one-element array.
				JSONObject request = new JSONObject(params.toString());
				submitMaxMarks(request);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			DialogUtils.showAlert(SaMarksChangeMaxMarksView.this, getString(R.string.internet_fail));
		}
	}

	/**
	 * ListView children cover only the visible rows, so the list index is shifted by the first
	 * visible position: with index 12 and the first visible row at 10, child 2 is changed. A row
	 * scrolled out of view gives null and is left alone.
	 */
	private void updateMarkText(int selectedIndex, int maxMarks) {

		int firstListItemPosition = listView.getFirstVisiblePosition();
		int childIndex = selectedIndex - firstListItemPosition;
		View childView = listView.getChildAt(childIndex);
		if(childView == null){
			return;
		}
		TextView totalMarksView = (TextView)childView.findViewById(R.id.max_marks_text_field);
		totalMarksView.setText(""+maxMarks);
	}
	
	@Override
	public void onOkClicked() {
		closeView();
	}

	/**
	 * A null sender or one that is not an ExamSubjectMark is ignored. Otherwise the first list
	 * entry with the same id gives the index for the edit dialog, and when no entry matches
	 * nothing opens.
	 */
	@Override
	public void onResult(Object sender) {
		if(sender == null) {
			return;
		}
		
		if(sender instanceof ExamSubjectMark) {
			ExamSubjectMark data = (ExamSubjectMark)sender;
			for(int i = 0 ; i < marksList.size(); i ++ ) {
				ExamSubjectMark temp = marksList.get(i);
				if(temp.getId() == data.getId()) {
					showEditDialog(i, data);
					break;
				}
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sa_marks_change_max_marks_view);
		DebugLog.logInfo("Activity", "SaMarksChangeMaxMarksView");
		initViews();
		
		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			selectedClass = (ClassDetails) bundle.getSerializable("SelectedClass");
			organizationCode = bundle.getString("OrganizationCode");
			selectedExam = (ExamType)bundle.getSerializable("SelectedExam");
		}
		
		boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(SaMarksChangeMaxMarksView.this);
		if(isNetworkAvailable) {
			
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("OrganisationId", organizationCode);
				jsonObject.put("ClassId", selectedClass.getId());
				jsonObject.put("ExamTypeId", selectedExam.getId());
				
				JSONArray jsonArray = new JSONArray();
				jsonArray.put(jsonObject);
				
				Map<String, String> params = new HashMap<String, String>();
				params.put("MaxMarks", jsonArray.toString());
				
				// As in submitAllMarks, the map text is parsed back, so the body holds the key
				// MaxMarks with the one-element array.
				JSONObject request = new JSONObject(params.toString());
				loadMaxMarks(request);
				
			} catch (Exception e) {
				e.printStackTrace();
				showMessage(e.getMessage());
			}
		} else {
			// Without a network no request is made and the internet message goes to the OK dialog.
			showMessage(getString(R.string.internet_fail));
		}
	}
}

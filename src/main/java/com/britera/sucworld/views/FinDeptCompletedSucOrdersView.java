/*
 * Shows the list of completed orders fetched from the server and opens an order's details on tap.
 * onCreate reads the executive id, builds a {"OrdersList":[{"Mode":"00"}]} body and calls
 * fetchCompletedOrders. The reply is parsed with Gson into OrderRecord items, which are appended
 * to the orders list. showOrders sorts that list and binds it to the list view, and item clicks
 * index into the same list. Every message goes through the OK dialog, so an empty result, a failed
 * request or no network ends with the screen closing.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.comparators.IndexComparator;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.OrderRecord;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.PendingOrdersViewAdapter;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FinDeptCompletedSucOrdersView  extends Activity  implements LoadListener{

	private ListView ordersListView;
	private String executiveUniqueId;
	private ApiEndpoints urlConfig;
	private PendingOrdersViewAdapter ordersAdapter;
	/**
	 * Backing list for both the adapter and item clicks. It is created in initViews, so initViews
	 * must run before the request is sent.
	 */
	private List<OrderRecord> orders;
	
	private void closeScreen(){
		this.finish();
	}
	
	/*
	 * gets the orders data by making a request to server
	 */
	private void fetchCompletedOrders(JSONObject body){
		AppUtils.showLoadingDialog(this);
		DebugLog.logInfo("completed orders url ", urlConfig.cycle2LevelUrl);
		DebugLog.logInfo("completed orders request ", body.toString());		
		JsonObjectRequest request = new JsonObjectRequest(Method.POST, urlConfig.cycle2LevelUrl,body,new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
            	AppUtils.dismissLoadingDialog();
                try {
                	DebugLog.logInfo("completed orders Response ", response.toString());
                    String result = response.getString("GetCycle2LeveResult");
                    // now parse the response
                    if (!TextUtils.isEmpty(result)) {
                    	// A result of "[]" gives zero records, which leaves orders empty so that
                    	// showOrders reports "No Orders Found".
                    	OrderRecord[] records= new Gson().fromJson(result, OrderRecord[].class);
                        if(records!=null && records.length>0){
                            for(int i=0;i<records.length;i++){
                            	orders.add(records[i]);
                            }
                        }
                    }
                    
                    showOrders();
					
                } catch (Exception e) {
                	DebugLog.logInfo("completed orders response exception", e.getMessage());
                	e.printStackTrace();
                    showErrorMessage(e.getMessage());
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            	AppUtils.dismissLoadingDialog();
                String errorMessage = ErrorMessages.getErrorMessage(error, FinDeptCompletedSucOrdersView.this);
                DebugLog.logInfo("completed orders Response error : ", errorMessage);
                showErrorMessage(errorMessage);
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
	
	/**
	 * Reuses the processing-orders details screen, passing the order id, the executive id and
	 * isOrderCompleted as true.
	 */
	private void openOrderDetails(int orderId){
		Intent intent = new Intent(this, FinDeptProcessingSucOrdersDetailsView.class);
        intent.putExtra("SelectedOrderID", orderId);
        intent.putExtra("ExecutiveUniqueID", executiveUniqueId);
        intent.putExtra("isOrderCompleted", true);
        startActivity(intent);
	}
	/*
	 * initialises the views
	 */
	private void initViews(){
		ordersListView = (ListView)this.findViewById(R.id.pending_list_item);
		orders =new ArrayList<OrderRecord>();
		ordersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Positions map into the sorted orders list, so the list must not be reordered
                // after the adapter is set.
                OrderRecord orderRecord= orders.get(position);
                openOrderDetails(orderRecord.getOrderId());
			}
		});
		urlConfig = ApiEndpoints.getInstance(this);
		
	}
	
	private void showOrders(){
		if(orders!=null && orders.size()>0){
			// The list is sorted in place before binding, so adapter rows and click positions
			// follow one order.
			Collections.sort(orders, new IndexComparator());
			ordersAdapter = new PendingOrdersViewAdapter(this, orders);
			ordersListView.setAdapter(ordersAdapter);
		}else{
			showErrorMessage("No Orders Found");
		}
	}
	
	
	/**
	 * Every message here, including "No Orders Found" and the network failure, uses the OK dialog,
	 * whose onOkClicked closes the screen.
	 */
	private void showErrorMessage(String message){
		DialogUtils.showOkDialog(this, message, this);
	}
	
	@Override
	public void onOkClicked() {
		closeScreen();
		
	}

	/**
	 * Not used on this screen; the interface requires it alongside onOkClicked.
	 */
	@Override
	public void onResult(Object object) {
		
	}
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.fin_dept_pending_suc_orders_view);
		DebugLog.logInfo("Activity", "FinDeptCompletedSucOrdersView");
		Bundle extras = getIntent().getExtras();
        if (extras != null) {
        	// Read before the request so the click handler can pass it on; it stays null when
        	// there are no extras.
        	this.executiveUniqueId= extras.getString("ExecutiveUniqueID");
        }
		initViews();
		if(NetworkUtils.isNetworkAvailable(this)){//internet is working
			JSONObject requestBody = new JSONObject();
			JSONArray jsonArray = new JSONArray();
			HashMap<String,String> params= new HashMap<String,String>();
			try {
				requestBody.put("Mode","00");
				jsonArray.put(requestBody);
				params.put("OrdersList",jsonArray.toString());
				// As in the challan form, HashMap.toString gives {OrdersList=[...]} and JSONObject
				// accepts = as a separator, so OrdersList holds the array itself.
				JSONObject body = new JSONObject(params.toString());
				fetchCompletedOrders(body);
			} catch (Exception e) {
				// If building the body throws, only the stack trace is printed: no request is sent
				// and no dialog appears.
				e.printStackTrace();
			}
		}else{//internet is not working
		    showErrorMessage(this.getString(R.string.internet_fail));
		}
	}

}

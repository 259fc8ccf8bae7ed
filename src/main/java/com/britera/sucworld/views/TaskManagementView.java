/*
 * Task management hub for one executive, identified by the ExecutiveID extra. onCreate wires three
 * buttons and loads the endpoint settings. If the network is up, it then posts a request for the
 * executive's details, and a successful reply stores them in executiveDetails. Each button checks
 * that field first and shows an error until it is set, so the details request gates all three
 * actions. My tasks and task status open their screens with the executive id. New task posts a
 * departments request, collects the returned roles into departments and opens the new task screen
 * only when at least one came back.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.Role;
import com.britera.sucworld.models.StaffMember;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.NetworkUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaskManagementView extends Activity implements View.OnClickListener {
   /**
    * Stays null until the details reply parses, and while null it blocks every button action.
    */
   private StaffMember executiveDetails = null;
   private String executiveCode;
   /**
    * Recreated empty on each new task tap, filled by the departments reply, and sent whole to the
    * next screen.
    */
   private ArrayList<Role> departments;
   /**
    * Set in setupButtons; both fetch methods read URLs from it, so setupButtons must run before
    * them.
    */
   private ApiEndpoints preferences;

   private void fetchDepartments(JSONObject request) {
      // The loading dialog shown here is dismissed first thing in both the success and error
      // callbacks.
      AppUtils.showLoadingDialog(this);
      DebugLog.logInfo("Get Departments List url ", this.preferences.departmentsUrl);
      DebugLog.logInfo("Get Departments List request ", request.toString());
      JsonObjectRequest departmentsRequest = new JsonObjectRequest(Request.Method.POST, this.preferences.departmentsUrl, request, new Response.Listener<JSONObject>() {
         public void onResponse(JSONObject response) {
            AppUtils.dismissLoadingDialog();

            try {
               DebugLog.logInfo("Get Departments List Response ", response.toString());
               // The result is a JSON array carried as text; only its first object is read, and
               // its VALUE string is again JSON, a role array parsed by Gson.
               String result = response.getString("GetDepartmentsResult");
               if(!TextUtils.isEmpty(result)) {
                  JSONArray array = new JSONArray(result);
                  if(array.length() > 0) {
                     JSONObject first = array.getJSONObject(0);
                     String status = first.getString("STATUS");
                     if(!TextUtils.isEmpty(status)) {
                        String value = first.getString("VALUE");
                        if(!TextUtils.isEmpty(value)) {
                           // Status is compared without case, so SUCCESS or Success also add
                           // roles; any other status adds nothing.
                           if(status.equalsIgnoreCase("success")) {
                              DebugLog.logInfo("Get Departments List Response ", value.toString());
                              Role[] roles = new Gson().fromJson(value.toString(), Role[].class);
                              if(roles != null && roles.length > 0) {
                                 // Roles are appended, so the reset in openNewTask keeps earlier
                                 // taps' results out of the list.
                                 for(int i = 0; i < roles.length; ++i) {
                                    TaskManagementView.this.departments.add(roles[i]);
                                 }
                              }
                           }
                        }
                     }
                  }
               }
            } catch (Exception exception) {
               DebugLog.logInfo("Get Departments List Response exception", exception.getMessage());
               exception.printStackTrace();
            }

            // Runs after every successful response, even one that failed to parse, and then
            // reports no departments when the list is empty.
            TaskManagementView.this.openDepartments();
         }
      }, new Response.ErrorListener() {
         // Network and server errors show the web service alert and open no screen.
         public void onErrorResponse(VolleyError error) {
            DebugLog.logInfo("Get Departments List Response error", "" + error);
            AppUtils.dismissLoadingDialog();
            TaskManagementView view = TaskManagementView.this;
            DialogUtils.showAlert(view, view.getString(R.string.webservice_error_found));
         }
      }) {
         // Overridden so the body is posted with a JSON UTF-8 content type header.
         public Map<String, String> getHeaders() {
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json; charset=utf-8");
            return headers;
         }
      };
      // The request goes onto the shared application queue and its callbacks arrive later, so
      // departments is not filled when this method returns.
      SucApplicationController.getInstance().addToRequestQueue(departmentsRequest);
   }

   private void fetchExecutiveDetails(JSONObject request) {
      AppUtils.showLoadingDialog(this);
      DebugLog.logInfo("Get executive details url ", this.preferences.executiveDetailsByEcodeUrl);
      DebugLog.logInfo("Get executive details request ", request.toString());
      JsonObjectRequest detailsRequest = new JsonObjectRequest(Request.Method.POST, this.preferences.executiveDetailsByEcodeUrl, request, new Response.Listener<JSONObject>() {
         public void onResponse(JSONObject response) {
            AppUtils.dismissLoadingDialog();

            try {
               DebugLog.logInfo("Get executive details Response ", response.toString());
               String result = response.getString("GetExecutiveDetailsbyEcodeResult");
               TaskManagementView view;
               String message;
               if(!TextUtils.isEmpty(result)) {
                  // CommonUtils.parseStatusResponse turns the result text into a key and value
                  // pair; only on the success branch is the value read as a JSON array.
                  NamedValue parsed = CommonUtils.parseStatusResponse(TaskManagementView.this, result);
                  if(parsed.getKey() == "success") {
                     String value = (String)parsed.getValue();
                     JSONArray array = new JSONArray(value);
                     if(array.length() > 0) {
                        JSONObject details = array.getJSONObject(0);
                        Gson parser = new Gson();
                        // The first object of the array becomes the StaffMember, and the return
                        // skips the retry message that every other path shows.
                        TaskManagementView.this.executiveDetails = parser.fromJson(details.toString(), StaffMember.class);
                        return;
                     }
                     view = TaskManagementView.this;
                     message = TaskManagementView.this.getString(R.string.please_try_after_some_time);
                  } else {
                     view = TaskManagementView.this;
                     message = TaskManagementView.this.getString(R.string.please_try_after_some_time);
                  }
               } else {
                  view = TaskManagementView.this;
                  message = TaskManagementView.this.getString(R.string.please_try_after_some_time);
               }
               // An empty result, a failed status check and an empty array all end here with the
               // try-later message.
               view.showMessage(message);
            } catch (Exception exception) {
               DebugLog.logInfo("Get executive details Response exception", exception.getMessage());
               TaskManagementView view = TaskManagementView.this;
               // Any parse failure also shows the try-later message, and executiveDetails stays
               // null.
               view.showMessage(view.getString(R.string.please_try_after_some_time));
               exception.printStackTrace();
            }
         }
      }, new Response.ErrorListener() {
         public void onErrorResponse(VolleyError error) {
            DebugLog.logInfo("Get executive details Response error", "" + error);
            AppUtils.dismissLoadingDialog();
            TaskManagementView view = TaskManagementView.this;
            // Transport errors use the web service message instead, again leaving executiveDetails
            // unset.
            view.showMessage(view.getString(R.string.webservice_error_found));
         }
      }) {
         public Map<String, String> getHeaders() {
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json; charset=utf-8");
            return headers;
         }
      };
      SucApplicationController.getInstance().addToRequestQueue(detailsRequest);
   }

   private void openDepartments() {
      // Null and empty lists both take the no-departments message.
      if(this.departments != null && this.departments.size() > 0) {
         Intent intent = new Intent(this, NewTaskManagementView.class);
         intent.putExtra("ExecutiveID", this.executiveCode);
         intent.putExtra("DepartmentsList", this.departments);
         // executiveDetails is non-null here, since openNewTask only fetches departments once it
         // is set.
         intent.putExtra("ExecutiveDetails", this.executiveDetails);
         this.startActivity(intent);
      } else {
         this.showMessage(this.getString(R.string.no_departments_found));
      }

   }

   private void setupButtons() {
      // The activity handles all three buttons itself through onClick, which dispatches on the
      // view id.
      this.findViewById(R.id.my_task_btn_field).setOnClickListener(this);
      this.findViewById(R.id.new_task_btn_field).setOnClickListener(this);
      this.findViewById(R.id.task_status_btn_field).setOnClickListener(this);
      this.preferences = ApiEndpoints.getInstance(this);
   }

   private void openMyTasks() {
      if(this.executiveDetails == null) {
         this.showMessage(this.getString(R.string.webservice_error_found));
      } else {
         Intent intent = new Intent(this, MyTaskManagementView.class);
         intent.putExtra("ExecutiveID", this.executiveCode);
         this.startActivity(intent);
      }

   }

   private void openNewTask() {
      // Checks run in order: missing details first, then network; a request goes out only when
      // both pass.
      if(this.executiveDetails == null) {
         this.showMessage(this.getString(R.string.webservice_error_found));
      } else if(NetworkUtils.isNetworkAvailable(this)) {
         this.departments = new ArrayList<>();
         JSONArray array = new JSONArray();
         JSONObject object = new JSONObject();

         try {
            // The request nests the executive code as UCODE inside a one-element array, stored as
            // text under LoginExec.
            object.put("UCODE", this.executiveCode);
            array.put(object);
            Map map = new HashMap<>();
            map.put("LoginExec", array.toString());
            this.fetchDepartments(new JSONObject(map.toString()));
         } catch (Exception exception) {
            // A JSON build failure is only printed, so no request and no message follow.
            exception.printStackTrace();
         }
      } else {
         this.showMessage(this.getString(R.string.internet_fail));
      }

   }

   private void showMessage(String message) {
      DialogUtils.showAlert(this, message);
   }

   private void openTaskStatus() {
      if(this.executiveDetails == null) {
         this.showMessage(this.getString(R.string.webservice_error_found));
      } else {
         Intent intent = new Intent(this, TaskStatusView.class);
         intent.putExtra("ExecutiveID", this.executiveCode);
         this.startActivity(intent);
      }

   }

   public void onClick(View view) {
      // Ids other than the three buttons fall through and do nothing.
      switch(view.getId()) {
      case R.id.my_task_btn_field:
         this.openMyTasks();
         break;
      case R.id.new_task_btn_field:
         this.openNewTask();
         break;
      case R.id.task_status_btn_field:
         this.openTaskStatus();
      }

   }

   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.task_managaement_view);
      DebugLog.logInfo("Activity", "TaskManagementView");
      Bundle extras = this.getIntent().getExtras();
      if(extras != null) {
         // Read once here; every later request and screen launch uses this value.
         this.executiveCode = extras.getString("ExecutiveID");
      }

      // setupButtons runs before the request so preferences is loaded when fetchExecutiveDetails
      // reads its URL.
      this.setupButtons();
      if(NetworkUtils.isNetworkAvailable(this)) {
         JSONArray array = new JSONArray();
         JSONObject object = new JSONObject();

         try {
            // The details request sends Mode 0 with the executive code, wrapped as one object in
            // an array under GetExecutiveDetails.
            object.put("Mode", 0);
            object.put("EXECUTIVECode", this.executiveCode);
            array.put(object);
            Map map = new HashMap<>();
            map.put("GetExecutiveDetails", array.toString());
            this.fetchExecutiveDetails(new JSONObject(map.toString()));
         } catch (Exception exception) {
            exception.printStackTrace();
         }
      } else {
         // Without a network no details load, so every button shows the web service error until
         // the screen is opened again.
         DialogUtils.showAlert(this, this.getString(R.string.internet_fail));
      }

   }
}

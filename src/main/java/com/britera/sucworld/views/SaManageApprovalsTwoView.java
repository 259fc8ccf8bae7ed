/*
 * Shows the students of one class for a school and lets an unapproved one be opened for approval.
 * onCreate reads the organization id, the school profile and the selected class from the intent.
 * It then builds the list and the endpoint config, reads the cached role, and posts a request
 * whose reply fills the shared approvals list behind the list view. Tapping a row whose approval
 * flag is 0 opens a dialog fragment; its result callback reloads the list, as does returning to
 * the activity. An empty list or a failure shows an OK dialog, and pressing OK finishes the
 * activity.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.ClassDetails;
import com.britera.sucworld.models.SchoolProfile3;
import com.britera.sucworld.models.StudentRecord2;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.ExamMarksAdapter;
import com.britera.sucworld.views.customui.dialogs.SchoolManagerStudentApprovalDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaManageApprovalsTwoView extends Activity implements LoadListener {

    /**
     * Backing list for the adapter, created once in initViews and cleared and refilled on each
     * reply, so row positions in the click listener index straight into it.
     */
    private ArrayList<StudentRecord2> approvals;

    private ListView listView;

    private SchoolProfile3 organizationInfo;

    private ClassDetails selectedClass;

    /**
     * schoolCode is derived from organizationId and role inside requestApprovals and is later
     * handed to the approval dialog, so it reflects the most recent request.
     */
    private String organizationId, role, schoolCode;

    private ApiEndpoints apiConfig;

    private void close() {
        finish();
    }


    /**
     * Needs initViews to have run first, since the reply writes into approvals and the URL comes
     * from apiConfig. Without a network only the OK dialog appears, and dismissing it closes the
     * screen.
     */
    private void requestApprovals() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            if (!TextUtils.isEmpty(this.role)) {

                // for role "14" the school code is the organization id without its last two characters
                if (this.role.equalsIgnoreCase("14")) {
                    // For example, an organization id "ABC1234" gives the school code "ABC12".
                    schoolCode = organizationId.substring(0, organizationId.length() - 2);

                } else {
                    schoolCode = organizationId;
                }
            }

            JSONObject innerRequest = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            try {
                innerRequest.put("SCHOOLCode", schoolCode);
                innerRequest.put("Classname", selectedClass.getId());
                jsonArray.put(innerRequest);

                HashMap<String, String> map = new HashMap<String, String>();
                map.put("StuOC", jsonArray.toString());
                // HashMap.toString yields text like {StuOC=[{"SCHOOLCode":...,"Classname":...}]}.
                // Android's org.json parser accepts '=' between key and value, so the parsed body
                // holds StuOC as a nested array rather than a quoted string.
                JSONObject request = new JSONObject(map.toString());
                sendApprovalsRequest(request);
            } catch (Exception e) {
                // A failure while building the body is only printed; no request is sent and no
                // dialog appears.
                e.printStackTrace();
            }

        } else {
            DialogUtils.showOkDialog(this, getString(R.string.internet_fail), this);
        }
    }

    private void sendApprovalsRequest(JSONObject request) {
        DebugLog.logInfo("get students approvals list URL ", apiConfig.getStuDetailsByOcUrl);
        DebugLog.logInfo("get students approvals list request ", request.toString());
        AppUtils.showLoadingDialog(this);

        JsonObjectRequest mGetJsonRequest = new JsonObjectRequest(Request.Method.POST, apiConfig.getStuDetailsByOcUrl, request,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        String errorMessage = null;
                        AppUtils.dismissLoadingDialog();
                        try {
                            // Cleared before parsing so that a reload replaces the rows rather
                            // than appending, and a failed parse leaves the list empty.
                            approvals.clear();
                            DebugLog.logInfo("get students approvals list Response ", response.toString());
                            // The result field is a JSON array encoded as a string; only its first
                            // element is read, for STATUS and VALUE.
                            String resultString = response.getString("GetStuDetailsByOCResult");
                            JSONArray resultArray = new JSONArray(resultString);
                            if (resultArray.length() > 0) {
                                JSONObject jsonObject = resultArray.getJSONObject(0);
                                String status = jsonObject.getString("STATUS");
                                if (!TextUtils.isEmpty(status)) {
                                    String value = jsonObject.getString("VALUE");
                                    // VALUE doubles as the message shown if no students end up in
                                    // the list, for example server text sent with a non-success
                                    // status.
                                    errorMessage = value;

                                    if (status.equalsIgnoreCase("success")) {

                                        Gson gson = new Gson();
                                        // On success VALUE is itself the JSON array text of the
                                        // student records, which Gson maps to objects.
                                        StudentRecord2[] list = gson
                                                .fromJson(value, StudentRecord2[].class);
                                        if (list != null && list.length > 0) {
                                            for (StudentRecord2 objects : list) {
                                                approvals.add(objects);
                                            }
                                        }
                                    }
                                }

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            // The exception text replaces any VALUE message, so it is what the
                            // dialog shows.
                            errorMessage = e.getMessage();
                        }

                        showApprovalsOrError(errorMessage);
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                DebugLog
                        .logDebug("get students approvals list error", "" + error);
                AppUtils.dismissLoadingDialog();
                // Network or server failures show a fixed string; approvals keeps what it held
                // before, so an earlier list stays visible.
                String errorMessage = getString(R.string.webservice_error_found);

                showApprovalsOrError(errorMessage);
            }

        }) {

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type",
                        "application/json; charset=utf-8");
                return headers;
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(mGetJsonRequest);

    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.approvals_list_view);
        approvals = new ArrayList<>();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps directly into approvals because the adapter is built over that
                // same list.
                StudentRecord2 approval = approvals.get(position);
                // Only records still flagged 0 open the preview; taps on other rows are ignored.
                if (approval.getIsApproved() == 0) {
                    openApprovalPreview(approval);
                }

            }
        });

        apiConfig = ApiEndpoints.getInstance(this);

    }

    private void showApprovalsOrError(String errorMessage) {
        // A non-empty list gets a fresh adapter each time instead of a data-change notification.
        if (approvals != null && approvals.size() > 0) {
            ExamMarksAdapter adapter = new ExamMarksAdapter(this, approvals);
            listView.setAdapter(adapter);
        } else {
            // On an empty list the old rows are cleared before the dialog appears; its OK runs
            // onOkClicked, which finishes the activity.
            listView.setAdapter(null);
            if (TextUtils.isEmpty(errorMessage)) {
                errorMessage = getString(R.string.please_try_after_some_time);
            }
            DialogUtils.showOkDialog(this, errorMessage, this);
        }
    }

    private void openApprovalPreview(StudentRecord2 studentRecord) {
        // Setting this activity as the result callback makes onResult reload the list once the
        // dialog reports back.
        SchoolManagerStudentApprovalDialog dialog = SchoolManagerStudentApprovalDialog.newInstance(schoolCode, selectedClass, studentRecord, organizationInfo);
        dialog.setResultCallback(this);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        dialog.show(transaction, "Preview Screen");
    }

    @Override
    public void onOkClicked() {
        close();
    }

    @Override
    public void onResult(Object object) {
        // Any result triggers a full reload; the object passed in is ignored.
        requestApprovals();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_manage_approvals_two_view);
        DebugLog.logInfo("Activity", "SaManageApprovalsTwoView");

        // Without extras, organizationId, organizationInfo and selectedClass all stay null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            organizationId = bundle.getString("OrganizationID");
            bundle.getString("OrganizationID");
            organizationInfo = (SchoolProfile3) bundle.get("OrganizationInfo");
            selectedClass = (ClassDetails) bundle.getSerializable("SelectedClassInfo");
        }


        // Must come before requestApprovals because it creates approvals and apiConfig.
        initViews();

        // Set before requestApprovals, which uses the role to choose how schoolCode is derived.
        role = CommonUtils.getCachedLoginInfo(this);

        requestApprovals();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads when the user comes back to this activity, so changes made elsewhere show up.
        requestApprovals();
    }
}

/*
 * Lets an admin record a petty-cash recharge for one staff member. The screen gets its departments
 * from the launching intent and sorts them. Choosing a department posts a lookup for that
 * department's executives. The chosen executive, the typed amount, the transfer details and the
 * comments are then posted as one petty-cash entry. The selection listeners write roleId,
 * executiveName, executiveCode and paymentMode, and the request builders read those fields later,
 * so a department and a person must be chosen before a submit can pass validation.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.comparators.LabelComparator;
import com.britera.sucworld.comparators.RoleNameComparator;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.Role;
import com.britera.sucworld.models.StaffMember;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.SpinnerItemAdapter;
import com.britera.sucworld.views.customui.adapters.TextListAdapter2;
import com.britera.sucworld.views.customui.adapters.TextAdapter;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdminRechargePettyCashView extends Activity implements LoadListener {
    private Spinner departmentSpinner, personSpinner;
    private EditText amountField, commentsField, transferFromField, transferToField;
    private Button submitBtn;
    /**
     * Replaced in onCreate by the intent's list, which is sorted before its adapter is built, so a
     * spinner position indexes straight into this list.
     */
    private ArrayList<Role> departments;
    /**
     * Shared between the spinner listeners and the request builders. executiveCode stays null
     * until a person is picked, and that null is what blocks submit. executiveId comes from the
     * intent and is sent as UCODE.
     */
    private String roleId, executiveId, executiveName, executiveCode, paymentMode;
    /**
     * Filled only by the executives response. It is sorted before it backs the person spinner, so
     * a spinner position matches a list index.
     */
    private List<StaffMember> persons;
    private ApiEndpoints config;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.admin_recharge_petty_cash_view);
        DebugLog.logInfo("Activity", "AdminRechargePettyCashView");
        // initViews runs first and installs listeners that read the departments field only when
        // they fire, so reassigning that field below still reaches them.
        initViews();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing extra leaves departments null, and the check below then closes the screen.
            departments = (ArrayList<Role>) extras.getSerializable("DepartmentsList");
            executiveId = extras.getString("ExecutiveID");
        }

        if (departments != null && departments.size() > 0) {
            // Sorting before the adapter is created keeps list order and spinner order identical,
            // which the department listener relies on. Once an adapter is set, the spinner reports
            // its first item as selected, so the first department's executives load without user
            // action.
            Collections.sort(departments, new RoleNameComparator());
            TextAdapter adapter = new TextAdapter(this, departments);
            departmentSpinner.setAdapter(adapter);
        } else {
            // A missing extra and an empty list are treated alike: with nothing to choose, the
            // screen closes at once.
            finish();
        }
    }

    private void initViews() {
        departmentSpinner = findViewById(R.id.select_department_spinner_field);
        personSpinner = findViewById(R.id.select_person_spinner_field);
        Spinner paymentModeSpinner = findViewById(R.id.payment_mode_spinner_field);
        amountField = findViewById(R.id.amount_field);
        commentsField = findViewById(R.id.comments_field);
        submitBtn = findViewById(R.id.submit_btn_field);
        transferFromField = findViewById(R.id.transfer_from_field);
        transferToField = findViewById(R.id.transfer_to_field);
        // These keep the fields non-null before onCreate reads the intent. departments is replaced
        // there, while persons is reused for the whole life of the screen.
        departments = new ArrayList<>();
        persons = new ArrayList<>();
        config = ApiEndpoints.getInstance(this);

        departmentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the role before loading, because loadExecutives reads roleId to build its
                // request.
                Role department = departments.get(position);
                roleId = department.getRoleId();
                loadExecutives();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        personSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Keeps only the name and the code. The code later fills both GivenToCode and
                // ReciverCode in the submit.
                StaffMember staffMember = persons.get(position);
                executiveName = staffMember.getName();
                executiveCode = staffMember.getUcode();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateAndSubmit();
            }
        });

        // With no payment modes the spinner gets no adapter and paymentMode stays null. org.json's
        // put removes a key whose value is null, so the submit would then carry no PaymentMode.
        final List<Object> paymentModes = AppUtils.getPaymentModes();
        if (paymentModes != null && paymentModes.size() > 0) {
            paymentModeSpinner.setAdapter(new SpinnerItemAdapter(this, paymentModes));
            paymentModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The cast holds only while getPaymentModes yields strings. Positions match
                    // the same list that was handed to the adapter.
                    paymentMode = (String) paymentModes.get(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
    }

    private void loadExecutives() {
        // Runs on every department change; the previous department's list, chosen name and code
        // are discarded before the new request.
        executiveName = "";
        executiveCode = null;
        persons.clear();

        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("Mode", 0);
                jsonObject.put("RoleId", roleId);
                jsonArray.put(jsonObject);

                Map<String, String> data = new HashMap<>();
                // For a roleId of "7" the map text reads
                // {GetExecutiveDetails=[{"Mode":0,"RoleId":"7"}]}. Its bracketed value parses as a
                // nested JSON array, not as a quoted string.
                data.put("GetExecutiveDetails", jsonArray.toString());

                // the map's key=value text form is parsed leniently as JSON
                JSONObject postData = new JSONObject(data.toString());
                requestExecutives(postData);
            } catch (Exception e) {
                // A JSON failure here is only printed: no request is queued, no dialog appears,
                // and the person list stays cleared.
                e.printStackTrace();
            }
        } else {
            // Offline, the person list stays cleared and only an alert is shown.
            showError(getString(R.string.internet_fail));
        }
    }

    private void requestExecutives(JSONObject postData) {
        AppUtils.showLoadingDialog(this);
        DebugLog.logInfo("Get Departments List url ", config.executiveDetailsByRoleUrl);
        DebugLog.logInfo("Get Departments List request ", postData.toString());

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                config.executiveDetailsByRoleUrl, postData,
                response -> {
                    AppUtils.dismissLoadingDialog();
                    try {
                        DebugLog.logInfo("Get Departments persons List Response ", response.toString());
                        // The result is itself a JSON string holding an array. Its first object
                        // carries STATUS and VALUE, and VALUE is another JSON array string that
                        // Gson maps onto StaffMember records. Persons are added only when STATUS
                        // equals "success" in any letter case and VALUE is non-empty.
                        String responseResult = response.getString("GetExecutiveDetailsbyRoleidResult");
                        if (!TextUtils.isEmpty(responseResult)) {
                            JSONArray jsonArray = new JSONArray(responseResult);
                            if (jsonArray.length() > 0) {
                                JSONObject jsonObject = jsonArray.getJSONObject(0);
                                String status = jsonObject.getString("STATUS");
                                if (!TextUtils.isEmpty(status)) {
                                    String statusVal = jsonObject.getString("VALUE");
                                    if (!TextUtils.isEmpty(statusVal) && status.equalsIgnoreCase("success")) {
                                        DebugLog.logInfo("Get Departments List Response ", statusVal);

                                        Gson gson = new Gson();
                                        StaffMember[] executives = gson.fromJson(statusVal, StaffMember[].class);
                                        if (executives != null && executives.length > 0) {
                                            persons.addAll(Arrays.asList(executives));
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Parse errors are only logged and then fall through, so
                        // populatePersonSpinner still runs with whatever was added, often nothing.
                        DebugLog.logInfo("Get Departments persons List Response exception", e.getMessage());
                    }
                    // Runs after every HTTP success reply, whatever its content, so an empty or
                    // unreadable result ends in the no-executives alert.
                    populatePersonSpinner();
                },error -> {
                    DebugLog.logInfo("Get Departments persons List Response error", "" + error);
                    AppUtils.dismissLoadingDialog();
                    // On a transport error the person spinner is not rebuilt; only the mapped
                    // error message is shown.
                    showError(ErrorMessages.getErrorMessage(error, AdminRechargePettyCashView.this));
                }) {

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsonObjReq);
    }

    private void populatePersonSpinner() {
        if (persons != null && persons.size() > 0) {
            // Sorting and the adapter use the same list, so persons.get(position) in the listener
            // matches the row on screen.
            Collections.sort(persons, new LabelComparator());
            TextListAdapter2 adapter = new TextListAdapter2(this, persons);

            adapter.useSimpleLayout();

            personSpinner.setAdapter(adapter);
        } else {
            executiveName = "";
            personSpinner.setAdapter(null);
            persons.clear();
            showError(getString(R.string.no_executives_found));
        }
    }

    private void validateAndSubmit () {
        // Fields are checked in this order: executive, amount, transfer from, transfer to,
        // comments. The first failure marks that field, or raises an alert for the executive, and
        // stops, so only one error shows at a time. The amount is checked only for being non-empty
        // and is sent as trimmed text.
        AppUtils.hideKeyboard(this, submitBtn);
        if (TextUtils.isEmpty(executiveCode)) {
            showError(getString(R.string.no_executives_found));
            return;
        }
        String amount = amountField.getText().toString().trim();
        if (TextUtils.isEmpty(amount)) {
            amountField.setError("Amount Cannot be empty");
            return;
        }

        String transferFrom = transferFromField.getText().toString().trim();
        if (TextUtils.isEmpty(transferFrom)) {
            transferFromField.setError("Transfer From Cannot be empty");
            return;
        }

        String transferTo = transferToField.getText().toString().trim();
        if (TextUtils.isEmpty(transferTo)) {
            transferToField.setError("Transfer To Cannot be empty");
            return;
        }

        String comments = commentsField.getText().toString().trim();
        if (TextUtils.isEmpty(comments)) {
            commentsField.setError("Comments Cannot be empty");
            return;
        }

        String message;
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            try {
                // GivenToCode and ReciverCode both carry the selected executive's code, and UCODE
                // carries the ExecutiveID from the intent. Mode 1 and IsApprove 0 are fixed
                // values.
                jsonObject.put("Amount", amount);
                jsonObject.put("PaymentMode", paymentMode);
                jsonObject.put("GivenToCode", executiveCode);
                jsonObject.put("ReciverCode", executiveCode);
                jsonObject.put("Comments", comments);
                jsonObject.put("UCODE", executiveId);
                jsonObject.put("Mode", 1);
                jsonObject.put("IsApprove", 0);
                jsonObject.put("RoleID", roleId);
                jsonObject.put("ExecutiveName", executiveName);
                jsonObject.put("TransferedFrom", transferFrom);
                jsonObject.put("TransferedTo", transferTo);
                jsonArray.put(jsonObject);

                Map<String, String> data = new HashMap<>();
                data.put("PCM", jsonArray.toString());

                // the map's key=value text form is parsed leniently as JSON
                JSONObject postData = new JSONObject(data.toString());
                submitPettyCash(postData);
                // Returning once the request is queued skips the showError below. message is
                // assigned only on the two failure paths.
                return;
            } catch (Exception e) {
                // A JSON build failure shows the exception's own text in the alert.
                message = e.getMessage();
            }
        } else {
            message = getString(R.string.internet_fail);
        }

        showError(message);
    }

    private void submitPettyCash(JSONObject postData) {
        AppUtils.showLoadingDialog(this);
        DebugLog.logInfo("submit url ", config.pettyCashManagementUrl);
        DebugLog.logInfo("submit request ", postData.toString());

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                config.pettyCashManagementUrl, postData,
                response -> {
                    AppUtils.dismissLoadingDialog();
                    try {
                        DebugLog.logInfo("submit Response ", response.toString());

                        String responseResult = response.getString("PettyCashManagementResult");

                        // parseStatusResponse turns the result string into a key/value pair. The
                        // key must equal "success" exactly, case included, for the success dialog;
                        // any other key gets the generic retry message.
                        NamedValue statusAndValue =
                                CommonUtils.parseStatusResponse(AdminRechargePettyCashView.this,
                                        responseResult);
                        if (statusAndValue.getKey().equals("success")) {
                            showSuccessMessage();
                        } else {
                            showError(getString(R.string.please_try_after_some_time));
                        }
                    } catch (Exception e) {
                        // A missing result key or a parse error is only logged. The loading dialog
                        // is already gone, but no alert appears.
                        DebugLog.logInfo("submit Response exception", e.getMessage());
                    }
                },error -> {
                    DebugLog.logInfo("submit Response error", "" + error);
                    AppUtils.dismissLoadingDialog();
                    // This path shows a fixed web-service error string, not the mapped Volley
                    // message that the executives lookup shows.
                    showError(getString(R.string.webservice_error_found));
                }) {

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsonObjReq);
    }

    private void showSuccessMessage() {
        // The activity is passed as the dialog's LoadListener; its onOkClicked finishes this screen.
        DialogUtils.showOkDialog(this, "Cash Recharged Successfully", this);
    }

    private void showError(String message) {
        DialogUtils.showAlert(this, message);
    }

    private void closeScreen() {
        finish();
    }

    @Override
    public void onOkClicked() {
        // showError passes no listener, so only the success dialog leads here and closes the
        // screen.
        closeScreen();
    }

    @Override
    public void onResult(Object res) {

    }
}

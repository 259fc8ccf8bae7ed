/*
 * Lets a user move an executive to another role, using two POST calls and one lookup. onCreate
 * posts the launching executive's code to the departments endpoint. The Role list in the reply is
 * sorted and bound to the spinner, and each spinner selection sets selectedRoleId. Typing a
 * four-character code fires a GET for that executive's details, and the Name it returns controls
 * whether submit may proceed. Submit posts the typed code and selectedRoleId to the change-role
 * endpoint. A "success" reply opens an OK dialog with this activity as its listener, so pressing
 * OK finishes the screen. Every request opens the shared loading dialog and dismisses it on both
 * its response and error paths.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.comparators.RoleNameComparator;
import com.britera.sucworld.models.Role;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.TextAdapter;

import com.android.volley.Request;
import com.android.volley.Response;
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

/**
 * Screen for moving an executive to another role. On open it loads the role list for the executive
 * named in the "ExecutiveID" extra. Submit sends the executive whose code was typed and looked up
 * with the role picked in the spinner.
 */
public class TsRoleChangeView extends Activity implements LoadListener {

    private ApiEndpoints urls;
    /**
     * executiveId comes only from the launching intent. The typed code is looked up for
     * executiveName and sent on submit. executiveName stays null until a lookup returns a Name, and
     * submit is refused while it is empty.
     */
    private String executiveId, executiveName = null, selectedRoleId;
    private TextView executiveNameView;
    private Spinner departmentSpinner;
    private Button submitButton;
    private List<Role> departments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ts_role_change_view);
        DebugLog.logInfo("Activity", "TsRoleChangeView");

        initViews();

        // Without extras, executiveId stays null. JSONObject.put with a null value stores nothing,
        // so the request then carries no UCODE.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            executiveId = b.getString("ExecutiveID");
        }

        if (NetworkUtils.isNetworkAvailable(this)) {

            JSONObject issueParamJson;

            // The body wraps a one-element array holding a single {UCODE} object under the
            // LoginExec key.
            JSONArray array = new JSONArray();
            JSONObject jsonobject = new JSONObject();
            try {
                jsonobject.put("UCODE", executiveId);
                array.put(jsonobject);


                Map<String, String> param = new HashMap<>();
                param.put("LoginExec", array.toString());

                // the map's text form is parsed back into the request object
                issueParamJson = new JSONObject(param.toString());

                fetchDepartments(issueParamJson);
                // Returning here means the error alert below is reached only on a JSON exception
                // or when there is no network.
                return;
            } catch (Exception e) {
                showError(e.getMessage());
            }
        } else {
            showError(getString(R.string.internet_fail));
        }
    }

    /**
     * Must run before the departments request: the response callback appends to departments, the
     * spinner listener reads that list, and every request builder reads urls.
     */
    private void initViews() {
        EditText executiveCode = (EditText) findViewById(R.id.executive_code_field);
        executiveNameView = (TextView) findViewById(R.id.executive_code_name_field);
        departmentSpinner = (Spinner) findViewById(R.id.move_to_spinner_field);
        submitButton = (Button) findViewById(R.id.submit_btn_field);
        departments = new ArrayList<>();

        submitButton.setOnClickListener(v -> submitRoleChange());

        urls = ApiEndpoints.getInstance(this);

        executiveCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // executive codes are looked up once four characters are entered
                if (editable.toString().trim().length() == 4) {
                    lookupExecutive(editable.toString().trim());
                } else {
                    // Any other length clears the name. For example, "A1B2" starts a lookup, and
                    // then "A1B" or "A1B2C" hides the name again. Because updateExecutiveName
                    // raises its no-information alert whenever the name is empty, each such
                    // keystroke shows that alert.
                    executiveName = null;
                    updateExecutiveName();
                }
            }
        });


        departmentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position indexes departments directly. This works because showDepartments sorts
                // the list in place before building the adapter, so adapter rows and list entries
                // share one order.
                selectedRoleId = departments.get(position).getRoleId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Runs after every successful departments response, even when nothing was parsed. An empty
     * list then shows the no-departments alert instead of an empty spinner.
     */
    private void showDepartments() {
        if (departments != null && departments.size() > 0) {

            Collections.sort(departments, new RoleNameComparator());

            TextAdapter adapter = new TextAdapter(this, departments);
            departmentSpinner.setAdapter(adapter);

        } else {
            showError(getString(R.string.no_departments_found));
        }
    }

    private void lookupExecutive(String executiveCode) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            // The code is appended to the base URL exactly as typed, with no encoding.
            String executiveUrl = urls.executiveDetails2Url + executiveCode;
            fetchExecutiveDetails(executiveUrl);
        } else {
            showError(getString(R.string.internet_fail));
        }
    }

    private void fetchExecutiveDetails(final String url) {
        // Clearing the name first means submit is refused while the lookup is in flight, and stays
        // refused if the lookup fails.
        executiveName = null;
        AppUtils.showLoadingDialog(this);
        DebugLog.logInfo("Executive info details URL ", url);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, url, null, response -> {
            AppUtils.dismissLoadingDialog();
            JSONArray array;
            JSONObject obj;
            try {
                DebugLog.logInfo("Executive detail response ", response.toString());
                // The result field is a string that itself holds a JSON array. Only the first
                // element's Name is read.
                String exec = response.getString("GetExecutiveDetails2Result");
                if (!TextUtils.isEmpty(exec)) {
                    array = new JSONArray(exec);
                    if (array.length() > 0) {
                        obj = array.getJSONObject(0);
                        if (!TextUtils.isEmpty(obj.toString())) {
                            executiveName = obj.getString("Name");
                        }
                    }
                }
            } catch (Exception e1) {
                DebugLog.logInfo("Executive detail error", "" + e1.getMessage());
            } finally {
                // Runs for every outcome of the success callback. An empty result, a missing Name
                // or a parse exception all leave the name null, so they all end with the name
                // hidden and the no-information alert shown.
                updateExecutiveName();
            }
        }, error -> {
            String errorMsg = ErrorMessages.getErrorMessage(error, TsRoleChangeView.this);
            // On a network error, the no-information alert from updateExecutiveName is followed by
            // the error alert from showError.
            executiveName = null;
            updateExecutiveName();
            DebugLog.logInfo("Executive detail error", errorMsg);
            AppUtils.dismissLoadingDialog();
            showError(errorMsg);
        });
        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
    }

    private void updateExecutiveName() {
        if (!TextUtils.isEmpty(executiveName)) {
            executiveNameView.setVisibility(View.VISIBLE);
            executiveNameView.setText(executiveName);
        } else {
            executiveNameView.setVisibility(View.GONE);
            showError(getString(R.string.no_information_available));
        }
    }

    /**
     * Reached from the dialog opened by showSuccess, so a completed role change closes the screen.
     */
    @Override
    public void onOkClicked() {
        closeView();
    }

    @Override
    public void onResult(Object object) {

    }

    private void closeView() {
        finish();
    }

    /**
     * Once the activity is finishing, responses that arrive late show nothing.
     */
    private void showError(String errorMessage) {
        if (!isFinishing()) {
            DialogUtils.showAlert(this, errorMessage);
        }
    }

    private void showSuccess() {
        DialogUtils.showOkDialog(this, getString(R.string.role_changed_successfully), this);
    }

    private void submitRoleChange() {

        AppUtils.hideKeyboard(this, submitButton);

        String errorMsg;

        // The looked-up name is checked, not the typed text. It is non-empty only after a
        // successful lookup of a four-character code.
        if (TextUtils.isEmpty(executiveName)) {
            showError(getString(R.string.executive_code_cannot_be_empty));
            return;
        }

        if (NetworkUtils.isNetworkAvailable(this)) {

            JSONObject changeRoleParamJson;

            JSONArray array = new JSONArray();
            JSONObject jsonobject = new JSONObject();

            try {
                // The code is re-read from the field instead of taken from executiveId, so the
                // executive moved is the one typed, not the one from the intent. selectedRoleId
                // holds whatever the spinner last reported. If the spinner never reported a
                // selection it is null, and put then stores no RoleID.
                jsonobject.put("UCODE", ((EditText) findViewById(R.id.executive_code_field)).getText().toString().trim());
                jsonobject.put("RoleID", selectedRoleId);
                array.put(jsonobject);

                Map<String, String> param = new HashMap<>();
                param.put("Role", array.toString());


                changeRoleParamJson = new JSONObject(param.toString());

                changeRole(changeRoleParamJson);
                return;
            } catch (Exception e) {
                errorMsg = e.getMessage();
            }
        } else {
            errorMsg = getString(R.string.internet_fail);
        }

        showError(errorMsg);
    }

    private void changeRole(JSONObject request) {
        AppUtils.showLoadingDialog(this);
        String url = urls.changeRoleUrl;
        DebugLog.logInfo("Change Role url ", url);
        DebugLog.logInfo("Change Role request ", request.toString());

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, request, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppUtils.dismissLoadingDialog();
                try {
                    DebugLog.logInfo("Change Role Response ", response.toString());
                    String errorMsg;

                    // The result is compared case-insensitively with "success". An empty string
                    // shows no dialog, so the loading dialog closes with no message.
                    errorMsg = response.getString("ChangeRoleResult");
                    if (!TextUtils.isEmpty(errorMsg)) {
                        if (errorMsg.equalsIgnoreCase("success")) {
                            showSuccess();
                        } else {
                            showError(getString(R.string.please_try_after_some_time));
                        }
                    }

                } catch (Exception e) {
                    DebugLog.logInfo("Change Role Response exception", e.getMessage());
                    showError(e.getMessage());
                }
            }
        }, error -> {
            AppUtils.dismissLoadingDialog();
            showError(ErrorMessages.getErrorMessage(error, TsRoleChangeView.this));
        }) {
            // Sends an explicit JSON Content-Type header with the POST.
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
    }

    private void fetchDepartments(JSONObject request) {
        AppUtils.showLoadingDialog(this);
        String url = urls.departmentsUrl;
        DebugLog.logInfo("Get Departments List url ", url);
        DebugLog.logInfo("Get Departments List request ", request.toString());

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, request, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppUtils.dismissLoadingDialog();
                try {
                    DebugLog.logInfo("Get Departments List Response ", response.toString());
                    JSONObject obj;
                    String errorMsg, status, value;

                    // errorMsg receives the result string, which is itself a JSON array. Its first
                    // element carries STATUS and VALUE, and VALUE is a further JSON array that
                    // Gson maps to Role objects.
                    errorMsg = response.getString("GetDepartmentsResult");
                    if (!TextUtils.isEmpty(errorMsg)) {
                        JSONArray array = new JSONArray(errorMsg);
                        if (array.length() > 0) {
                            obj = array.getJSONObject(0);

                            status = obj.getString("STATUS");
                            if (!TextUtils.isEmpty(status)) {
                                value = obj.getString("VALUE");
                                if (!TextUtils.isEmpty(value) && status.equalsIgnoreCase("success")) {
                                    DebugLog.logInfo("Get Departments List Response exception", value);
                                    Gson jsonParser = new Gson();
                                    Role[] roles = jsonParser.fromJson(value, Role[].class);
                                    if (roles != null && roles.length > 0) {
                                        // Roles are appended to the list rather than replacing it.
                                        // This response is requested once per onCreate.
                                        departments.addAll(Arrays.asList(roles));
                                    }

                                }
                            }
                        }
                    }

                    // Called whether or not roles were added, so a non-success STATUS or an empty
                    // VALUE ends in the no-departments alert.
                    showDepartments();
                } catch (Exception e) {
                    DebugLog.logInfo("Get Departments List Response exception", e.getMessage());
                    showError(getString(R.string.webservice_error_found));
                }
            }
        }, error -> {
            AppUtils.dismissLoadingDialog();
            showError(ErrorMessages.getErrorMessage(error, TsRoleChangeView.this));
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
    }
}

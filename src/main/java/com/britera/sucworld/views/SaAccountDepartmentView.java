/*
 * Lists the accountants of the organization passed in the intent and lets the user add or remove
 * them. onCreate binds the views. initViews prepares the endpoint config, the shared accountants
 * list and a long-press handler. loadAccountants then posts a role-setting query whose reply fills
 * that list and builds a SpinnerItemAdapter over it. A long press posts a removal for that entry,
 * and the success dialog drops it from the list. The add button opens AddNewAccountDialogView,
 * whose "refresh" result reloads the list. A load that cannot be sent ends in an OK dialog that
 * finishes the activity, while server errors only show an alert.
 */
package com.britera.sucworld.views;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.CodedName;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.SpinnerItemAdapter;
import com.britera.sucworld.views.customui.dialogs.AddNewAccountDialogView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaAccountDepartmentView extends AppCompatActivity implements LoadListener {

    @BindView(R.id.list_view)
    ListView mListView;

    private ApiEndpoints apiConfig;
    /**
     * Null until showAccountantList first sees a non-empty list; a new adapter is made each time
     * that happens.
     */
    private SpinnerItemAdapter adapter;
    /**
     * Shared by the adapter, the long-press handler and both request flows. Long-press positions
     * index it directly, so it must hold the same items, in the same order, as the adapter shows.
     */
    private List<Object> accountants;
    /**
     * Read from the OrganizationCode extra; sent as OCODE when loading and handed to the add
     * dialog.
     */
    private String organizationCode;

    private void removeAccountant(final CodedName codedName) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            try {
                // Mode 2 with the entry's UCODE and role number 14 is the removal request; loading
                // uses Mode 3 with role 103.
                jsonObject.put("Mode", 2);
                jsonObject.put("UCODE", codedName.getUcode());
                jsonObject.put("RoleNo", "14");
                jsonArray.put(jsonObject);
                Map<String, String> params = new HashMap<String, String>();
                params.put("RoleSetting", jsonArray.toString());
                JSONObject jsonRequest = new JSONObject(params.toString());
                sendRoleSettingRequest(jsonRequest, codedName);
            } catch (Exception e) {
                // Without a network only an alert is shown and the screen stays, but a failure to
                // build the body finishes it.
                showErrorAndFinish(e.getMessage());
            }
        } else {
            showMessage(getString(R.string.internet_fail));
        }
    }

    /**
     * codedName is carried through so the success handler knows which entry to drop.
     */
    private void sendRoleSettingRequest(JSONObject jsonObject, final CodedName codedName) {
        String request = apiConfig.roleSettingUrl;
        DebugLog.logInfo("add new accountant url ", request);
        DebugLog.logInfo("add new accountant request ", jsonObject.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest roleRequest = new JsonObjectRequest(Request.Method.POST,
                request, jsonObject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        AppUtils.dismissLoadingDialog();

                        try {
                            DebugLog.logInfo("add new accountant Response " , response.toString());
                            // optString yields an empty string instead of throwing when the key is
                            // missing, so a missing result goes on to parseStatusResponse.
                            String responseText = response.optString("RoleSettingResult");
                            NamedValue statusResponse = CommonUtils.parseStatusResponse(SaAccountDepartmentView.this, responseText);
                            if (statusResponse.getKey().equalsIgnoreCase("success")) {
                                removeAccountantFromList(codedName);
                            } else {
                                showMessage(getString(R.string.please_try_after_some_time));
                            }
                        } catch (Exception e) {
                            DebugLog.logInfo("add new accountant Response exception " , e.getMessage());
                            showMessage(getString(R.string.please_try_after_some_time));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String error_message = ErrorMessages.getErrorMessage(error, SaAccountDepartmentView.this);
                        DebugLog.logInfo("add new accountant response error" , error_message);
                        AppUtils.dismissLoadingDialog();
                        showMessage(error_message);
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.getJsonHeaders();
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(roleRequest);
    }

    private void loadAccountants() {
        // Clearing and notifying before the request removes stale rows and stops a refresh from
        // appending to old entries.
        accountants.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        String message;
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            try {
                jsonObject.put("Mode", 3);
                jsonObject.put("OCODE", organizationCode);
                jsonObject.put("RoleNo", "103");

                jsonArray.put(jsonObject);
                Map<String, String> params = new HashMap<>();
                params.put("RoleSetting", jsonArray.toString());
                JSONObject jsonRequest = new JSONObject(params.toString());
                requestAccountantList(jsonRequest);
                return;
            } catch (Exception e) {
                message = e.getMessage();
            }
        } else {
            message = getString(R.string.internet_fail);
        }
        // Reached only when the request was never sent; OK on that dialog finishes the activity.
        showErrorAndFinish(message);
    }

    private void requestAccountantList(final JSONObject jsonObject) {
        String request = apiConfig.roleSettingUrl;
        DebugLog.logInfo("Get Accountants list url ", request);
        DebugLog.logInfo("Get Accountants list request ", jsonObject.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest classRequest = new JsonObjectRequest(Request.Method.POST,
                request, jsonObject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        AppUtils.dismissLoadingDialog();

                        try {
                            DebugLog.logInfo("Get Accountants list Response " , response.toString());
                            String responseText = response.optString("RoleSettingResult");
                            NamedValue result = CommonUtils.parseStatusResponse(SaAccountDepartmentView.this, responseText);
                            if (result.getKey().equalsIgnoreCase("success")) {
                                // The status value must be a String, otherwise the cast throws
                                // into the catch. Gson reads it as an array, so a JSON array of
                                // two objects adds two CodedName entries in server order.
                                String data = (String) result.getValue();
                                if (!TextUtils.isEmpty(data)) {
                                    Gson parser = new Gson();
                                    CodedName[] items = parser.fromJson(data, CodedName[].class);
                                    if (items != null && items.length > 0) {
                                        accountants.addAll(Arrays.asList(items));
                                    }
                                }
                            }
                            // Also runs on a non-success status, which leaves the list empty and
                            // leads to the no-information alert.
                            showAccountantList();
                        } catch (Exception e) {
                            DebugLog.logInfo("Get Accountants list Response exception " , e.getMessage());
                            showMessage(getString(R.string.please_try_after_some_time));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String error_message = ErrorMessages.getErrorMessage(error, SaAccountDepartmentView.this);
                        DebugLog.logInfo("Get Accountants list error" , error_message);
                        AppUtils.dismissLoadingDialog();
                        showMessage(error_message);
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.getJsonHeaders();
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(classRequest);
    }

    private void initViews() {
        apiConfig = ApiEndpoints.getInstance(this);
        accountants = new ArrayList<>();
        // A long press reads the same position from accountants, and only CodedName entries start
        // a removal. Returning false reports the event as not consumed.
        mListView.setOnItemLongClickListener((parent, view, position, id) -> {
            Object object = accountants.get(position);
            if (object instanceof CodedName) {
                CodedName codedName = (CodedName) object;
                removeAccountant(codedName);
            }
            return false;
        });
    }

    private void showAccountantList() {
        // An empty result keeps any earlier adapter, which loadAccountants already notified of the
        // cleared list, and shows an alert instead.
        if (!accountants.isEmpty()) {
            adapter = new SpinnerItemAdapter(SaAccountDepartmentView.this, accountants);
            adapter.enableDarkText();
            mListView.setAdapter(adapter);
        } else {
            showMessage(getString(R.string.no_information_available));
        }
    }

    private void showErrorAndFinish(String message) {
        if (!isFinishing()) {
            DialogUtils.showOkDialog(this, message, this);
        }
    }

    private void showMessage(String message) {
        if (!isFinishing()) {
            DialogUtils.showAlert(this, message);
        }
    }

    /**
     * The entry is dropped only in the success dialog's onResult. codedName is the instance taken
     * from accountants, so remove finds it.
     */
    private void removeAccountantFromList(final CodedName codedName) {
        if (!isFinishing()) {
            DialogUtils.showSuccessDialog(this,
                    getString(R.string.accountant_permission_removed_successfully),
                    new LoadListener() {
                        @Override
                        public void onOkClicked() {
                            //do nothing
                        }

                        @Override
                        public void onResult(Object result) {
                            accountants.remove(codedName);
                            adapter.notifyDataSetChanged();
                        }
                    });
        }
    }

    @OnClick(R.id.add_new_accountant_btn_field)
    public void addNewAccountantSelected() {
        // The dialog gets organizationCode and this activity as callback, so its "refresh" result
        // returns through onResult.
        AddNewAccountDialogView dialogView = AddNewAccountDialogView.newInstance(organizationCode);
        dialogView.setCallback(this);
        if (!isFinishing()) {
            dialogView.show(getSupportFragmentManager(), "Show Dialog");
        }
    }

    @Override
    public void onOkClicked() {
        finish();
    }

    @Override
    public void onResult(Object result) {
        if (result == null) {
            return;
        }

        // Only the string "refresh", compared ignoring case, reloads the list; any other result is
        // ignored.
        if (result instanceof String) {
            String type = (String) result;
            if (!TextUtils.isEmpty(type) && type.equalsIgnoreCase("refresh")) {
                loadAccountants();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.school_account_department_list);
        DebugLog.logInfo("Activity", "SaAccountDepartmentView");

        // bind must precede initViews, which uses mListView. initViews must precede
        // loadAccountants, which clears accountants and reads apiConfig.
        ButterKnife.bind(this);

        Bundle intent = getIntent().getExtras();
        if (intent != null) {
            organizationCode = intent.getString("OrganizationCode");
        }

        initViews();
        loadAccountants();
    }
}

/*
 * Collects a material name, posts it as one inventory record to the inventory-management endpoint
 * through Volley, and reports the outcome with alerts. The submit click runs submitMaterial, which
 * validates the name and builds the JSON. insertMaterial then sends it and reads the status. On
 * success, an OK dialog gets this fragment as its listener, so onOkClicked passes the trimmed
 * materialName to the listener set through setListener and then closes the dialog. uniqueCode is
 * read from the fragment arguments and is stamped as both creator and modifier.
 */
package com.britera.sucworld.views.customui.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreateMaterialsDialog extends DialogFragment implements LoadListener {
    private Dialog dialog;
    private ApiEndpoints apiEndpoints;
    private LoadListener listener;
    private EditText materialNameField;
    private Button submitButton;
    /**
     * materialName keeps the last trimmed input, so the success path can still hand it to the
     * listener after the request returns.
     */
    private String uniqueCode, materialName;

    public static CreateMaterialsDialog newInstance(String code) {
        CreateMaterialsDialog obj = new CreateMaterialsDialog();
        Bundle bundle = new Bundle();
        // The value is stored with putSerializable but read back with getString. This works
        // because the stored object is a String under the same key.
        bundle.putSerializable("UniqueCode", code);
        obj.setArguments(bundle);
        return obj;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        dialog = new Dialog(getActivity(), R.style.Theme_Custom_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(getActivity(), R.layout.create_materials_view, null);
        dialog.setContentView(view);
        DebugLog.logInfo("DialogFragment", "CreateMaterialsDialogFragment");
        Bundle bundle = getArguments();
        if (bundle != null) {
            uniqueCode = bundle.getString("UniqueCode");
        }
        initViews(view);
        return dialog;
    }

    private void initViews(View view) {
        Button cancelButton = view.findViewById(R.id.cancel_btn_field);
        submitButton = view.findViewById(R.id.submit_btn_field);
        materialNameField = view.findViewById(R.id.material_name_field);
        apiEndpoints = ApiEndpoints.getInstance(getActivity());
        cancelButton.setOnClickListener(view1 -> dismissDialog());
        submitButton.setOnClickListener(view1 -> submitMaterial());
    }

    private void submitMaterial() {
        String errorMessage;
        AppUtils.hideKeyboard(getActivity(), submitButton);
        materialName = materialNameField.getText().toString().trim();
        // Empty or whitespace-only input marks the field with an error, and nothing is sent.
        if (TextUtils.isEmpty(materialName)) {
            materialNameField.setError("Material Name Cannot be empty");
            return;
        }
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            // One timestamp is taken, so CreatedOn and ModifiedOn carry the same value.
            String now = CommonUtils.formatDateMdySlash(Calendar.getInstance());
            JSONObject material = new JSONObject();
            JSONArray materials = new JSONArray();
            try {
                material.put("Mode", 0);
                material.put("ItemName", materialName);
                material.put("CreatedOn", now);
                material.put("CreatedBy", uniqueCode);
                material.put("ModifiedOn", now);
                material.put("ModifiedBy", uniqueCode);
                material.put("SubItemNo", 0);
                material.put("SubItemName", materialName);
                materials.put(material);
                Map<String, String> requestMap = new HashMap<>();
                requestMap.put("IM", materials.toString());
                // HashMap.toString renders {IM=[...]}. The org.json parser accepts unquoted keys
                // and = as a separator, so the request object gets an IM key holding the parsed
                // array rather than a string.
                insertMaterial(new JSONObject(requestMap.toString()));
                return;
            } catch (Exception e) {
                // The exception message can be null. That null then goes straight to showAlert.
                errorMessage = e.getMessage();
            }
        } else {
            errorMessage = getString(R.string.internet_fail);
        }
        // Reached only when offline or when building the request threw, because a successful
        // hand-off returns earlier.
        showAlert(errorMessage);
    }

    private void insertMaterial(JSONObject request) {
        DebugLog.logInfo("insert materials URL ", apiEndpoints.inventoryManagementUrl);
        DebugLog.logInfo("insert materials request ", request.toString());
        // The loading dialog is shown before the request is queued, and both callbacks dismiss it
        // first, so it does not outlive the request.
        AppUtils.showLoadingDialog(getActivity());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, apiEndpoints.inventoryManagementUrl, request, response -> {
            String message;
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("insert materials Response ", response.toString());
                // CommonUtils.parseStatusResponse turns the InventoryManagementResult string into
                // a key/value pair. A key of success in any letter case counts as success, and
                // otherwise the value is shown. A missing result key throws, and its message is
                // shown instead.
                NamedValue statusValue = CommonUtils.parseStatusResponse(getActivity(), response.getString("InventoryManagementResult"));
                if (statusValue.getKey().equalsIgnoreCase("success")) {
                    showSuccessMessage();
                    return;
                }
                message = statusValue.getValue().toString();
            } catch (Exception e) {
                DebugLog.logInfo("insert materials exception", e.getMessage());
                message = e.getMessage();
            }
            showAlert(message);
        }, volleyError -> {
            String errorMessage = ErrorMessages.getErrorMessage(volleyError, getActivity());
            DebugLog.logInfo("insert materials error", errorMessage);
            AppUtils.dismissLoadingDialog();
            showAlert(errorMessage);
        }){
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    private void showSuccessMessage() {
        // Network callbacks can arrive after the host activity is gone or finishing, so dialogs
        // are shown only while it is still usable.
        if (getActivity() != null && !getActivity().isFinishing()) {
            DialogUtils.showOkDialog(getActivity(), "Material Inserted successfully", this);
        }
    }

    private void showAlert(String message) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            DialogUtils.showAlert(getActivity(), message);
        }
    }

    public void setListener(LoadListener loadListener) {
        this.listener = loadListener;
    }

    @Override
    public void onOkClicked() {
        notifyResult();
    }

    private void notifyResult() {
        // Without a listener, the user sees a retry alert and the form stays open.
        if (listener == null) {
            showAlert(getString(R.string.please_try_after_some_time));
            return;
        }
        listener.onResult(materialName);
        dismissDialog();
    }

    /**
     * Results are ignored here; this fragment acts as a LoadListener for the success OK dialog.
     */
    @Override
    public void onResult(Object obj) {
    }

    private void dismissDialog() {
        // Guarded so that a call does nothing when the dialog was never created or is already
        // closed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}

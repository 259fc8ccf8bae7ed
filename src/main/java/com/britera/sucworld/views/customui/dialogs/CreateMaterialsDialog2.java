/*
 * Lets the user type a material name and posts it to the school inventory endpoint. Submit trims
 * and checks the name, checks the network, wraps one record in an array under
 * "SchoolInventoryManagement" and queues a Volley POST on the application's shared request queue.
 * The SchoolInventoryManagementResult text is parsed into a key/value status. On success an OK
 * dialog opens with this fragment as its callback, and pressing OK passes the material name to the
 * listener given to setListener and closes the dialog. The code passed to newInstance is sent in
 * both CreatedBy and UCODE.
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
import com.britera.sucworld.utils.NetworkUtils;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreateMaterialsDialog2 extends DialogFragment implements LoadListener {

    /**
     * Written by validateAndSubmit and handed to the listener after a success, so the listener
     * sees the same trimmed name that was posted.
     */
    private String itemName;
    private ApiEndpoints urls;
    private EditText nameField;
    /**
     * Created in onCreateDialog. dismissDialog checks it for null and for isShowing before
     * dismissing.
     */
    private Dialog dialog;
    /**
     * Stays null until setListener is called. While it is null, pressing OK only shows a try-later
     * alert and leaves the dialog open.
     */
    private LoadListener listener;

    private String uniqueCode;

    private void dismissDialog() {
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Puts the code into the arguments Bundle so it survives recreation. onCreateDialog reads it
     * back with the same "UniqueCode" key.
     */
    public static CreateMaterialsDialog2 newInstance(String uniqueCode) {
        CreateMaterialsDialog2 frag = new CreateMaterialsDialog2();
        Bundle args = new Bundle();
        args.putSerializable("UniqueCode", uniqueCode);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Reached only through onOkClicked, after the server reported success.
     */
    private void notifyListenerAndDismiss() {
        if (null == listener) {
            showAlert(getString(R.string.please_try_after_some_time));
            return;
        }
        listener.onResult(itemName);
        dismissDialog();
    }

    private void bindViews(View view) {
        Button cancelBtn = view.findViewById(R.id.cancel_btn_field);
        Button submitBtn = view.findViewById(R.id.submit_btn_field);
        nameField = view.findViewById(R.id.material_name_field);
        // Must be set before the submit button can reach submitRequest, which reads
        // schoolInventoryUrl from it.
        urls = ApiEndpoints.getInstance(getActivity());
        cancelBtn.setOnClickListener(v -> {
            dismissDialog();

        });

        submitBtn.setOnClickListener(v -> {
            AppUtils.hideKeyboard(getActivity(), submitBtn);
            validateAndSubmit();

        });
    }

    private void showAlert(String message) {
        DialogUtils.showAlert(getActivity(), message);
    }

    private void showSuccessToast() {
        // Shows an OK dialog with a fixed message. Passing this as the LoadListener routes the OK
        // press to onOkClicked.
        DialogUtils.showOkDialog(getActivity(), "Material Inserted successfully", this);
    }

    private void submitRequest(final JSONObject json) {
        DebugLog.logInfo("insert materials URL ", urls.schoolInventoryUrl);
        DebugLog.logInfo("insert materials request ", json.toString());
        AppUtils.showLoadingDialog(getActivity());
        JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.POST, urls.schoolInventoryUrl, json,
                response -> {
                    // Closed first in both callbacks, so the loading dialog never outlives the
                    // request.
                    AppUtils.dismissLoadingDialog();
                    try {
                        DebugLog.logInfo("insert materials Response ", response.toString());
                        String result =
                                response.getString("SchoolInventoryManagementResult");
                        // An absent result key or unparsable text throws into the catch below, and
                        // the exception message is shown.
                        NamedValue status = CommonUtils.parseStatusResponse(getActivity(), result);

                        // The comparison ignores case. Any other key shows the status value as the
                        // error text.
                        if (status.getKey().equalsIgnoreCase("success")) {
                            showSuccessToast();
                        } else {
                            showAlert(status.getValue().toString());
                        }
                    } catch (Exception e) {
                        DebugLog.logInfo("insert materials exception", e.getMessage());
                        showAlert(e.getMessage());
                    }
                }, error -> {
            DebugLog.logInfo("insert materials error", "" + error);
            AppUtils.dismissLoadingDialog();
            showAlert(getString(R.string.webservice_error_found));
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        // The callbacks arrive later on the main thread, so the dialog stays open and interactive
        // until a response comes back.
        SucApplicationController.getInstance().addToRequestQueue(jsonReq);
    }

    private void validateAndSubmit() {
        // Whitespace-only input trims to empty and sets the field error instead of sending.
        itemName = nameField.getText().toString().trim();
        if (TextUtils.isEmpty(itemName)) {
            nameField.setError("Material Name Cannot be empty");
        } else if (NetworkUtils.isNetworkAvailable(getActivity())) {
            JSONObject oj = new JSONObject();
            JSONArray array = new JSONArray();
            try {
                // Mode is a fixed number, and ItemNo is sent empty on every insert from this
                // dialog.
                oj.put("Mode", 1);
                oj.put("ItemName", itemName);
                oj.put("CreatedBy", uniqueCode);
                oj.put("ItemNo", "");
                oj.put("UCODE", uniqueCode);

                array.put(oj);
                Map<String, String> map = new HashMap<>();
                // The map's toString text, {SchoolInventoryManagement=[...]}, is parsed back into
                // the request body by the JSONObject constructor.
                map.put("SchoolInventoryManagement", array.toString());
                submitRequest(new JSONObject(map.toString()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            showAlert(getString(R.string.internet_fail));
        }
    }

    @Override
    public void onOkClicked() {
        notifyListenerAndDismiss();
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        // The title feature is removed before setContentView. The argument is read before
        // bindViews so submit has the code.
        dialog = new Dialog(getActivity(), R.style.Theme_Custom_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(getActivity(), R.layout.create_materials_view, null);
        dialog.setContentView(view);
        DebugLog.logInfo("DialogFragment", "SaCreateMaterialsDialogFragment");
        Bundle args = getArguments();
        if (null != args) {
            uniqueCode = args.getString("UniqueCode");
        }
        bindViews(view);
        return dialog;
    }

    public void setListener(LoadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResult(Object object) {

    }
}

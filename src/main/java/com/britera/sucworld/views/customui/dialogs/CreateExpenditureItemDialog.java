/*
 * Lets the user type an expenditure item name and posts it to the petty-cash endpoint. Submit
 * trims and checks the name, checks the network, wraps one record in an array under "PCM" and
 * queues a Volley POST on the application's shared request queue. The PettyCashManagementResult
 * text is parsed into a key/value status. On success an OK dialog opens with this fragment as its
 * callback, and pressing OK passes the item name to the listener given to setListener and closes
 * the dialog. The code passed to newInstance is sent in both CreatedBy and OCODE.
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

public class CreateExpenditureItemDialog extends DialogFragment implements LoadListener {

    /**
     * Set by validateAndSubmit before the request is built and read again in
     * notifyListenerAndDismiss, so the listener gets the same trimmed name that was sent.
     */
    private String itemName;
    private ApiEndpoints urls;
    private EditText nameField;
    /**
     * Built in onCreateDialog. dismissDialog closes this instance and does nothing if it is null
     * or already hidden.
     */
    private Dialog dialog;
    /**
     * Stays null until setListener is called. While it is null, the OK step shows a try-later
     * alert and the dialog stays open.
     */
    private LoadListener listener;
    private String uniqueCode;

    private void dismissDialog() {
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * The code is kept in the fragment arguments so it survives recreation. onCreateDialog reads
     * it back under the same "UniqueCode" key.
     */
    public static CreateExpenditureItemDialog newInstance(String uniqueCode) {
        CreateExpenditureItemDialog frag = new CreateExpenditureItemDialog();
        Bundle args = new Bundle();
        args.putSerializable("UniqueCode", uniqueCode);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Runs only from onOkClicked, after a success response.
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
        nameField = view.findViewById(R.id.expenditure_item_name_field);
        // Fetched here, before any click can reach submitRequest, which reads pettyCashUrl from
        // it.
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

    private void showSuccessToast(String message) {
        // Shows an OK dialog rather than a toast. Passing this as the LoadListener is what sends
        // the OK press back to onOkClicked.
        DialogUtils.showOkDialog(getActivity(), message, this);
    }

    private void submitRequest(final JSONObject json) {
        DebugLog.logInfo("insert expenditure item URL ", urls.pettyCashUrl);
        DebugLog.logInfo("insert expenditure item request ", json.toString());
        AppUtils.showLoadingDialog(getActivity());
        JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.POST, urls.pettyCashUrl, json,
                response -> {
                    // The loading dialog is dismissed first in both the response and error
                    // callbacks, so it closes however the request ends.
                    AppUtils.dismissLoadingDialog();
                    try {
                        DebugLog.logInfo("insert expenditure item Response ", response.toString());
                        String result =
                                response.getString("PettyCashManagementResult");
                        // A missing PettyCashManagementResult key or a parse failure falls to the
                        // catch below, and the exception message is shown as an alert.
                        NamedValue status = CommonUtils.parseStatusResponse(getActivity(), result);

                        // The key is compared without regard to case, so "Success" and "SUCCESS"
                        // both count. Any other key shows the status value as the alert text.
                        if (status.getKey().equalsIgnoreCase("success")) {
                            showSuccessToast(getString(R.string.expenditure_item_created_successfully));
                        } else {
                            showAlert(status.getValue().toString());
                        }
                    } catch (Exception e) {
                        DebugLog.logInfo("insert expenditure item exception", e.getMessage());
                        showAlert(e.getMessage());
                    }
                }, error -> {
            DebugLog.logInfo("insert expenditure item error", "" + error);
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
        // Volley runs the request off the main thread and delivers both callbacks on the main
        // thread, so they can touch views and dialogs.
        SucApplicationController.getInstance().addToRequestQueue(jsonReq);
    }

    private void validateAndSubmit() {
        // Trimming first makes a name of only spaces count as empty, which shows the field error
        // instead of sending.
        itemName = nameField.getText().toString().trim();
        if (TextUtils.isEmpty(itemName)) {
            nameField.setError("Expenditure Item Name Cannot be empty");
        } else if (NetworkUtils.isNetworkAvailable(getActivity())) {
            JSONObject oj = new JSONObject();
            JSONArray array = new JSONArray();
            try {
                // Mode and UserType are fixed numbers sent with every create request from this
                // dialog.
                oj.put("Mode", 3);
                oj.put("UserType", 1);
                oj.put("CreatedBy", uniqueCode);
                oj.put("Category", itemName);
                oj.put("OCODE", uniqueCode);

                array.put(oj);
                Map<String, String> map = new HashMap<>();
                // HashMap.toString renders the map as {PCM=[...]}, and the JSONObject constructor
                // parses that text back into the request body.
                map.put("PCM", array.toString());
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
        // The no-title feature is requested before setContentView. bindViews runs last, after the
        // argument has been read into uniqueCode.
        dialog = new Dialog(getActivity(), R.style.Theme_Custom_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(getActivity(), R.layout.create_expenditure_item_name_view, null);
        dialog.setContentView(view);
        DebugLog.logInfo("DialogFragment", "SaCreateExpenditureItemDialogFragment");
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

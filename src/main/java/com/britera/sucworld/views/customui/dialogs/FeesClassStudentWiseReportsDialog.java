/*
 * Builds its dialog around a list view, then sends one POST each time the dialog is created and
 * fills the list when Volley delivers the answer. The organization code and class name must be in
 * the arguments before onCreateDialog, which copies them into the fields that requestStudentFees
 * reads. Every message goes through showMessage with this dialog as its LoadListener, so pressing
 * OK in the message calls onOkClicked and closes the report as well.
 */
package com.britera.sucworld.views.customui.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.FeeReceipt;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.FeesReportAdapter2;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Student-wise fee report of one class. Asks the organization fees service (the class-wise
 * screen's request with MODE 2 and the class name) and lists each student's total, collected,
 * concession and balance. Errors and an empty answer show a message whose OK closes the dialog.
 */
public class FeesClassStudentWiseReportsDialog extends DialogFragment implements LoadListener {

    private ListView listView;
    private String organizationCode;
    private String className;

    public static FeesClassStudentWiseReportsDialog newInstance(String organizationCode, String className) {
        FeesClassStudentWiseReportsDialog dialog = new FeesClassStudentWiseReportsDialog();
        Bundle args = new Bundle();
        args.putString("OrganizationCode", organizationCode);
        args.putString("ClassName", className);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * getDialog is null before the dialog is created and after it is torn down; both cases, and a
     * dialog that is already hidden, are skipped.
     */
    private void dismissDialog() {
        Dialog dialog = getDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Skipped when the fragment has no activity or its activity is finishing, since there is
     * nowhere to show the message.
     */
    private void showMessage(String message) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            DialogUtils.showOkDialog(getActivity(), message, this);
        }
    }

    private void requestStudentFees() {
        // Without a network no request is sent, and OK on the message closes the dialog.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            showMessage(getString(R.string.internet_fail));
            return;
        }
        try {
            JSONObject params = new JSONObject();
            params.put("OCODE", organizationCode);
            params.put("MODE", 2);
            params.put("CLASSNAME", className);
            JSONArray array = new JSONArray();
            array.put(params);
            JSONObject body = new JSONObject();
            // The value is the array's text, not the array itself. The body therefore maps
            // OrganizationFees to a string that holds a one-element array containing the params
            // object.
            body.put("OrganizationFees", array.toString());
            String url = ApiEndpoints.getInstance(getActivity()).totalOrgFeesDetailsUrl;
            DebugLog.logInfo("get class student wise fees request ", body.toString());
            // Volley runs both listeners on the main thread once the answer arrives. A missing
            // result field gives an empty string, which ends in the no-information message. The
            // error path checks isAdded first because getString needs an attached fragment.
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, body,
                    response -> showStudentFees(response.optString("GetTotalOrganizationFeesDetailsResult")),
                    error -> { if (isAdded()) showMessage(getString(R.string.webservice_error_found)); }) {
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    return headers;
                }
            };
            SucApplicationController.getInstance().addToRequestQueue(request);
        } catch (Exception e) {
            // Reached when building the body fails; the exception's message is shown in place of a
            // result.
            showMessage(e.getMessage());
        }
    }

    private void showStudentFees(String result) {
        // A dialog closed or turned away before the answer has no activity to show it on.
        if (!isAdded()) return;
        List<FeeReceipt> reports = new ArrayList<>();
        try {
            if (!TextUtils.isEmpty(result)) {
                // Malformed or non-array text throws and is logged, and the text null parses to
                // null; both cases leave the list empty.
                FeeReceipt[] items = new Gson().fromJson(result, FeeReceipt[].class);
                if (items != null) {
                    reports.addAll(Arrays.asList(items));
                }
            }
        } catch (Exception e) {
            DebugLog.logInfo("get class student wise fees exception", e.getMessage());
        }
        // Empty covers no text, unreadable text and an empty array alike.
        if (reports.isEmpty()) {
            showMessage(getString(R.string.no_information_available));
        } else {
            listView.setAdapter(new FeesReportAdapter2(getActivity(), reports));
        }
    }

    @Override
    public void onOkClicked() {
        // OK on any message from showMessage closes the report as well.
        dismissDialog();
    }

    @Override
    public void onResult(Object result) {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        DebugLog.logInfo("DialogFragment", "FeesClassStudentWiseReportsDialog");
        Dialog dialog = new Dialog(getActivity(), R.style.DialogFragmentStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View mainView = View.inflate(getActivity(), R.layout.custom_list_view, null);
        dialog.setContentView(mainView);
        // Looked up before the request goes out, because showStudentFees writes to it when the
        // answer arrives.
        listView = mainView.findViewById(R.id.custom_list_view);
        Bundle args = getArguments();
        if (args != null) {
            organizationCode = args.getString("OrganizationCode");
            className = args.getString("ClassName");
        }
        requestStudentFees();
        return dialog;
    }
}

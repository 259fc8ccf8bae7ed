/*
 * Loads one petty cash expenditure, shows it for review, and posts an approve or reject decision
 * for it. onCreateDialog reads the expenditure id, wires the views and posts a Mode "11" request;
 * its response is parsed with Gson into an ExpenditureRecord and bound to the fields. Accept and
 * Reject set status to 1 or 2 and post a Mode "12" request carrying it. A success reply opens an
 * OK dialog whose button calls onOkClicked, which reports the id to the host's listener as an
 * "update" result and closes the dialog. initViews must run before either request because it
 * creates config, whose pettyCashUrl both requests use.
 */
package com.britera.sucworld.views.customui.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.ExpenditureRecord;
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
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PettyCashApprovalDialog extends DialogFragment implements LoadListener {

    /**
     * status starts at -1 and is set to 1 by approve and 2 by reject right before each submission,
     * so a sent request carries 1 or 2. expenditureId comes from the arguments and stays 0 if they
     * are missing.
     */
    private int status = -1, expenditureId;

    /**
     * Replaced by the record parsed from the details response; initViews gives it an empty record
     * until then.
     */
    private ExpenditureRecord details;

    private Dialog dialog;

    /**
     * Resolved in initViews and read by both network calls for the endpoint URL.
     */
    private ApiEndpoints config;

    private TextView itemNameField, paidToField, paidByField, dateTimeField, amountField, commentsField;

    private ImageView billPhotoField;

    /**
     * Host callback set through setListener; when it is null, OK after a success only closes the
     * dialog.
     */
    private LoadListener listener;

    private void approve() {
        status = 1;
        this.submitApproval();
    }

    /**
     * Builds a one-element array holding Mode, ID and IsApprove and wraps it under "PCM". Without
     * a network connection, or if building the JSON throws, no request is sent and the error text
     * is shown instead; the early return keeps a sent request from also showing an error.
     */
    private void submitApproval() {
        String error = "";
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            JSONArray mainNode = new JSONArray();
            JSONObject parent = new JSONObject();
            try {
                parent.put("Mode", "12");
                parent.put("ID", expenditureId);
                parent.put("IsApprove", status);
                mainNode.put(parent);
                Map<String, String> body = new HashMap<>();
                body.put("PCM", mainNode.toString());
                // The map's toString() form "{PCM=[...]}" is parsed leniently into the request body
                this.sendApprovalRequest(new JSONObject(body.toString()));
                return;
            } catch (Exception e) {
                error = e.getMessage();
            }
        } else {
            error = getString(R.string.internet_fail);
        }
        this.showError(error);
    }

    private void sendApprovalRequest(JSONObject body) {
        // The loading dialog is shown here and dismissed first in both the response handler and
        // the error handler, so it closes whatever the outcome, even when parsing then throws.
        AppUtils.showLoadingDialog(getActivity());

        DebugLog.logInfo("approve or rejected url ", config.pettyCashUrl);
        DebugLog.logInfo("approve or rejected request ", body.toString());

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, config.pettyCashUrl, body, response -> {
            AppUtils.dismissLoadingDialog();

            try {
                DebugLog.logInfo("approve or rejected Response ", response.toString());
                // A missing PettyCashManagementResult key throws, and its message is shown through
                // the catch block; an empty string shows the generic retry message.
                String result = response.getString("PettyCashManagementResult");
                if (!TextUtils.isEmpty(result)) {
                    // parseStatusResponse turns the result string into a NamedValue whose key
                    // decides success and whose value carries the message to show.
                    NamedValue namedValue = CommonUtils.parseStatusResponse(getActivity(), result);
                    // A key equal to "success", in any letter case, shows a success message;
                    // any other key shows the returned message as an error.
                    if (namedValue.getKey().equalsIgnoreCase("success")) {
                        this.showSuccessDialog(namedValue.getValue().toString());
                    } else {
                        this.showError(String.valueOf(namedValue.getValue()));
                    }
                } else
                    this.showError(getString(R.string.please_try_after_some_time));
            } catch (Exception e) {
                DebugLog.logInfo("approve or rejected Response exception", e.getMessage());
                this.showError(e.getMessage());
            }
        }, error -> {
            String errorMessage = ErrorMessages.getErrorMessage(error, getActivity());
            DebugLog.logInfo("approve or rejected Response error", errorMessage);
            AppUtils.dismissLoadingDialog();
            showError(errorMessage);
        }) {

            // Sends a JSON UTF-8 Content-Type header with the request; the details request uses
            // the same override.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }

        };
        // Volley runs the request from its queue and delivers either callback later on the main
        // thread, after this method has returned.
        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Posts the Mode "11" body and expects PettyCashManagementResult to hold a JSON array in
     * string form, of which only the first element is used. An empty string or an empty array
     * shows the retry message and leaves the fields unfilled.
     */
    private void fetchDetails(JSONObject body) {

        AppUtils.showLoadingDialog(getActivity());

        DebugLog.logInfo("get approvals or rejected details url ", config.pettyCashUrl);
        DebugLog.logInfo("get approvals or rejected details  request ", body.toString());

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, config.pettyCashUrl, body, response -> {
            AppUtils.dismissLoadingDialog();

            try {
                DebugLog.logInfo("get approvals or rejected details  Response ", response.toString());
                String result = response.getString("PettyCashManagementResult");
                if (!TextUtils.isEmpty(result)) {
                    JSONArray array = new JSONArray(result);
                    if (array.length() > 0) {
                        JSONObject detailsNode = array.getJSONObject(0);
                        Gson parser = new Gson();
                        // Gson maps the element's fields onto ExpenditureRecord by name, replacing
                        // the empty record set up in initViews.
                        details = parser.fromJson(detailsNode.toString(), ExpenditureRecord.class);
                        this.bindDetails();
                    } else
                        this.showError(getString(R.string.please_try_after_some_time));
                } else
                    this.showError(getString(R.string.please_try_after_some_time));
            } catch (Exception e) {
                DebugLog.logInfo("get approvals or rejected details Response exception", e.getMessage());
                this.showError(e.getMessage());
            }
        }, error -> {
            String errorMessage = ErrorMessages.getErrorMessage(error, getActivity());
            DebugLog.logInfo("get approvals or rejected details Response error", errorMessage);
            AppUtils.dismissLoadingDialog();
            showError(errorMessage);
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }

        };
        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
    }

    /**
     * The id travels in the arguments under "ExpenditureID" so it is kept when the fragment is
     * recreated and is read back in onCreateDialog.
     */
    public static PettyCashApprovalDialog newInstance(int ExpenditureID) {
        PettyCashApprovalDialog fragment = new PettyCashApprovalDialog();

        Bundle args = new Bundle();

        args.putInt("ExpenditureID", ExpenditureID);

        fragment.setArguments(args);

        return fragment;
    }

    private void initViews(View view) {
        itemNameField = view.findViewById(R.id.item_name_field);
        paidToField = view.findViewById(R.id.transaction_done_to_field);
        paidByField = view.findViewById(R.id.transaction_done_by_field);
        dateTimeField = view.findViewById(R.id.date_time_field);
        amountField = view.findViewById(R.id.expenditure_amount_field);
        commentsField = view.findViewById(R.id.comments_field);
        billPhotoField = view.findViewById(R.id.bill_photo_image_field);
        // Starts as an empty record so details is not null before the first response arrives.
        details = new ExpenditureRecord();
        config = ApiEndpoints.getInstance(getActivity());

        // Each tap on Accept or Reject posts its own request, including repeated taps and taps
        // made before the details have loaded.
        view.findViewById(R.id.accept_btn_field).setOnClickListener(view1 -> this.approve());

        view.findViewById(R.id.reject_btn_field).setOnClickListener(view1 -> this.reject());
    }

    private void reject() {
        status = 2;
        this.submitApproval();
    }

    private void showSuccessDialog(String message) {
        if (!getActivity().isFinishing()) {
            DialogUtils.showOkDialog(getActivity(), message, this);
        }
    }

    /**
     * Also checks getActivity for null, since network callbacks can arrive after the fragment has
     * left its activity.
     */
    private void showError(String message) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            DialogUtils.showAlert(getActivity(), message);
        }
    }

    /**
     * Fills each field from details: the bill photo is decoded from the record into a Bitmap, and
     * the timestamp is formatted by CommonUtils before display.
     */
    private void bindDetails() {

        itemNameField.setText(details.getItemName());
        paidByField.setText(details.getTransactionDoneBy());
        paidToField.setText(details.getTransactionDoneTo());
        amountField.setText(String.valueOf(details.getExpenditureAmount()));
        commentsField.setText(details.getComments());

        Bitmap bitmap = CommonUtils.decodeProfileBitmap(details.getBillPhoto());

        billPhotoField.setImageBitmap(bitmap);

        String dateTime = CommonUtils.formatTimestampDmyDateTime24h(details.getDateTime());

        dateTimeField.setText(dateTime);
    }

    /**
     * Reached from the OK button of the success dialog, since showSuccessDialog passes this as its
     * listener. For id 42 the host receives a NamedValue with key "update" and value 42, and then
     * the dialog closes.
     */
    @Override
    public void onOkClicked() {
        if (listener != null) {
            NamedValue item = new NamedValue();
            item.setKey("update");
            item.setValue(expenditureId);
            listener.onResult(item);
        }
        this.dismissDialog();
    }

    /**
     * Results sent to this dialog are ignored.
     */
    @Override
    public void onResult(Object result) {

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        dialog = new Dialog(getActivity(), R.style.DialogFragmentStyle);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setCanceledOnTouchOutside(false);

        View view = View.inflate(getActivity(), R.layout.petty_cash_expenditure_approvals_or_rejected_view, null);

        dialog.setContentView(view);

        Bundle args = getArguments();

        if (args != null) expenditureId = args.getInt("ExpenditureID");

        DebugLog.logInfo("DialogFragment", "PettyCashExpenditureApprovalOrRejectedDialogView");
        this.initViews(view);

        // Uses the same body shape as submitApproval, but with Mode "11" and no IsApprove. If no
        // network is available or an exception is thrown, the error is shown and the empty dialog
        // is still returned.
        String error = "";
        if (NetworkUtils.isNetworkAvailable(getActivity())) {

            JSONArray mainNode = new JSONArray();
            JSONObject parent = new JSONObject();
            try {
                parent.put("Mode", "11");
                parent.put("ID", expenditureId);
                mainNode.put(parent);
                Map<String, String> body = new HashMap<>();
                body.put("PCM", mainNode.toString());
                // As with the approval body, the map's "{PCM=[...]}" text is parsed leniently, so
                // PCM becomes a JSON array value rather than a quoted string.
                this.fetchDetails(new JSONObject(body.toString()));
                return dialog;
            } catch (Exception e) {
                error = e.getMessage();
            }
        } else {
            error = getString(R.string.internet_fail);
        }
        this.showError(error);

        return dialog;
    }

    /**
     * Must be called before a success is confirmed for the host to receive the "update" result.
     */
    public void setListener(LoadListener listener) {
        this.listener = listener;

    }
}

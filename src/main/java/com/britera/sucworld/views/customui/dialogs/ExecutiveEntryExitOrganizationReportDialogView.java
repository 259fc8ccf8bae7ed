/*
 * Dialog that shows an organization photo from a record and lets the user approve or reject it.
 * Approve and reject set verificationBit to 2 or 3 and call submitVerification, which builds a
 * PhotoQCStatusChange body with the record's SNO and posts it. On a success reply it shows a
 * success dialog, whose result calls finishVerification. finishVerification writes the bit into
 * the record, passes the record to the listener and closes this dialog.
 */
package com.britera.sucworld.views.customui.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.britera.sucworld.GlideApp;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.OrganizationRecord;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExecutiveEntryExitOrganizationReportDialogView extends android.support.v4.app.DialogFragment implements LoadListener {

    @BindView(com.britera.sucworld.R.id.organization_image_field)
    ImageView mOrganizationImageField;

    private LoadListener listener;

    /**
     * Record read from the arguments; its SNo identifies the entry, and it receives the new bit
     * after a successful update.
     */
    private OrganizationRecord executiveDetails;

    /**
     * Set to 2 by approve and 3 by reject, and -1 until a button is pressed. It is sent in the
     * request, chooses the success message and is written into the record.
     */
    private int verificationBit = -1;

    /**
     * Uses the current verificationBit, so a button handler must set it first. After queueing the
     * request it returns; being offline or hitting an exception while building the body shows an
     * alert instead.
     */
    private void submitVerification(){
        String error;
        if (NetworkUtils.isNetworkAvailable(Objects.requireNonNull(getActivity()))){
            JSONArray array = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("Mode","PhotoQCStatusChange");
                jsonObject.put("PhotoVerficationBit",verificationBit);
                jsonObject.put("SNO",executiveDetails.getSNo());
                array.put(jsonObject);
                Map<String,String> map = new HashMap<>();
                map.put("ExecutiveLogoutsPhotoCheck",array.toString());
                JSONObject object = new JSONObject(map.toString());
                sendVerificationRequest(object);
                return;
            }catch (Exception e){
                error = e.getMessage();
            }
        }else{
            error = getString(com.britera.sucworld.R.string.internet_fail);
        }
        showError(error);
    }

    /**
     * Keeps its own loading dialog in a local variable, so each callback dismisses exactly the
     * dialog this request opened.
     */
    private void sendVerificationRequest(JSONObject requestObject){
        Dialog dialog = ProgressDialogHelper.companion.createLoadingDialog(getActivity());
        dialog.show();
        String url = ApiEndpoints.getInstance(getActivity()).executiveLogoutsPhotoCheckUrl;
        DebugLog.logInfo("approve or reject executive logouts request url ",url);
        DebugLog.logInfo("approve or reject executive logouts request ",requestObject.toString());

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url,requestObject,response -> {
            dialog.dismiss();
            try {
                DebugLog.logInfo("approve or reject executive response ",response);
                // getString throws when the result key is missing, so that case reaches the catch
                // and shows the exception message.
                String responseString = response.getString("ExecutiveLogoutsPhotoCheckResult");
                String status = CommonUtils.parseStatusResponse(Objects.requireNonNull(getActivity()),responseString).getKey();
                // Only an exact lowercase "success" passes; the bit then chooses between the
                // approved and rejected messages.
                if (status.equals("success") && status.toLowerCase().equals("success".toLowerCase())){
                    showSuccess(verificationBit == 2 ? getString(com.britera.sucworld.R.string.approved_successfully) : getString(com.britera.sucworld.R.string.rejected_successfully));
                }else{
                    showError(getString(com.britera.sucworld.R.string.no_information_available));
                }
            }catch (Exception e){
                showError(e.getMessage());
            }
        },error -> {
            String errorMessage = ErrorMessages.getErrorMessage(error,getActivity());
            DebugLog.logInfo("get executive photo reports error",errorMessage);
            dialog.dismiss();
            showError(errorMessage);
        }){
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String,String> headers = new HashMap<>();
                headers.put("Content-Type","application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(request);
    }

    private void dismissDialog(){
        if (getDialog() != null && getDialog().isShowing()){
            getDialog().dismiss();
        }
    }

    /**
     * Called when the success dialog reports a result. The listener must already be set through
     * setListener, because it is called here without a null check, and it receives the same record
     * object with its bit updated.
     */
    private void finishVerification(){
        executiveDetails.setPhotoVerificationBit(verificationBit);
        listener.onResult(executiveDetails);
        dismissDialog();
    }

    /**
     * Stores the record under ExecutiveDetails, which onCreateDialog reads back.
     */
    public static ExecutiveEntryExitOrganizationReportDialogView newInstance(OrganizationRecord record){
        ExecutiveEntryExitOrganizationReportDialogView view = new ExecutiveEntryExitOrganizationReportDialogView();
        Bundle bundle = new Bundle();
        bundle.putSerializable("ExecutiveDetails",record);
        view.setArguments(bundle);
        return view;
    }

    /**
     * requireNonNull throws if the fragment has no activity; a finishing activity skips the alert.
     */
    private void showError(String error){
        if (Objects.requireNonNull(getActivity()).isFinishing()) return;
        DialogUtils.showAlert(getActivity(),error);
    }

    private void showSuccess(String msg){
        if (Objects.requireNonNull(getActivity()).isFinishing()) return;
        // The anonymous listener ignores OK and runs finishVerification on any result.
        DialogUtils.showSuccessDialog(getActivity(), msg, new LoadListener() {
            @Override
            public void onOkClicked() {

            }

            @Override
            public void onResult(Object obj) {
                finishVerification();
            }
        });
    }

    public void setListener(LoadListener listener) {
        this.listener = listener;
    }

    @OnClick(com.britera.sucworld.R.id.approve_btn_field)
    public void approveSelected(){
        verificationBit = 2;
        submitVerification();
    }
    /**
     * The fragment's own LoadListener methods: OK closes the dialog, and results are ignored.
     */
    @Override
    public void onOkClicked() {
        dismissDialog();
    }

    @Override
    public void onResult(Object obj) {

    }

    @OnClick(com.britera.sucworld.R.id.reject_btn_field)
    public void rejectSelected(){
        verificationBit = 3;
        submitVerification();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        Dialog dialog = new Dialog(Objects.requireNonNull(getActivity()),com.britera.sucworld.R.style.DialogFragmentStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        View view = View.inflate(getActivity(),com.britera.sucworld.R.layout.executive_entry_exit_org_report_details_view,null);
        dialog.setContentView(view);
        ButterKnife.bind(this, view);
        DebugLog.logInfo("DialogFragment","ExecutiveEntryExitOrganizationReportDialogView");
        Bundle args = getArguments();
        if (args != null){
            executiveDetails = (OrganizationRecord) args.getSerializable("ExecutiveDetails");
        }

        if (executiveDetails != null){
            String url = executiveDetails.getSchoolPhoto();
            if (!TextUtils.isEmpty(url)){
                GlideApp.with(getActivity())
                        .load(url)
                        .placeholder(com.britera.sucworld.R.mipmap.ic_launcher)
                        .error(com.britera.sucworld.R.mipmap.ic_launcher)
                        .into(mOrganizationImageField);
            }
        }
        return dialog;
    }

}

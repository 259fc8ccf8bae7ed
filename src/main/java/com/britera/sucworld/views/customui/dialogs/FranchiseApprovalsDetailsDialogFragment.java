/*
 * Shows one franchise application and lets the user approve or reject it. onCreateDialog reads the
 * Franchiser from the arguments, binds the views and posts a Mode 3 request. Its response supplies
 * image documents that populateDetails loads next to the franchise's own fields. Accept sets
 * actionStatus to 1 and submits a Mode 4 request at once. Reject sets it to 2 and opens a reason
 * dialog, whose "update" result carries the remarks into the same submission. A successful submit
 * shows a success dialog with this fragment as listener. A "success_message" arriving back in
 * onResult then closes the dialog and reports the franchise to the listener set through
 * setListener.
 */
package com.britera.sucworld.views.customui.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.Franchiser;
import com.britera.sucworld.models.ImageInfo;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.NetworkUtils;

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

public class FranchiseApprovalsDetailsDialogFragment extends DialogFragment implements LoadListener {

    @BindView(R.id.franchiser_name_field)
    TextView mFranchiserNameField;
    @BindView(R.id.franchiser_location_field)
    TextView mFranchiserLocationField;
    @BindView(R.id.email_field)
    TextView mEmailIDField;
    @BindView(R.id.mobile_no_field)
    TextView mMobileNoField;
    @BindView(R.id.address_field)
    TextView mAddressField;
    @BindView(R.id.city_or_district_field)
    TextView mDistrictField;
    @BindView(R.id.state_field)
    TextView mStateField;
    @BindView(R.id.pin_code_field)
    TextView mPinCodeField;
    @BindView(R.id.franchiser_qualification_field)
    TextView mQualificationField;
    @BindView(R.id.franchiser_referred_person_name_field)
    TextView mReferredByNameField;
    @BindView(R.id.aadhaar_photo_image_field)
    ImageView mAadhaarImageField;
    @BindView(R.id.photo_image_field)
    ImageView mPhotoImageField;
    @BindView(R.id.signature_image_field)
    ImageView mSignatureImageField;
    @BindView(R.id.aadhar_image_layout_field)
    LinearLayout mAadhaarImageLayoutField;
    @BindView(R.id.photo_image_layout_field)
    LinearLayout mPhotoImageLayoutField;
    @BindView(R.id.signature_image_layout_field)
    LinearLayout mSignatureImageLayoutField;

    /**
     * Read from the "SelectedFranchise" argument in onCreateDialog; every request and every text
     * field depends on it, so a null value stops setup there.
     */
    private Franchiser franchise;
    private ApiEndpoints apiConfig;
    private Dialog dialog;
    private LoadListener listener;
    /**
     * Filled only by a successful detail response; populateDetails decides from its emptiness
     * whether the image sections are shown.
     */
    private List<ImageInfo> documents;
    /**
     * Written by the accept and reject handlers before submitStatus runs. It chooses both the
     * Status and remarks sent and the success message shown afterwards.
     */
    private int actionStatus = 0; // 0 - initial, 1 - approved, 2 - rejected

    /**
     * Closes the stored Dialog only while it is showing, so a repeated call does nothing.
     */
    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Posts the detail request to franchiseUrl with a JSON content type, showing the shared
     * loading dialog until either callback runs.
     */
    private void fetchDetails(JSONObject jsonRequest) {
        AppUtils.showLoadingDialog(getActivity());
        DebugLog.logInfo("get franchise approvals details url : ", apiConfig.franchiseUrl);
        DebugLog.logInfo("get franchise approvals details request : ", jsonRequest.toString());

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                apiConfig.franchiseUrl, jsonRequest,
                (JSONObject jsonObject) -> {

                    AppUtils.dismissLoadingDialog();
                    try{
                        DebugLog.logInfo("get franchise approvals details response ", jsonObject.toString());

                        // A missing "FranchiseResult" throws into the catch, which logs and shows
                        // an alert; populateDetails is then skipped and the fields stay empty.
                        String result = jsonObject.getString("FranchiseResult");

                        // An empty result skips parsing but still reaches populateDetails, which
                        // then hides the image sections because documents is empty.
                        if(!TextUtils.isEmpty(result)) {

                            NamedValue data = CommonUtils.parseStatusResponse(getActivity(), result);
                            String key = data.getKey();

                            // Only a success key leads to parsing: its value is a JSON array of
                            // ImageInfo appended to documents, and any other key leaves documents
                            // empty.
                            if(key.equalsIgnoreCase("success")){
                                String dataStr = (String) data.getValue();
                                Gson gson = new Gson();
                                ImageInfo[] quotesObj = gson.fromJson(dataStr, ImageInfo[].class);
                                if (quotesObj != null && quotesObj.length > 0) {
                                    documents.addAll(Arrays.asList(quotesObj));
                                }
                            }
                        }

                        populateDetails();
                    }catch(Exception ex){
                        DebugLog.logInfo("get franchise approvals details response exception ",ex.getMessage());
                        showErrorMessage(ex.getMessage());
                    }

                }, (VolleyError volleyError) -> {
            AppUtils.dismissLoadingDialog();
            String errorMsg = ErrorMessages.getErrorMessage(volleyError, getActivity());
            DebugLog.logInfo("get franchise approvals details response error ",errorMsg);
            showErrorMessage(errorMsg);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Approval needs no remarks, so it submits immediately with null.
     */
    @OnClick(R.id.accept_btn_field)
    public void acceptedBtnSelected() {
        actionStatus = 1;
        submitStatus(null);
    }

    /**
     * Closes this dialog first, then passes the franchise under key "update". The receiving
     * listener gets the Franchiser object itself, not a reason string.
     */
    private void notifyUpdated() {
        dismissDialog();
        if (listener != null) {
            NamedValue data = new NamedValue();
            data.setKey("update");
            data.setValue(franchise);
            listener.onResult(data);
        }
    }

    /**
     * Must run before initView, because fetchDetails reads apiConfig and its response appends to
     * documents.
     */
    private void initDependencies() {
        apiConfig = ApiEndpoints.getInstance(getActivity());
        documents = new ArrayList<>();
    }

    /**
     * Called back from the OK dialog raised by showConfirmMessage; it closes this dialog as well.
     */
    @Override
    public void onOkClicked() {
        dismissDialog();
    }

    /**
     * Handles two callbacks. A NamedValue keyed "update" is expected to hold the rejection reason
     * as a String and triggers the submission. A String equal to "success_message", compared
     * without regard to case, completes the flow through notifyUpdated. Null input and any other
     * value change nothing.
     */
    @Override
    public void onResult(Object result) {

        if (result == null) {
            return;
        }

        if (result instanceof NamedValue) {

            NamedValue data = (NamedValue) result;
            String key = data.getKey();

            if (key.equalsIgnoreCase("update")) {
                String reason = (String) data.getValue();
                submitStatus(reason);
            }
        } else if (result instanceof String) {

            String msg = (String) result;

            if (!TextUtils.isEmpty(msg)) {
                if (msg.equalsIgnoreCase("success_message")) {
                    notifyUpdated();
                }
            }
        }
    }

    @OnClick(R.id.reject_btn_field)
    public void rejectBtnSelected() {
        // Set before the reason dialog opens, so when its "update" result reaches onResult,
        // submitStatus includes Status 2 and the remarks.
        actionStatus = 2;
        RejectedDialogFragmentView rejectedDialog = RejectedDialogFragmentView.newInstance();
        rejectedDialog.setListener(this);
        // This fragment is the reason dialog's listener, which is how the reason comes back
        // through onResult.
        rejectedDialog.show(getFragmentManager().beginTransaction(), "Show Fragment");
    }

    private void initView() {
        DebugLog.logInfo("DialogFragment", "FranchiseApprovalsDetailsDialogFragment");

        // Without a connection nothing is requested; an OK dialog tells the user, and pressing OK
        // closes this dialog via onOkClicked.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            JSONObject jobj = new JSONObject();
            JSONArray jArray = new JSONArray();
            try {
                // Mode 3 asks for the details of the franchise with this Id.
                jobj.put("Mode", 3);
                jobj.put("Id", franchise.getId());

                jArray.put(jobj);
                Map<String, String> headerMaps = new HashMap<>();
                headerMaps.put("Franchise", jArray.toString());

                // HashMap.toString yields {Franchise=[{"Mode":3,"Id":...}]}. The org.json parser
                // accepts '=' between key and value, so the body becomes an object whose Franchise
                // key holds the array itself, not a quoted string.
                JSONObject jsonRequest = new JSONObject(headerMaps.toString());
                fetchDetails(jsonRequest);
            } catch (Exception e) {
                showErrorMessage(e.getMessage());
            }
        } else {
            showConfirmMessage(getString(R.string.internet_fail));
        }
    }

    private void populateDetails() {

        // Documents are routed by image name: "franchiseradharcardphoto" loads into the Aadhaar
        // view and "franchiserphoto" into the photo view. Any other name loads into the signature
        // view, so a later match replaces an earlier one there. Each load shows the launcher icon
        // while loading and on failure.
        if (!documents.isEmpty()) {

            for (ImageInfo doc : documents) {

                com.squareup.picasso.RequestCreator pic = null;
                ImageView imgView = null;

                if (doc.getImageName().equalsIgnoreCase("franchiseradharcardphoto")) {
                    pic = com.squareup.picasso.Picasso.get().load(doc.getUrl());
                    pic.placeholder(R.mipmap.ic_launcher);
                    pic.error(R.mipmap.ic_launcher);
                    imgView = mAadhaarImageField;
                } else if (doc.getImageName().equalsIgnoreCase("franchiserphoto")) {
                    pic = com.squareup.picasso.Picasso.get().load(doc.getUrl());
                    pic.placeholder(R.mipmap.ic_launcher);
                    pic.error(R.mipmap.ic_launcher);
                    imgView = mPhotoImageField;
                } else {
                    pic = com.squareup.picasso.Picasso.get().load(doc.getUrl());
                    pic.placeholder(R.mipmap.ic_launcher);
                    pic.error(R.mipmap.ic_launcher);
                    imgView = mSignatureImageField;
                }
                pic.into(imgView);
            }
        } else {
            // With no documents, all three image sections are hidden, not left as empty frames.
            mAadhaarImageLayoutField.setVisibility(View.GONE);
            mPhotoImageLayoutField.setVisibility(View.GONE);
            mSignatureImageLayoutField.setVisibility(View.GONE);
        }

        // Text fields are filled whether or not documents arrived.
        mFranchiserNameField.setText(franchise.getFranchiserName());
        mFranchiserLocationField.setText(franchise.getLocationName());
        mEmailIDField.setText(franchise.getEmail());
        mMobileNoField.setText(franchise.getMobileNo());
        mAddressField.setText(franchise.getAddress());
        mDistrictField.setText(franchise.getDistrict());
        mStateField.setText(franchise.getState());
        mPinCodeField.setText(franchise.getPincode());
        mQualificationField.setText(franchise.getQualification());
    }

    /**
     * Sends Mode 4 with Status 1 for approval. For rejection it sends Status 2 plus
     * FranchiserRemarks. If actionStatus were still 0, neither Status nor remarks would be added.
     */
    private void submitStatus(String remarks) {
        String errMsg = "";
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            JSONObject jobj = new JSONObject();
            JSONArray jArray = new JSONArray();
            try {
                jobj.put("Mode", 4);
                jobj.put("Id", franchise.getId());

                if (actionStatus == 1) {
                    jobj.put("Status", 1);
                } else if (actionStatus == 2) {
                    jobj.put("Status", 2);
                    jobj.put("FranchiserRemarks", remarks);
                }

                jArray.put(jobj);

                Map<String, String> headerMaps = new HashMap<>();
                headerMaps.put("Franchise", jArray.toString());

                // Built the same way as in initView, so the body is
                // {"Franchise":[{"Mode":4,"Id":...,"Status":...}]}.
                JSONObject jsonRequest = new JSONObject(headerMaps.toString());
                sendStatusRequest(jsonRequest);
                // The return skips the error dialog below, which runs only when the network check
                // or JSON building fails.
                return;
            } catch (Exception e) {
                errMsg = e.getMessage();
            }
        } else {
            errMsg = getString(R.string.internet_fail);
        }
        showErrorMessage(errMsg);
    }

    private void sendStatusRequest(JSONObject jsonRequest) {

        AppUtils.showLoadingDialog(getActivity());
        DebugLog.logInfo("franchise rejected URL : ",apiConfig.franchiseUrl);
        DebugLog.logInfo("franchise rejected requests : ",jsonRequest.toString());

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                apiConfig.franchiseUrl, jsonRequest,
                (JSONObject jsonObject) -> {

                    AppUtils.dismissLoadingDialog();

                    try {

                        DebugLog.logInfo("franchise rejected Response ", jsonObject.toString());

                        // Unlike the detail request, an empty result is passed to
                        // parseStatusResponse as is, and any exception from reading it ends in the
                        // error dialog.
                        String result = jsonObject.getString("FranchiseResult");

                        NamedValue data = CommonUtils.parseStatusResponse(getActivity(), result);
                        String key = data.getKey();

                        if (key.equalsIgnoreCase("success")) {
                            // The message is picked from actionStatus when the response arrives: 1
                            // reads as approved, and any other value as rejected.
                            String msg = (actionStatus == 1) ? getString(R.string.franchise_approved_successfully)
                                    : getString(R.string.franchise_rejected_successfully);
                            // This fragment is passed as the dialog's listener, so its onResult
                            // can receive "success_message" and call notifyUpdated.
                            showSuccessMessage(msg);
                        } else {
                            showErrorMessage(getString(R.string.please_try_after_some_time));
                        }
                    } catch (Exception ex) {
                        DebugLog.logInfo("franchise rejected exception", (ex.getMessage() + ""));
                        showErrorMessage(ex.getMessage());
                    }

                }, (VolleyError volleyError) -> {
            DebugLog.logInfo("franchise rejected error", (volleyError + ""));
            AppUtils.dismissLoadingDialog();
            String errorMsg = ErrorMessages.getErrorMessage(volleyError, getActivity());
            // The error dialog needs a live activity, so it is skipped once the fragment has left
            // its activity.
            if (getActivity() != null && isAdded()) {
                showErrorMessage(errorMsg);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(jsonObjReq);
    }

    private void showConfirmMessage(String msg) {
        if (!getActivity().isFinishing()) {
            DialogUtils.showOkDialog(getActivity(), msg, this);
        }
    }

    private void showErrorMessage(String errMsg) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            DialogUtils.showAlert(getActivity(), errMsg);
        }
    }

    private void showSuccessMessage(String msg) {
        if (!getActivity().isFinishing()) {
            DialogUtils.showSuccessDialog(getActivity(), msg, this);
        }
    }

    /**
     * The franchise goes into the arguments bundle under "SelectedFranchise", which onCreateDialog
     * reads back. This keeps it available when the system recreates the fragment.
     */
    public static FranchiseApprovalsDetailsDialogFragment newInstance(Franchiser selectedFranchiser) {
        FranchiseApprovalsDetailsDialogFragment franchiseApprovalsDetailsView = new FranchiseApprovalsDetailsDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("SelectedFranchise", selectedFranchiser);
        franchiseApprovalsDetailsView.setArguments(bundle);
        return franchiseApprovalsDetailsView;
    }

    public void setListener(LoadListener listener) {
        this.listener = listener;
    }

    /**
     * Order matters here. Views are bound before initView so populateDetails can write to them.
     * initDependencies runs before the null check and the request. When no franchise is available,
     * the method shows an OK message and returns null instead of a dialog.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        super.onCreateDialog(savedInstanceState);
        dialog = new Dialog(getActivity(), R.style.DialogFragmentStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Taps outside the window do not close it, so the buttons, the OK message or a completed
        // update end it.
        dialog.setCanceledOnTouchOutside(false);
        View view = View.inflate(getActivity(), R.layout.franchise_approvals_details_view, null);
        dialog.setContentView(view);

        ButterKnife.bind(this, view);

        // getting the selected franchise from the fragment arguments
        if (getArguments() != null) {
            franchise = (Franchiser) getArguments().getSerializable("SelectedFranchise");
        }

        initDependencies();

        if (franchise == null) {
            showConfirmMessage(getString(R.string.please_try_after_some_time));
            return null;
        }

        initView();

        return dialog;
    }
}

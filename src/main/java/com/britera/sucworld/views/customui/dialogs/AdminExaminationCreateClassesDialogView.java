/*
 * Lets an admin type class names into up to 20 editable rows and create them all with one request.
 * onCreateDialog binds the views, installs the add-row and submit listeners, reads the unique code
 * and adds the first row. Rows are the children of mAddMoreClassesLayoutField; submitClasses reads
 * each row's text field, keeps the non-blank names and, when online, hands a JSON payload to
 * postClasses. Only the success dialog is given this as listener, so its OK runs onOkClicked,
 * which reports "update" to the caller and closes.
 */
package com.britera.sucworld.views.customui.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdminExaminationCreateClassesDialogView extends DialogFragment implements LoadListener {

    @BindView(R.id.submit_btn_field)
    Button mSubmitBtnField;
    @BindView(R.id.classes_layout_field)
    LinearLayout mAddMoreClassesLayoutField;
    @BindView(R.id.add_new_classes_layout_field)
    LinearLayout mAddClassesBtnLayoutField;

    private Dialog dialog;
    private ApiEndpoints endpoints;
    private LoadListener callback;

    /**
     * Sent as both CreatedBy and OCODE for every class.
     */
    private String uniqueCode;
    /**
     * Rebuilt from the rows on each submit.
     */
    private ArrayList<String> classNames;

    /**
     * Inflates one row and appends it. Only a row added to an empty container has its delete
     * control hidden, so the first row cannot be removed and at least one row remains.
     */
    private void addClassRow() {
        final View itemView = View.inflate(getActivity(), R.layout.add_classes_items_view, null);
        LinearLayout deleteLayout = itemView.findViewById(R.id.delete_classes_layout_field);

        // Remove the delete item [zero position] from the first/empty row
        if (mAddMoreClassesLayoutField.getChildCount() == 0)
            deleteLayout.setVisibility(View.GONE);

        deleteLayout.setOnClickListener(view -> {
            // Removes the clicked control's parent, so the delete layout must sit directly in the
            // row's root view. The add control is then shown again, since the count is now under
            // 20.
            mAddMoreClassesLayoutField.removeView((View) view.getParent());
            updateAddButtonVisibility();
        });
        itemView.setTop(20);
        mAddMoreClassesLayoutField.addView(itemView);
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * classesList is cast to Serializable, so the caller must pass a serializable List
     * implementation, such as ArrayList, or the cast throws.
     */
    public static synchronized AdminExaminationCreateClassesDialogView newInstance(String uniqueCode, List<Object> classesList) {
        AdminExaminationCreateClassesDialogView view = new AdminExaminationCreateClassesDialogView();
        Bundle args = new Bundle();
        args.putString("UniqueCode", uniqueCode);
        args.putSerializable("AddedClassesList", (Serializable) classesList);
        view.setArguments(args);
        return view;
    }

    /**
     * Reached through onOkClicked. It reports "update" to the caller, if one is set, and always
     * closes the dialog.
     */
    private void notifyCallbackUpdated() {
        if (callback != null)
            callback.onResult("update");
        dismissDialog();
    }

    private void setupListeners() {
        // Creates endpoints and classNames, which submitClasses and postClasses need, so it must
        // run before any submit.
        endpoints = ApiEndpoints.getInstance(getActivity());
        classNames = new ArrayList<>();

        // Adding a row is followed by the visibility check, which hides the add control at 20
        // rows.
        mAddClassesBtnLayoutField.setOnClickListener(view -> {
            addClassRow();
            updateAddButtonVisibility();
        });

        mSubmitBtnField.setOnClickListener(view -> submitClasses());
    }

    private void showSuccess() {
        if (!Objects.requireNonNull(getActivity()).isFinishing())
            DialogUtils.showOkDialog(getActivity(), "Classes Created Successfully", this);
    }

    private void showErrorDialog(String message) {
        if (!Objects.requireNonNull(getActivity()).isFinishing())
            DialogUtils.showAlert(getActivity(), message);
    }

    private void submitClasses() {
        AppUtils.hideKeyboard(Objects.requireNonNull(getActivity()), mSubmitBtnField);
        // Example: rows "Math", a blank and " Art " give ["Math", "Art"]; with no non-blank name,
        // the "Please enter Class Name" alert is shown instead.
        if (mAddMoreClassesLayoutField.getChildCount() > 0) {
            classNames.clear();
            View rowView;
            EditText classNameField;
            for (int i = 0; i < mAddMoreClassesLayoutField.getChildCount(); i++) {
                rowView = mAddMoreClassesLayoutField.getChildAt(i);
                classNameField = rowView.findViewById(R.id.class_name_field);
                String className = classNameField.getText().toString().trim();
                if (!TextUtils.isEmpty(className))
                    classNames.add(className);
            }
            if (!classNames.isEmpty()) {
                // Starts as the offline message, which is shown unchanged when there is no
                // network; it is replaced by the exception message if building the payload fails.
                String classError = getString(R.string.internet_fail);
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    try {
                        JSONArray jsonArray = new JSONArray();
                        // One object per name, all sharing Mode "Class" and the unique code.
                        for (String className : classNames) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("ClassName", className);
                            jsonObject.put("Mode", "Class");
                            jsonObject.put("CreatedBy", uniqueCode);
                            jsonObject.put("OCODE", uniqueCode);
                            jsonArray.put(jsonObject);
                        }
                        Map<String, String> jsonParams = new HashMap<>();
                        jsonParams.put("Questionar", jsonArray.toString());
                        postClasses(new JSONObject(jsonParams.toString()));
                        // Returning here skips the error alerts below once the request is queued.
                        return;
                    } catch (Exception ex) {
                        classError = ex.getMessage();
                    }
                }
                showErrorDialog(classError);
                return;
            }
        }
        showErrorDialog("Please enter Class Name");
    }

    /**
     * Posts with a fixed JSON content-type header. The "QuestionarResult" text goes through
     * CommonUtils.parseStatusResponse; a "success" key, in any case, shows the success dialog, and
     * any other key shows the parsed value as the message. Errors and exceptions use
     * showErrorDialog, whose alert leaves this dialog open.
     */
    private void postClasses(JSONObject request) {
        DebugLog.logInfo("add new classes URL ", endpoints.questionarUrl);
        DebugLog.logInfo("add new classes request ", request.toString());
        AppUtils.showLoadingDialog(getActivity());
        JsonObjectRequest addRequest = new JsonObjectRequest(Request.Method.POST, endpoints.questionarUrl, request, response -> {
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("add new classes Response ", response.toString());
                String result = response.optString("QuestionarResult");
                NamedValue responseValue = CommonUtils.parseStatusResponse(Objects.requireNonNull(getActivity()), result);
                String status = responseValue.getKey();
                String message = (String) responseValue.getValue();
                if (status.equalsIgnoreCase("success"))
                    showSuccess();
                else
                    showErrorDialog(message);
            } catch (Exception ex) {
                DebugLog.logDebug("add new classes error", "" + ex.getMessage());
                showErrorDialog(ex.getMessage());
            }
        }, error -> {
            String errorMessage = ErrorMessages.getErrorMessage(error, getActivity());
            DebugLog.logDebug("add new classes error", "" + errorMessage);
            AppUtils.dismissLoadingDialog();
            showErrorDialog(errorMessage);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(addRequest);
    }

    private void updateAddButtonVisibility() {
        // Example: with 19 rows the add control shows; adding the 20th hides it, and deleting one
        // brings it back.
        mAddClassesBtnLayoutField.setVisibility((this.mAddMoreClassesLayoutField.getChildCount() >= 20) ? View.GONE : View.VISIBLE);
    }

    public void setCallback(LoadListener callback) {
        this.callback = callback;
    }

    @Override
    public void onOkClicked() {
        // Only showSuccess passes this as listener, so this is how a created batch closes the
        // dialog.
        notifyCallbackUpdated();
    }

    /**
     * Results are ignored here, and closing happens through onOkClicked.
     */
    @Override
    public void onResult(Object o) {

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        dialog = new Dialog(Objects.requireNonNull(getActivity()), android.R.style.Theme_Holo_NoActionBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        final View contentView = View.inflate(getActivity(), R.layout.admin_add_classes_view, null);
        dialog.setContentView(contentView);

        // Binding must come before setupListeners, which sets listeners on the bound views.
        ButterKnife.bind(this, contentView);
        DebugLog.logInfo("DialogFragment", "AdminExaminationCreateClassesDialogView");
        setupListeners();

        Bundle bundle = getArguments();
        if (bundle != null) {
            uniqueCode = bundle.getString("UniqueCode");
        }
        // The container is still empty here, so this first row gets no delete control.
        addClassRow();

        return dialog;
    }

}

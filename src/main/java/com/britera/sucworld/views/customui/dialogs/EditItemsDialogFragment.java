/*
 * Shows a one-field dialog that renames or re-values an item chosen by an integer edit type (0
 * subject, 1 exam type, 2 class, 3 fee module, 4 material, 5 expenditure category, 6 fee receipt
 * amount). newInstance stores the type and item in the arguments; onCreateDialog reads them back
 * along with the cached login user, fills the label and field, and wires the update button to
 * submitEdit. Types 0 to 3 and 6 post a JSON update and, on a success reply, show an OK dialog
 * whose onOkClicked calls refreshParent; types 4 and 5 only change the item locally and call
 * refreshParent at once. refreshParent closes the dialog and hands the edited item to the listener
 * set through setListener.
 */
package com.britera.sucworld.views.customui.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.ExamType;
import com.britera.sucworld.models.LoginUser;
import com.britera.sucworld.models.SubjectItem;
import com.britera.sucworld.models.ClassDetails;
import com.britera.sucworld.models.ItemDetails;
import com.britera.sucworld.models.Category;
import com.britera.sucworld.models.FeeReceipt;
import com.britera.sucworld.models.FeesModule;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.ObjectCache;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.utils.DebugLog;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.Serializable;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself as the OK-dialog listener in showMessage, so onOkClicked is the path back to
 * the caller after a server success; its own onResult does nothing.
 */
public class EditItemsDialogFragment extends DialogFragment implements LoadListener {
    private LoginUser userInfo;
    /**
     * Selects the branch in onCreateDialog, submitEdit, sendUpdateRequest and refreshParent; only
     * the values 0 to 6 are handled.
     */
    private int editType;
    /**
     * The raw item from the arguments; onCreateDialog casts it into one of the typed fields below
     * only when its class matches the edit type.
     */
    private Object editTypeValue;
    @BindView(R.id.edit_type_field)
    TextView mEditTypeField;
    @BindView(R.id.edit_type_value_field)
    EditText mEditTypeValueField;
    @BindView(R.id.update_btn_field)
    Button mUpdateBtnField;
    /**
     * Only the field matching editType is set; the others stay null.
     */
    private SubjectItem subject;
    private ExamType examType;
    private ClassDetails classInfo;
    private FeesModule fee;
    private LoadListener listener;
    private ItemDetails material;
    private Category expenditureItem;
    private ApiEndpoints urls;
    /**
     * Chosen by submitEdit just before it calls sendUpdateRequest, which posts to it.
     */
    private String url;
    private FeeReceipt feesType;
    /**
     * Kept so refreshParent can dismiss the dialog that onCreateDialog built.
     */
    private Dialog dialog;

    /**
     * Looks the views up directly on the inflated layout, so these fields are set here regardless
     * of ButterKnife binding; it also fetches the endpoint set that submitEdit reads its URLs
     * from.
     */
    private void initViews(View view) {
        mEditTypeField = view.findViewById(R.id.edit_type_field);
        mEditTypeValueField = view.findViewById(R.id.edit_type_value_field);
        mUpdateBtnField = view.findViewById(R.id.update_btn_field);
        // Submit Listener
        mUpdateBtnField.setOnClickListener(view1 -> submitEdit());
        urls = ApiEndpoints.getInstance(getActivity());
    }

    /**
     * The item must be Serializable: any other object makes the cast throw ClassCastException
     * before the bundle is built. A null item passes the cast and leads onCreateDialog to its
     * retry-message path.
     */
    public static EditItemsDialogFragment newInstance(int editType, Object editTypeValue) {
        EditItemsDialogFragment fragment = new EditItemsDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("EditType", editType);
        bundle.putSerializable("EditTypeValue", (Serializable) editTypeValue);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Skips the alert when the fragment has no activity or the activity is finishing.
     */
    private void showError(String message) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            DialogUtils.showAlert(getActivity(), message);
        }
    }

    /**
     * Passes this fragment as the OK listener, so dismissing the message runs onOkClicked and then
     * refreshParent.
     */
    private void showMessage(String message) {
        if (!getActivity().isFinishing()) {
            DialogUtils.showOkDialog(getActivity(), message, this);
        }
    }

    private void submitEdit() {
        AppUtils.hideKeyboard(getActivity(), mUpdateBtnField);
        // Surrounding spaces are trimmed first, so whitespace-only input counts as empty and stops
        // here with an error on the field.
        String editValue = this.mEditTypeValueField.getText().toString().trim();
        if (TextUtils.isEmpty(editValue)) {
            this.mEditTypeValueField.setError(getString(R.string.value_cannot_be_empty));
            return;
        }

        JSONObject jsonObj;
        JSONArray jsonArray;
        // Each network branch writes the new value into the held item, builds one JSON object,
        // wraps it in a one-element array and sends it under a type-specific key; without a
        // connection only the connection error is shown.
        if (this.editType == 0) {
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                try {
                    this.subject.setSubjectName(editValue);
                    // ModifiedOn is today's date formatted by CommonUtils, and ModifiedBy carries
                    // the organization code of the cached login user, so userInfo must have been
                    // loaded in onCreateDialog.
                    String onDate = CommonUtils.formatDateMdySlash(Calendar.getInstance());
                    jsonArray = new JSONArray();
                    jsonObj = new JSONObject();
                    jsonObj.put("SubjectName", editValue);
                    jsonObj.put("SubjectId", this.subject.getId());
                    jsonObj.put("ModifiedOn", onDate);
                    jsonObj.put("ModifiedBy", this.userInfo.getOrganizationCode());
                    jsonArray.put(jsonObj);
                    // The array goes into a map whose string form, for example {Subject=[{...}]},
                    // is parsed back into a JSONObject with the single key Subject holding the
                    // array.
                    Map<String, String> params = new HashMap();
                    params.put("Subject", jsonArray.toString());
                    jsonObj = new JSONObject(params.toString());
                    this.url = this.urls.subjectUpdateUrl;
                    sendUpdateRequest(jsonObj);
                    // Returning here keeps control from falling through to the connection error
                    // below.
                    return;
                } catch (Exception e) {
                    // a failure here shows the exception message instead of the connection error
                    showError(e.getMessage());
                    return;
                }
            }
            showError(getString(R.string.internet_fail));
        } else if (this.editType == 1) {
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                try {
                    this.examType.setExamTypeName(editValue);
                    String onDate = CommonUtils.formatDateMdySlash(Calendar.getInstance());
                    jsonArray = new JSONArray();
                    jsonObj = new JSONObject();
                    jsonObj.put("ExamTypeName", editValue);
                    jsonObj.put("ExamTypeId", this.examType.getId());
                    jsonObj.put("ModifiedOn", onDate);
                    jsonObj.put("ModifiedBy", this.userInfo.getOrganizationCode());
                    jsonArray.put(jsonObj);
                    Map<String, String> params = new HashMap();
                    params.put("ExamType", jsonArray.toString());
                    jsonObj = new JSONObject(params.toString());
                    this.url = this.urls.examTypeUpdateUrl;
                    sendUpdateRequest(jsonObj);
                    return;
                } catch (Exception e) {
                    // a failure here shows the exception message instead of the connection error
                    showError(e.getMessage());
                    return;
                }
            }
            showError(getString(R.string.internet_fail));
        } else if (this.editType == 2) {
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                jsonObj = new JSONObject();
                jsonArray = new JSONArray();
                // Unlike types 0 and 1, the class name is set before the try, so it is already
                // changed if building the JSON fails.
                this.classInfo.setClassName(editValue);
                try {
                    jsonObj.put("ORGNAME", this.userInfo.getOrganizationCode());
                    jsonObj.put("CLASSNAME", editValue);
                    jsonObj.put("CLASSID", this.classInfo.getClassId());
                    jsonArray.put(jsonObj);
                    Map<String, String> params = new HashMap();
                    params.put("ClassStu", jsonArray.toString());
                    jsonObj = new JSONObject(params.toString());
                    this.url = this.urls.classUpdateUrl;

                    sendUpdateRequest(jsonObj);
                } catch (Exception e) {
                    showError(e.getMessage());
                }
                return;
            }
            showError(getString(R.string.internet_fail));
        } else if (this.editType == 3) {
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                jsonObj = new JSONObject();
                jsonArray = new JSONArray();
                this.fee.setModuleName(editValue);
                try {
                    // MODE 3 and Permission 2 are sent as fixed values alongside the module name
                    // and id.
                    jsonObj.put("MODE", 3);
                    jsonObj.put("Permission", 2);
                    jsonObj.put("FEESMODULENAME", this.fee.getModuleName());
                    jsonObj.put("ID", this.fee.getId());
                    jsonArray.put(jsonObj);
                    Map<String, String> params = new HashMap();
                    params.put("FeeED", jsonArray.toString());
                    jsonObj = new JSONObject(params.toString());
                    this.url = this.urls.feeEditDeleteUrl;  // Fee Edit URL
                    sendUpdateRequest(jsonObj);
                } catch (Exception e) {
                    showError(e.getMessage());
                }
                return;
            }
            showError(getString(R.string.internet_fail));
        } else if (this.editType == 4) {
            // Material and expenditure edits send no request: the item is updated in memory and
            // handed straight back through refreshParent.
            this.material.setItemName(editValue);
            refreshParent();
        } else if (this.editType == 5) {
            this.expenditureItem.setCategory(editValue);
            refreshParent();
        } else if (this.editType == 6) {
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                jsonObj = new JSONObject();
                jsonArray = new JSONArray();
                // The field is limited to digits in onCreateDialog; for example "1500" is stored
                // on the receipt as 1500, while AMOUNT is still sent as the text.
                this.feesType.setTotalAmountPaid(Integer.valueOf(editValue));
                try {
                    jsonObj.put("Mode", 1);
                    jsonObj.put("AMOUNT", editValue);
                    jsonObj.put("SNO", this.feesType.getSno());
                    jsonArray.put(jsonObj);
                    Map<String, String> params = new HashMap();
                    params.put("FEES", jsonArray.toString());
                    jsonObj = new JSONObject(params.toString());
                    this.url = this.urls.feesEditUrl;  // Fees Edit URL
                    sendUpdateRequest(jsonObj);
                } catch (Exception e) {
                    showError(e.getMessage());
                }
                return;
            }
            showError(getString(R.string.internet_fail));
        }
    }

    /**
     * Posts jsonObj to the url chosen by submitEdit through the app-wide Volley queue, showing a
     * loading dialog that both callbacks dismiss. The success callback reads the result key for
     * the current editType; types 4 and 5 never reach here.
     */
    private void sendUpdateRequest(final JSONObject jsonObj) {
        DebugLog.logInfo("update URL ", url);
        DebugLog.logInfo("update request ", jsonObj.toString());
        AppUtils.showLoadingDialog(getActivity());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, this.url, jsonObj, response -> {
            // The loading dialog is closed first so the result or error dialog appears on its own.
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("update response ", response.toString());
                // Types 0 to 2 expect a plain result string and treat a case-insensitive "success"
                // as done; anything else, including an empty value, shows the retry message and
                // leaves the dialog open.
                if (EditItemsDialogFragment.this.editType == 0) {
                    String result = response.getString("SubjectUpdateResult");
                    String message;
                    if (!TextUtils.isEmpty(result) && result.equalsIgnoreCase("success")) {
                        message = getString(R.string.subject_name_updated_successfully);
                        showMessage(message);
                    } else {
                        message = getString(R.string.please_try_after_some_time);
                        showError( message);
                    }
                } else if (EditItemsDialogFragment.this.editType == 1) {
                    String result = response.getString("ExamTypeUpdateResult");
                    String message;
                    if (!TextUtils.isEmpty(result) && result.equalsIgnoreCase("success")) {
                        message = getString(R.string.exam_name_updated_successfully);
                        showMessage(message);
                    } else {
                        message = getString(R.string.please_try_after_some_time);
                        showError(message);
                    }
                } else if (EditItemsDialogFragment.this.editType == 2) {
                    String result = response.getString("ClassUpdatessResult");
                    String message;
                    if (!TextUtils.isEmpty(result) && result.equalsIgnoreCase("success")) {
                        message = getString(R.string.class_name_updated_successfully);
                        showMessage(message);
                    } else {
                        message = getString(R.string.please_try_after_some_time);
                        showError(message);
                    }
                } else if (EditItemsDialogFragment.this.editType == 3) {
                    // Types 3 and 6 run the result string through parseStatusResponse: a key of
                    // "success" shows the OK message and returns, any other key shows the status
                    // value as the error, and an empty string shows the retry message.
                    NamedValue status;
                    String result = response.getString("FeeEditDeleteResult");
                    String message;
                    if (!TextUtils.isEmpty(result)) {
                        status = CommonUtils.parseStatusResponse(getActivity(), result);
                        if (status.getKey().equalsIgnoreCase("success")) {
                            message = getString(R.string.fees_name_updated_successfully);
                            showMessage(message);
                            return;
                        }
                        showError(status.getValue().toString());
                    } else {
                        message = getString(R.string.please_try_after_some_time);
                        showError(message);
                    }
                } else if (EditItemsDialogFragment.this.editType == 6) {
                    NamedValue status;
                    String result = response.getString("FeesEditResult");
                    String message;
                    if (!TextUtils.isEmpty(result)) {
                        status = CommonUtils.parseStatusResponse(getActivity(), result);
                        if (status.getKey().equalsIgnoreCase("success")) {
                            message = getString(R.string.amount_updated_successfully);
                            showMessage(message);
                            return;
                        }
                        showError(status.getValue().toString());
                    } else {
                        message = getString(R.string.please_try_after_some_time);
                        showError(message);
                    }
                }
            } catch (Exception e) {
                showError(e.getMessage());
            }
        }, error -> {
            // Network or server failures are turned into a readable message by ErrorMessages; the
            // loading dialog is dismissed before the alert shows.
            String errorMessage = ErrorMessages.getErrorMessage(error, getActivity());
            DebugLog.logInfo("delete subjects", errorMessage);
            AppUtils.dismissLoadingDialog();
            showError(errorMessage);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        // The request is queued and runs asynchronously, so submitEdit returns before either
        // callback fires.
        SucApplicationController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Dismisses the dialog only if it is still showing, then passes the field for the current
     * editType to the listener; setListener must have been called first, since a null listener
     * throws here. For an unhandled editType the dialog closes and the listener is not called.
     */
    public void refreshParent() {
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
        if (this.editType == 0) {
            this.listener.onResult(this.subject);
        } else if (this.editType == 1) {
            this.listener.onResult(this.examType);
        } else if (this.editType == 2) {
            this.listener.onResult(this.classInfo);
        } else if (this.editType == 3) {
            this.listener.onResult(this.fee);
        } else if (this.editType == 4) {
            this.listener.onResult(this.material);
        } else if (this.editType == 5) {
            this.listener.onResult(this.expenditureItem);
        } else if (this.editType == 6) {
            this.listener.onResult(this.feesType);
        }
    }

    public void setListener(LoadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onOkClicked() {
        refreshParent();
    }

    /**
     * Left empty; this fragment only acts on the OK callback of LoadListener.
     */
    @Override
    public void onResult(Object obj) {
    }

    /**
     * The dialog from super is discarded; a themed one is built, the layout inflated into it, and
     * the arguments and cached login user read before initViews, so submitEdit finds its state
     * ready.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        this.dialog = new Dialog(getActivity(), R.style.Theme_Custom_Dialog);
        // The no-title feature has to be requested before setContentView,
        // because Android rejects window features requested after content is set.
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(getActivity(), R.layout.edit_items_view, null);
        this.dialog.setContentView(view);
        DebugLog.logInfo("DialogFragment", "EditItemsDialogFragment");
        Bundle mArgs = getArguments();
        if (mArgs != null) {
            this.editType = mArgs.getInt("EditType");
            this.editTypeValue = mArgs.getSerializable("EditTypeValue");
        }
        // userInfo stays null unless the cache holds a LoginUser; the request branches read its
        // organization code.
        Object obj = ObjectCache.loadObject("cache_login_information", getActivity());
        if (obj != null && (obj instanceof LoginUser)) {
            this.userInfo = (LoginUser) obj;
        }
        initViews(view);
        // A null item shows the retry message with this fragment as OK listener, so pressing OK
        // goes to refreshParent with the typed field still null.
        if (this.editTypeValue == null) {
            showMessage(getString(R.string.please_try_after_some_time));
            return this.dialog;
        } else if (this.editType == 0) {
            this.mEditTypeField.setText(getString(R.string.subject_name));
            // Each branch sets the label even when the item's class does not match; the typed
            // field and prefilled text are set only on a match, so a type 0 dialog given an
            // ExamType shows no prefilled name and leaves subject null.
            if (this.editTypeValue instanceof SubjectItem) {
                this.subject = (SubjectItem) this.editTypeValue;
                this.mEditTypeValueField.setText(this.subject.getSubjectName());
            }
            return this.dialog;
        } else if (this.editType == 1) {
            this.mEditTypeField.setText(getString(R.string.exam_name));
            if (this.editTypeValue instanceof ExamType) {
                this.examType = (ExamType) this.editTypeValue;
                this.mEditTypeValueField.setText(this.examType.getExamTypeName());
            }
            return this.dialog;
        } else if (this.editType == 2) {
            this.mEditTypeField.setText(getString(R.string.class_name));
            if (this.editTypeValue instanceof ClassDetails) {
                this.classInfo = (ClassDetails) this.editTypeValue;
                this.mEditTypeValueField.setText(this.classInfo.getClassName());
            }
            return this.dialog;
        } else if (this.editType == 3) {
            this.mEditTypeField.setText(getString(R.string.fees_name));
            if (this.editTypeValue instanceof FeesModule) {
                this.fee = (FeesModule) this.editTypeValue;
                this.mEditTypeValueField.setText(this.fee.getModuleName());
            }
            return this.dialog;
        } else if (this.editType == 4) {
            this.mEditTypeField.setText(getString(R.string.material_name));
            if (this.editTypeValue instanceof ItemDetails) {
                this.material = (ItemDetails) this.editTypeValue;
                this.mEditTypeValueField.setText(this.material.getItemName());
            }
            return this.dialog;
        } else if (this.editType == 5) {
            this.mEditTypeField.setText(getString(R.string.expenditure_item_name));
            if (this.editTypeValue instanceof Category) {
                this.expenditureItem = (Category) this.editTypeValue;
                this.mEditTypeValueField.setText(this.expenditureItem.getCategory());
            }
            return this.dialog;
        } else if (this.editType != 6) {
            return this.dialog;
        } else {
            this.mEditTypeField.setText(getString(R.string.fees_type));
            if (this.editTypeValue instanceof FeeReceipt) {
                EditText editText = this.mEditTypeValueField;
                // Only the amount edit (type 6) restricts the field: the length filters are built
                // with 6.
                editText.setFilters(CommonUtils.createLengthFilters(6));
                this.mEditTypeValueField.setInputType(InputType.TYPE_CLASS_NUMBER);
                this.feesType = (FeeReceipt) this.editTypeValue;
                // The paid amount is shown as its decimal text, for example 1500 becomes "1500".
                this.mEditTypeValueField.setText(String.valueOf(this.feesType.getTotalAmountPaid()));
            }
            return this.dialog;
        }
    }
}

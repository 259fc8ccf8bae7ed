/*
 * Shows a dialog form that creates either a department or a task and posts it to the server.
 * newInstance stores the type, the selected department id and a creator code in the fragment
 * arguments. onCreateDialog builds the window, binds the views through ButterKnife, copies those
 * arguments into fields and calls setupViews, which shows the task-only deadline and comment
 * fields for type 2 and wires up the submit button and the date picker. submitForm validates the
 * input, wraps it in JSON and hands it to submitRequest, which sends it with Volley. On success an
 * OK dialog appears, and confirming it tells the listener "update" and closes this dialog.
 */
package com.britera.sucworld.views.customui.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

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

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddDepartmentOrTaskCreationDialogView extends DialogFragment implements LoadListener {
    @BindView(R.id.department_or_task_field)
    TextView mDepartmentOrTaskField;
    @BindView(R.id.department_or_task_value_field)
    EditText mDepartmentOrTaskValueField;
    @BindView(R.id.dead_line_date_main_layout_field)
    LinearLayout mDeadLineDateMainLayoutField;
    @BindView(R.id.dead_line_date_field)
    TextView mDeadLineDateField;
    @BindView(R.id.comments_layout_field)
    LinearLayout mCommentsLayoutField;
    @BindView(R.id.description_field)
    EditText mDescriptionField;
    @BindView(R.id.submit_btn_field)
    Button mSubmitBtnField;
    @BindView(R.id.dead_line_date_layout_field)
    LinearLayout mDeadLineDateLayoutField;
    private ApiEndpoints prefs;
    private LoadListener listener;
    private Dialog dialog;

    /**
     * 1 means department. Any other value builds a task request, but only 2 shows and requires the
     * deadline.
     */
    private int departmentOrTaskType;
    private int selectedDepartmentId;
    private String uniqueCode;
    private Calendar calendar;
    /**
     * Set only by the date picker callback. It stays null until a date is picked, and the type 2
     * validation checks exactly that.
     */
    private String deadLineDate;

    private void dismissDialog() {
        // dialog is null before onCreateDialog runs, and a dialog that is not showing is left
        // alone.
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    /**
     * calendar is created in setupViews, so this is only reachable after the views are set up. The
     * picker opens on today's date, or on the date chosen last.
     */
    private void showDatePicker() {
        final DatePickerDialogFragment datePickerFragment = new DatePickerDialogFragment();
        final Bundle args = new Bundle();
        args.putInt("year", calendar.get(Calendar.YEAR));
        args.putInt("month", calendar.get(Calendar.MONTH));
        args.putInt("day", calendar.get(Calendar.DAY_OF_MONTH));
        args.putInt("calender_min_max_type", 0);
        datePickerFragment.setArguments(args);
        datePickerFragment.setOnDateSetListener(dateSetListener);
        datePickerFragment.show(getFragmentManager(), "Date Picker");
    }

    public static synchronized AddDepartmentOrTaskCreationDialogView newInstance(int type,
                                                                                 int selectedDepartmentId,
                                                                                 String uniqueCode) {
        AddDepartmentOrTaskCreationDialogView addDepartmentOrTaskCreationDialogView = new AddDepartmentOrTaskCreationDialogView();
        Bundle args = new Bundle();
        args.putInt("DepartmentOrTaskType", type);
        args.putInt("SelectedDepartmentID", selectedDepartmentId);
        args.putString("UniqueCode", uniqueCode);
        addDepartmentOrTaskCreationDialogView.setArguments(args);
        return addDepartmentOrTaskCreationDialogView;
    }

    private void notifyUpdateAndDismiss() {
        // Sends the literal "update" to the listener, and skips a listener that was never set.
        if (listener != null)
            listener.onResult("update");
        dismissDialog();
    }

    public void setListener(LoadListener loadListener) {
        listener = loadListener;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        dialog = new Dialog(getActivity(), R.style.Theme_Custom_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A tap outside the window does not close the form.
        dialog.setCanceledOnTouchOutside(false);
        View view = View.inflate(getActivity(), R.layout.add_department_or_task_creation_dialog_view, null);
        dialog.setContentView(view);
        ButterKnife.bind(this, view);
        DebugLog.logInfo("DialogFragment", "AddDepartmentOrTaskCreationDialogView");
        Bundle args = getArguments();
        // Without arguments the fields keep their defaults of 0 and null. Type 0 then builds a
        // task payload, with no deadline fields shown and no deadline check.
        if (args != null) {
            this.departmentOrTaskType = args.getInt("DepartmentOrTaskType");
            this.selectedDepartmentId = args.getInt("SelectedDepartmentID");
            this.uniqueCode = args.getString("UniqueCode");
        }

        setupViews();

        return dialog;
    }

    private void setupViews() {
        // prefs supplies corporateTaskUrl, which submitRequest reads later.
        prefs = ApiEndpoints.getInstance(getActivity());
        if (departmentOrTaskType == 2) {
            mDeadLineDateMainLayoutField.setVisibility(View.VISIBLE);
            mCommentsLayoutField.setVisibility(View.VISIBLE);
            mDepartmentOrTaskField.setText(getString(R.string.task_title));
            mDepartmentOrTaskValueField.setHint(getString(R.string.task_title));
        }
        mSubmitBtnField.setOnClickListener(v -> {
            submitForm();
        });

        calendar = Calendar.getInstance();
        mDeadLineDateLayoutField.setOnClickListener(v -> {
            showDatePicker();
        });
    }

    private void showSuccessMessage(String message) {
        // These checks stop an alert from being shown once the activity is gone or closing, since
        // a network reply can arrive late. The dialog itself is passed as the LoadListener, and
        // its onOkClicked reports the update and dismisses.
        if (getActivity() != null && !getActivity().isFinishing())
            DialogUtils.showOkDialog(getActivity(), message, this);
    }

    private void showErrorMessage(String message) {
        if (getActivity() != null && !getActivity().isFinishing())
            DialogUtils.showAlert(getActivity(), message);
    }

    private void submitRequest(final JSONObject val) {

        DebugLog.logInfo("submit department Or Task creation URL ", prefs.corporateTaskUrl);

        DebugLog.logInfo("submit department Or Task creation request ", val.toString());

        // The loading dialog opened here is dismissed on both the response path and the error path
        // before any message is shown.
        AppUtils.showLoadingDialog(getActivity());

        final JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                prefs.corporateTaskUrl,
                val,
                response -> {
                    AppUtils.dismissLoadingDialog();
                    try {
                        DebugLog.logInfo("submit department Or Task creation Response ", response.toString());
                        // optString gives an empty string when the key is missing, and that text
                        // goes to the shared status parser. A status key of "success" in any
                        // letter case counts as success.
                        String jsonString = response.optString("CorporateTaskManagementResult");
                        NamedValue status = CommonUtils.parseStatusResponse(getActivity(), jsonString);
                        if (status.getKey().equalsIgnoreCase("success")) {
                            String msg = "Department Created Successfully";
                            // Type 1 reports a department and every other type reports a task,
                            // which matches the payload branch in submitForm.
                            if (departmentOrTaskType != 1) {
                                msg = "Task Created Successfully";
                            }
                            showSuccessMessage(msg);
                        } else {
                            String message = (String) status.getValue();
                            // A null or empty server message falls back to the generic
                            // try-again-later text.
                            showErrorMessage(TextUtils.isEmpty(message) ? getString(R.string.please_try_after_some_time) : message);
                        }
                    } catch (Exception ex) {
                        DebugLog.logDebug("submit department Or Task creation Response Exception", ex.getMessage());
                        showErrorMessage(ex.getMessage());
                    }
                },
                error -> {
                    String message = ErrorMessages.getErrorMessage(error, getActivity());
                    DebugLog.logDebug("submit department Or Task creation Response error", message);
                    AppUtils.dismissLoadingDialog();
                    showErrorMessage(message);
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.getJsonHeaders();
            }
        };

        // The request runs on the application-wide queue. Volley delivers both lambdas above on
        // the main thread, so they can touch the views directly.
        SucApplicationController.getInstance().addToRequestQueue(request);
    }

    private DatePickerDialog.OnDateSetListener dateSetListener = (view, year, month, day) -> {
        // DatePickerDialog and Calendar both count months from 0, so the month passes through
        // unchanged; March, for example, arrives as 2.
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        // The stored deadline, which is sent to the server, uses the MdySlash format, while the
        // visible field shows the DmySlash format.
        deadLineDate = CommonUtils.formatDateMdySlash(calendar);
        mDeadLineDateField.setText(CommonUtils.formatDateDmySlash(calendar));
    };

    public void submitForm() {

        AppUtils.hideKeyboard(getActivity(), mSubmitBtnField);

        String message = "";

        // The checks run in order and only the first failure is reported: an empty name, then a
        // missing deadline (type 2 only), then no network. An empty message means every check
        // passed.
        String departmentOrTaskValue = mDepartmentOrTaskValueField.getText().toString().trim();
        if (TextUtils.isEmpty(departmentOrTaskValue)) {
            message = getString((departmentOrTaskType == 1) ? R.string.department_name_cannot_be_empty : R.string.task_name_cannot_be_empty);
        } else if (departmentOrTaskType == 2 && TextUtils.isEmpty(deadLineDate)) {
            message = "Dead Line date cannot be empty";
        } else if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            message = getString(R.string.internet_fail);
        }
        if (!TextUtils.isEmpty(message)) {
            showErrorMessage(message);
            return;
        }

        try {
            JSONArray jsonArrayTwo = new JSONArray();
            JSONObject jObjInner = new JSONObject();
            // For example, a department named Sales with code U1 becomes
            // [{"Mode":"Department","DeptName":"Sales","Description":"","CreatedBy":"U1"}] under
            // the key CorporateTaskManagement.
            if (departmentOrTaskType == 1) {
                jObjInner.put("Mode", "Department");
                jObjInner.put("DeptName", departmentOrTaskValue);
                jObjInner.put("Description", "");
                jObjInner.put("CreatedBy", uniqueCode);
            } else {
                jObjInner.put("Mode", "Tasks");
                jObjInner.put("TaskName", departmentOrTaskValue);
                jObjInner.put("DepId", selectedDepartmentId);
                jObjInner.put("Description", mDescriptionField.getText().toString().trim());
                jObjInner.put("CreatedBy", uniqueCode);
                jObjInner.put("DeadLine", deadLineDate);
            }
            jsonArrayTwo.put(jObjInner);

            final Map<String, String> jsonValues = new HashMap<>();
            jsonValues.put("CorporateTaskManagement", jsonArrayTwo.toString());
            // The map's "{key=value}" text is parsed leniently, turning the value into a JSON array
            JSONObject jsonObject = new JSONObject(jsonValues.toString());

            submitRequest(jsonObject);
        } catch (Exception e) {
            // If building the JSON fails, its message is shown and nothing is sent.
            message = e.getMessage();
            showErrorMessage(message);
        }
    }

    @Override
    public void onOkClicked() {
        notifyUpdateAndDismiss();
    }

    @Override
    public void onResult(Object result) {

    }
}

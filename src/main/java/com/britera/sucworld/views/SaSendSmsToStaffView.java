/*
 * Loads an organization's staff list, lets the user tick staff or all of them, and sends a
 * composed message as an SMS through the staff SMS service. onCreate reads the organization code
 * and SMS balance, builds the views and, when online, fetches staff with a GET request. Each row
 * toggle comes back through onResult, which rebuilds selectedStaff and keeps allSelected and the
 * header checkbox in step. The compose dialog adds a greeting, then either confirms a send to all
 * with an empty contact string or joins the ticked numbers, after checking the balance against the
 * recipient count. Dialogs from showMessage close the screen on OK; those from showError do not.
 */
package com.britera.sucworld.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.comparators.CodeComparator;
import com.britera.sucworld.models.Contact;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.StudentCheckboxAdapter;
import com.britera.sucworld.views.customui.dialogs.ProgressDialogHelper;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaSendSmsToStaffView extends AppCompatActivity implements LoadListener {

    /**
     * smsText is set by readMessage before any send and read by sendSms.
     */
    private String organizationCode, smsText;
    /**
     * selectedStaff holds the same Contact objects as staffList that are currently ticked. It is
     * rebuilt in onResult and cleared when select-all is turned off.
     */
    private List<Contact> staffList, selectedStaff;
    private StudentCheckboxAdapter staffAdapter;
    private ApiEndpoints appSettings;
    private Dialog progressDialog;
    private ImageView selectAllCheckbox;
    /**
     * True after the header is toggled on or when every row is ticked. The send-to-all path relies
     * on this flag rather than on selectedStaff.
     */
    boolean allSelected = false;
    /**
     * SMS balance from the intent; Bundle.getInt yields 0 when the key is missing. It is compared
     * with the recipient count before any send.
     */
    private int availableSms = 0;

    private void validateAndCompose() {
        // Passes when select-all is on, even if selectedStaff is empty, or when at least one row
        // is ticked.
        if (!(allSelected || (selectedStaff.size() > 0))) {
            showError(getString(R.string.please_select_atleast_one_staff));
        } else {
            showComposeDialog();
        }
    }


    private void closeScreen() {
        finish();
    }


    private void loadStaffList() {
        String url;

        progressDialog.show();

        // organizationCode is appended directly to the base URL with no separator.
        url = appSettings.teachersListUrl + organizationCode;

        DebugLog.logInfo("get staff list url : ", url);

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, url, null, response -> {
            progressDialog.dismiss();

            try {
                DebugLog.logInfo("get staff list response : ", response.toString());
                // getString throws when the key is missing. The catch then shows the message, and
                // OK closes the screen.
                String details = response.getString("GetTeachersListResult");
                Contact[] contactsArray = new Gson().fromJson(details, Contact[].class);

                if (contactsArray != null && contactsArray.length > 0) {
                    for (Contact staff : contactsArray) {
                        // Every fetched contact starts unticked. Contacts are appended to
                        // staffList, not swapped in, so the list grows with each load.
                        staff.setSelected(Boolean.FALSE);
                        staffList.add(staff);
                    }
                }
                // Also runs when nothing was parsed; sortStaffList then shows the no-staff
                // message, which closes the screen on OK.
                sortStaffList();
            } catch (Exception e) {
                DebugLog.logInfo("get staff list exception", "" + e.getMessage());
                showMessage(e.getMessage());
            }
        }, error -> {
            String errorString = ErrorMessages.getErrorMessage(error, this);
            DebugLog.logInfo("get staff list error", errorString);
            progressDialog.dismiss();
            showMessage(errorString);
        });

        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
    }


    private void initViews() {
        progressDialog = ProgressDialogHelper.companion.createLoadingDialog(this);
        Button composeButton = (Button) findViewById(R.id.compose_message_btn_field);
        ListView staffListView = (ListView) findViewById(R.id.staff_list_view);
        selectAllCheckbox = (ImageView) findViewById(R.id.select_all_checkbox_field);
        composeButton.setOnClickListener(view -> validateAndCompose());
        // Turning the header on ticks every row but leaves selectedStaff empty. Turning it off
        // also clears selectedStaff.
        selectAllCheckbox.setOnClickListener(view -> {
            allSelected = !allSelected;

            if (allSelected) {
                selectAllCheckbox.setImageResource(R.drawable.checkbox_on_background);
            } else {
                selectAllCheckbox.setImageResource(R.drawable.checkbox_off_background);
                selectedStaff.clear();
            }
            setAllStaffChecked(allSelected);
        });
        // The adapter wraps staffList itself, so contacts added later appear after
        // notifyDataSetChanged.
        staffList = new ArrayList<>();
        selectedStaff = new ArrayList<>();
        staffAdapter = new StudentCheckboxAdapter(this, staffList);
        staffAdapter.showCheckboxes();
        staffAdapter.hideSwitches();
        // The adapter reports each row toggle back through onResult.
        staffAdapter.setListener(this);
        staffListView.setAdapter(staffAdapter);
        appSettings = ApiEndpoints.getInstance(this);
    }


    private void setAllStaffChecked(boolean checked) {
        if (staffList != null && staffList.size() > 0) {
            for (int index = 0; index < staffList.size(); index++) {
                Contact staff = staffList.get(index);
                staff.setSelected(checked);
                // Writes back the same object at the same index; setSelected has already changed
                // it.
                staffList.set(index, staff);
            }
            staffAdapter.notifyDataSetChanged();
        }
    }


    private void checkBalanceAndSend() {
        // The send-to-all check compares the balance with the whole staff list, e.g. 40 staff and
        // 35 SMS left shows the recharge message.
        if (availableSms >= staffList.size()) {
            // The send-to-all case passes an empty contact string.
            sendSms("");
        } else {
            showError(getString(R.string.please_recharge_your_account));
        }
    }

    private void sendSms(String staffContactNumbers) {
        String errorString;

        // When offline, control falls through to the internet error. A JSON exception only prints
        // a stack trace and returns without a dialog.
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                JSONObject object = new JSONObject();
                JSONArray array = new JSONArray();
                object.put("OrganisationCode", organizationCode);
                object.put("SmsText", smsText);
                object.put("ContactNo", staffContactNumbers);
                array.put(object);
                Map<String, String> params = new HashMap<>();
                params.put("StuApp", array.toString());
                // Same map toString parsing as elsewhere, so the StuApp field holds a JSON array,
                // e.g. {StuApp=[{"OrganisationCode":...}]}.
                JSONObject jsonObject = new JSONObject(params.toString());
                postSmsRequest(jsonObject);
                return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }

        errorString = getString(R.string.internet_fail);
        showError(errorString);
    }


    private void postSmsRequest(JSONObject request) {
        String url = appSettings.smsStaffUrl;
        progressDialog.show();
        DebugLog.logInfo("Send SMS to Staff URL ", url);
        DebugLog.logInfo("Send SMS to Staff request ", request.toString());

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, request, response -> {
            progressDialog.dismiss();

            try {
                DebugLog.logInfo("Send SMS to Staff Response ", response.toString());
                NamedValue result = CommonUtils.parseStatusResponse(this, response.getString("SMSStaffResult"));
                String status = result.getKey();
                String message = (String) result.getValue();

                // Success uses showMessage, so its OK closes the screen. A failure shows the
                // server's message and the screen stays open.
                if (status.equalsIgnoreCase("success")) {
                    showMessage(getString(R.string.sms_submitted_successfully));
                } else {
                    showError(message);
                }
            } catch (Exception e) {
                DebugLog.logInfo("Send SMS to Staff error", e.getMessage());
                showError(e.getMessage());
            }
        }, error -> {
            progressDialog.dismiss();
            String errorString = ErrorMessages.getErrorMessage(error, this);
            DebugLog.logInfo("Send SMS to Staff error", errorString);
            showError(errorString);
        }){

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
    }


    private void showMessage(String message) {
        // Skipped while the activity is finishing, when a dialog can no longer be attached to its
        // window.
        if (!isFinishing()) {
            // Passing this as the listener means closing the dialog calls onOkClicked, which
            // finishes the screen.
            DialogUtils.showOkDialog(this, message, this);
        }
    }


    private void showComposeDialog() {
        // Untitled custom dialog; its send button hides the keyboard and hands the field to
        // readMessage.
        final Dialog dialog = new Dialog(this, R.style.Theme_Custom_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View dialogView = View.inflate(this, R.layout.compose_message_view, null);
        dialog.setContentView(dialogView);
        EditText messageField = (EditText) dialogView.findViewById(R.id.compose_message_field);
        Button sendButton = (Button) dialogView.findViewById(R.id.submit_btn_field);
        sendButton.setOnClickListener(view -> {
            AppUtils.hideKeyboard(this, sendButton);
            readMessage(messageField);
        });
        dialog.show();
    }


    /**
     * Asks for confirmation before sending to everyone; OK runs the balance check and the send.
     */
    private void confirmSendToAll() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_message));
        builder.setMessage(getString(R.string.staff_selected_confirm_message));
        builder.setPositiveButton(getString(R.string.dialog_ok), (dialog, which) -> {
            dialog.dismiss();
            checkBalanceAndSend();
        });
        builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
        if (!isFinishing()) {
            builder.show();
        }
    }


    private void showError(String message) {
        if (!isFinishing()) {
            DialogUtils.showAlert(this, message);
        }
    }


    private void readMessage(EditText messageField) {
        // Trimming first means a message of only spaces counts as empty and gets a field error. A
        // message "Hello" becomes "Dear Staff, Hello".
        String message = messageField.getText().toString().trim();
        String messageStart = "Dear Staff, ";

        if (TextUtils.isEmpty(message)) {
            messageField.setError(getString(R.string.message_cannot_be_empty));
        } else {
            smsText = messageStart + message;

            if (allSelected) {
                confirmSendToAll();
            } else {
                if (!selectedStaff.isEmpty()) {
                    // The balance is compared with the number of ticked rows, including rows
                    // without a contact number.
                    if (availableSms >= selectedStaff.size()) {
                        StringBuilder contactNoString = new StringBuilder();
                        for (Contact staff : selectedStaff) {
                            if (!TextUtils.isEmpty(staff.getContactNo())) {
                                contactNoString.append(staff.getContactNo()).append(",");
                            }
                        }
                        // E.g. "111,222," becomes "111,222". If no selected contact has a number,
                        // nothing is sent and an error is shown.
                        if (contactNoString.length() > 0) {
                            // Drop the trailing ',' separator
                            contactNoString = new StringBuilder(
                                    contactNoString.substring(0, contactNoString.length() - 1));
                            sendSms(contactNoString.toString());
                        } else {
                            showError(getString(R.string.please_select_atleast_one_staff));
                        }
                    } else {
                        showError(getString(R.string.please_recharge_your_account));
                    }
                } else {
                    showError(getString(R.string.please_select_atleast_one_staff));
                }
            }
        }
    }


    private void sortStaffList() {
        if (staffList != null && staffList.size() > 0) {
            Collections.sort(staffList, new CodeComparator());
            staffAdapter.notifyDataSetChanged();
        } else {
            showMessage(getString(R.string.no_staff_available));
        }
    }


    @Override
    public void onOkClicked() {
        closeScreen();
    }


    @Override
    public void onResult(Object result) {
        if (result != null) {
            if (result instanceof Contact) {
                Contact staff = (Contact) result;
                // Unticking any row turns select-all and the header checkbox off.
                if (!((Contact) result).getSelected()) {
                    allSelected = false;
                    selectAllCheckbox.setImageResource(R.drawable.checkbox_off_background);
                }
                boolean inList = false;
                for (Contact listed : staffList) {
                    // Matches by object identity, not equals.
                    if (listed == staff) {
                        inList = true;
                        break;
                    }
                }
                // A row holding the changed contact object is already up to date. Only when the
                // object is not in the list are rows matched by name, ignoring case.
                if (!inList) {
                    for (int index = 0; index < staffList.size(); index++) {
                        Contact contact = staffList.get(index);
                        if (contact.getName().equalsIgnoreCase(staff.getName())) {
                            staffList.set(index, staff);
                        }
                    }
                }
                // Rebuilt from staffList so that selectedStaff always mirrors the current ticks.
                selectedStaff.clear();
                for (int index = 0; index < staffList.size(); index++) {
                    Contact contact = staffList.get(index);
                    if (contact.getSelected()) {
                        selectedStaff.add(contact);
                    }
                }
                // E.g. ticking the last of 5 rows gives 5 == 5, which turns select-all and the
                // header back on.
                if (selectedStaff.size() == staffList.size()) {
                    allSelected = true;
                    selectAllCheckbox.setImageResource(R.drawable.checkbox_on_background);
                } else {
                    allSelected = false;
                }
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_send_sms_to_staff_view);

        DebugLog.logInfo("Activity", "SaSendSmsToStaffView");

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            organizationCode = extras.getString("OrganizationCode");
            // Defaults to 0 when absent, which makes any send ask for a recharge.
            availableSms = extras.getInt("AvailableSMS");
        }

        initViews();

        // Offline, the message shown closes the screen on OK.
        if (NetworkUtils.isNetworkAvailable(this)) {
            loadStaffList();
        } else {
            showMessage(getString(R.string.internet_fail));
        }
    }
}

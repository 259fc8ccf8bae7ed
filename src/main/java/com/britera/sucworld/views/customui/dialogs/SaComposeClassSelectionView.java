/*
 * Shows a list of classes so that a composed SMS can go to one class or to several, then either
 * opens student selection or posts the message to the server. onCreateDialog reads the arguments
 * built by newInstance, binds the views, and sets up the recycler, the select-all toggle and the
 * adapter. Check changes on rows come back through onResult and rebuild selectedClasses.
 * submitSelected routes by how many classes are chosen: with select-all on it reports to the outer
 * listener, with one class it opens student selection, and with several it confirms, asks for a
 * language, and posts through sendComposedSms and postSms.
 */
package com.britera.sucworld.views.customui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.comparators.IdComparator;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.ClassDetails;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.SaSMSAccountView;
import com.britera.sucworld.views.SaSmsStudentSelectionView;
import com.britera.sucworld.views.customui.adapters.StudentPermissionAdapter;
import com.britera.sucworld.views.customui.RecyclerItemClickListener;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Dialog that lists classes for a composed SMS. It is its own LoadListener: row toggles arrive as
 * ClassDetails, the language choice arrives as a String, and onOkClicked opens the SMS account
 * screen.
 */
public class SaComposeClassSelectionView extends DialogFragment implements LoadListener {

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    @BindView(R.id.select_all_checkbox_field)
    ImageView mSelectAllCheckBoxField;

    /**
     * The other three come from the arguments, but apiUrl stays null until a language choice
     * arrives in onResult. postSms reads it, so posting is reached only after that choice.
     */
    private String organizationCode, studentsCount, apiUrl, composedMessage;

    /**
     * sendComposedSms compares availableSms with the student count. composedSmsCount is passed on
     * to student selection and is sent as SMSChar150.
     */
    private int availableSms, composedSmsCount;

    /**
     * Matches the select-all checkbox image. It is set by the toggle and by onResult when every
     * row is checked, and submitSelected reads it first to choose the report-to-listener path.
     */
    private boolean allSelected = false;

    /**
     * Kept so that dismissDialog closes the same dialog that onCreateDialog returned.
     */
    private Dialog dialog;

    /**
     * Stays null when there are no classes, which makes selectAllClasses return without doing
     * anything.
     */
    private StudentPermissionAdapter adapter;

    /**
     * classes is the sorted list indexed by row position. selectedClasses is created in
     * setupRecycler and rebuilt from the checked rows on each toggle.
     */
    private List<ClassDetails> classes, selectedClasses;

    /**
     * Set through setListener. Only the select-all submit path uses it, and without it that path
     * does nothing.
     */
    private LoadListener listener;

    /**
     * Supplies the two send URLs that onResult chooses between.
     */
    private ApiEndpoints serverConfig;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        dialog = new Dialog(getActivity(), R.style.DialogFragmentStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        View rootView = View.inflate(getActivity(), R.layout.sa_compose_class_selection_view, null);
        dialog.setContentView(rootView);
        // Binding must come before setupRecycler, which uses mRecyclerView and
        // mSelectAllCheckBoxField.
        ButterKnife.bind(this, rootView);
        DebugLog.logInfo("DialogFragment", "SaComposeClassSelectionView");
        Bundle bundle = getArguments();
        // Without arguments classes stays null, and the no-classes message is shown instead of a
        // list.
        if (bundle != null) {
            classes = (List<ClassDetails>) bundle.getSerializable("ClassesList");
            organizationCode = bundle.getString("OrganizationCode");
            studentsCount = bundle.getString("StudentsCount");
            composedMessage = bundle.getString("ComposedMessage");
            availableSms = bundle.getInt("AvailableSMS");
            composedSmsCount = bundle.getInt("ComposedSMSCount");
        }
        // setupRecycler runs even with no classes because it also creates selectedClasses and
        // serverConfig, which submitSelected and onResult use.
        setupRecycler();
        if (classes != null && !classes.isEmpty()) {
            setupClassList();
        } else {
            showMessage(getString(R.string.no_classes_found));
        }
        return dialog;
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Stores the values under the same keys that onCreateDialog reads back. A key changed on only
     * one side leaves that field null, or zero for the ints.
     */
    public static SaComposeClassSelectionView newInstance(String organizationCode,
                                                          String studentsCount,
                                                          int availableSmsCount,
                                                          int composedSmsCount,
                                                          String composedMessage,
                                                          ArrayList<ClassDetails> classDetails) {
        SaComposeClassSelectionView saComposeClassSelectionView =
                new SaComposeClassSelectionView();
        Bundle bundle = new Bundle();
        bundle.putSerializable("ClassesList", classDetails);
        bundle.putString("OrganizationCode", organizationCode);
        bundle.putString("StudentsCount", studentsCount);
        bundle.putString("ComposedMessage", composedMessage);
        bundle.putInt("AvailableSMS", availableSmsCount);
        bundle.putInt("ComposedSMSCount", composedSmsCount);
        saComposeClassSelectionView.setArguments(bundle);
        return saComposeClassSelectionView;
    }

    /**
     * With CLEAR_TOP, if SaSMSAccountView is already in the task, the activities above it are
     * closed rather than a new copy being stacked on top. This dialog is dismissed after the
     * activity is started.
     */
    private void openSmsAccountView() {
        Intent smsAccountIntent = new Intent(getActivity(), SaSMSAccountView.class);
        smsAccountIntent.putExtra("OrganizationCode", organizationCode);
        smsAccountIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(smsAccountIntent);
        dismissDialog();
    }

    private void setupRecycler() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mRecyclerView.getContext(),
                linearLayoutManager.getOrientation());
        // requireNonNull makes a missing divider drawable fail at once with a
        // NullPointerException.
        dividerItemDecoration.setDrawable(Objects.requireNonNull
                (ContextCompat.getDrawable(getActivity(), R.drawable.recycler_decoration_divider)));
        mRecyclerView.addItemDecoration(dividerItemDecoration);
        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(),
                mRecyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            // A tap opens student selection for the tapped class whatever its check state.
            // position is used directly as an index into classes.
            @Override
            public void onItemClick(View view, int position) {
                ClassDetails classDetails = classes.get(position);
                Intent intent = new Intent(getActivity(), SaSmsStudentSelectionView.class);
                intent.putExtra("ComposedMessage", composedMessage);
                intent.putExtra("SelectedClass", classDetails);
                intent.putExtra("OrganizationCode", organizationCode);
                intent.putExtra("AvailableSMS", availableSms);
                intent.putExtra("ComposedSMSCount", composedSmsCount);
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));
        // Created here rather than when a URL is needed; onResult reads it when a language is
        // chosen.
        serverConfig = ApiEndpoints.getInstance(getActivity());
        selectedClasses = new ArrayList<>();
        // Turning select-all on marks every row checked. Turning it off clears selectedClasses and
        // unchecks every row. Turning it on leaves selectedClasses as it was, because
        // submitSelected tests allSelected before looking at the list.
        mSelectAllCheckBoxField.setOnClickListener(view -> {
            allSelected = !allSelected;
            if (allSelected) {
                mSelectAllCheckBoxField.setImageResource(R.drawable.checkbox_on_background);
            } else {
                selectedClasses.clear();
                mSelectAllCheckBoxField.setImageResource(R.drawable.checkbox_off_background);
            }
            selectAllClasses(allSelected);
        });
    }

    /**
     * Sets every class's checked flag to the given value and redraws the list. It returns at once
     * when no adapter exists, which is the case when classes was null or empty.
     */
    private void selectAllClasses(boolean isChecked) {
        if (adapter == null) {
            return;
        }
        for (int index = 0; index < classes.size(); index++) {
            ClassDetails classDetails = classes.get(index);
            classDetails.setChecked(isChecked);
            classes.set(index, classDetails);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Picks one of four outcomes. Select-all on reports a NamedValue with key "success" and value
     * "update" to the listener. Nothing checked shows an error. Exactly one checked opens student
     * selection for that class. Two or more ask for confirmation before the language dialog.
     */
    @OnClick(R.id.submit_btn_field)
    public void submitSelected() {
        if (allSelected) {
            if (listener != null) {
                NamedValue namedValue = new NamedValue();
                namedValue.setKey("success");
                namedValue.setValue("update");
                listener.onResult(namedValue);
            }
        } else {
            if (selectedClasses.isEmpty()) {
                showError("Please select at least one class");
            } else {
                if (selectedClasses.size() == 1) {
                    Intent intent = new Intent(getActivity(), SaSmsStudentSelectionView.class);
                    intent.putExtra("ComposedMessage", composedMessage);
                    intent.putExtra("SelectedClass", selectedClasses.get(0));
                    intent.putExtra("OrganizationCode", organizationCode);
                    intent.putExtra("AvailableSMS", availableSms);
                    intent.putExtra("ComposedSMSCount", composedSmsCount);
                    startActivity(intent);
                } else {
                    confirmSendToAll();
                }
            }
        }
    }

    /**
     * Joins the selected class ids with commas, so ids 3, 7 and 9 give "3,7,9". It then checks the
     * SMS count and the network before posting.
     */
    private void sendComposedSms() {
        String classIds = "";
        for (ClassDetails classDetails : selectedClasses) {
            // The isEmpty test leaves out the comma before the first id.
            if (TextUtils.isEmpty(classIds)) {
                classIds = classIds + classDetails.getClassId();
            } else {
                classIds = classIds + "," + classDetails.getClassId();
            }
        }
        boolean isSmsAvailable;
        // Example: availableSms 50 and studentsCount "40" give 50 >= 40, so sending goes ahead.
        // With availableSms 30 the recharge message is shown and nothing is posted.
        int smsCount = CommonUtils.parseIntOrZero(studentsCount);
        if (availableSms >= smsCount) {
            isSmsAvailable = true;
        } else {
            isSmsAvailable = false;
        }
        if (isSmsAvailable) {
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                JSONObject jsonObject = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                try {
                    // ContactNo, ClassId and StudentCode are sent empty, and the id list goes in
                    // MClass. The object is then wrapped in a one-element array.
                    jsonObject.put("ContactNo", "");
                    jsonObject.put("SmsText", composedMessage);
                    jsonObject.put("OrganisationCode", organizationCode);
                    jsonObject.put("ClassId", "");
                    jsonObject.put("StudentCode", "");
                    jsonObject.put("MClass", classIds);
                    jsonObject.put("SMSChar150", composedSmsCount);
                    jsonArray.put(jsonObject);
                    Map<String, String> dataMap = new HashMap<>();
                    dataMap.put("StuApp", jsonArray.toString());
                    // HashMap.toString renders the form {StuApp=[...]}, and the org.json parser
                    // accepts '=' between key and value, so json holds a single StuApp key with
                    // the array. Any exception in this block is only printed: no request is made
                    // and no message appears.
                    JSONObject json = new JSONObject(dataMap.toString());
                    postSms(json);
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            } else {
                showError(getString(R.string.internet_fail));
            }
        } else {
            showError(getString(R.string.please_recharge_your_account));
        }
    }

    /**
     * Shows a loading dialog, posts the JSON to apiUrl through the application's shared request
     * queue, and reports the outcome. Both the success and the error callbacks dismiss the loading
     * dialog first.
     */
    private void postSms(JSONObject jsonObject) {
        AppUtils.showLoadingDialog(getActivity());
        DebugLog.logInfo("Organization Send SMS URL ", apiUrl);
        DebugLog.logInfo("Organization Send Sms request ", jsonObject.toString());
        JsonObjectRequest smsSendRequest = new JsonObjectRequest(Request.Method.POST, apiUrl,
                jsonObject, response -> {
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("Organization Send Sms response ", response.toString());
                // SMS999AllLanguagesResult is read when the reply has it; otherwise SMS999Result
                // is read. A missing key throws into the catch, which shows the retry error.
                String resultKey = "SMS999Result";
                if (response.has("SMS999AllLanguagesResult")) {
                    resultKey = "SMS999AllLanguagesResult";
                }
                String jsonResponse = response.getString(resultKey);
                // Only "success", in any letter case, counts as success. Any other text shows the
                // retry error, but only while the activity exists and is not finishing.
                if (jsonResponse.equalsIgnoreCase("success")) {
                    showMessage(getString(R.string.sms_submitted_successfully));
                } else {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        showError(getString(R.string.please_try_after_some_time));
                    }
                }
            } catch (final Exception e) {
                e.printStackTrace();
                showError(getString(R.string.please_try_after_some_time));
            }
        }, error -> {
            DebugLog.logInfo("Organization Send Sms error", "" + error);
            AppUtils.dismissLoadingDialog();
            showError(getString(R.string.webservice_error_found));
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(smsSendRequest);
    }

    private void setupClassList() {
        // Sorts classes in place before the adapter is built, so the row position used in
        // onItemClick indexes this sorted order.
        Collections.sort(classes, new IdComparator());
        // Passing this fragment links the adapter's row changes to onResult.
        adapter = new StudentPermissionAdapter(classes, this);
        adapter.hidePermissionSwitches();
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setAdapter(adapter);
    }

    private void showMessage(String message) {
        DialogUtils.showOkDialog(getActivity(), message, this);
    }

    /**
     * Only OK goes on to the language dialog. Cancel just closes the prompt and leaves the
     * selection as it is.
     */
    private void confirmSendToAll() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(getString(R.string.dialog_message));
        alertDialog.setMessage("Are you really wants to send SMS to all students to multiple classes");
        alertDialog.setPositiveButton(getString(R.string.dialog_ok), (dialog, which) -> {
            dialog.dismiss();
            showLanguageDialog();
        });
        alertDialog.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
        alertDialog.show();
    }

    private void showError(String message) {
        DialogUtils.showAlert(getActivity(), message);
    }

    /**
     * This fragment becomes the language dialog's listener, so the choice reaches onResult's
     * String branch. The dialog is shown only while the activity is not finishing.
     */
    private void showLanguageDialog() {
        LanguageSelectionDialog2 languageSelectionDialog = LanguageSelectionDialog2.newInstance();
        languageSelectionDialog.setListener(SaComposeClassSelectionView.this);
        if (!getActivity().isFinishing()) {
            languageSelectionDialog.show(getFragmentManager(), "Show Language");
        }
    }

    @Override
    public void onOkClicked() {
        openSmsAccountView();
    }

    @Override
    public void onResult(Object response) {
        if (response == null) {
            return;
        }
        if (response instanceof ClassDetails) {
            ClassDetails classDetails = (ClassDetails) response;
            // A null checked flag counts as unchecked.
            boolean isChecked = Boolean.TRUE.equals(classDetails.getChecked());
            // Unchecking any row turns select-all off at once.
            if (!isChecked) {
                allSelected = false;
                mSelectAllCheckBoxField.setImageResource(R.drawable.checkbox_off_background);
            }
            // Replaces every entry whose class id matches the reported one, so duplicate ids are
            // all updated.
            for (int index = 0; index < classes.size(); index++) {
                ClassDetails responseDetail = classes.get(index);
                if (responseDetail.getClassId().equals(classDetails.getClassId())) {
                    classes.set(index, classDetails);
                }
            }
            // selectedClasses is rebuilt from scratch, so after a toggle it matches the checked
            // flags in classes exactly.
            selectedClasses.clear();
            for (int index = 0; index < classes.size(); index++) {
                ClassDetails classDetail = classes.get(index);
                if (Boolean.TRUE.equals(classDetail.getChecked())) {
                    selectedClasses.add(classDetail);
                }
            }
            // Example: with three classes, checking the third while the other two are already
            // checked gives sizes 3 and 3, so select-all turns back on.
            if (selectedClasses.size() == classes.size()) {
                allSelected = true;
                mSelectAllCheckBoxField.setImageResource(R.drawable.checkbox_on_background);
            }
        } else if (response instanceof String) {
            String selectedLanguage = (String) response;
            // Any choice other than "regional_language", compared without regard to case, uses the
            // standard send URL. An empty choice also uses it.
            apiUrl = serverConfig.sendSmsUrl;
            if (!TextUtils.isEmpty(selectedLanguage)) {
                if (selectedLanguage.equalsIgnoreCase("regional_language")) {
                    apiUrl = serverConfig.sendSmsRegionalUrl;
                }
            }
            sendComposedSms();
        }
    }

    /**
     * Only the select-all submit path reports to this listener.
     */
    public void setListener(LoadListener listener) {
        this.listener = listener;
    }
}

/*
 * Activity form that records rejected cards for an organization. On start it posts a Mode 3
 * request to the rejected-cards endpoint, parses the reply into IssueItem records and fills the
 * issue spinner. Choosing an issue refills the second spinner with matching items, and an
 * organization code of six or more characters triggers a name lookup. The camera writes a photo to
 * photoUri, and the crop dialog returns a bitmap that is kept as JPEG bytes. submitSelected checks
 * the name, quantity and photo, then posts a Mode 2 request carrying every selection.
 */
package com.britera.sucworld.views;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.BitmapCallback;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.AcademicYear;
import com.britera.sucworld.models.IssueItem;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.SchoolProfile3;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.CustomSpinnerAdapter;
import com.britera.sucworld.views.customui.adapters.CustomTextAdapter;
import com.britera.sucworld.views.customui.adapters.SpinnerItemAdapter;
import com.britera.sucworld.views.customui.dialogs.CropImageDialog;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.common.collect.Collections2;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class FinDeptRejectedCardsUpdateView extends AppCompatActivity implements LoadListener, BitmapCallback {

    private ApiEndpoints appSettings;
    private String executiveId;

    /**
     * Raw server records, typed as Object for the adapters; both spinners are derived from this
     * list.
     */
    private List<Object> issueItems;
    /**
     * Issue name chosen in the first spinner; it drives both the item filter and the lanyard
     * special case.
     */
    private String selectedIssue;
    /**
     * Type ID of the first IssueItem whose name matches selectedIssue; if nothing matches, it
     * keeps its previous value.
     */
    private int issueTypeId;
    private CustomTextAdapter issueAdapter;
    private CustomSpinnerAdapter issueTypeAdapter;
    /**
     * ID of the item chosen in the second spinner. It is set by that spinner's listener or
     * directly by populateIssueTypes.
     */
    private int issueId;

    /**
     * Academic ID of the chosen financial year; it stays 0 if the year list is empty and no
     * listener is attached.
     */
    private int selectedYear;

    /**
     * File URI the camera writes into; openCropDialog later reads the photo from it.
     */
    private Uri photoUri;
    /**
     * JPEG bytes from the cropped bitmap; submitSelected refuses to send while this is null.
     */
    private byte[] photoBytes;

    @BindView(R.id.select_year_spinner_field) Spinner mSelectYearSpinnerField;
    @BindView(R.id.organization_code_field) EditText mOrganizationCodeField;
    @BindView(R.id.organization_name_field) TextView mOrganizationNameField;
    @BindView(R.id.issue_with_spinner_field) Spinner mIssueWithSpinnerField;
    @BindView(R.id.select_issue_spinner_field) Spinner mSelectIssueSpinnerField;
    @BindView(R.id.rejected_quantity_field) EditText mRejectedQuantityField;
    @BindView(R.id.amount_field) TextView mAmountField;
    @BindView(R.id.photo_image_field) ImageView mPhotoImageField;
    @BindView(R.id.comments_field) EditText mCommentsField;
    @BindView(R.id.submit_btn_field) Button mSubmitBtnField;
    @BindView(R.id.amount_layout_field) LinearLayout mAmountLayoutField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fin_dept_rejected_cards_update_view);

        DebugLog.logInfo("Activity", "FinDeptRejectedCardsUpdateView");

        // Must run after setContentView so the bound IDs exist in the inflated layout; initViews
        // depends on the bound fields.
        ButterKnife.bind(this);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            executiveId = extras.getString("ExecutiveID");
        }

        // Listeners are installed before the fetch, so the spinners are ready when the reply fills
        // them.
        initViews();

        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONArray dataArray = new JSONArray();

            JSONObject data1 = new JSONObject();
            try {
                // Mode 3 is the request used for loading; the submission in submitSelected uses
                // Mode 2 against the same endpoint.
                data1.put("Mode", 3);

                dataArray.put(data1);

                Map<String, String> postedParams = new HashMap<>();
                postedParams.put("RejectedCards", dataArray.toString());
                JSONObject additionalParams = new JSONObject(postedParams.toString());
                fetchRejectedCards(additionalParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            showErrorMessage(getString(R.string.internet_fail));
        }
    }

    private void initViews() {
        appSettings = ApiEndpoints.getInstance(this);

        issueItems = new ArrayList<>();

        photoUri = AppUtils.getPhotoFileUri(this);

        final List<Object> years = AppUtils.getFinancialYears();
        if (!years.isEmpty()) {
            SpinnerItemAdapter adapter = new SpinnerItemAdapter(this, years);
            mSelectYearSpinnerField.setAdapter(adapter);
            mSelectYearSpinnerField.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    AcademicYear academicYear = (AcademicYear) years.get(pos);
                    selectedYear = academicYear.getAcademicId();
                }

                public void onNothingSelected(AdapterView<?> parent) {
                    // Do nothing.
                }
            });
        }

        mOrganizationCodeField.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                String schoolCode = s.toString().trim();
                mOrganizationNameField.setText("");
                mOrganizationNameField.setVisibility(View.GONE);
                // Each edit first clears and hides the name, so an old name cannot stay visible
                // for a new code. A lookup is sent only from six trimmed characters up, and every
                // later edit at that length sends another request.
                if (schoolCode.trim().length() >= 6) {
                    lookupOrganization(schoolCode.trim());
                }
            }
        });

        mIssueWithSpinnerField.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // On selecting a spinner item
                selectedIssue = (String) issueAdapter.getItem(pos);
                for (Object item : issueItems) {
                    if (!(item instanceof IssueItem))
                        continue;

                    IssueItem issueItem = (IssueItem) item;
                    if (issueItem.getIssueTypeName().equalsIgnoreCase(selectedIssue)) {
                        issueTypeId = issueItem.getIssueTypeId();
                        break;
                    }
                }
                // For lanyard the amount section is hidden and the amount forced to "0";
                // submitSelected also sends 0 for this case. Any other issue clears the amount and
                // quantity so the amount is computed again.
                if (selectedIssue.equalsIgnoreCase("lanyard")) {
                    mAmountField.setText("0");
                    mRejectedQuantityField.setText("");
                    mAmountLayoutField.setVisibility(View.GONE);
                } else {
                    mAmountField.setText("");
                    mRejectedQuantityField.setText("");
                    mAmountLayoutField.setVisibility(View.VISIBLE);
                }
                // Called on every change of issue so the second spinner always lists only items
                // belonging to the current issue.
                populateIssueTypes();
            }

            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing.
            }
        });
        mSelectIssueSpinnerField.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // On selecting a spinner item
                IssueItem issueItem = (IssueItem) issueTypeAdapter.getItem(pos);

                issueId = issueItem.getId();
            }

            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing.
            }
        });

        mRejectedQuantityField.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                String qty = s.toString().trim();
                // Amount is 50 per unit: a quantity of "4" gives 200, shown as "200".
                int quantity = CommonUtils.parseDigitsInt(qty);

                int total = 50 * quantity;
                mAmountField.setText(String.valueOf(total));
            }
        });
    }

    private void populateIssueSpinner() {
        // An empty list, such as after a non-success reply, raises the error dialog instead of
        // building spinners.
        if (!issueItems.isEmpty()) {
            List<String> issueTitles = new ArrayList<>();
            for (Object item : issueItems) {
                if (!(item instanceof IssueItem))
                    continue;

                IssueItem issueItem = (IssueItem) item;
                issueTitles.add(issueItem.getIssueTypeName());
            }

            // HashSet gives no fixed order, so the default entry is found by a name search below
            // rather than by position.
            List<Object> finalIssues = removeDuplicates(issueTitles);

            int selectedIndex = -1;
            for (int i = 0; i < finalIssues.size(); i++) {
                String title = (String) finalIssues.get(i);
                if (title.equalsIgnoreCase("Student Unique Card")) {
                    selectedIndex = i;
                    break;
                }
            }

            issueAdapter = new CustomTextAdapter(this, finalIssues);
            issueAdapter.enableDarkText();
            mIssueWithSpinnerField.setAdapter(issueAdapter);
            mIssueWithSpinnerField.setSelection(selectedIndex);
        } else {
            showErrorMessage(getString(R.string.please_try_after_some_time));
        }
    }

    private List<Object> removeDuplicates(List<String> list) {
        Set<String> set = new HashSet<>(list);

        // create a new ArrayList
        return new ArrayList<>(set);
    }

    /**
     * Both branches keep the entries of issueItems that match selectedIssue, using a filter chosen
     * by SDK level; if none match, the second spinner keeps its old items.
     */
    private void populateIssueTypes() {
        List<Object> finalIssueTypes = new ArrayList<>();
        Collection filteredItems;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            filteredItems = Collections2.filter(this.issueItems, AppUtils.createStringFilter(selectedIssue, 1));
            if (!filteredItems.isEmpty()) {
                finalIssueTypes.addAll(filteredItems);
            }
        } else {
            filteredItems = AppUtils.filterByString(this.issueItems, selectedIssue, 1);
            if (!filteredItems.isEmpty())
                finalIssueTypes.addAll(filteredItems);
        }

        if (!finalIssueTypes.isEmpty()) {
            // The first fill sets a new adapter, which makes the spinner select a position and run
            // its listener to set issueId.
            if (issueTypeAdapter == null) {
                issueTypeAdapter = new CustomSpinnerAdapter(this, finalIssueTypes);
                issueTypeAdapter.setMode(1);
                mSelectIssueSpinnerField.setAdapter(issueTypeAdapter);
            } else {
                issueTypeAdapter.setItems(finalIssueTypes);
                issueTypeAdapter.notifyDataSetChanged();
                // When the adapter is reused, the spinner keeps its position and may not fire its
                // listener. issueId is therefore read straight from the item now at that position.
                int pos = mSelectIssueSpinnerField.getSelectedItemPosition();
                if (pos >= 0 && pos < finalIssueTypes.size()) {
                    issueId = ((IssueItem) finalIssueTypes.get(pos)).getId();
                }
            }
        }
    }

    private void lookupOrganization(String schoolCode) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject data1 = new JSONObject();
            JSONArray dataArray = new JSONArray();
            try {
                data1.put("SCHOOLCode", schoolCode);

                dataArray.put(data1);

                Map<String, String> postedParams = new HashMap<>();
                postedParams.put("SUCCODESenapathi", dataArray.toString());
                JSONObject additionalParams = new JSONObject(postedParams.toString());
                fetchOrganizationDetails(additionalParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            showToast(getString(R.string.internet_fail));
        }
    }

    private void fetchRejectedCards(final JSONObject jsonRequest) {
        AppUtils.showLoadingDialog(this);

        DebugLog.logInfo("rejected cards url ", this.appSettings.rejectedCardsUrl);
        DebugLog.logInfo("rejected cards request ", jsonRequest.toString());

        // The reply is handled on the main thread, so the spinners can be filled directly here.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, this.appSettings.rejectedCardsUrl, jsonRequest, response -> {
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("rejected cards Response ", response.toString());

                // The status wrapper gives a key and, on success, a JSON array string that Gson
                // maps to IssueItem[].
                NamedValue resultResp = CommonUtils.parseStatusResponse(FinDeptRejectedCardsUpdateView.this, response.getString("RejectedCardsResult"));
                if (resultResp.getKey().equalsIgnoreCase("success")) {
                    String jsonResponse = (String) resultResp.getValue();

                    Gson gson = new Gson();
                    IssueItem[] issues = gson.fromJson(jsonResponse, IssueItem[].class);
                    if (issues != null && issues.length > 0) {
                        // Items are appended, not replaced, so the list grows with each successful
                        // fetch.
                        issueItems.addAll(Arrays.asList(issues));
                    }
                }

                // Runs whether or not the status was success, so a failed status ends in
                // populateIssueSpinner's error dialog.
                populateIssueSpinner();
            } catch (Exception e) {
                DebugLog.logInfo("rejected cards Response exception", e.getMessage());
                showErrorMessage(e.getMessage());
            }
        }, error -> {
            DebugLog.logInfo("rejected cards Response error", "" + error);
            AppUtils.dismissLoadingDialog();

            String errorMessage = ErrorMessages.getErrorMessage(error, FinDeptRejectedCardsUpdateView.this);
            showErrorMessage(errorMessage);
        }) {

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(request);
    }

    private void fetchOrganizationDetails(final JSONObject jsonRequest) {
        String url = appSettings.schoolNameByCodeUrl;
        DebugLog.logInfo("Get Organization Details request url", url);

        DebugLog.logInfo("Get Organization Details request ", jsonRequest.toString());

        AppUtils.showLoadingDialog(this);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonRequest, response -> {
            AppUtils.dismissLoadingDialog();

            try {
                DebugLog.logInfo("Get Organization Details Response ", response.toString());

                // Only the first element's OrganizationName is used. An empty reply, an empty
                // array or a non-success status falls through to the "no information" toast.
                NamedValue resultResp = CommonUtils.parseStatusResponse(FinDeptRejectedCardsUpdateView.this, response.getString("GetSnamebycodeResult"));
                if (resultResp.getKey().equalsIgnoreCase("success")) {
                    String resp = (String) resultResp.getValue();
                    if (!TextUtils.isEmpty(resp)) {
                        JSONArray array = new JSONArray(resp);
                        if (array.length() > 0) {
                            JSONObject object = array.getJSONObject(0);
                            String organizationName = object.getString("OrganizationName");

                            showOrganizationName(organizationName);
                            // The return skips the fallback toast after a name is shown.
                            return;
                        }
                    }
                }

                showToast(getString(R.string.no_information_available));
            } catch (Exception e) {
                e.printStackTrace();
                showToast(e.getMessage());
            }
        }, error -> {
            DebugLog.logInfo("Get Organization Details error", "" + error);
            AppUtils.dismissLoadingDialog();
            showToast(getString(R.string.webservice_error_found));
        }) {

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(request);
    }

    /**
     * The visible name is what submitSelected checks, so submission is possible only after a
     * lookup has succeeded.
     */
    private void showOrganizationName(String organizationName) {
        mOrganizationNameField.setVisibility(View.VISIBLE);
        mOrganizationNameField.setText(organizationName);

        SchoolProfile3 schoolProfile = new SchoolProfile3();
        schoolProfile.setOCode(mOrganizationCodeField.getText().toString().trim());
        schoolProfile.setSchoolNameOnIdCard(organizationName);
    }

    private void submitRejectedCards(final JSONObject jsonRequest) {
        AppUtils.showLoadingDialog(this);

        DebugLog.logInfo("submit rejected cards url ", appSettings.rejectedCardsUrl);
        DebugLog.logInfo("submit rejected cards request ", jsonRequest.toString());

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, appSettings.rejectedCardsUrl, jsonRequest, response -> {
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("submit rejected cards Response ", response.toString());

                NamedValue resultResp = CommonUtils.parseStatusResponse(FinDeptRejectedCardsUpdateView.this, response.getString("RejectedCardsResult"));

                if (resultResp.getKey().equalsIgnoreCase("success")) {
                    // Success is reported through the alert, whose listener is this activity (see
                    // onOkClicked), not through a toast.
                    showErrorMessage("Submitted Successfully");
                } else {
                    showToast(getString(R.string.please_try_after_some_time));
                }
            } catch (Exception e) {
                DebugLog.logInfo("rejected cards Response exception", e.getMessage());
                showToast(e.getMessage());
            }
        }, error -> {
            DebugLog.logInfo("rejected cards Response error", "" + error);
            AppUtils.dismissLoadingDialog();

            String errorMessage = ErrorMessages.getErrorMessage(error, FinDeptRejectedCardsUpdateView.this);
            showToast(errorMessage);
        }) {

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(request);
    }

    private void showErrorMessage(String errorMessage) {
        if (!isFinishing()) {
            // This activity is passed as the dialog's listener, so confirming any message shown
            // here finishes the screen through onOkClicked. The isFinishing check avoids opening a
            // dialog on a closing activity.
            DialogUtils.showOkDialog(this, errorMessage, this);
        }
    }

    private void showToast(String toastMessage) {
        if (!isFinishing()) {
            DialogUtils.showToast(this, toastMessage);
        }
    }

    @Override
    public void onResult(Object result) {
    }

    @Override
    public void onOkClicked() {
        finish();
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        // Stored as JPEG bytes so submitSelected can Base64 encode them without keeping the
        // bitmap.
        byte[] photoBytes = AppUtils.toJpegBytes(bitmap);
        this.photoBytes = photoBytes;

        mPhotoImageField.setImageBitmap(bitmap);
    }

    private void openCropDialog() {
        // Without a photo file URI there is nothing to crop, so only a retry message is shown.
        if (photoUri == null) {
            showToast(getString(R.string.please_try_after_some_time));
        } else {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            CropImageDialog dialog = CropImageDialog.newInstance(photoUri.toString());
            // This activity receives the cropped result through onBitmapLoaded.
            dialog.setCropListener(this);
            dialog.show(ft, "Crop Image");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case RESULT_OK:
                // Request code 0 matches the startActivityForResult call in photoImageSelected;
                // any cancelled or failed capture is ignored.
                if (requestCode == 0) {
                    openCropDialog();
                }
                break;
        }
    }

    @OnClick(R.id.photo_image_field)
    public void photoImageSelected() {
        AppUtils.hideKeyboard(this, mSubmitBtnField);

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera write the full image to photoUri instead of returning a
        // thumbnail in the result intent.
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        // The capture starts only if some activity can handle it; otherwise the tap does nothing.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(takePictureIntent, 0);
        }
    }

    @OnClick(R.id.submit_btn_field)
    public void submitSelected() {
        AppUtils.hideKeyboard(this, mSubmitBtnField);

        final String organizationName = mOrganizationNameField.getText().toString();
        // Checks run in order: organization name, quantity, then photo. The first failure stops
        // the submission, and only the quantity error appears on its field.
        if (TextUtils.isEmpty(organizationName)) {
            showToast(getString(R.string.organization_code_cannot_be_empty));
            return;
        }

        String rejectedQuantity = mRejectedQuantityField.getText().toString().trim();
        if (TextUtils.isEmpty(rejectedQuantity)) {
            mRejectedQuantityField.setError(getString(R.string.rejected_quantity_cannot_be_empty));
            return;
        }

        if (photoBytes == null) {
            showToast(getString(R.string.photo_cannot_be_empty));
            return;
        }

        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject data1 = new JSONObject();
            JSONArray dataArray = new JSONArray();
            try {
                data1.put("Mode", 2);
                data1.put("OCODE", mOrganizationCodeField.getText().toString().trim());
                data1.put("IssueId", issueId);
                data1.put("IssueTypeId", issueTypeId);
                // Quantity is sent as the trimmed text, while Amount is the computed text or 0 for
                // lanyard.
                data1.put("Quantity", rejectedQuantity);
                if (selectedIssue.equalsIgnoreCase("lanyard")) {
                    data1.put("Amount", 0);
                } else {
                    data1.put("Amount", mAmountField.getText().toString());
                }
                data1.put("Comments", mCommentsField.getText().toString().trim());

                data1.put("year", selectedYear);

                // executiveId is sent as both creator and modifier; it stays null if the intent
                // had no extras.
                data1.put("CreatedBy", executiveId);
                data1.put("ModifiedBy", executiveId);

                // The photo travels inside the JSON as a Base64 string of the JPEG bytes.
                String photoStr = CommonUtils.encodeBytesBase64(photoBytes);
                data1.put("Photo", photoStr);

                dataArray.put(data1);

                Map<String, String> postedParams = new HashMap<>();
                postedParams.put("RejectedCards", dataArray.toString());
                JSONObject additionalParams = new JSONObject(postedParams.toString());
                submitRejectedCards(additionalParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            showToast(getString(R.string.internet_fail));
        }
    }
}

/*
 * Runs the executive certification entry screen as a chain of Volley requests started in onCreate.
 * Staff details come first; their success requests the level list, and a non-empty level list then
 * requests the latest status record. Results collect in the fields staffInfo, levels,
 * latestLevelId and latestStatus, which showCertificateImage and the programme button read later.
 * Volley errors and parse exceptions show an alert that leaves the screen open. A missing
 * connection at a later step, a request body that fails to build, or an empty level list shows the
 * OK dialog that closes it.
 */
package com.britera.sucworld.views;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.LevelItem;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.StaffProfile;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

//Executive certification programme screen.
public class ExecutiveCertificationsView extends android.support.v7.app.AppCompatActivity implements LoadListener {

    /**
     * Staff code from the launching intent's "UniqueCode" extra. It is appended to the staff
     * details URL, sent as StaffId, and forwarded to the next screen; it stays null when the
     * intent has no extras.
     */
    private String uniqueCode;
    private ApiEndpoints config;
    /**
     * Null until the staff details response parses; certificationProgrammeSelected will not
     * continue while it is null.
     */
    private StaffProfile staffInfo = null;
    /**
     * Typed with Object entries but filled only with LevelItem values by sendLevelsRequest. The
     * whole list is forwarded as the "TeacherLevelsList" extra.
     */
    private ArrayList<Object> levels;
    /**
     * latestLevelId and latestStatus are set from the first row of the latest record response.
     * showCertificateImage compares them, ignoring case, against level numbers and the status "2".
     */
    private String latestLevelId = "";
    private String latestStatus = "";

    /**
     * Bound by ButterKnife in onCreate; Picasso loads the matching certificate image into it.
     */
    @BindView(R.id.latest_certificate_image_field)
    ImageView mImageView;

    //on levels loaded.
    private void onLevelsLoaded() {
        // Runs after every levels response that parses, whether or not its status was success. An
        // empty list means nothing usable came back, and the OK dialog then closes the screen.
        if (!(levels.isEmpty())) {
            requestLatestRecord();
        } else {
            showMessageDialog(getString(R.string.no_information_available));
        }
    }

    //request latest record.
    private void requestLatestRecord() {
        // Holds the error text for the single dialog at the end; the successful path returns
        // before it is used.
        String message = "";
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                JSONArray teacherArray = new JSONArray();
                JSONObject teacherObject = new JSONObject();
                teacherObject.put("Mode", "CertificationLevelStatusLatestRecord");
                teacherObject.put("StaffId", this.uniqueCode);
                teacherArray.put(teacherObject);
                Map<String, String> params = new HashMap<>();
                params.put("TeacherCertificationProgram", teacherArray.toString());
                // The map's text form is parsed back into a JSONObject to become the POST body. A
                // failure here lands in the catch and reaches the closing OK dialog.
                JSONObject parameters = new JSONObject(params.toString());
                sendLatestRecordRequest(parameters);
                return;
            } catch (Exception e) {
                message = e.getMessage();
            }
        } else {
            message = getString(R.string.internet_fail);
        }
        showMessageDialog(message);
    }

    //send request to get details.
    private void sendLatestRecordRequest(JSONObject parameters) {
        DebugLog.logInfo("get executive certification records URL ", this.config.teacherCertificationUrl);
        DebugLog.logInfo("get executive certification records request ", parameters.toString());
        // Shown before queuing; both callbacks below dismiss it.
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, this.config.teacherCertificationUrl, parameters,
                response -> {
                    //dismiss loading dialog
                    AppUtils.dismissLoadingDialog();
                    // The loading dialog is already dismissed at this point, so a parse exception
                    // only needs the alert in the catch.
                    try {
                        DebugLog.logInfo("get teacher certification records Response ", response.toString());
                        String responseString = response.optString("TeacherCertificationProgramResult");
                        NamedValue result = CommonUtils.parseStatusResponse(this, responseString);
                        // Only a key equal to "success", in any case, is read. Its value must be a
                        // String holding a JSON array, or the cast or parse throws into the catch.
                        if (result.getKey().equalsIgnoreCase("success")) {
                            String jsonResult = (String) result.getValue();
                            JSONArray array = new JSONArray(jsonResult);
                            // Only the first row counts; an empty array leaves latestLevelId and
                            // latestStatus at their initial values.
                            if (array.length() > 0) {
                                JSONObject item = array.getJSONObject(0);
                                latestLevelId = item.optString("LevelId");
                                latestStatus = item.optString("Status");
                            }
                        }
                        // Called whether or not the status was success; the image appears only if
                        // the recorded level is one of the loaded levels.
                        showCertificateImage();
                    } catch (Exception e) {
                        DebugLog.logInfo("get executive certification records Response Exception", e.getMessage());
                        showErrorDialog(e.getMessage());
                    }
                }, error -> {
            // ErrorMessages turns the Volley error into display text for both the log and the
            // alert.
            String errorMessage = ErrorMessages.getErrorMessage(error, this);
            DebugLog.logInfo("get executive certification records Response error", errorMessage);
            //dismiss loading dialog
            AppUtils.dismissLoadingDialog();
            showErrorDialog(errorMessage);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Sends an explicit JSON Content-Type header with the POST.
                Map<String, String> PARAMS = new HashMap<>();
                PARAMS.put("Content-Type", "application/json; charset=utf-8");
                return PARAMS;
            }
        };
        // Queued on the application-wide queue. Volley delivers both callbacks on the main thread,
        // so they can touch dialogs and views directly.
        SucApplicationController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    //request staff details.
    private void requestStaffDetails() {
        // No connectivity check here; onCreate checks before calling this.
        AppUtils.showLoadingDialog(this);
        // uniqueCode is appended as-is with no encoding; a null code becomes the text "null" in
        // the URL.
        String url = this.config.teacherDetailsUrl + this.uniqueCode;
        DebugLog.logInfo("Staff details URL ", url);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                response -> {
                    try {
                        AppUtils.dismissLoadingDialog();
                        DebugLog.logInfo("Staff details response ", response.toString());
                        // "GetTeacherDetailsResult" must hold a JSON array as text; a missing or
                        // malformed value throws into the catch and shows an alert.
                        JSONArray array = new JSONArray(response.optString("GetTeacherDetailsResult"));
                        if (array.length() > 0) {
                            // Only the first staff record is mapped with Gson. Only this success
                            // starts the level request, which keeps the calls strictly in
                            // sequence.
                            staffInfo = new Gson().fromJson(array.getJSONObject(0).toString(), StaffProfile.class);
                            requestLevels();
                        } else {
                            showErrorDialog(getString(R.string.staff_information_not_available));
                        }
                    } catch (Exception e) {
                        DebugLog.logInfo("Staff details exception ", "" + e.getMessage());
                        showErrorDialog(e.getMessage());
                    }
                }, error -> {
            String errorMessage = ErrorMessages.getErrorMessage(error, this);
            DebugLog.logInfo("Staff details error", "" + errorMessage);
            AppUtils.dismissLoadingDialog();
            showErrorDialog(errorMessage);
        });
        SucApplicationController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    //request levels
    private void requestLevels() {
        String message = "";
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                JSONArray teacherArray = new JSONArray();
                JSONObject teacherObject = new JSONObject();
                // Mode is sent as a number here, unlike the string mode of the latest record call.
                teacherObject.put("Mode", 11);
                teacherObject.put("RoleId", "1");
                teacherArray.put(teacherObject);
                Map<String, String> params = new HashMap<>();
                params.put("TeacherCertificationProgram", teacherArray.toString());
                JSONObject parameters = new JSONObject(params.toString());
                sendLevelsRequest(parameters);
                return;
            } catch (Exception e) {
                message = e.getMessage();
            }
        } else {
            message = getString(R.string.internet_fail);
        }
        // Both a missing connection and a body build failure end in the OK dialog, which closes
        // the screen.
        showMessageDialog(message);
    }

    //send request to get details.
    private void sendLevelsRequest(JSONObject parameters) {
        DebugLog.logInfo("get executive videos or theory list URL ", this.config.teacherCertificationUrl);
        DebugLog.logInfo("get executive videos or theory list request ", parameters.toString());
        // A fresh loading dialog: the staff details callback dismissed its own before calling
        // requestLevels.
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, this.config.teacherCertificationUrl, parameters,
                response -> {
                    //dismiss loading dialog
                    AppUtils.dismissLoadingDialog();
                    try {
                        DebugLog.logInfo("get executive levels list Response ", response.toString());
                        String responseString = response.optString("TeacherCertificationProgramResult");
                        NamedValue result = CommonUtils.parseStatusResponse(this, responseString);
                        if (result.getKey().equalsIgnoreCase("success")) {
                            String jsonResult = (String) result.getValue();
                            LevelItem[] list = new Gson().fromJson(jsonResult, LevelItem[].class);
                            if (list != null && list.length > 0) {
                                // Items are appended, not replaced. levels is created once in
                                // initState and this request runs once per onCreate, so the list
                                // holds one response's items.
                                levels.addAll(Arrays.asList(list));
                            }
                        }
                        onLevelsLoaded();
                    } catch (Exception e) {
                        DebugLog.logInfo("get executive levels list Response Exception", e.getMessage());
                        showErrorDialog(e.getMessage());
                    }
                }, error -> {
            String errorMessage = ErrorMessages.getErrorMessage(error, this);
            DebugLog.logInfo("get executive levels list Response error", errorMessage);
            //dismiss loading dialog
            AppUtils.dismissLoadingDialog();
            showErrorDialog(errorMessage);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> PARAMS = new HashMap<>();
                PARAMS.put("Content-Type", "application/json; charset=utf-8");
                return PARAMS;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    //init state.
    private void initState() {
        // Must precede any request: the send methods read the URLs from config, and the levels
        // callback adds into levels.
        this.config = ApiEndpoints.getInstance(this);
        this.levels = new ArrayList<>();
    }

    //show message dialog.
    private void showMessageDialog(String message) {
        // Skips the dialog when the activity is already finishing, so nothing is attached to a
        // closing window.
        if (!isFinishing()) {
            // This activity is the LoadListener here, and its onOkClicked finishes the screen.
            DialogUtils.showOkDialog(this, message, this);
        }
    }

    //show error dialog
    private void showErrorDialog(String message) {
        // No listener is passed, unlike showMessageDialog, so this dialog never reaches
        // onOkClicked.
        if (!isFinishing()) {
            DialogUtils.showAlert(this, message);
        }
    }

    //show certificate image.
    private void showCertificateImage() {
        if (!(this.levels.isEmpty())) {
            for (Object object : this.levels) {
                if (object instanceof LevelItem) {
                    LevelItem item = (LevelItem) object;
                    // The level number is turned into text before the case-insensitive compare.
                    // For example, a latest record with LevelId "3" matches the LevelItem whose
                    // getSno() is 3.
                    if (this.latestLevelId.equalsIgnoreCase(String.valueOf(item.getSno()))) {
                        String imageUrl = item.getImage();
                        // Needs both a non-empty image URL and status "2"; otherwise the loop
                        // moves on and nothing is made visible.
                        if (!(TextUtils.isEmpty(imageUrl)) && this.latestStatus.equalsIgnoreCase("2")) {
                            findViewById(R.id.latest_certificate_image_layout_field).setVisibility(View.VISIBLE);
                            // Picasso loads the image asynchronously; the return stops at the
                            // first match.
                            com.squareup.picasso.Picasso.get().load(imageUrl).into(mImageView);
                            return;
                        }
                    }
                }
            }
        }
    }

    //certification programme is selected.
    @OnClick(R.id.certification_programme_btn_field)
    public void certificationProgrammeSelected() {
        // Continues only when staffInfo is set and levels is non-empty, meaning the staff and
        // level requests have both succeeded; otherwise it shows an alert.
        if (this.staffInfo != null) {
            if (!(this.levels.isEmpty())) {
                Intent intent = new Intent(this, ExecutiveVideoClassesOneView.class);
                intent.putExtra("UniqueCode", this.uniqueCode);
                // staffInfo and levels travel as Serializable extras, which
                // ExecutiveVideoClassesOneView reads back under the same keys.
                intent.putExtra("StaffInfo", staffInfo);
                intent.putExtra("TeacherLevelsList", this.levels);
                // The scene transition is used only from Lollipop on, where
                // ActivityOptions.makeSceneTransitionAnimation exists.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ActivityOptions activityOptions = ActivityOptions.makeSceneTransitionAnimation(this);
                    startActivity(intent, activityOptions.toBundle());
                } else {
                    startActivity(intent);
                }
            } else {
                showErrorDialog(getString(R.string.no_information_available));
            }
        } else {
            showErrorDialog(getString(R.string.staff_information_not_available));
        }
    }

    @Override
    public void onOkClicked() {
        // Reached from the OK dialog; it ends this screen.
        finish();
    }

    /**
     * This screen does nothing with load results.
     */
    @Override
    public void onResult(Object result) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.executive_certifications_view);
        // Must follow setContentView so the bound ids exist in the inflated layout.
        ButterKnife.bind(this);
        DebugLog.logInfo("Activity", "ExecutiveCertificationsView");
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            this.uniqueCode = bundle.getString("UniqueCode");
        }
        // Must run before requestStaffDetails, which reads config; its callback requests the levels.
        initState();
        // Only the first request is checked here; the later steps check connectivity again before
        // sending.
        if (NetworkUtils.isNetworkAvailable(this)) {
            requestStaffDetails();
        } else {
            showErrorDialog(getString(R.string.internet_fail));
        }
    }
}

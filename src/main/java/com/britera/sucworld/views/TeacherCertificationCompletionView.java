/*
 * Shows a certification application letter for the staff member and level passed in the starting
 * Intent, collects a signature, and then asks the server for the level's class counts before
 * moving on. onCreate reads UniqueCode, StaffInfo and SelectedLevel; it exits through an OK dialog
 * if no staff profile came, and otherwise fills in the letter and today's date. Tapping the
 * signature image opens a signature pad, and its byte[] result comes back through onResult.
 * nextSelected requires that signature, builds the ClassCount request, and
 * requestCertificationCount posts it. The response fills videoClassCount and theoryClassCount, and
 * openCompletionStatus forwards them with the signature to
 * TeacherCertificationCompletionStatusView.
 */
package com.britera.sucworld.views;

import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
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

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeacherCertificationCompletionView extends AppCompatActivity implements LoadListener {
    @BindView(R.id.certification_body_field)
    TextView mCertificationBodyField;
    @BindView(R.id.teacher_name_field)
    TextView mTeacherNameField;
    @BindView(R.id.signature_image_field)
    ImageView mSignatureImageField;
    @BindView(R.id.date_field)
    TextView mDateField;
    @BindView(R.id.certification_header_field)
    TextView mCertificationHeaderField;
    @BindView(R.id.organization_name_field)
    TextView mOrganizationNameField;
    /**
     * Set in initViews, which runs only when staffInfo is present; requestCertificationCount reads
     * the certification URL from it.
     */
    private ApiEndpoints serverConfig;
    /**
     * Signature from the pad. It stays null until onResult receives a byte[], and nextSelected
     * refuses to go on while it is null.
     */
    private byte[] signatureBytes = null;
    private StaffProfile staffInfo;
    private LevelItem selectedLevel;
    /**
     * The Sno of the selected level, copied in onCreate. It stays 0 when no level was passed and
     * is sent both as LevelId and as SelectedLevelID.
     */
    private int selectedLevelId;
    private String uniqueCode;
    /**
     * -1 marks a count that has not been received; openCompletionStatus treats -1 in either count
     * as missing data.
     */
    private int videoClassCount = -1;
    private int theoryClassCount = -1;

    private void requestCertificationCount(JSONObject requestBody) {
        // Reset before each request. The video count must come back from the server or it stays
        // -1, while the theory count starts at 0, so a response without a theory record counts as
        // zero theory classes.
        videoClassCount = -1;
        theoryClassCount = 0;
        String url = serverConfig.teacherCertificationUrl;
        DebugLog.logInfo("get certification count URL ", url);
        DebugLog.logInfo("get certification count request ", requestBody.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                url,
                requestBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppUtils.dismissLoadingDialog();
                try {
                    DebugLog.logInfo("get certification count Response ", response.toString());
                    String resultValue = response.optString("TeacherCertificationProgramResult");
                    NamedValue statusResponse = CommonUtils.parseStatusResponse(TeacherCertificationCompletionView.this, resultValue);
                    // Counts are read only on success; any other status keeps the reset values, so
                    // openCompletionStatus still runs and reports missing data.
                    if (statusResponse.getKey().equalsIgnoreCase("success")) {
                        String resultString = (String) statusResponse.getValue();
                        if (!TextUtils.isEmpty(resultString)) {
                            // The success value is JSON array text. For example,
                            // [{"ClassId":1,"ClassCount":5},{"ClassId":2,"ClassCount":3}] gives
                            // videoClassCount 5 and theoryClassCount 3. Records with any other
                            // ClassId are ignored, and a repeated ClassId keeps its last count.
                            JSONArray resultsArray = new JSONArray(resultString);
                            if (resultsArray.length() > 0) {
                                for (int i = 0; i < resultsArray.length(); i++) {
                                    JSONObject certificationsRecord = resultsArray.getJSONObject(i);
                                    int classId = certificationsRecord.optInt("ClassId");
                                    if (classId == 1) {
                                        // video class
                                        videoClassCount = certificationsRecord.optInt("ClassCount");
                                    } else if (classId == 2) {
                                        // theory class
                                        theoryClassCount = certificationsRecord.optInt("ClassCount");
                                    }
                                }
                            }
                        }
                    }
                    // Runs for every parsed response, not only on success, so a non-success status
                    // ends in the no-information alert rather than silence.
                    openCompletionStatus();
                } catch (Exception e) {
                    DebugLog.logDebug("get certification count Response Exception", e.getMessage());
                    // Parse failures, such as malformed array text or a success value that is not
                    // a String, are shown to the user as the exception message.
                    showError(e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String errorMessage = ErrorMessages.getErrorMessage(error, TeacherCertificationCompletionView.this);
                DebugLog.logDebug("get staff certification Response error", errorMessage);
                // The loading dialog shown before the request is dismissed on the success path and
                // on the error path alike.
                AppUtils.dismissLoadingDialog();
                showError(errorMessage);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(request);
    }

    private void openCompletionStatus() {
        // Example: video 5 and theory 0 pass this check, while video -1 (no ClassId 1 record)
        // shows no_information_available instead.
        if (videoClassCount != -1 && theoryClassCount != -1) {
            Intent nextIntent = new Intent(this, TeacherCertificationCompletionStatusView.class);
            nextIntent.putExtra("UniqueCode", uniqueCode);
            // The raw signature bytes travel in the Intent so the next screen receives the drawn
            // signature.
            nextIntent.putExtra("StaffSignature", signatureBytes);
            nextIntent.putExtra("TotalVideosClasses", videoClassCount);
            nextIntent.putExtra("TotalTheoryClasses", theoryClassCount);
            nextIntent.putExtra("SelectedLevelID", selectedLevelId);
            // Scene transitions need API 21 (Lollipop); older devices start the activity without
            // the animation.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                this.startActivity(nextIntent, ActivityOptions
                        .makeSceneTransitionAnimation(this)
                        .toBundle());
            } else {
                startActivity(nextIntent);
            }
        } else {
            showError(getString(R.string.no_information_available));
        }
    }

    private void initViews() {
        serverConfig = ApiEndpoints.getInstance(this);
        // Tapping the signature area is the only path shown here that sets signatureBytes, through
        // the pad's result in onResult.
        mSignatureImageField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSignatureDialog();
            }
        });
        Calendar now = Calendar.getInstance();
        // The letter is dated with the device's current date at creation, formatted by
        // CommonUtils.
        String currentDate = CommonUtils.formatDateDmySlashChecked(now);
        mDateField.setText(currentDate);
    }

    private void showMessageAndExit(String errorMessage) {
        if (!isFinishing()) {
            // This activity is passed as the listener, and its onOkClicked finishes it, so this
            // path leaves the screen.
            DialogUtils.showOkDialog(this, errorMessage, this);
        }
    }

    private void showError(String errorMessage) {
        if (!isFinishing()) {
            DialogUtils.showAlert(this, errorMessage);
        }
    }

    private void showSignatureDialog() {
        if (!isFinishing()) {
            // This activity is passed as the listener; onResult keeps any byte[] it receives as
            // the signature.
            DialogUtils.showSignaturePad(this, true, this);
        }
    }

    private void populateCertificate() {
        // A missing level leaves levelName empty, so both texts show a blank where the level name
        // would go.
        String levelName = selectedLevel != null ? selectedLevel.getLevelName() : "";
        String certificationTitle = "SUB : Applying for Brightpath Learning's Certified Digital Campus " + levelName + " Certification.";
        mCertificationHeaderField.setText(certificationTitle);
        String certificationDetail = "This is to inform you that i have completed my " + levelName + " Program as per your norms to become an eligible for Brightpath Learning's Certified Digital Campus Specialist.\n So Kindly issue the certificate.";
        // Html.fromHtml treats the \n as ordinary whitespace, so the body shows as one paragraph.
        mCertificationBodyField.setText(Html.fromHtml(certificationDetail));
        // staffInfo is non-null here because onCreate calls this only after that check; the <b>
        // tags make the name render bold.
        String staffName = "<b>" + staffInfo.getName() + "</b>";
        mTeacherNameField.setText(Html.fromHtml(staffName));
        // Without an organization name the field is set to GONE, so it takes no space in the
        // layout.
        if (!TextUtils.isEmpty(staffInfo.getOrganizationName())) {
            mOrganizationNameField.setText(staffInfo.getOrganizationName());
        } else {
            mOrganizationNameField.setVisibility(View.GONE);
        }
    }

    @Override
    public void onOkClicked() {
        finish();
    }

    @Override
    public void onResult(Object value) {
        // A null result is ignored and keeps any earlier signature.
        if (value == null) {
            return;
        }
        // Values of other types are ignored; a new byte[] replaces both the earlier bytes and the
        // preview image.
        if (value instanceof byte[]) {
            signatureBytes = (byte[]) value;
            Bitmap userImage = CommonUtils.decodeBitmapBytes(signatureBytes);
            mSignatureImageField.setImageBitmap(userImage);
        }
    }

    @OnClick(R.id.next_btn_field)
    public void nextSelected() {
        // A signature must exist before the count request is sent.
        if (signatureBytes == null) {
            showError(getString(R.string.signature_error));
            return;
        }
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                JSONArray paramsArray = new JSONArray();
                JSONObject jsonMode = new JSONObject();
                jsonMode.put("Mode", "ClassCount");
                // RoleId is sent as the text "14", while LevelId is sent as a number.
                jsonMode.put("RoleId", "14");
                jsonMode.put("LevelId", selectedLevelId);
                paramsArray.put(jsonMode);

                // The map's text form, {TeacherCertificationProgram=[{...}]}, is parsed again by
                // JSONObject, whose parser accepts = between key and value. The result is a body
                // that holds the parameter array under TeacherCertificationProgram.
                Map params = new HashMap();
                params.put("TeacherCertificationProgram", paramsArray.toString());
                JSONObject request = new JSONObject(params.toString());
                requestCertificationCount(request);
            } catch (Exception e) {
                // Failures here are only logged, so the tap has no visible effect.
                DebugLog.logInfo("Exception", e.getMessage());
            }
        } else {
            showError(getString(R.string.internet_fail));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.teacher_certification_completion_view);
        // Binding must follow setContentView, because the binder requires each view to exist in
        // the layout.
        ButterKnife.bind(this);
        DebugLog.logInfo("Activity", "TeacherCertificationCompletionView");
        Bundle extras = getIntent().getExtras();
        // Missing extras leave staffInfo null, which leads to the exit path below.
        if (extras != null) {
            uniqueCode = extras.getString("UniqueCode");
            staffInfo = (StaffProfile) extras.getSerializable("StaffInfo");
            selectedLevel = (LevelItem) extras.getSerializable("SelectedLevel");
        }
        if (staffInfo == null) {
            // The letter is not filled in and initViews does not run; the OK dialog's handler
            // finishes the activity.
            showMessageAndExit(getString(R.string.no_information_available));
        } else {
            if (selectedLevel != null) {
                selectedLevelId = selectedLevel.getSno();
            }
            initViews();
            populateCertificate();
        }
    }
}

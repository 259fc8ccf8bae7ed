/*
 * Shows a certification request letter filled from the staff profile and selected level, collects
 * a drawn signature, and on next fetches the level's class totals before moving to the status
 * screen. onCreate reads the extras and, when a profile is present, sets up the views and fills
 * the letter. Tapping the signature image opens a signature pad whose bytes come back through
 * onResult. nextSelected refuses to proceed without a signature, then posts a ClassCount query
 * whose response fills the totals. openStatusView forwards the totals with the signature, staff
 * code and level id as extras.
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
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExecutiveCertificationCompletionView extends AppCompatActivity implements LoadListener {

    @BindView(R.id.certification_body_field)
    TextView mCertificationBodyField;
    @BindView(R.id.certification_header_field)
    TextView mCertificationHeaderField;
    @BindView(R.id.teacher_name_field)
    TextView mTeacherNameField;
    @BindView(R.id.date_field)
    TextView mDateField;
    @BindView(R.id.organization_name_field)
    TextView mOrganizationNameField;
    @BindView(R.id.signature_image_field)
    ImageView mSignatureImageField;

    private String uniqueCode;
    /**
     * Taken from the selected level in onCreate; stays 0 when no level was passed.
     */
    private int levelId;
    private LevelItem selectedLevel;
    /**
     * Null until the signature pad returns bytes; nextSelected checks it to block moving on
     * without a signature.
     */
    private byte[] staffSignature = null;
    /**
     * -1 marks a total the ClassCount response has not set; fetchClassCount resets the values
     * before each request.
     */
    private int totalVideoClasses = -1, totalTheoryClasses = -1;
    private ApiEndpoints apiConfig;
    private StaffProfile staffInfo;

    /**
     * Resets the totals, posts the ClassCount query and on success copies each row's ClassCount
     * into the video total for ClassId 1 or the theory total for ClassId 2. openStatusView runs
     * after any parsed response, including a non-success status or an empty result, and decides
     * there whether the totals are usable.
     */
    private void fetchClassCount(JSONObject postData) {
        // The theory total is reset to 0, not -1, so only a missing video row makes openStatusView
        // report no information. For example, a response holding just {ClassId:2, ClassCount:4}
        // leaves the video total at -1 and stops there.
        totalVideoClasses = -1;
        totalTheoryClasses = 0;

        DebugLog.logInfo("get certification count URL ", apiConfig.teacherCertificationUrl);
        DebugLog.logInfo("get certification count request ", postData.toString());
        AppUtils.showLoadingDialog(this);

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, apiConfig.teacherCertificationUrl, postData, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonResponse) {
                AppUtils.dismissLoadingDialog();

                try {
                    DebugLog.logInfo("get certification count Response ", jsonResponse.toString());

                    String response1 = jsonResponse.optString("TeacherCertificationProgramResult");
                    NamedValue response = CommonUtils.parseStatusResponse(ExecutiveCertificationCompletionView.this, response1);

                    if (response.getKey().equalsIgnoreCase("success")) {
                        String responseMessage = (String) response.getValue();

                        // An empty result string skips parsing rather than throwing, leaving the
                        // totals as reset.
                        if (!TextUtils.isEmpty(responseMessage)) {
                            JSONArray jsonArray = new JSONArray(responseMessage);

                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    int classId = object.optInt("ClassId");

                                    if (classId == 1) {
                                        totalVideoClasses = object.optInt("ClassCount");
                                    } else if (classId == 2) {
                                        totalTheoryClasses = object.optInt("ClassCount");
                                    }
                                }
                            }
                        }
                    }

                    openStatusView();
                } catch (Exception e) {
                    DebugLog.logDebug("get certification count Response Exception", e.getMessage());
                    showErrorMessage(e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String rError = ErrorMessages.getErrorMessage(error, ExecutiveCertificationCompletionView.this);

                DebugLog.logDebug("get staff certification Response error", rError);
                AppUtils.dismissLoadingDialog();
                showErrorMessage(rError);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * Bound to the next button by the view binder. The ClassCount query carries the level id but
     * no staff id.
     */
    @OnClick(R.id.next_btn_field)
    public void nextSelected() {
        if (staffSignature == null) {
            showErrorMessage(getString(R.string.signature_error));
            return;
        }

        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                JSONArray jsonArray = new JSONArray();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("Mode", "ClassCount");
                jsonObject.put("RoleId", "14");
                jsonObject.put("LevelId", levelId);
                jsonArray.put(jsonObject);
                Map<String, String> params = new HashMap<String, String>();
                params.put("TeacherCertificationProgram", jsonArray.toString());

                JSONObject parameters = new JSONObject(params.toString());
                fetchClassCount(parameters);
            } catch (Exception e) {
                DebugLog.logInfo("Exception", e.getMessage());
            }
        } else {
            showErrorMessage(getString(R.string.internet_fail));
        }
    }

    /**
     * Passes the totals under the keys the status screen reads in its onCreate; on API 21 and
     * above the start uses a scene transition animation.
     */
    private void openStatusView() {
        if (totalVideoClasses != -1 && totalTheoryClasses != -1) {
            Intent nextView = new Intent(this, ExecutiveCertificationCompletionStatusView.class);
            nextView.putExtra("UniqueCode", uniqueCode);
            nextView.putExtra("StaffSignature", staffSignature);
            nextView.putExtra("TotalVideosClasses", totalVideoClasses);
            nextView.putExtra("TotalTheoryClasses", totalTheoryClasses);
            nextView.putExtra("SelectedLevelID", levelId);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Bundle bndlAnimation = ActivityOptions.makeSceneTransitionAnimation(this).toBundle();
                startActivity(nextView, bndlAnimation);
            } else {
                startActivity(nextView);
            }
        } else {
            showErrorMessage(getString(R.string.no_information_available));
        }
    }

    /**
     * Must run before any request, since fetchClassCount reads apiConfig. It also stamps today's
     * date from the device calendar into the letter.
     */
    private void setupViews() {
        apiConfig = ApiEndpoints.getInstance(this);

        mSignatureImageField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSignatureDialog();
            }
        });

        String date = CommonUtils.formatDateDmySlashChecked(Calendar.getInstance());
        mDateField.setText(date);
    }

    /**
     * Passes this activity as listener, so acknowledging the dialog finishes the screen through
     * onOkClicked; it is used only when the profile is missing.
     */
    private void showDialogMessage(String msg) {
        if (!isFinishing())
            DialogUtils.showOkDialog(this, msg, this);
    }

    /**
     * Alerts carry no listener, leaving the user on the screen to retry.
     */
    private void showErrorMessage(String msg) {
        if (!isFinishing())
            DialogUtils.showAlert(this, msg);
    }

    /**
     * The drawn signature comes back through onResult as a byte array.
     */
    private void showSignatureDialog() {
        if (!isFinishing())
            DialogUtils.showSignaturePad(this, true, this);
    }

    /**
     * Requires staffInfo to be non-null, which onCreate ensures by returning early. A missing
     * level only blanks the level name in the header and the body.
     */
    private void populateCertificate() {
        String levelName = selectedLevel != null ? selectedLevel.getLevelName() : "";
        String header = "SUB : Applying for Contoso Academy's Certified Digital Campus " + levelName + " Certification.";
        mCertificationHeaderField.setText(header);

        String body = "This is to inform you that i have completed my " + levelName +
                " Program as per your norms to become an eligible for Contoso Academy's Certified Digital Campus Specialist.\n So Kindly issue the certificate.";
        // Html.fromHtml treats the newline in the body as whitespace, so it shows as a space
        // rather than a line break.
        mCertificationBodyField.setText(Html.fromHtml(body));

        // Because the name goes through Html.fromHtml, any markup characters in the profile name
        // are interpreted as HTML too.
        String name = "<b>" + staffInfo.getName() + "</b>";
        mTeacherNameField.setText(Html.fromHtml(name));

        // An empty or null organization hides the field instead of leaving a blank line.
        if (!TextUtils.isEmpty(staffInfo.getOrganizationName()))
            mOrganizationNameField.setText(staffInfo.getOrganizationName());
        else
            mOrganizationNameField.setVisibility(View.GONE);
    }

    @Override
    public void onOkClicked() {
        finish();
    }

    /**
     * Only byte arrays are accepted; each one replaces any earlier signature and its decoded
     * bitmap is shown. Other data types are ignored.
     */
    @Override
    public void onResult(Object data) {
        if (data == null)
            return;

        if (data instanceof byte[]) {
            staffSignature = (byte[]) data;

            Bitmap bitmap = CommonUtils.decodeBitmapBytes(staffSignature);
            mSignatureImageField.setImageBitmap(bitmap);
        }
    }

    /**
     * Without a staff profile it shows a dialog and returns before setupViews, so the signature
     * image gets no click listener and apiConfig stays unset; acknowledging the dialog finishes
     * the screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.executive_certification_completion_view);

        ButterKnife.bind(this);

        DebugLog.logInfo("Activity", "ExecutiveCertificationCompletionView");

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            uniqueCode = bundle.getString("UniqueCode");
            staffInfo = (StaffProfile) bundle.getSerializable("StaffInfo");
            selectedLevel = (LevelItem) bundle.getSerializable("SelectedLevel");
        }

        if (staffInfo == null) {
            showDialogMessage(getString(R.string.no_information_available));
            return;
        }

        if (selectedLevel != null)
            levelId = selectedLevel.getSno();

        setupViews();
        populateCertificate();
    }
}

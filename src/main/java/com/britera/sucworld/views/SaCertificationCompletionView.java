/*
 * Shows a certification application letter for the level passed in by the launching intent,
 * collects the teacher's signature, and then asks the server for class counts before opening the
 * status screen. onCreate binds the views, reads SelectedLevel and UniqueCode, and fills in the
 * date and the letter text. Tapping the signature image opens a signature pad, whose bytes come
 * back through onResult. nextSelected refuses to continue until a signature exists;
 * fetchClassCounts then posts the request, and its reply handler calls navigateToStatus, which
 * forwards the counts, signature, code and level id as intent extras.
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

public class SaCertificationCompletionView extends AppCompatActivity implements LoadListener {

    @BindView(R.id.certification_header_field)
    TextView mCertificationHeaderField;
    @BindView(R.id.certification_body_field)
    TextView mCertificationBodyField;
    @BindView(R.id.teacher_name_field)
    TextView mTeacherNameField;
    @BindView(R.id.signature_image_field)
    ImageView mSignatureImageField;
    @BindView(R.id.date_field)
    TextView mDateField;

    private LevelItem selectedLevel;
    /**
     * Copied from selectedLevel.getSno() in onCreate, and sent as LevelId in the count request and
     * as the SelectedLevelID extra.
     */
    private int selectedLevelId;
    private String uniqueCode;
    /**
     * Raw signature bytes from the signature pad; this stays null until onResult receives a byte
     * array, and nextSelected stops at the alert while it is null.
     */
    private byte[] staffSignature = null;
    private ApiEndpoints config;
    /**
     * -1 marks a count that has not been received; navigateToStatus refuses to continue while
     * either count is -1.
     */
    private int videoClassCount = -1;
    private int theoryClassCount = -1;

    @OnClick(R.id.next_btn_field)
    public void nextSelected() {
        if (staffSignature==null) {
            showError(getString(R.string.signature_error));
            return;
        }
        boolean networkAvailable = NetworkUtils.isNetworkAvailable(this);
        if (networkAvailable) {
            try {

                JSONArray infoArray = new JSONArray();
                JSONObject parentObj = new JSONObject();
                parentObj.put("Mode", "ClassCount");
                parentObj.put("RoleId", "3");
                parentObj.put("LevelId", selectedLevelId);
                infoArray.put(parentObj);

                Map<String, String> items = new HashMap<>();
                items.put("TeacherCertificationProgram", infoArray.toString());
                // The map's toString gives {TeacherCertificationProgram=[...]}; the JSONObject
                // parser accepts = between key and value, so data ends up with one key whose value
                // is the array built above.
                JSONObject data = new JSONObject(items.toString());
                fetchClassCounts(data);
            } catch (Exception jex) {
                DebugLog.logInfo("Exception",jex.getMessage());
            }
        } else {
            String errMsg = getString(R.string.internet_fail);
            showError(errMsg);
        }


    }

    private void fetchClassCounts(final JSONObject data) {
        // The counts are reset before each request so values from an earlier tap cannot carry
        // over; the video count restarts at -1, so a reply without a ClassId 1 item ends in the
        // no-information alert.
        videoClassCount = -1;
        theoryClassCount = 0;
        DebugLog.logInfo("get certification count URL ", config.teacherCertificationUrl);
        DebugLog.logInfo("get certification count request ", data.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, config.teacherCertificationUrl, data, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppUtils.dismissLoadingDialog();
                try {
                    DebugLog.logInfo("get certification count Response ", response.toString());
                    // The result field holds a string that parseStatusResponse splits into a
                    // status key and a payload value; the payload is read as a JSON array only for
                    // a success status, in any letter case.
                    String resultText = response.optString("TeacherCertificationProgramResult");
                    NamedValue statusObj = CommonUtils.parseStatusResponse(SaCertificationCompletionView.this, resultText);
                    String resultStatus = statusObj.getKey();
                    boolean isSuccess = resultStatus.equalsIgnoreCase("success");
                    if (isSuccess) {
                        resultText = (String) statusObj.getValue();
                        if (!TextUtils.isEmpty(resultText)) {
                            JSONArray countList = new JSONArray(resultText);
                            int noOfItems = countList.length();
                            if (noOfItems > 0) {
                                // ClassId 1 sets the video count and ClassId 2 sets the theory
                                // count; other ids are ignored, and a later item with the same id
                                // overwrites an earlier one. For example,
                                // [{"ClassId":1,"ClassCount":4},{"ClassId":2,"ClassCount":3}]
                                // gives 4 video classes and 3 theory classes.
                                for (int counter = 0; counter < noOfItems; ++counter) {
                                    JSONObject countItem = countList.getJSONObject(counter);
                                    int classId = countItem.optInt("ClassId");
                                    if (classId==1) {
                                        videoClassCount = countItem.optInt("ClassCount");
                                    } else if (classId==2) {
                                        theoryClassCount = countItem.optInt("ClassCount");
                                    }
                                }
                            }
                        }
                    }
                    // Called for any status, so a non-success reply still reaches the count check
                    // in navigateToStatus.
                    navigateToStatus();
                } catch (Exception jex) {
                    DebugLog.logDebug("get certification count Response Exception", jex.getMessage());
                    // Parse errors, including a malformed payload, are shown to the user as the
                    // exception message.
                    showError(jex.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String errMsg = ErrorMessages.getErrorMessage(error, SaCertificationCompletionView.this);
                DebugLog.logDebug("get staff certification Response error", errMsg);
                // The loading dialog opened in fetchClassCounts is dismissed on both the success
                // path and the error path.
                AppUtils.dismissLoadingDialog();
                showError(errMsg);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        // The request runs on the application's shared Volley queue; the listeners above are
        // called later, after this method has returned.
        SucApplicationController.getInstance().addToRequestQueue(request);
    }

    private void navigateToStatus() {
        // A count still at -1 means the reply did not supply it, so the user sees an alert instead
        // of the next screen.
        if (videoClassCount==-1 || theoryClassCount == -1) {
            showError(getString(R.string.no_information_available));
            return;
        }
        Intent certificationIntent = new Intent(this, SaCertificationCompletionStatusView.class);
        certificationIntent.putExtra("UniqueCode", uniqueCode);
        certificationIntent.putExtra("StaffSignature", staffSignature);
        certificationIntent.putExtra("TotalVideosClasses", videoClassCount);
        certificationIntent.putExtra("TotalTheoryClasses", theoryClassCount);
        certificationIntent.putExtra("SelectedLevelID", selectedLevelId);
        // Scene transitions are available from Lollipop on; older devices get a plain activity
        // start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            startActivity(certificationIntent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
        } else {
            startActivity(certificationIntent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, because binding looks up the required
        // views in it.
        setContentView(R.layout.teacher_certification_completion_view);
        ButterKnife.bind(this);
        DebugLog.logInfo("Activity", "SaCertificationCompletionView");

        // The launching intent must carry a LevelItem under SelectedLevel, because the getSno call
        // below and populateTexts both dereference it.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            selectedLevel = (LevelItem) bundle.getSerializable("SelectedLevel");
            uniqueCode = bundle.getString("UniqueCode");
        }
        selectedLevelId = selectedLevel.getSno();

        // setupViews also loads config, which fetchClassCounts needs for the request URL.
        setupViews();
        populateTexts();
    }

    private void setupViews() {
        config=ApiEndpoints.getInstance(this);
        mSignatureImageField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickSignature();
            }
        });
        Calendar calendar = Calendar.getInstance();
        String today = CommonUtils.formatDateDmySlashChecked(calendar);
        // The date shown is the device's current date, formatted once when the screen is created.
        mDateField.setText(today);
    }

    private void showError(String errMsg) {
        // No alert is attempted once the activity is finishing.
        if (!isFinishing()) DialogUtils.showAlert(this, errMsg);
    }

    private void pickSignature() {
        // Passes this activity as the listener, so the signature comes back through onResult.
        if (!isFinishing()) DialogUtils.showSignaturePad(this, true, this);
    }

    private void populateTexts() {
        String header = "SUB : Applying for Student Unique Card's Certified Digital Campus " + selectedLevel.getLevelName() + " Certification.";
        mCertificationHeaderField.setText(header);

        // The level name appears once in the header and twice in the body; Html.fromHtml renders
        // the <b> tags, so the second occurrence in the body is shown bold.
        String body = "This is to inform you that we are completed our " + selectedLevel.getLevelName() + " Program as per your norms to become an eligible Student Unique Card's Certified <b>" + selectedLevel.getLevelName() + "</b> Digital Campus. Kindly issue the Certificate.";
        mCertificationBodyField.setText(android.text.Html.fromHtml(body));
    }

    @Override
    public void onOkClicked() {

    }

    @Override
    public void onResult(Object result) {
        // Only a byte array is taken as a signature; null or any other type leaves the current
        // signature and image unchanged.
        if (result == null) return;
        if (result instanceof byte[]) {
            staffSignature = (byte[]) result;
            // The same bytes are decoded here for display and are later sent unchanged as the
            // StaffSignature extra.
            Bitmap signature = CommonUtils.decodeBitmapBytes(staffSignature);
            mSignatureImageField.setImageBitmap(signature);
        }
    }
}

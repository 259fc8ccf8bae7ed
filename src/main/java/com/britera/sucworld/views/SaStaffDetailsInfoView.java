/*
 * Shows one staff member's read-only profile, fetched from the server by the code passed in the
 * intent. onCreate reads the code, binds the views and endpoints, then either starts the GET
 * request or, without a network, shows a dialog whose OK button closes the screen. The reply's
 * first record is parsed with Gson into staff. populateViews copies its fields into the labels and
 * decodes the photo.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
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
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaStaffDetailsInfoView extends Activity implements LoadListener {

    private ApiEndpoints settings;
    /**
     * Read from the intent's UniqueCode extra; shown as the staff id and appended to the request
     * URL.
     */
    private String uniqueCode;

    private TextView staffNameView;
    private TextView contactNumberView;
    private TextView addressView;
    private ImageView photoView;
    private TextView emailView;
    private TextView dateOfBirthView;
    private TextView guardianNameView;
    private TextView fatherNameView;
    private TextView fatherNameEditView;
    private TextView designationView;
    private TextView staffIdNumberView;

    /**
     * Stays null when the reply holds no records, which populateViews reports as missing
     * information.
     */
    private StaffProfile staff;

    private void close() {
        finish();
    }

    /**
     * The code is appended to the details URL as is.
     */
    private void loadStaffDetails() {
        AppUtils.showLoadingDialog(this);

        String url = settings.teacherDetailsUrl + uniqueCode;

        DebugLog.logInfo("Staff details URL ", url);

        JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                (Response.Listener<JSONObject>) response -> {
                    try {
                        AppUtils.dismissLoadingDialog();

                        DebugLog.logInfo("Staff details response ", response.toString());

                        // The result is a JSON array sent as a string, so it is parsed a second
                        // time. A missing key or bad text throws and lands in the catch below.
                        String dataStr = response.getString("GetTeacherDetailsResult");

                        JSONArray data = new JSONArray(dataStr);

                        if (data.length() > 0) {
                            if (data.length() > 0) {
                                // Only the first record is used; any later ones are ignored.
                                JSONObject jsonObject = data.getJSONObject(0);

                                staff = new Gson().fromJson(jsonObject.toString(), StaffProfile.class);
                            }
                        }

                        // Runs even for an empty array, so populateViews can show the
                        // not-available message.
                        populateViews();
                    } catch (Exception e) {
                        DebugLog.logInfo("Staff details exception ", "" + e.getMessage());
                        showError(e.getMessage());
                    }
                }, (Response.ErrorListener) error -> {
            // ErrorMessages turns the Volley error into display text, and the loading dialog is
            // closed before the alert appears.
            final String message = ErrorMessages.getErrorMessage(error, this);

            DebugLog.logInfo("Staff details error", "" + message);
            AppUtils.dismissLoadingDialog();

            showError(message);
        });

        SucApplicationController.getInstance().addToRequestQueue(jsonObjRequest);
    }

    /**
     * Also loads the endpoints, so it must run before loadStaffDetails reads settings. The edit
     * and delete buttons are hidden, so this screen offers neither action.
     */
    private void bindViews() {
        staffNameView = findViewById(R.id.staff_name_field);
        contactNumberView = findViewById(R.id.contact_number_field);
        addressView = findViewById(R.id.address_field);
        photoView = findViewById(R.id.photo_image_field);
        emailView = findViewById(R.id.email_field);
        dateOfBirthView = findViewById(R.id.date_of_birth_field);
        fatherNameView = findViewById(R.id.father_name_field);
        fatherNameEditView = findViewById(R.id.father_name_edit_field);
        guardianNameView = findViewById(R.id.guardian_name_field);
        designationView = findViewById(R.id.designation_field);
        staffIdNumberView = findViewById(R.id.staff_id_number_field);

        settings = ApiEndpoints.getInstance(this);

        View actionLayout = findViewById(R.id.edit_and_delete_btn_layout_field);
        actionLayout.setVisibility(View.GONE);
    }

    /**
     * Both dialog helpers skip finishing activities, because showing a dialog on a window that is
     * going away can throw. This one passes the activity as listener, and its onOkClicked closes the
     * screen.
     */
    private void showAlert(String msg) {
        if (!isFinishing()) {
            DialogUtils.showOkDialog(this, msg, this);
        }
    }

    private void showError(String msg) {
        if (!isFinishing()) {
            DialogUtils.showAlert(this, msg);
        }
    }

    /**
     * Fields are filled only when staff is set. A failure in any step stops the remaining steps
     * and is shown as an error alert.
     */
    private void populateViews() {
        if (staff == null) {
            String error = getString(R.string.staff_information_not_available);
            showError(error);

            return;
        }

        try {
            staffIdNumberView.setText(uniqueCode);
            staffNameView.setText(staff.getName());
            emailView.setText(staff.getEmail());
            addressView.setText(staff.getAddress());
            designationView.setText(staff.getDesignation());
            fatherNameView.setText(staff.getFatherName());

            String dobStr = staff.getDob();
            dateOfBirthView.setText(dobStr);

            String guardianStr = staff.getGuardian();
            // A missing guardian value becomes "0", so only "2" picks the spouse label, and every
            // other value, empty included, picks the father label.
            if (TextUtils.isEmpty(guardianStr)) guardianStr = "0";

            if (guardianStr.equalsIgnoreCase("2")) {
                guardianNameView.setText(getString(R.string.spouse_name));
            } else {
                guardianNameView.setText(getString(R.string.father_name));
            }

            fatherNameEditView.setText(staff.getFatherName());

            Spanned title = CommonUtils.underlinedHtml(staff.getContactNo());
            contactNumberView.setText(title);

            // The logo path holds Base64 image bytes. Bad Base64 throws and is shown through the
            // catch, while bytes that are not an image decode to null and leave the photo empty.
            if (!TextUtils.isEmpty(staff.getLogoPath())) {
                byte[] decodedString = Base64.decode(staff.getLogoPath(), Base64.DEFAULT);
                Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

                photoView.setImageBitmap(decodedByte);
            }
        } catch (Exception e) {
            showError(e.getMessage());
        }
    }

    @Override
    public void onOkClicked() {
        close();
    }

    @Override
    public void onResult(Object o) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_staff_details_info_view);
        DebugLog.logInfo("Activity", SaStaffDetailsInfoView.class.getSimpleName());

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            uniqueCode = bundle.getString("UniqueCode");
        }

        // The bundle is read first, so uniqueCode is set before any request is built.
        bindViews();

        // Offline, showAlert's OK button closes the screen, since there is nothing to show.
        if (NetworkUtils.isNetworkAvailable(this)) {
            loadStaffDetails();
        } else {
            final String error = getString(R.string.internet_fail);
            showAlert(error);
        }
    }

}

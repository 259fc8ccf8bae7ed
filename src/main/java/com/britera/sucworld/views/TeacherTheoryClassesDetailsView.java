/*
 * Shows a PDF lesson one page at a time. On create it reads the staff code, lesson and level from
 * the intent extras. A background task downloads the lesson URL into a cache file, then
 * PdfRenderer opens it and the page at pageIndex is drawn into the zoomable image view. Previous
 * and next re-render neighbouring pages, and updateNavigation sets which buttons are usable, with
 * finish shown only on the last page of a lesson whose status is 0. Finish posts a completion
 * record through Volley and shows a success dialog on a success reply. The renderer, its open page
 * and the descriptor are shared fields closed together in onDestroy.
 */
package com.britera.sucworld.views;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.pdf.PdfRenderer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.callbacks.MatrixListener;
import com.britera.sucworld.models.VideoLesson;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.TouchImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeacherTheoryClassesDetailsView extends AppCompatActivity implements View.OnClickListener,
        MatrixListener, LoadListener {

    @BindView(R.id.previous_btn_field)
    Button mPreviousBtnField;
    @BindView(R.id.next_btn_field)
    Button mNextBtnField;
    @BindView(R.id.finish_btn_field)
    Button mFinishBtnField;
    @BindView(R.id.bitmap_image_field)
    TouchImageView mTouchImageView;
    @BindView(R.id.page_displayed_number_field)
    TextView mPageNavigationField;

    /**
     * Renderer, open page and descriptor together make up one open PDF; renderPage and
     * updateNavigation use them without null checks, so they may run only after loadPdf has set
     * pdf.
     */
    private PdfRenderer pdf;
    /**
     * A PdfRenderer allows only one open page at a time, so renderPage closes this one before
     * opening the next.
     */
    private PdfRenderer.Page currentPage;
    private ParcelFileDescriptor fileDescriptor;
    private File agreementFile;
    private String uniqueCode;
    /**
     * Page shown when the PDF opens: 0 on a fresh start, or the index restored from saved state
     * after recreation.
     */
    private int pageIndex;
    private ApiEndpoints config;

    private VideoLesson selectedDocument;

    private int levelId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.teacher_theory_classes_details_view);
        ButterKnife.bind(this);
        DebugLog.logInfo("Activity", "TeacherTheoryClassesDetailsView");
        Bundle extras = getIntent().getExtras();
        if (null != extras) {
            uniqueCode = extras.getString("UniqueCode");
            selectedDocument = (VideoLesson) extras.getSerializable("SelectedDocument");
            levelId = extras.getInt("SelectedLevelID");
        }

        // setupListeners resets pageIndex to 0, so it has to run before the saved index is
        // restored below; in the reverse order the restored value would be overwritten.
        setupListeners();
        if (savedInstanceState != null) {
            pageIndex = savedInstanceState.getInt("current_page_index", 0);
        }

        // The download runs on every create, including after recreation, and the restored
        // pageIndex is used once the file opens.
        startAgreementDownload();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // PdfRenderer exists only from Lollipop (API 21), so the close is guarded by the same
        // version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            closePdf();
        }
    }

    /**
     * Closes the page before the document and the document before the descriptor it reads from;
     * PdfRenderer rejects close while a page is still open.
     */
    private void closePdf() {
        try {
            if (null != currentPage) {
                currentPage.close();
            }
            if (null != pdf) {
                pdf.close();
            }
            if (null != fileDescriptor) {
                fileDescriptor.close();
            }
        } catch (Exception ex) {
            ex.getMessage();
        }
    }

    /**
     * Downloads the lesson into a cache file with a fixed name. onPreExecute and onPostExecute run
     * on the UI thread and doInBackground on a worker thread, which is where agreementFile is
     * assigned.
     */
    public class DownloadAgreementTask extends AsyncTask<Void, Void, File> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            AppUtils.showLoadingDialog(TeacherTheoryClassesDetailsView.this);
        }

        @Override
        protected File doInBackground(Void... params) {
            agreementFile = AppUtils.createFileInCache(TeacherTheoryClassesDetailsView.this,
                    "DATA_CONFIDENTIALITY_AGREEMENT.pdf");
            // downloadFile catches its own failures and returns normally, so the file is returned
            // either way and any problem opening it surfaces later in loadPdf.
            downloadFile(agreementFile);
            return agreementFile;
        }

        @Override
        protected void onPostExecute(final File file) {
            AppUtils.dismissLoadingDialog();
            // isDestroyed keeps the PDF from being opened if the activity was torn down while the
            // download ran.
            if (null != file && !isDestroyed()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        openPdf(file);
                    }
                });
            }
        }
    }

    private void startAgreementDownload() {
        new DownloadAgreementTask().execute();
    }

    /**
     * Builds one JSON record for this staff member, lesson and level, wraps it as a one-element
     * array under TeacherCertificationProgram, and posts it. With no network, or when building the
     * record throws, the message is shown in an alert instead.
     */
    private void submitCompletion() {
        String msg;
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject payloadJsonObject = new JSONObject();
            JSONArray payloadJsonArray = new JSONArray();

            try {

                payloadJsonObject.put("Mode", 3);
                payloadJsonObject.put("StaffId", uniqueCode);
                payloadJsonObject.put("ClassNumber", selectedDocument.getClassNumber());
                payloadJsonObject.put("CreatedBy", uniqueCode);
                payloadJsonObject.put("ModifiedBy", uniqueCode);
                payloadJsonObject.put("ClassId", 2);
                payloadJsonObject.put("PSNO", selectedDocument.getSerialNumber());
                payloadJsonObject.put("RoleId", "14");
                payloadJsonObject.put("LevelId", levelId);

                payloadJsonArray.put(payloadJsonObject);
                Map<String, String> params = new HashMap<String, String>();
                params.put("TeacherCertificationProgram", payloadJsonArray.toString());

                // The map's text form, {TeacherCertificationProgram=[...]}, is parsed back into a
                // JSONObject; a parse failure lands in the catch and becomes the alert.
                JSONObject parameterObject = new JSONObject(params.toString());
                postCompletion(parameterObject);

                // Returning here skips the alert below, which is reached only on the offline or
                // exception paths.
                return;
            } catch (Exception ex) {
                msg = ex.getMessage();
            }
        } else {
            msg = getString(R.string.internet_fail);
        }

        showAlert(msg);
    }

    /**
     * Sends the POST on the app-wide Volley queue. The reply's TeacherCertificationProgramResult
     * string goes to CommonUtils.parseStatusResponse, and only a key equal to success, ignoring
     * case, counts as a completed class.
     */
    private void postCompletion(JSONObject parameterObject) {
        DebugLog.logInfo("Finished Theory Selected url ", config.teacherCertificationUrl);
        DebugLog.logInfo("Finished Theory Selected request ", parameterObject.toString());
        AppUtils.showLoadingDialog(this);

        // The loading dialog is dismissed in both the success and the
        // error listener.
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST,
                config.teacherCertificationUrl,
                parameterObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        AppUtils.dismissLoadingDialog();
                        try {
                            DebugLog.logInfo("Finished Theory Selected Response ", response.toString());
                            // optString gives an empty string when the key is missing, and that
                            // empty string still goes through the status check below.
                            String result = response.optString("TeacherCertificationProgramResult");
                            if (CommonUtils.parseStatusResponse(TeacherTheoryClassesDetailsView.this, result)
                                    .getKey().equalsIgnoreCase("success")) {

                                showSuccessDialog("Class Completed Successfully");
                            } else {
                                showAlert(getString(R.string.please_try_after_some_time));
                            }
                        } catch (Exception ex) {
                            DebugLog.logInfo("Finished Theory Selected Response exception ", ex.getMessage());
                            showAlert(ex.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DebugLog.logInfo("Finished Theory Selected error", "" + error);
                AppUtils.dismissLoadingDialog();
                // ErrorMessages turns the Volley error into the text shown to the user.
                String errorMsg = ErrorMessages.getErrorMessage(error, TeacherTheoryClassesDetailsView.this);
                showAlert(errorMsg);
            }
        }) {
            // JSON content type header for the request
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(objectRequest);
    }

    /**
     * Also loads the endpoint config that postCompletion reads, so this must run before any finish
     * click can happen.
     */
    private void setupListeners() {
        mPreviousBtnField.setOnClickListener(this);
        mNextBtnField.setOnClickListener(this);
        mFinishBtnField.setOnClickListener(this);

        config = ApiEndpoints.getInstance(TeacherTheoryClassesDetailsView.this);
        pageIndex = 0;
    }

    private void openPdf(File file) {
        loadPdf(file);
    }

    /**
     * If the file cannot be opened, parsed or rendered, the exception ends in the error dialog and
     * the screen stays empty.
     */
    private void loadPdf(File file) {
        try {
            fileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            if (fileDescriptor != null) {
                pdf = new PdfRenderer(fileDescriptor);
            }
            // pageIndex may come from saved state; renderPage quietly ignores an index at or past
            // the page count.
            renderPage(pageIndex);
        } catch (Exception e) {
            showErrorDialog(e.getMessage());
        }
    }

    private void showErrorDialog(String errorOnUiThread) {
        if (!isFinishing()) {
            DialogUtils.showOkDialog(this,
                    errorOnUiThread,
                    TeacherTheoryClassesDetailsView.this);
        }
    }

    /**
     * Called from the download's worker thread; the dialog has to be built on the UI thread, so
     * the call is posted there.
     */
    private void showErrorOnUiThread(final String errorOnUiThread) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    showErrorDialog(errorOnUiThread);
                }
            }
        });
    }

    private void showAlert(String errorOnUiThread) {
        if (!isFinishing()) {
            DialogUtils.showAlert(this,
                    errorOnUiThread);
        }
    }

    /**
     * The index must be 0 or more. Previous is disabled on page 0, which keeps onClick from
     * passing -1. An index at or past the count returns early: with 3 pages, index 3 leaves the
     * current page showing. The bitmap takes the page's own width and height in points, so a 612
     * by 792 page becomes a 612 by 792 pixel bitmap.
     */
    private void renderPage(int index) {
        if (pdf.getPageCount() <= index) {
            return;
        }
        if (null != currentPage) {
            currentPage.close();
        }
        currentPage = pdf.openPage(index);
        Bitmap bitmap = Bitmap.createBitmap(currentPage.getWidth(), currentPage.getHeight(), Bitmap.Config.ARGB_8888);
        // A null clip and a null transform render the whole page scaled to fill the whole bitmap.
        currentPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        mTouchImageView.setImageBitmap(bitmap);
        mTouchImageView.setOnTapListener(this);
        updateNavigation();
    }

    /**
     * Runs on the background thread, so errors are posted to the UI thread for the dialog. It
     * copies the whole stream into the file.
     */
    public void downloadFile(File fileToSave) {
        HttpURLConnection urlConnection = null;
        try {
            // The download source is the lesson's video URL field. The try-with-resources closes
            // both streams, and finally always disconnects the connection.
            URL url = new URL(selectedDocument.getVideoUrl());
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();
            try (InputStream inputStream = urlConnection.getInputStream();
                 FileOutputStream fileOutputStream = new FileOutputStream(fileToSave)) {
                org.apache.commons.io.IOUtils.copy(inputStream, fileOutputStream);
            }
        } catch (final Exception e) {
            showErrorOnUiThread(e.getMessage());
        } finally {
            if (null != urlConnection) {
                urlConnection.disconnect();
            }
        }
    }

    private void showSuccessDialog(String msg) {
        if (!isFinishing()) {
            DialogUtils.showSuccessDialog(this,
                    msg,
                    TeacherTheoryClassesDetailsView.this);
        }

    }


    @Override
    public void onMatrixChanged(Matrix matrix) {

    }

    @Override
    public void onOkClicked() {
        finish();
    }

    /**
     * Only the string success_message, compared ignoring case, ends the screen with RESULT_OK;
     * null, other types and other strings do nothing.
     */
    @Override
    public void onResult(Object object) {
        if (null == object) {
            return;
        }

        if (object instanceof String) {
            String type = (String) object;
            if (!TextUtils.isEmpty(type)) {
                if (type.equalsIgnoreCase("success_message")) {
                    Intent returnIntent = new Intent();
                    setResult(RESULT_OK, returnIntent);
                    finish();
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The open page's index is saved rather than pageIndex, because paging never updates
        // pageIndex.
        if (currentPage != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            outState.putInt("current_page_index", currentPage.getIndex());
        }
    }

    /**
     * Example: on index 2 of a 3-page document, previous is enabled, next is disabled because 3 <
     * 3 fails, finish shows only if the lesson status is 0, and the label receives 3 and 3.
     */
    private void updateNavigation() {
        int index = currentPage.getIndex();
        int pageCount = pdf.getPageCount();
        mPreviousBtnField.setEnabled(index != 0);
        mNextBtnField.setEnabled(index + 1 < pageCount);
        boolean isFinished = (index + 1 == pageCount) && (selectedDocument.getStatus() == 0);
        if (isFinished) {
            mFinishBtnField.setVisibility(View.VISIBLE);
        } else {
            mFinishBtnField.setVisibility(View.GONE);
        }
        mPageNavigationField.setText(getString(R.string.data_confidentiality_agreement_index, (index + 1), pageCount));
    }

    @Override
    public void onClick(View v) {
        // Next and previous step from the open page, not from pageIndex; they stay in range
        // because of the enabled states that updateNavigation sets.
        switch (v.getId()) {
            case R.id.next_btn_field: {
                renderPage(currentPage.getIndex() + 1);
                break;
            }
            case R.id.previous_btn_field: {
                renderPage(currentPage.getIndex() - 1);
                break;
            }
            case R.id.finish_btn_field: {
                // finish Lesson
                submitCompletion();
                break;
            }
        }
    }
}

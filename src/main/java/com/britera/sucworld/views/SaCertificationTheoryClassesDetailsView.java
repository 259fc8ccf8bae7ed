/*
 * Downloads a lesson's PDF into the app cache, shows it one page at a time with previous and next
 * buttons, and posts a completion record to the certification endpoint from the last page.
 * onCreate binds views, reads the lesson, staff code and level from the intent extras, restores
 * any saved page index and starts DownloadAgreementTask. That task writes the file off the UI
 * thread and then opens it. On Lollipop and newer the file is rendered in-app through a
 * descriptor, a renderer and one open page that the activity owns until onDestroy; older versions
 * hand the file to an external PDF viewer. showPage and updateNavigation keep the buttons, the
 * finish button's visibility and the page label in step with the open page.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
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

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.Request;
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

/**
 * Serves as its own click, tap and dialog listener: onOkClicked finishes it, and onResult finishes
 * with RESULT_OK when it is handed the string success_message.
 */
public class SaCertificationTheoryClassesDetailsView extends AppCompatActivity
        implements View.OnClickListener, MatrixListener, LoadListener {

    // Index of the page to show first.
    private int currentPageIndex;

    /**
     * Opened read-only on the downloaded file in openPdfRenderer, and closed last in
     * closePdfRenderer, after the renderer built on it.
     */
    private ParcelFileDescriptor fileDescriptor;

    private PdfRenderer pdfRenderer;

    /**
     * The single page the renderer has open; showPage closes it before opening another, because a
     * PdfRenderer allows only one open page at a time.
     */
    private PdfRenderer.Page currentPage;

    private File agreementFile;

    /**
     * Lesson from the SelectedDocument extra: its video URL is where the PDF is downloaded from,
     * its status gates the finish button, and its class and serial numbers go into the
     * certification request.
     */
    private VideoLesson selectedDocument;

    @BindView(R.id.finish_btn_field)
    Button mFinishBtnField;

    @BindView(R.id.next_btn_field)
    Button mNextBtnField;

    @BindView(R.id.previous_btn_field)
    Button mPreviousBtnField;

    @BindView(R.id.page_displayed_number_field)
    TextView mPageNavigationField;

    @BindView(R.id.bitmap_image_field)
    TouchImageView mTouchImageView;

    private ApiEndpoints appConfig;

    private int levelId;

    /**
     * Comes from the UniqueCode extra and is sent as StaffId, CreatedBy and ModifiedBy.
     */
    private String uniqueCode;

    /**
     * Closes the open page first, then the renderer, then the descriptor. A renderer or descriptor
     * that never opened is skipped, and an exception here is caught so teardown continues.
     */
    private void closePdfRenderer() {
        try {

            if (currentPage != null) {
                currentPage.close();
            }
            if (pdfRenderer != null) {
                pdfRenderer.close();
            }
            if (fileDescriptor != null) {
                fileDescriptor.close();
            }

        } catch (Exception e) {
            e.getMessage();
        }
    }

    private void startAgreementDownload() {
        new DownloadAgreementTask().execute();
    }

    /**
     * Builds one record object, wraps it in a one-element array, and puts that array's text under
     * TeacherCertificationProgram in a map. The map's toString form is then parsed back into the
     * JSONObject that becomes the POST body. This screen sends ClassId 2 and RoleId as the string
     * "3". With no network only an alert is shown and nothing is queued; a JSON failure is printed
     * and nothing is sent.
     */
    private void submitCertification() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject requestObject = new JSONObject();
            JSONArray dataArray = new JSONArray();
            try {
                requestObject.put("Mode", 3);
                requestObject.put("StaffId", uniqueCode);
                requestObject.put("ClassNumber", selectedDocument.getClassNumber());
                requestObject.put("CreatedBy", uniqueCode);
                requestObject.put("ModifiedBy", uniqueCode);
                requestObject.put("ClassId", 2);
                requestObject.put("PSNO", selectedDocument.getSerialNumber());
                requestObject.put("RoleId", "3");
                requestObject.put("LevelId", levelId);
                dataArray.put(requestObject);
                Map<String, String> requestMap = new HashMap<>();
                requestMap.put("TeacherCertificationProgram", dataArray.toString());
                JSONObject request = new JSONObject(requestMap.toString());
                sendCertificationRequest(request);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            showErrorMessage(getString(R.string.internet_fail));
        }
    }

    /**
     * Shows a loading dialog before queuing, and each listener dismisses it first, so exactly one
     * dismiss follows every show whether the call succeeds or fails.
     */
    private void sendCertificationRequest(JSONObject requestData) {
        DebugLog.logInfo("Finished Theory Selected url ", appConfig.teacherCertificationUrl);
        DebugLog.logInfo("Finished Theory Selected request ", requestData.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, appConfig.teacherCertificationUrl,
                requestData,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        AppUtils.dismissLoadingDialog();
                        try {
                            DebugLog.logInfo("Finished Theory Selected Response ", response.toString());
                            String jsonResultString = response.optString("TeacherCertificationProgramResult");
                            // Success means the parsed status key equals success in any letter
                            // case; any other key, or an exception while parsing, ends in an alert
                            // instead.
                            if (CommonUtils.parseStatusResponse(SaCertificationTheoryClassesDetailsView.this, jsonResultString)
                                    .getKey().equalsIgnoreCase("success")) {
                                showSuccessMessage("Class Completed Successfully");
                            } else {
                                showErrorMessage(getString(R.string.please_try_after_some_time));
                            }
                        } catch (Exception e) {
                            DebugLog.logInfo("Finished Theory Selected Response exception ", e.getMessage());
                            showErrorMessage(e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DebugLog.logInfo("Finished Theory Selected error", "" + error);
                AppUtils.dismissLoadingDialog();
                String errorMessage = ErrorMessages.getErrorMessage(error, SaCertificationTheoryClassesDetailsView.this);
                showErrorMessage(errorMessage);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        // Adding request to the request queue
        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
    }

    /**
     * Must run after ButterKnife.bind, because it uses the bound buttons.
     */
    private void setupViews() {
        //Setting Listeners
        mPreviousBtnField.setOnClickListener(this);
        mNextBtnField.setOnClickListener(this);
        mFinishBtnField.setOnClickListener(this);
        appConfig = ApiEndpoints.getInstance(this);
        // Start at the first page
        currentPageIndex = 0;
    }

    private void openPdfFile(File file) {
        // PdfRenderer exists only from Lollipop on, so older devices get an ACTION_VIEW intent for
        // the file instead; NO_HISTORY keeps that viewer out of the back stack.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            openPdfRenderer(file);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "application/pdf");
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intent);
        }
    }

    /**
     * Any failure while opening the descriptor, building the renderer or drawing the first page
     * ends in an OK dialog with this activity as its listener, whose onOkClicked finishes the
     * screen.
     */
    private void openPdfRenderer(File file) {

        try {
            fileDescriptor = ParcelFileDescriptor.open(file,
                    ParcelFileDescriptor.MODE_READ_ONLY);
            // This is the PdfRenderer we use to render the PDF.
            if (fileDescriptor != null) {
                pdfRenderer = new PdfRenderer(fileDescriptor);
            }

            // currentPageIndex is 0 unless onCreate restored a saved index, so a recreated screen
            // reopens on the page it was showing.
            showPage(currentPageIndex);

        } catch (Exception e) {
            showRetryMessage(e.getMessage());
        }
    }

    private void showRetryMessage(String errorMessage) {
        if (!isFinishing()) {
            DialogUtils.showOkDialog(this, errorMessage, this);
        }
    }

    /**
     * downloadToFile runs on the task's background thread, so its error dialog has to be posted to
     * the UI thread; isFinishing is checked again when the runnable runs.
     */
    private void postErrorOnUiThread(final String errorMessage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    showRetryMessage(errorMessage);
                }
            }
        });
    }

    private void showErrorMessage(String errorMessage) {
        if (!isFinishing()) {
            DialogUtils.showAlert(this, errorMessage);
        }
    }


    /**
     * An index at or past the page count returns with nothing changed: with 3 pages, showPage(3)
     * leaves the current page open and the buttons as they were.
     */
    private void showPage(int index) {
        if (pdfRenderer.getPageCount() <= index) {
            return;
        }

        if (currentPage != null) {
            currentPage.close();
        }
        currentPage = pdfRenderer.openPage(index);
        // The bitmap takes the page's own width and height, and the page is drawn for screen
        // display with no clip and no transform.
        Bitmap bitmap = Bitmap.createBitmap(currentPage.getWidth(), currentPage.getHeight(), Bitmap.Config.ARGB_8888);
        currentPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        mTouchImageView.setImageBitmap(bitmap);
        mTouchImageView.setOnTapListener(this);
        // Update navigation
        updateNavigation();
    }

    private void showSuccessMessage(String message) {
        if (!isFinishing()) {
            DialogUtils.showSuccessDialog(this, message, this);
        }
    }

    /**
     * Sets the controls from the open page. With 5 pages and index 4, previous is enabled and next
     * disabled, and since 4 + 1 == 5 the finish button shows only if the lesson's status is 0; the
     * label gets the one-based page 5 and the count 5.
     */
    private void updateNavigation() {
        int index = currentPage.getIndex();
        int pageCount = pdfRenderer.getPageCount();
        mPreviousBtnField.setEnabled(0 != index);
        mNextBtnField.setEnabled(index + 1 < pageCount);
        boolean isFinish = (index + 1 == pageCount);
        if (isFinish && selectedDocument.getStatus() == 0) {
            mFinishBtnField.setVisibility(View.VISIBLE);
        } else {
            mFinishBtnField.setVisibility(View.GONE);
        }
        mPageNavigationField.setText(getString(R.string.data_confidentiality_agreement_index, index + 1, pageCount));
    }

    @Override
    public void onMatrixChanged(Matrix mMatrix) {

    }

    @Override
    public void onOkClicked() {
        finish();
    }

    /**
     * Any result other than a non-empty string equal to success_message, ignoring case, is
     * dropped.
     */
    @Override
    public void onResult(Object result) {
        if (result == null) {
            return;
        }
        if (result instanceof String) {
            String successCall = (String) result;
            if (!TextUtils.isEmpty(successCall)) {
                if (successCall.equalsIgnoreCase("success_message")) {
                    setResult(Activity.RESULT_OK, new Intent());
                    finish();
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Previous and next move one page from the open page; updateNavigation disables each
        // button at its end, and showPage itself ignores a move past the last page.
        switch (v.getId()) {
            case R.id.previous_btn_field:
                // Move to the previous page
                showPage(currentPage.getIndex() - 1);
                break;
            case R.id.next_btn_field:
                // Move to the next page
                showPage(currentPage.getIndex() + 1);
                break;
            case R.id.finish_btn_field:
                submitCertification();
                break;
            default:
                break;
        }
    }

    /**
     * Shows the loading dialog before it starts, downloads in the background, then dismisses the
     * dialog and opens the file on the UI thread.
     */
    public class DownloadAgreementTask extends AsyncTask<Void, Void, File> {

        @Override
        protected File doInBackground(Void... params) {
            // downloadToFile catches and reports its own failures, so this returns the file
            // reference either way.
            agreementFile = AppUtils.createFileInCache(SaCertificationTheoryClassesDetailsView.this,
                    "DATA_CONFIDENTIALITY_AGREEMENT.pdf");
            downloadToFile(agreementFile);
            return agreementFile;
        }

        @Override
        protected void onPostExecute(final File file) {
            AppUtils.dismissLoadingDialog();
            if (null != file) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        openPdfFile(file);
                    }
                });
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            AppUtils.showLoadingDialog(SaCertificationTheoryClassesDetailsView.this);
        }
    }

    /**
     * Streams the lesson's video URL into the given file through a 1 MiB buffer until read signals
     * the end of the stream. try-with-resources closes both streams before the finally block
     * disconnects. Any exception, from a bad URL to a write failure, is posted as an error dialog
     * rather than thrown.
     */
    public void downloadToFile(File fileToSave) {

        HttpURLConnection urlConnection = null;
        try {

            URL url = new URL(selectedDocument.getVideoUrl());
            urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.connect();


            try (InputStream inputStream = urlConnection.getInputStream();
                 FileOutputStream fileOutputStream = new FileOutputStream(fileToSave)) {
                int totalSize = 1024 * 1024;

                byte[] buffer = new byte[totalSize];
                int bufferLength = 0;

                while ((bufferLength = inputStream.read(buffer)) > 0) {
                    fileOutputStream.write(buffer, 0, bufferLength);
                }
            }
        } catch (final Exception e) {
            postErrorOnUiThread(e.getMessage());
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * setupViews resets the page index to 0, so the saved index must be read after it or the
     * restore would be lost; the download starts only after both.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.teacher_theory_classes_details_view);
        ButterKnife.bind(this);
        DebugLog.logInfo("Activity", "SaCertificationTheoryClassesDetailsView");
        Bundle arguments = getIntent().getExtras();
        if (arguments != null) {
            uniqueCode = arguments.getString("UniqueCode");
            selectedDocument = (VideoLesson) arguments.getSerializable("SelectedDocument");
            levelId = arguments.getInt("SelectedLevelID");
        }
        setupViews();
        if (savedInstanceState != null) {
            currentPageIndex = savedInstanceState.getInt("current_page_index", 0);
        }
        startAgreementDownload();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The renderer only ever opens on Lollipop and newer, so only there is there anything to
        // close.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            closePdfRenderer();
        }

    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the page only when one is open; otherwise onCreate falls back to index 0.
        if (null != currentPage && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            outState.putInt("current_page_index", currentPage.getIndex());
    }
}

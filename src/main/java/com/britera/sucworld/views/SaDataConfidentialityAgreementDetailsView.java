/*
 * Shows the data confidentiality agreement PDF one page at a time, with the signatory's details
 * and signature images, and opens the accepted screen when the user accepts. onCreate binds the
 * views, reads the organization code and SignatureDetails from the intent, restores a saved page
 * index, fills the fields and asks for storage-read permission. Once permission is granted,
 * loadAgreementAsync downloads the document into a cache file on an I/O thread and hands it to
 * openPdf on the main thread, which opens a PdfRenderer and draws page pageIndex through showPage.
 * The descriptor, renderer and open page are shared fields that showPage, onClick and
 * releaseRenderer depend on, and onDestroy closes them.
 */
package com.britera.sucworld.views;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.britera.sucworld.GlideApp;
import com.britera.sucworld.R;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.callbacks.MatrixListener;
import com.britera.sucworld.models.SignatureDetails;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.views.customui.BasePermissionActivity;
import com.britera.sucworld.views.customui.TouchImageView;

import io.reactivex.Observer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class SaDataConfidentialityAgreementDetailsView extends BasePermissionActivity implements View.OnClickListener, LoadListener, MatrixListener {

    /**
     * Created in openPdf and showPage, these stay open until releaseRenderer closes them.
     */
    private ParcelFileDescriptor fileDescriptor;
    private PdfRenderer pdfRenderer;
    private PdfRenderer.Page currentPage;
    /**
     * Set in onSubscribe so that onDestroy can cancel a download that is still running.
     */
    private io.reactivex.disposables.Disposable loadDisposable;
    /**
     * Page shown when the PDF first opens: 0 by default, or the index saved by
     * onSaveInstanceState.
     */
    private int pageIndex;
    private String organizationCode;

    /**
     * Data model
     */
    private SignatureDetails dataModel;
    /**
     * Taken from dataModel.getId(); besides serving as the image URL, a non-empty value stops
     * updatePageControls from making the accept button visible.
     */
    private String signatureUrl = null;

    @BindView(R.id.page_displayed_number_field)
    TextView mPageNavigationField;

    @BindView(R.id.signature_layout_field)
    LinearLayout mSignatureLayoutField;

    @BindView(R.id.organization_signature_image_field)
    ImageView mOrganizationSignatureImageField;

    @BindView(R.id.suc_signature_image_field)
    ImageView mSucSignatureImageField;

    @BindView(R.id.image_signed_field)
    ImageView mSignedImageField;

    @BindView(R.id.signature_image_layout_field)
    LinearLayout mSignatureImageLayoutField;

    @BindView(R.id.date_field)
    TextView mDateField;

    @BindView(R.id.designation_field)
    TextView mDesignationField;

    @BindView(R.id.authorized_person_name_field)
    TextView mAuthorizedPersonNameField;

    @BindView(R.id.bitmap_image_field)
    TouchImageView mTouchImageView;

    @BindView(R.id.previous_btn_field)
    Button mPreviousBtn;

    @BindView(R.id.next_btn_field)
    Button mNextBtn;

    @BindView(R.id.accept_btn_field)
    Button mAcceptBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_data_confidentiality_agreement_details_view);
        ButterKnife.bind(this);

        DebugLog.logInfo("Activity", "SaDataConfidentialityAgreementDetailsView");

        final Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            organizationCode = bundle.getString("OrganizationCode");
            dataModel = (SignatureDetails) bundle.getSerializable("DataConfidentialModel");
        }

        setupListeners();

        // setupListeners resets pageIndex to 0, so the saved index must be read after that call or
        // the restored page would be lost.
        if (savedInstanceState != null) {
            pageIndex = savedInstanceState.getInt("current_page_index", 0);
        }

        populateFields();

        // Loading starts only from onPermissionsGranted, so the PDF is not fetched until this
        // request (code 100) is granted.
        requestPermissionsIfNeeded(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, R.string.runtime_permissions_txt, 100);
    }

    /**
     * Method used to setup listeners
     */
    private void setupListeners() {
        mPreviousBtn.setOnClickListener(this);
        mNextBtn.setOnClickListener(this);
        mAcceptBtn.setOnClickListener(this);
        pageIndex = 0;
    }

    @Override
    public void onPermissionsGranted(int requestCode) {
        loadAgreementAsync();
    }

    /**
     * Releaser
     */
    private void releaseRenderer() {
        // Closing runs in this order because a PdfRenderer cannot be closed while one of its pages
        // is open, and the descriptor backs the renderer; any exception is caught and dropped so
        // that onDestroy still completes.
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
        } catch (Exception ex) {
            ex.getMessage();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing before release stops onNext from calling openPdf after the renderer has been
        // closed.
        if (loadDisposable != null) {
            loadDisposable.dispose();
        }
        releaseRenderer();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Nothing is saved until a page has been rendered, so a rotation before loading finishes
        // restores page 0.
        if (currentPage != null) {
            savedInstanceState.putInt("current_page_index", currentPage.getIndex());
        }
    }

    private File prepareAgreementFile() {
        // Runs on the I/O scheduler; downloadAgreement logs errors but does not rethrow them, so
        // this path is still returned and an unreadable file shows up later as an error in
        // openPdf.
        final File agreementFile = AppUtils.createFileInCache(this, "DATA_CONFIDENTIALITY_AGREEMENT.pdf");
        downloadAgreement(agreementFile);
        return agreementFile;
    }

    private void loadAgreementAsync() {
        io.reactivex.Observable.fromCallable(this::prepareAgreementFile)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<File>() {
                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
                        loadDisposable = disposable;
                        if (disposable.isDisposed()) {
                            disposable.dispose();
                        }
                    }

                    @Override
                    public void onError(Throwable error) {

                    }

                    @Override
                    public void onNext(File file) {
                        // Delivered on the main thread, so showPage can update the views.
                        openPdf(file);
                    }
                });
    }

    /**
     * Method used to open pdf
     */
    private void openPdf(File file) {
        if (file == null) {
            showError(getString(R.string.no_file_found));
            return;
        }
        try {
            fileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            if (fileDescriptor != null) {
                // PdfRenderer throws IOException when the file is not a valid PDF, and the catch
                // turns this into the error dialog.
                pdfRenderer = new PdfRenderer(fileDescriptor);
            }
            showPage(pageIndex);
        } catch (Exception ex) {
            showError(ex.getMessage());
        }
    }

    private void showError(String message) {
        // Skips the dialog if the activity is already finishing; this activity is the dialog's
        // listener, so pressing OK runs onOkClicked and closes the screen.
        if (!isFinishing()) {
            DialogUtils.showOkDialog(this, message, this);
        }
    }

    /**
     * Method used to view pdf
     *
     * @param index - current page index
     */
    private void showPage(int index) {
        // An index at or past the page count is ignored; for example, a restored index 7 with a
        // 5-page file renders nothing and leaves currentPage unset.
        if (pdfRenderer.getPageCount() <= index) {
            return;
        }

        // A PdfRenderer allows only one open page at a time, so the previous page is closed before
        // the next one is opened.
        if (currentPage != null) {
            currentPage.close();
        }

        currentPage = pdfRenderer.openPage(index);
        // The bitmap is one pixel per page point, and ARGB_8888 keeps transparency; with a null
        // clip and a null transform, render scales the page to fill the whole bitmap.
        Bitmap bitmap = Bitmap.createBitmap(
                currentPage.getWidth(),
                currentPage.getHeight(),
                Bitmap.Config.ARGB_8888);

        currentPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        mTouchImageView.setImageBitmap(bitmap);
        mTouchImageView.setOnTapListener(this);
        updatePageControls();
    }

    /**
     * Method used to update page controls
     */
    private void updatePageControls() {
        final int current = currentPage.getIndex();
        final int pageCount = pdfRenderer.getPageCount();

        // With 5 pages: on index 0, previous is disabled; on index 4, 4 + 1 < 5 is false, so next
        // is disabled and isLastPage is true.
        mPreviousBtn.setEnabled(current != 0);
        mNextBtn.setEnabled(current + 1 < pageCount);

        final boolean isLastPage = (current + 1 == pageCount);

        // On the last page the accept button appears only when there is no signature URL;
        // otherwise both views keep their current visibility, and every other page hides both.
        if (isLastPage) {
            if (TextUtils.isEmpty(signatureUrl)) {
                mSignatureImageLayoutField.setVisibility(View.GONE);
                mAcceptBtn.setVisibility(View.VISIBLE);
            }
        } else {
            mSignatureImageLayoutField.setVisibility(View.GONE);
            mAcceptBtn.setVisibility(View.GONE);
        }

        // Passes a 1-based page number and the total, for example 2 and 5 for index 1 of a 5-page
        // file.
        mPageNavigationField.setText(getString(R.string.data_confidentiality_agreement_index, (current + 1), pageCount));
    }

    /**
     * Method used to populate fields from the data model
     */
    private void populateFields() {
        if (dataModel != null) {
            signatureUrl = dataModel.getId();

            // The signature images load only when a URL exists, and Glide shows the launcher icon
            // until each image arrives.
            if (!TextUtils.isEmpty(signatureUrl)) {
                mSignatureLayoutField.setVisibility(View.VISIBLE);
                GlideApp.with(this).load(signatureUrl)
                        .placeholder(R.mipmap.ic_launcher)
                        .into(mOrganizationSignatureImageField);
                GlideApp.with(this).load(com.britera.sucworld.utils.ApiEndpoints.resolve(this, "app/images/logo.gif"))
                        .placeholder(R.mipmap.ic_launcher)
                        .into(mSucSignatureImageField);
            }
            mDesignationField.setText(dataModel.getDesignation());
            mAuthorizedPersonNameField.setText(dataModel.getSignatoryPerson());

            final String signatureDate = CommonUtils.parseMdyDashDateTimeToDmy(dataModel.getSignatureDate());
            mDateField.setText(signatureDate);
        }
    }

    @Override
    public void onResult(Object obj) {

    }

    /**
     * Downloads the agreement document into the given file
     */
    public void downloadAgreement(File file) {
        // This is a blocking network call, so it must run off the main thread, as
        // loadAgreementAsync arranges; it fetches CONFIDENTIALITY_DOC_URL and overwrites the given
        // file.
        HttpURLConnection c = null;

        try {
            URL url = new URL(ApiEndpoints.CONFIDENTIALITY_DOC_URL);
            c = (HttpURLConnection) url.openConnection();

            c.connect();

            try (InputStream in = c.getInputStream();
                 FileOutputStream out = new FileOutputStream(file)) {
                // Copies in 1 MiB chunks until read returns -1 at the end of the stream;
                // try-with-resources closes both streams before finally disconnects.
                byte[] b = new byte[1024 * 1024];
                int len;
                while ((len = in.read(b)) > 0) {
                    out.write(b, 0, len);
                }
            }
        } catch (FileNotFoundException ex) {
            // Errors are logged and not rethrown, so the file may be left empty or partly written
            // for openPdf to reject.
            DebugLog.logDebug("FileNotFoundException", ex.getMessage());
        } catch (MalformedURLException ex) {
            DebugLog.logDebug("MalformedURLException", ex.getMessage());
        } catch (IOException ex) {
            DebugLog.logDebug("IOException", ex.getMessage());
        } finally {
            if (c != null) {
                c.disconnect();
            }
        }
    }

    @Override
    public void onMatrixChanged(Matrix matrix) {

    }

    @Override
    public void onOkClicked() {
        // Pressing OK on the error dialog closes this screen.
        finish();
    }

    @Override
    public void onClick(View v) {
        int index;

        switch (v.getId()) {
            case R.id.previous_btn_field:
                // There is no current page until the PDF opens, so navigation clicks before then
                // are ignored.
                if (currentPage == null) {
                    return;
                }

                // updatePageControls disables previous on page 0, and showPage ignores any index
                // past the last page.
                index = currentPage.getIndex() - 1;
                break;
            case R.id.next_btn_field:
                if (currentPage == null) {
                    return;
                }

                index = currentPage.getIndex() + 1;
                break;
            case R.id.accept_btn_field:
                openAcceptedView();
                return;
            default:
                return;
        }

        showPage(index);
    }

    private void openAcceptedView() {
        // Forwards the organization code received in onCreate, together with fixed Flag and
        // FileType values and the agreement title as the file name.
        final Intent intent = new Intent(this, SaDataConfidentialityAgreementAcceptedView.class);
        intent.putExtra("OrganizationCode", organizationCode);
        intent.putExtra("Flag", 1);
        intent.putExtra("FileType", 2);
        intent.putExtra("FileName", getString(R.string.data_confidentiality_agreement));
        startActivity(intent);
    }

}

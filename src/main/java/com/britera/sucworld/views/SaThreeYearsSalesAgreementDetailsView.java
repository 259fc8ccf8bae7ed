/*
 * Shows a sales agreement PDF page by page together with the signatory's details, and moves on to
 * the next agreement screen when the user accepts. onCreate binds views, reads the organisation
 * code and a SignatureDetails from the intent, fills the signature block and requests storage read
 * permission. Once permission is granted, loadAgreement downloads the PDF on an IO thread and
 * displayPdf opens it on the main thread. showPage renders one page into the TouchImageView, and
 * updatePageControls sets the buttons and page counter. The renderer, page and descriptor are held
 * in fields and closed in onDestroy.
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

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.britera.sucworld.R;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.callbacks.MatrixListener;
import com.britera.sucworld.models.SignatureDetails;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.views.customui.BasePermissionActivity;
import com.britera.sucworld.views.customui.TouchImageView;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class SaThreeYearsSalesAgreementDetailsView extends BasePermissionActivity implements View.OnClickListener, LoadListener, MatrixListener {

    @BindView(R.id.accept_btn_field)
    Button mAcceptBtn;
    @BindView(R.id.next_btn_field)
    Button mNextBtn;
    @BindView(R.id.authorized_person_name_field)
    TextView mAuthorizedPersonNameField;
    @BindView(R.id.designation_field)
    TextView mDesignationField;
    @BindView(R.id.date_field)
    TextView mDateField;
    @BindView(R.id.page_displayed_number_field)
    TextView mPageNavigationField;
    @BindView(R.id.signature_image_layout_field)
    LinearLayout mSignatureImageLayoutField;
    @BindView(R.id.previous_btn_field)
    Button mPreviousBtn;
    @BindView(R.id.organization_signature_image_field)
    ImageView mOrganizationSignatureImageField;
    @BindView(R.id.suc_signature_image_field)
    ImageView mSucSignatureImageField;
    @BindView(R.id.bitmap_image_field)
    TouchImageView mTouchImageView;
    @BindView(R.id.signature_layout_field)
    LinearLayout mSignatureLayoutField;

    /**
     * Set from the SignatureDetails id; when it is non-empty the signature block is shown and the
     * last page does not show Accept.
     */
    private String signatureUrl = null;
    private String organizationCode;
    private PdfRenderer pdfRenderer;
    private PdfRenderer.Page currentPage;
    private ParcelFileDescriptor pdfFileDescriptor;
    /**
     * Index of the page to open once the PDF loads: zero by default, or the value saved in
     * onSaveInstanceState after recreation.
     */
    private int currentPageIndex;
    private SignatureDetails dataConfidentialModel;
    /**
     * Held so onDestroy can cancel a pending download and keep its result from reaching displayPdf
     * after the activity is gone.
     */
    private io.reactivex.disposables.Disposable loadDisposable;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.sa_three_years_sales_agreement_details_view);
        // Binding must follow setContentView so the ids exist, and must precede setupNavigation,
        // which uses the bound buttons.
        ButterKnife.bind(this);
        DebugLog.logInfo("Activity","SaThreeYearsSalesAgreementDetailsView");
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            organizationCode = extras.getString("OrganizationCode");
            dataConfidentialModel = (SignatureDetails) extras.getSerializable("DataConfidentialModel");
        }
        setupNavigation();
        // Restored after setupNavigation because that method resets the index to zero.
        if (bundle != null) {
            currentPageIndex = bundle.getInt("current_page_index", 0);
        }
        bindAgreementDetails();
        // The PDF is not loaded here; loading starts in onPermissionsGranted.
        requestPermissionsIfNeeded(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, R.string.runtime_permissions_txt, 100);
    }

    private void openDataConfidentialityAgreement() {
        Intent intent = new Intent(this, SaDataConfidentialityAgreementAcceptedView.class);
        intent.putExtra("OrganizationCode", organizationCode);
        // Flag 0 and FileType 3 are passed to the next screen as fixed values, and the title comes
        // from string resources.
        intent.putExtra("Flag", 0);
        intent.putExtra("FileType", 3);
        intent.putExtra("FileName", getString(R.string.three_years_sales_agreement));
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadDisposable != null) {
            loadDisposable.dispose();
        }
        closeResources();
    }

    /**
     * The null checks cover the case where the PDF was never opened and the renderer and
     * descriptor are still null.
     */
    private void closeResources() {
        try {
            // The page closes before the renderer because PdfRenderer refuses to close while a
            // page is open; the descriptor goes last.
            if (currentPage != null) {
                currentPage.close();
            }
            if (pdfRenderer != null) {
                pdfRenderer.close();
            }
            if (pdfFileDescriptor != null) {
                pdfFileDescriptor.close();
            }
        } catch (Exception e) {
            //ignore
            e.getMessage();
        }
    }

    private File downloadAgreementFile() {
        // Every load writes to the same cache file name, and FileOutputStream overwrites it, so a
        // new download replaces the previous copy.
        File file = AppUtils.createFileInCache(this, "DATA_CONFIDENTIALITY_AGREEMENT.pdf");
        // downloadToFile only logs its errors, so the file is returned even if nothing or only
        // part of it was written; displayPdf's catch then reports any failure to open it.
        downloadToFile(file);
        return file;
    }

    private void loadAgreement() {
        // The download runs on an IO thread and its result is delivered on the main thread, where
        // the views can be updated.
        io.reactivex.Observable.fromCallable(this::downloadAgreementFile)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<File>() {
                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
                        loadDisposable = disposable;
                    }

                    @Override
                    public void onNext(File file) {
                        displayPdf(file);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Exceptions thrown by the callable, for example while creating the cache
                        // file, arrive here and are shown in a dialog.
                        showError(throwable.getMessage());
                    }
                });
    }

    private void setupNavigation() {
        mPreviousBtn.setOnClickListener(this);
        mNextBtn.setOnClickListener(this);
        mAcceptBtn.setOnClickListener(this);
        currentPageIndex = 0;
    }

    private void displayPdf(File file) {
        if (file == null) {
            showError(getString(R.string.no_file_found));
            return;
        }
        try {
            // Read-only access is enough because the renderer only reads, and a local file gives
            // PdfRenderer the seekable descriptor it needs.
            pdfFileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            if (pdfFileDescriptor != null) {
                pdfRenderer = new PdfRenderer(pdfFileDescriptor);
            }
            // Opens the restored or default page, so recreation such as rotation keeps the reader
            // on the same page.
            showPage(currentPageIndex);
        } catch (Exception e) {
            showError(e.getMessage());
        }
    }

    private void showError(String message) {
        // No dialog is shown once the activity is finishing; otherwise this activity is the
        // dialog's listener, and its onOkClicked closes the screen.
        if (!isFinishing()) {
            DialogUtils.showOkDialog(this, message, this);
        }
    }

    private void showPage(int index) {
        // An index at or past the page count is ignored, so Next on the last page leaves the view
        // unchanged.
        if (pdfRenderer.getPageCount() <= index) {
            return;
        }
        // Close the current page before opening another one.
        if (currentPage != null) {
            currentPage.close();
        }

        currentPage = pdfRenderer.openPage(index);
        // The bitmap takes the page's own size, so a 612 by 792 point page yields a 612 by 792
        // pixel bitmap; the null clip and transform render the whole page to fill it, and zooming
        // is left to TouchImageView.
        Bitmap bitmap = Bitmap.createBitmap(currentPage.getWidth(), currentPage.getHeight(), Bitmap.Config.ARGB_8888);
        currentPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        mTouchImageView.setImageBitmap(bitmap);
        mTouchImageView.setOnTapListener(this);
        updatePageControls();
    }

    private void updatePageControls() {
        // For three pages at index 2, page number 3 equals the count, so Previous is enabled, Next
        // is disabled, and Accept shows if no signature URL is set; at index 0, Previous is
        // disabled and Next is enabled.
        int currentPageZeroNumber = currentPage.getIndex();
        int pagesRemaining = pdfRenderer.getPageCount();
        int currentPageOneNumber = currentPageZeroNumber + 1;
        mPreviousBtn.setEnabled(currentPageZeroNumber != 0);
        mNextBtn.setEnabled(currentPageOneNumber < pagesRemaining);
        if (currentPageOneNumber == pagesRemaining) {
            // With a signature URL present, the last page leaves both views as they were, so
            // Accept stays hidden if an earlier page hid it.
            if (TextUtils.isEmpty(signatureUrl)) {
                mSignatureImageLayoutField.setVisibility(View.GONE);
                mAcceptBtn.setVisibility(View.VISIBLE);
            }
        } else {
            mSignatureImageLayoutField.setVisibility(View.GONE);
            mAcceptBtn.setVisibility(View.GONE);
        }
        // The counter text is formatted from the one-based page number and the total, for example
        // 2 and 5.
        mPageNavigationField.setText(getString(R.string.three_years_sales_agreement_index, currentPageOneNumber,
                                pagesRemaining));
    }

    @Override
    public void onMatrixChanged(Matrix matrix) {

    }

    private void bindAgreementDetails() {
        // Without SignatureDetails in the intent, the text fields and images keep their layout
        // defaults.
        if (dataConfidentialModel != null) {
            signatureUrl = dataConfidentialModel.getId();
            if (!TextUtils.isEmpty(signatureUrl)) {
                mSignatureLayoutField.setVisibility(View.VISIBLE);
                // Both images load asynchronously through Picasso and show the launcher icon until
                // the download completes.
                RequestCreator requestCreator = Picasso.get().load(signatureUrl);
                requestCreator.placeholder(R.mipmap.ic_launcher);
                requestCreator.into(mOrganizationSignatureImageField);
                // The logo URL is built by ApiEndpoints.resolve from a relative path.
                RequestCreator logoRequestCreator = Picasso.get().load(com.britera.sucworld.utils.ApiEndpoints.resolve(this, "AppV3.1D/Images/Logo.gif"));
                logoRequestCreator.placeholder(R.mipmap.ic_launcher);
                logoRequestCreator.into(mSucSignatureImageField);
            }
            mDesignationField.setText(dataConfidentialModel.getDesignation());
            mAuthorizedPersonNameField.setText(dataConfidentialModel.getSignatoryPerson());
            String strDate = CommonUtils.parseMdyDashDateTimeToDmy(dataConfidentialModel.getSignatureDate());
            mDateField.setText(strDate);
        }
    }

    @Override
    public void onPermissionsGranted(int permissionCode) {
        // This is the only caller of loadAgreement, so without the permission the PDF is never
        // downloaded.
        loadAgreement();
    }

    public void downloadToFile(File destinationFile) {
        HttpURLConnection conection = null;
        try {
            URL url = new URL(ApiEndpoints.salesAgreementUrl);
            conection = (HttpURLConnection) url.openConnection();
            conection.connect();
            try (InputStream is = conection.getInputStream();
                 FileOutputStream fos = new FileOutputStream(destinationFile)) {
                // Copies in 1 MB chunks; read returns -1 at the end of the stream, which ends the
                // loop.
                byte[] buffer = new byte[1024 * 1024];
                int len = 0;
                while ((len = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, len);
                }
            }
        } catch (FileNotFoundException e) {
            DebugLog.logDebug("FileNotFoundException", e.getMessage());
        } catch (MalformedURLException e) {
            DebugLog.logDebug("MalformedURLException", e.getMessage());
        } catch (IOException e) {
            DebugLog.logDebug("IOException", e.getMessage());
        } finally {
            // Disconnecting in finally releases the connection whether the copy succeeded or
            // threw.
            if (conection != null) {
                conection.disconnect();
            }
        }
    }

    @Override
    public void onOkClicked() {
        finish();
    }

    @Override
    public void onResult(Object result) {

    }

    @Override
    public void onClick(View view) {
        int curPage = 0;
        switch (view.getId()) {
            case R.id.accept_btn_field:
                openDataConfidentialityAgreement();
                break;
            case R.id.next_btn_field:
                // Next and Previous step from the page that is actually open, not from
                // currentPageIndex, which only sets the starting page.
                curPage = currentPage.getIndex() + 1;
                showPage(curPage);
                break;
            case R.id.previous_btn_field:
                curPage = currentPage.getIndex() - 1;
                showPage(curPage);
                break;

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved before a page has opened, so onCreate then falls back to index 0.
        if (currentPage != null) {
            outState.putInt("current_page_index", currentPage.getIndex());
        }
    }
}

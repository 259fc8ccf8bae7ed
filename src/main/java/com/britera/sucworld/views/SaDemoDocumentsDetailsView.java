/*
 * Downloads a PDF from the URL passed in the launching intent and shows it one page at a time,
 * with previous and next buttons. onCreate reads the URL, finds the views, restores a saved page
 * index and asks for storage-read permission; the download starts only from onPermissionsGranted.
 * loadDocument downloads on an RxJava io thread into a cache file, then on the main thread
 * openRenderer opens a PdfRenderer over that file and showPage draws the chosen page into the
 * TouchImageView. fileDescriptor, pdfRenderer and currentPage stay open while the activity lives
 * and are closed in onDestroy, after the pending download subscription is disposed.
 */
package com.britera.sucworld.views;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.britera.sucworld.R;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.callbacks.MatrixListener;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.views.customui.BasePermissionActivity;
import com.britera.sucworld.views.customui.TouchImageView;
import com.britera.sucworld.views.customui.dialogs.ProgressDialogHelper;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SaDemoDocumentsDetailsView extends BasePermissionActivity implements View.OnClickListener,
        LoadListener, MatrixListener {

    private String documentUrl;
    private TouchImageView imageView;
    private Button previousButton;
    private Button nextButton;
    /**
     * Chooses only the first page shown after loading, either 0 or a saved index; later navigation
     * works from currentPage's own index.
     */
    private int pageIndex;
    private TextView pageNumberView;
    private ParcelFileDescriptor fileDescriptor;
    private PdfRenderer pdfRenderer;
    /**
     * The single page open from pdfRenderer; showPage closes it before opening another.
     */
    private PdfRenderer.Page currentPage;
    /**
     * Kept so onDestroy can dispose the download and stop its result from reaching a destroyed
     * activity.
     */
    private io.reactivex.disposables.Disposable loadDisposable;

    /**
     * Close all resources
     */
    private void closeResources() {
        // Closes in dependency order: the page before the renderer that opened it, and the
        // renderer before the descriptor it reads, because PdfRenderer will not close while a page
        // is still open.
        try {
            if (null != this.currentPage) {
                this.currentPage.close();
            }
            if (null != this.pdfRenderer) {
                this.pdfRenderer.close();
            }
            if (null != this.fileDescriptor) {
                this.fileDescriptor.close();
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    private void loadDocument() {
        // The dialog is created here and captured by both callbacks, so either outcome can dismiss
        // it.
        Dialog dialog = com.britera.sucworld.views.customui.dialogs.ProgressDialogHelper.companion.createLoadingDialog(this);
        dialog.show();
        // Both the File and the Throwable callbacks dismiss the progress dialog. A download error
        // reaches the File callback too, because downloadToFile does not rethrow failures.
        io.reactivex.Observable.fromCallable(() ->
                fetchDocumentFile())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<File>() {
                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                        loadDisposable = d;
                    }

                    @Override
                    public void onNext(File file) {
                        dialog.dismiss();
                        try {
                            // The file is missing when a failed download deleted it; in that case
                            // no page is shown.
                            if (file.exists()) {
                                openDocument(file);
                            }
                        } catch (Exception e) {
                            Toast.makeText(SaDemoDocumentsDetailsView.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        dialog.dismiss();

                    }
                });
    }

    /**
     * Get the document as file
     *
     * @return file of the document
     */
    private File fetchDocumentFile() {
        // Runs on the io scheduler, which keeps the blocking download off the main thread; the
        // file is returned whether or not the download succeeded.
        File file = AppUtils.createFileInCache(SaDemoDocumentsDetailsView.this, "DOCUMENT.pdf");
        downloadToFile(file);
        return file;
    }

    /**
     * Initialize views
     */
    private void initViews() {
        this.imageView = (TouchImageView) findViewById(R.id.bitmap_image_field);
        this.previousButton = (Button) findViewById(R.id.previous_btn_field);
        this.nextButton = (Button) findViewById(R.id.next_btn_field);

        // Bind events.
        this.previousButton.setOnClickListener(this);
        this.nextButton.setOnClickListener(this);

        // Starts at the first page; onCreate may then replace this with the saved index.
        this.pageIndex = 0;
        this.pageNumberView = (TextView) findViewById(R.id.page_displayed_number_field);
    }

    private void openDocument(File file) {
        this.openRenderer(file);
    }

    /**
     * Sets up a {@link PdfRenderer} and related resources.
     */
    private void openRenderer(File documentFile) {
        // renderer to render the PDF
        try {
            // PdfRenderer needs only read access. An unreadable file or one that is not a PDF
            // throws here, and the message is shown through showError.
            this.fileDescriptor = ParcelFileDescriptor.open(documentFile,
                    ParcelFileDescriptor.MODE_READ_ONLY);
            if (null != this.fileDescriptor) {
                pdfRenderer = new PdfRenderer(this.fileDescriptor);
            }
            this.showPage(this.pageIndex);
        } catch (Exception e) {
            this.showError(e.getMessage());
        }
    }

    /**
     * Show alert with given message
     * @param message
     */
    private void showError(String message) {
        if (!this.isFinishing())
            DialogUtils.showOkDialog(this, message, this);
    }

    private void showPage(int index) {
        // An index at or past the page count is ignored. Example: a saved index of 6 for a 5-page
        // file shows nothing. Negative indexes do not arrive from the buttons, because previous is
        // disabled on page 0.
        if (this.pdfRenderer.getPageCount() <= index) {
            return;
        }

        // Close the current page before opening another one.
        if (null != this.currentPage) {
            this.currentPage.close();
        }

        // Use `openPage` to open a specific page in PDF.
        this.currentPage = this.pdfRenderer.openPage(index);

        // Important: the destination bitmap must be ARGB (not RGB).
        Bitmap bitmap = Bitmap.createBitmap(this.currentPage.getWidth(), this.currentPage.getHeight(),
                Bitmap.Config.ARGB_8888);

        // Here, we render the page onto the Bitmap.
        // To render a portion of the page, use the second and third parameter. Pass nulls to get the default result.
        this.currentPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        this.imageView.setImageBitmap(bitmap);
        this.imageView.setOnTapListener(this);

        this.updatePageControls();
    }

    /**
     * Updates the state of 2 control buttons in response to the current page index.
     */
    private void updatePageControls() {
        // Example: at index 4 of 5 pages, previous is enabled, next is disabled (4 + 1 < 5 is
        // false), and the label receives 5 and 5.
        int currentPageIndex = this.currentPage.getIndex();
        int currentPageCount = this.pdfRenderer.getPageCount();
        this.previousButton.setEnabled(0 != currentPageIndex);
        this.nextButton.setEnabled(currentPageIndex + 1 < currentPageCount);
        this.pageNumberView.setText(this.getString(R.string.document_index, currentPageIndex + 1, currentPageCount));
    }

    @Override
    public void onPermissionsGranted(int requestCode) {
        // Within this class, this is the only call to loadDocument, so without the permission
        // grant nothing is downloaded.
        this.loadDocument();
    }

    /**
     * Downloads the document URL into the given file.
     */
    public void downloadToFile(File file) {

        HttpURLConnection urlConnection = null;
        try {
            // Opens a plain connection; for an HTTP error status, getInputStream throws and
            // execution lands in the catch below.
            URL url = new URL(this.documentUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();
            // Both streams are closed by try-with-resources before the finally block disconnects.
            try (InputStream inputStream = urlConnection.getInputStream();
                 FileOutputStream outputStream = new FileOutputStream(file)) {
                org.apache.commons.io.IOUtils.copy(inputStream, outputStream);
            }
        } catch (Exception e) {
            // Failures are logged and the file is deleted, so the caller finds no file to open.
            DebugLog.logDebug("Exception", e.getMessage());
            file.delete();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    @Override
    public void onMatrixChanged(Matrix matrix) {
    }

    @Override
    public void onOkClicked() {
        // Closes the viewer whenever onOkClicked arrives. showError passes this activity as the
        // dialog's listener.
        finish();
    }

    @Override
    public void onResult(Object obj) {
    }

    @Override
    public void onClick(View view) {
        // Clicks are ignored until a page is showing; after that the target index is one away from
        // the current page, and showPage rejects any value past the end.
        int index;
        switch (view.getId()) {
            case R.id.previous_btn_field:
                if (null == this.currentPage) {
                    return;
                }
                index = this.currentPage.getIndex() - 1;
                break;

            case R.id.next_btn_field:
                if (null == this.currentPage) {
                    return;
                }
                index = this.currentPage.getIndex() + 1;
                break;
            default:
                return;
        }

        this.showPage(index);
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.sa_demo_documents_details_view);
        DebugLog.logInfo("Activity", "SaDemoDocumentsDetailsView");
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            this.documentUrl = extras.getString("SelectedDocumentURL");
        }
        this.initViews();

        // If there is a savedInstanceState (screen rotations, etc.), we restore the page index.
        if (null != savedInstanceState) {
            // Applied when openRenderer first calls showPage after the download completes.
            this.pageIndex = savedInstanceState.getInt("current_page_index", 0);
        }

        this.requestPermissionsIfNeeded(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                R.string.runtime_permissions_txt, 100);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing first stops a late download result from opening a renderer after the resources
        // below have been closed.
        if (null != this.loadDisposable) {
            this.loadDisposable.dispose();
        }
        this.closeResources();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved until a page has been shown, so a rotation during the download restarts
        // at page 0.
        if (null != this.currentPage) {
            outState.putInt("current_page_index", this.currentPage.getIndex());
        }
    }
}

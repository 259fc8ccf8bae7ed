/*
 * Shows the no-cash policy agreement as a PDF together with the organization's signature details,
 * and lets the user page through it and accept it. onCreate binds the views, reads the
 * organization code and signature model from the intent, restores a saved page index and fills the
 * signature fields. It then asks for storage read permission on Android M and later before
 * loading. PdfLoadTask downloads the document into a cache file off the main thread. openPdf then
 * renders it one page at a time with PdfRenderer on Lollipop and later, or hands it to an external
 * PDF viewer on older systems. The renderer, its file descriptor and the open page are shared
 * fields that onDestroy closes.
 */
package com.britera.sucworld.views;

import android.Manifest;
import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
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
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.views.customui.BasePermissionActivity;
import com.britera.sucworld.views.customui.TouchImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class SaNoCashPolicyAgreementDetailsView extends BasePermissionActivity
	implements View.OnClickListener, LoadListener, MatrixListener {
	@BindView(R.id.authorized_person_name_field)
	TextView mAuthorizedPersonNameField;
	@BindView(R.id.designation_field)
	TextView mDesignationField;
	@BindView(R.id.date_field)
	TextView mDateField;
	@BindView(R.id.signature_image_layout_field)
	LinearLayout mSignatureImageLayoutField;
	@BindView(R.id.bitmap_image_field)
	TouchImageView mTouchImageView;
	@BindView(R.id.previous_btn_field)
	Button mPreviousBtn;
	@BindView(R.id.next_btn_field)
	Button mNextBtn;
	@BindView(R.id.accept_btn_field)
	Button mAcceptBtn;
	@BindView(R.id.page_displayed_number_field)
	TextView mPageNavigationField;
	@BindView(R.id.suc_signature_image_field)
	ImageView mSucSignatureImageField;
	@BindView(R.id.organization_signature_image_field)
	ImageView mOrganizationSignatureImageField;
	@BindView(R.id.signature_layout_field)
	LinearLayout mSignatureLayoutField;

	private String organizationCode;

	/**
	 * These stay null before Lollipop and when opening fails; onClick detects that case through
	 * currentPage.
	 */
	private PdfRenderer pdfRenderer;
	private ParcelFileDescriptor fileDescriptor;
	private PdfRenderer.Page currentPage;
	/**
	 * The page to show first. setupButtons resets it to 0, and onCreate then overwrites it with
	 * any saved value.
	 */
	private int currentPageIndex;

	private SignatureDetails dataConfidentialityModel;

	/**
	 * Set by loadSignatureData. A non-empty value stops the Accept button from appearing on the
	 * last page.
	 */
	private String signatureUrl = null;

	private void navigateToAcceptedView() {
		Intent acceptedView =
			new Intent(SaNoCashPolicyAgreementDetailsView.this,
				SaDataConfidentialityAgreementAcceptedView.class);
		acceptedView.putExtra("OrganizationCode", organizationCode);
		acceptedView.putExtra("Flag", 0);
		acceptedView.putExtra("FileType", 1);
		acceptedView.putExtra("FileName", getString(R.string.no_cash_policy_agreement));
		// Scene transitions exist only from Lollipop on, so older systems start the screen without
		// one.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			startActivity(acceptedView,
				ActivityOptions.makeSceneTransitionAnimation(
					SaNoCashPolicyAgreementDetailsView.this).
					toBundle());
		} else {
			startActivity(acceptedView);
		}
	}

	private void closePdf() {
		// Any failure is caught so that onDestroy completes, including a renderer or descriptor
		// that was never opened. The page is closed before the renderer, and the renderer before
		// the descriptor it reads from.
		try {
			// close the current page
			if (currentPage != null)
				currentPage.close();
			// close the renderer
			pdfRenderer.close();
			// close the file descriptor
			fileDescriptor.close();
		} catch(Exception e) {
			e.getMessage();
		}
	}

	private void loadPdfFile() {
		new PdfLoadTask().execute();
	}

	/*
	 * for all the runtime permissions
	 */
	private void checkStoragePermission() {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// onPermissionsGranted receives a request code and loads the PDF whatever its value.
			int Read_Storage_Permission_Request_Code = 100;
			String[] permissions = {
				Manifest.permission.READ_EXTERNAL_STORAGE
			};
			requestPermissionsIfNeeded(permissions, R.string.runtime_permissions_txt,
				Read_Storage_Permission_Request_Code);

		} else {
			// Before M, storage permission is granted at install time, so the load starts right
			// away.
			loadPdfFile();
		}
	}

	/**
	 * for setting the button clicks
	 */
	private void setupButtons() {
		mPreviousBtn.setOnClickListener(this);
		mNextBtn.setOnClickListener(this);
		mAcceptBtn.setOnClickListener(this);

		// onCreate restores any saved index after this call, so the restored value wins over this
		// reset.
		currentPageIndex = 0;

		// Older systems open the PDF in another app, so the in-screen paging and Accept buttons
		// are hidden.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			mPreviousBtn.setVisibility(View.GONE);
			mNextBtn.setVisibility(View.GONE);
			mAcceptBtn.setVisibility(View.GONE);
		}
	}

	private void openPdf(File file) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			openPdfRenderer(file);
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), "application/pdf");
			// NO_HISTORY keeps the external viewer out of the back stack once the user leaves it.
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(intent);
		}
	}

	private void openPdfRenderer(File file) {
		try {
			fileDescriptor =
				ParcelFileDescriptor.open(file,
					ParcelFileDescriptor.MODE_READ_ONLY);

			if(fileDescriptor != null) {
				pdfRenderer = new PdfRenderer(fileDescriptor);
			}

			// Renders the restored or initial page. Any error while opening or rendering goes to
			// showError, whose OK button finishes the screen.
			showPage(currentPageIndex);
		} catch(Exception e) {
			showError(e.getMessage());
		}
	}

	/*
         * Show error message on alert dialog
         */
	private void showError(final String message) {
		// Avoids showing a dialog on an activity that is already finishing.
		if(!isFinishing()) {
			DialogUtils.showOkDialog(this, message, this);
		}
	}

	private void showPage(int index) {
		// Only the upper bound is checked, so an index past the last page leaves the current page
		// as it is. Callers must not pass a negative index; Previous is disabled on page 0.
		if(pdfRenderer.getPageCount() <= index) {
			return;
		}
		// Close the current page before opening another one.
		if(currentPage != null) {
			// PdfRenderer allows only one open page at a time, so openPage would throw if this
			// page stayed open.
			currentPage.close();
		}
		// Use `openPage` to open a specific page in PDF.
		currentPage = pdfRenderer.openPage(index);
		// Important: the destination bitmap must be ARGB (not RGB).
		Bitmap bitmap = Bitmap.createBitmap(currentPage.getWidth(),
			currentPage.getHeight(), Bitmap.Config.ARGB_8888);
		currentPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);

		// Registers this activity as the view's tap listener each time a page is shown.
		mTouchImageView.setImageBitmap(bitmap);
		mTouchImageView.setOnTapListener(SaNoCashPolicyAgreementDetailsView.this);

		updateNavigationState();
	}

	private void updateNavigationState() {
		// Example with 3 pages: on index 0, Previous is disabled and Next enabled. On index 2,
		// Next is disabled, and if signatureUrl is empty, Accept appears while the signature image
		// layout is hidden.
		int index = currentPage.getIndex();
		int pageCount = pdfRenderer.getPageCount();
		mPreviousBtn.setEnabled(index != 0);
		mNextBtn.setEnabled(index + 1 < pageCount);

		if((index + 1) == pageCount) {
			// When a signature URL exists, the last page leaves both views in whatever state
			// earlier pages set.
			if(TextUtils.isEmpty(signatureUrl)) {
				mSignatureImageLayoutField.setVisibility(View.GONE);
				mAcceptBtn.setVisibility(View.VISIBLE);
			}
		} else {
			mSignatureImageLayoutField.setVisibility(View.GONE);
			mAcceptBtn.setVisibility(View.GONE);
		}

		// Shows a one-based page number, so index 1 of 3 pages is formatted as 2 and 3.
		mPageNavigationField.setText(getString(R.string.no_cash_policy_agreement_index,
			index + 1, pageCount));
	}

	/*
	 * Loads up signature data and image
	 */
	private void loadSignatureData() {
		if(dataConfidentialityModel != null) {
			// The model's getId value is used directly as the signature image URL.
			signatureUrl = dataConfidentialityModel.getId();

			if(!TextUtils.isEmpty(signatureUrl)) {

				mSignatureLayoutField.setVisibility(View.VISIBLE);

				// Picasso loads both images asynchronously and shows the launcher icon until each
				// one arrives.
				RequestCreator builder =
					Picasso.get().load(signatureUrl);
				builder.placeholder(R.mipmap.ic_launcher);
				builder.into(mOrganizationSignatureImageField);

				RequestCreator sucLogoBuilder =
					Picasso.get().load(com.britera.sucworld.utils.ApiEndpoints.resolve(this, "app/images/") +
						"logo.gif");
				sucLogoBuilder.placeholder(R.mipmap.ic_launcher);
				sucLogoBuilder.into(mSucSignatureImageField);
			}

			mDesignationField.setText(dataConfidentialityModel.getDesignation());
			mAuthorizedPersonNameField.setText(dataConfidentialityModel.getSignatoryPerson());

			// The stored date is passed through CommonUtils.parseMdyDashDateTimeToDmy before
			// display.
			String signatureDate =
				CommonUtils.parseMdyDashDateTimeToDmy(dataConfidentialityModel.getSignatureDate());
			mDateField.setText(signatureDate);
		}
	}

	@Override
	public void onPermissionsGranted(int requestCode) {
		// Ignores requestCode and starts the download for any granted request.
		loadPdfFile();
	}

	public void downloadPdf(final File file) {
		InputStream fileInputStream = null;
		FileOutputStream outputStream = null;
		try {
			// Runs on the PdfLoadTask background thread, because Android forbids this network call
			// on the main thread.
			URL url = new URL(ApiEndpoints.noCashPolicyUrl);
			HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
			urlConnection.connect();
			// If you are getting 404 at this point.
			// your file does not exist at specified location
			// check you URL.

			final int MEGABYTE = 1024 * 1024;
			fileInputStream = urlConnection.getInputStream();
			outputStream = new FileOutputStream(file);

			int bufferLength = 0;
			byte byteBuffer[] = new byte[MEGABYTE];
			// read returns -1 at the end of the stream, which ends the loop. Each pass writes only
			// the bytes actually read, so a 2.5 MiB file takes passes of 1 MiB, 1 MiB and 0.5 MiB.
			while((bufferLength = fileInputStream.read(byteBuffer)) > 0) {
				outputStream.write(byteBuffer, 0, bufferLength);
			}
		} catch(FileNotFoundException e) {
			// Failures are only logged. The caller still receives the file, which may then be
			// empty or partial, and any problem reading it surfaces later in openPdf.
			DebugLog.logDebug("FileNotFoundException", e.getMessage());
		} catch(MalformedURLException e) {
			DebugLog.logDebug("MalformedURLException", e.getMessage());
		} catch(IOException e) {
			DebugLog.logDebug("IOException", e.getMessage());
		} finally {
			if(outputStream != null) {
				try {
					outputStream.close();
				} catch(Exception e) {
					DebugLog.logDebug("Exception", e.getMessage());
				}
			}
		}
	}

	@Override
	public void onMatrixChanged(final Matrix rectF) {

	}

	@Override
	public void onOkClicked() {
		// OK on any error dialog in this screen closes the screen.
		finish();
	}

	@Override
	public void onResult(final Object result) {

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// currentPage is null until a page has been rendered, or when rendering is unavailable, so
		// paging and accepting are refused with an error.
		if(currentPage == null) {
			showError(getString(R.string.no_information_available));
		} else {
			switch(id) {
				case R.id.previous_btn_field:
					showPage(currentPage.getIndex() - 1);
					break;
				case R.id.next_btn_field:
					showPage(currentPage.getIndex() + 1);
					break;
				case R.id.accept_btn_field:
					navigateToAcceptedView();
					break;
			}
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sa_no_cash_policy_agreement_details_view);
		// Must follow setContentView so the binder can find the views in the inflated layout.
		ButterKnife.bind(SaNoCashPolicyAgreementDetailsView.this);
		DebugLog.logInfo("Activity", "SaNoCashPolicyAgreementDetailsView");

		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			organizationCode = extras.getString("OrganizationCode");
			dataConfidentialityModel =
				(SignatureDetails)extras.getSerializable("DataConfidentialModel");
		}

		setupButtons();

		// Restored after setupButtons, which resets the index to 0.
		if(savedInstanceState != null) {
			currentPageIndex = savedInstanceState.getInt("current_page_index", 0);
		}

		// Runs before the PDF loads, so signatureUrl is already set when updateNavigationState
		// decides whether to show Accept.
		loadSignatureData();

		checkStoragePermission();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The renderer fields are used only from Lollipop on, so closing is skipped on older
		// systems.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			closePdf();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the zero-based index of the page on screen, which onCreate reads back.
		if(currentPage != null) {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				outState.putInt("current_page_index", currentPage.getIndex());
			}
		}
	}

	public class PdfLoadTask extends AsyncTask<Void, Void, File> {

		@Override
		protected File doInBackground(Void... params) {
			// The PDF is stored under a fixed name in the app cache, and FileOutputStream
			// overwrites it on each load.
			final File file =
				AppUtils.createFileInCache(SaNoCashPolicyAgreementDetailsView.this,
					"DATA_CONFIDENTIALITY_AGREEMENT.pdf");
			downloadPdf(file);
			return file;
		}

		@Override
		protected void onPostExecute(final File file) {
			// Dismisses the dialog shown in onPreExecute before the file is opened.
			AppUtils.dismissLoadingDialog();
			if(file != null) {
				// onPostExecute already runs on the main thread, so this Runnable runs at once;
				// the try reports any failure from openPdf.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							openPdf(file);
						} catch(Exception e) {
							showError(e.getMessage());
						}
					}
				});
			} else {
				showError("Error Occurred while opening the PDF Document");
			}
		}

		@Override
		protected void onPreExecute() {
			// execute this before the task is executed
			super.onPreExecute();
			// Shown on the main thread before the download starts.
			AppUtils.showLoadingDialog(SaNoCashPolicyAgreementDetailsView.this);
		}
	}
}

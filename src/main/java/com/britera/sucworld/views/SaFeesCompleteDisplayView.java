package com.britera.sucworld.views;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.broadcastreceivers.CallbackResultReceiver;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.comparators.MultiTypeComparator;
import com.britera.sucworld.models.ClassDetails;
import com.britera.sucworld.models.FeesModule;
import com.britera.sucworld.models.Message2;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.SelectionState;
import com.britera.sucworld.models.StudentInfo2;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DateUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.utils.PdfReportBuilder;
import com.britera.sucworld.services.InstantMessengerUploadService;
import com.britera.sucworld.services.VoiceCallsScheduleService;
import com.britera.sucworld.views.customui.adapters.TextArrayAdapter;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaFeesCompleteDisplayView extends Activity implements View.OnClickListener, LoadListener {
	private String organizationCode;
	private LinearLayout addMoreButtonLayout;
	private EditText collectedFromName;
	private EditText parentContactNo;
	private ImageView parentSignatureImage;
	private EditText receivedByName;
	private StudentInfo2 selectedStudent;
	private ClassDetails selectedClass;
	private String organizationName;
	private Button submitButton;
	private ImageView collectedBySignatureImage;
	private LinearLayout parentSignatureLayout;
	private LinearLayout collectedBySignatureLayout;
	private Button shareButton;
	private LinearLayout feeTypesLayout;
	private List<Object> feesList;
	private ApiEndpoints apiConfig;
	private PdfReportBuilder pdfHelper;
	private File pdfFile;
	private String receiptNumber;
	private byte[] parentSignatureBytes;
	private byte[] receiverSignatureBytes;
	private int totalAmount;
	private int concessionFees = 0;
	/**
	 * This stays -1 until a signature area is tapped. onClick sets it to 1 for the parent and 2
	 * for the receiver before the pad opens.
	 */
	private int signatureTarget = -1;
	private LinearLayout sendNotificationLayout;
	private String roleId;
	private int amountPaid = 0;
	private boolean hideNotification = false;

	/*----------Create View-----------*/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sa_fees_complete_display_view);
		DebugLog.logInfo("Activity", "SaFeesCompleteDisplayView");
		// Missing int extras read as 0, so the totals in the PDF default to zero. Missing string
		// extras leave roleId null, which keeps the notification panel enabled.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			organizationCode = extras.getString("OrganizationCode");
			selectedStudent = (StudentInfo2) extras.getSerializable("SelectedStudent");
			selectedClass = (ClassDetails) extras.getSerializable("SelectedClass");
			organizationName = extras.getString("OrganizationName");
			totalAmount = extras.getInt("TotalAmount");
			concessionFees = extras.getInt("ConcessionFees");
			amountPaid = extras.getInt("AmountPaid");
			roleId = extras.getString("role_id");
		}

		// Bind the view components
		bindViews();
		// Without a connection the fee list is never requested, so the form has no rows and no fee
		// types to pick.
		if (NetworkUtils.isNetworkAvailable(this)) {
			// Load the fees list
			loadFeesList();
		} else {
			showErrorDialog(getString(R.string.internet_fail));
		}

	}

	private static String dropTrailingSeparator(StringBuilder builder) {
		return builder.length() < 2 ? "" : builder.substring(0, builder.length() - 2);
	}

	private void sendNotification() {
		// get the current date
		final String currentDate;

		// Get the current Date | Calendar
		Calendar calendar = Calendar.getInstance();
		currentDate = CommonUtils.formatDateDmySlashChecked(calendar);


		// get all the child
		final int childCount = feeTypesLayout.getChildCount();

		// Declare the collected fees
		final StringBuilder builder = new StringBuilder();

		for (int i = 0; i < childCount; i++) {

			// Get the current view
			final View view = feeTypesLayout.getChildAt(i);

			final Spinner selectFees = view.findViewById(R.id.select_fees_type_spinner_field);
			final EditText selectFeesAmount = view.findViewById(R.id.select_fees_field);

			//get the fees type
			final FeesModule feesType = (FeesModule) selectFees.getSelectedItem();

			//Get the fees amount for each type
			final String feesAmount = selectFeesAmount.getText().toString().trim();

			if (!TextUtils.isEmpty(feesAmount)) {
				builder.append(feesAmount);
				builder.append(" towards ");
				builder.append(feesType.getModuleName());
				builder.append(", ");
			}
		}
		// Drop the trailing separator
		String feesRemovedText = dropTrailingSeparator(builder);

		// Each filled row adds "amount towards name, " and the last separator is cut off. Two rows
		// of 500 and 200 give "500 towards A, 200 towards B". At least one row must hold an amount
		// for that cut to have a separator to remove.
		String text = "Dear Parents, We Received an amount of rupees. ";
		text += feesRemovedText + " for " + selectedStudent.getName() + " on " + currentDate + ".";


		// Define the callback result receiver
		CallbackResultReceiver callbackResultReceiver = new CallbackResultReceiver(new Handler());

		// Create the message to upload
		final Message2 message2 = new Message2();

		// Gets the current system time in milliseconds
		long time = Calendar.getInstance().getTimeInMillis();

		message2.setUnusedLong(time);
		message2.setDate(DateUtils.INSTANCE.formatMillisDmy(String.valueOf(time)));
		message2.setTime(DateUtils.INSTANCE.formatMillisDmy(String.valueOf(time)));
		message2.setUnusedToggle(false);
		message2.setMessageId(-1);
		message2.setMessageTypeId(-1);
		message2.setText(text);
		message2.setUnusedString(organizationName);
		message2.setPriority(0);
		message2.setExtra("");

		InstantMessengerUploadService.Companion.start(this, organizationCode, 0, selectedStudent.getStudentCode(), 4, message2, callbackResultReceiver);
	}

	private void sendSms() {
		if (NetworkUtils.isNetworkAvailable(this)) {
			// Create json request object
			JSONObject jsonObject = new JSONObject();

			// get the current date
			final String currentDate;

			// Get the current Date | Calendar
			Calendar calendar = Calendar.getInstance();
			// get the current date
			currentDate = CommonUtils.formatDateDmySlashChecked(calendar);

			// get all the child
			final int childCount = feeTypesLayout.getChildCount();

			// Declare the collected fees
			final StringBuilder builder = new StringBuilder();


			for (int i = 0; i < childCount; i++) {

				// Get the current view
				final View view = feeTypesLayout.getChildAt(i);

				final Spinner selectFees = view.findViewById(R.id.select_fees_type_spinner_field);
				final EditText selectFeesAmount = view.findViewById(R.id.select_fees_field);

				//get the fees type
				final FeesModule feesType = (FeesModule) selectFees.getSelectedItem();

				//Get the fees amount for each type
				final String feesAmount = selectFeesAmount.getText().toString().trim();
				if (!TextUtils.isEmpty(feesAmount)) {
					builder.append(feesAmount);
					builder.append(" towards ");
					builder.append(feesType.getModuleName());
					builder.append(", ");
				}
			}

			// Drop the trailing separator
			String feesRemovedText = dropTrailingSeparator(builder);

			String text = "Dear Parents, We Received an amount of rupees. ";
			text += feesRemovedText + " for " + selectedStudent.getName() + " on " + currentDate + ".";
			int messageLength = text.length();
			// Number of 150 character parts
			int smsChar150 = 1;
			// The message is billed in 150 character parts, capped at three. For example, 120
			// chars give 1, 151 to 300 give 2, and anything longer still reports 3.
			if (messageLength <= 150) {
				// send message as it is; No need to modify it
				smsChar150 = 1;
			} else if (messageLength <= 300) {
				// multi page message
				smsChar150 = 2;
			} else {
				// Message length is very high
				smsChar150 = 3;
			}
			try {
				jsonObject.put("SmsText", text);
				jsonObject.put("OrganisationCode", organizationCode);
				jsonObject.put("StudentCode", selectedStudent.getStudentCode());
				jsonObject.put("ClassId", selectedClass.getClassId());
				jsonObject.put("ContactNo", selectedStudent.getContactNo());
				jsonObject.put("SMSChar150", smsChar150);

				// create json array object to send the request
				JSONArray jsonArray = new JSONArray();
				jsonArray.put(jsonObject);

				// create final json object to send
				Map<String, String> map = new HashMap<String, String>();
				map.put("StuApp", jsonArray.toString());
				// HashMap.toString() gives {StuApp=[...]}. The lenient org.json parser accepts '='
				// as the key separator and the unquoted key, so StuApp comes out as a nested array
				// rather than a string. The body then matches the shape in the comment above
				// sendSmsRequest.
				sendSmsRequest(new JSONObject(map.toString()));
			} catch (Exception exception) {
				showMessage(getString(R.string.internet_fail));
			}
		} else {
			showMessage(getString(R.string.internet_fail));
		}
	}

	private void scheduleCall() {
		// Define the callback result receiver
		CallbackResultReceiver callbackResultReceiver = new CallbackResultReceiver(new Handler());

		// get the current date
		final String currentDate;

		// Get the current Date | Calendar
		Calendar calendar = Calendar.getInstance();
		// get the current date
		currentDate = CommonUtils.formatDateDmySlashChecked(calendar);

		// get all the child
		final int childCount = feeTypesLayout.getChildCount();

		// Declare the collected fees
		final StringBuilder builder = new StringBuilder();


		for (int i = 0; i < childCount; i++) {

			// Get the current view
			final View view = feeTypesLayout.getChildAt(i);

			final Spinner selectFees = view.findViewById(R.id.select_fees_type_spinner_field);
			final EditText selectFeesAmount = view.findViewById(R.id.select_fees_field);

			//get the fees type
			final FeesModule feesType = (FeesModule) selectFees.getSelectedItem();

			//Get the fees amount for each type
			final String feesAmount = selectFeesAmount.getText().toString().trim();
			if (!TextUtils.isEmpty(feesAmount)) {
				builder.append(feesAmount);
				builder.append(" towards ");
				builder.append(feesType.getModuleName());
				builder.append(", ");
			}
		}

		// Drop the trailing separator
		String feesRemovedText = dropTrailingSeparator(builder);

		String text = "Dear Parents, We Received an amount of rupees. ";
		text += feesRemovedText + " for " + selectedStudent.getName() + " on " + currentDate + ".";


		SelectionState selectionState = new SelectionState();
		selectionState.setDateText(text);
		selectionState.setTitle(organizationCode);
		selectionState.setSubtitle(organizationName);
		selectionState.setSelectedId(0);
		selectionState.setExtra("");
		selectionState.setSelectedIndex(4);
		selectionState.setUnusedNumber(1);
		selectionState.setValue(selectedStudent.getStudentCode());

		Calendar calendar2 = Calendar.getInstance();
		// The call is scheduled for the current time, not a later slot.
		selectionState.setCalendar(calendar2);

		VoiceCallsScheduleService.Companion.enqueue(this, selectionState, callbackResultReceiver);
	}

	private void showErrorDialog(final String message) {
		if (!isFinishing()) {
			DialogUtils.showOkDialog(this, message, this);
		}
	}

	private void showFeesOrEmpty() {
		if (!feesList.isEmpty()) {
			// Add unique fees for dynamic view
			removeDuplicateFees();
			// Duplicates are judged by FeesModule's equals and hashCode. The HashSet drops the
			// list order, so the sort afterwards restores a fixed order for the spinners.
			Collections.sort(feesList, new MultiTypeComparator());
			addMoreButtonLayout.setVisibility(View.VISIBLE);
			// Add the first fees type row
			addFeeTypeRow();
		} else {
			showErrorDialog(getString(R.string.no_information_available));
		}
	}

	private void sharePdf() {
		final boolean available = AppUtils.isSdCardMounted();
		// Without mounted external storage, sharing does nothing and shows no message.
		if (available) {
			final File sdCard = Environment.getExternalStorageDirectory();
			final String fileName = getString(R.string.app_name);
			final File fileDirectory = new File(sdCard, fileName);
			if (!fileDirectory.exists()) {
				try {
					// Create the directory
					boolean created = fileDirectory.mkdir();
					Log.d("Directory Created e ", "" + created);
				} catch (Exception e) {
					Log.d("Directory Exception", e.getMessage());
				}
			}

			// Create the PDF File
			final String pdfFileName = "StudentFeesCollectedDetails.pdf";

			// Create the path name
			String path = fileDirectory.getPath() + File.separator + pdfFileName;
			pdfFile = new File(path);

			// Create the new file
			if (!pdfFile.exists()) {
				try {
					boolean pdfFileCreated = pdfFile.createNewFile();
					Log.d("File created", "" + pdfFileCreated);
				} catch (Exception ex) {
					Log.d("File creation ex", ex.getMessage());
				}
			} else {
				// The file name never changes, so each share deletes and recreates the same PDF
				// and overwrites the previous receipt.
				boolean pdfFileCreated;
				try {
					// Delete the old file before creating it again
					CommonUtils.deleteMediaFile(this, pdfFile);
					pdfFileCreated = pdfFile.createNewFile();
					Log.d("File created", "" + pdfFileCreated);
				} catch (Exception ex) {
					Log.d("File creation ex", ex.getMessage());
				}
			}

			// Initialize the Pdf Helper
			pdfHelper = PdfReportBuilder.create(this, fileName, pdfFileName);

			// pdfHelper must be initialised before the task starts, because buildPdfLayout writes
			// straight into it.
			pdfHelper.init(pdfFile);

			// Create async task
			final PdfGenerationTask generationTask = new PdfGenerationTask(this);
			generationTask.execute();
		}
	}

	/*------------Show Success Dialog--------*/
	private void showSuccessDialog(final String message) {
		if (!isFinishing()) {
			// Set the Ok Listener
			final LoadListener listener = new LoadListener() {
				@Override
				public void onOkClicked() {
				}

				@Override
				public void onResult(Object result) {
					disableEditing();
				}
			};

			// Show the ok dialog
			DialogUtils.showSuccessDialog(this, message, listener);
		}
	}

	/*------------Show Dialog First-------*/
	private void showMessage(final String message) {
		if (!isFinishing()) {
			DialogUtils.showAlert(this, message);
		}
	}

	/*------------Open Signature Pad--------------*/
	private void openSignaturePad() {
		DialogUtils.showSignaturePad(this, true, this);
	}

	/*----------Collect Signature-----------*/
	@Override
	public void onResult(final Object object) {
		// This listener also serves the signature pad and the OK dialog from showErrorDialog. Only
		// byte[] results are acted on; null and other objects are ignored.
		if (object == null) {
			return;
		}
		if (object instanceof byte[]) {
			byte[] signatureBytes = (byte[]) object;

			Bitmap bitmap;

			// Target 1 stores the parent signature. Any other value, including 2 and the initial
			// -1, stores the receiver signature. The bytes are kept even when decoding fails; only
			// the preview is skipped.
			if (signatureTarget == 1) {
				parentSignatureBytes = signatureBytes;
				bitmap = CommonUtils.decodeBitmapBytes(parentSignatureBytes);
				if (bitmap == null) {
					return;
				}
				parentSignatureImage.setImageBitmap(bitmap);
			} else {
				receiverSignatureBytes = signatureBytes;
				bitmap = CommonUtils.decodeBitmapBytes(receiverSignatureBytes);
				if (bitmap == null) {
					return;
				}
				collectedBySignatureImage.setImageBitmap(bitmap);
			}
		}
	}

	/*------------Submit Fees from the Student to School-------------*/
	private void submitFees() {
		//Hide Soft Keyboard
		AppUtils.hideKeyboard(this, submitButton);
		// empty validation
		String collectedBy = collectedFromName.getText().toString().trim();
		if (TextUtils.isEmpty(collectedBy)) {
			collectedFromName.setError("Name cannot be empty");
			return;
		}
		// empty validation
		String contactNo = parentContactNo.getText().toString().trim();
		if (TextUtils.isEmpty(contactNo)) {
			parentContactNo.setError("Contact No cannot be empty");
			return;
		}
		// phone number check
		if (!CommonUtils.isPhoneNumber(contactNo)) {
			DialogUtils.showAlert(SaFeesCompleteDisplayView.this, "Please enter valid Contact Number.");
			return;
		}

		// Signature Validation
		if (parentSignatureBytes == null) {
			DialogUtils.showAlert(SaFeesCompleteDisplayView.this, "Signature cannot be empty");
			return;
		}

		// empty validation
		String receiverName = receivedByName.getText().toString().trim();
		if (TextUtils.isEmpty(receiverName)) {
			receivedByName.setError("Name cannot be empty");
			return;
		}

		// Signature Validation
		if (receiverSignatureBytes == null) {
			showMessage("Signature cannot be empty");
			return;
		}

		if (NetworkUtils.isNetworkAvailable(this)) {
			// get all the child
			final int childCount = feeTypesLayout.getChildCount();

			//Get the currnet date and time
			final String currentDateTime = CommonUtils.formatDateTimeMdyHms(Calendar.getInstance());
			//Create the JSON Arrasy ; Wrap all the fees here
			final JSONArray jsonArray = new JSONArray();
			try {
				for (int i = 0; i < childCount; i++) {

					// Get the current view
					final View view = feeTypesLayout.getChildAt(i);

					final Spinner selectFees = view.findViewById(R.id.select_fees_type_spinner_field);
					final EditText selectFeesAmount = view.findViewById(R.id.select_fees_field);

					//get the fees type
					final String feesAmountString = selectFeesAmount.getText().toString().trim();
					final FeesModule feesType = (FeesModule) selectFees.getSelectedItem();

					//Check for empty and add to the JSON Array
					if (!TextUtils.isEmpty(feesAmountString)) {
						// One object is built per row with a non-empty amount. Rows left blank are
						// skipped, and all objects share the same names, contact number,
						// signatures and timestamp.
						JSONObject jsonObject = new JSONObject();

						// wrap the fees type into JSON Object
						jsonObject.put("OCODE", organizationCode);
						jsonObject.put("CLASSID", "" + selectedClass.getClassId());// ClassId
						jsonObject.put("CLASSNAME", selectedClass.getClassName());// Class name
						jsonObject.put("CLASSLEVEL", "" + selectedClass.getClassLevel());// class level

						jsonObject.put("FEESMODULENAME", feesType.getModuleName());// Fees Module name

						jsonObject.put("AMOUNT", feesAmountString);// amount
						jsonObject.put("CURRENCY", "Rupees");// Currency ; Take it as Rupees for default

						jsonObject.put("SCODE", selectedStudent.getStudentCode());// Student Code
						jsonObject.put("STUDENTNAME", selectedStudent.getName());// Student Name

						jsonObject.put("ID", "" + feesType.getId());// Id
						jsonObject.put("CreateBy", organizationCode);
						jsonObject.put("CreateOn", currentDateTime);
						jsonObject.put("ModifiedBy", "");
						jsonObject.put("ModifiedOn", "");

						jsonObject.put("MODULEID", feesType.getId());// Module Id

						jsonObject.put("PARENTCONTACTNUMBER", contactNo);// Parent Contact Number
						jsonObject.put("COLLECTEDFROM", collectedBy);// Collected From Name
						jsonObject.put("RECEIVEDBY", receiverName);// Received By Name

						jsonObject.put("DateTime", currentDateTime);// Date and time

						// Base64.DEFAULT inserts line breaks into the encoded signature. Both
						// signatures are repeated in every fee row object.
						jsonObject.put("PARENTSIGNATURE", Base64.encodeToString(parentSignatureBytes, Base64.DEFAULT));// Parent Signature
						jsonObject.put("RECEIVERSIGNATURE", Base64.encodeToString(receiverSignatureBytes, Base64.DEFAULT));// Receiver Signature

						//Add the above fees object to the JSON Array
						jsonArray.put(jsonObject);
					}
				}

				// Wrap the array under the "FEES" key
				Map<String, String> map = new HashMap<String, String>();
				map.put("FEES", jsonArray.toString());
				// As in sendSms, map.toString() yields {FEES=[...]}, which the lenient org.json
				// parser reads back as an object whose FEES value is a real JSON array of row
				// objects.
				postFees(new JSONObject(map.toString()));

			} catch (Exception ex) {
				showMessage(ex.getMessage());
			}
		} else {
			showMessage(getString(R.string.internet_fail));
		}// End of Network Utils


	}

	/*---------Post Fees Request----------*/
	private void postFees(final JSONObject object) {
		// The submit button stays hidden while the request runs, so a second tap cannot post the
		// fees twice. It comes back only on a failure result or a network error. On success it
		// stays hidden.
		submitButton.setVisibility(View.GONE);
		// fees payment
		// Get the url
		final String feesPaymentServiceUrl = apiConfig.feesPaymentUrl;

		// Log the URL to check
		DebugLog.logInfo("fees payment URL ", feesPaymentServiceUrl);
		DebugLog.logInfo("fees payment request ", object.toString());

		// Show loading dialog
		AppUtils.showLoadingDialog(this);

		// Create new json POST request
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, feesPaymentServiceUrl, object, response -> {
			AppUtils.dismissLoadingDialog();
			// check the response
			DebugLog.logInfo("fees payment Response ", response.toString());

			// parse the response and check for success or failure
			NamedValue namedValue = AppUtils.parseWebServiceResponse(SaFeesCompleteDisplayView.this, "FeesPaymentResult", response);
			// Only a "success" key stores a receipt number. The share button appears only after
			// the success dialog is dismissed, so the PDF always shows the number returned here.
			if (namedValue.getKey().equalsIgnoreCase("success")) {
				// success
				receiptNumber = (String) namedValue.getValue();
				// Log the response
				final String responseMsg = String.format("Fees Received Successfully and Receipt Number is %s", receiptNumber);
				showSuccessDialog(responseMsg);
			} else {
				// Restoring the button lets the user correct the form and submit again.
				submitButton.setVisibility(View.VISIBLE);
				// failure
				showMessage((String) namedValue.getValue());
			}
		}, error -> {
			submitButton.setVisibility(View.VISIBLE);
			final String message = ErrorMessages.getErrorMessage(error, this);
			DebugLog.logInfo("fees payment error", message);
			AppUtils.dismissLoadingDialog();
			showMessage(message);
		}) {
			/**
			 * Passing some request headers
			 */
			@Override
			public Map<String, String> getHeaders() {
				HashMap<String, String> headers = new HashMap<>();
				headers.put("Content-Type", "application/json; charset=utf-8");
				return headers;
			}
		};
		// Add the json request to the request queue
		SucApplicationController.getInstance().addToRequestQueue(jsonObjectRequest);
	}

	/*------------Update the Add More Button-----------*/
	private void updateAddButtonVisibility() {
		// At most 10 fee rows are allowed. At 10 or more, the add button is hidden until a row is
		// deleted.
		if (feeTypesLayout.getChildCount() >= 10) {
			// Hide the add more buttons
			addMoreButtonLayout.setVisibility(View.GONE);
		} else {
			// Else part show the add more button visibility
			addMoreButtonLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The task is static and holds the activity only through a WeakReference, so a running task
	 * does not keep the screen alive on its own.
	 */
	public static class PdfGenerationTask extends AsyncTask<Void, Void, Void> {
		private WeakReference<SaFeesCompleteDisplayView> activityRef;

		PdfGenerationTask(final SaFeesCompleteDisplayView activity) {
			this.activityRef = new WeakReference<>(activity);
		}

		/*
		 *
		 * (non-Javadoc)
		 *
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {
			// Show loading dialog
			AppUtils.showLoadingDialog(activityRef.get());
		}

		/*
		 *
		 * (non-Javadoc)
		 *
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Void doInBackground(final Void... params) {
			final SaFeesCompleteDisplayView activity = activityRef.get();
			if (activity != null) {
				buildPdfLayout(activity);
			}
			return null;
		}

		/*
		 *
		 * (non-Javadoc)
		 *
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(final Void aVoid) {
			// Dismiss the dialog
			AppUtils.dismissLoadingDialog();
			final SaFeesCompleteDisplayView activity = activityRef.get();
			if (activity != null && !activity.isFinishing()) {
				activity.runOnUiThread(() -> {
					String message = null;
					try {
						if (activity.pdfFile.exists()) {
							activity.pdfHelper.openPdf(activity.pdfFile);
						} else {
							message = activity.getString(R.string.no_file_found);
							activity.showMessage(message);
						}
					} catch (Exception ex) {
						message = ex.getMessage();
						activity.showMessage(message);
					}
				});
			}
		}
	}

	private static void buildPdfLayout(final SaFeesCompleteDisplayView activity) {
		// Add the header view
		View headerView = AppUtils.createHeaderView(activity, activity.organizationName);
		activity.pdfHelper.addHeader(headerView);

		// add the student info layout
		View studentInfoLayout = View.inflate(activity, R.layout.pdf_add_student_info_view, null);

		// bind the views
		final TextView studentName = (TextView) studentInfoLayout.findViewById(R.id.name_field);
		final TextView studentClassName = (TextView) studentInfoLayout.findViewById(R.id.class_name_field);
		final TextView receiptNumber = (TextView) studentInfoLayout.findViewById(R.id.total_marks_field);
		final TextView date = (TextView) studentInfoLayout.findViewById(R.id.marks_obtained_field);
		final TextView totalAmount = (TextView) studentInfoLayout.findViewById(R.id.exam_name_field);
		final TextView amountPaidView = (TextView) studentInfoLayout.findViewById(R.id.percentage_field);
		final TextView amountDueView = (TextView) studentInfoLayout.findViewById(R.id.fees_amount_due_field);
		final TextView concessionAmount = (TextView) studentInfoLayout.findViewById(R.id.concession_amount_field);

		// Show fees info view
		studentInfoLayout.findViewById(R.id.fees_info_layout_field).setVisibility(View.VISIBLE);

		studentName.setText(CommonUtils.fromHtml(activity.getString(R.string.student_name) + " : <strong>" + activity.selectedStudent.getName() + "</strong>"));
		studentClassName.setText(CommonUtils.fromHtml(activity.getString(R.string.class_name) + " : <strong>" + activity.selectedStudent.getClassName() + "</strong>"));
		receiptNumber.setText(CommonUtils.fromHtml(activity.getString(R.string.receipt_no) + " : <strong>" + activity.receiptNumber + "</strong>"));

		// get the current date
		final String currentDate = CommonUtils.formatDateDmySlashChecked(Calendar.getInstance());
		date.setText(CommonUtils.fromHtml(activity.getString(R.string.date) + " : <strong>" + currentDate + "</strong>"));
		totalAmount.setText(CommonUtils.fromHtml(activity.getString(R.string.total_amount) + " : <strong>" + activity.totalAmount + "</strong>"));

		// Get the fees table
		View feesTableLayout = View.inflate(activity, R.layout.pdf_fees_complete_display_view, null);

		LinearLayout feesTypeTableLayout = feesTableLayout.findViewById(R.id.add_more_fees_types_layout_field);

		// Add the line view to the table
		View lineView = View.inflate(activity, R.layout.pdf_line_view, null);

		// get all the child
		final int childCount = activity.feeTypesLayout.getChildCount();

		int totalAmountOnlyFees = 0;
		for (int i = 0; i < childCount; i++) {

			// Get the current view
			final View view = activity.feeTypesLayout.getChildAt(i);

			final Spinner selectFees = view.findViewById(R.id.select_fees_type_spinner_field);
			final EditText selectFeesAmount = view.findViewById(R.id.select_fees_field);

			//get the fees type
			final FeesModule feesType = (FeesModule) selectFees.getSelectedItem();

			//Get the fees amount for each type
			final String feesAmount = selectFeesAmount.getText().toString().trim();

			if (!TextUtils.isEmpty(feesAmount)) {
				totalAmountOnlyFees = totalAmountOnlyFees + CommonUtils.parseDigitsInt(feesAmount);

				// Create the new View for adding to the PDF
				View rowView = View.inflate(activity, R.layout.fees_type_amount_value_pdf_view, null);

				// bind views
				final TextView sno = (TextView) rowView.findViewById(R.id.serial_no_field);
				final TextView name = (TextView) rowView.findViewById(R.id.fees_type_field);
				final TextView fees = (TextView) rowView.findViewById(R.id.fees_amount_field);

				// Set data to PDF
				name.setText(feesType.getModuleName());
				// The serial number is the row position, not a running count. If rows 1 and 3 have
				// amounts and row 2 is empty, the PDF shows 1 and 3.
				sno.setText(String.valueOf(i + 1));
				fees.setText(feesAmount);

				// add to the fees table
				feesTypeTableLayout.addView(rowView);
			}
		}
		// Create the new View for adding to the PDF
		View totalRowView = View.inflate(activity, R.layout.fees_type_amount_value_pdf_view, null);


		// bind views
		View feeTypeView = totalRowView.findViewById(R.id.fees_type_field);
		// The total line hides the fee type column, so only the bold received amount shows under
		// the amounts.
		feeTypeView.setVisibility(View.INVISIBLE);
		final TextView fees = (TextView) totalRowView.findViewById(R.id.fees_amount_field);
		fees.setTypeface(null, Typeface.BOLD);

		// Set data to PDF
		fees.setText(activity.getString(R.string.received_amount) + " = " + totalAmountOnlyFees);

		// add to the fees table
		feesTypeTableLayout.addView(totalRowView);

		// This adds the sum collected on this receipt to what was already paid before. With a
		// total of 10000, 3000 paid earlier, 1000 concession and 2000 collected now, the paid
		// figure is 5000.
		final int amountPaid = totalAmountOnlyFees + activity.amountPaid;
		amountPaidView.setText(CommonUtils.fromHtml(activity.getString(R.string.amount_paid) + " : <strong>" + (amountPaid) + "</strong>"));

		// Concession counts against the total just like a payment. With the numbers above, the due
		// amount is 10000 - (5000 + 1000) = 4000. It can go negative if more is collected than
		// remains.
		final int amountDue = activity.totalAmount - (amountPaid + activity.concessionFees);
		amountDueView.setText(CommonUtils.fromHtml(activity.getString(R.string.due_amount) + " : <strong>" + amountDue + "</strong>"));

		concessionAmount.setText(CommonUtils.fromHtml(activity.getString(R.string.concession_amount) + " : <strong>" + activity.concessionFees + "</strong>"));

		activity.pdfHelper.addParagraph(studentInfoLayout);

		activity.pdfHelper.addDivider(lineView);


		// The height grows by 35 per form row, empty rows included, plus two extra slots. For
		// example, 3 rows give (3 + 2) * 35 = 175.
		activity.pdfHelper.addSpacedView(feesTableLayout, ((childCount + 2) * 35));

		activity.pdfHelper.addDivider(lineView);

		// Now add the authorized by and signature view
		View authorizedBySignature = View.inflate(activity, R.layout.pdf_authorized_signature_view, null);

		// Bind views
		final ImageView authorizedSignImage = authorizedBySignature.findViewById(R.id.authorized_signature_field);
		TextView authorizedByName = authorizedBySignature.findViewById(R.id.authorized_by_name_field);

		final Bitmap receviedBitmap = CommonUtils.decodeBitmapBytes(activity.receiverSignatureBytes);
		if (receviedBitmap != null) {
			authorizedSignImage.setImageBitmap(receviedBitmap);
		}
		authorizedByName.setText(activity.getString(R.string.received_by) + " : " + activity.receivedByName.getText().toString().trim());

		// Bind views
		final ImageView receivedSignImage = authorizedBySignature.findViewById(R.id.received_by_signature_field);
		final TextView receivedByName = authorizedBySignature.findViewById(R.id.received_by_name_two_field);

		final Bitmap parentSignature = CommonUtils.decodeBitmapBytes(activity.parentSignatureBytes);
		if (parentSignature != null) {
			receivedSignImage.setImageBitmap(parentSignature);
		}
		receivedByName.setText(activity.getString(R.string.collected_from) + " : " + activity.collectedFromName.getText().toString().trim());

		activity.pdfHelper.addFooter(authorizedBySignature);


		// Finally write all the stuff into PDF Document
		activity.pdfHelper.savePdf();

	}

	private void disableEditing() {
		feeTypesLayout.setEnabled(false);
		feeTypesLayout.setClickable(false);
		feeTypesLayout.setAlpha(0.5f);
		for (int i = 0; i < feeTypesLayout.getChildCount(); i++) {
			final View row = feeTypesLayout.getChildAt(i);
			row.findViewById(R.id.select_fees_type_spinner_field).setEnabled(false);
			row.findViewById(R.id.select_fees_field).setEnabled(false);
			row.findViewById(R.id.delete_fees_type_layout_field).setEnabled(false);
		}

		addMoreButtonLayout.setEnabled(false);
		addMoreButtonLayout.setClickable(false);
		addMoreButtonLayout.setAlpha(0.5f);

		// Removing the key listener leaves the text visible but no longer editable after a
		// successful submit.
		collectedFromName.setKeyListener(null);
		parentContactNo.setKeyListener(null);
		parentSignatureLayout.setEnabled(false);
		parentSignatureImage.setClickable(false);
		collectedBySignatureLayout.setEnabled(false);
		collectedBySignatureLayout.setClickable(false);
		receivedByName.setKeyListener(null);
		shareButton.setVisibility(View.VISIBLE);
		submitButton.setVisibility(View.GONE);
		// The SMS, call and notification actions become reachable only after the payment succeeds,
		// unless the role hides them.
		if (!hideNotification) {
			sendNotificationLayout.setVisibility(View.VISIBLE);
		}
	}

	/*--------------Bind the View Components-------------*/
	private void bindViews() {
		// Get the view components
		collectedFromName = (EditText) findViewById(R.id.collected_from_name_field);
		parentContactNo = (EditText) findViewById(R.id.parent_contact_no_field);
		receivedByName = (EditText) findViewById(R.id.received_by_name_view);
		parentSignatureImage = (ImageView) findViewById(R.id.parent_signature_image_field);
		collectedBySignatureImage = (ImageView) findViewById(R.id.collected_by_signature_image_field);
		submitButton = (Button) findViewById(R.id.submit_btn_field);
		shareButton = (Button) findViewById(R.id.share_btn_field);
		feeTypesLayout = (LinearLayout) findViewById(R.id.fees_amount_types_layout_field);
		addMoreButtonLayout = (LinearLayout) findViewById(R.id.add_more_new_fees_layout_btn_field);

		// Set the add more button clicklistener
		addMoreButtonLayout.setOnClickListener(v -> {
			addFeeTypeRow();
			updateAddButtonVisibility();
		});

		// Bind fees submit onclick listener
		submitButton.setOnClickListener(v -> {
			submitFees();
		});

		parentSignatureLayout = (LinearLayout) findViewById(R.id.parent_signature_image_layout_field);
		parentSignatureLayout.setOnClickListener(this);

		collectedBySignatureLayout = (LinearLayout) findViewById(R.id.collected_by_signature_image_layout_field);
		collectedBySignatureLayout.setOnClickListener(this);

		shareButton.setOnClickListener(this);

		// Create the new List
		feesList = new ArrayList<>();

		// Bind the apiConfig
		apiConfig = ApiEndpoints.getInstance(this);

		sendNotificationLayout = (LinearLayout) findViewById(R.id.send_notification_layout_field);

		// For role id "4", the notification panel is never shown after a successful payment.
		if (!TextUtils.isEmpty(roleId)) {
			if (roleId.equalsIgnoreCase("4")) {
				hideNotification = true;
			}
		}

		// Get the layout ById
		LinearLayout smsLayout = (LinearLayout) findViewById(R.id.sms_layout_field);
		LinearLayout callLayout = (LinearLayout) findViewById(R.id.call_layout_field);
		LinearLayout notificationLayout = (LinearLayout) findViewById(R.id.notification_layout_field);

		// For calls and notifications the confirmation is shown as soon as the request is handed
		// off, before any result arrives. sendSms shows its own dialog when the server answers.
		smsLayout.setOnClickListener(view -> {
			// Call the method
			sendSms();
		});
		callLayout.setOnClickListener(view -> {
			// Call the method
			scheduleCall();
			// Show success message
			showMessage(getString(R.string.call_scheduled_successfully));
		});
		notificationLayout.setOnClickListener(view -> {
			// Call the method
			sendNotification();
			// Show success message
			showMessage(getString(R.string.notification_sent_successfully));
		});

	}

	/*-----------Load the Fees List----------*/
	private void loadFeesList() {
		// Get the url
		final String getModuledServiceUrl = apiConfig.standardModuleUrl + organizationCode;

		// Log the URL to check
		DebugLog.logInfo("get fees list URL ", getModuledServiceUrl);

		// Show loading dialog
		AppUtils.showLoadingDialog(this);

		// Create new json GET request
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, getModuledServiceUrl, null, response -> {
			AppUtils.dismissLoadingDialog();
			try {
				// check the response
				DebugLog.logInfo("get fees list Response ", response.toString());

				final String resultText = response.getString("GetStandardModuleResult");
				// An empty result leaves feesList empty, so showFeesOrEmpty shows the no
				// information dialog and no fee row is added.
				if (!TextUtils.isEmpty(resultText)) {
					FeesModule[] feesModules = new Gson().fromJson(resultText, FeesModule[].class);
					if (feesModules != null && feesModules.length > 0) {
						feesList.addAll(Arrays.asList(feesModules));
					}
				}
				// Show fees list or Empty
				showFeesOrEmpty();
			} catch (Exception ex) {
				DebugLog.logInfo("get fees list exception ", "" + ex.getMessage());
				showErrorDialog(ex.getMessage());
			}
		}, error -> {
			final String message = ErrorMessages.getErrorMessage(error, this);
			DebugLog.logInfo("get fees list error", message);
			AppUtils.dismissLoadingDialog();
			showErrorDialog(message);
		}) {
		};
		// Add the json request to the request queue
		SucApplicationController.getInstance().addToRequestQueue(jsonObjectRequest);
	}

	/*--------Add Fee Type----------*/
	private void addFeeTypeRow() {
		// Inflate the layout for adding fees type ; make it dynamic to add as many rows as possible
		View view = View.inflate(this, R.layout.add_more_fees_amount_type_field, null);

		// bind views
		final Spinner feesTypesSpinner = (Spinner) view.findViewById(R.id.select_fees_type_spinner_field);
		// The delete handler removes the view three parents up from this layout. In the row layout
		// it must therefore be nested that deep under the row root, which is the direct child of
		// feeTypesLayout. Otherwise removeView finds no child and nothing is removed.
		final LinearLayout deleteLayout = (LinearLayout) view.findViewById(R.id.delete_fees_type_layout_field);

		// Hide the delete option on the first row
		if (feeTypesLayout.getChildCount() == 0) {
			// The first row can never be deleted, so the form always keeps at least one fee row.
			deleteLayout.setVisibility(View.INVISIBLE);
			deleteLayout.setClickable(false);
			deleteLayout.setEnabled(false);
		}

		// Set Onclick listener to the delete layout
		deleteLayout.setOnClickListener(v -> {
			// get the parent of this view
			View childView = (View) v.getParent();
			// Get the linear layout parent
			Object linearLayout = childView.getParent();

			// Check for the linear layout
			if (linearLayout instanceof LinearLayout) {
				// Remove the view and update add button visibility
				feeTypesLayout.removeView((View) ((LinearLayout) linearLayout).getParent());
				// Deleting a row can bring the count back under 10, so the add button is shown
				// again.
				updateAddButtonVisibility();
			}
		});

		// set adapter
		TextArrayAdapter feesNameArray = new TextArrayAdapter(this, R.layout.custom_spinner_view, feesList);
		// Every row's spinner uses the same feesList, so the same fee type can be picked in more
		// than one row. Each pick then becomes its own entry.
		feesTypesSpinner.setAdapter(feesNameArray);

		// add to the fee types layout
		feeTypesLayout.addView(view);
	}

    /*---------------------Post The Sms-------------------*/

    /*{ "StuApp": [{ "SmsText": "", "OrganisationCode": "", "StudentCode": "", "ClassId": "",
    "ContactNo": "", "SMSChar150": "" }] }*/

	private void sendSmsRequest(final JSONObject object) {
		// Show loading dialog
		AppUtils.showLoadingDialog(this);

		// Get the sms url
		final String smgUrl = apiConfig.sms999Url;

		DebugLog.logInfo("Student Send SMS URL ", smgUrl);
		DebugLog.logInfo("Student Send Sms request ", object.toString());

		// Create new json POST request
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, smgUrl, object, response -> {
			AppUtils.dismissLoadingDialog();
			try {
				// check the response
				DebugLog.logInfo("Student Send Sms Response ", response.toString());

				final String resultText = response.getString("SMS999Result");

				if (!TextUtils.isEmpty(resultText)) {
					if (resultText.equalsIgnoreCase("success")) {
						final String message = getString(R.string.sms_submitted_successfully);
						showSuccessDialog(message);
					} else {
						showMessage(getString(R.string.please_try_after_some_time));
					}
				} else {
					showMessage(getString(R.string.please_try_after_some_time));
				}

			} catch (Exception ex) {
				showMessage(getString(R.string.please_try_after_some_time));
			}
		}, error -> {
			final String message = ErrorMessages.getErrorMessage(error, this);
			DebugLog.logInfo("Student Send Sms error", message);
			AppUtils.dismissLoadingDialog();
			showMessage(message);
		}) {
			/**
			 * Passing some request headers
			 */
			@Override
			public Map<String, String> getHeaders() {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Content-Type", "application/json; charset=utf-8");
				return headers;
			}
		};
		// Add the json request to the request queue
		SucApplicationController.getInstance().addToRequestQueue(jsonObjectRequest);
	}

	@Override
	public void onOkClicked() {
		// The submit button is shown again whenever a dialog reports onOkClicked through this
		// listener.
		submitButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// Signature taps record which image to fill before opening the pad, because onResult uses
		// signatureTarget to decide where the bytes go.
		switch (v.getId()) {
			case R.id.collected_by_signature_image_layout_field:
				signatureTarget = 2;
				openSignaturePad();
				break;
			case R.id.parent_signature_image_layout_field:
				signatureTarget = 1;
				openSignaturePad();
				break;
			case R.id.share_btn_field:
				sharePdf();
				break;
			default:
				break;
		}

	}

	/*-------------Remove Duplicate Fees-----------*/
	private void removeDuplicateFees() {
		// Get the hash set
		HashSet<Object> hashSet = new HashSet<>(feesList);
		// Clear the fees list
		feesList.clear();
		// Add the hash set to list fees list
		feesList.addAll(hashSet);
	}
}

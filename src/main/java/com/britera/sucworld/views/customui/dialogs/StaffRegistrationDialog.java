/*
 * Collects a staff member's details in a dialog, attaches a cropped photo, and posts them as JSON
 * to a registration endpoint. Getting a photo takes several steps: a chooser callback, then a
 * camera or gallery activity result, then a crop step whose bitmap becomes the JPEG bytes that
 * submitForm requires. A QR scan can prefill the form by parsing its XML on an IO thread and
 * filling the fields on the main thread. onResult is the single entry point for both the chooser
 * and the scanner, and it tells them apart by the result's type. After a successful response and
 * an OK press, a StaffProfile goes to the listener set by setResultListener and the dialog closes.
 */
package com.britera.sucworld.views.customui.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.BitmapCallback;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.ResidentDetails;
import com.britera.sucworld.models.StaffProfile;
import com.britera.sucworld.models.StringPair;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.TextArrayAdapter;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import io.reactivex.Observer;

import java.io.IOException;
import java.io.StringReader;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Acts as its own click handler, bitmap callback and result listener, so the child dialogs it
 * opens report back through these methods.
 */
public class StaffRegistrationDialog extends DialogFragment implements View.OnClickListener, BitmapCallback, LoadListener {
	
	private EditText initialNameField;
	
	private EditText nameField;
	
	private EditText fatherNameField;
	
	private TextView dobField;
	
	private EditText mobileField;
	
	private EditText addressField;
	
	private Button submitButton;
	
	private RadioButton genderRadio;
	
	private EditText emailField;
	
	/**
	 * URI the photo is read from for cropping. It is set to a file URI when the views are bound
	 * and again before the camera starts, and it is replaced by the picked item's URI on a gallery
	 * result.
	 */
	private Uri photoUri;
	
	private ImageView photoView;
	
	private Dialog dialog;
	
	/**
	 * Date of birth string sent as DOB. Only the picker or a scan sets it, and submission is
	 * refused while it is empty.
	 */
	private String dateOfBirth;
	
	/**
	 * Calendar the picker edits. showDatePicker reassigns it from the visible field, or from
	 * today, before each picker opens.
	 */
	private Calendar birthCalendar;
	
	private EditText designationField;
	
	/**
	 * JPEG bytes of the scaled photo, sent Base64-encoded. It stays null until onBitmapLoaded
	 * runs, and while it is null submission is blocked.
	 */
	private byte[] photoBytes = null;
	
	/**
	 * Value of the chosen guardian designation. It stays -1 until the spinner selects an item that
	 * is a NamedValue.
	 */
	private int guardianId = -1;
	
	/**
	 * Label text of the checked gender radio button, kept in step by the group's change listener.
	 */
	private String gender;
	
	private String organizationId;
	
	/**
	 * Optional receiver of the StaffProfile built after success; when it is null, notification is
	 * skipped.
	 */
	private LoadListener resultListener;
	
	private ApiEndpoints appConfig;
	
	/**
	 * Stores a picked date twice: dateOfBirth gets the form sent to the server, and the field gets
	 * the displayed form, each from a different CommonUtils formatter.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			birthCalendar.set(Calendar.MONTH, month);
			birthCalendar.set(Calendar.YEAR, year);
			birthCalendar.set(Calendar.DAY_OF_MONTH, day);
			dateOfBirth = CommonUtils.formatDateMdySlash(birthCalendar);
			dobField.setText(CommonUtils.formatDateDmySlash(birthCalendar));
		}
	};
	
	/**
	 * Packs the organization ID, which onCreateDialog reads back, and a unique code into the
	 * arguments bundle.
	 */
	public static StaffRegistrationDialog newInstance(String organizationId, String uniqueCode) {
		StaffRegistrationDialog dialog = new StaffRegistrationDialog();
		Bundle bundle = new Bundle();
		bundle.putSerializable("OrganizationID", organizationId);
		bundle.putString("SelectedStaffUniqueCode", uniqueCode);
		dialog.setArguments(bundle);
		return dialog;
	}
	
	/**
	 * Needs both camera and storage permission. The capture app writes the image to photoUri, and
	 * request code 0 tells onActivityResult the file is already at that URI. If no app handles the
	 * intent, nothing happens.
	 */
	private void openCamera() {
		if (AppUtils.hasCameraPermission(getActivity()) && AppUtils.hasStoragePermission(getActivity())) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			photoUri = AppUtils.getPhotoFileUri(getActivity());
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
				startActivityForResult(intent, 0);
			}
		} else {
			showPermissionDenied();
		}
	}
	
	/**
	 * Opens a single-image picker under request code 1. On Android N and later it first inserts a
	 * new MediaStore image entry into photoUri and adds read/write grant flags. A missing picker
	 * app is ignored silently.
	 */
	private void openGallery() {
		if (AppUtils.hasStoragePermission(getActivity())) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				ContentValues cv = new ContentValues(1);
				cv.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");
				photoUri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			}
			
			try {
				startActivityForResult(Intent.createChooser(intent, "Complete action using"), 1);
			} catch (ActivityNotFoundException ex) {}
		} else {
			showPermissionDenied();
		}
	}
	
	/**
	 * Shows the barcode scanner with this dialog as its listener; the scan result comes back to
	 * onResult as a StringPair.
	 */
	private void startAadhaarScan() {
		if (AppUtils.hasCameraPermission(getActivity())) {
			ScanBarcodeDialogFragment fragment = ScanBarcodeDialogFragment.newInstance();
			fragment.setListener(StaffRegistrationDialog.this);
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			if (!getActivity().isFinishing()) {
				fragment.show(transaction, "Scan Aadhaar");
			}
		} else {
			showPermissionDenied();
		}
	}
	
	/**
	 * Requires camera and storage permission before showing the camera/gallery chooser, whose
	 * choice comes back to onResult as a String.
	 */
	private void choosePhotoSource() {
		if (AppUtils.hasCameraPermission(getActivity()) && AppUtils.hasStoragePermission(getActivity())) {
			if (!getActivity().isFinishing()) {
				DialogUtils.showImageChooser(getActivity(), StaffRegistrationDialog.this);
			}
		} else {
			showPermissionDenied();
		}
	}
	
	/**
	 * Seeds the picker from the displayed date when there is one, otherwise from today, so
	 * reopening the picker starts on the chosen date.
	 */
	private void showDatePicker() {
		DatePickerDialogFragment fragment = new DatePickerDialogFragment();
        if (!TextUtils.isEmpty(dobField.getText().toString())) {
        	birthCalendar = CommonUtils.parseDmySlashToCalendar(dobField.getText().toString());
        } else {
        	birthCalendar = Calendar.getInstance();
        }
        Bundle bundle = new Bundle();
        bundle.putInt("year", birthCalendar.get(Calendar.YEAR));
        bundle.putInt("month", birthCalendar.get(Calendar.MONTH));
        bundle.putInt("day", birthCalendar.get(Calendar.DAY_OF_MONTH));
        bundle.putInt("calender_min_max_type", 1);
        fragment.setArguments(bundle);
        fragment.setOnDateSetListener(dateSetListener);
        if (!getActivity().isFinishing()) {
        	fragment.show(getFragmentManager(), "Date Picker");
        }
	}
	
	/**
	 * Crops from photoUri with this dialog as the crop listener; a null URI shows a retry message
	 * instead.
	 */
	private void startCrop() {
		if (photoUri != null) {
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			CropImageDialog fragment = CropImageDialog.newInstance(photoUri.toString());
			fragment.setCropListener(this);
			if (!getActivity().isFinishing()) {
				fragment.show(transaction, "Crop Image");
			}
		} else {
			showMessage(getString(R.string.please_try_after_some_time));
		}
	}
	
	/**
	 * Resets the text fields and the photo preview only; photoBytes, dateOfBirth, guardianId and
	 * gender keep their values.
	 */
	private void clearFields() {
		nameField.setText("");
		fatherNameField.setText("");
		dobField.setText("");
		mobileField.setText("");
		addressField.setText("");
		initialNameField.setText("");
		emailField.setText("");
		designationField.setText("");
		photoView.setImageResource(R.drawable.default_profile_icon);
	}
	
	@Override
	public void onBitmapLoaded(Bitmap srcBitmap) {
		// Scales before encoding, so the stored bytes and the preview come from the same reduced
		// bitmap.
		Bitmap bitmap = AppUtils.scaleBitmap(srcBitmap);
		photoBytes = CommonUtils.bitmapToJpegBytes(bitmap);
		photoView.setImageBitmap(bitmap);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed result leaves the form unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // Camera: the image is already at the photoUri chosen before launch.
            case 0:
            	break;
            case 1:
            	// Gallery: the picked item's URI replaces photoUri.
            	photoUri = data.getData();
                break;
            default:
            	// Unknown request codes skip cropping.
            	return;
        }
        
        startCrop();
		
	}
	
	@Override
	public void onResult(Object object) {
		if (object == null) {
			return;
		}
		
		// A String comes from the image chooser. The match ignores case, and any other value does
		// nothing.
		if (object instanceof String) {
			String identifier = (String) object;
			if (!TextUtils.isEmpty(identifier)) {
				if (identifier.equalsIgnoreCase("camera")) {
					openCamera();
				} else if (identifier.equalsIgnoreCase("gallery")) {
					openGallery();
				}
			}
		} else if (object instanceof StringPair) {
			// A StringPair comes from the scanner as the format name and the content; only QR_CODE
			// content is parsed.
			StringPair pair = (StringPair) object;
			String barcodeTypeStr = pair.getFirst();
			if (!TextUtils.isEmpty(barcodeTypeStr)) {
				if (barcodeTypeStr.equalsIgnoreCase(com.google.zxing.BarcodeFormat.QR_CODE.name())) {
					scanBarcode(pair.getSecond());
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// Dispatches on the IDs wired in bindViews. The keyboard is hidden before the chooser or
		// picker opens so it does not stay over them.
		switch(v.getId()) {
		case R.id.submit_btn_field:
			submitForm();
			break;
		case R.id.profile_image_field:
		 	AppUtils.hideKeyboard(getActivity(), submitButton);
			choosePhotoSource();
			break;
		case R.id.date_of_birth_field:
			AppUtils.hideKeyboard(getActivity(), submitButton);
			showDatePicker();
			break;
		case R.id.aadhar_bar_code_icon_field:
			startAadhaarScan();
			break;
		}
	}
	
	@Override
	public void onOkClicked() {
	}
	
	/**
	 * Builds an untitled dialog that ignores touches outside it, reads the organization ID from
	 * the arguments and binds the views. organizationId stays null when there are no arguments.
	 */
	@SuppressLint("InflateParams")
	@SuppressWarnings({ "ConstantConditions" })
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreateDialog(savedInstanceState);
		dialog = new Dialog(getActivity(), R.style.DialogFragmentStyle);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(false);
		View view = View.inflate(getActivity(), R.layout.sa_create_staff_registrations_view, null);
		dialog.setContentView(view);
		DebugLog.logInfo("DialogFragment", "SaStaffRegistrationsDialogView");
		
		Bundle bundle = getArguments();
		if (bundle != null) {
			organizationId = bundle.getString("OrganizationID");
		}
		
		bindViews(view);
		
		return dialog;
	}
	
	/**
	 * Looks up every field and attaches the listeners. The photo view, date field, submit button
	 * and scan icon all route their clicks to onClick.
	 */
	private void bindViews(View view) {
		initialNameField = view.findViewById(R.id.student_initial_name_field);
		nameField = view.findViewById(R.id.student_name_field);
		fatherNameField = view.findViewById(R.id.father_name_field);
		mobileField = view.findViewById(R.id.mobile_no_field);
		addressField = view.findViewById(R.id.address_field);
		dobField = view.findViewById(R.id.date_of_birth_field);
		View butnpmUseStaff = view.findViewById(R.id.aadhar_bar_code_icon_field);
		submitButton = view.findViewById(R.id.submit_btn_field);
		photoView = view.findViewById(R.id.profile_image_field);
		designationField = view.findViewById(R.id.designation_field);
		emailField = view.findViewById(R.id.email_id_field);
		Spinner guardianSpinner = view.findViewById(R.id.father_designation_spinner_field);
		photoView.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		dobField.setOnClickListener(this);
		butnpmUseStaff.setOnClickListener(this);
		RadioGroup radioGroup = view.findViewById(R.id.gender_radio_btn);
		// Reads the initially checked button so gender has a value before any change; this relies
		// on the layout having one button checked.
		genderRadio = view.findViewById(radioGroup.getCheckedRadioButtonId());
		gender = genderRadio.getText().toString();
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkId) {
				genderRadio = view.findViewById(checkId);
				gender = genderRadio.getText().toString();
			}
		});
		
		
		
		
		appConfig = ApiEndpoints.getInstance(getActivity());
		// Gives photoUri a default so startCrop has a URI before any camera launch.
		photoUri = AppUtils.getPhotoFileUri(getActivity());
		// The same list backs both the adapter and the selection lookup, so a spinner position
		// maps directly to its item.
		List guardianDesignations = AppUtils.getParentDesignations(getActivity());
		TextArrayAdapter guardianAdapter = new TextArrayAdapter(getActivity(), R.layout.custom_spinner_view, guardianDesignations);
		guardianSpinner.setAdapter(guardianAdapter);
		guardianSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Object object = guardianDesignations.get(position);
				if (object instanceof NamedValue) {
					NamedValue namedValue = (NamedValue) object;
					// The cast assumes the NamedValue holds an Integer.
					guardianId = (Integer) namedValue.getValue();
				}
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> adapter) {}
		});
	}
	
	/**
	 * Parsing runs on the IO scheduler and results are delivered on the main thread, because
	 * populateFields touches views.
	 */
	private void scanBarcode(final String data) {
		// Parse the scanned data in the background and fill the form on the main thread
		io.reactivex.Observable.fromCallable(() -> parseBarcode(data)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<ResidentDetails>() {
			@Override
			public void onSubscribe(io.reactivex.disposables.Disposable d) {}
			
			@Override
			public void onNext(ResidentDetails details) {
				if (details != null) {
					populateFields(details);
				} else {
					showMessage("Failed to Scan the bar code");
				}
			}
			
			@Override
			public void onError(Throwable e) {
				// A null result (unreadable scan) arrives here.
				showMessage("Failed to Scan the bar code");
			}
			
			@Override
			public void onComplete() {}
		});
	}
	
	/**
	 * Thin wrapper that keeps the callable pointing at the overridable parser.
	 */
	private ResidentDetails parseBarcode(String data) {
		ResidentDetails details = parseAadhaarXml(data);
		return details;
	}
	
	/**
	 * Returns null if no PrintLetterBarcodeData tag is read, whether the input lacks it or parsing
	 * fails before it. A parse error after the tag keeps what was read from it.
	 */
	protected ResidentDetails parseAadhaarXml(String data) {
		// details is created up front so that data read before an exception can still be returned
		// once found is set.
		ResidentDetails details = null;
		boolean found = false;
		try {
			details = new ResidentDetails();
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			// Namespace processing is off, so tag and attribute names match as plain text with a
			// null namespace.
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(new StringReader(data));
			int eventType = parser.getEventType();
			String tag = null;
			String uidStr = null;
			String name = null;
			String gender = null;
			String dateOfBirth = null;
			String relName = null;
			String relation = null;
			String fatherOrHusbandName = null;
			String house = null;
			String locality = null;
			String street = null;
			String landmark = null;
			String villageTownCity = null;
			String postOffice = null;
			String subDistrict = null;
			String pincodeStr = null;
			String yearOfBirthStr = null;
			// Walks every event. Each PrintLetterBarcodeData start tag overwrites details, so the
			// last such tag wins.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				tag = parser.getName();
				switch(eventType) {
				case XmlPullParser.START_TAG:
					// Tag names match case-sensitively.
					if ("PrintLetterBarcodeData".equals(tag)) {
						found = true;
						uidStr = parser.getAttributeValue(null, "uid");
						name = parser.getAttributeValue(null, "name");
						gender = parser.getAttributeValue(null, "gender");
						dateOfBirth = parser.getAttributeValue(null, "dob");
						relName = parser.getAttributeValue(null, "co");
						relation = parser.getAttributeValue(null, "gname");
						fatherOrHusbandName = parser.getAttributeValue(null, "vtc");
						house = parser.getAttributeValue(null, "po");
						locality = parser.getAttributeValue(null, "dist");
						street = parser.getAttributeValue(null, "state");
						pincodeStr = parser.getAttributeValue(null, "pc");
						yearOfBirthStr = parser.getAttributeValue(null, "yob");
						landmark = parser.getAttributeValue(null, "house");
						villageTownCity = parser.getAttributeValue(null, "lm");
						postOffice = parser.getAttributeValue(null, "subdist");
						subDistrict = parser.getAttributeValue(null, "street");
						
						// A missing or non-numeric uid, pc or yob becomes 0 rather than failing
						// the parse.
						long uid = CommonUtils.parseLongOrZero(uidStr);
						int pincode = CommonUtils.parseIntOrZero(pincodeStr);
						int yearOfBirth = CommonUtils.parseIntOrZero(yearOfBirthStr);
						
						details.setUid(uid);
						details.setName(name);
						details.setGender(gender);
						details.setDateOfBirth(dateOfBirth);
						// Care-of prefers the co attribute and falls back to gname when co is
						// empty or absent.
						if (!TextUtils.isEmpty(relName)) {
							details.setCareOf(relName);
						} else {
							details.setCareOf(relation);
						}
						details.setVillageTownCity(fatherOrHusbandName);
						details.setPostOffice(house);
						details.setDistrict(locality);
						details.setState(street);
						details.setPincode(pincode);
						details.setYearOfBirth(yearOfBirth);
						details.setHouse(landmark);
						details.setLandmark(villageTownCity);
						details.setSubDistrict(postOffice);
						details.setStreet(subDistrict);
					}
				case XmlPullParser.END_TAG:
					break;
				}
				eventType = parser.next();
			}
			
		} catch(XmlPullParserException e) {
			DebugLog.logInfo("XmlPullParser Exception ", e.getMessage());
		} catch (IOException e) {
			DebugLog.logInfo("IO Exception ", e.getMessage());
		}
		return found ? details : null;
	}
	
	/**
	 * Clears the form first so fields absent from the scan do not keep old values.
	 */
	private void populateFields(ResidentDetails details) {
		clearFields();
		nameField.setText(details.getName());
		String gaurdianNameStr = details.getCareOf();
		if (!TextUtils.isEmpty(gaurdianNameStr)) {
			// Splits the care-of text on the colon string resource, which split treats as a regex,
			// and keeps the second part. For label, separator, name, the field gets name; with no
			// separator it gets the whole value, and anything after a second separator is dropped.
			String[] gaurdianArr = gaurdianNameStr.split(getString(R.string.colon));
			String gaurdianName = gaurdianArr.length > 1 ? gaurdianArr[1] : gaurdianArr[0];
			fatherNameField.setText(gaurdianName);
		}
		String dob = details.getDateOfBirth();
		if (!TextUtils.isEmpty(dob)) {
			String dobStr = CommonUtils.parseAnyDateAsDmy(dob);
			// The date is applied only when it formats to a non-empty value other than the fixed
			// 15/08/2100. Otherwise the field stays cleared and dateOfBirth keeps its prior value.
			if (!TextUtils.isEmpty(dobStr) && !dobStr.equalsIgnoreCase("15/08/2100")) {
				dateOfBirth = CommonUtils.parseAnyDateAsMdy(dob);
				birthCalendar = CommonUtils.calendarFromDigitMillis(dob);
				dobField.setText(dobStr);
			}
		}
		String addrStr = CommonUtils.formatResidentAddress(details);
		addressField.setText(addrStr);
	}
	
	/**
	 * Validates in order and stops at the first failure, either marking that field or showing an
	 * alert. The initial and the email are optional, and the email is checked only when given.
	 */
	private void submitForm() {
		AppUtils.hideKeyboard(getActivity(), submitButton);
		String firstName = initialNameField.getText().toString().trim();
		String name = nameField.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			nameField.setError("Name cannot be empty.");
			return;
		}
		String fatherName = fatherNameField.getText().toString().trim();
		if (TextUtils.isEmpty(fatherName)) {
			fatherNameField.setError("Father name cannot be empty.");
			return;
		}
		String dob = dobField.getText().toString();
		if (TextUtils.isEmpty(dob)) {
			dobField.setError("Date of birth cannot be empty.");
			return;
		}
		String designation = designationField.getText().toString().trim();
		if (TextUtils.isEmpty(designation)) {
			designationField.setError("Designation cannot be empty.");
			return;
		}
		String mobileNo = mobileField.getText().toString().trim();
		if (TextUtils.isEmpty(mobileNo)) {
			mobileField.setError("Mobile number cannot be empty.");
			return;
		}
		if (!CommonUtils.isPhoneNumber(mobileNo)) {
			mobileField.setError("Please enter valid mobile number.");
			return;
		}
		String address = addressField.getText().toString().trim();
		if (TextUtils.isEmpty(address)) {
			addressField.setError("Address cannot be empty.");
			return;
		}
		String emailId = emailField.getText().toString().trim();
		if (!TextUtils.isEmpty(emailId) && !CommonUtils.isValidEmail(emailId)) {
			emailField.setError(getString(R.string.enter_valid_email_id));
			return;
		}
		if (TextUtils.isEmpty(dateOfBirth)) {
			showMessage("Please select Date of Birth.");
			return;
		}
		if (photoBytes == null) {
			showMessage("Please upload photo.");
			return;
		}
		
		// Joins the initial and the name with one space: 'J' and 'Doe' give 'J Doe', and an empty
		// initial gives ' Doe'.
		String name1 = firstName + " " + name;
		
		String msg = null;
		if (NetworkUtils.isNetworkAvailable(getActivity())) {
			// One record is wrapped in an array, placed under the single key
			// TEACHERORGREGSANAPATHI, and the map's string form is parsed back into the JSONObject
			// that becomes the request body.
			JSONObject shipping = new JSONObject();
			JSONArray cart = new JSONArray();
			try {
				shipping.put("UserName", "");
				shipping.put("CreatedBy", organizationId);
				shipping.put("Name", name1);
				shipping.put("Designation", designation);
				shipping.put("Address", address);
				shipping.put("Department", "Teacher");
				shipping.put("ContactNo", mobileNo);
				shipping.put("CreatedON", "");
				shipping.put("Email", emailId);
				shipping.put("ResumePhoto1", "");
				shipping.put("ResumePhoto2", "");
				shipping.put("ResumePhoto3", "");
				shipping.put("ResumePhoto4", "");
				shipping.put("ResumePhoto5", "");
				// Sends -1 when no designation was selected.
				shipping.put("Guardian", guardianId);
				shipping.put("State", "");
				shipping.put("City", "");
				shipping.put("Country", "");
				shipping.put("Orgname", organizationId);
				shipping.put("OCODE", organizationId);
				shipping.put("FatherName", fatherName);
				shipping.put("Gender", gender);
				shipping.put("DOB", dateOfBirth);
				// The photo travels inline as Base64 with default flags, which wrap the output
				// with line breaks.
				shipping.put("LogoPath", Base64.encodeToString(photoBytes, Base64.DEFAULT));
				cart.put(shipping);
				Map<String, String> operation = new HashMap<>();
				operation.put("TEACHERORGREGSANAPATHI", cart.toString());
				sendRegistration(new JSONObject(operation.toString()));
				return;
			} catch(Exception e) {
				msg = e.getMessage();
			}
		} else {
			msg = getString(R.string.internet_fail);
		}
		showMessage(msg);
	}
	
	public void setResultListener(LoadListener resultListener) {
		this.resultListener = resultListener;
	}
	
	/**
	 * Shows the loading dialog, then queues the POST. Each callback dismisses the loading dialog
	 * before doing anything else.
	 */
	private void sendRegistration(JSONObject request) {
		DebugLog.logInfo("Faculty Registration URL ", appConfig.teacherRegUrl);
		DebugLog.logInfo("Faculty Registration request ", request.toString());
		AppUtils.showLoadingDialog(getActivity());
		// POST request
		JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.POST, appConfig.teacherRegUrl, request,
				response -> {
					AppUtils.dismissLoadingDialog();
					// The request may finish after the dialog is gone; when no activity is
					// attached, the UI steps are skipped.
					if (getActivity() == null || !StaffRegistrationDialog.this.isAdded()) {
						return;
					}
					try {
						DebugLog.logInfo("Faculty Registration Response ", response.toString());
						// The result field holds a JSON array as a string, so it is parsed a
						// second time. A missing key throws, and the exception's message is shown.
						String result = response.getString("TeacherRegSenapathiResult");
						JSONArray cartItems = new JSONArray(result);
						if (cartItems.length() > 0) {
							JSONObject jobj1 = cartItems.getJSONObject(0);
							String status = jobj1.getString("STATUS");
							if (!TextUtils.isEmpty(status)) {
								String id = jobj1.getString("VALUE");
								if (!TextUtils.isEmpty(id)) {
									// Success needs a non-empty STATUS equal to success, ignoring
									// case, and a non-empty VALUE, which becomes the staff code.
									// Any other shape falls through to the retry message.
									if (status.equalsIgnoreCase("success")) {
										showSuccessDialog(id);
										return;
									}
								}
							}
						}
						showMessage(getString(R.string.please_try_after_some_time));
					} catch (Exception e) {
						showMessage(e.getMessage());
					}
				}, error -> {
					DebugLog.logInfo("Faculty Registration error", "" + error);
					AppUtils.dismissLoadingDialog();
					if (getActivity() != null && StaffRegistrationDialog.this.isAdded()) {
						showMessage(getString(R.string.webservice_error_found));
					}
				}) {
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("Content-Type", "application/json; charset=utf-8");
				return map;
			}
		};
		SucApplicationController.getInstance().addToRequestQueue(jsonReq);
	}
	
	/**
	 * Alerts are skipped while the activity is finishing.
	 */
	private void showMessage(String msg) {
		if (!getActivity().isFinishing()) {
			DialogUtils.showAlert(getActivity(), msg);
		}
	}
	
	@SuppressWarnings({ "deprecation" })
	private void showSuccessDialog(final String id) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
		alertDialog.setTitle(getString(R.string.dialog_message));
		alertDialog.setMessage("Staff Created Successfully");
		alertDialog.setNeutralButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
				notifyRegistered(id);
			}
		});
		if (!getActivity().isFinishing()) {
			alertDialog.show();
		}
	}
	
	/**
	 * Builds the profile from the current field text rather than the submitted values, joining the
	 * initial and name the same way submitForm does. The response's VALUE becomes the code.
	 */
	private void notifyRegistered(String id) {
		StaffProfile details = new StaffProfile();
		details.setName(String.format("%s %s", initialNameField.getText().toString().trim(), nameField.getText().toString().trim()));
		details.setDesignation(designationField.getText().toString().trim());
		details.setUcode(id);
		details.setUnusedString(organizationId);
		if (resultListener != null) {
			resultListener.onResult(details);
		}
		dismissDialog();
	}
	
	private void showPermissionDenied() {
		if (!getActivity().isFinishing()) {
			DialogUtils.showPermissionsDialog(getActivity());
		}
	}
	
	/**
	 * Dismisses only when the dialog is showing, so repeated calls do nothing more.
	 */
	private void dismissDialog(){
		if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
		}
	}
}

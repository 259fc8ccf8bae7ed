/*
 * Composes an SMS and sends it to an organization's students through a web service after checking
 * the text and the SMS balance. onCreate reads the organization code, the available SMS count and
 * the student count, then chains two POST requests through the shared Volley queue: the class list
 * first and, only when that list is non-empty, the organization name. A TextWatcher rejects &, #
 * and ' and recounts the characters into up to three 150-character SMS parts. The Next button
 * leads to a confirm dialog and then a language dialog, whose answer arrives in onResult, picks
 * the send URL and triggers the balance check and send. onResult is the single callback for the
 * dialogs this activity listens to, and it dispatches on the type of object it receives.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.ClassDetails;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.utils.SoapResultNames;
import com.britera.sucworld.views.customui.adapters.ColoredTextAdapter;
import com.britera.sucworld.views.customui.dialogs.SaComposeClassSelectionView;
import com.britera.sucworld.views.customui.dialogs.LanguageSelectionDialog2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaSmsComposeView extends Activity implements LoadListener {

	/**
	 * Characters per SMS part; together with MAX_MESSAGES_COUNT this allows 450 characters.
	 */
	private static final int MAX_CHAR_COUNT = 150;
	private static final int MAX_MESSAGES_COUNT = 3;
	/**
	 * Counter text shown before any typing, meaning one part out of three.
	 */
	private static final String DEFAULT_CHAR_COUNT = "( 1/3 )";
	private String organizationCode;
	/**
	 * Kept as the string from the intent; checkBalanceAndSend parses it with CommonUtils before
	 * comparing it with availableSms.
	 */
	private String studentsCount;
	private String selectedMessageTitle;
	/**
	 * Set to true in onResult once every class in classList is checked; validateAndConfirm then
	 * asks for a multi-class confirmation.
	 */
	private boolean allClassesSelected;
	private EditText composeMessageField;
	private TextView organizationNameView;
	private Button nextButton;
	private ApiEndpoints appSettings;
	private int availableSms = 0;
	/**
	 * Chosen in onResult from the language answer and null until then, so sendSmsRequest relies on
	 * that callback running first.
	 */
	private String smsUrl;
	private TextView charactersRemainingView;
	/**
	 * Number of SMS parts, 0 until the text first changes and then 1 to 3; it is sent as
	 * SMSChar150 and passed to the class dialog.
	 */
	private int smsCount;
	private TextView smsCountView;
	/**
	 * Starts as an empty ClassDetails in initViews; validateAndConfirm treats an empty class name
	 * as the whole organization.
	 */
	private ClassDetails selectedClass;
	/**
	 * Every class fetched for the organization, each with a checked flag that the selection flow
	 * updates.
	 */
	private ArrayList<ClassDetails> classList;
	private List<ClassDetails> selectedClasses;


	/**
	 * Defaults apply when the intent has no extras; with "0" students the balance check passes for
	 * any non-negative availableSms.
	 */
	public SaSmsComposeView() {
		studentsCount = "0";
		selectedMessageTitle = "";
		allClassesSelected = false;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sa_sms_compose_view);
		DebugLog.logInfo("Activity", "SaSmsComposeView");
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			organizationCode = extras.getString("OrganizationCode");
			availableSms = extras.getInt("AvailableSMS");
			// Bundle.getString returns null for a missing key, and that null replaces the "0"
			// default.
			studentsCount = extras.getString("StudentsCount");
		}
		// Views and listeners must exist before the requests below, because their callbacks write
		// to them.
		initViews();
		if (NetworkUtils.isNetworkAvailable(this)) {
			JSONObject request = new JSONObject();
			JSONArray jsonArray = new JSONArray();
			try {
				// The body wraps the code in a one-element array, stringified under the
				// "SUCCODESenapathi" key.
				request.put("SCHOOLCode", organizationCode);
				jsonArray.put(request);
				Map<String, String> orgNameRequest = new HashMap<String, String>();
				orgNameRequest.put("SUCCODESenapathi", jsonArray.toString());
				JSONObject jsonObjRequest = new JSONObject(orgNameRequest.toString());
				sendClassesListRequest(jsonObjRequest);
			} catch (Exception ignored) {
				showErrorDialog(ignored.getMessage());
				return;
			}
		} else {
			showErrorDialog(getString(R.string.internet_fail));
		}
	}


	/**
	 * Passes this activity as the dialog listener, so its OK reaches onOkClicked, which closes the
	 * screen; nothing is shown once the activity is finishing.
	 */
	private void showErrorDialog( String message) {

		if(!isFinishing()) {
			DialogUtils.showOkDialog(SaSmsComposeView.this, message, SaSmsComposeView.this);
		}
	}

	/**
	 * Hides the keyboard, then asks the user; only OK goes on to the language choice, while Cancel
	 * just dismisses.
	 */
	private void showConfirmDialog( String message) {

		//Hide the Input Keyboard.
		AppUtils.hideKeyboard(SaSmsComposeView.this, nextButton);

		//Display the confirmation dialog.
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(SaSmsComposeView.this);
		dialogBuilder.setTitle(getString(R.string.dialog_message));
		dialogBuilder.setMessage(message);
		dialogBuilder.setPositiveButton(getString(R.string.dialog_ok), (arg0, arg1) -> {
			arg0.dismiss();
			showLanguageDialog();

		});
		dialogBuilder.setNegativeButton(getString(R.string.cancel), (arg0, arg1) -> arg0.dismiss());
		if (!SaSmsComposeView.this.isFinishing()) {
			dialogBuilder.show();
		}

	}

	/**
	 * Re-enables Next, which sendSmsRequest disables, so the user can retry; also used for the
	 * part-limit warnings, which leave the screen open.
	 */
	private void showSendError( String message) {
		AppUtils.enableView(nextButton);
		if(!isFinishing()) {
			DialogUtils.showAlert(SaSmsComposeView.this, message);
		}
	}

	private void showLanguageDialog() {
		LanguageSelectionDialog2 languageDialog = LanguageSelectionDialog2.newInstance();
		languageDialog.setListener(this);
		languageDialog.show(SaSmsComposeView.this.getFragmentManager(), "Show Language");
	}

	private void showInvalidCharDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(SaSmsComposeView.this);
		builder.setTitle(getString(R.string.dialog_message));
		// Not cancelable, so the text is cleaned only through the OK button.
		builder.setCancelable(false);
		// Strips everything except &, # and ' and shows the first one left; for example "Tom's &
		// co" becomes "'&" and "'" is shown. The caller only gets here when the text contains one
		// of them, so substring has a character to take.
		builder.setMessage(String.format("'%s' character is not allowed.", message.replaceAll("[^&#']", "").substring(0, 1)));
		builder.setNeutralButton(getString(R.string.dialog_ok), (arg0, arg1) -> {
			arg0.dismiss();
			removeLastCharacter(message);
		});
		builder.show();
	}

	/**
	 * Drops every forbidden character. setText fires afterTextChanged again, so the shortened text
	 * is checked again.
	 */
	private void removeLastCharacter(String message) {
		String modifiedText = message.replaceAll("[&#']", "");
		composeMessageField.setText(modifiedText);
		// Moves the cursor to the end of the cleaned text so typing continues after it.
		composeMessageField.setSelection(modifiedText.length());
	}

	private void updateCharacterCount(int charCount) {
		// Counts down from 450; for example, 160 characters leave 290.
		int remainingCharacters = MAX_CHAR_COUNT * MAX_MESSAGES_COUNT - charCount;
		charactersRemainingView.setText(String.valueOf(remainingCharacters));
		// Parts are 0–150 → 1, 151–300 → 2, above that → 3, so 160 characters display "( 2/3 )".
		// Each warning fires only when the count lands exactly on the first character of a new
		// part.
		if (charCount >= 0 && charCount <= MAX_CHAR_COUNT) {
			smsCount = 1;
		} else if (charCount > MAX_CHAR_COUNT && charCount <= MAX_CHAR_COUNT * 2) {
			smsCount = 2;
			if (charCount == MAX_CHAR_COUNT + 1) {
				showSendError(("You have reached " + (smsCount - 1)) + " SMS limit. Message will be charged as " + smsCount + " SMS");
			}
		} else {
			smsCount = MAX_MESSAGES_COUNT;
			// 301 is the first character of the third part, that is 2 × MAX_CHAR_COUNT + 1.
			if (charCount == 301) {
				showSendError(("You have reached " + (smsCount - 1)) + " SMS limit. Message will be charged as " + smsCount + " SMS");
			}
		}
		smsCountView.setText("( " + smsCount + "/" + MAX_MESSAGES_COUNT + " )");
	}

	private void initViews() {
		composeMessageField = (EditText) findViewById(R.id.compose_message_field);
		nextButton = (Button) findViewById(R.id.next_btn_field);
		organizationNameView = (TextView) findViewById(R.id.organization_code_field);
		TextView classSelectorView = (TextView) findViewById(R.id.select_class_spinner_field);
		charactersRemainingView = (TextView) findViewById(R.id.characters_remaining_field);
		charactersRemainingView.setText(String.valueOf(MAX_CHAR_COUNT*MAX_MESSAGES_COUNT));
		smsCountView = (TextView) findViewById(R.id.sms_count_field);
		smsCountView.setText(DEFAULT_CHAR_COUNT);
		selectedClass = new ClassDetails();

		// Class selection needs message text first; openClassSelection enforces this.
		classSelectorView.setOnClickListener(view -> openClassSelection());

		nextButton.setOnClickListener(view -> validateAndConfirm());

		Spinner messageSpinner = (Spinner) findViewById(R.id.spinner_field);
		String[] messagesArray = getResources().getStringArray(R.array.compose_messages_title);
		List titles = new ArrayList(messagesArray.length);
		titles.addAll(Arrays.asList(messagesArray));
		// The listener below uses this same titles list to map a position to its title.
		messageSpinner.setAdapter(new ColoredTextAdapter(this, titles));
		messageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The title becomes the prefix of the sent text, joined to the message with ", ".
				selectedMessageTitle = (String) titles.get(arg2);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});

		composeMessageField.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				String currentText = editable.toString();
				// Text with a forbidden character skips the count update; the dialog's OK removes
				// those characters, and the resulting setText runs this callback again on the
				// cleaned text.
				if(currentText.contains("&") || currentText.contains("#") || currentText.contains("'")) {
					showInvalidCharDialog(currentText);
				} else {
					updateCharacterCount(currentText.length());
				}
			}
		});
		classList = new ArrayList<>();
		selectedClasses = new ArrayList<>();
		// Holds the endpoint URLs that the request methods read.
		appSettings = ApiEndpoints.getInstance(this);
	}

	private void validateAndConfirm() {
		if(TextUtils.isEmpty(composeMessageField.getText().toString())) {
			composeMessageField.setError("compose message cannot be empty");
		} else {
			String message = "";
			// An empty class name means no single class was picked, so the confirmation targets
			// the whole organization.
			if(TextUtils.isEmpty(selectedClass.getClassName())) {
				message = "Are you really wants to send SMS to all students in your Organization?";
				showConfirmDialog(message);
			} else {
				// When a class name is set, confirmation is asked here only in the all-classes
				// case.
				if(allClassesSelected) {
					message = "Are you really wants to send SMS to all students to multiple classes";
					showConfirmDialog(message);
				}

			}
		}
	}

	private void checkBalanceAndSend() {

		// Example: with 100 students and 80 available SMS, 80 < 100 blocks sending and asks for a
		// recharge.
		int studentCount = CommonUtils.parseIntOrZero(studentsCount);
		String errorMessage;
		if(availableSms < studentCount) {
			errorMessage = getString(R.string.please_recharge_your_account);
			showSendError(errorMessage);
		} else {
			if (NetworkUtils.isNetworkAvailable(this)) {
				JSONObject request = new JSONObject();
				JSONArray jsonArray = new JSONArray();
				try {
					request.put("ContactNo", "");
					// The sent text is the chosen title, a comma and the trimmed message; the
					// contact, class and student fields are sent empty.
					request.put("SmsText", selectedMessageTitle+ ", " +composeMessageField.getText().toString().trim());
					request.put("OrganisationCode", organizationCode);
					request.put("ClassId", "");
					request.put("StudentCode", "");
					request.put("MClass", "");
					// Part count from updateCharacterCount.
					request.put("SMSChar150", smsCount);
					jsonArray.put(request);
					Map<String, String> smsRequest = new HashMap<String, String>();
					// Wrapped as a stringified one-element array under "StuApp", like the other
					// requests here.
					smsRequest.put("StuApp", jsonArray.toString());
					JSONObject jsonObjRequest = new JSONObject(smsRequest.toString());
					sendSmsRequest(jsonObjRequest);
				} catch (Exception ignored) {
					showSendError(ignored.getMessage());
					return;
				}
			} else {
				errorMessage = getString(R.string.internet_fail);
				showSendError(errorMessage);
			}
		}
	}

	private void closeScreen() {
		finish();
	}

	private void setOrganizationName(String orgName) {
		organizationNameView.setText(orgName);
	}

	private void sendOrganizationDetailsRequest(JSONObject request) {
		DebugLog.logInfo("Get Organization Details request ", request.toString());
		DebugLog.logInfo("Get Organization Details request url ", appSettings.schoolNameByCodeUrl);
		AppUtils.showLoadingDialog(SaSmsComposeView.this);
		// On success with a non-empty array, shows the first entry's OrganizationName; a failure
		// status shows the server's message; a parse or network error falls back to showing the
		// raw organization code.
		JsonObjectRequest jsonRequest = new JsonObjectRequest(Method.POST, appSettings.schoolNameByCodeUrl, request, response -> {
			AppUtils.dismissLoadingDialog();
			String orgName;
			String errorMessage;
			try {
				DebugLog.logInfo("Get Organization Details Response ", response.toString());
				// parseStatusResponse splits the named result field into a status key and a
				// message value.
				NamedValue responseNameValue = CommonUtils.parseStatusResponse(SaSmsComposeView.this, response.getString(SoapResultNames.schoolNameResult));
				String status = responseNameValue.getKey();
				String responseMessage = (String) responseNameValue.getValue();
				if (status.equalsIgnoreCase("success")) {
					JSONArray orgNames = new JSONArray(responseMessage);
					if (orgNames.length() > 0) {
						orgName = orgNames.getJSONObject(0).getString("OrganizationName");
						setOrganizationName(orgName);
					}
				} else {
					errorMessage = responseMessage;
					showErrorDialog(errorMessage);
				}
			} catch (Exception e) {
				orgName = e.getMessage();
				showErrorDialog(orgName);
				organizationNameView.setText(organizationCode);
			}
		}, error -> {
			String errorMessage = ErrorMessages.getErrorMessage(error, SaSmsComposeView.this);
			DebugLog.logDebug("Get Organization Details error", errorMessage);
			AppUtils.dismissLoadingDialog();
			showErrorDialog(errorMessage);
			organizationNameView.setText(organizationCode);
		}){
			@Override
			public Map<String, String> getHeaders() {
				HashMap<String, String> headers = new HashMap<>();
				headers.put("Content-Type", "application/json; charset=utf-8");
				return headers;
			}
		};
		SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
	}


	/**
	 * First request in the onCreate chain; the parsed classes are appended to classList, and
	 * handleClassList then decides whether to fetch the organization name.
	 */
	private void sendClassesListRequest(JSONObject request) {
		DebugLog.logInfo("Student classes list URL ", appSettings.classNamesByCodeUrl);
		DebugLog.logInfo("Student classes list request ", request.toString());
		AppUtils.showLoadingDialog(SaSmsComposeView.this);

		JsonObjectRequest jsonRequest = new JsonObjectRequest(Method.POST, appSettings.classNamesByCodeUrl, request, response -> {
			AppUtils.dismissLoadingDialog();
			try {
				DebugLog.logInfo("Student classes list Response ", response.toString());
				NamedValue responseNamedValue = CommonUtils.parseStatusResponse(SaSmsComposeView.this, response.getString(SoapResultNames.classNamesResult));
				String status = responseNamedValue.getKey();
				String responseMessage = (String) responseNamedValue.getValue();
				if (status.equalsIgnoreCase("success")) {
					JSONArray classArray = new JSONArray(responseMessage);
					if (classArray.length() > 0) {
						Gson parser = new Gson();
						// Gson maps each element of the array onto a ClassDetails.
						ClassDetails[] store = parser.fromJson(classArray.toString(), ClassDetails[].class);
						if(store != null && store.length > 0) {
							for (ClassDetails classDetails : store) {
								// Flags start unchecked, so the selection begins with nothing
								// chosen.
								classDetails.setChecked(false);
								classList.add(classDetails);
							}
						}
					}
				}
				// Runs for any status, so a failure status or an empty array ends in the "no
				// classes" dialog.
				handleClassList();
			} catch (Exception e) {
				showErrorDialog(e.getMessage());
			}
		}, error -> {
			String errorMessage = ErrorMessages.getErrorMessage(error, SaSmsComposeView.this);
			DebugLog.logInfo("Student classes list error", errorMessage);
			AppUtils.dismissLoadingDialog();
			showErrorDialog(errorMessage);
		}){
			@Override
			public Map<String, String> getHeaders() {
				HashMap<String, String> headers = new HashMap<>();
				headers.put("Content-Type", "application/json; charset=utf-8");
				return headers;
			}
		};
		SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
	}

	/**
	 * Only a non-empty list goes on to the organization-name request; otherwise the error dialog's
	 * OK closes the screen.
	 */
	private void handleClassList() {
		if(!classList.isEmpty()) {
			loadOrganizationDetails();
		} else {
			showErrorDialog(getString(R.string.no_classes_found));
		}

	}

	private void loadOrganizationDetails() {
		if (NetworkUtils.isNetworkAvailable(SaSmsComposeView.this)) {
			JSONObject request = new JSONObject();
			JSONArray jsonArray = new JSONArray();
			try {
				request.put("SCHOOLCode", organizationCode);
				jsonArray.put(request);
				Map<String, String> orgNameRequest = new HashMap<String, String>();
				orgNameRequest.put("SUCCODESenapathi", jsonArray.toString());
				JSONObject jsonObjRequest = new JSONObject(orgNameRequest.toString());
				sendOrganizationDetailsRequest(jsonObjRequest);
			} catch (Exception ignored) {
				showErrorDialog(ignored.getMessage());
				return;
			}
		} else {
			showErrorDialog(getString(R.string.internet_fail));
		}
	}


	private void sendSmsRequest(JSONObject request) {
		// Next stays disabled while the request runs; success shows a dialog whose OK closes the
		// screen, and failures go through showSendError, which enables Next again.
		AppUtils.disableView(nextButton);
		AppUtils.showLoadingDialog(SaSmsComposeView.this);
		DebugLog.logInfo("Organization Send SMS URL ", smsUrl);
		DebugLog.logInfo("Organization Send Sms request ", request.toString());
		JsonObjectRequest jsonRequest = new JsonObjectRequest(Method.POST, smsUrl, request, response -> {
			AppUtils.dismissLoadingDialog();
			String errorMessage_;
			try {
				DebugLog.logInfo("Organization Send Sms response ", response.toString());
				String resultKey = "SMS999Result";
				// The two send endpoints answer under different keys, so the all-languages key is
				// checked first; a response with neither key falls into the catch.
				if (response.has("SMS999AllLanguagesResult")) {
					resultKey = "SMS999AllLanguagesResult";
				}
				String status = response.getString(resultKey);
				if (status.equalsIgnoreCase("success")) {
					errorMessage_ = getString(R.string.sms_submitted_successfully);
					showErrorDialog(errorMessage_);
				} else if(!isFinishing()){
					errorMessage_ = getString(R.string.please_try_after_some_time);
					showSendError(errorMessage_);
				}
			} catch (Exception e) {
				showSendError(getString(R.string.please_try_after_some_time));
			}
		}, error -> {
			String errorMessage_ = ErrorMessages.getErrorMessage(error, SaSmsComposeView.this);
			DebugLog.logInfo("Organization Send Sms error", errorMessage_);
			AppUtils.dismissLoadingDialog();
			showSendError(errorMessage_);
		}){
			@Override
			public Map<String, String> getHeaders() {
				HashMap<String, String> headers = new HashMap<>();
				headers.put("Content-Type", "application/json; charset=utf-8");
				return headers;
			}
		};
		SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
	}

	private void openClassSelection() {
		// Text is required before classes can be picked.
		String message = composeMessageField.getText().toString();
		if(TextUtils.isEmpty(message)) {
			composeMessageField.setError("compose message cannot be empty");
			return;
		}
		// Every class is unchecked before the dialog opens, so each opening starts with no
		// selection.
		for(int i=0; i<classList.size(); i++) {
			ClassDetails details = classList.get(i);
			details.setChecked(false);
			classList.set(i, details);
		}
		String messageText = selectedMessageTitle +", "+message;
		// The dialog receives the title-prefixed text, the counts and the shared class list.
		SaComposeClassSelectionView classSelectionView = SaComposeClassSelectionView.newInstance(organizationCode,studentsCount,availableSms,smsCount,messageText,classList);
		classSelectionView.setListener(SaSmsComposeView.this);
		FragmentTransaction fragmentTransaction = SaSmsComposeView.this.getFragmentManager().beginTransaction();
		if (!isFinishing()) {
			classSelectionView.show(fragmentTransaction, "Show Dialog");
		}
	}

	@Override
	public void onOkClicked() {
		closeScreen();
	}

	@Override
	public void onResult(Object message) {
		if(message instanceof String) {
			String result = (String)message;
			// "regional_language" picks the all-languages URL, and any other or empty answer picks
			// the plain one; sending starts right away.
			smsUrl = !TextUtils.isEmpty(result) && result.equalsIgnoreCase("regional_language") ? appSettings.sms999AllLanguagesUrl : appSettings.sms999Url;
			checkBalanceAndSend();
		} else if(message instanceof ClassDetails) {
			ClassDetails details = (ClassDetails) message;
			// Replaces the stored class that has the same id with the returned copy, then rebuilds
			// selectedClasses from the checked flags.
			for(int i=0; i<classList.size(); i++) {
				if(classList.get(i).getId().equals(details.getId())) {
					classList.set(i, details);
				}
			}
			selectedClasses.clear();
			for(int i=0; i<classList.size(); i++) {
				if(classList.get(i).getChecked()) {
					selectedClasses.add(classList.get(i));
				}
			}
			// Example: with all 5 of 5 classes checked the flag becomes true; with 4 of 5 checked
			// it keeps its earlier value.
			if(selectedClasses.size() == classList.size()) {
				allClassesSelected = true;
			}

		} else if(message instanceof NamedValue) {
			NamedValue messageData = (NamedValue)message;
			String key = messageData.getKey();
			// Only a "success" key with the value "update" opens the organization-wide
			// confirmation.
			if(key.equalsIgnoreCase("success")) {
				Object value = messageData.getValue();
				if(value instanceof String) {
					String status = (String)value;
					if(status.equalsIgnoreCase("update")) {
						String messageText = "Are you really wants to send SMS to all students in your Organization?";
						showConfirmDialog(messageText);
					}
				}
			}
		}
	}
}

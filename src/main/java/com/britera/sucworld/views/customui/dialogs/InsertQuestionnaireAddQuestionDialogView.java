/*
 * Shows a full-screen form for one multiple-choice question with four answer options, a chosen
 * correct option and an optional picture, and posts it to the questionnaire endpoint.
 * onCreateDialog builds the dialog, binds the views, reads the class, subject, chapter and topic
 * ids and the creator code from the arguments set by newInstance, then wires the listeners. A
 * picture comes from the camera or gallery through onActivityResult, then a crop dialog, then
 * onBitmapLoaded, which keeps JPEG bytes for upload. One onResult handles the choices of both the
 * image chooser and the success prompt.
 */
package com.britera.sucworld.views.customui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.BitmapCallback;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.SpinnerItemAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class InsertQuestionnaireAddQuestionDialogView extends DialogFragment implements View.OnClickListener, LoadListener, BitmapCallback {
	@BindView(R.id.question_field)
	EditText mQuestionField;
	@BindView(R.id.answer_one_field)
	EditText mAnswerOneField;
	@BindView(R.id.answer_two_field)
	EditText mAnswerTwoField;
	@BindView(R.id.answer_three_field)
	EditText mAnswerThreeField;
	@BindView(R.id.answer_four_field)
	EditText mAnswerFourField;
	@BindView(R.id.correct_answer_spinner_field)
	Spinner mCorrectAnswerSpinnerField;
	@BindView(R.id.question_image_field)
	ImageView mQuestionImageField;
	@BindView(R.id.cancel_btn_field)
	Button mCancelBtnField;
	@BindView(R.id.submit_btn_field)
	Button mSubmitBtnField;

	/**
	 * Spinner position of the chosen answer: 0 is the prompt row, 1 to 4 are the options, and -1
	 * means nothing has been selected since the last reset.
	 */
	private int correctAnswerIndex = -1;
	private int classId, subjectId, chapterId, topicId;
	private String uniqueCode;
	/**
	 * Scaled JPEG of the cropped picture; null means the question is sent with an empty Picture
	 * value.
	 */
	private byte[] imageBytes;
	private ApiEndpoints config;
	private LoadListener listener;
	/**
	 * Set by openCamera before the capture starts, or taken from the gallery result, and read by
	 * openCropDialog.
	 */
	private Uri imageUri;
	/**
	 * Kept so notifyAndDismiss can close the dialog directly from the back key and button
	 * handlers.
	 */
	private Dialog dialog;

	@Override
	public void onOkClicked() {
		// NO-OP
	}

	/**
	 * This object is passed as listener to both the image chooser and the success prompt, so one
	 * dispatch serves both: camera and gallery start a picture source, ok leaves the screen, and
	 * cancel clears the form for another question. Other strings and non-string results are
	 * ignored.
	 */
	@Override
	public void onResult(Object object) {
		if (object == null) {
			return;
		}
		if (object instanceof String) {
			String data = (String) object;
			if (!TextUtils.isEmpty(data)) {
				if (data.equalsIgnoreCase("camera")) {
					openCamera();
				} else if (data.equalsIgnoreCase("gallery")) {
					openGallery();
				} else if (data.equalsIgnoreCase("ok")) {
					notifyAndDismiss();
				} else if (data.equalsIgnoreCase("cancel")) {
					resetForm();
				}
			}
		}
	}

	private void openCropDialog() {
		// A capture or pick that left no uri cannot be cropped, so the user is told to try again.
		if (imageUri == null) {
			showAlert(getString(R.string.please_try_after_some_time));
			return;
		}
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		CropImageDialog dialog = CropImageDialog.newInstance(imageUri.toString());
		// The crop dialog reports its result back through onBitmapLoaded on this object.
		dialog.setCropListener(this);
		dialog.show(ft, "Crop Image");
	}

	@Override
	public void onBitmapLoaded(Bitmap bitmap) {
		// Only the scaled copy is encoded for upload, while the view shows the bitmap as received.
		byte[] data = CommonUtils.bitmapToJpegBytes(AppUtils.scaleBitmap(bitmap));
		imageBytes = data;
		mQuestionImageField.setImageBitmap(bitmap);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick leaves the previous picture and bytes in place.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}

		// Request code 1 is the gallery and 0 the camera. For the camera the uri was already set
		// by openCamera, because the capture writes to the file given in EXTRA_OUTPUT, so only the
		// gallery case reads it from the result.
		switch (requestCode) {
			case 1: // Picked from Gallery; falls through to cropping
				imageUri = data.getData();
			case 0: // Captured from Camera
				openCropDialog();

				break;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.question_image_field) {
			showImageSourceDialog();
		} else if (id == R.id.submit_btn_field) {
			submitQuestion();
		} else if (id == R.id.cancel_btn_field) {
			onCancel();
		}
	}

	private void onCancel() {
		notifyAndDismiss();
	}

	/**
	 * Must run after ButterKnife.bind, since it uses the bound views.
	 */
	private void setupViews() {
		config = ApiEndpoints.getInstance(getActivity());
		mQuestionImageField.setOnClickListener(this);
		mCancelBtnField.setOnClickListener(this);
		mSubmitBtnField.setOnClickListener(this);
		List<Object> list = AppUtils.getGrades();
		// The prompt row is put first so that list positions 1 to 4 line up with the four answer
		// fields used in submitQuestion.
		list.add(0, getString(R.string.select_answer));
		SpinnerItemAdapter adapter = new SpinnerItemAdapter(getActivity(), list);
		mCorrectAnswerSpinnerField.setAdapter(adapter);
		mCorrectAnswerSpinnerField.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				// The raw position is stored; the prompt row gives 0, which submitQuestion
				// rejects.
				correctAnswerIndex = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// NO-OP
			}
		});
	}

	/**
	 * Arguments travel in the Bundle so onCreateDialog can read them back; the key strings here
	 * must match the ones read there.
	 */
	public static InsertQuestionnaireAddQuestionDialogView newInstance(String uniqueID, int classId, int subjectId, int chapterId, int topicId) {
		InsertQuestionnaireAddQuestionDialogView instance = new InsertQuestionnaireAddQuestionDialogView();
		Bundle args = new Bundle();
		args.putString("UniqueCode", uniqueID);
		args.putInt("SelectedClassID", classId);
		args.putInt("SelectedSubjectID", subjectId);
		args.putInt("SelectedChapterID", chapterId);
		args.putInt("SelectedTopicID", topicId);
		instance.setArguments(args);
		return instance;
	}

	private void showImageSourceDialog() {
		DialogUtils.showImageChooser(getActivity(), this);
	}

	private void openCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The uri is stored before launch because the camera result only confirms success, and
		// onActivityResult relies on this field.
		imageUri = AppUtils.getPhotoFileUri(getActivity());
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		// Without an app that can take the picture, the request is skipped with no message.
		if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
			startActivityForResult(intent, 0);
		}
	}

	private void openGallery() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		try {
			// A missing picker is swallowed, so the tap has no visible effect.
			startActivityForResult(Intent.createChooser(intent, "Complete action using"), 1);
		} catch (ActivityNotFoundException anfe) {
		}
	}

	/**
	 * Clears the text, the picture bytes, the shown image and the answer choice, but keeps the ids
	 * and the creator code, so the next question goes to the same topic.
	 */
	private void resetForm() {
		mQuestionField.setText("");
		mAnswerOneField.setText("");
		mAnswerTwoField.setText("");
		mAnswerThreeField.setText("");
		mAnswerFourField.setText("");
		imageBytes = null;
		correctAnswerIndex = -1;
		mCorrectAnswerSpinnerField.setSelection(0);
		mQuestionImageField.setImageDrawable(null);
	}

	private void showAlert(String text) {
		// Skips the alert when there is no activity or the activity is finishing.
		if (getActivity() != null && !getActivity().isFinishing()) {
			DialogUtils.showAlert(getActivity(), text);
		}
	}

	private void showSuccessDialog() {
		if (!getActivity().isFinishing()) {
			// The prompt answers into onResult: ok closes this dialog, and cancel clears the form
			// for the next question.
			DialogUtils.showYesNoDialog(getActivity(), "Question Inserted Successfully. \n Do you wants to go back to the Previous Screen?", this);
		}

	}

	/**
	 * Validation stops at the first empty field and marks it with an error; answers are trimmed
	 * before the check, so whitespace alone counts as empty.
	 */
	private void submitQuestion() {
		String question = mQuestionField.getText().toString().trim();
		if (TextUtils.isEmpty(question)) {
			mQuestionField.setError("Question Cannot be Empty");
			return;
		}
		String answerOne = mAnswerOneField.getText().toString().trim();
		if (TextUtils.isEmpty(answerOne)) {
			mAnswerOneField.setError("Options Answer One Cannot be Empty");
			return;
		}
		String answerTwo = mAnswerTwoField.getText().toString().trim();
		if (TextUtils.isEmpty(answerTwo)) {
			mAnswerTwoField.setError("Options Answer Two Cannot be Empty");
			return;
		}
		String answerThree = mAnswerThreeField.getText().toString().trim();
		if (TextUtils.isEmpty(answerThree)) {
			mAnswerThreeField.setError("Options Answer Three Cannot be Empty");
			return;
		}
		String answerFour = mAnswerFourField.getText().toString().trim();
		if (TextUtils.isEmpty(answerFour)) {
			mAnswerFourField.setError("Options Answer Four Cannot be Empty");
			return;
		}
		if (correctAnswerIndex == 0) {
			showAlert(getString(R.string.select_answer));
			return;
		}
		// Maps the spinner position to the answer text; for example, position 3 gives answerThree,
		// and both that text and the number 3 are sent.
		String correctAnswer = correctAnswerIndex == 1 ? answerOne : correctAnswerIndex == 2 ? answerTwo : correctAnswerIndex == 3 ? answerThree : answerFour;

		String message;
		if (NetworkUtils.isNetworkAvailable(getActivity())) {
			try {
				// The request body is a one-element array of question objects, turned into a
				// string and wrapped under the Questionar key.
				JSONArray array = new JSONArray();
				JSONObject object = new JSONObject();
				object.put("Mode", "QuestionPaper");
				object.put("SubjectId", subjectId);
				object.put("ClassId", classId);
				object.put("ChapterId", chapterId);
				object.put("TopicId", topicId);
				object.put("Question", question);
				object.put("Answer1", answerOne);
				object.put("Answer2", answerTwo);
				object.put("Answer3", answerThree);
				object.put("Answer4", answerFour);
				object.put("CorrectAnswer", correctAnswer);
				object.put("CorrectAnswerId", correctAnswerIndex);
				object.put("CreatedBy", uniqueCode);
				object.put("ModifiedBy", uniqueCode);
				// The picture is sent as Base64 text inside the same JSON.
				if (imageBytes != null) {
					object.put("Picture", CommonUtils.encodeBytesBase64(imageBytes));
				} else {
					object.put("Picture", "");
				}
				array.put(object);

				Map<String, String> questionairMap = new HashMap<>();
				questionairMap.put("Questionar", array.toString());

				// The map's string form is parsed back into a JSONObject for the request body;
				// after queuing, the method returns so no alert is shown here.
				postQuestion(new JSONObject(questionairMap.toString()));
				return;
			} catch (Exception ex) {
				message = ex.getMessage();
			}
		} else {
			message = getString(R.string.internet_fail);
		}
		showAlert(message);
	}

	private void postQuestion(JSONObject requestObj) {
		DebugLog.logInfo("insert question URL ", config.questionarUrl);
		DebugLog.logInfo("insert question request ", requestObj.toString());
		AppUtils.showLoadingDialog(getActivity());
		// Both callbacks dismiss the loading dialog before reporting.
		JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, config.questionarUrl, requestObj, response -> {
			AppUtils.dismissLoadingDialog();
			try {

				DebugLog.logInfo("insert question Response ", response.toString());
				// A success status leads to the success prompt; any other status only shows a
				// retry message and keeps the form filled.
				String result = response.optString("QuestionarResult");
				String parsedText = CommonUtils.parseStatusResponse(getActivity(), result).getKey();
				if (parsedText.equalsIgnoreCase("success")) {
					showSuccessDialog();
				} else {
					showAlert(getString(R.string.please_try_after_some_time));
				}
			} catch (Exception ex) {
				DebugLog.logDebug("insert question Response Exception", ex.getMessage());
				showAlert(ex.getMessage());
			}
		}, error -> {
			String message = ErrorMessages.getErrorMessage(error, getActivity());
			DebugLog.logDebug("insert question Response error", message);
			AppUtils.dismissLoadingDialog();
			showAlert(message);
		}) {
			@Override
			public Map<String, String> getHeaders() {
				HashMap<String, String> headers = new HashMap<>();
				headers.put("Content-Type", "application/json; charset=utf-8");
				return headers;
			}
		};
		// Sent through the app-wide request queue; the outcome arrives in the two callbacks above.
		SucApplicationController.getInstance().addToRequestQueue(jsObjRequest);
	}

	/**
	 * Shared by the cancel button, the back key and the ok choice of the success prompt; the
	 * listener is told to refresh even when nothing was submitted.
	 */
	private void notifyAndDismiss() {
		if (listener != null) {
			listener.onResult("refresh");
		}
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public void setListener(LoadListener listener) {
		this.listener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreateDialog(savedInstanceState);
		// Built directly with a full-screen style instead of using the default dialog.
		dialog = new Dialog(getActivity(), R.style.full_screen_dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(false);
		final View view = View.inflate(getActivity(), R.layout.add_questionnaire_add_questions_view, null);
		dialog.setContentView(view);

		//Handling the Hardware Back Button event in Dialog.
		dialog.setOnKeyListener((dialogInterface, keyCode, keyEvent) -> {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				notifyAndDismiss();
				// Consuming the back key keeps the dialog's own cancel from running, so back
				// behaves like the cancel button.
				return true;
			} else {
				return false;
			}
		});

		// Must come before setupViews, which uses the bound views.
		ButterKnife.bind(this, view);
		DebugLog.logInfo("DialogFragment", "InsertQuestionnaireAddQuestionDialogView");

		Bundle args = getArguments();
		// Without arguments, the ids stay 0 and the creator code stays null.
		if (args != null) {
			classId = args.getInt("SelectedClassID");
			subjectId = args.getInt("SelectedSubjectID");
			chapterId = args.getInt("SelectedChapterID");
			topicId = args.getInt("SelectedTopicID");
			uniqueCode = args.getString("UniqueCode");
		}
		setupViews();
		return dialog;
	}
}

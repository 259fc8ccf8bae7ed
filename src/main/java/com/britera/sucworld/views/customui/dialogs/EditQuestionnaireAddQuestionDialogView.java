/*
 * Full-screen dialog that edits an existing quiz question: four answer options, a correct-answer
 * choice and an optional picture, which it then posts to the questionnaire endpoint.
 * onCreateDialog inflates and binds the layout, reads the unique code and question from the
 * arguments, wires listeners in setupViews and fills the form in populateFields. Tapping the image
 * shows a chooser, and onResult maps "camera" and "gallery" to intents whose results go through
 * onActivityResult and a crop dialog to onBitmapLoaded, which stores JPEG bytes. Submit validates
 * the form, builds a JSON body and sends it; a "success_message" result tells the listener to
 * refresh and closes the dialog.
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
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.BitmapCallback;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.AnswerSet;
import com.britera.sucworld.models.QuizQuestion;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.SpinnerItemAdapter;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class EditQuestionnaireAddQuestionDialogView extends DialogFragment implements View.OnClickListener,LoadListener,
        BitmapCallback {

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
     * Ids copied from the question in populateFields and sent back unchanged in the edit request;
     * they stay 0 when no question arrives.
     */
    private int classId;
    private int topicId;
    private int chapterId;
    private int subjectId;
    /**
     * Spinner index of the correct answer. 0 is the prompt entry inserted in setupViews, and 1 to
     * 4 pick answers one to four. The spinner listener updates it, and populateFields sets it
     * directly.
     */
    private int selectedPosition = -1;
    /**
     * Image to crop: the new photo file for the camera, or the content Uri the gallery returns.
     */
    private Uri imageUri;
    /**
     * Holds the JPEG of the cropped, resized image. It stays null until an image is cropped, and
     * until then submit sends an empty "Picture", as InsertQuestionnaireAddQuestionDialogView does.
     */
    private byte[] imageBytes;

    /**
     * Set by the host through setListener; it receives "refresh" after a successful update and may
     * stay null.
     */
    private LoadListener listener;

    /**
     * Sent as both CreatedBy and ModifiedBy in the edit request.
     */
    private String uniqueCode;

    /**
     * Question being edited, read from the arguments; its Id tells the server which record to
     * update.
     */
    private QuizQuestion questionDetails;

    /**
     * Resolved in setupViews, so sendUpdateRequest relies on setupViews having run first.
     */
    private ApiEndpoints endpoints;

    private void onCancel(){
        dismissDialog();
    }

    /**
     * Dismisses only when a dialog exists and is showing, so calls made before it appears, or made
     * twice, do nothing.
     */
    private void dismissDialog(){
        Dialog dialog = getDialog();
        if (dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
    }

    /**
     * Needs imageUri from openCamera or a gallery result; without one the user sees a retry alert.
     * Because this fragment is registered as the crop listener, the cropped image comes back
     * through onBitmapLoaded.
     */
    private void openCropDialog(){

        if (imageUri == null){
            showAlert(getString(R.string.please_try_after_some_time));
            return;
        }
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        CropImageDialog dialog = CropImageDialog.newInstance(imageUri.toString());
        dialog.setCropListener(this);
        dialog.show(transaction,"Crop Image");
    }

    /**
     * Must run after ButterKnife.bind, since it attaches listeners and an adapter to the bound
     * views.
     */
    private void setupViews(){
        endpoints = ApiEndpoints.getInstance(getActivity());
        mQuestionImageField.setOnClickListener(this);
        mCancelBtnField.setOnClickListener(this);
        mSubmitBtnField.setOnClickListener(this);
        // The list from AppUtils.getGrades gets the select-answer prompt inserted at index 0,
        // which shifts every real entry up by one. This is why submitQuestion and populateFields
        // treat 0 as "nothing chosen" and 1 to 4 as the answers.
        List<Object> dataList = AppUtils.getGrades();
        dataList.add(0,getString(R.string.select_answer));
        SpinnerItemAdapter adapter = new SpinnerItemAdapter(getActivity(),dataList);
        mCorrectAnswerSpinnerField.setAdapter(adapter);
        mCorrectAnswerSpinnerField.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the raw index, prompt included; submitQuestion turns it into an answer.
                selectedPosition = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Stores the code and the question as fragment arguments, which Android keeps across
     * re-creation; onCreateDialog reads them back under the same keys.
     */
    public static EditQuestionnaireAddQuestionDialogView newInstance(String uniqueCode, QuizQuestion questionDetails){
        EditQuestionnaireAddQuestionDialogView dialogView = new EditQuestionnaireAddQuestionDialogView();
        Bundle args = new Bundle();
        args.putString("UniqueCode",uniqueCode);
        args.putSerializable("WorkSheetQuestionDetails",questionDetails);
        dialogView.setArguments(args);
        return dialogView;
    }

    /**
     * Skips the chooser while the activity is finishing; the user's choice arrives later in
     * onResult.
     */
    private void showImageChooser(){
        if (getActivity().isFinishing()) return;
        DialogUtils.showImageChooser(getActivity(),this);
    }

    private void openCamera(){
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The new photo Uri is stored before launch so that, through EXTRA_OUTPUT, the camera
        // writes the picture there. onActivityResult code 0 then crops from imageUri without
        // reading the returned data.
        imageUri = AppUtils.getPhotoFileUri(getActivity());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // Launches only if some app can handle the capture intent; otherwise nothing happens.
        if(intent.resolveActivity(getActivity().getPackageManager()) != null){
            startActivityForResult(intent, 0);
        }
    }

    private void openGallery(){
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        try {
            // Request code 1 sends the picked image to the gallery branch of onActivityResult.
            startActivityForResult(Intent.createChooser(intent, "Complete action using"), 1);
        }catch(ActivityNotFoundException e){
            // no app available to pick an image
        }
    }

    /**
     * Skips the alert when the fragment has no activity or the activity is finishing.
     */
    private void showAlert(String msg){
        if (getActivity() == null || getActivity().isFinishing()) return;
        DialogUtils.showAlert(getActivity(),msg);
    }

    /**
     * Hands this fragment to the success dialog as its LoadListener.
     */
    private void showUpdateSuccess(){
        if(getActivity().isFinishing())
            return;
        DialogUtils.showSuccessDialog(getActivity(),"Question Updated Successfully.",this);
    }

    /**
     * Validates in screen order and stops at the first problem. Each empty trimmed field gets an
     * inline error, and spinner position 0 gets an alert. For example, with every field filled and
     * selectedPosition 3, CorrectAnswer is the trimmed third answer and CorrectAnswerId is 3.
     */
    private void submitQuestion(){

        String question = mQuestionField.getText().toString().trim();
        if (TextUtils.isEmpty(question)){
            mQuestionField.setError(getString(R.string.question_cannot_be_empty));
            return;
        }

        String answerOne = mAnswerOneField.getText().toString().trim();
        if (TextUtils.isEmpty(answerOne)){
            mAnswerOneField.setError(getString(R.string.options_answer_one_cannot_be_empty));
            return;
        }

        String answerTwo = mAnswerTwoField.getText().toString().trim();
        if (TextUtils.isEmpty(answerTwo)){
            mAnswerTwoField.setError(getString(R.string.options_answer_two_cannot_be_empty));
            return;
        }

        String answerThree = mAnswerThreeField.getText().toString().trim();
        if (TextUtils.isEmpty(answerThree)){
            mAnswerThreeField.setError(getString(R.string.options_answer_three_cannot_be_empty));
            return;
        }

        String answerFour = mAnswerFourField.getText().toString().trim();
        if (TextUtils.isEmpty(answerFour)){
            mAnswerFourField.setError(getString(R.string.options_answer_four_cannot_be_empty));
            return;
        }
        if (selectedPosition == 0){
            showAlert(getString(R.string.select_answer));
            return;
        }

        String correctAnswer;
        if (selectedPosition == 1){
            correctAnswer = answerOne;
        }else if(selectedPosition == 2){
            correctAnswer = answerTwo;
        }else if(selectedPosition == 3){
            correctAnswer = answerThree;
        }else {
            correctAnswer = answerFour;
        }
        // Holds the message shown when the request is not sent: either the offline text or the
        // message of an exception thrown while the body is built.
        String networkError = null;
        if (NetworkUtils.isNetworkAvailable(getActivity())){
            try {
                JSONArray array = new JSONArray();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("Mode","Edit");
                // Id identifies the record being edited. The four context ids come from the
                // question via populateFields, not from the form.
                jsonObject.put("Id",questionDetails.getId());
                jsonObject.put("SubjectId",subjectId);
                jsonObject.put("ClassId",classId);
                jsonObject.put("ChapterId",chapterId);
                jsonObject.put("TopicId",topicId);
                jsonObject.put("Question",question);
                jsonObject.put("Answer1",answerOne);
                jsonObject.put("Answer2",answerTwo);
                jsonObject.put("Answer3",answerThree);
                jsonObject.put("Answer4",answerFour);
                jsonObject.put("CorrectAnswer",correctAnswer);
                jsonObject.put("CorrectAnswerId",selectedPosition);
                jsonObject.put("CreatedBy",uniqueCode);
                jsonObject.put("ModifiedBy",uniqueCode);
                if (imageBytes != null){
                    // The JPEG bytes from onBitmapLoaded are sent as Base64 text.
                    jsonObject.put("Picture", CommonUtils.encodeBytesBase64(imageBytes));
                }else{
                    jsonObject.put("Picture","");
                }
                array.put(jsonObject);
                // The array is serialized, put in a single-entry map under Questionar, and the
                // map's text is parsed back into the JSONObject that becomes the request body.
                Map<String,String> map = new HashMap<>();
                map.put("Questionar",array.toString());
                JSONObject object = new JSONObject(map.toString());
                sendUpdateRequest(object);
                // Returning here means the alert below only appears for the offline case or a
                // build failure.
                return;

            }catch (Exception e){
                networkError = e.getMessage();
            }
        }else{
            networkError = getString(R.string.internet_fail);
        }
        showAlert(networkError);
    }

    /**
     * Shows the shared loading dialog, then queues a JSON POST on the application's request queue;
     * the response and error callbacks each dismiss the loading dialog before reporting. The
     * reply's QuestionarResult text is parsed by CommonUtils, and its key is compared with
     * "success" ignoring case.
     */
    private void sendUpdateRequest(JSONObject requestObject){

        String url = endpoints.questionarUrl;
        DebugLog.logInfo("update question URL ",url);
        DebugLog.logInfo("update question request ",requestObject.toString());
        AppUtils.showLoadingDialog(getActivity());
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url,requestObject,response -> {
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("update question Response ",response.toString());
                // optString returns an empty string rather than throwing when the key is absent,
                // so that text still goes to parseStatusResponse.
                String responseString = response.optString("QuestionarResult");
                String status = CommonUtils.parseStatusResponse(getActivity(),responseString).getKey();
                if (status.equalsIgnoreCase("success")){
                    showUpdateSuccess();
                }else{
                    showAlert(getString(R.string.please_try_after_some_time));
                }
            }catch (Exception e){
                DebugLog.logDebug("update question Response Exception", e.getMessage());
                // Any exception while the reply is handled is shown to the user as an alert with
                // its message.
                showAlert(e.getMessage());
            }
        },error -> {
            String errorMessage = ErrorMessages.getErrorMessage(error,getActivity());
            DebugLog.logDebug("update question Response error",errorMessage);
            AppUtils.dismissLoadingDialog();
            showAlert(errorMessage);
        }){
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String,String> headers = new HashMap<>();
                headers.put("Content-Type","application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(request);
    }

    /**
     * Copies the ids and the question text first, so they are set even when no answer options
     * exist. The answer fields and the spinner are filled from the first AnswerSet only. The
     * correct answer is matched against answers one to three ignoring case, and anything else
     * selects position 4; for example, a correct answer equal to answer two gives position 2.
     */
    private void populateFields(){

        if (questionDetails == null){
            showAlert(getString(R.string.please_try_after_some_time));
            return;
        }
        chapterId = questionDetails.getChapterId();
        classId = questionDetails.getClassId();
        topicId = questionDetails.getTopicId();
        subjectId = questionDetails.getSubjectId();
        mQuestionField.setText(questionDetails.getQuestion());
        String correctAnswer = questionDetails.getCorrectAnswer();
        List<AnswerSet> answerSetList = questionDetails.getAnswerOptions();
        // With no answer sets, the answer fields and the spinner keep their current contents.
        if (answerSetList == null || answerSetList.isEmpty()) return;
        AnswerSet answerSet = answerSetList.get(0);
        String answerOne = answerSet.getAnswer1();
        String answerTwo = answerSet.getAnswer2();
        String answerThree = answerSet.getAnswer3();
        String answerFour = answerSet.getAnswer4();
        mAnswerOneField.setText(answerOne);
        mAnswerTwoField.setText(answerTwo);
        mAnswerThreeField.setText(answerThree);
        mAnswerFourField.setText(answerFour);
        // spinner position 0 is the "select answer" entry
        if (correctAnswer.equalsIgnoreCase(answerOne)){
            selectedPosition = 1;
        }else if(correctAnswer.equalsIgnoreCase(answerTwo)){
            selectedPosition = 2;
        }else if(correctAnswer.equalsIgnoreCase(answerThree)){
            selectedPosition = 3;
        }else{
            selectedPosition = 4;
        }
        // Changing the spinner selection can also fire onItemSelected, which writes the same index
        // back.
        mCorrectAnswerSpinnerField.setSelection(selectedPosition);
    }

    @Override
    public void onOkClicked() {

    }

    /**
     * Handles string results. "camera" and "gallery" start the matching image pick, and
     * "success_message" tells the listener to refresh and then closes this dialog. Null,
     * non-string, empty and unknown values are ignored.
     */
    @Override
    public void onResult(Object obj) {
        if (obj == null) return;
        if(obj instanceof String){
            String value = (String) obj;
            if (!TextUtils.isEmpty(value)){
                if(value.equalsIgnoreCase("camera")){
                    //open camera
                    openCamera();
                }else if(value.equalsIgnoreCase("gallery")){
                    //open gallery
                    openGallery();
                }else if(value.equalsIgnoreCase("success_message")){
                    if (listener != null){
                        listener.onResult("refresh");
                    }
                    dismissDialog();
                }
            }

        }
    }

    /**
     * Receives a bitmap through BitmapCallback. The scaled copy is what gets encoded for upload,
     * while the image view shows the bitmap as received.
     */
    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        Bitmap image = AppUtils.scaleBitmap(bitmap);
        imageBytes = CommonUtils.bitmapToJpegBytes(image);
        mQuestionImageField.setImageBitmap(bitmap);
    }

    public void setListener(LoadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) return;
        switch (requestCode){
            case 0:
                //image is taken
                openCropDialog();
                break;
            case 1:
                //image is picked from gallery
                Uri selectedImage = data.getData();
                imageUri = selectedImage;
                openCropDialog();
                break;

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.question_image_field:
                showImageChooser();
                break;
            case R.id.cancel_btn_field:
                onCancel();
                break;
            case R.id.submit_btn_field:
                submitQuestion();
                break;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        Dialog dialog = new Dialog(getActivity(),R.style.full_screen_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        View view = View.inflate(getActivity(),R.layout.add_questionnaire_add_questions_view,null);
        dialog.setContentView(view);
        ButterKnife.bind(this, view);
        DebugLog.logInfo("DialogFragment","InsertQuestionnaireAddQuestionDialogView");
        Bundle bundle = getArguments();
        if (bundle != null){
            uniqueCode = bundle.getString("UniqueCode");
            questionDetails = (QuizQuestion) bundle.getSerializable("WorkSheetQuestionDetails");
        }
        setupViews();
        populateFields();
        return dialog;
    }
}

/*
 * Collects a multiple-choice question with four answer options, a chosen correct option and an
 * optional picture, then posts it as JSON to the lessons endpoint. newInstance stores the
 * worksheet context in the fragment arguments, and onCreateDialog reads it before bindViews wires
 * the fields. Tapping the image opens a source chooser whose reply reaches onResult as "camera" or
 * "gallery". The camera or picker result arrives in onActivityResult, which hands imageUri to a
 * crop dialog that stores JPEG bytes in imageBytes. submitSelected validates the input and builds
 * the payload, and sendQuestionRequest posts it; onResult turns "success_message" into a "refresh"
 * for resultListener and closes the dialog.
 */
package com.britera.sucworld.views.customui.dialogs

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.support.v4.app.DialogFragment
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.callbacks.BitmapCallback
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.models.NamedValue
import com.britera.sucworld.models.QuizQuestion
import com.britera.sucworld.network.DelegatingNetworkService
import com.britera.sucworld.network.NetworkServiceImpl
import com.britera.sucworld.utils.ApiEndpoints
import com.britera.sucworld.utils.AppUtils
import com.britera.sucworld.utils.CommonUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.DialogUtils
import com.britera.sucworld.utils.NetworkUtils
import com.britera.sucworld.utils.UriPathResolver
import com.britera.sucworld.views.customui.adapters.TextArrayAdapter
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

class AddQuestionDialog : DialogFragment(), LoadListener {
    /**
     * Caller-supplied listener; it receives "refresh" when onResult handles "success_message".
     */
    private var resultListener: LoadListener? = null
    /**
     * Subject, chapter and class ids are copied from workSheetQuestion in onCreateDialog and sent
     * unchanged in the request.
     */
    private var subjectId: Int = 0
    private var chapterId: Int = 0
    private var classId: Int = 0
    private var uniqueCode: String? = null
    private var organizationCode: String? = null
    private var workSheetQuestion: QuizQuestion? = null
    private var questionField: EditText? = null
    private var answerOneField: EditText? = null
    private var answerTwoField: EditText? = null
    private var answerThreeField: EditText? = null
    private var answerFourField: EditText? = null
    /**
     * Only ever emptied, by clearCache when the view is destroyed.
     */
    private var cacheMap: HashMap<Any, Any>? = null
    private var questionImageView: ImageView? = null
    /**
     * Spinner position of the correct answer. Row 0 is the "select answer" prompt, and rows 1 to 4
     * map to the four answer fields.
     */
    private var correctAnswerId = -1
    /**
     * Set to the camera output file in openCamera, or to the copied gallery file in
     * onActivityResult. cropSelectedImage reads it.
     */
    private var imageUri: Uri? = null
    /**
     * JPEG bytes of the last cropped image. Null means no picture, so the request has no "Picture"
     * key.
     */
    private var imageBytes: ByteArray? = null

    private fun dismissDialog() {
        val dialog = dialog
        dialog?.run {
            if (isShowing) {
                dismiss()
            }
        }
    }

    fun clearCache() {
        cacheMap?.clear()
    }

    fun setResultListener(interfaceListener: LoadListener) {
        resultListener = interfaceListener
    }

    /**
     * The camera writes the full image into the file behind imageUri, passed as EXTRA_OUTPUT, and
     * returns with request code 0. If no app can handle the intent, nothing happens.
     */
    private fun openCamera() {
        if (AppUtils.hasCameraPermission(activity)) {
            val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            imageUri = AppUtils.getPhotoFileUri(activity)
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)

            val packageManager = activity?.packageManager!!
            if (takePictureIntent.resolveActivity(packageManager) != null) {
                startActivityForResult(takePictureIntent, 0)
            }
        } else {
            showPermissionDenied()
        }
    }

    /**
     * Opens a single-image picker that returns with request code 1. If no picker exists, the
     * ActivityNotFoundException is swallowed and nothing is shown.
     */
    private fun openGallery() {
        if (AppUtils.hasStoragePermission(activity)) {
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.type = "image/*"
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)
            try {
                startActivityForResult(Intent.createChooser(intent, "Complete action using"), 1)
            } catch (e: ActivityNotFoundException) {
            }
        } else {
            showPermissionDenied()
        }
    }

    /**
     * Only RESULT_OK is handled, so a cancelled camera or picker leaves imageUri and imageBytes as
     * they were.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // request code 1: gallery pick, 0: camera capture
            when (requestCode) {
                1 -> {
                    // The picked content URI is resolved to a file path and copied into a new app
                    // folder file, so cropping works on that copy. If the path or folder file is
                    // null, the pick is silently dropped.
                    val uri = data!!.data
                    val path = UriPathResolver.getPath(activity!!, uri)
                    path?.run {
                        val file = File(path)
                        val folderFile = AppUtils.createFolderFile(activity)
                        folderFile?.run {
                            AppUtils.copyFile(file.absoluteFile, this.absoluteFile)
                            imageUri = Uri.fromFile(this)
                            cropSelectedImage()
                        }
                    }
                }
                // The camera has already written into imageUri, so cropping can start directly.
                0 -> cropSelectedImage()
            }
        }
    }

    private fun cropSelectedImage() {
        // Without an image URI there is nothing to crop, and an alert asks the user to retry.
        imageUri?.let { uri ->
            DebugLog.logInfo("Image Captured URI", uri.toString())
            val cropImageDialog = CropImageDialog.newInstance(uri.toString())
            cropImageDialog.setCropListener(object : BitmapCallback {
                override fun onBitmapLoaded(bitmap: Bitmap) {
                    // A new crop replaces any earlier picture, both in the bytes sent and in the
                    // preview.
                    imageBytes = CommonUtils.bitmapToJpegBytes(bitmap)
                    questionImageView?.setImageBitmap(bitmap)
                }
            })
            cropImageDialog.show(activity?.fragmentManager, "Image Crop")
        } ?: run {
            showAlert(getString(R.string.please_try_after_some_time))
        }
    }

    private fun showPermissionDenied() {
        if (!activity?.isFinishing!!) {
            DialogUtils.showPermissionsDialog(activity)
        }
    }

    /**
     * Must run after the dialog's content view is inflated, since it looks up every field in that
     * view.
     */
    private fun bindViews(view: View) {
        val sendButton = view.findViewById<Button>(ViewIds.submit_btn_field)
        val cancelButton = view.findViewById<Button>(ViewIds.cancel_btn_field)
        cancelButton.setOnClickListener { dismissDialog() }

        questionField = view.findViewById(ViewIds.question_field)
        answerOneField = view.findViewById(ViewIds.answer_one_field)
        answerTwoField = view.findViewById(ViewIds.answer_two_field)
        answerThreeField = view.findViewById(ViewIds.answer_three_field)
        answerFourField = view.findViewById(ViewIds.answer_four_field)
        val correctAnswerSpinner = view.findViewById(ViewIds.correct_answer_spinner_field) as Spinner

        questionImageView = view.findViewById(ViewIds.question_image_field)
        sendButton.setOnClickListener { submitSelected() }

        // The prompt is inserted at index 0, so choosing row 2, for example, sets correctAnswerId
        // to 2 and later selects answerTwo.
        val answers = AppUtils.getGrades()
        answers.add(0, getString(R.string.select_answer))
        val answerArrayAdapter = TextArrayAdapter(activity!!, R.layout.custom_spinner_view, answers)
        correctAnswerSpinner.adapter = answerArrayAdapter
        correctAnswerSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            // The raw spinner position is stored, so selecting the prompt again resets the value
            // to 0.
            override fun onItemSelected(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
                correctAnswerId = position
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

        questionImageView?.setOnClickListener { showImageSourceChooser() }
    }

    private fun showImageSourceChooser() {
        if (!activity?.isFinishing!!) {
            // This fragment is passed as the LoadListener, so the chooser's answer comes back
            // through onResult.
            DialogUtils.showImageChooser(activity, this)
        }
    }

    override fun onOkClicked() {
    }

    /**
     * Routes string commands from the helper dialogs. Non-string data and unknown strings are
     * ignored.
     */
    override fun onResult(data: Any?) {
        when (data) {
            is String -> {
                when (data) {
                    "camera" -> openCamera()
                    "gallery" -> openGallery()
                    "success_message" -> {
                        resultListener?.onResult("refresh")
                        dismissDialog()
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

    /**
     * Order matters here: the dialog is built, the layout is inflated and set, the arguments are
     * read, and only then are the views bound.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        val ctx = activity!!
        val dialog = Dialog(ctx, R.style.DialogFragmentStyle)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCanceledOnTouchOutside(false)
        // The back key closes the dialog. Returning false leaves the event unconsumed.
        dialog.setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_BACK)
                dismissDialog()
            false
        }

        val view = View.inflate(ctx, R.layout.add_questionnaire_add_questions_view, null)
        dialog.setContentView(view)
        DebugLog.logInfo("DialogFragment", "CreateWorkSheetQuestionDialogView")

        // The keys must match those written in newInstance. The ids are forced non-null, so a
        // missing question or id throws NullPointerException here.
        arguments?.run {
            uniqueCode = getString("UniqueCode")
            organizationCode = getString("OrganizationCode")
            workSheetQuestion = getSerializable("WorkSheetQuestionDetails") as QuizQuestion?

            classId = workSheetQuestion?.classId!!
            chapterId = workSheetQuestion?.chapterId!!
            subjectId = workSheetQuestion?.subjectId!!
        }

        bindViews(view)
        return dialog
    }

    private fun submitSelected() {
        // Fields are checked top to bottom, and only the first empty one gets an error before
        // returning. If the question and answer one are filled but answer two is blank, only
        // answerTwoField shows an error.
        var workSheetQuestionDescription: String = questionField?.text.toString().trim()
        if (TextUtils.isEmpty(workSheetQuestionDescription)) {
            questionField?.error = getString(R.string.question_cannot_be_empty)
            return
        }

        val answerOne: String = answerOneField?.text.toString().trim()
        if (TextUtils.isEmpty(answerOne)) {
            answerOneField?.error = getString(R.string.options_answer_one_cannot_be_empty)
            return
        }

        val answerTwo: String = answerTwoField?.text.toString().trim()
        if (TextUtils.isEmpty(answerTwo)) {
            answerTwoField?.error = getString(R.string.options_answer_two_cannot_be_empty)
            return
        }

        val answerThree: String = answerThreeField?.text.toString().trim()
        if (TextUtils.isEmpty(answerThree)) {
            answerThreeField?.error = getString(R.string.options_answer_three_cannot_be_empty)
            return
        }

        val answerFour: String = answerFourField?.text.toString().trim()
        if (TextUtils.isEmpty(answerFour)) {
            answerFourField?.error = getString(R.string.options_answer_four_cannot_be_empty)
            return
        }

        // Position 0 is the prompt row, so a real answer must be chosen before sending.
        if (correctAnswerId == 0) {
            showToast(getString(R.string.select_answer))
            return
        }

        // Maps the spinner position to the option text. For example, 3 gives answerThree, and any
        // value outside 1 to 3 falls to answerFour.
        val correctAnswer: String = when (correctAnswerId) {
            1 -> answerOne
            2 -> answerTwo
            3 -> answerThree
            else -> answerFour
        }


        if (NetworkUtils.isNetworkAvailable(activity)) {
            try {
                val onlineEducationLessonsArrayList = JSONArray()
                val workSheetQuestionJsonObject = JSONObject()
                // The payload carries the worksheet context from the arguments, the four options,
                // and the correct answer as both text and position. The user code is sent as both
                // creator and modifier.
                workSheetQuestionJsonObject.put("Mode", "QuestionPaper")
                workSheetQuestionJsonObject.put("OCODE", organizationCode)
                workSheetQuestionJsonObject.put("SubjectId", subjectId)
                workSheetQuestionJsonObject.put("SubjectId", subjectId)
                workSheetQuestionJsonObject.put("ClassId", classId)
                workSheetQuestionJsonObject.put("ChapterId", chapterId)
                workSheetQuestionJsonObject.put("WorkSheetId", workSheetQuestion?.workSheetId)
                workSheetQuestionJsonObject.put("WorkSheetName", workSheetQuestion?.workSheetName)
                workSheetQuestionJsonObject.put("Question", workSheetQuestionDescription)
                workSheetQuestionJsonObject.put("Answer1", answerOne)
                workSheetQuestionJsonObject.put("Answer2", answerTwo)
                workSheetQuestionJsonObject.put("Answer3", answerThree)
                workSheetQuestionJsonObject.put("Answer4", answerFour)
                workSheetQuestionJsonObject.put("CorrectAnswer", correctAnswer)
                workSheetQuestionJsonObject.put("CorrectAnswerId", correctAnswerId)

                workSheetQuestionJsonObject.put("CreatedBy", uniqueCode)
                workSheetQuestionJsonObject.put("ModifiedBy", uniqueCode)
                // The picture is sent Base64-encoded, and only when a crop produced bytes.
                imageBytes?.run {
                    workSheetQuestionJsonObject.put("Picture", CommonUtils.encodeBytesBase64(this))
                }

                // The single question is wrapped in an array under "OnlineEducationLessons". The
                // map's string form is then parsed back into a JSONObject.
                onlineEducationLessonsArrayList.put(workSheetQuestionJsonObject)
                val params: HashMap<String, String> = HashMap()
                params["OnlineEducationLessons"] = onlineEducationLessonsArrayList.toString()
                val jsonObjectParams = JSONObject(params.toString())
                sendQuestionRequest(jsonObjectParams)
            } catch (ex: Exception) {
                showToast(ex.message)
            }
        } else {
            showToast(getString(R.string.internet_fail))
        }
    }

    private fun showAlert(message: String?) {
        if (!activity?.isFinishing!!)
            DialogUtils.showOkDialog(activity, message, this)
    }

    /**
     * Shows the message through DialogUtils.showAlert, but only when the activity exists and is
     * not finishing.
     */
    private fun showToast(message: String?) {
        if (activity?.isFinishing == false)
            DialogUtils.showAlert(activity, message)
    }

    /**
     * This fragment is the listener for the success dialog, so any string that dialog reports
     * reaches onResult.
     */
    private fun showSubmitSuccess() {
        if (!activity?.isFinishing!!)
            DialogUtils.showSuccessDialog(activity, getString(R.string.question_submitted_successfully), this)
    }

    /**
     * A loading dialog is shown before the post and dismissed in finally, so it closes on success,
     * on error text and on exceptions alike.
     */
    private fun sendQuestionRequest(input: JSONObject) {
        val requestUrl = ApiEndpoints.getInstance(activity).onlineEducationLessonsUrl
        DebugLog.logInfo("create work sheet question details request url ", requestUrl)
        DebugLog.logInfo("create work sheet question details request ", input.toString())

        val serverPostRequest = DelegatingNetworkService(NetworkServiceImpl.create())
        val progressDialog = ProgressDialogHelper.companion.createLoadingDialog(activity)
        progressDialog.show()
        serverPostRequest.requestPost(activity!!, requestUrl, input) { result ->
            try {
                when (result) {
                    is JSONObject -> {
                        DebugLog.logInfo("create work sheet question details response", result.toString())
                        // The status text under "OnlineEducationLessonsResult" is parsed into a
                        // NamedValue. Key "success" shows the success dialog, and any other key
                        // shows the value as the message.
                        val message = result.optString("OnlineEducationLessonsResult")
                        val apiResult: NamedValue = CommonUtils.parseStatusResponse(activity, message)
                        val resultMessage: String = apiResult.value as String
                        if (apiResult.key == "success") {
                            showSubmitSuccess()
                        } else {
                            showToast(resultMessage)
                        }
                    }
                    is String -> {
                        // A String result carries error text and is shown to the user as is.
                        DebugLog.logDebug("create work sheet question details response error", result)
                        showToast(result)
                    }
                }
            } catch (ex: Exception) {
                DebugLog.logDebug("create work sheet question details response exception", ex.message)
                showToast(ex.message)
            } finally {
                progressDialog.dismiss()
            }
        }
    }

    companion object {
        /**
         * Every value goes into the arguments bundle under the keys that onCreateDialog reads
         * back, so the values are restored when the fragment is recreated.
         */
        fun newInstance(
                uniqueCode: String?,
                organizationCode: String?,
                createWorkSheetQuestionDetails: QuizQuestion?
        ): AddQuestionDialog {
            val createWorkSheetQuestionDialog = AddQuestionDialog()

            val args = Bundle()
            args.putString("UniqueCode", uniqueCode)
            args.putString("OrganizationCode", organizationCode)
            args.putSerializable("WorkSheetQuestionDetails", createWorkSheetQuestionDetails)
            createWorkSheetQuestionDialog.arguments = args

            return createWorkSheetQuestionDialog
        }
    }
}

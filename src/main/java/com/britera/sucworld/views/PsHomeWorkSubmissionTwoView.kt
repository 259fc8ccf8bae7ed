/*
 * Shows the attachments of one homework notice for a student, lets the user add photos from the
 * camera or gallery, uploads them in the background and deletes them on request. On creation it
 * posts a "GetHomeworkAttachements" request and fills the shared submissions list, which the
 * adapter reads directly, so every change to that list is followed by a notify call. New images
 * become pending Submission entries in onActivityResult. uploadPendingAttachments then starts
 * UploadHomeWorkSubmissionService for each pending entry, and resultCallback marks an entry
 * uploaded when the service answers. Dialogs and the adapter report back through onResult, which
 * dispatches on the type and value of the data. A delete goes through a confirm dialog and then
 * the server request, and the row is removed when "success_message" arrives.
 */
package com.britera.sucworld.views

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.Button
import com.google.gson.Gson
import com.britera.sucworld.R
import com.britera.sucworld.broadcastreceivers.CallbackResultReceiver
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.models.Notice
import com.britera.sucworld.models.NamedValue
import com.britera.sucworld.models.Submission
import com.britera.sucworld.network.DelegatingNetworkService
import com.britera.sucworld.network.NetworkServiceImpl
import com.britera.sucworld.services.UploadHomeWorkSubmissionService
import com.britera.sucworld.utils.ApiEndpoints
import com.britera.sucworld.utils.AndroidUtils
import com.britera.sucworld.utils.AppUtils
import com.britera.sucworld.utils.CommonUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.DialogUtils
import com.britera.sucworld.utils.NetworkUtils
import com.britera.sucworld.utils.UriPathResolver
import com.britera.sucworld.views.customui.RecyclerItemClickListener
import com.britera.sucworld.views.customui.adapters.HomeWorkAttachmentsAdapter
import com.britera.sucworld.views.customui.dialogs.HomeWorksApprovalsDialog
import com.britera.sucworld.views.customui.dialogs.ProgressDialogHelper
import org.json.JSONArray
import org.json.JSONObject
import java.util.HashMap

/**
 * Acts as the LoadListener for its own adapter and dialogs, so all of their results arrive in
 * onResult.
 */
class PsHomeWorkSubmissionTwoView : AppCompatActivity(), LoadListener {

    /**
     * Read from the "role_id" extra and only compared with "4", which decides whether a delete may
     * be offered.
     */
    private var roleId: String? = null
    private var uniqueCode: String? = null
    /**
     * Sent as SCODE in the attachments request and handed to the approval dialog.
     */
    private var selectedStudentDetails: String? = null
    private var apiEndpoints: ApiEndpoints? = null
    private var progressDialog: Dialog? = null
    private var notice: Notice? = null
    private var adapter: HomeWorkAttachmentsAdapter? = null
    /**
     * Set in openCamera before the camera is launched and read in onActivityResult. Both are saved
     * in onSaveInstanceState so they survive the activity being recreated while the camera app is
     * in front.
     */
    private var photoUri: Uri? = null
    /**
     * Set by onResult just before the delete confirm. Its id is sent by deleteHomeWorkAttachment,
     * and it is the entry removed by removeSelectedSubmission.
     */
    private var selectedSubmission: Submission? = null
    private var photoFileName: String? = null

    /**
     * The same list object is given to the adapter, so it must only be changed on the main thread
     * and followed by a notify call. Items that are not Submission are skipped by every loop here.
     */
    private val submissions = mutableListOf<Any>()
    /**
     * Entries whose upload service has already been started. They are compared by identity, so a
     * later pass over submissions never starts a second upload for the same object.
     */
    private val uploadsInProgress = mutableListOf<Submission>()


    /**
     * Receives the upload service's answers through CallbackResultReceiver; only result code 0 is
     * handled, and any other code leaves the entry pending.
     */
    private val resultCallback = object : CallbackResultReceiver.ResultCallback {
        override fun onResult(resultCode: Int, resultData: Bundle) {
            when (resultCode) {
                0 -> {
                    val details = resultData.getSerializable("HomeWorkDetails") as Submission
                    val size = submissions.size
                    for (i in 0 until size) {
                        val item = submissions[i]
                        if (item is Submission) {
                            // Matches the pending item whose id and attachment equal those sent to
                            // the service, swaps that id for the returned position and stops.
                            if (item.id == details.id && item.attachment == details.attachment && !item.isImageUploaded) {
                                // Example: a pending entry with id 57 and attachment "/a.jpg" is
                                // answered with id 57, attachment "/a.jpg" and position 12. The
                                // entry's id becomes 12, it is flagged uploaded, and only its row
                                // is redrawn.
                                item.id = details.position
                                item.isImageUploaded = true
                                submissions[i] = item
                                adapter?.notifyItemChanged(i)
                                return
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores the camera target before anything else, so a camera result delivered after
        // recreation still knows the file name.
        photoFileName = savedInstanceState?.getString("PhotoFileName")
        photoUri = savedInstanceState?.getParcelable<Uri>("PhotoUri")
        setContentView(R.layout.ps_home_work_submission_two_view)

        DebugLog.logInfo("Activity", "PsHomeWorkSubmissionTwoView")

        intent.extras?.let {
            uniqueCode = it.getString("UniqueCode")
            notice = it.getSerializable("Details") as Notice?
            selectedStudentDetails = it.getString("SelectedStudentDetails")
            roleId = it.getString("role_id")
        }

        // Must run before the request, because requestAttachments shows progressDialog and
        // refreshAdapter uses the adapter, and both are created in setupViews.
        setupViews()
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {

                val innerObject = JSONObject()
                val lJsonArray = JSONArray()

                innerObject.put("Mode", "GetHomeworkAttachements")
                innerObject.put("SCODE", selectedStudentDetails)
                innerObject.put("HomeWorkID", notice?.sno)
                lJsonArray.put(innerObject)

                val parameters = HashMap<String, String>()
                parameters["HomeworkAttachements"] = lJsonArray.toString()

                // the map's toString form is parsed back into a JSONObject
                requestAttachments(JSONObject(parameters.toString()))
            } catch (e: Exception) {
                showError(e.message)
            }

        } else {
            // Offline, no request is made and the list stays empty apart from the alert.
            showError(getString(R.string.internet_fail))
        }

    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("PhotoFileName", photoFileName)
        outState.putParcelable("PhotoUri", photoUri)
    }

    private fun setupViews() {
        apiEndpoints = ApiEndpoints.getInstance(this)
        progressDialog = ProgressDialogHelper.companion.createLoadingDialog(this)

        findViewById<RecyclerView>(R.id.homeWorksListField).setHasFixedSize(false)

        val dividerItemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        dividerItemDecoration.setDrawable(
            ContextCompat.getDrawable(this, R.drawable.recycler_decoration_divider)!!
        )
        findViewById<RecyclerView>(R.id.homeWorksListField).addItemDecoration(dividerItemDecoration)

        // The button is hidden by the layout unless this passes. A notice with sno 5 shows it, and
        // sno -1 keeps it hidden. A null notice also shows it, since null != -1.
        if (notice?.sno != -1) {
            val addBtn = findViewById<Button>(R.id.addSubmissionBtnField)
            addBtn.visibility = View.VISIBLE
        }

        findViewById<Button>(R.id.addSubmissionBtnField).setOnClickListener {
            showImageChooser()
        }

        // The adapter gets the shared list and this activity as its listener, which is how
        // Submission clicks reach onResult.
        adapter = HomeWorkAttachmentsAdapter(this, submissions, this)

        findViewById<RecyclerView>(R.id.homeWorksListField).adapter = adapter

        findViewById<RecyclerView>(R.id.homeWorksListField).addOnItemTouchListener(
            RecyclerItemClickListener(
                this,
                findViewById<RecyclerView>(R.id.homeWorksListField),
                object : RecyclerItemClickListener.OnItemClickListener {
                    // Row taps open the approval dialog for Submission rows only; other items are
                    // ignored.
                    override fun onItemClick(view: View, position: Int) {
                        val item = submissions[position]
                        if (item is Submission) {
                            openHomeWorkApproval(item)
                        }
                    }

                    override fun onItemLongClick(view: View, position: Int) {

                    }
                }
            )
        )

    }

    override fun onOkClicked() {

    }

    /**
     * Strings come from the chooser and confirm or success dialogs, NamedValue pairs from the
     * approval dialog, and a Submission from the adapter. Int data is accepted and ignored.
     */
    override fun onResult(data: Any?) {

        if (data is String) {
            if (!TextUtils.isEmpty(data)) {
                // "camera" and "gallery" come from the image chooser. "success" is the tag given
                // to the delete confirm, and "success_message" triggers the row removal after a
                // delete.
                if (data == "camera") {
                    openCamera()
                } else if (data == "gallery") {
                    openGallery()
                } else if (data == "success") {
                    deleteHomeWorkAttachment()
                } else if (data == "success_message") {
                    removeSelectedSubmission()
                }
            }
        } else if (data is NamedValue) {

            val pair = data
            val key = pair.key
            if (!TextUtils.isEmpty(key)) {
                // Only saves the bitmap; it does not add an entry to the list or start an upload.
                if (key == "image_captured") {
                    val bitmap = pair.value as Bitmap
                    AppUtils.saveCapturedBitmap(bitmap)
                } else if (key == "update") {
                    val details = pair.value as Submission?
                    val index = submissions.indexOf(details!!)
                    // An entry not found in the list (index -1) is ignored instead of being added.
                    if (index > -1) {
                        submissions[index] = details
                        adapter?.notifyItemChanged(index)
                    }
                }
            }

        } else if (data is Int) {

        } else if (data is Submission) {
            // A delete is offered only when roleId is "4" and the entry has results 0 and is
            // already uploaded. A pending upload or an entry with results 1 is never offered.
            if (roleId == "4") {
                if (data.results == 0 && data.isImageUploaded) {
                    this.selectedSubmission = data
                    showDeleteConfirm()
                }
            }
        }
    }

    private fun showDeleteConfirm() {
        if (!isFinishing) {
            // The "success" tag passed here is what onResult maps to deleteHomeWorkAttachment once
            // the user confirms.
            DialogUtils.showConfirmDialog(
                this,
                getString(R.string.delete_home_work_submission_alert),
                "success",
                this
            )
        }
    }

    private fun openHomeWorkApproval(submission: Submission) {

        // The dialog gets the homework's sno, the role and the tapped submission, and reports
        // changes back through setListener(this).
        val dialogFragment = HomeWorksApprovalsDialog.newInstance(
            uniqueCode,
            selectedStudentDetails,
            notice?.sno,
            roleId,
            submission
        )
        dialogFragment.setListener(this)
        if (!isFinishing) {
            dialogFragment.show(supportFragmentManager, HomeWorksApprovalsDialog::class.java.name)
        }

    }

    private fun showImageChooser() {
        DialogUtils.showImageChooser(this, this)
    }

    private fun openCamera() {

        // Both camera and storage permission are required; missing either one shows the
        // permissions dialog instead.
        if (AndroidUtils.hasCameraPermission(this)
            && AndroidUtils.hasStoragePermission(this)
        ) {

            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // If no app handles image capture, or the photo file info has no Uri, nothing is
            // launched and nothing is shown.
            if (intent.resolveActivity(packageManager) != null) {
                val contentValues = AppUtils.createPhotoFileInfo(this)
                val keyMap = contentValues.value
                if (keyMap != null) {
                    photoUri = keyMap as Uri
                    photoFileName = contentValues.key
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
                    // Request code 0 is the camera branch of onActivityResult.
                    startActivityForResult(intent, 0)
                }
            }

        } else {
            showPermissionDialog()
        }
    }

    private fun openGallery() {
        if (AndroidUtils.hasStoragePermission(this)) {

            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.type = "image/*"
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            intent.action = Intent.ACTION_GET_CONTENT

            try {
                // Request code 1 is the gallery branch. If no chooser target exists, the exception
                // is swallowed and nothing visible happens.
                startActivityForResult(
                    Intent.createChooser(intent, "Complete action using"),
                    1
                )
            } catch (ignored: ActivityNotFoundException) {
            }

        } else {
            showPermissionDialog()
        }
    }



    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results add nothing, and no upload is started.
        if (resultCode == Activity.RESULT_OK) {
            try {
                when {
                    requestCode == 0 -> {

                        // The camera returns no data here; the image is the file prepared in
                        // openCamera, named by photoFileName.
                        val details = Submission()
                        details.isImageUploaded = false
                        details.attachment = photoFileName
                        details.results = 0

                        submissions.add(details)
                        // The id is taken after adding, so a list of 3 gives id 4, while the
                        // gallery branches take it before adding and give 3. Either id is replaced
                        // with the notice's sno in uploadPendingAttachments before the service
                        // sees it.
                        details.id = submissions.size


                    }
                    requestCode == 1 -> {
                        if (data?.data != null) {
                            val imageUri = data.data
                            val details = Submission()
                            details.isImageUploaded = false
                            details.results = 0
                            details.attachment = UriPathResolver.getPath(this, imageUri)
                            details.id = submissions.size

                            submissions.add(details)

                        } else {
                            //if there are mutiple values.
                            if (data?.clipData != null) {
                                // Used when the picker returns several images instead of a single
                                // data Uri; each image becomes its own pending entry.
                                val count = data.clipData.itemCount

                                val clipData = data.clipData
                                for (i in 0 until count) {
                                    val item = clipData.getItemAt(i)
                                    val uri = item.uri

                                    val details = Submission()
                                    details.isImageUploaded = false
                                    details.results = 0
                                    details.attachment = UriPathResolver.getPath(this, uri)
                                    details.id = submissions.size

                                    submissions.add(details)


                                }

                            }
                        }
                    }
                }

            } catch (e: Exception) {
                DebugLog.logDebug("Exception", e.message)
            } finally {

                // The finally block also runs after an exception, so entries added before the
                // failure are still shown and uploaded.
                adapter?.notifyDataSetChanged()
                uploadPendingAttachments()


            }

        }
    }

    /**
     * Hands the adapter the same list it already holds. An empty list skips the refresh.
     */
    private fun refreshAdapter() {
        if (!submissions.isEmpty()) {
            adapter?.setItems(submissions)
            adapter?.notifyDataSetChanged()
        }
    }

    private fun showPermissionDialog() {
        if (!isFinishing) {
            DialogUtils.showPermissionsDialog(this)
        }
    }

    private fun requestAttachments(parameters: JSONObject) {
        val path = apiEndpoints?.homeworkAttachmentsUrl
        DebugLog.logInfo("get home works attachments list request url ", path)
        DebugLog.logInfo("get home works attachments list list request ", parameters.toString())

        val service = NetworkServiceImpl.create()

        val requestObject = DelegatingNetworkService(service)

        progressDialog?.show()

        requestObject.requestPost(
            this,
            path,
            parameters
        ) { result ->
            try {
                // A JSONObject is a server reply; a String is an error message from the network
                // layer.
                if (result is JSONObject) {
                    DebugLog.logInfo("get home works attachments list response", result.toString())
                    val response =
                        result.optString("HomeworkAttachementsResult")
                    val contentValues = CommonUtils.parseStatusResponse(this, response)
                    if (contentValues.key == "success") {

                        val value = contentValues.value as String
                        if (!TextUtils.isEmpty(value)) {

                            val items: Array<Submission> =
                                Gson().fromJson(value, Array<Submission>::class.java)

                            for (detail in items.toList()) {
                                // Server entries are flagged uploaded so uploadPendingAttachments
                                // never sends them again. They are appended after any entries
                                // already in the list.
                                detail.isImageUploaded = true
                                submissions.add(detail)
                            }

                        }
                    }


                    // Runs whatever the status, so a non-success reply shows only the entries
                    // already present.
                    refreshAdapter()

                } else if (result is String) {
                    DebugLog.logDebug("get home works attachments list response error", result)
                    showError(result)
                }
            } catch (e: Exception) {
                DebugLog.logDebug("get home works attachments list response exception", e.message)
                showError(e.message)
            } finally {
                // Dismissed in finally so the dialog closes on success, on an error string and on
                // a parse exception alike.
                if (progressDialog != null) {
                    progressDialog?.dismiss()
                }
            }
        }

    }

    private fun deleteHomeWorkAttachment() {

        if (NetworkUtils.isNetworkAvailable(this)) {
            try {

                val innerObject = JSONObject()
                val lJsonArray = JSONArray()

                innerObject.put("Mode", "HomeworkAttachementDelete")
                // The id is either the server's value for a loaded entry or the position returned
                // by the upload service.
                innerObject.put("Id", selectedSubmission?.id)
                lJsonArray.put(innerObject)

                val parameters = HashMap<String, String>()
                parameters["HomeworkAttachements"] = lJsonArray.toString()

                deleteAttachmentRequest(JSONObject(parameters.toString()))
            } catch (e: Exception) {
                showError(e.message)
            }

        } else {
            showError(getString(R.string.internet_fail))
        }

    }

    private fun deleteAttachmentRequest(parameters: JSONObject) {
        val path = apiEndpoints?.homeworkAttachmentsUrl
        DebugLog.logInfo("delete home works attachments request url ", path)
        DebugLog.logInfo("delete home works attachments request ", parameters.toString())

        val service = NetworkServiceImpl.create()

        val requestObject = DelegatingNetworkService(service)

        progressDialog?.show()

        requestObject.requestPost(
            this,
            path,
            parameters
        ) { result ->
            try {
                if (result is JSONObject) {
                    DebugLog.logInfo("delete home works attachments response", result.toString())
                    val response =
                        result.optString("HomeworkAttachementsResult")
                    val contentValues = CommonUtils.parseStatusResponse(this, response)
                    if (contentValues.key == "success") {

                        showAttachmentDeleted()

                    } else {
                        // On a non-success status, the parsed value is shown as the error text.
                        showError(contentValues.value as String)
                    }


                } else if (result is String) {
                    DebugLog.logDebug("delete home works attachments response error", result)
                    showError(result)
                }
            } catch (e: Exception) {
                DebugLog.logDebug("delete home works attachments response exception", e.message)
                showError(e.message)
            } finally {
                if (progressDialog != null) {
                    progressDialog?.dismiss()
                }
            }
        }

    }

    private fun showAttachmentDeleted() {
        if (!isFinishing) {
            // This activity is passed as the listener, so the dialog's answer also comes back
            // through onResult.
            DialogUtils.showSuccessDialog(
                this,
                getString(R.string.home_work_attachment_deleted_successfully),
                this
            )
        }
    }

    private fun removeSelectedSubmission() {

        // Needs selectedSubmission to have been set in onResult; an entry no longer in the list is
        // left alone.
        val position = submissions.indexOf(selectedSubmission!!)
        if (position > -1) {
            submissions.removeAt(position)
            adapter?.notifyItemRemoved(position)
        }

    }

    /**
     * Walks the whole list on every call, skipping uploaded entries and those already started, so
     * only entries added since the last pass are sent.
     */
    private fun uploadPendingAttachments() {
        for (value in submissions) {
            if (value is Submission) {
                val details = value
                if (details.isImageUploaded || uploadsInProgress.any { it === details }) {
                    continue
                }
                uploadsInProgress.add(details)

                // Needs a notice. The id sent to the service is the homework's sno, which is also
                // what resultCallback matches on.
                details.id = notice?.sno!!

                // Handler() binds to the calling thread's looper, the main thread here, so
                // resultCallback can update the list and adapter directly.
                val receiver = CallbackResultReceiver(Handler())
                receiver.setCallback(resultCallback)

                val intent = Intent(this, UploadHomeWorkSubmissionService::class.java)
                intent.putExtra("UniqueCode", uniqueCode)
                intent.putExtra("BroadCastReceiver", receiver)
                intent.putExtra("HomeWorkDetails", details)
                // One service start per pending entry, each with its own receiver wired to the
                // shared resultCallback.
                startService(intent)
            }
        }
    }

    private fun showError(message: String?) {
        // Skips the alert once the activity is finishing, since a dialog cannot be shown on a
        // closing window.
        if (!isFinishing) {
            DialogUtils.showAlert(this, message)
        }
    }
}

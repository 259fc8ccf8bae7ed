/*
 * Shows a dialog for filing an entry or exit report for an organization, combining a GPS position,
 * a camera photo and the organization details into one request. newInstance packs the caller's
 * code, the SchoolInfo, the entry/exit mode and the starting coordinates into arguments, and
 * onCreateDialog restores them before bindViews uses them. Tapping the photo starts the camera
 * with a file uri as its output, and onActivityResult passes that uri to a crop dialog whose
 * bitmap becomes both the preview and the upload bytes. The location helper is refreshed when the
 * dialog opens and whenever the location row is tapped. submitSelected checks position and photo
 * before postEntryExitReport sends the request, and the helper is disconnected after a successful
 * save or when the view is destroyed.
 */
package com.britera.sucworld.views.customui.dialogs

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.support.v4.app.DialogFragment
import android.util.Base64
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.callbacks.BitmapCallback
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.models.SchoolInfo
import com.britera.sucworld.network.DelegatingNetworkService
import com.britera.sucworld.network.NetworkServiceImpl
import com.britera.sucworld.services.LocationHelper
import com.britera.sucworld.utils.ApiEndpoints
import com.britera.sucworld.utils.AppUtils
import com.britera.sucworld.utils.CommonUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.DialogUtils
import com.britera.sucworld.utils.NetworkUtils
import org.json.JSONArray
import org.json.JSONObject

class EntryExitReportDialog : DialogFragment() {

    /**
     * These start from the arguments and are overwritten by each delayed location refresh;
     * submitSelected treats both being 0.0 as having no position.
     */
    private var latitude: Double = 0.0
    private var longitude: Double = 0.0
    /**
     * Sent as both CreatedBy and ExecutiveCode.
     */
    private var uniqueCode: String? = null
    private var organizationDetails: SchoolInfo? = null
    private var currentLocationView: TextView? = null
    private var locationService: LocationHelper? = null
    private var profileImageView: ImageView? = null
    /**
     * Scaled JPEG bytes of the cropped photo; this is null until a crop finishes, and while it is
     * null submission is blocked.
     */
    private var photoBytes: ByteArray? = null
    /**
     * Target file for the camera output; it is replaced before each capture, so the crop step
     * reads the same uri the camera wrote to.
     */
    private var photoUri: Uri? = null
    /**
     * Mode taken from the arguments: 1 is sent as entry and any other value as exit, while -1
     * remains only when no arguments were given.
     */
    private var entryOrExit = -1

    private fun dismissDialog() {
        if (dialog != null && dialog.isShowing)
            dialog.dismiss()
    }

    /**
     * Without a uri there is nothing to crop, so an error alert is shown instead.
     */
    private fun handleCapturedPhoto() {
        if (photoUri == null) {
            showErrorMessage(getString(R.string.please_try_after_some_time))
            return
        }

        val cropDialog = CropImageDialog.newInstance(photoUri!!.toString())
        cropDialog.setCropListener(object : BitmapCallback {

            override fun onBitmapLoaded(bitmap: Bitmap) {
                // The bitmap is scaled once, and that bitmap is used for both the upload bytes
                // and the preview, so the two always match.
                val correctedBmp = AppUtils.scaleBitmap(bitmap)
                photoBytes = CommonUtils.bitmapToJpegBytes(correctedBmp)
                profileImageView?.setImageBitmap(correctedBmp)
            }
        })

        // The crop dialog is shown through the activity's platform fragment manager, not the
        // support one this dialog uses.
        cropDialog.show(activity?.fragmentManager, "show dialog")
    }

    /**
     * Any result other than RESULT_OK, such as a cancelled capture, leaves the photo unchanged;
     * the image is read from photoUri, not from data.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode != Activity.RESULT_OK) {
            return
        }

        when {
            // Request code 100 matches the one passed to startActivityForResult in openCamera.
            requestCode == 100 -> handleCapturedPhoto()
        }
    }

    /**
     * Asks the helper to start, then after 1000 ms copies its latitude and longitude into the
     * fields and shows them as "lat , long", for example "12.5 , 77.6".
     */
    private fun refreshLocation() {
        locationService?.initServices()
        Handler().postDelayed({
            latitude = locationService?.latitude!!
            longitude = locationService?.longitude!!
            currentLocationView?.text = String.format("%s , %s", latitude, longitude)
        }, 1000)
    }

    private fun bindViews(view: View) {
        // A uri is prepared up front, so handleCapturedPhoto has one even before openCamera sets a
        // new one.
        photoUri = AppUtils.getPhotoFileUri(activity)
        currentLocationView = view.findViewById(ViewIds.current_location_field)
        val layout = view.findViewById<LinearLayout>(ViewIds.current_location_gps_select_layout_field)

        // Created here and disconnected in onDestroyView or after a successful save.
        locationService = LocationHelper.create(activity!!)
        refreshLocation()

        layout.setOnClickListener {
            refreshLocation()
        }

        // Shows the coordinates from the arguments until the delayed refresh replaces them.
        currentLocationView?.text = String.format("%s , %s", latitude, longitude)

        val organizationNameField = view.findViewById<TextView>(ViewIds.organization_name_field)
        organizationNameField.text = organizationDetails?.schoolName

        profileImageView = view.findViewById(ViewIds.profile_image_field)
        profileImageView?.setOnClickListener {
            openCamera()
        }

        val submitButton = view.findViewById<Button>(ViewIds.submit_btn_field)
        submitButton.setOnClickListener {
            submitSelected()
        }
    }

    private fun openCamera() {
        // Both camera and storage permission are needed, otherwise the permissions dialog is shown
        // instead of the camera.
        val isPermissionsGranted = AppUtils.hasCameraPermission(activity)
                && AppUtils.hasStoragePermission(activity)
        if (isPermissionsGranted) {
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            photoUri = AppUtils.getPhotoFileUri(activity)
            // With EXTRA_OUTPUT the camera writes the full image to photoUri instead of returning
            // a thumbnail in the result intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
            val packageManager = activity?.packageManager!!
            // The capture starts only when some app can handle the intent; otherwise the tap does
            // nothing.
            if (intent.resolveActivity(packageManager) != null) {
                startActivityForResult(intent, 100)
            }
        } else
            DialogUtils.showPermissionsDialog(activity)
    }

    private fun showErrorMessage(message: String?) {
        if (!activity!!.isFinishing)
            DialogUtils.showAlert(activity, message)
    }

    /**
     * Once the success popup reports back, the photo uri is handed to AppUtils.onUriReceived, the
     * location helper is stopped and this dialog closes.
     */
    private fun showSaveSuccess() {
        if (!activity!!.isFinishing) {
            DialogUtils.showSuccessDialog(activity, getString(R.string.entry_or_exit_report_submitted_successfully),
                    object : LoadListener {
                        override fun onOkClicked() {
                            // Empty Definition
                        }

                        override fun onResult(any: Any?) {
                            AppUtils.onUriReceived(activity, photoUri)
                            locationService?.disconnect()
                            dismissDialog()
                        }
                    })
        }
    }

    /**
     * Reads the status string under PSExecutiveResult and splits it with parseStatusResponse. A
     * "success" key leads to showSaveSuccess, any other key shows its value as the error, and a
     * String result is shown as an error; the loading dialog is closed in finally on every path.
     */
    private fun postEntryExitReport(requestJsonObject: JSONObject) {
        val url = ApiEndpoints.getInstance(activity).psExecutiveUrl
        val progressDialog = ProgressDialogHelper.companion.createLoadingDialog(activity)
        DebugLog.logInfo("entry or exit details url ", url)
        DebugLog.logInfo("entry or exit details request ", requestJsonObject.toString())
        val delegatingNetworkService = DelegatingNetworkService(NetworkServiceImpl.create())
        progressDialog.show()
        delegatingNetworkService.requestPost(activity!!,
                url!!, requestJsonObject) { result ->
            try {
                if (result is JSONObject) {
                    DebugLog.logInfo("entry or exit details response", result.toString())
                    val jsonObject = result.optString("PSExecutiveResult")
                    val parsedResult = CommonUtils.parseStatusResponse(activity, jsonObject)
                    val value = parsedResult.value as String
                    if (parsedResult.key == "success") {
                        showSaveSuccess()
                    } else {
                        showErrorMessage(value)
                    }
                } else {
                    if (result is String) {
                        DebugLog.logDebug("entry or exit details Response error", result)
                        showErrorMessage(result)
                    }
                }
            } catch (ex: Exception) {
                DebugLog.logDebug("entry or exit details Response Exception", ex.message)
                showErrorMessage(ex.message)
            } finally {
                progressDialog.dismiss()
            }
        }
    }

    /**
     * The position is checked before the photo, so when both are missing only the GPS message is
     * shown.
     */
    private fun submitSelected() {
        if (latitude == 0.0 && longitude == 0.0) {
            showErrorMessage(getString(R.string.enable_gps_location))
            return
        }

        if (photoBytes == null) {
            showErrorMessage(getString(R.string.organization_photo_upload_error))
            return
        }

        val isInternetAvailable = NetworkUtils.isNetworkAvailable(activity)
        var errorMessage: String? = null
        if (isInternetAvailable) {
            try {
                // For example, entryOrExit 1 sends ActionMode 1 with the entry text, while 2 sends
                // ActionMode 2 with the exit text.
                val action = if (entryOrExit == 1) {
                    getString(R.string.entry)
                } else getString(R.string.exit)

                val requestJsonObject = JSONObject()
                val lJsonArray = JSONArray()
                requestJsonObject.put("Mode", "EntryExitReport")
                requestJsonObject.put("Schoolid", organizationDetails?.schoolId)
                requestJsonObject.put("Lat", latitude)
                requestJsonObject.put("Long", longitude)
                requestJsonObject.put("CommunicationType", 1)
                requestJsonObject.put("CreatedBy", uniqueCode)
                requestJsonObject.put("ExecutiveCode", uniqueCode)
                requestJsonObject.put("ExecutiveName", "")
                requestJsonObject.put("ActionMode", entryOrExit)
                requestJsonObject.put("Action", action)
                // Base64.DEFAULT inserts line breaks into the encoded photo every 76 characters.
                requestJsonObject.put("SchoolPhoto", Base64.encodeToString(photoBytes, Base64.DEFAULT))

                lJsonArray.put(requestJsonObject)

                // The single-object array's JSON text is stored under PSExecutive, and the map's
                // string form is parsed again into the request passed on.
                val requestJsonMap = HashMap<String, String>()
                requestJsonMap["PSExecutive"] = lJsonArray.toString()
                postEntryExitReport(JSONObject(requestJsonMap.toString()))
                // Returning here skips the alert below, which is reached only when building the
                // request threw or there is no connection.
                return
            } catch (ex: Exception) {
                errorMessage = ex.message
            }
        } else {
            errorMessage = getString(R.string.internet_fail)
        }
        showErrorMessage(errorMessage)
    }

    companion object {
        /**
         * The keys must match those read in onCreateDialog, and latitude and longitude seed the
         * fields before the first location refresh.
         */
        fun newInstance(uniqueCode: String?, organizationDetails: SchoolInfo?,
                        entryOrExit: Int, latitude: Double, longitude: Double): EntryExitReportDialog {
            val dialog = EntryExitReportDialog()
            val bundle = Bundle()
            bundle.putString("UniqueCode", uniqueCode)
            bundle.putSerializable("OrganizationDetails", organizationDetails)
            bundle.putInt("EntryOrExit", entryOrExit)
            bundle.putDouble("Latitude", latitude)
            bundle.putDouble("Longitude", longitude)
            dialog.arguments = bundle
            return dialog
        }
    }

    /**
     * The arguments are restored before bindViews because it reads organizationDetails for the
     * name label and the coordinates for the first location text.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        val builder = Dialog(activity!!, R.style.DialogFragmentStyle)
        DebugLog.logInfo("DialogFragment", "FsEntryExitReportsDialogView")
        val view = View.inflate(activity, R.layout.fs_entry_exit_reports_view, null)
        builder.setContentView(view)
        val bundle = arguments
        if (bundle != null) {
            latitude = bundle.getDouble("Latitude")
            longitude = bundle.getDouble("Longitude")
            uniqueCode = bundle.getString("UniqueCode")
            organizationDetails = bundle.getSerializable("OrganizationDetails") as SchoolInfo
            entryOrExit = bundle.getInt("EntryOrExit")
        }
        bindViews(view)
        return builder
    }

    /**
     * Disconnects the helper created in bindViews before the view is torn down.
     */
    override fun onDestroyView() {
        locationService?.disconnect()
        super.onDestroyView()
    }
}

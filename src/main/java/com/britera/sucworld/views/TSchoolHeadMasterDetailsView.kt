/*
 * Collects a head master's name, employee ID and mobile number, a photo of the school building and
 * the device location, and posts them as a HeadMasterParticulars record under the WMS key.
 * onCreate requests location, camera and storage permissions. Once they are granted, a
 * LocationHelper reports coordinates to onLocationChanged, whose first fix starts a background
 * reverse-geocode that fills the address view. Tapping the image prompts a camera capture to a
 * file URI, the result goes through CropImageDialog, and onBitmapLoaded keeps the cropped image as
 * JPEG bytes. Submit validates the fields and needs both a photo and a location fix; on a success
 * response it opens the works monitoring screen and finishes.
 */
package com.britera.sucworld.views

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.support.design.widget.TextInputEditText
import android.text.TextUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.callbacks.BitmapCallback
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.callbacks.LocationListener2
import com.britera.sucworld.utils.ApiEndpoints
import com.britera.sucworld.utils.AndroidUtils
import com.britera.sucworld.utils.AppUtils
import com.britera.sucworld.utils.CommonUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.DialogUtils
import com.britera.sucworld.utils.NetworkUtils
import com.britera.sucworld.network.DelegatingNetworkService
import com.britera.sucworld.network.NetworkServiceImpl
import com.britera.sucworld.services.LocationHelper
import com.britera.sucworld.views.customui.BasePermissionActivity
import com.britera.sucworld.views.customui.dialogs.CropImageDialog
import com.britera.sucworld.views.customui.dialogs.ProgressDialogHelper
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.json.JSONArray
import org.json.JSONObject

class TSchoolHeadMasterDetailsView : BasePermissionActivity(), LocationListener2, BitmapCallback {

    private var schoolCode: String? = null

    /**
     * Zero until the first fix, then updated on every later fix, so a submit sends the newest
     * coordinates while the address text comes from the first fix.
     */
    private var latitude: Double = 0.0

    private var longitude: Double = 0.0

    /**
     * Null until onPermissionsGranted, which is why onDestroy and onActivityResult check it before
     * use.
     */
    private var locationService: LocationHelper? = null

    /**
     * Used only for the address lookup; submitOrganizationDetails creates its own dialog.
     */
    private var progressDialog: Dialog? = null

    /**
     * JPEG bytes of the cropped photo; null means no photo yet, and submit refuses to send.
     */
    private var buildingPhoto: ByteArray? = null

    /**
     * Where the camera writes its output. It is saved in onSaveInstanceState because the activity
     * may be recreated while the camera app is in front, and cropCapturedImage needs it
     * afterwards.
     */
    private var photoUri: Uri? = null

    /**
     * Set by the first fix. It stops repeated geocoding and gates submit.
     */
    private var locationFetched: Boolean = false

    private var isEditable: Boolean = true

    /**
     * Kept so onDestroy can cancel a pending address lookup before its callbacks touch views.
     */
    private var addressDisposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tschool_head_master_details_view)
        DebugLog.logInfo("Activity", "TSchoolHeadMasterDetailsView")
        // Null on a fresh start, and restored after recreation so a pending capture result can
        // still be cropped.
        photoUri = savedInstanceState?.getParcelable<Uri>("PhotoUri")
        val bundle = intent.extras
        if (bundle != null) {
            schoolCode = bundle.getString("UniqueCode")
            isEditable = bundle.getBoolean("IsEditable")
        }
        val permissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
        // Location starts only from onPermissionsGranted, so until that runs no fix arrives and
        // submit keeps asking to try later.
        requestPermissionsIfNeeded(permissions, R.string.runtime_permissions_txt, 100)
        setupListeners()
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        outState?.putParcelable("PhotoUri", photoUri)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing first stops the main-thread callbacks of the lookup from running on a
        // destroyed activity.
        addressDisposable?.dispose()
        locationService?.disconnect()
    }

    override fun onPermissionsGranted(requestCode: Int) {
        locationService = LocationHelper.create(this)
        locationService?.setLocationListener(this)
        locationService?.initServices()
    }


    /**
     * Method used to setup listeners
     */
    private fun setupListeners() {
        // Created once here and reused by every address lookup.
        progressDialog = ProgressDialogHelper.companion.createLoadingDialog(this)
        val submitBtn = findViewById<Button>(ViewIds.submitBtnField)
        submitBtn.setOnClickListener { submitSelected() }
        val imageView = findViewById<ImageView>(ViewIds.schoolPhotoImageField)
        imageView.setOnClickListener { promptCapturePhoto() }
    }

    /**
     * Method used to submit data
     */
    private fun submitSelected() {
        val headMasterNameField = findViewById<TextInputEditText>(ViewIds.headMasterNameField)
        // Checks run in screen order and stop at the first failure: empty name, empty ID, ID not
        // exactly 7 characters, empty mobile, mobile rejected by CommonUtils.isPhoneNumber. For
        // example, " 1234567 " trims to 7 characters and passes, while "123456" fails.
        val headMasterName = headMasterNameField?.text.toString().trim()
        if (headMasterName.isEmpty()) {
            val headMasterNameField = findViewById<TextInputEditText>(ViewIds.headMasterNameField)
            if (headMasterNameField != null) {
                headMasterNameField.error = getString(R.string.head_master_cannot_be_empty)
            }
            return
        }
        val employeeIDField = findViewById<TextInputEditText>(ViewIds.employeeIDField)
        val employeeId = employeeIDField?.text.toString().trim()
        if (employeeId.isEmpty()) {
            val employeeIDField = findViewById<TextInputEditText>(ViewIds.employeeIDField)
            if (employeeIDField != null) {
                employeeIDField.error = getString(R.string.employee_id_cannot_be_empty)
            }
            return
        }
        if (employeeId.length != 7) {
            showMessage(getString(R.string.please_enter_valid_employee_id))
            return
        }
        val mobileNoField = findViewById<TextInputEditText>(ViewIds.mobileNoField)
        val mobileNo = mobileNoField?.text.toString().trim()
        if (mobileNo.isEmpty()) {
            val mobileNoField = findViewById<TextInputEditText>(ViewIds.mobileNoField)
            if (mobileNoField != null) {
                mobileNoField.error = getString(R.string.mobile_no_cannot_be_empty)
            }
            return
        }
        if (!CommonUtils.isPhoneNumber(mobileNo)) {
            showMessage(getString(R.string.please_enter_valid_mobile_number))
            return
        }

        // The photo is checked before the location, so with a photo but no fix yet the user gets
        // the try-later message.
        if (buildingPhoto != null) {
            if (!locationFetched) {
                showMessage(getString(R.string.please_try_after_some_time))
                return
            }
            if (NetworkUtils.isNetworkAvailable(this)) {
                val jsonArray = JSONArray()
                val `object` = JSONObject()
                try {
                    `object`.put("Mode", "HeadMasterParticulars")
                    `object`.put("SchoolCode", schoolCode)
                    `object`.put("HeadMasterName", headMasterName)
                    `object`.put("EmployeeID", employeeId)
                    `object`.put("MobileNumber", mobileNo)
                    `object`.put("Latitude", latitude)
                    `object`.put("Longitude", longitude)
                    val locationDetailsField = findViewById<TextView>(ViewIds.locationDetailsField)
                    // Holds the reverse-geocoded address, or the view's earlier text if the lookup
                    // returned empty or failed.
                    `object`.put("Address", locationDetailsField?.text.toString())
                    `object`.put("CreatedBy", schoolCode)
                    // The non-null assertion holds because buildingPhoto was checked above on the
                    // same thread.
                    `object`.put("BuildingPhoto", CommonUtils.encodeBytesBase64(buildingPhoto!!))
                    jsonArray.put(`object`)
                    val valueMap = HashMap<String, String>()
                    valueMap["WMS"] = jsonArray.toString()
                    // Same map-to-string step as in the check request: {WMS=[...]} parses into an
                    // object holding the array under WMS.
                    val requestInput = JSONObject(valueMap.toString())
                    submitOrganizationDetails(requestInput)
                } catch (e: Exception) {
                    val message = e.message
                    DebugLog.logInfo("Exception", message)
                }
            } else {
                showMessage(getString(R.string.internet_fail))
            }
        } else {
            showMessage(getString(R.string.please_upload_building_photo))
        }

    }

    /**
     * Method used to submit information
     */
    private fun submitOrganizationDetails(requestInput: JSONObject) {
        val submitUrl = ApiEndpoints.getInstance(this).wmsUrl
        DebugLog.logInfo("submit organization details url ", submitUrl)
        DebugLog.logInfo("submit organization details request ", requestInput.toString())
        val delegatingNetworkService = DelegatingNetworkService(NetworkServiceImpl.create())
        val progDialog = ProgressDialogHelper.companion.createLoadingDialog(this)
        // The request is still sent while finishing; only the dialog is skipped.
        if (!isFinishing) {
            progDialog.show()
        }
        delegatingNetworkService.requestPost(this, submitUrl, requestInput) { json ->
            try {
                if (json is JSONObject) {
                    DebugLog.logInfo("submit organization details Response ", json.toString())
                    // A missing or non-string WMSResult makes the cast throw into the catch; on a
                    // non-success key, the payload text itself is shown as the message.
                    val pair = CommonUtils.parseStatusResponse(this, json.opt("WMSResult") as String)
                    val response = pair.value as String
                    if (pair.key == "success") {
                        showUpdateSuccess()
                    } else {
                        showMessage(response)
                    }
                } else if (json is String) {
                    DebugLog.logDebug("submit organization details Response error", json)
                    showMessage(json)
                }
            } catch (e: Exception) {
                DebugLog.logDebug("submit organization details Response Exception", e.message)
                showMessage(e.message)
            } finally {
                progDialog.dismiss()
            }
        }
    }

    /**
     * Method used to fetch address from latitude and longitude
     */
    private fun fetchLocationAddress() {
        if (progressDialog != null) {
            progressDialog!!.show()
        }
        // The geocode runs on an io thread and the result is delivered on the main thread. A null
        // result from the callable arrives as onError, which only dismisses the dialog.
        Observable.fromCallable<String> { CommonUtils.getAddressFromCoordinates(this@TSchoolHeadMasterDetailsView, latitude, longitude) }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<String> {
            override fun onComplete() {}

            override fun onSubscribe(d: Disposable) {
                addressDisposable = d
                if (d.isDisposed) {
                    d.dispose()
                }
            }

            // An empty result leaves the address view unchanged, but the dialog is still
            // dismissed.
            override fun onNext(result: String) {
                if (!TextUtils.isEmpty(result)) {
                    val locationDetailsField = findViewById<TextView>(ViewIds.locationDetailsField)
                    locationDetailsField?.text = result
                }
                if (progressDialog != null) {
                    progressDialog!!.dismiss()
                }
            }

            override fun onError(e: Throwable) {
                if (progressDialog != null) {
                    progressDialog!!.dismiss()
                }
            }
        })
    }

    /**
     * Each fix overwrites the coordinates, but only the first starts a lookup; a second fix moves
     * latitude and longitude without changing the address text.
     */
    override fun onLocationChanged(latitude: Double, longitude: Double) {
        this.latitude = latitude
        this.longitude = longitude
        if (!locationFetched) {
            locationFetched = true
            fetchLocationAddress()
        }
    }

    /**
     * Method used to capture school photo
     */
    private fun promptCapturePhoto() {
        // Capture starts from the dialog's onResult callback; onOkClicked does nothing.
        DialogUtils.showSuccessDialog(this, getString(R.string.please_capture_school_building_image), object : LoadListener {
            override fun onOkClicked() {}
            override fun onResult(result: Any?) {
                captureSchoolPhoto()
            }
        })
    }

    /**
     * Method used to capture school photo
     */
    private fun captureSchoolPhoto() {
        // Both camera and storage permission are needed; otherwise the permissions dialog is
        // shown.
        if (AndroidUtils.hasCameraPermission(this@TSchoolHeadMasterDetailsView) && AndroidUtils.hasStoragePermission(this@TSchoolHeadMasterDetailsView)) {
            val photoIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // A new file URI is made for every capture. With EXTRA_OUTPUT set, the image is
            // written there, so onActivityResult uses photoUri rather than the returned data.
            photoUri = AppUtils.getPhotoFileUri(this@TSchoolHeadMasterDetailsView)
            photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
            // If no app can handle the capture intent, the tap does nothing.
            if (photoIntent.resolveActivity(packageManager) != null) {
                startActivityForResult(photoIntent, 0)
            }
        } else {
            showPermissionDenied()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // Request code 0 is the camera capture. A cancelled capture is not RESULT_OK, so any
            // earlier photo is kept.
            if (requestCode == 0) {
                cropCapturedImage()
            } else if (locationService != null && requestCode == locationService!!.resolutionRequestCode) {
                if (locationService != null) {
                    locationService!!.handleActivityResult(requestCode, resultCode, data)
                }
            }
        }
    }

    override fun onBitmapLoaded(bitmap: Bitmap) {
        // Replaces any earlier photo, so the last cropped image is the one submitted.
        buildingPhoto = CommonUtils.bitmapToJpegBytes(bitmap)
        val schoolPhotoImageField = findViewById<ImageView>(ViewIds.schoolPhotoImageField)
        schoolPhotoImageField?.setImageBitmap(bitmap)
    }    /**
     * Method used to crop captured image
     */
    private fun cropCapturedImage() {
        // Without a URI there is nothing to crop, and both buttons of the blocking dialog leave
        // this screen, either by finishing or by opening the monitoring screen.
        if (photoUri == null) {
            showBlockingMessage(getString(R.string.please_try_after_some_time))
            return
        }
        DebugLog.logInfo("Image Captured URI", photoUri!!.toString())
        val cropImageDialog = CropImageDialog.newInstance(photoUri!!.toString())
        // This activity is the BitmapCallback, so the cropped bitmap comes back through
        // onBitmapLoaded.
        cropImageDialog.setCropListener(this)
        cropImageDialog.show(fragmentManager, "Image Crop")
    }


    /**
     * Method used to open monitoring screen
     */
    private fun openMonitoringScreen() {
        val intent = Intent(this, TSchoolWorksMonitoringSystemView::class.java)
        intent.putExtra("UniqueCode", schoolCode)
        intent.putExtra("IsEditable", isEditable)
        startActivity(intent)
        // Finishing removes the form from the back stack, so back from the monitoring screen does
        // not reopen it.
        finish()
    }

    /**
     * Method used to show blocking message
     */
    private fun showBlockingMessage(message: String) {
        if (!isFinishing) {
            DialogUtils.showSuccessDialog(this, message, object : LoadListener {
                override fun onOkClicked() {
                    finish()
                }

                override fun onResult(result: Any?) {
                    openMonitoringScreen()
                }
            })
        }
    }

    /**
     * Method used to show message dialog
     */
    private fun showMessage(response: String?) {
        if (!isFinishing) {
            DialogUtils.showAlert(this, response)
        }
    }


    /**
     * Method used to show message dialog
     */
    private fun showUpdateSuccess() {
        if (!isFinishing) {
            // Only onResult moves on to the monitoring screen; onOkClicked leaves the user on the
            // form.
            DialogUtils.showSuccessDialog(this, getString(R.string.information_updated_successfully), object : LoadListener {
                override fun onOkClicked() {}
                override fun onResult(result: Any?) {
                    openMonitoringScreen()
                }
            })
        }
    }

    /**
     * Method used to show permission denied
     */
    private fun showPermissionDenied() {
        if (!isFinishing) {
            DialogUtils.showPermissionsDialog(this)
        }
    }

}

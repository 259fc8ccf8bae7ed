/*
 * Shows the menu screen for one school's works data, where each button opens a section screen with
 * the school code and edit flag taken from the launching intent. On every resume it posts a
 * usage-percentage request and paints the returned value into a progress bar and a coloured
 * percentage label. On create it also fetches the messaging token and posts it for registration. A
 * read-only mode shows a head-master details button, which fetches those details and opens them in
 * a dialog. Logout drops the messaging instance on a background thread and returns to the login
 * screen.
 */
package com.britera.sucworld.views

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.google.firebase.messaging.FirebaseMessaging
import com.britera.sucworld.R
import com.britera.sucworld.utils.ApiEndpoints
import com.britera.sucworld.utils.AppUtils
import com.britera.sucworld.utils.CommonUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.DialogUtils
import com.britera.sucworld.utils.NetworkUtils
import com.britera.sucworld.network.DelegatingNetworkService
import com.britera.sucworld.network.NetworkServiceImpl
import com.britera.sucworld.views.customui.dialogs.ProgressDialogHelper
import com.britera.sucworld.views.customui.dialogs.TSchoolHeadMasterDetailsDialog

import java.io.IOException
import java.util.HashMap
import java.util.Objects

import org.json.JSONArray
import org.json.JSONObject

class TSchoolWorksMonitoringSystemView : AppCompatActivity() {

    /**
     * School code from the launching intent; it is sent as SchoolCode in both lookups and
     * forwarded to every section screen.
     */
    private var uniqueCode: String? = null
    /**
     * Last percentage from the server, starting at 0; a failed or empty response leaves the
     * previous value in place.
     */
    private var completionPercent: Int = 0
    private var isBackEnabled = false
    /**
     * Set in setUpButtons; the request methods read it with a safe call, so the URL passed on is
     * null until that has run.
     */
    private var apiUrls: ApiEndpoints? = null


    /**
     * To check the user is able to edit the info or not
     * */
    private var isEditable = true


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView (R.layout.tschool_works_monitoring_system_view)
        DebugLog.logInfo ("Activity", "TSchoolWorksMonitoringSystemView")

        // With no extras, isEditable keeps its default of true; when extras exist but a key is
        // missing, Bundle.getBoolean gives false.
        val extraInfo = this.intent.extras
        if (extraInfo != null) {
            uniqueCode = extraInfo.getString("UniqueCode")
            isEditable = extraInfo.getBoolean("IsEditable")
            isBackEnabled = extraInfo.getBoolean("IsBackEnable")
        }

        // setUpButtons must run first because it assigns apiUrls, which the token registration and
        // the onResume lookup both read.
        setUpButtons()
        registerFcmToken()
    }

    override fun onResume() {
        super.onResume()
        // Runs after onCreate and again on each return to the foreground, such as coming back from
        // a section screen, so the percentage is refetched each time.
        loadCompletionStatus()
    }

    private fun setUpButtons() {
        this.apiUrls = ApiEndpoints.getInstance(this)
        findViewById<Button>(R.id.landParticularsBtnField).setOnClickListener { startLandParticulars() }
        findViewById<Button>(R.id.schoolParticularsBtnField).setOnClickListener { startClassesParticulars() }
        findViewById<Button>(R.id.noOfRoomsBtnField).setOnClickListener { startNoOfRooms() }
        findViewById<Button>(R.id.buildingInformationBtnField).setOnClickListener { startBuildingInformation() }
        findViewById<Button>(R.id.otherParticularsBtnField).setOnClickListener { startOtherParticulars() }
        findViewById<Button>(R.id.toiletsBtnField).setOnClickListener { startToilets() }
        findViewById<ImageView>(R.id.videoIconBtnField).setOnClickListener { startVideos() }
        findViewById<ImageView>(R.id.forAnyHelpSelected).setOnClickListener { AppUtils.dialPhone(this, "01234567890") }
        findViewById<Button>(R.id.pointYourLocationBtnField).setOnClickListener { this.startPointLocation() }
        findViewById<ImageView>(R.id.logoutBtnField).setOnClickListener { this.showLogoutDialog() }

        // Read-only users get the head-master details button in place of the assistance layout;
        // editable users get the reverse.
        if (!this.isEditable) {
            this.findViewById<RelativeLayout>(R.id.assistanceLayoutField)?.visibility = View.GONE
            this.findViewById<TextView>(R.id.viewHeadMasterParticularsBtnField)?.visibility = View.VISIBLE
        } else {
            this.findViewById<RelativeLayout>(R.id.assistanceLayoutField)?.visibility = View.VISIBLE
            this.findViewById<TextView>(R.id.viewHeadMasterParticularsBtnField)?.visibility = View.GONE
        }
        this.findViewById<TextView>(R.id.viewHeadMasterParticularsBtnField)?.setOnClickListener { this.loadHeadMasterDetails() }

    }

    /**
     * Each section launcher passes the same two extras, so the opened screen works on the same
     * school and honours the same edit flag.
     */
    private fun startLandParticulars() {
        val landParticulars = Intent(this, TSchoolLandParticularsView::class.java)
        landParticulars.putExtra("UniqueCode", uniqueCode)
        landParticulars.putExtra("IsEditable", isEditable)
        startActivity(landParticulars)
    }

    private fun startClassesParticulars() {
        val classPaticulars = Intent(this, TSchoolStrengthParticularsView::class.java)
        classPaticulars.putExtra("UniqueCode", uniqueCode)
        classPaticulars.putExtra("IsEditable", isEditable)
        startActivity(classPaticulars)
    }

    private fun startNoOfRooms() {
        val noofRooms = Intent(this, TSchoolNoOfRoomsView::class.java)
        noofRooms.putExtra("UniqueCode", uniqueCode)
        noofRooms.putExtra("IsEditable", isEditable)
        startActivity(noofRooms)
    }

    private fun startBuildingInformation() {
        val buildingInformation = Intent(this, TSchoolBuildingInformationView::class.java)
        buildingInformation.putExtra("UniqueCode", uniqueCode)
        buildingInformation.putExtra("IsEditable", isEditable)
        startActivity(buildingInformation)
    }

    private fun startOtherParticulars() {
        val otherParticulars = Intent(this, TSchoolOtherParticularsView::class.java)
        otherParticulars.putExtra("UniqueCode", uniqueCode)
        otherParticulars.putExtra("IsEditable", isEditable)
        startActivity(otherParticulars)
    }

    private fun startToilets() {
        val toilets = Intent(this, TSchoolToiletsView::class.java)
        toilets.putExtra("UniqueCode", uniqueCode)
        toilets.putExtra("IsEditable", isEditable)
        startActivity(toilets)
    }

    private fun startVideos() {
        val videos = Intent(this, TSchoolVideosView::class.java)
        videos.putExtra("UniqueCode", uniqueCode)
        videos.putExtra("IsEditable", isEditable)
        startActivity(videos)
    }

    /**
     * Wraps the school code in a one-element array, stores its text under GetGovSchoolDetails, and
     * posts the result; any error while building it is shown in an alert instead.
     */
    private fun loadHeadMasterDetails() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            val postRequestArray = JSONArray()
            val headMasterData = JSONObject()
            try {
                headMasterData.put("SchoolCode", uniqueCode)
                postRequestArray.put(headMasterData)
                val postDataMap = HashMap<String, String>()
                postDataMap["GetGovSchoolDetails"] = postRequestArray.toString()
                // The map's toString output is parsed back into a JSONObject, so the array reaches
                // the server as a string value under that single key.
                val requestData = JSONObject(postDataMap.toString())
                postHeadMasterRequest(requestData)
                return
            } catch (e: Exception) {
                showMessage(e.message)
            }
        } else {
            showMessage(getString(R.string.internet_fail))
        }
    }

    /**
     * Shows a loading dialog, posts the request, and handles the callback, which brings either a
     * JSONObject on success or a String error message.
     */
    private fun postHeadMasterRequest(headMasterData: JSONObject) {
        val paymentUrl = this.apiUrls?.govSchoolDetailsUrl
        val waitingFragment = ProgressDialogHelper.companion.createLoadingDialog(this)
        DebugLog.logInfo("view head master details url ", paymentUrl)
        DebugLog.logInfo("view head master details request ", headMasterData.toString())

        val paymentService = DelegatingNetworkService(NetworkServiceImpl.create())
        waitingFragment.show()
        paymentService.requestPost(this, paymentUrl, headMasterData, {
            try {
                if (it is JSONObject) {
                    DebugLog.logInfo("view head master details Response ", it.toString())
                    // If the result key is missing, opt returns null and the cast throws; the
                    // catch below then shows the exception message.
                    val responseDataString = it.opt("GetGovSchoolDetailsResult") as String
                    val statusData = CommonUtils.parseStatusResponse(this, responseDataString)
                    val message = statusData.value as String
                    // A success status with an empty payload or an empty array opens no dialog and
                    // shows no message.
                    if (statusData.key == "success") {
                        if (!TextUtils.isEmpty(message)) {
                            val responseArray = JSONArray(message)
                            if (responseArray.length() > 0) {
                                val jsonObject = responseArray.getJSONObject(0)
                                val headMasterName = jsonObject.optString("HeadMasterName", "")
                                val employeeId = jsonObject.optString("EmployeeID", "")
                                val mobileNumber = jsonObject.optString("MobileNumber", "")
                                val buildingPhoto = jsonObject.optString("BuildingPhoto", "")
                                // Only the first array element is used; missing fields become
                                // empty strings.
                                presentHeadMasterDialog(headMasterName, employeeId, mobileNumber, buildingPhoto)
                            }
                        }
                    } else {
                        showMessage(getString(R.string.no_information_available))
                    }
                } else if (it is String) {
                    DebugLog.logDebug("view head master details Response error", it)
                    showMessage(it)
                }
            } catch (e: Exception) {
                DebugLog.logDebug("view head master details Response Exception", e.message)
                showMessage(e.message)
            } finally {
                // Runs on every outcome, so the loading dialog never stays open after the
                // callback.
                waitingFragment.dismiss()
                // Repaints the completion display with whatever value completionPercent already
                // holds; this call does not change it.
                applyCompletionStatus()
            }
        })
    }


    private fun presentHeadMasterDialog(name: String, employeeId: String, mobileNumber: String, photoUrl: String) {
        val headMasterDialog = TSchoolHeadMasterDetailsDialog.companion.newInstance(name, employeeId, mobileNumber, photoUrl)
        // Skips showing the dialog when the callback arrives after the activity has started
        // finishing.
        if (!isFinishing) {
            headMasterDialog.show(supportFragmentManager, "Show Dialog")
        }
    }

    /**
     * Unlike the other sections, this screen gets only the school code and no edit flag.
     */
    private fun startPointLocation() {
        val pointLocation = Intent(this, TSchoolPointLocationView::class.java)
        pointLocation.putExtra("UniqueCode", uniqueCode)
        startActivity(pointLocation)
    }

    private fun showLogoutDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.dialog_message))
        builder.setMessage(getString(R.string.logout_message))
        builder.setNegativeButton(getString(R.string.no_text), DismissOnClickListener)
        builder.setPositiveButton(getString(R.string.yes_text)) { dialog, _ ->
            this.logoutSelected()
            dialog.dismiss()
        }
        builder.show()
    }

    /**
     * Turns off messaging auto-init, starts deletion of the instance ID, then opens the login
     * screen with CLEAR_TOP and an EXIT extra.
     */
    private fun logoutSelected() {
        val messaging = FirebaseMessaging.getInstance()
        messaging.setAutoInitEnabled(false)
        Thread(FcmDeregisterTask).start()
        val intent = Intent(this, LoginScreenView::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        intent.putExtra("EXIT", true)
        startActivity(intent)
    }


    /**
     * deleteInstanceId blocks on network I/O, so it runs on its own thread; an IOException is only
     * logged, and logout goes ahead anyway.
     */
    private object FcmDeregisterTask : Runnable {
        override fun run() {
            try {
                FirebaseInstanceId.getInstance().deleteInstanceId()
            } catch (e: IOException) {
                DebugLog.logDebug("Deregister fcm", e.message)
            }
        }
    }

    /**
     * Asynchronous: the listener runs later, builds a one-element array holding the token, the
     * device's ANDROID_ID and the school code under several keys, and posts it. With an empty
     * token or no network nothing is sent and nothing is shown.
     */
    private fun registerFcmToken() {
        FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener(OnCompleteListener<InstanceIdResult> { task ->
            if (task.isSuccessful) {
                // requireNonNull throws if the successful task has a null result.
                val token = Objects.requireNonNull<InstanceIdResult>(task.result).token
                DebugLog.logInfo("FCM Token key", token)

                if (!TextUtils.isEmpty(token)) {
                    if (NetworkUtils.isNetworkAvailable(this@TSchoolWorksMonitoringSystemView)) {

                        val postRequestJson = JSONObject()
                        val postRequestArray = JSONArray()
                        try {
                            postRequestJson.put("PushNotficRegid", token)
                            postRequestJson.put("DEVICEID", android.provider.Settings.Secure.getString(
                                    contentResolver, android.provider.Settings.Secure.ANDROID_ID))
                            postRequestJson.put("LoginID", uniqueCode)
                            postRequestJson.put("UCODE", uniqueCode)
                            postRequestJson.put("SCODE", "")
                            postRequestJson.put("STATUS", 0)
                            postRequestJson.put("ClassId", 0)
                            postRequestJson.put("UserType", uniqueCode)

                            postRequestArray.put(postRequestJson)
                            val postDataMap = HashMap<String, String>()
                            postDataMap["REGID"] = postRequestArray.toString()

                            // The same map-to-string-to-JSONObject wrapping as the other requests,
                            // here under the REGID key.
                            val requestData = JSONObject(postDataMap.toString())
                            this.postGcmRegistration(requestData)
                        } catch (e: Exception) {
                            DebugLog.logInfo("fcm registration exception ", e.message)
                        }
                    }
                }
            } else {
                // On failure only the task's exception message is logged; the user sees nothing.
                DebugLog.logDebug("getInstanceId failed", Objects.requireNonNull<Exception>(task.exception).message)
            }
        })
    }

    private fun postGcmRegistration(headMasterData: JSONObject) {
        val paymentUrl =  this.apiUrls?.pushNotificationRegIdUrl
        DebugLog.logInfo("gcm registration url ", paymentUrl)
        DebugLog.logInfo("gcm registration request ", headMasterData.toString())

        val paymentService = DelegatingNetworkService(NetworkServiceImpl.create())
        // Posts without a loading dialog; RegistrationResponseHandler receives the result.
        paymentService.requestPost(this, paymentUrl, headMasterData, RegistrationResponseHandler)
    }


    /**
     * Singleton callback for the registration post; it only logs a JSONObject or String result and
     * never changes activity state or the UI.
     */
    private object RegistrationResponseHandler : (Any?) -> Unit {
        override fun invoke(it: Any?) {
            handleRegistrationResponse(it)
        }

        private fun handleRegistrationResponse(it: Any?) {
            try {
                if (it is JSONObject) {
                    DebugLog.logInfo("fcm registration Response ", it)
                } else if (it is String) {
                    DebugLog.logDebug("fcm registration Response error", it)
                }
            } catch (e: Exception) {
                DebugLog.logDebug("fcm registration Response Exception", e.message)
            }
        }
    }

    /**
     * Builds a GetUsagePercentage request holding the school code and posts it; without a network
     * it shows the internet-failure alert.
     */
    private fun loadCompletionStatus() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            val postRequestArray = JSONArray()
            val completionStatusData = JSONObject()
            try {
                completionStatusData.put("SchoolCode", uniqueCode)
                postRequestArray.put(completionStatusData)
                val postDataMap = HashMap<String, String>()
                postDataMap["GetUsagePercentage"] = postRequestArray.toString()
                val requestData = JSONObject(postDataMap.toString())
                postCompletionStatusRequest(requestData)
                return
            } catch (e: Exception) {
                showMessage(e.message)
            }
        } else {
            showMessage(getString(R.string.internet_fail))
        }
    }

    /**
     * Same flow as the head-master request, but errors are only logged, and completionPercent
     * changes only on a success status with a non-empty array.
     */
    private fun postCompletionStatusRequest(headMasterData: JSONObject) {
        val paymentUrl =  this.apiUrls?.usagePercentageUrl
        val waitingFragment = ProgressDialogHelper.companion.createLoadingDialog(this)
        DebugLog.logInfo("get completion status details url ", paymentUrl)
        DebugLog.logInfo("get completion status details request ", headMasterData.toString())

        val paymentService = DelegatingNetworkService(NetworkServiceImpl.create())
        waitingFragment.show()
        paymentService.requestPost(this, paymentUrl, headMasterData, {
            try {
                if (it is JSONObject) {
                    DebugLog.logInfo("get completion status details Response ", it.toString())
                    // A missing result key makes this cast throw; the catch logs it and the
                    // finally still repaints the old value.
                    val responseDataString = it.opt("GetUsagePercentageResult") as String
                    val statusData = CommonUtils.parseStatusResponse(this, responseDataString)
                    val message = statusData.value as String
                    if (statusData.key == "success" && !TextUtils.isEmpty(message)) {
                        val responseArray = JSONArray(message)
                        if (responseArray.length() > 0) {
                            val jsonObject = responseArray.getJSONObject(0)
                            // Reads Percentage from the first element, defaulting to 0 when the
                            // field is absent or not numeric.
                            completionPercent = jsonObject.optInt("Percentage", 0)
                        }
                    }
                } else if (it is String) {
                    DebugLog.logDebug("get completion status details Response error", it)
                }
            } catch (e: Exception) {
                DebugLog.logDebug("get completion status details Response Exception", e.message)
            } finally {
                // Always dismisses the loader and repaints, whether the fetch succeeded, failed or
                // threw.
                waitingFragment.dismiss()
                applyCompletionStatus()
            }
        })
    }

    /**
     * Caps the value at 100, picks a label colour, then writes it to the bar and label. Examples:
     * 130 becomes 100, gets colorPrimaryDark and shows "100%"; 45 gets colorAccent and shows
     * "45%"; 0 is red and shows "0%".
     */
    private fun applyCompletionStatus() {
        if (completionPercent >= 100) {
            completionPercent = 100
        }

        when (completionPercent) {
            0 -> {
                findViewById<TextView>(R.id.completionStatusField)?.setTextColor(Color.RED)
            }
            100 -> {
                findViewById<TextView>(R.id.completionStatusField)?.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))
            }
            else -> {
                findViewById<TextView>(R.id.completionStatusField)?.setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
            }
        }

        // A negative value still takes the colorAccent branch above, but leaves the bar progress
        // and label text unchanged.
        if (completionPercent >= 0) {
            findViewById<ProgressBar>(R.id.progressBar).progress = completionPercent
            val percentage = "$completionPercent%"
            findViewById<TextView>(R.id.completionStatusField)?.text = percentage
        }
    }

    /**
     * Alerts are skipped once the activity is finishing, so late callbacks do not try to show a
     * dialog on a closing screen.
     */
    private fun showMessage(message: String?) {
        if (!this.isFinishing) {
            DialogUtils.showAlert(this, message)
        }
    }

    /**
     * Shared listener for the logout dialog's negative button; it only closes the dialog.
     */
    private object DismissOnClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    /**
     * Back is ignored only when the screen is editable and the intent did not turn on
     * IsBackEnable; read-only users can always go back.
     */
    override fun onBackPressed() {
        if (!isEditable || isBackEnabled) {
            super.onBackPressed()
        }
    }

}

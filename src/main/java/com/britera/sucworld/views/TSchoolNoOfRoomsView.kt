/*
 * Shows and edits how many of a school's existing rooms serve each of seven uses: classwork,
 * laboratories, library, arts and crafts, staff, head and admin, and others. On creation it posts
 * a GetUsageOfExistingRooms request for the school code from the intent, turns the first returned
 * row into a RoomCounts model and shows those numbers read-only. Then it asks whether the data is
 * up to date. One button serves as both Edit and Submit, chosen by whether saved counts exist and
 * whether editing mode is on. Submitting checks every field and posts the trimmed values as a
 * UsageOfExistingRooms request. On success it shows a confirmation and closes.
 */
package com.britera.sucworld.views

import android.app.Dialog
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.support.v7.app.AppCompatActivity
import com.google.gson.Gson
import com.britera.sucworld.R
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.models.RoomCounts
import com.britera.sucworld.network.DelegatingNetworkService
import com.britera.sucworld.network.NetworkServiceImpl
import com.britera.sucworld.utils.ApiEndpoints
import com.britera.sucworld.utils.AppUtils
import com.britera.sucworld.utils.CommonUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.DialogUtils
import com.britera.sucworld.utils.NetworkUtils
import com.britera.sucworld.views.customui.dialogs.ProgressDialogHelper
import com.britera.sucworld.views.customui.dialogs.SchoolUpToDateDialog
import org.json.JSONArray
import org.json.JSONObject
import android.widget.EditText
import android.widget.Button
import com.britera.sucworld.ViewIds

class TSchoolNoOfRoomsView : AppCompatActivity() {
    /**
     * Each field lookup is lazy, so it can only be touched after setContentView in onCreate;
     * setupViews and every later use run after that call.
     */
    private val artsAndCraftsField by lazy { findViewById<EditText>(ViewIds.artsAndCraftsField) }
    private val classWorkField by lazy { findViewById<EditText>(ViewIds.classWorkField) }
    private val hmAndAdminField by lazy { findViewById<EditText>(ViewIds.hmAndAdminField) }
    private val laboratoriesField by lazy { findViewById<EditText>(ViewIds.laboratoriesField) }
    private val libraryField by lazy { findViewById<EditText>(ViewIds.libraryField) }
    private val othersField by lazy { findViewById<EditText>(ViewIds.othersField) }
    private val staffField by lazy { findViewById<EditText>(ViewIds.staffField) }
    private val submitBtnField by lazy { findViewById<Button>(ViewIds.submitBtnField) }
    /**
     * Comes from the UniqueCode extra. It is sent both as SchoolCode and as CreatedBy in requests,
     * and passed to the up-to-date dialog.
     */
    private var schoolCode: String? = null
    private var urlConfig: ApiEndpoints? = null
    private var progressDialog: Dialog? = null
    /**
     * True only between a tap on Edit and the next back press; it decides whether the button
     * enables editing or submits.
     */
    private var isEditing = false
    /**
     * Stays null until the load response holds at least one row, so null means no saved counts
     * exist for this school.
     */
    private var roomUsage: RoomCounts? = null
    /**
     * Defaults to true when the intent has no extras at all. If extras exist but lack IsEditable,
     * Bundle.getBoolean yields false, so the button is disabled.
     */
    private var isEditable: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tschool_no_of_rooms_view)
        DebugLog.logInfo("Activity", "TSchoolNoOfRoomsView")
        intent.extras?.let {
            schoolCode = it.getString("UniqueCode")
            isEditable = it.getBoolean("IsEditable")
        }

        setupViews()
        // Stays null on the success path, because that path returns before reaching showMessage.
        var message: String? = null
        if (NetworkUtils.isNetworkAvailable(this)) {
            val requestList = JSONArray()
            try {
                val requestObject = JSONObject()
                requestObject.put("Mode", "GetUsageOfExistingRooms")
                requestObject.put("SchoolCode", schoolCode)
                requestList.put(requestObject)
                val parentRequestMap = HashMap<String, String>()
                parentRequestMap["GetWMS"] = requestList.toString()
                // The request body is built by turning a one-entry map into a string and parsing
                // that string back as a JSONObject keyed GetWMS.
                val parentRequestObject = JSONObject(parentRequestMap.toString())
                loadOtherParticularDetails(parentRequestObject)
                // Returning here skips the error alert below; any failure building the JSON falls
                // through with the exception's message.
                return
            } catch (e: Exception) {
                message = e.message
            }

        } else {
            message = getString(R.string.internet_fail)
        }
        showMessage(message)
    }

    override fun onBackPressed() {
        // While editing, back only cancels editing: fields lock again and the label returns to
        // Edit, but typed text is not reset to the loaded counts. A second back press then leaves
        // the screen.
        if (isEditing) {
            classWorkField?.isEnabled = false
            laboratoriesField?.isEnabled = false
            libraryField?.isEnabled = false
            artsAndCraftsField?.isEnabled = false
            staffField?.isEnabled = false
            hmAndAdminField?.isEnabled = false
            othersField?.isEnabled = false
            isEditing = false
            submitBtnField?.text = getString(R.string.edit)
        } else {
            super.onBackPressed()
        }
    }

    private fun setupViews() {
        urlConfig = ApiEndpoints.getInstance(this)
        progressDialog = ProgressDialogHelper.companion.createLoadingDialog(this)


        submitBtnField?.apply {
            // Example: a school with saved counts taps once to unlock the fields and again to
            // submit. A school with none (roomUsage null) submits on the first tap.
            setOnClickListener {
                if (roomUsage != null && isEditing.not()) {
                    enableEditing()
                } else {
                    submitSelected()
                }
            }
        }

        // Read-only mode comes from the caller's IsEditable flag; the data still loads and shows,
        // but the button is passed to AppUtils.disableView.
        if (isEditable.not()) {
            AppUtils.disableView(submitBtnField)
        }
    }

    private fun loadOtherParticularDetails(requestObject: JSONObject) {
        // getWmsUrl serves the load request, and wmsUrl in submitRoomDetails serves the save
        // request.
        val requestUrl = urlConfig?.getWmsUrl!!
        DebugLog.logInfo("get other particular details url ", requestUrl)
        DebugLog.logInfo("get other particular details request ", requestObject.toString())
        val delegatingNetworkService = DelegatingNetworkService(NetworkServiceImpl.create())
        progressDialog?.show()
        delegatingNetworkService.requestPost(this, requestUrl, requestObject) { result ->
            kotlin.run {
                try {
                    if (result is JSONObject) {
                        //success
                        DebugLog.logInfo("get other particular details Response ", result.toString())
                        // The JSON result carries a string under GetWMSResult. That string is
                        // parsed for status, and its value is itself a JSON array text.
                        val response = result.opt("GetWMSResult") as String
                        val statusResponse = CommonUtils.parseStatusResponse(this, response)
                        val message = statusResponse.value as String
                        if (TextUtils.isEmpty(message).not()) {
                            val dataArray = JSONArray(message)
                            // Only the first row is used. An empty array or empty value leaves
                            // roomUsage null, which showSavedDetails treats as a blank form.
                            if (dataArray.length() > 0) {
                                val dataObject = dataArray.getJSONObject(0)
                                roomUsage = Gson().fromJson(dataObject.toString(), RoomCounts::class.java)
                            }
                        }

                    } else if (result is String) {
                        // error string
                        DebugLog.logDebug("get other particular details Response error", result)
                        // On a network error string or any parse exception, the button is
                        // disabled, so a failed load cannot lead straight to a submit.
                        AppUtils.disableView(submitBtnField)
                        showMessage(result)
                    }
                } catch (e: Exception) {
                    DebugLog.logDebug("get other particular details Response Exception", e.message)
                    AppUtils.disableView(submitBtnField)
                    showMessage(e.message)
                } finally {
                    progressDialog?.dismiss()
                    // Runs on every outcome, after the progress dialog closes, so the form is
                    // always put into either saved-view or blank-submit state.
                    showSavedDetails()
                }
            }
        }
    }

    private fun showSavedDetails() {
        if (roomUsage != null) {
            // The button is hidden until the user answers the up-to-date dialog. A yes closes the
            // screen, and any other string answer reveals the button as Edit.
            submitBtnField?.visibility = View.GONE
            submitBtnField?.text = getString(R.string.edit)
            classWorkField?.isEnabled = false
            laboratoriesField?.isEnabled = false
            libraryField?.isEnabled = false
            artsAndCraftsField?.isEnabled = false
            staffField?.isEnabled = false
            hmAndAdminField?.isEnabled = false
            othersField?.isEnabled = false
            // Each count is shown through toString, so the fields display whatever the model holds
            // for that use.
            classWorkField?.setText(roomUsage?.classworkRooms.toString())
            laboratoriesField?.setText(roomUsage?.laboratoryRooms.toString())
            libraryField?.setText(roomUsage?.libraryRooms.toString())
            artsAndCraftsField?.setText(roomUsage?.artsCraftsRooms.toString())
            hmAndAdminField?.setText(roomUsage?.hmAdminRooms.toString())
            othersField?.setText(roomUsage?.otherRooms.toString())
            staffField?.setText(roomUsage?.staffRooms.toString())
            val fragment = SchoolUpToDateDialog.newInstance(schoolCode, 5)
            fragment.setListener(object : LoadListener {
                override fun onResult(result: Any?) {
                    if (result is String) {
                        if (result == getString(R.string.yes)) {
                            finish()
                        } else {
                            submitBtnField?.visibility = View.VISIBLE
                        }
                    }
                }

                override fun onOkClicked() {
                }

            })
            // Skips showing the dialog when the activity is already closing, for example after the
            // user left during the load.
            if (isFinishing.not()) {
                fragment.show(supportFragmentManager, "Show Dialog")
            }
        } else {
            // With no saved counts, the fields keep their layout state and the button submits
            // directly.
            submitBtnField?.text = getString(R.string.submit)
        }
    }

    private fun enableEditing() {
        isEditing = true
        submitBtnField?.text = getString(R.string.submit)
        classWorkField?.isEnabled = true
        laboratoriesField?.isEnabled = true
        libraryField?.isEnabled = true
        artsAndCraftsField?.isEnabled = true
        staffField?.isEnabled = true
        hmAndAdminField?.isEnabled = true
        othersField?.isEnabled = true
    }

    /**
     * Checks fields in a fixed order and stops at the first empty one, so only that field gets an
     * error. Example: classwork "4" and laboratories blank marks laboratories and sends nothing.
     */
    private fun submitSelected() {
        AppUtils.hideKeyboard(this, submitBtnField)

        var requestMessage: String? = null

        // Trimming means a field holding only spaces counts as empty. Values go to the server as
        // trimmed strings such as "3", not as parsed numbers.
        val classwork = classWorkField?.text.toString().trim()
        if (classwork.isEmpty()) {
            classWorkField?.error = getString(R.string.please_fill_in_this_field)
            return
        }

        val laboratory = laboratoriesField?.text.toString().trim()
        if (laboratory.isEmpty()) {
            laboratoriesField?.error = getString(R.string.please_fill_in_this_field)
            return
        }

        val library = libraryField?.text.toString().trim()
        if (library.isEmpty()) {
            libraryField?.error = getString(R.string.please_fill_in_this_field)
            return
        }

        val artsCrafts = artsAndCraftsField?.text.toString().trim()
        if (artsCrafts.isEmpty()) {
            artsAndCraftsField?.error = getString(R.string.please_fill_in_this_field)
            return
        }

        val staff = staffField?.text.toString().trim()
        if (staff.isEmpty()) {
            staffField?.error = getString(R.string.please_fill_in_this_field)
            return
        }

        val hmAdmin = hmAndAdminField?.text.toString().trim()
        if (hmAdmin.isEmpty()) {
            hmAndAdminField?.error = getString(R.string.please_fill_in_this_field)
            return
        }

        val others = othersField?.text.toString().trim()
        if (others.isEmpty()) {
            othersField?.error = getString(R.string.please_fill_in_this_field)
            return
        }

        if (NetworkUtils.isNetworkAvailable(this)) {
            val requestList = JSONArray()
            try {
                val requestObject = JSONObject()
                requestObject.put("Mode", "UsageOfExistingRooms")
                requestObject.put("SchoolCode", schoolCode)
                requestObject.put("NoOfRoomsForClasswork", classwork)
                requestObject.put("NoOfRoomsForLaboratories", laboratory)
                requestObject.put("NoOfRoomsForArtsCrafts", artsCrafts)
                requestObject.put("NoOfRoomsForHMAdmin", hmAdmin)
                requestObject.put("NoOfRoomsForLibraries", library)
                requestObject.put("NoOfRoomsForOther", others)
                requestObject.put("NoOfRoomsForStaff", staff)
                // CreatedBy reuses the school code rather than a separate user identity.
                requestObject.put("CreatedBy", schoolCode)
                requestList.put(requestObject)
                val parentRequestMap = HashMap<String, String>()
                // Wrapped under the WMS key the same way as the load request, which is wrapped
                // under GetWMS.
                parentRequestMap["WMS"] = requestList.toString()
                val parentRequestObject = JSONObject(parentRequestMap.toString())
                submitRoomDetails(parentRequestObject)
                return
            } catch (e: Exception) {
                requestMessage = e.message
            }

        } else {
            requestMessage = getString(R.string.internet_fail)
        }
        showMessage(requestMessage)
    }

    private fun submitRoomDetails(requestObject: JSONObject) {
        val requestUrl = urlConfig?.wmsUrl!!
        DebugLog.logInfo("submit no of rooms details url ", requestUrl)
        DebugLog.logInfo("submit no of rooms details request ", requestObject.toString())
        val delegatingNetworkService = DelegatingNetworkService(NetworkServiceImpl.create())
        progressDialog?.show()
        delegatingNetworkService.requestPost(this, requestUrl, requestObject) { result ->
            kotlin.run {
                try {
                    if (result is JSONObject) {
                        //success
                        DebugLog.logInfo("submit no of rooms details Response ", result.toString())
                        // Success is decided only by the parsed status key equalling "success";
                        // any other key shows the returned message and keeps the screen open for a
                        // retry.
                        val response = result.opt("WMSResult") as String
                        val statusResponse = CommonUtils.parseStatusResponse(this, response)
                        val message = statusResponse.value as String

                        if (statusResponse.key != "success") {
                            showMessage(message)
                        } else {
                            showSuccessAndFinish()
                        }
                    } else if (result is String) {
                        // error string
                        DebugLog.logDebug("submit no of rooms details Response error", result)
                        showMessage(result)
                    }
                } catch (e: Exception) {
                    DebugLog.logDebug("submit no of rooms details Response Exception", e.message)
                    showMessage(e.message)
                } finally {
                    // Dismissed in finally, so the spinner closes whether the response succeeds,
                    // returns an error string or throws.
                    progressDialog?.dismiss()
                }
            }
        }
    }

    /**
     * The screen closes only from the success dialog's result callback, after the user has seen
     * the confirmation.
     */
    private fun showSuccessAndFinish() {
        if (isFinishing.not()) {
            DialogUtils.showSuccessDialog(this, getString(R.string.information_updated_successfully), object : LoadListener {
                override fun onResult(result: Any?) {
                    finish()
                }

                override fun onOkClicked() {
                }

            })
        }
    }

    /**
     * Every error and network-failure path goes through here. The isFinishing check stops an alert
     * from opening on a closing activity, and a null message is passed on as is.
     */
    private fun showMessage(message: String?) {
        if (isFinishing.not()) {
            DialogUtils.showAlert(this, message)
        }
    }
}

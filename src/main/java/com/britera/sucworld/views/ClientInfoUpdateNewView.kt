/*
 * Records one client contact for the organization passed in the launching intent's extras.
 * onCreate posts a contact request. requestPocs fills calledToList and, from its finally block,
 * always calls populateCalledToSpinner, which then calls loadConversations to fetch the action
 * list. The radio group and both spinners write the user's choices into shared fields: personName,
 * actionId, actionName, actionMode and modeName. validateAndSubmit reads those fields to build the
 * update request. requestClientUpdate turns the server's first returned ID into a CallRecord,
 * which goes back to the caller as the activity result.
 */
package com.britera.sucworld.views

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatRadioButton
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView

import com.google.gson.Gson
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.comparators.MultiTypeComparator
import com.britera.sucworld.models.ActionInfo
import com.britera.sucworld.models.CallRecord
import com.britera.sucworld.models.ContactPerson
import com.britera.sucworld.network.DelegatingNetworkService
import com.britera.sucworld.network.NetworkServiceImpl
import com.britera.sucworld.utils.ApiEndpoints
import com.britera.sucworld.utils.AppUtils
import com.britera.sucworld.utils.CommonUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.DialogUtils
import com.britera.sucworld.utils.NetworkUtils
import com.britera.sucworld.views.customui.adapters.TextArrayAdapter
import com.britera.sucworld.views.customui.dialogs.ProgressDialogHelper
import java.util.Calendar

import org.json.JSONArray
import org.json.JSONObject

/**
 * Screen that logs a contact with a client. It loads the contact list first, then the action list,
 * then submits one record. It is also its own LoadListener: showMessage passes it to the OK
 * dialog, so onOkClicked closes the screen.
 */
public class ClientInfoUpdateNewView : AppCompatActivity(), LoadListener {
    /**
     * Set in initViews; all three request methods read their URL from it, so initViews must run
     * before any request.
     */
    private var urlConfig: ApiEndpoints? = null
    /**
     * Set when a ContactPerson is picked, or taken from the typed name during validation when no
     * contact was picked; once set it is not cleared.
     */
    private var personName: String? = null
    /**
     * Created in initViews; each request shows it before posting and dismisses it in its response
     * callback's finally block.
     */
    private var progressDialog: Dialog? = null
    /**
     * Holds the ContactPerson items from the contact response; unlike conversationList it gets no
     * placeholder entry.
     */
    private val calledToList: MutableList<Any> = ArrayList()
    /**
     * Read from the "OrganizationCode" extra; stays null when the intent has no extras.
     */
    private var schoolId: String? = null
    /**
     * Read from the "UniqueCode" extra; sent as CreatedBy and copied into the returned CallRecord.
     */
    private var createdBy: String? = null
    /**
     * Holds the ActionInfo items plus, at index 0, the select placeholder string added by
     * populateConversationSpinner, which is why the element type is Any.
     */
    private val conversationList: MutableList<Any> = ArrayList()
    /**
     * Stays -1 until an ActionInfo is selected, and is submitted with whatever value it holds.
     */
    private var actionId: Int = -1

    private var actionName: String? = null
    private  var modeName:String? = null
    /**
     * 2 for the update option, 3 for outgoing, 4 for any other radio option, matching the mapping
     * in the radio listener.
     */
    private var actionMode: Int = 2; //Default mode Update

    /**
     * Shared by onOkClicked and the success dialog's onResult.
     */
    private fun finishActivity() {
        this@ClientInfoUpdateNewView.finish()
    }

    /**
     * Closes the screen whenever a dialog given this activity as listener calls onOkClicked.
     */
    override fun onOkClicked() {
        finishActivity()
    }

    /**
     * Results from the OK dialog are ignored; only onOkClicked has an effect.
     */
    override fun onResult(data: Any?) {}


    /**
     * Order matters: extras first so schoolId is set, then initViews so urlConfig and
     * progressDialog exist before requestPocs uses them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.client_info_update_new_view)

        val intent = this@ClientInfoUpdateNewView.getIntent()
        val bundle = intent.getExtras()
        if (bundle != null) {
            createdBy = bundle.getString("UniqueCode")
            schoolId = bundle.getString("OrganizationCode")
        }

        DebugLog.logInfo("Activity", "ClientInfoUpdateNewView")

        initViews()

        // Stays null on the success path because the return skips showMessage; otherwise it holds
        // the exception text or the no-internet string.
        var errorMessage: String? = null
        if (NetworkUtils.isNetworkAvailable(this@ClientInfoUpdateNewView)) {
            val mainJsonArray = JSONArray()
            try {
                val innerJsonObject = JSONObject()
                innerJsonObject.put("organizationCode", schoolId)
                // Sent as a number, while the other requests send Mode as text.
                innerJsonObject.put("Mode", 3)

                mainJsonArray.put(innerJsonObject)
                val requestMap = HashMap<String, String>()
                requestMap.put("DCPOC", mainJsonArray.toString())
                // JSONObject parses the map's "{DCPOC=[...]}" text, accepting = as the key
                // separator, so the key maps to the array itself.
                val request = JSONObject(requestMap.toString())
                requestPocs(request)
                return
            } catch (ex: Exception) {
                errorMessage = ex.message
            }

        } else {
            errorMessage = getString(R.string.internet_fail)
        }

        // showMessage uses this activity as the dialog listener, so pressing OK on this error
        // closes the screen.
        showMessage(errorMessage)
    }

    /**
     * Called only from populateCalledToSpinner, so the action list loads after the contact list,
     * whether or not that request succeeded.
     */
    private fun loadConversations() {
        var errorMessage: String? = null
        //Http call
        if (NetworkUtils.isNetworkAvailable(this@ClientInfoUpdateNewView)) {

            val mainJsonArray = JSONArray()
            try {
                val innerJsonObject = JSONObject()
                innerJsonObject.put("Mode", "GetActions")
                mainJsonArray.put(innerJsonObject)

                val requestMap = HashMap<String, String>()
                requestMap.put("Action", mainJsonArray.toString())

                val request = JSONObject(requestMap.toString())
                requestConversations(request)
                return
            } catch (ex: Exception) {
                errorMessage = ex.message
            }

        } else {
            errorMessage = getString(R.string.internet_fail)
        }

        // As in onCreate, the OK dialog for this error closes the screen.
        showMessage(errorMessage)
    }

    private fun requestConversations(dataObject: JSONObject) {
        // May be null if urlConfig was never set; it is passed on unchecked.
        val url = urlConfig?.actionUrl
        DebugLog.logInfo("get conversations list url ", url)
        DebugLog.logInfo("get conversations list request ", dataObject.toString())



        val networkService = NetworkServiceImpl.create()
        val manager = DelegatingNetworkService(networkService)

        progressDialog?.show()
        // The callback gets either a parsed JSONObject or an error string; any other type does
        // nothing except dismiss the progress dialog.
        manager.requestPost(this@ClientInfoUpdateNewView, url, dataObject) { response ->
            try {
                if (response is JSONObject) {
                    DebugLog.logInfo("get conversations list response ", response.toString())
                    val result = response.optString("ActionResult", "")
                    val statusResponse = CommonUtils.parseStatusResponse(this@ClientInfoUpdateNewView, result)
                    val status = statusResponse.key
                    // A null or non-string value makes this cast throw, which the catch turns into
                    // an OK dialog that closes the screen.
                    val responseValue = statusResponse.value as String
                    if (status == "success") {
                        if (!TextUtils.isEmpty(responseValue)) {
                            val parser = Gson()

                            val resultArray = parser.fromJson(responseValue, Array<ActionInfo>::class.java)
                            val list = resultArray.asList()
                            // Appends rather than replaces, so the list is only correct because
                            // this request runs once per screen.
                            conversationList.addAll(list)
                        }
                    }
                    // Runs even when the status is not success; an empty list then shows the
                    // no-information dialog, whose OK closes the screen.
                    populateConversationSpinner()
                } else if (response is String) {
                    DebugLog.logDebug("get conversations list response error", response)
                    showMessage(response)
                }
            } catch (ex: Exception) {
                DebugLog.logDebug("get conversations list response Exception", ex.message)
                showMessage(ex.message)
            } finally {
                progressDialog?.dismiss()
            }
        }
    }

    /**
     * Unlike requestConversations, failures here are only logged, with no dialog shown.
     */
    private fun requestPocs(dataObject: JSONObject) {
        val url = urlConfig?.dcPocUrl
        DebugLog.logInfo("get poc list url ", url)
        DebugLog.logInfo("get poc list request ", dataObject.toString())

        val networkService = NetworkServiceImpl.create()
        val manager: DelegatingNetworkService =
                DelegatingNetworkService(networkService)

        progressDialog?.show()
        manager.requestPost(this@ClientInfoUpdateNewView, url, dataObject) { response ->
            try {
                if (response is JSONObject) {
                    DebugLog.logInfo("get poc list response ", response.toString())
                    val result = response.optString("DCPOCResult", "")
                    val statusResponse = CommonUtils.parseStatusResponse(this@ClientInfoUpdateNewView, result)
                    val status = statusResponse.key
                    val responseValue = statusResponse.value as String
                    if (status == "success") {
                        if (!TextUtils.isEmpty(responseValue)) {
                            val parser = Gson()

                            val classRoomArray = parser.fromJson(responseValue, Array<ContactPerson>::class.java)
                            val list = classRoomArray.asList()
                            calledToList.addAll(list)
                        }
                    }
                } else if (response is String) {
                    DebugLog.logDebug("get poc list response error", response)
                }
            } catch (ex: Exception) {
                DebugLog.logDebug("get poc list response Exception", ex.message)
            } finally {
                progressDialog?.dismiss()
                // In finally so the flow continues after any failure: an empty list switches the
                // screen to manual entry and still loads actions.
                populateCalledToSpinner()
            }
        }
    }

    private fun initViews() {
        urlConfig = ApiEndpoints.getInstance(this@ClientInfoUpdateNewView)

        progressDialog = ProgressDialogHelper.companion.createLoadingDialog(this@ClientInfoUpdateNewView)
        modeName = getString(R.string.update)

        val callsTypeRadioGroup = this@ClientInfoUpdateNewView.findViewById<View>(ViewIds.callsTypeRadioBtnField) as RadioGroup
        callsTypeRadioGroup.setOnCheckedChangeListener(
                object : RadioGroup.OnCheckedChangeListener {
                    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                        // The checked id is looked up in the activity, so the cast assumes every
                        // button in the group is an AppCompatRadioButton.
                        val checkedRadioButton = this@ClientInfoUpdateNewView.findViewById<View>(checkedId) as AppCompatRadioButton
                        modeName = checkedRadioButton.text.toString()
                        // The mapping compares the button's text with string resources; for
                        // example, text equal to R.string.outgoing gives 3, and any text matching
                        // neither resource gives 4.
                        actionMode = if(modeName == getString(R.string.update)){
                            2
                        }else if(modeName == getString(R.string.outgoing)){
                            3
                        }else{
                            4
                        }


                    }
                })

        val conversationSpinner = this@ClientInfoUpdateNewView.findViewById<View>(ViewIds.conversationsSpinnerField) as Spinner
        conversationSpinner.setOnItemSelectedListener(
                object : android.widget.AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(parent: android.widget.AdapterView<*>, view: View, position: Int, id: Long) {
                        var spinner = this@ClientInfoUpdateNewView.findViewById<View>(ViewIds.conversationsSpinnerField) as Spinner
                        val selectedItem = spinner.getItemAtPosition(position)
                        // The placeholder at position 0 is a String, so choosing it leaves
                        // actionId and actionName at their last values.
                        if (selectedItem is ActionInfo) {

                            val info = selectedItem

                            actionName = info.action
                            actionId = info.actionId
                        }
                    }

                    override fun onNothingSelected(parent: android.widget.AdapterView<*>) {
                        //not using
                    }
                })

        val calledToSpinner = this@ClientInfoUpdateNewView.findViewById<View>(ViewIds.calledToSpinnerField) as Spinner
        calledToSpinner.setOnItemSelectedListener(
                object : android.widget.AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(parent: android.widget.AdapterView<*>, view: View, position: Int, id: Long) {
                        var spinner = this@ClientInfoUpdateNewView.findViewById<View>(ViewIds.calledToSpinnerField) as Spinner
                        val selectedItem = spinner.getItemAtPosition(position)
                        if (selectedItem is ContactPerson) {

                            val person = selectedItem
                            //get client details and display
                            personName = person.name
                            // validateAndSubmit reads this field as the contact number, so a
                            // picked contact removes the need to type one.
                            var contact = this@ClientInfoUpdateNewView.findViewById<View>(ViewIds.mobileNoField) as TextView
                            contact.text = person.contactNo
                        }
                    }

                    override fun onNothingSelected(parent: android.widget.AdapterView<*>) {
                        //not using
                    }
                })
        //Submit button
        val submitButton = this@ClientInfoUpdateNewView.findViewById<View>(ViewIds.submitBtnField) as Button
        submitButton.setOnClickListener { validateAndSubmit() }
    }

    /**
     * Called after every action response, including failed ones; the placeholder must go in before
     * the adapter is built.
     */
    private fun populateConversationSpinner() {
        if (!conversationList.isEmpty()) {
            // Because the placeholder is at index 0, the spinner starts on it, and
            // validateAndSubmit rejects the form until a real action is chosen.
            conversationList.add(0, getString(R.string.select))
            val adapter = TextArrayAdapter(this, R.layout.custom_spinner_view, conversationList)
            var spinner = this@ClientInfoUpdateNewView.findViewById<View>(ViewIds.conversationsSpinnerField) as Spinner
            spinner.adapter = adapter
        } else {
            showMessage(getString(R.string.no_information_available))
        }
    }

    private fun populateCalledToSpinner() {
        if (!calledToList.isEmpty()) {
            // Sorted before the adapter is built; with no placeholder, the first sorted contact is
            // the spinner's starting item.
            calledToList.sortWith(MultiTypeComparator())
            val adapter = TextArrayAdapter(this, R.layout.custom_spinner_view, calledToList)
            var spinner = this@ClientInfoUpdateNewView.findViewById<View>(ViewIds.calledToSpinnerField) as Spinner
            spinner.adapter = adapter
        } else {
            //show edit box
            val personName = this@ClientInfoUpdateNewView.findViewById<View>(ViewIds.mobileNoEditField) as EditText
            personName.visibility = View.VISIBLE

            val calledTo = this@ClientInfoUpdateNewView.findViewById<View>(ViewIds.calledToEditField) as EditText
            calledTo.visibility = View.VISIBLE

            val contact = this@ClientInfoUpdateNewView.findViewById<View>(ViewIds.mobileNoField) as TextView
            // Hidden while empty, so validateAndSubmit sees no number there and falls back to the
            // typed one.
            contact.visibility = View.GONE

            val spinner = this@ClientInfoUpdateNewView.findViewById<View>(ViewIds.calledToSpinnerField) as Spinner
            spinner.visibility = View.GONE
        }
        // Runs in both branches, so the action list loads whether or not any contacts came back.
        loadConversations()
    }

    private fun showMessage(message: String?) {
        // Skips the dialog while the activity is finishing.
        if (!isFinishing) {
            // Passing this activity as the listener makes OK close the screen, so this is used for
            // failures that leave the screen unusable.
            DialogUtils.showOkDialog(this@ClientInfoUpdateNewView, message, this@ClientInfoUpdateNewView)
        }
    }

    /**
     * No listener is passed, so the screen stays open; this is used for submit problems the user
     * can correct and retry.
     */
    private fun showError(message: String?) {
        if (!isFinishing) {
            DialogUtils.showAlert(this@ClientInfoUpdateNewView, message)
        }
    }

    private fun showSuccessAndFinish(callRecord: CallRecord) {
        if (!isFinishing) {
            // onOkClicked is empty here, so the result is set and the screen closed only when the
            // dialog calls onResult.
            DialogUtils.showSuccessDialog(this@ClientInfoUpdateNewView, "Records updated successfully",
            object : LoadListener {
                override fun onOkClicked() {
                }

                override fun onResult(data: Any?) {
                    val intent = Intent()
                    // Puts the CallRecord into the intent as an extra, so CallRecord must be a
                    // type putExtra accepts.
                    intent.putExtra("ClientDetails", callRecord)
                    setResult(Activity.RESULT_OK, intent)
                    finishActivity()
                }
            })
        }
    }

    /**
     * Checks run in order: name, contact number, action choice, network; the first failure
     * returns, leaving later fields unchecked.
     */
    private fun validateAndSubmit() {
        AppUtils.hideKeyboard(this@ClientInfoUpdateNewView, this@ClientInfoUpdateNewView.findViewById<View>(ViewIds.submitBtnField) as Button)
        //validate personName
        if (TextUtils.isEmpty(personName)) {
            val personNameEditText = this@ClientInfoUpdateNewView.findViewById<View>(ViewIds.calledToEditField) as EditText
            val calledToEntered = personNameEditText.text.toString().trim()
            if (TextUtils.isEmpty(calledToEntered)) {
                personNameEditText.error = getString(R.string.called_to_name_cannot_be_empty)
                return
            } else {
                // Storing the typed name makes later submits skip this check, even if the field is
                // edited.
                personName = calledToEntered
            }
        }

        var demoMobile: String? = null
        //validate Mobile No
        val pocContact = this@ClientInfoUpdateNewView.findViewById<View>(ViewIds.mobileNoField) as TextView
        // Holds the picked contact's number, or is empty when the spinner is hidden.
        demoMobile = pocContact.text.toString()

        if (TextUtils.isEmpty(demoMobile)) {
            val enteredContactEditText = this@ClientInfoUpdateNewView.findViewById<View>(ViewIds.mobileNoEditField) as EditText
            val enteredContact = enteredContactEditText.text.toString().trim()
            if (TextUtils.isEmpty(enteredContact)) {
                enteredContactEditText.error = getString(R.string.mobile_no_cannot_be_empty)
                return
            } else {
                demoMobile = enteredContact
            }
        }

        var errorMessage: String? = null

        //check for whether selected action is valid or not

        val spinner = this@ClientInfoUpdateNewView.findViewById<View>(ViewIds.conversationsSpinnerField) as Spinner
        val selectedItem = spinner.selectedItem
        // Only the placeholder is rejected here; a null selection from an empty adapter passes,
        // with actionId still -1.
        if (selectedItem !is ActionInfo) {
            //not action value
            if (selectedItem is String) {
                if (selectedItem == getString(R.string.select)) {
                    //not select any list item
                    showError(getString(R.string.please_select_an_item_in_this_list))
                    return
                }
            }
        }

        //Http Call

        if (NetworkUtils.isNetworkAvailable(this@ClientInfoUpdateNewView)) {
            val mainObject = JSONObject()
            val mainJsonArray = JSONArray()
            try {

                // Sent to the same actionUrl as the action list request; the Mode value tells the
                // two apart.
                mainObject.put("Mode", "ClientHistoryUpdate")
                mainObject.put("ActionID", actionId)
                mainObject.put("Action", actionName)
                mainObject.put("ActionMode", actionMode)
                mainObject.put("Schoolid", schoolId)
                mainObject.put("ContactNo", demoMobile)
                mainObject.put("PersonName", personName)
                mainObject.put("ModeName", modeName)
                mainObject.put("CreatedBy", createdBy)

                mainJsonArray.put(mainObject)

                val requestMap = HashMap<String, String>()
                requestMap.put("Action", mainJsonArray.toString())
                // Same map-to-JSONObject step as onCreate, with the array stored under "Action".
                val request = JSONObject(requestMap.toString())
                // An exception thrown here, including from the url!! check, is caught below and
                // shown as an alert.
                requestClientUpdate(request)
                return
            } catch (ex: Exception) {
                errorMessage = ex.message
            }

        } else {
            errorMessage = getString(R.string.internet_fail)
        }

        // showError keeps the form open so the user can retry.
        showError(errorMessage)
    }

    private fun requestClientUpdate(dataObject: JSONObject) {
        val url = urlConfig?.actionUrl
        DebugLog.logInfo("client info updated url", url)
        DebugLog.logInfo("client info updated request ", dataObject.toString())

        val networkService = NetworkServiceImpl.create()
        val manager: DelegatingNetworkService =
                DelegatingNetworkService(networkService)

        progressDialog?.show()
        // url!! throws when urlConfig gave no action URL, before any request is sent.
        manager.requestPost(this@ClientInfoUpdateNewView, url!!, dataObject) { response ->
            try {
                if (response is JSONObject) {
                    DebugLog.logInfo("entry or exit details response", response.toString())
                    val result = response.optString("ActionResult", "")
                    val statusResponse = CommonUtils.parseStatusResponse(this@ClientInfoUpdateNewView, result)
                    val status = statusResponse.key
                    // A null or non-string value throws here and is shown by the catch as an
                    // alert.
                    val responseValue = statusResponse.value as String
                    if (status == "success") {

                        if (!TextUtils.isEmpty(responseValue)) {
                            //Parse jsondata
                            val array = JSONArray(responseValue)

                            if (array.length() > 0) {
                                val obj = array.getJSONObject(0)

                                // optInt gives 0 when the ID key is missing or not numeric.
                                val recordId = obj.optInt("ID")

                                val callRecord = CallRecord()
                                callRecord.sno             = recordId
                                callRecord.action          = actionName
                                callRecord.setActionId(actionId)

                                val today = Calendar.getInstance()
                                // Stored as epoch milliseconds in text form, not as a formatted
                                // date.
                                callRecord.createdOn    = today.timeInMillis.toString()

                                callRecord.modeName     = modeName
                                callRecord.personName   = personName
                                callRecord.createdBy    = createdBy

                                // Copies the submitted field values, not server data, so the
                                // record reflects what was selected at submit time.
                                showSuccessAndFinish(callRecord)
                            } else {
                                // Success with no record shows the OK dialog. It returns no record
                                // to the caller, and the screen closes only if that dialog calls
                                // onOkClicked.
                                showMessage("Records updated successfully")
                            }
                        } else {
                            // An empty success value is treated like an empty array: no record is
                            // returned, and the screen closes only through the OK dialog's
                            // onOkClicked.
                            showMessage("Records updated successfully")
                        }
                    } else {
                        //Server error
                        showError(responseValue)
                    }
                } else if (response is String) {
                    DebugLog.logDebug("client info updated Response error", response)
                    // A string response is an error from the network layer, shown without closing
                    // the screen.
                    showError(response)
                }
            } catch (ex: Exception) {
                DebugLog.logDebug("client info updated Response Exception", ex.message)
                showError(ex.message)
            } finally {
                // Runs after every outcome, including one that throws.
                progressDialog?.dismiss()
            }
        }
    }

}

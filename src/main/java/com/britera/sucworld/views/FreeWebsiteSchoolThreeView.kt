/*
 * Collects a free-website request for a school and submits it, after looking up the organization
 * named by a six-character code. onCreate inflates the layout and calls setupViews, which creates
 * the progress dialog and userSession and attaches a watcher to the code field. Whenever the
 * trimmed code reaches exactly six characters, sendOrganizationRequest and postOrganizationDetails
 * fetch the organization name and show it; any other length clears and hides it. submitSelected
 * checks the form fields in a fixed order, requires that shown name, then posts through
 * postFreeWebsiteDetails; success opens a dialog that leads to the login screen.
 */
package com.britera.sucworld.views

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TextInputEditText
import android.support.v7.app.AppCompatActivity
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.britera.sucworld.R
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.network.DelegatingNetworkService
import com.britera.sucworld.network.NetworkServiceImpl
import com.britera.sucworld.utils.ApiEndpoints
import com.britera.sucworld.utils.AndroidUtils
import com.britera.sucworld.utils.CommonUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.DialogUtils
import com.britera.sucworld.utils.NetworkUtils
import com.britera.sucworld.views.customui.dialogs.ProgressDialogHelper
import org.json.JSONArray
import org.json.JSONObject

class FreeWebsiteSchoolThreeView : AppCompatActivity() {

    /**
     * Created in setupViews; until then every show and dismiss call through ?. does nothing. Both
     * request methods show it before posting and dismiss it in their callback's finally block.
     */
    private var progressDialog: Dialog? = null


    /**
     * Set in setupViews from ApiEndpoints.getInstance and used only to read the two request URLs;
     * while it is null those URLs are null too.
     */
    private var userSession: ApiEndpoints? = null

    /**
     * Shows the progress dialog, posts the lookup body, and reads the callback result. A
     * JSONObject reply goes through parseStatusResponse on its GetSnamebycodeResult text. A String
     * reply is shown as an error message. Any other type only dismisses the dialog.
     */
    private fun postOrganizationDetails(requestBody: JSONObject, url: String?) {
        DebugLog.logInfo("get organization details request url ", url)
        DebugLog.logInfo("get organization details request ", requestBody.toString())
        // initialize the network service
        val networkService = NetworkServiceImpl.create()
        val delegatingNetworkService = DelegatingNetworkService(networkService)
        // show the progress dialog
        progressDialog?.show()
        // send the request
        delegatingNetworkService.requestPost(this, url, requestBody)
        {
            try {
                if (it is JSONObject) {
                    DebugLog.logInfo("get organization details response", it.toString())
                    // get the status response
                    val jsonResult = it.optString("GetSnamebycodeResult")
                    // check the status of reponse
                    val contentValues = CommonUtils.parseStatusResponse(this, jsonResult)
                    // Only the key "success" leads on to parsing; any other key, an empty value or
                    // an empty array all show the same no-organization-details message.
                    if (contentValues.key == "success") {
                        // read the organization details
                        val videoDetailsString = contentValues.value as String
                        // check if string is null or empty
                        if (!TextUtils.isEmpty(videoDetailsString)) {
                            // contentValues.value is cast to String and parsed as a JSON array; a
                            // failed cast or malformed text throws, and the catch below shows the
                            // exception message.
                            val jsonArray = JSONArray(videoDetailsString)
                            if (jsonArray.length() > 0) {
                                // Only the first element is read and any further entries are
                                // ignored. getString throws if OrganizationName is missing, which
                                // also ends in the catch block.
                                val jsonObj = jsonArray.getJSONObject(0)
                                val organizationName = jsonObj.getString("OrganizationName")
                                showReferenceOrganizationName(organizationName)
                            } else {
                                // show the message
                                showMessage(getString(R.string.no_organization_details_found))
                            }
                        } else {
                            // show the message
                            showMessage(getString(R.string.no_organization_details_found))
                        }
                    } else {
                        // show the message
                        showMessage(getString(R.string.no_organization_details_found))
                    }
                } else if (it is String) {
                    // A String result is treated as error text and shown to the user as it is.
                    DebugLog.logDebug("get organization details Response error", it)
                    // display the message from the server
                    showMessage(it)
                }
            } catch (e: Exception) {
                // The finally block still runs after this, so the progress dialog is dismissed on
                // every path, including exceptions.
                DebugLog.logDebug("get organization details Response Exception", e.message)
                // display the exception message
                showMessage(e.message)
            } finally {
                // dismiss the progress dialog
                progressDialog?.dismiss()
            }
        }
    }

    /**
     * open the login screen
     */
    private fun openLoginScreen() {
        // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing login screen in the
        // task, and finish() also removes this screen. As a result, Back does not return to the
        // completed form.
        val intent = Intent(this, PrivateSchoolsCollegesLoginView::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        finish()
    }

    /**
     * initialize the views
     */
    private fun setupViews() {
        // initialize the progress dialog
        progressDialog = ProgressDialogHelper.companion.createLoadingDialog(this)
        // initialize the userSession manager
        userSession = ApiEndpoints.getInstance(this)
        // get the value from the resource string
        val msgString = getString(R.string.step_out_of_three)
        // The result of the replacement is what the step indicator shows; the raw resource text is
        // not displayed.
        val message = AndroidUtils.replaceText(msgString, "3", "#$")
        // set the step message
        val stepOutOfThreeTextView = findViewById<TextView>(R.id.stepThreeOutOfThreeField)
        stepOutOfThreeTextView.text = message
        // set the submit button click listener
        findViewById<Button>(R.id.submitBtnField).setOnClickListener {
            // validate the fields
            submitSelected()
        }

        // Read once during setup and captured by the watcher below, so every lookup uses this same
        // value.
        val url = userSession?.schoolNameByCodeUrl
        // on text watcher for the organization code field
        val organizationCodeField = findViewById<TextInputEditText>(R.id.organizationCodeField)
        // Only afterTextChanged has work to do; it runs after every edit, including pastes and
        // deletions.
        organizationCodeField.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(fieldValue: Editable?) {
                val value = fieldValue.toString()
                // validate the field
                when {
                    // Whitespace is trimmed before counting. Example: typing A,B,C,1,2,3 sends one
                    // lookup for "ABC123" at the sixth character; a seventh character makes the
                    // length 7 and hides the name again. Deleting and retyping the sixth character
                    // sends a second request.
                    value.trim().length == 6 -> {
                        // fetch the organization details
                        sendOrganizationRequest(value.trim(), url)
                    }
                    else -> resetReferenceOrganization()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // Nothing to implement
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Nothing to implement
            }
        })

    }

    /**
     * Fetch the organization name for the given code
     */
    private fun sendOrganizationRequest(code: String?, url: String?) {
        // Overwritten on both failure paths before showMessage runs, so the dialog shows either
        // the exception message or the internet-failure text.
        var errorMsg: String? = ""
        // check network is available
        if (NetworkUtils.isNetworkAvailable(this)) {
            val requestBody = JSONObject()
            val lJsonArray = JSONArray()
            try {
                // The body is one object holding the code, wrapped in a one-element array.
                requestBody.put(
                    "SCHOOLCode",
                    code
                )
                lJsonArray.put(requestBody)
                // adding the necessary params to request pay load with data
                val params = HashMap<String, String>()
                // The array's JSON text becomes the value of a single map entry. HashMap.toString
                // renders it as {SUCCODESenapathi=[{"SCHOOLCode":"ABC123"}]}, and org.json accepts
                // '=' as a key separator, so the JSONObject built from it holds the array as a
                // nested value.
                params["SUCCODESenapathi"] = lJsonArray.toString()
                postOrganizationDetails(JSONObject(params.toString()), url)
                // Returns after a successful dispatch, so showMessage below runs only for an
                // exception or a missing network.
                return
            } catch (e: Exception) {
                errorMsg = e.message
            }
        } else {
            // display the internet error failure message network is not available
            errorMsg = getString(R.string.internet_fail)
        }
        // show alert message
        showMessage(errorMsg)
    }

    /**
     * Reset the refernence organization name
     */
    private fun resetReferenceOrganization() {
        // Clearing the text matters: submitSelected treats an empty name field as no organization
        // having been looked up.
        val referenceOrganizationNameField =
            findViewById<TextView>(R.id.referenceOrganizationNameField)
        // set the value
        referenceOrganizationNameField.text = ""
        // hide the text view
        findViewById<TextView>(R.id.referenceOrganizationNameField).visibility = View.GONE
    }

    /**
     * Display the message
     */
    private fun showMessage(message: String?) {
        // show alert message
        if (!isFinishing) {
            // Skipped while the activity is finishing, because network callbacks can arrive after
            // finish() has begun.
            DialogUtils.showAlert(this, message)
        }
    }

    /**
     * Display the success dialog
     */
    private fun showApprovalSuccessDialog() {
        // The same finishing guard applies; if the activity is finishing, no dialog appears and
        // the login screen is not opened.
        if (!isFinishing) {
            DialogUtils.showSuccessDialog(
                this,
                getString(R.string.free_website_approved_successfully),
                object : LoadListener {
                    // Left empty, so this screen navigates only through onResult.
                    override fun onOkClicked() {
                        // no implementation yet
                    }

                    // Opens the login screen, which also finishes this activity.
                    override fun onResult(result: Any?) {
                        // action success
                        openLoginScreen()

                    }

                })
        }
    }

    /**
     * Uses the same show, post and dismiss-in-finally pattern as the lookup. The URL is read from
     * userSession at call time, and the status text comes from SchoolReferencesDemoResult.
     */
    private fun postFreeWebsiteDetails(requestBody: JSONObject) {
        // get the free website details url
        val schoolFreeWebsiteUrl = userSession?.schoolReferencesDemoUrl
        DebugLog.logInfo("submit free website details request url ", schoolFreeWebsiteUrl)
        DebugLog.logInfo("submit free website details request ", requestBody.toString())
        // initialize the network service
        val networkService = NetworkServiceImpl.create()
        val delegatingNetworkService = DelegatingNetworkService(networkService)
        // show the progress dialog
        progressDialog?.show()
        // send the request
        delegatingNetworkService.requestPost(this, schoolFreeWebsiteUrl, requestBody)
        {
            try {
                if (it is JSONObject) {
                    DebugLog.logInfo("submit free website details response", it.toString())
                    // get the status response
                    val jsonResult = it.optString("SchoolReferencesDemoResult")
                    // check the status of reponse
                    val parsedResult = CommonUtils.parseStatusResponse(this, jsonResult)
                    // Any key other than "success" shows the general no-information message
                    // instead of the server's own text.
                    if (parsedResult.key == "success") {
                        // show the approval success dialog
                        showApprovalSuccessDialog()
                    } else {
                        // show the message
                        showMessage(getString(R.string.no_information_available))
                    }
                } else if (it is String) {
                    // A String result is shown unchanged, as in the lookup callback.
                    DebugLog.logDebug("submit free website details Response error", it)
                    // display the message from the server
                    showMessage(it)
                }
            } catch (e: Exception) {
                DebugLog.logDebug("submit free website details Response Exception", e.message)
                // display the exception message
                showMessage(e.message)
            } finally {
                // dismiss the progress dialog
                progressDialog?.dismiss()
            }
        }
    }

    /**
     * Display the organization name
     */
    private fun showReferenceOrganizationName(organizationName: String) {
        // Setting a non-empty name here is what lets submitSelected pass its second check.
        val referenceOrganizationNameField =
            findViewById<TextView>(R.id.referenceOrganizationNameField)
        // set the value
        referenceOrganizationNameField.text = organizationName
        // show the text view
        findViewById<TextView>(R.id.referenceOrganizationNameField).visibility = View.VISIBLE
    }

    /**
     * This method is used to submit the field
     */
    private fun submitSelected() {
        // get the organization code
        val organizationCodeField = findViewById<TextInputEditText>(R.id.organizationCodeField)
        // Checks run in a fixed order and stop at the first failure, so each tap reports one
        // problem. Example: with an empty code, only the code field gets an error and the
        // remaining fields are not read.
        val organizationCode = organizationCodeField.text.toString().trim()
        when {
            TextUtils.isEmpty(organizationCode) ->
                // set the error to the field
                organizationCodeField.error =
                    getString(R.string.organization_code_cannot_be_empty)
            // Reads the displayed organization name rather than the code's length, so submission
            // needs a lookup that set a name. The code itself is not checked for six characters
            // here.
            TextUtils.isEmpty(findViewById<TextView>(R.id.referenceOrganizationNameField).text.toString()) -> {
                showMessage(getString(R.string.reference_organization_name_error))
            }
            else -> {
                // get the organization name
                val organizationNameField =
                    findViewById<TextInputEditText>(R.id.organizationNameField)
                // Missing values for the code, name, person and coupon are marked on their fields;
                // the reference-name and contact-length failures use alert dialogs.
                val organizationName = organizationNameField.text.toString().trim()
                // validate the field
                when {
                    TextUtils.isEmpty(organizationName) ->
                        // set the error to the field
                        organizationNameField.error =
                            getString(R.string.organization_name_cannot_be_empty)
                    else -> {
                        // get the authorized person name
                        val authorizedPersonField =
                            findViewById<TextInputEditText>(R.id.authorizedPersonField)
                        val authorizedPersonName = authorizedPersonField.text.toString().trim()
                        // validate the field
                        when {
                            TextUtils.isEmpty(authorizedPersonName) ->
                                // set the error to the field
                                authorizedPersonField.error =
                                    getString(R.string.authorized_person_name_cannot_be_empty)
                            else -> {
                                // get the contact no field
                                val contactNoField =
                                    findViewById<TextInputEditText>(R.id.contactNoField)
                                val contact = contactNoField.text.toString().trim()
                                // validate the field
                                when {
                                    TextUtils.isEmpty(contact) ->
                                        // set the error to the field
                                        contactNoField.error =
                                            getString(R.string.contact_no_cannot_be_empty)
                                    // A non-empty contact must still pass
                                    // CommonUtils.isAtLeastTenChars; a failure shows a dialog
                                    // rather than a field error.
                                    !CommonUtils.isAtLeastTenChars(contact) ->
                                        // show the invalid mobile number message
                                        showMessage(getString(R.string.enter_valid_mobile_no))
                                    else -> {
                                        // get the coupon code
                                        val couponCodeField =
                                            findViewById<TextInputEditText>(R.id.couponCodeField)
                                        val couponCode = couponCodeField.text.toString().trim()
                                        // validate the field
                                        when {
                                            TextUtils.isEmpty(couponCode) ->
                                                // set the error to the field
                                                couponCodeField.error =
                                                    getString(R.string.coupon_code_cannot_be_empty)
                                            else -> {
                                                // Overwritten before use on both failure paths, as
                                                // in sendOrganizationRequest.
                                                var errorMsg: String? = ""
                                                // check network is available
                                                if (NetworkUtils.isNetworkAvailable(this)) {
                                                    val lJsonArray = JSONArray()
                                                    val requestBody = JSONObject()
                                                    try {
                                                        // create the request body for the free website details
                                                        requestBody.put(
                                                            "OrganizationCode",
                                                            organizationCode
                                                        )
                                                        requestBody.put(
                                                            "SchoolName",
                                                            organizationName
                                                        )
                                                        requestBody.put(
                                                            "AuthorisedPersonName",
                                                            authorizedPersonName
                                                        )
                                                        // The contact is sent as the trimmed text, not as a
                                                        // number.
                                                        requestBody.put("ContactNo", contact)
                                                        requestBody.put(
                                                            "OfferCouponCode",
                                                            couponCode
                                                        )
                                                        // RegistrationStatus, DemoStatus, ReferenceCode and
                                                        // CreatedBy are fixed values sent the same way on
                                                        // every submission; none of them comes from the
                                                        // form.
                                                        requestBody.put(
                                                            "RegistrationStatus",
                                                            0
                                                        )
                                                        requestBody.put("DemoStatus", 1)
                                                        requestBody.put("ReferenceCode", "")
                                                        requestBody.put("CreatedBy", "")
                                                        lJsonArray.put(requestBody)
                                                        // adding the necessary params to request pay load with data
                                                        val params = HashMap<String, String>()
                                                        // Wrapped the same way as the lookup: a one-element
                                                        // array under a single key, turned into a JSONObject
                                                        // by parsing the map's toString text.
                                                        params["SchoolReferencesDemo"] =
                                                            lJsonArray.toString()
                                                        postFreeWebsiteDetails(
                                                            JSONObject(
                                                                params.toString()
                                                            )
                                                        )
                                                        // Returns after dispatch; the network call itself
                                                        // reports errors through its callback, not through
                                                        // this catch.
                                                        return
                                                    } catch (e: Exception) {
                                                        errorMsg = e.message
                                                    }
                                                } else {
                                                    // display the internet error failure message network is not available
                                                    errorMsg = getString(R.string.internet_fail)
                                                }
                                                // show alert message
                                                showMessage(errorMsg)
                                            }
                                        }

                                    }
                                }
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * The layout must be set before setupViews, because setupViews and the later handlers find
     * their views by id in it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.free_website_school_three_view)
        DebugLog.logInfo("Activity", "FreeWebsiteSchoolThreeView")
        setupViews()
    }
}

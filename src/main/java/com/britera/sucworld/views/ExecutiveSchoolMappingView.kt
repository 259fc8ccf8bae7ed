/*
 * Runs a screen where an executive maps an organization to a client category: on creation it
 * fetches the category list into a spinner, it looks up an organization name whenever the typed
 * code reaches six characters, and it posts the mapping on submit. All three server calls follow
 * one path: build a one-element JSON array, wrap it under a single key, post it through a
 * DelegatingNetworkService, and handle the callback as either a JSONObject result or a String
 * error. They share one progress dialog, which is shown before each post and dismissed in each
 * callback's finally block. The visible organization name also acts as state: every edit clears
 * it, only a successful lookup sets it, and submit refuses to go on while it is empty.
 */
package com.britera.sucworld.views

import android.widget.EditText
import android.widget.Button
import android.widget.TextView
import android.widget.Spinner
import com.britera.sucworld.ViewIds
import android.app.Dialog
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View

import com.google.gson.Gson
import com.britera.sucworld.R
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.models.Category2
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

import org.json.JSONArray
import org.json.JSONObject

class ExecutiveSchoolMappingView : AppCompatActivity(), LoadListener {
    /**
     * Created in initViews and shared by all three requests. It is shown before each post and
     * dismissed in the callback's finally block, so a thrown exception still closes it.
     */
    private var progressDialog: Dialog? = null
    /**
     * Null until initViews runs, so onCreate must call initViews before the first request, or the
     * request URL read from here would be null.
     */
    private var urlConfig: ApiEndpoints? = null

    /**
     * Filled only by the category response and only ever appended to; this same list instance is
     * handed to the spinner adapter.
     */
    private val categories = mutableListOf<Category2>()

    /**
     * Posts the category request, then in the callback fills categories from a Gson-decoded array
     * and builds the spinner from them.
     */
    private fun requestClientCategories(requestObject: JSONObject) {
        val requestUrl = urlConfig?.clientCategoryUrl

        DebugLog.logInfo("get clients categories list request url ", requestUrl)
        DebugLog.logInfo("get clients categories list request ", requestObject.toString())

        // A new service wrapper is built for each request; nothing from it is kept between calls.
        val delegatingService = DelegatingNetworkService(NetworkServiceImpl.create())

        progressDialog?.show()

        delegatingService.requestPost(
            this,
            requestUrl,
            requestObject
        ) { responseData ->
            try {
                if (responseData is JSONObject) {
                    DebugLog.logInfo("get clients categories list response", responseData.toString())

                    val rawData = responseData.optString("ClientCategoryResult")

                    CommonUtils.parseStatusResponse(this, rawData).apply {
                        // The cast throws if the parsed value is not a String, and the catch below
                        // then shows the closing dialog.
                        val value = value as String

                        // Categories are added only for a success key with non-empty data;
                        // otherwise the list stays empty.
                        if (key == "success" && !TextUtils.isEmpty(value)) {
                            Gson().fromJson(value, Array<Category2>::class.java).toList()
                                .run(categories::addAll)
                        }
                    }

                    // Runs for every JSONObject response, even a failed one, so an empty list
                    // leads to the no-categories dialog that closes the screen.
                    populateCategorySpinner()

                } else if (responseData is String) {
                    DebugLog.logDebug("get clients categories list Response error", responseData)

                    // A String response carries the error text. It goes to the closing dialog
                    // because the screen cannot work without categories.
                    showMessageDialog(responseData)
                }
            } catch (e: Exception) {
                DebugLog.logDebug("get clients categories list Response Exception", e.message)

                showMessageDialog(e.message)
            } finally {
                progressDialog?.dismiss()
            }
        }
    }

    /**
     * Wraps the code as [{SCHOOLCode: code}] under the key SUCCODESenapathi and passes it on to
     * sendOrganizationDetailsRequest. With no network, or if building the request fails, the
     * closing dialog is shown instead.
     */
    private fun requestOrganizationByCode(code: String) {
        var errorMessage: String? = null

        if (NetworkUtils.isNetworkAvailable(this)) {
            val jsonObject = JSONObject()
            val jsonArray = JSONArray()

            try {
                jsonObject.put("SCHOOLCode", code)
                jsonArray.put(jsonObject)

                val json = HashMap<String, String>()
                json["SUCCODESenapathi"] = jsonArray.toString()

                // The text of the one-entry map's toString is parsed back into a JSONObject; a
                // parse failure is caught below and reported.
                val requestObject = JSONObject(json.toString())
                sendOrganizationDetailsRequest(requestObject)
                // Returning here skips the dialog at the end, which is reached only after
                // errorMessage has been set.
                return
            } catch (e: Exception) {
                errorMessage = e.message
            }
        } else {
            errorMessage = getString(R.string.internet_fail)
        }

        showMessageDialog(errorMessage)
    }

    @Suppress("NestedLambdaShadowedImplicitParameter")
    private fun sendOrganizationDetailsRequest(requestObject: JSONObject) {
        val requestUrl = urlConfig?.schoolNameByCodeUrl

        DebugLog.logInfo("get organization details request url ", requestUrl)
        DebugLog.logInfo("get organization details request ", requestObject.toString())

        val delegatingService = DelegatingNetworkService(NetworkServiceImpl.create())

        progressDialog?.show()

        delegatingService.requestPost(this, requestUrl, requestObject) { responseData ->
            try {
                if (responseData is JSONObject) {
                    DebugLog.logInfo("get organization details response", responseData.toString())

                    // Every failure branch below uses showAlert, so a bad or unknown code leaves
                    // the user on the screen to edit it.
                    val rawData = responseData.optString("GetSnamebycodeResult")

                    CommonUtils.parseStatusResponse(this, rawData).apply {
                        if (key == "success") {
                            val objectValue = value as String
                            if (!TextUtils.isEmpty(objectValue)) {
                                // Only the first element of the array is read; any further rows
                                // are ignored.
                                val dataArray = JSONArray(objectValue)
                                if (dataArray.length() > 0) {
                                    val dataResult = dataArray.getJSONObject(0)
                                    // getString throws if OrganizationName is absent, and that is
                                    // reported through the catch below as an alert.
                                    val organizationName =
                                        dataResult.getString("OrganizationName")
                                    // Setting the name here is what later lets submitSelected go
                                    // past its first check.
                                    displayOrganizationName(organizationName)
                                } else {
                                    showAlert(getString(R.string.no_organization_details_found))
                                }
                            } else {
                                showAlert(getString(R.string.no_organization_details_found))
                            }
                        } else {
                            showAlert(getString(R.string.no_organization_details_found))
                        }
                    }
                } else if (responseData is String) {
                    DebugLog.logDebug("get organization details Response error", responseData)

                    showAlert(responseData)
                }
            } catch (e: Exception) {
                DebugLog.logDebug("get organization details Response Exception", e.message)

                showAlert(e.message)
            } finally {
                progressDialog?.dismiss()
            }
        }
    }

    @Suppress("NestedLambdaShadowedImplicitParameter")
    private fun initViews() {
        progressDialog = ProgressDialogHelper.companion.createLoadingDialog(this)
        urlConfig = ApiEndpoints.getInstance(this)

        // Fires on every edit, so each change to a code of six or more characters sends a new
        // lookup. For example, typing ABC1234 one character at a time sends one request at ABC123
        // and another at ABC1234.
        findViewById<EditText>(ViewIds.organizationCodeField).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Look up the organization once a full code has been typed
                val organizationCode = s.toString().trim()

                // Clearing and hiding the name first means an old name never stays beside a
                // changed code, so submit is blocked until a fresh lookup succeeds.
                findViewById<TextView>(ViewIds.organizationNameField).text = ""
                findViewById<TextView>(ViewIds.organizationNameField).visibility = View.GONE
                if (organizationCode.length >= 6) {
                    requestOrganizationByCode(organizationCode)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        findViewById<Button>(ViewIds.submitBtnField).setOnClickListener { submitSelected() }
    }

    /**
     * Builds the spinner adapter over categories when the list has entries. With none, it shows
     * the closing dialog, since nothing could be mapped.
     */
    private fun populateCategorySpinner() {
        categories.run {
            if (isNotEmpty()) {
                TextArrayAdapter(
                    this@ExecutiveSchoolMappingView,
                    R.layout.custom_spinner_view, this as MutableList<Any>
                )
                    .run(findViewById<Spinner>(ViewIds.categoriesSpinnerField)::setAdapter)
            } else {
                showMessageDialog(getString(R.string.no_client_categories_found))
            }
        }
    }

    /**
     * This passes this activity as the dialog listener, so closing the dialog calls onOkClicked
     * and finishes the screen. Use showAlert for errors after which the user should stay on the
     * screen.
     */
    private fun showMessageDialog(message: String?) {
        // Dialogs are skipped while the activity is finishing, because showing one on a finishing
        // window can fail; a callback that arrives after finish then shows nothing.
        if (!isFinishing) {
            DialogUtils.showOkDialog(this, message, this)
        }
    }

    /**
     * Unlike showMessageDialog, no listener is passed here, so closing the alert leaves the screen
     * open.
     */
    private fun showAlert(message: String?) {
        if (!isFinishing) {
            DialogUtils.showAlert(this, message)
        }
    }

    /**
     * Posts the mapping. A success key shows the closing dialog, so the screen ends once the user
     * confirms; any failure, String error or exception uses showAlert.
     */
    @Suppress("NestedLambdaShadowedImplicitParameter")
    private fun sendSubmitMappingRequest(requestObject: JSONObject) {
        val requestUrl = urlConfig?.clientOrderStatusUrl

        DebugLog.logInfo(
            "submit executive school mapping details request url ",
            requestUrl
        )
        DebugLog.logInfo(
            "submit executive school mapping details request ",
            requestObject.toString()
        )

        val delegatingService = DelegatingNetworkService(NetworkServiceImpl.create())

        progressDialog?.show()

        delegatingService.requestPost(
            this,
            requestUrl,
            requestObject
        ) { responseData ->
            try {
                if (responseData is JSONObject) {
                    DebugLog.logInfo(
                        "submit executive school mapping details response",
                        responseData.toString()
                    )

                    val rawData = responseData.optString("ClientOrderStatusResult")

                    CommonUtils.parseStatusResponse(this, rawData).apply {
                        if (key == "success") {
                            showMessageDialog(getString(R.string.school_mapped_successfully))
                        } else {
                            // On failure an alert is shown instead, so the user can correct the
                            // input and retry.
                            showAlert(getString(R.string.no_information_available))
                        }
                    }

                } else if (responseData is String) {
                    DebugLog.logDebug(
                        "submit executive school mapping details Response error",
                        responseData
                    )
                    showAlert(responseData)
                }
            } catch (e: Exception) {
                DebugLog.logDebug(
                    "submit executive school mapping details Response Exception",
                    e.message
                )

                showAlert(e.message)
            } finally {
                progressDialog?.dismiss()
            }
        }
    }

    private fun displayOrganizationName(organizationName: String) {
        findViewById<TextView>(ViewIds.organizationNameField).text = organizationName
        findViewById<TextView>(ViewIds.organizationNameField).visibility = View.VISIBLE
    }

    private fun submitSelected() {
        // The checks run in order: organization name present, then executive code non-empty, then
        // the selected category is read. The first failed check stops the submit.
        AppUtils.hideKeyboard(this, findViewById<Button>(ViewIds.submitBtnField))

        // A non-empty name shows that a lookup succeeded after the last edit, since every edit
        // clears it.
        val organizationNameText = findViewById<TextView>(ViewIds.organizationNameField).text.toString()

        if (TextUtils.isEmpty(organizationNameText)) {
            showAlert(getString(R.string.organization_code_cannot_be_empty))
            return
        }

        val executiveCode = findViewById<EditText>(ViewIds.executiveCodeField).text.toString().trim()

        if (TextUtils.isEmpty(executiveCode)) {
            // This error is set on the field itself rather than shown as a dialog.
            findViewById<EditText>(ViewIds.executiveCodeField).error = getString(R.string.executive_code_cannot_be_empty)
            return
        }

        // The spinner holds the Category2 items given to it by populateCategorySpinner, so its
        // selected item is cast back to that type.
        val category: Category2 = findViewById<Spinner>(ViewIds.categoriesSpinnerField).selectedItem as Category2

        var errorMessage: String? = null

        if (NetworkUtils.isNetworkAvailable(this)) {
            val jsonObject = JSONObject()
            val jsonArray = JSONArray()

            try {
                jsonObject.apply {
                    // The body is [{Mode, DistanceExecutiveCode, CatagoryId, CatagoryName,
                    // OrganizationCode}], wrapped under the key ClientOrderStatus.
                    put("Mode", "DistanceSchoolMapping")
                    put("DistanceExecutiveCode", executiveCode)
                    put("CatagoryId", category.categoryId)
                    put("CatagoryName", category.categoryName)
                    // The code is read again from the field at submit time rather than taken from
                    // the lookup.
                    put("OrganizationCode", findViewById<EditText>(ViewIds.organizationCodeField).text.toString().trim())
                }

                jsonArray.put(jsonObject)

                val json = HashMap<String, String>()
                json["ClientOrderStatus"] = jsonArray.toString()

                val requestObject = JSONObject(json.toString())
                sendSubmitMappingRequest(requestObject)
                return
            } catch (e: Exception) {
                errorMessage = e.message
            }
        } else {
            errorMessage = getString(R.string.internet_fail)
        }

        // Reached only when there is no network or the request could not be built; an alert keeps
        // the screen open for a retry.
        showAlert(errorMessage)
    }

    /**
     * Ends the activity. It is reached through the closing dialogs shown for category failures,
     * lookup request failures and a successful submit.
     */
    public override fun onOkClicked() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.executive_school_mapping_view)

        DebugLog.logInfo("Activity", "ExecutiveSchoolMappingView")

        // Must come before the request below, because it creates the progress dialog and urlConfig
        // that requestClientCategories uses.
        initViews()

        var errorMessage: String? = null

        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                val jsonObject = JSONObject()
                val jsonArray = JSONArray()

                // The category request is [{Mode: GetClientCategory}], wrapped under the key
                // ClientCategory.
                jsonObject.put("Mode", "GetClientCategory")

                jsonArray.put(jsonObject)

                val json = HashMap<String, String>()
                json["ClientCategory"] = jsonArray.toString()

                val requestObject = JSONObject(json.toString())
                requestClientCategories(requestObject)
                return
            } catch (e: Exception) {
                errorMessage = e.message
            }
        } else {
            errorMessage = getString(R.string.internet_fail)
        }

        // There are no categories without this request, so the closing dialog is used here rather
        // than a plain alert.
        showMessageDialog(errorMessage)
    }

    /**
     * Required by LoadListener; this screen takes no action here.
     */
    override fun onResult(result: Any?) {
    }
}

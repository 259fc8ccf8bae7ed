/*
 * Shows an executive's clients with their order status for a chosen client category, and sends
 * taps on a client row on to follow-up requests and screens. Start-up posts a category request.
 * Filling the spinner selects a category, which empties the list and posts an order-status
 * request. A non-empty result then chains a history request, whose creation dates are merged into
 * the order rows before they are sorted and shown. Row taps and status dialogs report through one
 * listener that switches on a NamedValue key. All requests share one loading dialog, and failures
 * end in an alert or in a retry dialog whose OK closes the screen.
 */
package com.britera.sucworld.views

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.Spinner
import com.google.gson.Gson
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.comparators.KeyLabelComparator
import com.britera.sucworld.comparators.MultiTypeComparator
import com.britera.sucworld.comparators.ReverseKeyComparator
import com.britera.sucworld.models.Category2
import com.britera.sucworld.models.CallRecord
import com.britera.sucworld.models.LoginUser
import com.britera.sucworld.models.NamedValue
import com.britera.sucworld.models.Organization2
import com.britera.sucworld.models.SchoolRegistration
import com.britera.sucworld.models.StaffProfile
import com.britera.sucworld.network.DelegatingNetworkService
import com.britera.sucworld.network.NetworkServiceImpl
import com.britera.sucworld.utils.ApiEndpoints
import com.britera.sucworld.utils.AppUtils
import com.britera.sucworld.utils.CommonUtils
import com.britera.sucworld.utils.DateUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.DialogUtils
import com.britera.sucworld.utils.NetworkUtils
import com.britera.sucworld.views.customui.adapters.ClientsStatusAdapter
import com.britera.sucworld.views.customui.adapters.TextArrayAdapter
import com.britera.sucworld.views.customui.dialogs.ChangeRenewalStatusDialog
import com.britera.sucworld.views.customui.dialogs.OrderStatusDialog
import com.britera.sucworld.views.customui.dialogs.ProgressDialogHelper
import org.json.JSONArray
import org.json.JSONObject
import java.io.Serializable
import java.util.ArrayList
import java.util.HashMap

/**
 * The activity class creates CC clients status screen view.
 */
class CcClientsStatusView : AppCompatActivity(), LoadListener {
    /**
     * Results for this activity arrive through statusListener, not here; the activity is passed as
     * a LoadListener only so that onOkClicked can close the screen from the retry dialog.
     */
    override fun onResult(result: Any?) {}

    /**
     * showRetryMessage hands this activity to DialogUtils.showOkDialog as its listener; onOkClicked
     * closes the screen rather than retrying.
     */
    override fun onOkClicked() {
        finish()
    }

    /**
     * Read from the "UniqueCode" extra in onCreate. It is sent as the executive code in the order
     * and history requests and forwarded to the dialogs and child screens. JSONObject.put with a
     * null value removes the key, so without the extra those requests carry no executive code.
     */
    private var uniqueCode: String? = null
    /**
     * Set only when the spinner reports a Category2 selection, and sent with both the order-status
     * and history requests so that the two lists match.
     */
    private var categoryId: String? = null
    /**
     * One loading dialog shared by every request; each callback dismisses it in its finally block.
     */
    private var progressDialog: Dialog? = null
    private var clientsAdapter: ClientsStatusAdapter? = null
    private var appConfig: ApiEndpoints? = null
    private var loginInfo: LoginUser? = null
    /**
     * The same list instance is handed to the adapter in initViews, so it is changed in place and
     * the adapter is then told to refresh.
     */
    private val clientsOrdersList: MutableList<Organization2> = ArrayList()
    private var staffList: MutableList<StaffProfile> = ArrayList()
    /**
     * Filled by postClientHistoryInfoRequest and handed, sorted, to the history screen.
     */
    private var historyList: MutableList<CallRecord> = ArrayList()
    /**
     * Organizations from the history response that are waiting to be matched to order rows by
     * mergePendingUpdates. Unmatched entries stay here until the next history request clears the
     * list.
     */
    private val pendingUpdates: MutableList<Organization2> = ArrayList()
    /**
     * Typed as Any, so the spinner listener checks each selected item for Category2 before using
     * it.
     */
    private val categoriesList: MutableList<Any> = ArrayList()
    private val referencesList: MutableList<SchoolRegistration> = ArrayList()
    /**
     * A single instance is shared by the adapter and both status dialogs, so row taps and dialog
     * results come through the same key switch.
     */
    private val statusListener = StatusChangeListener()

    /**
     * Dispatches on NamedValue.key. Each key expects a value of one exact type, and a mismatched
     * value throws a ClassCastException out of onResult, since nothing here catches it. Keys that
     * match no branch and non-NamedValue results are ignored.
     */
    private inner class StatusChangeListener : LoadListener {
        override fun onOkClicked() {}

        override fun onResult(`object`: Any?) {
            if (`object` is NamedValue) {
                val namedValue = `object`
                when (namedValue.key) {
                    // Resource-string keys are resolved on each call, so they follow the current
                    // locale. The literal keys are compared as written.
                    getString(R.string.renewal_status) -> showRenewalStatusDialog(namedValue.value as Organization2)
                    "UpdateRenewalStatus" -> {
                        val organization = namedValue.value as Organization2
                        // Only redraws the rows whose organization code matches; no request is
                        // made and no list entry is replaced here.
                        notifyOrderChanged(organization.organizationCode)
                    }

                    getString(R.string.order_status) -> showOrderStatusDialog(namedValue.value as Organization2)
                    "UpdateOrderStatus" -> {
                        val organization = namedValue.value as Organization2
                        notifyOrderChanged(organization.organizationCode)
                    }

                    // This key carries an organization code string, not an Organization2.
                    getString(R.string.poc) -> requestOrganizationStaffList(namedValue.value as String)
                    getString(R.string.client_history) -> requestClientHistoryBySchool(namedValue.value as Organization2)
                    "StudentsCount" -> openStudentRegistrationStatus(namedValue.value as String)
                    "OrganizationCode" -> requestOrganizationIdDetails(namedValue.value as String)
                    "Due Amount" -> openAccountInformation(namedValue.value as String)
                    getString(R.string.references) -> requestSchoolReferences(namedValue.value as Organization2)
                }
            }
        }
    }

    private fun showRenewalStatusDialog(organization: Organization2) {
        val dialog = ChangeRenewalStatusDialog.create(uniqueCode, organization)
        dialog?.setListener(statusListener)
        dialog?.show(supportFragmentManager, "Change Renewal Status")
    }

    private fun loadClientHistoryOrShowEmpty() {
        if (!clientsOrdersList.isEmpty()) {
            requestClientHistory()
        } else {
            showMessage(getString(R.string.no_clients_status_found))
        }
    }

    /**
     * Asks for the call history of one school. The request shape is {"Action": [ {Schoolid, Mode}
     * ]}. On success the real work goes on asynchronously in postClientHistoryInfoRequest. The
     * shared showMessage at the end is reached only when there is no network or the JSON building
     * throws.
     */
    private fun requestClientHistoryBySchool(organization: Organization2) {
        val errorMessage: String?
        if (NetworkUtils.isNetworkAvailable(this)) {
            val postData = JSONObject()
            val statusArray = JSONArray()
            try {
                postData.put("Schoolid", organization.organizationCode)
                postData.put("Mode", "GetClientHistory3")
                statusArray.put(postData)

                val queryMap = HashMap<String, String>()
                queryMap["Action"] = statusArray.toString()
                // HashMap.toString renders text such as {Action=[{...}]}. The org.json parser
                // accepts an unquoted key and '=' as the separator, so the value comes back as a
                // nested JSON array rather than a quoted string.
                val query = JSONObject(queryMap.toString())

                postClientHistoryInfoRequest(query, organization)
                return
            } catch (ex: Exception) {
                errorMessage = ex.message
            }

        } else {
            errorMessage = getString(R.string.internet_fail)
        }
        showMessage(errorMessage)
    }

    /**
     * Posts the category request once from onCreate. Parsed categories are appended to
     * categoriesList, which is never cleared.
     */
    private fun postClientCategoriesRequest(postData: JSONObject) {
        val requestUrl = appConfig?.clientCategoryUrl
        DebugLog.logInfo("get clients categories list request url ", requestUrl)
        DebugLog.logInfo("get clients categories list request ", postData.toString())

        val connector = NetworkServiceImpl.create()
        val service = DelegatingNetworkService(connector)
        progressDialog?.show()
        service.requestPost(this, requestUrl, postData) { `object` ->
            try {
                if (`object` is JSONObject) {
                    DebugLog.logInfo("get clients categories list response", `object`.toString())
                    val statusResult = `object`.optString("ClientCategoryResult")
                    val statusResponse = CommonUtils.parseStatusResponse(this, statusResult)
                    // The status value must be a String; any other type throws, and the catch
                    // block then shows the retry dialog.
                    val value = statusResponse.value as String
                    if (statusResponse.key == "success" && !TextUtils.isEmpty(value)) {
                        val parser = Gson()
                        val categories = parser.fromJson(value, Array<Category2>::class.java)
                        categoriesList.addAll(categories.toList())
                    }
                    // Runs on any JSON response, even a non-success status, so an empty category
                    // list still reaches the retry dialog through showCategoriesSpinner.
                    showCategoriesSpinner()
                } else if (`object` is String) {
                    DebugLog.logDebug("get clients categories list Response error", `object`)
                    // A String result is a transport error text. Showing it in the retry dialog
                    // lets OK close a screen that has no categories.
                    showRetryMessage(`object`)
                }
            } catch (ex: Exception) {
                DebugLog.logDebug("get clients categories list Response Exception", ex.message)
                showRetryMessage(ex.message)
            } finally {
                progressDialog?.dismiss()
            }
        }
    }

    /**
     * Builds {"Action": [ {Mode, ExecutiveCode, CategoryId} ]} for the current executive and
     * category. It is called only after the orders list has been filled for that same category.
     */
    private fun requestClientHistory() {
        val errorMessage: String?
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                val postData = JSONObject()
                val statusArray = JSONArray()
                postData.put("Mode", "GetClientHistory")
                postData.put("ExecutiveCode", uniqueCode)
                postData.put("CategoryId", categoryId)
                statusArray.put(postData)

                val queryMap = HashMap<String, String>()
                queryMap["Action"] = statusArray.toString()
                val query = JSONObject(queryMap.toString())

                postClientHistoryRequest(query)
                return
            } catch (ex: Exception) {
                errorMessage = ex.message
            }

        } else {
            errorMessage = getString(R.string.internet_fail)
        }
        showMessage(errorMessage)
    }

    /**
     * Collects history rows into pendingUpdates and always ends in mergePendingUpdates. An error
     * or a failed parse only gets logged here, so the orders already loaded are still sorted and
     * shown, just without updated creation dates.
     */
    private fun postClientHistoryRequest(postData: JSONObject) {
        // Cleared before posting, so leftovers from an earlier category cannot be merged into the
        // new rows.
        pendingUpdates.clear()
        val requestUrl = appConfig?.actionUrl
        DebugLog.logInfo("get clients history list request url ", requestUrl)
        DebugLog.logInfo("get clients history list request ", postData.toString())

        val connector = NetworkServiceImpl.create()
        val service = DelegatingNetworkService(connector)
        progressDialog?.show()
        service.requestPost(this, requestUrl, postData) { `object` ->
            try {
                if (`object` is JSONObject) {
                    DebugLog.logInfo("get clients history list response", `object`.toString())
                    val statusResult = `object`.optString("ActionResult")
                    val statusResponse = CommonUtils.parseStatusResponse(this, statusResult)
                    val value = statusResponse.value as String
                    if (statusResponse.key == "success" && !TextUtils.isEmpty(value)) {
                        val parser = Gson()
                        val clients = parser.fromJson(value, Array<Organization2>::class.java)
                        pendingUpdates.addAll(clients.toList())
                    }
                } else if (`object` is String) {
                    DebugLog.logDebug("get clients history list Response error", `object`)
                }
            } catch (ex: Exception) {
                DebugLog.logDebug("get clients history list Response Exception", ex.message)
            } finally {
                progressDialog?.dismiss()
                mergePendingUpdates()
            }
        }
    }

    /**
     * Builds {"ClientOrderStatus": [ {Mode, DistanceExecutiveCode, CatagoryId} ]}. The key
     * spellings here differ from those in the history request and are sent exactly as written.
     */
    private fun requestClientOrderStatus() {
        val errorMessage: String?
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                val postData = JSONObject()
                val statusArray = JSONArray()
                postData.put("Mode", "GetTotalClientOrderStatus")
                postData.put("DistanceExecutiveCode", uniqueCode)
                postData.put("CatagoryId", categoryId)
                statusArray.put(postData)

                val queryMap = HashMap<String, String>()
                queryMap["ClientOrderStatus"] = statusArray.toString()
                val query = JSONObject(queryMap.toString())

                postClientOrdersRequest(query)
                return
            } catch (ex: Exception) {
                errorMessage = ex.message
            }

        } else {
            errorMessage = getString(R.string.internet_fail)
        }
        showMessage(errorMessage)
    }

    /**
     * The first step of the per-category chain: empty the rows, post, fill clientsOrdersList, then
     * hand off to loadClientHistoryOrShowEmpty.
     */
    private fun postClientOrdersRequest(postData: JSONObject) {
        // Emptied and repainted before the request goes out, so rows from the previously selected
        // category vanish at once, even if this request fails.
        clearClientsOrdersList()
        val requestUrl = appConfig?.clientOrderStatusUrl
        DebugLog.logInfo("get clients orders list request url ", requestUrl)
        DebugLog.logInfo("get clients orders list request ", postData.toString())

        val connector = NetworkServiceImpl.create()
        val service = DelegatingNetworkService(connector)
        progressDialog?.show()
        service.requestPost(this, requestUrl, postData) { `object` ->
            try {
                if (`object` is JSONObject) {
                    DebugLog.logInfo("get clients orders list response", `object`.toString())
                    val statusResult = `object`.optString("ClientOrderStatusResult")
                    val statusResponse = CommonUtils.parseStatusResponse(this, statusResult)
                    val value = statusResponse.value as String
                    if (statusResponse.key == "success" && !TextUtils.isEmpty(value)) {
                        val parser = Gson()
                        val clients = parser.fromJson(value, Array<Organization2>::class.java)
                        clientsOrdersList.addAll(clients.toList())
                    }
                    // Reached for any JSON response, success or not. With no rows it shows the "no
                    // clients" message instead of starting the history request.
                    loadClientHistoryOrShowEmpty()
                } else if (`object` is String) {
                    DebugLog.logDebug("get clients orders list Response error", `object`)
                    // Transport errors here go to the retry dialog, whose OK closes the screen.
                    showRetryMessage(`object`)
                }
            } catch (ex: Exception) {
                DebugLog.logDebug("get clients orders list Response Exception", ex.message)
                showRetryMessage(ex.message)
            } finally {
                progressDialog?.dismiss()
            }
        }
    }

    /**
     * The finally block always opens the history screen, so a failed or empty response still leads
     * to a screen with an empty history list. Errors are only logged.
     */
    private fun postClientHistoryInfoRequest(postData: JSONObject, organization: Organization2) {
        // Cleared up front so that a failed request cannot pass on the previous school's records.
        historyList.clear()
        val requestUrl = appConfig?.actionUrl
        DebugLog.logInfo("get clients history list request url ", requestUrl)
        DebugLog.logInfo("get clients history list request ", postData.toString())

        val connector = NetworkServiceImpl.create()
        val service = DelegatingNetworkService(connector)
        progressDialog?.show()
        service.requestPost(this, requestUrl, postData) { `object` ->
            try {
                if (`object` is JSONObject) {
                    DebugLog.logInfo("get clients history list response", `object`.toString())
                    val statusResult = `object`.optString("ActionResult")
                    val statusResponse = CommonUtils.parseStatusResponse(this, statusResult)
                    if (statusResponse.key == "success") {
                        val value = statusResponse.value as String
                        if (!TextUtils.isEmpty(value)) {
                            val parser = Gson()
                            val clients = parser.fromJson(value, Array<CallRecord>::class.java)
                            for (record in clients!!) {
                                // Each record's dateTime string is read as epoch milliseconds into
                                // a calendar; ReverseKeyComparator later sorts on the records.
                                record.calendar = DateUtils.millisStringToCalendar(record.dateTime)
                                historyList.add(record)
                            }
                        }
                    }
                } else if (`object` is String) {
                    DebugLog.logDebug("get clients history list Response error", `object`)
                }
            } catch (ex: Exception) {
                DebugLog.logDebug("get clients history list Response Exception", ex.message)
            } finally {
                progressDialog?.dismiss()
                openClientHistoryScreen(organization)
            }
        }
    }

    /**
     * The value passed in comes from the row's "OrganizationCode" key but is sent as IDCARDNO,
     * inside {"IDCHECK": [ {IDCARDNO} ]}.
     */
    private fun requestOrganizationIdDetails(idCardNo: String) {
        val errorMessage: String?
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                val postData = JSONObject()
                val statusArray = JSONArray()
                postData.put("IDCARDNO", idCardNo)
                statusArray.put(postData)

                val queryMap = HashMap<String, String>()
                queryMap["IDCHECK"] = statusArray.toString()
                val query = JSONObject(queryMap.toString())

                postOrganizationIdRequest(query)
                return
            } catch (ex: Exception) {
                errorMessage = ex.message
            }

        } else {
            errorMessage = getString(R.string.internet_fail)
        }
        showMessage(errorMessage)
    }

    /**
     * Turns the ID-check response into a LoginUser and opens the home screen as that organization.
     * An empty value, an empty array or a non-success status each show the same "no organization
     * details" alert.
     */
    private fun postOrganizationIdRequest(postData: JSONObject) {
        val requestUrl = appConfig?.idCheckUrl
        DebugLog.logInfo("get organization ID details request url ", requestUrl)
        DebugLog.logInfo("get organization ID details request ", postData.toString())
        val connector = NetworkServiceImpl.create()
        val service = DelegatingNetworkService(connector)
        progressDialog?.show()
        service.requestPost(this, requestUrl, postData) { `object` ->
            try {
                if (`object` is JSONObject) {
                    DebugLog.logInfo("get organization ID details response", `object`.toString())
                    val statusResult = `object`.optString("IDCHECKResult")
                    val statusResponse = CommonUtils.parseStatusResponse(this, statusResult)
                    val value = statusResponse.value as String
                    if (statusResponse.key == "success") {
                        if (!TextUtils.isEmpty(value)) {
                            val jsonArray = JSONArray(value)
                            if (jsonArray.length() > 0) {
                                // Only the first element is used; any further entries in the array
                                // are ignored.
                                val loginJson = jsonArray.getJSONObject(0)
                                val parser = Gson()
                                loginInfo = parser.fromJson(loginJson.toString(), LoginUser::class.java)
                                // Copies ucode into organizationCode, because openHomeScreen goes
                                // ahead only when organizationCode is non-empty.
                                loginInfo?.organizationCode = loginInfo?.ucode
                                openHomeScreen()
                            } else {
                                showMessage(getString(R.string.no_organization_details_found))
                            }
                        } else {
                            showMessage(getString(R.string.no_organization_details_found))
                        }
                    } else {
                        showMessage(getString(R.string.no_organization_details_found))
                    }
                } else if (`object` is String) {
                    DebugLog.logDebug("get organization ID details Response error", `object`)
                    showMessage(`object`)
                }
            } catch (ex: Exception) {
                DebugLog.logDebug("get organization ID details Response Exception", ex.message)
                showMessage(ex.message)
            } finally {
                progressDialog?.dismiss()
            }
        }
    }

    /**
     * Builds {"GetSchoolReferences": [ {OrganizationCode} ]} and leaves the response to
     * postSchoolReferencesRequest.
     */
    private fun requestSchoolReferences(organization: Organization2) {
        val errorMessage: String?
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                val postData = JSONObject()
                val statusArray = JSONArray()
                postData.put("OrganizationCode", organization.organizationCode)
                statusArray.put(postData)

                val queryMap = HashMap<String, String>()
                queryMap["GetSchoolReferences"] = statusArray.toString()
                val query = JSONObject(queryMap.toString())

                postSchoolReferencesRequest(organization, query)
                return
            } catch (ex: Exception) {
                errorMessage = ex.message
            }

        } else {
            errorMessage = getString(R.string.internet_fail)
        }
        showMessage(errorMessage)
    }

    private fun postSchoolReferencesRequest(organization: Organization2, postData: JSONObject) {
        val requestUrl = appConfig?.schoolReferencesGetUrl
        DebugLog.logInfo("get school references list request url ", requestUrl)
        DebugLog.logInfo("get school references list request ", postData.toString())

        val connector = NetworkServiceImpl.create()
        val service = DelegatingNetworkService(connector)
        progressDialog?.show()
        // Cleared before the request, so a non-success response opens the references screen with
        // an empty list rather than another school's references.
        referencesList.clear()
        service.requestPost(this, requestUrl, postData) { `object` ->
            try {
                if (`object` is JSONObject) {
                    DebugLog.logInfo("get school references list response", `object`.toString())
                    val statusResult = `object`.optString("GetSchoolReferencesResult")
                    val statusResponse = CommonUtils.parseStatusResponse(this, statusResult)
                    if (statusResponse.key == "success") {
                        val value = statusResponse.value as String
                        if (!TextUtils.isEmpty(value)) {
                            val parser = Gson()
                            val references = parser.fromJson(value, Array<SchoolRegistration>::class.java)
                            referencesList.addAll(references!!)
                        }
                    }
                    // Opened for every JSON response, whatever its status. A transport error
                    // String shows an alert and opens nothing.
                    openReferencesScreen(organization)
                } else if (`object` is String) {
                    DebugLog.logDebug("get school references list Response error", `object`)
                    showMessage(`object`)
                }
            } catch (ex: Exception) {
                DebugLog.logDebug("get school references list Response Exception", ex.message)
                showMessage(ex.message)
            } finally {
                progressDialog?.dismiss()
            }
        }
    }

    /**
     * Uses a GET with the organization code appended straight onto teachersListUrl. Unlike the
     * other calls, this response is not passed through parseStatusResponse: GetTeachersListResult
     * is read directly as a JSON array of StaffProfile.
     */
    private fun requestOrganizationStaffList(organizationCode: String) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            staffList.clear()
            val connector = NetworkServiceImpl.create()
            val service = DelegatingNetworkService(connector)
            progressDialog?.show()
            val requestUrl = appConfig?.teachersListUrl + organizationCode
            DebugLog.logInfo("get organization staff list URL ", requestUrl)
            service.requestGet(this, requestUrl) { `object` ->
                try {
                    if (`object` is JSONObject) {
                        DebugLog.logInfo("get organization staff list response", `object`.toString())
                        val statusResult = `object`.optString("GetTeachersListResult")
                        if (!TextUtils.isEmpty(statusResult)) {
                            val parser = Gson()
                            val teachers = parser.fromJson(statusResult, Array<StaffProfile>::class.java)
                            staffList.addAll(teachers!!)
                        }
                        // openDigitalCampusPoc decides whether there is anyone to show; an empty
                        // result ends in the "no staff" alert there.
                        openDigitalCampusPoc(organizationCode)
                    } else if (`object` is String) {
                        DebugLog.logDebug("get organization staff list Response error", `object`)
                        showMessage(`object`)
                    }
                } catch (ex: Exception) {
                    DebugLog.logDebug("get organization staffs list Response Exception", ex.message)
                    showMessage(ex.message)
                } finally {
                    progressDialog?.dismiss()
                }
            }
        } else {
            showMessage(getString(R.string.internet_fail))
        }
    }

    private fun openClientHistoryScreen(organization: Organization2) {
        // Sorted here, just before the hand-off, so the history screen receives the records
        // already in comparator order.
        historyList.sortWith(ReverseKeyComparator())
        val activityIntent = Intent(this, ClientInfoHistoryListView::class.java)
        // The cast succeeds because the field always holds a java.util.ArrayList, which is
        // Serializable.
        activityIntent.putExtra("HistoryList", historyList as Serializable)
        activityIntent.putExtra("UniqueCode", uniqueCode)
        activityIntent.putExtra("OrganizationCode", organization.organizationCode)
        activityIntent.putExtra("OrganizationName", organization.organizationName)
        startActivity(activityIntent)
    }

    /**
     * Opens the contact screen only when staff were returned; the list is sorted with
     * KeyLabelComparator and passed as a Serializable extra.
     */
    private fun openDigitalCampusPoc(organizationCode: String) {
        if (staffList.isNotEmpty()) {
            staffList.sortWith(KeyLabelComparator())
            val activityIntent = Intent(this, SaDigitalCampusPocView::class.java)
            activityIntent.putExtra("OrganizationCode", organizationCode)
            activityIntent.putExtra("StaffList", staffList as Serializable)
            startActivity(activityIntent)
        } else {
            showMessage(getString(R.string.no_staff_available))
        }
    }

    private fun openAccountInformation(organizationCode: String) {
        val activityIntent = Intent(this, SaAccountInformationView::class.java)
        activityIntent.putExtra("OrganizationCode", organizationCode)
        startActivity(activityIntent)
    }

    private fun openHomeScreen() {
        // organizationCode was copied from ucode in postOrganizationIdRequest, so an empty ucode
        // lands on the alert instead of the home screen.
        if (!TextUtils.isEmpty(loginInfo?.organizationCode)) {
            val activityIntent = Intent(this, HomeScreenView::class.java)
            // Set on the object passed to HomeScreenView.
            loginInfo?.backEnabled = true
            activityIntent.putExtra("LoginInfo", loginInfo)
            startActivity(activityIntent)
        } else {
            showMessage(getString(R.string.no_organization_details_found))
        }
    }

    private fun openReferencesScreen(organization: Organization2) {
        val activityIntent = Intent(this, ClientInfoReferencesListView::class.java)
        activityIntent.putExtra("ReferencesList", referencesList as Serializable)
        activityIntent.putExtra("UniqueCode", uniqueCode)
        activityIntent.putExtra("OrganizationCode", organization.organizationCode)
        activityIntent.putExtra("OrganizationName", organization.organizationName)
        startActivity(activityIntent)
    }

    private fun openStudentRegistrationStatus(organizationCode: String) {
        val activityIntent = Intent(this, SaStudentRegistrationStatusView::class.java)
        activityIntent.putExtra("OrganizationCode", organizationCode)
        startActivity(activityIntent)
    }

    /**
     * Must run before any request, since the requests read appConfig and progressDialog. It also
     * binds the adapter to clientsOrdersList and wires the spinner and the search buttons.
     */
    private fun initViews() {
        appConfig = ApiEndpoints.getInstance(this)
        progressDialog = ProgressDialogHelper.companion.createLoadingDialog(this)

        findViewById<RecyclerView>(ViewIds.clientsOrdersListField).setHasFixedSize(false)
        findViewById<RecyclerView>(ViewIds.clientsOrdersListField)?.itemAnimator = DefaultItemAnimator()
        // Vertical, so dividers are drawn between rows.
        val dividerItemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(this,R.drawable.recycler_decoration_divider_three)!!)
        findViewById<RecyclerView>(ViewIds.clientsOrdersListField).addItemDecoration(dividerItemDecoration)

        // Every category selection, including the one the spinner reports once its adapter is set,
        // reloads the orders and, after them, the history.
        findViewById<Spinner>(ViewIds.categoriesSpinnerField).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, i: Int, l: Long) {
                val item = findViewById<Spinner>(ViewIds.categoriesSpinnerField)?.selectedItem
                if (item is Category2) {
                    val category = item as Category2?
                    categoryId = category?.categoryId
                    requestClientOrderStatus()
                }
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {}
        }

        // The adapter receives statusListener, so taps on row fields come back as NamedValue
        // results.
        clientsAdapter = ClientsStatusAdapter(this, clientsOrdersList, statusListener)
        findViewById<RecyclerView>(ViewIds.clientsOrdersListField).adapter = clientsAdapter
        findViewById<ImageView>(ViewIds.searchBtnField).setOnClickListener { showSearchView() }
        findViewById<ImageView>(ViewIds.cancelSearchBtnField).setOnClickListener { hideSearchBar() }
    }

    /**
     * Empties the rows in place and points the adapter back at the now-empty list, so no filtered
     * rows are left on screen.
     */
    private fun clearClientsOrdersList() {
        clientsOrdersList.clear()
        clientsAdapter?.updateData(clientsOrdersList)
        clientsAdapter?.notifyDataSetChanged()
    }

    private fun showSearchView() {
        findViewById<ImageView>(ViewIds.searchBtnField).visibility = View.GONE
        findViewById<ImageView>(ViewIds.cancelSearchBtnField).visibility = View.VISIBLE
        findViewById<SearchView>(ViewIds.searchViewField).visibility = View.VISIBLE
        // A new listener replaces the previous one each time the search bar is shown.
        findViewById<SearchView>(ViewIds.searchViewField).setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(s: String): Boolean {
                // Non-empty text filters through the adapter's filter. Empty text hides the
                // keyboard and gives the adapter the full list again.
                if (s.isNotEmpty()) {
                    clientsAdapter?.filter?.filter(s)
                } else {
                    AppUtils.hideKeyboard(this@CcClientsStatusView, findViewById<ImageView>(ViewIds.searchBtnField))
                    clientsAdapter?.updateData(clientsOrdersList)
                    clientsAdapter?.notifyDataSetChanged()
                }
                // Returning false leaves the SearchView to carry out its default handling.
                return false
            }

            override fun onQueryTextSubmit(s: String?): Boolean {
                return false
            }
        })
    }

    /**
     * Called once after the category response. A non-empty list fills the spinner, which starts
     * the first order load; an empty list shows the retry dialog, which closes the screen.
     */
    private fun showCategoriesSpinner() {
        if (categoriesList.isNotEmpty()) {
            val adapter = TextArrayAdapter(this, R.layout.custom_spinner_view, categoriesList)
            findViewById<Spinner>(ViewIds.categoriesSpinnerField)?.adapter = adapter
        } else {
            showRetryMessage(getString(R.string.no_client_categories_found))
        }
    }

    /**
     * Passes the activity as the dialog's listener, so OK runs onOkClicked and closes this screen.
     */
    private fun showRetryMessage(message: String?) {
        if (!isFinishing) {
            DialogUtils.showOkDialog(this, message, this)
        }
    }

    /**
     * A plain alert that leaves the screen open. Both helpers skip the dialog once the activity is
     * finishing.
     */
    private fun showMessage(message: String?) {
        if (!isFinishing) {
            DialogUtils.showAlert(this, message)
        }
    }

    /**
     * Copies createdOn from each pending history entry onto the matching order row, then sorts and
     * repaints. Matching uses indexOf, which relies on Organization2 equality. For example, with
     * orders [A, B, C] and pending [B, X], B's date and calendar are copied and B leaves the
     * pending list, while X stays; the list is sorted and repainted once per pending entry, twice
     * here.
     */
    private fun mergePendingUpdates() {
        if (pendingUpdates.isNotEmpty()) {
            val iterator = pendingUpdates.iterator()
            while (iterator.hasNext()) {
                val updateHistory = iterator.next()
                val itemPos = clientsOrdersList.indexOf(updateHistory)
                if (itemPos > -1) {
                    val clientHistory = clientsOrdersList[itemPos]
                    clientHistory.createdOn = updateHistory.createdOn
                    clientHistory.createdOnCalendar = DateUtils.millisStringToCalendar(updateHistory.createdOn)
                    // The row object was changed in place, so this set stores the same object
                    // again at the same position.
                    clientsOrdersList[itemPos] = clientHistory
                    iterator.remove()
                }
                clientsOrdersList.sortWith(MultiTypeComparator())
                clientsAdapter?.updateData(clientsOrdersList)
                clientsAdapter?.notifyDataSetChanged()
            }
        } else if (clientsOrdersList.isNotEmpty()) {
            // Nothing to merge; the rows are still sorted so that the display order does not
            // depend on the server's order.
            clientsOrdersList.sortWith(MultiTypeComparator())
            clientsAdapter?.updateData(clientsOrdersList)
            clientsAdapter?.notifyDataSetChanged()
        } else {
            // Reached only when both the pending entries and the order rows are empty.
            showMessage(getString(R.string.no_clients_status_found))
        }
    }

    /**
     * Repaints every row whose organization code equals the given code, so duplicate codes are all
     * redrawn. The positions are those in clientsOrdersList.
     */
    private fun notifyOrderChanged(code: String) {
        val iterator = clientsOrdersList.iterator()
        var index = 0
        while (iterator.hasNext()) {
            val clientHistory = iterator.next()
            // The post-increment test always holds, so index - 1 is the current row's position: a
            // match on the third row leaves index at 3 and notifies position 2.
            if (index++ >= 0 && clientHistory.organizationCode == code) {
                clientsAdapter?.notifyItemChanged(index - 1)
            }
        }
    }

    private fun hideSearchBar() {
        findViewById<ImageView>(ViewIds.searchBtnField).visibility = View.VISIBLE
        findViewById<ImageView>(ViewIds.cancelSearchBtnField).visibility = View.GONE
        findViewById<SearchView>(ViewIds.searchViewField).visibility = View.GONE
        // Clearing the query triggers onQueryTextChange with empty text, which restores the full
        // unfiltered list.
        findViewById<SearchView>(ViewIds.searchViewField).setQuery("", true)
    }

    private fun showOrderStatusDialog(organization: Organization2) {
        val dialog = OrderStatusDialog.newInstance(uniqueCode, organization)
        dialog.setListener(statusListener)
        dialog.show(supportFragmentManager, "Change Order Status")
    }

    /**
     * The screen runs only once the category request succeeds. There is no other entry point into
     * the chain of category, orders and history.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cc_clients_status_view)
        DebugLog.logInfo("Activity", "CcClientsStatusView")
        val intent = intent
        if (intent.extras != null) {
            // Read before initViews and before any request, so all later requests and dialogs see
            // the executive code.
            uniqueCode = intent.extras.getString("UniqueCode")
        }
        initViews()

        val errorMessage: String?
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                val postData = JSONObject()
                val statusArray = JSONArray()
                postData.put("Mode", "GetClientCategory")
                statusArray.put(postData)
                val queryMap = HashMap<String, String>()
                queryMap["ClientCategory"] = statusArray.toString()
                val query = JSONObject(queryMap.toString())
                // The return skips the retry dialog below; that dialog is reached only when there
                // is no network or the JSON building fails, and in both cases its OK closes the
                // screen.
                postClientCategoriesRequest(query)
                return
            } catch (ex: Exception) {
                errorMessage = ex.message
            }

        } else {
            errorMessage = getString(R.string.internet_fail)
        }
        showRetryMessage(errorMessage)
    }
}

/*
 * Looks up feature usage counts for an organization once its six-character code is typed, and
 * lists them in a panel that stays hidden while there is nothing to show. The text watcher is the
 * only trigger. A full code calls loadStatus, which builds the body and passes it to
 * sendStatusRequest, while any other length clears the list. Each request takes a new serial
 * number, and clearStatus also advances the counter, so only the reply to the latest request is
 * applied, and only if the code has not changed since. That reply replaces the list, fills each
 * row's position from its count, sorts the rows and shows the panel.
 */
package com.britera.sucworld.views

import android.app.Dialog
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DividerItemDecoration
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import com.google.gson.Gson
import com.britera.sucworld.R
import com.britera.sucworld.comparators.MultiTypeComparator
import com.britera.sucworld.models.NamedCount
import com.britera.sucworld.network.DelegatingNetworkService
import com.britera.sucworld.network.NetworkServiceImpl
import com.britera.sucworld.utils.ApiEndpoints
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.DialogUtils
import com.britera.sucworld.utils.NetworkUtils
import com.britera.sucworld.utils.CommonUtils
import com.britera.sucworld.views.customui.adapters.DigitalizationStatusAdapter
import com.britera.sucworld.views.customui.dialogs.ProgressDialogHelper
import com.britera.sucworld.ViewIds
import android.support.v7.widget.RecyclerView
import android.widget.EditText
import android.widget.LinearLayout
import java.util.Collections
import org.json.JSONArray
import org.json.JSONObject

class CcDigitalizationStatusView : AppCompatActivity() {

    private var progressDialog: Dialog? = null
    private var appConfig: ApiEndpoints? = null
    private val statusList = mutableListOf<NamedCount>()
    private var statusAdapter: DigitalizationStatusAdapter? = null
    /**
     * Advanced by each request and each clear. A reply is applied only if this still equals the
     * value taken when its request was sent.
     */
    private var requestSerial = 0

    private fun loadStatus(schoolCode: String) {
        val errorMessage: String?
        if (NetworkUtils.isNetworkAvailable(this)) {
            val requestObject = JSONObject()
            val lJsonArray = JSONArray()
            try {
                requestObject.put("SchoolCode", schoolCode)
                lJsonArray.put(requestObject)
                // Once parsed, the body is {"GetOverallFeaturesUsageCounts": [ {"SchoolCode":
                // code} ]}, with the value read as a JSON array rather than as a string.
                val requestParams =
                    hashMapOf("GetOverallFeaturesUsageCounts" to lJsonArray.toString())
                // The map's "{key=value}" text is parsed leniently by JSONObject
                sendStatusRequest(JSONObject(requestParams.toString()))
                return
            } catch (e: Exception) {
                // Failures while building the body reach the alert below with the exception
                // message.
                errorMessage = e.message
            }
        } else errorMessage = getString(R.string.internet_fail)
        showError(errorMessage)
    }

    /**
     * The list is cleared when the reply arrives, so it holds only that reply's rows. A reply to
     * an older request, or one that arrives after the code changed, is ignored.
     */
    private fun sendStatusRequest(jsonRequest: JSONObject) {
        val requestUrl = appConfig?.overallFeaturesUsageUrl
        DebugLog.logInfo("get digitalization status list request url ", requestUrl)
        DebugLog.logInfo("get digitalization status list request ", jsonRequest.toString())
        // Example: code A sends serial 1, and editing to code B sends serial 2. When A's reply
        // arrives, 1 differs from 2 and the reply is dropped.
        val serial = ++requestSerial
        DelegatingNetworkService(NetworkServiceImpl.create()).run {
            progressDialog?.show()
            requestPost(this@CcDigitalizationStatusView, requestUrl, jsonRequest) { networkResponse ->
                try {
                    // The early return still runs the finally block, so the progress dialog is
                    // dismissed even for a dropped reply.
                    if (serial != requestSerial) return@requestPost
                    when (networkResponse) {
                        is JSONObject -> {
                            DebugLog.logInfo("get digitalization status list response", networkResponse.toString())
                            // Clearing here, rather than when sending, keeps the old rows on
                            // screen until the matching reply arrives. The serial bump inside
                            // clearStatus is harmless because this reply has already been matched.
                            clearStatus()
                            val responseString = networkResponse.optString("GetOverallFeaturesUsageCountsResult")
                            val contentValues =
                                CommonUtils.parseStatusResponse(this@CcDigitalizationStatusView, responseString)
                            if (contentValues.key == "success") {
                                val value = contentValues.value as String
                                if (!TextUtils.isEmpty(value)) {
                                    val responseList: Array<NamedCount> =
                                        Gson().fromJson(value, Array<NamedCount>::class.java)
                                    responseList.asList().forEach { namedCount ->
                                        namedCount.position = CommonUtils.parseIntOrZero(namedCount.count)
                                        statusList.add(namedCount)
                                    }
                                }
                            }
                            // Also called when the reply has no rows. The list was just cleared,
                            // so the panel stays hidden.
                            showStatusList()
                        }
                        is String -> {
                            DebugLog.logDebug("get digitalization status list response error", networkResponse)
                            showError(networkResponse)
                        }
                    }
                } catch (e: Exception) {
                    DebugLog.logDebug("get digitalization status list response exception", e.message)
                    showError(e.message)
                } finally {
                    progressDialog?.dismiss()
                }
            }
            return
        }
    }

    private fun initViews() {
        progressDialog = ProgressDialogHelper.companion.createLoadingDialog(this)
        appConfig = ApiEndpoints.getInstance(this)
        findViewById<RecyclerView>(ViewIds.statusListField).setHasFixedSize(false)
        val dividerItemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        dividerItemDecoration.setDrawable(
            ContextCompat.getDrawable(
                this,
                R.drawable.recycler_decoration_divider
            )!!
        )
        findViewById<RecyclerView>(ViewIds.statusListField).addItemDecoration(dividerItemDecoration)
        statusAdapter = DigitalizationStatusAdapter(this, statusList).also {
            findViewById<RecyclerView>(ViewIds.statusListField).adapter = it
        }
        // Every edit re-checks the whole trimmed text, so a paste that yields six characters loads
        // at once.
        findViewById<EditText>(ViewIds.organizationCodeField).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Status is only requested once a full six-character code is entered
                s.toString().trim().apply {
                    // For example, " AB1234 " trims to six characters and is sent. Five or seven
                    // characters clear the list and, through the serial bump, drop any pending
                    // reply. A null Editable becomes the text "null", which also clears.
                    if (length == 6)
                        loadStatus(this)
                    else clearStatus()
                }
            }
        })
    }

    private fun clearStatus() {
        // Advancing the serial invalidates any request still in flight.
        requestSerial++
        statusList.clear()
        statusAdapter?.setData(statusList)
        statusAdapter?.notifyDataSetChanged()
        // Hiding the panel here pairs with showStatusList, which makes it visible only for a
        // non-empty list.
        findViewById<LinearLayout>(ViewIds.statusListLayoutField).visibility = View.GONE
    }

    private fun showError(errorMessage: String?) {
        // Skips the alert while the activity is closing, since a reply can arrive after the user
        // has left.
        if (!isFinishing)
            DialogUtils.showAlert(this@CcDigitalizationStatusView, errorMessage)
    }

    private fun showStatusList() {
        if (statusList.isNotEmpty()) {
            findViewById<LinearLayout>(ViewIds.statusListLayoutField).visibility = View.VISIBLE
            Collections.sort(statusList, MultiTypeComparator())
            statusAdapter?.setData(statusList)
            statusAdapter?.notifyDataSetChanged()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cc_digitalization_status_view)
        DebugLog.logInfo("Activity", "CcDigitalizationStatusView")
        initViews()
    }

}

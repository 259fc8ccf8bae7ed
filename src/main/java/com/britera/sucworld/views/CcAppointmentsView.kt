/*
 * Shows one executive's appointments for a single chosen day, starting with today's date. The
 * executive code comes from the launching intent. initViews sets up the list and the date row,
 * then loads the current day. Picking a date updates the shared selectedDate, redisplays it and
 * calls loadAppointments, which builds the request body and passes it to sendAppointmentsRequest.
 * That method empties the shared appointments list and posts the request behind a progress dialog.
 * On reply it fills, sorts and redisplays the list, or shows an alert.
 */
package com.britera.sucworld.views

import android.app.Dialog
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DividerItemDecoration
import android.text.TextUtils
import com.google.gson.Gson
import com.britera.sucworld.R
import com.britera.sucworld.comparators.MultiTypeComparator
import com.britera.sucworld.models.AppointmentSlot
import com.britera.sucworld.network.DelegatingNetworkService
import com.britera.sucworld.network.NetworkServiceImpl
import com.britera.sucworld.utils.ApiEndpoints
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.DialogUtils
import com.britera.sucworld.utils.NetworkUtils
import com.britera.sucworld.utils.CommonUtils
import com.britera.sucworld.views.customui.adapters.AppointmentsAdapter
import com.britera.sucworld.views.customui.dialogs.DatePickerDialogFragment
import com.britera.sucworld.views.customui.dialogs.ProgressDialogHelper
import com.britera.sucworld.ViewIds
import android.support.v7.widget.RecyclerView
import android.widget.LinearLayout
import android.widget.TextView
import java.util.Calendar
import java.util.Collections
import org.json.JSONArray
import org.json.JSONObject

class CcAppointmentsView : AppCompatActivity() {

    /**
     * Starts at the current date and time. Only year, month and day are changed later, and it is
     * the single source for both the shown and the sent date.
     */
    private val selectedDate = Calendar.getInstance()
    private var appointmentsAdapter: AppointmentsAdapter? = null
    private var progressDialog: Dialog? = null
    /**
     * Owned here and handed to the adapter by reference, so clearing and refilling it in place
     * keeps the adapter pointed at the same list.
     */
    private val appointments = mutableListOf<AppointmentSlot>()
    private var executiveCode: String? = null
    private var requestUrl: String? = null

    private fun showDatePicker() {
        val datePickerFragment = DatePickerDialogFragment()
        // Seeds the picker with the current selection. The month is passed in Calendar's
        // zero-based numbering, and the listener writes it back unchanged.
        val bundle = Bundle().apply {
            putInt("year", selectedDate.get(Calendar.YEAR))
            putInt("month", selectedDate.get(Calendar.MONTH))
            putInt("day", selectedDate.get(Calendar.DAY_OF_MONTH))
            putInt(
                "calender_min_max_type",
                2
            )
        }
        datePickerFragment.apply {
            arguments = bundle
            setOnDateSetListener { _, year, month, day ->
                selectedDate[Calendar.MONTH] = month
                selectedDate[Calendar.YEAR] = year
                selectedDate[Calendar.DAY_OF_MONTH] = day
                // The displayed date and the request date use two different CommonUtils
                // formatters, so the label text and the sent text need not match.
                findViewById<TextView>(ViewIds.appointmentDateField).text = CommonUtils.formatDateDmySlash(selectedDate)
                val appointmentDate = CommonUtils.formatDateMdySlash(selectedDate)
                loadAppointments(appointmentDate)
            }
        }.show(fragmentManager, " From Date Picker")
    }

    private fun loadAppointments(date: String) {
        val errorMessage: String?
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                val requestObject = JSONObject()
                val lJsonArray = JSONArray()
                requestObject.apply {
                    put("Mode", "GetAppointments")
                    // If no code was passed in, executiveCode is null. JSONObject.put with a null
                    // value removes the key, so ExecutiveCode is then left out of the request.
                    put("ExecutiveCode", executiveCode)
                    // StartDate and EndDate are the same day, so the server is asked for exactly
                    // one day's appointments.
                    put("StartDate", date)
                    put("EndDate", date)
                }
                lJsonArray.put(requestObject)
                // Once parsed, the body is {"PSExecutive": [ {...} ]}. The value text begins with
                // a bracket, so it is read as a JSON array holding the one request object rather
                // than as a string.
                val requestParams = hashMapOf("PSExecutive" to lJsonArray.toString())
                // The map's "{key=value}" text is parsed leniently by JSONObject
                sendAppointmentsRequest(JSONObject(requestParams.toString()))
                // Returning here skips the alert below. Any exception while building the body
                // falls through to showError with its message.
                return
            } catch (e: Exception) {
                errorMessage = e.message
            }
        } else errorMessage = getString(R.string.internet_fail)
        showError(errorMessage)
    }

    private fun sendAppointmentsRequest(jsonRequest: JSONObject) {
        // The list is emptied before the request is sent. It therefore stays empty while loading,
        // and also when the reply fails or carries no rows.
        clearAppointments()
        DebugLog.logInfo("get appointments list list request url ", requestUrl)
        DebugLog.logInfo("get appointments list request ", jsonRequest.toString())
        DelegatingNetworkService(NetworkServiceImpl.create()).run {
            progressDialog?.show()
            // The callback gets a JSONObject on success or a String error text. Any other type
            // only leads to the progress dialog being dismissed.
            requestPost(this@CcAppointmentsView, requestUrl, jsonRequest) { networkResponse ->
                try {
                    when (networkResponse) {
                        is JSONObject -> {
                            DebugLog.logInfo("get appointments list response", networkResponse.toString())
                            val responseString =
                                networkResponse.optString("PSExecutiveResult")
                            val parsedResult =
                                CommonUtils.parseStatusResponse(this@CcAppointmentsView, responseString)
                            val value = parsedResult.value as String
                            // parseStatusResponse yields a key/value pair. Rows are added only
                            // when the key is success and the value text is non-empty; otherwise
                            // the list stays as cleared.
                            if (parsedResult.key == "success" && !TextUtils.isEmpty(value)) {
                                val responseList: Array<AppointmentSlot> =
                                    Gson().fromJson(value, Array<AppointmentSlot>::class.java)
                                appointments.addAll(responseList.asList())
                            }
                            // Does nothing for an empty list, which clearAppointments has already
                            // pushed to the adapter, so an empty day shows an empty list.
                            sortAndRefresh()
                        }
                        is String -> {
                            DebugLog.logDebug("get appointments list Response error", networkResponse)
                            showError(networkResponse)
                        }
                    }
                } catch (e: Exception) {
                    DebugLog.logDebug("get appointments list Response Exception", e.message)
                    showError(e.message)
                } finally {
                    // Runs for every outcome, including the error branch and exceptions, so the
                    // progress dialog is closed once a reply is handled.
                    progressDialog?.dismiss()
                }
            }
            // Exits sendAppointmentsRequest itself, not just the run block. The reply is handled
            // later in the callback.
            return
        }
    }

    private fun initViews() {
        // The dialog and URL are set before the load at the end of this method, because
        // sendAppointmentsRequest uses both.
        progressDialog = ProgressDialogHelper.companion.createLoadingDialog(this)
        requestUrl = ApiEndpoints.getInstance(this).psExecutiveUrl
        findViewById<RecyclerView>(ViewIds.appointmentsListField).setHasFixedSize(false)
        val dividerItemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        dividerItemDecoration.setDrawable(
            ContextCompat.getDrawable(
                this,
                R.drawable.recycler_decoration_divider
            )!!
        )
        findViewById<RecyclerView>(ViewIds.appointmentsListField).addItemDecoration(dividerItemDecoration)
        findViewById<LinearLayout>(ViewIds.appointmentDateLayoutField).setOnClickListener { showDatePicker() }
        // The adapter must exist before loadAppointments runs, so that the refresh after the reply
        // reaches it.
        appointmentsAdapter = AppointmentsAdapter(this, appointments).also {
            findViewById<RecyclerView>(ViewIds.appointmentsListField).adapter = it
        }
        findViewById<TextView>(ViewIds.appointmentDateField).text = CommonUtils.formatDateDmySlash(selectedDate)
        val appointmentDate = CommonUtils.formatDateMdySlash(selectedDate)
        loadAppointments(appointmentDate)
    }

    private fun clearAppointments() {
        appointments.clear()
        appointmentsAdapter?.setDataList(appointments)
        appointmentsAdapter?.notifyDataSetChanged()
    }

    private fun showError(errorMessage: String?) {
        // Skips the alert while the activity is closing, since a reply can arrive after the user
        // has left.
        if (!isFinishing)
            DialogUtils.showAlert(this@CcAppointmentsView, errorMessage)
    }

    private fun sortAndRefresh() {
        if (appointments.isNotEmpty()) {
            // Sorted in place with MultiTypeComparator's default mode, then the same list is
            // handed back to the adapter.
            Collections.sort(appointments, MultiTypeComparator())
            appointmentsAdapter?.setDataList(appointments)
            appointmentsAdapter?.notifyDataSetChanged()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cc_appointments_view)
        DebugLog.logInfo("Activity", "CcAppointmentsView")
        intent.extras?.apply {
            // Read before initViews, because initViews sends the first request with this code.
            executiveCode = getString("UniqueCode")
        }
        initViews()
    }

}

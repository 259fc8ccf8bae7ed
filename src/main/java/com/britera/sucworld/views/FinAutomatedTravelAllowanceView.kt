/*
 * Lets the user choose a sales executive and a date range, then asks the server how far that
 * executive travelled and shows the distance with an allowance amount. onCreate reads the
 * UniqueCode extra, runs initViews, and loads the executive list into the spinner. Errors during
 * that load show a dialog that closes the screen. The date rows open pickers that update the
 * calendars and the string values that get sent. Submit posts a Track request and reports results
 * or errors in alerts that leave the screen open. The progress dialog is shown before each request
 * and dismissed in the callback's finally.
 */
package com.britera.sucworld.views

import android.app.Dialog
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.callbacks.ItemListener
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.models.NamedCode
import com.britera.sucworld.network.DelegatingNetworkService
import com.britera.sucworld.network.NetworkServiceImpl
import com.britera.sucworld.utils.ApiEndpoints
import com.britera.sucworld.utils.AndroidUtils
import com.britera.sucworld.utils.CommonUtils
import com.britera.sucworld.utils.DateUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.DialogUtils
import com.britera.sucworld.utils.NetworkUtils
import com.britera.sucworld.views.customui.adapters.TextArrayAdapter
import com.britera.sucworld.views.customui.dialogs.DateRangePickerDialog
import com.britera.sucworld.views.customui.dialogs.ProgressDialogHelper
import com.google.gson.Gson
import org.json.JSONArray
import org.json.JSONObject
import java.util.Calendar

class FinAutomatedTravelAllowanceView : AppCompatActivity() {

    /**
     * Stays null until initViews runs, so initViews must come before any request; onCreate keeps
     * that order.
     */
    private var serviceUrls: ApiEndpoints? = null

    /**
     * Both calendars start at today; the pickers change their fields in place.
     */
    private val fromCalendar = Calendar.getInstance()
    private var toCalendar = Calendar.getInstance()

    /**
     * The from and to values are the strings sent as StartDate and EndDate. They begin as
     * formatDateMdyUpper of today, and picking a date replaces them with formatMdy.
     */
    private var fromDateValue: String? = null
    private var toDateValue: String? = null

    private var progressDialog: Dialog? = null
    /**
     * Holds the NamedCode items from the server. It is only appended to, and submitSelected casts
     * the spinner's selected item back to NamedCode.
     */
    private val executivesList: MutableList<Any> = ArrayList()

    /**
     * Comes from the UniqueCode extra and stays null without extras; org.json drops a key put with
     * a null value, so UCODE would then be missing.
     */
    private var uniqueCode: String? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fin_automated_travel_allowance_view)

        DebugLog.logInfo("Activity", "FinAutomatedTravelAllowanceView")

        val b = intent.extras
        if (b != null) {
            uniqueCode = b.getString("UniqueCode");
        }

        initViews()

        // Set only on failure paths, because a successfully sent request returns before reaching
        // showErrorAndFinish.
        var errorMsg: String? = null

        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                val innerObj = JSONObject()
                val array = JSONArray()
                innerObj.put("UCODE", uniqueCode);
                array.put(innerObj)
                val jsonData: MutableMap<String, String> = HashMap()
                jsonData["LoginExec"] = array.toString()
                // The map's toString text uses = between key and value, which org.json accepts
                // when parsing. The array text is therefore read back as a nested JSON array under
                // LoginExec.
                fetchExecutivesList(JSONObject(jsonData.toString()))
                // The reply arrives later in the callback, so this return keeps the error dialog
                // from closing the screen now.
                return
            } catch (e: Exception) {
                errorMsg = e.message
            }
        } else {
            errorMsg = this.getString(R.string.internet_fail)
        }
        showErrorAndFinish(errorMsg)
    }

    /**
     * Posts the login executive's code and fills executivesList from the reply. Errors, or an
     * empty list, end in showErrorAndFinish.
     */
    private fun fetchExecutivesList(jObject: JSONObject) {
        val url = serviceUrls?.salesExecutiveUrl
        DebugLog.logInfo("get executives list request url ", url)
        DebugLog.logInfo("get executives list request ", jObject.toString())

        val networkService = NetworkServiceImpl.create()
        val execList = DelegatingNetworkService(networkService)
        progressDialog?.show()

        // The branches handle a JSONObject as the server reply and a String as an error message;
        // any other result type does nothing beyond dismissing the dialog.
        execList.requestPost(this, url, jObject) { result ->
            try {
                if (result is JSONObject) {
                    DebugLog.logInfo("get executives list response", result.toString())

                    // optString gives an empty string when the key is absent, so a malformed reply
                    // ends up as no executives rather than an exception.
                    val response = result.optString("GetSalesExecutiveResult")

                    // The returned pair carries a status as key and text as value. The text is
                    // parsed as a NamedCode array only when the status is "success".
                    val obj = CommonUtils.parseStatusResponse(this, response) // pair
                    if (obj.key == "success") {
                        val respTxt = obj.value as String
                        if (!TextUtils.isEmpty(respTxt)) {
                            val gson = Gson()
                            val retVal =
                                gson.fromJson(
                                    respTxt,
                                    Array<NamedCode>::class.java
                                )
                            executivesList.addAll(retVal)
                        }
                    }
                    // Also runs when the status is not success. With the list still empty, the
                    // user then sees no_executives_found instead of the server's own message.
                    populateExecutivesSpinner()
                } else if (result is String) {
                    DebugLog.logDebug("get executives list response error", result)
                    showErrorAndFinish(result)
                }
            } catch (ex: Exception) {
                DebugLog.logDebug("get executives list response exception", ex.message)
                showErrorAndFinish(ex.message)
            } finally {
                // Runs even after showErrorAndFinish, so the loading dialog never stays above the
                // error dialog.
                progressDialog?.dismiss()
            }
        }
    }

    private fun initViews() {
        serviceUrls = ApiEndpoints.getInstance(this)
        // Created here so that fetchExecutivesList, called right after initViews, has a dialog to
        // show.
        progressDialog = ProgressDialogHelper.companion.createLoadingDialog(this)

        fromDateValue = DateUtils.formatDateMdyUpper(fromCalendar)
        toDateValue = DateUtils.formatDateMdyUpper(toCalendar)

        val fromDateField = findViewById<TextView>(ViewIds.fromDateField)
        // The !! throws if the layout lacks this id; the rows below rely on the same rule.
        fromDateField!!.text = fromDateValue

        val toDateField = findViewById<TextView>(ViewIds.toDateField)
        toDateField!!.text = toDateValue

        var view = findViewById<LinearLayout>(ViewIds.fromDateLayoutField)
        view!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                fromDateSelected()
            }
        })

        view = findViewById<LinearLayout>(ViewIds.toDateLayoutField)
        view!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                toDateSelected()
            }
        })


        val submitButton = findViewById<Button>(ViewIds.submitBtnField)
        submitButton!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                submitSelected()
            }
        })
    }

    /**
     * An empty list means nothing can be submitted, so the screen is closed with a message instead
     * of showing an empty spinner.
     */
    private fun populateExecutivesSpinner() {
        if (executivesList.isNotEmpty()) {

            val adapterView = TextArrayAdapter(
                this,
                R.layout.custom_spinner_view,
                executivesList
            )
            adapterView.setDisplayMode(1)

            val spinner = findViewById<Spinner>(ViewIds.executivesSpinnerField)
            spinner.adapter = adapterView
        } else {
            showErrorAndFinish(this.getString(R.string.no_executives_found))
        }
    }

    /**
     * Closing the screen is tied to the OK button. The isFinishing check stops a second error from
     * opening another dialog once the activity is closing.
     */
    private fun showErrorAndFinish(msg: String?) {
        if (!isFinishing) {
            DialogUtils.showOkDialog(this, msg, object : LoadListener {
                override fun onOkClicked() {
                    // Closing the screen is tied to the dialog listener's onOkClicked, so the error is
                    // the last thing the user sees here.
                    finish()
                }

                override fun onResult(result: Any?) {
                }
            })
        }
    }

    /**
     * Unlike showErrorAndFinish, this leaves the screen open so the user can change the dates or
     * executive and submit again.
     */
    private fun showAlert(msg: String?) {
        if (!isFinishing) {
            DialogUtils.showAlert(this, msg)
        }
    }

    /**
     * Divides the distance by 1000 and rounds it. The call with #$ passes d and the call with $#
     * passes twice d; for example, 12340.0 gives d = 12.34 and 24.68.
     */
    private fun showAllowance(distance: Double) {
        val d = CommonUtils.roundTwoDecimals(distance / 1000)

        var text = this.getString(R.string.kms_travelled_and_travelling_allowance_amount)
        text = AndroidUtils.replaceText(text, d.toString(), "#$")!!
        text = AndroidUtils.replaceText(text, (d * 2).toString(), "$#")!!

       showAlert(text);
    }


    /**
     * Opens the picker at the current from-date and, when a day is chosen, stores it in
     * fromCalendar. The field shows it day-month-year while fromDateValue holds it month-day-year.
     */
    private fun fromDateSelected() {
        val dateFragment = DateRangePickerDialog()
        val b = Bundle()
        b.putInt("year", fromCalendar.get(Calendar.YEAR))
        b.putInt("month", fromCalendar.get(Calendar.MONTH))
        b.putInt("day", fromCalendar.get(Calendar.DAY_OF_MONTH))
        b.putInt("calender_min_max_type", 1)
        dateFragment.setArguments(b)

        dateFragment.setDateTimeListener(object : ItemListener {
            override fun onItemSelected(year: Int, month: Int, day: Int) {
                fromCalendar.set(Calendar.YEAR, year)
                fromCalendar.set(Calendar.MONTH, month)
                fromCalendar.set(Calendar.DAY_OF_MONTH, day)

                val txtView = findViewById<TextView>(ViewIds.fromDateField)
                txtView?.text = DateUtils.formatDmy(fromCalendar)
                fromDateValue = DateUtils.formatMdy(fromCalendar)

                // reset to date
                val tv = findViewById<TextView>(ViewIds.toDateField)
                // Clearing the to-date makes submitSelected refuse until a new to-date is chosen
                // after the new from-date. toCalendar itself is not reset, so the next picker
                // opens at the old to-date.
                tv?.text = ""
                toDateValue = ""
            }

            override fun onItemChanged(hour: Int, minute: Int, amOrPm: String) {

            }
        })
        dateFragment.show(supportFragmentManager, "Date Picker")
    }

    private fun toDateSelected() {
        val dateFragment = DateRangePickerDialog()
        val b = Bundle()
        b.putInt("year", toCalendar.get(Calendar.YEAR))
        b.putInt("month", toCalendar.get(Calendar.MONTH))
        b.putInt("day", toCalendar.get(Calendar.DAY_OF_MONTH))
        // The from-date is passed so the to-date picker can take it into account. Note the key
        // FromDate holds the day of month.
        b.putInt("FromYear", fromCalendar.get(Calendar.YEAR))
        b.putInt("FromMonth", fromCalendar.get(Calendar.MONTH))
        b.putInt("FromDate", fromCalendar.get(Calendar.DAY_OF_MONTH))
        b.putInt("calender_min_max_type", 3)
        dateFragment.setArguments(b)
        dateFragment.setDateTimeListener(object : ItemListener {
            override fun onItemSelected(year: Int, month: Int, day: Int) {
                toCalendar.set(Calendar.YEAR, year)
                toCalendar.set(Calendar.MONTH, month)
                toCalendar.set(Calendar.DAY_OF_MONTH, day)

                val txtView = findViewById<TextView>(ViewIds.toDateField)
                txtView?.text = DateUtils.formatDmy(toCalendar)
                toDateValue = DateUtils.formatMdy(toCalendar)
            }
            override fun onItemChanged(hour: Int, minute: Int, amOrPm: String) {

            }
        })
        dateFragment.show(supportFragmentManager, "Date Picker")
    }

    private fun submitSelected() {
        var errorMsg: String? = null

        // Also catches the empty value left behind when the from-date was changed.
        if (TextUtils.isEmpty(toDateValue)) {
            showAlert(this.getString(R.string.select_to_date))

            return
        }

        val spinner = findViewById<Spinner>(ViewIds.executivesSpinnerField)
        // The selected NamedCode's uniqueCode is sent as ExecutiveCode.
        val selectedItem = spinner!!.selectedItem as NamedCode

        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                val innerObj = JSONObject()
                val array = JSONArray()

                // end date sent is the day after the selected to-date
                val cal = Calendar.getInstance()
                cal[Calendar.YEAR] = toCalendar[Calendar.YEAR]
                cal[Calendar.MONTH] = toCalendar[Calendar.MONTH]
                // Calendar is lenient by default, so day + 1 rolls over. For example, a to-date of
                // 31 January becomes 32 January, which is formatted as 1 February.
                cal[Calendar.DATE] = toCalendar[Calendar.DAY_OF_MONTH] + 1
                val nexDayVal = DateUtils.formatMdy(cal)

                innerObj.put("Mode", "GetTotalDistanceTraveled")
                innerObj.put("ExecutiveCode", selectedItem.uniqueCode)
                innerObj.put("StartDate", fromDateValue)
                innerObj.put("EndDate", nexDayVal)
                array.put(innerObj)

                val jsonData: MutableMap<String, String> = HashMap()
                jsonData["Track"] = array.toString()

                // The result is handled asynchronously in submitTrackingRequest, so this return
                // skips the alert below.
                submitTrackingRequest(JSONObject(jsonData.toString()))
                return
            } catch (e: Exception) {
                errorMsg = e.message
            }
        } else {
            errorMsg = this.getString(R.string.internet_fail)
        }
        // Errors raised before sending show here, and the screen stays open.
        showAlert(errorMsg)
    }

    /**
     * Posts the Track request and reads the distance from the first element of the returned array.
     * Failures and empty answers show as alerts.
     */
    private fun submitTrackingRequest(jObject: JSONObject) {
        val url = serviceUrls?.executiveDistanceTrackingUrl
        DebugLog.logInfo("submit automated travel allowance request url ", url)
        DebugLog.logInfo("submit automated travel allowance request ", jObject.toString())

        val networkService = NetworkServiceImpl.create()
        val execList = DelegatingNetworkService(networkService)
        progressDialog?.show()

        execList.requestPost(this, url, jObject) { result ->
            try {
                if (result is JSONObject) {
                    DebugLog.logInfo("submit automated travel allowance response", result.toString())

                    val response = result.optString("ExecutiveDistanceTrackingResult")

                    val obj = CommonUtils.parseStatusResponse(this, response) // pair
                    // The value is read before the status is checked. On failure it is the text
                    // shown to the user; on success it should be a JSON array.
                    var message = obj.value as String

                    if (obj.key == "success") {
                        if (!TextUtils.isEmpty(message)) {
                            val array = JSONArray(message)
                            if (array.length() > 0) {
                                val item = array.getJSONObject(0)
                                // A missing DistanceTravelled becomes 0.0, so the alert shows zero
                                // kilometres rather than no_information_available.
                                val distance = item.optDouble("DistanceTravelled", 0.0)
                                showAllowance(distance)
                            } else {
                                message = this.getString(R.string.no_information_available)
                                showAlert(message)
                            }
                        } else {
                            message = this.getString(R.string.no_information_available)
                            showAlert(message)
                        }
                    } else {
                        showAlert(message)
                    }
                } else if (result is String) {
                    DebugLog.logDebug("submit automated travel allowance response error", result)
                    showAlert(result)
                }
            } catch (ex: Exception) {
                DebugLog.logDebug("submit automated travel allowance response exception", ex.message)
                showAlert(ex.message)
            } finally {
                // Dismissed in finally, so it also closes when parsing throws.
                progressDialog?.dismiss()
            }
        }



    }
}

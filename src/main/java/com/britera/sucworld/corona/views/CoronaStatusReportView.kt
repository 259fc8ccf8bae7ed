/*
 * Shows case counts for one chosen state. setupViews fills a spinner, and picking an entry stores
 * its position in stateCode and calls fetchCoronaReport, which checks connectivity and hands a
 * JSON request to postCoronaRequest. The asynchronous callback writes the count fields and then
 * calls showCasesDetails, which reads them together with stateName. The counts must therefore be
 * assigned before showCasesDetails runs, and the results layout stays hidden until a successful,
 * non-empty response arrives.
 */
package com.britera.sucworld.corona.views

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.AdapterView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.data.QuestionData
import com.britera.sucworld.network.DelegatingNetworkService
import com.britera.sucworld.network.NetworkServiceImpl
import com.britera.sucworld.utils.ApiEndpoints
import com.britera.sucworld.utils.CommonUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.DialogUtils
import com.britera.sucworld.utils.NetworkUtils
import com.britera.sucworld.views.customui.adapters.TextArrayAdapter
import com.britera.sucworld.views.customui.dialogs.ProgressDialogHelper
import org.json.JSONArray
import org.json.JSONObject
import android.support.v7.app.AppCompatActivity

/**
 * Holds the last selection and the last parsed counts as mutable fields shared between the spinner
 * listener, the network callback and the rendering method.
 */
class CoronaStatusReportView : AppCompatActivity() {

    /**
     * Spinner position, where 0 is the "select" placeholder, so real states start at 1: position 3
     * is the third entry of corona_states_list. Sent unchanged as "StateCode".
     */
    private var stateCode: Int = 0
    /**
     * Each count keeps its previous value until a successful response overwrites it, and falls
     * back to 0 when the response lacks that key.
     */
    private var confirmedCases: Int = 0
    private var todayConfirmedCases: Int = 0
    private var activeCases: Int = 0
    private var recoveredCases: Int = 0
    private var deceasedCases: Int = 0
    /**
     * Text of the selected spinner entry, inserted into the results title.
     */
    private var stateName: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.corona_status_report_view)
        DebugLog.logInfo("Activity", "CoronaStatusReportView")
        setupViews()
    }

    private fun openStartUpScreen() {
        startActivity(Intent(this, StartUpScreenView::class.java))
    }

    /**
     * Ends in an alert only when offline or when building the request throws; otherwise it returns
     * and the outcome is handled in postCoronaRequest's callback.
     */
    private fun fetchCoronaReport() {
        var message: String?
        if (NetworkUtils.isNetworkAvailable(this)) {
            val data = JSONObject()
            val dataArray = JSONArray()
            try {
                data.put("Mode", "GetCoronaReport")
                data.put("StateCode", stateCode)
                dataArray.put(data)
                // The body has a single key, "CoronaReport", whose value is the one-element array
                // as text, e.g. [{"Mode":"GetCoronaReport","StateCode":3}].
                val paramsMap = HashMap<String, String>()
                paramsMap["CoronaReport"] = dataArray.toString()
                postCoronaRequest(JSONObject(paramsMap.toString()))
                // Returning here skips showAlert, because message is unset on this path.
                return
            } catch (ex: Exception) {
                message = ex.message
            }

        } else {
            message = getString(R.string.no_internet_available_text)
        }
        showAlert(message)
    }

    /**
     * The callback receives either a JSONObject response or a String error, and the finally block
     * dismisses the progress dialog on every outcome, exceptions included.
     */
    private fun postCoronaRequest(dataQueryJson: JSONObject) {
        val progressDialog = ProgressDialogHelper.companion.createLoadingDialog(this)
        val apiEndpoints = ApiEndpoints.getInstance(this)
        val getCoronaDetailsUrl = apiEndpoints.coronaDetailsUrl
        DebugLog.logInfo("get corona details url ", getCoronaDetailsUrl)
        DebugLog.logInfo("get corona details request ", dataQueryJson.toString())
        val networkService = NetworkServiceImpl.create()
        val delegatingService = DelegatingNetworkService(networkService)
        // Avoids showing a dialog on an activity that is already closing.
        if (!isFinishing) {
            progressDialog.show()
        }
        delegatingService.requestPost(this, getCoronaDetailsUrl, dataQueryJson) { `object` ->
            try {
                if (`object` is JSONObject) {
                    DebugLog.logInfo("Login Response ", `object`.toString())
                    val resultJson = `object`.optString("CoronaReportResult")
                    val map = CommonUtils.parseStatusResponse(this@CoronaStatusReportView, resultJson)
                    val responseData = map.value as String
                    // The status must equal "success" exactly (case-sensitive), and the data must
                    // be non-empty. Otherwise nothing is shown and no alert appears, so the layout
                    // stays hidden.
                    if (map.key.equals("success", ignoreCase = false) && !TextUtils.isEmpty(responseData)) {
                        val casesArray = JSONArray(responseData)
                        // Only the first element is read, and an empty array leaves the results
                        // hidden.
                        if (casesArray.length() > 0) {
                            val casesJson = casesArray.getJSONObject(0)
                            confirmedCases = casesJson.optInt("Confirmed", 0)
                            todayConfirmedCases = casesJson.optInt("TodayConfirmed", 0)
                            activeCases = casesJson.optInt("Active", 0)
                            recoveredCases = casesJson.optInt("Recovered", 0)
                            deceasedCases = casesJson.optInt("Deceased", 0)
                            showCasesDetails()
                        }
                    }
                } else if (`object` is String) {
                    DebugLog.logDebug("Login Response error", `object`)
                    showAlert(`object`)
                }
            } catch (ex: Exception) {
                DebugLog.logDebug("Login Response Exception", ex.message)
                showAlert(ex.message)
            } finally {
                progressDialog.dismiss()
            }
        }
    }

    /**
     * Builds the spinner list as the placeholder followed by the resource array, so list index
     * equals stateCode.
     */
    private fun setupViews() {
        val statesArray = resources.getStringArray(R.array.corona_states_list)
        val statesList = ArrayList<Any>()
        val select = getString(R.string.select)
        statesList.add(select)
        statesList.addAll(statesArray)
        val statesAdapter = TextArrayAdapter(this, R.layout.custom_spinner_view, statesList)
        val statesSpinner = findViewById<Spinner>(ViewIds.statesSpinnerField)
        statesSpinner.adapter = statesAdapter
        statesSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Each new selection hides the old results first, so counts for a previous state
                // are not visible while the new request runs.
                stateCode = position
                val casesLayout = findViewById<LinearLayout>(ViewIds.casesLayoutField)
                casesLayout.visibility = View.GONE
                // Position 0 triggers no request; it only sets the text size of the spinner's
                // first child view to 16.
                if (stateCode != 0) {
                    stateName = statesSpinner.selectedItem as String
                    fetchCoronaReport()
                } else {
                    (parent?.getChildAt(0) as TextView).also { it.textSize = 16F }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        val coronaCheckerBtn = findViewById<Button>(ViewIds.coronaRiskCheckerBtnField)
        coronaCheckerBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                openStartUpScreen()
            }
        })
        // The risk-checker button blinks for as long as the activity shows it.
        startButtonBlinkAnimation()
        val suggestionsBtn = findViewById<Button>(ViewIds.suggestionsBtnField)
        suggestionsBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                openCoronaSuggestions()
            }
        })
    }

    private fun startButtonBlinkAnimation() {
        // Fades from invisible to opaque over 1500 ms, and REVERSE with INFINITE fades it back.
        // One full blink therefore takes 3000 ms and repeats without end.
        val blinkAnimation = AlphaAnimation(0F, 1F)
        with(blinkAnimation) {
            duration = 1500
            startOffset = 20
            repeatMode = Animation.REVERSE
            repeatCount = Animation.INFINITE
        }
        val coronaCheckerBtn = findViewById<Button>(ViewIds.coronaRiskCheckerBtnField)
        coronaCheckerBtn.startAnimation(blinkAnimation)
    }

    /**
     * Skips the dialog when the activity is finishing, since a response can arrive after the user
     * has left.
     */
    private fun showAlert(message: String?) {
        if (!isFinishing)
            DialogUtils.showAlert(this, message)
    }

    private fun openCoronaSuggestions() {
        startActivity(Intent(this, CoronaSuggestionsView::class.java))
    }

    @SuppressLint("SetTextI18n")
    private fun showCasesDetails() {
        // Marker passed to replaceText together with stateName and the title template from
        // resources. The returned text becomes the title.
        val replaceString = "#$"
        val statusReportTitle = QuestionData.INSTANCE.replaceText(getString(R.string.corona_state_details), stateName, replaceString)
        val titleField = findViewById<TextView>(ViewIds.titleField)
        titleField.text = statusReportTitle
        val casesLayout = findViewById<LinearLayout>(ViewIds.casesLayoutField)
        // The counterpart of the hide in onItemSelected; this is the only place the results become
        // visible.
        casesLayout.visibility = View.VISIBLE
        val confirmedCasesField = findViewById<TextView>(ViewIds.confirmedCasesField)
        confirmedCasesField.text = confirmedCases.toString()
        val activeCasesField = findViewById<TextView>(ViewIds.activeCasesField)
        activeCasesField.text = "$activeCases"
        val recoveredCasesField = findViewById<TextView>(ViewIds.recoveredCasesField)
        recoveredCasesField.text = "$recoveredCases"
        val deceasedCasesField = findViewById<TextView>(ViewIds.deceasedCasesField)
        deceasedCasesField.text = "$deceasedCases"
    }
}

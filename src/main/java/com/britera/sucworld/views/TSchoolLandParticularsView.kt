/*
 * Shows and edits a school's land particulars: total land, dimensions, land value, ownership,
 * measurement unit and the codes of any other schools on the premises. onCreate builds the
 * spinners through initViews, then posts a GetLandParticulars request. Its callback fills
 * landParticularsList and calls populateForm, which sets mode and fills the form read-only. The
 * submit button moves mode from 1 to 2 through enableEditing, or validates and posts through
 * submitSelected and submitLandParticulars. The premises spinner and the school count field add
 * and remove the per-school code rows. Back press in mode 2 returns to the read-only mode 1.
 */
package com.britera.sucworld.views

import android.app.Dialog
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import com.google.gson.Gson
import com.britera.sucworld.R
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.models.LandAndSchoolDetails
import com.britera.sucworld.network.DelegatingNetworkService
import com.britera.sucworld.network.NetworkServiceImpl
import com.britera.sucworld.utils.ApiEndpoints
import com.britera.sucworld.utils.AndroidUtils
import com.britera.sucworld.utils.AppUtils
import com.britera.sucworld.utils.CommonUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.DialogUtils
import com.britera.sucworld.utils.NetworkUtils
import com.britera.sucworld.views.customui.adapters.TextArrayAdapter
import com.britera.sucworld.views.customui.dialogs.ProgressDialogHelper
import com.britera.sucworld.views.customui.dialogs.SchoolUpToDateDialog
import org.json.JSONArray
import org.json.JSONObject
import android.widget.Spinner
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Button
import com.britera.sucworld.ViewIds

/**
 * Every view field is looked up lazily, so none can be read before setContentView in onCreate has
 * run.
 */
class TSchoolLandParticularsView : AppCompatActivity() {
    private val approxBreadthField by lazy { findViewById<EditText>(ViewIds.approxBreadthField) }
    private val approxLengthField by lazy { findViewById<EditText>(ViewIds.approxLengthField) }
    private val landMeasurementSpinnerField by lazy { findViewById<Spinner>(ViewIds.landMeasurementSpinnerField) }
    private val landValueSpinnerField by lazy { findViewById<Spinner>(ViewIds.landValueSpinnerField) }
    private val noOfSchoolsExistsLayoutField by lazy { findViewById<LinearLayout>(ViewIds.noOfSchoolsExistsLayoutField) }
    private val ownershipField by lazy { findViewById<TextView>(ViewIds.ownershipField) }
    private val ownershipSpinnerField by lazy { findViewById<Spinner>(ViewIds.ownershipSpinnerField) }
    private val schoolsPremisesSpinnerField by lazy { findViewById<Spinner>(ViewIds.schoolsPremisesSpinnerField) }
    private val submitBtnField by lazy { findViewById<Button>(ViewIds.submitBtnField) }
    private val totalLandAvailableField by lazy { findViewById<TextView>(ViewIds.totalLandAvailableField) }
    private val totalLandAvailableValueField by lazy { findViewById<EditText>(ViewIds.totalLandAvailableValueField) }
    private val totalNoOfSchoolsExistsField by lazy { findViewById<EditText>(ViewIds.totalNoOfSchoolsExistsField) }
    private val totalNoOfSchoolsExistsLayoutField by lazy { findViewById<LinearLayout>(ViewIds.totalNoOfSchoolsExistsLayoutField) }
    /**
     * Read from the "UniqueCode" extra; it is sent as SchoolCode and also as CreatedBy on submit.
     */
    private var schoolCode: String? = null
    private var urls: ApiEndpoints? = null
    private var progressDialog: Dialog? = null

    /**
     * These four lists back the spinner adapters. populateForm looks up saved strings in them by
     * exact equality to pick spinner positions, so they must hold the same text the server stores.
     */
    private val landValueItems = mutableListOf<Any>()
    private val landMeasurementItems = mutableListOf<Any>()
    private val ownershipItems = mutableListOf<Any>()
    private val yesNoItems = mutableListOf<Any>()

    /**
     * Follows the premises spinner: true only while "yes" is selected. It decides whether
     * submitSelected checks and sends the code rows.
     */
    private var hasSchools = false
    /**
     * Filled only by the fetch callback; populateForm reads just its first entry.
     */
    private var landParticularsList: MutableList<LandAndSchoolDetails> = ArrayList()

    // 0: no saved details, 1: saved details shown read-only, 2: editing saved details
    private var mode: Int = 0

    /**
     * Defaults to true when the extra is absent; false disables the submit button for the whole
     * session.
     */
    private var isEditable = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tschool_land_particulars_view)

        DebugLog.logInfo("Activity", "TSchoolLandParticularsView")

        intent.extras?.let {
            schoolCode = it.getString("UniqueCode")
            isEditable = it.getBoolean("IsEditable")
        }

        // Must run before the fetch, because fetchLandParticulars dereferences urls and shows
        // progressDialog, and both are assigned in initViews.
        initViews()

        if (NetworkUtils.isNetworkAvailable(this)) run {
            // The request is a one-element array under the key GetWMS. The map's text form is
            // parsed back into a JSONObject holding that single key.
            val jArray = JSONArray()
            val jObj = JSONObject()
            try {
                jObj.put("Mode", "GetLandParticulars")
                jObj.put("SchoolCode", schoolCode)
                jArray.put(jObj)

                val params = HashMap<String, String>()
                params["GetWMS"] = jArray.toString()

                val jsonObject = JSONObject(params.toString())
                fetchLandParticulars(jsonObject)
            } catch (e: Exception) {
                showAlert(e.message)
            }
        } else {
            showAlert(getString(R.string.internet_fail))
        }
    }

    private fun initViews() {

        urls = ApiEndpoints.getInstance(this)

        progressDialog = ProgressDialogHelper.companion.createLoadingDialog(this)

        // Ownership and land value use their resource arrays as they are. Measurement and yes/no
        // get a "select" entry first, so those spinners open on a placeholder at index 0.
        val ownership = resources.getStringArray(R.array.ownership_selection)
        for (item in ownership) {
            ownershipItems.add(item)
        }
        val ownerShipAdapter = TextArrayAdapter(this, R.layout.custom_spinner_view, ownershipItems)
        ownershipSpinnerField?.adapter = ownerShipAdapter

        val landValues = resources.getStringArray(R.array.land_value_price_selection)
        landValueItems.addAll(landValues)
        val landValuesAdapter = TextArrayAdapter(this, R.layout.custom_spinner_view, landValueItems)
        landValueSpinnerField?.adapter = landValuesAdapter

        val measurements = resources.getStringArray(R.array.land_measurement_selection)
        landMeasurementItems.add(getString(R.string.select))
        landMeasurementItems.addAll(measurements)
        val landMeasurementAdapter = TextArrayAdapter(this, R.layout.custom_spinner_view, landMeasurementItems)
        landMeasurementSpinnerField?.adapter = landMeasurementAdapter

        if (!isEditable) {
            AppUtils.disableView(submitBtnField)
        }

        // In read-only mode with loaded data, the first press only unlocks the fields. Any later
        // press, or any press when nothing was loaded, validates and submits.
        submitBtnField?.setOnClickListener {

            if (landParticularsList.isNotEmpty() && mode == 1) {
                enableEditing()
            } else {
                submitSelected()
            }
        }

        // appendRequiredMark is applied to the labels' current text, so it has to run after the
        // layout has been inflated.
        totalLandAvailableField.text = AndroidUtils.appendRequiredMark(totalLandAvailableField?.text.toString())
        ownershipField.text = AndroidUtils.appendRequiredMark(ownershipField?.text.toString())

        val yesNo = resources.getStringArray(R.array.yes_no_selection)
        yesNoItems.add(getString(R.string.select))
        yesNoItems.addAll(yesNo)
        val schoolStatusAdapter = TextArrayAdapter(this, R.layout.custom_spinner_view, yesNoItems)
        schoolsPremisesSpinnerField?.adapter = schoolStatusAdapter
        schoolsPremisesSpinnerField?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            // Any item other than "yes", including the "select" placeholder, hides both school
            // layouts.
            override fun onItemSelected(parent: AdapterView<*>, view: View, selectedItem: Int, id: Long) {
                val item = schoolStatusAdapter.getItem(selectedItem)
                if (item is String) {
                    if (item != getString(R.string.yes)) {
                        hasSchools = false
                        noOfSchoolsExistsLayoutField?.visibility = View.GONE
                        totalNoOfSchoolsExistsLayoutField?.visibility = View.GONE
                        // Outside read-only mode, writing "0" fires the count watcher, which
                        // clears any code rows. In mode 1 the saved count and rows are left as
                        // populateForm set them.
                        if(mode != 1) {
                            totalNoOfSchoolsExistsField?.setText("0")
                        }
                    } else {
                        hasSchools = true
                        noOfSchoolsExistsLayoutField?.visibility = View.VISIBLE
                        totalNoOfSchoolsExistsLayoutField?.visibility = View.VISIBLE
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        totalNoOfSchoolsExistsField.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Outside mode 1, each edit rebuilds the rows from nothing. For example, typing
                // "3" removes all rows and adds three empty editable ones, so codes already
                // entered or loaded are discarded. Mode 1 is skipped so populateForm can set the
                // saved count without wiping the saved rows.
                if(mode != 1) {
                    noOfSchoolsExistsLayoutField?.removeAllViews()
                    val count = CommonUtils.parseDigitsInt(s.toString())
                    if (count > 0) {
                        for (i in 0 until count) {
                            addSchoolCodeView(null)
                        }
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    override fun onBackPressed() {
        // In edit mode, back leaves editing rather than the screen. It disables the same views
        // enableEditing enabled, but the edited values stay in the fields.
        if (mode == 2) {
            totalLandAvailableValueField?.isEnabled = false
            approxLengthField?.isEnabled = false
            approxBreadthField?.isEnabled = false
            landValueSpinnerField?.isEnabled = false
            ownershipSpinnerField?.isEnabled = false
            landMeasurementSpinnerField?.isEnabled = false
            mode = 1
            submitBtnField?.text = getString(R.string.edit)

            schoolsPremisesSpinnerField?.isEnabled = false
            totalNoOfSchoolsExistsField?.isEnabled = false
            // Each row inflated by addSchoolCodeView is looked up by its code field's id; rows
            // without that field are skipped by the safe call.
            val count = noOfSchoolsExistsLayoutField.childCount
            for (i in 0 until count) {
                val childView = noOfSchoolsExistsLayoutField.getChildAt(i)
                val disecode = childView.findViewById(R.id.school_dise_code_field) as EditText?
                disecode?.isEnabled = false
            }
        } else {
            // In modes 0 and 1, back behaves as usual.
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        // Dismissing here keeps a still-visible loading dialog from outliving the activity window.
        progressDialog?.dismiss()
        super.onDestroy()
    }

    private fun showAlert(errorMessage: String?) {
        // No alert is shown once the activity is finishing, since network callbacks may return
        // after finish().
        if (!isFinishing) DialogUtils.showAlert(this, errorMessage)
    }

    /**
     * Reached only from the submit button when mode is 1. It relabels the button to submit and
     * re-enables every input, including code rows that addSchoolCodeView disabled.
     */
    private fun enableEditing() {
        submitBtnField?.text = getString(R.string.submit)
        mode = 2

        totalLandAvailableValueField?.isEnabled = true
        approxLengthField?.isEnabled = true
        approxBreadthField?.isEnabled = true
        landValueSpinnerField?.isEnabled = true
        ownershipSpinnerField?.isEnabled = true
        landMeasurementSpinnerField?.isEnabled = true

        schoolsPremisesSpinnerField?.isEnabled = true
        totalNoOfSchoolsExistsField?.isEnabled = true
        val count = noOfSchoolsExistsLayoutField.childCount
        for (i in 0 until count) {
            val childView = noOfSchoolsExistsLayoutField.getChildAt(i)
            val disecode = childView.findViewById(R.id.school_dise_code_field) as EditText?
            disecode?.isEnabled = true
        }
    }

    private fun fetchLandParticulars(data: JSONObject) {
        // Uses getWmsUrl for reading, while submitLandParticulars posts to wmsUrl.
        val url: String = urls!!.getWmsUrl

        DebugLog.logInfo("get land particular details url ", url)
        DebugLog.logInfo("get land particular details request ", data.toString())

        val requestService = NetworkServiceImpl.create()
        val networkService = DelegatingNetworkService(requestService)
        progressDialog?.show()
        // The callback gets either a JSONObject (a parsed reply) or a String (an error message).
        networkService.requestPost(this, url, data) { response ->
            try {
                when (response) {
                    is JSONObject -> {
                        DebugLog.logInfo("get land particular details Response ", response.toString())
                        // The reply's GetWMSResult string goes through parseStatusResponse, which
                        // yields a key and a value; the value holds the JSON array of saved
                        // records.
                        val result = response.opt("GetWMSResult") as String
                        val status = CommonUtils.parseStatusResponse(this, result)
                        val data = status.value as String
                        // Only "success" is handled. Any other key adds nothing, so populateForm
                        // falls through to mode 0.
                        when (status.key) {
                            "success" -> {
                                // An empty payload means nothing is saved for this school, and the
                                // list stays empty.
                                if (data.isNotEmpty()) {
                                    val list = Gson().fromJson(data, Array<LandAndSchoolDetails>::class.java)
                                    landParticularsList.addAll(list.toList())
                                }
                            }
                        }
                    }
                    is String -> {
                        DebugLog.logDebug("get land particular details Response error", response)
                        showAlert(response)
                    }
                }
            } catch (e: Exception) {
                DebugLog.logDebug("get land particular details Response Exception", e.message)
                showAlert(e.message)
            } finally {
                progressDialog?.dismiss()
                // This runs from finally, so it also runs after an error string, an exception or a
                // missing result. With nothing loaded, mode falls to 0 and the form stays open for
                // a first submission, after the error has been shown.
                populateForm()
            }
        }
    }

    /**
     * With saved details, the form becomes read-only in mode 1. Without a record, or with a record
     * that has no land details, mode becomes 0 and the fields stay editable for a first
     * submission.
     */
    private fun populateForm() {
        if (landParticularsList.isNotEmpty()) {
            val item = landParticularsList[0]
            // mode is set to 1 before setText on the count field below, so the count watcher does
            // not rebuild the rows.
            mode = 1

            val details = item.landInfoDetails
            if(!details.isNullOrEmpty()) {
                val detail = details[0]
                // The button stays hidden until the dialog below answers anything other than
                // "yes".
                submitBtnField?.visibility = View.GONE
                submitBtnField?.text = getString(R.string.edit)
                totalLandAvailableValueField?.isEnabled = false
                approxLengthField?.isEnabled = false
                approxBreadthField?.isEnabled = false
                landValueSpinnerField?.isEnabled = false
                ownershipSpinnerField?.isEnabled = false
                landMeasurementSpinnerField?.isEnabled = false

                val landValue = detail.landValue
                if (!TextUtils.isEmpty(landValue)) {
                    // A saved value not found in the list (index -1) leaves that spinner on its
                    // current item.
                    val index = landValueItems.indexOf(landValue!!)
                    if (index > -1) {
                        landValueSpinnerField?.setSelection(index)
                    }
                }
                val ownership = detail.ownership
                if (!TextUtils.isEmpty(ownership)) {
                    val index = ownershipItems.indexOf(ownership!!)
                    if (index > -1) {
                        ownershipSpinnerField?.setSelection(index)
                    }
                }
                val measurement = detail.measurement
                if (!TextUtils.isEmpty(measurement)) {
                    val index = landMeasurementItems.indexOf(measurement!!)
                    if (index > -1) {
                        landMeasurementSpinnerField?.setSelection(index)
                    }
                }
                val otherSchools = detail.otherSchoolsExist
                if (!TextUtils.isEmpty(otherSchools)) {
                    // Selecting here fires the premises listener. Because mode is already 1, that
                    // listener only sets hasSchools and visibility and does not reset the count.
                    val index = yesNoItems.indexOf(otherSchools!!)
                    if (index > -1) {
                        schoolsPremisesSpinnerField?.setSelection(index)
                    }
                }

                val schoolCount = detail.schoolCount
                // Because mode is 1, this does not add rows; the rows come from schoolCodesDetails
                // further down.
                totalNoOfSchoolsExistsField?.setText(schoolCount)
                totalLandAvailableValueField?.setText(detail.totalLandAvailable.toString())
                approxLengthField?.setText(detail.approxLength.toString())
                approxBreadthField?.setText(detail.approxBreadth.toString())

                schoolsPremisesSpinnerField?.isEnabled = false
                totalNoOfSchoolsExistsField?.isEnabled = false

                // A "yes" result closes the screen. Any other string shows the button (labelled
                // edit), which then unlocks editing.
                val dialog = SchoolUpToDateDialog.newInstance(schoolCode, 3)
                dialog.setListener(object : LoadListener {
                    override fun onOkClicked() {}
                    override fun onResult(data: Any?) {
                        if(data is String) {
                            if (data == getString(R.string.yes)) {
                                finish()
                            } else {
                                submitBtnField?.visibility = View.VISIBLE
                            }
                        }
                    }
                })
                if (!isFinishing) dialog.show(supportFragmentManager, "Show Dialog")

            } else {
                mode = 0
            }

            // Rows are added even when the land details were empty and mode is 0. Each code
            // becomes a prefilled, disabled row.
            val codes = item.schoolCodesDetails
            if(!codes.isNullOrEmpty()) {
                for (code in codes) {
                    addSchoolCodeView(code.schoolCodes)
                }
            }
        } else {
            mode = 0
        }
    }

    /**
     * A non-empty code gives a prefilled, disabled row; null or empty gives a blank, editable row.
     */
    private fun addSchoolCodeView(code: String?) {
        val view = View.inflate(this@TSchoolLandParticularsView, R.layout.no_of_schools_existing_in_school_premises, null)
        if (!code.isNullOrEmpty()) {
            val disecode = view.findViewById(R.id.school_dise_code_field) as EditText?
            disecode?.setText(code)
            disecode!!.isEnabled = false
        }
        noOfSchoolsExistsLayoutField?.addView(view)
    }

    private fun submitSelected() {
        AppUtils.hideKeyboard(this, submitBtnField)

        // Checks run in this order: total land, ownership, measurement, premises answer, then the
        // school count and code rows. The first failure shows an error and stops. Length and
        // breadth are not checked.
        val landAvailable = totalLandAvailableValueField?.text.toString()
        val landAvailableValue = landAvailable.trim()

        if (landAvailableValue.isEmpty()) {
            totalLandAvailableField?.error = getString(R.string.please_fill_in_this_field)
            return
        }

        val landLength = approxLengthField?.text.toString().trim()
        val landBreadth = approxBreadthField?.text.toString().trim()

        val landValue = landValueSpinnerField?.selectedItem as String
        val landOwnership = ownershipSpinnerField?.selectedItem as String
        val landMeasurement = landMeasurementSpinnerField?.selectedItem as String
        val otherSchoolsExist = schoolsPremisesSpinnerField?.selectedItem

        // The "select" placeholder counts as no answer. The ownership and land value lists are
        // taken straight from their resource arrays.
        if (landOwnership == getString(R.string.select)) {
            showAlert(getString(R.string.please_select_an_item_in_this_list))
            return
        } else if (landMeasurement == getString(R.string.select)) {
            showAlert(getString(R.string.please_select_an_item_in_this_list))
            return
        } else if (otherSchoolsExist == getString(R.string.select)) {
            showAlert(getString(R.string.please_select_an_item_in_this_list))
            return
        }

        val schoolCount = totalNoOfSchoolsExistsField?.text.toString().trim()

        // The count and the code rows are checked only when "yes" is selected. When it is not, the
        // count was reset to "0" by the premises listener, except in mode 1.
        if (hasSchools) {

            if (TextUtils.isEmpty(schoolCount)) {
                totalNoOfSchoolsExistsField?.error = getString(R.string.please_fill_in_this_field)
                return
            } else {
                // For example, "0" is rejected with an alert, while "2" passes here and leads to a
                // check of each row present.
                val count = CommonUtils.parseIntOrZero(schoolCount)
                if (count == 0) {
                    showAlert(getString(R.string.please_fill_in_this_field))
                    return
                }

                val childCount = noOfSchoolsExistsLayoutField.childCount
                // Each row's trimmed code must be exactly 11 characters long. For example,
                // "12345678901" passes and "123" is flagged. Only the first failing row gets an
                // error.
                for (i in 0 until childCount) {
                    val childView = noOfSchoolsExistsLayoutField.getChildAt(i)
                    val disecode = childView.findViewById(R.id.school_dise_code_field) as EditText?

                    val dise = disecode?.text.toString()
                    val diseCode = dise.trim()

                    if (TextUtils.isEmpty(diseCode)) {
                        disecode?.error = getString(R.string.please_fill_in_this_field)
                        return
                    } else if (diseCode.length != 11) {
                        disecode?.error = getString(R.string.please_enter_valid_dise_code)
                        return
                    }
                }
            }
        }

        if (NetworkUtils.isNetworkAvailable(this)) {
            val jArray = JSONArray()
            val jObj = JSONObject()
            try {
                jObj.put("Mode", "LandParticulars")
                jObj.put("SchoolCode", schoolCode)
                jObj.put("Measurement", landMeasurement)
                jObj.put("TotalLandAvailable", landAvailableValue)
                jObj.put("ApproxLength", landLength)
                jObj.put("ApproxBreadth", landBreadth)
                jObj.put("LandValue", landValue)

                jObj.put("Ownership", landOwnership)
                // CreatedBy carries the same school code as SchoolCode.
                jObj.put("CreatedBy", schoolCode)
                jObj.put("OtherSchoolsExist", otherSchoolsExist)
                jObj.put("SchoolCount", schoolCount)

                val codesList = JSONArray()
                // When "yes" is not selected, SchoolCodes is sent as an empty array.
                if (hasSchools) {
                    val childCount = noOfSchoolsExistsLayoutField.childCount
                    for (i in 0 until childCount) {
                        val childView = noOfSchoolsExistsLayoutField.getChildAt(i)
                        val disecode = childView.findViewById(R.id.school_dise_code_field) as EditText?

                        val dise = disecode?.text.toString()
                        val diseCode = dise.trim()

                        val codeObj = JSONObject()
                        codeObj.put("SchoolCode", diseCode)
                        codesList.put(codeObj)
                    }
                }
                jObj.put("SchoolCodes", codesList)

                jArray.put(jObj)

                val params = HashMap<String, String>()
                // Same wrapping as the fetch, but under the key WMS.
                params["WMS"] = jArray.toString()

                val jsonObject = JSONObject(params.toString())
                submitLandParticulars(jsonObject)
            } catch (e: Exception) {
                // Exceptions while building the request are only logged; no alert is shown.
                DebugLog.logInfo("Exception", e.message)
            }
        } else {
            showAlert(getString(R.string.internet_fail))
        }
    }

    private fun submitLandParticulars(data: JSONObject) {

        // Posts to wmsUrl, while the fetch uses getWmsUrl.
        val url: String = urls!!.wmsUrl

        DebugLog.logInfo("submit land particular details url ", url)
        DebugLog.logInfo("submit land particular details request ", data.toString())

        val requestService = NetworkServiceImpl.create()
        val networkService = DelegatingNetworkService(requestService)
        progressDialog?.show()
        networkService.requestPost(this, url, data) { response ->
            try {
                when (response) {
                    is JSONObject -> {
                        DebugLog.logInfo("submit land particular details Response ", response.toString())
                        // The reply is read from WMSResult, not GetWMSResult.
                        val result = response.opt("WMSResult") as String
                        val status = CommonUtils.parseStatusResponse(this, result)
                        val data = status.value as String
                        when (status.key) {
                            "success" -> {
                                // On success the screen closes once the success dialog reports a
                                // result. Any other status shows the server's message and keeps
                                // the form open for another try.
                                showSuccessAndFinish()
                            }
                            else -> {
                                showAlert(data)
                            }
                        }
                    }
                    is String -> {
                        DebugLog.logDebug("submit land particular details Response error", response)
                        showAlert(response)
                    }
                }
            } catch (e: Exception) {
                DebugLog.logDebug("submit land particular details Response Exception", e.message)
                showAlert(e.message)
            } finally {
                // Dismissing in finally clears the loading dialog after success, error string or
                // exception alike.
                progressDialog?.dismiss()
            }
        }
    }

    private fun showSuccessAndFinish() {
        // Nothing is shown and finish is not called if the activity is already finishing.
        if (!isFinishing) DialogUtils.showSuccessDialog(this, getString(R.string.information_updated_successfully), object : LoadListener {
            override fun onOkClicked() {}
            override fun onResult(data: Any?) {
                finish()
            }
        })
    }
}

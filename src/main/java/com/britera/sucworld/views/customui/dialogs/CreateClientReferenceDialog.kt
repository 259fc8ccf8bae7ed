/*
 * A dialog that collects one school reference, posts it to a server and hands the result to a
 * caller-supplied listener. onCreateDialog reads the arguments, wires the views and starts the
 * states request. Choosing a state stores stateId and reloads that state's districts. Choosing a
 * district stores districtId. Submit checks the fields in a fixed order, posts one record, and on
 * success builds a SchoolRegistration for resultListener. Each of the three requests shows the
 * shared progressDialog before it starts and dismisses it in its callback's finally block.
 */
package com.britera.sucworld.views.customui.dialogs

import android.app.Dialog
import android.os.Bundle
import android.support.design.widget.TextInputEditText
import android.support.v4.app.DialogFragment
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.widget.AdapterView
import android.widget.Button
import android.widget.Spinner
import com.google.gson.Gson
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.models.District2
import com.britera.sucworld.models.SchoolRegistration
import com.britera.sucworld.models.StateInfo
import com.britera.sucworld.network.DelegatingNetworkService
import com.britera.sucworld.network.NetworkServiceImpl
import com.britera.sucworld.utils.ApiEndpoints
import com.britera.sucworld.utils.AppUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.DialogUtils
import com.britera.sucworld.utils.NetworkUtils
import com.britera.sucworld.utils.CommonUtils
import com.britera.sucworld.views.customui.adapters.TextArrayAdapter
import org.json.JSONArray
import org.json.JSONObject

/**
 * Implements LoadListener so it can pass itself to DialogUtils.showOkDialog; pressing OK on those
 * retry dialogs reaches onOkClicked and closes this whole dialog.
 */
class CreateClientReferenceDialog : DialogFragment(), LoadListener {

    private var uniqueCode: String? = null
    private var organizationCode: String? = null
    private var statesSpinner: Spinner? = null
    private var organizationNameField: TextInputEditText? = null
    private var authorizedPersonField: TextInputEditText? = null
    private var contactNoField: TextInputEditText? = null
    private var progressDialog: Dialog? = null
    private var appConfig: ApiEndpoints? = null
    /**
     * Holds StateInfo objects parsed from the states response; the code only appends to it and
     * never clears it.
     */
    private val statesList = mutableListOf<Any>()
    /**
     * Holds District2 objects for the current state; the same list instance backs districtAdapter,
     * so clearing it here empties the spinner once the adapter is notified.
     */
    private val districtsList = mutableListOf<Any>()
    /**
     * -1 means no selection; submitSelected rejects a districtId of -1 but never checks stateId.
     */
    private var stateId = -1
    private var districtId = -1
    private var districtAdapter: TextArrayAdapter? = null
    private var resultListener: LoadListener? = null
    private var organizationName: String? = null
    /**
     * Filled from the first element of a successful submit response; optInt leaves -1 when the key
     * is missing.
     */
    private var referenceId = -1
    private var offerCouponCode = -1
    private var studentsCountField: TextInputEditText? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        // Throws if the fragment is not attached to an activity when the dialog is built.
        val context = activity!!
        val dialog = Dialog(context, R.style.DialogFragmentStyle)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val view = View.inflate(context, R.layout.create_client_reference_view, null)
        dialog.setContentView(view)
        DebugLog.logInfo("Dialog Fragment", "CreateClientReferenceDialogView")

        // These keys must match the ones written by newInstance, or the fields stay null and null
        // values are sent in the request.
        arguments?.let { bundle ->
            uniqueCode = bundle.getString("UniqueCode")
            organizationCode = bundle.getString("OrganizationCode")
            organizationName = bundle.getString("OrganizationName")
        }

        // setupViews must run before fetchStates because it sets appConfig and progressDialog,
        // which the request reads.
        setupViews(view)
        if (NetworkUtils.isNetworkAvailable(activity)) {
            fetchStates()
        } else {
            showRetryMessage(getString(R.string.internet_fail))
        }

        return dialog
    }

    private fun setupViews(view: View) {
        val submitButton = view.findViewById<Button>(ViewIds.submit_btn_field)
        statesSpinner = view.findViewById(ViewIds.states_spinner_field)
        val districtSpinner = view.findViewById<Spinner>(ViewIds.district_spinner_field)

        organizationNameField = view.findViewById(ViewIds.reference_organization_name_field)
        authorizedPersonField = view.findViewById(ViewIds.reference_authorized_person_field)
        contactNoField = view.findViewById(ViewIds.reference_contact_no_field)
        studentsCountField = view.findViewById(ViewIds.students_counts_field)

        submitButton.setOnClickListener {
            AppUtils.hideKeyboard(activity, submitButton)
            submitSelected()
        }

        // One progress dialog is shared by the states, districts and submit requests.
        progressDialog = ProgressDialogHelper.companion.createLoadingDialog(activity)
        appConfig = ApiEndpoints.getInstance(activity)

        // Setting the states adapter normally selects the first entry, which fires this listener
        // and loads that state's districts without any user action.
        statesSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                val item = statesSpinner?.selectedItem
                // The type check ignores any selected item that is not a StateInfo.
                if (item is StateInfo) {
                    stateId = item.id
                    fetchDistrictsIfConnected()
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {}
        }

        districtSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                val item = districtSpinner?.selectedItem
                if (item is District2) {
                    districtId = item.id
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {}
        }

        // The adapter is given districtsList itself, so later updates only refill that list and
        // call setItems and notifyDataSetChanged.
        districtAdapter = TextArrayAdapter(activity!!, R.layout.custom_spinner_view, districtsList)
        districtSpinner.adapter = districtAdapter
    }

    private fun fetchStates() {
        val statesUrl = appConfig?.statesAltUrl
        DebugLog.logInfo("get states list url ", statesUrl)
        val service = DelegatingNetworkService(NetworkServiceImpl.create())
        progressDialog?.show()
        service.requestGet(activity!!, statesUrl) { response ->
            try {
                when (response) {
                    is JSONObject -> {
                        DebugLog.logInfo("get states list response ", response.toString())
                        // optString yields "" when the key is absent; a non-empty value is JSON
                        // array text, which Gson turns into StateInfo objects.
                        val statesArray = response.optString("GetStatesResult", "")
                        if (!TextUtils.isEmpty(statesArray)) {
                            val parsed = Gson().fromJson(statesArray, Array<StateInfo>::class.java)
                            statesList.addAll(parsed.asList())
                        }
                        // Called even when nothing was parsed, so an empty result shows the
                        // no-states retry message, and its OK closes the dialog.
                        populateStatesSpinner()
                    }
                    is String -> {
                        DebugLog.logDebug("get states list response error", response)
                        showRetryMessage(response)
                    }
                }
            } catch (e: Exception) {
                // Parse failures from Gson or org.json also end here and are shown through the
                // retry dialog.
                DebugLog.logDebug("get states list response Exception", e.message)
                showRetryMessage(e.message)
            } finally {
                progressDialog?.dismiss()
            }
        }
    }

    private fun fetchDistrictsIfConnected() {
        if (NetworkUtils.isNetworkAvailable(activity)) {
            fetchDistricts()
        } else {
            showMessage(getString(R.string.internet_fail))
        }
    }

    private fun fetchDistricts() {
        // The state id is appended to the district base URL as text; for example, stateId 12 gives
        // the base URL followed by "12".
        val districtUrl = appConfig?.districtUrl + stateId
        DebugLog.logInfo("get districts list url ", districtUrl)
        val service = DelegatingNetworkService(NetworkServiceImpl.create())
        progressDialog?.show()
        // Clears the old districts and districtId before the request, so a district from a
        // previously chosen state cannot be submitted while the new list loads.
        resetDistrictList()
        service.requestGet(activity!!, districtUrl) { response ->
            try {
                when (response) {
                    is JSONObject -> {
                        DebugLog.logInfo("get districts list response ", response.toString())
                        // Same parsing as the states response, but the array is read under
                        // GetDistrictResult and holds District2 items.
                        val districtsArray = response.optString("GetDistrictResult", "")
                        if (!TextUtils.isEmpty(districtsArray)) {
                            val parsed = Gson().fromJson(districtsArray, Array<District2>::class.java)
                            districtsList.addAll(parsed.asList())
                        }
                        refreshDistrictSpinner()
                    }
                    is String -> {
                        DebugLog.logDebug("get districts list response error", response)
                        // Unlike the states path, district errors use a plain alert, so the dialog
                        // stays open and the user can pick another state.
                        showMessage(response)
                    }
                }
            } catch (e: Exception) {
                DebugLog.logDebug("get districts list response Exception", e.message)
                showMessage(e.message)
            } finally {
                progressDialog?.dismiss()
            }
        }
    }

    private fun resetDistrictList() {
        districtId = -1
        districtsList.clear()
        districtAdapter?.setItems(districtsList)
        districtAdapter?.notifyDataSetChanged()
    }

    private fun populateStatesSpinner() {
        if (statesList.isNotEmpty()) {
            val adapter = TextArrayAdapter(activity!!, R.layout.custom_spinner_view, statesList)
            statesSpinner?.adapter = adapter
        } else {
            showRetryMessage(getString(R.string.no_states_available))
        }
    }

    /**
     * The dialog is shown only while the activity is not finishing; passing this as the listener
     * makes its OK button close the fragment.
     */
    private fun showRetryMessage(message: String?) {
        activity?.takeIf { !it.isFinishing }?.let {
            DialogUtils.showOkDialog(it, message, this)
        }
    }

    /**
     * Plain alert with no listener; the reference dialog stays open underneath.
     */
    private fun showMessage(message: String?) {
        activity?.takeIf { !it.isFinishing }?.let {
            DialogUtils.showAlert(it, message)
        }
    }

    private fun showSuccessDialog() {
        // Only the success dialog's onResult callback leads to notifyResult; its onOkClicked does
        // nothing.
        activity!!.takeIf { !it.isFinishing }?.let {
            DialogUtils.showSuccessDialog(it,
                    getString(R.string.reference_submitted_successfully),
                    object : LoadListener {
                        override fun onOkClicked() {}
                        override fun onResult(result: Any?) {
                            notifyResult()
                        }
                    })
        }
    }

    /**
     * When the list is non-empty it is already filled, so this only rebinds and refreshes the
     * adapter; an empty list shows an alert instead.
     */
    private fun refreshDistrictSpinner() {
        if (districtsList.isNotEmpty()) {
            districtAdapter?.setItems(districtsList)
            districtAdapter?.notifyDataSetChanged()
        } else {
            showMessage(getString(R.string.no_district_available))
        }
    }

    /**
     * Checks run in order and stop at the first failure: district, organization name, person,
     * contact number, number format, students count, then connectivity. Empty fields get an inline
     * error; other failures show an alert.
     */
    private fun submitSelected() {
        if (districtId == -1) {
            showMessage(getString(R.string.no_district_available))
            return
        }

        val schoolName = organizationNameField?.text.toString().trim()
        if (TextUtils.isEmpty(schoolName)) {
            organizationNameField?.error = getString(R.string.organization_name_cannot_be_empty)
            return
        }

        val authorisedPersonName = authorizedPersonField?.text.toString().trim()
        if (TextUtils.isEmpty(authorisedPersonName)) {
            authorizedPersonField?.error = getString(R.string.authorized_person_name_cannot_be_empty)
            return
        }

        val contactNo = contactNoField?.text.toString().trim()
        if (TextUtils.isEmpty(contactNo)) {
            contactNoField?.error = getString(R.string.contact_no_cannot_be_empty)
            return
        }

        // Runs only on a non-empty number, so a badly formed one shows an alert rather than a
        // field error.
        if (!CommonUtils.isPhoneNumber(contactNo)) {
            showMessage(getString(R.string.please_enter_valid_contact_number))
            return
        }

        val schoolStrength = studentsCountField?.text.toString().trim()
        if (TextUtils.isEmpty(schoolStrength)) {
            studentsCountField?.error = getString(R.string.students_count_cannot_be_empty)
            return
        }

        if (!NetworkUtils.isNetworkAvailable(activity)) {
            showMessage(getString(R.string.internet_fail))
            return
        }

        try {
            val schoolData = JSONArray()

            // RegistrationStatus and DemoStatus are sent as 0 and OfferCouponCode as empty.
            // CreatedBy is the UniqueCode argument, and SchoolStrength is the trimmed text as
            // typed.
            val schoolObj = JSONObject().apply {
                put("OrganisationCode", organizationCode)
                put("OrganisationName", organizationName)
                put("StateId", stateId)
                put("DistrictId", districtId)
                put("SchoolName", schoolName)
                put("AuthorisedPersonName", authorisedPersonName)
                put("ContactNo", contactNo)
                put("RegistrationStatus", 0)
                put("DemoStatus", 0)
                put("OfferCouponCode", "")
                put("CreatedBy", uniqueCode)
                put("SchoolStrength", schoolStrength)
            }

            schoolData.put(schoolObj)

            // The request body is parsed back from the map's "{key=value}" text form
            val params: MutableMap<String, String> = HashMap()
            // With one entry the map prints as {SchoolReferences=[{...}]}. The org.json tokenizer
            // accepts "=" as a key separator, so parsing it gives an object whose SchoolReferences
            // value is the one-element array.
            params["SchoolReferences"] = schoolData.toString()
            postReference(JSONObject(params.toString()))
        } catch (e: Exception) {
            showMessage(e.message)
        }
    }


    private fun postReference(requestData: JSONObject) {
        val url = appConfig?.schoolReferencesUrl
        DebugLog.logInfo("submit client reference details request url ", url)
        DebugLog.logInfo("submit client reference details request ", requestData.toString())
        val service = DelegatingNetworkService(NetworkServiceImpl.create())
        progressDialog?.show()
        service.requestPost(activity!!, url, requestData) { response ->
            try {
                when (response) {
                    is JSONObject -> {
                        DebugLog.logInfo("submit client reference details response ", response.toString())
                        // parseStatusResponse turns the result text into a key and value pair. Its
                        // value is cast to String, so a non-String value throws into the catch
                        // below.
                        val result = response.optString("SchoolReferencesResult", "")
                        val statusEntry = CommonUtils.parseStatusResponse(activity, result)
                        val message = statusEntry.value as String
                        if (statusEntry.key == "success") {
                            // On success the message is JSON array text. Only its first object is
                            // read, and an empty array shows no dialog at all.
                            val data = JSONArray(message)
                            if (data.length() > 0) {
                                val first = data.getJSONObject(0)
                                referenceId = first.optInt("ID", -1)
                                offerCouponCode = first.optInt("OfferCouponCode", -1)
                                showSuccessDialog()
                            }
                        } else {
                            showMessage(message)
                        }
                    }
                    is String -> {
                        DebugLog.logDebug("submit client reference details response error", response)
                        showMessage(response)
                    }
                }
            } catch (e: Exception) {
                DebugLog.logDebug("submit client reference details response Exception", e.message)
                showMessage(e.message)
            } finally {
                progressDialog?.dismiss()
            }
        }
    }

    // Closes this fragment's own dialog, not the progress dialog
    private fun dismissDialog() {
        dialog?.takeIf { it.isShowing }?.dismiss()
    }

    /**
     * Reads the input fields again at this point, so the record reflects their text when the
     * success dialog is confirmed. SchoolStrength is parsed to an int here, while the request sent
     * it as text.
     */
    private fun notifyResult() {
        val reference = SchoolRegistration().apply {
            authorisedPersonName = authorizedPersonField?.text.toString().trim()
            stateId = this@CreateClientReferenceDialog.stateId
            districtId = this@CreateClientReferenceDialog.districtId
            schoolName = organizationNameField?.text.toString().trim()
            contactNo = contactNoField?.text.toString().trim()
            registrationStatus = 0
            isDemoStatus = false
            id = referenceId
            offerCouponCode = this@CreateClientReferenceDialog.offerCouponCode
            schoolStrength = CommonUtils.parseDigitsInt(studentsCountField?.text.toString().trim());
        }

        // The listener is called before the dialog is dismissed, so it receives the record while
        // the fragment is still showing.
        resultListener?.onResult(reference)
        dismissDialog()
    }

    /**
     * Stored only in a field, not in arguments, so the caller must set it on each instance after
     * newInstance.
     */
    fun setResultListener(resultListener: LoadListener?) {
        this.resultListener = resultListener
    }

    /**
     * Reached from the retry dialogs shown by showRetryMessage.
     */
    override fun onOkClicked() {
        dismissDialog()
    }

    /**
     * Required by LoadListener; results from dialogs opened with this as the listener are ignored.
     */
    override fun onResult(result: Any?) {
    }

    companion object {
        /**
         * Stores the three values under the keys that onCreateDialog reads back; any of them may
         * be null.
         */
        fun newInstance(uniqueCode: String?, organizationCode: String?, organizationName: String?): CreateClientReferenceDialog {
            val dialog = CreateClientReferenceDialog()
            val bundle = Bundle().apply {
                putString("UniqueCode", uniqueCode)
                putString("OrganizationCode", organizationCode)
                putString("OrganizationName", organizationName)
            }
            dialog.arguments = bundle
            return dialog
        }
    }
}

/*
 * An Android screen that shows and edits a school's facility particulars: six choice lists and
 * seven count fields. On start it reads the school code and an editability flag from the intent
 * extras and fills the spinners. It then posts a fetch request, and if the reply holds a record,
 * maps it into existingParticulars, binds it to locked fields and asks through a dialog whether
 * the data is up to date. One button serves both modes: when a record is stored, the first tap
 * unlocks the fields and a later tap submits; when no record is stored, every tap submits. A
 * successful save closes the screen, and pressing back while editing locks the fields again
 * instead of leaving.
 */
package com.britera.sucworld.views

import android.app.Dialog
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import com.google.gson.Gson
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.models.SchoolFacilities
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
import com.britera.sucworld.views.customui.dialogs.SchoolUpToDateDialog
import org.json.JSONArray
import org.json.JSONObject

class TSchoolOtherParticularsView : AppCompatActivity() {

    /**
     * Each spinner has a backing list. setupSpinners puts the select placeholder at index 0 and
     * the resource array after it, and bindExistingParticulars searches these same lists with
     * indexOf, so they must hold exactly what the spinners show.
     */
    private val drinkingWaterItems = mutableListOf<Any>()
    private val electricityItems = mutableListOf<Any>()
    private val boundaryWallItems = mutableListOf<Any>()
    private val hmChairItems = mutableListOf<Any>()
    private val missionBhagirathaItems = mutableListOf<Any>()
    private val assetValueItems = mutableListOf<Any>()
    /**
     * Created in setupSpinners and shown before each network request. Each request callback
     * dismisses it in its finally block, whatever the outcome.
     */
    private var progressDialog: Dialog? = null
    /**
     * Set in setupSpinners. Both request methods dereference it with !!, so setupSpinners must run
     * before any request is made.
     */
    private var apiUrls: ApiEndpoints? = null
    /**
     * Read from the UniqueCode extra and sent both as SchoolCode and as CreatedBy. When it is
     * null, JSONObject.put removes the key instead of writing a null, so the request goes out
     * without that field.
     */
    private var schoolCode: String? = null
    /**
     * Non-null only when the fetch succeeded and returned at least one row. Its presence is what
     * moves the screen from plain entry into the locked-view-then-edit flow.
     */
    private var existingParticulars: SchoolFacilities? = null
    /**
     * Set by enableFields and cleared by onBackPressed. The button handler and onBackPressed both
     * branch on it.
     */
    private var isEditing: Boolean = false
    /**
     * Stays true when the intent has no extras at all. When extras exist but lack IsEditable,
     * Bundle.getBoolean returns false, and the submit button is disabled.
     */
    private var isEditable: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tschool_other_particulars_view)

        DebugLog.logInfo("Activity", "TSchoolOtherParticularsView")

        val intent = intent
        val bundle = intent.extras
        if (bundle != null) {
            schoolCode = bundle.getString("UniqueCode")
            isEditable = bundle.getBoolean("IsEditable")
        }

        // This call must come before the fetch: it creates apiUrls and progressDialog, and it
        // fills the lists that bindExistingParticulars later selects from.
        setupSpinners()

        // Without a network, the screen shows a message and closes instead of showing an empty
        // form.
        if (NetworkUtils.isNetworkAvailable(this)) {
            val requestArray = JSONArray()
            val requestObj = JSONObject()
            try {
                // The fetch sends a one-element array whose object names the mode and the school.
                // The array's JSON text is stored under the GetWMS key.
                requestObj.put("Mode", "GetOtherParticulars")
                requestObj.put("SchoolCode", schoolCode)
                requestArray.put(requestObj)
                val params = HashMap<String, String>()
                params["GetWMS"] = requestArray.toString()
                // The map's toString() form is parsed as the request body
                loadParticulars(JSONObject(params.toString()))
            } catch (e: Exception) {
                // Any failure while building the request ends the screen through the same closing
                // dialog.
                showMessageAndFinish(e.message)
            }
        } else {
            showMessageAndFinish(getString(R.string.internet_fail))
        }
    }

    /**
     * Besides filling the spinners, this also loads the endpoints, creates the progress dialog and
     * wires the single action button, so it has to run once, early in onCreate.
     */
    private fun setupSpinners() {
        apiUrls = ApiEndpoints.getInstance(this)
        progressDialog = ProgressDialogHelper.companion.createLoadingDialog(this)
        drinkingWaterItems.addAll(resources.getStringArray(R.array.drinking_water_selection))
        // Inserting at index 0 shifts every option up by one. For example, a resource array of
        // three options gives a four-item list, and a stored value equal to the second option is
        // later found at index 2.
        drinkingWaterItems.add(0, getString(R.string.select))
        val drinkingWaterAdapter = TextArrayAdapter(this, R.layout.custom_spinner_items_view, drinkingWaterItems)
        findViewById<Spinner>(ViewIds.drinkingWaterSpinnerField)?.adapter = drinkingWaterAdapter
        electricityItems.addAll(resources.getStringArray(R.array.electricity_selection))
        electricityItems.add(0, getString(R.string.select))
        val electricityAdapter = TextArrayAdapter(this, R.layout.custom_spinner_items_view, electricityItems)
        findViewById<Spinner>(ViewIds.electricitySpinnerField)?.adapter = electricityAdapter
        boundaryWallItems.addAll(resources.getStringArray(R.array.boundary_wall_selection))
        boundaryWallItems.add(0, getString(R.string.select))
        val boundaryWallAdapter = TextArrayAdapter(this, R.layout.custom_spinner_items_view, boundaryWallItems)
        findViewById<Spinner>(ViewIds.boundaryWallSpinnerField)?.adapter = boundaryWallAdapter
        assetValueItems.addAll(resources.getStringArray(R.array.asset_value_selection))
        assetValueItems.add(0, getString(R.string.select))
        val assetValueAdapter = TextArrayAdapter(this, R.layout.custom_spinner_items_view, assetValueItems)
        findViewById<Spinner>(ViewIds.approxAssetValueSpinnerField)?.adapter = assetValueAdapter
        // With a stored record and no edit in progress, a tap only unlocks the fields, and
        // enableFields sets isEditing so the next tap submits. With no stored record, every tap
        // submits at once.
        findViewById<Button>(ViewIds.submitBtnField)?.setOnClickListener {
            if (existingParticulars != null && !isEditing) {
                enableFields()
            } else {
                submitSelected()
            }
        }
        // Built in the opposite order from the lists above, placeholder first and then the array,
        // but the resulting layout is the same.
        val hmChairAvailabilityItems = resources.getStringArray(R.array.yes_no_selection)
        hmChairItems.add(getString(R.string.select))
        hmChairItems.addAll(hmChairAvailabilityItems)
        val hmChairAdapter = TextArrayAdapter(this, R.layout.custom_spinner_items_view, hmChairItems)
        findViewById<Spinner>(ViewIds.hmChairTableAvailabilitySpinnerField)?.adapter = hmChairAdapter
        val missionItems = resources.getStringArray(R.array.mission_bhagiratha_selection)
        missionBhagirathaItems.add(getString(R.string.select))
        missionBhagirathaItems.addAll(missionItems)
        val missionBhagirathaAdapter = TextArrayAdapter(this, R.layout.custom_spinner_items_view, missionBhagirathaItems)
        findViewById<Spinner>(ViewIds.missionBhagirathaSpinnerField)?.adapter = missionBhagirathaAdapter
        // This runs after the click listener is attached. It touches only the button, and the
        // fields keep whatever enabled state they have.
        if (!isEditable) {
            AppUtils.disableView(findViewById<Button>(ViewIds.submitBtnField))
        }
    }

    /**
     * Posts the fetch body to the endpoint URL, and on a usable reply stores the first returned
     * row as existingParticulars. The finally block always dismisses the progress dialog and calls
     * bindExistingParticulars, so binding happens whether the reply succeeded, failed or threw.
     */
    private fun loadParticulars(params: JSONObject) {
        val url = apiUrls?.getWmsUrl!!
        DebugLog.logInfo("get other particular details url ", url)
        DebugLog.logInfo("get other particular details request ", params.toString())
        val networkService = DelegatingNetworkService(NetworkServiceImpl.create())
        progressDialog?.show()
        networkService.requestPost(this, url, params) { result ->
            try {
                when (result) {
                    is JSONObject -> {
                        DebugLog.logInfo("get other particular details Response ", result.toString())
                        // A missing key or a non-string value makes this cast throw. The catch
                        // below shows the message and closes the screen.
                        val resData = result.opt("GetWMSResult") as String
                        val statusResponse = CommonUtils.parseStatusResponse(this, resData)
                        val responseData = statusResponse.value as String
                        // A non-success status, an empty payload or an empty array all leave
                        // existingParticulars null. The form then stays blank and editable with no
                        // message, ready for a first entry.
                        if (statusResponse.key == "success") {
                            if (!responseData.isNullOrEmpty()) {
                                val dataArray = JSONArray(responseData)
                                if (dataArray.length() > 0) {
                                    // Only the first row is used and any others are ignored. Gson
                                    // copies its fields into SchoolFacilities by name.
                                    val dataObject = dataArray.getJSONObject(0)
                                    existingParticulars = Gson().fromJson(dataObject.toString(), SchoolFacilities::class.java)
                                }
                            }
                        }
                    }
                    is String -> {
                        DebugLog.logDebug("get other particular details Response error", result)
                        showMessageAndFinish(result)
                    }
                }
            } catch (e: Exception) {
                DebugLog.logDebug("get other particular details Response Exception", e.message)
                showMessageAndFinish(e.message)
            } finally {
                // After an error, existingParticulars is normally still null, so binding does
                // nothing and the closing dialog stays on screen.
                progressDialog?.dismiss()
                bindExistingParticulars()
            }
        }
    }

    /**
     * Runs only when a record was loaded. It locks every field, moves each spinner to the stored
     * choice, writes the stored counts into the text fields and then asks whether the record is up
     * to date. The button is hidden until that dialog answers.
     */
    private fun bindExistingParticulars() {
        if (existingParticulars != null) {
            findViewById<Button>(ViewIds.submitBtnField)?.text = getString(R.string.edit)
            // The Edit label set just above is what the user sees once the dialog answer makes the
            // button visible again.
            findViewById<Button>(ViewIds.submitBtnField)?.visibility = View.GONE
            findViewById<Spinner>(ViewIds.drinkingWaterSpinnerField)?.isEnabled = false
            findViewById<Spinner>(ViewIds.electricitySpinnerField)?.isEnabled = false
            findViewById<Spinner>(ViewIds.boundaryWallSpinnerField)?.isEnabled = false
            findViewById<Spinner>(ViewIds.hmChairTableAvailabilitySpinnerField)?.isEnabled = false
            findViewById<Spinner>(ViewIds.approxAssetValueSpinnerField)?.isEnabled = false
            findViewById<Spinner>(ViewIds.missionBhagirathaSpinnerField)?.isEnabled = false
            findViewById<EditText>(ViewIds.teachingTablesField)?.isEnabled = false
            findViewById<EditText>(ViewIds.longTablesAvailableField)?.isEnabled = false
            findViewById<EditText>(ViewIds.dualDesksAvailableField)?.isEnabled = false
            findViewById<EditText>(ViewIds.chairsAvailableField)?.isEnabled = false
            findViewById<EditText>(ViewIds.noOfComputersAvailableField)?.isEnabled = false
            findViewById<EditText>(ViewIds.noOfProjectorsAvailableField)?.isEnabled = false
            findViewById<EditText>(ViewIds.almarahsAvailableField)?.isEnabled = false
            existingParticulars?.getDrinkingWater()?.let {
                if (it.isNotEmpty()) {
                    // indexOf compares the stored string with each entry by equality. A value not
                    // in the list gives -1, and the spinner stays on the placeholder.
                    val index = drinkingWaterItems.indexOf(it)
                    if (index > -1) {
                        findViewById<Spinner>(ViewIds.drinkingWaterSpinnerField)?.setSelection(index)
                    }
                }
            }
            existingParticulars?.getElectricity()?.let {
                if (it.isNotEmpty()) {
                    val index = electricityItems.indexOf(it)
                    if (index > -1) {
                        findViewById<Spinner>(ViewIds.electricitySpinnerField)?.setSelection(index)
                    }
                }
            }
            existingParticulars?.getBoundaryWall()?.let {
                if (it.isNotEmpty()) {
                    val index = boundaryWallItems.indexOf(it)
                    if (index > -1) {
                        findViewById<Spinner>(ViewIds.boundaryWallSpinnerField)?.setSelection(index)
                    }
                }
            }
            existingParticulars?.getHmAndChair()?.let {
                if (it.isNotEmpty()) {
                    val index = hmChairItems.indexOf(it)
                    if (index > -1) {
                        findViewById<Spinner>(ViewIds.hmChairTableAvailabilitySpinnerField)?.setSelection(index)
                    }
                }
            }
            existingParticulars?.getMissionBhagirathaAvailable()?.let {
                if (it.isNotEmpty()) {
                    val index = missionBhagirathaItems.indexOf(it)
                    if (index > -1) {
                        findViewById<Spinner>(ViewIds.missionBhagirathaSpinnerField)?.setSelection(index)
                    }
                }
            }
            existingParticulars?.getApproxAssetValue()?.let {
                if (it.isNotEmpty()) {
                    val index = assetValueItems.indexOf(it)
                    if (index > -1) {
                        findViewById<Spinner>(ViewIds.approxAssetValueSpinnerField)?.setSelection(index)
                    }
                }
            }
            // Each count is written as the text form of whatever the getter returns.
            findViewById<EditText>(ViewIds.teachingTablesField)?.setText(existingParticulars?.getTeacherTables().toString())
            findViewById<EditText>(ViewIds.longTablesAvailableField)?.setText(existingParticulars?.getLongTables().toString())
            findViewById<EditText>(ViewIds.dualDesksAvailableField)?.setText(existingParticulars?.getDualDesks().toString())
            findViewById<EditText>(ViewIds.chairsAvailableField)?.setText(existingParticulars?.getChairs().toString())
            findViewById<EditText>(ViewIds.noOfComputersAvailableField)?.setText(existingParticulars?.getComputers().toString())
            findViewById<EditText>(ViewIds.noOfProjectorsAvailableField)?.setText(existingParticulars?.getProjectors().toString())
            findViewById<EditText>(ViewIds.almarahsAvailableField)?.setText(existingParticulars?.getAlmirahs().toString())

            val dialog = SchoolUpToDateDialog.newInstance(schoolCode, 7)
            dialog.setListener(object : LoadListener {
                override fun onOkClicked() {

                }

                override fun onResult(data: Any?) {
                    if (data is String) {
                        // Answering yes closes the screen without editing. Any other string
                        // reveals the button, now labelled Edit.
                        if (data == getString(R.string.yes)) {
                            finish()
                        } else {
                            findViewById<Button>(ViewIds.submitBtnField)?.visibility = View.VISIBLE
                        }
                    }
                }
            })
            // Skipped when the activity is already closing, for example after a closing dialog has
            // finished it.
            if (!isFinishing) {
                dialog.show(supportFragmentManager, "Show Dialog")
            }
        }
    }

    /**
     * Undoes the locking done in bindExistingParticulars. Setting isEditing makes the next button
     * tap submit, and the label changes to Submit to match.
     */
    private fun enableFields() {
        findViewById<Button>(ViewIds.submitBtnField)?.text = getString(R.string.submit)
        isEditing = true
        findViewById<Spinner>(ViewIds.drinkingWaterSpinnerField)?.isEnabled = true
        findViewById<Spinner>(ViewIds.electricitySpinnerField)?.isEnabled = true
        findViewById<Spinner>(ViewIds.boundaryWallSpinnerField)?.isEnabled = true
        findViewById<Spinner>(ViewIds.hmChairTableAvailabilitySpinnerField)?.isEnabled = true
        findViewById<Spinner>(ViewIds.approxAssetValueSpinnerField)?.isEnabled = true
        findViewById<Spinner>(ViewIds.missionBhagirathaSpinnerField)?.isEnabled = true
        findViewById<EditText>(ViewIds.teachingTablesField)?.isEnabled = true
        findViewById<EditText>(ViewIds.longTablesAvailableField)?.isEnabled = true
        findViewById<EditText>(ViewIds.dualDesksAvailableField)?.isEnabled = true
        findViewById<EditText>(ViewIds.chairsAvailableField)?.isEnabled = true
        findViewById<EditText>(ViewIds.noOfComputersAvailableField)?.isEnabled = true
        findViewById<EditText>(ViewIds.noOfProjectorsAvailableField)?.isEnabled = true
        findViewById<EditText>(ViewIds.almarahsAvailableField)?.isEnabled = true
    }

    /**
     * Posts the save body and reads the status from WMSResult. Success shows a dialog that then
     * closes the screen. Any failure shows an alert and keeps the screen open with the entered
     * values, so the user can correct them and tap again.
     */
    private fun submitParticulars(params: JSONObject) {
        val url = apiUrls?.wmsUrl!!
        DebugLog.logInfo("submit other particular details url ", url)
        DebugLog.logInfo("submit other particular details request ", params.toString())
        val networkService = DelegatingNetworkService(NetworkServiceImpl.create())
        progressDialog?.show()
        networkService.requestPost(this, url, params) { result ->
            try {
                when (result) {
                    is JSONObject -> {
                        DebugLog.logInfo("submit other particular details Response ", result.toString())
                        // A missing key or a non-string value here throws. The catch below shows
                        // it as an alert without closing the screen.
                        val resData = result.opt("WMSResult") as String
                        val statusResponse = CommonUtils.parseStatusResponse(this, resData)
                        val responseData = statusResponse.value as String

                        if (statusResponse.key == "success") {
                            showMessageAndFinish(getString(R.string.information_updated_successfully))
                        } else {
                            showMessage(responseData)
                        }
                    }
                    is String -> {
                        DebugLog.logDebug("submit other particular details Response error", result)
                        showMessage(result)
                    }
                }
            } catch (e: Exception) {
                DebugLog.logDebug("submit other particular details Response Exception", e.message)
                showMessage(e.message)
            } finally {
                progressDialog?.dismiss()
            }
        }
    }

    /**
     * Reads all six spinner choices, then checks each text field in order. It builds the save
     * request only when everything is filled, and every exit path either shows a message or hands
     * off to submitParticulars.
     */
    private fun submitSelected() {
        AppUtils.hideKeyboard(this, findViewById<Button>(ViewIds.submitBtnField))
        val drinkingWater = findViewById<Spinner>(ViewIds.drinkingWaterSpinnerField)?.selectedItem as String
        val electricity = findViewById<Spinner>(ViewIds.electricitySpinnerField)?.selectedItem as String
        val boundaryWall = findViewById<Spinner>(ViewIds.boundaryWallSpinnerField)?.selectedItem as String
        val hmChairAvailability = findViewById<Spinner>(ViewIds.hmChairTableAvailabilitySpinnerField)?.selectedItem as String
        val approxAssetValue = findViewById<Spinner>(ViewIds.approxAssetValueSpinnerField)?.selectedItem as String
        val isMissionBhagirathaAvailable = findViewById<Spinner>(ViewIds.missionBhagirathaSpinnerField)?.selectedItem as String
        // All six lists must be moved off the placeholder. If any is still on it, none of the text
        // checks run and the select message at the end is shown.
        if (drinkingWater != getString(R.string.select)
                    && electricity != getString(R.string.select)
                    && boundaryWall != getString(R.string.select)
                    && hmChairAvailability != getString(R.string.select)
                    && approxAssetValue != getString(R.string.select)
                    && isMissionBhagirathaAvailable != getString(R.string.select)) {
            // Fields are checked in screen order, and the first empty one gets an inline error and
            // stops the submit. Only emptiness after trimming is checked: "  " counts as empty,
            // while any non-blank text, numeric or not, is sent as typed.
            val noOfTeachingTables = findViewById<EditText>(ViewIds.teachingTablesField)
                    ?.text
                    .toString()
                    .trim()
            if (noOfTeachingTables.isEmpty()) {
                findViewById<EditText>(ViewIds.teachingTablesField)?.error =
                        getString(R.string.please_fill_in_this_field)
                return
            }
            val noOfLongTables = findViewById<EditText>(ViewIds.longTablesAvailableField)
                    ?.text
                    .toString()
                    .trim()
            if (noOfLongTables.isEmpty()) {
                findViewById<EditText>(ViewIds.longTablesAvailableField)?.error =
                        getString(R.string.please_fill_in_this_field)
                return
            }
            val noOfDualDesks = findViewById<EditText>(ViewIds.dualDesksAvailableField)
                    ?.text
                    .toString()
                    .trim()
            if (noOfDualDesks.isEmpty()) {
                findViewById<EditText>(ViewIds.dualDesksAvailableField)?.error =
                        getString(R.string.please_fill_in_this_field)
                return
            }
            val noOfChairs = findViewById<EditText>(ViewIds.chairsAvailableField)
                    ?.text
                    .toString()
                    .trim()
            if (noOfChairs.isEmpty()) {
                findViewById<EditText>(ViewIds.chairsAvailableField)?.error =
                        getString(R.string.please_fill_in_this_field)
                return
            }
            val noOfComputers = findViewById<EditText>(ViewIds.noOfComputersAvailableField)
                    ?.text
                    .toString()
                    .trim()
            if (noOfComputers.isEmpty()) {
                findViewById<EditText>(ViewIds.noOfComputersAvailableField)?.error =
                        getString(R.string.please_fill_in_this_field)
                return
            }
            val noOfProjectors = findViewById<EditText>(ViewIds.noOfProjectorsAvailableField)
                    ?.text
                    .toString()
                    .trim()
            if (noOfProjectors.isEmpty()) {
                findViewById<EditText>(ViewIds.noOfProjectorsAvailableField)?.error =
                        getString(R.string.please_fill_in_this_field)
                return
            }
            val noOfAlmirahs = findViewById<EditText>(ViewIds.almarahsAvailableField)
                    ?.text
                    .toString()
                    .trim()
            if (noOfAlmirahs.isEmpty()) {
                findViewById<EditText>(ViewIds.almarahsAvailableField)?.error =
                        getString(R.string.please_fill_in_this_field)
                return
            }
            // The if expression yields a message only on failure, either the exception text or the
            // no-internet string. The success path returns from inside the try, so showMessage
            // below is reached only on a failure.
            val message: String? = if (NetworkUtils.isNetworkAvailable(this)) {
                val requestArray = JSONArray()
                val requestObj = JSONObject()
                try {
                    requestObj.put("Mode", "OtherParticulars")
                    requestObj.put("SchoolCode", schoolCode)
                    requestObj.put("DrinkingWater", drinkingWater)
                    requestObj.put("BoundaryWall", boundaryWall)
                    requestObj.put("NoOfTeacherTablesAvailable", noOfTeachingTables)
                    requestObj.put("NoOfDualDesksAvailable", noOfDualDesks)
                    requestObj.put("NoOfAlmarahsAvailable", noOfAlmirahs)
                    requestObj.put("ApproxAssetValue", approxAssetValue)
                    requestObj.put("Electricity", electricity)
                    requestObj.put("NoOfLongTablesAvailable", noOfLongTables)
                    requestObj.put("NoOfChairsAvailable", noOfChairs)
                    requestObj.put("NoOfComputersAvailable", noOfComputers)
                    requestObj.put("NoOfProjectorsAvailable", noOfProjectors)
                    requestObj.put("HmAndChair", hmChairAvailability)
                    requestObj.put("IsMissionBhagirathaAvailable", isMissionBhagirathaAvailable)
                    requestObj.put("CreatedBy", schoolCode)
                    requestArray.put(requestObj)
                    val params = HashMap<String, String>()
                    // As with the fetch, the array's JSON text is wrapped under a single key, here
                    // WMS, before it is converted into the request object.
                    params["WMS"] = requestArray.toString()
                    // Returning here leaves before showMessage, and the network callback in
                    // submitParticulars reports the outcome.
                    submitParticulars(JSONObject(params.toString()))
                    return
                } catch (e: Exception) {
                    e.message
                }
            } else {
                getString(R.string.internet_fail)
            }
            showMessage(message)
            return
        }
        showMessage(getString(R.string.please_select_an_item_in_this_list))
    }

    /**
     * Shows a plain alert unless the activity is already finishing, so nothing is shown on a
     * closing screen.
     */
    private fun showMessage(message: String?) {
        if (!isFinishing) {
            DialogUtils.showAlert(this, message)
        }
    }

    /**
     * The screen closes only when the dialog reports a result through onResult. Tapping OK alone
     * calls the empty onOkClicked.
     */
    private fun showMessageAndFinish(message: String?) {
        if (!isFinishing) {
            DialogUtils.showSuccessDialog(this, message, object : LoadListener {
                override fun onOkClicked() {

                }

                override fun onResult(data: Any?) {
                    finish()
                }
            })
        }
    }

    /**
     * While editing, back locks the fields again, clears isEditing and restores the Edit label
     * instead of leaving. The values typed so far stay in the fields. A second press then leaves
     * normally.
     */
    override fun onBackPressed() {
        if (isEditing) {
            findViewById<Spinner>(ViewIds.drinkingWaterSpinnerField)?.isEnabled = false
            findViewById<Spinner>(ViewIds.electricitySpinnerField)?.isEnabled = false
            findViewById<Spinner>(ViewIds.boundaryWallSpinnerField)?.isEnabled = false
            findViewById<Spinner>(ViewIds.hmChairTableAvailabilitySpinnerField)?.isEnabled = false
            findViewById<Spinner>(ViewIds.approxAssetValueSpinnerField)?.isEnabled = false
            findViewById<Spinner>(ViewIds.missionBhagirathaSpinnerField)?.isEnabled = false
            findViewById<EditText>(ViewIds.teachingTablesField)?.isEnabled = false
            findViewById<EditText>(ViewIds.longTablesAvailableField)?.isEnabled = false
            findViewById<EditText>(ViewIds.dualDesksAvailableField)?.isEnabled = false
            findViewById<EditText>(ViewIds.chairsAvailableField)?.isEnabled = false
            findViewById<EditText>(ViewIds.noOfComputersAvailableField)?.isEnabled = false
            findViewById<EditText>(ViewIds.noOfProjectorsAvailableField)?.isEnabled = false
            findViewById<EditText>(ViewIds.almarahsAvailableField)?.isEnabled = false
            isEditing = false
            findViewById<Button>(ViewIds.submitBtnField)?.text = getString(R.string.edit)
        } else {
            super.onBackPressed()
        }
    }
}

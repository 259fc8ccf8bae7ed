/*
 * Shows a school's teaching-medium and staff-count particulars and lets the user edit and resubmit
 * them. onCreate reads the school code and edit flag from the intent and wires the listeners. It
 * then posts a fetch whose callback fills teacherParticulars and calls populateFields, which
 * either locks the form or leaves it in edit mode. One button serves as both Edit and Submit:
 * editMode decides whether a click unlocks the inputs or validates and posts them. setupListeners
 * must run before any request, because it creates apiEndpoints and progressDialog, which both
 * request methods use.
 */
package com.britera.sucworld.views

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TextInputEditText
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import com.google.gson.Gson
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.models.SchoolProfile
import com.britera.sucworld.network.DelegatingNetworkService
import com.britera.sucworld.network.NetworkServiceImpl
import com.britera.sucworld.utils.ApiEndpoints
import com.britera.sucworld.utils.AppUtils
import com.britera.sucworld.utils.CommonUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.DialogUtils
import com.britera.sucworld.utils.NetworkUtils
import com.britera.sucworld.views.customui.dialogs.ProgressDialogHelper
import com.britera.sucworld.views.customui.dialogs.SchoolUpToDateDialog
import org.json.JSONArray
import org.json.JSONObject

class TSchoolTeacherParticularsView : AppCompatActivity() {

    /**
     * Taken from the "UniqueCode" extra. It is sent as SchoolCode and as CreatedBy, and passed on
     * to the works monitoring screen; it is null if the extra is absent.
     */
    private var schoolCode: String? = null
    /**
     * Stays true only when the intent carries no extras at all. If extras exist but lack
     * "IsEditable", getBoolean returns false. When false, setupListeners disables the Submit/Edit
     * button.
     */
    private var isEditable: Boolean = true
    /**
     * The three medium flags are what submitSelected sends; the checkbox images only mirror them,
     * and each toggle or populateFields keeps the two in step.
     */
    private var teluguSelected = false
    private var englishSelected = false
    private var urduSelected = false
    /**
     * Assigned in setupListeners; the request methods dereference it with !!, so they throw if
     * called before that.
     */
    private var apiEndpoints: ApiEndpoints? = null
    private var progressDialog: Dialog? = null
    /**
     * Remains null unless the fetch returns a success status with at least one row; populateFields
     * treats null as "nothing saved yet".
     */
    private var teacherParticulars: SchoolProfile? = null
    /**
     * While true, a button click validates and submits, and Back relocks the form instead of
     * leaving the screen.
     */
    private var editMode = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tschool_teacher_particulars_view)
        DebugLog.logInfo("Activity", "TSchoolTeacherParticularsView")

        // With no extras the block is skipped, and both fields keep their initial values.
        intent.extras?.let {
            schoolCode = it.getString("UniqueCode")
            isEditable = it.getBoolean("IsEditable")
        }

        // Has to come before the fetch below, which uses the endpoint and progress dialog created
        // here.
        setupListeners()

        // The if/else yields an error message only on failure: no network, or an exception while
        // building the request, whose message may be null. Either failure closes the screen after
        // the dialog.
        val errorMessage = if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                val jsonArray = JSONArray()
                val obj = JSONObject()
                obj.put("Mode", "SchoolTeacherParticulars")
                obj.put("SchoolCode", schoolCode)
                jsonArray.put(obj)
                val hashMap = HashMap<String, String>()
                hashMap["GetWMS"] = jsonArray.toString()
                // the request body is the map's string form parsed back into a JSON object
                fetchTeacherParticulars(JSONObject(hashMap.toString()))
                // Leaves onCreate so the alert below is skipped; the result arrives later in the
                // fetchTeacherParticulars callback.
                return
            } catch (e: Exception) {
                e.message
            }
        } else {
            getString(R.string.internet_fail)
        }
        showAlertAndFinish(errorMessage)
    }

    /**
     * Sets editMode and relabels the button Submit, so the next click goes to submitSelected. It
     * re-enables every input and medium checkbox that populateFields disabled.
     */
    private fun enableFields() {
        findViewById<Button>(ViewIds.submitBtnField)?.text = getString(R.string.submit)
        editMode = true
        findViewById<TextInputEditText>(ViewIds.noOfSectionsField)?.isEnabled = true
        findViewById<EditText>(ViewIds.noOfTeachingSanctionedField)?.isEnabled = true
        findViewById<EditText>(ViewIds.noOfTeachingWorkingField)?.isEnabled = true
        findViewById<EditText>(ViewIds.noOfNonTeachingSanctionedField)?.isEnabled = true
        findViewById<EditText>(ViewIds.noOfNonTeachingWorkingField)?.isEnabled = true
        findViewById<EditText>(ViewIds.noOfVidyaVolunteersSanctionedField)?.isEnabled = true
        findViewById<EditText>(ViewIds.noOfVidyaVolunteersWorkingField)?.isEnabled = true
        findViewById<ImageView>(ViewIds.teluguMediumSelectionField)?.isEnabled = true
        findViewById<ImageView>(ViewIds.urduMediumSelectionField)?.isEnabled = true
        findViewById<ImageView>(ViewIds.englishMediumSelectionField)?.isEnabled = true
    }

    /**
     * Flips the flag first, then draws the enabled or disabled checkbox to match; the Telugu and
     * Urdu toggles follow the same pattern.
     */
    private fun toggleEnglishMedium() {
        englishSelected = !englishSelected
        findViewById<ImageView>(ViewIds.englishMediumSelectionField)?.setImageResource(
            if (englishSelected) R.drawable.ic_check_box_enabled else R.drawable.ic_check_box_disabled)
    }

    /**
     * Posts to getWmsUrl and shows the progress dialog until the callback runs. A JSONObject
     * response is read as a status pair via GetWMSResult. A String response is treated as an error
     * message that closes the screen.
     */
    private fun fetchTeacherParticulars(dataObject: JSONObject) {
        val url = apiEndpoints?.getWmsUrl!!
        DebugLog.logInfo("get teacher particular details url ", url)
        DebugLog.logInfo("get teacher particular details request ", dataObject.toString())
        val networkService = DelegatingNetworkService(NetworkServiceImpl.create())
        progressDialog?.show()
        networkService.requestPost(this, url, dataObject) {
            try {
                if (it is JSONObject) {
                    DebugLog.logInfo("get teacher particular details Response ", it.toString())
                    // If GetWMSResult is missing or not a string, the cast throws and the catch
                    // block shows the message and closes the screen.
                    val pair = CommonUtils.parseStatusResponse(this, it.opt("GetWMSResult") as String)
                    val data = pair.value as String
                    // Only a "success" key with non-empty data is parsed; any other status leaves
                    // teacherParticulars null without an alert.
                    if (pair.key == "success" && !TextUtils.isEmpty(data)) {
                        val jsonArray = JSONArray(data)
                        // Only the first row is mapped into SchoolProfile; an empty array leaves
                        // teacherParticulars null.
                        if (jsonArray.length() > 0) {
                            val jsonObject = jsonArray.getJSONObject(0)
                            teacherParticulars = Gson().fromJson(jsonObject.toString(), SchoolProfile::class.java)
                        }
                    }
                } else if (it is String) {
                    DebugLog.logDebug("get teacher particular details Response error", it)
                    showAlertAndFinish(it)
                }
            } catch (e: Exception) {
                DebugLog.logDebug("get teacher particular details Response Exception", e.message)
                showAlertAndFinish(e.message)
            } finally {
                progressDialog?.dismiss()
                populateFields()
            }
        }
    }

    /**
     * Forwards the same school code and edit flag with IsBackEnable false. FLAG_ACTIVITY_CLEAR_TOP
     * closes the activities above an existing instance of that screen. This activity is not
     * finished here.
     */
    private fun openWorksMonitoring() {
        val i = Intent(this, TSchoolWorksMonitoringSystemView::class.java)
        i.putExtra("UniqueCode", schoolCode)
        i.putExtra("IsEditable", isEditable)
        i.putExtra("IsBackEnable", false)
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(i)
    }

    /**
     * Creates the endpoint helper and loading dialog shared by both requests. The button click
     * switches on editMode: in view mode it unlocks the form, and in edit mode it submits.
     */
    private fun setupListeners() {
        val mContext = this
        apiEndpoints = ApiEndpoints.getInstance(mContext)
        progressDialog = ProgressDialogHelper.companion.createLoadingDialog(mContext)
        findViewById<Button>(ViewIds.submitBtnField)?.setOnClickListener {
            if (editMode) {
                submitSelected()
            } else {
                enableFields()
            }
        }
        findViewById<ImageView>(ViewIds.teluguMediumSelectionField)?.setOnClickListener {
            toggleTeluguMedium()
        }
        findViewById<ImageView>(ViewIds.englishMediumSelectionField)?.setOnClickListener {
            toggleEnglishMedium()
        }
        findViewById<ImageView>(ViewIds.urduMediumSelectionField)?.setOnClickListener {
            toggleUrduMedium()
        }

        // With editing not allowed, the button is disabled, so the form can never be unlocked from
        // here.
        if (!isEditable) {
            AppUtils.disableView(findViewById<Button>(ViewIds.submitBtnField))
        }
    }

    /**
     * The isFinishing check avoids showing a dialog over an activity that is closing. This variant
     * keeps the screen open, so the user can correct input and retry.
     */
    private fun showAlert(message: String?) {
        if (!isFinishing) {
            DialogUtils.showAlert(this, message)
        }
    }

    /**
     * The screen closes only when the dialog reports onResult; onOkClicked does nothing.
     */
    private fun showAlertAndFinish(message: String?) {
        if (!isFinishing) {
            DialogUtils.showSuccessDialog(this, message, object : LoadListener {
                override fun onOkClicked() {}

                override fun onResult(data: Any?) {
                    finish()
                }
            })
        }
    }

    /**
     * Posts to wmsUrl, not the fetch's getWmsUrl, and reads WMSResult. A success status closes the
     * screen after the confirmation. Every failure shows a plain alert and keeps the entered
     * values, so the user can submit again.
     */
    private fun submitTeacherParticulars(dataObject: JSONObject) {
        val url = apiEndpoints?.wmsUrl!!
        DebugLog.logInfo("submit teacher particular details url ", url)
        DebugLog.logInfo("submit teacher particular details request ", dataObject.toString())
        val networkService = DelegatingNetworkService(NetworkServiceImpl.create())
        progressDialog?.show()
        networkService.requestPost(this, url, dataObject) {
            try {
                if (it is JSONObject) {
                    DebugLog.logInfo("submit teacher particular details Response ", it.toString())
                    val pair = CommonUtils.parseStatusResponse(this, it.opt("WMSResult") as String)
                    val msg = pair.value as String
                    if (pair.key == "success") {
                        showAlertAndFinish(getString(R.string.information_updated_successfully))
                    } else {
                        showAlert(msg)
                    }
                } else if (it is String) {
                    DebugLog.logDebug("submit teacher particular details Response error", it)
                    showAlert(it)
                }
            } catch (e: Exception) {
                DebugLog.logDebug("submit teacher particular details Response Exception", e.message)
                showAlert(e.message)
            } finally {
                // Dismissed on every outcome, including a failed cast or parse caught above.
                progressDialog?.dismiss()
            }
        }
    }

    /**
     * Same flip-then-redraw pattern as toggleEnglishMedium, for the Telugu flag.
     */
    private fun toggleTeluguMedium() {
        teluguSelected = !teluguSelected
        findViewById<ImageView>(ViewIds.teluguMediumSelectionField)?.setImageResource(
            if (teluguSelected) R.drawable.ic_check_box_enabled else R.drawable.ic_check_box_disabled)
    }

    // Shows saved particulars read-only; without saved data the screen starts in edit mode
    private fun populateFields() {
        if (teacherParticulars != null) {
            // The button is hidden before the dialog opens. It reappears, labelled Edit, only if
            // the dialog returns a string other than R.string.yes.
            findViewById<Button>(ViewIds.submitBtnField)?.visibility = View.GONE
            findViewById<Button>(ViewIds.submitBtnField)?.text = getString(R.string.edit)
            findViewById<TextInputEditText>(ViewIds.noOfSectionsField)?.setText(teacherParticulars?.sections)

            // Each saved flag sets both the state and the image, so a later toggle flips from the
            // saved value rather than from false.
            teacherParticulars?.telugu.let {
                teluguSelected = it!!
                findViewById<ImageView>(ViewIds.teluguMediumSelectionField)?.setImageResource(
                    if (teluguSelected) R.drawable.ic_check_box_enabled else R.drawable.ic_check_box_disabled
                )
            }

            teacherParticulars?.english.let {
                englishSelected = it!!
                findViewById<ImageView>(ViewIds.englishMediumSelectionField)?.setImageResource(
                    if (englishSelected) R.drawable.ic_check_box_enabled else R.drawable.ic_check_box_disabled
                )
            }

            teacherParticulars?.urdu.let {
                urduSelected = it!!
                findViewById<ImageView>(ViewIds.urduMediumSelectionField)?.setImageResource(
                    if (urduSelected) R.drawable.ic_check_box_enabled else R.drawable.ic_check_box_disabled
                )
            }

            findViewById<EditText>(ViewIds.noOfTeachingSanctionedField)?.setText(teacherParticulars?.teachingStaffSanctioned)
            findViewById<EditText>(ViewIds.noOfTeachingWorkingField)?.setText(teacherParticulars?.teachingStaffWorking)
            findViewById<EditText>(ViewIds.noOfNonTeachingSanctionedField)?.setText(teacherParticulars?.nonTeachingStaffSanctioned)
            findViewById<EditText>(ViewIds.noOfNonTeachingWorkingField)?.setText(teacherParticulars?.nonTeachingStaffWorking)
            findViewById<EditText>(ViewIds.noOfVidyaVolunteersSanctionedField)?.setText(teacherParticulars?.vidyaVolunteersSanctioned)
            findViewById<EditText>(ViewIds.noOfVidyaVolunteersWorkingField)?.setText(teacherParticulars?.vidyaVolunteersWorking)

            // All inputs and checkboxes are disabled, so the form is read-only until Edit calls
            // enableFields.
            findViewById<ImageView>(ViewIds.teluguMediumSelectionField)?.isEnabled = false
            findViewById<ImageView>(ViewIds.urduMediumSelectionField)?.isEnabled = false
            findViewById<ImageView>(ViewIds.englishMediumSelectionField)?.isEnabled = false

            findViewById<TextInputEditText>(ViewIds.noOfSectionsField)?.isEnabled = false
            findViewById<EditText>(ViewIds.noOfTeachingSanctionedField)?.isEnabled = false
            findViewById<EditText>(ViewIds.noOfTeachingWorkingField)?.isEnabled = false
            findViewById<EditText>(ViewIds.noOfNonTeachingSanctionedField)?.isEnabled = false
            findViewById<EditText>(ViewIds.noOfNonTeachingWorkingField)?.isEnabled = false
            findViewById<EditText>(ViewIds.noOfVidyaVolunteersSanctionedField)?.isEnabled = false
            findViewById<EditText>(ViewIds.noOfVidyaVolunteersWorkingField)?.isEnabled = false

            // The dialog's string result picks the next step: R.string.yes opens works monitoring,
            // and any other string reveals the Edit button. Results that are not strings are
            // ignored.
            SchoolUpToDateDialog.newInstance(
                schoolCode,
                1
            ).also {
                it.setListener(object : LoadListener {
                    override fun onOkClicked() {}

                    override fun onResult(data: Any?) {
                        if (data is String) {
                            if (data == getString(R.string.yes)) {
                                openWorksMonitoring()
                            } else {
                                findViewById<Button>(ViewIds.submitBtnField)?.visibility = View.VISIBLE
                            }
                        }
                    }
                })
                // If the activity is finishing, the dialog is never shown, so its listener never
                // fires and the button stays hidden.
                if (!isFinishing) {
                    it.show(supportFragmentManager, "Show Dialog")
                }
            }
        } else {
            // With no saved particulars the inputs are left as they are, and the first button
            // click validates and submits directly.
            editMode = true
        }
    }

    /**
     * Same flip-then-redraw pattern as toggleEnglishMedium, for the Urdu flag.
     */
    private fun toggleUrduMedium() {
        urduSelected = !urduSelected
        findViewById<ImageView>(ViewIds.urduMediumSelectionField)?.setImageResource(
            if (urduSelected) R.drawable.ic_check_box_enabled else R.drawable.ic_check_box_disabled)
    }

    /**
     * Validates in screen order and stops at the first problem. An empty field gets an inline
     * error; having no medium selected gets an alert. Values are trimmed, so whitespace-only
     * counts as empty, and only emptiness is checked. For example, sections "3" with Telugu
     * selected and teaching sanctioned "  " marks the teaching sanctioned field and sends nothing.
     */
    private fun submitSelected() {
        val noOfSections = findViewById<TextInputEditText>(ViewIds.noOfSectionsField)?.text.toString().trim()
        if (noOfSections.isEmpty()) {
            findViewById<TextInputEditText>(ViewIds.noOfSectionsField)?.error = getString(R.string.please_fill_in_this_field)
            return
        }
        // The medium check sits between the sections field and the staff fields, so an empty staff
        // field is reported only after a medium has been chosen.
        if (!teluguSelected && !englishSelected && !urduSelected) {
            showAlert(getString(R.string.please_select_an_item_in_this_list))
            return
        }

        val noOfTeachingSanctioned = findViewById<EditText>(ViewIds.noOfTeachingSanctionedField)?.text.toString().trim()
        if (noOfTeachingSanctioned.isEmpty()) {
            findViewById<EditText>(ViewIds.noOfTeachingSanctionedField)?.error = getString(R.string.please_fill_in_this_field)
            return
        }

        val noOfTeachingWorking = findViewById<EditText>(ViewIds.noOfTeachingWorkingField)?.text.toString().trim()
        if (noOfTeachingWorking.isEmpty()) {
            findViewById<EditText>(ViewIds.noOfTeachingWorkingField)?.error = getString(R.string.please_fill_in_this_field)
            return
        }

        val noOfNonTeachingSanctioned = findViewById<EditText>(ViewIds.noOfNonTeachingSanctionedField)?.text.toString().trim()
        if (noOfNonTeachingSanctioned.isEmpty()) {
            findViewById<EditText>(ViewIds.noOfNonTeachingSanctionedField)?.error = getString(R.string.please_fill_in_this_field)
            return
        }

        val noOfNonTeachingWorking = findViewById<EditText>(ViewIds.noOfNonTeachingWorkingField)?.text.toString().trim()
        if (noOfNonTeachingWorking.isEmpty()) {
            findViewById<EditText>(ViewIds.noOfNonTeachingWorkingField)?.error = getString(R.string.please_fill_in_this_field)
            return
        }

        val noOfVidyaVolunteersSanctioned = findViewById<EditText>(ViewIds.noOfVidyaVolunteersSanctionedField)?.text.toString().trim()
        if (noOfVidyaVolunteersSanctioned.isEmpty()) {
            findViewById<EditText>(ViewIds.noOfVidyaVolunteersSanctionedField)?.error = getString(R.string.please_fill_in_this_field)
            return
        }

        val noOfVidyaVolunteersWorking = findViewById<EditText>(ViewIds.noOfVidyaVolunteersWorkingField)?.text.toString().trim()
        if (noOfVidyaVolunteersWorking.isEmpty()) {
            findViewById<EditText>(ViewIds.noOfVidyaVolunteersWorkingField)?.error = getString(R.string.please_fill_in_this_field)
            return
        }

        // Same pattern as onCreate, except a failure uses showAlert and keeps the screen open with
        // the entered values.
        val errorMessage = if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                val jsonArray = JSONArray()
                val obj = JSONObject()
                obj.put("Mode", "SchoolTeacherParticulars")
                obj.put("SchoolCode", schoolCode)
                obj.put("NoOfSections", noOfSections)
                // The medium flags go out as JSON booleans, while all counts go out as the trimmed
                // strings read above.
                obj.put("Telugu", teluguSelected)
                obj.put("English", englishSelected)
                obj.put("Urdu", urduSelected)
                obj.put("NoOfTeachingStaffSanctioned", noOfTeachingSanctioned)
                obj.put("NoOfTeachingStaffWorking", noOfTeachingWorking)
                obj.put("NoOfNonTeachingStaffSanctioned", noOfNonTeachingSanctioned)
                obj.put("NoOfNonTeachingStaffWorking", noOfNonTeachingWorking)
                obj.put("VidyaVolunteersSanctioned", noOfVidyaVolunteersSanctioned)
                obj.put("VidyaVolunteersWorking", noOfVidyaVolunteersWorking)
                // CreatedBy is filled with the school code, not with any separate user value.
                obj.put("CreatedBy", schoolCode)
                jsonArray.put(obj)
                val hashMap = HashMap<String, String>()
                // Wrapped under "WMS", where the fetch uses "GetWMS"; the submit callback reads
                // the matching WMSResult key.
                hashMap["WMS"] = jsonArray.toString()
                submitTeacherParticulars(JSONObject(hashMap.toString()))
                return
            } catch (e: Exception) {
                e.message
            }
        } else {
            getString(R.string.internet_fail)
        }
        showAlert(errorMessage)
    }

    /**
     * In edit mode, Back relocks the text inputs and relabels the button Edit instead of leaving;
     * a second Back closes the screen. Entered text stays in the fields and is not reset to the
     * saved values.
     */
    override fun onBackPressed() {
        if (editMode) {
            editMode = false
            findViewById<TextInputEditText>(ViewIds.noOfSectionsField)?.isEnabled = false
            findViewById<EditText>(ViewIds.noOfTeachingSanctionedField)?.isEnabled = false
            findViewById<EditText>(ViewIds.noOfTeachingWorkingField)?.isEnabled = false
            findViewById<EditText>(ViewIds.noOfNonTeachingSanctionedField)?.isEnabled = false
            findViewById<EditText>(ViewIds.noOfNonTeachingWorkingField)?.isEnabled = false
            findViewById<EditText>(ViewIds.noOfVidyaVolunteersSanctionedField)?.isEnabled = false
            findViewById<EditText>(ViewIds.noOfVidyaVolunteersWorkingField)?.isEnabled = false
            editMode = false
            findViewById<Button>(ViewIds.submitBtnField)?.text = getString(R.string.edit)
        } else {
            super.onBackPressed()
        }
    }
}

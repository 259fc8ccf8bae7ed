/*
 * Builds a form for requesting a student certificate, sends the user's choices to the certificate
 * endpoint and reports the outcome. onCreate reads the student and class data from the intent
 * extras, then calls populateForm, but only when the class list is non-empty. populateForm fills
 * the read-only fields and fills the spinners, placing a prompt string at position 0 of each. Each
 * spinner listener copies its selection into a field, and the submit button sends those fields
 * through submitSelected, which validates them, builds a JSON request and hands it to
 * submitCertificates for the POST.
 */
package com.britera.sucworld.views

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.models.ClassDetails
import com.britera.sucworld.network.DelegatingNetworkService
import com.britera.sucworld.network.NetworkServiceImpl
import com.britera.sucworld.utils.ApiEndpoints
import com.britera.sucworld.utils.CommonUtils
import com.britera.sucworld.utils.DateUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.DialogUtils
import com.britera.sucworld.utils.NetworkUtils
import com.britera.sucworld.views.customui.adapters.TextArrayAdapter
import com.britera.sucworld.views.customui.dialogs.ProgressDialogHelper
import org.json.JSONArray
import org.json.JSONObject
import java.util.Calendar

class SaGenerateCertificatesView : AppCompatActivity() {

    /**
     * Filled from the launching intent's extras in onCreate; all stay null when the intent carries
     * no extras.
     */
    private var organizationCode: String? = null
    private var classesList: List<*>? = null
    private var studentName: String? = null
    private var className: String? = null
    private var studentCode: String? = null
    private var classId: String? = null
    private var dateOfBirth: String? = null

    /**
     * Each of these holds either a real choice (ClassDetails for classes, Int for years) or the
     * spinner's prompt string, which submitSelected compares against to detect a choice not yet
     * made; each stays null until its listener runs.
     */
    private var fromClass: Any? = null
    private var toClass: Any? = null
    private var fromYear: Any? = null
    private var toYear: Any? = null
    /**
     * Hold the chosen label text itself, so later checks compare against the localized strings
     * rather than positions.
     */
    private var certificateType: String? = null
    private var conductName: String? = null

    /**
     * The isFinishing check keeps a dialog from being attached to an activity that is already
     * going away.
     */
    private fun showError(message: String?) {
        if (!isFinishing) {
            DialogUtils.showAlert(this, message)
        }
    }

    /**
     * Closing the success dialog with OK finishes the activity, which ends the flow after a
     * successful submission.
     */
    private fun showSuccess() {
        if (!isFinishing) {
            DialogUtils.showOkDialog(this, getString(R.string.certificate_generated_successfully), object : LoadListener {
                override fun onOkClicked() {
                    finish()
                }

                override fun onResult(value: Any?) {}
            })
        }
    }

    /**
     * Posts the prepared request and shows a loading dialog for the length of the call. A
     * JSONObject result is read as a status response, and a String result is treated as an error
     * message to show.
     */
    private fun submitCertificates(request: JSONObject) {
        val url = ApiEndpoints.getInstance(this).studentCertificateUrl!!
        DebugLog.logInfo("submit certificates request URL ", url)
        DebugLog.logInfo("submit certificates request request ", request.toString())

        val networkService = NetworkServiceImpl.create()
        val requestService = DelegatingNetworkService(networkService)
        val dialog = ProgressDialogHelper.companion.createLoadingDialog(this)
        dialog.show()
        requestService.requestPost(this, url, request) { result ->
            try {
                if (result is JSONObject) {
                    DebugLog.logInfo("submit certificates Response ", result.toString())
                    // The status string under StudentCertificateResult is handed to
                    // CommonUtils.parseStatusResponse, whose key decides success and whose value
                    // is used as the error text.
                    val response = result.opt("StudentCertificateResult") as String
                    val statusData = CommonUtils.parseStatusResponse(this, response)
                    val error = statusData.value as String
                    if (statusData.key == "success") {
                        showSuccess()
                    } else {
                        showError(error)
                    }
                } else if (result is String) {
                    DebugLog.logDebug("submit certificates Response error", result)
                    showError(result)
                }
            } catch (e: Exception) {
                DebugLog.logDebug("submit certificates  Response Exception", e.message)
                showError(e.message)
            } finally {
                dialog.dismiss()
            }
        }
    }

    /**
     * Fills the student fields, builds the class, year, certificate-type and conduct spinners, and
     * wires their listeners and the submit button; every view lookup is null-checked, so a view
     * absent from the layout is skipped.
     */
    private fun populateForm() {
        val nameField = findViewById<TextView>(ViewIds.studentNameField)
        if (nameField != null) {
            nameField.text = studentName
        }

        val classNameField = findViewById<TextView>(ViewIds.classNameField)
        if (classNameField != null) {
            classNameField.text = className
        }

        val dateOfBirthField = findViewById<TextView>(ViewIds.dateOfBirthField)
        if (dateOfBirthField != null) {
            // The same stored date of birth is formatted day-month-year here for display and
            // month-day-year in the request.
            val dob = DateUtils.formatMillisDmy(dateOfBirth)
            dateOfBirthField.text = dob
        }

        val fromClassList = mutableListOf<Any>()
        val toClassList = mutableListOf<Any>()

        // Only ClassDetails entries are kept; any other element type in the list is dropped from
        // both spinners.
        if (classesList != null) {
            for (cls in classesList as Iterable<*>) {
                if (cls is ClassDetails) {
                    fromClassList.add(cls)
                    toClassList.add(cls)
                }
            }
        }

        val studiedFromClass = getString(R.string.studied_from_class)
        // The prompt goes in at index 0, so for n classes position 0 is the prompt and positions 1
        // to n are ClassDetails.
        fromClassList.add(0, studiedFromClass)
        val fromClassAdapter = TextArrayAdapter(this, R.layout.custom_spinner_view, fromClassList)
        val fromClassesSpinner = findViewById<Spinner>(ViewIds.fromClassesSpinnerField)
        if (fromClassesSpinner != null) {
            fromClassesSpinner.adapter = fromClassAdapter
        }
        val studiedToClass = getString(R.string.studied_to_class)
        toClassList.add(0, studiedToClass)
        val toClassAdapter = TextArrayAdapter(this, R.layout.custom_spinner_view, toClassList)
        val toClassesSpinner = findViewById<Spinner>(ViewIds.toClassesSpinnerField)
        toClassesSpinner?.adapter = toClassAdapter
        fromClassesSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>) {}

            // Any non-ClassDetails item (only the prompt at position 0) stores the prompt string
            // again, which validation then rejects.
            override fun onItemSelected(parent: AdapterView<*>, view: android.view.View, position: Int, id: Long) {
                val selObj = fromClassAdapter.getItem(position)
                if (selObj is ClassDetails) {
                    fromClass = selObj
                } else {
                    fromClass = getString(R.string.studied_from_class)
                }
            }
        }

        toClassesSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>) {}

            override fun onItemSelected(parent: AdapterView<*>, view: android.view.View, position: Int, id: Long) {
                val selObj = toClassAdapter.getItem(position)
                if (selObj is ClassDetails) {
                    toClass = selObj
                } else {
                    toClass = getString(R.string.studied_to_class)
                }
            }
        }

        val currentCal = Calendar.getInstance()
        val currentYear = currentCal.get(Calendar.YEAR)
        // The range runs from newest to oldest: for a current year Y the spinner holds Y, Y-1 ...
        // Y-20, which is 21 years, plus the prompt at index 0, giving 22 entries.
        val minYear = currentYear - 20

        val fromYearList = mutableListOf<Any>()
        val toYearList = mutableListOf<Any>()

        for (i in currentYear downTo minYear) {
            fromYearList.add(i)
            toYearList.add(i)
        }

        val studiedFromYear = getString(R.string.studied_from_year)
        fromYearList.add(0, studiedFromYear)
        val fromYearAdapter = TextArrayAdapter(this, R.layout.custom_spinner_view, fromYearList)
        val fromYearSpinner = findViewById<Spinner>(ViewIds.fromYearSpinnerField)
        fromYearSpinner?.adapter = fromYearAdapter
        val studiedToYear = getString(R.string.studied_to_year)
        toYearList.add(0, studiedToYear)
        val toYearAdapter = TextArrayAdapter(this, R.layout.custom_spinner_view, toYearList)
        val toYearSpinner = findViewById<Spinner>(ViewIds.toYearSpinnerField)
        toYearSpinner?.adapter = toYearAdapter

        fromYearSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>) {}

            // Years are stored as Int and sent as numbers; only the prompt falls into the else
            // branch.
            override fun onItemSelected(parent: AdapterView<*>, view: android.view.View, position: Int, id: Long) {
                val selObj = fromYearAdapter.getItem(position)
                if (selObj is Int) {
                    fromYear = selObj
                } else {
                    fromYear = getString(R.string.studied_from_year)
                }
            }
        }

        toYearSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>) {}

            override fun onItemSelected(parent: AdapterView<*>, view: android.view.View, position: Int, id: Long) {
                val selObj = toYearAdapter.getItem(position)
                if (selObj is Int) {
                    toYear = selObj
                } else {
                    toYear = getString(R.string.studied_to_year)
                }
            }
        }

        // The first entry is the prompt that submitSelected rejects; the other four are the
        // certificate labels sent as CertificateType.
        val certificateTypes = mutableListOf<Any>()
        val selectCertType = getString(R.string.select_certificate)
        certificateTypes.add(selectCertType)
        val study = getString(R.string.study)
        certificateTypes.add(study)
        val dob = getString(R.string.date_of_birth)
        certificateTypes.add(dob)
        val conduct = getString(R.string.conduct)
        certificateTypes.add(conduct)
        val bonafide = getString(R.string.bonafide)
        certificateTypes.add(bonafide)

        val selectCertAdapter = TextArrayAdapter(this, R.layout.custom_spinner_view, certificateTypes)
        val selectCertSpinner = findViewById<Spinner>(ViewIds.selectCertificateSpinnerField)
        selectCertSpinner?.adapter = selectCertAdapter

        selectCertSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>) {}

            override fun onItemSelected(parent: AdapterView<*>, view: android.view.View, position: Int, id: Long) {
                val selObj = selectCertAdapter.getItem(position)
                if (selObj is String) {
                    certificateType = selObj
                    // Only the date-of-birth certificate hides the class, year and conduct
                    // sections, since its request fills those values with defaults.
                    if (certificateType == getString(R.string.date_of_birth)) {
                        val classesLayout = findViewById<LinearLayout>(ViewIds.classesLayoutField)
                        if (classesLayout != null) {
                            classesLayout.visibility = android.view.View.GONE
                        }

                        val classesYearsLayout = findViewById<LinearLayout>(ViewIds.classesYearsLayoutField)
                        if (classesYearsLayout != null) {
                            classesYearsLayout.visibility = android.view.View.GONE
                        }

                        val selectConductLayout = findViewById<LinearLayout>(ViewIds.selectConductLayoutField)
                        if (selectConductLayout != null) {
                            selectConductLayout.visibility = android.view.View.GONE
                        }
                    } else {
                        val classesLayout = findViewById<LinearLayout>(ViewIds.classesLayoutField)
                        if (classesLayout != null) {
                            classesLayout.visibility = android.view.View.VISIBLE
                        }

                        val classesYearsLayout = findViewById<LinearLayout>(ViewIds.classesYearsLayoutField)
                        if (classesYearsLayout != null) {
                            classesYearsLayout.visibility = android.view.View.VISIBLE
                        }

                        val selectConductLayout = findViewById<LinearLayout>(ViewIds.selectConductLayoutField)
                        if (selectConductLayout != null) {
                            selectConductLayout.visibility = android.view.View.VISIBLE
                        }
                    }
                }
            }
        }

        // Conduct choices are kept as their display strings; the prompt at index 0 is caught by
        // validation.
        val conductTypes = mutableListOf<Any>()
        val selectConduct = getString(R.string.select_conduct)
        conductTypes.add(selectConduct)
        val satisfactory = getString(R.string.satisfactory)
        conductTypes.add(satisfactory)
        val notSatisfactory = getString(R.string.not_satisfactory)
        conductTypes.add(notSatisfactory)

        val conductAdapter = TextArrayAdapter(this, R.layout.custom_spinner_view, conductTypes)
        val selectConductSpinner = findViewById<Spinner>(ViewIds.selectConductSpinnerField)
        selectConductSpinner?.adapter = conductAdapter

        selectConductSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>) {}

            override fun onItemSelected(parent: AdapterView<*>, view: android.view.View, position: Int, id: Long) {
                val selObj = conductAdapter.getItem(position)
                // Every conduct entry is a String, so the prompt is stored as well and later
                // rejected.
                if (selObj is String) {
                    conductName = selObj
                }
            }
        }

        // Submission is wired only here, so the button does nothing when populateForm was skipped
        // in onCreate.
        val submitBtn = findViewById<Button>(ViewIds.submitBtnField)
        submitBtn?.setOnClickListener { submitSelected() }
    }

    /**
     * Validates the selections, builds the request when the network is available, and otherwise
     * shows an error; each failure path ends in showError.
     */
    private fun submitSelected() {
        // The order of the branches matters: the first match wins. A date-of-birth certificate
        // returns null before any class, year or conduct check, so none of those are needed for
        // it.
        val validationError = when {
            certificateType == getString(R.string.select_certificate) -> {
                R.string.select_certificate_error
            }
            certificateType == getString(R.string.date_of_birth) -> null
            fromClass == getString(R.string.studied_from_class) -> {
                R.string.studied_from_class_error
            }
            toClass == getString(R.string.studied_to_class) -> {
                R.string.studied_to_class_error
            }
            fromYear == getString(R.string.studied_from_year) -> {
                R.string.studied_from_year_error
            }
            toYear == getString(R.string.studied_to_year) -> {
                R.string.studied_to_year_error
            }
            // Conduct is checked last, so a form missing both a class and a conduct reports only
            // the class error.
            conductName == getString(R.string.select_conduct) -> {
                R.string.select_conduct_error
            }
            else -> null
        }
        // The branches yield string resource ids, and the matching message is resolved only when
        // one was found.
        if (validationError != null) {
            showError(getString(validationError))
            return
        }

        val errorMessage: String?
        if (NetworkUtils.isNetworkAvailable(this)) {
            val jsonObject = JSONObject()
            val jsonArray = JSONArray()
            try {
                jsonObject.put("Mode", "CreateCertificate")
                jsonObject.put("CertificateType", certificateType)
                jsonObject.put("CertificateNo", "")
                jsonObject.put("CertificateName", "")
                jsonObject.put("StudentCode", studentCode)
                jsonObject.put("StudentName", studentName)
                jsonObject.put("ClassId", classId)
                jsonObject.put("ClassName", className)
                // For a date-of-birth certificate the class names are sent empty and the class ids
                // and years as -1, because those spinners are hidden and were not checked.
                if (certificateType == getString(R.string.date_of_birth)) {
                    jsonObject.put("StudiedFromClass", "")
                    jsonObject.put("StudiedFromClassId", -1)
                    jsonObject.put("StudiedToClass", "")
                    jsonObject.put("StudiedToClassId", -1)
                    jsonObject.put("StudiedFromYear", -1)
                    jsonObject.put("StudiedToYear", -1)
                } else {
                    // These casts rely on validation having rejected the prompt strings; any other
                    // value that is not ClassDetails, such as null, throws into the catch below.
                    val fromClassDetails = fromClass as ClassDetails
                    val toClassDetails = toClass as ClassDetails
                    jsonObject.put("StudiedFromClass", fromClassDetails.className)
                    jsonObject.put("StudiedFromClassId", fromClassDetails.classId)
                    jsonObject.put("StudiedToClass", toClassDetails.className)
                    jsonObject.put("StudiedToClassId", toClassDetails.classId)
                    jsonObject.put("StudiedFromYear", fromYear)
                    jsonObject.put("StudiedToYear", toYear)
                }
                val dob = DateUtils.formatMillisMdy(dateOfBirth)
                jsonObject.put("DOB", dob)
                jsonObject.put("ConductType", "")
                jsonObject.put("ConductName", conductName)
                jsonObject.put("CreatedBy", organizationCode)
                // The single certificate object is wrapped in a JSON array, and the array's text
                // becomes the value of StudentCertificate.
                jsonArray.put(jsonObject)
                val params = HashMap<String, String>()
                val certificateJson = jsonArray.toString()
                params["StudentCertificate"] = certificateJson
                // HashMap.toString() gives "{key=value}", which JSONObject accepts as a key/value separator
                submitCertificates(JSONObject(params.toString()))
                // Returning here skips the showError at the end; the outcome is then reported by
                // submitCertificates.
                return
            } catch (e: Exception) {
                // Any failure while building the request, such as a failed cast, ends up as the
                // message shown below.
                errorMessage = e.message
            }

        } else {
            // With no connection nothing is built or sent.
            errorMessage = getString(R.string.internet_fail)
        }
        showError(errorMessage)
    }

    /**
     * Inflates the layout and reads the student data from the intent extras before building the
     * form.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sa_generate_certificates_view)
        DebugLog.logInfo("Activity", "SaGenerateCertificatesView")

        val extras = intent.extras
        if (extras != null) {
            organizationCode = extras.getString("OrganizationCode")
            // The list is read as a Serializable extra; populateForm accepts its elements only
            // when they are ClassDetails.
            classesList = extras.getSerializable("ClassesList") as MutableList<*>
            studentName = extras.getString("StudentName")
            className = extras.getString("ClassName")
            studentCode = extras.getString("StudentUniqueCode")
            classId = extras.getString("ClassID")
            dateOfBirth = extras.getString("DateOfBirth")
        }

        // A null or empty class list leaves the form unpopulated, with no spinner contents,
        // listeners or submit handler.
        if (classesList?.isEmpty() == false) {
            populateForm()
        }
    }
}

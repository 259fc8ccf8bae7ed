/*
 * Loads a school's per-class boys and girls counts from the WMS service and lets the user review,
 * edit and resubmit them. onCreate reads the school code and editable flag, wires the button and
 * posts a "StrengthParticulars" fetch. Its response fills classes, and populateClassesList builds
 * one read-only row per class or, when none came back, one row per default class name. editMode is
 * shared by the button, switchToEditMode and back handling: the button first enters edit mode and
 * later submits, while back leaves edit mode before it closes the screen. Submission reads the
 * rows back from the layout, so the values on screen are what gets sent, not the classes list.
 */
package com.britera.sucworld.views

import android.app.Dialog
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.gson.Gson
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.models.ClassGenderCount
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
import android.widget.LinearLayout
import android.widget.Button

class TSchoolClassesParticularsView : AppCompatActivity() {
    /**
     * Lazy lookup, so findViewById runs on first use, after setContentView has set the layout.
     */
    private val classesListLayoutField by lazy { findViewById<LinearLayout>(ViewIds.classesListLayoutField) }
    private val submitBtnField by lazy { findViewById<Button>(ViewIds.submitBtnField) }
    private var progressDialog: Dialog? = null
    /**
     * False means the count fields are disabled and the button enters edit mode; true means the
     * fields accept input and the button submits.
     */
    private var editMode: Boolean = false
    private var schoolCode: String? = null
    private val classes = mutableListOf<ClassGenderCount>()
    private var session: ApiEndpoints? = null

    /**
     * Stays true when there are no extras; when extras exist but lack "IsEditable",
     * Bundle.getBoolean yields false.
     */
    private var editable = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tschool_classes_particulars_view)
        DebugLog.logInfo("Activity", "TSchoolClassesParticularsView")

        val intent = intent.extras
        if (intent != null) {
            schoolCode = intent.getString("UniqueCode")
            editable =intent.getBoolean("IsEditable");
        }

        setupViews()

        // Reaching the dialog at the end means either no network or a failed request build,
        // because the success path returns right after starting the fetch.
        var error: String? = ""
        if (NetworkUtils.isNetworkAvailable(this)) {
            //get classes details
            val jsonArray = JSONArray()
            try {
                val jsonObject = JSONObject()
                with(jsonObject) {
                    put("Mode", "StrengthParticulars")
                    put("SchoolCode", schoolCode)

                    jsonArray.put(this)
                }

                val map = HashMap<String, String>()
                with(map) {
                    put("GetWMS", jsonArray.toString())
                }

                // The map's text form is re-parsed into the request object; a parse failure lands
                // in the catch below and closes the screen with its message.
                val jsonObj = JSONObject(map.toString())
                fetchClassDetails(jsonObj)
                return
            } catch (ex: Exception) {
                error = ex.message
            }
        } else {
            error = getString(R.string.internet_fail)
        }

        showMessageAndFinish(error)
    }


    private fun setupViews() {
        session = ApiEndpoints.getInstance(this)
        progressDialog = ProgressDialogHelper.companion.createLoadingDialog(this)

        // One button serves two roles, chosen by editMode at click time.
        submitBtnField?.setOnClickListener {
            if (editMode) {
                submitSelected()
            } else {
                //set edit mode for text field
                switchToEditMode()
            }
        }

        // With editing disabled, the button can neither enter edit mode nor submit.
        if (!editable) {
            AppUtils.disableView(submitBtnField)
        }
    }

    private fun switchToEditMode() {
        submitBtnField?.text = getString(R.string.submit)
        editMode = true

        var view: View
        for (i in 0 until classesListLayoutField.childCount) {
            view = classesListLayoutField.getChildAt(i)
            val girlsField = view.findViewById<EditText>(ViewIds.no_of_girls_field)
            val boysField = view.findViewById<EditText>(ViewIds.no_of_boys_field)

            boysField?.isEnabled = true
            girlsField?.isEnabled = true
        }
    }

    private fun fetchClassDetails(jsonObject: JSONObject) {
        // setupViews must run first so session is set; the !! throws if session or its URL is
        // null.
        val url = session?.wmsGetUrl!!
        DebugLog.logInfo("get classes particular details url ", url)
        DebugLog.logInfo("get classes particular details request ", jsonObject.toString())

        val networkService = DelegatingNetworkService(NetworkServiceImpl.create())

        progressDialog?.show()
        // The callback receives either a JSONObject response or a String error; any other type
        // leaves failed false and goes on to build the list.
        networkService.requestPost(this, url, jsonObject){
            var failed = false
            var loadError: String? = null
            try {
                if(it is JSONObject) {
                    DebugLog.logInfo("get classes particular details Response ", it.toString())

                    // GetWMSResult is expected to be a String; any other type throws and is
                    // reported through the catch below.
                    val response = it.opt("GetWMSResult") as String
                    val parsedRes = CommonUtils.parseStatusResponse(this@TSchoolClassesParticularsView, response)
                    val result = parsedRes.value as String
                    // A success key with an empty result is not an error: classes stays empty and
                    // the default class names are shown instead.
                    if(parsedRes.key == "success" && !TextUtils.isEmpty(result)) {
                        //parse classes
                        val gson = Gson()
                        val classList = gson.fromJson(result, Array<ClassGenderCount>::class.java).toList()

                        // Appends to classes, which starts empty and is only filled by this one
                        // fetch from onCreate.
                        classes.addAll(classList)
                    } else if(parsedRes.key != "success") {
                        failed = true
                        loadError = result
                    }
                } else if(it is String) {
                    DebugLog.logDebug("get classes particular details Response error", it)
                    failed = true
                    loadError = it
                }
            } catch (ex : Exception) {
                DebugLog.logDebug("get classes particular details Response Exception", ex.message)
                failed = true
                loadError = ex.message
            } finally {
                // On error the message is shown and the screen closes; otherwise the list is built,
                // and with no classes it falls back to the default class names in edit mode.
                progressDialog?.dismiss()
                if (failed) {
                    showMessageAndFinish(loadError)
                } else {
                    //show classes list
                    populateClassesList()
                }
            }
        }
    }

    /**
     * Alerts leave the screen open so the user can retry; nothing is shown once the activity is
     * finishing.
     */
    private fun showAlert(message: String?) {
        if (!isFinishing) {
            DialogUtils.showAlert(this, message)
        }
    }

    /**
     * The screen closes from onResult, not onOkClicked, which does nothing here.
     */
    private fun showMessageAndFinish(message: String?) {
        if (!isFinishing) {
            DialogUtils.showSuccessDialog(this, message, object : LoadListener {
                override fun onOkClicked() {
                }

                override fun onResult(inflater: Any?) {
                    finish()
                }
            })
        }
    }

    private fun submitStudentCounts(jsonObject: JSONObject) {
        // Submission posts to wmsUrl, while the fetch uses wmsGetUrl from session.
        var url = ApiEndpoints.getInstance(this).wmsUrl
        DebugLog.logInfo("submit student count details url ", url)
        DebugLog.logInfo("submit student count details request ", jsonObject.toString())

        val networkService = DelegatingNetworkService(NetworkServiceImpl.create())
        // This is a separate local dialog, not the progressDialog field used by the fetch.
        val progressDialog = ProgressDialogHelper.companion.createLoadingDialog(this)
        progressDialog.show()

        networkService.requestPost(this, url, jsonObject) {
            try {
                if (it is JSONObject) {
                    DebugLog.logInfo("submit student count details Response ", it.toString())

                    val response = it.opt("WMSResult") as String
                    val parsedRes =
                        CommonUtils.parseStatusResponse(this@TSchoolClassesParticularsView, response)
                    val result = parsedRes.value as String

                    // On success the screen closes after the message. On any other key the edits
                    // stay in place and the result text is shown as an alert.
                    if (parsedRes.key == "success") {
                        //update success
                        showMessageAndFinish(getString(R.string.information_updated_successfully))
                    } else {
                        showAlert(result)
                    }
                } else if (it is String) {
                    DebugLog.logDebug("submit student count details Response error", it)
                    //show error message
                    showAlert(it)
                }
            } catch (ex: Exception) {
                DebugLog.logDebug("submit student count details Response Exception", ex.message)

                showAlert(ex.message)
            } finally {
                progressDialog.dismiss()
            }
        }
    }

    /**
     * With loaded classes, the rows are read-only and the user is asked whether the data is up to
     * date. Without them, the default class names are shown in edit mode.
     */
    private fun populateClassesList() {
        val hasDetails = classes.isNotEmpty()

        if (hasDetails) {
            submitBtnField?.text = getString(R.string.edit)
            // The button stays hidden until the user answers the dialog with something other than
            // yes.
            submitBtnField?.visibility = View.GONE

            classes.forEach {
                val view = View.inflate(this, R.layout.tschool_classes_list_items, null)

                val label = view.findViewById<TextView>(ViewIds.class_name_field)
                val girlsField = view.findViewById<EditText>(ViewIds.no_of_girls_field)
                val boysField = view.findViewById<EditText>(ViewIds.no_of_boys_field)

                //set values
                label.text = it.className
                boysField?.setText(it.boysCount)
                girlsField?.setText(it.girlsCount)

                boysField?.isEnabled = false
                girlsField?.isEnabled = false

                //add view to parent layout
                classesListLayoutField?.addView(view)
            }

            //show yes/no dialog
            val dialog = SchoolUpToDateDialog.newInstance(schoolCode, 2)
            // An answer equal to the yes string closes the screen; any other String answer reveals
            // the edit button, and a non-String result does nothing.
            dialog.setListener(object : LoadListener {
                override fun onOkClicked() {
                }

                override fun onResult(inflater: Any?) {
                    if(inflater is String) {
                        val response = inflater

                        if(response == getString(R.string.yes)) {
                            //close this screen
                            finish()
                        } else {
                            //show the edit button
                            submitBtnField?.visibility = View.VISIBLE
                        }
                    }
                }
            })

            // The dialog is not shown if the screen is already closing.
            if (!isFinishing) {
                dialog.show(supportFragmentManager, "Show Dialog")
            }
        } else {
            // editMode is set directly, without switchToEditMode, so the first button click
            // submits; the count fields keep the state they have in the item layout.
            editMode = true

            //set edit mode for text field
            val classes = resources.getStringArray(R.array.classes_list)
            // This local classes array shadows the loaded classes field; each default name gets
            // one row with no counts set.
            classes.indices.forEach {
                val view = View.inflate(this, R.layout.tschool_classes_list_items, null)

                val label = view.findViewById<TextView>(ViewIds.class_name_field)
                label.text = classes[it]

                //add view to parent layout
                classesListLayoutField?.addView(view)
            }
        }
    }

    /**
     * Builds one request entry per row in the layout and sends them all in a single post; on a
     * build error or with no network, an alert is shown and the screen stays open.
     */
    private fun submitSelected() {
        var error: String? = ""
        AppUtils.hideKeyboard(this, submitBtnField)

        if (NetworkUtils.isNetworkAvailable(this)) {
            val jsonArray = JSONArray()
            try {
                var view: View
                for (i in 0 until classesListLayoutField.childCount) {
                    view = classesListLayoutField.getChildAt(i)

                    val classNameField = view.findViewById<TextView>(ViewIds.class_name_field)
                    val girlsField = view.findViewById<EditText>(ViewIds.no_of_girls_field)
                    val boysField = view.findViewById<EditText>(ViewIds.no_of_boys_field)

                    // Counts are trimmed, and a blank field is sent as "0"; for example, " 12 "
                    // becomes "12".
                    val boysCount = boysField?.text.toString().trim().let {
                        if (TextUtils.isEmpty(it)) "0" else it
                    }
                    val girlsCount = girlsField?.text.toString().trim().let {
                        if (TextUtils.isEmpty(it)) "0" else it
                    }

                    // Each entry repeats the mode and school code, and the school code is also
                    // sent as CreatedBy.
                    val studentCountJson = JSONObject()
                    with(studentCountJson){
                        put("Mode", "StrengthParticulars")
                        put("SchoolCode", schoolCode)
                        put("ClassName", classNameField.text.toString())
                        put("BoysCount", boysCount)
                        put("GirlsCount", girlsCount)
                        put("CreatedBy", schoolCode)
                    }

                    jsonArray.put(studentCountJson)
                }

                val map = HashMap<String, String>()
                with(map){
                    put("WMS", jsonArray.toString())
                }

                val jsonObject = JSONObject(map.toString())
                //Do Service
                submitStudentCounts(jsonObject)
                // Returns so that the alert below is only reached on failure.
                return
            } catch (ex: Exception) {
                error = ex.message
            }
        } else {
            error = getString(R.string.internet_fail)
        }

        showAlert(error)
    }

    /**
     * In edit mode, back only disables the fields and relabels the button. Typed values stay in
     * the fields and are not reset to the loaded counts. A second back press leaves the screen.
     */
    override fun onBackPressed() {
        if (editMode) {
            //remove edit mode
            editMode = false

            var view: View
            for (i in 0 until classesListLayoutField.childCount) {
                view = classesListLayoutField.getChildAt(i)
                val girlsField = view.findViewById<EditText>(ViewIds.no_of_girls_field)
                val boysField = view.findViewById<EditText>(ViewIds.no_of_boys_field)

                boysField?.isEnabled = false
                girlsField?.isEnabled = false
            }

            submitBtnField?.text = getString(R.string.edit)
        } else {
            super.onBackPressed()
        }
    }
}

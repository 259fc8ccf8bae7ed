/*
 * Loads the classes for an organization code and lets the user pick one before opening
 * SaSmartClassMappingView. onCreate reads the OrganizationCode extra and wires the listeners. When
 * the network is up, it builds the request and calls fetchClasses, which posts it, parses the
 * ClassDetails array into classes and calls populateSpinner. The spinner listener keeps
 * selectedClassId in step with the chosen item, and the submit button forwards that id and the
 * code as extras. Errors and an empty list go through showMessage, whose dialog is given this
 * activity as listener; its onOkClicked finishes the activity.
 */
package com.britera.sucworld.views

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.Spinner
import com.google.gson.Gson
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.comparators.MultiTypeComparator
import com.britera.sucworld.models.ClassDetails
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

class SaSmartClassMappingClassSelectionView : AppCompatActivity(), LoadListener {
    private var organizationCode: String? = null
    /**
     * Stays -1 until the spinner reports a ClassDetails item, and submitSelected sends whatever
     * value it holds at that moment.
     */
    private var selectedClassId = -1

    /**
     * Typed as Any so it can go straight to TextArrayAdapter and MultiTypeComparator. Only
     * fetchClasses fills it, and it appends, so a second fetch would add to the earlier entries.
     */
    private val classes = mutableListOf<Any>()

    private fun fetchClasses(request: JSONObject) {
        val url = ApiEndpoints.getInstance(this).classNamesByCodeUrl

        // Created before the request and dismissed in the callback's finally block, so it closes
        // on every path, including a thrown exception.
        val progressDialog = ProgressDialogHelper.companion.createLoadingDialog(this)

        DebugLog.logInfo("get classes list URL ", url)
        DebugLog.logInfo("get classes request ", request.toString())

        val networkService = NetworkServiceImpl.create()
        val api = DelegatingNetworkService(networkService)

        progressDialog.show()

        api.requestPost(this, url, request) {
            try {
                if (it is JSONObject) {
                    DebugLog.logInfo("get classes list Response ", it.toString())

                    // If the key is missing or is not a string, this cast throws, and the catch
                    // below shows the exception message.
                    val getClassNamesbycodeResult = it.opt("GetClassNamesbycodeResult") as String
                    // parseStatusResponse turns the result string into a key/value pair, and only
                    // the key "success" lets the payload be parsed as class records.
                    val (key, value) = CommonUtils.parseStatusResponse(this, getClassNamesbycodeResult).let { it.key to it.value }

                    if (key == "success") {

                        if (!TextUtils.isEmpty(value as String)) {
                            val classRecords = Gson().fromJson(value, Array<ClassDetails>::class.java).toList()

                            classes.addAll(classRecords)
                        }
                    }
                    // Runs even when the status is not success or the payload is empty, so the
                    // user then sees the no-classes message.
                    populateSpinner()
                } else if (it is String) {
                    DebugLog.logDebug("get classes list Response error", it)
                    showMessage(it)
                }
            } catch (e: Exception) {
                DebugLog.logDebug("get classes list Response Exception", e.message)
                showMessage(e.message)
            } finally {
                progressDialog.dismiss()
            }
        }
    }


    override fun onOkClicked() {

        finish()

    }


    override fun onResult(result: Any) {}

    private fun setupListeners() {
        findViewById<Spinner>(ViewIds.classesSpinnerField).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
                // Reads the spinner's current item rather than pos. An item that is not
                // ClassDetails leaves selectedClassId unchanged.
                val selectedSection = findViewById<Spinner>(ViewIds.classesSpinnerField).selectedItem as? ClassDetails
                if (selectedSection != null) {
                    selectedClassId = selectedSection.id
                }
            }
        }

        findViewById<Button>(ViewIds.submitBtnField).setOnClickListener {
            submitSelected()
        }
    }

    private fun populateSpinner() {
        if (classes.isNotEmpty()) {
            // Sorted before the adapter is built, so spinner positions follow the sorted order.
            classes.sortWith(MultiTypeComparator())

            val classesAdapter = TextArrayAdapter(this, R.layout.custom_spinner_view, classes)
            findViewById<Spinner>(ViewIds.classesSpinnerField).adapter = classesAdapter
        } else {
            showMessage(getString(R.string.no_classes_found))
        }
    }

    private fun showMessage(message: String?) {
        // No dialog is shown once the activity is finishing, so no window is attached to a closing
        // activity.
        if (!isFinishing) {
            DialogUtils.showOkDialog(this, message, this)
        }
    }

    private fun submitSelected() {

        val startIntent = Intent(this, SaSmartClassMappingView::class.java)
        startIntent.putExtra("OrganizationCode", organizationCode)
        // Despite the key name, only the int id is sent; SaSmartClassMappingView reads it with
        // getInt.
        startIntent.putExtra("SelectedClassDetails", selectedClassId)
        startActivity(startIntent)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sa_smart_class_mapping_class_selection_view)
        DebugLog.logInfo("Activity", "SaSmartClassMappingClassSelectionView")

        val extras = intent.extras

        if (extras != null) {
            organizationCode = extras.getString("OrganizationCode")
        }

        // Listeners are wired before the fetch starts, so the spinner and button are ready when
        // the data arrives.
        setupListeners()

        val errorMessage: String?
        if (NetworkUtils.isNetworkAvailable(this)) {


            val paramObject = JSONObject()

            val jsonArray = JSONArray()

            try {

                // With code "ABC" the array becomes [{"SCHOOLCode":"ABC"}]. If organizationCode is
                // null, org.json's put removes the key and the array becomes [{}].
                paramObject.put("SCHOOLCode", organizationCode)
                jsonArray.put(paramObject)

                val params = HashMap<String, String>()
                // params.toString() gives {SUCCODESenapathi=[{"SCHOOLCode":"ABC"}]}, which
                // JSONObject parses because org.json accepts '=' between a key and its value.
                params["SUCCODESenapathi"] = jsonArray.toString()

                // The service expects the array wrapped under a single key
                val postObject = JSONObject(params.toString())

                fetchClasses(postObject)

                // Returning here skips the showMessage below. errorMessage is assigned only in the
                // catch and in the offline branch.
                return

            } catch (e: Exception) {
                errorMessage = e.message
            }

        } else {
            errorMessage = getString(R.string.internet_fail)
        }

        showMessage(errorMessage)

    }
}

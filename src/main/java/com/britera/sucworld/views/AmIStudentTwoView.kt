/*
 * The worksheets button fetches the class list, then the subject list, and opens
 * StudentWorkSheetsView with both. The calls run as a fixed chain: loadClasses,
 * sendClassesRequest, loadSubjects, sendSubjectsRequest, onSubjectsLoaded, then openWorkSheets.
 * Each step starts only after the previous response has been handled. Both requests post to the
 * same Questionar URL and differ only in Mode: 0 for classes, 1 for subjects. The callbacks fill
 * classesList and subjectsList, and the launch reads them. initViews sets config and the loading
 * dialog, so it must run before any tap.
 */
package com.britera.sucworld.views

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.widget.Button

import com.google.gson.Gson
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.comparators.MultiTypeComparator
import com.britera.sucworld.models.ClassDetails
import com.britera.sucworld.models.SubjectItem
import com.britera.sucworld.network.DelegatingNetworkService
import com.britera.sucworld.network.NetworkServiceImpl
import com.britera.sucworld.utils.ApiEndpoints
import com.britera.sucworld.utils.CommonUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.DialogUtils
import com.britera.sucworld.utils.NetworkUtils
import com.britera.sucworld.views.customui.dialogs.ProgressDialogHelper
import java.io.Serializable
import java.util.ArrayList
import java.util.Collections

import org.json.JSONArray
import org.json.JSONObject

class AmIStudentTwoView : AppCompatActivity() {

    /**
     * Created in initViews; each request shows it, and the finally block in that request's
     * callback dismisses it.
     */
    private var progressDialog: Dialog? = null
    /**
     * Supplies the Questionar URL; both send methods apply !! to it outside their try blocks, so
     * initViews must have run first.
     */
    private var config: ApiEndpoints? = null

    /**
     * Typed as ArrayList<Any> so they can be sorted with MultiTypeComparator and passed as
     * Serializable extras; they receive only ClassDetails and SubjectItem entries whose name is
     * not empty.
     */
    private val classesList = ArrayList<Any>()
    private val subjectsList = ArrayList<Any>()

    private fun onDailyQuizClicked() {
    }

    private fun onSundayScientistClicked() {
    }

    private fun onGeniusListClicked() {
    }

    private fun loadClasses() {
        // Cleared on each tap so that repeated taps do not append copies of earlier results.
        classesList.clear()
        var alertMessage: String? = null
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                val paramsObject = JSONObject().apply {
                    put("Mode", 0)
                    put("OCODE", "9")
                }
                val dataArray = JSONArray().apply {
                    put(paramsObject)
                }
                // The map's text form is parsed back into the request object
                val map = mapOf<String, Any>("Questionar" to dataArray.toString())
                // For Mode 0 the text is {Questionar=[{"Mode":0,"OCODE":"9"}]}, which parses into
                // an object whose Questionar value is an array.
                val request = JSONObject(map.toString())
                sendClassesRequest(request)
                return
            } catch (exception: Exception) {
                alertMessage = exception.message
            }
        } else {
            alertMessage = getString(R.string.internet_fail)
        }
        showMessage(alertMessage)
    }

    private fun sendClassesRequest(request: JSONObject) {
        progressDialog?.show()
        val url = config?.getQuestionarUrl!!
        DebugLog.logInfo("get classes list URL ", url)
        DebugLog.logInfo("get classes list request ", request.toString())

        val networkService: NetworkServiceImpl = NetworkServiceImpl.create()
        val delegator = DelegatingNetworkService(networkService)
        delegator.requestPost(this, url, request) { result ->
            var loadNext = false
            try {
                when (result) {
                    is JSONObject -> {
                        DebugLog.logInfo("get classes Response ", result.toString())
                        val parsed = CommonUtils.parseStatusResponse(this, result.optString("QuestionarResult"))
                        val data = parsed.value as String
                        if (parsed.key == "success" && !TextUtils.isEmpty(data)) {
                            // Entries with an empty className are dropped: from three parsed
                            // entries, one of them with an empty className, two are added.
                            val list = Gson().fromJson(data, Array<ClassDetails>::class.java).toList()
                            if (list.isNotEmpty()) {
                                for (item in list) {
                                    if (!TextUtils.isEmpty(item.className)) {
                                        classesList.add(item)
                                    }
                                }
                            }
                        }
                        // Also set for a non-success status or empty data, in which case
                        // loadSubjects finds no classes and shows no_classes_found.
                        loadNext = true
                    }
                    is String -> {
                        DebugLog.logInfo("get classes response error", result)
                        showMessage(result)
                    }
                }
            } catch (e: Exception) {
                DebugLog.logInfo("get classes response exception", e.message)
                showMessage(e.message)
            } finally {
                progressDialog?.dismiss()
            }
            // Runs after finally, so this request's dialog is dismissed before loadSubjects shows
            // it again.
            if (loadNext) {
                loadSubjects()
            }
        }
    }

    private fun loadSubjects() {
        var alertMessage: String? = null
        // Subjects are requested only when at least one class was kept; subjectsList is otherwise
        // left as it was.
        if (classesList.isNotEmpty()) {
            subjectsList.clear()
            if (NetworkUtils.isNetworkAvailable(this)) {
                try {
                    val paramsObject = JSONObject().apply {
                        put("Mode", 1)
                        put("OCODE", "9")
                    }
                    val dataArray = JSONArray().apply {
                        put(paramsObject)
                    }
                    val map = mapOf<String, Any>("Questionar" to dataArray.toString())
                    // Same wrapping as the classes request, with Mode 1.
                    val request = JSONObject(map.toString())
                    sendSubjectsRequest(request)
                    return
                } catch (exception: Exception) {
                    alertMessage = exception.message
                }
            } else {
                alertMessage = getString(R.string.internet_fail)
            }
        } else alertMessage = getString(R.string.no_classes_found)
        showMessage(alertMessage)
    }

    private fun sendSubjectsRequest(request: JSONObject) {
        progressDialog?.show()
        val url = config?.getQuestionarUrl!!
        DebugLog.logInfo("get subjects list URL ", url)
        DebugLog.logInfo("get subjects list request ", request.toString())

        val networkService: NetworkServiceImpl = NetworkServiceImpl.create()
        val delegator = DelegatingNetworkService(networkService)
        delegator.requestPost(this, url, request) { result ->
            try {
                when (result) {
                    is JSONObject -> {
                        DebugLog.logInfo("get subjects Response ", result.toString())
                        val parsed = CommonUtils.parseStatusResponse(this, result.optString("QuestionarResult"))
                        val data = parsed.value as String
                        if (parsed.key == "success" && !TextUtils.isEmpty(data)) {
                            val list = Gson().fromJson(data, Array<SubjectItem>::class.java).toList()
                            if (list.isNotEmpty()) {
                                for (item in list) {
                                    if (!TextUtils.isEmpty(item.subjectName)) {
                                        subjectsList.add(item)
                                    }
                                }
                            }
                        }
                        // Runs for any parsed JSONObject, so a non-success status leaves
                        // subjectsList empty and leads to the no_subjects_available alert.
                        onSubjectsLoaded()
                    }
                    is String -> {
                        DebugLog.logInfo("get subjects response error", result)
                        showMessage(result)
                    }
                }
            } catch (e: Exception) {
                DebugLog.logInfo("get subjects response exception", e.message)
                showMessage(e.message)
            } finally {
                progressDialog?.dismiss()
            }
        }
    }

    private fun onSubjectsLoaded() {
        if (subjectsList.isNotEmpty()) {
            openWorkSheets()
        } else {
            showMessage(getString(R.string.no_subjects_available))
        }
    }

    private fun openWorkSheets() {
        // Sorts classesList in place just before the launch, so the shared list keeps that order
        // afterwards.
        Collections.sort(classesList, MultiTypeComparator())
        val intent = Intent(this, StudentWorkSheetsView::class.java)
        // The casts rely on ArrayList being Serializable; the lists are passed under the keys
        // ClassesList and SubjectsList.
        intent.putExtra("ClassesList", classesList as Serializable)
        intent.putExtra("SubjectsList", subjectsList as Serializable)
        startActivityForResult(intent, 0)
    }

    private fun initViews() {
        progressDialog = ProgressDialogHelper.companion.createLoadingDialog(this)
        config = ApiEndpoints.getInstance(this)
        findViewById<Button>(ViewIds.dailyQuizBtnField)?.setOnClickListener {
            onDailyQuizClicked()
        }
        findViewById<Button>(ViewIds.sundayScientistBtnField)?.setOnClickListener {
            onSundayScientistClicked()
        }
        findViewById<Button>(ViewIds.workSheetsBtnField)?.setOnClickListener {
            loadClasses()
        }
        findViewById<Button>(ViewIds.geniusListBtnField)?.setOnClickListener {
            onGeniusListClicked()
        }
    }

    private fun showMessage(message: String?) {
        // Network callbacks can arrive after the activity starts finishing, and then no alert is
        // shown.
        if (!isFinishing) {
            DialogUtils.showAlert(this, message)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.am_i_student_two_view)
        DebugLog.logInfo("Activity", "AmIStudentTwoView")
        initViews()
    }
}

/*
 * Lists the scheduled live classes for one teacher and one date, and lets the user schedule,
 * delete, join or check attendance for them. onCreate reads the launch extras, initViews builds
 * the list with today's date, and a subject request is posted. When that request leaves at least
 * one subject, requestZoomSchedules loads the classes, which are sorted into liveClasses.
 * liveClasses is the same list object given to the adapter, so clearing or filling it changes what
 * is shown. Dialogs and the adapter report back through onResult. onResult sets selectedClass
 * before the delete and attendance requests read it.
 */
package com.britera.sucworld.views

import android.app.Dialog
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.View
import com.google.gson.Gson
import com.britera.sucworld.R
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.comparators.MultiTypeComparator
import com.britera.sucworld.models.LiveClass
import com.britera.sucworld.models.NamedValue
import com.britera.sucworld.models.Notice
import com.britera.sucworld.models.StaffClassMapping
import com.britera.sucworld.models.SubjectItem
import com.britera.sucworld.network.DelegatingNetworkService
import com.britera.sucworld.network.NetworkServiceImpl
import com.britera.sucworld.utils.ApiEndpoints
import com.britera.sucworld.utils.AndroidUtils
import com.britera.sucworld.utils.CommonUtils
import com.britera.sucworld.utils.DateUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.DialogUtils
import com.britera.sucworld.utils.NetworkUtils
import com.britera.sucworld.views.customui.RecyclerItemClickListener
import com.britera.sucworld.views.customui.adapters.ScheduledClassesAdapter
import com.britera.sucworld.views.customui.dialogs.CreateMeetingDetailsDialog
import com.britera.sucworld.views.customui.dialogs.ProgressDialogHelper
import com.britera.sucworld.views.customui.dialogs.SingleDateSelectionDialog
import com.britera.sucworld.views.customui.dialogs.StudentSelectionDialog
import android.support.v7.widget.RecyclerView
import com.britera.sucworld.ViewIds
import java.util.Calendar
import org.json.JSONArray
import org.json.JSONObject

class SaStartLiveClassesView : AppCompatActivity(), LoadListener {

    /**
     * Comes from the "ClassesList" extra and is only passed on to the meeting-creation dialog.
     */
    private var classesList: List<StaffClassMapping>? = null
    private var adapter: ScheduledClassesAdapter? = null
    /**
     * Set by a long press on a row, or by a "LiveClasses" or "Details" result. The delete request,
     * the attendance request and the removal after a successful delete all read it.
     */
    private var selectedClass: LiveClass? = null
    private var roleId: String? = null
    private var hideScheduleButton: Boolean = false
    private var progressDialog: Dialog? = null
    private var apiUrls: ApiEndpoints? = null
    /**
     * The adapter gets this same instance. It is cleared and refilled in place rather than
     * replaced, so the adapter always sees the current contents.
     */
    private var liveClasses = mutableListOf<LiveClass>()
    private var uniqueCode: String? = null
    private var organizationCode: String? = null
    private var organizationName: String? = null
    /**
     * Holds the date sent with the schedule request, in the form DateUtils.formatDateMdyUpper
     * gives. It stays empty until initViews sets it to today.
     */
    private var selectedDate = ""
    private val subjects = mutableListOf<SubjectItem>()
    private val studentCodes = mutableListOf<String>()

    private fun showDateDialog() {
        // The current selectedDate is handed to the dialog. A picked date comes back to onResult
        // as a NamedValue keyed "Date Selection".
        SingleDateSelectionDialog.Companion.create(6, selectedDate).apply {
            setListener(this@SaStartLiveClassesView)
            if (!isFinishing) {
                show(this@SaStartLiveClassesView.supportFragmentManager, SingleDateSelectionDialog::class.java.name)
            }
        }
    }

    /**
     * Called after the subject request returns, so classes are only fetched once at least one
     * subject is known.
     */
    private fun loadSchedulesIfSubjects() {
        if (subjects.isNotEmpty())
            requestZoomSchedules()
    }

    /**
     * Posts a delete request to the same URL the schedule list uses. The Mode field inside the
     * request tells the two apart.
     */
    private fun deleteScheduledClass(request: JSONObject) {
        val url = apiUrls?.zoomLiveClassSchedulingNewUrl

        DebugLog.logInfo("delete scheduled classes details request url ", url)
        DebugLog.logInfo("delete scheduled classes details request ", request.toString())

        val networkService = DelegatingNetworkService(NetworkServiceImpl.create())
        progressDialog?.show()

        // The callback gets a JSONObject on a server reply, or a String on a transport error. The
        // finally block closes the progress dialog on every path, including an exception.
        networkService.requestPost(this, url, request) { responseData: Any ->
            try {
                if (responseData is JSONObject) {

                    DebugLog.logInfo("delete scheduled classes details response", responseData.toString())

                    val result = responseData.optString("ZoomLiveClassSchedulingNewResult")
                    val statusMap = CommonUtils.parseStatusResponse(this, result)

                    if (statusMap.key == "success") {

                        // The row is not removed here. The success dialog reports back through
                        // onResult with "success_message", and that branch removes selectedClass
                        // from the list.
                        showDeleteSuccessDialog()

                    } else {
                        val message = statusMap.value as String

                        showAlert(message)
                    }
                } else if (responseData is String) {
                    DebugLog.logDebug("delete scheduled classes details response error", responseData)

                    showAlert(responseData)
                }
            } catch (e: Exception) {
                DebugLog.logDebug("delete scheduled classes details response exception", e.message)

                showAlert(e.message)
            } finally {
                progressDialog?.dismiss()
            }
        }
    }

    /**
     * Each request builder follows the same pattern. It sends the request when the network is up
     * and the JSON can be built, then returns at once. Otherwise errorMessage gets the exception
     * text or the no-internet string, and one alert is shown.
     */
    private fun requestDeleteClass() {
        val errorMessage: String?

        if (NetworkUtils.isNetworkAvailable(this)) {
            val request = JSONObject()
            val array = JSONArray()

            try {
                request.put("Mode", "DeleteZoomLiveClassSchedulingNew")
                // If no class is selected the id is null, and org.json's put with a null value
                // drops the key, so the request then has no ID field.
                request.put("ID", selectedClass?.id)
                array.put(request)

                val map = HashMap<String, String>()
                map.put("ZoomLiveClassSchedulingNew", array.toString())

                // HashMap.toString writes the map as {ZoomLiveClassSchedulingNew=[{...}]}.
                // org.json accepts '=' as a key separator, so this parses back into an object
                // whose single key holds the request array itself, not a quoted string.
                val requestParams = JSONObject(map.toString())

                deleteScheduledClass(requestParams)
                return
            } catch (e: Exception) {
                errorMessage = e.message
            }
        } else {
            errorMessage = getString(R.string.internet_fail)
        }

        showAlert(errorMessage)
    }

    /**
     * The string "delete" is passed as the dialog's result. Confirming comes back to onResult,
     * which calls requestDeleteClass.
     */
    private fun showDeleteConfirm() {
        if (!isFinishing) {
            DialogUtils.showConfirmDialog(this, getString(R.string.scheduled_classes_delete_alert), "delete", this)
        }
    }

    private fun requestStudentAttendance(request: JSONObject) {
        // Codes are cleared before the call, so the dialog never shows the previous class's
        // attendance.
        studentCodes.clear()

        val url = apiUrls?.liveClassesAttendenceUrl

        DebugLog.logInfo("get students attendance live classes list request url ", url)
        DebugLog.logInfo("get students attendance live classes list request ", request.toString())

        val networkService = DelegatingNetworkService(NetworkServiceImpl.create())
        progressDialog?.show()

        networkService.requestPost(this, url, request) { responseData: Any ->
            try {
                if (responseData is JSONObject) {

                    DebugLog.logInfo("get students attendance live classes list response", responseData.toString())

                    val result = responseData.optString("LiveClassesAttendenceResult")
                    val statusMap = CommonUtils.parseStatusResponse(this, result)

                    if (statusMap.key == "success") {

                        // On success the status value is a JSON array text of attendance records.
                        // Only the StudentCode of each record is kept.
                        val attendances = statusMap.value as String

                        if (!TextUtils.isEmpty(attendances)) {
                            val attendanceArray = JSONArray(attendances)

                            if (attendanceArray.length() > 0) {
                                for (index in 0 until attendanceArray.length()) {
                                    val studentCode = attendanceArray.getJSONObject(index).optString("StudentCode", "")

                                    // A record with a missing or empty StudentCode is skipped,
                                    // because optString falls back to "".
                                    if (!TextUtils.isEmpty(studentCode)) {
                                        studentCodes.add(studentCode)
                                    }
                                }
                            }
                        }
                        // Shown on every success, even with no codes, so an empty result opens the
                        // dialog with no students marked.
                        showAttendanceDialog()
                    } else {
                        showAlert(statusMap.value as String?)
                    }

                } else if (responseData is String) {
                    DebugLog.logDebug("get students attendance live classes list response error", responseData)
                    showAlert(responseData)
                }
            } catch (e: Exception) {
                DebugLog.logDebug("get students attendance live classes list response exception", e.message)
                showAlert(e.message)
            } finally {
                progressDialog?.dismiss()
            }
        }
    }

    private fun requestAttendanceList() {
        val errorMessage: String?

        if(NetworkUtils.isNetworkAvailable(this)) {
            val request = JSONObject()
            val array = JSONArray()

            try {
                request.put("Mode", "GetLiveClassesAttendence")
                request.put("LiveClassId", selectedClass?.id)
                array.put(request)

                val map = HashMap<String, String>()
                map.put("LiveClassesAttendence", array.toString())

                val requestParams = JSONObject(map.toString())

                requestStudentAttendance(requestParams)
                return
            } catch (e: Exception) {
                errorMessage = e.message
            }
        } else {
            errorMessage = getString(R.string.internet_fail)
        }

        showAlert(errorMessage)
    }

    /**
     * Subjects are fetched once, from onCreate.
     */
    private fun requestSubjects(request: JSONObject) {
        val url = apiUrls?.subjectByOcodeUrl

        DebugLog.logInfo("get subjects list request url ", url)
        DebugLog.logInfo("get subjects list request ", request.toString())

        val networkService = DelegatingNetworkService(NetworkServiceImpl.create())
        progressDialog?.show()

        networkService.requestPost(this, url, request) { responseData: Any ->
            try {
                if (responseData is JSONObject) {

                    DebugLog.logInfo("get subjects list response", responseData.toString())

                    val result = responseData.optString("GetSubjectbyOCODEResult")
                    val statusMap = CommonUtils.parseStatusResponse(this, result)

                    if (statusMap.key == "success") {

                        val subjectsList = statusMap.value as String

                        if (!TextUtils.isEmpty(subjectsList)) {
                            val gsonParser = Gson()
                            // Gson builds an array of SubjectItem from the status text, which is
                            // then appended to the field of the same name.
                            val subjects = gsonParser.fromJson(subjectsList, Array<SubjectItem>::class.java)

                            val subjectsArray = subjects.toList()

                            this.subjects.addAll(subjectsArray)
                        }
                    }
                    // Runs whether or not the status was success. If it failed, subjects stays
                    // empty, no classes are requested, and the schedule button later shows the
                    // no-subjects alert.
                    loadSchedulesIfSubjects()
                } else if (responseData is String) {
                    DebugLog.logDebug("get subjects list response error", responseData)

                    // Subject load failures use an OK dialog with this activity as listener,
                    // unlike the plain alerts used elsewhere.
                    showErrorDialog(responseData)
                }
            } catch (e: Exception) {
                DebugLog.logDebug("get subjects list response exception", e.message)

                showErrorDialog(e.message)
            } finally {
                progressDialog?.dismiss()
            }
        }
    }

    /**
     * Used for the first load, after a date change, and for a "refresh" result. uniqueCode is sent
     * as the teacher id and selectedDate as the date.
     */
    private fun requestZoomSchedules() {
        val errorMessage: String?

        if (NetworkUtils.isNetworkAvailable(this)) {
            val request = JSONObject()
            val array = JSONArray()

            try {
                request.put("Mode", "GetZoomLiveClassSchedulingNewbyTeacherId")
                request.put("TeacherID", uniqueCode)
                request.put("Date", selectedDate)
                array.put(request)

                val map = HashMap<String, String>()
                map.put("ZoomLiveClassSchedulingNew", array.toString())

                val requestParams = JSONObject(map.toString())

                postZoomScheduleRequest(requestParams)
                return
            } catch (e: Exception) {
                errorMessage = e.message
            }
        } else {
            errorMessage = getString(R.string.internet_fail)
        }

        showAlert(errorMessage)
    }

    private fun postZoomScheduleRequest(request: JSONObject) {
        // The list is emptied before the request goes out, so rows for an earlier date vanish even
        // when this request fails.
        clearScheduleList()

        val url = apiUrls?.zoomLiveClassSchedulingNewUrl

        DebugLog.logInfo("get zoom schedule classes list request url ", url)
        DebugLog.logInfo("get zoom schedule classes list request ", request.toString())

        val networkService = DelegatingNetworkService(NetworkServiceImpl.create())
        progressDialog?.show()

        networkService.requestPost(this, url, request) { responseData: Any ->
            try {
                if (responseData is JSONObject) {

                    DebugLog.logInfo("get zoom schedule classes list response", responseData.toString())

                    val result = responseData.optString("ZoomLiveClassSchedulingNewResult")
                    val statusMap = CommonUtils.parseStatusResponse(this, result)

                    if (statusMap.key == "success") {

                        val schedulesList = statusMap.value as String

                        if (!TextUtils.isEmpty(schedulesList)) {
                            val gsonParser = Gson()
                            val schedules = gsonParser.fromJson(schedulesList, Array<LiveClass>::class.java)

                            // Added to the just-cleared list, so the list holds only this reply's
                            // classes.
                            liveClasses.addAll(schedules)
                        }
                    }

                    // Runs after any server reply. A failed status leaves the list empty, and
                    // sortAndRefreshClasses then shows the no-classes alert.
                    sortAndRefreshClasses()

                } else if (responseData is String) {
                    DebugLog.logDebug("get zoom schedule classes list response error", responseData)

                    showAlert(responseData)
                }
            } catch (e: Exception) {
                DebugLog.logDebug("get zoom schedule classes list response exception", e.message)

                showAlert(e.message)
            } finally {
                progressDialog?.dismiss()
            }
        }
    }

    private fun showAttendanceDialog() {
        val selection = Notice()
        // The same -1 is set as the Notice's sno and passed as the dialog's last argument.
        // studentCodes goes in as the pre-filled selection, with an empty string and false as the
        // other arguments.
        val noSelection: Int? = -1
        selection.setSno(noSelection)
        if (!isFinishing) {
            StudentSelectionDialog.newInstance(uniqueCode, organizationCode, selectedClass?.classId, "", studentCodes, false, selection, noSelection)
                    .show(supportFragmentManager, StudentSelectionDialog::class.java.name)
        }
    }

    /**
     * Without subjects the meeting dialog is not opened. The user gets an alert instead.
     */
    private fun showSubjectsDialog() {
        if (subjects.isNotEmpty()) {
            CreateMeetingDetailsDialog.newInstance(uniqueCode, organizationCode, organizationName, classesList, subjects).apply {
                setListener(this@SaStartLiveClassesView)
                if (!isFinishing)
                    show(this@SaStartLiveClassesView.supportFragmentManager, CreateMeetingDetailsDialog::class.java.name)
            }
        } else {
            showAlert(getString(R.string.no_subjects_available))
        }
    }

    private fun initViews() {

        progressDialog = ProgressDialogHelper.companion.createLoadingDialog(this)
        apiUrls = ApiEndpoints.getInstance(this)
        val scheduleClassesListField = findViewById<RecyclerView>(ViewIds.scheduleClassesListField)
        val changeDatesLayoutField = findViewById<View>(ViewIds.changeDatesLayoutField)
        val scheduleClassesBtnField = findViewById<View>(ViewIds.scheduleClassesBtnField)

        scheduleClassesListField.setHasFixedSize(false)
        val dividerItemDecoration = DividerItemDecoration(this, LinearLayoutManager.VERTICAL)
        val decorationDrawable = ContextCompat.getDrawable(this, R.drawable.recycler_decoration_divider)
        // The non-null assertion throws if the divider drawable cannot be loaded.
        dividerItemDecoration.setDrawable(decorationDrawable!!)
        scheduleClassesListField.addItemDecoration(dividerItemDecoration)

        val calendar = Calendar.getInstance()
        // Today's date is set before the subject request is sent, so the first schedule load
        // always has a date.
        selectedDate = DateUtils.formatDateMdyUpper(calendar)

        changeDatesLayoutField.setOnClickListener {
            showDateDialog()
        }

        // liveClasses is passed by reference, so later in-place changes to the list reach the
        // adapter once it is notified.
        adapter = ScheduledClassesAdapter(this, roleId, liveClasses, this)

        scheduleClassesListField.adapter = adapter

        scheduleClassesListField.addOnItemTouchListener(RecyclerItemClickListener(this, scheduleClassesListField, object : RecyclerItemClickListener.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {}
            override fun onItemLongClick(view: View, position: Int) {
                // position indexes the list the adapter displays, which is liveClasses itself.
                selectedClass = liveClasses[position]

                showDeleteConfirm()
            }
        }))

        // Hidden buttons still get their click listener, but a view that is GONE cannot be tapped.
        if (hideScheduleButton)
            scheduleClassesBtnField.visibility = View.GONE

        scheduleClassesBtnField.setOnClickListener {
            showSubjectsDialog()
        }
    }

    /**
     * setItems gets the same list instance, and the notify call redraws it as empty.
     */
    private fun clearScheduleList() {
        liveClasses.clear()

        adapter?.setItems(liveClasses)
        adapter?.notifyDataSetChanged()
    }

    override fun onOkClicked() {}

    /**
     * Results from dialogs and the adapter all arrive here. Strings are commands, and NamedValue
     * keys pick an action whose value is a LiveClass or a date string. A plain LiveClass result
     * does nothing.
     */
    override fun onResult(data: Any?) {
        when (data) {
            is String -> {

                when (data) {
                    "delete" -> {
                        requestDeleteClass()
                    }
                    "refresh" -> {
                        requestZoomSchedules()
                    }
                    "success_message" -> {
                        // indexOf uses LiveClass equality. If selectedClass is no longer in the
                        // list, for example after a reload, the index is -1 and nothing is
                        // removed.
                        val index = liveClasses.indexOf(selectedClass)
                        if (index > -1) {
                            liveClasses.removeAt(index)
                            // Only the removed row is animated, which stays valid because
                            // liveClasses is the list the adapter holds.
                            adapter?.notifyItemRemoved(index)
                        }
                    }
                }

            }
            is LiveClass -> {

            }
            is NamedValue -> {

                val funcName = data.key

                when (funcName) {
                    "LiveClasses" -> {
                        // Tapping a class opens its meeting URL. An empty or null URL shows an
                        // alert instead.
                        selectedClass = data.value as LiveClass

                        val meetingLink = selectedClass?.meetingUrl
                        if (!TextUtils.isEmpty(meetingLink)) {
                            AndroidUtils.openUrl(this, meetingLink)
                        } else {
                            showAlert(getString(R.string.no_meeting_link_found))
                        }
                    }
                    "Date Selection" -> {
                        selectedDate = data.value as String
                        requestZoomSchedules()
                    }
                    "Details" -> {
                        // The attendance request sends this class's id, and the dialog that
                        // follows uses its classId.
                        selectedClass = data.value as LiveClass

                        requestAttendanceList()
                    }
                }
            }
        }
    }

    /**
     * This OK dialog passes the activity as its listener, whose onOkClicked does nothing.
     */
    private fun showErrorDialog(message: String?) {
        if (!isFinishing) {
            DialogUtils.showOkDialog(this, message, this)
        }
    }

    /**
     * Shows an alert through DialogUtils.showAlert, with no listener. Nothing is shown once the
     * activity is finishing.
     */
    private fun showAlert(message: String?) {
        if (!isFinishing) {
            DialogUtils.showAlert(this, message)
        }
    }

    private fun showDeleteSuccessDialog() {
        if (!isFinishing) {
            DialogUtils.showSuccessDialog(this, getString(R.string.scheduled_classes_deleted_successfully), this)
        }
    }

    /**
     * MultiTypeComparator sorts the list in place before the adapter is told to redraw.
     */
    private fun sortAndRefreshClasses() {
        if (liveClasses.isNotEmpty()) {
            liveClasses.sortWith(MultiTypeComparator())

            adapter?.setItems(liveClasses)
            adapter?.notifyDataSetChanged()
        } else {
            // An empty list was already cleared from the screen, so only the alert is added.
            showAlert(getString(R.string.no_live_classes_found))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.sa_start_live_classes_view)

        DebugLog.logInfo("Activity", "SaStartLiveClassesView")

        // Without extras, every code stays null, the classes list stays null and the schedule
        // button stays visible.
        intent.extras?.let { extra ->
            uniqueCode = extra.getString("UniqueCode")
            organizationCode = extra.getString("OrganizationCode")
            roleId = extra.getString("role_id")
            // An unchecked cast. A null or missing extra leaves classesList null.
            classesList = extra.getSerializable("ClassesList") as List<StaffClassMapping>?
            organizationName = extra.getString("OrganizationName")
            hideScheduleButton = extra.getBoolean("HideScheduleClassesBtn")
        }

        // Must run before the request below, because it creates progressDialog and apiUrls, which
        // requestSubjects uses.
        initViews()

        val errorMessage: String?

        if (NetworkUtils.isNetworkAvailable(this)) {
            val request = JSONObject()
            val array = JSONArray()

            try {
                // organizationCode is sent as OrganisationId. If it is null, put drops the key.
                request.put("OrganisationId", organizationCode)
                array.put(request)

                val map = HashMap<String, String>()
                // Built the same way as the other requests, so the parsed object has one key,
                // TOPICM, holding the request array.
                map.put("TOPICM", array.toString())

                val requestParams = JSONObject(map.toString())

                requestSubjects(requestParams)
                return
            } catch (e: Exception) {
                errorMessage = e.message
            }
        } else {
            errorMessage = getString(R.string.internet_fail)
        }

        // Startup failures use the OK dialog, not a plain alert, since nothing has loaded yet.
        showErrorDialog(errorMessage)
    }
}

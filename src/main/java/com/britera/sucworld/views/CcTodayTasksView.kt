/*
 * Shows an executive's tasks for a date range and a client-type filter, and runs the follow-up
 * actions on each task through dialogs. The to-date picker and the client-type spinner both call
 * reloadTasksFromFilter, which chooses one of two request builders. Both builders feed
 * fetchTodayTasks, which clears, refills, sorts and shows the shared todayTasks list. Row actions
 * from TodayTasksAdapter and results from the status dialogs all arrive in actionListener, which
 * sends each result key to the history, action-mode, client-type, removal or basic-info path. Each
 * fetch first checks connectivity and builds a JSON body, then a POST method shows the shared
 * progress dialog, parses the status wrapper, stores the result in a field and opens the matching
 * dialog or an alert.
 */
package com.britera.sucworld.views

import android.app.Dialog
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.DividerItemDecoration
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.callbacks.ItemListener
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.comparators.MultiTypeComparator
import com.britera.sucworld.models.ActionInfo
import com.britera.sucworld.models.CallRecord
import com.britera.sucworld.models.NamedValue
import com.britera.sucworld.models.SchoolInfo
import com.britera.sucworld.models.SchoolInfo4
import com.britera.sucworld.network.DelegatingNetworkService
import com.britera.sucworld.network.NetworkServiceImpl
import com.britera.sucworld.utils.ApiEndpoints
import com.britera.sucworld.utils.CommonUtils
import com.britera.sucworld.utils.DateUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.DialogUtils
import com.britera.sucworld.utils.NetworkUtils
import com.britera.sucworld.views.customui.adapters.TextArrayAdapter
import com.britera.sucworld.views.customui.adapters.TodayTasksAdapter
import com.britera.sucworld.views.customui.dialogs.ChangeStatusDialog
import com.britera.sucworld.views.customui.dialogs.ClientHistoryDialog
import com.britera.sucworld.views.customui.dialogs.DateRangePickerDialog
import com.britera.sucworld.views.customui.dialogs.OrganizationDetailsDialog
import com.britera.sucworld.views.customui.dialogs.ProgressDialogHelper
import com.britera.sucworld.views.customui.dialogs.StatusDetailsDialog
import com.google.gson.Gson
import java.util.ArrayList
import java.util.Calendar
import java.util.Collections
import java.util.HashMap
import org.json.JSONArray
import org.json.JSONObject

class CcTodayTasksView : AppCompatActivity() {
    /**
     * Action modes for the task whose status is being changed. The list is cleared at the start of
     * each fetchActionModes call and handed to StatusDetailsDialog.
     */
    private val actionModes: MutableList<ActionInfo> = ArrayList()
    private var apiEndpoints: ApiEndpoints? = null
    /**
     * Read from the "UniqueCode" extra and left null when it is absent; org.json's put drops a key
     * whose value is null, so requests would then go out without the code.
     */
    private var executiveCode: String? = null
    /**
     * Sent as StartDate; reloadTasksFromFilter sends nothing while this or toDate is null or
     * empty.
     */
    private var fromDate: String? = null
    /**
     * Sent as EndDate. It holds the day after the date shown on screen, not the shown date itself.
     */
    private var toDate: String? = null
    /**
     * Shared by all four POST methods: each shows it before its request and dismisses it in the
     * callback's finally block.
     */
    private var progressDialog: Dialog? = null
    private var taskAdapter: TodayTasksAdapter? = null
    /**
     * Backing list given to TodayTasksAdapter. fetchTodayTasks refills it and removeTask shrinks
     * it.
     */
    private val todayTasks: MutableList<SchoolInfo> = ArrayList()
    /**
     * Both calendars start at the current moment; the picker callbacks overwrite their year, month
     * and day in place.
     */
    private val fromCalendar = Calendar.getInstance()
    private var toCalendar = Calendar.getInstance()
    private val historyList: MutableList<CallRecord> = ArrayList()
    /**
     * Null means no details are loaded. It is reset before each request, so a failed lookup shows
     * the not-found alert instead of an earlier school's data.
     */
    private var organizationDetails: SchoolInfo4? = null
    /**
     * One callback shared by the adapter, StatusDetailsDialog and ChangeStatusDialog. It handles
     * only NamedValue results and dispatches on the key. The history and basic-info keys carry a
     * school id String and the others carry a SchoolInfo, so a value of the wrong type throws
     * ClassCastException. Unknown keys are ignored.
     */
    private val actionListener: LoadListener = object : LoadListener {
        override fun onOkClicked() {}
        override fun onResult(o: Any?) {
            if (o is NamedValue) {
                val pair = o
                if (pair.key == getString(R.string.client_history)) {
                    val schoolId = pair.value as String
                    fetchSchoolHistory(schoolId)
                } else if (pair.key == getString(R.string.order_status)) {
                    val schoolInfo = pair.value as SchoolInfo
                    fetchActionModesForTask(schoolInfo)
                } else if (pair.key == getString(R.string.client_type)) {
                    val schoolInfo = pair.value as SchoolInfo
                    showClientTypeDialog(schoolInfo)
                } else if (pair.key == "UpdateStatus") {
                    val schoolInfo = pair.value as SchoolInfo
                    removeTask(schoolInfo)
                } else if (pair.key == getString(R.string.basic_info)) {
                    val schoolId = pair.value as String
                    fetchBasicInfo(schoolId)
                }
            }
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.cc_today_tasks_view)
        DebugLog.logInfo("Activity", "CcTodayTasksView")
        val intent = intent
        val extras = intent.extras
        // Without extras, executiveCode stays null.
        if (extras != null) {
            executiveCode = extras.getString("UniqueCode")
        }
        initViews()
    }

    private fun initViews() {
        apiEndpoints = ApiEndpoints.getInstance(this)
        progressDialog = ProgressDialogHelper.companion.createLoadingDialog(this)
        fromDate = DateUtils.formatDateMdyUpper(fromCalendar)
        // display from date with selected date
        (findViewById<View>(ViewIds.fromDateField) as TextView?)!!.text = fromDate
        // display to date
        (findViewById<View>(ViewIds.toDateField) as TextView?)!!.text =
                DateUtils.formatDateMdyUpper(toCalendar)
        (findViewById<View>(ViewIds.todayTasksListField) as RecyclerView?)!!.setHasFixedSize(false)
        // adding one day after selected date
        val calendar = Calendar.getInstance()
        calendar[Calendar.YEAR] = toCalendar[Calendar.YEAR]
        calendar[Calendar.MONTH] = toCalendar[Calendar.MONTH]
        calendar[Calendar.DATE] = toCalendar[Calendar.DATE] + 1
        toDate = DateUtils.formatMdy(calendar)
        val dividerItemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        val mDivider =
                ContextCompat.getDrawable(this, R.drawable.recycler_decoration_divider)
        // The !! throws if the divider drawable cannot be loaded.
        dividerItemDecoration.setDrawable(mDivider!!)
        (findViewById<View>(ViewIds.todayTasksListField) as RecyclerView?)!!.addItemDecoration(
                dividerItemDecoration)
        // creating tasks adapter with action listener
        taskAdapter = TodayTasksAdapter(this, todayTasks, actionListener)
        // The adapter was built with the same todayTasks instance, so changes to that list show
        // after a notify call.
        val todayTasksList = findViewById<View>(ViewIds.todayTasksListField) as RecyclerView
        todayTasksList.adapter = taskAdapter
        // if user clicks on this view, it selects date using date picker dialog
        (findViewById<View>(ViewIds.fromDateLayoutField) as LinearLayout?)!!.setOnClickListener {
            fromDateSelected()
        }
        // if user clicks on this view, it selects date using date picker dialog
        (findViewById<View>(ViewIds.toDateLayoutField) as LinearLayout?)!!.setOnClickListener {
            toDateSelected()
        }
        val types = resources.getStringArray(R.array.client_types_item)
        val typeList = ArrayList<Any>()
        for (type in types) {
            typeList.add(type)
        }
        // Inserting "All" at index 0 shifts every resource entry up by one. Spinner position 0
        // therefore means no filter, and position n stands for the n-th client type counting from
        // 1; see reloadTasksFromFilter.
        typeList.add(0, getString(R.string.all))
        val typeSpinnerAdapter = TextArrayAdapter(this,
                R.layout.custom_spinner_view, typeList)
        val clientTypeSpinner = findViewById<View>(ViewIds.clientTypeSpinnerField) as Spinner
        clientTypeSpinner.adapter = typeSpinnerAdapter
        val clientTypeSpinnerView = findViewById<View>(ViewIds.clientTypeSpinnerField) as Spinner
        // Every change of selection reloads the tasks with the current date range.
        clientTypeSpinnerView.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                    parent: AdapterView<*>?,
                    selectedItemView: View?,
                    position: Int,
                    id: Long
            ) {
                reloadTasksFromFilter()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    /**
     * Opens the picker with the current from date. Picking a from date clears the to date both on
     * screen and in toDate, so no reload happens until a new to date is chosen. The range has to
     * be picked again after the start changes.
     */
    private fun fromDateSelected() {
        val dialog = DateRangePickerDialog()
        val bundle = Bundle()
        bundle.putInt("year", fromCalendar[Calendar.YEAR])
        bundle.putInt("month", fromCalendar[Calendar.MONTH])
        bundle.putInt("day", fromCalendar[Calendar.DATE])
        bundle.putInt("calender_min_max_type", 1)
        dialog.setArguments(bundle)
        dialog.setDateTimeListener(object : ItemListener {
            override fun onItemChanged(i: Int, i2: Int, amOrPm: String) {}
            override fun onItemSelected(i: Int, i2: Int, i3: Int) {
                fromCalendar[Calendar.YEAR] = i
                fromCalendar[Calendar.MONTH] = i2
                fromCalendar[Calendar.DATE] = i3
                val fromDateView = findViewById<View>(ViewIds.fromDateField) as TextView?
                // set selected date to from date
                fromDateView?.text = DateUtils.formatDmy(fromCalendar)
                // toDate is cleared right after this, so reloadTasksFromFilter skips loading until
                // the to-date picker sets it again.
                fromDate = DateUtils.formatMdy(fromCalendar)
                val toDateView = findViewById<View>(ViewIds.toDateField) as TextView?
                // initially clear to date value
                toDateView?.text = ""
                toDate = ""
            }
        })
        dialog.show(supportFragmentManager, "Date Picker")
    }

    /**
     * Loads only when both range strings are set. Position 0 ("All") uses the executive-schools
     * query. Any other position is sent as ClientStatusCode: position 2, for example, sends 2,
     * which is the second entry of client_types_item.
     */
    private fun reloadTasksFromFilter() {
        val clientTypeSpinnerView = findViewById<View>(ViewIds.clientTypeSpinnerField) as Spinner
        val selectedClientType = clientTypeSpinnerView.selectedItemPosition
        if (!TextUtils.isEmpty(fromDate) && !TextUtils.isEmpty(toDate)) {
            if (selectedClientType == 0) {
                fetchAllTodayTasks()
            } else {
                fetchTasksByStatus(selectedClientType)
            }
        }
    }

    /**
     * Gives the picker the current to date plus the from date's year, month and day under separate
     * keys. On selection, toCalendar is updated, the chosen date is shown, and toDate is set to
     * the following day before reloading.
     */
    private fun toDateSelected() {
        val dialog = DateRangePickerDialog()
        val bundle = Bundle()
        bundle.putInt("year", toCalendar[Calendar.YEAR])
        bundle.putInt("month", toCalendar[Calendar.MONTH])
        bundle.putInt("day", toCalendar[Calendar.DATE])
        bundle.putInt("FromYear", fromCalendar[Calendar.YEAR])
        bundle.putInt("FromMonth", fromCalendar[Calendar.MONTH])
        bundle.putInt("FromDate", fromCalendar[Calendar.DATE])
        bundle.putInt("calender_min_max_type", 3)
        dialog.setArguments(bundle)
        dialog.setDateTimeListener(object : ItemListener {
            override fun onItemChanged(i: Int, i2: Int, amOrPm: String) {}
            override fun onItemSelected(i: Int, i2: Int, i3: Int) {
                toCalendar[Calendar.YEAR] = i
                toCalendar[Calendar.MONTH] = i2
                toCalendar[Calendar.DATE] = i3
                val toDateView = findViewById<View>(ViewIds.toDateField) as TextView?

                // set selected date as to date
                toDateView?.text = DateUtils.formatDmy(toCalendar)
                toDate = DateUtils.formatMdy(toCalendar)

                // adding one day after selected date
                val calendar = Calendar.getInstance()
                calendar[Calendar.YEAR] = toCalendar[Calendar.YEAR]
                calendar[Calendar.MONTH] = toCalendar[Calendar.MONTH]
                calendar[Calendar.DATE] = toCalendar[Calendar.DATE] + 1
                toDate = DateUtils.formatMdy(calendar)

                // This is the only path that restores a non-empty toDate after a new from date, so
                // it is what restarts loading.
                reloadTasksFromFilter()
            }
        })
        dialog.show(supportFragmentManager, "Date Picker")
    }

    /**
     * Builds a GetDistanceFieldExecutiveSchools request. The query object sits in a one-element
     * JSONArray whose string form is stored under "DistanceField"; the map's string form is then
     * parsed into the request JSONObject. On success the method returns before showMessage, so the
     * alert appears only when there is no network or building the request throws.
     */
    private fun fetchAllTodayTasks() {
        var errMsg: String? = ""
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                val jsonObject = JSONObject()
                val array = JSONArray()
                jsonObject.put("Mode", "GetDistanceFieldExecutiveSchools")
                jsonObject.put("DistanceExecutiveCode", executiveCode)
                jsonObject.put("StartDate", fromDate)
                jsonObject.put("EndDate", toDate)
                array.put(jsonObject)
                val paramMap: MutableMap<String?, String?> = HashMap()
                paramMap["DistanceField"] = array.toString()
                val json = JSONObject(paramMap.toString())
                fetchTodayTasks(json)
                return
            } catch (e: Exception) {
                errMsg = e.message
            }
        } else {
            errMsg = getString(R.string.internet_fail)
        }
        showMessage(errMsg)
    }

    /**
     * Same envelope and error handling as fetchAllTodayTasks, but it uses GetColdHotWarm, the
     * ExecutiveCode key, and the spinner position as ClientStatusCode.
     */
    private fun fetchTasksByStatus(clientType: Int) {
        var errMsg: String? = ""
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                val jsonObject = JSONObject()
                val array = JSONArray()
                jsonObject.put("Mode", "GetColdHotWarm")
                jsonObject.put("ExecutiveCode", executiveCode)
                jsonObject.put("StartDate", fromDate)
                jsonObject.put("EndDate", toDate)
                jsonObject.put("ClientStatusCode", clientType)
                array.put(jsonObject)
                val paramMap: MutableMap<String?, String?> = HashMap()
                paramMap["DistanceField"] = array.toString()
                val json = JSONObject(paramMap.toString())
                fetchTodayTasks(json)
                return
            } catch (e: Exception) {
                errMsg = e.message
            }
        } else {
            errMsg = getString(R.string.internet_fail)
        }
        showMessage(errMsg)
    }

    /**
     * Clears the list first, so it stays empty while the request runs and after a failure. The
     * callback reads "DistanceFieldResult" and passes it to CommonUtils.parseStatusResponse. When
     * the key is "success" and the payload is non-empty, the SchoolInfo array parsed by Gson is
     * appended.
     */
    private fun fetchTodayTasks(json: JSONObject) {
        clearTodayTasks()
        val fullUrl = apiEndpoints?.distanceFieldUrl
        DebugLog.logInfo("get today's task list request url ", fullUrl)
        DebugLog.logInfo("get today's task list request ", json.toString())
        val function =
                DelegatingNetworkService(NetworkServiceImpl.create())
        // showing progress dialog
        progressDialog?.show()
        function.requestPost(this,
                fullUrl, json) { obj ->
            try {
                if (obj is JSONObject) {
                    DebugLog.logInfo("get today's task list response", obj.toString())
                    val extractString = obj.optString("DistanceFieldResult")
                    val pair = CommonUtils.parseStatusResponse(this@CcTodayTasksView, extractString)
                    if (pair.key == "success") {
                        val resultArray = pair.value as String
                        if (!TextUtils.isEmpty(resultArray)) {
                            val jsonParser = Gson()
                            val callList = jsonParser.fromJson(resultArray, Array<SchoolInfo>::class.java)
                            todayTasks.addAll(callList)
                        }
                    }
                    // Runs for every JSONObject response, so a non-success status ends in the
                    // no-tasks alert. A String response is shown as the error text.
                    sortAndShowTasks()
                } else if (obj is String) {
                    DebugLog.logDebug("get today's task list response error", obj)
                    showMessage(obj)
                }
            } catch (e: Exception) {
                DebugLog.logDebug("get today's task list response exception", e.message)
                // Any parsing or cast failure is shown as an alert; the finally block still
                // dismisses the progress dialog on every path.
                showMessage(e.message)
            } finally {
                // hiding progress dialog
                progressDialog?.dismiss()
            }
        }
    }

    /**
     * Calls setItems with the same list and then notifies, so the RecyclerView drops the old rows
     * at once instead of waiting for the response.
     */
    private fun clearTodayTasks() {
        todayTasks.clear()
        taskAdapter?.setItems(todayTasks)
        taskAdapter?.notifyDataSetChanged()
    }

    /**
     * Triggered by the client_history key; it sends a GetSchoolHistory request for one school id.
     */
    private fun fetchSchoolHistory(schoolId: String) {
        var errMsg: String? = ""
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                val jsonObject = JSONObject()
                val array = JSONArray()
                jsonObject.put("Mode", "GetSchoolHistory")
                jsonObject.put("Schoolid", schoolId)
                array.put(jsonObject)
                val paramMap: MutableMap<String?, String?> = HashMap()
                paramMap["DistanceField"] = array.toString()
                val json = JSONObject(paramMap.toString())
                fetchHistoryList(json)
                return
            } catch (e: Exception) {
                errMsg = e.message
            }
        } else {
            errMsg = getString(R.string.internet_fail)
        }
        showMessage(errMsg)
    }

    /**
     * Same flow as fetchTodayTasks, but it fills historyList with CallRecord items and ends in
     * showHistoryDialog.
     */
    private fun fetchHistoryList(json: JSONObject) {
        historyList.clear()
        val fullUrl = apiEndpoints?.distanceFieldUrl
        DebugLog.logInfo("get organization history list request url ", fullUrl)
        DebugLog.logInfo("get organization history list request ", json.toString())
        val function =
                DelegatingNetworkService(NetworkServiceImpl.create())
        // showing progress dialog
        progressDialog?.show()
        function.requestPost(this,
                fullUrl, json) { obj ->
            try {
                if (obj is JSONObject) {
                    DebugLog.logInfo("get organization history list response", obj.toString())
                    val extractString = obj.optString("DistanceFieldResult")
                    val pair = CommonUtils.parseStatusResponse(this@CcTodayTasksView, extractString)
                    if (pair.key == "success") {
                        val resultArray = pair.value as String
                        if (!TextUtils.isEmpty(resultArray)) {
                            val jsonParser = Gson()
                            val callList = jsonParser.fromJson(resultArray, Array<CallRecord>::class.java)
                            historyList.addAll(callList)
                        }
                    }
                    showHistoryDialog()
                } else if (obj is String) {
                    DebugLog.logDebug("get organization history list response error", obj)
                    showMessage(obj)
                }
            } catch (e: Exception) {
                DebugLog.logDebug("get organization history list response exception", e.message)
                showMessage(e.message)
            } finally {
                // hiding progress dialog
                progressDialog?.dismiss()
            }
        }
    }

    /**
     * The status dialog opens only when at least one action mode was loaded; otherwise an alert is
     * shown.
     */
    private fun showActionDialog(schoolInfo: SchoolInfo) {
        if (!actionModes.isEmpty()) {
            // The dialog reports back through actionListener. Its "UpdateStatus" result then removes this
            // task from the list.
            val actionDialog = StatusDetailsDialog.create(executiveCode, schoolInfo, actionModes)
            actionDialog.setResultListener(actionListener)
            actionDialog.show(supportFragmentManager, "Show Dialog")
        } else {
            showMessage(getString(R.string.no_actions_found))
        }
    }

    /**
     * Sorts historyList with sort mode 1 before passing it on. The isFinishing check avoids a
     * fragment transaction on an activity that is closing.
     */
    private fun showHistoryDialog() {
        if (!historyList.isEmpty()) {
            val statusComparator = MultiTypeComparator()
            statusComparator.setSortMode(1)
            Collections.sort(historyList, statusComparator)
            val clientHistoryDialog = ClientHistoryDialog.newInstance(historyList)
            if (!isFinishing) {
                clientHistoryDialog.show(supportFragmentManager, ClientHistoryDialog::class.java.name)
            }
        } else {
            showMessage(getString(R.string.no_history_found))
        }
    }

    /**
     * Sorts with mode 2 before refreshing the adapter. An empty list only raises the alert,
     * because fetchTodayTasks already cleared the rows.
     */
    private fun sortAndShowTasks() {
        if (!todayTasks.isEmpty()) {
            val statusComparator = MultiTypeComparator()
            statusComparator.setSortMode(2)
            Collections.sort(todayTasks, statusComparator)
            taskAdapter?.setItems(todayTasks)
            taskAdapter?.notifyDataSetChanged()
        } else {
            showMessage(getString(R.string.no_tasks_available))
        }
    }

    /**
     * The dialog's result comes back through actionListener, the same as results from the other
     * dialogs.
     */
    private fun showClientTypeDialog(schoolInfo: SchoolInfo) {
        val changeStatDialog: ChangeStatusDialog = ChangeStatusDialog.newInstance(executiveCode, schoolInfo)
        changeStatDialog.setResultListener(actionListener)
        if (!isFinishing) {
            changeStatDialog.show(supportFragmentManager, ChangeStatusDialog::class.java.name)
        }
    }

    /**
     * The GetActionModes request carries only the mode. schoolInfo is not sent; it is passed
     * through so the dialog can be opened for that task.
     */
    private fun fetchActionModesForTask(schoolInfo: SchoolInfo) {
        var errMsg: String? = ""
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                val jsonObject = JSONObject()
                val array = JSONArray()
                jsonObject.put("Mode", "GetActionModes")
                array.put(jsonObject)
                val paramMap: MutableMap<String?, String?> = HashMap()
                paramMap["DistanceField"] = array.toString()
                val json = JSONObject(paramMap.toString())
                fetchActionModes(schoolInfo, json)
                return
            } catch (e: Exception) {
                errMsg = e.message
            }
        } else {
            errMsg = getString(R.string.internet_fail)
        }
        showMessage(errMsg)
    }

    /**
     * fullUrl!! throws NullPointerException when apiEndpoints or its URL is null. Because this
     * runs inside the try block of fetchActionModesForTask, that exception's message is shown as
     * the alert.
     */
    private fun fetchActionModes(schoolInfo: SchoolInfo, json: JSONObject) {
        actionModes.clear()
        val fullUrl = apiEndpoints?.distanceFieldUrl
        DebugLog.logInfo("get action modes list url ", fullUrl)
        DebugLog.logInfo("get action modes list request ", json.toString())
        val function =
                DelegatingNetworkService(NetworkServiceImpl.create())
        // showing progress dialog
        progressDialog?.show()
        function.requestPost(this,
                fullUrl!!, json) { obj ->
            try {
                if (obj is JSONObject) {
                    DebugLog.logInfo("get action modes list response", obj.toString())
                    val extractString = obj.optString("DistanceFieldResult")
                    val pair = CommonUtils.parseStatusResponse(this@CcTodayTasksView, extractString)
                    val resultArray = pair.value as String
                    if (pair.key == "success" && !TextUtils.isEmpty(resultArray)) {
                        val jsonParser = Gson()
                        val callList = jsonParser.fromJson(resultArray, Array<ActionInfo>::class.java)
                        for (actionInfo in callList) {
                            // actionId is overwritten with actionMode for every entry, so any code
                            // that reads actionId gets the mode value.
                            actionInfo.actionId = actionInfo.actionMode
                            actionModes.add(actionInfo)
                        }
                    }
                    // Called for any JSONObject response; if nothing was added, the result is the
                    // no_actions_found alert.
                    showActionDialog(schoolInfo)
                } else if (obj is String) {
                    DebugLog.logDebug("get action modes list Response error", obj)
                    showMessage(obj)
                }
            } catch (e: Exception) {
                DebugLog.logDebug("get action modes list Response Exception", e.message)
                showMessage(e.message)
            } finally {
                // hiding progress dialog
                progressDialog?.dismiss()
            }
        }
    }

    /**
     * List.remove drops the first element equal to schoolInfo; if none matches, the list is
     * unchanged. Only a notify follows, with no new fetch.
     */
    private fun removeTask(schoolInfo: SchoolInfo) {
        todayTasks.remove(schoolInfo)
        taskAdapter?.notifyDataSetChanged()
    }

    private fun showOrganizationDialog() {
        // Copying the field into a local lets the null check smart-cast it for newInstance.
        val details = organizationDetails
        if (details != null) {
            val organizationDetailsDialog = OrganizationDetailsDialog.newInstance(details)
            if (!isFinishing) {
                organizationDetailsDialog.show(supportFragmentManager, OrganizationDetailsDialog::class.java.name)
            }
        } else {
            showMessage(getString(R.string.no_organization_details_found))
        }
    }

    /**
     * Uses the "PSBasicSchoolInfo" envelope key and GetBasicInfoBySchoolId, and posts to the
     * basic-info endpoint rather than the distance-field one.
     */
    private fun fetchBasicInfo(schoolId: String) {
        var errMsg: String? = ""
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                val jsonObject = JSONObject()
                val array = JSONArray()
                jsonObject.put("Mode", "GetBasicInfoBySchoolId")
                jsonObject.put("SchoolId", schoolId)
                array.put(jsonObject)
                val paramMap: MutableMap<String?, String?> = HashMap()
                paramMap["PSBasicSchoolInfo"] = array.toString()
                val json = JSONObject(paramMap.toString())
                fetchOrganizationDetails(json)
                return
            } catch (e: Exception) {
                errMsg = e.message
            }
        } else {
            errMsg = getString(R.string.internet_fail)
        }
        showMessage(errMsg)
    }

    /**
     * Reads "PSBasicSchoolInfoResult" and parses only the first object of the returned array into
     * SchoolInfo4, ignoring any other elements. An empty array or a non-success status leaves the
     * field null, so showOrganizationDialog raises the not-found alert.
     */
    private fun fetchOrganizationDetails(json: JSONObject) {
        organizationDetails = null

        val fullUrl = apiEndpoints?.psBasicSchoolInfoUrl
        DebugLog.logInfo("get organization details request url ", fullUrl)
        DebugLog.logInfo("get organization details request ", json.toString())
        val function =
                DelegatingNetworkService(NetworkServiceImpl.create())
        // showing progress dialog
        progressDialog?.show()
        function.requestPost(this,
                fullUrl, json) { obj ->
            try {
                if (obj is JSONObject) {
                    DebugLog.logInfo("get organization details response", obj.toString())
                    val extractString = obj.optString("PSBasicSchoolInfoResult")
                    val pair = CommonUtils.parseStatusResponse(this@CcTodayTasksView, extractString)
                    if (pair.key == "success") {
                        val resultArray = pair.value as String
                        if (!TextUtils.isEmpty(resultArray)) {
                            val jsonArray = JSONArray(resultArray)
                            if (jsonArray.length() > 0) {
                                val jsonObject = jsonArray.getJSONObject(0)
                                val jsonParser = Gson()
                                organizationDetails = jsonParser.fromJson(jsonObject.toString(),
                                        SchoolInfo4::class.java)
                            }
                        }
                    }
                    showOrganizationDialog()
                } else if (obj is String) {
                    DebugLog.logDebug("get organization details response error", obj)
                    showMessage(obj)
                }
            } catch (e: Exception) {
                DebugLog.logDebug("get organization details response exception", e.message)
                showMessage(e.message)
            } finally {
                // hiding progress dialog
                progressDialog?.dismiss()
            }
        }
    }

    /**
     * Skipped while the activity is finishing, so no alert is opened for a closing window.
     */
    private fun showMessage(message: String?) {
        if (!isFinishing) {
            DialogUtils.showAlert(this, message)
        }
    }
}

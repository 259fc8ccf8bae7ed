/*
 * Runs a scripted chat screen for a parent or student. After the login record is read from the
 * object cache, a main-thread handler shows a greeting, a help prompt and then a footer, two
 * seconds apart, stepping through the state counter. Choices the adapter reports back through
 * onResult start request chains for fees, marks or attendance. Each chain builds a single-key JSON
 * body, posts it, and in its callback replaces the loading bubble and any open options bubble with
 * one text answer before putting the footer back. All bubbles live in one list whose index 0 is
 * the newest, and every change is followed by a full adapter refresh; attendance needs two calls
 * in order, holidays then absentees, which share two counters on the activity.
 */
package com.britera.sucworld.views

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import com.google.gson.Gson
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.models.ApiResponse
import com.britera.sucworld.models.ExamSubjectMark
import com.britera.sucworld.models.ExamType
import com.britera.sucworld.models.FeeModule
import com.britera.sucworld.models.FeeReceipt
import com.britera.sucworld.models.LoginUser
import com.britera.sucworld.models.ModuleAmount
import com.britera.sucworld.models.MonthInfo
import com.britera.sucworld.network.DelegatingNetworkService
import com.britera.sucworld.network.NetworkServiceImpl
import com.britera.sucworld.utils.ApiEndpoints
import com.britera.sucworld.utils.CommonUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.DialogUtils
import com.britera.sucworld.utils.NetworkUtils
import com.britera.sucworld.utils.ObjectCache
import com.britera.sucworld.views.customui.NestedRecyclerView
import com.britera.sucworld.views.customui.adapters.ChatBotAdapter2
import org.json.JSONArray
import org.json.JSONObject
import java.util.Calendar

/**
 * Implements LoadListener, so both the adapter's option taps (onResult) and the OK dialog raised
 * by showMessage (onOkClicked) call back into this activity.
 */
class PsChatBotView : AppCompatActivity(), LoadListener {
    /**
     * Chat bubbles shared with the adapter; new bubbles are inserted at index 0 because the
     * reversed layout draws that index at the bottom as the newest message.
     */
    private var messages: MutableList<ApiResponse>? = null
    private var adapter: ChatBotAdapter2? = null
    private var organisationId: String? = null
    private var loginInfo: LoginUser? = null
    /**
     * One shared placeholder bubble (typeId 0), added while a step or request is pending and
     * removed when it ends; reusing the same instance lets remove() find it again.
     */
    private var loadingMessage: ApiResponse? = null
    /**
     * One shared footer bubble (typeId 2); resetFooter removes it and re-adds it so at most one
     * copy sits at the newest end.
     */
    private var footerMessage: ApiResponse? = null
    /**
     * The latest option-list bubble; result handlers remove only this one when they post an
     * answer, so older option bubbles stay in the chat.
     */
    private var optionsMessage: ApiResponse? = null
    /**
     * Step of the opening script: 0 greeting, 1 help prompt, 2 footer, 3 finished (the runnable
     * matches no branch, so the reposting stops having any effect).
     */
    private var state: Int = 0
    /**
     * Bound to the main looper, so the delayed script steps run on the UI thread and can safely
     * touch the list and adapter.
     */
    private var handler = Handler(Looper.getMainLooper())
    /**
     * Filled by requestExams and handed unchanged to the exam options bubble, so clearing it also
     * empties the items of the bubble that still references it.
     */
    private var examsList: MutableList<Any>? = null
    /**
     * Holiday and absent counts for the month being reported; fetchHolidays and fetchAbsentees set
     * them, and the attendance summary reads both.
     */
    private var holidayCount = 0
    private var absentCount = 0

    /**
     * Each run performs the step for the current state, and every step advances state and reposts
     * the runnable, so the single post in onCreate drives the whole script.
     */
    private val stepRunnable = Runnable {
        when (state) {
            0 -> showGreeting()
            1 -> showHowCanIHelp()
            2 -> showFinalNote()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.parent_student_chat_bot_view)
        DebugLog.logInfo("Activity", "PsChatBotView")
        // The cached login supplies the organisation code and the student fields used in every
        // request; if it is missing, an OK dialog is shown and dismissing it finishes the
        // activity.
        val obj = ObjectCache.loadObject("cache_login_information", this)
        if (obj != null) {
            loginInfo = obj as LoginUser?
            organisationId = loginInfo?.organizationCode
        } else {
            showMessage(getString(R.string.no_information_available))
        }
        // The list and adapter must exist before the placeholder is added below, because messages
        // is null until setupMessageList runs.
        setupMessageList()
        loadingMessage = ApiResponse()
        loadingMessage!!.typeId = 0
        loadingMessage!!.message = ""
        // The placeholder is visible during the first two-second wait before the greeting appears.
        messages?.add(0, loadingMessage!!)
        // The footer is only created here; showFinalNote adds it to the list for the first time.
        footerMessage = ApiResponse()
        footerMessage!!.typeId = 2
        footerMessage!!.message = ""
        handler.postDelayed(stepRunnable, 2000)
    }

    private fun setupMessageList() {
        messages = ArrayList()
        examsList = ArrayList()
        // The adapter holds this same list object, so changes to messages appear only after a
        // notify call.
        adapter = ChatBotAdapter2(this, messages)
        adapter?.listener = this
        val layoutManager = LinearLayoutManager(this)
        // The reversed layout starts at the bottom with item 0 and grows upward, which gives chat
        // order when new items go to index 0.
        layoutManager.reverseLayout = true
        (findViewById<View>(ViewIds.chatBotMessagesRecyclerField) as NestedRecyclerView?)?.layoutManager = layoutManager
        (findViewById<View>(ViewIds.chatBotMessagesRecyclerField) as NestedRecyclerView?)?.setHasFixedSize(false)
        (findViewById<View>(ViewIds.chatBotMessagesRecyclerField) as NestedRecyclerView?)?.itemAnimator = android.support.v7.widget.DefaultItemAnimator()
        (findViewById<View>(ViewIds.chatBotMessagesRecyclerField) as NestedRecyclerView?)?.adapter = adapter
    }

    private fun showGreeting() {
        val greeting = ApiResponse()
        greeting.typeId = 1
        greeting.message = "Hi ${loginInfo?.studentName}"
        // At this point the list holds only the placeholder, so appending the greeting and then
        // removing the placeholder leaves the greeting as the only bubble.
        messages?.add(greeting)
        messages?.remove(loadingMessage)
        adapter?.notifyDataSetChanged()
        state = 1
        messages?.add(0, loadingMessage!!)
        handler.postDelayed(stepRunnable, 2000)
    }

    private fun showHowCanIHelp() {
        val greeting = ApiResponse()
        greeting.typeId = 1
        greeting.message = "How can i help you?"
        // The prompt goes to index 0 so it appears below the greeting.
        messages?.add(0, greeting)
        messages?.remove(loadingMessage)
        adapter?.notifyDataSetChanged()
        state = 2
        messages?.add(0, loadingMessage!!)
        handler.postDelayed(stepRunnable, 2000)
    }

    /**
     * Ends the script: it drops the placeholder and shows the footer, and the post made with state
     * 3 runs no step.
     */
    private fun showFinalNote() {
        messages?.remove(loadingMessage)
        resetFooter()
        state = 3
        handler.postDelayed(stepRunnable, 2000)
    }

    /**
     * Dispatches on what the adapter reports: a String option label starts a fees, attendance or
     * marks flow, an ExamType fetches that exam's marks, and a MonthInfo starts the attendance
     * chain; unmatched labels and other types do nothing.
     */
    override fun onResult(obj: Any?) {
        if (obj is String) {
            when (obj) {
                "fees report" -> showFeesOptions()
                "attendance" -> showAttendanceOptions()
                "marks report" -> requestMarksReport()
                "Total Fees" -> {
                    requestTotalFees()
                }
                "Paid Fees" -> requestPaidFees()
                "Concession Fees" -> requestConcession()
                "Due Amount" -> showDueAmount()
            }
        } else if (obj is ExamType) {
            requestStudentMarks(obj)
        } else if (obj is MonthInfo) {
            requestHolidays(obj)
        }
    }

    /**
     * First half of the attendance chain. The body carries the organisation, the month number and
     * the year; when offline only a toast appears, and no loading bubble is added.
     */
    private fun requestHolidays(obj: MonthInfo) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            showLoading()
            // counts belong to the requested month only
            holidayCount = 0
            absentCount = 0
            val jsonObject = JSONObject()
            val jsonArray = JSONArray()
            try {
                jsonObject.put("OrganisationCode", organisationId)
                jsonObject.put("AttMonth", obj.monthId)
                jsonObject.put("AttYear", obj.year)
                jsonArray.put(jsonObject)
                val params = HashMap<String, String>()
                // The body is a single key that maps to a one-element array. The map's text form
                // is parsed back into a JSONObject, and a failure there lands in the catch, which
                // clears the loading bubble and restores the footer.
                params["GetHolidayByMonth"] = jsonArray.toString()
                fetchHolidays(JSONObject(params.toString()), obj)
            } catch (e: Exception) {
                Toast.makeText(this, e.message, Toast.LENGTH_SHORT).show()
                removeLoadingMessage()
                resetFooter()
            }
        } else {
            Toast.makeText(this, getString(R.string.internet_fail), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Posts the holiday request; the callback counts the returned holiday entries and decides
     * whether the absentee request is needed.
     */
    private fun fetchHolidays(jsonObject: JSONObject, monthInfo: MonthInfo) {
        val endPoints = ApiEndpoints.getInstance(this@PsChatBotView)
        val url: String = endPoints.holidayByMonthUrl
        DebugLog.logInfo("get student monthly attendance URL ", url)
        DebugLog.logInfo("get student monthly attendance request ", jsonObject.toString())
        val networkService = NetworkServiceImpl.create()
        DelegatingNetworkService(networkService).requestPost(this@PsChatBotView, url, jsonObject) { any ->
            try {
                if (any is JSONObject) {
                    DebugLog.logInfo("get student monthly attendance response", any.toString())
                    // If the key is missing, this cast fails; the catch only logs the failure and
                    // holidayCount stays 0.
                    val getHolidayByMonthResult = any.opt("GetHolidayByMonthResult") as String
                    if (!TextUtils.isEmpty(getHolidayByMonthResult)) {
                        val holidayObjects = JSONArray(getHolidayByMonthResult)
                        if (holidayObjects.length() > 0) {
                            holidayCount = holidayObjects.length()
                        }
                    }
                } else if (any is String) {
                    DebugLog.logInfo("get student monthly attendance response error", any)
                }
            } catch (e: Exception) {
                DebugLog.logInfo("get student monthly attendance response exception", e.message)
            } finally {
                removeLoadingMessage()
                // finally runs on every outcome, so a failed or empty reply takes the zero-holiday
                // branch and shows the not-updated text instead of a report.
                if (holidayCount == 0) {
                    val response = ApiResponse()
                    response.typeId = 1
                    response.message = getString(R.string.attendance_not_yet_updated_by_organization)
                    if (optionsMessage != null) {
                        messages?.remove(optionsMessage!!)
                    }
                    messages?.add(0, response)
                    resetFooter()
                } else {
                    // Only a month with at least one holiday moves on; the next request shows its
                    // own loading bubble because this one was just removed.
                    requestAbsentees(monthInfo)
                }
            }
        }
    }

    /**
     * Second half of the attendance chain: the same body as the holiday request plus the student
     * code, posted under a different key.
     */
    private fun requestAbsentees(obj: MonthInfo) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            showLoading()
            val jsonObject = JSONObject()
            val jsonArray = JSONArray()
            try {
                jsonObject.put("OrganisationCode", organisationId)
                jsonObject.put("AttMonth", obj.monthId)
                jsonObject.put("AttYear", obj.year)
                jsonObject.put("StudentCode", loginInfo?.uniqueCode)
                jsonArray.put(jsonObject)
                val params = HashMap<String, String>()
                params["GetAbsenteesBySCODE"] = jsonArray.toString()
                fetchAbsentees(JSONObject(params.toString()), obj)
            } catch (e: Exception) {
                Toast.makeText(this, e.message, Toast.LENGTH_SHORT).show()
                removeLoadingMessage()
                resetFooter()
            }
        } else {
            Toast.makeText(this, getString(R.string.internet_fail), Toast.LENGTH_SHORT).show()
        }
    }

    private fun fetchAbsentees(jsonObject: JSONObject, monthInfo: MonthInfo) {
        val endPoints = ApiEndpoints.getInstance(this@PsChatBotView)
        val url: String = endPoints.monthlyAbsenteesUrl
        DebugLog.logInfo("get Student holidays request : ", jsonObject.toString())
        DebugLog.logInfo("get Student holidays request URL : ", url)
        val networkService = NetworkServiceImpl.create()
        DelegatingNetworkService(networkService).requestPost(this@PsChatBotView, url, jsonObject) { any ->
            try {
                if (any is JSONObject) {
                    DebugLog.logInfo("get Student holidays response", any.toString())
                    // An empty or failed reply leaves absentCount at 0, so the report then counts
                    // every working day as present.
                    val holidayResult = any.opt("GetMonthlyAbsenteesBySCODEResult") as String
                    if (!TextUtils.isEmpty(holidayResult)) {
                        val holidayObjects = JSONArray(holidayResult)
                        if (holidayObjects.length() > 0) {
                            absentCount = holidayObjects.length()
                        }
                    }
                } else if (any is String) {
                    DebugLog.logInfo("get Student holidays attendance response error", any)
                }
            } catch (e: Exception) {
                DebugLog.logInfo("get Student holidays attendance response exception", e.message)
            } finally {
                // The day is set to 1 before the month, so a current day beyond the target month's
                // length cannot roll the date into the following month.
                val calendar = Calendar.getInstance()
                calendar[Calendar.DAY_OF_MONTH] = 1
                // Calendar.MONTH is zero-based (January is 0) and the picker's monthId counts
                // from 1, so one is taken off for maxDays to match the named month.
                calendar[Calendar.MONTH] = monthInfo.monthId - 1
                calendar[Calendar.YEAR] = monthInfo.year
                // Example: monthId 4 gives Calendar.MONTH 3 and 30 days; with 5 holidays and 2
                // absences, working days are 30 - 5 = 25 and present days are 25 - 2 = 23.
                val maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
                val workingDays = maxDays - holidayCount
                val presentDays = workingDays - absentCount
                val finalMessage = "Dear Parents, Your child ${loginInfo?.studentName} attendance report for the month ${monthInfo.monthName}\n" +
                        "is Total Days : $maxDays\nTotal Holidays : $holidayCount\nTotal Working Days : $workingDays\n" +
                        "Total Present Days : $presentDays\nTotal Absent Days : $absentCount"
                // Unlike fetchHolidays, this path always builds and posts the report, even when
                // the absentee call failed.
                removeLoadingMessage()
                val response = ApiResponse()
                response.typeId = 1
                response.message = finalMessage
                if (optionsMessage != null) {
                    messages?.remove(optionsMessage!!)
                }
                messages?.add(0, response)
                resetFooter()
            }
        }
    }

    /**
     * Shows the option labels as a typeId 4 bubble and keeps it in optionsMessage so that a later
     * answer replaces it.
     */
    private fun showAttendanceOptions() {
        val values = resources.getStringArray(R.array.fees_types)
        val finalList = ArrayList<Any>()
        for (name in values) finalList.add(name)
        removeLoadingMessage()
        optionsMessage = ApiResponse()
        optionsMessage!!.typeId = 4
        optionsMessage!!.items = finalList
        messages?.add(0, optionsMessage!!)
        adapter?.notifyDataSetChanged()
    }

    /**
     * The isFinishing guard keeps a dialog from being attached to an activity that is already
     * closing; the dialog's OK button leads to onOkClicked.
     */
    private fun showMessage(msg: String) {
        if (!isFinishing) {
            DialogUtils.showOkDialog(this@PsChatBotView, msg, this@PsChatBotView)
        }
    }

    /**
     * Marks request for one exam type; the exam's name is passed along so the summary text can
     * name it.
     */
    private fun requestStudentMarks(obj: ExamType) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            showLoading()
            val jsonObject = JSONObject()
            val jsonArray = JSONArray()
            try {
                jsonObject.put("OrganisationId", organisationId)
                jsonObject.put("ClassId", loginInfo?.classId)
                jsonObject.put("ExamTypeId", obj.id)
                jsonObject.put("StudentId", loginInfo?.uniqueCode)
                jsonArray.put(jsonObject)
                val params = HashMap<String, String>()
                params["Studentsmarks"] = jsonArray.toString()
                getStudentMarks(JSONObject(params.toString()), obj.examTypeName)
            } catch (e: Exception) {
                Toast.makeText(this, e.message, Toast.LENGTH_SHORT).show()
                removeLoadingMessage()
                resetFooter()
            }
        } else {
            Toast.makeText(this, getString(R.string.internet_fail), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Clears the previous exam list, fetches the exam types for the organisation, and keeps only
     * entries that have a non-empty name.
     */
    private fun requestExams(jsonObject: JSONObject) {
        examsList?.clear()
        val endpoints = ApiEndpoints.getInstance(this@PsChatBotView)
        val url: String = endpoints.examTypeByOcodeUrl
        DebugLog.logInfo("get exams list request url", url)
        DebugLog.logInfo("get exams list request", jsonObject.toString())
        val networkService = NetworkServiceImpl.create()
        DelegatingNetworkService(networkService).requestPost(this@PsChatBotView, url, jsonObject) { any ->
            try {
                if (any is JSONObject) {
                    DebugLog.logInfo("get exams list response", any.toString())
                    val examTypeResult = any.opt("GetExamTypebyOCODEResult") as String
                    if (!TextUtils.isEmpty(examTypeResult)) {
                        val list = Gson().fromJson(examTypeResult, Array<ExamType>::class.java)
                        for (obj in list) {
                            if (!TextUtils.isEmpty(obj.examTypeName)) {
                                examsList?.add(obj)
                            }
                        }
                    }
                } else if (any is String) {
                    DebugLog.logInfo("get exams list response error", any)
                }
            } catch (e: Exception) {
                DebugLog.logInfo("get exams list response exception", e.message)
            } finally {
                // The exam options bubble is posted even when the fetch failed, and then its list
                // is empty; the footer is not restored on this path.
                removeLoadingMessage()
                optionsMessage = ApiResponse()
                optionsMessage!!.typeId = 3
                optionsMessage!!.items = examsList
                messages?.add(0, optionsMessage!!)
                adapter?.notifyDataSetChanged()
            }
        }
    }

    private fun showDueAmount() {}

    /**
     * Builds the fee options bubble (typeId 3) from the string array, leaving out the 'Due Amount'
     * label.
     */
    private fun showFeesOptions() {
        val values = resources.getStringArray(R.array.fees_types)
        val finalList = ArrayList<Any>()
        for (name in values) finalList.add(name)
        finalList.remove("Due Amount")
        removeLoadingMessage()
        optionsMessage = ApiResponse()
        optionsMessage!!.typeId = 3
        optionsMessage!!.items = finalList
        messages?.add(0, optionsMessage!!)
        adapter?.notifyDataSetChanged()
    }

    /**
     * Removes one occurrence of the shared placeholder; nothing changes in the list when the
     * placeholder is absent.
     */
    private fun removeLoadingMessage() {
        messages?.remove(loadingMessage!!)
        adapter?.notifyDataSetChanged()
    }

    private fun removeFooterMessage() {
        messages?.remove(footerMessage!!)
        adapter?.notifyDataSetChanged()
    }

    /**
     * Puts the placeholder at the newest end; callers remove it in the finally block of their
     * network callback.
     */
    private fun showLoading() {
        messages?.add(0, loadingMessage!!)
        adapter?.notifyDataSetChanged()
    }

    /**
     * Removing the footer first keeps at most one copy, and re-adding it at index 0 places it
     * below the latest answer.
     */
    private fun resetFooter() {
        removeFooterMessage()
        messages?.add(0, footerMessage!!)
        adapter?.notifyDataSetChanged()
    }

    /**
     * Only the successful dispatch returns early; the catch path and the offline path both fall
     * through to the single toast, each with its own message.
     */
    private fun requestTotalFees() {
        val message: String?
        if (NetworkUtils.isNetworkAvailable(this)) {
            showLoading()
            val jsonObject = JSONObject()
            val jsonArray = JSONArray()
            try {
                jsonObject.put("OCODE", organisationId)
                jsonObject.put("CLASSID", loginInfo?.classId)
                jsonObject.put("SCODE", loginInfo?.uniqueCode)
                jsonArray.put(jsonObject)
                val params = HashMap<String, String>()
                params["Standards"] = jsonArray.toString()
                loadTotalFees(JSONObject(params.toString()))
                return
            } catch (e: Exception) {
                removeLoadingMessage()
                resetFooter()
                message = e.message
            }
        } else {
            message = getString(R.string.internet_fail)
        }
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Paid fees are requested by student code only, with empty From and To dates.
     */
    private fun requestPaidFees() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            resetFooter()
            val jsonObject = JSONObject()
            val jsonArray = JSONArray()
            try {
                jsonObject.put("FromDate", "")
                jsonObject.put("ToDate", "")
                jsonObject.put("SCODE", loginInfo?.uniqueCode)
                jsonArray.put(jsonObject)
                val params = HashMap<String, String>()
                params["FeesDetails"] = jsonArray.toString()
                fetchPaidFees(JSONObject(params.toString()))
            } catch (e: Exception) {
                Toast.makeText(this, e.message, Toast.LENGTH_SHORT).show()
                removeLoadingMessage()
                resetFooter()
            }
        } else {
            Toast.makeText(this, getString(R.string.internet_fail), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The default not-available text stays unless a non-empty receipt list parses, so any failure
     * still produces an answer bubble.
     */
    private fun fetchPaidFees(jsonObject: JSONObject) {
        var responseMessage = getString(R.string.fees_info_not_available)
        val endPoints = ApiEndpoints.getInstance(this@PsChatBotView)
        val url: String = endPoints.studentFeeDetailsUrl
        DebugLog.logInfo("get Student paid fees list URL ", url)
        DebugLog.logInfo("get Student paid fees list request ", jsonObject.toString())
        val networkService = NetworkServiceImpl.create()
        DelegatingNetworkService(networkService).requestPost(this@PsChatBotView, url, jsonObject) { any ->
            try {
                if (any is JSONObject) {
                    DebugLog.logInfo("get Student paid fees list Response ", any.toString())
                    val studentPaidFees = any.opt("StudentFeeDetilsResult") as String
                    if (!TextUtils.isEmpty(studentPaidFees)) {
                        val list = Gson().fromJson(studentPaidFees, Array<FeeReceipt>::class.java)
                        if (list.asList().isNotEmpty()) {
                            // Type 2 sums totalAmountPaid across all receipts.
                            responseMessage = buildFeesSummary(list.asList(), 2)
                        }
                    }
                } else if (any is String) DebugLog.logDebug("get Student paid fees list Response error ", any)
            } catch (e: Exception) {
                DebugLog.logInfo("\"get Student paid fees list response exception", "" + e.message)
            } finally {
                removeLoadingMessage()
                val response = ApiResponse()
                response.typeId = 1
                response.message = responseMessage
                if (optionsMessage != null) {
                    messages?.remove(optionsMessage!!)
                }
                messages?.add(0, response)
                resetFooter()
            }
        }
    }

    /**
     * Starts the marks flow by fetching the exam types; the footer removed here comes back only
     * after a marks answer in getStudentMarks.
     */
    private fun requestMarksReport() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            removeFooterMessage()
            showLoading()
            val jsonObject = JSONObject()
            val jsonArray = JSONArray()
            try {
                jsonObject.put("OrganisationId", organisationId)
                jsonArray.put(jsonObject)
                val params = HashMap<String, String>()
                params["TOPICM"] = jsonArray.toString()
                requestExams(JSONObject(params.toString()))
            } catch (e: Exception) {
                Toast.makeText(this, e.message, Toast.LENGTH_SHORT).show()
                removeLoadingMessage()
            }
        } else {
            Toast.makeText(this, getString(R.string.internet_fail), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The concession body matches the total-fees body but goes under the Discount key to the
     * discount endpoint.
     */
    private fun requestConcession() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            resetFooter()
            val jsonObject = JSONObject()
            val jsonArray = JSONArray()
            try {
                jsonObject.put("OCODE", organisationId)
                jsonObject.put("CLASSID", loginInfo?.classId)
                jsonObject.put("SCODE", loginInfo?.uniqueCode)
                jsonArray.put(jsonObject)
                val params = HashMap<String, String>()
                params["Discount"] = jsonArray.toString()
                fetchConcession(JSONObject(params.toString()))
            } catch (e: Exception) {
                Toast.makeText(this, e.message, Toast.LENGTH_SHORT).show()
                removeLoadingMessage()
                resetFooter()
            }
        } else {
            Toast.makeText(this, getString(R.string.internet_fail), Toast.LENGTH_SHORT).show()
        }
    }

    private fun fetchConcession(jsonObject: JSONObject) {
        var responseMessage = getString(R.string.fees_info_not_available)
        val endPoints = ApiEndpoints.getInstance(this@PsChatBotView)
        val url: String = endPoints.feesDiscountStandardsUrl
        DebugLog.logInfo("get Student concession list URL ", url)
        DebugLog.logInfo("get Student concession list request ", jsonObject.toString())
        val networkService = NetworkServiceImpl.create()
        DelegatingNetworkService(networkService).requestPost(this@PsChatBotView, url, jsonObject) { any ->
            try {
                if (any is JSONObject) {
                    DebugLog.logInfo("get Student concession list Response ", any.toString())
                    val discountResult = any.opt("GetFeesDiscountStandardsResult") as String
                    // parseStatusResponse splits the raw result into a status key and a value;
                    // only a 'success' key leads to parsing the ModuleAmount list.
                    val statusResponse = CommonUtils.parseStatusResponse(this, discountResult)
                    if (statusResponse.key == "success") {
                        val getFeesDiscountResult = statusResponse.value as String
                        if (!TextUtils.isEmpty(getFeesDiscountResult)) {
                            val list = Gson().fromJson(getFeesDiscountResult, Array<ModuleAmount>::class.java)
                            if (list.asList().isNotEmpty()) {
                                responseMessage = buildFeesSummary(list.asList(), 1)
                            }
                        }
                    }
                } else if (any is String) {
                    DebugLog.logInfo("Get Total Fees list error", "" + any)
                }
            } catch (e: Exception) {
                DebugLog.logInfo("Get Total Fees list exception", "" + e.message)
            } finally {
                removeLoadingMessage()
                val response = ApiResponse()
                response.typeId = 1
                response.message = responseMessage
                if (optionsMessage != null) {
                    messages?.remove(optionsMessage!!)
                }
                messages?.add(0, response)
                resetFooter()
            }
        }
    }

    /**
     * Total fees use the same flow as fetchConcession, but the result parses as FeeModule entries
     * summed with type 0.
     */
    private fun loadTotalFees(jsonObject: JSONObject) {
        var responseMessage = getString(R.string.fees_info_not_available)
        val endPoints = ApiEndpoints.getInstance(this@PsChatBotView)
        val url: String = endPoints.feesStandardsUrl
        DebugLog.logInfo("Get Total Fees list URL ", url)
        DebugLog.logInfo("Get Total Fees list request ", jsonObject.toString())
        val networkService = NetworkServiceImpl.create()
        DelegatingNetworkService(networkService).requestPost(this@PsChatBotView, url, jsonObject) { any ->
            try {
                if (any is JSONObject) {
                    DebugLog.logInfo("Get Fees collection Details list Response ", any.toString())
                    val totalFeesResult = any.opt("GetFeesStandardsResult") as String
                    val statusResponse = CommonUtils.parseStatusResponse(this, totalFeesResult)
                    if (statusResponse.key == "success") {
                        val getFeesStandardsResult = statusResponse.value as String
                        if (!TextUtils.isEmpty(getFeesStandardsResult)) {
                            val list = Gson().fromJson(getFeesStandardsResult, Array<FeeModule>::class.java)
                            if (list.asList().isNotEmpty()) {
                                responseMessage = buildFeesSummary(list.asList(), 0)
                            }
                        }
                    }
                } else if (any is String) DebugLog.logInfo("Get Total Fees list error", "" + any)
            } catch (e: Exception) {
                DebugLog.logInfo("Get Total Fees list exception", "" + e.message)
            } finally {
                removeLoadingMessage()
                val response = ApiResponse()
                response.typeId = 1
                response.message = responseMessage
                if (optionsMessage != null) {
                    messages?.remove(optionsMessage!!)
                }
                messages?.add(0, response)
                resetFooter()
            }
        }
    }

    /**
     * Posts the marks request and turns a non-empty subject list into a summary through
     * buildMarksSummary; in every other case the marks-not-available text is shown.
     */
    private fun getStudentMarks(jsonObject: JSONObject, examName: String?) {
        var responseMessage = getString(R.string.marks_information_not_available)
        val endPoints = ApiEndpoints.getInstance(this@PsChatBotView)
        val url: String = endPoints.studentDetailsByOcUrl
        DebugLog.logInfo("get student exams list request url", url)
        DebugLog.logInfo("get student exams list request", jsonObject.toString())
        val networkService = NetworkServiceImpl.create()
        DelegatingNetworkService(networkService).requestPost(this@PsChatBotView, url, jsonObject) { any ->
            try {
                if (any is JSONObject) {
                    DebugLog.logInfo("get student exams list response", any.toString())
                    val studentMarksResult = any.opt("GetALLStudentsmarksResult") as String
                    if (!TextUtils.isEmpty(studentMarksResult)) {
                        val list = Gson().fromJson(studentMarksResult, Array<ExamSubjectMark>::class.java)
                        if (list.asList().isNotEmpty()) {
                            responseMessage = buildMarksSummary(list.asList(), examName)
                        }
                    }
                } else if (any is String) {
                    DebugLog.logInfo("get student exams list response error", any)
                }
            } catch (e: Exception) {
                DebugLog.logInfo("get student exams list response exception", e.message)
            } finally {
                removeLoadingMessage()
                val response = ApiResponse()
                response.typeId = 1
                response.message = responseMessage
                if (optionsMessage != null) {
                    messages?.remove(optionsMessage!!)
                }
                messages?.add(0, response)
                resetFooter()
            }
        }
    }

    /**
     * showMessage is called only from onCreate when no login is cached, and dismissing that dialog
     * closes the screen.
     */
    override fun onOkClicked() {
        finish()
    }

    /**
     * Sums the integer amount field of the element type chosen by type (0 FeeModule, 1
     * ModuleAmount, 2 FeeReceipt), skips elements of other types, and prefixes the matching label.
     * Any other type leaves message null and the !! throws; callers pass only 0, 1 and 2.
     */
    private fun buildFeesSummary(obj: List<*>?, type: Int): String {
        var sum = 0
        val message: String?
        when (type) {
            0 -> {
                obj?.let {
                    for (item in it) if (item is FeeModule) sum += item.amount
                }
                message = "${getString(R.string.total_fees)} Rs. $sum"
            }
            1 -> {
                obj?.let {
                    for (item in it) if (item is ModuleAmount) sum += item.amount
                }
                message = "${getString(R.string.concession_amount)} Rs. $sum"
            }
            2 -> {
                obj?.let {
                    for (item in it) if (item is FeeReceipt) sum += item.totalAmountPaid
                }
                message = "${getString(R.string.amount_paid)} Rs. $sum"
            }
            else -> {
                message = null
            }
        }
        return message!!
    }

    /**
     * Builds the report text: one 'name marks/total' entry per subject, entries joined by a comma
     * and a newline, followed by the overall totals and a percentage.
     */
    private fun buildMarksSummary(obj: List<ExamSubjectMark>, examName: String?): String {
        var marksMessage = ""
        val result: String
        if (obj.isNotEmpty()) {
            val listSize = obj.size - 1
            var totalMarks = 0
            var totalObtained = 0.0
            val details = StringBuilder()
            for (i in 0 until obj.size) {
                val subject = obj[i]
                var marks = subject.marksObtained
                // '-1' is shown as N/A and '10000' as A. Neither adds to totalObtained, but the
                // subject's total still counts toward totalMarks.
                if (marks == "-1") {
                    marks = "N/A"
                } else if (marks == "10000") {
                    marks = "A"
                } else {
                    // Text that does not parse counts as 0 through parseDoubleOrZero but is still
                    // displayed as written.
                    val mark = CommonUtils.parseDoubleOrZero(marks!!)
                    totalObtained += mark
                }
                val total: Int = subject.totalMarks!!
                totalMarks += total
                details.append(subject.subjectName).append(" ").append(marks).append("/").append(total)
                // listSize is the last index, so no separator follows the final subject.
                if (i != listSize) {
                    details.append(",").append("\n")
                }
            }
            // The percentage keeps two decimals by scaling, rounding and dividing: 40 of 60 gives
            // 66.666..., times 100 is 6666.6, which rounds to 6667, and 6667 / 100 = 66.67. A zero
            // total skips the division and falls back to the not-available text.
            result = if (totalMarks != 0) {
                val percentage = Math.round(totalObtained.toFloat() / totalMarks.toFloat() * 100f * 100.0) / 100.0
                "Dear Parents, Your child ${loginInfo?.studentName}, $examName, total marks obtained is $totalObtained/$totalMarks, percentage is $percentage% and details are $details."
            } else {
                marksMessage
            }
        } else {
            result = marksMessage
        }
        marksMessage = result
        // Empty text, from no subjects or a zero total, becomes the marks-not-available string.
        if (TextUtils.isEmpty(marksMessage)) marksMessage = getString(R.string.marks_information_not_available)
        return marksMessage
    }
}

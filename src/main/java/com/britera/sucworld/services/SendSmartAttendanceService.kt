/*
 * Handles smart-attendance intents one at a time on the IntentService worker thread, turning each
 * intent's extras into an AutoAttendance record posted to the smart-attendance endpoint. When that
 * post returns a JSON answer, the student's details are fetched. A successful lookup produces an
 * entry or exit message that is handed to InstantMessengerUploadService. Start ids are queued in
 * onStartCommand and taken in onHandleIntent, so each asynchronous answer stops the service with
 * its own intent's id. Per-intent fields are copied into locals before each request because the
 * next intent may overwrite them.
 */
package com.britera.sucworld.services

import android.app.IntentService
import android.content.Intent
import android.os.Handler
import android.os.ResultReceiver
import com.britera.sucworld.R
import com.britera.sucworld.broadcastreceivers.CallbackResultReceiver
import com.britera.sucworld.models.Message2
import com.britera.sucworld.models.StudentInfo
import com.britera.sucworld.network.DelegatingNetworkService
import com.britera.sucworld.network.NetworkServiceImpl
import com.britera.sucworld.utils.AndroidUtils
import com.britera.sucworld.utils.CommonUtils
import com.britera.sucworld.utils.DateUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.NetworkUtils
import com.britera.sucworld.utils.ApiEndpoints
import org.json.JSONArray
import org.json.JSONObject
import java.util.Calendar
import java.util.HashMap
import java.util.concurrent.ConcurrentLinkedQueue

class SendSmartAttendanceService : IntentService(SendSmartAttendanceService::class.java.name) {

    /**
     * Set only by the callback in requestStudentDetails and read by showAttendanceNotification for
     * the student's name.
     */
    private var studentInfo: StudentInfo? = null

    // Read on first use: the service has no context yet while it is being constructed.
    private val serviceUrls: ApiEndpoints by lazy { ApiEndpoints.getInstance(this) }

    private var organizationCode: String? = null

    private var uniqueCode: String? = null

    /**
     * Taken from the AttendanceType extra: 0 means entry, and any other value means exit.
     */
    private var attendanceType  = -1


    /**
     * The request goes out only when a network is available and the body builds without error. In
     * either failure case the reason is logged and no notification follows.
     */
    private fun fetchStudentDetails(uniqueCode: String?, attendanceType: Int, organizationCode: String?) {
        // get student information
        var tag = ""
        var error: String? = ""
        if (NetworkUtils.isNetworkAvailable(this)) {
            val jsonObj = JSONObject()
            val lJsonArray = JSONArray()
            try {
                jsonObj.put("StudentCode", uniqueCode)
                lJsonArray.put(jsonObj)
                val map = HashMap<String, String>()
                map["StudentInformation"] = lJsonArray.toString()
                // The lenient parse of HashMap.toString turns this into
                // {"StudentInformation":[{"StudentCode":...}]}.
                val jsonRequest = JSONObject(map.toString())
                requestStudentDetails(jsonRequest, uniqueCode, attendanceType, organizationCode)
                return
            } catch (e: Exception) {
                tag = "get student details request Exception"
                error = e.message
            }

        } else {
            tag = "get student details"
            error = getString(R.string.internet_fail)
        }

        DebugLog.logDebug(tag,error)

    }

    private fun requestStudentDetails(jsonRequest: JSONObject, uniqueCode: String?, attendanceType: Int, organizationCode: String?) {

        val url = serviceUrls.studentInformationUrl
        DebugLog.logInfo("get student details URL ", url)
        DebugLog.logInfo("get student details request ", jsonRequest.toString())
        val  apiService = NetworkServiceImpl.create()
        val networkService = DelegatingNetworkService(apiService)
        networkService.requestPost(
            this,
            url,
            jsonRequest
        ) { result ->
            // Each answer starts with no student, so a failed lookup reuses no earlier one.
            studentInfo = null
            try {
                if (result is JSONObject) {
                    DebugLog.logInfo("get student details response",result.toString())
                    // The result field is handed to CommonUtils.parseStatusResponse. Only the key
                    // "success" with a non-empty array is accepted, and only its first element is
                    // turned into StudentInfo by Gson.
                    val data =result.optString("StudentInformationResult","")
                    val parsedResult = CommonUtils.parseStatusResponse(this, data)
                    val key = parsedResult.key
                    val value = parsedResult.value
                    // A value that is not a String throws here, and the catch leaves studentInfo
                    // null.
                    val response = value as String
                    if (key == "success") {
                        val arr = JSONArray(response)
                        if (arr.length() > 0) {
                            val jsonObject = arr.getJSONObject(0)
                            val gson = com.google.gson.Gson()
                            val stdInfo = gson.fromJson(jsonObject.toString(), StudentInfo::class.java)
                            if (stdInfo != null) {
                                studentInfo = stdInfo
                            }
                        }
                    }

                } else if (result is String) {
                    DebugLog.logDebug("get student details Response error",result)
                }
            } catch (e: Exception) {
                DebugLog.logDebug("get student details Response Exception",e.message)
            } finally {
                // A local copy lets Kotlin smart-cast the mutable property, so the notification is
                // sent only when this answer yielded a student.
                val studentInfo = studentInfo
                if (studentInfo != null) {
                    showAttendanceNotification(uniqueCode, attendanceType, organizationCode)
                }
            }
        }
    }



    /**
     * Builds the entry or exit text and hands it, with the intent's codes, to
     * InstantMessengerUploadService, whose results go to a CallbackResultReceiver.
     */
    private fun showAttendanceNotification(uniqueCode: String?, attendanceType: Int, organizationCode: String?) {

        val calendar = Calendar.getInstance()
        val time = DateUtils.formatTime12Upper(calendar)
        val displayText: String
        val studentName = studentInfo?.studentName
        // Any non-zero type selects the exit message; for example, attendanceType 1 gives the exit
        // text.
        displayText = if (0 != attendanceType) {
            getString(R.string.attendance_notification_exit_message)
        } else {
            getString(R.string.attendance_notification_entry_message)
        }
        // The "#$" token is filled with the 12-hour time and the "$#" token with the student's
        // name.
        var text = AndroidUtils.replaceText(displayText, time, "#\$")

        text = AndroidUtils.replaceText(text, studentName, "\$#")



        val resultReceiver = CallbackResultReceiver(Handler())

        val message = Message2()

        // The same Calendar instant feeds both the displayed time and the message's millisecond
        // and date fields.
        val unixTime = calendar.timeInMillis
        message.setUnusedLong(unixTime)
        message.date = DateUtils.formatMillisDmy(unixTime.toString())
        message.time = DateUtils.formatMillisDmy(unixTime.toString())

        message.setUnusedToggle(false)
        message.messageId = -1
        message.messageTypeId = -1
        message.text = text
        message.setUnusedString("")
        message.priority = 0
        message.extra = ""

        InstantMessengerUploadService.start(this, organizationCode, 0, uniqueCode, 4, message, resultReceiver)
    }

    private fun finishService(startId: Int) {
        stopSelf(startId)
    }

    /**
     * Start ids in arrival order. IntentService hands intents to onHandleIntent in the same order,
     * so each poll pairs an intent with its own id.
     */
    private val startIds = ConcurrentLinkedQueue<Int>()
    private var currentStartId = -1

    /**
     * Records the id before IntentService queues the intent, so the id is already there when
     * onHandleIntent polls.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        startIds.add(startId)
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * Posts on a DelegatingNetworkService built for this call. The student lookup runs only when
     * the answer is a JSONObject; a String answer is logged as an error.
     */
    private fun submitAttendance(jsonRequest: JSONObject) {
        val url = serviceUrls.smartAttendanceUrl
        DebugLog.logInfo("Submit Student Attendance URL ", url)
        DebugLog.logInfo("Submit Student Attendance request ", jsonRequest.toString())
        val  apiService = NetworkServiceImpl.create()
        val networkService = DelegatingNetworkService(apiService)
        // This intent's values: a later intent overwrites the fields before this answer arrives.
        val uniqueCode = uniqueCode
        val attendanceType = attendanceType
        val organizationCode = organizationCode
        val startId = currentStartId
        networkService.requestPost(
            this,
            url,
            jsonRequest
        ) { result ->
            try {
                if (result is JSONObject) {
                    DebugLog.logInfo("Submit Student Attendance response",result.toString())
                    //after completion of submit attendance, fetch student detail for notification display
                    fetchStudentDetails(uniqueCode, attendanceType, organizationCode)
                } else if (result is String) {
                    DebugLog.logDebug("Submit Student Attendance Response error",result)
                }
            } catch (e: Exception) {
                DebugLog.logDebug("Submit Student Attendance Response Exception",e.message)
            } finally {
                // Runs on every outcome. It stops the service only when no later attendance
                // intent has been started, so queued intents are still handled.
                finishService(startId)
            }
        }

    }

    override fun onHandleIntent(intent: Intent?) {
        // -1 when the queue is empty; stopSelf(-1) then matches no start.
        currentStartId = startIds.poll() ?: -1
        val extras = intent?.extras

        if (extras != null) {

            try {
                val resultReceiver = extras.getParcelable<ResultReceiver>("Receiver")

                organizationCode = extras.getString("OrganizationCode")
                uniqueCode = extras.getString("UniqueCode")
                attendanceType = extras.getInt("AttendanceType")

                // Without a network, nothing is posted and no notification follows.
                if (NetworkUtils.isNetworkAvailable(this)) {

                    val lJsonArray = JSONArray()
                    val jsonObj = JSONObject()
                    jsonObj.put("Mode", "AutoAttendance")
                    jsonObj.put("UCode", uniqueCode)
                    jsonObj.put("IDCARDNO", "")
                    jsonObj.put("DeviceType", 1)
                    val c = Calendar.getInstance()
                    val currentDate = CommonUtils.formatDateTimeMdyHms(c)
                    // An exit sets OutTime to now and leaves InTime empty; an entry does the
                    // reverse. Both use CommonUtils' date-time format.
                    if (0 != attendanceType) {
                        jsonObj.put("InTime", "")
                        jsonObj.put("OutTime", currentDate)
                    } else {
                        jsonObj.put("InTime", currentDate)
                        jsonObj.put("OutTime", "")
                    }
                    jsonObj.put("CategoryId", 1)
                    jsonObj.put("CategoryName", "Smart Attendance")
                    jsonObj.put("CreatedBy", organizationCode)




                    lJsonArray.put(jsonObj)

                    val map = HashMap<String, String>()
                    map["SmartAttendance"] = lJsonArray.toString()
                    // Parses to {"SmartAttendance":[{...}]} through the same lenient
                    // HashMap.toString form.
                    val jsonRequest = JSONObject(map.toString())
                    submitAttendance(jsonRequest)
                }
            } catch (e: Exception) {
                DebugLog.logDebug("Exception occurred",e.message)
            }

        }
    }
}

/*
 * Runs scheduled report jobs that turn a school figure or a supplied message into speech saved as
 * an audio file, then hand that file to a broadcast receiver. onStartJob reads the organization
 * code and action from the job extras. For the fees or attendance action it posts a JSON request
 * whose callback builds the spoken message. For the voice-call action the message and title come
 * straight from the extras. On success, each path creates a TextToSpeech engine whose onInit
 * synthesizes the message into audioFile, and the utterance-done callback broadcasts the file and
 * finishes the job. These asynchronous steps share state only through the fields, so message and
 * audioFile must be set before initTextToSpeech, and jobParameters must be kept for the later
 * jobFinished calls.
 */
package com.britera.sucworld.services

import android.app.job.JobParameters
import android.app.job.JobService
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.PersistableBundle
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.text.TextUtils
import com.britera.sucworld.R
import com.britera.sucworld.broadcastreceivers.AutomaticReportsReceiver
import com.britera.sucworld.network.DelegatingNetworkService
import com.britera.sucworld.network.NetworkServiceImpl
import com.britera.sucworld.utils.AmountFormatter
import com.britera.sucworld.utils.ApiEndpoints
import com.britera.sucworld.utils.AndroidUtils
import com.britera.sucworld.utils.AppConstants
import com.britera.sucworld.utils.CommonUtils
import com.britera.sucworld.utils.DateUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.NetworkUtils
import com.britera.sucworld.utils.ObjectCache
import java.io.File
import java.util.Calendar
import java.util.HashMap
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

/**
 * Acts as its own TextToSpeech init listener, so initTextToSpeech passes this as both the context
 * and the listener.
 */
class AutomaticReportsService : JobService(), TextToSpeech.OnInitListener {
    private var textToSpeech: TextToSpeech? = null
    private var organizationCode: String? = null
    private var message: String? = null
    private var title: String? = null
    /**
     * Defaults to "0", so when the fees response carries no data row, the finally block speaks the
     * no-collections message.
     */
    private var feesCollection: String = "0"
    private var absenteeCount = 0
    private var audioFile: File? = null
    private var alarmAction: String? = null
    /**
     * Kept from onStartJob because jobFinished is called later from network and speech callbacks,
     * which have no other access to the parameters.
     */
    private var jobParameters: JobParameters? = null
    override fun onCreate() {
        super.onCreate()
        DebugLog.logInfo("Service", "AutomaticReportsService")
    }

    /**
     * synthesizeToFile only queues the work, so SUCCESS means queued, not written. The broadcast
     * is therefore posted when the engine reports the utterance done rather than sent on return.
     */
    override fun onInit(status: Int) {
        if (status == TextToSpeech.SUCCESS) {
            textToSpeech?.setLanguage(Locale.ENGLISH)
            val params = Bundle()
            params.putString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, message)
            // The Handler binds to the looper of the thread running onInit. The utterance
            // callbacks use it to hand the broadcast and finishJob back to that thread instead of
            // running them on the engine's callback thread.
            val handler = Handler()
            textToSpeech?.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
                override fun onStart(utteranceId: String?) {
                }

                override fun onDone(utteranceId: String?) {
                    handler.post(broadcastRunnable)
                }

                override fun onError(utteranceId: String?) {
                    handler.post { finishJob() }
                }
            })
            val speechStatus = textToSpeech?.synthesizeToFile(message, params, audioFile, TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID)
            // A non-SUCCESS return means the request was never queued, so no progress callback
            // will follow and the job must end here.
            if (speechStatus != TextToSpeech.SUCCESS) {
                finishJob()
            }
        } else {
            // Engine init failed and nothing can be synthesized, so the job ends without a
            // broadcast.
            finishJob()
        }
    }

    /**
     * Returns true when the work continues asynchronously through the network callback and the
     * speech engine init, and false when there is nothing to run. The job stays active until
     * jobFinished is called.
     */
    override fun onStartJob(params: JobParameters?): Boolean {
        var bundle: PersistableBundle? = null
        if (params != null)
            bundle = params.extras
        // Stored even when null, since every later jobFinished call reads this field.
        this.jobParameters = params
        if (bundle != null) {
            organizationCode = bundle.getString("OrganizationCode")
            alarmAction = bundle.getString("AlarmAction")
        }
        // only run when login information is cached
        val loginInformation = ObjectCache.loadObject("cache_login_information", this)
        if (loginInformation != null) {
            when (alarmAction) {
                AppConstants.feesReportAction -> {
                    // Returning false right away tells JobScheduler that no work is pending, so
                    // jobFinished is not needed on this path.
                    if (!NetworkUtils.isNetworkAvailable(this)) return false
                    // The file is created before the request so that the speech step, reached
                    // later from the network callback, has a target.
                    audioFile = AndroidUtils.createTimestampedFile("fees.mp3")
                    sendFeesRequest()
                }
                AppConstants.attendanceReportAction -> {
                    if (!NetworkUtils.isNetworkAvailable(this)) return false
                    audioFile = AndroidUtils.createTimestampedFile("absentees.mp3")
                    sendDailyAttendance()
                }
                AppConstants.smsVoiceCallsAction -> {
                    audioFile = AndroidUtils.createTimestampedFile("voice_calls.mp3")
                    // No request is needed here: message and title come from the extras, and a
                    // missing key leaves them null.
                    message = bundle?.getString("message")
                    title = bundle?.getString("title")
                    initTextToSpeech()
                }
                else -> return false
            }
        } else {
            return false
        }
        return true
    }

    override fun onStopJob(params: JobParameters?): Boolean {
        stopSpeech()
        // Returning true asks JobScheduler to reschedule a job that was stopped before it
        // finished.
        return true
    }

    private fun sendDailyAttendance() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            val calendar = Calendar.getInstance()
            val jsonObject = JSONObject()
            val jsonArray = JSONArray()
            try {
                jsonObject.put("OCODE", organizationCode)
                jsonObject.put("CLASSID", "")
                jsonObject.put("AttDay", calendar[Calendar.DAY_OF_MONTH])
                // Calendar.MONTH counts from 0, so March reads as 2 and is sent as 3. AttDay is
                // the plain day of the month.
                jsonObject.put("AttMonth", calendar[Calendar.MONTH] + 1)
                jsonObject.put("MODE", 1)
                jsonArray.put(jsonObject)
                val params: MutableMap<String, String> = HashMap()
                params["DayAttendence"] = jsonArray.toString()
                // params.toString() renders the map as text such as {DayAttendence=[{...}]}, which
                // the JSONObject constructor parses into the request body. If parsing throws, the
                // catch only logs it.
                val request = JSONObject(params.toString())
                postAbsenteesRequest(request)
            } catch (e: Exception) {
                DebugLog.logDebug("Organization Fees Collection Exception", e.message)
            }
        }
    }

    private fun sendFeesRequest() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            val calendar = Calendar.getInstance()
            val fromDate = DateUtils.formatDateMdyUpper(calendar)
            // A lenient Calendar rolls an overflowing DAY_OF_MONTH into the next month, so ToDate
            // is always tomorrow; for example, the 31st gives the 1st of the following month.
            calendar[Calendar.DAY_OF_MONTH] = calendar[Calendar.DAY_OF_MONTH] + 1
            val toDate = DateUtils.formatDateMdyUpper(calendar)
            val params: MutableMap<String, String>
            val jsonObject = JSONObject()
            val jsonArray = JSONArray()
            try {
                jsonObject.put("Mode", 2)
                jsonObject.put("OCODE", organizationCode)
                jsonObject.put("FromDate", fromDate)
                jsonObject.put("ToDate", toDate)
                jsonArray.put(jsonObject)
                params = HashMap()
                params["FEES"] = jsonArray.toString()
                // Uses the same map-to-text round trip as the attendance request, with the array
                // under the FEES key.
                val request = JSONObject(params.toString())
                postFeesRequest(request)
            } catch (e: Exception) {
                DebugLog.logDebug("Organization Fees Collection Exception", e.message)
            }
        }
    }

    private fun postFeesRequest(request: JSONObject) {
        val endpoints = ApiEndpoints.getInstance(this)
        val url = endpoints.schoolFeesCollectionUrl
        DebugLog.logInfo("get organization fees collection request url", url)
        DebugLog.logInfo("get organization fees collection request", request.toString())
        // requestPost completes through this lambda. The job stays active until the lambda either
        // calls jobFinished or starts speech.
        DelegatingNetworkService(NetworkServiceImpl.create()).requestPost(this, url, request) { response ->
            var failed = false
            try {
                if (response is JSONObject) {
                    DebugLog.logInfo("get organization fees collection response", response.toString())
                    // A missing or non-string result makes this cast throw. The catch logs it and
                    // marks the request failed, so the job finishes without speaking.
                    val paymentResult = response.opt("SchoolFeesCollectionResult") as String
                    // parseStatusResponse yields a status key and a data value. Only a key equal
                    // to success, in any letter case, lets the data be read.
                    val parsedResult = CommonUtils.parseStatusResponse(this@AutomaticReportsService, paymentResult)
                    val parsedData = parsedResult.value as String
                    if (parsedResult.key.equals("success", ignoreCase = true)) {
                        if (!TextUtils.isEmpty(parsedData)) {
                            val jsonArray: JSONArray?
                            jsonArray = JSONArray(parsedData)
                            // Only the first row is read. An empty array keeps the current
                            // feesCollection.
                            if (jsonArray.length() > 0) {
                                val organizationJsonObject = jsonArray.getJSONObject(0)
                                feesCollection = organizationJsonObject.optString("SchoolFeesCollection", "0")
                            }
                        }
                    }
                } else if (response is String) {
                    DebugLog.logInfo("get organization fees collection response error", response)
                    failed = true
                }
            } catch (e: Exception) {
                DebugLog.logInfo("get organization fees collection response exception", e.message)
                failed = true
            } finally {
                // Runs on success and failure alike, so message is always rebuilt, though it is
                // spoken only when failed is false. A zero value picks the no-collections message;
                // a nonzero value is formatted by AmountFormatter and replaces the #$ marker in
                // the template.
                val intValue = CommonUtils.parseIntOrZero(feesCollection)
                if (intValue != null && intValue == 0) {
                    message = getString(R.string.today_no_fees_collections_voice_message)
                } else {
                    val formattedFeesCollection = AmountFormatter.format(intValue!!)
                    message = AndroidUtils.replaceText(getString(R.string.total_fees_collection_amount_voice_message), formattedFeesCollection, "#$")
                }
                // The failed path calls jobFinished directly because no speech engine exists yet
                // to shut down.
                if (failed) jobFinished(jobParameters, false) else initTextToSpeech()
            }
        }
    }

    private fun postAbsenteesRequest(request: JSONObject) {
        val endpoints = ApiEndpoints.getInstance(this)
        val url = endpoints.dayAttendenceUrl
        DebugLog.logInfo("get total Students absentees list request url", url)
        DebugLog.logInfo("get total Students absentees list request", request.toString())
        DelegatingNetworkService(NetworkServiceImpl.create()).requestPost(this, url, request) { response ->
            var failed = false
            try {
                if (response is JSONObject) {
                    DebugLog.logInfo("get total Students absentees list response", response.toString())
                    // As in the fees callback, a missing or non-string result throws here, and the
                    // catch marks the request failed.
                    val attendanceResult = response.opt("GetDayAttendenceResult") as String
                    var attendanceAbsentees: JSONArray
                    if (!TextUtils.isEmpty(attendanceResult)) {
                        attendanceAbsentees = JSONArray(attendanceResult)
                        // Each element of the returned array counts as one absentee, so a
                        // three-element array gives absenteeCount 3.
                        absenteeCount = attendanceAbsentees.length()
                    } else {
                        absenteeCount = 0
                    }
                } else if (response is String) {
                    DebugLog.logInfo("get total Students absentees list response error", response)
                    failed = true
                }
            } catch (e: Exception) {
                DebugLog.logInfo("get total Students absentees list response exception", e.message)
                failed = true
            } finally {
                // A count of 3 is formatted and fills the #$ marker of the absent-students
                // template. Zero, including an empty result, picks the no-absentees message.
                if (absenteeCount != 0) {
                    val formatedCount = AmountFormatter.format(absenteeCount)
                    message = AndroidUtils.replaceText(getString(R.string.today_total_absent_students_voice_message), formatedCount, "#$")
                } else {
                    message = getString(R.string.today_no_absentees_voice_message)
                }
                if (failed) jobFinished(jobParameters, false) else initTextToSpeech()
            }
        }
    }

    /**
     * Posted when the engine reports synthesis done. It runs on the thread whose looper created the
     * Handler.
     */
    private val broadcastRunnable = object : Runnable {
        override fun run() {
            if (!TextUtils.isEmpty(audioFile.toString())) {
                sendAudioBroadcast()
            }
        }
    }

    private fun sendAudioBroadcast() {
        val intent = Intent(this, AutomaticReportsReceiver::class.java)
        // File is Serializable, so the receiver gets the File object itself under AudioFilePath
        // rather than a path string.
        intent.putExtra("AudioFilePath", audioFile)
        intent.putExtra("title", title)
        sendBroadcast(intent)
        // The job ends only after the broadcast is sent, so the receiver is handed the file before
        // the engine is shut down.
        finishJob()
    }

    /**
     * Passing false means a finished report is not rescheduled. Speech is stopped afterwards,
     * which also makes a later onStopJob do nothing.
     */
    private fun finishJob() {
        jobFinished(jobParameters, false)
        stopSpeech()
    }

    private fun initTextToSpeech() {
        // Construction binds to the engine asynchronously. onInit runs later and reads message and
        // audioFile, so both must already be set.
        textToSpeech = TextToSpeech(this, this)
    }

    private fun stopSpeech() {
        DebugLog.logInfo("TextToSpeech", "stopPlayMessage")
        if (textToSpeech != null) {
            textToSpeech!!.stop()
            textToSpeech!!.shutdown()
            // stop discards any queued utterances and shutdown releases the engine. A released
            // engine cannot be reused, so a new report needs initTextToSpeech again.
            textToSpeech = null
        }
    }
}

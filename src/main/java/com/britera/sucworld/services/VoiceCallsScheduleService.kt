/*
 * Turns one SelectionState into a TimeBasedNotifications request and posts it to ApiEndpoints'
 * timeBasedNotificationsUrl. onHandleWork stores the model in a field. submitTimeBasedNotification
 * then maps its fields into a one-element JSON array, and submitNotificationRequest sends it. The
 * response goes to SubmitNotificationResponseHandler, which only logs it.
 */
package com.britera.sucworld.services

import android.content.Context
import android.content.Intent
import android.os.ResultReceiver
import android.support.v4.app.JobIntentService
import com.britera.sucworld.broadcastreceivers.CallbackResultReceiver
import com.britera.sucworld.models.SelectionState
import com.britera.sucworld.network.DelegatingNetworkService
import com.britera.sucworld.network.NetworkServiceImpl
import com.britera.sucworld.utils.ApiEndpoints
import com.britera.sucworld.utils.AppConstants
import com.britera.sucworld.utils.DateUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.NetworkUtils
import org.json.JSONArray
import org.json.JSONObject
import java.util.HashMap

/**
 * Work arrives through enqueue() with job id AppConstants.VOICE_CALLS_SCHEDULE_JOB_ID.
 * JobIntentService requires the same id for all work enqueued for this class.
 */
class VoiceCallsScheduleService : JobIntentService() {

    /**
     * Written by onHandleWork just before submitTimeBasedNotification reads it; it holds the last
     * job's model.
     */
    private var voiceCallsModel: SelectionState? = null

    /**
     * Handles incoming intents.
     */
    override fun onHandleWork(intent: Intent) {
        val extras = intent.extras

        if (extras != null) {
            // The cast is non-null: if enqueue was given a null model, the extra is null and this
            // throws, with no catch in onHandleWork.
            voiceCallsModel = extras.getSerializable("VoiceCallsDetails") as SelectionState

            val callbackResultReceiver: ResultReceiver? = extras.getParcelable("ResultReceiver")
        } else {
            // A job without extras sends nothing.
            return
        }

        submitTimeBasedNotification()
    }

    /**
     * Constructing the request and submits
     */
    private fun submitTimeBasedNotification() {


        // Without network the job ends with no request and no retry.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            return
        }

        val payloadJson = JSONObject()
        val lJsonArray = JSONArray()
        try {
            // The model's title is sent both as OrganisationCode and as CreatedBy.
            payloadJson.put("OrganisationCode", voiceCallsModel?.title)
            payloadJson.put("ClassId", voiceCallsModel?.selectedId)
            payloadJson.put("StaffId", voiceCallsModel?.extra)
            payloadJson.put("StudentCode", voiceCallsModel?.value)
            // MessageTypeId, SenderTypeId, ModuleId, VisibleID and ExamID are the same for every
            // request.
            payloadJson.put("MessageTypeId", 1)
            payloadJson.put("SenderTypeId", 1)
            payloadJson.put("PushToId", voiceCallsModel?.selectedIndex)
            payloadJson.put("ModuleId", 4)
            payloadJson.put("VisibleID", 1)
            payloadJson.put("Title", voiceCallsModel?.subtitle)
            payloadJson.put("Text", voiceCallsModel?.dateText)
            payloadJson.put("ExamID", -1)
            payloadJson.put("DateTime", DateUtils.formatDateTimeDmy(voiceCallsModel?.calendar))
            payloadJson.put("CreatedBy", voiceCallsModel?.title)
            lJsonArray.put(payloadJson)

            val paramMap = HashMap<String, String>()
            paramMap.put("TimeBasedNotifications", lJsonArray.toString())
            // HashMap.toString gives {TimeBasedNotifications=[...]}, which Android's JSONObject
            // reads with '=' as the key separator.
            submitNotificationRequest(JSONObject(paramMap.toString()))
        } catch (e: Exception) {
            // Exceptions from building or sending the request end here, logged only.
            DebugLog.logDebug("Exception", e.message)
        }

    }

    /**
     * Hits the API with the requested parameters
     */
    private fun submitNotificationRequest(jsonObject: JSONObject) {

        val apiUrl = ApiEndpoints.getInstance(this).timeBasedNotificationsUrl
        DebugLog.logInfo("submit voice selection URL ", apiUrl)
        DebugLog.logInfo("submit voice selection request ", jsonObject.toString())

        val networkService = NetworkServiceImpl.create()
        // The shared handler object only logs the response; nothing is reported back to the
        // caller.
        DelegatingNetworkService(networkService).requestPost(this, apiUrl, jsonObject, SubmitNotificationResponseHandler)

    }

    companion object {
        fun enqueue(context: Context, model: SelectionState?, workerResultReceiver: CallbackResultReceiver) {
            val intent = Intent(context, VoiceCallsScheduleService::class.java)
            intent.putExtra("ResultReceiver", workerResultReceiver)
            intent.putExtra("VoiceCallsDetails", model)
            // The job id comes from AppConstants and is the same for every enqueue call of this
            // class.
            JobIntentService.enqueueWork(context, VoiceCallsScheduleService::class.java, AppConstants.VOICE_CALLS_SCHEDULE_JOB_ID, intent)
        }

    }

}

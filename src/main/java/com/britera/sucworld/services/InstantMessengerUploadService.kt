/*
 * Sends one messenger message, either text only or text with a photo, for each enqueued work item.
 * start packs the arguments into an intent and enqueues it. onHandleWork unpacks them into fields.
 * sendMessage builds a one-element SUCMessenger request, and submitMessage posts it. On a success
 * response, the server's MessageId is parsed to an int, written into the Message2, and the whole
 * object is returned through the ResultReceiver. Failures, a missing network and exceptions are
 * only logged, so the receiver hears nothing in those cases. JobIntentService handles work items
 * one at a time, and each one overwrites the shared fields before using them.
 */
package com.britera.sucworld.services

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.ResultReceiver
import android.support.v4.app.JobIntentService
import android.text.TextUtils
import com.britera.sucworld.R
import com.britera.sucworld.broadcastreceivers.CallbackResultReceiver
import com.britera.sucworld.models.Message2
import com.britera.sucworld.network.DelegatingNetworkService
import com.britera.sucworld.network.NetworkServiceImpl
import com.britera.sucworld.utils.AndroidUtils
import com.britera.sucworld.utils.ApiEndpoints
import com.britera.sucworld.utils.AppConstants
import com.britera.sucworld.utils.CommonUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.NetworkUtils
import org.json.JSONArray
import org.json.JSONObject
import java.util.HashMap

class InstantMessengerUploadService : JobIntentService() {
    private var organizationCode: String? = null
    private var selectedStudentCode: String? = null
    private var resultReceiver: ResultReceiver? = null
    private val serviceUrls by lazy { ApiEndpoints.getInstance(this) }
    private var receiverTypeId = -1
    private var classId = -1

    companion object {
        /**
         * classId and selectedStudentCode travel under the keys SelectedClassDetails and
         * SelectedStudentDetails. onHandleWork must read them under the same keys, as an Int and a
         * String.
         */
        fun start(
            context: Context, organizationCode: String?, classId: Int,
            selectedStudentCode: String?, receiverTypeId: Int,
            instantMessengerDetails: Message2, workerResultReceiver: CallbackResultReceiver
        ) {
            val intent = Intent(context, InstantMessengerUploadService::class.java)
            intent.putExtra("ResultReceiver", workerResultReceiver)
            intent.putExtra("OrganizationCode", organizationCode)
            intent.putExtra("SelectedClassDetails", classId)
            intent.putExtra("SelectedStudentDetails", selectedStudentCode)
            intent.putExtra("InstantMessengerDetails", instantMessengerDetails)
            intent.putExtra("ReceiverTypeID", receiverTypeId)
            // JobIntentService requires every enqueue for this service class to use the same job
            // id, here AppConstants.INSTANT_MESSENGER_UPLOAD_JOB_ID.
            enqueueWork(
                context, InstantMessengerUploadService::class.java,
                AppConstants.INSTANT_MESSENGER_UPLOAD_JOB_ID, intent
            )
        }
    }

    /**
     * Without extras, nothing is sent and no result is delivered. Bundle.getInt gives 0 when
     * ReceiverTypeID or SelectedClassDetails is missing.
     */
    override fun onHandleWork(intent: Intent) {
        val bundle = intent.extras
        if (bundle != null) {
            organizationCode = bundle.getString("OrganizationCode")
            classId = bundle.getInt("SelectedClassDetails")
            selectedStudentCode = bundle.getString("SelectedStudentDetails")
            receiverTypeId = bundle.getInt("ReceiverTypeID")
            resultReceiver = bundle.getParcelable("ResultReceiver")
            val instantMessengerDetails =
                bundle.getSerializable("InstantMessengerDetails") as Message2
            sendMessage(instantMessengerDetails)
        }
    }

    private fun sendMessage(instantMessengerDetails: Message2?) {
        // The network is checked before any work is done. With no network, the message is dropped
        // after a log line and the receiver is never called.
        if (NetworkUtils.isNetworkAvailable(this)) {
            val requestObj = JSONObject()
            val requestArray = JSONArray()
            try {
                // Uses the same split as the image service, except that type 4 sends StudentCode
                // with an empty ClassId. For example, receiverTypeId 2 with classId 7 gives
                // ClassId 7 and empty StaffId and StudentCode. Any other type puts none of the
                // three keys, and a null student code drops the StudentCode key.
                when (receiverTypeId) {
                    5, 3 -> {
                        requestObj.put("StaffId", "")
                        requestObj.put("ClassId", "")
                        requestObj.put("StudentCode", "")
                    }
                    2 -> {
                        requestObj.put("StaffId", "")
                        requestObj.put("StudentCode", "")
                        requestObj.put("ClassId", classId)
                    }
                    4 -> {
                        requestObj.put("StaffId", "")
                        requestObj.put("StudentCode", selectedStudentCode)
                        requestObj.put("ClassId", "")
                    }
                }
                requestObj.put("Mode", "SendMessage")
                requestObj.put("OrganisationCode", organizationCode)
                requestObj.put("MessageName", organizationCode)
                requestObj.put("SenderTypeId", 1)
                requestObj.put("SenderTypeName", "Organization")
                requestObj.put("ReceiverTypeId", receiverTypeId)
                requestObj.put("ReceiverTypeName", 5)
                requestObj.put("Title", "")
                // A null Message2 or null text leaves the Text key out, because org.json's put
                // removes a key when the value is null.
                requestObj.put("Text", instantMessengerDetails?.text)
                requestObj.put("CreatedBy", organizationCode)
                requestObj.put("BCT", 1)
                val selectedPhoto = instantMessengerDetails?.extra
                // The photo path in extra decides the message type. If a path is present, the
                // message gets MessageTypeId 3 and the encoded image, or an empty Image when
                // encoding returns empty. If there is no path, it gets MessageTypeId 1, the name
                // TEXT and an empty Image.
                if (!TextUtils.isEmpty(selectedPhoto)) {
                    requestObj.put("MessageTypeId", 3)
                    requestObj.put("MessageTypeName", "")
                    val base64Image =
                        AndroidUtils.encodeScaledImageBase64(selectedPhoto)
                    if (!TextUtils.isEmpty(base64Image)) {
                        requestObj.put("Image", base64Image)
                    } else {
                        requestObj.put("Image", "")
                    }
                } else {
                    requestObj.put("MessageTypeId", 1)
                    requestObj.put("MessageTypeName", "TEXT")
                    requestObj.put("Image", "")
                }
                requestArray.put(requestObj)
                val map = HashMap<String, String>()
                map["SUCMessenger"] = requestArray.toString()
                // the map's string form is read back leniently as a JSON object
                submitMessage(JSONObject(map.toString()), instantMessengerDetails)
            } catch (e: Exception) {
                // Exceptions while encoding or building the request are logged, and no result is
                // sent.
                DebugLog.logDebug("Exception", e.message)
            }
        } else {
            DebugLog.logDebug("Network Error", getString(R.string.internet_fail))
        }
    }

    private fun submitMessage(requestObject: JSONObject, instantMessengerDetails: Message2?) {
        val url = serviceUrls.sucMessengerUrl!!
        val networkService = DelegatingNetworkService(NetworkServiceImpl.create()
        )
        DebugLog.logInfo("submit instant message request url", url)
        DebugLog.logInfo("submit instant message request",requestObject.toString())
        // The receiver is copied for the callback, so a later work item reassigning the field does
        // not change where this result goes.
        val receiver = resultReceiver
        networkService.requestPost(this, url, requestObject)
        { response ->
            try {
                when (response) {
                    is JSONObject -> {
                        DebugLog.logInfo("submit instant message response", response.toString())
                        val result =
                            response.opt("SUCMessengerResult") as String
                        val parsedResult = CommonUtils.parseStatusResponse(this, result)
                        val value = parsedResult.value as String
                        // The value is not checked for emptiness here. JSONArray("") throws, and
                        // the catch below only logs it.
                        if (parsedResult.key == "success") {
                            val messageArray = JSONArray(value)
                            if (messageArray.length() > 0) {
                                val messageObj = messageArray.getJSONObject(0)
                                // deliverResult treats a parsed id of -1 as no id and sends
                                // nothing for it.
                                val messageId = CommonUtils.parseDigitsInt(
                                    messageObj.optString("MessageId")
                                )
                                deliverResult(messageId, instantMessengerDetails, receiver)
                            }
                        } else {
                            // Only a generic string is logged for a non-success key. The server's
                            // value is not logged.
                            DebugLog.logInfo(
                                "submit instant message response error",
                                getString(R.string.no_information_available)
                            )
                        }
                    }
                    is String -> {
                        DebugLog.logInfo("submit instant message response error", response)
                    }
                }
            } catch (e: Exception) {
                DebugLog.logInfo("submit instant message response exception", e.message)
            }
        }
    }

    /**
     * Sends a result only when messageId is not -1. It first writes the id into the same Message2
     * instance this work item deserialized, so the receiver gets the message's original fields
     * plus its server id, always with result code 0.
     */
    private fun deliverResult(messageId: Int, instantMessengerDetails: Message2?, receiver: ResultReceiver?) {
        if (messageId != -1) {
            val resultData = Bundle()
            instantMessengerDetails?.messageId = messageId
            resultData.putSerializable("InstantMessengerDetails", instantMessengerDetails)
            receiver?.send(0, resultData)
        }
    }
}

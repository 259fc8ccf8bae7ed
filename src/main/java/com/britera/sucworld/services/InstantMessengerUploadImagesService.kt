/*
 * Uploads one photo per queued intent as an image message and reports the outcome to the caller.
 * onHandleIntent copies the intent's extras into fields. uploadImages base64-encodes the photo and
 * builds a one-element SUCMessenger request array. submitMessage posts that request and answers
 * through the ResultReceiver. The fields are reused by every intent, so submitMessage copies the
 * receiver, temp id and position into locals before posting. Start ids are queued in
 * onStartCommand so that each handled intent can stop the service with its own id once the
 * response callback runs.
 */
package com.britera.sucworld.services

import android.app.IntentService
import android.content.Intent
import android.os.Bundle
import android.os.ResultReceiver
import android.text.TextUtils
import com.britera.sucworld.models.ClassDetails
import com.britera.sucworld.models.StudentInfo2
import com.britera.sucworld.network.DelegatingNetworkService
import com.britera.sucworld.network.NetworkServiceImpl
import com.britera.sucworld.utils.AndroidUtils
import com.britera.sucworld.utils.ApiEndpoints
import com.britera.sucworld.utils.CommonUtils
import com.britera.sucworld.utils.DebugLog
import org.json.JSONArray
import org.json.JSONObject
import java.util.HashMap
import java.util.concurrent.ConcurrentLinkedQueue

class InstantMessengerUploadImagesService : IntentService(InstantMessengerUploadImagesService::class.java.name) {

    /**
     * Service.stopSelf(int) stops the service only when the id given is the most recent start id.
     * Starts that arrive after currentStartId therefore keep the service running.
     */
    private fun stopSelfService() {
        this.stopSelf(currentStartId)
    }

    /**
     * Holds start ids in arrival order. IntentService handles intents in that same order, so
     * onHandleIntent polls the head to pair each intent with its id. The queue is concurrent
     * because onStartCommand runs on the main thread while onHandleIntent runs on the worker
     * thread.
     */
    private val startIds = ConcurrentLinkedQueue<Int>()
    /**
     * Stays -1 when the queue was empty at poll time.
     */
    private var currentStartId = -1

    /**
     * The id is queued before the super call, because that call hands the intent to the worker
     * thread and the id must already be waiting when onHandleIntent polls.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        startIds.add(startId)
        return super.onStartCommand(intent, flags, startId)
    }

    private var organizationCode: String? = null
    private var selectedPhoto: String? = null
    private var selectedClassDetails: ClassDetails? = null
    private var selectedStudentDetails: StudentInfo2? = null
    private var resultReceiver: ResultReceiver? = null
    /**
     * Resolved on first use, which happens in submitMessage on the worker thread.
     */
    private val serviceUrls: ApiEndpoints by lazy { ApiEndpoints.getInstance(this) }
    /**
     * These three stay -1 until an intent with extras arrives. After that, Bundle.getInt gives 0
     * for any missing key.
     */
    private var receiverTypeId = -1
    private var position = -1
    private var tempId = -1

    override fun onHandleIntent(intent: Intent?) {
        // The poll happens before the extras are checked, so the queue stays in step with the
        // intents even when an intent has no extras.
        currentStartId = startIds.poll() ?: -1
        val bundle = intent?.extras
        // With no extras, the fields keep the previous intent's values (or their initial null and
        // -1), and uploadImages still runs.
        if (bundle != null) {
            organizationCode = bundle.getString("OrganizationCode")
            selectedPhoto = bundle.getString("SelectedPhoto")
            selectedClassDetails =
                bundle.getSerializable("SelectedClassDetails") as ClassDetails
            selectedStudentDetails =
                bundle.getSerializable("SelectedStudentDetails") as StudentInfo2
            receiverTypeId = bundle.getInt("ReceiverTypeID")
            resultReceiver =
                bundle.getParcelable("ResultReceiver")
            position = bundle.getInt("Position")
            tempId = bundle.getInt("TempID")
        }
        uploadImages()
    }

    /**
     * Does nothing when no photo path is set or when encoding returns an empty string. In that
     * case nothing is posted and the ResultReceiver is never called.
     */
    private fun uploadImages() {
        if (!TextUtils.isEmpty(selectedPhoto)) {
            val base64Image = AndroidUtils.encodeScaledImageBase64(selectedPhoto)
            if (!TextUtils.isEmpty(base64Image)) {
                val map = HashMap<String, String>()
                val requestObj = JSONObject()
                val requestArray = JSONArray()
                try {
                    // Decides which id fields are filled. Types 5 and 3 send all three ids as
                    // empty strings. Type 2 fills only ClassId. Type 4 fills ClassId and
                    // StudentCode. Any other value puts none of the three keys. org.json's put
                    // drops a key whose value is null, such as a null class id.
                    when (receiverTypeId) {
                        5, 3 -> {
                            requestObj.put("StaffId", "")
                            requestObj.put("ClassId", "")
                            requestObj.put("StudentCode", "")
                        }
                        2 -> {
                            requestObj.put("StaffId", "")
                            requestObj.put("StudentCode", "")
                            requestObj.put("ClassId", selectedClassDetails?.id)
                        }
                        4 -> {
                            requestObj.put("StaffId", "")
                            requestObj.put("StudentCode", selectedStudentDetails?.studentCode)
                            requestObj.put("ClassId", selectedClassDetails?.id)
                        }
                    }
                    // The fields from here on are the same for every receiver type. MessageTypeId
                    // 3 is the same value the text-and-photo service uses when a photo is
                    // attached.
                    requestObj.put("Mode", "SendMessage")
                    requestObj.put("OrganisationCode", organizationCode)
                    requestObj.put("MessageName", organizationCode)
                    requestObj.put("MessageTypeId", 3)
                    requestObj.put("MessageTypeName", "")
                    requestObj.put("SenderTypeId", 1)
                    requestObj.put("SenderTypeName", "Organization")
                    requestObj.put("ReceiverTypeId", receiverTypeId)
                    requestObj.put("ReceiverTypeName", 5)
                    requestObj.put("Title", "")
                    requestObj.put("Image", base64Image)
                    requestObj.put("Text", "")
                    requestObj.put("CreatedBy", organizationCode)
                    requestObj.put("BCT", 1)
                    requestArray.put(requestObj)
                    // HashMap.toString renders this as
                    // {SUCMessenger=[{"Mode":"SendMessage",...}]}, which is the text parsed on the
                    // next line.
                    map["SUCMessenger"] = requestArray.toString()
                    // the map's string form is read back leniently as a JSON object
                    submitMessage(JSONObject(map.toString()))
                } catch (e: Exception) {
                    // Any failure while encoding or building the request is only logged. No result
                    // is sent.
                    DebugLog.logDebug("Submit Exception", e.message)
                }
            }
        }
    }

    private fun submitMessage(requestObject: JSONObject) {
        val url = serviceUrls.sucMessengerUrl!!
        val networkService = DelegatingNetworkService(NetworkServiceImpl.create()
        )
        DebugLog.logInfo("submit instant message request url", url)
        DebugLog.logInfo("submit instant message request",requestObject.toString())
        // Set only from a success response with a non-empty array. If it stays null, the finally
        // block reports a failure.
        var messageId: String? = null
        // Copied to locals so the callback reports this request's values even if the fields are
        // reassigned later.
        val receiver = resultReceiver
        val sentTempId = tempId
        val sentPosition = position
        networkService.requestPost(this, url, requestObject)
        { response ->
            try {
                when (response) {
                    is JSONObject -> {
                        DebugLog.logInfo("submit instant message response", response.toString())
                        // This cast throws when SUCMessengerResult is missing or not a string. The
                        // catch below logs it, and finally still reports a failure.
                        val result =
                            response.opt("SUCMessengerResult") as String
                        val parsedResult = CommonUtils.parseStatusResponse(this, result)
                        val value = parsedResult.value as String
                        // Needs a success key and a non-empty value. The value is read as a JSON
                        // array whose first element holds MessageId: for example,
                        // [{"MessageId":"12"}] gives "12". optString returns an empty string for a
                        // missing key, and that counts as a failure.
                        if (parsedResult.key == "success" && !TextUtils.isEmpty(value)) {
                            val messageArray = JSONArray(value)
                            if (messageArray.length() > 0) {
                                val messageObj = messageArray.getJSONObject(0)
                                messageId = messageObj.optString("MessageId")
                            }
                        }
                    }
                    is String -> {
                        DebugLog.logInfo("submit instant message response error", response)
                    }
                }
            } catch (e: Exception) {
                DebugLog.logInfo("submit instant message response exception", e.message)
            } finally {
                // Runs every time this callback runs, including on error strings and exceptions.
                // So the receiver hears back once per post, and a stop is requested each time.
                val resultData = Bundle()
                if (!TextUtils.isEmpty(messageId)) {//success
                    resultData.putString("messageID", messageId)
                    resultData.putBoolean("STATUS",true)
                } else {//failure
                    resultData.putBoolean("STATUS",false)
                }
                // TempID and Position repeat the intent's values so the caller can match this
                // result to the request it sent.
                resultData.putInt("TempID", sentTempId)
                resultData.putInt("Position", sentPosition)
                receiver?.send(0, resultData)
                stopSelfService()
            }
        }
    }
}

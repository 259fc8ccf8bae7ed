/*
 * Uploads one homework attachment per intent. The Submission's attachment image is re-encoded,
 * Base64-encoded and posted under HomeworkAttachements, with the unique code as both SCODE and
 * CreatedBy. The receiver and submission are read into fields, then copied to locals that the
 * response callback uses. On a "success" result the first returned ID is stored in the
 * submission's position, and the submission is flagged uploaded and sent to the ResultReceiver
 * with code 0; other outcomes are only logged.
 */
package com.britera.sucworld.services

import android.app.IntentService
import android.content.Intent
import android.os.Bundle
import android.os.ResultReceiver
import android.text.TextUtils
import com.britera.sucworld.models.Submission
import com.britera.sucworld.network.DelegatingNetworkService
import com.britera.sucworld.network.NetworkServiceImpl
import com.britera.sucworld.utils.AndroidUtils
import com.britera.sucworld.utils.ApiEndpoints
import com.britera.sucworld.utils.CommonUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.NetworkUtils
import org.json.JSONArray
import org.json.JSONObject
import java.util.HashMap

class UploadHomeWorkSubmissionService : IntentService(UploadGalleryPhotosService::class.java.getName()) {

    /*
	 * Result receiver to get result back in Activity
	 */
    private var mReceiver: ResultReceiver? = null

    private var uniqueCode: String? = null

    /*
     * Model to which we need to upload the attachments
     */
    private var homeWorkDetails: Submission? = null

    override fun onHandleIntent(intent: Intent?) {
        val bundle = intent?.extras

        try {
            mReceiver = bundle?.getParcelable("BroadCastReceiver")
            // The nullable cast lets a missing extra yield null, so the HomeWorkID key is left
            // out, as JSONObject.put with a null value removes the key.
            homeWorkDetails = bundle?.getSerializable("HomeWorkDetails") as Submission?
            uniqueCode = bundle?.getString("UniqueCode")
            var filePath: String? = homeWorkDetails?.attachment


            val bitmap = AndroidUtils.reencodeBitmap(filePath)
            val isNetworkAvailable = NetworkUtils.isNetworkAvailable(this)
            // No network ends the intent without a request or any report to the receiver.
            if (!isNetworkAvailable) return
            val payloadJson = JSONObject()
            val lJsonArray = JSONArray()
            try {
                payloadJson.put("Mode", "CreateHomeworkAttachements")
                payloadJson.put("SCODE", uniqueCode)
                payloadJson.put("HomeWorkID", homeWorkDetails?.id)
                payloadJson.put("CreatedBy", uniqueCode)
                payloadJson.put("Attchment", CommonUtils.encodeBitmapBase64(bitmap))
                lJsonArray.put(payloadJson)

                val paramMap = HashMap<String, String>()
                paramMap.put("HomeworkAttachements", lJsonArray.toString())
                // As in the gallery service, HashMap.toString gives {HomeworkAttachements=[...]},
                // which Android's JSONObject parses with '=' as the separator.
                uploadAttachments(JSONObject(paramMap.toString()))
            } catch (e: Exception) {
                DebugLog.logDebug("UploadHomeWorkSubmissionService Exception", e.message)
            }

        } catch (e: Exception) {
            DebugLog.logDebug("UploadHomeWorkSubmissionService Exception", e.message)
        }

    }

    private fun uploadAttachments(jsonObject: JSONObject) {

        // Local copies are taken before the request is sent, so the callback reads this intent's
        // submission and receiver even if later intents overwrite the fields.
        val submission = homeWorkDetails
        val receiver = mReceiver
        val apiUrl = ApiEndpoints.getInstance(this).homeworkAttachmentsUrl
        DebugLog.logInfo("upload photos url", apiUrl)
        DebugLog.logInfo("upload photos request ", jsonObject.toString())

        val networkService = NetworkServiceImpl.create()
        DelegatingNetworkService(networkService).requestPost(this, apiUrl, jsonObject) { response ->
            try {
                if (response is JSONObject) {
                    DebugLog.logInfo("upload photos request response", response.toString())
                    // A missing HomeworkAttachementsResult makes this cast throw, and the catch
                    // below logs it.
                    val parsedResult = CommonUtils.parseStatusResponse(this, response.opt("HomeworkAttachementsResult") as String)
                    if (parsedResult.key == "success") {
                        /**
                         * On success read the ID from the first entry of the response
                         */
                        var jsonResponse = parsedResult.value as String
                        // An empty value skips the ID read; the submission is still flagged
                        // uploaded and sent. For example, a value of [{"ID":42}] sets position to
                        // 42, and an entry without ID sets it to -1.
                        if (!TextUtils.isEmpty(jsonResponse)) {
                            val jsonArray = JSONArray(jsonResponse)
                            if (jsonArray.length() > 0) {
                                val jsonObject = jsonArray.getJSONObject(0)
                                val index = jsonObject.optInt("ID", -1)
                                submission?.position = index
                            }
                        }
                        submission?.isImageUploaded = true

                        val bundle = Bundle()
                        bundle.putSerializable("HomeWorkDetails", submission)
                        // Without a receiver in the intent, !! throws after the flag is set, and
                        // the catch only logs it.
                        receiver!!.send(0, bundle)
                    }
                } else if (response is String) {
                    DebugLog.logInfo("upload photos request response error", response)
                }

            } catch (e: Exception) {
                DebugLog.logInfo("upload photos request response exception", e.message)
            }
        }
    }
}

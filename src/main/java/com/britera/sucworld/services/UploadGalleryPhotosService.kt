/*
 * Uploads one gallery photo per intent. The item's image is re-encoded, Base64-encoded into the
 * SIGNATURE field of a one-element JSON array sent under TopicsG, and posted to ApiEndpoints'
 * insertTopicsGUrl. When the server's InsertTopicsGResult parses to key "success", the item is
 * flagged as uploaded and returned to the caller's ResultReceiver with code 0; any other outcome
 * is only logged. Without network the intent is dropped.
 */
package com.britera.sucworld.services

import android.app.IntentService
import android.content.Intent
import android.os.Bundle
import android.os.ResultReceiver
import com.britera.sucworld.models.GalleryItem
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

/**
 * Intents are handled one at a time on the worker thread. The receiver and model fields are
 * overwritten for each intent; the upload callback uses the values captured when its request was sent.
 */
class UploadGalleryPhotosService : IntentService(UploadGalleryPhotosService::class.java.getName()) {

    /*
	 * Result receiver to get result back in Activity
	 */
    private var mReceiver: ResultReceiver? = null

    private var model: GalleryItem? = null

    override fun onHandleIntent(intent: Intent?) {
        val bundle = intent?.extras

        try {
            mReceiver = bundle?.getParcelable("BroadCastReceiver")

            model = bundle?.getSerializable("GalleryModel") as GalleryItem?

            val organizationCode = bundle?.getString("OrganizationCode")
            // A missing SelectedAlbum extra makes this non-null cast throw; the outer catch logs
            // it and nothing is sent.
            val selectedAlbum = bundle?.getSerializable("SelectedAlbum") as GalleryItem
            val filePath = model?.imagePhotoUri
            val bitmap = AndroidUtils.reencodeBitmap(filePath)
            val isNetworkAvailable = NetworkUtils.isNetworkAvailable(this)
            // Without network the intent ends here, with nothing retried or reported to the
            // receiver.
            if (!isNetworkAvailable) return
            val payloadJson = JSONObject()
            val lJsonArray = JSONArray()
            try {
                payloadJson.put("OCODE", organizationCode)
                // Apart from OCODE, GAID, BCT, DESCRIPTION and SIGNATURE, every field is a fixed
                // value or an empty string.
                payloadJson.put("TID", 700)
                payloadJson.put("GAID", selectedAlbum.gaId)
                payloadJson.put("SCODE", 3)
                payloadJson.put("BCT", selectedAlbum.gaName)
                payloadJson.put("SENDER", "")
                payloadJson.put("LID", "")
                // DESCRIPTION carries the local image path taken from the model.
                payloadJson.put("DESCRIPTION", filePath)
                payloadJson.put("PDATE", "")
                payloadJson.put("EDATE", "")
                payloadJson.put("AID", "")
                payloadJson.put("CLASSID", "0")
                payloadJson.put("CLASSNAME", "")
                payloadJson.put("IMAGES", "")
                payloadJson.put("Status", "OPEN")
                payloadJson.put("Request", "YES")
                payloadJson.put("Response", "YES")
                payloadJson.put("SIGNATURE", CommonUtils.encodeBitmapBase64(bitmap))
                lJsonArray.put(payloadJson)

                val paramMap = HashMap<String, String>()
                paramMap.put("TopicsG", lJsonArray.toString())
                // HashMap.toString yields text like {TopicsG=[{...}]}; Android's JSONObject parser
                // accepts '=' as a key separator, so TopicsG ends up as a parsed JSON array, not a
                // string.
                uploadPhotos(JSONObject(paramMap.toString()))
            } catch (e: Exception) {
                DebugLog.logDebug("UploadGalleryPhotosService Exception", e.message)

            }

        } catch (e: Exception) {
            DebugLog.logDebug("UploadGalleryPhotosService Exception", e.message)

        }


    }

    private fun uploadPhotos(jsonObject: JSONObject) {
        // The !! throws when the URL is null; since this runs inside onHandleIntent's inner try,
        // that is logged there and no request is made.
        val apiUrl = ApiEndpoints.getInstance(this).insertTopicsGUrl!!
        DebugLog.logInfo("upload photos url", apiUrl)

        DebugLog.logInfo("upload photos request ", jsonObject.toString())


        val networkService = NetworkServiceImpl.create()
        val uploadModel = model
        val receiver = mReceiver

        DelegatingNetworkService(networkService).requestPost(this, apiUrl, jsonObject) { response ->
            try {

                if (response is JSONObject) {
                    DebugLog.logInfo("upload photos request response", response.toString())
                    // A missing InsertTopicsGResult gives null, and the cast to String then throws
                    // into this callback's catch.
                    val parsedResult = CommonUtils.parseStatusResponse(this, response.opt("InsertTopicsGResult") as String)
                    if (parsedResult.key == "success") {
                        // Set before putSerializable so the bundled item carries imageUploaded =
                        // true.
                        uploadModel?.imageUploaded = true

                        val bundle = Bundle()
                        bundle.putSerializable("UploadedGalleryModel", uploadModel)
                        // With no receiver in the intent, !! throws and the catch below only logs
                        // it, though the item was already flagged.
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

/*
 * Shows a list of call logs handed over by another screen and, when one is tapped, asks a server
 * to convert that call's recording and opens the file it returns. onCreate reads the serialized
 * list from the launching intent and gives it to CallLogsAdapter along with callListener. A tapped
 * CallLog goes to requestAudioConversion, which builds the request body and passes it to
 * requestRecordedAudio. That method posts the body through DelegatingNetworkService while a
 * progress dialog is shown, and on a success status it opens the first returned path with
 * viewMediaFile. Failures are reported through showAlert.
 */
package com.britera.sucworld.views

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.webkit.MimeTypeMap
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.models.CallLog
import com.britera.sucworld.network.DelegatingNetworkService
import com.britera.sucworld.network.NetworkServiceImpl
import com.britera.sucworld.utils.ApiEndpoints
import com.britera.sucworld.utils.CommonUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.DialogUtils
import com.britera.sucworld.utils.NetworkUtils
import com.britera.sucworld.views.customui.adapters.CallLogsAdapter
import com.britera.sucworld.views.customui.dialogs.ProgressDialogHelper
import java.io.File
import java.io.IOException
import java.util.HashMap
import org.json.JSONArray
import org.json.JSONObject

class DtCallAnalyticsDisplayCallsView : AppCompatActivity() {

    /**
     * Holds the list read from the "CallLogsList" extra. It stays null when the intent has no
     * extras, and then no adapter is attached.
     */
    private var callLogs: List<*>? = null
    private var logsAdapter: CallLogsAdapter? = null

    /**
     * Receives taps from CallLogsAdapter. Results that are not CallLog instances are ignored, and
     * onOkClicked does nothing.
     */
    private val callListener = object : LoadListener {
        override fun onOkClicked() {}

        override fun onResult(result: Any?) {
            if (result is CallLog) {
                val id = result.id
                requestAudioConversion(id)
            }
        }
    }

    /**
     * Asks the system to open the path in whatever app handles its type. The MIME type is looked
     * up from the file extension, so a path ending in .mp3 gets an audio type, and an unknown
     * extension gives a null type.
     */
    private fun viewMediaFile(audioFilePath: String) {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            val file = File(audioFilePath)
            val imageUri = Uri.fromFile(file)
            val fileExtension = MimeTypeMap.getFileExtensionFromUrl(imageUri.toString())
            val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension)
            intent.setDataAndType(Uri.parse(audioFilePath), mimeType)
            startActivity(intent)
        } catch (e: IOException) {
            showAlert(e.message)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dt_call_analytics_display_logs_view)
        DebugLog.logInfo("Activity", "DtCallAnalyticsDisplayCallsView")
        setupLogsList()

        val bundle = intent.extras
        if (bundle != null) {
            callLogs = bundle.getSerializable("CallLogsList") as MutableList<*>?
        }
        // When the list is empty or missing, the RecyclerView gets no adapter, so the screen stays
        // blank.
        if (callLogs != null && callLogs!!.size > 0) {
            logsAdapter = CallLogsAdapter(this, callListener, callLogs)
            findViewById<RecyclerView>(ViewIds.logsListField)?.adapter = logsAdapter
        }
    }

    private fun setupLogsList() {
        findViewById<RecyclerView>(ViewIds.logsListField).setHasFixedSize(false)
        val itemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        itemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.recycler_decoration_divider)!!)
        findViewById<RecyclerView>(ViewIds.logsListField).addItemDecoration(itemDecoration)
    }

    private fun requestAudioConversion(id: Int) {
        // The request body is a one-element array holding {"Id": id}, stored under the key
        // AudioConverter. The map's text form is then parsed into the JSONObject that is posted.
        var statusMessage: String? = null
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                val inputObject = JSONObject()
                val inputArray = JSONArray()
                inputObject.put("Id", id)
                inputArray.put(inputObject)
                val parent = HashMap<String, String>()
                parent["AudioConverter"] = inputArray.toString()
                val json = parent.toString()
                requestRecordedAudio(JSONObject(json))
                // Returns on success, so the alert below only shows when offline or on a failure.
                return
            } catch (e: Exception) {
                statusMessage = e.message
            }

        } else {
            statusMessage = getString(R.string.internet_fail)
        }
        showAlert(statusMessage)
    }

    /**
     * Posts the conversion request and handles the reply in the callback. For a JSONObject reply,
     * the status string in AudioConverterResult is split by CommonUtils.parseStatusResponse into a
     * key and a value. When the key is "success", the value is parsed as a JSON array and only the
     * first element's VideoURL is opened. An empty array or a blank URL does nothing. Any other
     * key shows the value as an alert, and a String reply is shown as an error.
     */
    private fun requestRecordedAudio(obj: JSONObject) {
        val url = ApiEndpoints.getInstance(this).audioConverterUrl
        DebugLog.logInfo("get recorded audio request url ", url)
        DebugLog.logInfo("get recorded audio request ", obj.toString())
        val network = NetworkServiceImpl.create()
        val service = DelegatingNetworkService(network)
        val progressDialog = ProgressDialogHelper.companion.createLoadingDialog(this)
        progressDialog.show()
        service.requestPost(this, url, obj) { result ->
            try {
                if (result is JSONObject) {
                    DebugLog.logInfo("get recorded audio response", result.toString())
                    val statusResponse = result.optString("AudioConverterResult")
                    val response = CommonUtils.parseStatusResponse(this, statusResponse)
                    val status = response.value as String
                    if (response.key == "success") {
                        val array = JSONArray(status)
                        if (array.length() > 0) {
                            val audioFilePath = array.getJSONObject(0).optString("VideoURL", "")
                            if (!TextUtils.isEmpty(audioFilePath)) {
                                viewMediaFile(audioFilePath)
                            }
                        }
                    } else {
                        showAlert(status)
                    }
                } else if (result is String) {
                    DebugLog.logDebug("get recorded audio Response error", result)
                    showAlert(result)
                }
            } catch (ex: Exception) {
                DebugLog.logDebug("get recorded audio Response Exception", ex.message)
                showAlert(ex.message)
            } finally {
                // Runs in finally so the dialog closes on every outcome, including exceptions
                // thrown while parsing the reply.
                progressDialog.dismiss()
            }
        }
    }

    /**
     * Shows no dialog once the activity is finishing, including alerts raised from the request
     * callback.
     */
    private fun showAlert(message: String?) {
        if (!isFinishing) {
            DialogUtils.showAlert(this, message)
        }
    }

}

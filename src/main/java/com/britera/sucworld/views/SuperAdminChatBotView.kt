/*
 * A chat-style screen that plays a short timed intro and then answers attendance and
 * fee-collection questions. It does this by posting requests to the school API and adding the
 * replies as bot messages. All entries live in one shared list that the adapter renders in
 * reverse, so index 0 is the newest message. A single placeholder object marks a request in
 * flight, and a single typing object marks the bot as waiting. These two are added and removed
 * around every request and intro step. The adapter reports the user's choice through onResult. The
 * matching request method builds the JSON body, and the fetch callback always clears the
 * placeholder, then speaks and appends the answer.
 */
package com.britera.sucworld.views

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.widget.Toast
import com.britera.sucworld.R
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.models.ApiResponse
import com.britera.sucworld.models.NamedValue
import com.britera.sucworld.network.DelegatingNetworkService
import com.britera.sucworld.network.NetworkServiceImpl
import com.britera.sucworld.utils.AndroidUtils
import com.britera.sucworld.utils.ApiEndpoints
import com.britera.sucworld.utils.CommonUtils
import com.britera.sucworld.utils.DateUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.NetworkUtils
import com.britera.sucworld.views.customui.adapters.ChatBotAdapter
import org.json.JSONArray
import org.json.JSONObject
import java.util.Calendar
import java.util.Locale
import android.support.v7.widget.DefaultItemAnimator
import com.britera.sucworld.ViewIds
import com.britera.sucworld.views.customui.NestedRecyclerView

/**
 * Receives report choices from ChatBotAdapter through LoadListener, and owns the message list, the
 * intro timer and the text-to-speech engine.
 */
class SuperAdminChatBotView : AppCompatActivity(), LoadListener {

    private val chatBotMessagesRecyclerField by lazy { findViewById<NestedRecyclerView>(ViewIds.chatBotMessagesRecyclerField) }
    private var chatAdapter: ChatBotAdapter? = null
    /**
     * Shared with the adapter from setupChatList on, so every add or remove here must be followed
     * by a notifyDataSetChanged to show up.
     */
    private var messages: MutableList<ApiResponse>? = null
    /**
     * Placeholder with typeId 0, built in onCreate. Removing it relies on list removal finding
     * this same entry again.
     */
    private var pendingMessage: ApiResponse? = null
    /**
     * Intro step counter read by stageRunnable: 0 greeting, 1 help prompt, 2 goodbye, 3 finished.
     */
    private var stage: Int = 0
    private var organizationCode: String? = null
    /**
     * Placeholder with typeId 2. It is added after each answer and after the intro, and removed
     * before a new request.
     */
    private var typingMessage: ApiResponse? = null
    private var tts: TextToSpeech? = null

    /**
     * Bound to the main looper, so the intro steps run on the UI thread and may touch the list and
     * adapter directly.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Called when the engine created in setupChatList finishes starting; only a SUCCESS status is
     * acted on.
     */
    private val ttsInitListener = TextToSpeech.OnInitListener { status ->
        if (status == TextToSpeech.SUCCESS) {
            tts?.isLanguageAvailable(Locale.ENGLISH)
        }
    }

    /**
     * Needs pendingMessage set in onCreate, or the non-null assertion throws.
     */
    private fun addPendingMessage() {
        messages?.add(0, pendingMessage!!)
        chatAdapter?.notifyDataSetChanged()
    }

    private fun addTypingIndicator() {
        messages?.add(0, typingMessage!!)
        chatAdapter?.notifyDataSetChanged()
    }

    /**
     * Builds the DayAttendence request for the chosen day. Without a network it only shows a toast
     * and leaves the list unchanged.
     */
    private fun requestAttendance(calendar: Calendar, dayType: String) {

        if (NetworkUtils.isNetworkAvailable(this)) {
            removeTypingIndicator()
            addPendingMessage()
            val jObj = JSONObject()
            val lJsonArray = JSONArray()
            try {
                // If no OrganizationCode extra was passed this is null, and JSONObject.put with a
                // null value leaves OCODE out of the body.
                jObj.put("OCODE", this.organizationCode)
                jObj.put("CLASSID", "")
                jObj.put("AttDay", calendar.get(Calendar.DAY_OF_MONTH))
                // Calendar months are zero-based, so March reads as 2 and is sent as 3.
                jObj.put("AttMonth", calendar.get(Calendar.MONTH) + 1)
                jObj.put("MODE", 1)
                lJsonArray.put(jObj)
                val apiRequest = HashMap<String, String>()
                apiRequest["DayAttendence"] = lJsonArray.toString()
                // The map's toString text is parsed back into a JSONObject. Any parse or put
                // failure drops into the catch, which shows the message and takes the placeholder
                // back out.
                fetchAbsentees(JSONObject(apiRequest.toString()), dayType, calendar)
            } catch (e: Exception) {
                DebugLog.logDebug(
                    "Organization Fees Collection Exception",
                    e.message
                )
                Toast.makeText(
                    this@SuperAdminChatBotView,
                    e.message,
                    Toast.LENGTH_SHORT
                )
                    .show()
                removePendingMessage()
            }

        } else {
            Toast.makeText(
                this@SuperAdminChatBotView,
                getString(R.string.internet_fail),
                Toast.LENGTH_SHORT
            )
                .show()
        }
    }

    /**
     * Asks for the fees collected over a one-day window, from the chosen date up to the following
     * day.
     */
    private fun requestFeesReport(calendar: Calendar, dayType: String) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            removeTypingIndicator()
            addPendingMessage()
            val dateString = DateUtils.formatDateMdyUpper(calendar)
            // This changes the caller's Calendar. Calendar is lenient by default, so a from-date
            // of Jan 31 gives a to-date of Feb 1.
            calendar[Calendar.DAY_OF_MONTH] = calendar[Calendar.DAY_OF_MONTH] + 1
            val dateStringNew: String = DateUtils.formatDateMdyUpper(calendar)
            val jObj = JSONObject()
            val lJsonArray = JSONArray()
            try {
                jObj.put("Mode", 2)
                jObj.put("OCODE", this.organizationCode)
                jObj.put("FromDate", dateString)
                jObj.put("ToDate", dateStringNew)
                lJsonArray.put(jObj)
                val apiRequest = HashMap<String, String>()
                apiRequest["FEES"] = lJsonArray.toString()
                // Only the original from-date string is passed on, and it is later used to label
                // the answer.
                fetchFeesCollection(JSONObject(apiRequest.toString()), dayType, dateString)
            } catch (e: Exception) {
                DebugLog.logDebug(
                    "Organization Fees Collection Exception",
                    e.message
                )
                removePendingMessage()
            }

        } else {
            Toast.makeText(
                this@SuperAdminChatBotView,
                getString(R.string.internet_fail),
                Toast.LENGTH_SHORT
            )
                .show()
        }
    }

    /**
     * Starts with "0", so a failed, malformed or empty response is reported the same way as a day
     * with no fees collected.
     */
    private fun fetchFeesCollection(
        apiRequest: JSONObject?,
        dayType: String,
        date: String?
    ) {
        val requestUrl: String = ApiEndpoints.getInstance(this).schoolFeesCollectionUrl
        var feesCollection = "0"
        DebugLog.logInfo(
            "get organization fees collection request url",
            requestUrl
        )
        DebugLog.logInfo("get organization fees collection request", apiRequest.toString())
        DelegatingNetworkService(NetworkServiceImpl.create()).requestPost(

            this, requestUrl, apiRequest

        ) { response ->
            try {
                if (response is JSONObject) {
                    DebugLog.logInfo(
                        "get organization fees collection response", response.toString()
                    )
                    // Casting a missing field to String throws, and the catch below handles it
                    // like any other bad response.
                    val feesDetails = response.opt("SchoolFeesCollectionResult") as String
                    val contentValues = CommonUtils.parseStatusResponse(this, feesDetails)
                    val message = contentValues.value as String
                    // parseStatusResponse splits the result into a status key and a payload. Only
                    // a "success" key with a non-empty payload is read as a JSON array.
                    if ("success".equals(contentValues.key, ignoreCase = true)
                        && !TextUtils.isEmpty(message)
                    ) {
                        val schoolFeesCollectionArray = JSONArray(message)
                        if (schoolFeesCollectionArray.length() > 0) {
                            val jsonObject =
                                schoolFeesCollectionArray.getJSONObject(0)
                            // Only the first array element is used. A missing field falls back to
                            // "0".
                            feesCollection = jsonObject.optString(
                                "SchoolFeesCollection",
                                "0"
                            )
                        }
                    }
                } else if (response is String) {
                    DebugLog.logInfo(
                        "get organization fees collection response error", response
                    )
                }
            } catch (e: Exception) {
                DebugLog.logInfo(
                    "get organization fees collection response exception", e.message
                )
            } finally {
                // The answer is built in finally, so the user always gets a reply and the
                // placeholder is always cleared, even when the request fails.
                removePendingMessage()
                val feesCollectionAmount: Int? =
                    CommonUtils.parseIntOrZero(feesCollection)
                val formattedDate: String
                // dayType "0" labels the answer as today and "1" as yesterday. Any other value
                // shows the from-date as reformatted by DateUtils.parseDate.
                when (dayType) {
                    "0" -> {
                        formattedDate = getString(R.string.today)
                    }
                    "1" -> {
                        formattedDate = getString(R.string.yesterday)
                    }
                    else -> {
                        formattedDate = DateUtils.parseDate(date)
                    }
                }
                // A nonzero amount uses the total template: "#$" is replaced by the amount and
                // "$#" by the day label. Zero uses the no-collection template, which takes only
                // the label.
                var feesCollectionMessage: String?
                if (feesCollectionAmount == null || feesCollectionAmount != 0) {
                    feesCollectionMessage = AndroidUtils.replaceText(
                        getString(R.string.total_fees_collection_amount_chat_message),
                        feesCollectionAmount!!.toString(), "#$"
                    )
                    feesCollectionMessage =
                        AndroidUtils.replaceText(feesCollectionMessage, formattedDate, "$#")
                } else {
                    feesCollectionMessage =
                        AndroidUtils.replaceText(
                            getString(R.string.no_fees_collections_chat_message),
                            formattedDate,
                            "$#"
                        )
                }
                // QUEUE_FLUSH drops any speech still playing, so only the latest answer is read
                // aloud.
                feesCollectionMessage?.let { tts?.speak(it, TextToSpeech.QUEUE_FLUSH, null, null) }
                val message = ApiResponse()
                message.typeId = 1
                message.message = feesCollectionMessage
                messages?.add(0, message)
                // The answer is added without a refresh of its own. The notify inside
                // addTypingIndicator shows both it and the new typing entry.
                addTypingIndicator()
            }
        }
    }

    /**
     * The absentee count is the number of entries in the returned array; three records, for
     * example, produce "3" in the message.
     */
    private fun fetchAbsentees(apiRequest: JSONObject?, dayType: String, calendar: Calendar) {
        val requestUrl: String = ApiEndpoints.getInstance(this).dayAttendenceUrl
        DebugLog.logInfo(
            "get total Students absentees list request url", requestUrl
        )
        DebugLog.logInfo("get total Students absentees list request", apiRequest.toString())
        DelegatingNetworkService(NetworkServiceImpl.create()).requestPost(

            this, requestUrl, apiRequest

        ) { response ->
            var absenteeCount = 0
            try {
                if (response is JSONObject) {
                    DebugLog.logInfo(
                        "get total Students absentees list response", response.toString()
                    )
                    // An empty or missing result leaves the count at 0, which selects the
                    // no-absentees message.
                    val dayAttendenceDetails = response.opt("GetDayAttendenceResult") as String
                    if (!TextUtils.isEmpty(dayAttendenceDetails)) {
                        val dayAttendenceArray = JSONArray(dayAttendenceDetails)
                        absenteeCount = dayAttendenceArray.length()
                    }
                } else if (response is String) {
                    DebugLog.logInfo(
                        "get total Students absentees list response error", response
                    )
                }
            } catch (e: Exception) {
                DebugLog.logInfo(
                    "get total Students absentees list response exception", e.message
                )
            } finally {
                // Same order as the fees reply: clear the placeholder, label the day, fill the
                // template, speak, append, then show typing again.
                removePendingMessage()
                val formattedDate: String
                when (dayType) {
                    "0" -> {
                        formattedDate = getString(R.string.today)
                    }
                    "1" -> {
                        formattedDate = getString(R.string.yesterday)
                    }
                    else -> {
                        // Unlike the fees path, the label here is formatted straight from the
                        // Calendar.
                        formattedDate = DateUtils.formatDate(calendar)
                    }
                }
                var absentMessage: String? = ""
                if (absenteeCount != 0) {
                    absentMessage = AndroidUtils.replaceText(
                        getString(R.string.total_absent_students_chat_message),
                        absenteeCount.toString(), "#$"
                    )
                    absentMessage = AndroidUtils.replaceText(absentMessage, formattedDate, "$#")
                } else {
                    absentMessage =
                        AndroidUtils.replaceText(
                            getString(R.string.no_absentees_chat_message),
                            formattedDate,
                            "$#"
                        )
                }
                // Speech is queued only when the engine exists; tts is null after onDestroy.
                absentMessage?.let { tts?.speak(it, TextToSpeech.QUEUE_FLUSH, null, null) }
                val message = ApiResponse()
                message.typeId = 1
                message.message = absentMessage

                messages?.add(0, message)
                addTypingIndicator()
            }
        }
    }

    /**
     * Must run before the placeholders are added in onCreate, because it creates the list they go
     * into.
     */
    private fun setupChatList() {
        this.messages = ArrayList()
        this.chatAdapter = ChatBotAdapter(this, messages)
        this.chatAdapter?.setListener(this)
        val layoutManager = LinearLayoutManager(this).apply {
            // Reverse layout draws index 0 at the bottom, which is why new messages are inserted
            // at position 0.
            reverseLayout = true
        }
        this.chatBotMessagesRecyclerField?.layoutManager = layoutManager
        this.chatBotMessagesRecyclerField?.setHasFixedSize(false)
        this.chatBotMessagesRecyclerField?.setItemAnimator(DefaultItemAnimator())
        this.chatBotMessagesRecyclerField?.adapter = chatAdapter
        tts = TextToSpeech(this, ttsInitListener)
    }

    /**
     * Removes the first entry equal to the placeholder. If the placeholder is not in the list,
     * nothing changes apart from the refresh.
     */
    private fun removePendingMessage() {
        messages?.remove(pendingMessage!!)
        chatAdapter?.notifyDataSetChanged()
    }

    private fun removeTypingIndicator() {
        messages?.remove(typingMessage!!)
        chatAdapter?.notifyDataSetChanged()
    }

    /**
     * Appending "Hi" at the end puts it at the top. At this point the list holds only the
     * placeholder, so it becomes the oldest message.
     */
    private fun showGreeting() {
        val message = ApiResponse()
        message.typeId = 1
        message.message = "Hi"
        messages?.add(message)
        messages?.remove(pendingMessage)
        chatAdapter?.notifyDataSetChanged()
        stage = 1
        messages?.add(0, pendingMessage!!)
        // Reposts the same runnable; stage has already been advanced, so the next run shows the
        // help prompt.
        handler.postDelayed(stageRunnable, 2000)
    }

    /**
     * Inserted at 0 so the prompt sits below the greeting. The placeholder is then moved back
     * under it.
     */
    private fun showHelpPrompt() {
        val message = ApiResponse()
        message.typeId = 1
        message.message = "How can i help you?"
        messages?.add(0, message)
        messages?.remove(pendingMessage)
        chatAdapter?.notifyDataSetChanged()
        stage = 2
        messages?.add(0, pendingMessage!!)
        handler.postDelayed(stageRunnable, 2000)
    }

    /**
     * Ends the intro by swapping the placeholder for the typing indicator; stage 3 makes the final
     * posted run do nothing.
     */
    private fun showGoodbye() {
        messages?.remove(pendingMessage)
        addTypingIndicator()
        stage = 3
        handler.postDelayed(stageRunnable, 2000)
    }

    // Steps through the intro sequence, one step every two seconds.
    private val stageRunnable = Runnable {
        // Stage 3 or any higher value matches no branch, so the chain of postDelayed calls stops
        // here.
        when (stage) {
            0 -> {
                showGreeting()
            }
            1 -> showHelpPrompt()
            2 -> showGoodbye()
        }
    }

    override fun onOkClicked() {
    }

    /**
     * Anything other than a NamedValue is ignored, as is any key other than the two listed below.
     */
    override fun onResult(pObject: Any?) {
        if (pObject is NamedValue) {
            // key selects the report, value must be a Calendar and label the day type ("0"
            // today, "1" yesterday, anything else uses the date). A null label throws.
            if (pObject.key == "attendance") {
                requestAttendance(pObject.value as Calendar, pObject.label!!)
            } else if (pObject.key == "fees report") {
                requestFeesReport(pObject.value as Calendar, pObject.label!!)
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.super_admin_chat_bot_view)
        DebugLog.logInfo("Activity", "SuperAdminChatBotView")
        val bundle = this.intent.extras
        bundle?.let {
            // Without extras the code stays null and the requests are still sent.
            this.organizationCode = bundle.getString("OrganizationCode")
        }

        setupChatList()

        // Created after setupChatList so the list exists. Added at 0, it shows a waiting state
        // until the greeting replaces it two seconds later.
        pendingMessage = ApiResponse()
        pendingMessage!!.typeId = 0
        pendingMessage!!.message = ""
        messages?.add(0, pendingMessage!!)
        // Built here but added to the list only when the intro reaches showGoodbye or an answer
        // arrives.
        typingMessage = ApiResponse()
        typingMessage!!.typeId = 2
        typingMessage!!.message = ""
        // Starts the intro with stage at its initial 0. Each step then reschedules the next one
        // two seconds later.
        handler.postDelayed(stageRunnable, 2000)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels any pending intro step so it cannot update the list of a destroyed screen. Then
        // the speech engine is released.
        handler.removeCallbacks(stageRunnable)
        tts?.stop()
        tts?.shutdown()
        tts = null
    }
}

/*
 * Runs one messenger thread screen. It posts paged GetMessagesByReceiverID requests to the
 * configured messenger URL, reverses each page, groups it under date header rows and merges it
 * into the messages list that backs the RecyclerView adapter. Sending text or picked images
 * appends placeholder rows with messageId -1 and starts InstantMessengerUploadService, whose
 * result callback later copies in the real id. A long press selects one row for deletion; the row
 * leaves the list only after the server reports success and the user presses OK. Paging state
 * (pageOffset, isLoadingMore, allMessagesLoaded) is shared by the scroll listener, loadMessages
 * and the response handler.
 */
package com.britera.sucworld.views

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.graphics.Point
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.TextInputEditText
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.google.gson.Gson
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.broadcastreceivers.CallbackResultReceiver
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.models.ClassDetails
import com.britera.sucworld.models.LoginUser
import com.britera.sucworld.models.Message2
import com.britera.sucworld.models.NamedValue
import com.britera.sucworld.models.StudentInfo2
import com.britera.sucworld.network.DelegatingNetworkService
import com.britera.sucworld.network.NetworkServiceImpl
import com.britera.sucworld.services.InstantMessengerUploadService
import com.britera.sucworld.utils.ApiEndpoints
import com.britera.sucworld.utils.AndroidUtils
import com.britera.sucworld.utils.AppUtils
import com.britera.sucworld.utils.CommonUtils
import com.britera.sucworld.utils.DateUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.DialogUtils
import com.britera.sucworld.utils.NetworkUtils
import com.britera.sucworld.utils.ObjectCache
import com.britera.sucworld.views.customui.BasePermissionActivity
import com.britera.sucworld.views.customui.RecyclerItemClickListener
import com.britera.sucworld.views.customui.adapters.MessageUpdatesAdapter
import com.britera.sucworld.views.customui.dialogs.ImageViewerDialog
import com.britera.sucworld.views.customui.dialogs.InstantMessengerImagesDialog
import com.britera.sucworld.views.customui.dialogs.ProgressDialogHelper
import com.britera.sucworld.views.customui.dialogs.RecordVoiceDialog
import java.util.Calendar
import org.json.JSONArray
import org.json.JSONObject

/**
 * The message adapter, the voice dialog and the images dialog are all given this activity as their
 * listener, so their results arrive in onResult below.
 */
class InstantMessengerUpdatesOneView : BasePermissionActivity(), LoadListener {

    /**
     * Assigned in setupViews; the scroll listener and clearHighlights dereference it with !!, so
     * both depend on setupViews having run first.
     */
    private var layoutManager: LinearLayoutManager? = null

    /**
     * Full display height in pixels, read in setupViews; the attachment popup is placed 150 px
     * above it.
     */
    private var screenHeight = 0
    /**
     * Set once a handled page is at least totalMessageCount rows long; after that the scroll
     * listener stops requesting pages.
     */
    private var allMessagesLoaded: Boolean = false
    /**
     * Keeps a second page request from starting while one is pending; it is set in loadMore and
     * cleared only in the finally block of the get-messages response handler.
     */
    private var isLoadingMore: Boolean = false
    /**
     * Sent as COUNT in every page request. It is also the minimum row count the list needs before
     * the scroll listener will page.
     */
    private val pageSize: Int = 10
    /**
     * Flat display list of date header rows (isSection true) and message rows; every insert or
     * removal here is followed by an adapter notify call.
     */
    private var messages: MutableList<Message2> = ArrayList()

    private var userRole: String? = null

    /**
     * Becomes true only after a SendMessengerReadStatus response reports success; until then each
     * handled page posts the read status again.
     */
    private var messagesMarkedRead: Boolean = false
    private var loginInfo: LoginUser? = null

    /**
     * While true the delete icon is visible, and back clears the selection instead of closing the
     * screen.
     */
    private var selectionMode: Boolean = false
    /**
     * The row that deleteMessage and confirmDeleteMessage act on, set by a long press.
     */
    private var selectedMessage: Message2? = null
    /**
     * Rows that refreshMessages appends; the image branch of onResult clears it before building
     * its rows.
     */
    private var uploadList: MutableList<Message2> = ArrayList()
    /**
     * Records which picker supplied the current images: -1 none yet, 0 camera, 1 gallery. onResult
     * converts a URI to a file path only when this is not 0.
     */
    private var attachmentSource: Int = -1

    /**
     * True for role "4"; long presses are then ignored, so nothing can be selected or deleted.
     */
    private var isReadOnly: Boolean = false

    /**
     * Set to 1 by the send button; submitSelected rejects empty text only while it is 1.
     */
    private var messageType: Int = -1
    /**
     * ReceiverTypeID from the launch intent. It chooses the header title and the StudentCode sent
     * when loading, and it is passed to uploads and to the read status.
     */
    private var receiverType: Int = -1
    private var newMessages: MutableList<Message2> = ArrayList()
    /**
     * URIs from the last successful camera or gallery result, replaced on each one; onResult turns
     * each into an image placeholder row.
     */
    private var selectedImageUris: MutableList<Uri> = ArrayList()
    /**
     * Page index sent as OFFSET. It is 0 for the first load and goes up by one in loadMore; above
     * 0, handleMessages prepends the page instead of appending it.
     */
    private var pageOffset: Int = 0
    private var messagesAdapter: MessageUpdatesAdapter? = null
    /**
     * Total taken from the label of the last successful get response; a value of 0 or less means
     * the page body is ignored.
     */
    private var totalMessageCount: Int = 0
    /**
     * Filled from the intent only for receiverType 4 with a role other than "4". Elsewhere an
     * empty StudentInfo2 is put in before sending, so its studentCode can be read.
     */
    private var selectedStudent: StudentInfo2? = null
    private var attachmentPopup: PopupWindow? = null
    /**
     * Output file URI handed to the camera; onActivityResult reads it back for request code 0
     * because the capture is written to that URI.
     */
    private var cameraImageUri: Uri? = null
    private var appSettings: ApiEndpoints? = null
    private var selectedClass: ClassDetails? = null
    private var organisationCode: String? = null

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            val manager = layoutManager!!
            val visibleItemCount = manager.childCount
            val totalItemCount = manager.itemCount
            val firstVisibleItem = manager.findFirstVisibleItemPosition()

            // Example: with 12 rows, first visible position 5 and 7 children visible, 5 + 7 >= 12
            // holds, so a page is requested if none is pending and not all are loaded. A list
            // shorter than pageSize (10) never pages.
            val shouldLoadMore = !isLoadingMore &&
                    !allMessagesLoaded &&
                    (visibleItemCount + firstVisibleItem >= totalItemCount) &&
                    firstVisibleItem >= 0 &&
                    totalItemCount >= pageSize

            if (shouldLoadMore) {
                loadMore()
            }
        }
    }

    private val uploadResultReceiver = object : CallbackResultReceiver.ResultCallback {
        override fun onResult(resultCode: Int, resultData: Bundle) {
            if (resultCode != 0) return

            // A sent message keeps messageId -1 until this callback copies in the id from the
            // upload service, so the first row still at -1 with the same type, text, date and
            // priority takes it. Only result code 0 is handled; any other code leaves the
            // placeholder rows unchanged.
            val message = resultData.getSerializable("InstantMessengerDetails") as Message2
            val dateText = message.date
            val priority = message.priority

            for (index in messages.indices) {
                val item = messages[index]
                if (!item.isSection && item.messageId.toString() == "-1" &&
                        item.messageTypeId == message.messageTypeId && item.text == message.text) {
                    // Image placeholders share the date and the empty text, so priority is what
                    // separates them; onResult sets it to each image's index. With three images at
                    // 0, 1 and 2, a result carrying priority 1 updates only the second row.
                    if (item.date == dateText && item.priority == priority) {
                        item.messageId = message.messageId
                        // For image rows (type 3, as built in onResult) the matched row also gets
                        // priority -1 and isFlagged true before the adapter rebinds it.
                        if (message.messageTypeId == 3) {
                            item.priority = -1
                            item.isFlagged = true
                        }
                        messagesAdapter?.notifyItemChanged(index)
                        DebugLog.logInfo("Messenger updated", "date $dateText time  ${message.time}")
                        break
                    }
                }
            }
        }
    }

    /**
     * Posts a SendMessengerReadStatus request for the last entry of list. handleMessages passes
     * the page after reversing it, so this entry is the first row the server returned. With no
     * network nothing is sent, and JSON errors are only logged.
     */
    private fun sendReadStatus(list: List<Message2>) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            val root = JSONObject()
            val jsonArray = JSONArray()
            try {
                val message = list[list.size - 1]
                val readTillDate = DateUtils.formatMillisMdyDateTime(
                    message.createdOn
                )

                root.put("Mode", "SendMessengerReadStatus")
                root.put("OrganisationCode", loginInfo?.organizationCode)
                root.put("ClassId", "")

                // The user's uniqueCode goes in StudentCode for role "4" and in StaffId for every
                // other role; the other field is sent empty.
                if (userRole == "4") {
                    root.put("StudentCode", loginInfo?.uniqueCode)
                    root.put("StaffId", "")
                } else {
                    root.put("StaffId", loginInfo?.uniqueCode)
                    root.put("StudentCode", "")
                }

                root.put("MessageId", message.messageId)
                root.put("MessageName", "")
                root.put("MessageTypeName", "")
                root.put("SenderTypeId", 1)
                root.put("ReceiverTypeId", receiverType)
                root.put("Title", "")
                root.put("CreatedBy", loginInfo?.uniqueCode)
                root.put("BCT", 1)
                root.put("MessageReadTillDate",readTillDate)
                jsonArray.put(root)
                // HashMap.toString renders {SUCMessenger=[...]}. org.json accepts '=' as a key
                // separator, so this parses back into an object whose SUCMessenger member holds
                // the array itself. deleteMessage and loadMessages wrap their requests the same
                // way.
                val parameters = HashMap<String, String>()
                parameters["SUCMessenger"] = jsonArray.toString()
                val finalParam = JSONObject(parameters.toString())
                sendReadStatusRequest(finalParam)
            } catch (ex: Exception) {
                DebugLog.logDebug("Exception", ex.message)
            }
        }
    }

    /**
     * The !! on the URL throws before any request if the settings or the URL are null. Only a
     * JSONObject whose SUCMessengerResult string parses to status "success" sets
     * messagesMarkedRead. String responses and exceptions, such as a missing result, are only
     * logged.
     */
    private fun sendReadStatusRequest(data: JSONObject) {
        val endpoint = appSettings?.sucMessengerUrl!!
        DebugLog.logInfo("last seen message request url", endpoint)
        DebugLog.logInfo("last seen message request", data.toString())
        val retrofitService = NetworkServiceImpl.create()
        val networkService = DelegatingNetworkService(retrofitService)
        networkService.requestPost(this, endpoint, data) { response ->
            try {
                if (response is JSONObject) {
                    DebugLog.logInfo("last seen message response", response.toString())
                    val message = response.opt("SUCMessengerResult") as String
                    val statusMap = CommonUtils.parseStatusResponse(this, message)
                    val status = statusMap.key
                    if (status == "success") {
                        messagesMarkedRead = true
                    }
                } else if (response is String) {
                    DebugLog.logInfo("last seen message response error", response)
                }
            } catch (e: Exception) {
                DebugLog.logInfo("last seen message response exception", e.message)
            }
        }
    }

    /**
     * Called only from the scroll listener. Setting isLoadingMore first stops further scroll
     * events from requesting the same page while this one is in flight.
     */
    private fun loadMore() {
        isLoadingMore = true
        pageOffset++
        loadMessages()
    }

    /**
     * Must run after setContentView, because every view is looked up by id. It builds the layout
     * manager and the adapter over messages, and it wires the send, back, delete and attachment
     * controls, long-press selection and the paging scroll listener.
     */
    private fun setupViews() {
        screenHeight = resources.displayMetrics.heightPixels
        cameraImageUri = AppUtils.getPhotoFileUri(this)
        appSettings = ApiEndpoints.getInstance(this)
        ProgressDialogHelper.companion.createLoadingDialog(this)

        layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(ViewIds.messagesRecyclerField)?.layoutManager = layoutManager
        findViewById<RecyclerView>(ViewIds.messagesRecyclerField)?.setHasFixedSize(false)
        findViewById<RecyclerView>(ViewIds.messagesRecyclerField)?.itemAnimator = android.support.v7.widget.DefaultItemAnimator()

        messagesAdapter = MessageUpdatesAdapter(this, messages).apply {
            listener = this@InstantMessengerUpdatesOneView
        }

        findViewById<RecyclerView>(ViewIds.messagesRecyclerField)?.adapter = messagesAdapter

        findViewById<Button>(ViewIds.submitBtnField)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                messageType = 1
                submitSelected()
            }
        })

        findViewById<ImageView>(ViewIds.backButtonField)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                handleBack()
            }
        })

        findViewById<ImageView>(ViewIds.deleteMessageField)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                deleteMessage()
            }
        })

        findViewById<RecyclerView>(ViewIds.messagesRecyclerField).addOnItemTouchListener(
                RecyclerItemClickListener(
                    this,
                    findViewById(
                            ViewIds.messagesRecyclerField
                            ),
                        object : RecyclerItemClickListener.OnItemClickListener {
                    override fun onItemClick(view: View, position: Int) {}
                    // Ignored when read-only or on a header row. Otherwise it clears highlights on
                    // the visible rows, marks the pressed row white at half alpha and enters
                    // selection mode. The holder is taken with !!, so the pressed row has to be
                    // laid out.
                    override fun onItemLongClick(view: View, position: Int) {
                        if (!isReadOnly) {
                            val message = messages[position]
                            if (!message.isSection) {
                                clearHighlights()
                                selectedMessage = message
                                val holder = findViewById<RecyclerView>(ViewIds.messagesRecyclerField).findViewHolderForAdapterPosition(position)
                                holder!!.itemView.setBackgroundColor(Color.WHITE)
                                holder.itemView.setAlpha(0.5f)
                                selectionMode = true
                                updateDeleteButton()
                            }
                        }
                    }
                }
                )
        )

        findViewById<RecyclerView>(ViewIds.messagesRecyclerField).addOnScrollListener(scrollListener)
        findViewById<LinearLayout>(ViewIds.attachmentsField)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showAttachmentMenu()
            }
        })
    }

    /**
     * The popup spans the display width minus 30 px and wraps its height. It is drawn at y =
     * screenHeight - 150 from the top: on a 1920 px tall screen, at 1770. It is focusable and
     * accepts outside touches.
     */
    private fun showAttachmentPopup(view: View) {
        val display = windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)
        attachmentPopup = PopupWindow(view, size.x - 30, WindowManager.LayoutParams.WRAP_CONTENT, true)
        attachmentPopup?.setFocusable(true)
        attachmentPopup?.setOutsideTouchable(true)
        attachmentPopup?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        val offsetY = screenHeight - 150
        attachmentPopup?.showAtLocation(findViewById<View>(ViewIds.attachmentsField), Gravity.TOP, 0, offsetY)
    }

    /**
     * Flattens uploadList in date-group order, without header rows, and appends each row to
     * messages. Each append is followed by notifyItemChanged on the new last position and a scroll
     * to it.
     */
    private fun refreshMessages() {
        newMessages.clear()
        val groupedMessages = groupMessagesByText(uploadList)
        for (entry in groupedMessages.entries) {
            for (item in entry.value) {
                newMessages.add(item)
            }
        }
        if (!newMessages.isEmpty()) {
            for (item in newMessages) {
                messages.add(item)
                messagesAdapter?.notifyItemChanged(messages.size - 1)
                findViewById<RecyclerView>(ViewIds.messagesRecyclerField)?.scrollToPosition(messages.size - 1)
            }
        }
    }

    /**
     * Only plays the tick sound; addMessage does the scroll just before calling it.
     */
    private fun scrollToLatest() {
        AndroidUtils.playTickSound(this)
    }

    /**
     * A fresh output URI is created on every launch and passed as the output extra. The capture
     * starts with request code 0 only if some activity can handle it; without camera permission
     * the permissions dialog is shown.
     */
    private fun launchCamera() {
        if (AppUtils.hasCameraPermission(this)) {
            val cameraIntent = Intent("android.media.action.IMAGE_CAPTURE")
            cameraImageUri = AppUtils.getPhotoFileUri(this)
            cameraIntent.putExtra("output", cameraImageUri)
            cameraIntent.let { intent ->
                if (intent.resolveActivity(packageManager) != null) {
                    startActivityForResult(intent, 0)
                }
            }
        } else {
            showPermissionError()
        }
    }

    /**
     * Resets background and alpha on each row from the first to the last visible position; rows
     * outside that range are not touched, and each holder is dereferenced with !!.
     */
    private fun clearHighlights() {
        val first = layoutManager!!.findFirstVisibleItemPosition()
        val last = layoutManager!!.findLastVisibleItemPosition()
        for (i in first..last) {
            val holder = findViewById<RecyclerView>(ViewIds.messagesRecyclerField).findViewHolderForAdapterPosition(i)
            holder!!.itemView.setBackgroundColor(Color.TRANSPARENT)
            holder.itemView.setAlpha(1f)
        }
    }

    /**
     * No dialog is shown while the activity is finishing.
     */
    private fun showAlert(message: String?) {
        if (!isFinishing) {
            DialogUtils.showAlert(this, message)
        }
    }

    /**
     * Each choice dismisses the popup first. The camera and gallery choices record
     * attachmentSource before launching, so that onResult later knows whether a URI needs
     * converting to a path.
     */
    private fun showAttachmentMenu() {
        val view = View.inflate(this, R.layout.instant_messenger_attachments_view, null)
        val layoutAudio = view.findViewById<LinearLayout>(R.id.announcements_layout_field)
        val layoutCamera = view.findViewById<LinearLayout>(R.id.camera_layout_field)
        val layoutGallery = view.findViewById<LinearLayout>(R.id.gallery_layout_field)

        layoutAudio.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismissAttachmentPopupInstance()
                openAudioDialogInstance()
            }
        })

        layoutCamera.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismissAttachmentPopupInstance()
                attachmentSource = 0
                launchCamera()
            }
        })

        layoutGallery.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismissAttachmentPopupInstance()
                attachmentSource = 1
                pickImageFromGallery()
            }
        })

        showAttachmentPopup(view)
    }

    /**
     * Called only after the server confirmed the delete. The row leaves messages when the user
     * presses OK; it is matched to selectedMessage by messageId, with header rows skipped.
     * Selection mode then ends and the adapter is fully refreshed.
     */
    private fun confirmDeleteMessage() {
        if (!isFinishing) {
            DialogUtils.showOkDialog(this, getString(R.string.deleted_instant_message_successfully), object : LoadListener {
                override fun onOkClicked() {
                    val iterator = messages.iterator()
                    while (iterator.hasNext()) {
                        val message = iterator.next()
                        // The message is removed before removeMessageFromList runs, because that
                        // method counts the rows left with the date. For example, [Sec 05-03, m]
                        // becomes [Sec 05-03] after m goes, and the lone header then matches and
                        // is removed too.
                        if (!message.isSection && selectedMessage != null && selectedMessage!!.messageId == message.messageId) {
                            iterator.remove()
                            clearHighlights()
                            removeMessageFromList()
                            selectionMode = false
                            updateDeleteButton()
                            messagesAdapter?.notifyDataSetChanged()
                            break
                        }
                    }
                }

                override fun onResult(result: Any?) {}
            })
        }
    }

    /**
     * An empty page changes nothing, not even allMessagesLoaded.
     */
    private fun handleMessages(list: MutableList<Message2>) {
        val hasMessages = !list.isEmpty()
        if (!hasMessages) {
            return
        }
        // The caller's list is reversed in place, so it and the list later given to sendReadStatus
        // run opposite to the response: server order [c, b, a] becomes [a, b, c].
        val originalList = ArrayList(list)
        list.clear()
        for (i in originalList.size - 1 downTo 0) {
            list.add(originalList[i])
        }
        // Each date group is added as its header row followed by that date's messages; older pages
        // go above the rows already shown.
        val groupedMessages = groupMessagesByText(list)
        val pageRows = ArrayList<Message2>()
        for (entry in groupedMessages.entries) {
            pageRows.add(entry.key)
            for (item in entry.value) {
                pageRows.add(item)
            }
        }
        // On later pages the top header is dropped when the page's last row has its date, since
        // the page carries its own header for that date. Shown [Sec 05-03, m1] plus page [Sec
        // 04-03, a, Sec 05-03, b] gives [Sec 04-03, a, Sec 05-03, b, m1].
        if (pageOffset > 0) {
            if (!messages.isEmpty() && !pageRows.isEmpty() && messages[0].isSection &&
                    messages[0].date == pageRows[pageRows.size - 1].date) {
                messages.removeAt(0)
            }
            messages.addAll(0, pageRows)
        } else {
            messages.addAll(pageRows)
        }
        // The list is scrolled to its end after every page, older pages included.
        if (!messages.isEmpty()) {
            findViewById<RecyclerView>(ViewIds.messagesRecyclerField)?.scrollToPosition(messages.size - 1)
            messagesAdapter?.notifyDataSetChanged()
        }
        // Read status is posted only for roles "4" and "14", after each page, until one request
        // succeeds.
        if (!messagesMarkedRead && (userRole == "4" || userRole == "14")) {
            sendReadStatus(list)
        }
        // Compares this page's size with the total, not the running row count. A total of 8 with a
        // page of 8 ends paging; a page shorter than the total leaves the flag false.
        if (list.size >= totalMessageCount) {
            allMessagesLoaded = true
        }
    }

    /**
     * Both the back key and the header back icon come here. In selection mode a press only clears
     * the selection and hides the delete icon; otherwise the activity finishes.
     */
    private fun handleBack() {
        if (selectionMode) {
            clearHighlights()
            selectionMode = false
            updateDeleteButton()
        } else {
            finish()
        }
    }

    private fun updateDeleteButton() {
        findViewById<ImageView>(ViewIds.deleteMessageField)?.apply {
            visibility = if (selectionMode) View.VISIBLE else View.GONE
        }
    }

    /**
     * The dialog is shown with the framework fragmentManager, while the image dialogs use
     * supportFragmentManager. Its result comes back to onResult through setListener(this).
     */
    private fun openAudioDialogInstance() {
        val dialog = RecordVoiceDialog.newInstance()
        dialog.setListener(this)
        if (!isFinishing) {
            dialog.show(fragmentManager, "Audio Clip")
        }
    }

    // Adds a section header for the message's date if the list has none yet, then the message
    private fun addMessageWithSection(message: Message2) {
        // Scans the whole list, so a header for this date anywhere counts, not only one at the
        // end.
        var hasSection = false
        for (item in messages) {
            if (item.isSection && item.date == message.date) {
                hasSection = true
            }
        }
        if (!hasSection) {
            val section = Message2()
            section.date = message.date
            section.isSection = true
            messages.add(section)
            messagesAdapter?.notifyItemInserted(messages.size - 1)
        }
        addMessage(message)
    }

    private fun addMessage(message: Message2) {
        messages.add(message)
        messagesAdapter?.notifyItemInserted(messages.size - 1)
        findViewById<RecyclerView>(ViewIds.messagesRecyclerField)?.scrollToPosition(messages.size - 1)
        scrollToLatest()
    }

    /**
     * Removes the deleted row's date header when no message with that date remains, judged by how
     * many rows still match selectedMessage's date.
     */
    private fun removeMessageFromList() {
        val dateText = selectedMessage?.date
        val filteredMessages = ArrayList<Message2>()
        var matchingMessages: Collection<Message2>

        // On API 24 and above, the matches come from Guava's Collections2.filter, a live filtered
        // view using the predicate from AppUtils.createStringFilter(dateText, 1), and are copied
        // out. Below that level, findMessagesByText compares dates ignoring case.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val filt = AppUtils.createStringFilter(dateText, 1)
            matchingMessages = com.google.common.collect.Collections2.filter(messages, filt)
            if (!matchingMessages.isEmpty()) {
                filteredMessages.addAll(matchingMessages)
            }
        } else {
            matchingMessages = findMessagesByText(dateText)
            if (!matchingMessages.isEmpty()) {
                filteredMessages.addAll(matchingMessages)
            }
        }

        // Rows are removed only when exactly one row matches. Every row whose date equals dateText
        // is then removed, and the adapter is refreshed after each removal.
        if (!filteredMessages.isEmpty() && filteredMessages.size == 1) {
            val iterator = messages.iterator()
            while (iterator.hasNext()) {
                val message = iterator.next()
                if (message.date == dateText) {
                    iterator.remove()
                    messagesAdapter?.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Collects, in list order, every row whose date text equals text, ignoring case.
     */
    private fun findMessagesByText(text: String?): List<Message2> {
        val filteredMessages = ArrayList<Message2>()
        for (message in messages) {
            if (message.date.equals(text, true)) {
                filteredMessages.add(message)
            }
        }
        return filteredMessages
    }

    /**
     * Sends DeleteMessage for selectedMessage's id and returns at once. An alert appears here only
     * when there is no network or building the JSON fails; server replies are handled in
     * sendDeleteRequest.
     */
    private fun deleteMessage() {
        var errorMessage: String? = null

        if (NetworkUtils.isNetworkAvailable(this)) {
            val root = JSONObject()
            val jsonArray = JSONArray()
            try {
                root.put("Mode", "DeleteMessage")
                root.put("MessageId", selectedMessage?.messageId)
                jsonArray.put(root)
                val parameters = HashMap<String, String>()
                parameters["SUCMessenger"] = jsonArray.toString()
                val finalParam = JSONObject(parameters.toString())
                sendDeleteRequest(finalParam)
                return
            } catch (ex: Exception) {
                errorMessage = ex.message
            }
        } else {
            errorMessage = getString(R.string.internet_fail)
        }

        showAlert(errorMessage)
    }

    /**
     * Builds a text placeholder from the trimmed input: messageId -1, type 1, priority 0, with
     * date and time formatted from the current millis. It then clears the field, appends the row
     * with its header and starts the upload.
     */
    private fun submitSelected() {
        AppUtils.hideKeyboard(this, findViewById(ViewIds.submitBtnField))
        val messageText = findViewById<TextInputEditText>(ViewIds.messageField)?.text.toString().trim()
        if (TextUtils.isEmpty(messageText) && messageType == 1) {
            showAlert(getString(R.string.message_cannot_be_empty))
            return
        }
        if (selectedStudent == null) {
            selectedStudent = StudentInfo2()
        }

        val messageObj = Message2()
        val messageTime = Calendar.getInstance().timeInMillis
        messageObj.setUnusedLong(messageTime)
        messageObj.date = DateUtils.formatMillisDmy(messageTime.toString())
        messageObj.time = DateUtils.formatMillisTime12(messageTime.toString())
        messageObj.setUnusedToggle(false)
        messageObj.messageId = -1
        messageObj.messageTypeId = 1
        messageObj.text = messageText
        messageObj.priority = 0
        findViewById<TextInputEditText>(ViewIds.messageField)?.setText("")
        messageObj.extra = ""
        addMessageWithSection(messageObj)

        // Handler() binds to the calling thread's looper, which is the main thread for a click.
        // uploadResultReceiver therefore changes rows on the UI thread.
        val resultReceiver = CallbackResultReceiver(Handler())
        resultReceiver.setCallback(uploadResultReceiver)
        // selectedClass must be set from the SelectedClassDetails extra; the !! throws otherwise.
        val classId = selectedClass?.id!!
        InstantMessengerUploadService.start(
            this,
            organisationCode,
            classId,
            selectedStudent?.studentCode,
            receiverType,
            messageObj,
            resultReceiver
        )
    }

    /**
     * A loading dialog is shown for the request and dismissed in finally whatever the outcome.
     * Status "success" leads to confirmDeleteMessage; any other status shows the server's message,
     * and String responses or exceptions show their text.
     */
    private fun sendDeleteRequest(data: JSONObject) {
        val endpoint = appSettings?.sucMessengerUrl!!
        val progressDialog = ProgressDialogHelper.companion.createLoadingDialog(this)
        progressDialog.show()

        DebugLog.logInfo("delete instant message request url", endpoint)
        DebugLog.logInfo("delete instant message request", data.toString())
        val retrofitService = NetworkServiceImpl.create()
        val networkService = DelegatingNetworkService(retrofitService)
        networkService.requestPost(this, endpoint, data) { response ->
            try {
                if (response is JSONObject) {
                    DebugLog.logInfo("delete instant message response", response.toString())
                    val message = response.opt("SUCMessengerResult") as String
                    val statusMap = CommonUtils.parseStatusResponse(this, message)
                    val status = statusMap.key
                    val responseMessage = statusMap.value as String
                    if (status == "success") {
                        confirmDeleteMessage()
                    } else {
                        showAlert(responseMessage)
                    }
                } else if (response is String) {
                    DebugLog.logInfo("delete instant message response error", response)
                    showAlert(response)
                }
            } catch (e: Exception) {
                DebugLog.logInfo("delete instant message response exception", e.message)
                showAlert(e.message)
            } finally {
                progressDialog.dismiss()
            }
        }
    }

    /**
     * No follow-up is needed here; the camera and gallery entries check permission again each time
     * they are opened.
     */
    override fun onPermissionsGranted(requestCode: Int) {}

    /**
     * Reached only from the popup's own choices, so the popup already exists when this runs.
     */
    private fun dismissAttachmentPopupInstance() {
        attachmentPopup!!.dismiss()
    }

    private fun showPermissionError() {
        if (!isFinishing) {
            DialogUtils.showPermissionsDialog(this)
        }
    }

    /**
     * Asks for a single image through a chooser with request code 1. If no app can handle it, the
     * exception is swallowed and nothing happens; without storage permission the permissions
     * dialog shows.
     */
    private fun pickImageFromGallery() {
        if (AppUtils.hasStoragePermission(this)) {
            val intent = Intent("android.intent.action.GET_CONTENT").apply {
                type = "image/*"
                putExtra("android.intent.extra.ALLOW_MULTIPLE", false)
            }
            try {
                startActivityForResult(Intent.createChooser(intent, "Complete action using"), 1)
            } catch (ex: ActivityNotFoundException) {}
        } else {
            showPermissionError()
        }
    }

    /**
     * Requests page pageOffset of pageSize rows. StudentCode is sent only for receiverType 4: the
     * user's own uniqueCode for role "4", the selected student's code otherwise. StaffId carries
     * the user's code only for role "14". Without network nothing is sent.
     */
    private fun loadMessages() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            val root = JSONObject()
            val jsonArray = JSONArray()
            try {
                if (receiverType == 4) {
                    if (userRole == "4") {
                        root.put("StudentCode", loginInfo?.uniqueCode)
                    } else {
                        root.put("StudentCode", selectedStudent?.studentCode)
                    }
                } else {
                    root.put("StudentCode", "")
                }

                if (userRole == "14") {
                    root.put("StaffId", loginInfo?.uniqueCode)
                } else {
                    root.put("StaffId", "")
                }

                root.put("Mode", "GetMessagesByReceiverID")
                root.put("OrganisationCode", organisationCode)
                root.put("ReceiverTypeId", receiverType)
                root.put("SenderTypeId", 1)
                root.put("ClassId", selectedClass?.id)
                root.put("OFFSET", pageOffset)
                root.put("COUNT", pageSize)
                jsonArray.put(root)
                val parameters = HashMap<String, String>()
                parameters["SUCMessenger"] = jsonArray.toString()
                val finalParam = JSONObject(parameters.toString())
                sendGetMessagesRequest(finalParam)
            } catch (ex: Exception) {
                DebugLog.logDebug("Exception", ex.message)
            }
        }
    }

    /**
     * The body is decoded only when the status is "success", the body is non-empty and the count
     * read from statusMap.label by parseDigitsInt is above 0. The body is a JSON array that Gson
     * maps to Message2 rows.
     */
    private fun sendGetMessagesRequest(data: JSONObject) {
        val endpoint = appSettings?.sucMessengerUrl!!
        DebugLog.logInfo("get instant message request url", endpoint)
        DebugLog.logInfo("get instant message request", data.toString())
        val retrofitService = NetworkServiceImpl.create()
        val networkService = DelegatingNetworkService(retrofitService)
        networkService.requestPost(this, endpoint, data) { response ->
            try {
                if (response is JSONObject) {
                    DebugLog.logInfo("get instant message response", response.toString())
                    val message = response.opt("SUCMessengerResult") as String
                    val statusMap = CommonUtils.parseStatusResponse(this, message)
                    val status = statusMap.key
                    val responseBody = statusMap.value as String
                    if (status == "success" && !TextUtils.isEmpty(responseBody)) {
                        val countMessage = statusMap.label
                        totalMessageCount = CommonUtils.parseDigitsInt(countMessage)
                        if (!TextUtils.isEmpty(responseBody) && totalMessageCount > 0) {
                            val messagesArray = Gson().fromJson(responseBody, Array<Message2>::class.java)
                            val messagesList = messagesArray.toMutableList()
                            if (!messagesList.isEmpty()) {
                                // Each row gets its display date and time derived from createdOn
                                // and is reset to an unflagged, non-header message, with
                                // setUnusedFlag false and setUnusedToggle true, before
                                // handleMessages merges it.
                                for (i in messagesList.indices) {
                                    val messageObj = messagesList[i]
                                    messageObj.date = DateUtils.formatMillisDmy(messageObj.createdOn)
                                    messageObj.time = DateUtils.formatMillisTime12(messageObj.createdOn)
                                    messageObj.isSection = false
                                    messageObj.setUnusedFlag(false)
                                    messageObj.isFlagged = false
                                    messageObj.setUnusedToggle(true)
                                    messagesList[i] = messageObj
                                }
                            }
                            handleMessages(messagesList)
                        }
                    }
                } else if (response is String) {
                    DebugLog.logInfo("get instant message response error", response)
                }
            } catch (e: Exception) {
                DebugLog.logInfo("get instant message response exception", e.message)
            } finally {
                // Runs after every response, successful or not, so paging can resume.
                isLoadingMore = false
            }
        }
    }

    // Groups messages under one section header per date, keeping their order
    private fun groupMessagesByText(list: List<Message2>?): LinkedHashMap<Message2, MutableList<Message2>> {
        val map = LinkedHashMap<Message2, MutableList<Message2>>()
        for (message in list!!) {
            val dateText = message.date
            val section = Message2()
            section.date = dateText
            section.isSection = true
            // A new header object is built for every message. Rows share a group only if
            // Message2's equals and hashCode treat two headers with the same date as equal. The
            // LinkedHashMap keeps dates in first-seen order, and a null list throws at the !!.
            if (map.containsKey(section)) {
                map[section]!!.add(message)
            } else {
                val group = ArrayList<Message2>()
                group.add(message)
                map[section] = group
            }
        }
        return map
    }

    /**
     * Every String result ends in refreshMessages whatever its text, but only "Upload Images"
     * creates rows. A NamedValue keyed expand_image opens its string value in ImageViewerDialog.
     */
    override fun onResult(result: Any?) {
        if (result is String) {
            if (result == "Upload Images") {
                uploadList.clear()
                if (selectedStudent == null) {
                    selectedStudent = StudentInfo2()
                }
                // index becomes each row's priority, which uploadResultReceiver uses to tell apart
                // the image rows of one batch.
                var index = 0
                for (uri in selectedImageUris) {
                    val messageObj = Message2()
                    val messageTime = Calendar.getInstance().timeInMillis
                    messageObj.setUnusedLong(messageTime)
                    messageObj.date = DateUtils.formatMillisDmy(messageTime.toString())
                    messageObj.time = DateUtils.formatMillisTime12(messageTime.toString())
                    messageObj.setUnusedToggle(false)
                    messageObj.priority = index
                    messageObj.messageId = -1
                    messageObj.messageTypeId = 3
                    messageObj.text = ""
                    messageObj.setUnusedFlag(true)
                    var imagePath: String? = uri.toString()
                    // Camera URIs are kept as given; gallery URIs are turned into a path by
                    // AndroidUtils.getPathFromUri.
                    if (attachmentSource != 0) {
                        imagePath = AndroidUtils.getPathFromUri(this, uri.toString())
                    }
                    messageObj.extra = imagePath
                    findViewById<TextInputEditText>(ViewIds.messageField)?.setText("")
                    addMessageWithSection(messageObj)

                    // Each image gets its own service start and its own receiver, all sharing the
                    // same callback.
                    val resultReceiver = CallbackResultReceiver(Handler())
                    resultReceiver.setCallback(uploadResultReceiver)
                    val classId = selectedClass?.id!!
                    InstantMessengerUploadService.start(
                            this,
                            organisationCode,
                            classId,
                            selectedStudent?.studentCode,
                            receiverType,
                            messageObj,
                            resultReceiver
                    )
                    index++
                }
            }
            refreshMessages()
        } else if (result is NamedValue) {
            if (result.key == "expand_image") {
                val fragment = ImageViewerDialog.FACTORY.newInstance(result.value as String)
                if (!isFinishing) {
                    fragment.show(supportFragmentManager, "Image Preview")
                }
            }
        }
    }

    override fun onOkClicked() {}

    /**
     * Only RESULT_OK is handled, so a cancelled pick changes nothing. The collected URIs replace
     * selectedImageUris and open InstantMessengerImagesDialog, with this activity as its listener.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            selectedImageUris.clear()
            if (requestCode == 0) {
                // Camera results use the URI that was handed to the capture intent, since the
                // picture is written there.
                selectedImageUris.add(cameraImageUri!!)
            } else if (requestCode == 1) {
                // A single pick arrives in data; several picks arrive in clipData, and each item
                // is added.
                if (data?.data != null) {
                    selectedImageUris.add(data.data!!)
                } else if (data?.clipData != null) {
                    val clipData = data.clipData
                    for (i in 0 until clipData!!.itemCount) {
                        selectedImageUris.add(clipData.getItemAt(i).uri)
                    }
                }
            }
            if (selectedStudent == null) {
                selectedStudent = StudentInfo2()
            }
            val dialog = InstantMessengerImagesDialog.newInstance(
                organisationCode,
                selectedImageUris,
                receiverType,
                selectedClass,
                selectedStudent
            )
            dialog.setListener(this)
            if (!isFinishing) {
                dialog.show(supportFragmentManager, "Show Photos")
            }
        }
    }

    override fun onBackPressed() {
        handleBack()
    }

    /**
     * Reads organisation, class and receiver type from the intent, then the login user from
     * ObjectCache. The role and receiver type decide the read-only state, the hidden controls and
     * the header title. setupViews has to run before loadMessages fetches page 0.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.instant_messenger_updates_one_view)
        DebugLog.logInfo("Activity", "InstantMessengerUpdatesOneView")

        val bundle = intent.extras
        if (bundle != null) {
            organisationCode = bundle.getString("OrganizationCode")
            selectedClass = bundle.getSerializable("SelectedClassDetails") as ClassDetails
            receiverType = bundle.getInt("ReceiverTypeID")
        }

        ObjectCache.loadObject("cache_login_information", this)?.let { obj ->
            val loginInfo = obj as LoginUser
            this.loginInfo = loginInfo
            userRole = loginInfo.roleId
            // The compose bar and delete icon are hidden for role "4" always and for role "3"
            // never. Any other role has them hidden unless receiverType is 2 or 4; for example,
            // role "14" with receiverType 3 sees no compose bar.
            if (userRole == "4" || (userRole != "3" && receiverType != 2 && receiverType != 4)) {
                findViewById<LinearLayout>(ViewIds.messageLayoutField)?.visibility = View.GONE
                findViewById<ImageView>(ViewIds.deleteMessageField)?.visibility = View.GONE
            }
        }

        if (userRole == "4") {
            isReadOnly = true
        }

        when (receiverType) {
            2 -> {
                selectedClass = bundle?.getSerializable("SelectedClassDetails") as ClassDetails
                findViewById<TextView>(ViewIds.headerTitleField)?.text = selectedClass?.className
            }
            3 -> { findViewById<TextView>(ViewIds.headerTitleField)?.text = "Staff" }
            4 -> {
                if (userRole == "4") {
                    findViewById<TextView>(ViewIds.headerTitleField)?.text = selectedClass?.className
                    isReadOnly = true
                } else {
                    // Only roles other than "4" on receiver type 4 take a student from the
                    // SelectedStudentDetails extra; the cast requires that extra to be present.
                    selectedStudent = bundle?.getSerializable("SelectedStudentDetails") as StudentInfo2
                    findViewById<TextView>(ViewIds.headerTitleField)?.text = selectedStudent?.studentName
                    isReadOnly = false
                }
            }
            5 -> { findViewById<TextView>(ViewIds.headerTitleField)?.text = "Campus" }
        }

        setupViews()
        // Requested with request code 100; onPermissionsGranted takes no action on the result.
        val permissions = arrayOf("android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO")
        requestPermissionsIfNeeded(permissions, R.string.runtime_permissions_txt, 100)
        loadMessages()
    }
}

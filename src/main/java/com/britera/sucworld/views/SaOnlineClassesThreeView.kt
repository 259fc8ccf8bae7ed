/*
 * Shows the videos of one chapter and lets the user create, edit, delete and inspect them. The
 * class, subject and chapter come from the launching intent's extras. onCreate reads the extras.
 * initViews then sets up the endpoints, the loading dialog and the list, and fetchVideos posts a
 * request whose JSON reply fills the shared videos list. Dialogs given this activity as listener
 * report back through onResult, which dispatches on a string or a NamedValue key. A long press
 * stores selectedVideo before the edit/delete options appear, and the edit, delete and
 * deletion-result paths read that field afterwards.
 */
package com.britera.sucworld.views

import android.app.Dialog
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.google.gson.Gson
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.comparators.MultiTypeComparator
import com.britera.sucworld.models.ClassDetails
import com.britera.sucworld.models.Chapter
import com.britera.sucworld.models.NamedValue
import com.britera.sucworld.models.Notice
import com.britera.sucworld.models.SubjectItem
import com.britera.sucworld.models.VideoItem3
import com.britera.sucworld.network.DelegatingNetworkService
import com.britera.sucworld.network.NetworkServiceImpl
import com.britera.sucworld.utils.ApiEndpoints
import com.britera.sucworld.utils.CommonUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.DialogUtils
import com.britera.sucworld.utils.NetworkUtils
import com.britera.sucworld.views.customui.RecyclerItemClickListener
import com.britera.sucworld.views.customui.adapters.VideoListAdapter
import com.britera.sucworld.views.customui.dialogs.CreateVideosDialog
import com.britera.sucworld.views.customui.dialogs.DueAssignmentDateDialog
import com.britera.sucworld.views.customui.dialogs.EditOrDeleteDialogFragment
import com.britera.sucworld.views.customui.dialogs.EditVideoDialog
import com.britera.sucworld.views.customui.dialogs.OnlineLiveClassDialog
import com.britera.sucworld.views.customui.dialogs.ProgressDialogHelper
import com.britera.sucworld.views.customui.dialogs.StudentSelectionDialog
import org.json.JSONArray
import org.json.JSONObject

/**
 * Implements LoadListener so that the create, edit and success dialogs handed this activity can
 * deliver their results to onResult.
 */
class SaOnlineClassesThreeView : AppCompatActivity() , LoadListener{

    private var organizationCode: String? = null
    private var uniqueCode: String? = null
    private var selectedClass: ClassDetails? = null
    private var selectedSubject: SubjectItem? = null
    private var selectedChapter: Chapter? = null

    /**
     * One list shared by reference with videosAdapter. It is cleared before each fetch and filled
     * in place, so the adapter reflects changes only after a notify call.
     */
    private val videos = arrayListOf<VideoItem3>()

    private var roleId: String? = null
    /**
     * Set by a long press on a row. The edit, delete and "success_message" paths read it, and the
     * removal branch dereferences it with !!, so it must be set before those run.
     */
    private var selectedVideo: VideoItem3? = null
    private var videosAdapter: VideoListAdapter? = null
    private var organizationName: String? = null
    private var loadingDialog: Dialog? = null

    /**
     * Student codes from the last viewed-status reply. They are cleared at the start of each such
     * request and handed to StudentSelectionDialog.
     */
    private val seenStudentCodes = mutableListOf<String>()

    /**
     * Set in initViews. Every request reads its URL through a safe call, so a request made before
     * initViews would pass a null URL.
     */
    private var apiConfig: ApiEndpoints? = null

    override fun onOkClicked() {
        
    }

    /**
     * Dispatches by result type: plain strings refresh the list or remove a row, and NamedValue
     * keys trigger per-item actions whose value is cast to the type each key expects. Any other
     * type is ignored.
     */
    override fun onResult(result: Any?) {
        when(result) {
            is String -> {
                // A refresh refetches the whole list, which is cleared first by sendVideosRequest.
                if(result == "refresh") {
                    fetchVideos()
                } else if (result == "success_message") {
                    // Removal relies on selectedVideo still being the deleted item. indexOf uses
                    // VideoItem3's equals, and -1 means the item is no longer listed, so nothing
                    // changes.
                    val index = videos.indexOf(selectedVideo!!)
                    if (index > -1) {
                        videos.removeAt(index)
                        videosAdapter?.notifyItemRemoved(index)
                    }
                }
            }

            is NamedValue -> {
                when(result.key) {
                    "QuestionDetails" -> openAssignmentsDoubts(result.value as VideoItem3?)
                    "update" -> {
                        // The updated item becomes selectedVideo and replaces the entry equal to
                        // it. For example, a match at index 2 is swapped in and only row 2 is
                        // redrawn.
                        selectedVideo = result.value as VideoItem3?
                        val index = videos.indexOf(selectedVideo!!)
                        if (index > -1) {
                            videos[index] = selectedVideo!!
                            videosAdapter?.notifyItemChanged(index)
                        }
                    }
                    "Details" -> fetchViewedStatus(result.value as Int)
                    "DueAssignmentDate" -> showDueDateDialog(result.value as VideoItem3?)
                    "PlayVideo" -> openVideoPlayer(result.value as String)
                    "LiveClasses" -> showLiveClassesDialog(result.value as VideoItem3?)
                }
            }

            else -> {}
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sa_online_class_three_view)
        val bundle = intent.extras
        // Without extras every context field stays null, and later requests and dialogs are built
        // with null ids.
        if (bundle != null) {
            organizationCode = bundle.getString("OrganizationCode")
            uniqueCode = bundle.getString("UniqueCode")
            selectedClass = bundle.getSerializable("SelectedClassDetails") as ClassDetails?
            selectedSubject = bundle.getSerializable("SubjectDetails") as SubjectItem?
            selectedChapter = bundle.getSerializable("ChapterModel") as Chapter?
            roleId = bundle.getString("role_id")
            organizationName = bundle.getString("OrganizationName")
        }
        DebugLog.logInfo("Activity", "SaOnlineClassesThreeView")
        // initViews must run before fetchVideos, because it creates apiConfig, loadingDialog and
        // the adapter that the request path uses.
        initViews()
        fetchVideos()
    }

    /**
     * The dialog receives the current ids and this activity as its videos listener. Like the other
     * dialogs here, it is not shown once the activity is finishing.
     */
    private fun showCreateVideoDialog() {
        val createVideoDialog = CreateVideosDialog.newInstance(
                uniqueCode,
                organizationCode,
                selectedClass?.classId,
                selectedSubject,
                selectedChapter)
        createVideoDialog.setVideosListener(this)
        if(!isFinishing) {
            createVideoDialog.show(supportFragmentManager, CreateVideosDialog::class.java.name)
        }
    }

    /**
     * Offers edit or delete for selectedVideo. The anonymous listener maps "edit" and "delete" to
     * the two actions and ignores any other result.
     */
    private fun showOptionsDialog() {
        if(!isFinishing) {
            val dialogFragment = EditOrDeleteDialogFragment()
            dialogFragment.setListener(object: LoadListener {

                override fun onOkClicked() {
                }

                override fun onResult(result: Any?) {
                    if(result is String) {
                        if(result == "edit") {
                            showEditVideoDialog()
                        } else if (result == "delete") {
                            deleteVideo()
                        }
                    }
                }
            })
            if (!isFinishing) {
                dialogFragment.show(fragmentManager, EditOrDeleteDialogFragment::class.java.name)
            }
        }
    }

    /**
     * Passes the current selectedVideo. This activity's onResult handles an "update" NamedValue by
     * replacing the matching row.
     */
    private fun showEditVideoDialog() {
        val editDialog = EditVideoDialog.newInstance(uniqueCode, selectedVideo)
        editDialog.setResultListener(this)
        if(!isFinishing) {
            editDialog.show(supportFragmentManager, EditVideoDialog::class.java.name)
        }
    }

    /**
     * Builds a one-element array holding the delete request, wraps it under OnlineEducationVideos
     * and posts it. The early return skips the alert, so the alert shows only when offline or when
     * building the JSON threw.
     */
    private fun deleteVideo() {
        var message:String? = null
        if(NetworkUtils.isNetworkAvailable(this)) {
            val messageObj = JSONObject()
            val dataArray = JSONArray()
            try {
                messageObj.put("Mode","DeleteVideos")
                messageObj.put("VideoId", selectedVideo?.videoId)

                dataArray.put(messageObj)

                val basicData = HashMap<String, String>()
                basicData["OnlineEducationVideos"] = dataArray.toString()
                val jsonObject = JSONObject(basicData.toString())
                sendDeleteRequest(jsonObject)
                return
            } catch (e: Exception) {
                message = e.message
            }
        } else {
            message = getString(R.string.internet_fail)
        }
        showErrorMessage(message)
    }

    /**
     * Posts to the same endpoint as the video list. The reply's OnlineEducationVideosResult string
     * is parsed into a status pair: success shows the success dialog, and anything else shows the
     * status value as an error.
     */
    private fun sendDeleteRequest(jsonObject: JSONObject) {
        val deleteUrl = apiConfig?.onlineEducationVideosUrl
        DebugLog.logInfo("delete chapter details request url ", deleteUrl)
        DebugLog.logInfo("delete chapter details request ", jsonObject.toString())

        val networkService = NetworkServiceImpl.create()
        val delegatingNetworkService = DelegatingNetworkService(networkService)
        loadingDialog?.show()
        delegatingNetworkService.requestPost(
                this, deleteUrl, jsonObject
        ) { result ->
            try {
                // A String result is treated as error text and shown as is.
                if (result is JSONObject) {
                    DebugLog.logInfo("delete chapter details response", result.toString())
                    val statusMessage = result.optString("OnlineEducationVideosResult")
                    val status = CommonUtils.parseStatusResponse(this, statusMessage)
                    if (status.key == "success") {
                        // The success dialog gets this activity as listener, and onResult removes
                        // selectedVideo's row when it receives "success_message".
                        showDeleteSuccessMessage()
                    } else {
                        showErrorMessage(status.value as String)
                    }
                } else if (result is String) {
                    DebugLog.logDebug("delete chapter details response error", result)
                    showErrorMessage(result)
                }
            } catch (e: Exception) {
                DebugLog.logDebug("delete chapter details response exception", e.message)
                showErrorMessage(e.message)
            } finally {
                // finally dismisses the spinner on every outcome, including a thrown parse or cast
                // error.
                loadingDialog?.dismiss()
            }
        }
    }

    /**
     * Follows the same request pattern as deleteVideo, but the payload is keyed VideoViews and
     * goes to videoViewsUrl. A null id leaves VideoId out, because org.json's put with a null
     * value removes the key.
     */
    private fun fetchViewedStatus(id: Int?) {
        var message:String? = null
        if(NetworkUtils.isNetworkAvailable(this)) {
            val messageObj = JSONObject()
            val dataArray = JSONArray()
            try {
                messageObj.put("Mode","GetVideoViewedStatus")
                messageObj.put("VideoId", id)

                dataArray.put(messageObj)

                val basicData = HashMap<String, String>()
                basicData["VideoViews"] = dataArray.toString()
                val jsonObject = JSONObject(basicData.toString())
                sendViewedStatusRequest(jsonObject)
                return
            } catch (e: Exception) {
                message = e.message
            }
        } else {
            message = getString(R.string.internet_fail)
        }

        showErrorMessage(message)
    }

    private fun sendViewedStatusRequest(jsonObject: JSONObject) {
        // Cleared before the call, so each dialog lists only codes from its own reply.
        seenStudentCodes.clear()
        val videosUrl = apiConfig?.videoViewsUrl
        DebugLog.logInfo("get students video seen list request url ", videosUrl)
        DebugLog.logInfo("get students video seen list request ", jsonObject.toString())

        val networkService = NetworkServiceImpl.create()
        val delegatingNetworkService = DelegatingNetworkService(networkService)
        loadingDialog?.show()
        delegatingNetworkService.requestPost(
                this, videosUrl, jsonObject
        ) { result ->
            try {
                if (result is JSONObject) {
                    DebugLog.logInfo("get students video seen list response", result.toString())
                    val statusMessage = result.optString("VideoViewsResult")
                    val status = CommonUtils.parseStatusResponse(this, statusMessage)
                    if (status.key == "success") {
                        val message = status.value as String
                        // An empty success payload skips parsing but still opens the dialog, with
                        // no codes.
                        if (!TextUtils.isEmpty(message)) {
                            val jsonArray = JSONArray(message)
                            if (jsonArray.length() > 0) {
                                for (i in 0 until jsonArray.length()) {
                                    val obj = jsonArray.getJSONObject(i)
                                    val studentCode = obj.optString("SCODE", "")
                                    // Rows without SCODE are skipped. For example, a reply of
                                    // [{"SCODE":"a"},{}] yields one code.
                                    if (!TextUtils.isEmpty(studentCode)) {
                                        seenStudentCodes.add(studentCode)
                                    }
                                }
                            }
                        }
                        showSeenStudentsDialog()
                    } else {
                        showErrorMessage(status.value as String)
                    }
                } else if (result is String) {
                    // Failures are logged and shown to the user.
                    DebugLog.logDebug("get students video seen list response error", result)
                    showErrorMessage(result)
                }
            } catch (e: Exception) {
                DebugLog.logDebug("get students video seen list response exception", e.message)
                showErrorMessage(e.message)
            } finally {
                loadingDialog?.dismiss()
            }
        }
    }

    private fun showSeenStudentsDialog() {
        val notice = Notice()
        notice.sno = -1
        // Like the other dialogs, this one is not shown once the activity is finishing.
        val dialog = StudentSelectionDialog.newInstance(uniqueCode, organizationCode, selectedClass?.classId, roleId, seenStudentCodes, false, notice,-1)
        if(!isFinishing) {
            dialog.show(supportFragmentManager, StudentSelectionDialog::class.java.name)
        }
    }

    /**
     * The code comes from a "PlayVideo" NamedValue and is passed on together with the role id.
     */
    private fun openVideoPlayer(videoCode: String?) {
        val intent = Intent(this, DemoVideoSelectedVideoPlayingView::class.java)
        intent.putExtra("SelectedVideoCode", videoCode)
        intent.putExtra("role_id", roleId)
        startActivity(intent)
    }

    /**
     * Only the video id is passed, under VideoDetails, not the whole item.
     */
    private fun openAssignmentsDoubts(videoItem: VideoItem3?) {
        val intent = Intent(this, SaOnlineAssignmentsDoubtsView::class.java)
        intent.putExtra("UniqueCode", uniqueCode)
        intent.putExtra("VideoDetails", videoItem?.videoId)
        startActivity(intent)
    }

    /**
     * No listener is set on this dialog, so nothing it does comes back through onResult.
     */
    private fun showDueDateDialog(videoItem: VideoItem3?) {
        val dueDateDialog = DueAssignmentDateDialog.newInstance(uniqueCode, organizationCode, selectedClass?.classId, selectedSubject?.id, selectedChapter?.chapterId, videoItem?.videoId,organizationName)
        if(!isFinishing) {
            dueDateDialog.show(supportFragmentManager, DueAssignmentDateDialog::class.java.name)
        }
    }

    /**
     * Requests the chapter's videos with mode GetVideos and the organization, class, subject and
     * chapter ids. Null ids are dropped, because JSONObject.put with a null value removes the key.
     */
    private fun fetchVideos() {
        var message:String? = null
        if(NetworkUtils.isNetworkAvailable(this)) {
            val messageObj = JSONObject()
            val dataArray = JSONArray()
            try {
                messageObj.put("Mode","GetVideos")
                messageObj.put("OCODE", organizationCode)
                messageObj.put("ClassId", selectedClass?.classId)
                messageObj.put("SubjectId", selectedSubject?.id)
                messageObj.put("ChapterId", selectedChapter?.chapterId)

                dataArray.put(messageObj)

                val basicData = HashMap<String, String>()
                basicData["OnlineEducationVideos"] = dataArray.toString()
                val jsonObject = JSONObject(basicData.toString())
                sendVideosRequest(jsonObject)
                return
            } catch (e: Exception) {
                message = e.message
            }
        } else {
            message = getString(R.string.internet_fail)
        }

        showErrorMessage(message)
    }

    private fun sendVideosRequest(jsonObject: JSONObject) {
        // Clears first, so the list is empty while loading, and a failed or empty reply leaves it
        // empty rather than stale.
        clearVideosList()
        val videosUrl = apiConfig?.onlineEducationVideosUrl
        DebugLog.logInfo("get videos list request url ", videosUrl)
        DebugLog.logInfo("get videos list request ", jsonObject.toString())

        val networkService = NetworkServiceImpl.create()
        val delegatingNetworkService = DelegatingNetworkService(networkService)
        loadingDialog?.show()
        delegatingNetworkService.requestPost(
                this, videosUrl, jsonObject
        ) { result ->
            try {
                if (result is JSONObject) {
                    DebugLog.logInfo("get videos list response", result.toString())
                    val statusMessage = result.optString("OnlineEducationVideosResult")
                    val status = CommonUtils.parseStatusResponse(this, statusMessage)
                    // A non-success status shows no alert on this path; the list simply stays
                    // empty.
                    if (status.key == "success") {
                        val message = status.value as String
                        if (!TextUtils.isEmpty(message)) {
                            // Gson maps the payload text, a JSON array, onto VideoItem3 objects,
                            // which are appended to the shared list.
                            val details: Array<VideoItem3> = Gson().fromJson(message, Array<VideoItem3>::class.java)
                            val detailsList = details.toList()
                            videos.addAll(detailsList)
                        }
                    }
                    // Runs for every JSONObject reply, success or not. It sorts and notifies only
                    // when items arrived.
                    refreshVideosList()
                } else if (result is String) {
                    DebugLog.logDebug("get videos list response error", result)
                    showErrorMessage(result)
                }
            } catch (e: Exception) {
                DebugLog.logDebug("get videos list response exception", e.message)
                showErrorMessage(e.message)
            } finally {
                loadingDialog?.dismiss()
            }
        }
    }

    /**
     * Creates apiConfig and loadingDialog, which every request needs, and binds the adapter to the
     * same videos list the activity mutates.
     */
    private fun initViews() {
        apiConfig = ApiEndpoints.getInstance(this)
        loadingDialog = ProgressDialogHelper.companion.createLoadingDialog(this)
        findViewById<TextView>(ViewIds.classNameField).text = selectedClass?.className
        findViewById<TextView>(ViewIds.subjectNameField).text = selectedSubject?.subjectName
        findViewById<TextView>(ViewIds.chapterNameField).text = selectedChapter?.chapterName

        findViewById<RecyclerView>(ViewIds.videosListField).setHasFixedSize(false)
        val dividerItemDecoration = DividerItemDecoration(this, LinearLayoutManager.VERTICAL)
        // requireNonNull throws at startup if the divider drawable cannot be loaded.
        dividerItemDecoration.setDrawable(java.util.Objects.requireNonNull<Drawable>(ContextCompat.getDrawable(this, R.drawable.recycler_decoration_divider)))
        findViewById<RecyclerView>(ViewIds.videosListField).addItemDecoration(dividerItemDecoration)
        findViewById<RecyclerView>(ViewIds.videosListField).addOnItemTouchListener(RecyclerItemClickListener(this, findViewById<RecyclerView>(ViewIds.videosListField), object: RecyclerItemClickListener.OnItemClickListener{
            override fun onItemClick(view: View?, position: Int) {

            }

            override fun onItemLongClick(view: View?, position: Int) {
                // position indexes the shared list directly. This matches the adapter rows because
                // both use the same list in the same sorted order.
                selectedVideo = videos[position]
                showOptionsDialog()
            }
        }))
        // The activity is passed both as context and as listener.
        videosAdapter = VideoListAdapter(this, videos, this)
        findViewById<RecyclerView>(ViewIds.videosListField).adapter = videosAdapter

        findViewById<Button>(ViewIds.createVideosBtnField).setOnClickListener {
            showCreateVideoDialog()
        }
    }

    /**
     * Receives the same ids as the due-date dialog, and likewise no listener is set.
     */
    private fun showLiveClassesDialog(item: VideoItem3?) {
        val onlineLiveClassDialog = OnlineLiveClassDialog.newInstance(uniqueCode, organizationCode, selectedClass?.classId, selectedSubject?.id, selectedChapter?.chapterId, item?.videoId,organizationName)
        if(!isFinishing) {
            onlineLiveClassDialog.show(supportFragmentManager,
                    OnlineLiveClassDialog::class.java.name)
        }
    }

    /**
     * updateList hands the adapter the same videos instance, so the adapter and the activity
     * share one list.
     */
    private fun clearVideosList() {
        videos.clear()
        videosAdapter?.updateList(videos)
        // A full notify is needed here because the item count drops to zero.
        videosAdapter?.notifyDataSetChanged()
    }
    /**
     * The message may be null, as with an exception that has no message; it is passed on
     * unchanged.
     */
    private fun showErrorMessage(message: String?) {
        if(!isFinishing) {
            DialogUtils.showAlert(this, message)
        }
    }

    private fun showDeleteSuccessMessage() {
        if(!isFinishing) {
            DialogUtils.showSuccessDialog(
                    this, getString(R.string.videos_deleted_successfully), this
            )
        }
    }

    private fun refreshVideosList() {
        // An empty list skips the update, because clearVideosList has already notified the adapter
        // of it.
        if(videos.isNotEmpty()) {
            // Sorting in place keeps the adapter's shared reference valid. Positions used by long
            // presses and onResult refer to this sorted order.
            videos.sortWith(MultiTypeComparator())
            videosAdapter?.updateList(videos)
            videosAdapter?.notifyDataSetChanged()
        }
    }
}

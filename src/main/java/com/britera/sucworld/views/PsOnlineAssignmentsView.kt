/*
 * Shows a list of video lessons and lets the user open one for playback or raise a doubt about it,
 * in one of two modes chosen by the launching intent. In live-class mode the list starts from the
 * lessons passed in the intent, and each date picked in the dialog reloads it from the server for
 * that single day. In the other mode every resume asks the server which videos this code has
 * viewed, marks those lessons watched, fills a subject spinner and shows only the chosen subject's
 * lessons. The adapter and the date dialog both report back through one shared listener, whose
 * keyed results drive video selection, date reloads and doubt submission. Each request wraps a
 * Mode object in a one-element JSON array under a named key and posts it through a network
 * service, with a loading dialog shown until the callback ends.
 */
package com.britera.sucworld.views

import android.app.Dialog
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.Spinner
import com.google.gson.Gson
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.models.NamedValue
import com.britera.sucworld.models.SubjectItem
import com.britera.sucworld.models.VideoLesson2
import com.britera.sucworld.network.DelegatingNetworkService
import com.britera.sucworld.network.NetworkServiceImpl
import com.britera.sucworld.utils.ApiEndpoints
import com.britera.sucworld.utils.CommonUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.DialogUtils
import com.britera.sucworld.utils.NetworkUtils
import com.britera.sucworld.views.customui.adapters.OnlineAssignmentsAdapter
import com.britera.sucworld.views.customui.adapters.TextArrayAdapter
import com.britera.sucworld.views.customui.dialogs.ProgressDialogHelper
import com.britera.sucworld.views.customui.dialogs.SingleDateSelectionDialog
import java.util.Objects
import org.json.JSONArray
import org.json.JSONObject

/**
 * State lives in plain fields that the network callbacks write back into, so the order of
 * onCreate, onResume and the listener results decides what the list shows.
 */
class PsOnlineAssignmentsView : AppCompatActivity() 
{
    // Layout fields
    private var assignmentsAdapter: OnlineAssignmentsAdapter? = null

    // Data
    private val viewedVideoIds = mutableListOf<Int>()
    /**
     * Backing list for the adapter, filled from the intent, from a live-class response or rebuilt
     * in buildSubjectSpinner; subject filtering reads the full set from here and hands the adapter
     * a separate list.
     */
    private val assignmentsList = mutableListOf<VideoLesson2>()
    /**
     * Holds SubjectItem entries for the spinner; entries persist across builds and are merged by
     * the HashSet step, so duplicates collapse only as far as SubjectItem equality allows.
     */
    private val subjectItems = mutableListOf<Any>()

    // Utilities
    private lateinit var progressDialog: Dialog
    /**
     * Assigned in setupViews; every request method reads its URL from here.
     */
    private lateinit var userSession: ApiEndpoints

    // State
    private var liveClassesSelected = false
    /**
     * Result of the last played-status check, reset to false before each check and passed to the
     * playing screen, so a failed check opens the video as not played.
     */
    private var videoPlayed = false
    /**
     * Date text from the date dialog, sent as both FromDate and ToDate so a live-class fetch
     * covers one day; it starts empty and is handed back to the dialog as its starting value.
     */
    private var selectedDate = ""
    /**
     * Sent with each live-class fetch; it stays -1 only when the intent carries no extras, while a
     * missing key with extras present reads as 0 from Bundle.getInt.
     */
    private var selectedClassId: Int = -1
    /**
     * Lesson last reported through the listener, read when building the playing and doubts
     * intents.
     */
    private var selectedVideo: VideoLesson2? = null
    /**
     * Raw list from the intent extra; only its VideoLesson2 elements are used, others are dropped
     * by filterIsInstance.
     */
    private var videoAssignments: MutableList<Any>? = null
    /**
     * Sent as SCODE in the view requests and passed on to both child screens.
     */
    private var uniqueCode: String? = null

    /**
     * One callback shared by the adapter and the date dialog; the NamedValue key picks the action,
     * and a value of the wrong type for its key throws ClassCastException at the cast.
     */
    private val dateSelectionListener = object : LoadListener
    {
        // Nothing happens on OK; results arrive through onResult.
        override fun onOkClicked() {}

        override fun onResult(args: Any?) 
        {
            // Anything other than a NamedValue, and any key not listed below, is ignored.
            if (args is NamedValue)
            {
                when (args.key) 
                {
                    "details" ->
                    {
                        // The file name is resolved before the played check, because
                        // resolveVideoName rewrites videoUrl and then starts the check.
                        selectedVideo = args.value as VideoLesson2
                        resolveVideoName()
                    }

                    "Date Selection" ->
                    {
                        // The date is stored first because fetchLiveClasses reads selectedDate to
                        // build its request.
                        selectedDate = args.value as String
                        fetchLiveClasses()
                    }

                    "Question Doubts" ->
                    {
                        // Doubts need only the video id and unique code, so no server check runs
                        // before opening that screen.
                        selectedVideo = args.value as VideoLesson2
                        openDoubtsActivity()
                    }
                }
            }
        }
    }

    // Show date picker dialog for live classes
    private fun showDateSelectionDialog() 
    {
        // Pre-fills the dialog with the last chosen date, or the empty starting value before any
        // choice.
        val dateDialog = SingleDateSelectionDialog.Companion.create(
            0,
            selectedDate
        )
        // Picked dates come back as a "Date Selection" result to the shared listener.
        dateDialog.setListener(dateSelectionListener)

        // Skips showing the fragment dialog while the activity is finishing.
        if (!isFinishing)
        {
            dateDialog.show(supportFragmentManager, SingleDateSelectionDialog::class.java.name)
        }
    }

    // Check if given video is already played using VideoId
    private fun checkVideoPlayed() 
    {
        // A null message means the device is online; any other value ends in an alert instead of a
        // request.
        var errorMsg: String? = if (NetworkUtils.isNetworkAvailable(this)) null else getString(R.string.internet_fail)

        if (errorMsg == null)
        {
            try {
                // Prepare request body
                val requestBody = JSONObject()
                // The Mode object goes inside a one-element array, the same shape the other
                // requests here use.
                val dataArray = JSONArray()

                requestBody.put("Mode", "GetVideoViewed")
                requestBody.put("SCODE", uniqueCode)
                // With no selected video this puts null, and JSONObject.put with a null value
                // removes the key, so VideoId is left out.
                requestBody.put("VideoId", selectedVideo?.getVideoId())

                dataArray.put(requestBody)

                val paramsMap = HashMap<String, String>()
                paramsMap["VideoViews"] = dataArray.toString()
                // The map's toString text, of the form {VideoViews=[...]}, is parsed back into a
                // JSONObject, which accepts '=' as a key separator; a parse error lands in the
                // catch below and is shown as an alert.
                val paramsObj = JSONObject(paramsMap.toString())

                // Send request to check the video played status
                requestVideoPlayedStatus(paramsObj)
                // Returning skips the alert; from here the response callback decides what happens
                // next.
                return
            } catch (e: Exception) {
                errorMsg = e.message
            }

        }

        showError(errorMsg)
    }

    // Check if given video is already played
    private fun requestVideoPlayedStatus(requestObj: JSONObject) 
    {
        // Reset first so a failed or empty response leaves the video marked as not played.
        videoPlayed = false

        // Prepare request urls
        val requestUrl = userSession.videoViewsUrl

        // Print web request details
        DebugLog.logInfo("check video played or not request url ", requestUrl)
        DebugLog.logInfo("check video played or not request ", requestObj.toString())

        // Send request to server
        val networkService = DelegatingNetworkService(NetworkServiceImpl.create())
        // Uses the loading dialog field created in setupViews, the same one fetchVideosSeen shows.
        progressDialog.show()
        networkService.requestPost(this,
                                              requestUrl,
                                              requestObj)
                      { resultsObj ->
                          try {
                              // A JSONObject is the server reply and a String is an error text
                              // that is only logged; whatever the outcome, the finally block
                              // dismisses the dialog and opens the playing screen.
                              if (resultsObj is JSONObject) 
                              {
                                  // Obtain response objects
                                  DebugLog.logInfo("check video played or not response", resultsObj.toString())
                                  val videoViewsObj = resultsObj.optString("VideoViewsResult")
                                  val videoViewsStatus = CommonUtils.parseStatusResponse(this, videoViewsObj)
                                  // parseStatusResponse yields a key/value pair, and only a
                                  // "success" key carries the JSON array text as its value.
                                  if (videoViewsStatus.key.equals("success")) 
                                  {
                                      val pendingVideosJson = videoViewsStatus.value as String
                                      if (!TextUtils.isEmpty(pendingVideosJson)) 
                                      {
                                          // Parse the json array
                                          val pendingVideosArray = JSONArray(pendingVideosJson)
                                          // Only the first entry is read; e.g. [{"status":true}]
                                          // sets videoPlayed to true, while a missing status reads
                                          // as false through optBoolean.
                                          if (pendingVideosArray.length() > 0)
                                          {
                                              // Check video watched or not
                                              val videoDetailsObj = pendingVideosArray.getJSONObject(0)
                                              videoPlayed = videoDetailsObj.optBoolean("status")
                                          }
                                      }
                                  }

                              } else if (resultsObj is String) {
                                  DebugLog.logDebug("check video played or not response error", resultsObj)
                              }
                          } catch (ex: Exception) {
                              // A parse failure is only logged, leaving videoPlayed false.
                              DebugLog.logDebug("check video played or not response exception", ex.message)
                          } finally {
                              // Dismiss the dialog
                              progressDialog.dismiss()

                              // Open playing activity
                              openPlayingActivity()
                          }
                      }
    }

    // Build the subjects dropdown
    private fun buildSubjectSpinner() 
    {
        // Runs at the end of each seen-videos fetch; with no intent lessons it leaves the list
        // cleared and the spinner untouched.
        val dataSize = videoAssignments?.size ?: 0
        assignmentsList.clear()
        if (dataSize > 0) 
        {
            // The list is rebuilt from the intent each time, so watched flags come only from the
            // latest viewedVideoIds.
            videoAssignments?.filterIsInstance(VideoLesson2::class.java)?.let { assignmentsList.addAll(it) }
            
            // Update video watched status
            if (!viewedVideoIds.isEmpty() && !assignmentsList.isEmpty()) 
            {
                // Each viewed id marks every lesson with that id as watched and is then removed,
                // so viewedVideoIds is empty after the loop; e.g. ids [5, 9] against lessons 5 and
                // 7 mark lesson 5 and leave the id list empty.
                val iterator = viewedVideoIds.iterator()
                while (iterator.hasNext()) 
                {
                    val currentByte = iterator.next()
                    for ((idx, item) in assignmentsList.withIndex())
                    {
                        if (item.getVideoId() == currentByte)
                        {
                            item.isWatched = true
                            assignmentsList[idx] = item
                        }
                    }

                    // Remove the processed video id
                    iterator.remove()
                }
            }

            // Prepare subjects from videos list
            for (lesson in assignmentsList) 
            {
                // One SubjectItem per lesson, so a subject with three lessons adds three entries
                // before de-duplication.
                val subjectItem = SubjectItem()
                subjectItem.id = lesson.getSubjectId()
                subjectItem.subjectName = lesson.getSubjectName()
                subjectItems.add(subjectItem)
            }

            // Remove duplicates
            val subjectsSet: MutableSet<Any> = HashSet(subjectItems)
            subjectItems.clear()
            subjectItems.addAll(subjectsSet)

            // Bind the adapter to UI
            val spinnerAdapter = TextArrayAdapter(this, R.layout.custom_spinner_view, subjectItems)
            // Binding the adapter lets the selection listener set in setupViews filter the list to
            // the selected subject.
            val subjectSpinner = findViewById<Spinner>(ViewIds.subjectsSpinnerField)
            subjectSpinner.adapter = spinnerAdapter
        }
    }

    // Fetch the live classes from server
    private fun fetchLiveClasses() 
    {
        // Same online check and error path as checkVideoPlayed, run after each date pick.
        var errorMsg: String? = if (NetworkUtils.isNetworkAvailable(this)) null else getString(R.string.internet_fail)

        if (errorMsg == null)
        {
            try {
                // Prepare request body
                val requestBody = JSONObject()
                val dataArray = JSONArray()

                requestBody.put("Mode", "GetVideosAssignments")
                requestBody.put("ClassId", selectedClassId)
                requestBody.put("FromDate", selectedDate)
                // The same date for both bounds asks for one day's live classes.
                requestBody.put("ToDate", selectedDate)

                dataArray.put(requestBody)

                val paramsMap = HashMap<String, String>()
                paramsMap["OnlineEducationLiveClasses"] = dataArray.toString()
                // Parsed back from the map's toString text the same way as the played-status
                // request.
                val paramsObj = JSONObject(paramsMap.toString())

                // Send request to get details from server
                requestLiveClasses(userSession.onlineEducationLiveClassesUrl, paramsObj)
                return
            } catch (e: Exception) {
                errorMsg = e.message
            }

        }

        showError(errorMsg)
    }

    // Request live classes list from server
    private fun requestLiveClasses(requestUrl: String?, requestObj: JSONObject) 
    {
        // Reset assignments details
        clearAssignmentsAdapter()

        // Print web request details
        DebugLog.logInfo("get live classes list request url ", requestUrl)
        // The list was cleared just above before sending, so a failed response leaves an empty
        // list rather than the previous date's lessons.
        DebugLog.logInfo("get live classes list request ", requestObj.toString())

        // Send request to server
        val networkService = DelegatingNetworkService(NetworkServiceImpl.create())
        // This local dialog shadows the field, so this request shows its own loading dialog.
        val progressDialog: Dialog = ProgressDialogHelper.companion.createLoadingDialog(this)
        progressDialog.show()
        networkService.requestPost(this,
                                              requestUrl,
                                              requestObj)
                      { resultsObj ->
                          try {
                              // A String result is an error text shown as an alert here, unlike
                              // the view-status requests, which only log it.
                              if (resultsObj is JSONObject) 
                              {
                                  // Obtain response objects
                                  DebugLog.logInfo("get live classes list response", resultsObj.toString())
                                  val resultsJson = resultsObj.optString("OnlineEducationLiveClassesResult")
                                  val liveClassesStatus = CommonUtils.parseStatusResponse(this, resultsJson)
                                  // Response lessons are appended to the just-cleared list, so it
                                  // holds only this date's results.
                                  if (liveClassesStatus.key.equals("success")) 
                                  {
                                      val jsonDetails = liveClassesStatus.value as String
                                      if (!TextUtils.isEmpty(jsonDetails)) 
                                      {
                                          // Parse the response JSON
                                          assignmentsList.addAll(Gson().fromJson(jsonDetails, Array<VideoLesson2>::class.java))
                                      }
                                  }

                                  // Display the assignments list
                                  notifyAssignmentsChanged()

                              } else if (resultsObj is String) 
                              {
                                  DebugLog.logDebug("get live classes list response error", resultsObj)

                                  // Show the error message
                                  showError(resultsObj)
                              }
                          } catch (ex: Exception) {
                              // Parse errors also reach the user as an alert, and the finally
                              // block dismisses the dialog in every case.
                              DebugLog.logDebug("get live classes list response exception", ex.message)

                              // Show the error message
                              showError(ex.message)
                          } finally {
                              // Dismiss the dialog
                              progressDialog.dismiss()
                          }
                      }
    }

    // Fetch the already seen videos list
    private fun fetchVideosSeen(requestObj: JSONObject) 
    {
        // Reset the viewed videos list
        viewedVideoIds.clear()

        // Prepare request urls
        val requestUrl = userSession.videoViewsUrl

        // Print web request details
        DebugLog.logInfo("get videos seen list request url ", requestUrl)
        // The viewed list was reset above so ids from an earlier resume do not carry over.
        DebugLog.logInfo("get videos seen list request ", requestObj.toString())

        // Send request to server
        val networkService = DelegatingNetworkService(NetworkServiceImpl.create())
        // Shares the field dialog with the played-status request.
        progressDialog.show()
        networkService.requestPost(this,
                                              requestUrl,
                                              requestObj)
                      { resultsObj ->
                          try {
                              if (resultsObj is JSONObject) 
                              {
                                  // Obtain response objects
                                  DebugLog.logInfo("get videos seen list response", resultsObj.toString())
                                  val videoViewsObj = resultsObj.optString("VideoViewsResult")
                                  val videoViewsStatus = CommonUtils.parseStatusResponse(this, videoViewsObj)
                                  if (videoViewsStatus.key.equals("success")) 
                                  {
                                      val pendingVideosJson = videoViewsStatus.value as String
                                      if (!TextUtils.isEmpty(pendingVideosJson)) 
                                      {
                                          // Parse the json array
                                          val pendingVideosArray = JSONArray(pendingVideosJson)
                                          if (pendingVideosArray.length() > 0) 
                                          {
                                              // Every entry adds its VideoId; an entry without one
                                              // adds 0 through optInt.
                                              val length = pendingVideosArray.length()
                                              for (index in 0..<length)
                                              {
                                                  val videoDetailsObj = pendingVideosArray.getJSONObject(index)

                                                  // Add the videoId to the list
                                                  viewedVideoIds.add(videoDetailsObj.optInt("VideoId"))
                                              }
                                          }
                                      }
                                  }
                              } else if (resultsObj is String)
                              {
                                  // Errors are only logged; the finally block still builds the
                                  // spinner from the intent lessons, without watched marks when
                                  // nothing was parsed.
                                  DebugLog.logDebug("get videos seen list response error", resultsObj)
                              }
                          } catch (ex: Exception) {
                              DebugLog.logDebug("get videos seen list response exception", ex.message)
                          } finally {
                              // Dismiss the dialog
                              progressDialog.dismiss()

                              // Display the subjects list
                              buildSubjectSpinner()
                          }
                      }
    }

    // Open the doubts submit activity
    private fun openDoubtsActivity() 
    {
        // Only the id is sent under VideoDetails here, while the playing screen gets the whole
        // lesson under the same key; with no selection the extra is null.
        val intent = Intent(this, PsOnlineAssignmentsDoubtsView::class.java)
        intent.putExtra("UniqueCode", uniqueCode)
        intent.putExtra("VideoDetails", selectedVideo?.getVideoId())
        startActivity(intent)
    }

    // Open the playing activity
    private fun openPlayingActivity() 
    {
        // Runs from the played-status callback so IsVideoPlayed carries that result, and the
        // lesson arrives with videoUrl already cut to its file name.
        val intent = Intent(this, OnlineAssignmentsPlayingView::class.java)
        intent.putExtra("UniqueCode", uniqueCode)
        intent.putExtra("VideoDetails", selectedVideo)
        intent.putExtra("IsVideoPlayed", videoPlayed)
        startActivity(intent)
    }

    // Resolve video name from its url
    private fun resolveVideoName() 
    {
        // Keeps only the text after the last slash, e.g. "media/a/lesson1.mp4" becomes
        // "lesson1.mp4"; text without a slash splits into one part and stays whole, and null or
        // empty text is left as it is.
        var videoName = selectedVideo?.videoUrl
        if (!TextUtils.isEmpty(videoName))
        {
            // Split the videoUrl
            val videoDetails = videoName?.split("/")!!
            videoName =
                videoDetails[if (videoDetails.size > 1) videoDetails.size - 1 else 0]
        }
        // The shortened name replaces videoUrl on the selected lesson before the playing screen
        // receives it.
        selectedVideo?.videoUrl = videoName

        // Check video played or not
        checkVideoPlayed()
    }

    // Set up views and initial data
    private fun setupViews() 
    {
        // Initialize objects
        progressDialog = ProgressDialogHelper.companion.createLoadingDialog(this)
        // Must run before any request, since the loading dialog and endpoints are lateinit fields
        // read by the request methods.
        userSession = ApiEndpoints.getInstance(this)

        // Set the recycler view properties
        findViewById<RecyclerView>(ViewIds.assignmentsListField).setHasFixedSize(false)
        // The vertical orientation gives dividers between rows.
        val dividerItem = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        // The requireNonNull below makes a missing divider drawable throw NullPointerException
        // here during setup.
        val dividerDrawable = ContextCompat.getDrawable(
            this,
            R.drawable.recycler_decoration_divider
        )
        dividerItem.setDrawable(Objects.requireNonNull<Drawable>(dividerDrawable))
        findViewById<RecyclerView>(ViewIds.assignmentsListField).addItemDecoration(dividerItem)

        // Prepare adapter to display the list of assignments
        assignmentsAdapter = OnlineAssignmentsAdapter(this, assignmentsList, liveClassesSelected, dateSelectionListener)
        // The adapter receives the mode flag by value and the shared listener, so
        // liveClassesSelected has to be read from the intent before setupViews runs.
        findViewById<RecyclerView>(ViewIds.assignmentsListField).adapter = assignmentsAdapter

        // Date field click listener
        val changeDatesLayout = findViewById<LinearLayout>(ViewIds.changeDatesLayoutField)
        // The date row is made visible only in live-class mode.
        changeDatesLayout.setOnClickListener { view: View? ->
            // Show the date selection dialog
            showDateSelectionDialog()
        }

        // Subjects field listener
        val subjectSpinner = findViewById<Spinner>(ViewIds.subjectsSpinnerField)
        subjectSpinner.onItemSelectedListener =
                object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        parent: AdapterView<*>?,
                        view: View?,
                        position: Int,
                        id: Long,
                    ) {
                        // Retrieve the selected subject item from current index
                        val subjectSpinner = findViewById<Spinner>(ViewIds.subjectsSpinnerField)
                        // Reads the spinner's selected item instead of using the position, and
                        // ignores anything that is not a SubjectItem.
                        val selectedObject = subjectSpinner.selectedItem
                        if (selectedObject is SubjectItem)
                        {
                            // Show only the videos of selected subject
                            filterAssignmentsBySubject(selectedObject.id)
                        }
                    }

                    // Clearing the selection leaves the list as it is.
                    override fun onNothingSelected(parent: AdapterView<*>?) {
                    }
                }
    }

    // Clear the assignments adapter
    private fun clearAssignmentsAdapter() 
    {
        // Empties the shared list and points the adapter at it so old rows disappear before a new
        // fetch fills it.
        assignmentsList.clear()
        assignmentsAdapter?.setDataList(assignmentsList)
        assignmentsAdapter?.notifyDataSetChanged()
    }

    /**
     * Shows the message in an alert unless the activity is finishing; a null message, such as from
     * an exception without one, is passed to DialogUtils unchanged.
     */
    private fun showError(errorMsg: String?) 
    {
        if (!isFinishing) 
        {
            DialogUtils.showAlert(
                this,
                errorMsg
            )
        }
    }

    // Filter the assignments by subject
    private fun filterAssignmentsBySubject(subjectId: Int) 
    {
        // Builds a separate list so assignmentsList keeps every lesson and later picks filter the
        // full set; e.g. lessons with subjects 1, 2, 1 and a pick of 1 give two rows.
        val operatorList: MutableList<VideoLesson2> = mutableListOf()
        for (lesson in assignmentsList)
        {
            if (lesson.getSubjectId() == subjectId) 
            {
                operatorList.add(lesson)
            }
        }

        // Notify the changes to the adapter
        assignmentsAdapter?.setDataList(operatorList)
        assignmentsAdapter?.notifyDataSetChanged()
    }

    // Notify the changes to adapter
    private fun notifyAssignmentsChanged() 
    {
        // Check assignments exist or not
        if (assignmentsList.isNotEmpty()) 
        {
            // Update assignments to adapter
            assignmentsAdapter?.setDataList(assignmentsList)
            // An empty result skips this, leaving the adapter on the list cleared before the
            // request.
            assignmentsAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Reads the launch extras and sets up views; in live-class mode it shows the intent lessons
     * directly, while the other mode is filled later by onResume.
     */
    override fun onCreate(savedInstanceState: Bundle?) 
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ps_online_assignments_view)

        DebugLog.logInfo("Activity", "PsOnlineAssignmentsView")

        // Capture bundle values
        val bundle: Bundle? = intent.extras
        // Without extras the fields keep their defaults: subject mode, no lessons and class id -1.
        if (bundle != null)
        {
            uniqueCode = bundle.getString("UniqueCode")
            liveClassesSelected = bundle.getBoolean("IsLiveClassesSelected")
            // The cast is unchecked; non-lesson elements are filtered out where the list is used.
            videoAssignments = bundle.getSerializable("VideoAssignmentsList") as MutableList<Any>?
            selectedClassId = bundle.getInt("SelectedClassDetails")
        }

        // Set up views and initial data
        setupViews()

        // Check data available and show layouts
        if (liveClassesSelected) 
        {
            // Show or hide the layouts
            val selectSubjectLayout = findViewById<LinearLayout>(ViewIds.selectSubjectLayoutField)
            // Live-class mode hides subject filtering and shows the date row instead.
            selectSubjectLayout.visibility = View.GONE
            val changeDateLayout = findViewById<LinearLayout>(ViewIds.changeDatesLayoutField)
            changeDateLayout.visibility = View.VISIBLE
            val horizontalLine = findViewById<View>(ViewIds.horizontalLine)
            horizontalLine.visibility = View.GONE

            // Check data available for live classes
            val dataSize = videoAssignments?.size ?: 0
            // These intent lessons stay on screen until a picked date replaces them.
            assignmentsList.clear()
            if (dataSize > 0)
            {
                videoAssignments?.filterIsInstance(VideoLesson2::class.java)?.let { assignmentsList.addAll(it) }
                
                // Display the assignments list
                assignmentsAdapter?.setDataList(assignmentsList)
                assignmentsAdapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Runs after onCreate and on every return to this screen, for example from the playing screen,
     * so the seen-videos request and the spinner rebuild repeat each time.
     */
    override fun onResume() 
    {
        super.onResume()

        // Fetch the seen videos when live classes are not selected
        if (!liveClassesSelected)
        {
            var errorMsg: String? = if (NetworkUtils.isNetworkAvailable(this)) null else getString(R.string.internet_fail)

            if (errorMsg == null)
            {
                try {
                    // Prepare request body
                    val requestBody = JSONObject()
                    val dataArray = JSONArray()

                    // Asks for every video viewed under this code, unlike the single-video
                    // GetVideoViewed check.
                    requestBody.put("Mode", "GetVideoViewedByScode")
                    requestBody.put("SCODE", uniqueCode)

                    dataArray.put(requestBody)

                    val paramsMap = HashMap<String, String>()
                    paramsMap["VideoViews"] = dataArray.toString()
                    val paramsObj = JSONObject(paramsMap.toString())

                    // Send request to get details from server
                    fetchVideosSeen(paramsObj)
                    return
                } catch (e: Exception) {
                    errorMsg = e.message
                }

            }

            // When offline or when building the request fails, an alert is shown and the spinner
            // is not rebuilt.
            showError(errorMsg)
        }
    }

}

/*
 * Lists the how-to videos for the school whose code the caller passes as "UniqueCode". onCreate
 * first sets up the RecyclerView and its tap listener, then posts a "HowtoVideos" request to the
 * WMS endpoint. requestVideos parses the reply into the shared videos list and, in its finally
 * block, always calls showVideos, which sorts the list and attaches an adapter. The tap listener
 * indexes that same sorted list and opens the player with the chosen item's link.
 */
package com.britera.sucworld.views

import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import com.google.gson.Gson
import com.britera.sucworld.R
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.comparators.MultiTypeComparator
import com.britera.sucworld.models.VideoItem2
import com.britera.sucworld.network.DelegatingNetworkService
import com.britera.sucworld.network.NetworkServiceImpl
import com.britera.sucworld.utils.ApiEndpoints
import com.britera.sucworld.utils.CommonUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.DialogUtils
import com.britera.sucworld.utils.NetworkUtils
import com.britera.sucworld.views.customui.RecyclerItemClickListener
import com.britera.sucworld.views.customui.adapters.CustomRecyclerAdapter
import com.britera.sucworld.views.customui.dialogs.ProgressDialogHelper
import org.json.JSONArray
import org.json.JSONObject
import java.util.Collections

/**
 * Screen listing the how-to videos of a school
 */
class TSchoolVideosView : AppCompatActivity(), LoadListener {
    /**
     * Null when the intent has no extras; org.json then drops "SchoolCode" from the request
     * instead of sending null.
     */
    private var schoolCode: String? = null
    /**
     * Dialogs from showMessage pass this activity as listener, so their OK closes the screen.
     */
    override fun onOkClicked() {
        finish()
    }

    override fun onResult(result: Any?) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tschool_videos_view)
        // The touch listener is attached before any data arrives; it reads videos at tap time, so
        // it needs no later rewiring.
        setupRecycler()
        DebugLog.logInfo("Activity", "TSchoolVideosView")

        // Read the school code passed by the caller
        if (intent.extras != null) schoolCode = intent.extras!!.getString("UniqueCode")
        if (NetworkUtils.isNetworkAvailable(this)) try {
            val jsonArray = JSONArray()
            val jsonObject1 = JSONObject()
            jsonObject1.put("Mode", "HowtoVideos")
            jsonObject1.put("SchoolCode", schoolCode)
            jsonArray.put(jsonObject1)
            // The request body is parsed back from the map's string form
            val map = HashMap<String, String>()
            map["GetWMS"] = jsonArray.toString()
            requestVideos(JSONObject(map.toString()))
        } catch (e: Exception) {
            // Build failures go through DialogUtils.showAlert, which is not given this activity as
            // a listener, unlike showMessage.
            showAlert(e.message)
        } else {
            showMessage(getString(R.string.internet_fail))
        }
    }

    /**
     * Typed as Any so the list can go straight to MultiTypeComparator and CustomRecyclerAdapter;
     * only VideoItem2 objects are added to it.
     */
    private val videos: MutableList<Any> = ArrayList()

    /**
     * Request the videos list from server
     * @param data contains final JSON object to send to server
     */
    private fun requestVideos(data: JSONObject) {
        val endpoints = ApiEndpoints.getInstance(this)
        val progressDialog = ProgressDialogHelper.companion.createLoadingDialog(this)
        val url = endpoints.getWmsUrl
        DebugLog.logInfo("get videos  url ", url)
        DebugLog.logInfo("get land particular details request ", data.toString())
        val service = DelegatingNetworkService(NetworkServiceImpl.create())
        progressDialog.show()
        service.requestPost(this@TSchoolVideosView, url, data) { result: Any? ->
            try {
                if (result is JSONObject) {
                    DebugLog.logInfo("get land particular details Response ", result.toString())
                    // A missing or non-string "GetWMSResult" makes this cast throw, which lands in
                    // the catch.
                    val getCourseResult = result.opt("GetWMSResult") as String
                    val keyValue = CommonUtils.parseStatusResponse(this@TSchoolVideosView, getCourseResult)
                    // The value is cast before the status is checked, so a null value throws here,
                    // and its message is shown even for a non-success status.
                    val response = keyValue.value as String
                    if (keyValue.key == "success" && !TextUtils.isEmpty(response)) {
                        val videoItems = Gson().fromJson(response, Array<VideoItem2>::class.java)
                        val list = listOf(*videoItems)
                        videos.addAll(list)
                    }
                } else if (result is String) {
                    DebugLog.logDebug("get land particular details Response error", result)
                    showMessage(result)
                }
            } catch (e: Exception) {
                DebugLog.logDebug("get land particular details Response Exception", e.message)
                showMessage(e.localizedMessage)
            } finally {
                progressDialog.dismiss()
                // Runs after every outcome. After an error reply the list is usually still empty,
                // so a "no videos found" dialog follows the error dialog.
                showVideos()
            }
        }
    }

    private fun setupRecycler() {
        val manager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.videosListField)?.layoutManager = manager
        findViewById<RecyclerView>(R.id.videosListField)?.setHasFixedSize(false)
        val dividerItemDecoration = DividerItemDecoration(this, LinearLayoutManager.VERTICAL)
        // The non-null assertion throws if the divider drawable cannot be loaded, which stops
        // onCreate.
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.recycler_decoration_divider)!!)
        findViewById<RecyclerView>(R.id.videosListField)?.addItemDecoration(dividerItemDecoration)
        findViewById<RecyclerView>(R.id.videosListField)?.addOnItemTouchListener(RecyclerItemClickListener(this,
                findViewById<RecyclerView>(R.id.videosListField),
                object : RecyclerItemClickListener.OnItemClickListener {
                    override fun onItemClick(view: View, position: Int) {
                        // The position indexes videos, the list that showVideos sorted in place
                        // before building the adapter with it.
                        val `object` = videos[position]
                        if (`object` is VideoItem2) {
                            // Items that are not VideoItem2 are ignored on tap.
                            launchPlayer(`object`.videoLinks)
                        }
                    }

                    override fun onItemLongClick(view: View, position: Int) {}
                }))
    }

    /**
     * Show any message to client
     *
     * @param message pass any message to show
     */
    private fun showMessage(message: String?) {
        if (!this@TSchoolVideosView.isFinishing) DialogUtils.showOkDialog(this@TSchoolVideosView, message, this@TSchoolVideosView)
    }

    /**
     * Show any message as an alert
     *
     * @param message pass any message to show
     */
    private fun showAlert(message: String?) {
        if (!this@TSchoolVideosView.isFinishing) DialogUtils.showAlert(this@TSchoolVideosView, message)
    }

    /**
     * Show requested videos
     */
    private fun showVideos() {
        if (videos.isEmpty()) {
            showMessage(getString(R.string.no_videos_found))
        } else {
            // Sorting happens in place on the shared list, so later taps resolve against the
            // sorted order.
            Collections.sort(videos, MultiTypeComparator())
            val adapter = CustomRecyclerAdapter(this@TSchoolVideosView, videos)
            adapter.enableHighlight()
            findViewById<RecyclerView>(R.id.videosListField)?.adapter = adapter
        }
    }

    /**
     * Launch video player
     * @param videoCode selected code
     */
    private fun launchPlayer(videoCode: String?) {
        val intent = Intent(this, DemoVideoSelectedVideoPlayingView::class.java)
        // The selected item's videoLinks value is sent under the "SelectedVideoCode" key.
        intent.putExtra("SelectedVideoCode", videoCode)
        startActivity(intent)
    }
}

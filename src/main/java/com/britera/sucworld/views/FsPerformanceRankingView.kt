/*
 * Loads executives from the server in one POST at startup and shows them in a list through
 * RankingAdapter. onCreate sets up the list's animator and divider, builds the request and calls
 * fetchExecutives. fetchExecutives shows a loading dialog, reads the TSCHECKResult string through
 * CommonUtils.parseStatusResponse and Gson into executives, then calls showExecutives. Every
 * failure path, including an empty result, ends in showMessage, whose OK dialog finishes the
 * activity.
 */
package com.britera.sucworld.views

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import com.google.gson.Gson
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.models.ExecutiveLogin
import com.britera.sucworld.utils.ApiEndpoints
import com.britera.sucworld.utils.CommonUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.DialogUtils
import com.britera.sucworld.utils.NetworkUtils
import com.britera.sucworld.network.DelegatingNetworkService
import com.britera.sucworld.network.NetworkServiceImpl
import com.britera.sucworld.views.customui.adapters.RankingAdapter
import com.britera.sucworld.views.customui.dialogs.ProgressDialogHelper
import java.util.Objects
import org.json.JSONArray
import org.json.JSONObject

/**
 * Ranking screen. It implements LoadListener itself so the OK dialogs from showMessage report back
 * here, and onOkClicked then finishes the activity.
 */
class FsPerformanceRankingView : AppCompatActivity(), LoadListener {

    /**
     * Filled only by fetchExecutives and passed as the same list instance to RankingAdapter; it is
     * appended to and never cleared, and the fetch runs once per onCreate.
     */
    private val executives = ArrayList<ExecutiveLogin>()

    private fun setupExecutivesList() {
        findViewById<RecyclerView>(ViewIds.executivesListField).setItemAnimator(DefaultItemAnimator())
        val dividerItemDecoration = DividerItemDecoration(
            this, LinearLayoutManager.VERTICAL
        )
        // The divider drawable is forced non-null, so a missing resource throws here during
        // onCreate instead of drawing no divider.
        dividerItemDecoration.setDrawable(
            Objects.requireNonNull(
                ContextCompat.getDrawable(
                    this,
                    R.drawable.recycler_decoration_divider
                )
            )!!
        )
        findViewById<RecyclerView>(ViewIds.executivesListField).addItemDecoration(dividerItemDecoration)
    }

    private fun fetchExecutives(request: JSONObject) {

        val endPoints = ApiEndpoints.getInstance(this)
        val url = endPoints.tsCheckUrl

        DebugLog.logInfo("get executives list url ", url)
        DebugLog.logInfo("get executives list request ", request.toString())

        val service = DelegatingNetworkService(NetworkServiceImpl.create())
        // Shown before the request and dismissed in the finally block, so it closes after a JSON
        // result, a String error or a thrown exception alike.
        val progressDialog = ProgressDialogHelper.companion.createLoadingDialog(this)
        progressDialog.show()
        service.requestPost(this, url, request) { result ->
            try {
                when (result) {
                    is JSONObject -> {

                        DebugLog.logInfo("get executives list Response ", result.toString())

                        // A missing key gives null from opt, and the String cast then throws; the
                        // catch turns that into a message dialog.
                        val output = result.opt("TSCHECKResult") as String
                        val jsonKeyValue = CommonUtils.parseStatusResponse(this, output)

                        // When the status key is not success nothing is added, so showExecutives
                        // sees an empty list and shows the no-executives message.
                        if (jsonKeyValue.key == "success") {

                            val response = jsonKeyValue.value as String

                            if (TextUtils.isEmpty(response).not()) {

                                val goals = Gson().fromJson(
                                    response,
                                    Array<ExecutiveLogin>::class.java
                                )

                                executives.addAll(goals.toList())
                            }
                        }

                        showExecutives()
                    }
                    is String -> {
                        DebugLog.logDebug("get executives list Response error", result)
                        showMessage(result)
                    }
                }
            } catch (ex: Exception) {
                DebugLog.logDebug("get executives list Response Exception", ex.message)
                showMessage(ex.message)
            } finally {
                progressDialog.dismiss()
            }
        }
    }

    private fun showExecutives() {

        if (executives.isNotEmpty()) {

            val contacts = executives

            val filesAdapter = RankingAdapter(this, contacts)
            findViewById<RecyclerView>(ViewIds.executivesListField).adapter = filesAdapter
        } else {
            // This goes through showMessage, so dismissing the notice also finishes the screen.
            showMessage(getString(R.string.no_executives_found))
        }
    }

    private fun showMessage(message: String?) {
        // No dialog is shown once the activity is finishing; passing this as the listener routes
        // the OK press to onOkClicked.
        if (!isFinishing) {
            DialogUtils.showOkDialog(this, message, this)
        }
    }

    override fun onOkClicked() {
        finish()
    }

    /**
     * This screen ignores results delivered through LoadListener; only onOkClicked is acted on.
     */
    override fun onResult(result: Any?) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fs_performance_ranking_view)

        DebugLog.logInfo("Activity", "FsPerformanceRankingView")

        setupExecutivesList()

        // Without a network no request is made, and the internet failure dialog finishes the
        // screen on OK.
        if (NetworkUtils.isNetworkAvailable(this)) {

            val requestArray = JSONArray()
            try {

                val requestParams = JSONObject()
                // The request is a one-element array holding Mode with an empty value, stored
                // under GetFEReports; the map's toString form is parsed back into a JSONObject,
                // and a parse failure falls to the catch below.
                requestParams.put("Mode", "")
                requestArray.put(requestParams)

                val requestObject = HashMap<String, String>()
                requestObject["GetFEReports"] = requestArray.toString()
                fetchExecutives(JSONObject(requestObject.toString()))
                return
            } catch (ex: Exception) {
                DebugLog.logInfo("Exception", ex.message)
                showMessage(ex.message)

            }
        } else {
            showMessage(getString(R.string.internet_fail))
        }
    }
}

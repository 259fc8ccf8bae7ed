/*
 * Introduces the free website school feature and, on Next, asks the user for a language. The
 * chosen language becomes a numeric ID that is posted to the website videos endpoint. The first
 * entry's Link is kept in videoUrl and opens the video screen. Errors are shown in a plain alert
 * that leaves this screen open, so the user can tap Next again.
 */
package com.britera.sucworld.views

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.widget.Button
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.network.DelegatingNetworkService
import com.britera.sucworld.network.NetworkServiceImpl
import com.britera.sucworld.utils.ApiEndpoints
import com.britera.sucworld.utils.CommonUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.DialogUtils
import com.britera.sucworld.utils.NetworkUtils
import com.britera.sucworld.views.customui.dialogs.LanguageSelectionDialog3
import com.britera.sucworld.views.customui.dialogs.ProgressDialogHelper
import org.json.JSONArray
import org.json.JSONObject

class IntroductionFreeWebsiteSchoolView : AppCompatActivity() {

    /**
     * Set by fetchWebsiteVideos and read by openVideoScreen; it holds the link from the latest
     * successful reply only.
     */
    private var videoUrl: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.introduction_free_website_school_view)
        DebugLog.logInfo("Activity", "IntroductionFreeWebsiteSchoolView")
        setupNextButton()
    }

    /**
     * This method is used to trigger Next button callback
     */
    private fun setupNextButton() {
        findViewById<Button>(ViewIds.nextBtnField).setOnClickListener { nextBtnSelected() }
    }

    /**
     * This method is used to show simple alert message
     * @param message pass as String object
     */
    private fun showMessage(message: String?) {
        if (!isFinishing) {
            DialogUtils.showAlert(this, message)
        }
    }

    /**
     * This method is used to select preferred language
     */
    private fun nextBtnSelected() {
        // A new dialog is built on each tap, and its listener is attached before show so the
        // choice is not lost.
        LanguageSelectionDialog3.newInstance().also { dialog ->
            dialog.listener = object : LoadListener {
                override fun onOkClicked() {}

                override fun onResult(response: Any?) {
                    // Only a String result starts a request; any other result type is ignored.
                    when (response) {
                        is String -> {
                            // The match is exact and case-sensitive: "Telugu" gives 1, and any
                            // other text, such as "English", gives 2.
                            val selectedIndex = if (response == "Telugu") 1 else 2
                            requestVideosByLanguage(selectedIndex)
                        }
                    }
                }
            }

            if (!isFinishing) {
                dialog.show(supportFragmentManager, "")
            }
        }
    }

    /**
     * This method builds the website videos request for the chosen language
     * @param languageType 1 for Telugu, 2 otherwise
     */
    private fun requestVideosByLanguage(languageType: Int) {

        // Collects the failure text for the single showMessage call at the end; a null exception
        // message gives an alert with no text.
        var errorMessage: String? = null

        if (NetworkUtils.isNetworkAvailable(this)) {
            val dataArray = JSONArray()
            val data = JSONObject()
            try {
                data.put("ID", languageType)
                dataArray.put(data)
                // The string becomes {GetWebsiteVideos=[{"ID":1}]}, which org.json parses with =
                // as the key separator, so the value is an array.
                val studentsInfoRequest = hashMapOf<Any, Any>(Pair("GetWebsiteVideos", "$dataArray"))

                fetchWebsiteVideos(JSONObject(studentsInfoRequest.toString()))
                // Returning here keeps a request that was sent from also showing an alert.
                return
            } catch (e: Exception) {
                errorMessage = e.message
            }
        } else {
            errorMessage = getString(R.string.internet_fail)
        }

        showMessage(errorMessage)
    }

    /**
     * This method is used to fetch website videos
     * @param requestRoot pass root data as a object
     */
    private fun fetchWebsiteVideos(requestRoot: JSONObject) {
        val baseUrl = ApiEndpoints.getInstance(this).websiteVideosUrl
        DebugLog.logInfo("get website videos request url ", baseUrl)
        DebugLog.logInfo("get website videos request ", requestRoot.toString())

        val networkService = NetworkServiceImpl.create()
        val delegatingNetworkService = DelegatingNetworkService(networkService)

        val progressDialog = ProgressDialogHelper.companion.createLoadingDialog(this)
        progressDialog.show()
        delegatingNetworkService.requestPost(this, baseUrl, requestRoot) { it ->
            try {
                when (it) {
                    is JSONObject -> {
                        DebugLog.logInfo("get website videos response", it.toString())

                        // optString gives an empty string when the field is absent, rather than
                        // throwing.
                        val resultJsonObject = it.optString("GetWebsiteVideosResult")
                        val response = CommonUtils.parseStatusResponse(this, resultJsonObject)
                        // This comparison is case-sensitive; any other status shows the
                        // no-information message.
                        if (response.key == "success") {
                            val responseData: String = response.value as String
                            videoUrl = null
                            if (!TextUtils.isEmpty(responseData)) {
                                val jsonArray = JSONArray(responseData)
                                // Only the first array element is used; later ones are ignored.
                                if (jsonArray.length() > 0) {
                                    val dataObject = jsonArray.getJSONObject(0)
                                    // videoUrl is cleared above, so an empty result does not keep
                                    // the link from an earlier request.
                                    videoUrl = dataObject.optString("Link", "")
                                }
                            }

                            // Called for every success, even with no data; an empty videoUrl then
                            // gives the no-link message.
                            openVideoScreen()
                        } else {
                            showMessage("${getString(R.string.no_information_available)}")
                        }
                    }
                    is String -> {
                        DebugLog.logDebug("get website videos Response error", it)
                        showMessage(it)
                    }
                }
            } catch (e: Exception) {
                DebugLog.logDebug("get website videos Response Exception", e.message)
                showMessage(e.message)
            } finally {
                progressDialog.dismiss()
            }
        }
    }

    /**
     * This method is used to redirect the user to show video view
     */
    private fun openVideoScreen(){
        // TextUtils.isEmpty is true for both null and "", which covers the cleared value and a
        // missing Link.
        if (!TextUtils.isEmpty(videoUrl)) {
            val intent = Intent(this, FreeWebsiteSchoolOneView::class.java)
            intent.putExtra("VideoUrl",videoUrl)
            startActivity(intent)
        } else {
            showMessage(getString(R.string.no_videos_link_found))
        }

    }

    /**
     * Back closes this screen directly through finish.
     */
    override fun onBackPressed() {
        finish()
    }
}

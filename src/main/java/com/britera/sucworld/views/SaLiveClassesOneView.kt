/*
 * Loads the staff-to-class mappings for an organization and passes them on to a settings screen
 * and a start-live screen. onCreate reads the intent extras, binds the buttons, wraps a
 * "GetClassTeachersList" request under a "StaffClassMapping" key and posts it through
 * requestClassesMapping. The response callback appends the parsed entries to allClasses and calls
 * filterClasses, which sorts them and fills filteredClasses. The two navigation buttons forward
 * filteredClasses as long as it has entries, and show the no-classes alert otherwise. Every error
 * path ends in showMessage.
 */
package com.britera.sucworld.views

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.widget.Button
import android.widget.ImageView
import com.google.gson.Gson
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.comparators.MultiTypeComparator
import com.britera.sucworld.models.StaffClassMapping
import com.britera.sucworld.network.DelegatingNetworkService
import com.britera.sucworld.network.NetworkServiceImpl
import com.britera.sucworld.utils.ApiEndpoints
import com.britera.sucworld.utils.CommonUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.DialogUtils
import com.britera.sucworld.utils.NetworkUtils
import com.britera.sucworld.views.customui.dialogs.ProgressDialogHelper
import org.json.JSONArray
import org.json.JSONObject
import java.io.Serializable

class SaLiveClassesOneView : AppCompatActivity() {


    /**
     * These are filled from the launching intent's extras in onCreate and stay null when it
     * carries none.
     */
    private var uniqueCode :String? = null
    private var organizationCode :String? = null
    private var roleId:String? = null
    private var organizationName :String? = null

    /**
     * allClasses holds the parsed response and filteredClasses holds what is forwarded; this class
     * only ever appends to either list.
     */
    private val allClasses = mutableListOf<StaffClassMapping>()
    private val filteredClasses = mutableListOf<StaffClassMapping>()

    // Bind all click listeners in one place
    private fun bindClickListeners() {
        findViewById<Button>(ViewIds.settingsBtnField).setOnClickListener { onSettingsButtonClick() }
        findViewById<Button>(ViewIds.startLiveClassesBtnField).setOnClickListener { openStartLive() }
        findViewById<ImageView>(ViewIds.videoIconBtnField).setOnClickListener { demoVideoSelected() }
    }

    /**
     * Sorts allClasses in place and then copies the entries into filteredClasses that the current
     * role may use.
     */
    private fun filterClasses() {
        if (allClasses.isNotEmpty()) {
            // Sort the classes before filtering
            allClasses.sortWith(MultiTypeComparator())

            // The comparison ignores case, and a null roleId compares false, so a missing role
            // keeps every class.
            if (roleId.equals("14", true)) {
                // Keeps an entry when uniqueCode appears in its staffId as a whole token, so
                // "12" does not match "112".
                allClasses.forEach { item ->
                    if (item.staffId != null && CommonUtils.containsCode(item.staffId, uniqueCode.toString())) {
                        filteredClasses.add(item)
                    }
                }
            } else {
                filteredClasses.addAll(allClasses)
            }
        } else {
            // Nothing is copied in this case, so both buttons also report that no classes were
            // found.
            val message = getString(R.string.no_classes_found)
            showMessage(message)
        }
    }

    /**
     * The progress dialog opens before the post and is dismissed in the callback's finally block,
     * so it closes on success, on error text and on exceptions alike.
     */
    private fun requestClassesMapping(jsonObject: JSONObject) {
        val progress = ProgressDialogHelper.companion.createLoadingDialog(this)
        progress.show()

        val url = ApiEndpoints.getInstance(this).staffClassMappingUrl!!
        DebugLog.logInfo("get classes mapping request url", url)
        DebugLog.logInfo("get classes mapping request", jsonObject.toString())

        val communication= NetworkServiceImpl.create()
        val request = DelegatingNetworkService(communication)

        request.requestPost(this, url, jsonObject) { data ->
            try {
                if(data is JSONObject) {
                    DebugLog.logInfo("get classes mapping response", data.toString())
                    // The cast throws when the key is absent, and the catch below turns that into
                    // an alert.
                    val response = data.opt("StaffClassMappingResult") as String
                    val status = CommonUtils.parseStatusResponse(this, response)
                    val message = status.value as String
                    // Entries are parsed only when the status key is "success" and the value is
                    // non-empty; otherwise allClasses stays as it was.
                    if (status.key == "success" && !TextUtils.isEmpty(message)) {
                        val resultList = Gson().fromJson(message, Array<StaffClassMapping>::class.java)
                            .toList()
                        allClasses.addAll(resultList)
                    }

                    // This runs even when nothing was added, which is how an empty or failed
                    // result reaches the no-classes message.
                    filterClasses()
                }else if(data is String) {

                    DebugLog.logInfo("get classes mapping response error", data)
                    showMessage(data)
                }
            } catch (e: Exception) {
                DebugLog.logInfo("get classes mapping response exception", e.message)
                showMessage(e.message)
            } finally {
                progress.dismiss()
            }
        }
    }

    private fun onSettingsButtonClick() {
        if (filteredClasses.isNotEmpty()) {
            val intent = Intent(this, SaLiveClassesSettingsView::class.java)
            intent.putExtra("UniqueCode", uniqueCode)
            // mutableListOf produces a serializable list, and SaLiveClassesSettingsView reads it
            // back with getSerializable under the same "ClassesList" key.
            intent.putExtra("ClassesList", filteredClasses as Serializable)
            intent.putExtra("OrganizationCode", organizationCode)
            startActivity(intent)
        }else{
            val message = getString(R.string.no_classes_found)
            showMessage(message)
        }
    }


    /**
     * Skips the alert once the activity is finishing, because a network callback can arrive after
     * the user has left.
     */
    private fun showMessage(message: String?) {
        if (!isFinishing) {
            DialogUtils.showAlert(this, message)
        }
    }


    private fun openStartLive() {
        if (filteredClasses.isNotEmpty()) {
            val intent = Intent(this, SaStartLiveClassesView::class.java)
            intent.putExtra("UniqueCode", uniqueCode)
            intent.putExtra("ClassesList", filteredClasses as Serializable)
            intent.putExtra("OrganizationCode", organizationCode)
            intent.putExtra("OrganizationName", organizationName)
            startActivity(intent)
        }else{
            val message = getString(R.string.no_classes_found)
            showMessage(message)
        }
    }

    // Opens the demo video
    fun demoVideoSelected(){

        val intent = Intent(this, VideoPlayingView::class.java)
        intent.putExtra("VideoMode", 104)
        startActivity(intent)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sa_live_classes_one_view)
        DebugLog.logInfo("Activity","SaLiveClassesOneView")

        val b = intent.extras
        if (b != null) {
            uniqueCode = b.getString("UniqueCode")
            roleId = b.getString("role_id")
            organizationCode = b.getString("OrganizationCode")
            organizationName = b.getString("OrganizationName")
        }

        bindClickListeners()

        var errorMessage: String? = null

        if (NetworkUtils.isNetworkAvailable(this)) {
            val request = JSONObject()
            val requestarr = JSONArray()
            try {
                request.put("Mode", "GetClassTeachersList")
                request.put("OrganizationCode", organizationCode)

                requestarr.put(request)

                // HashMap.toString gives text like
                // {StaffClassMapping=[{"Mode":"GetClassTeachersList",...}]}. The org.json parser
                // accepts '=' as a key separator, so the value comes back as a nested JSON array
                // rather than a string.
                val dummy: MutableMap<String, String> = HashMap()
                dummy["StaffClassMapping"] = requestarr.toString()
                val dummyObject = JSONObject(dummy.toString())
                // Create request

                requestClassesMapping(dummyObject)
                // On this path errorMessage is still null, so the return skips the alert below;
                // only an exception or a missing network reaches it.
                return




            } catch (e: Exception) {
                errorMessage = e.message
            }
        }else{
            errorMessage = getString(R.string.internet_fail)
        }

        showMessage(errorMessage)
    }

}

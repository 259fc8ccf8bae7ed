/*
 * Lists a teacher's meeting-login entries and lets the user add, edit and delete them. onCreate
 * reads the extras, setupViews builds the progress dialog, the endpoints and the list, and then a
 * "GetZoomLoginNew" request for this TeacherID fills meetings through fetchZoomLogins. A tap or a
 * long tap stores the row in selectedMeeting and then opens the editor dialog or a delete
 * confirmation. The new-entry button stores a fresh ClassMeeting in the same field. Outcomes come
 * back through onResult, which edits meetings in place and notifies the adapter, so
 * selectedMeeting must still hold the touched entry when a delete or its success result arrives.
 */
package com.britera.sucworld.views

import android.app.Dialog
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.Button
import com.google.gson.Gson
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.comparators.MultiTypeComparator
import com.britera.sucworld.models.ClassMeeting
import com.britera.sucworld.models.NamedValue
import com.britera.sucworld.network.DelegatingNetworkService
import com.britera.sucworld.network.NetworkServiceImpl
import com.britera.sucworld.utils.ApiEndpoints
import com.britera.sucworld.utils.CommonUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.DialogUtils
import com.britera.sucworld.utils.NetworkUtils
import com.britera.sucworld.views.customui.RecyclerItemClickListener
import com.britera.sucworld.views.customui.adapters.LiveClassesSettingsAdapter
import com.britera.sucworld.views.customui.dialogs.MeetingDetailsDialog
import com.britera.sucworld.views.customui.dialogs.ProgressDialogHelper
import org.json.JSONArray
import org.json.JSONObject

class SaLiveClassesSettingsView: AppCompatActivity(), LoadListener {


    private var uniqueCode: String? = null
    private var organizationCode: String? = null
    /**
     * progressDialog and appConfig are created in setupViews, which onCreate calls before any
     * request, so the null-safe calls on them only see null before that point.
     */
    private var progressDialog: Dialog? = null
    private var appConfig: ApiEndpoints? = null
    private var meetingsAdapter: LiveClassesSettingsAdapter? = null
    private var selectedMeeting: ClassMeeting? = null

    /**
     * classesList is never read here; it is handed unchanged to each MeetingDetailsDialog.
     */
    private var classesList: List<*>? = null
    /**
     * This same list instance is given to the adapter, and each change to it below is followed by
     * a matching notify call.
     */
    private val meetings = mutableListOf<ClassMeeting>()

    /**
     * Sends a delete for the id of selectedMeeting, wrapped under "ZoomLoginNew" through the same
     * map-to-text step used for the list request.
     */
    private fun deleteMeeting() {
        var errorMessage: String? = null

        if (NetworkUtils.isNetworkAvailable(this)) {
            val request = JSONObject()
            val requestarr = JSONArray()
            try {
                request.put("Mode", "DeleteZoomLoginNew")
                request.put("ID", selectedMeeting?.id)

                requestarr.put(request)

                val dummy: MutableMap<String, String> = HashMap()
                dummy["ZoomLoginNew"] = requestarr.toString()
                val dummyObject = JSONObject(dummy.toString())
                // Create request
                sendDeleteRequest(dummyObject)
                // Returning here keeps the still-null errorMessage from producing an empty alert.
                return


            } catch (e: Exception) {
                errorMessage = e.message
            }
        } else {
            errorMessage = getString(R.string.internet_fail)
        }

        showErrorMessage(errorMessage)
    }

    private fun showDeleteAlert() {
        if (!isFinishing) {
            val message = getString(R.string.meeting_link_delete_alert)
            // "delete" is the tag that the "delete" branch of onResult matches, and it routes to
            // deleteMeeting.
            DialogUtils.showConfirmDialog(this, message, "delete", this)
        }
    }

    private fun sendDeleteRequest(jsonObject: JSONObject) {
        val url = appConfig?.zoomLoginNewUrl
        DebugLog.logInfo("delete meeting details request url ", url)
        DebugLog.logInfo("delete meeting details request ", jsonObject.toString())

        val communication = NetworkServiceImpl.create()
        val request = DelegatingNetworkService(communication)
        progressDialog?.show()

        request.requestPost(this, url, jsonObject) { data ->
            try {
                if (data is JSONObject) {
                    DebugLog.logInfo("delete meeting details response", data.toString())
                    val response = data.optString("ZoomLoginNewResult")
                    val status = CommonUtils.parseStatusResponse(this, response)
                    // Success only shows a dialog; the row is removed later, when onResult
                    // receives "success_message".
                    if (status.key == "success") {
                        showDeletedSuccess()
                    } else {
                        val message = status.value as String
                        showErrorMessage(message)
                    }

                } else if (data is String) {


                    DebugLog.logDebug("delete meeting details response error", data)
                    showErrorMessage(data)
                }
            } catch (e: Exception) {
                DebugLog.logDebug("delete meeting details response exception", e.message)
                showErrorMessage(e.message)
            } finally {
                progressDialog?.dismiss()
            }
        }

    }

    /**
     * Appends the returned meetings to the list that is already bound to the adapter; the list is
     * never cleared here.
     */
    private fun fetchZoomLogins(jsonObject: JSONObject) {
        val url = appConfig?.zoomLoginNewUrl
        DebugLog.logInfo("get zoom login list request url ", url)
        DebugLog.logInfo("get zoom login list request ", jsonObject.toString())

        val communication = NetworkServiceImpl.create()
        val request = DelegatingNetworkService(communication)

        progressDialog?.show()

        request.requestPost(this, url, jsonObject) { data ->
            try {
                val message: String?
                if (data is JSONObject) {
                    DebugLog.logInfo("get zoom login list response", data.toString())
                    val response = data.optString("ZoomLoginNewResult")
                    val status = CommonUtils.parseStatusResponse(this, response)
                    if (status.key == "success") {
                        // This cast throws if the status value is not a String, and the catch
                        // below turns that into an alert.
                        message = status.value as String
                        if (!TextUtils.isEmpty(message)) {
                            val meetingsResult: Array<ClassMeeting> = Gson().fromJson(message, Array<ClassMeeting>::class.java)
                            meetings.addAll(meetingsResult)
                        }
                    }
                    // refreshMeetings runs after a failed status too, but it does nothing while
                    // the list is empty.
                    refreshMeetings()
                } else if (data is String) {


                    DebugLog.logDebug("get zoom login list response error", data)
                    showErrorMessage(data)
                }
            } catch (e: Exception) {
                DebugLog.logDebug("get zoom login list response exception", e.message)
                showErrorMessage(e.message)
            } finally {
                progressDialog?.dismiss()
            }
        }

    }

    private fun showMeetingEditor() {
        // The dialog gets this screen as its submit listener, so "Created" and "update" results
        // return through onResult.
        val details = MeetingDetailsDialog.newInstance(uniqueCode, organizationCode, classesList, selectedMeeting)
        details.setSubmitListener(this)
        if (!isFinishing) {
            details.show(supportFragmentManager, MeetingDetailsDialog::class.java.name)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sa_live_classes_settings_view)
        DebugLog.logInfo("Activity", "SaLiveClassesSettingsView")

        val b = intent.extras
        if (b != null) {
            uniqueCode = b.getString("UniqueCode")
            organizationCode = b.getString("OrganizationCode")
            // This reads back the list that SaLiveClassesOneView put under "ClassesList".
            classesList = b.getSerializable("ClassesList") as MutableList<*>?
        }

        setupViews()

        var errorMessage: String? = null

        if (NetworkUtils.isNetworkAvailable(this)) {
            val request = JSONObject()
            val requestarr = JSONArray()
            try {
                request.put("Mode", "GetZoomLoginNew")
                request.put("TeacherID", uniqueCode)

                requestarr.put(request)

                val dummy: MutableMap<String, String> = HashMap()
                dummy["ZoomLoginNew"] = requestarr.toString()
                val dummyObject = JSONObject(dummy.toString())
                // Create request

                fetchZoomLogins(dummyObject)
                return
            } catch (e: Exception) {
                errorMessage = e.message
            }
        }else{
            errorMessage = getString(R.string.internet_fail)
        }

        showErrorMessage(errorMessage)
    }


    private fun setupViews() {
        progressDialog = ProgressDialogHelper.companion.createLoadingDialog(this)
        appConfig = ApiEndpoints.getInstance(this)

        val meetingsListView = findViewById<RecyclerView>(ViewIds.meetingsListField)
        meetingsListView.setHasFixedSize(false)
        val decoration = DividerItemDecoration(this, LinearLayoutManager.VERTICAL)
        val drawable = ContextCompat.getDrawable(this, R.drawable.recycler_decoration_divider)
        decoration.setDrawable(drawable!!)
        meetingsListView.addItemDecoration(decoration)


        meetingsAdapter = LiveClassesSettingsAdapter(this, meetings)
        meetingsListView.adapter = meetingsAdapter

        meetingsListView.addOnItemTouchListener(RecyclerItemClickListener(
                this,
                meetingsListView,
                object : RecyclerItemClickListener.OnItemClickListener {

                    // Item click listener
                    // Set the clicked meeting as selected
                    // Show details view
                    override fun onItemClick(view: View?, position: Int) {
                        // selectedMeeting stays set after the dialog opens, because later
                        // callbacks look it up again.
                        selectedMeeting = meetings[position]
                        showMeetingEditor()
                    }

                    override fun onItemLongClick(view: View?, position: Int) {
                        selectedMeeting = meetings[position]
                        showDeleteAlert()
                    }
                })
        )

        val newButton = findViewById<Button>(ViewIds.newMeetingBtnField)
        newButton.setOnClickListener {
            // A fresh ClassMeeting with id -1 replaces any previously selected row, so the editor
            // is not handed an entry from the list.
            selectedMeeting = ClassMeeting().apply {
                id = -1
            }
            showMeetingEditor()
        }
    }

    private fun showErrorMessage(message: String?) {
        if (!isFinishing) {
            DialogUtils.showAlert(this, message)
        }
    }


    private fun showDeletedSuccess() {
        if (!isFinishing) {
            val message = getString(R.string.meeting_link_deleted_successfully)
            DialogUtils.showSuccessDialog(this, message, this)
        }
    }

    /**
     * Sorts meetings in place and redraws the whole list; when the list is empty the adapter is
     * left untouched.
     */
    private fun refreshMeetings() {

        if (meetings.isNotEmpty()) {
            meetings.sortWith(MultiTypeComparator())

            meetingsAdapter?.updateItems(meetings)
            meetingsAdapter?.notifyDataSetChanged()
        }

    }



    /**
     * LoadListener requires this method; this screen takes no action on it.
     */
    override fun onOkClicked() {

    }

    override fun onResult(data: Any?) {

        if (data is NamedValue) {
            when (data.key) {
                "Created" -> {
                    val meeting = data.value as ClassMeeting
                    meetings.add(meeting)
                    // The entry is appended without sorting. With 3 rows the new one is at index 3
                    // and stays last until the list is sorted again.
                    val index = meetings.size - 1
                    meetingsAdapter?.notifyItemInserted(index)
                }
                "update" -> {
                    val meeting = data.value as ClassMeeting
                    // indexOf matches by equals, and a result of -1 means no row is replaced or
                    // notified.
                    val index = meetings.indexOf(meeting)
                    if (index > -1) {
                        meetings[index] = meeting
                        meetingsAdapter?.notifyItemChanged(index)
                    }
                }
            }
        }else if (data is String) {
            when (data) {
                "success_message" -> {
                    // get index of current model
                    val index = meetings.indexOf(selectedMeeting)
                    // When selectedMeeting no longer matches any row, for example the id -1 entry,
                    // nothing is removed.
                    if (index > -1) {
                        meetings.removeAt(index)
                        meetingsAdapter?.notifyItemRemoved(index)
                    }
                }
                "delete" -> deleteMeeting()
            }
        }

    }
}

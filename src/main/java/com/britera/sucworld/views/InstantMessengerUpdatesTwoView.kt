/*
 * Shows the students of the class handed in by the previous screen and opens the messenger page
 * for the student tapped. onCreate reads the intent extras, sets the header, prepares the list and
 * then posts a request for the class's students. The reply is parsed into StudentInfo2 items that
 * fill the shared students list, which the adapter shows and the click handler reads by position.
 * Every failure path (no network, build error, error reply, parse exception, empty result) ends in
 * an OK dialog whose onOkClicked finishes the activity.
 */
package com.britera.sucworld.views

import android.app.ActivityOptions
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.Gson
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.models.ClassDetails
import com.britera.sucworld.models.StudentInfo2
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

/**
 * Lists the students of the class passed in and opens the messenger page for the one tapped. This
 * activity is the listener for its own OK dialogs, and its onOkClicked finishes the activity.
 */
class InstantMessengerUpdatesTwoView: AppCompatActivity(), LoadListener {

    /**
     * Taken from the intent; sent as SCHOOLCode in the request and forwarded to the next screen.
     */
    private var organizationCode: String? = null
    /**
     * Gives the header title and the ClassId of the request, and is forwarded to the next screen.
     */
    private var selectedClass: ClassDetails? = null
    /**
     * Filled only by fetchClassList, then read by populateStudentAdapter and by the click handler,
     * so list positions match adapter positions.
     */
    private val students = arrayListOf<Any>()

    /**
     * Order matters: handleIntent must fill the fields before setData and initiateClassRequest
     * read them, and the list is set up before the asynchronous request can fill it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.instant_messenger_updates_two_view)
        DebugLog.logInfo("Activity", "InstantMessengerUpdatesTwoView")
        handleIntent()
        setData()
        setupRecyclerView()
        initiateClassRequest()
    }

    /**
     * this method is used to handle values coming from previous view controllers
     */
    private fun handleIntent() {
        val bundle = intent.extras
        // With no extras both fields stay null, so the header is blank and the request is built
        // from null values.
        if (bundle != null) {
            organizationCode = bundle.getString("OrganizationCode")
            selectedClass = bundle.getSerializable("SelectedClassDetails") as ClassDetails
        }
    }

    /**
     * setting header title value
     */
    private fun setData() {
        val headerView = findViewById<TextView>(ViewIds.headerTitleField)
        headerView?.text = selectedClass?.className
    }
    /**
     * this method used for initialize Adapter
     */
    private fun populateStudentAdapter() {
        // An empty list shows a message instead. The OK dialog's onOkClicked then finishes this
        // screen.
        if (students.isNotEmpty()) {
            // The adapter is built only after the reply arrives, from the already filled list.
            val adapter = CustomRecyclerAdapter(this, students)

            adapter.enableHighlight()
            val recyclerField = findViewById<RecyclerView>(ViewIds.studentsListRecyclerField)
            recyclerField?.adapter = adapter
        } else {
            // Reached both for an empty reply and for any non-success status, since fetchClassList
            // calls this method either way.
            showAlertAndFinish(getString(R.string.no_students_available))
        }
    }

    /**
     * this method is used to initialize recyclerView
     */
    private fun setupRecyclerView() {
        findViewById<RecyclerView>(ViewIds.studentsListRecyclerField).setHasFixedSize(false)

        val dividerItemDecoration = DividerItemDecoration(findViewById<RecyclerView>(ViewIds.studentsListRecyclerField)?.context, DividerItemDecoration.VERTICAL)
        dividerItemDecoration.setDrawable(
                ContextCompat.getDrawable(this, R.drawable.recycler_decoration_divider)!!)
        findViewById<RecyclerView>(ViewIds.studentsListRecyclerField).addItemDecoration(dividerItemDecoration)
        // Taps go through RecyclerItemClickListener rather than the adapter; long presses do
        // nothing.
        findViewById<RecyclerView>(ViewIds.studentsListRecyclerField).addOnItemTouchListener(RecyclerItemClickListener(this, findViewById<RecyclerView>(ViewIds.studentsListRecyclerField), object : RecyclerItemClickListener.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                // Positions index straight into students. The cast holds because only
                // StudentInfo2 items are ever added.
                val item = students[position] as StudentInfo2
                navigateToStudentDetails(item)
            }

            override fun onItemLongClick(view: View, position: Int) {
            }
        }))
        // The back arrow only finishes this screen.
        findViewById<ImageView>(ViewIds.backButtonField).setOnClickListener { finish() }
    }

    /**
     * this method is used to navigate to the instant messenger updates page of the selected student
     * @param student the selected student
     */
    private fun navigateToStudentDetails(student: StudentInfo2) {
        // The keys match the ones this screen reads in handleIntent, plus the selected student and
        // a fixed ReceiverTypeID.
        val intent = Intent(this, InstantMessengerUpdatesOneView::class.java)
        intent.putExtra("OrganizationCode", organizationCode)
        intent.putExtra("SelectedClassDetails", selectedClass)
        intent.putExtra("SelectedStudentDetails", student)
        intent.putExtra("ReceiverTypeID", 4)
        startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle())
    }

    /**
     * this method builds the students request for the selected class
     */
    private fun initiateClassRequest() {
        // Without a network no request is made and the alert finishes the screen.
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                val data = JSONObject()
                val dataArray = JSONArray()
                data.put("SCHOOLCode", organizationCode)
                data.put("ClassId", selectedClass?.id)
                dataArray.put(data)
                // The map's toString gives text such as {StuOC=[{"SCHOOLCode":"A1","ClassId":7}]}.
                // org.json accepts = as a key separator, so StuOC holds a parsed array rather than
                // a string.
                val studentsInfoRequest = hashMapOf<Any, Any>(Pair("StuOC", "$dataArray"))
                fetchClassList(JSONObject(studentsInfoRequest.toString()))
            } catch (e: Exception) {
                showAlertAndFinish(e.message)
            }
        } else {
            showAlertAndFinish(getString(R.string.internet_fail))
        }
    }

    /**
     * this method used to fetch student details
     * @param rootRequest pass fetch data
     */
    private fun fetchClassList(rootRequest: JSONObject) {
        val baseUrl = ApiEndpoints.getInstance(this).studentDetailsByOcUrl
        // Shown before the call and dismissed in the finally block of the callback, so every
        // branch of the reply closes it.
        val progressDialog = ProgressDialogHelper.companion.createLoadingDialog(this)
        progressDialog.show()

        DebugLog.logInfo("get classes list request url", baseUrl)
        DebugLog.logInfo("get classes list request", rootRequest.toString())

        val networkService = NetworkServiceImpl.create()
        DelegatingNetworkService(networkService)
                .requestPost(this, baseUrl, rootRequest) { it ->
                    try {
                        // The callback gets a JSONObject on success or a String error message; any
                        // other type matches no branch and only dismisses the dialog.
                        when (it) {
                            is JSONObject -> {
                                DebugLog.logInfo("get classes list response", it.toString())

                                // If the field is missing or not a string, the cast throws and the
                                // catch below shows the message and finishes.
                                val studentInfo = it.opt("GetStudentDetailsByOCResult") as String
                                val response =
                                        CommonUtils.parseStatusResponse(this@InstantMessengerUpdatesTwoView, studentInfo)
                                val responseData: String = response.value as String
                                // The status is compared ignoring case, so "Success" also passes;
                                // data is added only when the status is success and the payload is
                                // non-empty.
                                if (response.key.equals("success", true)
                                        && !TextUtils.isEmpty(responseData)) {
                                    val json = Gson()
                                    // The payload must be a JSON array of student objects; a
                                    // single object makes Gson throw, which is caught below.
                                    val items: Array<StudentInfo2> = json.fromJson(responseData, Array<StudentInfo2>::class.java)
                                    students.addAll(items.toList())
                                }
                                populateStudentAdapter()
                            }
                            is String -> {
                                DebugLog.logInfo("get classes list response error", it)
                                showAlertAndFinish(it)
                            }
                        }
                    } catch (e: Exception) {
                        DebugLog.logInfo("get classes list response exception", e.message)
                        showAlertAndFinish(e.message)
                    } finally {
                        progressDialog.dismiss()
                    }
                }
    }

    /**
     * this method shows the message in an OK dialog
     * @param message the message to show
     */
    private fun showAlertAndFinish(message: String?) {
        // The isFinishing check keeps a dialog from being shown on an activity that is already
        // closing. Passing this as the listener routes the OK tap to onOkClicked.
        if (!isFinishing) {
            DialogUtils.showOkDialog(this, message, this)
        }
    }

    override fun onOkClicked() {
        finish()
    }

    /**
     * Required by LoadListener; this screen does nothing with it.
     */
    override fun onResult(response: Any?) {}
}

/*
 * An Android screen that receives an organization code and a list of classes from the screen that
 * launched it, fetches the students of whichever class is picked, and passes them on to the
 * student list screen. onCreate reads the extras and fills the class spinner. Each selection
 * stores the class name and id, then posts a request whose reply replaces studentsList. The two
 * buttons set targetScreenValue and forward the sorted students, the classes and the selection. If
 * no classes arrive, an OK dialog is shown, and onOkClicked then finishes the activity.
 */
package com.britera.sucworld.views

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.Spinner
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.comparators.StudentSortComparator
import com.britera.sucworld.models.ClassDetails
import com.britera.sucworld.models.StudentInfo2
import com.britera.sucworld.network.DelegatingNetworkService
import com.britera.sucworld.network.NetworkServiceImpl
import com.britera.sucworld.utils.ApiEndpoints
import com.britera.sucworld.utils.CommonUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.DialogUtils
import com.britera.sucworld.utils.NetworkUtils
import com.britera.sucworld.views.customui.adapters.TextArrayAdapter
import com.britera.sucworld.views.customui.dialogs.ProgressDialogHelper
import com.google.gson.Gson
import java.io.Serializable
import java.util.Collections
import org.json.JSONArray
import org.json.JSONObject

class SaCertificatesView : Activity(), LoadListener { 

    /**
     * Shared by the load callback, which fills this list, and openStudentsListScreen, which sorts
     * and forwards it; it is cleared at the start of every fetch.
     */
    private val studentsList: ArrayList<StudentInfo2> = ArrayList()

    private var organizationCode: String? = null
    
    /**
     * Stays -1 until one of the two buttons sets it to 16 or 15 just before navigating, so the
     * next screen always receives one of those two values.
     */
    private var targetScreenValue = -1

    private var className: String? = null
    
    /**
     * Holds -1 until a spinner item is selected, so a fetch always carries the id of a chosen
     * class.
     */
    private var selectedClassId = -1
    
    private var classesList: List<ClassDetails>? = null
    
    private var classAdapter: TextArrayAdapter? = null

    /**
     * Runs after every JSON reply, so a non-success status, an empty payload or an empty array all
     * end with the same message.
     */
    private fun checkStudentsEmpty() {
        if(studentsList.isEmpty()) {
            showToast(getString(R.string.no_students_available))
        }
    }

    private fun finishActivity() {
        finish()
    }

    private fun fetchStudentClasses() {

        // Without a connection no request is sent and studentsList keeps whatever the previous
        // class loaded.
        if(!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.internet_fail))
            return
        }

        // The school code and class id go into a one-element JSON array stored under the key
        // StuOC.
        try {
            val objParams = JSONObject()
            objParams.put("SCHOOLCode", organizationCode)
            objParams.put("ClassId", selectedClassId)

            val mData = JSONArray()
            mData.put(objParams)

            val params = HashMap<String, String>()
            params["StuOC"] = mData.toString()

            val postData = JSONObject(params.toString())
            loadClassesFromServer(postData)
        } catch (ex: java.lang.Exception) {
            showToast(ex.message)
        }
    }

    private fun loadClassesFromServer(postData: JSONObject) {
        // Clearing before the request means a failed or empty reply leaves no students from an
        // earlier class behind.
        studentsList.clear()
        val requestUrl = ApiEndpoints.getInstance(this).studentDetailsByOcUrl!!
        DebugLog.logInfo("get Student classes list URL ", requestUrl)
        DebugLog.logInfo("get Student classes list request ", postData.toString())
        val networkService = DelegatingNetworkService(NetworkServiceImpl.create())
        val progressDialog: Dialog = ProgressDialogHelper.companion.createLoadingDialog(this@SaCertificatesView)
        progressDialog.show()
        networkService.requestPost(this@SaCertificatesView,requestUrl, postData) { response ->
            try {
                if(response is JSONObject) {
                    DebugLog.logInfo("get Student classes list Response ", response.toString())
                    // A missing field or a non-string value throws here, and the catch below
                    // reports it.
                    val responseStr = response.opt("GetStudentDetailsByOCResult") as String
                    val statusResponse = CommonUtils.parseStatusResponse(this@SaCertificatesView, responseStr)
                    // Only a "success" status adds students. Any other status leaves the list
                    // empty.
                    if (statusResponse.key == "success") {
                        val respData = statusResponse.value as String
                        if (!TextUtils.isEmpty(respData)) {
                            val studentBeanArray =
                                Gson().fromJson(respData, Array<StudentInfo2>::class.java)
                            val tempList = studentBeanArray.toList()
                            if (tempList.isNotEmpty()) {
                                this@SaCertificatesView.studentsList.addAll(tempList)
                            }
                        }
                    }
                    checkStudentsEmpty()
                } else if(response is String) {
                    DebugLog.logDebug("get Student classes list Response error", response)
                    showToast( response)
                }
            } catch (ex: Exception) {
                DebugLog.logDebug("get Student classes list Response Exception", ex.message)
                showToast( ex.message)
            } finally {
                // The dialog is dismissed on every path through the callback, including a thrown
                // exception.
                progressDialog.dismiss()
            }
        }
    }

    private fun bindViewListeners() {
        val viewCertificatesBtn = findViewById<Button>(ViewIds.viewCertificatesBtnField)
        viewCertificatesBtn.setOnClickListener {
            targetScreenValue = 16
            openStudentsListScreen()
        }
        val generateCertBtn = findViewById<Button>(ViewIds.generateCertificateBtnField)
        generateCertBtn.setOnClickListener {
            targetScreenValue = 15
            openStudentsListScreen()
        }
        val classSpinner = findViewById<Spinner>(ViewIds.selectClassSpinnerField)
        // onItemSelected is where each class's students are fetched, so changing the selection is
        // what reloads the list.
        classSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                val tempObject: Any? = classAdapter?.getItem(position)
                if(tempObject is ClassDetails) {
                    className = tempObject.className
                    selectedClassId = tempObject.classId
                    fetchStudentClasses()
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {

            }
        }
    }

    /**
     * The listener passed is this activity, so pressing OK ends the screen through onOkClicked.
     */
    private fun showAlert(message: String?) {
        if(!this.isFinishing) {
            // This activity is the listener; its onOkClicked finishes the screen.
            DialogUtils.showOkDialog(this@SaCertificatesView, message, this@SaCertificatesView)
        }
    }

    /**
     * Skipping this while finishing keeps a dialog from being attached to a closing activity.
     */
    private fun showToast(message: String?) {
        if(!this.isFinishing) {
            DialogUtils.showAlert(this@SaCertificatesView, message)
        }
    }

    private fun openStudentsListScreen() {
        // classesList is non-null whenever students exist, because loading requires a spinner
        // adapter, and that adapter is only built from a non-empty classesList.
        if(!studentsList.isEmpty()) {
            // Sorts the shared list in place, so the order persists for later navigations.
            Collections.sort(studentsList, StudentSortComparator(0))
            val intent = Intent(this, SaStudentsListScreenView::class.java)
            val bundle = Bundle()
            bundle.putSerializable("StudentsList", studentsList)
            bundle.putSerializable("ClassesList", classesList as Serializable)
            bundle.putString("ClassName", className)
            intent.putExtra("TargetScreenValue", targetScreenValue)
            intent.putExtra("OrganizationID", organizationCode)
            // The class id is sent as a string, while TargetScreenValue is sent as an int.
            intent.putExtra("SelectedClassID", selectedClassId.toString())
            intent.putExtras(bundle)
            startActivity(intent)
        } else {
            showToast(getString(R.string.students_not_yet_registered))
        }
    }

    /**
     * Reached from the OK dialog raised by showAlert, which is used when no classes were supplied.
     */
    override fun onOkClicked() {
        finishActivity()
    }

    override fun onResult(o: Any?) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sa_certificates_view)
        DebugLog.logInfo("Activity", "SaCertificatesView")
        bindViewListeners()

        val intent = intent
        val bundle = intent.extras
        // With no extras, both fields stay null, and the check below shows the no-classes alert.
        if (bundle != null) {
            organizationCode = bundle.getString("OrganizationCode")
            @Suppress("UNCHECKED_CAST")
            classesList = bundle.getSerializable("ClassesList") as MutableList<ClassDetails>?
        }

        // A missing or empty list leaves the spinner without an adapter, so no class can be
        // selected and no students are ever fetched.
        if(classesList != null && classesList!!.isNotEmpty()) {
            classAdapter = TextArrayAdapter(this, R.layout.custom_spinner_view, classesList!!)
            val classSpinner = findViewById<Spinner>(ViewIds.selectClassSpinnerField)
            classSpinner?.adapter = classAdapter
        } else {
            showAlert(getString(R.string.no_classes_found))
        }
    }
}

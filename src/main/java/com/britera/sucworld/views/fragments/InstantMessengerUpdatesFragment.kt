/*
 * Loads a role-dependent list of classes from a web service and opens a messenger screen for
 * whichever entry the user taps. onCreateView reads the organization code and role from the
 * arguments and restores the cached login. It then sends one of three requests: school ("3"),
 * student ("4") or staff ("14"). Each request posts a JSON payload, and its callback unwraps the
 * status response and adds Gson-parsed ClassDetails to the shared classList before refreshing the
 * adapter. The adapter reports taps back through onResult, which sets receiverType and starts
 * InstantMessengerUpdatesOneView or InstantMessengerUpdatesTwoView.
 */
package com.britera.sucworld.views.fragments

import android.app.ActivityOptions
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.gson.Gson
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.comparators.MultiTypeComparator
import com.britera.sucworld.models.ClassDetails
import com.britera.sucworld.models.LoginUser
import com.britera.sucworld.models.NamedValue
import com.britera.sucworld.models.StudentInfo2
import com.britera.sucworld.network.DelegatingNetworkService
import com.britera.sucworld.network.NetworkServiceImpl
import com.britera.sucworld.utils.ApiEndpoints
import com.britera.sucworld.utils.CommonUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.DialogUtils
import com.britera.sucworld.utils.NetworkUtils
import com.britera.sucworld.utils.ObjectCache
import com.britera.sucworld.utils.SoapResultNames
import com.britera.sucworld.views.InstantMessengerUpdatesOneView
import com.britera.sucworld.views.InstantMessengerUpdatesTwoView
import com.britera.sucworld.views.customui.adapters.ClassUpdatesAdapter
import com.britera.sucworld.views.customui.dialogs.ProgressDialogHelper
import java.io.Serializable
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import org.json.JSONArray
import org.json.JSONObject

class InstantMessengerUpdatesFragment : Fragment(), LoadListener {

    private var viewCache: HashMap<*, *>? = null

    private var recyclerView: RecyclerView? = null

    /**
     * Holds mixed element types: ClassDetails from the responses, plus two header Strings for role
     * "3". That is why it is typed Any and sorted with MultiTypeComparator. The adapter is given
     * this same list, so every later setItems call passes the same reference.
     */
    private val classList: MutableList<Any> = ArrayList()

    private var adapter: ClassUpdatesAdapter? = null

    private var organizationCode: String? = null

    private var roleId: String? = null

    private var loginInfo: LoginUser? = null

    private var urlConfig: ApiEndpoints? = null

    private var progressDialog: Dialog? = null

    // Receiver type passed to the messenger screen; -1 until an item is selected
    private var receiverType = -1

    public override fun onOkClicked() {

    }

    /**
     * The order of steps matters. setupRecyclerView creates urlConfig and progressDialog, and the
     * post methods dereference both. loginInfo must be loaded before the student and staff
     * requests read classId and uniqueCode from it.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        val rootView = inflater.inflate(R.layout.sa_instant_messenger_updates_view, container, false)

        DebugLog.logInfo("Fragment", "SaInstantMessengerUpdatesFragmentView")

        // These keys must match the ones written by newInstance. A missing key leaves the field
        // null.
        arguments?.apply {
            organizationCode = getString("OrganizationCode")
            val uniqueCode = getString("UniqueCode")
            roleId = getString("role_id")
        }

        setupRecyclerView(rootView)

        // If nothing is cached, loginInfo stays null, so the student and staff payloads get null
        // ids. org.json's put with a null value removes the key, so those fields are simply
        // omitted.
        ObjectCache.loadObject("cache_login_information", activity!!)?.let {
            loginInfo = it as LoginUser
        }

        // Cleared so that a recreated view does not append a second copy of the classes. The post
        // callbacks only ever add to the list.
        classList.clear()
        // Any other role, including null, sends no request. The adapter then shows an empty list
        // with no alert.
        when (roleId) {
            "3" -> requestSchoolClasses()

            "4" -> requestStudentClasses()

            "14" -> requestStaffClasses()

        }

        // Built after the request is sent. Because the adapter shares classList, items added
        // before it existed still appear, and later callbacks refresh it through the adapter
        // field.
        adapter = ClassUpdatesAdapter(activity!!, roleId, classList).apply {
            setClickListener(this@InstantMessengerUpdatesFragment)
        }

        recyclerView?.adapter = adapter

        return rootView
    }

    /**
     * Besides configuring the list, this creates the endpoint config and the loading dialog. The
     * request methods rely on both, so this must run before them.
     */
    private fun setupRecyclerView(rootView: View) {
        urlConfig = ApiEndpoints.getInstance(activity)
        progressDialog = ProgressDialogHelper.companion.createLoadingDialog(activity)
        recyclerView = rootView.findViewById(ViewIds.message_updates_recycler_field)
        recyclerView?.layoutManager = LinearLayoutManager(activity)
        recyclerView?.setHasFixedSize(false)
        val itemDecoration = DividerItemDecoration(activity, LinearLayoutManager.VERTICAL)
        // The double-bang throws if the divider drawable cannot be resolved.
        itemDecoration.setDrawable(ContextCompat.getDrawable(activity!!, R.drawable.recycler_decoration_divider)!!)
        recyclerView?.itemAnimator = DefaultItemAnimator()
        recyclerView?.addItemDecoration(itemDecoration)
    }

    /**
     * Receives the adapter's tap callbacks. A bare ClassDetails goes straight to the second
     * messenger screen. A NamedValue is unpacked by the type of its value, and each branch fixes
     * receiverType before the first messenger screen opens.
     */
    override fun onResult(result: Any?) {
        if (result is ClassDetails) {
            openMessengerTwo(result)
        } else if (result is NamedValue) {
            val classDetails: ClassDetails

            // A String other than "Campus" or "Staff" leaves receiverType at whatever it was
            // before: -1, or the value from an earlier tap.
            when (val value = result.value) {
                is String -> {

                    when (value) {
                        "Campus" -> receiverType = 5
                        "Staff" -> receiverType = 3
                    }

                    // A placeholder with id -1, since a campus-wide or staff-wide message has no
                    // real class behind it.
                    classDetails = ClassDetails().apply {
                        id = -1
                    }

                    openMessengerOne(classDetails)
                }

                is StudentInfo2 -> {
                    val details = value
                    // The chosen student's className and id are copied into a ClassDetails, so the
                    // receiving screen reads the class from the same extra as in the other
                    // branches.
                    val studentClass = ClassDetails().apply {
                        className = details.className
                        classLevel = details.id
                    }
                    receiverType = 4

                    val intent = Intent(activity, InstantMessengerUpdatesOneView::class.java)
                    intent.putExtra("OrganizationCode", organizationCode)
                    intent.putExtra("SelectedClassDetails", studentClass)
                    // The cast throws ClassCastException if StudentInfo2 is not Serializable. That
                    // exception is not caught here.
                    intent.putExtra("SelectedStudentDetails", details as Serializable)
                    intent.putExtra("ReceiverTypeID", receiverType)
                    intent.putExtra("Student", true)
                    startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(activity).toBundle())
                }

                is ClassDetails -> {
                    classDetails = value

                    // Examples: a receiverTypeId of 7 gives 7, and -1 falls back to 2. A null
                    // receiverTypeId passes the -1 test, so the double-bang then throws.
                    receiverType = if (classDetails.receiverTypeId != -1)
                        classDetails.receiverTypeId!!
                    else
                        2
                    openMessengerOne(classDetails)
                }
            }

        }
    }

    /**
     * Builds a one-element array holding the school code, stored under a single map key. The map's
     * string form is re-parsed into the JSONObject that gets posted. On success the method returns
     * early. An offline device or any exception while building the payload ends in one alert,
     * showing either the internet_fail text or the exception message.
     */
    private fun requestSchoolClasses() {
        var errorMessage: String? = null

        if (NetworkUtils.isNetworkAvailable(activity)) {
            val codeObj = JSONObject()
            val codeArray = JSONArray()

            try {
                codeObj.put("SCHOOLCode", organizationCode)
                codeArray.put(codeObj)


                val postParams: MutableMap<String, String> = HashMap()
                postParams["SUCCODESenapathi"] = codeArray.toString()

                postSchoolClasses(JSONObject(postParams.toString()))
                return
            } catch (e: Exception) {
                errorMessage = e.message
            }

        } else {
            errorMessage = getString(R.string.internet_fail)
        }

        showAlert(errorMessage)
    }

    /**
     * The double-bang throws if urlConfig or its URL is null. The dialog is shown before posting
     * and dismissed in the finally block, so it closes whether the callback succeeds, reports an
     * error string or throws.
     */
    private fun postSchoolClasses(postParams: JSONObject) {
        val url = urlConfig?.classNamesByCodeUrl!!

        progressDialog?.show()

        DebugLog.logInfo("get classes list request url", url)
        DebugLog.logInfo("get classes list request request", postParams.toString())

        DelegatingNetworkService(NetworkServiceImpl.create()).requestPost(activity!!, url, postParams) { result: Any ->
            try {
                when (result) {
                    is JSONObject -> {
                        DebugLog.logInfo("get classes list response", result.toString())

                        // If the result key is missing, opt returns null and the String cast
                        // throws. The catch below then shows that exception's message.
                        val response = result.opt(SoapResultNames.classNamesResult) as String
                        val initialResult = CommonUtils.parseStatusResponse(activity, response)
                        val responseMain = initialResult.value as String

                        // A non-success key adds nothing, but execution still reaches
                        // sortAndAddHeaders.
                        when {
                            "success".equals(initialResult.key, ignoreCase = true) -> {

                                val gson = Gson()
                                val classes = gson.fromJson(responseMain, Array<ClassDetails>::class.java)

                                // Appends rather than replaces. Clearing happens only in
                                // onCreateView.
                                for (cls in classes.asList()) {
                                    classList.add(cls)
                                }
                            }
                        }

                        // Runs for both success and non-success keys, so the school list always
                        // gets its two headers. For that reason it never shows the no-classes
                        // alert.
                        sortAndAddHeaders()
                    }
                    is String -> {
                        DebugLog.logInfo("get classes list response error", result)
                        showAlert(result)
                    }
                }
            } catch (e: Exception) {
                DebugLog.logInfo("get classes list response exception", e.message)
                showAlert(e.message)
            } finally {
                progressDialog?.dismiss()
            }
        }
    }

    /**
     * Same flow as requestSchoolClasses, but the payload sends a Mode plus the organisation, class
     * and student codes taken from the cached login.
     */
    private fun requestStudentClasses() {
        var errorMessage: String? = null

        if (NetworkUtils.isNetworkAvailable(activity)) {
            val classObj = JSONObject()
            val classArray = JSONArray()

            try {
                classObj.put("Mode", "GetStudentOverallCount")
                classObj.put("OrganisationCode", organizationCode)
                classObj.put("ClassId", loginInfo?.classId)
                classObj.put("StudentCode", loginInfo?.uniqueCode)

                classArray.put(classObj)

                val postParams: MutableMap<String, String> = HashMap()

                postParams["GetStudentOverallCount"] = classArray.toString()

                postParentClasses(JSONObject(postParams.toString()))
                return
            } catch (e: Exception) {
                errorMessage = e.message
            }
        } else {
            errorMessage = getString(R.string.internet_fail)
        }

        showAlert(errorMessage)
    }

    /**
     * Same pattern as postSchoolClasses, but it reads GetStudentOverallCountResult. It shows the
     * classes in server order, with no sorting and no headers.
     */
    private fun postParentClasses(postParams: JSONObject) {
        val url = urlConfig?.studentOverallCountUrl!!

        progressDialog?.show()

        DebugLog.logInfo("get parent classes list request url", url)
        DebugLog.logInfo("get parent classes list request request", postParams.toString())

        DelegatingNetworkService(NetworkServiceImpl.create()).requestPost(activity!!, url, postParams) { result: Any ->
            try {
                when (result) {
                    is JSONObject -> {
                        DebugLog.logInfo("get parent classes list response", result.toString())

                        val response = result.opt("GetStudentOverallCountResult") as String

                        val initialResult = CommonUtils.parseStatusResponse(activity, response)
                        val responseMain = initialResult.value as String

                        when {
                            "success".equals(initialResult.key, ignoreCase = true) -> {

                                val gson = Gson()
                                val classes = gson.fromJson(responseMain, Array<ClassDetails>::class.java)

                                for (cls in classes.asList()) {
                                    classList.add(cls)
                                }
                            }
                        }

                        showClasses()
                    }
                    is String -> {
                        DebugLog.logInfo("get parent classes list response error", result)
                        showAlert(result)
                    }
                }
            } catch (e: Exception) {
                DebugLog.logInfo("get parent classes list response exception", e.message)
                showAlert(e.message)
            } finally {
                progressDialog?.dismiss()
            }
        }

    }


    /**
     * Same flow as the student request. The staff id is taken from the login's uniqueCode, and
     * there is no class id.
     */
    private fun requestStaffClasses() {
        var errorMessage: String? = null

        if (NetworkUtils.isNetworkAvailable(activity)) {
            val classObj = JSONObject()
            val classArray = JSONArray()

            try {
                classObj.put("Mode", "GetStaffOverallCount")
                classObj.put("OrganisationCode", organizationCode)
                classObj.put("StaffId", loginInfo?.uniqueCode)

                classArray.put(classObj)

                val postParams: MutableMap<String, String> = HashMap()

                postParams["GetStaffOverallCount"] = classArray.toString()

                postStaffClasses(JSONObject(postParams.toString()))
                return
            } catch (e: Exception) {
                errorMessage = e.message
            }

        } else {
            errorMessage = getString(R.string.internet_fail)
        }

        showAlert(errorMessage)
    }


    /**
     * Same pattern as postSchoolClasses, but it reads GetStaffOverallCountResult. The list is then
     * sorted, but no headers are added.
     */
    private fun postStaffClasses(postParams: JSONObject) {
        val url = urlConfig?.staffOverallCountUrl!!

        progressDialog?.show()

        DebugLog.logInfo("get staff classes list request url", url)
        DebugLog.logInfo("get staff classes list request request", postParams.toString())

        DelegatingNetworkService(NetworkServiceImpl.create()).requestPost(activity!!, url, postParams) { result: Any ->
            try {
                when (result) {
                    is JSONObject -> {
                        DebugLog.logInfo("get staff classes list response", result.toString())

                        val response = result.opt("GetStaffOverallCountResult") as String
                        val initialResult = CommonUtils.parseStatusResponse(activity, response)
                        val responseMain = initialResult.value as String
                        when {
                            "success".equals(initialResult.key, ignoreCase = true) -> {
                                val gson = Gson()
                                val classes = gson.fromJson(responseMain, Array<ClassDetails>::class.java)

                                for (cls in classes.asList()) {
                                    classList.add(cls)
                                }
                            }
                        }

                        sortAndShowClasses()
                    }
                    is String -> {
                        DebugLog.logInfo("get staff classes list response error", result)
                        showAlert(result)
                    }
                }
            } catch (e: Exception) {
                DebugLog.logInfo("get staff classes list response exception", e.message)
                showAlert(e.message)
            } finally {
                progressDialog?.dismiss()
            }
        }
    }


    /**
     * An empty list after a response gives the no_classes_found alert instead of an adapter
     * refresh.
     */
    private fun showClasses() {
        if (classList.isNotEmpty()) {
            adapter?.apply {
                setItems(classList)
                notifyDataSetChanged()
            }
        } else {
            showAlert(getString(R.string.no_classes_found))
        }
    }

    /**
     * The list is sorted first, then the campus string is inserted at index 0 and the staff string
     * at index 1. The two headers therefore always sit above the sorted classes. For example,
     * three classes become five entries, with the headers at indices 0 and 1 and the classes at 2
     * to 4.
     */
    private fun sortAndAddHeaders() {

        Collections.sort(classList, MultiTypeComparator())

        classList.add(0, getString(R.string.campus))
        classList.add(1, getString(R.string.staff))

        adapter?.apply {
            setItems(classList)
            notifyDataSetChanged()
        }
    }


    /**
     * Differs from showClasses only in sorting by MultiTypeComparator before the refresh.
     */
    private fun sortAndShowClasses() {
        if (classList.isNotEmpty()) {
            Collections.sort(classList, MultiTypeComparator())

            adapter?.apply {
                setItems(classList)
                notifyDataSetChanged()
            }
        } else {
            showAlert(getString(R.string.no_classes_found))
        }
    }

    /**
     * A null activity makes the comparison null rather than false, so no dialog is attempted once
     * the fragment is detached or the activity is finishing.
     */
    private fun showAlert(message: String?) {
        if (activity?.isFinishing == false)
            DialogUtils.showAlert(activity, message)
    }

    /**
     * Reads the receiverType field rather than taking it as a parameter, so callers must set it
     * first. Student is always false on this path.
     */
    private fun openMessengerOne(classDetails: ClassDetails) {
        val intent = Intent(activity, InstantMessengerUpdatesOneView::class.java)
        intent.putExtra("OrganizationCode", organizationCode)
        intent.putExtra("SelectedClassDetails", classDetails)
        intent.putExtra("Student", false)
        intent.putExtra("ReceiverTypeID", receiverType)
        startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(activity).toBundle())
    }

    /**
     * Passes no receiver type and no Student flag, only the organization code and the class.
     */
    private fun openMessengerTwo(classDetails: ClassDetails) {
        val intent = Intent(activity, InstantMessengerUpdatesTwoView::class.java)
        intent.putExtra("OrganizationCode", organizationCode)
        intent.putExtra("SelectedClassDetails", classDetails)
        startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(activity).toBundle())
    }


    companion object {

        /**
         * The argument keys written here are exactly the ones onCreateView reads back.
         */
        fun newInstance(organizationCode: String?, uniqueCode: String?, roleId: String?): InstantMessengerUpdatesFragment {
            val fragment = InstantMessengerUpdatesFragment()
            val args = Bundle()
            args.putString("OrganizationCode", organizationCode)
            args.putString("UniqueCode", uniqueCode)
            args.putString("role_id", roleId)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    /**
     * Called from onDestroyView. viewCache is never assigned in this class, so this does nothing
     * until something sets it.
     */
    fun clearViewCache() {
        viewCache?.clear()
    }
}

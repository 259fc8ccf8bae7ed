/*
 * Shows one screen where the user picks a staff member from a spinner and toggles which classes
 * are mapped to them, then posts those toggles to the staff-class mapping endpoint. onCreate reads
 * the organization code and staff list from the intent extras, runs setupViews, then
 * fetchClassMappings loads every class into allClasses and only then fills the spinner. Picking a
 * staff member rebuilds sortedClasses from allClasses with each class's checked state worked out
 * for that person. The adapter reports each toggle through onResult, which collects them in
 * selectedClasses and switches the submit button on or off. submitSelected sends one entry per
 * collected class, and a successful reply ends the screen through the OK dialog.
 */
package com.britera.sucworld.views

import android.app.Dialog
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.DividerItemDecoration
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.Spinner
import com.google.gson.Gson
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.comparators.MultiTypeComparator
import com.britera.sucworld.models.StaffClassMapping
import com.britera.sucworld.models.StaffProfile
import com.britera.sucworld.network.DelegatingNetworkService
import com.britera.sucworld.network.NetworkServiceImpl
import com.britera.sucworld.utils.ApiEndpoints
import com.britera.sucworld.utils.AppUtils
import com.britera.sucworld.utils.CommonUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.DialogUtils
import com.britera.sucworld.utils.NetworkUtils
import com.britera.sucworld.views.customui.adapters.StaffAccessAdapter
import com.britera.sucworld.views.customui.adapters.TextArrayAdapter
import com.britera.sucworld.views.customui.dialogs.ProgressDialogHelper
import org.json.JSONArray
import org.json.JSONObject
import java.util.Collections
import java.util.Objects

class SaStaffAccessView : AppCompatActivity(), LoadListener {
    private var organizationCode: String? = null
    private var apiConfig: ApiEndpoints? = null
    private var mappingAdapter: StaffAccessAdapter? = null
    private var classAdapter: TextArrayAdapter? = null
    /**
     * Star-projected because it comes from a serializable extra; the spinner listener later casts
     * each entry to StaffProfile and ignores entries that are not.
     */
    private var staffList: MutableList<*>? = null
    private var progressDialog: Dialog? = null
    private var selectedStaff: StaffProfile? = null
    /**
     * Filled once from the fetch response. sortedClasses holds the same objects in display order,
     * so setting isChecked on one is seen through both lists.
     */
    private val allClasses: MutableList<StaffClassMapping> = ArrayList()
    private val sortedClasses: MutableList<StaffClassMapping> = ArrayList()
    /**
     * Pending toggles for the staff member now picked. Submit is enabled only while this list is
     * non-empty.
     */
    private val selectedClasses: MutableList<StaffClassMapping> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sa_staff_access_view)
        DebugLog.logInfo("Activity", "SaStaffAccessView")
        if (intent.extras != null){
            organizationCode = intent.extras!!.getString("OrganizationCode")
            staffList = intent.extras!!.getSerializable("StaffList") as MutableList<*>
        }

        // Must run before the fetch, because fetchClassMappings uses apiConfig with !! and shows
        // progressDialog, both set here.
        setupViews()

        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                val requestPayload = JSONObject()
                val requestObject = JSONArray()
                requestPayload.put("Mode", "GetClassTeachersList")
                requestPayload.put(
                    "OrganizationCode", organizationCode
                )
                requestObject.put(requestPayload)
                // A single-entry map, so the parsed body has one key, StaffClassMapping, whose
                // value is the array built above.
                val jsonObject = HashMap<String, String>().also {
                    it["StaffClassMapping"] = requestObject.toString()
                }
                // The map's "{key=value}" text is parsed by JSONObject into the request body
                fetchClassMappings(JSONObject(jsonObject.toString()))
            } catch (exception: Exception) {
                showErrorDialog(exception.message)
            }
        } else {
            // Every showErrorDialog passes this activity as the listener, so closing it runs
            // onOkClicked and finishes the screen.
            showErrorDialog(getString(R.string.internet_fail))
        }
    }

    private fun setupViews() {
        apiConfig = ApiEndpoints.getInstance(this)
        progressDialog = ProgressDialogHelper.companion.createLoadingDialog(this)
        findViewById<RecyclerView>(ViewIds.classesListRecyclerField)?.itemAnimator = DefaultItemAnimator()
        // Vertical divider between the class rows
        val divider = DividerItemDecoration(
            this, 1
        )
        // requireNonNull throws if the divider drawable cannot be loaded, instead of passing null
        // to the decoration.
        divider.setDrawable(
            Objects.requireNonNull<android.graphics.drawable.Drawable>(
                ContextCompat.getDrawable(
                    this@SaStaffAccessView, R.drawable.recycler_decoration_divider
                )
            )
        )
        findViewById<RecyclerView>(ViewIds.classesListRecyclerField)?.addItemDecoration(divider)
        findViewById<RecyclerView>(ViewIds.classesListRecyclerField)?.setHasFixedSize(false)

        findViewById<Spinner>(ViewIds.selectStaffSpinnerField)?.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // Reads from classAdapter, which exists only after populateSpinner. Until then
                    // the cast yields null and the selection is ignored.
                    val selectedItem = classAdapter?.getItem(position) as? StaffProfile?
                    if (selectedItem is StaffProfile) {
                        selectedStaff = selectedItem
                        // Pending toggles belonged to the previous staff member, so they are
                        // dropped and submit is disabled until a new toggle arrives.
                        selectedClasses.clear()
                        refreshSubmitVisibility()
                        refreshSortedClassList()
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }

        mappingAdapter = StaffAccessAdapter(this@SaStaffAccessView, sortedClasses)
        mappingAdapter?.setLoadListener(this@SaStaffAccessView)
        findViewById<RecyclerView>(ViewIds.classesListRecyclerField)?.adapter = mappingAdapter
        findViewById<Button>(ViewIds.submitBtnField)?.setOnClickListener {
            submitSelected()
        }
    }

    private fun fetchClassMappings(requestPayload: JSONObject) {
        progressDialog?.show()
        // A null config or URL throws here. That exception reaches the try block in onCreate,
        // which shows it in the OK dialog.
        val requestUrl = apiConfig?.staffClassMappingUrl!!
        DebugLog.logInfo("get classes mapping request url", requestUrl)
        DebugLog.logInfo("get classes mapping request", requestPayload.toString())

        val networkService = DelegatingNetworkService(
            NetworkServiceImpl.create()
        )
        // The callback receives a JSONObject for a reply or a String for an error text; any other
        // type is silently ignored.
        networkService.requestPost(
            this,
            requestUrl,
            requestPayload,
            {
                try {
                    if (it is JSONObject) {
                        DebugLog.logInfo("get classes mapping response", it.toString())
                        // The result field is a string that parseStatusResponse splits into a
                        // status key and a message value. On success the value is the JSON array
                        // of classes.
                        val message =
                            CommonUtils.parseStatusResponse(
                                this,
                                it.opt("StaffClassMappingResult") as String
                            )
                        val status = message.key
                        val apiMessage = message.value as String
                        // A successful but empty message adds no classes, yet the spinner is still
                        // filled below, so staff can be picked against an empty class list.
                        if (status == "success" && !TextUtils.isEmpty(apiMessage)) {
                            val staticClasses =
                                Gson().fromJson(
                                    apiMessage,
                                    Array<StaffClassMapping>::class.java
                                ).toList()

                            if (staticClasses.isNotEmpty()) {
                                for (clazz in staticClasses) {
                                    // Both flags start false. isChecked is recomputed per staff
                                    // member in refreshSortedClassList, and isStaffMapped is what
                                    // the adapter later reports through onResult.
                                    clazz.isChecked = false
                                    clazz.isStaffMapped = false
                                    allClasses.add(clazz)
                                }
                            }
                        }
                        // Runs for any JSONObject reply, successful or not, so the staff spinner
                        // is filled even when the class fetch failed.
                        populateSpinner()
                    } else if (it is String) {
                        DebugLog.logInfo("get classes mapping response error", it)
                        showErrorDialog(it)
                    }
                } catch (exception: Exception) {
                    DebugLog.logInfo("get classes mapping response exception", exception.message)
                    showErrorDialog(exception.message)
                } finally {
                    // In finally so the loading dialog closes on every path, including a parse
                    // exception.
                    progressDialog?.dismiss()
                }
            })
    }

    private fun refreshSubmitVisibility() {
        if (selectedClasses.isNotEmpty()) {
            AppUtils.enableView(findViewById<Button>(ViewIds.submitBtnField))
        } else {
            AppUtils.disableView(findViewById<Button>(ViewIds.submitBtnField))
        }
    }

    /**
     * Builds one request object per pending class. For example, two toggled classes give an array
     * of two entries that share the same staff and organization fields.
     */
    private fun submitSelected() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                val requestObject = JSONArray()
                for (pkg in selectedClasses) {
                    val requestPayload = JSONObject()
                    requestPayload.put(
                        "Mode", "StaffClass"
                    )
                    requestPayload.put(
                        "OrganizationCode", organizationCode
                    )
                    requestPayload.put(
                        "ClassId", pkg.classId
                    )
                    requestPayload.put(
                        "ClassName", pkg.className
                    )
                    // Uses the selected staff's code, not the staffId text stored on the class.
                    requestPayload.put(
                        "StaffId", selectedStaff?.ucode
                    )
                    requestPayload.put(
                        "StaffName", ""
                    )
                    requestPayload.put(
                        "CreatedBy", organizationCode
                    )
                    // Sends the class's isChecked value as it stands at submit time, whatever the
                    // adapter has set it to.
                    requestPayload.put(
                        "Flag", pkg.isChecked
                    )
                    requestObject.put(requestPayload)
                }

                val jsonObject = HashMap<String, String>().also {
                    it["StaffClassMapping"] = requestObject.toString()
                }
                submitClassMapping(JSONObject(jsonObject.toString()))
            } catch (exception: Exception) {
                // Errors use showAlert rather than the OK dialog, so the screen stays open for
                // another try.
                showAlert(exception.message)
            }
        } else {
            showAlert(getString(R.string.internet_fail))
        }
    }

    private fun submitClassMapping(
        requestPayload: JSONObject
    ) {
        progressDialog?.show()
        // Same URL as the fetch; the Mode field in each entry tells the two requests apart.
        val requestUrl = apiConfig?.staffClassMappingUrl!!
        DebugLog.logInfo("submit classes mapping with staff request url", requestUrl)
        DebugLog.logInfo("submit classes mapping with staff request", requestPayload.toString())

        val networkService = DelegatingNetworkService(
            NetworkServiceImpl.create()
        )
        networkService.requestPost(
            this,
            requestUrl,
            requestPayload,
            {
                try {
                    if (it is JSONObject) {
                        DebugLog.logInfo("submit classes mapping with staff response", it.toString())
                        val message =
                            CommonUtils.parseStatusResponse(
                                this, it.opt(
                                    "StaffClassMappingResult"
                                ) as String
                            )
                        val status = message.key
                        val apiMessage = message.value as String
                        if (status == "success") {
                            // Success goes through the OK dialog, so closing it finishes the
                            // screen. Failures below use showAlert, which has no finish listener,
                            // so the user can retry.
                            showErrorDialog(
                                getString(R.string.staff_access_updated_successfully)
                            )
                        } else {
                            showAlert(apiMessage)
                        }
                    } else if (it is String) {
                        DebugLog.logInfo("submit classes mapping with staff response error", it)
                        showAlert(it)
                    }
                } catch (exception: Exception) {
                    DebugLog.logInfo(
                        "submit classes mapping with staff response exception",
                        exception.message
                    )
                    showAlert(exception.message)
                } finally {
                    progressDialog?.dismiss()
                }
            })
    }

    /**
     * Only called after the spinner listener has set selectedStaff, which the !! on its ucode
     * relies on.
     */
    private fun refreshSortedClassList() {
        sortedClasses.clear()
        for (classObject in allClasses) {
            // A class counts as mapped when its staff ids include the selected staff's code
            if (!TextUtils.isEmpty(classObject.staffId)) {
                // For example, a staffId of "S1,S2" and a selected ucode of "S2" give true, so
                // that class shows as mapped.
                classObject.isChecked = (classObject.staffId?.contains(selectedStaff?.ucode!!)!!)
            } else {
                classObject.isChecked = false
            }
            sortedClasses.add(classObject)
        }
        // Display order comes entirely from MultiTypeComparator.
        Collections.sort(sortedClasses, MultiTypeComparator())
        // Passes the same list instance the adapter was built with, then forces a full redraw.
        mappingAdapter?.updateItems(sortedClasses)
        mappingAdapter?.notifyDataSetChanged()
    }

    private fun populateSpinner() {
        // A missing or empty staff list shows the OK dialog, and closing it ends the screen.
        if ((staffList?.size ?: 0) > 0) {
            classAdapter =
                TextArrayAdapter(
                    this,
                    R.layout.custom_spinner_view,
                    staffList!!
                )
            classAdapter!!.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            // Setting the adapter is what lets the spinner listener start receiving StaffProfile
            // items.
            findViewById<Spinner>(ViewIds.selectStaffSpinnerField).adapter = classAdapter
        } else showErrorDialog(getString(R.string.no_classes_found))
    }

    private fun showAlert(message: String?) {
        // Skipped once the activity is finishing, so no dialog is attached to a closing window.
        if (!isFinishing) DialogUtils.showAlert(this, message)
    }

    // Called when the OK dialog is closed
    override fun onOkClicked() {
        finish()
    }

    /**
     * The adapter delivers toggles here through setLoadListener. The reported object is matched by
     * classId against the displayed list.
     */
    override fun onResult(obj: Any?) {
        if (obj is StaffClassMapping) {
            for (classObject in sortedClasses) {
                if (classObject.classId == obj.classId) {
                    if (obj.isStaffMapped) {
                        // The stored staff id text is kept. The submit payload carries the selected
                        // staff's code instead.
                        selectedClasses.add(obj)
                    } else {
                        // For example, turning class 7 on adds it and enables submit. Turning it
                        // off removes it, and if nothing else is pending, submit is disabled
                        // again.
                        selectedClasses.remove(obj)
                    }
                }
            }
            refreshSubmitVisibility()
        }
    }

    /**
     * Passes this activity as the listener, which is how closing the dialog reaches onOkClicked.
     */
    private fun showErrorDialog(message: String?) {
        if (!isFinishing) DialogUtils.showOkDialog(this, message, this)
    }

}

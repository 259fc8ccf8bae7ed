/*
 * Shows the classes passed in through fragment arguments as a checkable list and sends the
 * composed SMS in the way the selection calls for. With select-all on, it reports a NamedValue to
 * the outer listener. With one class ticked, it opens the student selection screen. With several
 * ticked, it asks for confirmation and then a language, and the String choice that reaches
 * onResult sets smsUrl before sendSms builds and posts the request. allClasses holds the check
 * state, selectedClasses is rebuilt from it after each row change, and allSelected mirrors the
 * select-all image.
 */
package com.britera.sucworld.views.customui.dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView

import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.comparators.IdComparator
import com.britera.sucworld.models.ClassDetails
import com.britera.sucworld.models.NamedValue
import com.britera.sucworld.network.DelegatingNetworkService
import com.britera.sucworld.network.NetworkServiceImpl
import com.britera.sucworld.utils.ApiEndpoints
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.DialogUtils
import com.britera.sucworld.utils.NetworkUtils
import com.britera.sucworld.views.SaSMSAccountView
import com.britera.sucworld.views.SaSmsOrNotificationStudentSelectionView
import com.britera.sucworld.views.customui.adapters.StudentPermissionAdapter

import java.io.Serializable
import java.util.Collections
import java.util.Objects

import org.json.JSONArray
import org.json.JSONObject

class SmsClassSelectionDialog : DialogFragment(), LoadListener {

    /**
     * Loaded in setupViews and read later when a language choice picks the SMS endpoint.
     */
    private var settings: ApiEndpoints? = null
    /**
     * Raw list read from the "ClassesList" argument; only its ClassDetails items are copied into
     * allClasses.
     */
    private var classesList: List<*>? = null
    private var adapter: StudentPermissionAdapter? = null
    /**
     * Mirrors the select-all image; submitSelected tests it before selectedClasses, so
     * selectedClasses need not be filled while it is true.
     */
    private var allSelected: Boolean = false
    private var listener: LoadListener? = null
    /**
     * Unset until onResult receives a String, so sendSms is only reached after that point.
     */
    private var smsUrl: String? = null
    private var organizationCode: String? = null
    private var composedMessage: String? = null
    /**
     * Sent to the server as "SMSChar150" and passed on to the student selection screen.
     */
    private var composedSmsCount: Int = 0
    private var recyclerView: RecyclerView? = null
    private var selectAllCheckbox: ImageView? = null
    /**
     * The loading dialog from ProgressDialogHelper, shown while the SMS post is in flight.
     */
    private var dialog: Dialog? = null
    private var params: HashMap<*, *>? = null
    /**
     * Rebuilt from the checked flags in allClasses after each row change; cleared when select-all
     * is turned off.
     */
    private var selectedClasses: MutableList<ClassDetails> = mutableListOf()
    private val allClasses: MutableList<ClassDetails> = mutableListOf()

    fun clearParams() {
         params?.clear()
    }

    fun setListener(pMyInterfaceListener: LoadListener) {
        listener = pMyInterfaceListener
    }

    private fun dismissDialogIfShowing() {
        // the fragment's own dialog, not the progress dialog field
        val dialog = getDialog()
        if (dialog != null) {
            if (dialog.isShowing) {
                dialog.dismiss()
            }
        }
    }
    /**
     * CLEAR_TOP brings an existing SaSMSAccountView forward and drops activities above it instead
     * of stacking a new copy, and then this picker closes.
     */
    private fun openSmsAccount() {
        val openSmsAccountView= Intent(activity, SaSMSAccountView::class.java)
        openSmsAccountView.putExtra("OrganizationCode",organizationCode)
        openSmsAccountView.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(openSmsAccountView)
        dismissDialogIfShowing()
    }

    /**
     * Runs after the content view is set, because it looks up the list, checkbox and button inside
     * mainView.
     */
    private fun setupViews(mainView: View) {
        dialog = ProgressDialogHelper.companion.createLoadingDialog(activity)
        settings = ApiEndpoints.getInstance(activity)
        recyclerView = mainView.findViewById(ViewIds.classes_list_field)
        recyclerView?.itemAnimator = DefaultItemAnimator()
        val activity = activity!!
        val dividerItemDecoration = DividerItemDecoration(activity, DividerItemDecoration.VERTICAL)
        val horizontalDivider = Objects.requireNonNull(ContextCompat.getDrawable(activity,R.drawable.recycler_decoration_divider))
        dividerItemDecoration.setDrawable(horizontalDivider!!)
        recyclerView?.addItemDecoration(dividerItemDecoration)
        selectAllCheckbox = mainView.findViewById(ViewIds.select_all_checkbox_field)
        mainView.findViewById<Button>(ViewIds.submit_btn_field).setOnClickListener {
            submitSelected()
        }
        // Each tap flips allSelected. Turning it off also empties selectedClasses, while turning
        // it on leaves selectedClasses as it was, since submitSelected checks allSelected first.
        selectAllCheckbox?.setOnClickListener {
            allSelected = !allSelected
            if (allSelected) {
                selectAllCheckbox?.setImageResource(R.drawable.checkbox_on_background)
            } else {
                selectedClasses.clear()
                selectAllCheckbox?.setImageResource(R.drawable.checkbox_off_background)
            }
            setAllClassesChecked(allSelected)
        }
    }

    /**
     * Writes the same flag into every ClassDetails and redraws all rows at once; the index
     * assignment puts back the same object.
     */
    private fun setAllClassesChecked(checked: Boolean) {
        for (i in 0 until allClasses.size) {
            val classDetails = allClasses[i]
            classDetails.checked = checked
            allClasses[i]=classDetails
        }
        adapter?.notifyDataSetChanged()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearParams()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        val dialog = Dialog(activity!!, R.style.DialogFragmentStyle)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE) // must be the first
        dialog.setCanceledOnTouchOutside(false)
        val view: View = View.inflate(activity, R.layout.sa_sms_or_notification_class_selection_view, null)
        dialog.setContentView(view)
        DebugLog.logInfo("DialogFragment","SaSmsOrNotificationClassesSelectionView ")
        // The keys read here must match those written in create.
        if (arguments != null) {
            val bundle = arguments
            classesList = bundle!!.getSerializable("ClassesList") as MutableList<*>
            organizationCode = bundle.getString("OrganizationCode")
            val studentsCount = bundle.getString("StudentsCount")
            composedMessage = bundle.getString("ComposedMessage")
            composedSmsCount = bundle.getInt("ComposedSMSCount")
        }
        setupViews(view)
        // Non-ClassDetails items are skipped, and the list is sorted with IdComparator before the
        // adapter is built. The adapter receives this fragment as its LoadListener.
        if (classesList?.size ?: 0 > 0) {
            classesList?.forEach { any ->
                when (any) {
                    is ClassDetails -> {
                        allClasses.add(any)
                    }
                }
            }
            Collections.sort(allClasses, IdComparator())
            adapter = StudentPermissionAdapter(allClasses, this)
            recyclerView?.setHasFixedSize(false)
            recyclerView?.adapter = adapter
        } else {
            // With no classes, an info dialog is shown instead of the list, and the empty dialog
            // is still returned.
            showInfoToast(getString(R.string.no_classes_found))
        }

        return dialog
    }

    /**
     * Joins the selected ids with commas, using the empty string to spot the first one; for ids 4,
     * 7 and 9 this gives "4,7,9".
     */
    private fun sendSms() {
        var mClass = ""
        for (k in selectedClasses) {
            if (TextUtils.isEmpty(mClass) )
                mClass = "" + k.id!!
            else
                mClass = "$mClass,${k.id}"
        }
        var errorMsg: String?
        if (NetworkUtils.isNetworkAvailable(activity)) {
            // The single request object carries the joined ids in "MClass" and leaves ContactNo,
            // ClassId and StudentCode empty. It is wrapped in a JSON array under the "StuApp" key.
            val sendIndSMSInfo = JSONObject()
            val requestJson = JSONArray()
            try {
                sendIndSMSInfo.put("ContactNo", "")
                sendIndSMSInfo.put("SmsText", composedMessage)
                sendIndSMSInfo.put("OrganisationCode", organizationCode)
                sendIndSMSInfo.put("ClassId", "")
                sendIndSMSInfo.put("StudentCode", "")
                sendIndSMSInfo.put("MClass", mClass)
                sendIndSMSInfo.put("SMSChar150", composedSmsCount)
                requestJson.put(sendIndSMSInfo)
                val jsonParams = HashMap<String, String>()
                jsonParams["StuApp"] = requestJson.toString()
                val json = JSONObject(jsonParams.toString())
                postSmsRequest(json)
            } catch (ex: Exception) {
                errorMsg = ex.message
                showErrorToast(errorMsg)
            }
            } else {
            errorMsg = getString(R.string.internet_fail)
            showErrorToast(errorMsg)
        }
    }

    /**
     * Shows the loading dialog before the post; the finally block hides it again whatever the
     * callback receives.
     */
    private fun postSmsRequest(jsonObj: JSONObject) {
            DebugLog.logInfo("Organization Send SMS URL ",smsUrl)
            DebugLog.logInfo("Organization Send Sms request ",jsonObj.toString())
            val networkService: NetworkServiceImpl = NetworkServiceImpl.create()
            val delegate = DelegatingNetworkService(networkService)
            dialog?.show()
            delegate.requestPost(activity!!, smsUrl, jsonObj) { result ->
                try {
                    when (result) {
                        is JSONObject -> {
                            val resultkey: String
                            DebugLog.logInfo("Organization Send Sms response", "" + result)
                            // The reply key depends on which endpoint answered:
                            // "SMS999AllLanguagesResult" if present, otherwise "SMS999Result".
                            // Only the exact value "success" counts as sent; a missing key makes
                            // getString throw, and the catch shows that as an error.
                            resultkey = if(result.has("SMS999AllLanguagesResult")){
                                "SMS999AllLanguagesResult"
                            } else {
                                "SMS999Result"
                            }
                             if (result.getString(resultkey).equals("success")) {
                                showInfoToast(getString(R.string.sms_submitted_successfully))
                            } else {
                                showErrorToast(getString(R.string.please_try_after_some_time))
                            }
                        }
                        is String -> {
                            DebugLog.logDebug("Organization Send Sms Response error", result)
                            showErrorToast(result)
                        }
                    }
                } catch (ex: Exception) {
                    DebugLog.logDebug("Organization Send Sms Response Exception",ex.message)
                    showErrorToast(ex.message)
                } finally {
                    dialog?.dismiss()
                }
            }

    }

    /**
     * Skipped while the activity is finishing. This fragment is passed to DialogUtils.showOkDialog
     * as its listener.
     */
    private fun showInfoToast(message: String?) {
        if (!activity!!.isFinishing) {
            DialogUtils.showOkDialog(activity, message, this)
        }
    }

    private fun showErrorToast(msg: String?) {
        if (activity?.isFinishing == false) {
            DialogUtils.showAlert(activity, msg)
        }
    }

    /**
     * OK closes this prompt and moves on to the language picker; Cancel only dismisses it through
     * the shared DismissListener.
     */
    private fun showSendConfirmation() {
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(getString(R.string.dialog_message))
        builder.setMessage("Are you really wants to send SMS to all students to multiple classes")
        builder.setPositiveButton(getString(R.string.dialog_ok)) { dialogInterface, _ ->
            dialogInterface.dismiss()
            showLanguagePicker()
        }
        builder.setNegativeButton(getString(R.string.cancel), DismissListener.dismissListener)
        builder.show()
    }

    /**
     * The picker gets this fragment as its listener, and it is shown through the activity's
     * framework fragmentManager, not a support one.
     */
    private fun showLanguagePicker() {
        val languagePicker = LanguageSelectionDialog2.newInstance()
        languagePicker.setListener(this)
        if (!activity!!.isFinishing) {
            languagePicker.show(activity?.fragmentManager, "Show Language")
        }
    }
    /**
     * The branch order matters: allSelected is checked before selectedClasses because turning
     * select-all on does not fill selectedClasses. For example, with select-all off, zero ticks
     * gives an error, one tick opens the student screen, and two or more ask for confirmation.
     */
    private fun submitSelected() {
        if (allSelected) {

            // The outer listener receives key "success" and value "update" and handles the
            // all-classes case itself.
            val namedValue = NamedValue()
            namedValue.key = "success"
            namedValue.value = "update"
            listener?.onResult(namedValue)
        } else if (selectedClasses.isEmpty()) {
            showErrorToast("Please select at least one class")
        } else if (selectedClasses.size == 1) {
            val openSelectionView= Intent(activity, SaSmsOrNotificationStudentSelectionView::class.java)
            openSelectionView.putExtra("ComposedMessage",composedMessage)
            // The whole ClassDetails object goes into the intent, so it travels through putExtra's
            // Serializable or Parcelable overload.
            openSelectionView.putExtra("SelectedClass",selectedClasses[0])
            openSelectionView.putExtra("OrganizationCode",organizationCode)
            openSelectionView.putExtra("ComposedSMSCount",composedSmsCount)
            startActivity(openSelectionView)
        } else {
            showSendConfirmation()
        }
    }

    override fun onOkClicked() {
        openSmsAccount()
    }

    override fun onResult(`object`: Any?) {
        when(`object`){
            is ClassDetails -> {
                if(`object`.checked != true){
                    allSelected = false
                    selectAllCheckbox?.setImageResource(R.drawable.checkbox_off_background)
                }

                for (i in 0 until allClasses.size) {
                    if(allClasses[i].id==`object`.id){
                        allClasses[i]=`object`
                    }
                }
                selectedClasses.clear()
                for (i in 0 until allClasses.size) {
                    if(allClasses[i].checked == true){
                        selectedClasses.add(allClasses[i])
                    }
                }

                if(selectedClasses.size==allClasses.size){
                    allSelected = true
                    selectAllCheckbox?.setImageResource(R.drawable.checkbox_on_background)
                }
            }
            is String -> {
                // An empty choice or any value other than "regional_language" (case ignored) uses
                // sms999Url; "regional_language" uses sms999AllLanguagesUrl. Sending happens only
                // after smsUrl is set.
                smsUrl = if(TextUtils.isEmpty(`object`)){
                    settings?.sms999Url
                } else {
                    if(`object`.equals("regional_language", ignoreCase = true)){
                        settings?.sms999AllLanguagesUrl
                    } else {
                        settings?.sms999Url
                    }
                }
                sendSms()
            }
        }
    }

    companion object {

        /**
         * Stores the arguments under the keys that onCreateDialog reads back. studentsCount is
         * stored even though nothing shown here reads it.
         */
        fun create(organizationCode: String?, studentsCount: String?,composedSmsCount: Int, composedMessage: String?, classes: List<ClassDetails>?): SmsClassSelectionDialog {
            val studentPermissionListDialog = SmsClassSelectionDialog()
            val b = Bundle()
            b.putSerializable("ClassesList", classes as Serializable)
            b.putString("OrganizationCode", organizationCode)
            b.putString("StudentsCount", studentsCount)
            b.putString("ComposedMessage", composedMessage)
            b.putInt("ComposedSMSCount", composedSmsCount)
            studentPermissionListDialog.arguments = b
            return studentPermissionListDialog
        }
    }
}

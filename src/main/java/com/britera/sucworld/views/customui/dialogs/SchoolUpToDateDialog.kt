/*
 * Asks, in a bottom sheet that can't be cancelled, whether a school's information is still up to
 * date for one school code and particular id. The spinner starts with a Select prompt followed by
 * the yes/no entries. submitSelected blocks on Select and reports No to the listener at once. Any
 * other choice goes to sendUpToDateRequest, which builds the DataUpToDate request that
 * submitSchoolUpdate posts. After a successful post, the success dialog's callback reports Yes.
 * The listener receives the localized yes or no string, not a Boolean, and failures show an alert
 * while the sheet stays open.
 */
package com.britera.sucworld.views.customui.dialogs

import android.app.Dialog
import android.os.Bundle
import android.support.design.widget.BottomSheetDialog
import android.support.v4.app.DialogFragment
import android.view.View
import android.widget.Button
import android.widget.Spinner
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
import com.britera.sucworld.views.customui.adapters.TextArrayAdapter
import org.json.JSONArray
import org.json.JSONObject

class SchoolUpToDateDialog : DialogFragment() {

    // #region Fields
    private var spinner: Spinner? = null
    private var schoolCode: String? = null
    private var listener: LoadListener? = null
    // #endregion

    // #region Init
    private var particularId = -1

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun newInstance(uniqueCode: String?, particularId: Int): SchoolUpToDateDialog {
            val schoolUpToDateDialog = SchoolUpToDateDialog()
            val args = Bundle()
            args.putString("UniqueCode", uniqueCode)
            args.putInt("ParticularID", particularId)
            schoolUpToDateDialog.arguments = args
            return schoolUpToDateDialog
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)

        val dialog = BottomSheetDialog(activity!!)
        val root = View.inflate(activity, R.layout.tschool_above_information_upto_date_view, null)
        dialog.setContentView(root)
        // Back and outside taps don't close the sheet. Only the No path and a confirmed success
        // dismiss it.
        dialog.setCancelable(false)

        DebugLog.logInfo("DialogFragment", "TSchoolAboveInfoUpToDateDialogView")
        val args = arguments
        if (args != null) {
            schoolCode = args.getString("UniqueCode")
            particularId = args.getInt("ParticularID")
        }

        bindViews(root)

        return dialog
    }
    // #endregion

    // #region Submission
    private fun submitSchoolUpdate(data: JSONObject) {
        // A non-null local copy of the activity, taken once for the URL, the loading dialog and
        // the post. This requires the fragment to be attached.
        val activity = activity!!
        val url = ApiEndpoints.getInstance(activity).wmsUrl
        DebugLog.logInfo(
                "submit school up to date details url ",
                url
        )
        DebugLog.logInfo("submit school up to date details request ", data.toString())
        val delegatingNetworkService = DelegatingNetworkService(NetworkServiceImpl.create())
        val loadingDialog = ProgressDialogHelper.companion.createLoadingDialog(activity)
        loadingDialog.show()

        delegatingNetworkService.requestPost(activity, url, data) {

            fun handleResponse(responseObject: Any?) {
                try {
                    when (responseObject) {
                        is JSONObject -> {
                            DebugLog.logInfo(
                                    "submit school up to date details Response ",
                                    responseObject.toString()
                            )
                            // A missing or non-String WMSResult makes this cast throw, and the
                            // catch turns that into an alert.
                            val response = responseObject.opt("WMSResult") as String
                            val processed = CommonUtils.parseStatusResponse(
                                    this@SchoolUpToDateDialog.activity!!,
                                    response
                            )
                            // The value is cast before the key is checked, so it must be a String
                            // even on success. Otherwise the catch shows the cast error instead of
                            // the success dialog.
                            val errorMessage = processed.value as String
                            if ("success" == processed.key) {
                                onSuccessDismiss()
                            } else {
                                showAlert(errorMessage)
                            }
                        }
                        is String -> {
                            DebugLog.logDebug(
                                    "submit school up to date details Response error",
                                    responseObject
                            )
                            showAlert(responseObject)
                        }
                    }
                } catch (exception: Exception) {
                    DebugLog.logDebug(
                            "submit school up to date details Response Exception",
                            exception.message
                    )
                    showAlert(exception.message)
                } finally {

                    // Runs for every outcome, including response types that the when above
                    // ignores.
                    loadingDialog.dismiss()
                }
            }
            handleResponse(it)
        }
    }

    private fun sendUpToDateRequest() {
        if (NetworkUtils.isNetworkAvailable(activity)) {
            // The body is a one-element array under WMS holding Mode, SchoolCode and ParticularId.
            // For example, code "S1" with id 4 sends Mode DataUpToDate, SchoolCode S1 and
            // ParticularId 4.
            val dataArray = JSONArray()
            val dataObject = JSONObject()
            dataObject.put("Mode", "DataUpToDate")
            dataObject.put("SchoolCode", schoolCode)
            dataObject.put("ParticularId", particularId)
            dataArray.put(dataObject)

            val parametersMap = HashMap<String, String>()
            val finalData = dataArray.toString()
            parametersMap["WMS"] = finalData
            // As in the other dialogs, the map's text form is parsed into the JSONObject that is
            // posted.
            val data = JSONObject(parametersMap.toString())

            submitSchoolUpdate(data)
        } else {
            showAlert(getString(R.string.internet_fail))
        }
    }

    private fun submitSelected() {
        // selectedItem is compared by equals against the localized strings, so these checks hold
        // only while the adapter's entries come from the same string resources.
        val isYesOrNo = spinner?.selectedItem
        if (isYesOrNo == getString(R.string.select)) {
            showAlert(getString(R.string.please_select_an_item_in_this_list))
            return
        } else if (isYesOrNo == getString(R.string.no)) {
            onNoSelected()
            dismissDialog()
            return
        }

        // Any remaining choice goes to the server, and the listener hears about it only after the
        // success dialog reports its result.
        sendUpToDateRequest()
    }
    // #endregion

    // #region Misc
    private fun dismissDialog() {
        if (dialog != null) {
            val dialog = dialog
            if (dialog != null && dialog.isShowing) {
                dialog.dismiss()
            }
        }
    }
    // #endregion

    // #region Helpers
    private fun bindViews(root: View) {
        spinner = root.findViewById(ViewIds.select_spinner_field)

        // Select is placed at index 0 so the spinner opens on the prompt, and submitSelected
        // rejects it until a real choice is made.
        val yesOrNoValues = resources.getStringArray(R.array.yes_no_selection)
        val arrayList = ArrayList<Any>()
        arrayList.add(getString(R.string.select))
        arrayList.addAll(yesOrNoValues)

        val adapter = TextArrayAdapter(
                activity!!,
                R.layout.custom_spinner_view,
                arrayList
        )

        spinner?.adapter = adapter

        val submitBtn = root.findViewById<Button>(ViewIds.submit_btn_field)
        submitBtn.setOnClickListener { submitSelected() }
    }

    // #endregion

    // #region Interaction
    fun setListener(interfaceListener: LoadListener) {
        this.listener = interfaceListener
    }

    private fun onSuccessDismiss() {
        val hostActivity = activity
        // When the activity is finishing, no success dialog appears, so the listener never
        // receives the yes result for a post that succeeded.
        if (!hostActivity?.isFinishing!!) {
            DialogUtils.showSuccessDialog(
                activity,
                getString(R.string.information_updated_successfully),
                object : LoadListener {
                    override fun onOkClicked() {
                    }

                    override fun onResult(result: Any?) {
                        showYesNoResult(true)
                    }
                })
        }
    }

    private fun onNoSelected() {
        showYesNoResult(false)
    }

    private fun showAlert(errorMessage: String?) {
        val hostActivity = activity
        if (hostActivity != null && !hostActivity.isFinishing) {
            // Skipped when the activity is gone or finishing, so replies that arrive late show
            // nothing.
            DialogUtils.showAlert(hostActivity, errorMessage)
        }
    }

    /**
     * Maps true to R.string.yes and false to R.string.no. The listener is notified before
     * dismissal, so it runs while the sheet is still showing.
     */
    private fun showYesNoResult(status: Boolean) {
        val isYesOrNo: String
        val yesId = R.string.yes
        if (status) {
            isYesOrNo = getString(yesId)
        } else {
            isYesOrNo = getString(R.string.no)
        }
        listener?.onResult(isYesOrNo)
        dismissDialog()
    }
    // #endregion
}

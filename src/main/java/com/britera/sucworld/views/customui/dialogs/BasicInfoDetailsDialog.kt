/*
 * Returns a loading dialog as its own dialog and, in the same call, starts a POST for basic
 * information using the schoolId of the SchoolInfo argument. The callback unwraps the status
 * response and maps the first element of the result array to a SchoolInfo4. showResult then
 * dismisses this fragment and opens OrganizationDetailsDialog with that result. If nothing was
 * found, or the device is offline, it shows an alert with the message instead.
 */
package com.britera.sucworld.views.customui.dialogs

import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.text.TextUtils
import com.britera.sucworld.R
import com.britera.sucworld.models.SchoolInfo
import com.britera.sucworld.models.SchoolInfo4
import com.britera.sucworld.network.DelegatingNetworkService
import com.britera.sucworld.network.NetworkServiceImpl
import com.britera.sucworld.utils.ApiEndpoints
import com.britera.sucworld.utils.CommonUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.DialogUtils
import com.britera.sucworld.utils.NetworkUtils
import com.google.gson.Gson
import org.json.JSONArray
import org.json.JSONObject

/**
 * Basic information of a field sales school: shows the loading dialog while the school's basic
 * information is fetched by its school id, then hands it to [OrganizationDetailsDialog] (the same
 * request and view as the customer care today-tasks screen uses for its basic info action).
 */
class BasicInfoDetailsDialog : DialogFragment() {

    companion object {
        /**
         * The values go into the argument Bundle so they survive the fragment being recreated.
         */
        fun newInstance(uniqueCode: String?, organizationDetails: SchoolInfo?,
                        latitude: Double, longitude: Double): BasicInfoDetailsDialog {
            val dialog = BasicInfoDetailsDialog()
            val bundle = Bundle()
            bundle.putString("UniqueCode", uniqueCode)
            bundle.putSerializable("OrganizationDetails", organizationDetails)
            bundle.putDouble("Latitude", latitude)
            bundle.putDouble("Longitude", longitude)
            dialog.arguments = bundle
            return dialog
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        // With no SchoolInfo the id is null, and JSONObject.put with a null value leaves the
        // SchoolId key out of the request.
        val schoolInfo = arguments?.getSerializable("OrganizationDetails") as SchoolInfo?
        fetchBasicInfo(schoolInfo?.schoolId)
        // This loading dialog stays on screen until showResult dismisses the fragment.
        return ProgressDialogHelper.companion.createLoadingDialog(activity!!)
    }

    private fun fetchBasicInfo(schoolId: String?) {
        val activity = activity!!
        // When offline, the request is skipped and showResult is called with null details, so the
        // message appears in an alert.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            showResult(null, getString(R.string.internet_fail))
            return
        }
        // The request body is
        // {"PSBasicSchoolInfo":[{"Mode":"GetBasicInfoBySchoolId","SchoolId":id}]}.
        val array = JSONArray().put(JSONObject().put("Mode", "GetBasicInfoBySchoolId").put("SchoolId", schoolId))
        val json = JSONObject().put("PSBasicSchoolInfo", array)
        val fullUrl = ApiEndpoints.getInstance(activity).psBasicSchoolInfoUrl
        DebugLog.logInfo("get basic info request ", json.toString())
        DelegatingNetworkService(NetworkServiceImpl.create()).requestPost(activity, fullUrl, json) { obj ->
            var details: SchoolInfo4? = null
            // This default message stays when the call returns a non-success status or an empty
            // result array.
            var message: String? = activity.getString(R.string.no_organization_details_found)
            try {
                if (obj is JSONObject) {
                    // The result field holds a string that parseStatusResponse turns into a
                    // key/value pair. When the key is "success", the value is read as the text of
                    // a JSON array.
                    val pair = CommonUtils.parseStatusResponse(activity, obj.optString("PSBasicSchoolInfoResult"))
                    val resultArray = pair.value as? String
                    if (pair.key == "success" && !TextUtils.isEmpty(resultArray)) {
                        val jsonArray = JSONArray(resultArray)
                        if (jsonArray.length() > 0) {
                            // Only the first element of the array is mapped; any further elements
                            // are ignored.
                            details = Gson().fromJson(jsonArray.getJSONObject(0).toString(), SchoolInfo4::class.java)
                        }
                    }
                } else if (obj is String) {
                    // A String response is taken as the message to show.
                    message = obj
                }
            } catch (e: Exception) {
                // A parse failure shows the exception's message, which may be null.
                message = e.message
            }
            showResult(details, message)
        }
    }

    private fun showResult(details: SchoolInfo4?, message: String?) {
        // This returns early if the fragment is no longer attached, for example when the response
        // arrives after the screen has gone.
        val activity = activity ?: return
        // The state-loss variant lets the dismiss run even after the activity has saved its state,
        // which a late network callback can reach.
        dismissAllowingStateLoss()
        if (activity.isFinishing) {
            return
        }
        if (details != null) {
            // The new dialog is shown on the activity's fragment manager, since this fragment has
            // just been dismissed.
            OrganizationDetailsDialog.newInstance(details)
                    .show(activity.supportFragmentManager, OrganizationDetailsDialog::class.java.name)
        } else {
            DialogUtils.showAlert(activity, message)
        }
    }
}

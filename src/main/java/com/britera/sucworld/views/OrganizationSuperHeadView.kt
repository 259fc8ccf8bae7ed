/*
 * Shows the organizations under one organization head and lets the user pick one to sign in with.
 * onCreate reads the head code from the launching extras, then setupRecyclerView prepares the
 * list, the endpoints and the progress dialog. onCreate then posts a mode-3 query, and the reply
 * fills the organizations list and its adapter. Tapping a row sends that row's ocode to the ID
 * check service; a matching record becomes loginInfo, which navigateToHome caches and passes to
 * the home screen. Error strings and exceptions go to a dialog that receives this activity as its
 * LoadListener, while an ID check that finds nothing shows a plain alert and leaves the list open.
 */
package com.britera.sucworld.views

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View

import com.google.gson.Gson
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.models.LoginUser
import com.britera.sucworld.models.SchoolInfo4
import com.britera.sucworld.network.DelegatingNetworkService
import com.britera.sucworld.network.NetworkServiceImpl
import com.britera.sucworld.utils.ApiEndpoints
import com.britera.sucworld.utils.CommonUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.DialogUtils
import com.britera.sucworld.utils.NetworkUtils
import com.britera.sucworld.utils.ObjectCache
import com.britera.sucworld.utils.SoapResultNames
import com.britera.sucworld.views.customui.RecyclerItemClickListener
import com.britera.sucworld.views.customui.adapters.OrganizationHeadAdapter
import com.britera.sucworld.views.customui.dialogs.ProgressDialogHelper
import org.json.JSONArray
import org.json.JSONObject

class OrganizationSuperHeadView : AppCompatActivity(), LoadListener {
    /**
     * Filled only by the head query's reply and read by position on row taps; the adapter is built
     * over this same list, so list positions and row positions line up.
     */
    private val organizations = mutableListOf<SchoolInfo4>()
    /**
     * urlConfig and progressDialog stay null until setupRecyclerView runs; both request methods
     * read them, so setupRecyclerView must come first.
     */
    private var urlConfig: ApiEndpoints? = null
    private var progressDialog: Dialog? = null
    /**
     * Taken from the "OrganizationCode" extra; stays null when the activity starts without extras.
     */
    private var organizationCode: String? = null
    /**
     * Set from the first record of an ID check reply, then changed and cached by navigateToHome.
     */
    private var loginInfo: LoginUser? = null

    /**
     * After the default back handling, the login screen is started with FLAG_ACTIVITY_CLEAR_TOP,
     * which closes the activities above a login screen already in the task.
     */
    override fun onBackPressed() {
        super.onBackPressed()

        val intent = Intent(this, LoginScreenView::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
    }

    override fun onResult(result: Any?) {

    }

    /**
     * Finishes this screen; showErrorAndExit hands this activity to the dialog as its listener.
     */
    override fun onOkClicked() {
        this.finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.organization_super_head_view)
        DebugLog.logInfo("Activity", "OrganizationSuperHeadView")

        val intent = this.intent
        val bundle = intent.extras
        if (bundle != null) {
            organizationCode = bundle.getString("OrganizationCode")
        }
        // Runs before the request because it sets urlConfig and progressDialog, which
        // requestOrganizationHead dereferences.
        setupRecyclerView()
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                val orgBodyTop = JSONObject()
                // The body is a one-element array holding the head code and Mode 3, sent as a
                // string under the OrganizationHead key.
                val orgArrayTop = JSONArray()
                orgBodyTop.put("OrgaizationHead", organizationCode)
                orgBodyTop.put("Mode", 3)
                orgArrayTop.put(orgBodyTop)
                val requestObj = HashMap<String, String>()
                requestObj["OrganizationHead"] = orgArrayTop.toString()
                // The map's text form is parsed back into the request object
                val data = JSONObject(requestObj.toString())
                requestOrganizationHead(data)
            } catch (e: Exception) {
                // Covers both JSON building and a null urlConfig inside requestOrganizationHead,
                // and shows the message in the exit dialog.
                showErrorAndExit(e.message)
            }
        } else {
            val message = getString(R.string.internet_fail)
            showErrorAndExit(message)
        }
    }

    private fun requestOrganizationHead(requestBody: JSONObject) {
        // !! throws when urlConfig or its URL is null; the caller's try turns that into the exit
        // dialog.
        val callUrl = urlConfig?.organizationHeadUrl!!
        DebugLog.logInfo("get organization head url ", callUrl)
        DebugLog.logInfo("get organization head request ", requestBody.toString())

        val requestService = DelegatingNetworkService(NetworkServiceImpl.create())

        progressDialog?.show()

        // The callback handles a JSONObject as a reply and a String as an error message; any other
        // type falls through with only the dialog dismissed.
        requestService.requestPost(this, callUrl, requestBody) { result ->
            try {
                if (result is JSONObject) {
                    DebugLog.logInfo("get organization head" , result.toString())

                    // optString yields an empty string for a missing key, so a reply without
                    // OrganizationHeadResult does not throw here.
                    val responseResult = result.optString("OrganizationHeadResult")
                    val responseData = CommonUtils.parseStatusResponse(this, responseResult)
                    // The cast throws if the parsed value isn't a String; the catch below then
                    // shows the exit dialog.
                    val responseValue = responseData.value as String
                    if (responseData.key == "success" && !TextUtils.isEmpty(responseValue)) {
                        // Gson turns the value, a JSON array text, into SchoolInfo4 objects; e.g.
                        // an array of two objects becomes two rows.
                        val response = Gson().fromJson(responseValue, Array<SchoolInfo4>::class.java).toList()

                        organizations.addAll(response)
                    }

                    // Runs on every JSONObject reply, so a non-success or empty reply still
                    // installs an adapter over an empty list.
                    showOrganizationList()

                } else if (result is String) {
                    DebugLog.logDebug(
                            "get organization head Response error",
                            result
                    )
                    showErrorAndExit(result)
                }
            } catch (e: Exception) {
                DebugLog.logDebug("get organization head Response Exception", e.message)
                showErrorAndExit(e.message)
            }
            finally {
                // Dismissed in finally, so the dialog closes after a reply, an error string or an
                // exception alike.
                progressDialog?.dismiss()
            }
        }
    }

    private fun navigateToHome() {

        // Before the home screen starts, ucode is copied into organizationCode and backEnabled and
        // rememberMe are set; that object is then cached under "cache_login_information" and sent
        // as the intent extra.
        loginInfo?.organizationCode = loginInfo?.ucode
        loginInfo?.backEnabled = true
        loginInfo?.rememberMe = true
        ObjectCache.saveObject("cache_login_information", this, loginInfo, 1)
        val intent = Intent(this, HomeScreenView::class.java)
        intent.putExtra("LoginInfo", loginInfo)
        // This activity stays on the back stack below the home screen.
        startActivity(intent)
    }

    /**
     * Sends an ID check for the tapped row's ocode; the success path returns at once, so only a
     * build failure or a missing network reaches showError below.
     */
    private fun checkOrganizationCode(mobile: String) {
        var errorMessage: String? = null
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                val connectionBody = JSONObject()
                val connectionArray = JSONArray()
                connectionBody.put("IDCARDNO", mobile)
                connectionArray.put(connectionBody)
                val requestObj = HashMap<String, String>()
                requestObj["IDCHECK"] = connectionArray.toString()
                val data = JSONObject(requestObj.toString())
                requestOrganizationDetails(data)
                return
            } catch (e: Exception) {
                errorMessage = e.message
            }
        } else {
            errorMessage = getString(R.string.internet_fail)
        }

        showError(errorMessage)
    }

    private fun setupRecyclerView() {
        urlConfig = ApiEndpoints.getInstance(this)
        progressDialog = ProgressDialogHelper.companion.createLoadingDialog(this)

        findViewById<RecyclerView>(ViewIds.organizationsListField).also { mRecyclerView ->

            mRecyclerView.itemAnimator = DefaultItemAnimator()
            // The vertical orientation gives a divider between rows.
            val dividerItemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
            val dividerDrawable = ContextCompat.getDrawable(this, R.drawable.recycler_decoration_divider)
            // !! throws if the divider drawable can't be loaded, which would stop onCreate.
            dividerItemDecoration.setDrawable(dividerDrawable!!)
            findViewById<RecyclerView>(ViewIds.organizationsListField).addItemDecoration(dividerItemDecoration)
        }
        findViewById<RecyclerView>(ViewIds.organizationsListField)
                .addOnItemTouchListener(RecyclerItemClickListener(this, findViewById<RecyclerView>(ViewIds.organizationsListField), object : RecyclerItemClickListener.OnItemClickListener {
                    override fun onItemClick(view: View, position: Int) {
                        // The position comes from the touch listener and indexes organizations
                        // directly.
                        val organization = organizations[position]
                        checkOrganizationCode(organization.ocode)
                    }

                    override fun onItemLongClick(view: View, position: Int) {

                    }
                }))

    }

    private fun showOrganizationList() {

        // A new adapter is created on each call, replacing any previous one on the list.
        val stateAdapter = OrganizationHeadAdapter(this, organizations)
        findViewById<RecyclerView>(ViewIds.organizationsListField).adapter = stateAdapter
    }

    /**
     * Unlike showError, this passes the activity as the dialog's listener; both skip the dialog
     * once the activity is finishing.
     */
    private fun showErrorAndExit(errorMessage: String?) {
        if (!isFinishing) {
            DialogUtils.showOkDialog(this, errorMessage, this)
        }
    }

    private fun showError(errorMessage: String?) {
        if (!isFinishing) {
            DialogUtils.showAlert(this, errorMessage)
        }
    }

    private fun requestOrganizationDetails(requestBody: JSONObject) {
        val callUrl = urlConfig?.idCheckUrl!!
        DebugLog.logInfo("get organization details url ", callUrl)
        DebugLog.logInfo("get organization details request ", requestBody.toString())

        val requestService = DelegatingNetworkService(NetworkServiceImpl.create())

        progressDialog?.show()

        requestService.requestPost(this, callUrl, requestBody) { result ->
            try {
                if (result is JSONObject) {
                    DebugLog.logInfo("get organization details" , result.toString())
                    // getString throws when the key is missing, unlike optString in the head
                    // request, so a missing result lands in the catch and the exit dialog.
                    val responseResult = result.getString(SoapResultNames.idCheckResult)
                    val responseData = CommonUtils.parseStatusResponse(this, responseResult)
                    val responseValue = responseData.value as String
                    // A non-success status, an empty value and an empty array each give the same
                    // no-details alert and keep the list open.
                    if (responseData.key == "success") {
                        if (!TextUtils.isEmpty(responseValue)) {
                            val response = JSONArray(responseValue)

                            if (response.length() > 0) {
                                // Only the first record is used; e.g. a reply with two records
                                // logs in with the first.
                                val userJson = response.getJSONObject(0)
                                loginInfo = Gson().fromJson(userJson.toString(), LoginUser::class.java)
                                navigateToHome()
                            } else {
                                showError(getString(R.string.no_organization_details_found))
                            }
                        } else {
                            showError(getString(R.string.no_organization_details_found))
                        }
                    } else {
                        showError(getString(R.string.no_organization_details_found))
                    }

                } else if (result is String) {
                    DebugLog.logDebug("get organization details Response error", result)
                    showErrorAndExit(result)
                }
            } catch (e: Exception) {
                DebugLog.logDebug("get organization details Response Exception", e.message)
                showErrorAndExit(e.message)
            }
            finally {
                progressDialog?.dismiss()
            }
        }
    }
}

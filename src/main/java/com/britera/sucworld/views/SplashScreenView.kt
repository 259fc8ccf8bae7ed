/*
 * Decides at launch whether a saved sign-in can be reused. With a cached LoginUser, it sends that
 * user's ID card number or unique code to the ID-check endpoint and parses the first user returned
 * into currentUser. routeByAccount then compares that user's password with the cached one: a match
 * opens a home screen chosen by role, and anything else opens the login screen. With no cache,
 * finishRunnable opens login after one second, and with no network, login opens at once.
 */
package com.britera.sucworld.views

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import com.crashlytics.android.Crashlytics
import com.crashlytics.android.core.CrashlyticsCore
import com.google.gson.Gson
import com.britera.sucworld.R
import com.britera.sucworld.models.LoginUser
import com.britera.sucworld.network.DelegatingNetworkService
import com.britera.sucworld.network.NetworkServiceImpl
import com.britera.sucworld.utils.ApiEndpoints
import com.britera.sucworld.utils.AppConstants
import com.britera.sucworld.utils.CommonUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.NetworkUtils
import com.britera.sucworld.utils.ObjectCache
import com.britera.sucworld.utils.SoapResultNames
import com.britera.sucworld.views.customui.dialogs.ProgressDialogHelper
import io.fabric.sdk.android.Fabric
import org.json.JSONArray
import org.json.JSONObject

class SplashScreenView : Activity() {
    private var loginInfo: LoginUser? = null
    private var currentUser: LoginUser? = null

    private val handler = Handler()
    /**
     * The isFinishing check stops this delayed runnable from starting login on a splash screen
     * that is already closing. onDestroy removes any pending post.
     */
    private val finishRunnable = Runnable {
        if (!isFinishing) {
            goToLogin()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.splash_screen_view)

        Fabric.with(this, Crashlytics.Builder().core(CrashlyticsCore.Builder().disabled(false).build()).build())

        val cached = ObjectCache.loadObject("cache_login_information", this)
        if (cached != null) {
            if (cached is LoginUser) {
                loginInfo = cached
                // Role "4" is looked up by idCardNo and every other role by uniqueCode. For
                // example, a cached user with roleId "4" sends idCardNo.
                val idCardNo = if (loginInfo?.roleId == "4") loginInfo?.idCardNo else loginInfo?.uniqueCode
                checkIdCard(idCardNo)
            }
        } else {
            handler.postDelayed(finishRunnable, 1000)
        }
    }

    // Stays signed in only when the cached password still matches the one returned by the server
    private fun routeByAccount() {
        val cachedPassword = loginInfo?.password
        // currentUser is set only when the ID check succeeds with a non-empty array. A failed or
        // empty lookup leaves it null and leads to login, as does a cached user with no password.
        if (currentUser != null && cachedPassword != null && cachedPassword == currentUser?.password) {
            routeToHome()
        } else {
            goToLogin()
        }
    }

    private fun routeToHome() {
        val intent: Intent
        // Only role "100" opens OrganizationSuperHeadView. Both branches clear
        // AppConstants.featureOne before the activity starts.
        if (currentUser?.roleId == ("100")) {
            intent = Intent(this, OrganizationSuperHeadView::class.java)
        } else {
            AppConstants.featureOne = false
            intent = Intent(this, HomeScreenView::class.java)
        }
        AppConstants.featureOne = false
        startActivity(intent)
        finish()
    }

    private fun goToLogin() {
        val intent = Intent(this, LoginScreenView::class.java)
        startActivity(intent)
        finish()
    }

    private fun checkIdCard(idNumber: String?) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            val jsonArray = JSONArray()
            val jsonObject = JSONObject()
            try {
                // The body becomes {"IDCHECK":"[{\"IDCARDNO\":...}]"}, with the array carried as a
                // string value, not as nested JSON.
                jsonObject.put("IDCARDNO", idNumber)
                jsonArray.put(jsonObject)
                val requestMap = HashMap<String, String>()
                requestMap["IDCHECK"] = jsonArray.toString()
                // The map's "{key=value}" text is parsed leniently by JSONObject
                val jsonStringRequest = JSONObject(requestMap.toString())
                postLogin(jsonStringRequest)
            } catch (e: Exception) {
                DebugLog.logInfo("Exception", e.message)
            }

        } else {
            goToLogin()
        }
    }

    private fun postLogin(jsonStringRequest: JSONObject) {
        val url = ApiEndpoints.getInstance(this).idCheckUrl
        val progressDialog = ProgressDialogHelper.companion.createLoadingDialog(this)
        progressDialog.show()
        DebugLog.logInfo("Login url ", url)
        DebugLog.logInfo("Login request ", jsonStringRequest.toString())
        val service = DelegatingNetworkService(NetworkServiceImpl.create())
        // The callback gets either a JSONObject on success or a String describing an error. Only
        // the JSONObject branch can set currentUser.
        service.requestPost(this, url, jsonStringRequest, { response ->
            try {
                var response = response
                if (response is JSONObject) {
                    DebugLog.logInfo("Login Response ", response.toString())
                    response = response.opt(SoapResultNames.idCheckResult)
                    // The field read from the response is cast to String, so a missing or
                    // non-string result throws and is handled by the catch below.
                    val resObj = CommonUtils.parseStatusResponse(this, response as String)
                    val status = resObj.key
                    val data = resObj.value as String
                    if (status == "success" && !TextUtils.isEmpty(data)) {
                        val jsonArray = JSONArray(data)
                        if (jsonArray.length() > 0) {
                            // Only the first element of the returned array is used. Any further
                            // users are ignored.
                            currentUser = Gson().fromJson(jsonArray.getJSONObject(0).toString(), LoginUser::class.java)
                            currentUser?.setRememberMe(true)
                        }
                    }
                } else if (response is String) {
                    DebugLog.logDebug("Login Response error", response.toString())
                }
            } catch (e: Exception) {
                DebugLog.logDebug("Login Response Exception", e.message)
            } finally {
                // finally runs on success, on an error string and on any parse exception, so the
                // dialog always closes and routing always happens after a response.
                progressDialog.dismiss()
                routeByAccount()
            }
        })
    }

    override fun onDestroy() {
        // Removes the delayed login post so it cannot fire after the activity is destroyed.
        handler.removeCallbacks(finishRunnable)
        super.onDestroy()
    }
}

/*
 * Shared Volley listener that only logs the registration server's JSON reply; a null response
 * throws at the !!, and the catch logs that instead of crashing.
 */
package com.britera.sucworld.fcm

import com.britera.sucworld.utils.DebugLog
import com.android.volley.Response
import org.json.JSONObject

internal class RegistrationResponseListener : Response.Listener<JSONObject> {

    override fun onResponse(response: JSONObject?) {
        try {
            val responseStr = response!!.toString()
            DebugLog.logInfo("fcm registration Response ", responseStr)
        } catch (e: Exception) {
            DebugLog.logInfo("fcm registration exception ",e.message)
        }

    }

    companion object {

        val instance = RegistrationResponseListener()
    }
}

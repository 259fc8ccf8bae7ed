/*
 * Logs failed push-registration requests through one shared instance and does nothing else, so a
 * failed registration is not retried here.
 */
package com.britera.sucworld.fcm

import com.britera.sucworld.utils.DebugLog
import com.android.volley.Response
import com.android.volley.VolleyError

internal class RegistrationErrorListener : Response.ErrorListener {

    override fun onErrorResponse(error: VolleyError?) {
        DebugLog.logDebug("fcm registration error", "" + error)
    }

    companion object {

        val instance = RegistrationErrorListener()
    }
}

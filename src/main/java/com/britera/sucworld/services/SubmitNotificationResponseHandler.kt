/*
 * Logs a notification submit reply: a JSONObject at info level, a String at debug level as an
 * error; other values are ignored.
 */
package com.britera.sucworld.services

import com.britera.sucworld.utils.DebugLog
import org.json.JSONObject

internal object SubmitNotificationResponseHandler : ((Any?) -> Unit) {
    override fun invoke(response: Any?) {
        handleResponse(response)
    }

    private fun handleResponse(response: Any?) {
        try {
            // An Exception thrown while logging is caught and logged instead of leaving invoke.
            if(response is JSONObject){
                DebugLog.logInfo("submit voice selection Response ", response.toString())
            }else if (response is String) {
                DebugLog.logDebug("submit voice selection Response error", response.toString())
            }

        }catch (e: Exception){
            DebugLog.logDebug("submit voice selection Response Exception", e.message)

        }
    }

}

/*
 * Volley JSON request for push registration: it sends the given method, requestUrl and body with
 * the two listeners, and adds the headers from AppUtils.getJsonHeaders to the request.
 */
package com.britera.sucworld.fcm

import com.britera.sucworld.utils.AppUtils
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import org.json.JSONObject

class RegistrationRequest(
    url: String,
    json: JSONObject,
    method: Int,
    requestUrl: String,
    body: JSONObject,
    listener: Response.Listener<JSONObject>,
    errorListener: Response.ErrorListener
) : JsonObjectRequest(method, requestUrl, body, listener,errorListener) {

    override fun getHeaders(): MutableMap<String, String> {
        return AppUtils.getJsonHeaders()
    }
}

package com.britera.sucworld.fcm

import com.britera.sucworld.utils.CommonUtilities
import d.a.a.n
import d.a.a.u.h_2
import org.json.JSONObject

/**
 * Only method, requestUrl, body and the two listeners are passed to the superclass.
 */
class RegistrationRequest(
    url: String,
    json: JSONObject,
    method: Int,
    requestUrl: String,
    body: JSONObject,
    listener: n.b<JSONObject>,
    errorListener: n.a
) : h_2(method, requestUrl, body, listener,errorListener) {

    override fun s(): MutableMap<String, String> {
        return CommonUtilities.getApplicationHeaders()
    }
}

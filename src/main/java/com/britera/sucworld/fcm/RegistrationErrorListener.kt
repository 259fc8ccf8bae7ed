package com.britera.sucworld.fcm

import com.britera.sucworld.utils.DebugLog
import d.a.a.n
import d.a.a.s

internal class RegistrationErrorListener : n.a {

    override fun a(error: s?) {
        // Concatenation logs "null" for a null error instead of throwing.
        DebugLog.logDebug("fcm registration error", "" + error)
    }

    companion object {

        val instance = RegistrationErrorListener()
    }
}

package com.britera.sucworld.views.customui.dialogs

import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog

import com.britera.sucworld.R
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.utils.DebugLog

/**
 * Asks for the language of the website videos. The chosen name ("Telugu" or "English") goes to
 * the listener's onResult as a String.
 */
class LanguageSelectionDialog3 : DialogFragment() {

    var listener: LoadListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        DebugLog.logInfo("DialogFragment", "LanguageSelectionDialog3")
        val languages = arrayOf("Telugu", "English")
        return AlertDialog.Builder(activity!!)
            .setTitle(getString(R.string.select_language))
            .setItems(languages) { _, position -> listener?.onResult(languages[position]) }
            .create()
    }

    companion object {
        @JvmStatic
        fun newInstance(): LanguageSelectionDialog3 = LanguageSelectionDialog3()
    }
}

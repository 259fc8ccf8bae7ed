/*
 * Supplies one shared dialog button listener that just dismisses whichever dialog its button was
 * clicked in.
 */
package com.britera.sucworld.views.customui.dialogs

import android.content.DialogInterface

internal class DismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    companion object {
        val dismissListener = DismissListener()
    }
}

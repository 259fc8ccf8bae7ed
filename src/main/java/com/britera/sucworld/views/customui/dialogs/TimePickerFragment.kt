package com.britera.sucworld.views.customui.dialogs

import android.app.Dialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.widget.TimePicker

import com.britera.sucworld.callbacks.ItemListener

import java.util.Calendar

/**
 * Time picker that opens on the "hour" (0-23) and "minute" arguments, or on the current time
 * without arguments. The picked time goes to the ItemListener's onItemChanged as hour of day,
 * minute and "AM" or "PM".
 */
class TimePickerFragment : DialogFragment(), TimePickerDialog.OnTimeSetListener {

    private var listener: ItemListener? = null

    fun setListener(listener: ItemListener) {
        this.listener = listener
    }

    override fun onTimeSet(view: TimePicker?, hourOfDay: Int, minute: Int) {
        listener?.onItemChanged(hourOfDay, minute, if (hourOfDay < 12) "AM" else "PM")
    }

    override fun onCreateDialog(bundle: Bundle?): Dialog {
        val calendar = Calendar.getInstance()
        val hour = arguments?.getInt("hour", calendar.get(Calendar.HOUR_OF_DAY)) ?: calendar.get(Calendar.HOUR_OF_DAY)
        val minute = arguments?.getInt("minute", calendar.get(Calendar.MINUTE)) ?: calendar.get(Calendar.MINUTE)
        // false selects the 12-hour display, as in TimePickerDialogFragment.
        return TimePickerDialog(activity, this, hour, minute, false)
    }
}

package com.britera.sucworld.views.customui.dialogs

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.widget.DatePicker

import com.britera.sucworld.callbacks.ItemListener

import java.util.Calendar

/**
 * Date picker that opens on the "year", "month" (0-11) and "day" arguments, or on today without
 * them. "calender_min_max_type" 0 allows dates from today on, 1 dates up to today, as in
 * DatePickerDialogFragment. The picked date goes to the ItemListener's onItemSelected as year,
 * month (0-11) and day of month.
 */
class DatePickerFragment : DialogFragment(), DatePickerDialog.OnDateSetListener {

    private var listener: ItemListener? = null

    fun setListener(listener: ItemListener) {
        this.listener = listener
    }

    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        listener?.onItemSelected(year, month, dayOfMonth)
    }

    override fun onCreateDialog(bundle: Bundle?): Dialog {
        val today = Calendar.getInstance()
        val args = arguments ?: Bundle()
        val dialog = DatePickerDialog(
            activity!!, this,
            args.getInt("year", today.get(Calendar.YEAR)),
            args.getInt("month", today.get(Calendar.MONTH)),
            args.getInt("day", today.get(Calendar.DAY_OF_MONTH))
        )
        when (args.getInt("calender_min_max_type", -1)) {
            0 -> dialog.datePicker.minDate = today.timeInMillis
            1 -> dialog.datePicker.maxDate = today.timeInMillis
        }
        return dialog
    }
}

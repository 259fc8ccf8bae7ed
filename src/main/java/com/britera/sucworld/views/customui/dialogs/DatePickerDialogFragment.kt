/*
 * Wraps a platform DatePickerDialog in a framework DialogFragment. It preselects the year, month
 * and day from the arguments and limits the pickable range according to "calender_min_max_type".
 * The listener is handed to the DatePickerDialog constructor, so setOnDateSetListener must be
 * called before the dialog is created.
 */
package com.britera.sucworld.views.customui.dialogs

import android.app.DatePickerDialog
import android.app.Dialog
import android.app.DialogFragment
import android.os.Bundle

import java.util.Calendar

class DatePickerDialogFragment : DialogFragment() {
    private var onDateSetListener: DatePickerDialog.OnDateSetListener? = null
    private var minCalendar: Calendar? = null
    /**
     * Stays -1 when there are no arguments, and then none of the branches sets a limit.
     */
    private var calendarType = -1

    fun setOnDateSetListener(onDateSet: DatePickerDialog.OnDateSetListener) {
        this.onDateSetListener = onDateSet
    }

    override fun onCreateDialog(bundle: Bundle?): Dialog {
        // Holds the current moment and serves as the "today" bound. On the arguments path, the
        // initial date comes from the bundle instead.
        var calendar = Calendar.getInstance()
        val year: Int
        val month: Int
        val day: Int
        val arguments = arguments
        if (arguments != null) {
            // A missing key reads as 0. The month is zero-based, as in Calendar.MONTH.
            year = arguments.getInt("year")
            month = arguments.getInt("month")
            day = arguments.getInt("day")
            calendarType = arguments.getInt("calender_min_max_type")
            if (calendarType == 3) {
                val fromYear = arguments.getInt("FromYear")
                val fromMonth = arguments.getInt("FromMonth")
                val fromDay = arguments.getInt("FromDate")
                // Only year, month and day are replaced, so the minimum keeps the current time of
                // day.
                minCalendar = Calendar.getInstance()
                minCalendar!!.set(Calendar.YEAR, fromYear)
                minCalendar!!.set(Calendar.MONTH, fromMonth)
                minCalendar!!.set(Calendar.DAY_OF_MONTH, fromDay)
            }
        } else {
            calendar = Calendar.getInstance()
            year = calendar.get(Calendar.YEAR)
            month = calendar.get(Calendar.MONTH)
            day = calendar.get(Calendar.DAY_OF_MONTH)
        }
        val dialog = DatePickerDialog(activity, onDateSetListener, year, month, day)
        // Types: 0 from today, 1 up to today, 3 from the given date up to today,
        // 4 up to MaxCalendar, 5 from MinCalendar (and up to MaxCalendar unless IsStartCalendar)
        if (calendarType == 0) {
            // The minimum includes the current time of day, and today stays selectable because the
            // picker compares by date.
            dialog.datePicker.minDate = calendar.time.time
        } else if (calendarType == 1 || calendarType == 3) {
            if (calendarType == 3) {
                dialog.datePicker.minDate = minCalendar!!.time.time
            }

            dialog.datePicker.maxDate = calendar.time.time
        } else if (calendarType == 4) {
            // Type 4 needs MaxCalendar in the arguments, or this cast fails.
            val maxCalender = arguments?.getSerializable("MaxCalendar") as Calendar
            dialog.datePicker.maxDate = maxCalender.time.time

        } else if (calendarType == 5) {
            // With IsStartCalendar true, only the lower bound from MinCalendar is applied.
            val isStartDate = arguments?.getBoolean("IsStartCalendar", false)!!
            val calendarMin = arguments.getSerializable("MinCalendar") as Calendar
            if (isStartDate) {
                dialog.datePicker.minDate = calendarMin.time.time
            } else {
                val maxCalender = arguments.getSerializable("MaxCalendar") as Calendar
                dialog.datePicker.minDate = calendarMin.time.time
                dialog.datePicker.maxDate = maxCalender.time.time
            }
        }

        return dialog
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

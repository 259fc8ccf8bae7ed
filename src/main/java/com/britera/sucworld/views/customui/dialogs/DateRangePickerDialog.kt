package com.britera.sucworld.views.customui.dialogs

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.widget.DatePicker

import com.britera.sucworld.callbacks.ItemListener

import java.util.Calendar

/**
 * Same date-limiting scheme as DatePickerDialogFragment, but on the support library, and the
 * fragment is its own OnDateSetListener. It forwards the chosen date to an ItemListener, adding
 * type 6 (minimum only) and the IsCurrentDate option for type 0.
 */
class DateRangePickerDialog : DialogFragment(), DatePickerDialog.OnDateSetListener {

    /**
     * Receives year, a zero-based month and the day. For example, 5 March arrives as (year, 2, 5).
     */
    private var dateTimeListener: ItemListener? = null
    private var minCalendar: Calendar? = null
    private var calendarType = -1

    fun setDateTimeListener(dateTimeInterface: ItemListener) {
        this.dateTimeListener = dateTimeInterface
    }

    /**
     * Created at construction, so types 3 and 6 keep that moment's time of day after the date
     * fields are overwritten.
     */
    init {
        this.minCalendar = Calendar.getInstance()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDateSet(view: DatePicker?, year: Int, month: Int, day: Int) {
        // Nothing happens if no listener was set.
        dateTimeListener?.onItemSelected(year, month, day)
    }

    override fun onCreateDialog(bundle: Bundle?): Dialog {
        var calendar = Calendar.getInstance()
        val year: Int
        val month: Int
        val day: Int
        val arguments = arguments
        if (arguments != null) {
            year = arguments.getInt("year")
            month = arguments.getInt("month")
            day = arguments.getInt("day")
            calendarType = arguments.getInt("calender_min_max_type")
            if (calendarType == 3 || calendarType == 6) {
                val fromYear = arguments.getInt("FromYear")
                val fromMonth = arguments.getInt("FromMonth")
                val fromDay = arguments.getInt("FromDate")
                minCalendar?.set(Calendar.YEAR, fromYear)
                minCalendar?.set(Calendar.MONTH, fromMonth)
                minCalendar?.set(Calendar.DAY_OF_MONTH, fromDay)
            }
        } else {
            calendar = Calendar.getInstance()
            year = calendar.get(Calendar.YEAR)
            month = calendar.get(Calendar.MONTH)
            day = calendar.get(Calendar.DAY_OF_MONTH)
        }
        // Passing this routes the picker's result to onDateSet above.
        val dialog = DatePickerDialog(activity!!,  this, year, month, day)
        // Types: 0 from today (tomorrow with IsCurrentDate), 1 up to today, 3 from the given date up to today,
        // 4 up to MaxCalendar, 5 from MinCalendar (and up to MaxCalendar unless IsStartCalendar), 6 from the given date
        if (calendarType == 0) {

            val isCurrent = arguments?.getBoolean("IsCurrentDate")!!
            if (isCurrent) {
                // Calendar is lenient by default, so the day rolls over: on 31 January, day 32
                // becomes 1 February, and the earliest pick is tomorrow.
                calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 1)
            }
            dialog.datePicker.minDate = calendar.time.time
        } else if (calendarType == 1 || calendarType == 3) {
            if (calendarType == 3) {
                // Falls back to 0, the epoch, only if minCalendar were null. The init block
                // normally prevents that.
                dialog.datePicker.minDate = minCalendar?.time?.time ?: 0
            }

            dialog.datePicker.maxDate = calendar.time.time
        } else if (calendarType == 4) {
            val maxCalender = arguments?.getSerializable("MaxCalendar") as Calendar
            dialog.datePicker.maxDate = maxCalender.time.time

        } else if (calendarType == 5) {
            val isStartDate = arguments?.getBoolean("IsStartCalendar", false)!!
            val calendarMin = arguments.getSerializable("MinCalendar") as Calendar
            if (isStartDate) {
                dialog.datePicker.minDate = calendarMin.time.time
            } else {
                val maxCalender = arguments.getSerializable("MaxCalendar") as Calendar
                dialog.datePicker.minDate = calendarMin.time.time
                dialog.datePicker.maxDate = maxCalender.time.time
            }
        } else if (calendarType == 6) {
            // Type 6 sets only a lower bound, so any later date remains selectable.
            dialog.datePicker.minDate = minCalendar?.time?.time!!
        }

        return dialog
    }
}

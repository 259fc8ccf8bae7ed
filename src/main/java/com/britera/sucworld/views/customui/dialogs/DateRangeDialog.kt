/*
 * Keeps two Calendars, one for each end of the range, and shows each in its own text view. Tapping
 * either row opens a DateRangePickerDialog seeded with that Calendar. The pick is written back
 * into the same Calendar object and its text is redrawn, so submit reads the user's choices
 * straight from fromCalendar and toCalendar. The arguments must be in place before onCreateDialog,
 * which reads them once; newInstance builds them.
 */
package com.britera.sucworld.views.customui.dialogs

import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.callbacks.ItemListener
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.models.NamedValue
import com.britera.sucworld.utils.DateUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.DialogUtils

import java.util.Calendar

/**
 * Lets the user pick a from and a to date, starting from the month/day/year texts it is given.
 * Submit refuses a to date before the from date; otherwise the listener receives a NamedValue
 * keyed "Date Selection" with the from date (MM/dd/yyyy) as value and the to date as label.
 * The dates type is passed on to the date picker as its "calender_min_max_type".
 */
class DateRangeDialog : DialogFragment() {

    private var listener: LoadListener? = null
    /**
     * Stays -1 when no DatesType argument arrives, and is then passed on to the picker as it is.
     */
    private var datesType = -1
    /**
     * Both Calendars hold the moment the dialog was constructed, and keep it when the matching
     * date text is absent, for example when newInstance gets a null fromDate.
     */
    private var fromCalendar: Calendar = Calendar.getInstance()
    private var toCalendar: Calendar = Calendar.getInstance()
    private var fromDateView: TextView? = null
    private var toDateView: TextView? = null

    fun setLoadListener(listener: LoadListener?) {
        this.listener = listener
    }

    /**
     * The Calendar is passed by reference. The callback sets its year, month and day in place and
     * leaves its time of day as it was. The month handed to the picker is Calendar's 0-based
     * value, so March goes as 2.
     */
    private fun showDatePicker(calendar: Calendar, dateView: TextView?) {
        val picker = DateRangePickerDialog()
        val args = Bundle()
        args.putInt("year", calendar.get(Calendar.YEAR))
        args.putInt("month", calendar.get(Calendar.MONTH))
        args.putInt("day", calendar.get(Calendar.DAY_OF_MONTH))
        args.putInt("calender_min_max_type", datesType)
        picker.arguments = args
        picker.setDateTimeListener(object : ItemListener {
            override fun onItemChanged(position: Int, id: Int, text: String) {}

            override fun onItemSelected(year: Int, month: Int, day: Int) {
                calendar.set(year, month, day)
                dateView?.text = DateUtils.formatDmy(calendar)
            }
        })
        // Shown through this dialog's fragmentManager, so the picker opens over the range dialog,
        // which stays open beneath it.
        picker.show(fragmentManager, "Date Picker")
    }

    private fun submitSelected() {
        // before is strict, so a to date equal to the from date passes. Only an earlier to instant
        // is refused, and the range dialog stays open behind the alert.
        if (toCalendar.before(fromCalendar)) {
            DialogUtils.showAlert(activity, getString(R.string.to_date_should_greater_than_or_equal_to_from_date))
            return
        }
        val result = NamedValue("Date Selection", DateUtils.formatMdy(fromCalendar))
        result.label = DateUtils.formatMdy(toCalendar)
        // The dialog is dismissed first and the listener gets the result afterwards; with no
        // listener set, the range is dropped.
        dismiss()
        listener?.onResult(result)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        val dialog = Dialog(activity!!, R.style.DialogFragmentStyle)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val view = View.inflate(activity, R.layout.date_range_selection_view, null)
        dialog.setContentView(view)
        DebugLog.logInfo("DialogFragment", "DateRangeDialog")

        val args = arguments
        if (args != null) {
            // A missing key leaves datesType at -1.
            datesType = args.getInt("DatesType", -1)
            // Only the leading MM/dd/yyyy part is read, so texts with a time of day work too.
            args.getString("FromDate")?.let { fromCalendar = DateUtils.parseDateOrNow(it) }
            args.getString("ToDate")?.let { toCalendar = DateUtils.parseDateOrNow(it) }
        }

        fromDateView = view.findViewById(ViewIds.from_date_field)
        toDateView = view.findViewById(ViewIds.to_date_field)
        fromDateView?.text = DateUtils.formatDmy(fromCalendar)
        toDateView?.text = DateUtils.formatDmy(toCalendar)
        view.findViewById<LinearLayout>(ViewIds.from_date_layout_field)
            .setOnClickListener { showDatePicker(fromCalendar, fromDateView) }
        view.findViewById<LinearLayout>(ViewIds.to_date_layout_field)
            .setOnClickListener { showDatePicker(toCalendar, toDateView) }
        view.findViewById<Button>(ViewIds.submit_btn_field).setOnClickListener { submitSelected() }
        return dialog
    }

    companion object {
        fun newInstance(datesType: Int, fromDate: String?, toDate: String?): DateRangeDialog {
            val dialog = DateRangeDialog()
            val args = Bundle()
            args.putInt("DatesType", datesType)
            args.putString("FromDate", fromDate)
            args.putString("ToDate", toDate)
            dialog.arguments = args
            return dialog
        }
    }
}

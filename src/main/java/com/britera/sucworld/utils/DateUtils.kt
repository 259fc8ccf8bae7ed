/*
 * Converts between date strings, epoch-millisecond strings and Calendar objects using fixed
 * SimpleDateFormat patterns in the default locale and time zone. Parsers read month-first
 * patterns, while formatters offer day-first and month-first output, some with a 12-hour clock and
 * an AM/PM marker. Most functions fall back to the current moment when input is empty or cannot be
 * parsed or formatted, so callers get a value rather than an error. Several millis helpers instead
 * let a NumberFormatException escape on text with no usable digits. Each call builds its own
 * formatter, so no state is shared between calls or threads.
 */
package com.britera.sucworld.utils

import android.text.TextUtils

import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.abs

object DateUtils {

    /**
     * Reads a month-first date and returns it day-first, so "03/14/2021" gives "14/03/2021".
     * Unparseable text is logged and today's date is returned in the same dd/MM/yyyy form.
     * SimpleDateFormat is lenient by default, so a month of 13 rolls into the next year rather
     * than failing.
     */
    fun parseDate(pDate: String?): String {
        val sdf = SimpleDateFormat("MM/dd/yyyy", Locale.getDefault())
        var lDate: Date
        try {
            lDate = sdf.parse(pDate)
            val lCalendar = Calendar.getInstance(Locale.getDefault())
            lCalendar.time = lDate
            return formatDate(lCalendar)
        } catch (e: ParseException) {
            DebugLog.logDebug("", e.message)
        }

        return formatDate(Calendar.getInstance(Locale.getDefault()))
    }

    /**
     * Works like parseDate but keeps the 24-hour time and returns the Calendar itself; on failure
     * the result is the current moment.
     */
    fun parseDateTime(pDate: String?): Calendar {
        val sdf = SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.getDefault())
        var lDate: Date
        try {
            lDate = sdf.parse(pDate)
            val lCalendar = Calendar.getInstance(Locale.getDefault())
            lCalendar.time = lDate
            return lCalendar
        } catch (e: ParseException) {
            DebugLog.logDebug("", e.message)
        }

        return Calendar.getInstance(Locale.getDefault())
    }

    fun parseMillisToCalendar(pDate: String): Calendar {
        val lCalendar = Calendar.getInstance()
        if (TextUtils.isEmpty(pDate))
            return lCalendar
        // Every non-digit is stripped first, so "/Date(1500)/" gives 1500 ms and a minus sign is
        // dropped too; text with no digits leaves "" and toLong throws NumberFormatException.
        lCalendar.time = Date(pDate.replace("[^0-9]".toRegex(), "").toLong())
        return lCalendar
    }

    fun millisStringToCalendar(pDate: String?): Calendar {
        var timeMillis: Long = 0
        val calendar = Calendar.getInstance(Locale.getDefault())
        if (TextUtils.isEmpty(pDate))
            return calendar
        // Digits and dots survive the filter, so "1500ms" gives 1500, but a remaining dot, as in
        // "1500.0", makes toLong throw NumberFormatException.
        val regEx = "[^\\d.]"
        timeMillis = pDate?.replace(regEx.toRegex(), "")!!.toLong()
        calendar.timeInMillis = timeMillis
        return calendar
    }

    /**
     * Works like parseDateTime with the date-only pattern, so the result's time fields are those
     * of midnight.
     */
    fun parseDateOrNow(pDate: String): Calendar {
        val sdf = SimpleDateFormat("MM/dd/yyyy", Locale.getDefault())
        var lDate: Date
        try {
            lDate = sdf.parse(pDate)!!
            val lCalendar = Calendar.getInstance(Locale.getDefault())
            lCalendar.time = lDate
            return lCalendar
        } catch (e: ParseException) {
            DebugLog.logDebug("", e.message)
        }

        return Calendar.getInstance(Locale.getDefault())
    }

    fun parseTime(pTime: String?): Calendar {
        val calendar = Calendar.getInstance(Locale.getDefault())
        if (TextUtils.isEmpty(pTime))
            return calendar
        // The "a" field is matched against the default locale's AM/PM text, so "02:30 PM" parses
        // only where that locale uses "PM".
        val sdf = SimpleDateFormat("hh:mm a", Locale.getDefault())
        val date: Date
        try {
            date = sdf.parse(pTime)
            calendar.time = date
            // The parsed time sits on the formatter's base day, so year, month and day are copied
            // from today: "02:30 PM" becomes today at 14:30, with seconds and millis at 0.
            val lTempCal = Calendar.getInstance()
            calendar.set(Calendar.YEAR, lTempCal.get(Calendar.YEAR))
            calendar.set(Calendar.MONTH, lTempCal.get(Calendar.MONTH))
            calendar.set(Calendar.DAY_OF_MONTH, lTempCal.get(Calendar.DAY_OF_MONTH))
        } catch (e: ParseException) {
            DebugLog.logDebug("", e.message)
        }

        return calendar
    }

    /**
     * Empty input formats the current moment. Otherwise the digits-and-dots filter of
     * millisStringToCalendar applies, and a leftover dot or no digits throws
     * NumberFormatException; formatMillisMdy behaves the same with month-first output.
     */
    fun formatMillisDmy(millis: String?): String {
        val formatter = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
        return if (TextUtils.isEmpty(millis)) {
            val calendar = Calendar.getInstance(Locale.getDefault())
            formatter.format(calendar.time)
        } else {
            val calendar = Calendar.getInstance(Locale.getDefault())
            val regEx = "[^\\d.]"
            calendar.timeInMillis = millis?.replace(regEx.toRegex(), "")!!.toLong()
            formatter.format(calendar.time)
        }
    }

    fun formatMillisMdy(millis: String?): String {
        val formatter = SimpleDateFormat("MM/dd/yyyy", Locale.getDefault())
        return if (TextUtils.isEmpty(millis)) {
            val calendar = Calendar.getInstance(Locale.getDefault())
            formatter.format(calendar.time)
        } else {
            val calendar = Calendar.getInstance(Locale.getDefault())
            val regEx = "[^\\d.]"
            calendar.timeInMillis = millis?.replace(regEx.toRegex(), "")!!.toLong()
            formatter.format(calendar.time)
        }
    }

    /**
     * Produces the day-first form that parseDate returns.
     */
    fun formatDate(lCalendar: Calendar): String {
        try {
            val lFormat: DateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
            return lFormat.format(lCalendar.time)
        } catch (e: java.lang.Exception) {
            DebugLog.logDebug("getDateStringFromCalendar1", e.message)
        }

        return formatDate(lCalendar)
    }

    fun formatDateMdyUpper(lCalendar: Calendar): String {
        try {
            val lFormat: DateFormat = SimpleDateFormat("MM/dd/yyyy", Locale.getDefault())
            return lFormat.format(lCalendar.time).toUpperCase(Locale.getDefault())
        } catch (e: java.lang.Exception) {
            DebugLog.logDebug("getDateStringFromCalendar2", e.message)
        }

        return formatDateMdyUpper(lCalendar)
    }

    fun formatDateDashUpper(lCalendar: Calendar): String {
        try {
            val lFormat: DateFormat = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault())
            return lFormat.format(lCalendar.time).toUpperCase(Locale.getDefault())
        } catch (e: java.lang.Exception) {
            DebugLog.logDebug("getDateStringFromCalendar3", e.message)
        }

        return formatDateDashUpper(lCalendar)
    }

    /**
     * Unlike formatMillisDmyDateTime, bad input is swallowed: calendar already holds the current
     * moment, so a failed conversion formats now instead of throwing.
     */
    fun formatMillisMdyDateTime(millis: String?): String {
        val formatter = SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.getDefault())
        val calendar = Calendar.getInstance(Locale.getDefault())
        try {
            if (TextUtils.isEmpty(millis)) {
                val calendarTwo = Calendar.getInstance(Locale.getDefault())
                return formatter.format(calendarTwo.time)
            } else {
                val regEx = "[^\\d.]"
                calendar.timeInMillis = millis?.replace(regEx.toRegex(), "")!!.toLong()
            }
        } catch (_: java.lang.Exception) {
        }

        return formatter.format(calendar.time)
    }

    fun formatMillisDmyDateTime(millis: String?): String {
        val formatter = SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault())
        return if (TextUtils.isEmpty(millis)) {
            val calendar = Calendar.getInstance(Locale.getDefault())
            formatter.format(calendar.time)
        } else {
            val calendar = Calendar.getInstance(Locale.getDefault())
            val regEx = "[^\\d.]"
            calendar.timeInMillis = millis?.replace(regEx.toRegex(), "")!!.toLong()
            formatter.format(calendar.time)
        }
    }

    fun formatMillisDmyDateTime12(millis: String?): String {
        // The 12-hour hh field with the "a" marker turns 14:05:09 into "02:05:09 PM" in an English
        // locale.
        val formatter = SimpleDateFormat("dd/MM/yyyy hh:mm:ss a", Locale.getDefault())
        return if (TextUtils.isEmpty(millis)) {
            val calendar = Calendar.getInstance(Locale.getDefault())
            formatter.format(calendar.time)
        } else {
            val calendar = Calendar.getInstance(Locale.getDefault())
            val regEx = "[^\\d.]"
            calendar.timeInMillis = millis?.replace(regEx.toRegex(), "")!!.toLong()
            formatter.format(calendar.time)
        }
    }

    /**
     * A null calendar makes format throw; the catch then formats the current moment. The other
     * Calendar-taking formatters below share this behavior.
     */
    fun formatDateTimeMdy(calendar: Calendar?): String {
        try {
            val formatter = SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.getDefault())
            return formatter.format(calendar?.time)
        } catch (e: Exception) {
            DebugLog.logDebug("getDateTimeStringFromCalendar", e.message)
        }

        return formatDateTimeMdy(Calendar.getInstance(Locale.getDefault()))
    }

    fun formatDateTimeDmy(calendar: Calendar?): String {
        try {
            val formatter = SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault())
            return formatter.format(calendar?.time)
        } catch (e: Exception) {
            DebugLog.logDebug("getDateTimeStringFromCalendar", e.message)
        }

        return formatDateTimeDmy(Calendar.getInstance(Locale.getDefault()))
    }

    fun formatDateTimeDmy12(calendar: Calendar?): String {
        try {
            val formatter = SimpleDateFormat("dd/MM/yyyy hh:mm:ss a", Locale.getDefault())
            return formatter.format(calendar?.time)
        } catch (e: Exception) {
            DebugLog.logDebug("getDateTimeStringFromCalendar", e.message)
        }

        return formatDateTimeDmy12(Calendar.getInstance(Locale.getDefault()))
    }

    /**
     * Counts days inclusively. The millis gap is divided by 86,400,000 in whole-number Long
     * division before 1 is added, so equal dates give 1.0. A 36-hour gap and a 47-hour gap both
     * give 2.0, and a null argument gives 0.0.
     */
    fun daysBetween(date1: Date?, date2: Date?): Float {
        if(date1 != null && date2 != null) {
            val timeDiff = abs(date1.time - date2.time)
            return timeDiff / (1000 * 60 * 60 * 24) + 1f
        }
        return 0.0f
    }

    /**
     * Gives the same output as formatDate but accepts null, falling back to the current date.
     */
    fun formatDmy(pCalendar: Calendar?): String {
        try {
            val formatter = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
            return formatter.format(pCalendar?.time)
        } catch (e: Exception) {
            DebugLog.logDebug("Calendar Exception", e.message)
        }

        return formatDmy(Calendar.getInstance(Locale.getDefault()))
    }

    fun formatMdy(pCalendar: Calendar?): String {
        try {
            val formatter = SimpleDateFormat("MM/dd/yyyy", Locale.getDefault())
            return formatter.format(pCalendar?.time)
        } catch (e: Exception) {
            DebugLog.logDebug("Calendar Exception", e.message)
        }

        return formatMdy(Calendar.getInstance(Locale.getDefault()))
    }

    fun formatMillisTime12(millis: String?): String {
        val formatter = SimpleDateFormat("hh:mm a", Locale.getDefault())
        return if (TextUtils.isEmpty(millis)) {
            val calendar = Calendar.getInstance(Locale.getDefault())
            formatter.format(calendar.time)
        } else {
            val calendar = Calendar.getInstance(Locale.getDefault())
            val regEx = "[^\\d.]"
            calendar.timeInMillis = millis?.replace(regEx.toRegex(), "")!!.toLong()
            formatter.format(calendar.time)
        }
    }

    /**
     * Like formatMillisMdyDateTime, bad input is swallowed and the current time of day is printed.
     */
    fun formatMillisTime24(millis: String?): String {
        val formatter = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
        val calendar = Calendar.getInstance(Locale.getDefault())
        try {
            if (TextUtils.isEmpty(millis)) {
                val calendarTwo = Calendar.getInstance(Locale.getDefault())
                return formatter.format(calendarTwo.time)
            } else {
                val regEx = "[^\\d.]"
                calendar.timeInMillis = millis?.replace(regEx.toRegex(), "")!!.toLong()
            }
        } catch (_: Exception) {
        }

        return formatter.format(calendar.time)
    }

    fun formatTime12Upper(lCalendar: Calendar): String {
        try {
            val lFormat: DateFormat = SimpleDateFormat("hh:mm a", Locale.getDefault())
            // toUpperCase without a locale argument uses the default locale, so a lowercase marker
            // such as "pm" comes out as "PM".
            return lFormat.format(lCalendar.time).toUpperCase()
        } catch (e: java.lang.Exception) {
            DebugLog.logDebug("getTimeStringFromCalendar", e.message)
        }

        return formatDateMdyUpper(Calendar.getInstance(Locale.getDefault()))
    }

    /**
     * Sets the given calendar to midnight in place and returns the same instance, so the caller's
     * object changes too: 14:30:15.250 becomes 00:00:00.000 on the same day. Null is returned
     * unchanged.
     */
    fun clearTimeOfDay(calendar: Calendar?): Calendar? {
        calendar?.set(Calendar.HOUR_OF_DAY, 0)
        calendar?.set(Calendar.MINUTE, 0)
        calendar?.set(Calendar.SECOND, 0)
        calendar?.set(Calendar.MILLISECOND, 0)
        return calendar
    }
}

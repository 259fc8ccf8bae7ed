/*
 * Callback type with one method, onDateSelected, which is handed a chosen Date.
 */
package com.britera.customcalendar;

import java.util.Date;

public interface DateListener {
    void onDateSelected(Date date);
}

/*
 * Hook type whose decorate method DayView.decorate calls once for each cell, in list order.
 */
package com.britera.customcalendar;

public interface DayDecorator {
   void decorate(DayView cellView);
}

/*
 * Drives CustomCalendarView under Robolectric on July 2026, laid out with Monday as the first day
 * and days outside the month hidden. The tests read each day's state from the background colour of
 * its DayView, found by walking the view tree under the days container. They therefore depend on
 * markers being drawn as plain ColorDrawables.
 */
package com.britera.customcalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomCalendarViewTest {

    private CustomCalendarView calendar;

    @Before
    public void showJuly() {
        calendar = new CustomCalendarView(RuntimeEnvironment.getApplication());
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.setShowOverflowDate(false);
        calendar.refreshCalendar(new GregorianCalendar(2026, Calendar.JULY, 1));
    }

    @Test
    public void markedDaysTakeTheColourOfTheirMarker() {
        Date tenth = july(10);
        calendar.setMarkMode(CustomCalendarView.MARK_ABSENT);
        // A one-day range: from and to are the same date.
        calendar.markDateRange(tenth, tenth);
        assertEquals(Color.parseColor("#E91E63"), background(day(tenth)));

        calendar.setMarkMode(CustomCalendarView.MARK_PLAIN);
        calendar.markDateRange(tenth, tenth);
        assertEquals(Color.TRANSPARENT, background(day(tenth)));

        // July 2026 starts on a Wednesday: the Monday and Tuesday before it are June's, hidden.
        DayView first = dayViews(calendar.findViewById(ViewIds.daysContainer)).get(0);
        assertEquals(View.INVISIBLE, first.getVisibility());
    }

    @Test
    public void aTapTogglesTheDaysMarkerAndTellsTheListener() {
        List<Date> tapped = new ArrayList<>();
        calendar.setMarkMode(CustomCalendarView.MARK_SELECTED);
        day(july(3)).performClick();
        // Before a listener is set, a tap records nothing and leaves the marker off.
        assertTrue(tapped.isEmpty());
        assertEquals(Color.TRANSPARENT, background(day(july(3))));

        calendar.setCalendarListener(tapped::add);
        day(july(3)).performClick();
        assertEquals(Color.parseColor("#1E88E5"), background(day(july(3))));
        // A second tap on the same day clears the marker again. Both taps reach the listener, the
        // first with 3 July.
        day(july(3)).performClick();
        assertEquals(Color.TRANSPARENT, background(day(july(3))));
        assertEquals(2, tapped.size());
        assertEquals(july(3), tapped.get(0));
    }

    /**
     * Midnight local time, which the view's date must equal exactly for day() to find it.
     */
    private static Date july(int day) {
        return new GregorianCalendar(2026, Calendar.JULY, day).getTime();
    }

    private static int background(DayView view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    private DayView day(Date date) {
        for (DayView view : dayViews(calendar.findViewById(ViewIds.daysContainer))) {
            if (view.getDate().equals(date)) {
                return view;
            }
        }
        throw new AssertionError("no day " + date);
    }

    /**
     * Depth first, so cells come in layout order and index 0 is the grid's first cell.
     */
    private static List<DayView> dayViews(ViewGroup group) {
        List<DayView> found = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof DayView) {
                found.add((DayView) child);
            } else if (child instanceof ViewGroup) {
                found.addAll(dayViews((ViewGroup) child));
            }
        }
        return found;
    }
}

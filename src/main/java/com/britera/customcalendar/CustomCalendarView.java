package com.britera.customcalendar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.britera.sucworld.R;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A month grid of DayViews with a title and previous/next buttons.
 *
 * Days can carry a marker. setMarkMode(mode) chooses the marker that the next markDates or
 * markDateRange call, and the next tap, put on a day:
 * 0 saved holiday, 1 selected day, 2 holiday, 3 new absence, 4 saved absence, 5 plain day.
 * A tap on a day (only while a listener is set) takes its marker off if it has one, else puts the
 * current marker on it, and then tells the listener which date was tapped.
 */
public class CustomCalendarView extends LinearLayout {

    public static final int MARK_SAVED_HOLIDAY = 0;
    public static final int MARK_SELECTED = 1;
    public static final int MARK_HOLIDAY = 2;
    public static final int MARK_NEW_ABSENT = 3;
    public static final int MARK_ABSENT = 4;
    public static final int MARK_PLAIN = 5;

    private static final int[] MARK_COLORS = {
            Color.parseColor("#D32F2F"),    // saved holiday
            Color.parseColor("#1E88E5"),    // selected
            Color.parseColor("#8E24AA"),    // holiday
            Color.parseColor("#EF6C00"),    // new absence
            Color.parseColor("#E91E63"),    // saved absence
            Color.TRANSPARENT               // plain
    };

    private Calendar currentCalendar;
    private int firstDayOfWeek = Calendar.SUNDAY;
    private boolean showOverflowDate = true;
    private DateListener calendarListener;
    private int markMode = MARK_SELECTED;
    private final Map<String, Integer> markers = new HashMap<>();
    private final List<DayView> dayViews = new ArrayList<>();
    private final List<DayDecorator> decorators = Collections.singletonList(new MarkerDecorator());

    public CustomCalendarView(Context context) {
        this(context, null);
    }

    public CustomCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.custom_calendar_layout, this, true);
        findViewById(ViewIds.leftButton).setOnClickListener(v -> moveMonth(-1));
        findViewById(ViewIds.rightButton).setOnClickListener(v -> moveMonth(1));
        currentCalendar = Calendar.getInstance(Locale.getDefault());
        refreshCalendar(currentCalendar);
    }

    public void setFirstDayOfWeek(int firstDayOfWeek) {
        this.firstDayOfWeek = firstDayOfWeek;
    }

    public void setShowOverflowDate(boolean showOverflowDate) {
        this.showOverflowDate = showOverflowDate;
    }

    public void setCalendarListener(DateListener calendarListener) {
        this.calendarListener = calendarListener;
    }

    /** Chooses the marker for the next marks and taps (see the class comment). */
    public void setMarkMode(int markMode) {
        this.markMode = markMode;
    }

    public void showMonth(Calendar calendar) {
        refreshCalendar(calendar);
    }

    /** Draws the month that calendar falls in. */
    public void refreshCalendar(Calendar calendar) {
        currentCalendar = (Calendar) calendar.clone();
        currentCalendar.setFirstDayOfWeek(firstDayOfWeek);

        TextView title = findViewById(ViewIds.dateTitle);
        title.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(currentCalendar.getTime()));

        LinearLayout weekLayout = findViewById(ViewIds.weekLayout);
        weekLayout.removeAllViews();
        String[] weekDays = new DateFormatSymbols(Locale.getDefault()).getShortWeekdays();
        for (int i = 0; i < 7; i++) {
            int dayOfWeek = (firstDayOfWeek - 1 + i) % 7 + 1;
            weekLayout.addView(cell(new TextView(getContext()), weekDays[dayOfWeek]));
        }

        ViewGroup daysContainer = findViewById(ViewIds.daysContainer);
        daysContainer.removeAllViews();
        dayViews.clear();

        Calendar day = (Calendar) currentCalendar.clone();
        day.set(Calendar.DAY_OF_MONTH, 1);
        int month = day.get(Calendar.MONTH);
        // Step back to the start of the week that holds the 1st.
        int lead = (day.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7;
        day.add(Calendar.DATE, -lead);
        for (int week = 0; week < 6; week++) {
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(HORIZONTAL);
            for (int i = 0; i < 7; i++) {
                DayView dayView = new DayView(getContext(), null);
                cell(dayView, null);
                dayView.bind(day.getTime(), decorators);
                boolean inMonth = day.get(Calendar.MONTH) == month;
                dayView.setVisibility(inMonth || showOverflowDate ? VISIBLE : INVISIBLE);
                dayView.setEnabled(inMonth);
                if (inMonth) {
                    dayView.setOnClickListener(v -> onDayTapped((DayView) v));
                }
                dayView.decorate();
                dayViews.add(dayView);
                row.addView(dayView);
                day.add(Calendar.DATE, 1);
            }
            daysContainer.addView(row);
        }
    }

    /** Puts the current marker on every day from..to (both included). */
    public void markDateRange(Date from, Date to) {
        Calendar day = Calendar.getInstance();
        day.setTime(from);
        while (!keyOf(day.getTime()).equals(keyOf(to)) && day.getTime().before(to)) {
            setMarker(day.getTime(), markMode);
            day.add(Calendar.DATE, 1);
        }
        setMarker(to, markMode);
    }

    public void markDates(Date from, Date to) {
        markDateRange(from, to);
    }

    /** Takes the marker off the date. */
    public void unmarkDate(Date date) {
        setMarker(date, null);
    }

    public void clearDate(Date date) {
        unmarkDate(date);
    }

    public void clearDayMarker(Date date) {
        unmarkDate(date);
    }

    private void onDayTapped(DayView dayView) {
        if (calendarListener == null || !isEnabled()) {
            return;
        }
        Date date = dayView.getDate();
        setMarker(date, markers.containsKey(keyOf(date)) ? null : markMode);
        calendarListener.onDateSelected(date);
    }

    private void setMarker(Date date, Integer mode) {
        String key = keyOf(date);
        if (mode == null || mode == MARK_PLAIN) {
            markers.remove(key);
        } else {
            markers.put(key, mode);
        }
        for (DayView dayView : dayViews) {
            if (keyOf(dayView.getDate()).equals(key)) {
                dayView.decorate();
            }
        }
    }

    private void moveMonth(int months) {
        Calendar calendar = (Calendar) currentCalendar.clone();
        calendar.add(Calendar.MONTH, months);
        refreshCalendar(calendar);
    }

    private static String keyOf(Date date) {
        return new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(date);
    }

    private static TextView cell(TextView view, String text) {
        view.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, 16, 0, 16);
        if (text != null) {
            view.setText(text);
        }
        return view;
    }

    /** Colours a day by its marker: a filled background with white text, or none. */
    private final class MarkerDecorator implements DayDecorator {
        @Override
        public void decorate(DayView cellView) {
            Integer mode = markers.get(keyOf(cellView.getDate()));
            if (mode == null) {
                cellView.setBackgroundColor(Color.TRANSPARENT);
                cellView.setTextColor(Color.BLACK);
            } else {
                cellView.setBackgroundColor(MARK_COLORS[mode]);
                cellView.setTextColor(Color.WHITE);
            }
        }
    }
}

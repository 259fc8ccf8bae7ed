package com.britera.sucworld.models;

import java.io.Serializable;
import java.util.Calendar;

/**
 * Holds the current state of a selection in memory: an optional Calendar and date text, a title
 * and subtitle, a selected index and id, and extra and value strings. It has no JSON mapping;
 * callers set and read fields directly and can pass the whole object on as Serializable.
 */
public final class SelectionState implements Serializable {
    /**
     * The calendar and dateText have no initial value, so both are null until set.
     */
    private Calendar calendar;
    private String dateText;
    /**
     * The text fields start as empty strings rather than null, so callers can use them without a
     * null check.
     */
    private String title = "";
    private String subtitle = "";
    /**
     * The index and id both start at -1, which is what callers see before any set call; 0 is
     * therefore a real position or id, not the unset value.
     */
    private int selectedIndex = -1;
    private int selectedId = -1;
    private String extra = "";
    private String value = "";

    public final String getDateText() {
        return this.dateText;
    }

    public final int getSelectedId() {
        return this.selectedId;
    }

    public final Calendar getCalendar() {
        return this.calendar;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getExtra() {
        return this.extra;
    }

    public final String getValue() {
        return this.value;
    }

    public final void setCalendar(Calendar calendar) {
        this.calendar = calendar;
    }

    public final void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public final void setSelectedId(int selectedId) {
        this.selectedId = selectedId;
    }

    public final void setDateText(String dateText) {
        this.dateText = dateText;
    }

    public final String getSubtitle() {
        return this.subtitle;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setValue(String value) {
        this.value = value;
    }

    public final int getSelectedIndex() {
        return this.selectedIndex;
    }

    public final void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    // Accepts a value without storing it.
    public final void setUnusedNumber(int number) {
    }

    public final void setExtra(String extra) {
        this.extra = extra;
    }
}

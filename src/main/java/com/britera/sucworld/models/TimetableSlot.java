/*
 * Holds one timetable period from JSON: id, name, class, subject, and start and end times as text.
 * Callers also set start and end Calendars on it after parsing. compareTo orders slots by the
 * start Calendar alone, so setStartDate must run on every slot before sorting for the order to
 * follow time.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Calendar;

public class TimetableSlot implements Serializable, Comparable<TimetableSlot> {

    @SerializedName("ClassName")
    @Expose
    private String className;
    @SerializedName("EndTime")
    @Expose
    private String endTime;
    @SerializedName("Id")
    @Expose
    private String id;
    @SerializedName("Name")
    @Expose
    private String name;
    @SerializedName("StartTime")
    @Expose
    private String startTime;
    @SerializedName("SubjectName")
    @Expose
    private String subjectName;

    /**
     * No JSON key is declared for these two fields. They start as null, and the setters store the
     * caller's Calendar reference as is.
     */
    private Calendar startDate, endDate;

    public void setEndDate(Calendar endDate) {
        this.endDate = endDate;
    }

    public void setStartDate(Calendar startDate) {
        this.startDate = startDate;
    }

    /**
     * When both start Calendars are set, this compares them by time, so a 09:00 slot sorts before
     * a 10:00 slot. If either start is null it returns 0, and the two slots count as equal in the
     * order.
     */
    @Override
    public int compareTo(TimetableSlot o) {
        if (getStartDate() != null && o.getStartDate() != null) {
            return getStartDate().compareTo(o.getStartDate());
        }
        return 0;
    }

    public String getClassName() {
        return className;
    }

    public String getEndTime() {
        return endTime;
    }

    public Calendar getEndDate() {
        return endDate;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getStartTime() {
        return startTime;
    }

    public Calendar getStartDate() {
        return startDate;
    }

    public String getSubjectName() {
        return subjectName;
    }
}

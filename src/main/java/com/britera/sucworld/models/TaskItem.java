/*
 * Holds one scheduled task from JSON, with its id, name, description and date text, plus a
 * Calendar that code sets separately.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Calendar;

public class TaskItem implements Serializable {

    @SerializedName("ID")
    @Expose
    private Integer id;
    @SerializedName("Task")
    @Expose
    private String task;
    @SerializedName("Description")
    @Expose
    private String description;
    /**
     * The date stays as the raw JSON string.
     */
    @SerializedName("ScheduledDate")
    @Expose
    private String scheduledDate;
    private Calendar scheduledCalendar;

    public String getDescription() {
        return description;
    }

    public Integer getId() {
        return id;
    }

    public String getScheduledDate() {
        return scheduledDate;
    }

    public String getTask() {
        return task;
    }

    public Calendar getScheduledCalendar() {
        return scheduledCalendar;
    }

    public void setScheduledCalendar(final Calendar scheduledCalendar) {
        this.scheduledCalendar = scheduledCalendar;
    }


}

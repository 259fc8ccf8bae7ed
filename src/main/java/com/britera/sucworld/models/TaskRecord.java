/*
 * Read-only Gson model for a task: a date-time string, description, name and convener. The
 * date-time is kept as raw text, with no parsing.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class TaskRecord implements Serializable {

    @Expose
    @SerializedName("Datetime")
    private String dateTime;

    @Expose
    @SerializedName("TaskDescription")
    private String taskDescription;

    @Expose
    @SerializedName("Name")
    private String name;

    /**
     * Filled from the JSON key Convestioner, and only when the response uses exactly that
     * spelling.
     */
    @Expose
    @SerializedName("Convestioner")
    private String convener;

    public String getConvener() {
        return convener;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getName() {
        return name;
    }

    public String getTaskDescription() {
        return taskDescription;
    }
}

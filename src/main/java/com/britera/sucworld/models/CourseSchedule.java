/*
 * Holds one syllabus entry with an id, start and end dates and a status, read from JSON; status is
 * the only field the app can change afterwards.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CourseSchedule implements Serializable {

    @SerializedName("Id")
    @Expose
    private Integer id;

    @SerializedName("Syllabus")
    @Expose
    private String syllabus;

    /**
     * Dates stay as the raw strings that were sent, so any parsing or ordering by date happens in
     * callers.
     */
    @SerializedName("StartDate")
    @Expose
    private String startDate;

    @SerializedName("EndDate")
    @Expose
    private String endDate;

    @SerializedName("Status")
    @Expose
    private String status;

    public String getEndDate() {
        return endDate;
    }

    public Integer getId() {
        return id;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getStatus() {
        return status;
    }

    public String getSyllabus() {
        return syllabus;
    }


    /**
     * Lets the app record a new status locally without touching the other fields.
     */
    public void setStatus(String status) {
        this.status = status;
    }
}

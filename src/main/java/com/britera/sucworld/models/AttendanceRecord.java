/*
 * Holds one day's attendance parsed from JSON: the date and the in and out times, all kept as
 * unparsed strings with getters only.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public final class AttendanceRecord implements Serializable {
    @SerializedName("AttendanceDate")
    @Expose
    private String attendanceDate;
    @SerializedName("InTime")
    @Expose
    private String inTime;
    /**
     * Stays null when the JSON has no OutTime key, so callers must handle a missing value.
     */
    @SerializedName("OutTime")
    @Expose
    private String outTime;

    public final String getAttendanceDate() {
        return this.attendanceDate;
    }

    public final String getInTime() {
        return this.inTime;
    }

    public final String getOutTime() {
        return this.outTime;
    }
}

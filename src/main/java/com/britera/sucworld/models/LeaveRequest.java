/*
 * Represents one leave request. Gson fills all four fields from JSON, and the setters change the
 * dates and description on an existing object.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LeaveRequest implements Serializable
{
    /**
     * sno has a getter but no setter, so it comes only from the SNO key and stays null on an
     * object built with new.
     */
    @Expose
    @SerializedName("SNO")
    private Integer sno;
    @Expose
    @SerializedName("FROMDATE")
    private String fromDate;
    @Expose
    @SerializedName("TODATE")
    private String toDate;
    @Expose
    @SerializedName("DESCRIPTION")
    private String description;

    public String getDescription() {
        return description;
    }

    public String getFromDate() {
        return fromDate;
    }

    public Integer getSno() {
        return sno;
    }

    public String getToDate() {
        return toDate;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFromDate(String fromDate) {
        this.fromDate = fromDate;
    }

    public void setToDate(String toDate) {
        this.toDate = toDate;
    }
}

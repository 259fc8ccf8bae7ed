/*
 * Read-only record of one leave request: student name and codes, class, contact number,
 * description, date range, status and a serial number. Gson supplies every field from its upper-
 * or mixed-case JSON key.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LeaveApplication implements Serializable {

    @SerializedName("CLASSNAME")
    @Expose
    private String className;

    @SerializedName("ContactNo")
    @Expose
    private String contactNo;

    @SerializedName("DESCRIPTION")
    @Expose
    private String description;

    /**
     * FROMDATE and TODATE arrive as strings in whatever format the server sends. Nothing here
     * parses them or checks that the start comes before the end.
     */
    @SerializedName("FROMDATE")
    @Expose
    private String fromDate;

    @SerializedName("OCODE")
    @Expose
    private String ocode;

    @SerializedName("SCODE")
    @Expose
    private String scode;

    /**
     * This is an Integer rather than an int, so a missing SNO leaves null. Unboxing it without a
     * check throws NullPointerException.
     */
    @SerializedName("SNO")
    @Expose
    private Integer sno;

    /**
     * The status is free text from the JSON; this class does not limit it to a fixed set of
     * values.
     */
    @SerializedName("Status")
    @Expose
    private String status;

    @SerializedName("StudentName")
    @Expose
    private String studentName;

    @SerializedName("TODATE")
    @Expose
    private String toDate;

    public String getClassName() {
        return className;
    }

    public String getContactNo() {
        return contactNo;
    }

    public String getDescription() {
        return description;
    }

    public String getFromDate() {
        return fromDate;
    }

    public String getOcode() {
        return ocode;
    }

    public String getScode() {
        return scode;
    }

    public Integer getSno() {
        return sno;
    }

    public String getStatus() {
        return status;
    }

    public String getStudentName() {
        return studentName;
    }

    public String getToDate() {
        return toDate;
    }
}

/*
 * Holds a student's identifiers as parsed from JSON: admission number, hall ticket number, RFID,
 * student code, initial and name, plus an Exist flag. Admission number, hall ticket and RFID have
 * setters and can be changed after parsing. The code, initial, name and flag are read-only.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public final class StudentRecord implements Serializable {
    @SerializedName("AdmissionNumber")
    @Expose
    private String admissionNumber;
    /**
     * A boxed Boolean has three states: true, false, and null when the key is absent. Unboxing the
     * getter's result in a condition throws on null.
     */
    @SerializedName("Exist")
    @Expose
    private Boolean exist;
    @SerializedName("HallTicketNumber")
    @Expose
    private String hallTicketNumber;
    @SerializedName("RFID")
    @Expose
    private String rfid;
    @SerializedName("StudentCode")
    @Expose
    private String studentCode;
    @SerializedName("StudentInitial")
    @Expose
    private String studentInitial;
    @SerializedName("StudentName")
    @Expose
    private String studentName;

    public final String getAdmissionNumber() {
        return this.admissionNumber;
    }

    public final void setAdmissionNumber(String admission) {
        this.admissionNumber = admission;
    }

    public final Boolean getExist() {
        return this.exist;
    }

    public final String getHallTicketNumber() {
        return this.hallTicketNumber;
    }

    public final void setHallTicketNumber(String hallTicket) {
        this.hallTicketNumber = hallTicket;
    }

    public final String getRfid() {
        return this.rfid;
    }

    public final void setRfid(String rf) {
        this.rfid = rf;
    }

    public final String getStudentCode() {
        return this.studentCode;
    }

    public final String getStudentInitial() {
        return this.studentInitial;
    }

    public final String getStudentName() {
        return this.studentName;
    }
}

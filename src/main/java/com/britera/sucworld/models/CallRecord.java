/*
 * Carries one contact-log record as a Gson-mapped bean: contact and organization details, call and
 * client type, follow-up date and time, creator and creation stamp, a serial number and a
 * Calendar. Most fields are only read through getters after Gson fills them. action, calendar,
 * createdBy, createdOn, modeName, personName and actionId can also be set in code before the
 * record is written back to JSON. Apart from calendar, every date and time is a plain string whose
 * format depends on the JSON producer.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Calendar;

public class CallRecord implements Serializable {

    @SerializedName("Action")
    @Expose
    private String action;

    /**
     * Unlike the string timestamps beside it, this is a java.util.Calendar, so Gson converts it
     * with its Calendar adapter rather than copying a string.
     */
    @SerializedName("Calendar")
    @Expose
    private Calendar calendar;

    /**
     * Gson matches JSON keys case-sensitively, so the mixed casing here and in Followupdate and
     * Followuptime must match the payload exactly. Renaming the Java field leaves the key
     * unchanged.
     */
    @SerializedName("Calltype")
    @Expose
    private String callType;

    @SerializedName("ClientType")
    @Expose
    private String clientType;

    @SerializedName("Comments")
    @Expose
    private String comments;

    @SerializedName("ContactNumber")
    @Expose
    private String contactNumber;

    @SerializedName("ContactPerson")
    @Expose
    private String contactPerson;

    @SerializedName("CreatedBy")
    @Expose
    private String createdBy;

    @SerializedName("CreatedOn")
    @Expose
    private String createdOn;

    @SerializedName("DateTime")
    @Expose
    private String dateTime;

    @SerializedName("ECODE")
    @Expose
    private String ecode;

    @SerializedName("ExecutiveCode")
    @Expose
    private String executiveCode;

    @SerializedName("Followupdate")
    @Expose
    private String followupDate;

    @SerializedName("Followuptime")
    @Expose
    private String followupTime;


    @SerializedName("ModeName")
    @Expose
    private String modeName;

    @SerializedName("OCODE")
    @Expose
    private String ocode;

    @SerializedName("OrganizationName")
    @Expose
    private String organizationName;

    /**
     * This is a boxed Integer, so a record whose JSON lacks SNO keeps null here and getSno returns
     * null rather than 0. Callers that unbox it must check for null first.
     */
    @SerializedName("SNO")
    @Expose
    private Integer sno;

    @SerializedName("PersonName")
    @Expose
    private String personName;

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public String getAction() {
        return action;
    }

    public Calendar getCalendar() {
        return calendar;
    }

    public String getCallType() {
        return callType;
    }

    public String getClientType() {
        return clientType;
    }

    public String getComments() {
        return comments;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public String getContactPerson() {
        return contactPerson;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getEcode() {
        return ecode;
    }

    public String getExecutiveCode() {
        return executiveCode;
    }

    public String getFollowupDate() {
        return followupDate;
    }

    public String getFollowupTime() {
        return followupTime;
    }

    public String getModeName() {
        return modeName;
    }

    public String getOcode() {
        return ocode;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public String getPersonName() {
        return personName;
    }

    public Integer getSno() {
        return sno;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setSno(Integer sno) {
    }

    /**
     * Stores the given reference itself, so later changes the caller makes to that Calendar show
     * up in this record and in any JSON produced from it.
     */
    public void setCalendar(Calendar callCalendar) {
        this.calendar = callCalendar;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public void setModeId(Integer modeId) {
    }

    /**
     * Mapped under ActionID like the other fields. It has a setter but no getter, so it is filled
     * in code to be written out with the record, not read back.
     */
    @SerializedName("ActionID")
    @Expose
    private Integer actionId;

    public void setActionId(Integer actionId) {
        this.actionId = actionId;
    }

    public void setModeName(String modeName) {
        this.modeName = modeName;
    }
}

/*
 * Holds one call record from JSON (number, status, duration and start time) plus two fields set
 * only in code: a call date and a selection flag. Equality and hashing combine callStatus and
 * callDate, so two logs for different numbers still match when those two agree. callDate should be
 * set before instances go into hash-based collections, since changing it afterwards changes their
 * hash.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

public final class CallLog implements Serializable {

    @Expose
    @SerializedName("Id")
    private int id = -1;

    @Expose
    @SerializedName("MobileNo")
    private String mobileNo;

    /**
     * Boxed, so it is null when the JSON omits CallStatus. equals and hashCode treat two nulls as
     * equal.
     */
    @Expose
    @SerializedName("CallStatus")
    private Integer callStatus;

    @Expose
    @SerializedName("Duration")
    private String duration;

    @Expose
    @SerializedName("CallStartTime")
    private String callStartTime;

    private String callDate;

    private boolean selected;

    public final String getCallDate() {
        return this.callDate;
    }

    public final String getCallStartTime() {
        return this.callStartTime;
    }

    public final Integer getCallStatus() {
        return this.callStatus;
    }

    public final String getDuration() {
        return this.duration;
    }

    public final int getId() {
        return this.id;
    }

    public final String getMobileNo() {
        return this.mobileNo;
    }

    public final boolean isSelected() {
        return this.selected;
    }

    public final void setCallDate(String callDate2) {
        this.callDate = callDate2;
    }

    public final void setSelected(boolean selected2) {
        this.selected = selected2;
    }

    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof CallLog)) {
            return false;
        }
        // Compares status, then date, with equals semantics. A null on only one side makes the
        // result false.
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(this.callStatus, ((CallLog) object).callStatus);
        builder.append(this.callDate, ((CallLog) object).callDate);
        return builder.isEquals();
    }

    /**
     * Each step multiplies by 37 and adds the field's hashCode, or 0 for null, so with both fields
     * null the result is 17*37*37 = 23273.
     */
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        builder.append(this.callStatus);
        builder.append(this.callDate);
        return builder.toHashCode();
    }

    public String toString() {
        ToStringBuilder builder = new ToStringBuilder(this);
        builder.append("callDate", this.callDate);
        builder.append("callStatus", this.callStatus);
        String obj = builder.toString();
        return obj;
    }
}

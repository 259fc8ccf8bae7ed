/*
 * Holds one organization entry read from JSON: a serial number, a name, a created date both as
 * text and as a Calendar, visit text, a school photo value and a photo verification value.
 * Equality, hashing and the string form all rest on the serial number alone. Only the Calendar and
 * the verification value can change after loading.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.Calendar;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

public class OrganizationRecord implements Serializable {
    /**
     * This is a primitive int, so a missing SNO key leaves 0, and all records lacking it compare
     * equal to one another.
     */
    @Expose
    @SerializedName("SNO")
    private int SNo;

    @Expose
    @SerializedName("OrganizationName")
    private String organizationName;
    @Expose
    @SerializedName("CreatedDate")
    private String createdDate;
    /**
     * This field is exposed under its own key, so Gson reads and writes it in its default Calendar
     * form; setCreatedDateCalendar lets callers replace it.
     */
    @Expose
    @SerializedName("CreatedDateCalendar")
    private Calendar createdDateCalendar;
    @Expose
    @SerializedName("Visit")
    private String visit;

    @Expose
    @SerializedName("SchoolPhoto")
    private String schoolPhoto;

    @Expose
    @SerializedName("PhotoVerficationBit")
    private Integer photoVerificationBit;

    /**
     * An explicit no-arg constructor, which Gson can call when it builds instances.
     */
    public OrganizationRecord(){
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public Calendar getCreatedDateCalendar() {
        return createdDateCalendar;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public Integer getPhotoVerificationBit() {
        return photoVerificationBit;
    }

    public int getSNo() {
        return SNo;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof OrganizationRecord)) {
            return false;
        }
        OrganizationRecord rhs = (OrganizationRecord) other;
        // Equality uses SNo only, so two records with SNo 7 are equal even when their names or
        // dates differ.
        return new EqualsBuilder()
                .append(this.SNo, rhs.SNo)
                .isEquals();
    }

    public String getSchoolPhoto() {
        return schoolPhoto;
    }

    public String getVisit() {
        return visit;
    }

    public void setCreatedDateCalendar(Calendar value) {
        createdDateCalendar = value;
    }

    @Override
    public int hashCode() {
         return new HashCodeBuilder()
                .append(SNo)
                .toHashCode();}

    public void setPhotoVerificationBit(Integer value) {
        photoVerificationBit = value;
    }

    @Override
    public String toString() {
        // Prints only the serial number, ending in [sNo=7] for SNo 7.
        return new ToStringBuilder(this)
                .append("sNo", SNo)
                .toString();
    }
}

/*
 * Describes one organization as read from JSON: its code, name, student count, amount due, renewal
 * and order status, creation date and id. Equality, hashing and toString depend only on
 * organizationCode, so the code acts as the key in sets and maps. The other fields can change
 * through setters without moving the object. organizationCode, studentCount and dueAmount have no
 * setters, so only deserialization fills them.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

import java.io.Serializable;
import java.util.Calendar;

/**
 * Organization model
 */
public final class Organization2 implements Serializable {

    @Expose
    @SerializedName("OrganizationCode")
    private String organizationCode;
    @Expose
    @SerializedName("OrganizationName")
    private String organizationName;
    @Expose
    @SerializedName("StudentCount")
    private int studentCount;
    /**
     * A float, so the amount due is held at float precision.
     */
    @Expose
    @SerializedName("DueAmount")
    private float dueAmount;
    @Expose
    @SerializedName("RenewalStatus")
    private int renewalStatus;
    @Expose
    @SerializedName("OrderStatus")
    private int orderStatus;
    /**
     * createdOn keeps the date text as sent. createdOnCalendar is a separate field, filled from
     * JSON or by its own setter, and nothing here keeps the two in step.
     */
    @Expose
    @SerializedName("CreatedOn")
    private String createdOn;
    /**
     * Gson reads and writes a Calendar with its built-in adapter, as an object of year, month, day
     * and time fields.
     */
    @Expose
    @SerializedName("CreatedOnCalendar")
    private Calendar createdOnCalendar;
    /**
     * -1 until the JSON or setId gives it a value; the implicit no-arg constructor runs this
     * initializer.
     */
    @Expose
    @SerializedName("Id")
    private int id = -1;

    public final String getCreatedOn() {
        return this.createdOn;
    }

    public final Calendar getCreatedOnCalendar() {
        return this.createdOnCalendar;
    }

    public final float getDueAmount() {
        return this.dueAmount;
    }

    public final int getId() {
        return this.id;
    }

    public final int getOrderStatus() {
        return this.orderStatus;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof Organization2)) {
            return false;
        } else {
            Organization2 rhs = (Organization2) o;
            EqualsBuilder builder = new EqualsBuilder();
            // EqualsBuilder compares the codes with equals, and two null codes count as equal.
            builder.append(this.organizationCode, rhs.organizationCode);
            return builder.isEquals();
        }
    }

    public final String getOrganizationCode() {
        return this.organizationCode;
    }

    public final String getOrganizationName() {
        return this.organizationName;
    }

    public final int getRenewalStatus() {
        return this.renewalStatus;
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        // Uses the same single field as equals, so equal organizations share a hash code.
        builder.append(this.organizationCode);
        return builder.toHashCode();
    }

    public final int getStudentCount() {
        return this.studentCount;
    }

    public final void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public final void setCreatedOnCalendar(Calendar createdOnCalendar) {
        this.createdOnCalendar = createdOnCalendar;
    }


    public final void setId(int id) {
        this.id = id;
    }

    public final void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public final void setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
    }



    public final void setRenewalStatus(int renewalStatus) {
        this.renewalStatus = renewalStatus;
    }


    @Override
    public String toString() {
        ToStringBuilder builder = new ToStringBuilder(this);
        builder.append("organizationCode", this.organizationCode);
        String result = builder.toString();
        return result;
    }
}

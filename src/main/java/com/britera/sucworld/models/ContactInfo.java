/*
 * Holds a contact's name and mobile number from JSON; identity rests on the number alone, so
 * equals, hashCode and toString read only mobileNumber.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ContactInfo implements Serializable {

    @SerializedName("Name")
    @Expose
    private String name;

    @SerializedName("MobileNumber")
    @Expose
    private String mobileNumber;

    public String getName() {
        return name;
    }

    /**
     * Two contacts with the same number are equal even when their names differ, and two with null
     * numbers are also equal, because EqualsBuilder treats a pair of nulls as equal.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ContactInfo)) {
            return false;
        }
        final ContactInfo rhs = ((ContactInfo) obj);
        final org.apache.commons.lang3.builder.EqualsBuilder eb = new org.apache.commons.lang3.builder.EqualsBuilder();
        eb.append(this.mobileNumber, rhs.mobileNumber);
        return eb.isEquals();
    }

    /**
     * Built from the same single field as equals, so equal contacts hash alike, for example when
     * they are deduplicated through a HashSet.
     */
    @Override
    public int hashCode() {
        final org.apache.commons.lang3.builder.HashCodeBuilder hcb = new org.apache.commons.lang3.builder.HashCodeBuilder();
        hcb.append(this.mobileNumber);
        return hcb.toHashCode();
    }

    @Override
    public String toString() {
        // The name is left out, so the text shows only the number.
        final org.apache.commons.lang3.builder.ToStringBuilder tsb = new org.apache.commons.lang3.builder.ToStringBuilder(this);
        tsb.append("mobileNumber", this.mobileNumber);
        return tsb.toString();
    }
}

/*
 * Links a class to a staff member from JSON: a numeric class id, the class name and the staff
 * name. Identity rests on classId alone, since equals, hashCode and toString use nothing else. Two
 * entries for the same class with different staff names therefore count as one in a set.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

import java.io.Serializable;

public class StaffClassInfo implements Serializable {

    /**
     * This is a primitive int, so a payload without ClassId gives 0, and every such entry compares
     * equal to the others.
     */
    @SerializedName("ClassId")
    @Expose
    private int classId;
    @SerializedName("ClassName")
    @Expose
    private String className;
    @SerializedName("StaffName")
    @Expose
    private String staffName;

    public int getClassId() {
        return classId;
    }

    public String getClassName() {
        return className;
    }

    public String getStaffName() {
        return staffName;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof StaffClassInfo)) {
            return false;
        }
        StaffClassInfo rhs = ((StaffClassInfo) obj);
        return new EqualsBuilder()
                .append(this.classId, rhs.classId)
                .isEquals();
    }

    /**
     * Hashes only classId, which keeps hashCode consistent with equals.
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder()
                .append(this.classId)
                .toHashCode();
    }

    /**
     * Prints only the class id, so two objects with the same output may still differ in their
     * class or staff names.
     */
    @Override
    public String toString() {
        return new ToStringBuilder(this)
                .append("classId", classId)
                .toString();
    }
}

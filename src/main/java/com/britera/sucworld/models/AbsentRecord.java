/*
 * Holds one student's absence from the JSON keys "Id", "StudentCode" and "AbsentDay", plus a
 * Calendar date kept outside the JSON mapping. The student code is the record's identity: equals,
 * hashCode and toString all use it alone, so records for the same student on different days
 * collapse into one entry in a set or as a map key. studentCode can be written but has no getter
 * here.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.Calendar;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

public final class AbsentRecord implements Serializable {
    @SerializedName("Id")
    @Expose
    private Integer id;

    public final Integer getId() {
        return this.id;
    }

    public final void setId(Integer value) {
        this.id = value;
    }

    @SerializedName("StudentCode")
    @Expose
    private String studentCode;

    // Accepts a value but stores nothing.
    public final void setStudentCodeNoOp(String value) {
    }

    public final void setStudentCode(String value) {
        this.studentCode = value;
    }

    private Calendar date;

    public final Calendar getDate() {
        return this.date;
    }

    public final void setDate(Calendar value) {
        this.date = value;
    }

    @SerializedName("AbsentDay")
    @Expose
    private Integer absentDay;

    public final Integer getAbsentDay() {
        return this.absentDay;
    }

    public final void setAbsentDay(Integer value) {
        this.absentDay = value;
    }

    @Override   // java.lang.Object
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof AbsentRecord)) {
            return false;
        }
        AbsentRecord rhs = (AbsentRecord) other;
        // A null studentCode on both sides counts as equal; null on one side only does not.
        EqualsBuilder equal = new EqualsBuilder();
        equal.append(this.studentCode, rhs.studentCode);
        return equal.isEquals();
    }

    @Override   // java.lang.Object
    public int hashCode() {
        HashCodeBuilder hash = new HashCodeBuilder();
        hash.append(this.studentCode);
        return hash.toHashCode();
    }

    @Override   // java.lang.Object
    public String toString() {
        ToStringBuilder str = new ToStringBuilder(this);
        str.append("studentCode", this.studentCode);
        String s = str.toString();
        return s;
    }
}

/*
 * Models one class's absence entry from JSON: a numeric class id under "ClassId" and the absent
 * students under "AbsentStudents", kept as one unparsed string. Equality and hashing use only the
 * class id, so two entries for the same class are equal whatever their student strings hold.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

public class AbsentClass implements Serializable {
    @SerializedName("ClassId")
    @Expose
    private Integer classId;

    @SerializedName("AbsentStudents")
    @Expose
    private String absentStudents;

    public String getAbsentStudents() {
        return absentStudents;
    }

    public Integer getClassId() {
        return classId;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof AbsentClass)) {
            return false;
        }
        AbsentClass rhs = (AbsentClass) obj;
        // Two null class ids also compare equal, because EqualsBuilder treats the same reference
        // as a match.
        EqualsBuilder eqbuild = new EqualsBuilder()
                .append(classId, rhs.classId);
        return eqbuild.isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder()
                .append(classId)
                .toHashCode();
    }

    @Override
    public String toString() {
        // Prints every field by reflection, absentStudents included, unlike equals and hashCode.
        return ToStringBuilder.reflectionToString(this);
    }

}

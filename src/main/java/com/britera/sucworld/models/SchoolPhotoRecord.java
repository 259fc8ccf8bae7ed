/*
 * Represents one school photo entry parsed from JSON, with an action, a time, a school name, a
 * photo string and a verification state. Identity rests on id alone: equals, hashCode and toString
 * read only that field through the commons-lang3 builders. photoVerification is the only field
 * that can change after parsing.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

public final class SchoolPhotoRecord implements Serializable {
    @SerializedName("Action")
    @Expose
    private String action;
    /**
     * Starts at -1, so records whose JSON lacked an Id all compare equal to each other and share
     * one hash.
     */
    @SerializedName("Id")
    @Expose
    private int id = -1;
    @SerializedName("PhotoVerification")
    @Expose
    private int photoVerification = -1;
    @SerializedName("SchoolName")
    @Expose
    private String schoolName;
    @SerializedName("SchoolPhoto")
    @Expose
    private String schoolPhoto;
    @SerializedName("Time")
    @Expose
    private String time;

    public final int getId() {
        return this.id;
    }

    public final int getPhotoVerification() {
        return this.photoVerification;
    }

    public final String getSchoolName() {
        return this.schoolName;
    }

    public final String getAction() {
        return this.action;
    }

    public final String getTime() {
        return this.time;
    }

    public final String getSchoolPhoto() {
        return this.schoolPhoto;
    }


    public final void setPhotoVerification(int verification) {
        this.photoVerification = verification;
    }


    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        } else if (!(other instanceof SchoolPhotoRecord)) {
            return false;
        } else {
            SchoolPhotoRecord rhs = (SchoolPhotoRecord) other;
            EqualsBuilder builder = (new EqualsBuilder()).append(this.id, rhs.id);
            return builder.isEquals();
        }
    }

    @Override
    public int hashCode() {
        // HashCodeBuilder starts at 17 and multiplies by 37 before adding. So id 5 gives 17*37+5 =
        // 634, and the default id -1 gives 628.
        return (new HashCodeBuilder()).append(this.id).toHashCode();
    }

    @Override
    public String toString() {
        // Produces the class name and identity hash followed by the id in brackets, for example
        // ending in [id=5]. All other fields are left out.
        String result = (new ToStringBuilder((Object) this)).append("id", this.id).toString();
        return result;
    }
}

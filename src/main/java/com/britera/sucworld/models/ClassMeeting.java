/*
 * Holds one class's meeting record as read by Gson from JSON, using the keys named in each
 * @SerializedName. Identity rests on id alone: equals, hashCode and toString all look only at that
 * field. So two objects with the same id but a different className or meetingUrl count as the same
 * meeting in sets and maps.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

import java.io.Serializable;

public final class ClassMeeting implements Serializable {


    /**
     * Starts at -1 and stays -1 when the JSON has no "ID", because Gson uses the implicit no-arg
     * constructor, which runs this initializer; two such objects are then equal.
     */
    @Expose
    @SerializedName("ID")
    private int id = -1;

    @Expose
    @SerializedName("ClassName")
    private String className;

    /**
     * Also -1 until the JSON or setClassId gives it a value.
     */
    @Expose
    @SerializedName("ClassId")
    private int classId = -1;


    @Expose
    @SerializedName("MeetingUrl")
    private String meetingUrl;


    public final int getClassId() {
        return this.classId;
    }


    public final String getClassName() {
        return this.className;
    }


    public final int getId() {
        return this.id;
    }


    public final String getMeetingUrl() {
        return this.meetingUrl;
    }


    public final void setClassId(int classId) {
        this.classId = classId;
    }


    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof ClassMeeting)) {
            return false;
        } else {
            ClassMeeting rhs = (ClassMeeting) o;
            // EqualsBuilder boxes both ids and compares them with equals, so ids 4 and 4 match and
            // ids 4 and 5 do not.
            EqualsBuilder builder = new EqualsBuilder();
            builder.append((Object) this.id, (Object) rhs.id);
            return builder.isEquals();
        }
    }
 
      
    public final void setClassName(String className) {
        this.className = className;
    }



    public final void setId(int id) {
        this.id = id;
    }


    public final void setMeetingUrl(String meetingUrl) {
        this.meetingUrl = meetingUrl;
    }


    @Override
    public int hashCode() {
         // Built from id only, so objects that are equal also get equal hash codes.
         HashCodeBuilder builder = new HashCodeBuilder();
        builder.append(this.id);
        return builder.toHashCode();
    }

    @Override
    public String toString() {
        ToStringBuilder builder = new ToStringBuilder(this);
        builder.append("id", this.id);
        String result = builder.toString();
        return result;
    }

    
}

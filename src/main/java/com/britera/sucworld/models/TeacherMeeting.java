/*
 * Holds one teacher meeting read from JSON: an id, the teacher's name and id, and a meeting
 * identifier. Equality, hashing and toString use only id, so two objects with the same id are the
 * same meeting whatever their other fields hold. setAgenda, setLocation and setNotes accept values
 * but store nothing, so no getter ever returns them.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

import java.io.Serializable;

/**
 * Teacher Meeting Model
 */
public final class TeacherMeeting implements Serializable {

        /**
         * -1 until the JSON or setId supplies it, so two objects that never got an id are equal.
         */
        @Expose
        @SerializedName("ID")
        private int id = -1;

        @Expose
        @SerializedName("TeacherName")
        private String teacherName;

        /**
         * Kept as a String, while id is an int.
         */
        @Expose
        @SerializedName("TeacherID")
        private String teacherId;

        @Expose
        @SerializedName("UniqueMeetingID")
        private String uniqueMeetingId;

        public final int getId() {
                return this.id;
        }

        public final String getTeacherId() {
                return this.teacherId;
        }

        public final String getTeacherName() {
                return this.teacherName;
        }

        public final String getUniqueMeetingId() {
                return this.uniqueMeetingId;
        }


        public final void setId(int id) {
                this.id = id;
        }

        public final void setAgenda(String agenda) {
                // The agenda is not kept.
        }

        public final void setTeacherId(String teacherId) {
                this.teacherId = teacherId;
        }

        public final void setLocation(String location) {
                // The location is not kept.
        }

        public final void setTeacherName(String teacherName) {
                this.teacherName = teacherName;
        }

        public final void setUniqueMeetingId(String uniqueMeetingId) {
                this.uniqueMeetingId = uniqueMeetingId;
        }


        public final void setNotes(String notes) {
                // The notes are not kept.
        }


        @Override
    public boolean equals(Object o) {
         if (o == this) {
            return true;
        } else if (!(o instanceof TeacherMeeting)) {
            return false;
        } else {
            TeacherMeeting rhs = (TeacherMeeting) o;
            EqualsBuilder builder = new EqualsBuilder();
            // Boxes both ids and compares them with equals, so ids 3 and 3 match.
            builder.append((Object) this.id, (Object) rhs.getId());
            return builder.isEquals();
        }
    }


    @Override
    public int hashCode() {
         // Built from id alone to match equals.
         HashCodeBuilder builder = new HashCodeBuilder();
        builder.append(this.id);
        return builder.toHashCode();
    }

    @Override
    public String toString() {
        // Prints only the id, so the text shows no teacher or meeting details.
        ToStringBuilder builder = new ToStringBuilder(this);
        builder.append("id", this.id);
        String result = builder.toString();
        return result;
    }

}

/*
 * Carries one appointment as parsed from JSON: a date-time and a school name. Both are kept as the
 * raw strings the server sends, with getters only and no setters.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public final class AppointmentSlot implements Serializable {
    @SerializedName("AppointmentDateTime")
    @Expose
    private String appointmentDateTime;
    @SerializedName("SchoolName")
    @Expose
    private String schoolName;

    public final String getAppointmentDateTime() {
        return this.appointmentDateTime;
    }

    public final String getSchoolName() {
        return this.schoolName;
    }
}

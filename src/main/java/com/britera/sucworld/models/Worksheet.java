/*
 * Holds one worksheet listing from JSON, with a duration, subject, ID, name and deadline text. It
 * also has an active flag with no JSON key, and that flag is the only value that can change after
 * loading.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public final class Worksheet implements Serializable {
    @Expose
    @SerializedName("Duration")
    private int duration;
    @Expose
    @SerializedName("SubjectName")
    private String subjectName;

    @Expose
    @SerializedName("WorkSheetId")
    private int workSheetId;

    @Expose
    @SerializedName("WorkSheetName")
    private String workSheetName;

    @Expose
    @SerializedName("DeadLine")
    private String deadLine;

    private boolean active;

    {
        // Gson uses the implicit default constructor here, so the ID and duration read -1 rather
        // than 0 when JSON omits them.
        workSheetId = -1;
        duration = -1;
    }

    public final String getDeadLine() {
        return deadLine;
    }

    public final int getDuration() {
        return duration;
    }

    public final String getSubjectName() {
        return subjectName;
    }

    public final int getWorkSheetId() {
        return workSheetId;
    }

    public final String getWorkSheetName() {
        return workSheetName;
    }

    public final boolean isActive() {
        return active;
    }

    public final void setActive(boolean active) {
        this.active = active;
    }
}

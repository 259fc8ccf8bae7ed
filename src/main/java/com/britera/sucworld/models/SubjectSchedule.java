/*
 * Read-only pair of a subject name and the text under "HeldOn", filled from JSON; heldOn is kept
 * as the raw string, so any date parsing is left to callers.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class SubjectSchedule implements Serializable {

    @SerializedName("SubjectName")
    @Expose
    private String subjectName;

    @SerializedName("HeldOn")
    @Expose
    private String heldOn;

    public final String getSubjectName() {
        return subjectName;
    }

    public final String getHeldOn() {
        return heldOn;
    }
}

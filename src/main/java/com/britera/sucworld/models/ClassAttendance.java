/*
 * Holds one class's attendance summary as read from JSON: the class id and name, with total,
 * present and absent counts.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ClassAttendance implements Serializable {

    /**
     * Every field is a String, counts included, so callers must parse counts before doing
     * arithmetic and handle null when a key is missing.
     */
    @SerializedName("ClassId")
    @Expose
    private String classId;

    @SerializedName("ClassName")
    @Expose
    private String className;

    @SerializedName("TotalCount")
    @Expose
    private String totalCount;

    @SerializedName("PresentCount")
    @Expose
    private String presentCount;

    @SerializedName("AbsentCount")
    @Expose
    private String absentCount;

    public String getAbsentCount() {
        return absentCount;
    }

    public String getClassId() {
        return classId;
    }

    public String getClassName() {
        return className;
    }

    public String getPresentCount() {
        return presentCount;
    }

    public String getTotalCount() {
        return totalCount;
    }

    /**
     * The absent count is the only value callers can overwrite after parsing; the other fields
     * stay as Gson set them.
     */
    public void setAbsentCount(String absentCount) {
        this.absentCount = absentCount;
    }
}

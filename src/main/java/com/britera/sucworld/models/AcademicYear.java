/*
 * Holds one academic year as read from JSON by Gson, pairing a numeric id with its display text;
 * the setters let the app build or change instances too.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AcademicYear  implements Serializable{

    /**
     * Gson matches the key exactly, so "academicID" must keep this casing for the field to be
     * filled.
     */
    @SerializedName("academicID")
    @Expose
    private Integer academicId;

    @SerializedName("academicYear")
    @Expose
    private String academicYear;

    public Integer getAcademicId() {
        return academicId;
    }

    public String getAcademicYear() {
        return academicYear;
    }

    public void setAcademicId(Integer academicId) {
        this.academicId = academicId;
    }

    public void setAcademicYear(String academicYear) {
        this.academicYear = academicYear;
    }
}

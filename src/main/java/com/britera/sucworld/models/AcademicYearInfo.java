/*
 * Carries a single academic-year string from the JSON key "AcademicYear"; there is no setter, so
 * only Gson fills it.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AcademicYearInfo implements Serializable {

    @SerializedName("AcademicYear")
    @Expose
    private String academicYear;

    public String getAcademicYear() {
        return academicYear;
    }
}

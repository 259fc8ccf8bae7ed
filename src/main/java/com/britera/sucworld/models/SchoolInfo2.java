/*
 * Pairs a school code with a school name read from the JSON keys SchoolCode and School. Gson sets
 * both by reflection, and final getters only read them.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public final class SchoolInfo2 implements Serializable {
    @Expose
    @SerializedName("SchoolCode")
    private String schoolCode;

    @Expose
    @SerializedName("School")
    private String school;

    public final String getSchool() {
        return school;
    }

    public final String getSchoolCode() {
        return schoolCode;
    }
}

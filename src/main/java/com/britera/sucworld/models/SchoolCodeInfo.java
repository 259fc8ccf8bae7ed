/*
 * Wraps one school-codes string from the "SchoolCodes" key, with no setter and no parsing of its
 * format.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class SchoolCodeInfo implements Serializable {

    @SerializedName("SchoolCodes")
    @Expose
    private String schoolCodes;

    public final String getSchoolCodes() {
        return schoolCodes;
    }
}

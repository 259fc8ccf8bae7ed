/*
 * Pairs an organisation code with its registered-student count, both read from JSON. The count is
 * an Integer, so it stays null rather than 0 when its key is absent.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class OrganisationSummary implements Serializable {
    @Expose
    @SerializedName("OrganisationCode")
    private String organisationCode;

    @Expose
    @SerializedName("RegisteredStudentsCount")
    private Integer registeredStudentsCount;

    public String getOrganisationCode() {
        return organisationCode;
    }

    public Integer getRegisteredStudentsCount() {
        return registeredStudentsCount;
    }
}

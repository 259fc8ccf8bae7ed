/*
 * Links an organisation code to a class id, both read from JSON and exposed only through getters;
 * classId is null when "ClassId" is missing.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OrganisationClass implements Serializable{

    @SerializedName("OrganisationCode")
    @Expose
    private String organisationCode;
    @SerializedName("ClassId")
    @Expose
    private Integer classId;

    public Integer getClassId() {
        return classId;
    }

    public String getOrganisationCode() {
        return organisationCode;
    }


}

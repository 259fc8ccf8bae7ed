/*
 * Wraps the single string found under the "GetOrgnasationByOIdResult" key; this class does not
 * parse that content.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OrganisationResponse implements Serializable {

    @SerializedName("GetOrgnasationByOIdResult")
    @Expose
    private String organisationByIdResult;

    public String getOrganisationByIdResult() {
        return organisationByIdResult;
    }
}

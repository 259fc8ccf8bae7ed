/*
 * Read-only pair of a mandal name and a mandal code, filled from JSON.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class Mandal implements Serializable {

    @SerializedName("Mandal")
    @Expose
    private String mandalName;

    /**
     * The code is read from the "Mandels" key, which must match exactly for the field to be
     * filled.
     */
    @SerializedName("Mandels")
    @Expose
    private String mandalCode;

    public final String getMandalName() {
        return mandalName;
    }

    public final String getMandalCode() {
        return mandalCode;
    }
}

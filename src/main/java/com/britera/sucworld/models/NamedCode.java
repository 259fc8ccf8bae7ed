/*
 * Pairs a display name from "Name" with a unique code from "UCODE"; unlike ContactPerson it
 * defines no equality, so instances compare by reference.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class NamedCode implements Serializable {
    @SerializedName("UCODE")
    @Expose
    private String uniqueCode;

    @SerializedName("Name")
    @Expose
    private String name;

    public String getName() {
        return name;
    }

    public String getUniqueCode() {
        return uniqueCode;
    }
}

/*
 * Wraps a single country name from the JSON key "Country"; there is no setter, so only Gson fills
 * it.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Country implements Serializable {

    @SerializedName("Country")
    @Expose
    private String country;

    public String getCountry() {
        return country;
    }
}

/*
 * Holds one fee line read from the JSON keys ID, FEESMODULENAME and AMOUNT. All three fields are
 * objects, so any key missing from the JSON makes its getter return null.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FeesItem implements Serializable {
    @SerializedName("ID")
    @Expose
    private Integer id;
    @SerializedName("FEESMODULENAME")
    @Expose
    private String feesModuleName;
    @SerializedName("AMOUNT")
    @Expose
    private Integer amount;

    public Integer getAmount() {
        return amount;
    }

    public String getFeesModuleName() {
        return feesModuleName;
    }

    public Integer getId() {
        return id;
    }
}

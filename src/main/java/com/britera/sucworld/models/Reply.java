/*
 * Holds one reply from the JSON keys AID, SNO, DESCRIPTION and SENDER, with getters only. aid is a
 * String while serialNumber is an Integer, so a missing SNO reads as null.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Reply implements Serializable {

    @SerializedName("AID")
    @Expose
    private String aid;
    @SerializedName("SNO")
    @Expose
    private Integer serialNumber;
    @SerializedName("DESCRIPTION")
    @Expose
    private String description;
    @SerializedName("SENDER")
    @Expose
    private String sender;

    public String getAid() {
        return aid;
    }

    public String getDescription() {
        return description;
    }

    public String getSender() {
        return sender;
    }

    public Integer getSerialNumber() {
        return serialNumber;
    }
}

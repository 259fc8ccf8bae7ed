/*
 * Read-only record of a courier's number, name and description from JSON, all held as strings; a
 * missing key leaves its field null.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Courier implements Serializable {

    /**
     * The number is a String, so leading zeros or letters are kept exactly as sent.
     */
    @SerializedName("CourierNo")
    @Expose
    private String courierNo;

    @SerializedName("CourierName")
    @Expose
    private String courierName;

    @SerializedName("CourierDescription")
    @Expose
    private String courierDescription;

    public String getCourierDescription() {
        return courierDescription;
    }

    public String getCourierName() {
        return courierName;
    }

    public String getCourierNo() {
        return courierNo;
    }
}

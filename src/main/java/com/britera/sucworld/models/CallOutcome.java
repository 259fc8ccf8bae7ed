/*
 * Read-only holder for one call-outcome row: five string fields filled from the JSON keys Date,
 * ProductExplanation, AppointmentFixing, NotLifting and WrongNumber, each returned by a final
 * getter.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class CallOutcome implements Serializable {

    /**
     * No setter or constructor assigns these fields, so only Gson fills them, by writing the
     * private fields through reflection. Every value, the date included, stays the raw JSON
     * string, and callers must parse it themselves.
     */
    @SerializedName("Date")
    @Expose
    private String date;
    @SerializedName("ProductExplanation")
    @Expose
    private String productExplanation;
    @SerializedName("AppointmentFixing")
    @Expose
    private String appointmentFixing;
    @SerializedName("NotLifting")
    @Expose
    private String notLifting;
    @SerializedName("WrongNumber")
    @Expose
    private String wrongNumber;

    public final String getAppointmentFixing() {
        return appointmentFixing;
    }

    public final String getDate() {
        return date;
    }

    public final String getNotLifting() {
        return notLifting;
    }

    public final String getProductExplanation() {
        return productExplanation;
    }

    public final String getWrongNumber() {
        return wrongNumber;
    }

}

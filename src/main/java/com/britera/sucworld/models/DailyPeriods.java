/*
 * Holds one day's row from JSON: a date string plus four values keyed P1 to P4, each read back
 * through its own getter.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DailyPeriods implements Serializable
{
    @Expose
    @SerializedName("Date")
    private String date;

    public String getDate() {
        return this.date;
    }

    @Expose
    @SerializedName("P1")
    private String p1;

    public String getP1() {
        return this.p1;
    }

    @Expose
    @SerializedName("P2")
    private String p2;

    public String getP2() {
        return this.p2;
    }

    @Expose
    @SerializedName("P3")
    private String p3;

    public String getP3() {
        return this.p3;
    }

    @Expose
    @SerializedName("P4")
    private String p4;

    public String getP4() {
        return this.p4;
    }
}

/*
 * Read-only notice record whose id, description, posting date and sender are all strings from
 * JSON, plus an integer serial number.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Notification2 implements Serializable {

    @SerializedName("AID")
    @Expose
    private String aid;
    @SerializedName("DESCRIPTION")
    @Expose
    private String description;
    @SerializedName("PDATE")
    @Expose
    private String pdate;
    @SerializedName("SENDER")
    @Expose
    private String sender;
    /**
     * This is a primitive int, so a payload without SNO gives 0 instead of null, and 0 cannot be
     * told apart from a real serial of zero.
     */
    @SerializedName("SNO")
    @Expose
    private int sno;

    public String getAid() {
        return aid;
    }

    public String getDescription() {
        return description;
    }

    public String getPdate() {
        return pdate;
    }

    public String getSender() {
        return sender;
    }

    public int getSno() {
        return sno;
    }


}

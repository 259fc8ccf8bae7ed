/*
 * Describes one SMS record from JSON: its creation time as text, the message body, and two counts.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class SmsMessage implements Serializable {
    @Expose
    @SerializedName("CreatedOn")
    private String createdOn;

    /**
     * This is an Integer, so it is null when SMSChar150 is absent, while SMSCount below is a
     * primitive and reads 0 instead.
     */
    @Expose
    @SerializedName("SMSChar150")
    private Integer smsChar150;

    @Expose
    @SerializedName("SMSCount")
    private int SMSCount;

    @Expose
    @SerializedName("SmsText")
    private String smsText;

    public String getCreatedOn() {
        return createdOn;
    }

    public Integer getSmsChar150() {
        return smsChar150;
    }

    public int getSmsCount() {
        return SMSCount;
    }

    public String getSmsText() {
        return smsText;
    }
}

/*
 * Holds one notice from JSON: its text, serial number, posting date, sender and attachment,
 * exposed through getters only.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Notice2 implements Serializable {
    @SerializedName("DESCRIPTION")
    @Expose
    private String description;
    /**
     * An Integer, so it is null when SNO is missing.
     */
    @SerializedName("SNO")
    @Expose
    private Integer serialNumber;
    /**
     * The date stays as the raw string from the JSON.
     */
    @SerializedName("PDATE")
    @Expose
    private String postDate;
    @SerializedName("SENDER")
    @Expose
    private String sender;
    /**
     * This key alone is mixed case, and Gson matches keys exactly, so the JSON must send
     * "Attachment".
     */
    @SerializedName("Attachment")
    @Expose
    private String attachment;


    public String getAttachment() {
        return attachment;
    }

    public String getDescription() {
        return description;
    }

    public String getPostDate() {
        return postDate;
    }

    public String getSender() {
        return sender;
    }

    public Integer getSerialNumber() {
        return serialNumber;
    }
}

/*
 * Models one message record that Gson decodes from upper-case JSON keys: an id, description text,
 * a sender, a serial number and a date kept as raw text. Being Serializable, a record can be
 * stored or passed on as a whole.
 */
package com.britera.sucworld.models;

import java.io.Serializable;

public class Message3 implements Serializable {

    @com.google.gson.annotations.SerializedName("AID")
    @com.google.gson.annotations.Expose
    private String aid;

    @com.google.gson.annotations.SerializedName("DESCRIPTION")
    @com.google.gson.annotations.Expose
    private String description;

    @com.google.gson.annotations.SerializedName("SENDER")
    @com.google.gson.annotations.Expose
    private String sender;

    /**
     * This is a boxed Integer, so a record without SNO leaves it null, and unboxing the result of
     * getSno() would then throw.
     */
    @com.google.gson.annotations.SerializedName("SNO")
    @com.google.gson.annotations.Expose
    private Integer sno;

    @com.google.gson.annotations.SerializedName("TODATE")
    @com.google.gson.annotations.Expose
    private String toDate;

    public String getAid() {
        return aid;
    }

    public String getDescription() {
        return description;
    }

    public String getSender() {
        return sender;
    }

    public Integer getSno() {
        return sno;
    }

    public String getToDate() {
        return toDate;
    }
}

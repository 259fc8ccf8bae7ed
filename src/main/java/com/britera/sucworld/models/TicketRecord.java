/*
 * Describes a ticket with its owner's name, department and timestamp, a title, deadline and
 * status, and the name and department of a second party read from "SlaveName" and
 * "SlaveDepartment". All fields come from JSON and are exposed through getters only.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class TicketRecord implements Serializable {
    /**
     * "ID" and "TicketId" are separate keys, so this record id and the ticket number are stored
     * independently and need not match.
     */
    @SerializedName("ID")
    @Expose
    private Integer id;

    @SerializedName("OwnerName")
    @Expose
    private String ownerName;

    @SerializedName("OwnerDepartment")
    @Expose
    private String ownerDepartment;

    @SerializedName("TicketId")
    @Expose
    private Integer ticketId;

    /**
     * Timestamps and the deadline stay as strings; no parsing or comparison happens here.
     */
    @SerializedName("OwnerDateTime")
    @Expose
    private String ownerDateTime;

    @SerializedName("Title")
    @Expose
    private String title;

    @SerializedName("DeadLine")
    @Expose
    private String deadLine;

    @SerializedName("Status")
    @Expose
    private String status;

    @SerializedName("SlaveName")
    @Expose
    private String slaveName;

    @SerializedName("SlaveDepartment")
    @Expose
    private String slaveDepartment;


    public String getDeadLine() {
        return deadLine;
    }


    public Integer getId() {
        return id;
    }


    public String getOwnerDateTime() {
        return ownerDateTime;
    }

    public String getOwnerDepartment() {
        return ownerDepartment;
    }


    public String getOwnerName() {
        return ownerName;
    }

    public String getSlaveDepartment() {
        return slaveDepartment;
    }

    public String getSlaveName() {
        return slaveName;
    }

    public String getStatus() {
        return status;
    }

    public Integer getTicketId() {
        return ticketId;
    }

    public String getTitle() {
        return title;
    }
}

/*
 * Describes one numbered step of a process as parsed from JSON, with a message, a name, a step
 * number and a status. Status is the only field with a setter, so it can be updated after parsing
 * while the other fields stay as received.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class ProcessStep implements Serializable {
    @SerializedName("ProcessMessage")
    @Expose
    private String processMessage;
    @SerializedName("StepName")
    @Expose
    private String stepName;
    @SerializedName("StepNo")
    @Expose
    private Integer stepNo;
    @SerializedName("Status")
    @Expose
    private Integer status;


    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getProcessMessage() {
        return this.processMessage;
    }

    public Integer getStatus() {
        return this.status;
    }

    public String getStepName() {
        return this.stepName;
    }

    public Integer getStepNo() {
        return this.stepNo;
    }
}

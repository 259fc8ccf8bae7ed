/*
 * Wraps a single process id read from the JSON key Process_Id. The id stays a string and is
 * returned by its getter.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ProcessRef implements Serializable {

    @SerializedName("Process_Id")
    @Expose
    private String processId;

    public String getProcessId() {
        return processId;
    }

}

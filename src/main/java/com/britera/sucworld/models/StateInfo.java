/*
 * Maps a state's numeric id from "Id" and its name from "StateName"; both stay null when their
 * keys are missing.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class StateInfo implements Serializable {
    @SerializedName("Id")
    @Expose
    private Integer id;

    @SerializedName("StateName")
    @Expose
    private String stateName;

    public Integer getId() {
        return id;
    }

    public String getStateName() {
        return stateName;
    }
}

/*
 * Holds one activity's name and status as strings. Gson reads and writes them under the JSON keys
 * ActivityName and ActivityStatus, and the class implements Serializable so instances can go
 * through Java serialization.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ActivityInfo implements Serializable {

    @SerializedName("ActivityName")
    @Expose
    private String activityName;
    @SerializedName("ActivityStatus")
    @Expose
    private String activityStatus;

    public String getActivityName() {
        return activityName;
    }

    public String getActivityStatus() {
        return activityStatus;
    }

    public void setActivityId(Integer activityId) {
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public void setActivityStatus(String activityStatus) {
        this.activityStatus = activityStatus;
    }
}

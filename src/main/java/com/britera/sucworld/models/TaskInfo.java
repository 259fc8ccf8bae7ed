/*
 * Maps a task's id and name from the TaskId and TaskName JSON keys; taskId is a primitive and
 * defaults to 0 when its key is absent.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TaskInfo implements Serializable
{
    @Expose
    @SerializedName("TaskId")
    private int taskId;
    @Expose
    @SerializedName("TaskName")
    private String taskName;

    public int getTaskId() {
        return taskId;
    }

    public String getTaskName() {
        return taskName;
    }
}

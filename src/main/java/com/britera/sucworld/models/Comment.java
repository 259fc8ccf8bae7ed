/*
 * Holds one comment's text from "Comments" and its timestamp from "CreatedOn", the timestamp kept
 * as a raw string that callers must parse themselves.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class Comment implements Serializable {
    @SerializedName("CreatedOn")
    @Expose
    private String createdOn;

    @SerializedName("Comments")
    @Expose
    private String comments;

    public String getComments() {
        return comments;
    }

    public String getCreatedOn() {
        return createdOn;
    }

}

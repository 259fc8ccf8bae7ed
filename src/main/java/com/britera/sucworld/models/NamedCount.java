/*
 * Pairs a name with a count, the count kept as a string from "Count".
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public final class NamedCount implements Serializable {
    public final void setPosition(int value) {
        position = value;
    }

    public final int getPosition() {
        return position;
    }

    /**
     * Starts at -1 and is not mapped to JSON, so it stays -1 until a caller invokes setPosition.
     */
    private int position = -1;

    @SerializedName("Count")
    @Expose
    private String count;

    public final String getCount() {
        return count;
    }

    @SerializedName("Name")
    @Expose
    private String name;

    public final String getName() {
        return name;
    }
}

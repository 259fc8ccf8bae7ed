/*
 * Read-only tag row from JSON: tag name, integer values for the 70, 80, 90 and 100 cm sizes, staff
 * tags, colour and comments.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TagDetails implements Serializable {
    @SerializedName("TAGNAME")
    @Expose
    private String tagName;
    /**
     * The four size fields are boxed Integers, each null when its key is missing. Summing them
     * needs a null check on each, because unboxing a null throws.
     */
    @SerializedName("TAGSIZE70CM")
    @Expose
    private Integer tagSize70cm;
    @SerializedName("TAGSIZE80CM")
    @Expose
    private Integer tagSize80cm;
    @SerializedName("TAGSIZE90CM")
    @Expose
    private Integer tagSize90cm;
    @SerializedName("TAGSIZE100CM")
    @Expose
    private Integer tagSize100cm;
    /**
     * STAFFTAGS is a string rather than a number like the size fields, so it is returned exactly
     * as sent.
     */
    @SerializedName("STAFFTAGS")
    @Expose
    private String staffTags;
    @SerializedName("COLOUR")
    @Expose
    private String colour;
    @SerializedName("COMMENTS")
    @Expose
    private String comments;

    public String getColour() {
        return colour;
    }

    public String getComments() {
        return comments;
    }

    public String getStaffTags() {
        return staffTags;
    }

    public String getTagName() {
        return tagName;
    }

    public Integer getTagSize100cm() {
        return tagSize100cm;
    }

    public Integer getTagSize70cm() {
        return tagSize70cm;
    }

    public Integer getTagSize80cm() {
        return tagSize80cm;
    }

    public Integer getTagSize90cm() {
        return tagSize90cm;
    }
}

/*
 * Holds an amount and an approval flag parsed from JSON. Both are primitive ints, so a missing key
 * leaves 0 rather than null.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class ApprovalRecord implements Serializable {
    @SerializedName("Amount")
    @Expose
    private int amount;
    @SerializedName("IsApproved")
    @Expose
    private int isApproved;

    public int getAmount() {
        return amount;
    }

    public int getIsApproved() {
        return isApproved;
    }
}

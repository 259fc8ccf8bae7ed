/*
 * Holds a money transfer parsed from JSON: the amount, a created-date string and a numeric
 * createdOn value, which can also be set after parsing.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class TransferRecord implements Serializable {
    @SerializedName("AmountTransfered")
    @Expose
    private Integer amountTransferred;
    @SerializedName("CreatedDate")
    @Expose
    private String createdDate;
    /**
     * Unlike the capitalized keys elsewhere, this key is lowercase createdOn. As a primitive long,
     * it reads 0 when absent.
     */
    @SerializedName("createdOn")
    @Expose
    private long createdOn;

    public Integer getAmountTransferred() {
        return amountTransferred;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public long getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(long createdOn) {
        this.createdOn = createdOn;
    }
}

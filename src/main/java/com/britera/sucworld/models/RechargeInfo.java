/*
 * Records one recharge from JSON, with its date kept as text and its quantity as an int, which
 * reads 0 when its key is absent.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public final class RechargeInfo implements Serializable {
    @Expose
    @SerializedName("RechargeDate")
    private String rechargeDate;

    @Expose
    @SerializedName("RechargeQty")
    private int rechargeQty;

    public final String getRechargeDate() {
        return rechargeDate;
    }

    public final int getRechargeQty() {
        return rechargeQty;
    }
}

/*
 * Describes a fee module: its amount, name and id from JSON, the total paid so far, and a balance.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class FeeModule implements Serializable {
    @SerializedName("Amount")
    @Expose
    private Integer amount;

    @SerializedName("FEESMODULENAME")
    @Expose
    private String feesModuleName;

    @SerializedName("MODULEID")
    @Expose
    private Integer moduleId;

    public Integer getAmount() {
        return amount;
    }

    public String getFeesModuleName() {
        return feesModuleName;
    }

    public Integer getModuleId() {
        return moduleId;
    }

    @SerializedName("TotalAmountPaid")
    @Expose
    private Integer totalAmountPaid;

    public Integer getTotalAmountPaid() {
        return totalAmountPaid;
    }

    /**
     * Has no JSON mapping; callers fill it through setBalance, and nothing here derives it from
     * amount or totalAmountPaid.
     */
    private Double balance;

    public Double getBalance() {
        return balance;
    }

    public void setBalance(Double balance) {
        this.balance = balance;
    }

    /**
     * Lets callers overwrite the value read from "TotalAmountPaid"; balance is not updated along
     * with it.
     */
    public void setTotalAmountPaid(Integer totalAmountPaid) {
        this.totalAmountPaid = totalAmountPaid;
    }
}

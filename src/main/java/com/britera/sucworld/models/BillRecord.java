/*
 * Holds one bill row read from JSON. Gson fills the private fields from the upper-case keys named
 * in each @SerializedName, and the class has no setters, so the getters only read back what was
 * parsed.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BillRecord implements Serializable
{
    @Expose
    @SerializedName("BILLNO")
    private String billNo;
    @Expose
    @SerializedName("TRANSACTIONID")
    private String transactionId;
    @Expose
    @SerializedName("OCODE")
    private String opCode;
    @Expose
    @SerializedName("ONAME")
    private String opName;
    @Expose
    @SerializedName("DATETIME")
    private String dateTime;
    /**
     * amount is a boxed Integer, so a row with no AMOUNT key leaves it null; getAmount then
     * returns null, and unboxing that to int would throw.
     */
    @Expose
    @SerializedName("AMOUNT")
    private Integer amount;
    @Expose
    @SerializedName("APPROVALSTATUS")
    private String approvalStatus;

    public Integer getAmount() {
        return amount;
    }

    public String getApprovalStatus() {
        return approvalStatus;
    }

    public String getBillNo() {
        return billNo;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getOpCode() {
        return opCode;
    }

    public String getOpName() {
        return opName;
    }

    public String getTransactionId() {
        return transactionId;
    }
}

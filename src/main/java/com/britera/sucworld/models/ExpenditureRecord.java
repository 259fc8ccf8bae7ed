/*
 * Read-only record of one expenditure filled from JSON by Gson: the amount, the item, a bill photo
 * string, comments, a timestamp, and who made and who received the payment.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ExpenditureRecord implements Serializable{

    /**
     * An Integer holds whole amounts only, and a missing key leaves the field null.
     */
    @SerializedName("ExpendetureAmount")
    @Expose
    private Integer expenditureAmount;

    @SerializedName("ItemName")
    @Expose
    private String itemName;

    /**
     * The photo is kept as whatever text the JSON carries; nothing here decodes it.
     */
    @SerializedName("BillPhoto")
    @Expose
    private String billPhoto;

    @SerializedName("Comments")
    @Expose
    private String comments;

    /**
     * Date and time stay as one raw string for callers to parse.
     */
    @SerializedName("DateTime")
    @Expose
    private String dateTime;

    @SerializedName("TransactionDoneTo")
    @Expose
    private String transactionDoneTo;

    @SerializedName("TransactionDoneBy")
    @Expose
    private String transactionDoneBy;

    public String getBillPhoto() {
        return billPhoto;
    }

    public String getComments() {
        return comments;
    }

    public String getDateTime() {
        return dateTime;
    }

    public Integer getExpenditureAmount() {
        return expenditureAmount;
    }

    public String getItemName() {
        return itemName;
    }

    public String getTransactionDoneBy() {
        return transactionDoneBy;
    }

    public String getTransactionDoneTo() {
        return transactionDoneTo;
    }
}

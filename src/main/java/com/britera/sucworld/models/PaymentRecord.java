/*
 * Holds one payment row from JSON: bill number, amount, payment mode and time, all read-only once
 * Gson has filled them.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PaymentRecord implements Serializable
{
    @Expose
    @SerializedName("BILLNO")
    private String billNo;
    /**
     * amount is a boxed Integer and is null when the AMOUNT key is missing.
     */
    @Expose
    @SerializedName("AMOUNT")
    private Integer amount;
    @Expose
    @SerializedName("PAYMENTMODE")
    private String paymentMode;
    @Expose
    @SerializedName("DATETIME")
    private String dateTime;

    public Integer getAmount() {
        return amount;
    }

    public String getBillNo() {
        return billNo;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getPaymentMode() {
        return paymentMode;
    }
}

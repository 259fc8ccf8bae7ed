/*
 * Holds the details of one order as parsed from JSON: counts of registered students and staff,
 * estimated and paid amounts, payment data and a contact. The numeric values are boxed Integers,
 * so each is null rather than 0 when its key is missing, and unboxing one without a check throws.
 * There are getters only.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class OrderDetails implements Serializable {
    @SerializedName("OrderID")
    @Expose
    private Integer orderId;
    /**
     * Filled from the JSON key OCode. The Java name differs from the key, so the SerializedName
     * string, not the field name, must match the server.
     */
    @SerializedName("OCode")
    @Expose
    private String orderCode;
    @SerializedName("RegisteredStudents")
    @Expose
    private Integer registeredStudents;
    @SerializedName("RegisteredStaff")
    @Expose
    private Integer registeredStaff;
    @SerializedName("EstimatedAmount")
    @Expose
    private Integer estimatedAmount;
    @SerializedName("AmountPaid")
    @Expose
    private Integer amountPaid;
    /**
     * Unlike the other amounts, this arrives as a String, so comparing it with getAmountPaid needs
     * a parse step first.
     */
    @SerializedName("MinimumAmountTopay")
    @Expose
    private String minimumAmountToPay;
    @SerializedName("PaymentMode")
    @Expose
    private String paymentMode;
    @SerializedName("TransactionID")
    @Expose
    private String transactionId;
    @SerializedName("ContactNumber")
    @Expose
    private String contactNumber;
    /**
     * Filled from the key ContactNanme, spelled exactly as given, since Gson matches keys
     * character for character.
     */
    @SerializedName("ContactNanme")
    @Expose
    private String contactName;
    @SerializedName("Photo")
    @Expose
    private String photo;

    public Integer getAmountPaid() {
        return amountPaid;
    }

    public String getContactName() {
        return contactName;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public Integer getEstimatedAmount() {
        return estimatedAmount;
    }

    public String getMinimumAmountToPay() {
        return minimumAmountToPay;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public Integer getOrderId() {
        return orderId;
    }

    public String getPaymentMode() {
        return paymentMode;
    }

    public String getPhoto() {
        return photo;
    }

    public Integer getRegisteredStaff() {
        return registeredStaff;
    }

    public Integer getRegisteredStudents() {
        return registeredStudents;
    }

    public String getTransactionId() {
        return transactionId;
    }
}

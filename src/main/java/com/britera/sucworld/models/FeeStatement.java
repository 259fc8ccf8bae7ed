/*
 * Read-only summary of one student's fees: student code and name, mobile number, and total,
 * concession, payment and due amounts, all kept as the strings Gson supplies. No method relates
 * the amounts to one another. Any check, such as whether due equals total minus concession and
 * payment, is left to callers after they parse the strings.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FeeStatement implements Serializable {
    @SerializedName("ConcessionAmount")
    @Expose
    private String concessionAmount;

    @SerializedName("DueAmount")
    @Expose
    private String dueAmount;

    @SerializedName("MobileNumber")
    @Expose
    private String mobileNumber;

    @SerializedName("PaymentAmount")
    @Expose
    private String paymentAmount;

    @SerializedName("StudentCode")
    @Expose
    private String studentCode;

    @SerializedName("StudentName")
    @Expose
    private String studentName;

    @SerializedName("TotalAmount")
    @Expose
    private String totalAmount;

    public String getConcessionAmount() {
        return concessionAmount;
    }

    public String getDueAmount() {
        return dueAmount;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getPaymentAmount() {
        return paymentAmount;
    }

    public String getStudentCode() {
        return studentCode;
    }

    public String getStudentName() {
        return studentName;
    }

    public String getTotalAmount() {
        return totalAmount;
    }
}

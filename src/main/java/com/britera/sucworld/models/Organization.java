/*
 * Read-only Gson model for an organisation: its code, name and address, an authorised contact's
 * name and number, and a payment bill number. There are no setters and no equals, so instances are
 * filled only by deserialization and compared by identity.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class Organization implements Serializable {

    @Expose
    @SerializedName("OrganizationCode")
    private String code;

    @Expose
    @SerializedName("OrganizationName")
    private String name;

    @Expose
    @SerializedName("AuthorisedPersonName")
    private String authorisedPersonName;

    @Expose
    @SerializedName("AuthorisedPersonContactNo")
    private String authorisedPersonContactNo;

    /**
     * Every field is a String, so Gson reads a numeric value under any of these keys as its text.
     */
    @Expose
    @SerializedName("PaymentBillNo")
    private String paymentBillNo;

    @Expose
    @SerializedName("OrganizationAddress")
    private String address;

    public String getAuthorisedPersonContactNo() {
        return authorisedPersonContactNo;
    }

    public String getAuthorisedPersonName() {
        return authorisedPersonName;
    }

    public String getAddress() {
        return address;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getPaymentBillNo() {
        return paymentBillNo;
    }
}

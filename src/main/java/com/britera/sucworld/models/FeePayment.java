/*
 * Holds a class's fee total, amount paid and discount together with its id and name, all as
 * strings read from JSON; the key for the id is "Classid" with a lowercase i.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class FeePayment implements Serializable {
    /**
     * Kept as text, so any arithmetic on these amounts requires the caller to parse them first.
     */
    @SerializedName("TotalAmount")
    @Expose
    private String totalAmount;

    @SerializedName("PayedAmount")
    @Expose
    private String payedAmount;

    @SerializedName("DiscountAmount")
    @Expose
    private String discountAmount;

    @SerializedName("Classid")
    @Expose
    private String classId;

    @SerializedName("ClassName")
    @Expose
    private String className;

    public String getClassName() {
        return className;
    }

    public String getClassId() {
        return classId;
    }

    public String getDiscountAmount() {
        return discountAmount;
    }

    public String getPayedAmount() {
        return payedAmount;
    }

    public String getTotalAmount() {
        return totalAmount;
    }
}

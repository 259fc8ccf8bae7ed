/*
 * Holds one fee-receipt row from JSON: module, class, student, receipt number, amounts and a
 * timestamp. Its identity rests on the receipt number alone: equals, hashCode and toString all use
 * only feesReceiptNo, so sets and map keys de-duplicate receipts by that number. A receipt can
 * also hold a list of other receipts in items, which code sets rather than annotated JSON.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

import java.io.Serializable;
import java.util.List;

public class FeeReceipt implements Serializable{

    @SerializedName("MODULEID")
    @Expose
    private Integer moduleId;
    @SerializedName("ClassId")
    @Expose
    private String classId;
    @SerializedName("ClassName")
    @Expose
    private String className;
    @SerializedName("DATETIME")
    @Expose
    private String dateTime;
    @SerializedName("DiscountAmount")
    @Expose
    private String discountAmount;
    @SerializedName("FEESMODULE")
    @Expose
    private String feesModule;
    @SerializedName("FEESRECEIPTNO")
    @Expose
    private Integer feesReceiptNo;
    @SerializedName("PayedAmount")
    @Expose
    private String payedAmount;
    @SerializedName("SNO")
    @Expose
    private Integer sno;
    @SerializedName("StudentName")
    @Expose
    private String studentName;
    @SerializedName("TotalAmount")
    @Expose
    private String totalAmount;
    /**
     * This is the only amount held as an Integer and the only one with a setter. The other amounts
     * are strings that must be parsed before any arithmetic.
     */
    @SerializedName("TotalAmountPaid")
    @Expose
    private Integer totalAmountPaid;

    private List<FeeReceipt> items;

    public void setItems(List<FeeReceipt> items) {
        this.items = items;
    }

    public List<FeeReceipt> getItems() {
        return items;
    }

    public String getClassId() {
        return classId;
    }

    public String getClassName() {
        return className;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getDiscountAmount() {
        return discountAmount;
    }

    public String getFeesModule() {
        return feesModule;
    }

    /**
     * Two receipts are equal when their feesReceiptNo values are equal, including when both are
     * null. Amounts, names and items are ignored, so receipt 105 with different totals still
     * equals another receipt 105.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof FeeReceipt)) {
            return false;
        }
        FeeReceipt rhs = ((FeeReceipt) obj);
        return new EqualsBuilder()
                .append(this.feesReceiptNo, rhs.feesReceiptNo)
                .isEquals();
    }

    public Integer getFeesReceiptNo() {
        return feesReceiptNo;
    }

    public Integer getModuleId() {
        return moduleId;
    }

    /**
     * Built from feesReceiptNo only, matching equals, so equal receipts always hash alike. If the
     * identity field changes, change both methods together.
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder()
                .append(this.feesReceiptNo)
                .toHashCode();
    }

    public String getPayedAmount() {
        return payedAmount;
    }

    public Integer getSno() {
        return sno;
    }

    public String getStudentName() {
        return studentName;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public Integer getTotalAmountPaid() {
        return totalAmountPaid;
    }

    /**
     * Prints the class name, identity hash and receipt number under the label fEESRECEIPTNO, and
     * none of the amounts.
     */
    @Override
    public String toString() {
        return new ToStringBuilder(this)
                .append("fEESRECEIPTNO", feesReceiptNo)
                .toString();
    }

    public void setRemark(String remark) {
    }

    public void setTotalAmountPaid(Integer totalAmountPaid) {
        this.totalAmountPaid = totalAmountPaid;
    }
}

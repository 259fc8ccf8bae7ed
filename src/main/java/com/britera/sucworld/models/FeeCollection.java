/*
 * Holds one fee collection row from JSON: the receipt and collection totals, plus the student,
 * class, amount, date and receiver of a payment. It has getters only.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FeeCollection implements Serializable {
    //Receipts, SchoolFeesCollection, STUDENTNAME, CLASSNAME, AMOUNT, CollectionDate, RECEIVEDBY
    @SerializedName("Receipts")
    @Expose
    private int receipts;

    /**
     * A primitive int like receipts, so a missing key reads as 0, unlike amount, which stays null.
     */
    @SerializedName("SchoolFeesCollection")
    @Expose
    private int schoolFeesCollection;

    /**
     * Keys are matched exactly, so STUDENTNAME must arrive in upper case.
     */
    @SerializedName("STUDENTNAME")
    @Expose
    private String studentName;

    @SerializedName("CLASSNAME")
    @Expose
    private String className;

    /**
     * An Integer, so callers that unbox it must handle null when "AMOUNT" is absent.
     */
    @SerializedName("AMOUNT")
    @Expose
    private Integer amount;

    /**
     * Kept as the raw JSON string; no date parsing happens here.
     */
    @SerializedName("CollectionDate")
    @Expose
    private String collectionDate;

    @SerializedName("RECEIVEDBY")
    @Expose
    private String receivedBy;

    public Integer getAmount() {
        return amount;
    }

    public String getClassName() {
        return className;
    }

    public String getCollectionDate() {
        return collectionDate;
    }

    public String getReceivedBy() {
        return receivedBy;
    }

    public int getReceipts() {
        return receipts;
    }

    public String getStudentName() {
        return studentName;
    }

    public int getSchoolFeesCollection() {
        return schoolFeesCollection;
    }
}

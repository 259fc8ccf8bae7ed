/*
 * Read-only record of one expense entry, filled from JSON: a person's name, an id, the item, the
 * amount and an executive name.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ExecutiveExpense implements Serializable {

    @SerializedName("Name")
    @Expose
    private String name;

    @SerializedName("ID")
    @Expose
    private Integer id;

    @SerializedName("ItemName")
    @Expose
    private String itemName;

    /**
     * Gson matches the key exactly, so "ExpendetureAmount" must stay in this exact form for the
     * field to be filled; the amount is a whole number.
     */
    @SerializedName("ExpendetureAmount")
    @Expose
    private Integer expenditureAmount;

    @SerializedName("ExecutiveName")
    @Expose
    private String executiveName;

    public String getExecutiveName() {
        return executiveName;
    }

    public Integer getExpenditureAmount() {
        return expenditureAmount;
    }

    public Integer getId() {
        return id;
    }

    public String getItemName() {
        return itemName;
    }

    public String getName() {
        return name;
    }
}

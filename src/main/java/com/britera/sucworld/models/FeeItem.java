/*
 * One fee line with an id, a code, a name and a cost, read from JSON, with no setters.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FeeItem implements Serializable {

    @SerializedName("Id")
    @Expose
    private Integer id;

    @SerializedName("ItemCode")
    @Expose
    private String itemCode;

    @SerializedName("ItemName")
    @Expose
    private String itemName;

    /**
     * The cost is a boxed Double, so fractional amounts are kept and a missing key gives null,
     * which callers must check before unboxing.
     */
    @SerializedName("ItemCost")
    @Expose
    private Double itemCost;

    public Integer getId() {
        return id;
    }

    public String getItemCode() {
        return itemCode;
    }

    public Double getItemCost() {
        return itemCost;
    }

    public String getItemName() {
        return itemName;
    }
}

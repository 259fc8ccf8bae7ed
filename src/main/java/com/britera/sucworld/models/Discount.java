/*
 * Carries one discount record that Gson reads from the JSON keys DiscountAmount, ID, Name and
 * Catagory. It has getters only, so its values come only from deserialization.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Discount implements Serializable {
    //DiscountAmount, ID, Name, Catagory

    @SerializedName("DiscountAmount")
    @Expose
    private int discountAmount;

    /**
     * A primitive int, so a missing "ID" reads as 0.
     */
    @SerializedName("ID")
    @Expose
    private int id;

    @SerializedName("Name")
    @Expose
    private String name;

    /**
     * The JSON key Catagory fills this field, and Gson matches keys exactly.
     */
    @SerializedName("Catagory")
    @Expose
    private String category;

    public String getCategory() {
        return category;
    }

    public int getDiscountAmount() {
        return discountAmount;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}

/*
 * Pairs a category label from "Category" with a numeric id read from the lowercase "id" key; only
 * the label can be changed after deserialization.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class Category implements Serializable {
    @SerializedName("Category")
    @Expose
    private String category;

    @SerializedName("id")
    @Expose
    private Integer id;

    public String getCategory() {
        return category;
    }

    public Integer getId() {
        return id;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}

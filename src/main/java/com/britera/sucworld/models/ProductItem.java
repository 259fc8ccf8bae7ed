/*
 * Holds a product ID and name together with a checked flag, mapped to the JSON keys ProductID,
 * ProductName and isChecked. Only the flag can change after construction.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class ProductItem implements Serializable {
    @Expose
    @SerializedName("ProductID")
    private String productId;
    @Expose
    @SerializedName("ProductName")
    private String productName;
    @Expose
    @SerializedName("isChecked")
    private boolean checked;

    /**
     * This is the only constructor and it takes all three values; with no no-arg constructor, Gson
     * allocates instances without running it.
     */
    public ProductItem(String productId, String productName, boolean checked) {
        this.productId = productId;
        this.productName = productName;
        this.checked = checked;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}

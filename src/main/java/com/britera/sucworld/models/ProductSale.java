/*
 * Records one product sale line parsed from JSON: product name, quantity, count, total price, a
 * DCCode and a timestamp string. The numbers are boxed Integers and are null when their keys are
 * absent.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class ProductSale implements Serializable {
    @SerializedName("Count")
    @Expose
    private Integer count;
    @SerializedName("DCCode")
    @Expose
    private String dcCode;
    @SerializedName("Datetime")
    @Expose
    private String dateTime;
    @SerializedName("Productname")
    @Expose
    private String productName;
    @SerializedName("Quantity")
    @Expose
    private Integer quantity;
    /**
     * The key string is TotlaPrice as written. Gson matches keys exactly, so changing its spelling
     * would leave totalPrice null.
     */
    @SerializedName("TotlaPrice")
    @Expose
    private Integer totalPrice;

    public Integer getCount() {
        return count;
    }

    public String getDcCode() {
        return dcCode;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getProductName() {
        return productName;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public Integer getTotalPrice() {
        return totalPrice;
    }
}

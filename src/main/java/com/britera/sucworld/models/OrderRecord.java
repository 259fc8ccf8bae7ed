/*
 * Holds one order read from JSON, with its creation time as text, an order code and a numeric
 * order ID. Two records count as the same order when their order IDs match.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

public class OrderRecord implements Serializable {
    @Expose
    @SerializedName("CreatedOn")
    private String createdOn;

    @Expose
    @SerializedName("OCode")
    private String oCode;

    @Expose
    @SerializedName("OrderID")
    private Integer orderId;


    public String getCreatedOn() {
        return createdOn;
    }

    public String getOCode() {
        return oCode;
    }

    public Integer getOrderId() {
        return orderId;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof OrderRecord)) {
            return false;
        }
        OrderRecord rhs = (OrderRecord) other;
        // Only orderId is compared, so records with different codes or dates that share ID 42 are
        // equal; EqualsBuilder counts two null IDs as equal.
        return new EqualsBuilder().append(this.orderId, rhs.orderId)
                .isEquals();
    }

    @Override
    public int hashCode() {
         // Uses orderId alone so it agrees with equals; with HashCodeBuilder's defaults of 17 and
         // 37, ID 5 gives 17*37+5 = 634.
         return new HashCodeBuilder()
                .append(orderId)
                .toHashCode();}

    @Override
    public String toString() {
        // Reflection lists every field, not only the ID.
        return ToStringBuilder.reflectionToString(this);
    }
}

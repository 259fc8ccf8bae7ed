/*
 * Holds one transfer summary from JSON: a count, an amount transferred, a name, and a code under
 * ECode. The count and amount are Integer wrappers that are null when absent, and only the amount
 * can be replaced, through setAmtTransfered.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class TransferRecord2 implements Serializable {
    @Expose
    @SerializedName("Count")
    private Integer count;

    @Expose
    @SerializedName("AmtTransfered")
    private Integer amtTransfered;
    @Expose
    @SerializedName("Name")
    private String name;
    @Expose
    @SerializedName("ECode")
    private String eCode;

    public Integer getAmtTransfered() {
        return amtTransfered;
    }

    public Integer getCount() {
        return count;
    }

    public String getECode() {
        return eCode;
    }

    public String getName() {
        return name;
    }

    public void setAmtTransfered(Integer value) {
        amtTransfered = value;
    }
}

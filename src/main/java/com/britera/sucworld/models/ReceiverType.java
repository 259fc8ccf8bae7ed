/*
 * Holds one receiver type's name from the "ReceiverTypeName" key; the value is read-only once
 * deserialized.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public final class ReceiverType implements Serializable {
    @SerializedName("ReceiverTypeName")
    @Expose
    private String receiverTypeName;

    public final String getReceiverTypeName() {
        return this.receiverTypeName;
    }
}

/*
 * Wraps a server reply: a numeric type id from "TypeID", a message from "Message", and a list of
 * untyped items that has no JSON annotations and is set by callers.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.List;

public final class ApiResponse implements Serializable {
    /**
     * Primitive, so a reply without "TypeID" leaves it at 0 rather than null.
     */
    @SerializedName("TypeID")
    @Expose
    private int typeId;

    public final int getTypeId() {
        return this.typeId;
    }

    public final void setTypeId(int value) {
        this.typeId = value;
    }

    @SerializedName("Message")
    @Expose
    private String message;

    public final String getMessage() {
        return this.message;
    }

    public final void setMessage(String value) {
        this.message = value;
    }

    private List<Object> items;

    public final List<Object> getItems() {
        return this.items;
    }

    public final void setItems(List<Object> value) {
        this.items = value;
    }
}

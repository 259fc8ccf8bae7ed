/*
 * Gson model for a contact's name and number, with a selection flag that also travels in JSON
 * under isSelected.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class Contact implements Serializable {
    @Expose
    @SerializedName("Name")
    private String name;

    @Expose
    @SerializedName("ContactNo")
    private String contactNo;

    /**
     * Boxed, so it is null until set or read from JSON. Callers unboxing getSelected must handle
     * that.
     */
    @Expose
    @SerializedName("isSelected")
    private Boolean selected;

    public String getContactNo() {
        return contactNo;
    }

    public Boolean getSelected() {
        return selected;
    }

    public String getName() {
        return name;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }
}

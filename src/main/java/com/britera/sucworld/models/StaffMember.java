/*
 * Read-only Gson model for a staff entry holding a UCODE, name and department, all strings set
 * only by deserialization. With no equals, two entries with equal fields are still distinct
 * objects.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class StaffMember implements Serializable {
    @Expose
    @SerializedName("UCODE")
    private String ucode;

    @Expose
    @SerializedName("Name")
    private String name;

    @Expose
    @SerializedName("Department")
    private String department;

    public String getDepartment() {
        return department;
    }

    public String getName() {
        return name;
    }

    public String getUcode() {
        return ucode;
    }
}

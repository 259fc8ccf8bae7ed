/*
 * Gson model for a role id and name. Both are kept as strings, so a numeric RoleID in the JSON is
 * read as its text, and values are set only by deserialization.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class Role implements Serializable {
    @Expose
    @SerializedName("RoleID")
    private String roleId;

    @Expose
    @SerializedName("RoleName")
    private String roleName;

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }
}

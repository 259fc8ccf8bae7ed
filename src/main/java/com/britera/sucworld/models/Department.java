/*
 * Maps one department from JSON, with its id under the key DepId and its name under DeptName;
 * neither field can be set after parsing.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Department implements Serializable
{
    /**
     * deptId is a primitive int, so a missing DepId key leaves it 0.
     */
    @Expose
    @SerializedName("DepId")
    private int deptId;
    @Expose
    @SerializedName("DeptName")
    private String deptName;

    public int getDeptId() {
        return deptId;
    }

    public String getDeptName() {
        return deptName;
    }
}

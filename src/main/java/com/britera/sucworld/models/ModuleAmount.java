/*
 * Pairs a module name with a whole-number amount read from MODULENAME and Amount. The amount is a
 * boxed Integer, so it is null when its key is absent.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ModuleAmount implements Serializable {
    @SerializedName("MODULENAME")
    @Expose
    private String moduleName;
    @SerializedName("Amount")
    @Expose
    private Integer amount;

    public Integer getAmount() {
        return amount;
    }

    public String getModuleName() {
        return moduleName;
    }
}

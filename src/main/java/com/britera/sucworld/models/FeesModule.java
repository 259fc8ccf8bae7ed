/*
 * Represents a fee module with a name, id and amount, which can be read from JSON and changed
 * through setters. Ordering, equality and hashing all rest on moduleName alone, so sorting and set
 * membership agree. Two modules with the same name and different amounts are equal and compare as
 * 0.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FeesModule implements Serializable, Comparable<FeesModule> {
    @SerializedName("ModuleName")
    @Expose
    private String moduleName;
    @SerializedName("ID")
    @Expose
    private Integer id;
    /**
     * Unlike the other keys, this one is lower camel case, "feesAmount".
     */
    @SerializedName("feesAmount")
    @Expose
    private Integer feesAmount;

    @Override
    public int compareTo(final FeesModule another) {
        // Uses plain String order on the names, so "Bus" sorts before "Lab" and upper-case letters
        // come before lower-case ones.
        return this.moduleName.compareTo(another.getModuleName());
    }

    public Integer getFeesAmount() {
        return feesAmount;
    }

    public Integer getId() {
        return id;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final FeesModule other = (FeesModule) obj;
        // Two null names count as equal.
        if (moduleName == null) {
            if (other.moduleName != null) {
                return false;
            }
        } else if (!moduleName.equals(other.moduleName)) {
            return false;
        }
        return true;
    }

    public String getModuleName() {
        return moduleName;
    }


    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // A null name hashes to 31 * 1 + 0 = 31.
        result = prime * result + ((moduleName == null) ? 0 : moduleName.hashCode());
        return result;
    }



    public void setFeesAmount(final Integer feesAmount) {
        this.feesAmount = feesAmount;
    }

    public void setId(final Integer id) {
        this.id = id;
    }



    public void setModuleName(final String moduleName) {
        this.moduleName = moduleName;
    }
}

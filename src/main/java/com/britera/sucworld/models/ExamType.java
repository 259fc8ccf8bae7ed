/*
 * Names one exam type with an id, read from JSON; equality and hashing use the type name, not the
 * id.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ExamType implements Serializable {

    @SerializedName("Id")
    @Expose
    private Integer id;

    @SerializedName("ExamTypeName")
    @Expose
    private String examTypeName;

    public String getExamTypeName() {
        return examTypeName;
    }

    public Integer getId() {
        return id;
    }

    public void setExamTypeName(String examTypeName) {
        this.examTypeName = examTypeName;
    }

    /**
     * Accepts subclasses through isAssignableFrom; a null name on this instance makes the result
     * false for every argument, itself included.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!ExamType.class.isAssignableFrom(obj.getClass())) {
            return false;
        }
        final ExamType other = (ExamType) obj;
        return this.examTypeName != null && this.examTypeName.equals(other.getExamTypeName());
    }

    /**
     * Starts from 1 and folds in the name's hash, so a null name gives 31.
     */
    @Override
    public int hashCode() {
        int hash = 1;
        hash = 31 * hash + (examTypeName == null ? 0 : examTypeName.hashCode());
        return hash;
    }
}

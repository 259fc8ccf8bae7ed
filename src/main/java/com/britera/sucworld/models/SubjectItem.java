/*
 * Names one subject with an id, filled from JSON or through setters; equality and hashing use only
 * the subject name.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SubjectItem implements Serializable {

    @SerializedName("Id")
    @Expose
    private Integer id;

    @SerializedName("SubjectName")
    @Expose
    private String subjectName;

    public Integer getId() {
        return id;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    /**
     * The id is ignored, so two items with different ids but the same name are equal; a null name
     * on this instance makes the result false for any argument, itself included.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!SubjectItem.class.isAssignableFrom(obj.getClass())) {
            return false;
        }
        final SubjectItem other = (SubjectItem) obj;
        return this.subjectName != null && this.subjectName.equals(other.getSubjectName());
    }

    /**
     * Computes 31 times 1 plus the name's hash, so a null name gives 31.
     */
    @Override
    public int hashCode() {
        int hash = 1;
        hash = 31 * hash + (subjectName == null ? 0 : subjectName.hashCode());
        return hash;
    }
}

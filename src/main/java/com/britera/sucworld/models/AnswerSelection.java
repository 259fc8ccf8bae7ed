package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import k.a.a.b.i.c_2;
import k.a.a.b.i.e_2;
import k.a.a.b.i.h_2;

/**
 * Gson model for one answer choice. Equality, hashing and toString use only id, so the selected
 * flag never affects whether two selections match.
 */
public final class AnswerSelection implements Serializable {

    /**
     * -1 remains when the JSON has no "Id".
     */
    @Expose
    @SerializedName("Id")
    private int id = -1;

    /**
     * This field is read from "IsCorrectAnswerSelected" and stays false when that key is absent.
     */
    @Expose
    @SerializedName("IsCorrectAnswerSelected")
    private boolean selected;

    public final int getId() {
        return this.id;
    }

    public final boolean isSelected() {
        return this.selected;
    }

    public final void setUnusedString(String value) {
    }

    public final void setSelected(boolean selected2) {
        this.selected = selected2;
    }

    public final void setId(int id2) {
        this.id = id2;
    }

    public final void setUnusedInt(int value) {
    }

    public final void setUnusedString2(String value) {
    }

    public final void setUnusedFlag(boolean value) {
    }

    public final void setUnusedString3(String value) {
    }

    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof AnswerSelection)) {
            return false;
        }
        c_2 builder = new c_2();
        builder.e(this.id, ((AnswerSelection) object).id);
        return builder.v();
    }

    public int hashCode() {
        e_2 builder = new e_2();
        builder.e(this.id);
        return builder.t();
    }

    public String toString() {
        h_2 builder = new h_2(this);
        builder.a("id", this.id);
        String obj = builder.toString();
        return obj;
    }
}

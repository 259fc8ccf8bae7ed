/*
 * Holds one answer choice read from JSON by Gson: an id and whether the correct answer was picked.
 * Identity rests on id alone. equals, hashCode and toString all read only id, so the selected flag
 * can change without moving an instance inside a hash set.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

public final class AnswerSelection implements Serializable {

    /**
     * Stays -1 when the JSON has no Id key, because Gson builds through the implicit no-argument
     * constructor and keeps the initializer.
     */
    @Expose
    @SerializedName("Id")
    private int id = -1;

    /**
     * Filled from the IsCorrectAnswerSelected key, and false when that key is absent.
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
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(this.id, ((AnswerSelection) object).id);
        return builder.isEquals();
    }

    /**
     * Starts from HashCodeBuilder's seed, giving 17*37 plus id, so the default id -1 hashes to
     * 628.
     */
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        builder.append(this.id);
        return builder.toHashCode();
    }

    public String toString() {
        ToStringBuilder builder = new ToStringBuilder(this);
        builder.append("id", this.id);
        String obj = builder.toString();
        return obj;
    }
}

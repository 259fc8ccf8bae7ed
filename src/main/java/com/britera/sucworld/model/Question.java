/*
 * Holds one questionnaire entry: its position number, display text and selected option, with both
 * numbers starting at -1. Equality, hashing and toString look only at questionIndex, so two
 * entries with the same index but different text or answers are equal.
 */
package com.britera.sucworld.model;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

import java.io.Serializable;

public final class Question implements Serializable {

    /**
     * This field is the key for equals and hashCode, so changing it after the object is placed in
     * a hash-based collection leaves the entry filed under its old hash.
     */
    private int questionIndex = -1;
    private String text;
    private int selectedOption = -1;

    public final int getSelectedOption() {
        return selectedOption;
    }

    public final String getText() {
        return text;
    }

    public final int getQuestionIndex() {
        return questionIndex;
    }

    public final void setSelectedOption(int selectedOption) {
        this.selectedOption = selectedOption;
    }

    public final void setText(String text) {
        this.text = text;
    }

    public final void setQuestionIndex(int questionIndex) {
        this.questionIndex = questionIndex;
    }

    // Two questions are equal when their indexes match.
    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof Question)) {
            return false;
        }

        Question rhs = (Question) other;

        return new EqualsBuilder()
                .append(questionIndex, rhs.questionIndex)
                .isEquals();
    }

    /**
     * Builds the hash from the same single field as equals, so equal questions always have equal
     * hashes.
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder()
                .append(questionIndex)
                .toHashCode();
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this)
                .append("questionIndex", questionIndex)
                .toString();
    }

}

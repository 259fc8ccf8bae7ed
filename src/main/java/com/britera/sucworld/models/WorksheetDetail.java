/*
 * Holds one worksheet's details. The ID and name are mapped to JSON, while instructions, note,
 * marks, question count and time limit have no JSON keys. Every field has a setter, so callers can
 * fill an instance by hand, and equality, hashing and the string form use the worksheet ID alone.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

public final class WorksheetDetail implements Serializable {
    private String instructions;
    private String note;
    @Expose
    @SerializedName("WorkSheetId")
    private int workSheetId;

    @Expose
    @SerializedName("WorkSheetName")
    private String workSheetName;

    private int marks;
    private int questionCount;

    private int timeLimit;

    {
        // The four ints start at -1 rather than 0 until a setter or Gson supplies a value.
        workSheetId = -1;
        questionCount = -1;
        timeLimit = -1;
        marks = -1;
    }

    public final int getMarks() {
        return marks;
    }

    public final String getInstructions() {
        return instructions;
    }

    public final int getQuestionCount() {
        return questionCount;
    }

    public final int getTimeLimit() {
        return timeLimit;
    }

    public final String getNote() {
        return note;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof WorksheetDetail)) {
            return false;
        }
        WorksheetDetail rhs = (WorksheetDetail) other;
        // Only workSheetId is compared, so details with ID 3 are equal however their marks or
        // notes differ, and two fresh instances that both hold -1 are equal too.
        return new EqualsBuilder().append(this.workSheetId, rhs.workSheetId)
                .isEquals();
    }

    public final int getWorkSheetId() {
        return workSheetId;
    }

    public final String getWorkSheetName() {
        return workSheetName;
    }

    public final void setMarks(int marks) {
        this.marks = marks;
    }

    @Override
    public int hashCode() {
         // Hashes the ID alone so it agrees with equals; with HashCodeBuilder's defaults, ID 3
         // gives 17*37+3 = 632.
         return new HashCodeBuilder()
                .append(workSheetId)
                .toHashCode();}

    public final void setInstructions(String instructions) {
        this.instructions = instructions;
    }

    public final void setQuestionCount(int questionCount) {
        this.questionCount = questionCount;
    }

    public final void setTimeLimit(int timeLimit) {
        this.timeLimit = timeLimit;
    }

    public final void setNote(String note) {
        this.note = note;
    }

    public final void setWorkSheetId(int workSheetId) {
        this.workSheetId = workSheetId;
    }

    public final void setWorkSheetName(String workSheetName) {
        this.workSheetName = workSheetName;
    }

    @Override
    public String toString() {
        // Prints only the ID, ending in [workSheetId=3] for ID 3.
        return new ToStringBuilder(this)
                .append("workSheetId", workSheetId)
                .toString();    }
}

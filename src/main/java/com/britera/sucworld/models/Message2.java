/*
 * Represents one message parsed from JSON, with ids, text, a photo, creation, date and time
 * strings and an IsSection flag. It also carries priority, flagged and extra values that code sets
 * itself. Equality, hashing and toString use only the date string. All messages on the same date
 * therefore collapse into one entry in a set or map key, and distinct messages sharing a date are
 * not told apart by equals.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

public final class Message2 implements Serializable {

    @Expose
    @SerializedName("MessageId")
    private int messageId;

    @Expose
    @SerializedName("MessageTypeId")
    private int messageTypeId;

    /**
     * Read from IsSection and stays false when the key is absent, just as the int ids stay 0.
     */
    @Expose
    @SerializedName("IsSection")
    private boolean section;

    @Expose
    @SerializedName("Text")
    private String text;

    @Expose
    @SerializedName("CreatedOn")
    private String createdOn;

    @Expose
    @SerializedName("Date")
    private String date;

    @Expose
    @SerializedName("Time")
    private String time;

    @Expose
    @SerializedName("Photo")
    private String photo;

    private int priority;

    private boolean flagged;

    private String extra;

    public final String getCreatedOn() {
        return this.createdOn;
    }

    public final String getDate() {
        return this.date;
    }

    public final String getExtra() {
        return this.extra;
    }

    public final int getMessageId() {
        return this.messageId;
    }

    public final int getMessageTypeId() {
        return this.messageTypeId;
    }

    public final String getPhoto() {
        return this.photo;
    }

    public final int getPriority() {
        return this.priority;
    }

    public final String getText() {
        return this.text;
    }

    public final String getTime() {
        return this.time;
    }

    public final boolean isFlagged() {
        return this.flagged;
    }

    public final boolean isSection() {
        return this.section;
    }

    public final void setDate(String date2) {
        this.date = date2;
    }

    public final void setUnusedLong(long value) {
    }

    public final void setExtra(String extra2) {
        this.extra = extra2;
    }

    public final void setUnusedFlag(boolean value) {
    }

    public final void setFlagged(boolean flagged2) {
        this.flagged = flagged2;
    }

    public final void setMessageId(int messageId2) {
        this.messageId = messageId2;
    }

    public final void setMessageTypeId(int messageTypeId2) {
        this.messageTypeId = messageTypeId2;
    }

    public final void setUnusedToggle(boolean value) {
    }

    public final void setSection(boolean section2) {
        this.section = section2;
    }

    public final void setPriority(int priority2) {
        this.priority = priority2;
    }

    public final void setText(String text2) {
        this.text = text2;
    }

    public final void setTime(String time2) {
        this.time = time2;
    }

    public final void setUnusedString(String value) {
    }

    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof Message2)) {
            return false;
        }
        // Two messages whose dates are both null count as equal.
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(this.date, ((Message2) object).date);
        return builder.isEquals();
    }

    /**
     * A null date hashes to 17*37 = 629. Otherwise the result is 629 plus the date string's
     * hashCode.
     */
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        builder.append(this.date);
        return builder.toHashCode();
    }

    /**
     * Prints the class name, identity hash and date only, so other fields never appear in logs.
     */
    public String toString() {
        ToStringBuilder builder = new ToStringBuilder(this);
        builder.append("date", this.date);
        String obj = builder.toString();
        return obj;
    }
}

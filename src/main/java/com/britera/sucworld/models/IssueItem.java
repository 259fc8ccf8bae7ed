/*
 * Describes an issued item: quantity, amount, issue name, issue type name and id, and its own id,
 * all read from JSON. Identity rests on the type name alone, so two items with different ids or
 * names but the same issueTypeName are equal and hash alike, and a set keeps only one of them.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

public class IssueItem implements Serializable {
    /**
     * Primitive like the other numbers here, so a missing "Quantity" reads as 0, not null.
     */
    @SerializedName("Quantity")
    @Expose
    private int quantity;
    public int getQuantity() {
        return quantity;
    }

    @SerializedName("Amount")
    @Expose
    private int amount;
    public int getAmount() {
        return amount;
    }

    @SerializedName("IssueName")
    @Expose
    private String issueName;
    public String getIssueName() {
        return issueName;
    }

    @SerializedName("IssueTypeName")
    @Expose
    private String issueTypeName;
    public String getIssueTypeName() {
        return issueTypeName;
    }

    @SerializedName("IssueTypeId")
    @Expose
    private int issueTypeId;
    public int getIssueTypeId() {
        return issueTypeId;
    }

    @SerializedName("Id")
    @Expose
    private int id;
    public int getId() {
        return id;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof IssueItem)) {
            return false;
        }
        IssueItem rhs = (IssueItem) obj;
        // Compares issueTypeName only; id and issueTypeId are ignored even though toString prints
        // them.
        EqualsBuilder eqbuild = new EqualsBuilder()
                .append(this.issueTypeName, rhs.issueTypeName);
        return eqbuild.isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder()
                .append(issueTypeName)
                .toHashCode();
    }

    @Override
    public String toString() {
        // Omits quantity and amount, so two logged items can look different while still being
        // equal.
        ToStringBuilder strbuild = new ToStringBuilder(this);
        strbuild.append("id", id);
        strbuild.append("issueTypeId", issueTypeId);
        strbuild.append("issueTypeName", issueTypeName);
        strbuild.append("issueName", issueName);
        return strbuild.toString();
    }
}

/*
 * Describes a contact by name, designation, phone number and a unique code from the "UCODE" key.
 * The unique code alone is the identity: equals, hashCode and toString ignore the other three
 * fields, so two entries sharing a code are equal even if their names or numbers differ.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

public class ContactPerson implements Serializable {
    @SerializedName("Name")
    @Expose
    private String name;

    @SerializedName("Designation")
    @Expose
    private String designation;

    @SerializedName("ContactNo")
    @Expose
    private String contactNo;

    @SerializedName("UCODE")
    @Expose
    private String uniqueCode;

    public String getContactNo() {
        return contactNo;
    }

    public String getDesignation() {
        return designation;
    }

    public String getName() {
        return name;
    }

    public String getUniqueCode() {
        return uniqueCode;
    }


    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof ContactPerson)) {
            return false;
        }
        ContactPerson rhs = (ContactPerson) obj;
        // Two persons whose codes are both null also compare equal, because EqualsBuilder treats
        // matching references as a match.
        EqualsBuilder eqbuild = new EqualsBuilder()
                .append(uniqueCode, rhs.uniqueCode);
        return eqbuild.isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder()
                .append(uniqueCode)
                .toHashCode();
    }

    @Override
    public String toString() {
        ToStringBuilder strbuild = new ToStringBuilder(this);
        // Shows only the code, so log lines do not include the person's name or number.
        strbuild.append("uniqueCode", uniqueCode);
        return strbuild.toString();
    }
}

package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ContactInfo implements Serializable {

    @SerializedName("Name")
    @Expose
    private String name;

    @SerializedName("MobileNumber")
    @Expose
    private String mobileNumber;

    public String getName() {
        return name;
    }

    /**
     * Only mobileNumber is passed to the comparison, so two contacts with the same number and
     * different names count as equal.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ContactInfo)) {
            return false;
        }
        final ContactInfo rhs = ((ContactInfo) obj);
        final k.a.a.b.i.c_2 eb = new k.a.a.b.i.c_2();
        eb.g(this.mobileNumber, rhs.mobileNumber);
        return eb.v();
    }

    /**
     * Also fed only mobileNumber, which keeps hash codes in line with equals.
     */
    @Override
    public int hashCode() {
        final k.a.a.b.i.e_2 hcb = new k.a.a.b.i.e_2();
        hcb.g(this.mobileNumber);
        return hcb.t();
    }

    /**
     * The output names only mobileNumber.
     */
    @Override
    public String toString() {
        final k.a.a.b.i.h_2 tsb = new k.a.a.b.i.h_2(this);
        tsb.b("mobileNumber", this.mobileNumber);
        return tsb.toString();
    }
}

/*
 * Holds one signature entry parsed from JSON: a designation, an id, the signing person and a date,
 * all as strings with getters only.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class SignatureDetails implements Serializable {
    @SerializedName("Designation")
    @Expose
    private String designation;
    @SerializedName("ID")
    @Expose
    private String id;
    /**
     * Filled from the key SignatarePerson, spelled as the server sends it. Changing the
     * SerializedName string would leave the field null.
     */
    @SerializedName("SignatarePerson")
    @Expose
    private String signatoryPerson;
    @SerializedName("SignatureDate")
    @Expose
    private String signatureDate;

    public String getDesignation() {
        return designation;
    }

    public String getId() {
        return id;
    }

    public String getSignatoryPerson() {
        return signatoryPerson;
    }

    public String getSignatureDate() {
        return signatureDate;
    }
}

/*
 * Wraps one extension serial number read from the JSON key ExtSNO, and bases equality and hashing
 * on that number.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Objects;

public class ExtensionRecord implements Serializable {
    @SerializedName("ExtSNO")
    @Expose
    private Integer extSerialNumber;

    public Integer getExtSerialNumber() {
        return extSerialNumber;
    }

    @Override
    public boolean equals(Object obj) {

        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Uses getClass rather than instanceof, so an instance of a subclass never equals an
        // ExtensionRecord, even with the same number.
        if (getClass() != obj.getClass()) {
            return false;
        }
        ExtensionRecord other = (ExtensionRecord) obj;
        // Objects.equals treats two null numbers as equal.
        if (!Objects.equals(extSerialNumber, other.extSerialNumber)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // A serial number of 7 gives 31 * 1 + 7 = 38.
        result = prime * result + extSerialNumber;
        return result;
    }
}

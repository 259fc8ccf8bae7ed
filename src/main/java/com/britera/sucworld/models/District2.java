/*
 * Holds one district entry from JSON with its code, name and id, and offers getters only.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class District2 implements Serializable {

    /**
     * The constructor sets this to -1, and Gson calls that no-arg constructor, so -1 remains
     * whenever "DistrictCode" is absent.
     */
    @Expose
    @SerializedName("DistrictCode")
    private int districtCode;

    @Expose
    @SerializedName("District")
    private String district;

    /**
     * Set to -1 by its initializer, which likewise remains when "Id" is missing.
     */
    @Expose
    @SerializedName("Id")
    private int id = -1;

    public District2() {
        districtCode = -1;
    }


    public final String getDistrict() {
        return this.district;
    }

    public final int getDistrictCode() {
        return this.districtCode;
    }



    public final int getId() {

        return this.id;
    }


}

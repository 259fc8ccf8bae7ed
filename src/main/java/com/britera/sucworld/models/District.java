/*
 * Maps a district's numeric id from "Id" and its name from "District"; both are boxed or strings
 * and stay null when the key is absent.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class District implements Serializable {
    @SerializedName("Id")
    @Expose
    private Integer id;

    @SerializedName("District")
    @Expose
    private String district;

    public String getDistrict() {
        return district;
    }

    public Integer getId() {
        return id;
    }
}

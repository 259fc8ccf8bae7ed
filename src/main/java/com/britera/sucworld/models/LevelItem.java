/*
 * Maps one level entry: a serial number from "SNO", a level name and an image reference, each null
 * when its key is absent.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class LevelItem implements Serializable {
    @SerializedName("SNO")
    @Expose
    private Integer sno;

    @SerializedName("LevelName")
    @Expose
    private String levelName;

    @SerializedName("Image")
    @Expose
    private String image;

    public String getImage() {
        return image;
    }

    public String getLevelName() {
        return levelName;
    }

    public Integer getSno() {
        return sno;
    }
}

/*
 * Final menu tile mapped from the JSON keys ClassName, Image and MenuName. Its final getters
 * return the strings exactly as Gson stored them, and no method changes them.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class MenuTile3 implements Serializable {

    @SerializedName("ClassName")
    @Expose
    private String className;
    @SerializedName("Image")
    @Expose
    private String image;
    @SerializedName("MenuName")
    @Expose
    private String menuName;

    public final String getClassName() {
        return className;
    }

    public final String getImage() {
        return image;
    }

    public final String getMenuName() {
        return menuName;
    }

}

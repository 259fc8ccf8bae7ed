/*
 * Holds one menu tile from the JSON keys ClassName, Image and MenuName. The class and its getters
 * are final, and with no setters Gson fills the three strings by reflection, after which they are
 * only read.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public final class MenuTile2 implements Serializable {
    @Expose
    @SerializedName("ClassName")
    private String className;

    @Expose
    @SerializedName("Image")
    private String image;
    @Expose
    @SerializedName("MenuName")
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

/*
 * Three strings read from ClassName, Image and MenuName, with getters only. The keys are the same
 * as in MenuEntry4 and MenuTile3, so one JSON payload fits any of them.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MenuItem4 implements Serializable {

    @SerializedName("ClassName")
    @Expose
    private String className;
    @SerializedName("Image")
    @Expose
    private String image;
    @SerializedName("MenuName")
    @Expose
    private String menuName;

    public String getClassName() {
        return className;
    }

    public String getImage() {
        return image;
    }

    public String getMenuName() {
        return menuName;
    }

}

/*
 * Holds one menu entry read from the JSON keys ClassName, Image and MenuName, which MenuCard2 and
 * MenuItem5 also map. It has getters only, and any field missing from the JSON stays null.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MenuEntry5 implements Serializable {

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

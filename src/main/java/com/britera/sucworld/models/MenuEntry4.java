/*
 * Describes one menu entry by its ClassName, Image and MenuName strings from JSON. There are no
 * setters, so only Gson writes these fields.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MenuEntry4 implements Serializable {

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

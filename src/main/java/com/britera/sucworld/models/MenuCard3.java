/*
 * Holds one menu entry read by Gson from the MenuName, Image and ClassName keys. The three values
 * are plain strings that cannot be changed after parsing, and this class does not check or resolve
 * any of them.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MenuCard3 implements Serializable
{
    @Expose
    @SerializedName("MenuName")
    private String menuName;
    @Expose
    @SerializedName("Image")
    private String image;
    @Expose
    @SerializedName("ClassName")
    private String className;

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

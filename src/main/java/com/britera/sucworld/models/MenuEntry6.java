/*
 * Holds the name, image and class name of one menu entry as Gson parses them. The keys are the
 * same three used by the other menu models here, so one JSON shape fills any of them.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MenuEntry6 implements Serializable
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

/*
 * Carries one menu entry read from the JSON keys ClassName, Image and MenuName. It has no setters
 * and no constructor, so Gson fills its three strings through reflection and callers only read
 * them.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class MenuEntry2 implements Serializable {
    @Expose
    @SerializedName("ClassName")
    private String className;
    @Expose
    @SerializedName("Image")
    private String image;
    @Expose
    @SerializedName("MenuName")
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

/*
 * Gson model for one menu row: a display name, an image string and a class name, read from the
 * keys MenuName, Image and ClassName. Only getters exist, so values come solely from
 * deserialization.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class MenuEntry3 implements Serializable {
    @Expose
    @SerializedName("MenuName")
    private String menuName;

    @Expose
    @SerializedName("ClassName")
    private String className;

    @Expose
    @SerializedName("Image")
    private String image;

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

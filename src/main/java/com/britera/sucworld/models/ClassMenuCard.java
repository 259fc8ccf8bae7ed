/*
 * Holds a class name, image reference and menu name from the "ClassName", "Image" and "MenuName"
 * keys; it exposes getters only, so values are set by Gson rather than by callers.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class ClassMenuCard implements Serializable {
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

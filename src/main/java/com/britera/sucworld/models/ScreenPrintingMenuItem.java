/*
 * Holds one screen-printing menu entry read from JSON, mapping the ClassName, Image and MenuName
 * keys onto strings. Each value is null when its key is absent, and only getters are offered.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class ScreenPrintingMenuItem implements Serializable {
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

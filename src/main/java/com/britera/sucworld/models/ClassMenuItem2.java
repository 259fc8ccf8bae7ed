/*
 * Reads the same three keys as ClassMenuCard, "Image", "MenuName" and "ClassName", into strings;
 * with getters only, the fields are filled by Gson and read-only to callers.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class ClassMenuItem2 implements Serializable {
    @SerializedName("Image")
    @Expose
    private String image;

    @SerializedName("MenuName")
    @Expose
    private String menuName;

    @SerializedName("ClassName")
    @Expose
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

/*
 * Holds one class menu entry that Gson reads from JSON, mapping the keys ClassName, Image and
 * MenuName onto private fields. The class has no setters, so other code can only read the values
 * through its getters.
 */
package com.britera.sucworld.models;

import java.io.Serializable;

public class ClassMenuItem3 implements Serializable {

    @com.google.gson.annotations.SerializedName("ClassName")
    @com.google.gson.annotations.Expose
    private String className;

    @com.google.gson.annotations.SerializedName("Image")
    @com.google.gson.annotations.Expose
    private String image;

    @com.google.gson.annotations.SerializedName("MenuName")
    @com.google.gson.annotations.Expose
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

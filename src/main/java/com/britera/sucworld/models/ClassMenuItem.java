/*
 * Describes one menu entry for a class: its name, an image string and the class name, all filled
 * from JSON and exposed only through getters.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ClassMenuItem implements Serializable {

    @SerializedName("MenuName")
    @Expose
    private String menuName;

    /**
     * The image is kept as plain text exactly as the JSON gives it.
     */
    @SerializedName("Image")
    @Expose
    private String image;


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

package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson model for a menu entry with a display name, an icon image and a class name. It has no
 * setters, so the values are fixed once parsed. Absent keys stay null.
 */
public final class MenuItem6 implements Serializable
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

    /**
     * Returns the class name of the specific menu.
     *
     * @return Class Name
     */
    public final String getClassName() {

        return className;
    }

    /**
     * Returns Url pertaining to the icon image
     * of the specific menu.
     *
     * @return Image(Url)
     */
    public final String getImage() {

        return image;
    }

    /**
     * Returns the name of specific menu.
     *
     * @return Menu Name
     */
    public final String getMenuName() {

        return menuName;
    }
}

/*
 * Holds one teacher menu entry read from JSON, mapping the ClassName, Image and MenuName keys onto
 * strings. The class is final and read-only, and each value is null when its key is absent.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public final class TeacherMenuItem implements Serializable {
    @SerializedName("ClassName")
    @Expose
    private String className;
    @SerializedName("Image")
    @Expose
    private String image;
    @SerializedName("MenuName")
    @Expose
    private String menuName;

    public final String getClassName() {
        return this.className;
    }

    public final String getImage() {
        return this.image;
    }

    public final String getMenuName() {
        return this.menuName;
    }
}

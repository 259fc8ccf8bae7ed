package com.britera.sucworld.models;

import java.io.Serializable;

public class ClassMenuItem3 implements Serializable {

    @d.c.c.x.c_2("ClassName")
    @d.c.c.x.a
    private String className;

    @d.c.c.x.c_2("Image")
    @d.c.c.x.a
    private String image;

    @d.c.c.x.c_2("MenuName")
    @d.c.c.x.a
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

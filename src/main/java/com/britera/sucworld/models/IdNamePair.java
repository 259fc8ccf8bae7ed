/*
 * Pairs an integer id with a display name. It is built only through its constructor, with no JSON
 * mapping and no setters.
 */
package com.britera.sucworld.models;

import java.io.Serializable;

public class IdNamePair implements Serializable {
    private String name;
    private int id;

    public IdNamePair(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}

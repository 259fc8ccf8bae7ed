/*
 * Mutable option entry holding a code, name, type, value and position. It has no JSON annotations,
 * and code builds and fills it through its setters.
 */
package com.britera.sucworld.models;

import java.io.Serializable;

public final class OptionItem implements Serializable {

    private String code;
    private String name;
    private int position;
    private String type;
    private String value;

    public final String getCode() {
        return this.code;
    }

    public final int getPosition() {
        return this.position;
    }

    public final String getName() {
        return this.name;
    }

    public final String getType() {
        return this.type;
    }

    public final String getValue() {
        return this.value;
    }

    public final void setCode(String code) {
        this.code = code;
    }

    public final void setPosition(int position) {
        this.position = position;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setType(String type) {
        this.type = type;
    }

    public final void setValue(String value) {
        this.value = value;
    }

    /**
     * The position starts at -1, so an item whose setPosition was never called differs from one
     * placed at index 0. The string fields start as null.
     */
    public OptionItem() {
        this.position = -1;
    }
}

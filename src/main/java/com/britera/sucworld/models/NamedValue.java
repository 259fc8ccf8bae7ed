/*
 * Pairs a string key with a value of any type, plus an optional label; the constructors and
 * setters fill it.
 */
package com.britera.sucworld.models;

import java.io.Serializable;

public class NamedValue implements Serializable {

    private String key;

    /**
     * Marked transient, so Java serialization leaves it out; a copy read back from a stream has
     * its key and label but a null value.
     */
    private transient Object value;

    private String label;

    /**
     * Leaves all three fields null.
     */
    public NamedValue() {

    }

    public NamedValue(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}

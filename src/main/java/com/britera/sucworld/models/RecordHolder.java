/*
 * A plain holder of a count, a value, an index, a name and a label, filled through its setters; it
 * carries no JSON annotations. Numbers start at 0 and strings at null until set.
 */
package com.britera.sucworld.models;

import java.io.Serializable;

public class RecordHolder implements Serializable {
    private int count;
    private String value;
    private int index;
    private String name, label;

    public int getCount() {
        return count;
    }

    public String getValue() {
        return value;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}

/*
 * Holds two mutable strings with no JSON mapping and no equality of its own, so pairs compare by
 * reference.
 */
package com.britera.sucworld.models;

import java.io.Serializable;

public class StringPair2 implements Serializable {
    private String first, second;

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public void setSecond(String second) {
        this.second = second;
    }
}

/*
 * A mutable pair of strings with no JSON mapping; both values stay null until they are set.
 */
package com.britera.sucworld.models;

import java.io.Serializable;

public class StringPair implements Serializable {
    private String first;
    private String second;

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }

    public void setFirst(String value) {
        first = value;
    }

    public void setSecond(String value) {
        second = value;
    }
}

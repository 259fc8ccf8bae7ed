/*
 * Holds one value of any type; setIndex stores nothing, and no getter is offered.
 */
package com.britera.sucworld.models;

import java.io.Serializable;

public class ValueHolder implements Serializable {

    Object value;

    public void setIndex(int idx){
        // The index is not kept.
    }

    public void setValue(final Object value) {
        this.value = value;
    }
}

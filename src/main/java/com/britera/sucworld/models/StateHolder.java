/*
 * Plain in-memory holder for a label, a count and an enabled flag, with no JSON mapping.
 */
package com.britera.sucworld.models;

import java.io.Serializable;

public class StateHolder implements Serializable {

    /**
     * Before any setter is called, the label is null, the count is 0 and the flag is false.
     */
    private String label;
    private int count;
    private boolean enabled;

    public String getLabel() {
        return label;
    }

    public int getCount() {
        return count;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setCount(int count) {
        this.count = count;
    }
}

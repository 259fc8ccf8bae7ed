/*
 * Plain holder for a labelled row of four integer counts with an id, filled through setters in
 * code. It has no Gson annotations and does not implement Serializable.
 */
package com.britera.sucworld.models;

public final class SummaryData {
    /**
     * The four counts start at 0 and are independent. Nothing here sums or checks them.
     */
    private int fourthCount;

    private int firstCount;
    /**
     * Stays -1 until setId is called, unlike the counts, which start at 0.
     */
    private int id = -1;
    private String label;
    private int secondCount;
    private int thirdCount;

    public final String getLabel() {
        return this.label;
    }

    public final int getFourthCount() {
        return this.fourthCount;
    }

    public final int getId() {
        return this.id;
    }

    public final int getFirstCount() {
        return this.firstCount;
    }

    public final int getSecondCount() {
        return this.secondCount;
    }

    public final int getThirdCount() {
        return this.thirdCount;
    }

    public final void setLabel(String label2) {
        this.label = label2;
    }

    public final void setFourthCount(int fourthCount2) {
        this.fourthCount = fourthCount2;
    }

    public final void setId(int id2) {
        this.id = id2;
    }

    public final void setFirstCount(int firstCount2) {
        this.firstCount = firstCount2;
    }

    public final void setSecondCount(int secondCount2) {
        this.secondCount = secondCount2;
    }

    public final void setUnusedString(String value) {
    }

    public final void setThirdCount(int thirdCount2) {
        this.thirdCount = thirdCount2;
    }
}

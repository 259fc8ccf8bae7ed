/*
 * Describes one building block of a school as parsed from JSON: its name, age, roof type, room
 * count, toilet and urinal counts, water for toilets and several work-status strings. The three
 * int counts start at -1, so -1 after parsing means the key was absent, while 0 is a real count.
 * Setters exist for the name, age, roof type, status, water, urinal and room fields; the rest can
 * only come from parsing.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public final class SchoolBlockDetails implements Serializable {
    @SerializedName("AgeOfTheBlock")
    @Expose
    private String blockAge;
    @SerializedName("NameOfTheBlock")
    @Expose
    private String blockName;
    /**
     * As a primitive boolean, a missing key reads as false, the same as an explicit false.
     */
    @SerializedName("IncompleteBuilding")
    @Expose
    private boolean incompleteBuilding;
    /**
     * The block count is a String while rooms, toilets and urinals are ints, so it must be parsed
     * before any arithmetic.
     */
    @SerializedName("NoOfBlocks")
    @Expose
    private String noOfBlocks;
    /**
     * Starts at -1 and has no setter, so after construction it changes only through
     * deserialization. A missing key keeps -1.
     */
    @SerializedName("NoOfToiletBlocks")
    @Expose
    private int noOfToiletBlocks = -1;
    @SerializedName("NoOfUrinals")
    @Expose
    private int noOfUrinals = -1;
    @SerializedName("NumberOfRooms")
    @Expose
    private int numberOfRooms = -1;
    @SerializedName("StageOfWork")
    @Expose
    private String stageOfWork;
    @SerializedName("Status")
    @Expose
    private String status;
    @SerializedName("StatusOfToilets")
    @Expose
    private String statusOfToilets;
    @SerializedName("ToiletsWorkStatus")
    @Expose
    private String toiletsWorkStatus;
    @SerializedName("TypeOfRoof")
    @Expose
    private String roofType;
    @SerializedName("WaterAvailableForToilets")
    @Expose
    private String waterForToilets;

    public final String getBlockAge() {
        return this.blockAge;
    }

    public final void setBlockAge(String age) {
        this.blockAge = age;
    }

    public final boolean getIncompleteBuilding() {
        return this.incompleteBuilding;
    }

    public final String getBlockName() {
        return this.blockName;
    }

    public final void setBlockName(String name) {
        this.blockName = name;
    }

    public final String getNoOfBlocks() {
        return this.noOfBlocks;
    }

    public final int getNoOfToiletBlocks() {
        return this.noOfToiletBlocks;
    }

    public final int getNoOfUrinals() {
        return this.noOfUrinals;
    }

    public final void setNoOfUrinals(int urinals) {
        this.noOfUrinals = urinals;
    }

    public final int getNumberOfRooms() {
        return this.numberOfRooms;
    }

    public final void setNumberOfRooms(int rooms) {
        this.numberOfRooms = rooms;
    }

    public final String getStageOfWork() {
        return this.stageOfWork;
    }

    public final String getStatus() {
        return this.status;
    }

    public final void setStatus(String status) {
        this.status = status;
    }

    public final String getStatusOfToilets() {
        return this.statusOfToilets;
    }

    public final String getToiletsWorkStatus() {
        return this.toiletsWorkStatus;
    }

    public final String getRoofType() {
        return this.roofType;
    }

    public final void setRoofType(String type) {
        this.roofType = type;
    }

    public final String getWaterForToilets() {
        return this.waterForToilets;
    }

    public final void setWaterForToilets(String water) {
        this.waterForToilets = water;
    }
}

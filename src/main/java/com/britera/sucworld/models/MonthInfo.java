/*
 * Gson model for a month entry: numeric id, display name and year, with setters for building one
 * in code. Unlike most models here, it does not implement Serializable.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class MonthInfo {
    /**
     * monthId and year start at -1 and keep that value through Gson parsing when their keys are
     * missing, so an absent key yields -1 rather than 0.
     */
    @Expose
    @SerializedName("MonthID")
    private int monthId = -1;

    @Expose
    @SerializedName("MonthName")
    private String monthName;

    @Expose
    @SerializedName("Year")
    private int year = -1;

    public final int getMonthId() {
        return this.monthId;
    }

    public final String getMonthName() {
        return this.monthName;
    }

    public final int getYear() {
        return this.year;
    }

    public final void setMonthId(int monthId2) {
        this.monthId = monthId2;
    }

    public final void setMonthName(String monthName2) {
        this.monthName = monthName2;
    }

    public final void setYear(int year2) {
        this.year = year2;
    }
}

/*
 * Holds a travel record from JSON: latitude and longitude as text, a timestamp, start and end
 * times and the time travelled. It also holds an origin and destination that only setters fill.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TravelLog implements Serializable {
    /**
     * Coordinates arrive and stay as strings, so callers parse them if they need numbers.
     */
    @SerializedName("LAT")
    @Expose
    private String latitude;

    @SerializedName("LONG")
    @Expose
    private String longitude;

    @SerializedName("DATETIME")
    @Expose
    private String dateTime;
    @SerializedName("StartTime")
    @Expose
    private String startTime;
    @SerializedName("EndTime")
    @Expose
    private String endTime;
    /**
     * A primitive long, so it reads as 0 when "TimeTravelled" is missing.
     */
    @SerializedName("TimeTravelled")
    @Expose
    private long timeTravelled;
    /**
     * origin and destination carry no Gson annotations and are set only through their setters.
     */
    private String origin;
    private String destination;

    public String getDateTime() {
        return dateTime;
    }

    public String getDestination() {
        return destination;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getOrigin() {
        return origin;
    }

    public String getStartTime() {
        return startTime;
    }

    public long getTimeTravelled() {
        return timeTravelled;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    /**
     * startTime, endTime and timeTravelled have setters, but latitude, longitude and dateTime can
     * only come from JSON.
     */
    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setTimeTravelled(long timeTravelled) {
        this.timeTravelled = timeTravelled;
    }
}

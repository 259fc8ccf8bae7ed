/*
 * Carries one position report for a bus, either read from JSON by Gson through the @SerializedName
 * keys or filled in place through the setters. Identity rests on the id alone: equals and hashCode
 * both look only at it, so reports with the same id collapse into one entry in hash-based
 * collections.
 */
package com.britera.sucworld.models;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BusLocation implements Serializable
{
    @Expose
    @SerializedName("IMEI")
    private String imei;
    @Expose
    @SerializedName("ID")
    private String id;
    @Expose
    @SerializedName("LAT")
    private String latitude;
    @Expose
    @SerializedName("LONG")
    private String longitude;
    @Expose
    @SerializedName("DATETIME")
    private String dateTime;
    @Expose
    @SerializedName("BUSNUMBER")
    private String busNumber;
    @Expose
    @SerializedName("Status")
    private String status;
    /**
     * distance, speed and interval are primitives, so a missing JSON key leaves them at 0 rather
     * than null; tripStatus is a boxed Integer and stays null instead.
     */
    @Expose
    @SerializedName("distance")
    private double distance;
    @Expose
    @SerializedName("tripStatus")
    private Integer tripStatus;
    @Expose
    @SerializedName("speed")
    private float speed;
    @Expose
    @SerializedName("interval")
    private long interval;

    public String getBusNumber() {
        return busNumber;
    }

    public String getDateTime() {
        return dateTime;
    }

    public double getDistance() {
        return distance;
    }

    public String getId() {
        return id;
    }

    public String getImei() {
        return imei;
    }

    public long getInterval() {
        return interval;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public float getSpeed() {
        return speed;
    }

    public String getStatus() {
        return status;
    }

    public Integer getTripStatus() {
        return tripStatus;
    }

    public void setBusNumber(String busNumber) {
        this.busNumber = busNumber;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTripStatus(Integer tripStatus) {
        this.tripStatus = tripStatus;
    }

    public void setRemarks(String remarks) {
    }

    public void setVehicleNo(String vehicleNo) {
    }

    public void setDriverName(String driverName) {
    }

    public void setRouteName(String routeName) {
    }

    /**
     * Accepts any object whose class is BusLocation or a subclass, checked through
     * isAssignableFrom. The result then depends only on this record's id: when it is non-null the
     * answer is id.equals(other id), so a null id on the other side gives false; when this id is
     * null the method returns false.
     */
    @Override
    public boolean equals(Object obj) {

        if(obj == null) {
            return false;
        }

        if( !BusLocation.class.isAssignableFrom(obj.getClass()) ) {
            return false;
        }

        final BusLocation other = (BusLocation) obj;
        if ( this.id != null ) {
            return this.id.equals(other.getId());
        }
        return false;
    }

    /**
     * Starts from 31 and adds the id's hash only when the id is neither null nor empty, so the ids
     * "" and null both give 31. Records that are equal by id always share a hash, as equals
     * requires.
     */
    @Override
    public int hashCode()
    {
        int hash = 31;

        if( !TextUtils.isEmpty(this.id) ) {
            hash = hash + this.id.hashCode();
        }
        
        return hash;
    }
}

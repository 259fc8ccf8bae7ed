/*
 * Holds one vehicle's tracking snapshot from JSON: number, brand, timestamp, coordinates, status,
 * driver, route, location, speed limit and three mobile numbers. Every field is read-only, and
 * each getter sits right after the field it returns.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VehicleInfo implements Serializable
{
    @Expose
    @SerializedName("VehicleNumber")
    private String vehicleNumber;

    public String getVehicleNumber() {
        return this.vehicleNumber;
    }

    @Expose
    @SerializedName("VehicleBrand")
    private String vehicleBrand;

    public String getVehicleBrand() {
        return this.vehicleBrand;
    }

    @Expose
    @SerializedName("TIME_STAMP")
    private String timeStamp;

    public String getTimeStamp() {
        return this.timeStamp;
    }

    @Expose
    @SerializedName("latitude")
    private String latitude;

    public String getLatitude() {
        return this.latitude;
    }

    @Expose
    @SerializedName("longitude")
    private String longitude;
    public String getLongitude() {

        return this.longitude;
    }

    @Expose
    @SerializedName("Status")
    private Integer status;

    public Integer getStatus() {
        return this.status;
    }

    @Expose
    @SerializedName("DriverName")
    private String driverName;
    public String getDriverName() {

        return this.driverName;
    }

    @Expose
    @SerializedName("RouteNumber")
    private String routeNumber;
    public String getRouteNumber() {

        return this.routeNumber;
    }

    @Expose
    @SerializedName("Location")
    private String location;

    public String getLocation() {
        return this.location;
    }

    /**
     * speedLimit is a primitive int and defaults to 0 when SpeedLimit is missing, whereas status,
     * a boxed Integer, stays null.
     */
    @Expose
    @SerializedName("SpeedLimit")
    private int speedLimit;

    public int getSpeedLimit() {
        return this.speedLimit;
    }

    /**
     * The three mobile numbers are separate fields, each bound to its own numbered key.
     */
    @Expose
    @SerializedName("MobileNumber1")
    private String mobileNumber1;

    public String getMobileNumber1() {
        return mobileNumber1;
    }

    @Expose
    @SerializedName("MobileNumber2")
    private String mobileNumber2;

    public String getMobileNumber2() {
        return mobileNumber2;
    }

    @Expose
    @SerializedName("MobileNumber3")
    private String mobileNumber3;

    public String getMobileNumber3() {
        return mobileNumber3;
    }
}

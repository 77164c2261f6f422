/*
 * Stand-in for AMap's location SDK (com.amap.api.location), which cannot be had here (location is
 * a device): one report of AMapLocationClient. Error code 0 is a fix, 12 a missing location
 * permission, NO_LOCATION a host without a known location. Written from the app's calls only.
 */
package com.amap.api.location;

import android.location.Address;

public class AMapLocation {

    static final int NO_PERMISSION = 12;
    static final int NO_LOCATION = 13;

    private final int errorCode;
    private final String errorInfo;
    private final double latitude;
    private final double longitude;
    private String city = "";
    private String address = "";

    AMapLocation(int errorCode, String errorInfo) {
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
        this.latitude = 0;
        this.longitude = 0;
    }

    AMapLocation(double latitude, double longitude) {
        this.errorCode = 0;
        this.errorInfo = "success";
        this.latitude = latitude;
        this.longitude = longitude;
    }

    void setAddress(Address found) {
        city = found.getLocality() != null ? found.getLocality() : "";
        address = found.getAddressLine(0) != null ? found.getAddressLine(0) : "";
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCity() {
        return city;
    }

    public String getAddress() {
        return address;
    }
}

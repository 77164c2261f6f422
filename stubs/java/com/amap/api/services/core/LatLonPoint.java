/*
 * Stand-in for AMap's search SDK (com.amap.api.services), which cannot be had here: a point of
 * latitude and longitude, written from the app's calls only.
 */
package com.amap.api.services.core;

public class LatLonPoint {

    private final double latitude;
    private final double longitude;

    public LatLonPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}

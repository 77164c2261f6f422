/*
 * Stand-in for AMap's map SDK (com.amap.api.maps), whose map is a native renderer that cannot
 * load on the JVM: a point of latitude and longitude. Written from the app's calls only.
 */
package com.amap.api.maps.model;

/**
 * Latitude and longitude are kept as given in this stub, while AMap's LatLng clamps latitude to
 * ±90 and wraps longitude into ±180.
 */
public class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}

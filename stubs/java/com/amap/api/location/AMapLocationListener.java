/*
 * Stand-in for AMap's location SDK (com.amap.api.location), which cannot be had here (location is
 * a device): the listener AMapLocationClient reports to. Written from the app's calls only.
 */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}

/*
 * Stand-in for AMap's map SDK (com.amap.api.maps), whose map is a native renderer that cannot
 * load on the JVM: where the map looks. Written from the app's calls only.
 */
package com.amap.api.maps.model;

public class CameraPosition {

    public final LatLng target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }
}

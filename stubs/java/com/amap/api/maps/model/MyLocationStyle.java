/*
 * Stand-in for AMap's map SDK (com.amap.api.maps), whose map is a native renderer that cannot
 * load on the JVM: how the map treats its own location. Written from the app's calls only; with
 * LOCATION_TYPE_LOCATE the map centres on its first fix. The colours are kept for the callers
 * (no accuracy circle is drawn).
 */
package com.amap.api.maps.model;

public class MyLocationStyle {

    public static final int LOCATION_TYPE_LOCATE = 1;

    private int myLocationType;

    public MyLocationStyle myLocationType(int type) {
        this.myLocationType = type;
        return this;
    }

    public int getMyLocationType() {
        return myLocationType;
    }

    public MyLocationStyle radiusFillColor(int color) {
        return this;
    }

    public MyLocationStyle strokeColor(int color) {
        return this;
    }
}

/*
 * Stand-in for AMap's search SDK (com.amap.api.services), which cannot be had here: one input
 * tip, made from an android.location.Address of the host's Geocoder. Written from the app's calls
 * only; a part the address lacks is "", and the point is null when it has none.
 */
package com.amap.api.services.help;

import android.location.Address;

import com.amap.api.services.core.LatLonPoint;

public class Tip {

    private final String name;
    private final String address;
    private final String district;
    private final LatLonPoint point;

    public Tip(Address address) {
        String line = address.getAddressLine(0);
        this.name = text(address.getFeatureName() != null ? address.getFeatureName() : line);
        this.address = text(line);
        this.district = text(address.getLocality()) + text(address.getSubLocality());
        this.point = address.hasLatitude() && address.hasLongitude()
                ? new LatLonPoint(address.getLatitude(), address.getLongitude()) : null;
    }

    private static String text(String value) {
        return value != null ? value : "";
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getDistrict() {
        return district;
    }

    public LatLonPoint getPoint() {
        return point;
    }
}

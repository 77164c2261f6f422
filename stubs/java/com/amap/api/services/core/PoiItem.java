/*
 * Stand-in for AMap's search SDK (com.amap.api.services), which cannot be had here: a place found
 * by the POI search stand-in, made from an android.location.Address of the host's Geocoder.
 * Written from the app's calls only; a part the address lacks is "".
 */
package com.amap.api.services.core;

import android.location.Address;

public class PoiItem {

    private final String title;
    private final String cityName;
    private final String adName;
    private final String businessArea;
    private final LatLonPoint latLonPoint;

    public PoiItem(Address address, LatLonPoint point) {
        String name = address.getFeatureName() != null ? address.getFeatureName() : address.getAddressLine(0);
        this.title = text(name);
        this.cityName = text(address.getLocality());
        this.adName = text(address.getSubLocality());
        this.businessArea = text(address.getThoroughfare());
        this.latLonPoint = point;
    }

    static String text(String value) {
        return value != null ? value : "";
    }

    public String getTitle() {
        return title;
    }

    public String getCityName() {
        return cityName;
    }

    public String getAdName() {
        return adName;
    }

    public String getBusinessArea() {
        return businessArea;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }
}

/*
 * Part of the stand-in for AMap's online services (com.amap.api.services, com.amap.api.location),
 * which cannot be had here. Not a class of that library: the one android.location.Geocoder the
 * stand-ins ask, on the application context, so that a test can give it answers
 * (under Robolectric: shadowOf(HostGeocoder.get(context)).setFromLocation(addresses)).
 */
package com.amap.api.services.core;

import android.content.Context;
import android.location.Geocoder;

import java.util.Locale;

public final class HostGeocoder {

    private static Context owner;
    private static Geocoder geocoder;

    private HostGeocoder() {
    }

    public static synchronized Geocoder get(Context context) {
        Context app = context.getApplicationContext();
        if (geocoder == null || owner != app) {
            owner = app;
            geocoder = new Geocoder(app, Locale.CHINA);
        }
        return geocoder;
    }
}

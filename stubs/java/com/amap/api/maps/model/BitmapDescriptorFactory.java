/*
 * Stand-in for AMap's map SDK (com.amap.api.maps), whose map is a native renderer that cannot
 * load on the JVM: makes marker pictures. Written from the app's calls only.
 */
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(bitmap);
    }
}

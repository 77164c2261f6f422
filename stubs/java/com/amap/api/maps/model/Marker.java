/*
 * Stand-in for AMap's map SDK (com.amap.api.maps), whose map is a native renderer that cannot
 * load on the JVM: a marker, shown by the map as a tappable ImageView carrying its icon (and its
 * title as content description). Written from the app's calls only.
 */
package com.amap.api.maps.model;

import android.widget.ImageView;

public class Marker {

    private final ImageView view;
    private final LatLng position;
    private Object object;

    public Marker(ImageView view, MarkerOptions options) {
        this.view = view;
        this.position = options.position;
        view.setContentDescription(options.title);
        setIcon(options.icon);
    }

    public LatLng getPosition() {
        return position;
    }

    public void setIcon(BitmapDescriptor icon) {
        view.setImageBitmap(icon != null ? icon.bitmap : null);
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }
}

/*
 * Stand-in for AMap's map SDK (com.amap.api.maps), whose map is a native renderer that cannot
 * load on the JVM. The app only declares a field of the listener type, so that is all there is.
 */
package com.amap.api.maps;

public interface LocationSource {

    interface OnLocationChangedListener {
    }
}

/*
 * Reports whether location is on at all by checking the GPS and network providers.
 */
package hxkj.jgpt.util;

import android.content.Context;
import android.location.LocationManager;

/**
 * 定位开关工具
 */
public class GpsUtil {

    /**
     * 判断定位服务是否开启：GPS 或网络定位任一开启即为开启
     */
    public static boolean isOPen(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // With no location service available the answer is false instead of a
        // NullPointerException.
        if (locationManager == null) {
            return false;
        }
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return gps || network;
    }
}

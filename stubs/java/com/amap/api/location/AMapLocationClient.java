/*
 * Stand-in for AMap's location SDK (com.amap.api.location), which cannot be had here (location is
 * a device). Written from the app's calls only: startLocation() reports, on the main thread, the
 * newest last known location of the host's LocationManager (error 12 without the
 * ACCESS_FINE_LOCATION permission), with its city and address from the host's Geocoder when the
 * option asks for them; then again every interval until stopLocation(), unless the option says
 * once.
 */
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.HostGeocoder;

import java.util.List;

public class AMapLocationClient {

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            locate();
            if (option.onceLocation) {
                started = false;
            } else {
                main.postDelayed(this, option.interval);
            }
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        if (!started) {
            started = true;
            main.post(tick);
        }
    }

    public void stopLocation() {
        started = false;
        main.removeCallbacks(tick);
    }

    public boolean isStarted() {
        return started;
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void locate() {
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            report(new AMapLocation(AMapLocation.NO_PERMISSION, "缺少定位权限"));
            return;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        for (String provider : manager.getAllProviders()) {
            Location known = manager.getLastKnownLocation(provider);
            if (known != null && (newest == null || known.getTime() > newest.getTime())) {
                newest = known;
            }
        }
        // Where the AMap SDK would determine a position itself, this stub fails with NO_LOCATION
        // when no provider holds a last known fix. A test must therefore seed one in the host's
        // LocationManager first.
        if (newest == null) {
            report(new AMapLocation(AMapLocation.NO_LOCATION, "没有已知的位置"));
            return;
        }
        final AMapLocation fix = new AMapLocation(newest.getLatitude(), newest.getLongitude());
        if (!option.needAddress) {
            report(fix);
            return;
        }
        HostGeocoder.get(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1, new Geocoder.GeocodeListener() {
            @Override
            public void onGeocode(List<Address> addresses) {
                if (!addresses.isEmpty()) {
                    fix.setAddress(addresses.get(0));
                }
                reportLater(fix);
            }

            @Override
            public void onError(String message) {
                reportLater(fix);
            }
        });
    }

    private void reportLater(final AMapLocation location) {
        main.post(new Runnable() {
            @Override
            public void run() {
                report(location);
            }
        });
    }

    private void report(AMapLocation location) {
        if (listener != null) {
            listener.onLocationChanged(location);
        }
    }
}

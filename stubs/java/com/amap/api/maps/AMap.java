/*
 * Stand-in for AMap's map SDK (com.amap.api.maps), whose map is a native renderer that cannot
 * load on the JVM. Written from the app's calls only: the camera and the markers are kept in
 * memory and the MapView shows each marker as a tappable ImageView at its place (a Mercator
 * projection around the camera target; tilt and bearing are kept but not drawn), whose tap
 * reaches the marker click listener. A tap elsewhere on the map reaches the map click listener
 * with the point under it. With my location enabled, the map asks the location stand-in once for
 * the host's location, keeps it for getMyLocation() and, with LOCATION_TYPE_LOCATE, centres on it.
 * The map type only changes the background (no tiles, no buildings are drawn).
 */
package com.amap.api.maps;

import android.graphics.Color;
import android.location.Location;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

public class AMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface CancelableCallback {
        void onFinish();
    }

    private static final int MAP_TYPE_SATELLITE = 2;
    private static final double TILE_DP = 256;

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 10, 0, 0);
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private OnCameraChangeListener cameraChangeListener;
    private MyLocationStyle myLocationStyle;
    private AMapLocationClient myLocationClient;
    private Location myLocation;

    AMap(MapView view) {
        this.view = view;
        setMapType(1);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /** Moves at once: nothing is drawn in between. */
    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.applyTo(camera);
        view.requestLayout();
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(camera);
            cameraChangeListener.onCameraChangeFinish(camera);
        }
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        this.myLocationStyle = style;
    }

    public void setMyLocationEnabled(boolean enabled) {
        if (enabled && myLocationClient == null) {
            myLocationClient = new AMapLocationClient(view.getContext());
            AMapLocationClientOption option = new AMapLocationClientOption();
            option.setOnceLocation(true);
            option.setNeedAddress(false);
            myLocationClient.setLocationOption(option);
            myLocationClient.setLocationListener(new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation fix) {
                    if (fix.getErrorCode() != 0) {
                        return;
                    }
                    myLocation = new Location("amap");
                    myLocation.setLatitude(fix.getLatitude());
                    myLocation.setLongitude(fix.getLongitude());
                    if (myLocationStyle != null
                            && myLocationStyle.getMyLocationType() == MyLocationStyle.LOCATION_TYPE_LOCATE) {
                        moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(fix.getLatitude(), fix.getLongitude())));
                    }
                }
            });
            myLocationClient.startLocation();
        } else if (!enabled && myLocationClient != null) {
            myLocationClient.onDestroy();
            myLocationClient = null;
        }
    }

    /** The map's own location, or null until it has one. */
    public Location getMyLocation() {
        return myLocation;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        this.mapClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        this.cameraChangeListener = listener;
    }

    public void showBuildings(boolean show) {
    }

    public void setMapType(int type) {
        view.setBackgroundColor(type == MAP_TYPE_SATELLITE ? Color.rgb(46, 74, 52) : Color.rgb(232, 228, 216));
    }

    public Marker addMarker(MarkerOptions options) {
        ImageView icon = new ImageView(view.getContext());
        final Marker marker = new Marker(icon, options);
        icon.setTag(marker);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (markerClickListener != null) {
                    // The returned value is ignored here. In AMap, returning false lets the
                    // default marker behaviour, an info window, follow, and this stub never shows
                    // one.
                    markerClickListener.onMarkerClick(marker);
                }
            }
        });
        view.addView(icon, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        return marker;
    }

    void clickAt(float x, float y) {
        if (mapClickListener == null) {
            return;
        }
        double size = worldSize();
        double worldX = worldX(camera.target.longitude) + x - view.getWidth() / 2.0;
        double worldY = worldY(camera.target.latitude) + y - view.getHeight() / 2.0;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY / size))));
        mapClickListener.onMapClick(new LatLng(latitude, worldX / size * 360 - 180));
    }

    /** Puts each marker's icon with its bottom centre on the marker's place. */
    void placeMarkers() {
        double centreX = worldX(camera.target.longitude);
        double centreY = worldY(camera.target.latitude);
        for (int i = 0; i < view.getChildCount(); i++) {
            View icon = view.getChildAt(i);
            if (!(icon.getTag() instanceof Marker)) {
                continue;
            }
            LatLng place = ((Marker) icon.getTag()).getPosition();
            int x = (int) Math.round(view.getWidth() / 2.0 + worldX(place.longitude) - centreX);
            int y = (int) Math.round(view.getHeight() / 2.0 + worldY(place.latitude) - centreY);
            int width = icon.getMeasuredWidth();
            icon.layout(x - width / 2, y - icon.getMeasuredHeight(), x - width / 2 + width, y);
        }
    }

    private double worldSize() {
        return TILE_DP * view.getResources().getDisplayMetrics().density * Math.pow(2, camera.zoom);
    }

    private double worldX(double longitude) {
        return (longitude + 180) / 360 * worldSize();
    }

    private double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize();
    }
}

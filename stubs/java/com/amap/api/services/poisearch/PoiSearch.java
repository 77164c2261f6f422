/*
 * Stand-in for AMap's search SDK (com.amap.api.services), whose POI search is AMap's online
 * service and cannot be had here. Written from the app's calls only, it asks the host's
 * android.location.Geocoder (see HostGeocoder): with a bound, for the addresses at its centre,
 * keeping those inside its radius; without one, for the query's city and keyword by name. A
 * keyword keeps only the places whose name or address holds it. The answer reaches the listener
 * on the main thread, with code 1000 on success and FAILED when the Geocoder failed.
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.HostGeocoder;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {

    static final int SUCCESS = 1000;
    static final int FAILED = 1900;

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String keyword;
        private final String city;
        private int pageSize = 20;

        /** The type narrows nothing here: addresses have none. */
        public Query(String keyword, String type, String city) {
            this.keyword = keyword != null ? keyword : "";
            this.city = city != null ? city : "";
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radiusInMeters;

        public SearchBound(LatLonPoint center, int radiusInMeters) {
            this.center = center;
            this.radiusInMeters = radiusInMeters;
        }
    }

    private final Context context;
    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.context = context;
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void searchPOIAsyn() {
        final Handler main = new Handler(Looper.getMainLooper());
        final SearchBound searched = bound;
        Geocoder.GeocodeListener answer = new Geocoder.GeocodeListener() {
            @Override
            public void onGeocode(List<Address> addresses) {
                final PoiResult result = new PoiResult(places(addresses, searched));
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPoiSearched(result, SUCCESS);
                    }
                });
            }

            @Override
            public void onError(String message) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPoiSearched(null, FAILED);
                    }
                });
            }
        };
        Geocoder geocoder = HostGeocoder.get(context);
        if (searched != null) {
            geocoder.getFromLocation(searched.center.getLatitude(), searched.center.getLongitude(), query.pageSize, answer);
        } else {
            geocoder.getFromLocationName(query.city + query.keyword, query.pageSize, answer);
        }
    }

    private ArrayList<PoiItem> places(List<Address> addresses, SearchBound searched) {
        ArrayList<PoiItem> places = new ArrayList<>();
        for (Address address : addresses) {
            LatLonPoint point = address.hasLatitude() && address.hasLongitude()
                    ? new LatLonPoint(address.getLatitude(), address.getLongitude())
                    // an address found for the bound's centre without a point of its own is there
                    : searched != null ? searched.center : null;
            if (point == null || searched != null && outside(point, searched)) {
                continue;
            }
            PoiItem place = new PoiItem(address, point);
            String line = address.getAddressLine(0);
            if (place.getTitle().contains(query.keyword) || line != null && line.contains(query.keyword)) {
                places.add(place);
            }
        }
        return places;
    }

    private static boolean outside(LatLonPoint point, SearchBound searched) {
        float[] meters = new float[1];
        Location.distanceBetween(searched.center.getLatitude(), searched.center.getLongitude(),
                point.getLatitude(), point.getLongitude(), meters);
        return meters[0] > searched.radiusInMeters;
    }
}

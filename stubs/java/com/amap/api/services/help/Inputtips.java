/*
 * Stand-in for AMap's search SDK (com.amap.api.services), whose input tips are AMap's online
 * service and cannot be had here. Written from the app's calls only, it asks the host's
 * android.location.Geocoder (see HostGeocoder) for the query's keyword by name within its city;
 * with the city limit set, only addresses in that city are kept. The tips reach the listener on
 * the main thread, with code 1000 on success and FAILED when the Geocoder failed.
 */
package com.amap.api.services.help;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.HostGeocoder;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {

    static final int SUCCESS = 1000;
    static final int FAILED = 1900;

    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int rCode);
    }

    private final Context context;
    private final InputtipsQuery query;
    private InputtipsListener listener;

    public Inputtips(Context context, InputtipsQuery query) {
        this.context = context;
        this.query = query;
    }

    public void setInputtipsListener(InputtipsListener listener) {
        this.listener = listener;
    }

    public void requestInputtipsAsyn() {
        final Handler main = new Handler(Looper.getMainLooper());
        HostGeocoder.get(context).getFromLocationName(query.city + query.keyword, 20, new Geocoder.GeocodeListener() {
            @Override
            public void onGeocode(List<Address> addresses) {
                final List<Tip> tips = new ArrayList<>();
                for (Address address : addresses) {
                    if (!query.cityLimit || inCity(address.getLocality())) {
                        tips.add(new Tip(address));
                    }
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onGetInputtips(tips, SUCCESS);
                    }
                });
            }

            @Override
            public void onError(String message) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onGetInputtips(new ArrayList<Tip>(), FAILED);
                    }
                });
            }
        });
    }

    /** "深圳" and "深圳市" name the same city. */
    private boolean inCity(String locality) {
        return locality != null && (locality.contains(query.city) || query.city.contains(locality));
    }
}

/*
 * Stand-in for AMap's map SDK (com.amap.api.maps), whose map is a native renderer that cannot
 * load on the JVM: the map view of a layout, a FrameLayout that shows the AMap's markers as
 * child views (see AMap). Written from the app's calls only. A tap on the map itself (or
 * performClick(), which taps its centre) reaches the map click listener. The lifecycle calls
 * have nothing to keep or restore, except that onDestroy stops the map's own location.
 */
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final AMap map;
    private float touchX = Float.NaN;
    private float touchY = Float.NaN;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        map = new AMap(this);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean touched = !Float.isNaN(touchX);
                map.clickAt(touched ? touchX : getWidth() / 2f, touched ? touchY : getHeight() / 2f);
                touchX = Float.NaN;
                touchY = Float.NaN;
            }
        });
    }

    public AMap getMap() {
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
        map.setMyLocationEnabled(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        return super.onTouchEvent(event);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        map.placeMarkers();
    }
}

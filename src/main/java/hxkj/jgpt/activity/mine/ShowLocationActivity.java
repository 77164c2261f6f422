/*
 * Shows one place on an AMap map from Intent extras: "lat" and "lon" (0 when missing), "title" and
 * "address". onCreate adds a single marker and animates the camera to it. The marker's icon is a
 * bitmap built by MerchantView from a GameRoomInfo that holds only the name. The remaining
 * lifecycle methods forward each event to the MapView, which the map view needs in order to run
 * and release its resources.
 */
package hxkj.jgpt.activity.mine;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;

import hxkj.jgpt.R;
import hxkj.jgpt.customView.MerchantView;
import hxkj.jgpt.domain.GameRoomInfo;

/**
 * 场地位置：在地图上用一个标记显示传入的经纬度(lat、lon)，标题为场地名称(title)，并显示地址(address)
 */
public class ShowLocationActivity extends Activity {
    private Button title_back;
    private TextView address_text;
    private MapView mMapView = null;
    private AMap aMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_location);
        double lat = getIntent().getDoubleExtra("lat", 0);
        double lon = getIntent().getDoubleExtra("lon", 0);
        String title = getIntent().getStringExtra("title");
        String address = getIntent().getStringExtra("address");

        title_back = (Button) findViewById(R.id.title_back);
        title_back.setText("场地位置");
        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        address_text = (TextView) findViewById(R.id.address_text);
        address_text.setText(address);

        mMapView = (MapView) findViewById(R.id.map);
        // The MapView must receive onCreate with the saved state before getMap is called.
        mMapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mMapView.getMap();
        }

        //场地标记，图标与商户地图上的标记相同
        GameRoomInfo model = new GameRoomInfo();
        // The model carries only the name and exists just to build the marker icon through
        // MerchantView.
        model.setName(title);
        LatLng latLng = new LatLng(lat, lon);
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.position(latLng);
        // The title and snippet appear in the marker's info window when the marker is tapped.
        markerOption.title(title).snippet(address);
        markerOption.icon(BitmapDescriptorFactory.fromBitmap(MerchantView.MerchantView(this, model, false)));
        aMap.addMarker(markerOption);
        // The arguments are target, zoom, tilt and bearing: zoom level 17, looking straight down
        // with north up. The null callback means nothing runs when the animation ends.
        aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, 17, 0, 0)), null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }
}

/*
 * Lets the user pick a business-site address from a map screen and hands the chosen entry back
 * through a notification. onCreate builds the map, a POI search and a list adapter, then starts a
 * single location fix; a successful fix drives a nearby POI search whose results fill the list.
 * Typing in the search box requests input tips limited to the city shown on the city button, and
 * each successful reply replaces the same list contents. The city button opens a city picker whose
 * result relabels that button, and selectLocation posts the chosen entry and closes the screen.
 */
package hxkj.jgpt.activity.login;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.zaaach.citypicker.CityPickerActivity;

import hxkj.jgpt.R;
import hxkj.jgpt.adapter.SelectAddressAdapter;
import hxkj.jgpt.domain.SelectAddress;
import hxkj.jgpt.notification.NotificationCenter;
import hxkj.jgpt.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectAddressActivity extends Activity implements AMapLocationListener, Inputtips.InputtipsListener, PoiSearch.OnPoiSearchListener {

    private LinearLayout rootView;

    MapView mMapView = null;
    //声明AMapLocationClient类对象
    AMapLocationClient mlocationClient;

    //声明AMapLocationClientOption对象
    AMapLocationClientOption mLocationOption;

    private SelectAddressAdapter adpter;

    /**
     * Created in onCreate with no bound; the search area is only set once a location fix arrives
     * in onLocationChanged.
     */
    PoiSearch poiSearch;
    private Button city_bt ;

    private ListView listView;
    private EditText search_input;

    private TextView title_back;

    /**
     * Backing list shared by the adapter and both search callbacks; it is cleared and refilled in
     * place, then the adapter is told to redraw.
     */
    private ArrayList dataArr = new ArrayList<>();
    /**
     * Matched in onActivityResult to recognise the city picker's reply.
     */
    private static final int REQUEST_CODE_PICK_CITY = 0;

    AMap aMap ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_address);

        this.rootView = (LinearLayout) findViewById(R.id.activity_select_address);
        
        this.title_back = (TextView) findViewById(R.id.title_back);
        title_back.setText("经营场地地址");
        this.city_bt = (Button) findViewById(R.id.city_bt);
        
        this.search_input = (EditText) findViewById(R.id.search_input);
        //获取地图控件引用
        mMapView = (MapView) findViewById(R.id.map);
        //在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，实现地图生命周期管理
        mMapView.onCreate(savedInstanceState);


        // aMap starts as null, so on creation this always takes the map from the view before any
        // camera or location call uses it.
        if (aMap == null){
            aMap = mMapView.getMap();
        }

        // Keeps the map's current centre but sets zoom 15, tilt 45 degrees and bearing 0, the
        // argument order of CameraPosition being target, zoom, tilt, bearing.
        aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(aMap.getCameraPosition().target.latitude, aMap.getCameraPosition().target.longitude), 15, 45, 0)), null);

        // Empty keyword and type, with the city read from the button text at this moment; picking
        // another city later changes the button but not this query, which is reused when the
        // location fix arrives.
        PoiSearch.Query query = new PoiSearch.Query("", "", city_bt.getText().toString());
        // Caps each page of nearby results at 20 entries.
        query.setPageSize(20);
        poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);

        this.listView = (ListView) findViewById(R.id.mylv);
        listView.setDividerHeight(0);
        adpter = new SelectAddressAdapter(this, dataArr);
        listView.setAdapter(adpter);

        //初始化定位
        initLocation();
        // Listeners are registered last, after every view field they touch has been looked up.
        addClickListener();
    }
    
    /**
     * Wraps the entry under the key "content", posts it under AddGameRoomActivity's notification
     * name, then closes this screen.
     */
    public void selectLocation(SelectAddress model){
        
        Map<String, Object> map = new HashMap<>();
        map.put("content",model);
        NotificationCenter.getInstance().postNotification(AddGameRoomActivity.SelectAddressNotification,map);
        finish();
    }
    
    public void closeKeyBoard(){
        //关闭键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Uses the root layout's window token to hide the soft keyboard; flag 0 sets no extra
        // conditions.
        imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
    }
    
    private void addClickListener(){
        
        // Tapping the empty area of the screen dismisses the keyboard.
        this.rootView.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
            @Override
            public void onClick(View view) {
                
                closeKeyBoard();
            }
        });
        
        this.title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        
        city_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The picked city comes back through onActivityResult under
                // REQUEST_CODE_PICK_CITY.
                startActivityForResult(new Intent(SelectAddressActivity.this, CityPickerActivity.class),
                        REQUEST_CODE_PICK_CITY);
            }
        });
        this.search_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                
                Log.i("vvv","="+charSequence);

                // Every text change builds a fresh query from the current text and the button's
                // city, so each keystroke starts a separate asynchronous request answered in
                // onGetInputtips.
                InputtipsQuery inputquery = new InputtipsQuery(charSequence.toString(), city_bt.getText().toString());
                inputquery.setCityLimit(true);//限制在当前城市
                Inputtips inputTips = new Inputtips(SelectAddressActivity.this, inputquery);
                inputTips.setInputtipsListener(SelectAddressActivity.this);
                inputTips.requestInputtipsAsyn();
            }

            @Override
            public void afterTextChanged(Editable editable) {

                
            }
        });
        search_input.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter only hides the keyboard; returning false below leaves the key event to
                // normal handling, so the text field still receives it.
                if (keyCode == KeyEvent.KEYCODE_ENTER){//修改回车键功能

                    closeKeyBoard();
                }
                return false;
            }
        });
    }


    /**
     * Shows the my-location button, hides the zoom controls and applies a single-locate blue-dot
     * style before starting the location client; it needs aMap to be set already.
     */
    private void initLocation(){
        
        //初始化UI
        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setMyLocationButtonEnabled(true);//设置默认定位按钮是否显示   
        uiSettings.setZoomControlsEnabled(false);

        MyLocationStyle myLocationStyle = new MyLocationStyle();//初始化定位蓝点样式类

        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE);
        aMap.setMyLocationStyle(myLocationStyle);//设置定位蓝点的Style
        aMap.setMyLocationEnabled(true);//设置为true表示启动显示定位蓝点，
        startLocation();
    }


    private void aMapSet(double lat , double lon){

        aMap.setOnMarkerClickListener((AMap.OnMarkerClickListener) this);// 对marker标注点点击响应事件
        aMap.setOnMapClickListener((AMap.OnMapClickListener) this);// 对地图的点击响应事件
        aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(lat, lon), 19, 45, 0)), null);

        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {


            }

            @Override
            public void onCameraChange(CameraPosition cameraPosition) {


            }
        });
    }


    /**
     * Switches among three display modes by label: "2D地图" hides buildings and animates to zoom 19
     * with tilt 0, "3D地图" shows buildings at zoom 19 with tilt 45, and "卫星地图" uses satellite
     * imagery at zoom 18 keeping the current tilt; any other label changes nothing.
     */
    private void changeMapType(String data){

        if (data.equals("2D地图")){
            aMap.showBuildings(false);
            /*
        * public final static int MAP_TYPE_NORMAL = 1; 矢量地图模式
           public final static int MAP_TYPE_SATELLITE = 2; 卫星影像模式
                *
            * */
            aMap.setMapType(1);
            aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(aMap.getCameraPosition().target.latitude, aMap.getCameraPosition().target.longitude), 19, 0, 0)), null);
        }else if(data.equals("3D地图")){
            aMap.showBuildings(true);//地图上是否展示3D楼块效果
            aMap.setMapType(1);
            aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(aMap.getCameraPosition().target.latitude, aMap.getCameraPosition().target.longitude), 19, 45, 0)), null);
        }else if (data.equals("卫星地图")){

            aMap.setMapType(2);
            aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(aMap.getCameraPosition().target.latitude, aMap.getCameraPosition().target.longitude), 18,aMap.getCameraPosition().tilt, 0)), null);

        }
    }


    //定位回调接口
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {

        if (amapLocation != null) {
            // Error code 0 means a valid fix; the inner null test repeats the outer one.
            if (amapLocation != null && amapLocation.getErrorCode() == 0) {//success

                // Restricts the search to a 1000-metre radius around the fix, so a fix at a given
                // latitude and longitude returns up to 20 places within 1 km, delivered to
                // onPoiSearched.
                poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(amapLocation.getLatitude(), amapLocation.getLongitude()), 1000));
                poiSearch.searchPOIAsyn();//开始搜索
            } else {
                //定位失败
                String errText = "定位失败," + amapLocation.getErrorCode()+ ": " + amapLocation.getErrorInfo();
                Log.i("vvv",errText);
                // Request code 200 here is the one handled in onRequestPermissionsResult.
                if (amapLocation.getErrorCode() == 12){//无定位权限
                    //请求权限
                    ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.ACCESS_FINE_LOCATION},200);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            case 200:
                // On grant the screen closes and asks the user to reopen it, because the location
                // client here was set to a single fix; reopening creates a new activity that
                // starts a new fix.
                if(grantResults.length > 0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
                    finish();
                    LogUtil.i( "权限开启成功，请重新进入页面");
                    Toast.makeText(this, "请重新打开页面", Toast.LENGTH_LONG).show();
                }else {
                    // A refusal, or an empty result array, leaves the screen open with only a hint
                    // to enable the permission in settings.
                    Toast.makeText(this, "未开启定位权限,请手动到设置去开启权限", Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }


    public void startLocation(){

        // The null guard stops repeated calls from creating a second client; deactivate resets the
        // field so a later call could build a new one.
        if (mlocationClient == null){
            //初始化定位
            mlocationClient = new AMapLocationClient(this);
            //初始化定位参数
            mLocationOption = new AMapLocationClientOption();
            //设置定位回调监听
            mlocationClient.setLocationListener(this);
            //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置是否返回地址信息（默认返回地址信息）
            //设置是否只定位一次,默认为false
            mLocationOption.setNeedAddress(true);
            // Only one fix is requested, so onLocationChanged runs once per client start.
            mLocationOption.setOnceLocation(true);
            //给定位客户端对象设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            //启动定位
            mlocationClient.startLocation();
        }
    }


    /**
     * 停止定位
     */
    public void deactivate() {
        // Stops updates and releases the client before the field is cleared; with no client it
        // only clears the field.
        if (null != mlocationClient) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        //在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        mMapView.onDestroy();
        // The map view is destroyed first, then the location client is stopped and released.
        deactivate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时执行mMapView.onResume ()，实现地图生命周期管理
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时执行mMapView.onPause ()，实现地图生命周期管理
        mMapView.onPause();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState (outState)，实现地图生命周期管理
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled picks, other request codes and a null intent leave the button text unchanged.
        if (requestCode == REQUEST_CODE_PICK_CITY && resultCode == RESULT_OK) {
            if (data != null) {
                String city = data.getStringExtra(CityPickerActivity.KEY_PICKED_CITY);
                city_bt.setText(city);
            }
        }
    }


    @Override
    public void onGetInputtips(List<Tip> list, int rCode) {

        // 1000 is the success code; each tip is wrapped as a SelectAddress, and the whole list
        // replaces whatever the POI search or an earlier tip reply had shown.
        if (rCode == 1000) {// 正确返回
            dataArr.clear();
            // An empty tip list leaves the list cleared and shows nothing.
            for (int j=0;j<list.size();j++){

                Tip tip = list.get(j);
                SelectAddress model = new SelectAddress(tip);
                dataArr.add(model);
            }
            adpter.notifyDataSetChanged();

        } else {
            Log.i("vvv","检索失败"+rCode);
        }
    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int rCode) {

        // Same success code as for tips; each place on the returned page is wrapped as a
        // SelectAddress and replaces the current list.
        if (rCode == 1000){

            dataArr.clear();
            for (int j=0;j<poiResult.getPois().size();j++){
                PoiItem item = poiResult.getPois().get(j);
                SelectAddress model = new SelectAddress(item);
                dataArr.add(model);
            }
            adpter.notifyDataSetChanged();
        }else {
            // On failure the list keeps its previous contents and only the code is logged.
            Log.i("vvv","检索失败"+rCode);
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

        
    }
}

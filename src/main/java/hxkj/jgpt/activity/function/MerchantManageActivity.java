/*
 * Shows merchant sites as markers on an AMap map and lets the user select one to raise a detail
 * panel, open a detail screen or start navigation in an external map app. onCreate binds the
 * views, configures the map and a one-shot location client, registers for
 * Select_Place_Notification and fetches the merchant list. requestData fills dataArr, and
 * updateMapView turns each entry into a marker that carries its GameRoomInfo as the marker object.
 * Marker taps, map taps and incoming notifications all share oldSelectMarker: they swap marker
 * icons between normal and selected bitmaps and slide bottom_view and location_view by the panel's
 * measured height. The lifecycle callbacks forward to the MapView, and onDestroy unregisters the
 * listener and stops location.
 */
package hxkj.jgpt.activity.function;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.loopj.android.http.RequestParams;

import hxkj.jgpt.R;
import hxkj.jgpt.customView.MerchantView;
import hxkj.jgpt.domain.GameRoomInfo;
import hxkj.jgpt.notification.CLNotification;
import hxkj.jgpt.notification.NotificationCenter;
import hxkj.jgpt.notification.NotificationHandle;
import hxkj.jgpt.util.AmapUtil;
import hxkj.jgpt.util.CustomAsyncHttpResponseHandler;
import hxkj.jgpt.util.DialogUtil;
import hxkj.jgpt.util.DistanceUtil;
import hxkj.jgpt.util.HttpRequestUtil;
import hxkj.jgpt.util.ImageUtil;
import hxkj.jgpt.util.LayoutUtil;
import hxkj.jgpt.util.LogUtil;
import hxkj.jgpt.util.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MerchantManageActivity extends Activity implements AMap.OnMarkerClickListener, AMapLocationListener,NotificationHandle {
    /**
     * Notification name this activity listens for in receiveNotification; the payload's "content"
     * entry must be a GameRoomInfo, which the map then centres on and selects.
     */
    public static String Select_Place_Notification="Select_Place_Notification";//选择场地
    AMap aMap;
    AMapLocationClientOption mLocationOption;
    AMapLocationClient mlocationClient;
    MapView mMapView = null;
    private Button title_back;//返回按钮
    private RelativeLayout location_view;//定位按钮
    private ImageView list_image;//打开列表
    private EditText search_input;//搜索
    private RelativeLayout bottom_view;//选择的底部view
    private ImageView nav_bt;//导航
    /**
     * Raw list whose elements are always cast to GameRoomInfo; it is cleared and refilled on each
     * successful response before markers are built from it.
     */
    private ArrayList dataArr=new ArrayList();//商家数据
    /**
     * Markers are appended by updateMapView in dataArr order; receiveNotification searches this
     * list by merchant id.
     */
    private ArrayList<Marker> markerArr=new ArrayList<Marker>();//大头针数据
    /**
     * Selection state: null means nothing is selected and the bottom panel is lowered, non-null
     * means the panel is raised; nav_bt and bottom_view act on this marker.
     */
    private Marker oldSelectMarker=null;//上一次选中的大头针
    /**
     * Index picked in the navigation dialog, where -1 means no choice; 0 and 1 follow the order of
     * the labels passed in showNavs.
     */
    private int selectIndex=-1;//选择的导航应用
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_manage);
        title_back=(Button)findViewById(R.id.title_back);
        location_view=(RelativeLayout) findViewById(R.id.location_view);
        list_image=(ImageView) findViewById(R.id.list_image);
        search_input=(EditText) findViewById(R.id.search_input);
        bottom_view=(RelativeLayout) findViewById(R.id.bottom_view);
        nav_bt=(ImageView) findViewById(R.id.nav_bt);
        mMapView = (MapView) findViewById(R.id.map);
        // The MapView needs each lifecycle call forwarded; onCreate gets the saved state here, and
        // onResume, onPause, onSaveInstanceState and onDestroy are forwarded below.
        mMapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mMapView.getMap();
        }
        // Keeps the current camera target but sets zoom 15, tilt 45 and bearing 0, with no
        // completion callback.
        aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(aMap.getCameraPosition().target.latitude,aMap.getCameraPosition().target.longitude),15, 45, 0)),null);
        initLocation();//初始化定位
        addClickListener();//添加点击事件
        // Registration is balanced by removeListener in onDestroy.
        NotificationCenter.getInstance().addListener(this,Select_Place_Notification);
        // Fired once per creation; markers appear only when the response arrives.
        requestData();
    }
    private void addClickListener(){
        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MerchantManageActivity.this.finish();
            }
        });
        //定位按钮
        location_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getMyLocation stays null until the map's location layer has a fix, so taps
                // before then are ignored.
                if(aMap.getMyLocation()==null){
                    return;
                }
                // changeLatLng only recentres; zoom and tilt stay as they are.
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(aMap.getMyLocation().getLatitude(), aMap.getMyLocation().getLongitude())));
            }
        });
        //列表按钮
        list_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list screen gets the current position as double extras, so it can't open
                // without a fix and a toast is shown instead.
                if(aMap.getMyLocation()==null){
                    ToastUtil.showToast(MerchantManageActivity.this, "正在获取位置");
                }else{
                    Intent it=new Intent(MerchantManageActivity.this,MerchantManageListActivity.class);
                    it.putExtra("lat",aMap.getMyLocation().getLatitude());
                    it.putExtra("lon",aMap.getMyLocation().getLongitude());
                    startActivity(it);
                }
            }
        });
        //搜索框
        search_input.setOnClickListener(new View.OnClickListener() {
            // A tap on the search field opens the same list screen as list_image rather than
            // searching in place; onLocationChanged enables the field after a successful fix.
            @Override
            public void onClick(View view) {
                if(aMap.getMyLocation()==null){
                    ToastUtil.showToast(MerchantManageActivity.this, "正在获取位置");
                }else{
                    Intent it=new Intent(MerchantManageActivity.this,MerchantManageListActivity.class);
                    it.putExtra("lat",aMap.getMyLocation().getLatitude());
                    it.putExtra("lon",aMap.getMyLocation().getLongitude());
                    startActivity(it);
                }

            }
        });
        //导航
        nav_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With nothing selected the navigation button does nothing.
                if(oldSelectMarker!=null){
                   showNavs(oldSelectMarker);
                }

            }
        });

        //进入详情页面
        bottom_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoDetail();
            }
        });
    }
    //进入详情界面
    private void gotoDetail(){
            // Only opens the detail screen when a marker is selected; the model and the current
            // position, once there is one, are passed along.
            if(oldSelectMarker!=null){
                // The cast relies on updateMapView having set a GameRoomInfo as each marker's
                // object.
                GameRoomInfo model=(GameRoomInfo)oldSelectMarker.getObject();
                Intent it=new Intent(MerchantManageActivity.this,MerchantDetailActivity.class);
                it.putExtra("model",model);
                if(aMap.getMyLocation()!=null){
                    it.putExtra("lat",aMap.getMyLocation().getLatitude());
                    it.putExtra("lon",aMap.getMyLocation().getLongitude());
                }
                startActivity(it);
            }
    }
    //初始化定位
    private void initLocation(){
        UiSettings uiSettings=aMap.getUiSettings();
        // The built-in location and zoom buttons are hidden; location_view does the recentring
        // instead.
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setZoomControlsEnabled(false);
        MyLocationStyle myLocationStyle;
        myLocationStyle = new MyLocationStyle();
        // LOCATION_TYPE_LOCATE locates once and moves the view to that position, which feeds
        // getMyLocation for the handlers above.
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE);
        // The accuracy circle's fill and stroke are fully transparent, so only the location dot is
        // drawn.
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationEnabled(true);
        aMap.setOnMarkerClickListener(this);
        aMap.setOnMapClickListener(new AMap.OnMapClickListener() {//点击地图
            @Override
            public void onMapClick(LatLng latLng) {
                // A map tap first dismisses the soft keyboard, then clears any selection.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(location_view.getWindowToken(), 0);
                // Clearing restores the unselected icon, slides both views back down and nulls the
                // field so the next marker tap raises the panel again.
                if (oldSelectMarker != null) {
                    GameRoomInfo old_model=(GameRoomInfo)oldSelectMarker.getObject();
                    oldSelectMarker.setIcon(BitmapDescriptorFactory.fromBitmap( MerchantView.MerchantView(MerchantManageActivity.this,old_model,false)));
                    // The view is measured before its height is read, since the slide distance is
                    // that height; for a 300 px panel both views animate from -300 to 0 over 500
                    // ms.
                    LayoutUtil.measureView(bottom_view);
                    ObjectAnimator transYAnim = ObjectAnimator.ofFloat(bottom_view, "translationY", new float[]{-bottom_view.getMeasuredHeight(), 0});
                    transYAnim.setDuration(500);
                    AnimatorSet set = new AnimatorSet();
                    set.play(transYAnim);
                    set.start();
                    ObjectAnimator transYAnim2 = ObjectAnimator.ofFloat(location_view, "translationY", new float[]{-bottom_view.getMeasuredHeight(), 0});
                    transYAnim2.setDuration(500);
                    AnimatorSet set2 = new AnimatorSet();
                    set2.play(transYAnim2);
                    set2.start();
                    oldSelectMarker = null;
                }
            }
        });
        // The map's own location layer and this separate location client run side by side; the
        // client's result only reaches onLocationChanged.
        startLocation();
    }
    //更新当前地图
    private void updateMapView(){
        // One marker per entry, titled by name with the address as snippet, drawn by MerchantView
        // in its unselected state.
        for (int i = 0; i < dataArr.size(); i++) {
            GameRoomInfo model =(GameRoomInfo) dataArr.get(i);
            MarkerOptions markerOption = new MarkerOptions();
            markerOption.position(new LatLng(model.getLat(), model.getLon()));
            markerOption.title(model.getName()).snippet(model.getAddress());
            markerOption.icon(BitmapDescriptorFactory.fromBitmap(MerchantView.MerchantView(MerchantManageActivity.this,model,false)));
            Marker marker=aMap.addMarker(markerOption);
            // Attaching the model lets every later handler read the merchant back from the marker
            // alone.
            marker.setObject(model);
            markerArr.add(marker);
        }
    }
    //显示导航弹窗
    private void showNavs(final Marker  marker){
        // whichclick records the choice, okClick acts on it and cancelClick discards it; all three
        // share selectIndex.
        DialogInterface.OnClickListener cancelClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                selectIndex=-1;
            }
        };
        DialogInterface.OnClickListener whichclick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                selectIndex=which;
            }
        };
        DialogInterface.OnClickListener okClick = new DialogInterface.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // OK pressed without picking an item leaves selectIndex at -1, so nothing is
                // launched.
                if(selectIndex!=-1){
                    // Index 1 is the second label in the array passed below.
                    if(selectIndex==1){
                        // The app is looked up by package name; if present, navigation starts to
                        // the marker's position, with latitude and longitude passed as strings.
                        boolean isExitsApp=AmapUtil.isInstallByRead("com.autonavi.minimap");
                        if(isExitsApp){
                            LogUtil.i("高德地图存在");
                            AmapUtil.getInstance(MerchantManageActivity.this).openGaoDeNavi(MerchantManageActivity.this,"游艺监管",String.valueOf(marker.getPosition().latitude),String.valueOf(marker.getPosition().longitude),1,0);
                        }else{
                            LogUtil.i("高德地图不存在");
                            Toast.makeText(MerchantManageActivity.this,"您尚未安装高德地图", Toast.LENGTH_LONG).show();
                            Uri uri = Uri.parse("market://details?id=com.autonavi.minimap");
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        }
                    }else if(selectIndex==0){
                    // Index 0 is the first label; it follows the same install check and store
                    // fallback with its own package name.
                    boolean isExitsApp=AmapUtil.isInstallByRead("com.baidu.BaiduMap");
                    if(isExitsApp){
                        AmapUtil.getInstance(MerchantManageActivity.this).openBaiduNavi(MerchantManageActivity.this,String.valueOf(marker.getPosition().latitude),String.valueOf(marker.getPosition().longitude));
                    }else{
                        Toast.makeText(MerchantManageActivity.this,"您尚未安装百度地图", Toast.LENGTH_LONG).show();
                        Uri uri = Uri.parse("market://details?id=com.baidu.BaiduMap");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                    }
                }
                // Reset after OK so the next dialog starts with no choice.
                selectIndex=-1;
            }
        };
        // -1 means the dialog opens with no item preselected.
        int index=-1;
        DialogUtil.showSinpleChioceDialog(this,"选择导航:",new String[]{"百度地图","高德地图"},index,whichclick,okClick,cancelClick);
    }
    //开始定位
    public void startLocation() {
        // The null check makes repeated calls a no-op while a client exists; deactivate nulls it
        // so a later call would build a new one.
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();
            //设置定位监听
            mlocationClient.setLocationListener(this);
            //设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位参数
            //是否返回地址信息
            mLocationOption.setNeedAddress(true);
            //是否只定位一次
            mLocationOption.setOnceLocation(true);
            // High accuracy, address lookup on and a single fix; the result is delivered once to
            // onLocationChanged.
            mlocationClient.setLocationOption(mLocationOption);
            mlocationClient.startLocation();
        }
    }
    //销毁定位
    public void deactivate() {
        // The client is stopped before it is destroyed, and the field is nulled even when it was
        // already null.
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Error code 0 is success; any other code logs the code and info text.
        if (amapLocation != null) {
            if (amapLocation != null
                    && amapLocation.getErrorCode() == 0) {
                Log.i("vvv","定位回调="+amapLocation.getLatitude()+"   "+amapLocation.getLongitude()+"    "+amapLocation.getCity()+"  "+amapLocation.getAddress());
                // The search field is enabled only after a successful fix.
                search_input.setEnabled(true);
            } else {
                String errText = "定位失败," + amapLocation.getErrorCode()+ ": " + amapLocation.getErrorInfo();
                Log.i("vvv", errText);
                // On error code 12 fine location permission is requested with request code 200,
                // which onRequestPermissionsResult matches.
                if(amapLocation.getErrorCode()==12){
                    ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.ACCESS_FINE_LOCATION},200);

                }
            }
        }

    }
    /**
     * True from the moment requestData sends until either callback runs.
     */
    private boolean isRequest=false;
    private void requestData() {
        String url="client/getMerchantInfo";
        isRequest=true;
        // GET with empty parameters; the handler's callbacks fill the markers or report errors.
        HttpRequestUtil.get(MerchantManageActivity.this,url, new RequestParams(), new CustomAsyncHttpResponseHandler(new CustomAsyncHttpResponseHandler.AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                isRequest=false;
                String result = null;
                try {
                    // The body is decoded as UTF-8 before it is parsed as JSON.
                    result = new String(bytes, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Log.i("vvv","监管部门获取账号下的经营场地结果="+result);
                try {
                    JSONObject resultJson = new JSONObject(result);
                    // The response must carry "state" equal to "success" and a "data" array; any
                    // other state shows the server's "message" text, and a missing key throws a
                    // JSONException that is only printed.
                    if (resultJson.getString("state").equals("success")) {
                        JSONArray jsonArray=resultJson.getJSONArray("data");
                        // Cleared before refilling so a repeated response doesn't duplicate
                        // entries in dataArr.
                        dataArr.clear();
                        for (int j=0;j<jsonArray.length();j++){
                            JSONObject tmpModel=jsonArray.getJSONObject(j);
                          GameRoomInfo gameRoom=new GameRoomInfo();
                            gameRoom.modelWithJSONObject(tmpModel);
                            dataArr.add(gameRoom);
                        }
                        // Markers are added only after every entry is parsed; an empty array still
                        // reaches here and then shows a toast.
                        updateMapView();
                        if(jsonArray.length()==0){
                            ToastUtil.showToast(MerchantManageActivity.this, "没有经营场地数据");
                        }
                    } else{
                        ToastUtil.showToast(MerchantManageActivity.this, resultJson.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                isRequest=false;
                // On failure only a toast is shown; dataArr and the markers are left untouched.
                ToastUtil.showToast(MerchantManageActivity.this, "网络错误");
            }
        }));
    }
    @Override
    public boolean onMarkerClick(Marker marker) {
        // Tapping the already selected marker changes nothing but still returns true.
        if (oldSelectMarker!=marker){
            if (oldSelectMarker!=null){
              GameRoomInfo old_model=(GameRoomInfo)oldSelectMarker.getObject();
                // The previous marker gets its unselected bitmap back before the new one is
                // highlighted.
                oldSelectMarker.setIcon(BitmapDescriptorFactory.fromBitmap( MerchantView.MerchantView(MerchantManageActivity.this,old_model,false)));
            }
            GameRoomInfo model=(GameRoomInfo)marker.getObject();
           marker.setIcon(BitmapDescriptorFactory.fromBitmap( MerchantView.MerchantView(MerchantManageActivity.this,model,true)));
           // The panel slides up only when nothing was selected; switching between markers keeps
           // it raised and only refreshes its contents.
           if(oldSelectMarker==null){
               LayoutUtil.measureView(bottom_view);
               // Moves from 0 to minus the measured height over 500 ms; location_view moves by the
               // same distance so it stays just above the panel.
               ObjectAnimator transYAnim = ObjectAnimator.ofFloat(bottom_view, "translationY", new float[]{0, -bottom_view.getMeasuredHeight()});
               transYAnim.setDuration(500);
               AnimatorSet set = new AnimatorSet();
               set.play(transYAnim);
               set.start();
               ObjectAnimator transYAnim2 = ObjectAnimator.ofFloat(location_view, "translationY", new float[]{0, -bottom_view.getMeasuredHeight()});
               transYAnim2.setDuration(500);
               AnimatorSet set2 = new AnimatorSet();
               set2.play(transYAnim2);
               set2.start();
           }
            // The panel's child views are looked up on each selection and filled from the tapped
            // marker's model.
            ImageView main_img=(ImageView)findViewById(R.id.main_img);
            TextView title_text=(TextView)findViewById(R.id.title_text);
            TextView address_text=(TextView)findViewById(R.id.address_text);
            TextView detail_address_text=(TextView)findViewById(R.id.detail_address_text);
            ImageUtil.loadImg(MerchantManageActivity.this,model.getImg_one(),main_img,false);
            title_text.setText(model.getName());
            // The distance is measured from the map's own location to the merchant, with longitude
            // passed before latitude; -1 (no location yet) reads as unknown.
            String distance=DistanceUtil.descrptionWithDistance(aMap.getMyLocation()==null?-1:DistanceUtil.getDistance(aMap.getMyLocation().getLongitude(),aMap.getMyLocation().getLatitude(),model.getLon(),model.getLat()));
            // Shown as "distance | address" followed by the detail address.
            address_text.setText(distance+" | "+model.getAddress()+model.getAddress_detail());
            detail_address_text.setText(model.getOperate_time());
            // Recorded last, so the checks above still see the previous selection.
            oldSelectMarker=marker;
        }
        // Returning true consumes the click, so the map skips its default marker-click handling.
        return true;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is removed first, then location stops, then the map view is destroyed.
        NotificationCenter.getInstance().removeListener(this,Select_Place_Notification);
        deactivate();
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
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // 200 matches the request code sent from onLocationChanged.
            case 200:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // On grant the activity finishes and the user is told to reopen the screen.
                    this.finish();
                    LogUtil.i("权限开启成功，请重新进入页面");
                    Toast.makeText(this, "请重新打开页面", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, "未开启定位权限,请手动到设置去开启权限", Toast.LENGTH_LONG).show();
                }
                break;
        }

    }


    @Override
    public void receiveNotification(CLNotification notification) {
        if(notification.getNotificationName().equals(Select_Place_Notification)){
            // The notification's user info map must hold the GameRoomInfo under "content".
            final GameRoomInfo model=(GameRoomInfo)notification.getUserInfo().get("content");
            // Camera, marker and view updates are posted to the UI thread, so a notification
            // delivered from another thread still updates the screen safely.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The camera moves to the merchant with zoom 18 and tilt 20 whether or not a
                    // matching marker is found.
                    aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(model.getLat(),model.getLon()),18, 20, 0)),null);
                    Marker selectMarker=null;
                    // Markers are matched by comparing getId() of their attached model with the
                    // received one; the first match wins.
                    for (int i=0;i<markerArr.size();i++){
                        Marker marker=markerArr.get(i);
                        GameRoomInfo tmpModel=(GameRoomInfo)marker.getObject();
                        if(tmpModel.getId()==model.getId()){
                            selectMarker=marker;
                            break;
                        }
                    }
                    // From here the selection steps mirror onMarkerClick: restore the old icon,
                    // highlight the new one, raise the panel if nothing was selected, then fill
                    // the panel.
                    if(selectMarker!=null){
                        if (oldSelectMarker!=null){
                            GameRoomInfo old_model=(GameRoomInfo)oldSelectMarker.getObject();
                            oldSelectMarker.setIcon(BitmapDescriptorFactory.fromBitmap( MerchantView.MerchantView(MerchantManageActivity.this,old_model,false)));
                        }
                        selectMarker.setIcon(BitmapDescriptorFactory.fromBitmap( MerchantView.MerchantView(MerchantManageActivity.this,model,true)));
                        if(oldSelectMarker==null){
                            LayoutUtil.measureView(bottom_view);
                            ObjectAnimator transYAnim = ObjectAnimator.ofFloat(bottom_view, "translationY", new float[]{0, -bottom_view.getMeasuredHeight()});
                            transYAnim.setDuration(500);
                            AnimatorSet set = new AnimatorSet();
                            set.play(transYAnim);
                            set.start();
                            ObjectAnimator transYAnim2 = ObjectAnimator.ofFloat(location_view, "translationY", new float[]{0, -bottom_view.getMeasuredHeight()});
                            transYAnim2.setDuration(500);
                            AnimatorSet set2 = new AnimatorSet();
                            set2.play(transYAnim2);
                            set2.start();
                        }
                        ImageView main_img=(ImageView)findViewById(R.id.main_img);
                        TextView title_text=(TextView)findViewById(R.id.title_text);
                        TextView address_text=(TextView)findViewById(R.id.address_text);
                        TextView detail_address_text=(TextView)findViewById(R.id.detail_address_text);
                        ImageUtil.loadImg(MerchantManageActivity.this,model.getImg_one(),main_img,false);
                        title_text.setText(model.getName());
                        // The distance is measured from the map's current location to the
                        // merchant, with longitude passed before latitude.
                        String distance=DistanceUtil.descrptionWithDistance(DistanceUtil.getDistance(aMap.getMyLocation().getLongitude(),aMap.getMyLocation().getLatitude(),model.getLon(),model.getLat()));
                        address_text.setText(distance+" | "+model.getAddress()+model.getAddress_detail());
                        detail_address_text.setText(model.getOperate_time());
                        // Selection is updated so map taps, nav_bt and bottom_view act on this
                        // marker.
                        oldSelectMarker=selectMarker;
                    }else{
                        // With no match the camera has still moved, but the selection and panel
                        // are left unchanged.
                        LogUtil.i("没有匹配到marker");
                    }
                }
            });

        }
    }
}

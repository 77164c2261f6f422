/*
 * Shared wrapper around one AMapLocationClient. addressLocationOnce replaces any existing client
 * with a fresh one, configures a single high-accuracy fix with address lookup, and passes the
 * results to the caller's listener. isOpenLocation checks whether the stored client is running,
 * and onDestroy releases it. initGPS only logs the result of GpsUtil.isOPen.
 */
package hxkj.jgpt.model;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.LocationSource;

import hxkj.jgpt.util.GpsUtil;
import hxkj.jgpt.util.LogUtil;

public class LocationModel {
    private Context parentContext;
    LocationSource.OnLocationChangedListener mListener;
    public AMapLocation myLocation = null;
    public boolean isLocationing = false;

    public AMapLocationClientOption mLocationOption = null;
    public AMapLocationClient mLocationClient = null;

    private static LocationModel instance = null;

    public static LocationModel getInstance() {
        if (instance == null) {
            instance = new LocationModel();
        }
        return instance;
    }

    private LocationModel() {
    }

    /**
     * Does nothing when no client exists. The field keeps its reference after destruction.
     */
    public void onDestroy() {
        if (null != mLocationClient) {
            mLocationClient.onDestroy();
        }
    }

    /**
     * Each call destroys the previous client and creates a new one in mLocationClient. The option
     * object is local, so the mLocationOption field stays null.
     */
    public void addressLocationOnce(Context context, AMapLocationListener amapLocationListener) {
        isLocationing = true;

        //释放上一次的定位客户端
        onDestroy();
        //初始化定位
        mLocationClient = new AMapLocationClient(context);
        //初始化定位参数（局部变量，不写入成员字段）
        AMapLocationClientOption locationOption = new AMapLocationClientOption();

        //需要返回地址信息
        locationOption.setNeedAddress(true);

        // With once-location set, the client delivers one fix and stops, so the 2000 ms interval
        // set below does not cause repeated updates.
        locationOption.setOnceLocation(true);


        //设置定位监听
        mLocationClient.setLocationListener(amapLocationListener);

        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

        //设置定位间隔,单位毫秒
        locationOption.setInterval(2000);

        //设置定位参数
        mLocationClient.setLocationOption(locationOption);

        //启动定位
        mLocationClient.startLocation();
    }

    /**
     * Creates a client if none exists; a client created here has not been started, so the first
     * call returns false. This reports the client's running state, not whether device location is
     * enabled.
     */
    public boolean isOpenLocation(Context context) {
        if (mLocationClient == null) {
            mLocationClient = new AMapLocationClient(context);

        }
        return mLocationClient.isStarted();
    }

    /**
     * Only logs the GpsUtil.isOPen result and changes no state.
     */
    public void initGPS(Context context) {
        if (GpsUtil.isOPen(context)) {
            LogUtil.i("gps已开启");
        } else {
            LogUtil.i("gps未开启");
        }

    }
}

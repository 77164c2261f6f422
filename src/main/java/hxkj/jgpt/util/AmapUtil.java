/*
 * Opens turn-by-turn navigation in an external map app by building that app's URI scheme into a
 * VIEW intent bound to its package. Callers get the shared instance, may check installation with
 * isInstallByRead, and then call the method for the chosen app with the target coordinates.
 */
package hxkj.jgpt.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * 调起第三方地图应用导航
 */
public class AmapUtil {

    private static AmapUtil instance;

    /**
     * 单例；导航方法各自接收发起导航的 Context，这里不保存它
     */
    public static AmapUtil getInstance(Context context) {
        if (instance == null) {
            instance = new AmapUtil();
        }
        return instance;
    }

    /**
     * 按包名判断应用是否已安装：看应用的数据目录 /data/data/包名 是否存在
     */
    public static boolean isInstallByRead(String packageName) {
        return new File("/data/data/" + packageName).exists();
    }

    /**
     * 调起高德地图导航到指定坐标
     * @param sourceApplication 调起方名称，高德地图中显示
     * @param lat 终点纬度
     * @param lon 终点经度
     * @param dev 坐标是否需要国测加密：0 不需要（高德坐标），1 需要
     * @param style 导航方式（0 速度快，1 费用少，2 路程短 ...）
     */
    public void openGaoDeNavi(Context context, String sourceApplication, String lat, String lon, int dev, int style) {
        // Only sourceApplication is URL-encoded; lat and lon go in as given, so they must already
        // be plain decimal text.
        String uri = "androidamap://navi?sourceApplication=" + Uri.encode(sourceApplication)
                + "&lat=" + lat + "&lon=" + lon + "&dev=" + dev + "&style=" + style;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Binding the intent to one package means startActivity throws ActivityNotFoundException
        // when that app is absent.
        intent.setPackage("com.autonavi.minimap");
        context.startActivity(intent);
    }

    /**
     * 调起百度地图导航到指定坐标（坐标为高德/国测坐标，由百度地图转换）
     */
    public void openBaiduNavi(Context context, String lat, String lon) {
        // Latitude comes before longitude in location; swapping them sends the route to a
        // different place.
        String uri = "baidumap://map/navi?location=" + lat + "," + lon + "&coord_type=gcj02";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.setPackage("com.baidu.BaiduMap");
        context.startActivity(intent);
    }
}

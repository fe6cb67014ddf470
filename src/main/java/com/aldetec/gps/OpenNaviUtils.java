/*
 * Opens route planning in an external map app, or offers the app's download page when it is
 * missing. Each public method builds that app's route URI from the two names and coordinates, then
 * both share one path. That path checks that the package is installed and launches a view intent
 * bound to it; otherwise it shows an install popup anchored to the given view, whose confirm
 * action opens the download page.
 */
package com.aldetec.gps;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.aldetec.gps.view.navi.NaviInstallConfirmPopup;
import com.amap.api.maps2d.model.LatLng;

/**
 * 打开第三方地图导航, 没有安装时提示去下载
 */
public class OpenNaviUtils {

    private static final String TAG = "OpenNaviUtils";

    private static final String AMAP_PACKAGE = "com.autonavi.minimap";
    private static final String AMAP_DOWNLOAD_URL = "http://mobile.amap.com/";
    private static final String BAIDU_MAP_PACKAGE = "com.baidu.BaiduMap";
    private static final String BAIDU_MAP_DOWNLOAD_URL = "http://map.baidu.com/zt/client/index/";

    public static void openAMapNavi(Context context, View anchor, String startName, LatLng start, String endName, LatLng end) {
        // Names pass through Uri.encode so characters such as spaces or '&' cannot break the query
        // string, while coordinates are inserted as plain decimal text.
        String uri = String.format("amapuri://route/plan/?sourceApplication=%s&slat=%s&slon=%s&sname=%s&dlat=%s&dlon=%s&dname=%s&dev=0&t=0",
                context.getPackageName(), start.latitude, start.longitude, Uri.encode(startName),
                end.latitude, end.longitude, Uri.encode(endName));
        open(context, anchor, AMAP_PACKAGE, uri, context.getString(R.string.navi_amap), AMAP_DOWNLOAD_URL);
    }

    public static void openBaiduMap(Context context, View anchor, String startName, LatLng start, String endName, LatLng end) {
        String uri = String.format("baidumap://map/direction?origin=latlng:%s,%s|name:%s&destination=latlng:%s,%s|name:%s&coord_type=gcj02&mode=driving",
                start.latitude, start.longitude, Uri.encode(startName),
                end.latitude, end.longitude, Uri.encode(endName));
        open(context, anchor, BAIDU_MAP_PACKAGE, uri, context.getString(R.string.navi_baidu), BAIDU_MAP_DOWNLOAD_URL);
    }

    private static void open(Context context, View anchor, String packageName, String uri, String mapName, String downloadUrl) {
        Log.i(TAG, uri);
        if (isInstalled(context, packageName)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            // Binding the intent to the package sends the route URI only to that map app rather
            // than to any other handler of the scheme.
            intent.setPackage(packageName);
            context.startActivity(intent);
        } else {
            NaviInstallConfirmPopup popup = new NaviInstallConfirmPopup(context,
                    () -> context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl))));
            popup.setMapName(mapName);
            popup.showAtBottom(anchor);
        }
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, and that
            // case is mapped to false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}

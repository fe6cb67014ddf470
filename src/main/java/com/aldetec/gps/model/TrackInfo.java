/*
 * One track point: createFromNet copies a network point's time and wraps its lat and lng in a map
 * LatLng.
 */
package com.aldetec.gps.model;

import com.aldetec.gps.net.model.GpsPoints;
import com.amap.api.maps2d.model.LatLng;

/**
 * 轨迹上的一个点
 */
public class TrackInfo {
    public long time;
    public LatLng latLng;

    public static TrackInfo createFromNet(GpsPoints.Point point) {
        TrackInfo trackInfo = new TrackInfo();
        trackInfo.time = point.time;
        trackInfo.latLng = new LatLng(point.lat, point.lng);
        return trackInfo;
    }
}

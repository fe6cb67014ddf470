/*
 * ORMLite row for one safe area of a device: a named circle given by a center latitude, longitude
 * and radius, keyed by the network area id. createFromNetModel copies a SafeArea and attaches the
 * device id passed in, because SafeArea has no device field. getAreaId returns the stored
 * safeAreaId.
 */
package com.aldetec.gps.db.model;

import com.aldetec.gps.net.model.SafeArea;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 设备的安全区域
 */
@DatabaseTable(tableName = "device_safe_area")
public class DeviceSafeArea {

    @DatabaseField(id = true, columnName = "safeAreaId")
    private String safeAreaId;
    @DatabaseField(columnName = "deviceId")
    private String deviceId;
    @DatabaseField
    private String name;
    @DatabaseField
    private double lat;
    @DatabaseField
    private double lng;
    @DatabaseField
    private int radius;

    public DeviceSafeArea() {
    }

    public static DeviceSafeArea createFromNetModel(String deviceId, SafeArea safeArea) {
        DeviceSafeArea area = new DeviceSafeArea();
        area.safeAreaId = safeArea.areaId;
        area.deviceId = deviceId;
        area.name = safeArea.name;
        area.lat = safeArea.lat;
        area.lng = safeArea.lng;
        area.radius = safeArea.radius;
        return area;
    }

    public String getAreaId() {
        return safeAreaId;
    }

    public String getName() {
        return name;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public int getRadius() {
        return radius;
    }

    @Override
    public String toString() {
        return String.format("DeviceSafeArea{safeAreaId=%s, deviceId=%s, name=%s, lat=%s, lng=%s, radius=%s}",
                safeAreaId, deviceId, name, lat, lng, radius);
    }
}

/*
 * ORMLite row for one device, keyed by device id, holding identity fields plus a last reported
 * position, time and status values. Instances come from create, which fills six identity fields,
 * or from createFromNetModel, which also copies every position and status value from a DeviceInfo.
 * The two static seeds carry only a deviceType of 1 or 2, with all other fields empty.
 */
package com.aldetec.gps.db.model;

import com.aldetec.gps.net.model.DeviceInfo;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 帐号的设备（1 自己的，2 别人授权的）
 */
@DatabaseTable(tableName = "account_device")
public class AccountDevice {

    /** 分组用的种子：自己的设备 */
    public static final AccountDevice EMPTY_SELF = create(null, null, 1, null, null, null);
    /** 分组用的种子：授权的设备 */
    public static final AccountDevice EMPTY_SHARE = create(null, null, 2, null, null, null);

    /**
     * The device id is the primary key, so storing another object with the same id addresses the
     * same row instead of adding one.
     */
    @DatabaseField(id = true, columnName = "device_id")
    private String deviceId;
    @DatabaseField
    private String deviceName;
    @DatabaseField
    private int deviceType;
    @DatabaseField
    private String faceLogo;
    @DatabaseField
    private String sn;
    @DatabaseField
    private String deviceAccountId;
    @DatabaseField
    private double lat;
    @DatabaseField
    private double lng;
    @DatabaseField
    private long recordTime;
    /**
     * Stays 2 for objects built by create alone; createFromNetModel replaces it with the network
     * value.
     */
    @DatabaseField(columnName = "freq_model")
    private int freqModel = 2;
    @DatabaseField
    private int signalLevel;
    @DatabaseField
    private int chargePercentage;
    @DatabaseField
    private int hasArea;
    @DatabaseField
    private int online;

    public AccountDevice() {
    }

    /**
     * Position, record time and status fields stay at zero here, and freqModel keeps its default
     * of 2.
     */
    public static AccountDevice create(String deviceId, String deviceName, int deviceType,
                                       String facelogo, String sn, String deviceAccountId) {
        AccountDevice device = new AccountDevice();
        device.deviceId = deviceId;
        device.deviceName = deviceName;
        device.deviceType = deviceType;
        device.faceLogo = facelogo;
        device.sn = sn;
        device.deviceAccountId = deviceAccountId;
        return device;
    }

    public static AccountDevice createFromNetModel(DeviceInfo info) {
        AccountDevice device = create(info.deviceId, info.deviceName, info.deviceType,
                info.facelogo, info.sn, info.deviceAccountId);
        device.lat = info.lat;
        device.lng = info.lng;
        device.recordTime = info.recordTime;
        device.freqModel = info.freqModel;
        device.signalLevel = info.signalLevel;
        device.chargePercentage = info.chargePercentage;
        device.hasArea = info.hasArea;
        device.online = info.online;
        return device;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public String getFaceLogo() {
        return faceLogo;
    }

    public void setFaceLogo(String faceLogo) {
        this.faceLogo = faceLogo;
    }

    public String getSn() {
        return sn;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public long getRecordTime() {
        return recordTime;
    }

    public int getFreqModel() {
        return freqModel;
    }

    public int getSignalLevel() {
        return signalLevel;
    }

    public int getChargePercentage() {
        return chargePercentage;
    }

    public int getHasArea() {
        return hasArea;
    }

    public int getOnline() {
        return online;
    }

    @Override
    public String toString() {
        // Logs only a subset of fields; face logo, owner account id, signal, charge and area flag
        // are left out.
        return String.format("AccountDevice{deviceId=%s, deviceName=%s, deviceType=%s, sn=%s, lat=%s, lng=%s, recordTime=%s, freqModel=%s, online=%s}",
                deviceId, deviceName, deviceType, sn, lat, lng, recordTime, freqModel, online);
    }
}

/*
 * Adds last position, record time and status values to the identity fields inherited from
 * DeviceEditInfo.
 */
package com.aldetec.gps.net.model;

/**
 * 设备及其最后一次上报
 */
public class DeviceInfo extends DeviceEditInfo {
    public double lat;
    public double lng;
    public long recordTime;
    public int freqModel;
    public int signalLevel;
    public int chargePercentage;
    public int hasArea;
    public int online;
}

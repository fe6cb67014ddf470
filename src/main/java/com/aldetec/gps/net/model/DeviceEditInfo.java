/*
 * Device identity fields for editing; DeviceInfo extends them with last-report values.
 */
package com.aldetec.gps.net.model;

public class DeviceEditInfo {
    public String deviceId;
    public String deviceName;
    /** 1 自己的设备，2 授权的设备 */
    public int deviceType;
    public String facelogo;
    public String sn;
    public String deviceAccountId;
}

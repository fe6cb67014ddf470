/*
 * Holds a device serial number, with toString for logging.
 */
package com.aldetec.gps.net.model;

public class DeviceCheck {
    public String sn;

    @Override
    public String toString() {
        return String.format("DeviceCheck{sn=%s}", sn);
    }
}

/*
 * Alarm message for a device with a type, title, body and GPS time; toString leaves out the body
 * text.
 */
package com.aldetec.gps.net.model;

public class Msg {
    public String deviceId;
    public int alarmType;
    public String alarmTitle;
    public String alarmMsg;
    public long gpsTime;

    @Override
    public String toString() {
        return String.format("Msg{deviceId=%s, alarmType=%s, alarmTitle=%s, gpsTime=%s}",
                deviceId, alarmType, alarmTitle, gpsTime);
    }
}

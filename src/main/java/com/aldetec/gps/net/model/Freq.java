/*
 * Pairs a device id with a freqModel value documented as 1 to 4.
 */
package com.aldetec.gps.net.model;

public class Freq {
    public String deviceId;
    /** 1..4 */
    public int freqModel;
}

/*
 * Carries only the id of the device to unbind.
 */
package com.aldetec.gps.net.model;

public class Unbind {
    public String deviceId;
}

/*
 * Network form of a circular safe area: id, name, center and radius.
 */
package com.aldetec.gps.net.model;

public class SafeArea {
    public String areaId;
    public String name;
    public double lat;
    public double lng;
    public int radius;
}

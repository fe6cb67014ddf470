/*
 * List of track points, each a time plus a latitude and longitude.
 */
package com.aldetec.gps.net.model;

import java.util.List;

public class GpsPoints {
    public List<Point> list;

    public static class Point {
        public long time;
        public double lat;
        public double lng;
    }
}

/*
 * Pairs a track point's time and map position with a square screen-pixel box around its marker, so
 * that samples whose markers land on the same spot on screen compare equal.
 */
package com.aldetec.gps.view.device.track;

import android.graphics.Point;
import android.graphics.Rect;

import com.amap.api.maps2d.model.LatLng;

public class MarkerSample {
    private static final String TAG = "MarkerSample";
    private Rect border = new Rect();
    private Point centerPoint;
    public LatLng latLng;
    public long time;

    public MarkerSample(long time, LatLng latLng, Point centerPoint, int markerSize) {
        this.time = time;
        this.latLng = latLng;
        this.centerPoint = centerPoint;
        int offsetPixel = markerSize / 2;
        // This moves the caller's Point object itself down by half the marker size, so the caller
        // sees the shifted position too.
        centerPoint.offset(0, offsetPixel);
        // For example, a marker size of 40 and a center of (100,100) give a center of (100,120)
        // and a box from (80,100) to (120,140).
        this.border.set(centerPoint.x - offsetPixel, centerPoint.y - offsetPixel, centerPoint.x + offsetPixel, centerPoint.y + offsetPixel);
    }

    /**
     * Equality is by screen position, not by time or coordinates: it is true when this sample's
     * shifted center falls inside the other sample's box.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof MarkerSample)) {
            return false;
        }
        MarkerSample other = (MarkerSample) obj;
        if (other.border.contains(this.centerPoint.x, this.centerPoint.y)) {
            return true;
        }
        return false;
    }

    public String toString() {
        return "MarkerSample{time=" + this.time + ", latLng=" + this.latLng + ", border=" + this.border + ", centerPoint=" + this.centerPoint + '}';
    }
}
